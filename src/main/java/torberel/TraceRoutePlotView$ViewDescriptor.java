/*
 * Describes the plot view: TraceRoute is its only supported test, TraceRoutePlotView$View is its
 * view class, newInstance builds that view for this descriptor, and isEnabled always returns true.
 */
package torberel;

/**
 * Descriptor for view.
 */
public class TraceRoutePlotView$ViewDescriptor extends RouteTest {
	public Class[] getSupportedTests() {
		return new Class[]{TraceRoute.class};
	}

	public Class getTestView() {
		return TraceRoutePlotView$View.class;
	}

	public boolean isEnabled() {
		return true;
	}

	public String getName() {
		return ResourceStrings.getString("TraceRoutePlotView#4");
	}

	public String getImageFile() {
		return "viewtraceplot.png";
	}

	public AbstractTestView newInstance() {
		return new TraceRoutePlotView$View(this);
	}
	
}
