/*
 * Groups child hit regions into one composite whose hit test and bounds come from its children.
 */
package com.pelvetro.awt;

import java.awt.Rectangle;
import java.util.Vector;

/** 
	Determine the mouse-over (or whatever) current hit region.
*/  

public class HitRegions extends HitRegion {
	private Vector m_vHits = new Vector();

	public HitRegions() {
		super("unnamed", null);
	}
	public HitRegions(String name) {
		super(name, null);
	}

	public void add(HitRegion hit) {
		m_vHits.addElement(hit);
	}

	public HitRegion find(int x, int y) {
		HitRegion hr = null;
		// Searches from the last added child back, so later regions win where regions overlap.
		for (int i=m_vHits.size()-1; hr==null && i>=0; i--) {
			hr = ((HitRegion) m_vHits.elementAt(i)).find(x, y);
		}
		return hr;
	}

	public Rectangle rect() {
		// Stays null when there are no children.
		Rectangle rect1 = null;
		for (int i=0; i<m_vHits.size(); i++) {
			Rectangle rect2 = ((HitRegion) m_vHits.elementAt(i)).rect();
			if (rect1 == null)
				rect1 = rect2;
			else
				rect1.add(rect2);
		}
		return rect1;
	}

	public void reset() {
		m_vHits.removeAllElements();
	}
}
