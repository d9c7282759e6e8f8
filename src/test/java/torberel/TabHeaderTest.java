package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The tab of a trace: its header shows the target as name, IP or both, and its close button closes the tab */
public class TabHeaderTest
{
	/**
	 * Depth-first search for the tab header whose tp is this panel; null if none.
	 */
	private static AppPanel$TabComponent header(Container c, TestsPanel tp)
	{
		for (Component child : c.getComponents()) {
			if (child instanceof AppPanel$TabComponent && ((AppPanel$TabComponent) child).tp == tp)
				return (AppPanel$TabComponent) child;
			if (child instanceof Container) {
				AppPanel$TabComponent found = header((Container) child, tp);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static String textAfterLookup(AppPanel$TabComponent tab, String mode, String expected) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> tab.setTabText(mode));
		// Up to 50 × 100 ms = 5 s. The last text is returned even without a match, so the
		// assertion shows what was there.
		for (int i = 0; i < 50 && !expected.equals(tab.getText()); i++)
			Thread.sleep(100); // the name or address is looked up in the background
		return tab.getText();
	}

	@Test
	public void headerTextModesAndClose() throws Exception
	{
		RunningApp.start();
		TraceRoute tr = TraceRouteJobTest.openTrace("127.0.0.1");
		// Stopped at once: only the tab is needed, not the route.
		tr.stop();
		TestsPanel tp = Boot.mainPanel().findPanelForTest(tr);
		AppPanel$TabComponent tab = header(Boot.mainPanel(), tp);
		assertNotNull(tab);

		assertEquals("127.0.0.1", textAfterLookup(tab, "ip", "127.0.0.1"));
		assertEquals("localhost", textAfterLookup(tab, "nm", "localhost"));
		// "ipnm" shows the name with the address in brackets.
		assertEquals("localhost (127.0.0.1)", textAfterLookup(tab, "ipnm", "localhost (127.0.0.1)"));

		// Run directly, as the close button runs it; the null event is not read here.
		SwingUtilities.invokeAndWait(() -> new AppPanelTabComponentClosure(tab).actionPerformed(null));
		assertFalse(Boot.mainPanel().getOpenPanels().contains(tp));
	}
}
