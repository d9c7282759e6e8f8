/*
 * Summary panel whose grid holds one info pane, titled from resources, with a query pane as its
 * content. init passes the test on to that query pane, which builds the labels, so a new view
 * shows an empty pane until then.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class TraceRouteHistorySummaryView extends JPanel
{
	private TraceRouteHistorySummaryView$QueryInfoPane querypane;
	public TraceRouteHistorySummaryView()
	{
		setLayout(new GridBagLayout());
		JPanel pane = new TraceRouteHistorySummaryView$InfoPane(this,ResourceStrings.getString("TraceRouteHistorySummaryView#1"));
		((TraceRouteHistorySummaryView$InfoPane)pane).setContent(querypane = new TraceRouteHistorySummaryView$QueryInfoPane(this));
		
		GraphicsX.gbAdd(this,pane,0,0,"x1y1f3");
	}

	public void init(TraceRouteHistoryTest t)
	{
		querypane.init(t);
	}
}
