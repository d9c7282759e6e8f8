package com.pelvetro.io.wmf;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Selects the font for the text that follows.
 */
public class WFont extends WMFObject {

	public String name;
	public int size;				// in metafile units
	public int style;				// Font.BOLD, Font.ITALIC

	public WFont() {
	}

	public void paint(Graphics g, Rectangle clip, double scale) {
		g.setFont(new Font(name, style, Math.max(1, (int)(size * scale))));
	}

	public boolean shouldPaint(Rectangle clip, double scale) {
		return true;
	}
}
