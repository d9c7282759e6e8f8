package torberel;

import java.util.Vector;

/**
 * Registry of the view descriptors. Every view is made through its descriptor, found here by its
 * view class, by its name (the names the view menus show and the saved view layout stores), or
 * among the views a test supports.
 */
public class TestViews
{
	/**
	 * All views, in the order the view buttons and menus list them.
	 * TraceRouteAnalysisView$ViewDescriptor is left out: it is an older, text-only "Analysis" view of
	 * a trace that the Analysis pane (TraceRouteAnalysisPane) replaces under the same name; listing
	 * both would show two "Analysis" buttons and make the name ambiguous. TraceRoute still uses
	 * TraceRouteAnalysisView itself for the analysis text of saved and printed traces.
	 */
	private static final RouteTest[] s_views = {
		new TraceRouteAnalysisPane$ViewDescriptor(),
		new TraceRouteMapPanel.ViewDescriptor(),
		new TraceRouteGraphPanel$ViewDescriptor(),
		new TraceRouteTableOld$ViewDescriptor(),
		new TraceRoutePlotView$ViewDescriptor(),
		new TraceRouteHistoryView.ViewDescriptor(),
		new NetworkNodePanel$ViewDescriptor(),
		new LivePingPlotView.ViewDescriptor(),
		new PortProbeView.ViewDescriptor(),
		new SmartPacketLossViewDescriptor(),
		new ComparisonPanel$ViewDescriptor(),
		new MultiRouteNetworkNodePanel$ViewDescriptor(),
		new TraceRouteHistoryTable$ViewDescriptor(),
		new TraceRouteHistorySummaryView$ViewDescriptor(),
		new TraceRouteHistoryPlotView.ViewDescriptor(),
		new PingHistoryPlotView.ViewDescriptor(),
		new PingHistorySummaryView.ViewDescriptor()
	};

	/**
	 * @param viewClass class of a view (RouteTest.getTestView)
	 * @return its descriptor, whether or not the edition has the view (the views show their own
	 * upgrade notice), or null if there is none
	 */
	public static RouteTest getTestViewDescriptorFor(Class viewClass)
	{
		for (int i = 0; i < s_views.length; i++)
			if (s_views[i].getTestView() == viewClass)
				return s_views[i];
		return null;
	}

	/**
	 * @param testClass class of a test
	 * @return the enabled views that can show that test (maybe none)
	 */
	public static RouteTest[] getSupportedViewsFor(Class testClass)
	{
		Vector v = new Vector();
		for (int i = 0; i < s_views.length; i++)
		{
			if (!s_views[i].isEnabled())
				continue;
			Class[] tests = s_views[i].getSupportedTests();
			for (int k = 0; tests != null && k < tests.length; k++)
			{
				if (tests[k].isAssignableFrom(testClass))
				{
					v.addElement(s_views[i]);
					break;
				}
			}
		}
		RouteTest[] ret = new RouteTest[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * @param name a view name (RouteTest.getName)
	 * @return the enabled view of that name, or null
	 */
	public static RouteTest getTestViewDescriptorByName(String name)
	{
		for (int i = 0; name != null && i < s_views.length; i++)
			if (s_views[i].isEnabled() && name.equals(s_views[i].getName()))
				return s_views[i];
		return null;
	}
}
