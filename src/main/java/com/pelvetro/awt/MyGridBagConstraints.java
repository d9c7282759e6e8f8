package com.pelvetro.awt;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.util.MiscUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;

/** 
	GridBagConstraints built from a spec string such as "x1y1f3t4"
	(grammar of GraphicsX.getGridBagConstraints; default anchor WEST).
*/  

public class MyGridBagConstraints extends GridBagConstraints {

	public MyGridBagConstraints(int x, int y, String spec) {
		GridBagConstraints g = GraphicsX.getGridBagConstraints(x, y, spec);
		gridx = g.gridx;
		gridy = g.gridy;
		gridwidth = g.gridwidth;
		gridheight = g.gridheight;
		weightx = g.weightx;
		weighty = g.weighty;
		anchor = g.anchor;
		fill = g.fill;
		insets = g.insets;
		ipadx = g.ipadx;
		ipady = g.ipady;
	}

	/** Add comp (a Component, or any object shown as a MyLabel) to a GridBagLayout container. */
	public static void gbAdd(Container container, Object comp, int x, int y, String spec) {
		MiscUtil.addToGridBag(container, comp, x, y, spec);
	}
}
