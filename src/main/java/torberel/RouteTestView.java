/*
 * A test view whose panel is a ListItemPanel for the owner. It keeps the current runner and
 * registers itself as that runner's action listener.
 */
package torberel;

import javax.swing.JPanel;

public class RouteTestView extends AbstractTestView {
	private TestRunner test;
	private ListItemPanel panel;
	
    public RouteTestView(RouteTest owner) {
        super(owner);
    	panel = new ListItemPanel(owner);
    }


	@Override
	public void _setTest(TestRunner t) {
		test = t;
		t.addTestAction(this);
		// The runner must be a PacketLossRun, or this cast throws.
		panel.setListItem((PacketLossRun) t);
	}

	public void testAction(String event, TestRunner t) {
		// Events from the runner cause no action here.
		if (test == null) return;
	}

	@Override
	public TestRunner getTest() {
		return test;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}
}
