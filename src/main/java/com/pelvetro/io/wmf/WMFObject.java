/*
 * Base type for painted display-list entries: subclasses draw themselves and report whether they
 * fall in the clip, sharing getX and getY to turn stored coordinates into device coordinates
 * relative to the clip.
 */
package com.pelvetro.io.wmf;

import java.awt.Graphics;
import java.awt.Rectangle;

abstract class WMFObject {
	
	public abstract void paint(Graphics g, Rectangle clip, double scale);
	public abstract boolean shouldPaint(Rectangle clip, double scale);

	/**
	 * Scales the point and the clip origin separately and truncates each: x 250, clip.x 100 and
	 * scale 0.5 give 125 - 50 = 75.
	 */
	public int getX(int x, Rectangle clip, double scale) 
	{
		return ((int)(x * scale))- ((int)(clip.x * scale)); 
	}
	
	public int getY(int y, Rectangle clip, double scale) 
	{
		return ((int)(y * scale))- ((int)(clip.y * scale)); 
	}
}
