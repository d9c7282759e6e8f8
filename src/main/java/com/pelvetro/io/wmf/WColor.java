package com.pelvetro.io.wmf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sets the colour for the objects that follow.
 * <p>
 * Colours can be swapped while painting with a colour mapping:
 * "rrggbb=rrggbb" pairs (hex) separated by commas, "" for none.
 */
public class WColor extends WMFObject {

	private static Hashtable g_colors = new Hashtable();
	private static String g_mapping = "";
	private static Hashtable g_map = new Hashtable();

	private int m_rgb;
	private Color m_color;
	private String m_mapping;

	private WColor(int rgb) {
		m_rgb = rgb;
	}

	/**
	 * Get the (shared) colour object for a colour.
	 */
	public static synchronized WColor getColor(int r, int g, int b) {
		Integer key = Integer.valueOf(((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff));
		WColor color = (WColor)g_colors.get(key);
		if (color == null) {
			color = new WColor(key.intValue());
			g_colors.put(key, color);
		}
		return color;
	}

	public static synchronized void clearCachedColors() {
		g_colors.clear();
	}

	/**
	 * Set the colour mapping used from now on.
	 */
	public static synchronized void setColorMapping(String mapping) {
		mapping = mapping != null ? mapping : "";
		if (!mapping.equals(g_mapping)) {
			Hashtable map = new Hashtable();
			StringTokenizer st = new StringTokenizer(mapping, ",");
			while (st.hasMoreTokens()) {
				String pair = st.nextToken().trim();
				int ix = pair.indexOf('=');
				try {
					map.put(Integer.valueOf(Integer.parseInt(pair.substring(0, ix).trim(), 16)),
							new Color(Integer.parseInt(pair.substring(ix + 1).trim(), 16)));
				} catch (Exception e) {
					System.out.println("WColor: bad colour mapping " + pair);
				}
			}
			g_map = map;
			g_mapping = mapping;
		}
	}

	public void addToList(Vector list) {
		list.addElement(this);
	}

	public void paint(Graphics g, Rectangle clip, double scale) {
		synchronized (WColor.class) {
			if (m_color == null || m_mapping != g_mapping) {
				Color mapped = (Color)g_map.get(Integer.valueOf(m_rgb));
				m_color = mapped != null ? mapped : new Color(m_rgb);
				m_mapping = g_mapping;
			}
		}
		g.setColor(m_color);
	}

	public boolean shouldPaint(Rectangle clip, double scale) {
		return true;
	}
}
