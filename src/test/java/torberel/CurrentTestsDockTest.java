package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import com.pelvetro.sun.awt.RibbonPanel;

import org.junit.Test;

/** The Current Tests dock lists each test that opens, its close button removes the test and its tab, and its left edge drags it wider */
public class CurrentTestsDockTest
{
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

		SwingUtilities.invokeAndWait(() -> new TestListViewTestTableClosure6(table, dock, tr).actionPerformed(null));
		assertFalse(table.data.contains(tr));
		assertFalse("a removed test runs on", tr.isRunning() || tr.getSchedule().isRunning());
		for (Object p : Boot.mainPanel().getOpenPanels())
			assertNotSame(tr, ((TestsPanel) p).getPrimaryTest());
	}

	@Test
	public void theOpenDocksLeftEdgeDragsItWider() throws Exception
	{
		RunningApp.start();
		final RibbonPanel ribbon = (RibbonPanel) Boot.mainPanel().getMainDockContainer();
		final boolean expanded = ribbon.isExpanded();
		try {
			SwingUtilities.invokeAndWait(() -> ribbon.setState(RibbonPanel.STATE_EXPANDED));
			int width = ribbon.preferredSize().width;
			SwingUtilities.invokeAndWait(() -> {
				ribbon.dispatchEvent(new MouseEvent(ribbon, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 10, 1, false));
				ribbon.dispatchEvent(new MouseEvent(ribbon, MouseEvent.MOUSE_DRAGGED, 0, 0, -39, 10, 0, false));
				ribbon.dispatchEvent(new MouseEvent(ribbon, MouseEvent.MOUSE_RELEASED, 0, 0, -39, 10, 1, false));
			});
			assertEquals(width + 40, ribbon.preferredSize().width);
		}
		finally {
			SwingUtilities.invokeAndWait(() -> ribbon.setState(expanded ? RibbonPanel.STATE_EXPANDED : RibbonPanel.STATE_COLLAPSED));
		}
	}
}
