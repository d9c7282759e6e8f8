package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import com.pelvetro.sun.awt.RibbonPanel;

import org.junit.Test;

/** The Current Tests dock lists each test that opens, and its close button removes the test and its tab */
public class CurrentTestsDockTest
{
	/**
	 * Returns the first match, depth first, or null when there is none.
	 */
	private static Component find(Container c, Class type)
	{
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void dockListsATraceAndRemovesIt() throws Exception
	{
		RunningApp.start();
		// opened as a click on its collapsed "Current Tests" ribbon opens it
		SwingUtilities.invokeAndWait(() -> ((RibbonPanel) Boot.mainPanel().getMainDockContainer()).toggleState());
		TestListView dock = (TestListView) find(Boot.mainPanel(), TestListView.class);
		assertNotNull("the dock is in the main panel", dock);
		TestTable table = (TestTable) find(dock, TestTable.class);

		final TraceRoute tr = TraceRouteJobTest.openTrace("127.0.0.1");
		assertTrue(table.data.contains(tr));
		assertTrue(tr.isRunning());

		// Runs the close button's action on the event thread with a null event.
		SwingUtilities.invokeAndWait(() -> new TestListViewTestTableClosure6(table, dock, tr).actionPerformed(null));
		assertFalse(table.data.contains(tr));
		// Both the test and its schedule must have stopped.
		assertFalse("a removed test runs on", tr.isRunning() || tr.getSchedule().isRunning());
		// No open panel may still hold the trace as its primary test, which means its tab is gone.
		for (Object p : Boot.mainPanel().getOpenPanels())
			assertNotSame(tr, ((TestsPanel) p).getPrimaryTest());
	}
}
