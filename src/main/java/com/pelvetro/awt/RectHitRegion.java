package com.pelvetro.awt;

import java.awt.Rectangle;

/** 
	Rectangular hit region given by its corners x1,y1 (top left) and x2,y2 (bottom right).
*/  

public class RectHitRegion extends HitRegion {
	private int m_x1, m_y1, m_x2, m_y2;

	public RectHitRegion(String name, Object id, int x1, int y1, int x2, int y2) {
		super(name, id);
		m_x1 = Math.min(x1, x2);
		m_y1 = Math.min(y1, y2);
		m_x2 = Math.max(x1, x2);
		m_y2 = Math.max(y1, y2);
	}

	public HitRegion find(int x, int y) {
		return x >= m_x1 && x <= m_x2 && y >= m_y1 && y <= m_y2 ? this : null;
	}

	public Rectangle rect() {
		return new Rectangle(m_x1, m_y1, m_x2 - m_x1, m_y2 - m_y1);
	}
}
