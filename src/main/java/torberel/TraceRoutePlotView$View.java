package torberel;

import javax.swing.JPanel;

/**
 * Test view that shows the plot of a traceroute test.
 */
public class TraceRoutePlotView$View extends AbstractTestView {
	/**
	 * The test we're dealing with.
	 */
	private TestRunner test;

	/**
	 * Main view.
	 */
	private TraceRoutePlotView view = new TraceRoutePlotView();

	/**
	 * Stores hops we allow for maximum.
	 */
	private int len = -1;

	/**
	 * Constructs an view for the given plugin descriptor.
	 */
	public TraceRoutePlotView$View(RouteTest d) {
		super(d);
	}

	/**
	 * Internal method to actually set the test.
	 */
	public void _setTest(TestRunner test) {
		// Store test.
		this.test = test;

		// Init test view.
		view.init((TraceRoute) test);

		// Listen to test updates.
		test.addTestAction(this);

		// Make sure view is told about all changes.
		testAction(null, test);
	}

	/**
	 * Called as test data is updated.
	 */
	public void testAction(String command, TestRunner test) {
		// No view, ignore.
		if (view == null)
			return;

		// Resize hops if necessary.
		TraceRouteHop[] hops = ((TraceRoute) test).getTerminatedHopsData();
		// One less than the array length, or 0 with no data. For example, 6 entries give 5 hops
		// and setHops(10). An empty array gives -1, which matches the initial len, so no resize
		// happens.
		int numHops = hops == null ? 0 : hops.length - 1;
		if (numHops != len) {
			len = numHops;
			view.setHops(numHops * 2); // because we do latency and loss graph
		}
	}

	/**
	 * Returns the instance of the test that can be used with
	 * this view.
	 *
	 * @return test for this view.
	 */
	public TestRunner getTest() {
		return test;
	}

	/**
	 * Returns the panel of the view.
	 *
	 * @return JPanel   returns the panel of the view.
	 */
	public JPanel getPanel() {
		return view;
	}
}
