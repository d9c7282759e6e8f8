/*
 * Lists the details of a history search as a column of labels inside a borderless, transparent
 * scroll pane with no horizontal bar. init appends the search type, the time range, the optional
 * criteria and the result count, in that order. Each label goes through add, which puts it in the
 * next row of the content panel and shades odd rows.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** contains results of a query */
class TraceRouteHistorySummaryView$QueryInfoPane extends JPanel
{
	Font fval = new Font("Dialog",Font.PLAIN,13);
	JPanel content = new JPanel();
	JScrollPane scroll;
	/**
	 * Next free row in the content panel; add places a label there and advances it, and init puts
	 * the filler panel there last.
	 */
	int indx = 0;
	final TraceRouteHistorySummaryView owner;
	
	public TraceRouteHistorySummaryView$QueryInfoPane(TraceRouteHistorySummaryView owner)
	{
		super();
		this.owner = owner;
		setLayout(new GridBagLayout());
		setOpaque(false);
		content.setLayout(new GridBagLayout());
		content.setOpaque(false);
		
		scroll = new JScrollPane(content,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setOpaque(false);
		scroll.setBorder(null);
		scroll.getViewport().setOpaque(false);
		GraphicsX.gbAdd(this,scroll,0,0,"x1y1f3");
	}
	
	final void init(TraceRouteHistoryTest t)
	{
		// query searchinfo
		HistorySearchQuery q = t.getQuery();
		appendTypeInfo(q);
		appendTimeInfo(q);
		appendCriteriaInfo(q);
		appendSearchInfo(t);
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		// The filler must come after all the append calls because it takes the row after the last
		// label.
		GraphicsX.gbAdd(content,panel,0,indx,"y1");
		scroll.getVerticalScrollBar().setValue(0); // scroll to top
	}
	
	private void appendSearchInfo(TraceRouteHistoryTest t)
	{
		JLabel label = new JLabel(ResourceStrings.getStringWithArg("TraceRouteHistorySummaryView#2",t.getTraceRoutes().length+""));
		label.setOpaque(false);
		label.setFont(fval);
		add(label);
	}
	
	private void appendCriteriaInfo(HistorySearchQuery q)
	{
		// No criteria line is added when the query builds no advanced string.
		if (q.createAdvancedString() == null)
			return;
		JLabel label = new JLabel(ResourceStrings.getStringWithArg("TraceRouteHistorySummaryView#3",q.createAdvancedString()));
		label.setOpaque(false);
		label.setFont(fval);
		add(label);
	}
	
	private void appendTypeInfo(HistorySearchQuery q)
	{
		// Only types 0 and 1 get a label; any other type adds no row.
		if (q.type == 0)
		{
			JLabel label = new JLabel(ResourceStrings.getString("TraceRouteHistorySummaryView#4"));
			label.setOpaque(false);
			label.setFont(fval);
			add(label);
		}
		else if (1 == q.type)
		{
			JLabel label = new JLabel(ResourceStrings.getString("TraceRouteHistorySummaryView#5"));
			label.setOpaque(false);
			label.setFont(fval);
			add(label);
		}
	}
	
	private void appendTimeInfo(HistorySearchQuery q)
	{
		// Both interval ends are millisecond times, turned into locale date strings and filled
		// into one formatted resource message.
		String s = ResourceStrings.getFormatted("TraceRouteHistorySummaryView#6",new String[]{(new Date(q.linterval[0])).toLocaleString(),
			(new Date(q.linterval[1])).toLocaleString()});
		
		JLabel label = new JLabel(s);
		label.setOpaque(false);
		label.setFont(fval);
		add(label);
	}

	private void add(JComponent c)
	{
		// Odd rows first get a translucent grey panel in the same cell; for example, with four
		// labels, rows 1 and 3 are shaded.
		if (indx%2 == 1)
			GraphicsX.gbAdd(content,createBackground(),0,indx,"f3");
		GraphicsX.gbAdd(content,c,0,indx++,"x1f1a1");
	}

	private JPanel createBackground()
	{
		JPanel panel = new JPanel();
		panel.setBackground(new Color(100,100,100,50));
		return panel;
	}
}
