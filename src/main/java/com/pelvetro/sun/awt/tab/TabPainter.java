package com.pelvetro.sun.awt.tab;

import java.awt.Component;
import java.awt.Graphics;

/**
 * DefaultTabPainter accepts a null tab and then paints only the fill and baseline.
 */
public interface TabPainter {

	/**
	 * Paints the tab on the TabsBar.
	 *
	 * @param component - the component being painted on.
	 * @param t - the tab we are trying to paint
	 * @param g - your graphics
	 */
	public void paintTab(Component component, Tab t, Graphics g);
}
