/*
 * Describes the summary view: it accepts only history tests, is always enabled, takes its name
 * from resources, and newInstance builds a summary view bound to this descriptor.
 */
package torberel;

public class TraceRouteHistorySummaryView$ViewDescriptor extends RouteTest
{
	@Override
	public Class[] getSupportedTests()
	{
		return new Class[]{TraceRouteHistoryTest.class};
	}

	@Override
	public Class getTestView()
	{
		return TraceRouteHistorySummaryView$View.class;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
	
	@Override
	public String getName()
	{
		return ResourceStrings.getString("TraceRouteHistorySummaryView#7");
	}
	
	@Override
	public String getImageFile()
	{
		return "viewanalysis.png";
	}

	@Override
	public AbstractTestView newInstance()
	{
		return new TraceRouteHistorySummaryView$View(this);
	}
}
