/*
 * Describes the table view: it accepts only history tests, is always enabled, takes its name and
 * table icon from resources, and newInstance builds a table view bound to this descriptor.
 */
package torberel;

public class TraceRouteHistoryTable$ViewDescriptor extends RouteTest
{
	@Override
	public Class[] getSupportedTests()
	{
		return new Class[]{TraceRouteHistoryTest.class};
	}

	@Override
	public Class getTestView()
	{
		return TraceRouteHistoryTable$View.class;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
	
	@Override
	public String getName()
	{
		return ResourceStrings.getString("TraceRouteHistoryTable#9");
	}

	@Override
	public String getImageFile()
	{
		return "viewtable.png";
	}

	@Override
	public AbstractTestView newInstance()
	{
		return new TraceRouteHistoryTable$View(this);
	}
}
