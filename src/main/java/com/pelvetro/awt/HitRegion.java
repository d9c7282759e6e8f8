package com.pelvetro.awt;

import java.awt.Rectangle;

/** 
	A named region of a panel that can be hit by the mouse.
	The name tells what kind of region it is ("url", "close", ...),
	the id is the object the region stands for.
*/  

public abstract class HitRegion {
	private String m_name;
	private Object m_id;
	private int m_extra1, m_extra2;

	public HitRegion(String name, Object id) {
		m_name = name;
		m_id = id;
	}

	/** @return this region (or the child region) containing x,y, else null */
	public abstract HitRegion find(int x, int y);

	/** @return the bounding rectangle of the region */
	public abstract Rectangle rect();

	public boolean isa(String name) {
		return m_name != null && m_name.equals(name);
	}

	public Object what() {
		return m_id;
	}

	/** Attach two extra values to the region. */
	public void setExtra(int key1, int key2) {
		m_extra1 = key1;
		m_extra2 = key2;
	}
}
