/*
 * Declares the graph view for TraceRoute tests, enabled only when feature 6 is available, with a
 * localized name and icon; newInstance builds a TraceRouteGraphPanel$View bound to this
 * descriptor.
 */
package torberel;

public class TraceRouteGraphPanel$ViewDescriptor extends RouteTest {
    @Override
    public Class[] getSupportedTests() {
    	return new Class[] {
    		TraceRoute.class
    		};
    }
	@Override
	public Class getTestView() { return TraceRouteGraphPanel$View.class; }
	@Override
	public boolean isEnabled() { return Boot.isFeatureAvailable(6); }
	
	@Override
	public String getName() {
		return ResourceStrings.getString("TraceRouteGraphPanel#1");
	}
	
	@Override
	public String getImageFile() {
		return "viewgraph.png";
	}
	
	@Override
	public AbstractTestView newInstance() {
		return new TraceRouteGraphPanel$View(this);
	}
}
