/*
 * Base for a test view: it holds the owning RouteTest and a listener list, and setTest lets the
 * subclass install the new TestRunner through _setTest before telling every listener TEST_CHANGED.
 * Subclasses supply the Swing panel, which getTestsPanel climbs from to find the enclosing
 * TestsPanel.
 */
package torberel;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

public abstract class AbstractTestView 
	implements Test$TestAction 
{
	private RouteTest owner;
	
	/**
	 * Listeners are notified in the order they were added; adding the same listener twice makes it
	 * hear each event twice.
	 */
	private Vector listeners = new Vector();
    public static final String TEST_CHANGED = "TestChanged";		// the test being monitored has changed

	public AbstractTestView(RouteTest owner) {
		this.owner = owner;
	}


    public void addListener(TestView$Listener l) {
    	listeners.add(l);
    }


	public void setTest(TestRunner t) {
		// The subclass installs the runner first, so a listener that calls getTest() inside
		// viewAction already sees the new one.
		_setTest(t);
		fireEvent(TEST_CHANGED);
	}
	
	public abstract void _setTest(TestRunner t);
	public abstract TestRunner getTest();


	public abstract JPanel getPanel();

	private void fireEvent(String event) {
		for (Enumeration en=listeners.elements(); en.hasMoreElements();) {
			TestView$Listener listener = (TestView$Listener) en.nextElement();
			listener.viewAction(event, this);
		}
	}



	public TestsPanel getTestsPanel() {
		// walk the parent chain to find the enclosing TestsPanel
		Component parent = getPanel();
		// A subclass that has no panel yet gets null instead of a walk.
		if (parent == null) {
			return null;
		}
		// The walk starts at the panel's parent, so the panel itself is never returned even if it
		// were a TestsPanel.
		while ((parent = parent.getParent()) != null) {
			if (parent instanceof TestsPanel) {
				return (TestsPanel) parent;
			}
		}
		return null;
	}
	
	
	
	public RouteTest getOwner() {
		return owner;
	}
}
