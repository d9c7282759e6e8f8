package com.pelvetro.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;

/** 
	Dialog with grid bag helpers.
*/  

public class MyDialog extends Dialog {

	public MyDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	* Add comp using grid bag constraints; text (a non-Component) is shown
	* in the proportional font named by proportional (if not null).
	*/
	public static void gbAdd(Container container, Object comp, int x, int y, String constraints,
	                         String proportional) {
		if (!(comp instanceof Component) && comp != null && proportional != null) {
			MyLabel label = new MyLabel(comp.toString());
			Font f = container.getFont();
			label.setFont(new Font(proportional, Font.PLAIN, f != null ? f.getSize() : 12));
			comp = label;
		}
		MyGridBagConstraints.gbAdd(container, comp, x, y, constraints);
	}
}
