package torberel;

import javax.swing.JPanel;

/**
 * Test view that shows the traceroute in the old table.
 */
public class TraceRouteTableOld$View extends AbstractTestView {
	/**
	 * The test we're dealing with.
	 */
	private TestRunner m_test;

	/**
	 * Main view.
	 */
	private TraceRouteTableOld m_table = new TraceRouteTableOld(this);

	/**
	 * Constructs an view for the given plugin descriptor.
	 */
	public TraceRouteTableOld$View(RouteTest d) {
		super(d);
	}

	/**
	 * The listener is hooked before the first fill of the table.
	 */
	public void _setTest(TestRunner test) {
		// Store test.
		m_test = test;

		// Hook as listener.
		m_test.addTestAction(this);

		// Make sure view is told about all changes.
		m_table.setTraceRoute((TraceRoute) m_test);
	}

	public void testAction(String command, TestRunner test) {
		// No test set yet, ignore.
		if (m_test == null)
			return;

		// Refresh the table.
		m_table.setTraceRoute((TraceRoute) m_test);
	}

	/**
	 * Returns the instance of the test that can be used with
	 * this view.
	 *
	 * @return test for this view.
	 */
	public TestRunner getTest() {
		return m_test;
	}

	/**
	 * Returns the panel of the view.
	 *
	 * @return JPanel   returns the panel of the view.
	 */
	public JPanel getPanel() {
		return m_table;
	}
}
