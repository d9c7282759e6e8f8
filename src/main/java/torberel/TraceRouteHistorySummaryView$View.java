/*
 * Adapter that exposes a summary panel as a test view: it passes the test it is given on to the
 * panel and returns that panel for display.
 */
package torberel;

import javax.swing.JPanel;

public class TraceRouteHistorySummaryView$View extends AbstractTestView
{
	private TestRunner test;
	private TraceRouteHistorySummaryView view;
	
	public TraceRouteHistorySummaryView$View(RouteTest routetest)
	{
		super(routetest);
		view = new TraceRouteHistorySummaryView();
	}
	
	@Override
	public void _setTest(TestRunner test)
	{
		this.test = test;
		// The test must be a TraceRouteHistoryTest, or this cast throws.
		view.init((TraceRouteHistoryTest)test);
	}
	
	public void testAction(String action,TestRunner runner)
	{
	}
	
	@Override
	public TestRunner getTest()
	{
		return test;
	}
	
	@Override
	public JPanel getPanel()
	{
		return view;
	}
}
