package com.pelvetro.io.wmf;

import java.awt.Graphics;
import java.awt.Rectangle;

public class WMFLine extends WMFObject {

	int m_x1, m_y1, m_x2, m_y2;

	public WMFLine(int x1, int y1, int x2, int y2) {
		m_x1 = x1;
		m_y1 = y1;
		m_x2 = x2;
		m_y2 = y2;
	}

	/**
	 * Paint the line.
	 */
	public void paint(Graphics g, Rectangle clip, double scale) {
		g.drawLine(getX(m_x1, clip, scale), getY(m_y1, clip, scale), getX(m_x2, clip, scale), getY(m_y2, clip, scale));
	}

	public boolean shouldPaint(Rectangle clip, double scale) {
		Rectangle rect = new Rectangle(Math.min(m_x1, m_x2), Math.min(m_y1, m_y2), Math.abs(m_x2 - m_x1) + 1, Math.abs(m_y2 - m_y1) + 1);
		return clip.intersects(rect);
	}
}
