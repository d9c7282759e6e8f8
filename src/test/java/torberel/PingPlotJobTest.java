package torberel;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A ping plot as the Plot button starts it: LicensedTestPanel.runDescriptorTest makes the test from the ping plot
 * descriptor and runTest, behind the licence check, opens it in a TestsPanel of its own.
 */
public class PingPlotJobTest
{
	/**
	 * Starts the plot as the Plot button does, from a clone of the descriptor's first default
	 * configuration with host, port 80 and http. It returns as soon as the tab is shown; the plot
	 * keeps running.
	 */
	private static PingPlotTest openPlot(String host) throws Exception
	{
		TestDescriptor desc = Tests.getDescriptor(PingPlotTest.class);
		TestConfig config = (TestConfig) desc.getDefaultConfigs()[0].clone();
		config.add(TestConfig.URL, host);
		config.add(TestConfig.FROM, (String) null);
		config.add(TestConfig.PORT, 80);
		config.add(TestConfig.PROTOCOL, "http");
		final PingPlotTest test = (PingPlotTest) desc.newInstance(config);
		// The panel is built and shown on the event thread; invokeAndWait returns only once the
		// tab is up.
		SwingUtilities.invokeAndWait(() -> {
			TestsPanel p = new TestsPanel();
			p.addTest(test);
			Boot.mainPanel().showPanel(p);
		});
		return test;
	}

	@Test
	public void plotOfLoopbackGathersRepliesIntoItsGraph() throws Exception
	{
		RunningApp.start();
		PingPlotTest test = openPlot("127.0.0.1");
		DataSet data = test.getDataSet();
		// Waits at most 60 s, polling every 500 ms, for two replies, so that more than the first
		// ping has reached the graph.
		long until = System.currentTimeMillis() + 60000;
		while (data.getDataLength() < 2 && System.currentTimeMillis() < until)
			Thread.sleep(500);
		// Stops the schedule so that the plot does not go on pinging once the test has ended.
		test.getSchedule().stop();
		assertTrue("replies: " + data.getDataLength(), data.getDataLength() >= 2);
		for (int i = 0; i < data.getDataLength(); i++)
		{
			assertNotNull("lost ping " + i, data.getValueAt(0, i));
			assertEquals(0, data.getValueAt(1, i).getInt());
		}
		final LivePingPlotView[] views = new LivePingPlotView[1];
		// Lambdas can only capture effectively final locals, so the view found on the event thread
		// is passed out through a one-element array.
		SwingUtilities.invokeAndWait(() -> views[0] = (LivePingPlotView) Boot.mainPanel().getComponentsOfClass(LivePingPlotView.class)[0]);
		// The view's line must draw the test's own data set, not another instance.
		assertSame(data, views[0].line.getDataSet());
	}

	@Test
	public void plotOfUnknownHostShowsItsError() throws Exception
	{
		RunningApp.start();
		PingPlotTest test = openPlot("no-such-host.invalid");
		String shown = null;
		// Polls every 200 ms for up to 30 s. If no error dialog comes, shown stays null and the
		// assertEquals below fails.
		for (long until = System.currentTimeMillis() + 30000; shown == null && System.currentTimeMillis() < until; Thread.sleep(200))
		{
			for (Window w : Window.getWindows())
			{
				final JOptionPane pane = w.isShowing() && w instanceof JDialog ? RunningApp.findOptionPane(((JDialog) w).getContentPane()) : null;
				if (pane != null && pane.getMessageType() == JOptionPane.ERROR_MESSAGE)
				{
					shown = String.valueOf(pane.getMessage());
					// invokeLater because this thread is not the event thread; the dialog is
					// answered with OK so that it does not stay open for later tests.
					SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
				}
			}
		}
		assertTrue(test.isError());
		assertEquals(ResourceStrings.getStringWithArg("icmpping#1", "no-such-host.invalid"), shown);
		// A host that does not resolve leaves no ping request behind.
		assertNull(test.getPingRequest());
	}
}
