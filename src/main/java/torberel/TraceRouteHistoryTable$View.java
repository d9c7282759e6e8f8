/*
 * Adapter that exposes a table panel as a test view; setting a test casts it to a history test and
 * loads its traceroutes into the table.
 */
package torberel;

import javax.swing.JPanel;

public class TraceRouteHistoryTable$View extends AbstractTestView
{
	private TestRunner test;
	private TraceRouteHistoryTable view;
	
	public TraceRouteHistoryTable$View(RouteTest routetest)
	{
		super(routetest);
		view = new TraceRouteHistoryTable();
	}
	
	@Override
	public void _setTest(TestRunner test)
	{
		this.test = test;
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
