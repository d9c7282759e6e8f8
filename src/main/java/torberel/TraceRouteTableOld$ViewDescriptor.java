/*
 * Describes the old table view: TraceRoute is its only supported test, TraceRouteTableOld$View is
 * its view class, newInstance builds that view, and it is enabled only when feature 21 is
 * available.
 */
package torberel;

/**
 * Descriptor for view.
 */
public class TraceRouteTableOld$ViewDescriptor extends RouteTest {
	public Class[] getSupportedTests() {
		return new Class[]{TraceRoute.class};
	}

	public Class getTestView() {
		return TraceRouteTableOld$View.class;
	}

	public boolean isEnabled() {
		return Boot.isFeatureAvailable(21);
	}

	public String getName() {
		return ResourceStrings.getString("TraceRouteTableOld#1");
	}

	public String getImageFile() {
		return "viewtable.png";
	}

	public AbstractTestView newInstance() {
		return new TraceRouteTableOld$View(this);
	}
	
}
