/*
 * Wraps a RouteGraphPanel as a test view. _setTest registers for test actions and passes the
 * TraceRoute to the graph. Each later action sets the route again from the stored runner and
 * ignores the runner passed in.
 */
package torberel;

import javax.swing.JPanel;

public class TraceRouteGraphPanel$View extends AbstractTestView {
	private TestRunner m_test;
	private RouteGraphPanel m_graph = new RouteGraphPanel(this);
	public TraceRouteGraphPanel$View(RouteTest rt) {
		super(rt);
	}
	@Override
	public void _setTest(TestRunner tr) {
		m_test = tr;
		m_test.addTestAction(this);
		m_graph.setRoute((TraceRoute)tr);
	}
	public void testAction(String action, TestRunner tr) {
		if (m_test == null) return;
		m_graph.setRoute((TraceRoute)m_test);
	}
	@Override
	public TestRunner getTest() { return m_test; }
	@Override
	public JPanel getPanel() { return m_graph; }
}
