/*
 * Keeps a mouse position that a toolkit-wide listener can update, and reports it from
 * `getMousePosition`, optionally as null when it lies over a child. It also lets a caller pin the
 * preferred size.
 */
package com.pelvetro.sun.awt;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPanel;

public class MouseTrackPanel extends JPanel {

	public MouseTrackPanel()
	{
		super();

		setLayout(new GridBagLayout());

		// Registers with the default toolkit, so mouse and mouse-motion events from the whole
		// application reach the listener, not only events on this panel.
		Toolkit.getDefaultToolkit().
				addAWTEventListener(new MyJPanel$MyListener(this), AWTEvent.MOUSE_MOTION_EVENT_MASK |
												AWTEvent.MOUSE_EVENT_MASK);
	}

	// last mouse position recorded by the AWT event listener
	Point mousePosition = null;
	public Point getMousePosition() {
		return getMousePosition(true);
	}
	public Point getMousePosition(boolean ignoreChildren) {
		// Reads the field once, so the null check and the returned value see the same point.
		Point p = mousePosition;
		if (p == null)
			return null;

		if (ignoreChildren)
			return p;

		// With `ignoreChildren` false, a point inside any child's bounds yields null; for example,
		// (5,5) over a child at (0,0,10,10) returns null.
		Component comps[] = getComponents();

		for (int i = 0; i < comps.length; i++){
			if (comps[i].getBounds().contains(p))
				return null;
		}

		return p;
	}

	private Dimension customPreferredSize = null;
	/**
	 * Passing null returns `getPreferredSize` to the superclass calculation.
	 */
	public void setPreferredSize(Dimension dim) {
		customPreferredSize = dim;
	}
	public Dimension getPreferredSize() {
		if (customPreferredSize == null)
			return super.getPreferredSize();
		else
			return customPreferredSize;
	}
}
