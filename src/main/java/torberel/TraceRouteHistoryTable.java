/*
 * Shows the traceroutes of a history test as rows of label cells in a component table, with styled
 * headings above and a hint label below. init(test) builds one row per traceroute, and each cell
 * paints a white fill, a colour gradient and a bottom line under its text. The table reports cell
 * clicks to actionPerformed, which treats the event id as an index into the test's traceroutes and
 * opens that traceroute on a double click.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.RowLayoutConstraints;
import com.pelvetro.sun.awt.table.ComponentTablePane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays a collection of TraceRoute entities in a table
 */
public class TraceRouteHistoryTable extends JPanel implements ActionListener
{
	ComponentTablePane table = new ComponentTablePane();
	Font fHeading = new Font("Dialog",Font.BOLD,13);
	Color cCols = new Color(255,241,148);
	Color cLine = new Color(173,199,239);
	/**
	 * These are the column titles in display order. makeRow must fill its cells in the same order,
	 * and the length of this array sets the cell count of each row.
	 */
	String[] cols = {ResourceStrings.getString("TraceRouteHistoryTable#1"),"IP",
		ResourceStrings.getString("TraceRouteHistoryTable#2"),
		ResourceStrings.getString("TraceRouteHistoryTable#3"),
		ResourceStrings.getString("TraceRouteHistoryTable#4"),
		ResourceStrings.getString("TraceRouteHistoryTable#5"),
		ResourceStrings.getString("TraceRouteHistoryTable#6"),
		ResourceStrings.getString("TraceRouteHistoryTable#7")};
	/**
	 * Must be set by init(test) before any click is handled, because get reads its traceroutes.
	 */
	TraceRouteHistoryTest test;
	
	public TraceRouteHistoryTable()
	{
		init();
	}

	public void init()
	{
		setLayout(new GridBagLayout());

		GraphicsX.gbAdd(this,table,0,0,"x1y1f3");

		JLabel label = new JLabel(ResourceStrings.getString("TraceRouteHistoryTable#8"));
		label.setFont(new Font("Dialog",Font.PLAIN,10));
		label.setForeground(new Color(112,106,185));
		label.setBackground(Color.white);
		GraphicsX.gbAdd(this,label,0,1,"x1a4f1");

		initCols();
		
		table.addCellMouseListener(this);
	}

	private void initCols()
	{
		Component[] heads = new Component[cols.length];
		RowLayoutConstraints[] constraints = new RowLayoutConstraints[cols.length];
		for (int i = 0; i<cols.length; i++)
		{
			heads[i] = makeColumnHeading(cols[i]);
			// Only the first column, the date, gets a minimum width of 130 pixels; it keeps the
			// heading's own minimum height.
			if (i == 0 && heads[i] instanceof JComponent) ((JComponent)heads[i]).setMinimumSize(new Dimension(130,heads[i].getMinimumSize().height));
			constraints[i] = new RowLayoutConstraints(0,1,false,false);
		}
		table.setColumns(heads,constraints);
	}
	
	/**
	 * The event id is taken as the row index and the source as the underlying mouse event. An id
	 * outside the traceroute array gives null and is ignored, and only clicks with a count above
	 * one open the row.
	 */
	public void actionPerformed(ActionEvent e)
	{
		int id = e.getID();
		MouseEvent me = (MouseEvent)e.getSource();
		TraceRoute trt = get(id);
		
		if (trt == null)
			return;
		
		if (me.getClickCount() > 1)
			open(trt);
	}
	
	private void open(TraceRoute trt)
	{
		// The views are added only when the traceroute loads fully; otherwise the double click
		// does nothing.
		if (trt.loadFully())
			Boot.mainPanel().addTraceRouteViews(trt);
	}

	private JComponent makeColumnHeading(String name)
	{
		JLabel label = new JLabel(name)
		{
			@Override
			public void paintComponent(Graphics g)
			{
				int width = getSize().width;
				int height = getSize().height;
				
				g.setColor(Color.white);
				g.fillRect(0,0,width,height);
				
				Color[] cols = {GraphicsX.setColourAlpha(cCols,100),cCols,GraphicsX.setColourAlpha(cCols,100)};
				// The stops are the top, three quarters of the way down and the bottom; for a
				// height of 24 that is 0, 18 and 24. The two ends use cCols passed through
				// setColourAlpha with 100.
				int[] offsets = {0,(int)(((float)height)*.75f),height};
				GraphicsX.gradHorz(g,height+1,width,offsets,cols,true);
				
				g.setColor(cLine);
				g.drawLine(0,height-1,width,height-1);
				
				super.paintComponent(g);
				return;
			}};
		label.setFont(fHeading);
		label.setForeground(MultiLineToolTip.cB);
		return label;
	}
	
	/** load traceroutes into table */
	public void init(TraceRouteHistoryTest t)
	{
		this.test = t;
		load(t.getTraceRoutes());
	}
	
	/**
	 * Row i of the table holds traceroute i. The loop runs from the end but keeps that order,
	 * which get relies on to map a clicked row back to its traceroute.
	 */
	private void load(TraceRoute[] rts)
	{
		JComponent[][] components = new JComponent[rts.length][];
		for (int i = rts.length-1; i >= 0; i--)
			components[i] = makeRow(rts[i]);
		table.addRows(components);
	}
	
	private TraceRoute get(int indx)
	{
		if (indx < 0 || indx >= test.getTraceRoutes().length)
			return null;
		return test.getTraceRoutes()[indx];
	}
	
	private JComponent[] makeRow(TraceRoute rt)
	{
		JComponent[] comp = new JComponent[cols.length];
		int numhops = rt.getNumHops();
		int col = 0;

		// Eight cells in the order of cols: start date, target IP, target name, hop count, maximum
		// and end loss, then maximum and end time.
		comp[col++] = makeDate(rt);
		comp[col++] = makeString(rt.getTargetIP());
		comp[col++] = makeString(rt.getTargetName());
		comp[col++] = makeHops(numhops);
		comp[col++] = makeLoss(rt.getMaxLoss());
		comp[col++] = makeLoss(rt.getEndLoss());
		comp[col++] = makeMs(rt.getMaxMs());
		comp[col++] = makeMs(rt.getEndMs());

		return comp;
	}
	
	private JComponent makeString(final String str)
	{
		final JLabel label = makeLabelWithAFadeyBackgroundThatLooksTotallyCool(str,Color.white);
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent me)
			{
				// The full text is offered as a tooltip only while the cell is narrower than its
				// text needs; otherwise the tooltip is cleared, so a widened cell shows none.
				if (label.getSize().width < label.getPreferredSize().width)
					label.setToolTipText(label.getText());
				else
					label.setToolTipText(null);
			}
		});
		return label;
	}

	private JComponent makeHops(int hops)
	{
		return makeLabelWithAFadeyBackgroundThatLooksTotallyCool(hops+"",Color.white);
	}
	
	/** make time display */
	private JComponent makeMs(float ms)
	{
		Color col = HopRating.getMsColourFor(ms);
		// A negative time is shown as a dash, but the background colour still comes from HopRating
		// for the raw value.
		return makeLabelWithAFadeyBackgroundThatLooksTotallyCool(ms<0?"-":""+ms,col);
	}
	
	/** make loss display */
	private JComponent makeLoss(int loss)
	{
		Color col = HopRating.getLossColourFor(loss);
		return makeLabelWithAFadeyBackgroundThatLooksTotallyCool(loss+"",col);
	}
	
	/** make date display */
	private JComponent makeDate(TraceRoute rt)
	{
		String v = new Date(rt.getStartTime()).toLocaleString();
		return makeLabelWithAFadeyBackgroundThatLooksTotallyCool(v,Color.white);
	}
	
	private JLabel makeLabelWithAFadeyBackgroundThatLooksTotallyCool(final String s,final Color col)
	{
		JLabel label = new JLabel(s)
		{
			@Override
			public void paintComponent(Graphics g)
			{
				int width = getSize().width;
				int height = getSize().height;
				
				g.setColor(Color.white);
				g.fillRect(0,0,width,height);
				
				// Same gradient shape as the headings but in the cell's own colour, so loss and
				// time cells show their rating colour and the other cells stay white.
				Color[] cols = {GraphicsX.setColourAlpha(col,100),col,GraphicsX.setColourAlpha(col,100)};
				int[] offsets = {0,(int)(((float)height)*.75f),height};
				GraphicsX.gradHorz(g,height,width,offsets,cols,true);
				
				g.setColor(cLine);
				g.drawLine(0,height-1,width,height-1);
				
				super.paintComponent(g);
				return;
			}};
		label.setOpaque(false);
		return label;
	}
}
