package torberel;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A port probe as the Tools popup starts it ("More Tools..." with the host, protocol and port of the toolbar): the
 * test made from the port probe descriptor's toolbar configuration, opened by runTest behind the licence check.
 */
public class PortProbeJobTest
{
	/**
	 * Probes loopback as the Tools popup does, from the toolbar configuration. It waits at most 30
	 * s until the test has stopped and reports 100 %.
	 */
	private static PortInfo probe(String protocol, int port) throws Exception
	{
		TestDescriptor desc = Tests.getDescriptor(PortProbeTest.class);
		TestConfig config = (TestConfig) desc.getToolbarConfigs()[0].clone();
		config.add(TestConfig.URL, "127.0.0.1");
		config.add(TestConfig.PROTOCOL, protocol);
		config.add(TestConfig.FROM, (String) null);
		config.add(TestConfig.PORT, port);
		final PortProbeTest test = (PortProbeTest) desc.newInstance(config);
		SwingUtilities.invokeAndWait(() -> {
			TestsPanel p = new TestsPanel();
			p.addTest(test);
			Boot.mainPanel().showPanel(p);
		});
		long until = System.currentTimeMillis() + 30000;
		while ((test.isRunning() || test.getPercentComplete() < 100) && System.currentTimeMillis() < until)
			Thread.sleep(200);
		assertFalse(test.isError());
		return test.getPortInfo();
	}

	@Test
	public void probeReportsTheBannerOfAnOpenPortAndRefusalOfAClosedOne() throws Exception
	{
		RunningApp.start();
		// Port 0 lets the system pick a free loopback port. The backlog of 5 only bounds queued
		// connections.
		try (final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))
		{
			// Accepts one connection, writes one banner line and closes. Errors are ignored
			// because the server socket closes when the block ends.
			new Thread(() -> {
				try (Socket s = server.accept())
				{
					s.getOutputStream().write("220 Loopback FTP ready\r\n".getBytes());
				}
				catch (Exception e)
				{
				}
			}).start();
			PortInfo open = probe("ftp", server.getLocalPort());
			assertTrue(open.didConnect());
			assertFalse(open.isRefused());
			// The sent line "220 Loopback FTP ready\r\n" must come back without its reply code and
			// line end, as "Loopback FTP ready".
			assertEquals("Loopback FTP ready", open.getConnectedDesc());
		}

		// The port is taken from a socket that is closed again at once, so nothing listens there
		// and the connection is refused. Another process could claim the port in between.
		int closedPort;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			closedPort = s.getLocalPort();
		}
		PortInfo closed = probe("ftp", closedPort);
		assertTrue(closed.isRefused());
		assertFalse(closed.didConnect());
	}
}
