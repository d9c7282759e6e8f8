/*
 * Shows a tab bar above a stack of `TabbedPane`s that share one grid cell. Only the pane at
 * `m_nSelected` is visible, and -1 means none. Adding and removing rebuild the `m_panes` array.
 * Removal adjusts the selected index before re-selecting. Selecting toggles visibility and posts
 * an old-style `ACTION_EVENT` carrying the selected pane's panel. `doPerformOK` posts an "OK"
 * action to every pane.
 */
package com.pelvetro.sun.awt;

import com.pelvetro.awt.MyGridBagConstraints;
import com.pelvetro.util.MyVector;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Panel;

import javax.swing.JPanel;

public class TabbedPanel extends JPanel
{
	private TabbedPane m_panes[] = new TabbedPane[0];
	private TabbedBar m_tabbar;

	private int m_nSelected = -1;
	public TabbedPanel()
	{
		setLayout(new GridBagLayout());

		m_tabbar = new TabbedBar(this);
		MyGridBagConstraints.gbAdd(this, m_tabbar, 0, 0, "x1f1");
	}

	public void addPane(TabbedPane pane)
	{
		MyVector v = new MyVector(m_panes);
		v.add(pane);
		m_panes = (TabbedPane[])v.render(TabbedPane.class);

		pane.setVisible(false);
		// Every pane goes into the same cell (0,1) and starts hidden, so adding one never changes
		// which pane is shown.
		MyGridBagConstraints.gbAdd(this, pane, 0, 1, "x1y1f3");
		invalidate();

		m_tabbar.scrollToLast();
		m_tabbar.repaint();
	}

	public void removePane(TabbedPane pane)
	{
		int nSelected = m_nSelected;
		int nRemoved = -1;
		for (int i = 0; i < m_panes.length; i++)
			if (m_panes[i] == pane)
				nRemoved = i;
		// Example with A, B, C where C (2) is selected: removing C sets the target to 1, and
		// resetting `m_nSelected` to -1 makes `selectTab(1)` see a change. Removing A instead
		// shifts the index to 1, so `selectTab(1)` finds no change and posts nothing.
		if (getSelectedPane() == pane)
		{
			nSelected = Math.max(0, m_nSelected - 1);
			m_nSelected = -1;
		}
		else if (nRemoved != -1 && nRemoved < m_nSelected)
			nSelected = --m_nSelected;

		MyVector v = new MyVector(m_panes);
		v.removeElement(pane);
		remove(pane);
		m_panes = (TabbedPane[])v.render(TabbedPane.class);
		if (nSelected != -1)
			selectTab(nSelected, true);

		invalidate();
		m_tabbar.repaint();
	}

	public void doPerformOK()
	{
		TabbedPane panes[] = getPanes();
		for (int i = 0; i < panes.length; i++)
		{
			try
			{
				// Exceptions are caught per pane, so one failing pane does not stop the "OK"
				// action reaching the others.
				panes[i].postEvent(new Event(this, Event.ACTION_EVENT, "OK"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	public TabbedPane[] getPanes()
	{
		return m_panes;
	}

	public TabbedPane getSelectedPane()
	{
		try
		{
			// An index of -1 or one past the end throws, and the handler turns that into null.
			return getPanes()[m_nSelected];
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * Takes the largest width and height over all panes; for example, 200x100 and 150x180 give
	 * 200x180, plus 30 for the bar.
	 */
	public Dimension preferredSize()
	{
		Dimension dim = new Dimension();

		TabbedPane[] panes = getPanes();
		for (int i = 0; i < panes.length; i++)
		{
			Dimension q = panes[i].getPreferredSize();

			dim.width = Math.max(dim.width, q.width);
			dim.height = Math.max(dim.height, q.height);
		}

		// room for the tab bar
		dim.height += 30;

		return dim;
	}

	public void selectTab(int nIndex, boolean bPerformOK)
	{
		Container panePerformOK = null;

		nIndex = Math.max(0, Math.min(nIndex, m_panes.length));

		// Reselecting the current index does nothing, so no event is posted.
		if (nIndex != m_nSelected)
		{
			m_nSelected = nIndex;
			for (int i = 0; i < m_panes.length; i++)
			{
				TabbedPane pane = m_panes[i];

				if (i == m_nSelected)
				{
					pane.setVisible(true);
					pane.requestFocus();
					panePerformOK = pane.getPanel();
				}
				else
					pane.setVisible(false);
			}

			if (panePerformOK != null)
				postEvent(new Event(this, Event.ACTION_EVENT, panePerformOK));
			validate();
			m_tabbar.repaint();
		}
	}

	public void selectTab(int nIndex)
	{
		selectTab(nIndex, false);
	}
	public void selectTab(Panel p)
	{
		// Matches panes by identity of `getPanel()` and selects the first one found; no match
		// leaves the selection unchanged.
		if (m_panes != null)
		{
			for (int i = 0; i < m_panes.length; i++)
			{
				if (m_panes[i].getPanel() == p)
				{
					selectTab(i);
					break;
				}
			}
		}
	}
	public TabbedPane paneFor(Panel p)
	{
		if (m_panes != null)
		{
			for (int i = 0; i < m_panes.length; i++)
			{
				if (m_panes[i].getPanel() == p)
					return m_panes[i];
			}

			return null;
		}
		else
			return null;
	}
	public void setBackground(Color c)
	{
		super.setBackground(c);

		// Look-and-feel setup in the `JPanel` constructor can call this before `m_tabbar` is
		// assigned.
		if (m_tabbar != null)
			m_tabbar.setBackground(c);
	}

	public void setVisibleTabColour(Color c) {
		m_tabbar.setVisibleTabColour(c);
	}

	public void setCloseImages(Image[] images) {
		m_tabbar.setCloseImages(images);
	}

	public void setScrollImages(Image[] images) {
		m_tabbar.setScrollImages(images);
	}

	public void repaintTabs() {
		m_tabbar.repaint();
	}
}
