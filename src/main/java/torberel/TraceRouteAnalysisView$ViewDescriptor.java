/*
 * Declares the always-enabled "Analysis" view for TraceRoute tests, with its icon, and builds a
 * new TraceRouteAnalysisView$View bound to this descriptor on each newInstance call.
 */
package torberel;

public class TraceRouteAnalysisView$ViewDescriptor extends RouteTest {
    @Override
    public Class[] getSupportedTests() {
    	return new Class[] {
    		TraceRoute.class
    		};
    }
	@Override
	public Class getTestView() { return TraceRouteAnalysisView$View.class; }

	@Override
	public boolean isEnabled() { return true; }
	
	@Override
	public String getName() {
		return "Analysis";
	}
	
	@Override
	public String getImageFile() {
		return "viewanalysis.png";
	}
	
	@Override
	public AbstractTestView newInstance() {
		return new TraceRouteAnalysisView$View(this);
	}
}
