/*
 * Framed section: a header title bar in row 0 sits above a content body in row 1, and setContent
 * places the caller's panel inside that body.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

class TraceRouteHistorySummaryView$InfoPane extends JPanel
{
	TraceRouteHistorySummaryView$ContentInfoPane content;
	final TraceRouteHistorySummaryView owner;
	public TraceRouteHistorySummaryView$InfoPane(TraceRouteHistorySummaryView owner,String heading)
	{
		super();
		this.owner = owner;
		setLayout(new GridBagLayout());
		GraphicsX.gbAdd(this,new TraceRouteHistorySummaryView$HeaderInfoPane(owner,heading),0,0,"x1f1");
		GraphicsX.gbAdd(this,content = new TraceRouteHistorySummaryView$ContentInfoPane(owner),0,1,"x1y1f3");
	}
	
	/**
	 * The panel goes into the body, not into this pane, so it appears under the header.
	 */
	public void setContent(JPanel panel)
	{
		GraphicsX.gbAdd(content,panel,0,1,"x1y1f3l2t2b2r2");
	}
}
