package torberel;

import static org.junit.Assert.*;

import com.pelvetro.io.FileStore;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A trace as the Trace button starts it: LicensedTestPanel.startTraceRoute builds the TraceRoute and, behind the
 * licence check, hands it to addTraceRouteViews; the probes go through PingServer to the ping engine stand-in.
 */
public class TraceRouteJobTest
{
	/** The trace startTraceRoute builds for the host box, the "Test from" choice (null: this computer) and the
	 * protocol and port combos at http:// and 80 */
	static TraceRoute newTrace(String host, String from)
	{
		TraceRoute tr = new TraceRoute(host, 7, 8000L, 4, 4, 4, 6000L, true, true, true, null);
		if (from != null)
			tr.setAgentInstance(from);
		tr.setProtocol("http");
		tr.setPort(80);
		TestConfig config = (TestConfig) Tests.getDescriptor(tr.getClass()).getToolbarConfigs()[0].clone();
		config.add(TestConfig.URL, host);
		config.add(TestConfig.FROM, from);
		config.add(TestConfig.PORT, 80);
		config.add(TestConfig.PROTOCOL, "http");
		tr.setTestConfig(config);
		return tr;
	}

	/** That trace handed, behind the licence check, to addTraceRouteViews: its tab opens and it runs */
	static TraceRoute openTrace(String host) throws Exception
	{
		final TraceRoute tr = newTrace(host, null);
		// invokeAndWait returns only after addTraceRouteViews has run on the event thread, so the
		// trace's tab exists when openTrace returns.
		SwingUtilities.invokeAndWait(() -> Boot.mainPanel().addTraceRouteViews(tr));
		return tr;
	}

	/** Waits up to two minutes for the trace to end */
	static void awaitEnd(TraceRoute tr) throws InterruptedException
	{
		// Ends when the trace has stopped and reports 100 percent, or after 120000 ms. It does not
		// fail on a timeout, so callers assert the outcome afterwards.
		for (long until = System.currentTimeMillis() + 120000; (tr.isRunning() || tr.getPercentComplete() < 100) && System.currentTimeMillis() < until;)
			Thread.sleep(500);
	}

	/**
	 * Each view's class name is the assertion message, so a failure names the missing view.
	 */
	private static void assertViews(TraceRoute tr, Class... views)
	{
		TestsPanel panel = Boot.mainPanel().findPanelForTest(tr);
		for (Class view : views)
			assertTrue(view.getName(), panel.containsView(tr, TestViews.getTestViewDescriptorFor(view)));
	}

	@Test
	public void traceToLoopbackReachesTargetInItsOwnTab() throws Exception
	{
		RunningApp.start();
		Settings.setDefaultTraceRouteViews(null); // no view layout saved yet, as in a fresh profile
		final TraceRoute tr = openTrace("127.0.0.1");
		awaitEnd(tr);
		assertFalse("trace still running", tr.isRunning());
		assertFalse(tr.isError());
		assertTrue(tr.targeRespondedThroughTrace());
		TraceRouteHop[] hops = tr.getTerminatedHopsData();
		// The target is the last terminated hop. An empty hop array would make the index -1 and
		// throw.
		TraceRouteNode target = hops[hops.length - 1].getPopularNode();
		assertEquals("127.0.0.1", target.getIP());
		assertTrue(target.isDestination());
		assertTrue(target.getResponses() > 0 && target.getMinimum() >= 0 && target.getLoss() == 0);
		// the hop's resolved name is kept for the next start
		assertEquals(target.getName(), HistoryAndComparisonTest.waitFor(() -> FileStore.readFirstLine(Boot.rdnsCacheDir() + "/127.0.0.1.txt")));
		assertViews(tr, TraceRouteAnalysisPane$View.class, TraceRouteMapPanel.View.class, TraceRouteGraphPanel$View.class);
		// the analysis counts the hops up to the target, this computer's row and 127.0.0.1
		TraceRouteAnalysisView analysis = new TraceRouteAnalysisView(null);
		analysis.setTraceRoute(tr);
		assertTrue(analysis.getAnalysis(), analysis.getAnalysis().contains("reachable in " + hops.length + " hops"));

		// the Table view added as its button on the test toolbar does: the saved layout opens the next trace with all four
		SwingUtilities.invokeAndWait(() -> {
			AbstractTestView table = TestViews.getTestViewDescriptorFor(TraceRouteTableOld$View.class).newInstance();
			table.setTest(tr);
			Boot.mainPanel().findPanelForTest(tr).addView(table, TestsPanel.POS_TOP);
		});
		TraceRoute next = openTrace("127.0.0.1");
		assertViews(next, TraceRouteAnalysisPane$View.class, TraceRouteMapPanel.View.class, TraceRouteGraphPanel$View.class,
			TraceRouteTableOld$View.class);
		// Stopped so that it does not keep running into the following tests.
		next.stop();
	}

	/** Two views of a trace at one place, as a panel holds them before it is laid out: saving the layout sorts them */
	@Test
	public void savingTheLayoutOfTwoViewsAtOnePlaceEnds() throws Exception
	{
		RunningApp.start();
		final TraceRoute tr = newTrace("127.0.0.1", null);
		final TestsPanel panel = new TestsPanel();
		for (Class view : new Class[] { TraceRouteAnalysisPane$View.class, TraceRouteMapPanel.View.class }) {
			AbstractTestView v = TestViews.getTestViewDescriptorFor(view).newInstance();
			v.setTest(tr);
			panel.addedView(v, false);
		}
		panel.addedTest(tr);
		// The saved default layout is kept and put back, because saveLayout writes it and later
		// traces open with it.
		String layout = Settings.getDefaultTraceRouteViews();
		// Run on its own thread so that a saveLayout that never returns fails the test after 10 s
		// instead of hanging it. As a daemon, a stuck thread does not keep the JVM alive.
		Thread save = new Thread(panel::saveLayout);
		save.setDaemon(true);
		save.start();
		save.join(10000);
		assertFalse("saving the layout does not end", save.isAlive());
		Settings.setDefaultTraceRouteViews(layout);
	}

	@Test
	public void rightPressOnTableRowOpensHopTools() throws Exception
	{
		RunningApp.start();
		final TraceRoute tr = openTrace("127.0.0.1");
		awaitEnd(tr);
		// A one-element array lets the lambda on the event thread hand the component out.
		final Component[] table = new Component[1];
		SwingUtilities.invokeAndWait(() -> {
			AbstractTestView view = TestViews.getTestViewDescriptorFor(TraceRouteTableOld$View.class).newInstance();
			view.setTest(tr);
			Boot.mainPanel().findPanelForTest(tr).addView(view, TestsPanel.POS_TOP);
			table[0] = view.getPanel();	// the TraceRouteTableOld
		});
		// a right-button press on the first row, as AWT on X11 delivers it
		SwingUtilities.invokeAndWait(() -> table[0].dispatchEvent(new MouseEvent(table[0], MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 8, 20, 1, true, MouseEvent.BUTTON3)));
		// Read after invokeAndWait has returned, so the press has been handled and any popup is in
		// the selected path.
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		// Cleared before asserting, so a shown popup never stays open for the next test.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		assertTrue("no Tools popup", path.length > 0 && path[0] instanceof JPopupMenu);
	}
}
