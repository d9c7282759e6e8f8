/*
 * Adapts a NetworkNodePanel to the test-view interface. _setTest stores the runner, registers this
 * view for its actions and adds its route to the panel; each later testAction adds the route from
 * the stored runner again.
 */
package torberel;

import javax.swing.JPanel;

public class NetworkNodePanel$View extends AbstractTestView {

    private TestRunner m_test;
    private NetworkNodePanel m_nnp;

    public NetworkNodePanel$View(RouteTest d) {
        super(d);
        m_nnp = new NetworkNodePanel(0, this);
    }

    @Override
    public void _setTest(TestRunner w) {
        m_test = w;
        m_test.addTestAction(this);
        m_nnp.addRoute((TraceRoute)w);
    }

    @Override
    public TestRunner getTest() {
        return m_test;
    }

    public void testAction(String event, TestRunner who) {
        // Does nothing until _setTest has stored a runner; the cast assumes that runner is a
        // TraceRoute.
        if (m_test == null) return;
        m_nnp.addRoute((TraceRoute)m_test);
    }

    @Override
    public JPanel getPanel() {
        return m_nnp;
    }

}
