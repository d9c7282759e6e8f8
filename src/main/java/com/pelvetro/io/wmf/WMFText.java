/*
 * A string anchored at one output point and drawn at the mapped point in the graphics' current
 * color and font.
 */
package com.pelvetro.io.wmf;

import java.awt.Graphics;
import java.awt.Rectangle;

public class WMFText extends WMFObject {
	
	int m_x, m_y;
	String m_text;
	
	public WMFText(int x, int y, String text) {
		this.m_x = x;
		this.m_y = y;
		this.m_text = text;
	}
	
	/**
	 * Paint the text
	 */
	public void paint(Graphics g, Rectangle clip, double scale) {
		int xx = this.getX(m_x, clip, scale);
		int yy = this.getY(m_y, clip, scale);
		g.drawString(m_text, xx, yy);
	}
		
	/**
	 * Only the anchor point is tested, so text whose anchor lies outside the clip is not painted.
	 */
	public boolean shouldPaint(Rectangle clip, double scale) {
		if ( clip.contains(m_x, m_y) ) {
			return true;
		} else {
			return false;
		}
	}
}
