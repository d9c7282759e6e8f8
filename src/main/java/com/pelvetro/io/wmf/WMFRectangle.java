/*
 * A rectangle in output coordinates, painted as a fill or an outline, with both corners mapped so
 * its size scales with them.
 */
package com.pelvetro.io.wmf;

import java.awt.Graphics;
import java.awt.Rectangle;

public class WMFRectangle extends WMFObject {
	
	int x,y,width,height;
	boolean filled;
	
	public WMFRectangle() {
	}
		
	/**
	 * Paint the rectangle.
	 * @param g The graphics mechanism.
	 */
	public void paint(Graphics g, Rectangle clip, double scale) {
		
		int startx = getX(x, clip, scale);
		int starty = getY(y, clip, scale);
		int endx = getX(x + width, clip, scale);
		int endy = getY(y + height, clip, scale);
		
		if ( filled ) {
			g.fillRect( startx, starty, endx - startx, endy - starty );
		} else {
			g.drawRect( startx, starty, endx - startx, endy - starty );
		}
	}
	
	/**
	 * Tests the unscaled rectangle against the clip; scale is not used here.
	 */
	public boolean shouldPaint(Rectangle clip, double scale) {
		Rectangle rect = new Rectangle(x, y, width, height);
		if ( clip.intersects(rect) ) {
			return true;
		} else {
			return false;
		}
	}
}
