package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trace history and comparison in the running program. Two traces to loopback run as the Trace button starts them;
 * the trial saves no trace history (Database.saveRoute), so they are stored by the code behind that check. Then:
 * Analysis Information (trace and ping criteria), the History view, File > Open, the comparison, DBPing's dump.
 */
public class HistoryAndComparisonTest
{
	static TraceRoute a, b;			// to 127.0.0.1 and 127.0.0.2, both stored
	static volatile PingReply reply;	// a reply to one of their probes

	@BeforeClass
	public static void storeTwoTraces() throws Exception
	{
		RunningApp.start();
		a = trace("127.0.0.1");
		b = trace("127.0.0.2");
		for (TraceRoute tr : new TraceRoute[] { a, b }) {
			TraceRouteJobTest.awaitEnd(tr);
			assertEquals(-1, Boot.getDB().saveRoute(tr));	// the trial keeps no trace history
			assertEquals(tr.getDatabaseId(), Boot.getDB().storeRoute(tr));
		}
	}

	/** As LicensedTestPanel.startTraceRoute builds it and, behind the licence check, hands it to addTraceRouteViews */
	static TraceRoute trace(String host) throws Exception
	{
		final TraceRoute tr = TraceRouteJobTest.newTrace(host, null);
		tr.addPingListener(e -> reply = (PingReply) e.getSource());
		SwingUtilities.invokeAndWait(() -> Boot.mainPanel().addTraceRouteViews(tr));
		return tr;
	}

	static String hops(TraceRoute tr)
	{
		String s = "";
		for (TraceRouteHop hop : tr.getTerminatedHopsData())
			s += hop.getPopularNode().getIP() + " ";
		return s;
	}

	static <T> T waitFor(Supplier<T> what) throws Exception
	{
		for (long until = System.currentTimeMillis() + 20000; System.currentTimeMillis() < until; Thread.sleep(200)) {
			T t = what.get();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
		}
		fail("timed out");
		return null;
	}

	static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			T t = child instanceof Container ? find((Container) child, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static JButton button(Container c, String text)
	{
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return (JButton) child;
			JButton button = child instanceof Container ? button((Container) child, text) : null;
			if (button != null)
				return button;
		}
		return null;
	}

	static TestRunner selectedTest()
	{
		TestsPanel panel = Boot.mainPanel().getSelectedTestsPanel();
		return panel == null ? null : panel.getPrimaryTest();
	}

	/** Waits for a message box saying that, and closes it */
	static void closeMessage(String message) throws Exception
	{
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? RunningApp.findOptionPane(((JDialog) w).getContentPane()) : null;
				if (pane != null && message.equals(pane.getMessage())) {
					SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
					return true;
				}
			}
			return false;
		});
	}

	/** Analysis Information (the Analysis button, Tools menu): search for a host with the given type of criteria */
	static void search(int type, String host) throws Exception
	{
		SwingUtilities.invokeLater(HistorySearchPane::showDialog);
		HistorySearchPane pane = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && find(((JDialog) w).getContentPane(), HistorySearchPane.class) != null)
					return find(((JDialog) w).getContentPane(), HistorySearchPane.class);
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			pane.jcbTypes[type].setSelected(true);
			pane.jfhost.setText(host);
			pane.doSearch();
		});
	}

	/** File > Open: picks the newest saved trace of a target and presses OK */
	static LoadTracerouteDialog open(String target) throws Exception
	{
		final LoadTracerouteDialog[] dialog = new LoadTracerouteDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new LoadTracerouteDialog(Boot.mainPanel()));
		SwingUtilities.invokeAndWait(() -> {
			find(dialog[0].getContentPane(), JComboBox.class).setSelectedItem(target);
			find(dialog[0].getContentPane(), JList.class).setSelectedIndex(0);
		});
		SwingUtilities.invokeLater(button(dialog[0].getContentPane(), ResourceStrings.getString("IDOK"))::doClick);
		return dialog[0];
	}

	@Test
	public void analysisInformationFindsAStoredTraceAndOpensIt() throws Exception
	{
		search(HistorySearchQuery.TYPE_TRACEROUTE, "127.0.0.2");
		TraceRouteHistoryTest found = waitFor(() -> selectedTest() instanceof TraceRouteHistoryTest ? (TraceRouteHistoryTest) selectedTest() : null);
		assertEquals(1, found.getTraceRoutes().length);
		assertEquals(b.getDatabaseId(), found.getTraceRoutes()[0].getDatabaseId());

		// a double click on its row in the table reads it back and opens it
		TraceRouteHistoryTable table = find(Boot.mainPanel().getSelectedTestsPanel(), TraceRouteHistoryTable.class);
		MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false);
		SwingUtilities.invokeAndWait(() -> table.actionPerformed(new ActionEvent(click, 0, "")));
		assertSame(found.getTraceRoutes()[0], waitFor(() -> selectedTest() instanceof TraceRoute ? selectedTest() : null));
		assertEquals("127.0.0.1 127.0.0.2 ", hops(found.getTraceRoutes()[0]));
	}

	@Test
	public void analysisInformationFindsThePingsOfAHost() throws Exception
	{
		search(HistorySearchQuery.TYPE_PING, "127.0.0.2");
		PingHistoryTest found = waitFor(() -> selectedTest() instanceof PingHistoryTest ? (PingHistoryTest) selectedTest() : null);
		assertTrue(found.getPings().length > 0);
		for (DBPing.PingDBRecord ping : found.getPings())
			assertEquals("127.0.0.2", ping.getIPResp());
	}

	@Test
	public void anEmptySearchSaysSoAndOpensNothing() throws Exception
	{
		TestRunner before = selectedTest();
		search(HistorySearchQuery.TYPE_TRACEROUTE, "127.0.0.9");
		closeMessage(ResourceStrings.getString("HistorySearchPane#19"));
		assertSame(before, selectedTest());
	}

	@Test
	public void historyViewListsTheStoredTracesOfItsTarget() throws Exception
	{
		final TraceRouteHistoryView.View view = (TraceRouteHistoryView.View) TestViews.getTestViewDescriptorFor(TraceRouteHistoryView.View.class).newInstance();
		SwingUtilities.invokeAndWait(() -> {
			view.setTest(a);
			Boot.mainPanel().findPanelForTest(a).addView(view, TestsPanel.POS_TOP);
		});
		TraceRouteHistoryView history = (TraceRouteHistoryView) view.getPanel();
		waitFor(() -> history.updatingPane == null);
		assertTrue(history.data.contains(a.getDatabaseId()));
		assertFalse(history.data.contains(b.getDatabaseId()));

		// a target whose name does not resolve: the view stops searching too
		final TraceRouteHistoryView.View unknown = (TraceRouteHistoryView.View) TestViews.getTestViewDescriptorFor(TraceRouteHistoryView.View.class).newInstance();
		SwingUtilities.invokeAndWait(() -> unknown.setTest(TraceRouteJobTest.newTrace("nosuch.invalid", null)));
		waitFor(() -> ((TraceRouteHistoryView) unknown.getPanel()).updatingPane == null);
	}

	@Test
	public void fileOpenShowsASavedTrace() throws Exception
	{
		open("127.0.0.1");
		TraceRoute opened = (TraceRoute) waitFor(() -> selectedTest() instanceof TraceRoute && selectedTest() != a
			&& ((TraceRoute) selectedTest()).getDatabaseId() == a.getDatabaseId() ? selectedTest() : null);
		assertTrue(opened.isStatic());
		assertEquals(hops(a), hops(opened));
	}

	@Test
	public void aSavedTraceWhoseHopsCannotBeReadIsNotOpened() throws Exception
	{
		File detail = new File(Boot.traceDataDir()).listFiles((dir, name) -> name.startsWith("detail"))[0];
		byte[] saved = Files.readAllBytes(detail.toPath());
		TestRunner before = selectedTest();
		try (RandomAccessFile raf = new RandomAccessFile(detail, "rw")) {
			raf.setLength(saved.length - 1);	// b's record, the last, is cut short
			LoadTracerouteDialog dialog = open("127.0.0.2");
			closeMessage(ResourceStrings.getString("LoadTracerouteDialog#4"));
			assertSame(before, selectedTest());
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		finally {
			Files.write(detail.toPath(), saved);
		}
	}

	@Test
	public void anUnreadableLineOfTheIndexIsPassedOver() throws Exception
	{
		File index = new File(Boot.traceDataDir(), "torberel.db");
		byte[] saved = Files.readAllBytes(index.toPath());
		final SearchResult[] found = new SearchResult[1];
		try {
			Files.write(index.toPath(), ("x\n" + new String(saved)).getBytes());
			Thread search = new Thread(() -> found[0] = Boot.getDB().search(new Date(0), new Date(), null, null, null, "endip=127.0.0.2", true));
			search.setDaemon(true);
			search.start();
			search.join(10000);
			assertNotNull(Boot.getDB().getRoute(b.getDatabaseId()));
		}
		finally {
			Files.write(index.toPath(), saved);
		}
		assertNotNull("search hangs", found[0]);
		assertEquals(1, found[0].tests.length);
	}

	@Test
	public void theNextIdFollowsALastIndexLineLongerThanItsReadBuffer() throws Exception
	{
		File index = new File(Boot.traceDataDir(), "torberel.db");
		byte[] saved = Files.readAllBytes(index.toPath());
		String[] lines = new String(saved).split("\n");
		String[] f = lines[lines.length - 1].split(",", -1);
		f[5] = "http://" + "x".repeat(300);	// its URL
		f[f.length - 1] = String.valueOf(Integer.parseInt(f[f.length - 1]) + 100);
		try {
			Files.write(index.toPath(), (new String(saved) + String.join(",", f) + "\n").getBytes());
			assertEquals(Integer.parseInt(f[f.length - 1]) + 1, new Database().allocateId());
		}
		finally {
			Files.write(index.toPath(), saved);
		}
	}

	@Test
	public void aWildcardFindsTheTraceWhoseTargetEndsSo() throws Exception
	{
		SearchResult found = Boot.getDB().search(new Date(0), new Date(), null, null, null, "endip=*2", true);
		assertEquals(1, found.tests.length);
		assertEquals(b.getDatabaseId(), found.tests[0].getDatabaseId());
	}

	@Test
	public void comparisonShowsTheHopWhereTwoSavedTracesDiffer() throws Exception
	{
		// LoadComparisonDialog reads both back; compareRoutes hands them to runTest, which (past its trial check) shows them
		final ComparisonTest test = new ComparisonTest(new TraceRoute[] { Boot.getDB().getRoute(a.getDatabaseId()), Boot.getDB().getRoute(b.getDatabaseId()) });
		SwingUtilities.invokeAndWait(() -> {
			TestsPanel panel = new TestsPanel();
			panel.addTest(test);
			Boot.mainPanel().showPanel(panel);
		});
		ComparisonPanel comparison = waitFor(() -> find(Boot.mainPanel().findPanelForTest(test), ComparisonPanel.class));
		JEditorPane analysis = find(comparison, JEditorPane.class);
		String text = waitFor(() -> {
			try {
				String s = analysis.getDocument().getText(0, analysis.getDocument().getLength()).replaceAll("\\s+", " ");
				return s.contains("route B") ? s : null;
			} catch (Exception e) { return null; }
		});
		assertTrue(text, text.contains(ResourceStrings.getString("ComparisonAnalysis#6")));
		DoubleTablePanel tables = find(comparison, DoubleTablePanel.class);
		TraceRouteTableOld routeA = (TraceRouteTableOld) tables.getComponent(0), routeB = (TraceRouteTableOld) tables.getComponent(1);
		waitFor(() -> routeA.getSnapText().contains("127.0.0.1") && routeB.getSnapText().contains("127.0.0.2"));	// once painted
		assertFalse(routeA.getSnapText().contains("127.0.0.2"));
	}

	@Test
	public void dbPingPrintsAPingWrittenThroughDatabase() throws Exception
	{
		Boot.getDB().addPing(reply, 726);
		Boot.getDB().addPing(new PingReply(new PingRequest("2001:db8::1", 30, 32, 3000), PingReply.SUCCESS, "2001:db8::2", 5, 60), 726);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			DBPing.main(new String[0]);
		}
		finally {
			System.setOut(console);
		}
		String ips = "\t" + reply.getRequest().getIP() + "\t" + reply.getIP() + "\t";
		assertTrue(out.toString(), Arrays.stream(out.toString().split("\\R")).anyMatch(line -> line.startsWith("726\t") && line.contains(ips)));
		assertTrue(out.toString(), Arrays.stream(out.toString().split("\\R")).anyMatch(line -> line.startsWith("726\t") && line.contains("\t2001:db8::1\t2001:db8::2\t")));
	}
}
