package com.pelvetro.sun.awt.table;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.RowLayoutConstraints;
import com.pelvetro.sun.awt.RowLayoutManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * A scrolling table whose cells are components. The column headers stay above the
 * rows; each row lays out its cells with a RowLayoutManager using the column
 * constraints, so the cells line up with the headers. New rows go in at the top
 * (row 0). Below the last row the footer fills the rest of the pane.
 * A press on any cell (or on a component inside it) is reported to the cell mouse
 * listeners as an ActionEvent whose id is the row index and whose source is the
 * MouseEvent.
 */
public class ComponentTablePane extends JPanel
{
	private ViewPanel m_header = new ViewPanel(new RowLayoutManager(RowLayoutManager.HORZ));
	private ViewPanel m_body = new ViewPanel(new GridBagLayout());
	private JScrollPane m_scroll = new JScrollPane(m_body,
		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	private Component m_footer;

	private Vector m_rows = new Vector();		// Row, top to bottom
	private Vector m_cellListeners = new Vector();
	private RowLayoutConstraints[] m_constraints = new RowLayoutConstraints[0];
	private BackgroundPainter m_painter = new BackgroundPainter();

	private Row m_rollover = null;
	private Row m_pressed = null;

	private MouseAdapter m_mouse = new MouseAdapter()
	{
		public void mousePressed(MouseEvent e)
		{
			Row row = rowOf(e.getComponent());
			if (row == null)
				return;
			setPressed(row);
			fireCellMouse(e, m_rows.indexOf(row));
		}

		public void mouseReleased(MouseEvent e)
		{
			setPressed(null);
		}

		public void mouseEntered(MouseEvent e)
		{
			setRollover(rowOf(e.getComponent()));
		}

		public void mouseExited(MouseEvent e)
		{
			setRollover(null);
		}
	};

	public ComponentTablePane()
	{
		this(null);
	}

	public ComponentTablePane(Component footer)
	{
		setLayout(new GridBagLayout());

		if (footer == null)
		{
			JPanel filler = new JPanel();
			filler.setOpaque(false);
			footer = filler;
		}
		m_footer = footer;

		m_body.setBackground(Color.white);
		GraphicsX.gbAdd(m_body, m_footer, 0, 0, "x1y1f3");

		m_scroll.setBorder(BorderFactory.createEmptyBorder());
		m_scroll.setColumnHeaderView(m_header);
		m_scroll.getVerticalScrollBar().setUnitIncrement(16);
		GraphicsX.gbAdd(this, m_scroll, 0, 0, "x1y1f3");
	}

	public void setBackgroundPainter(BackgroundPainter painter)
	{
		m_painter = painter;
		repaint();
	}

	/**
	 * Sets the column headers and the constraints used for the cells of each column.
	 */
	public void setColumns(final Component[] headers, final RowLayoutConstraints[] constraints)
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				m_constraints = constraints != null ? constraints : new RowLayoutConstraints[0];
				m_header.removeAll();
				for (int i = 0; headers != null && i < headers.length; i++)
					m_header.add(headers[i], columnConstraints(i));
				m_header.revalidate();
				m_header.repaint();
			}
		});
	}

	public void addCellMouseListener(ActionListener listener)
	{
		m_cellListeners.addElement(listener);
	}

	/** Adds a row of cells (one per column) at the top. */
	public void addRow(JComponent[] cells)
	{
		addRows(new JComponent[][]{ cells });
	}

	/** Adds rows at the top, rows[0] becoming row 0. */
	public void addRows(final JComponent[][] rows)
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				for (int i = 0; rows != null && i < rows.length; i++)
				{
					Row row = new Row(rows[i]);
					m_rows.insertElementAt(row, i);
					GraphicsX.gbAdd(m_body, row, 0, i, "x1f1");
				}
				layoutRows();
			}
		});
	}

	public void removeRow(final int index)
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				if (index < 0 || index >= m_rows.size())
					return;
				Row row = (Row) m_rows.remove(index);
				m_body.remove(row);
				if (m_rollover == row)
					m_rollover = null;
				if (m_pressed == row)
					m_pressed = null;
				layoutRows();
			}
		});
	}

	/** Swing components are changed on the event thread only. */
	private static void onEventThread(Runnable r)
	{
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	private void layoutRows()
	{
		int n = m_rows.size();
		for (int i = 0; i < n; i++)
			GraphicsX.gbSetConstraints(m_body, (Component) m_rows.elementAt(i), 0, i);
		GraphicsX.gbSetConstraints(m_body, m_footer, 0, n);
		m_body.revalidate();
		m_body.repaint();
	}

	/** The constraints of column i (a copy, with xy = i, as each layout keeps its own). */
	private RowLayoutConstraints columnConstraints(int i)
	{
		RowLayoutConstraints c = i < m_constraints.length ? m_constraints[i] : null;
		if (c == null)
			return new RowLayoutConstraints(i, 1, false, false);
		return new RowLayoutConstraints(i, (int) c.weight, c.bPrefOnly, c.bMinOnly);
	}

	private Row rowOf(Component c)
	{
		for (; c != null && c != m_body; c = c.getParent())
			if (c instanceof Row && c.getParent() == m_body)
				return (Row) c;
		return null;
	}

	private void listenTo(Component c)
	{
		c.addMouseListener(m_mouse);
		if (c instanceof Container)
		{
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++)
				listenTo(children[i]);
		}
	}

	private void setRollover(Row row)
	{
		if (row == m_rollover)
			return;
		Row old = m_rollover;
		m_rollover = row;
		if (old != null)
			old.repaint();
		if (row != null)
			row.repaint();
	}

	private void setPressed(Row row)
	{
		if (row == m_pressed)
			return;
		Row old = m_pressed;
		m_pressed = row;
		if (old != null)
			old.repaint();
		if (row != null)
			row.repaint();
	}

	private void fireCellMouse(MouseEvent e, int row)
	{
		ActionEvent event = new ActionEvent(e, row, "");
		Vector listeners = (Vector) m_cellListeners.clone();
		for (int i = 0; i < listeners.size(); i++)
			((ActionListener) listeners.elementAt(i)).actionPerformed(event);
	}

	/** One row of cells; its background is drawn by the BackgroundPainter. */
	private class Row extends JPanel
	{
		Row(JComponent[] cells)
		{
			super(new RowLayoutManager(RowLayoutManager.HORZ));
			for (int i = 0; cells != null && i < cells.length; i++)
			{
				if (cells[i] != null)
					add(cells[i], columnConstraints(i));
			}
			listenTo(this);
		}

		public void paintComponent(Graphics g)
		{
			if (m_painter == null)
				super.paintComponent(g);
			else
				m_painter.paintBackground(g, this, m_rows.indexOf(this), m_rollover == this, m_pressed == this);
		}
	}

	/**
	 * Header and body panel inside the scroll pane: as wide as the viewport,
	 * and at least as high.
	 */
	private static class ViewPanel extends JPanel implements Scrollable
	{
		ViewPanel(java.awt.LayoutManager layout)
		{
			super(layout);
		}

		public Dimension getPreferredScrollableViewportSize()
		{
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
		{
			return 16;
		}

		public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
		{
			return visible.height;
		}

		public boolean getScrollableTracksViewportWidth()
		{
			return true;
		}

		public boolean getScrollableTracksViewportHeight()
		{
			return getParent() instanceof JViewport
				&& getParent().getSize().height > getPreferredSize().height;
		}
	}

	/**
	 * Paints the background of a row; override to draw stripes, the rollover
	 * and pressed states. The default fills with the row's background colour.
	 */
	public static class BackgroundPainter
	{
		public BackgroundPainter()
		{
		}

		public void paintBackground(Graphics g, Component cell, int row, boolean rollover, boolean pressed)
		{
			g.setColor(cell.getBackground());
			g.fillRect(0, 0, cell.getSize().width, cell.getSize().height);
		}
	}
}
