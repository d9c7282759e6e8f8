/*
 * Builds a pink warning dialog titled with the current OS user name, stacks four centered labels
 * one per grid row, then sizes it and centers it over the parent frame.
 */
package com.pelvetro.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Label;

/** 
	Provide a warning dialog for a license key usage error.
*/  

public class KeyWarn extends SimpleDialog {
	
	public KeyWarn(Frame parent, String productName) {
		super(parent, "License Key on " + System.getProperty("user.name"));
		
		setBackground(new Color(255, 232, 232));
		
		MyPanel p = new MyPanel();
		p.setLayout(new GridBagLayout());
		int y = 0;
		// Each row index comes from y++, so the labels appear top to bottom in call order.
		p.gbAdd(createLabel("License Key Usage Error", 36, null), 0, y++, "f1l50r50t36");
		p.gbAdd(createLabel("You need to purchase a valid License Key to use " + productName, 16, null), 0, y++, "f1");
		p.gbAdd(createLabel("Please contact us if you have any questions", 16, Color.blue), 0, y++, "f1t30");
		p.gbAdd(createLabel("http://www.vendor.example - support@vendor.example", 12, Color.blue), 0, y++, "f1b36");
		add("Center", p);
		pack();
		centerOverParent();
	}

	/**
	 * A null color leaves the label's inherited foreground.
	 */
	private Label createLabel(String text, int fontSize, Color color) {
		Label lbl = new Label(text, Label.CENTER);
		lbl.setFont(new Font("Helvetica", Font.PLAIN, fontSize));
		if (color != null)
			lbl.setForeground(color);
		return lbl;
	}
}
