package torberel;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import com.pelvetro.util.MyVector;
import com.pelvetro.util.ParameterMap;

/**
 * The web server as the program starts it (RunningApp's startup.ini: webRunning, webBindTo 127.0.0.1, a free
 * webPort). In trial every request gets the expired page; the handlers behind that check are driven through
 * AutoWebClient.doRequest (where a request goes once past the trial check) on a real loopback socket pair.
 */
public class AutoWebServerTest {
	@Test
	public void serverStartedWithTheProgramAnswersOnLoopbackWithTheExpiredPage() throws Exception {
		RunningApp.start();
		AutoWebServer server = Boot.getAutoWebServer();
		assertTrue(server.isRunning());
		assertEquals("127.0.0.1", server.getHostAddress());
		try (Socket s = new Socket("127.0.0.1", server.getPort())) {
			// Bounds the read, since readAllBytes blocks until the server closes the connection.
			s.setSoTimeout(30000);
			s.getOutputStream().write("GET /index.html HTTP/1.0\r\n\r\n".getBytes());
			String reply = new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
			assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK"));
			assertTrue(reply, reply.contains("trial has expired"));
		}
	}

	@Test
	public void vrStreamsTheRouteTo127001AndEndsWithEof() throws Exception {
		RunningApp.start();
		// through the dispatcher /vr still meets its own licence check: refused in trial, the stream ends eof=OK
		Conn c = new Conn();
		set(c.client, "m_uid", AutoWebAuditing.newUID());
		String denied = unscramble(c.fetch("/vr?url=127.0.0.1&tok=" + Boot.getAutoWebServer().getCurrentToken()));
		assertTrue(denied, denied.contains("analysis=`c=ff0000`Access Denied - your trial has expired\n"));
		// Even when the request is refused, the stream ends with its eof line.
		assertTrue(denied, denied.endsWith("\neof=OK\n"));

		// the trace behind every check, as doTraceRoute builds it (a trace to 127.0.0.1 needs webAllowPrivateTrace)
		Settings.setWebAllowPrivateTrace(true);
		String stream;
		try {
			c = new Conn();
			TraceRoute trace = new TraceRoute("127.0.0.1", Settings.getPingIterations(), Settings.getPingTimeout(), 4, 4, 4,
				6000, false, Settings.getWebAllowPrivateTrace(), true, null);
			trace.addTestAction(c.client);
			set(c.client, "s_hp", trace);
			set(c.client, "s_ai", new AppletInfo());
			set(c.client, "m_enc", new long[3]);
			set(c.client, "m_uid", AutoWebAuditing.newUID());
			call(c.client, "streamTrace", new UHL("127.0.0.1", true), "127.0.0.1", 1);
			// streamTrace writes no headers, so "\n\n" is put in front for unscramble to find the
			// body right at the start.
			stream = unscramble("\n\n" + c.close());
			trace.dispose();
		}
		finally {
			// Reset in finally, so that later tests run with the flag off.
			Settings.setWebAllowPrivateTrace(false);
		}
		String last = stream.substring(stream.lastIndexOf("\nroute=") + 1);
		assertTrue(stream, last.matches("(?s)route=(9\\d|100),\\d+,\\d+,.*;127\\.0\\.0\\.1;.*"));
	}

	@Test
	public void graphStreamsPingLines() throws Exception {
		RunningApp.start();
		final Conn c = new Conn();
		// /graph keeps streaming, so the request runs on its own thread while this one reads.
		Thread graph = new Thread(() -> c.request("/graph?host=127.0.0.1&delay=5"));
		graph.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(c.peer.getInputStream(), "ISO-8859-1"));
		assertEquals("HTTP/1.0 200 OK", in.readLine());
		// Skips the headers up to the blank line.
		while (!in.readLine().isEmpty())
			;
		for (int i = 0; i < 2; i++) {
			String line = in.readLine();
			// Each line must be 13 digits, a comma and a number.
			assertTrue(line, line.matches("\\d{13},\\d+"));
		}
		// kill ends the stream, and the thread then has 5 s to finish.
		c.client.kill();
		graph.join(5000);
		assertFalse(graph.isAlive());
		// close() is not used here, so the peer is closed and the held reader released by hand.
		c.peer.close();
		c.closed.countDown();
	}

	@Test
	public void wwwPagesAndTemplatesAreServedAndPathsWithDotDotRefused() throws Exception {
		RunningApp.start();
		assertTrue(new Conn().fetch("/validexpired.html").startsWith("HTTP/1.0 200 OK"));
		// A path containing ".." gets a 404 rather than the file outside the served pages.
		assertTrue(new Conn().fetch("/../data/countrycodes.txt").startsWith("HTTP/1.0 404 Not Found"));
		String home = new Conn().fetch("/");
		assertTrue(home, home.startsWith("HTTP/1.0 200 OK") && home.contains("TorbeRel Server") && !home.contains("$"));
	}

	@Test
	public void adminPagesNeedTheAdminAccount() throws Exception {
		RunningApp.start();
		// With no admin account set, the admin pages redirect to /changepass.
		Settings.setWebAdminAccount(null);
		assertTrue(new Conn().fetch("/info").startsWith("HTTP/1.0 302 Moved Temporarily\nLocation: /changepass\n"));
		Settings.setWebAdminAccount("admin:secret");
		try {
			String refused = new Conn().fetch("/info");
			assertTrue(refused, refused.startsWith("HTTP/1.0 401 Unauthorized"));
			assertTrue(refused, refused.contains("WWW-Authenticate: Basic"));
			assertTrue(new Conn().fetch("/info", "Authorization: Basic YWRtaW46d3Jvbmc=").startsWith("HTTP/1.0 401"));
			String info = new Conn().fetch("/info", "Authorization: Basic YWRtaW46c2VjcmV0");
			assertTrue(info, info.startsWith("HTTP/1.0 200 OK") && info.contains("uptime="));
		}
		finally {
			// Cleared in finally, so later tests start without an account.
			Settings.setWebAdminAccount(null);
		}
	}

	/**
	 * A connection from a browser (peer) to an AutoWebClient of the running server. The client's own reader is
	 * held (at its setSoTimeout) until the connection closes, so the test hands requests to doRequest itself.
	 */
	static class Conn {
		final Socket peer;
		final Socket end;
		final AutoWebClient client;
		final CountDownLatch closed = new CountDownLatch(1);

		Conn() throws Exception {
			// Port 0 picks a free port, with a backlog of 1 on loopback. The listener is closed as
			// soon as its one connection is accepted.
			try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				peer = new Socket("127.0.0.1", ss.getLocalPort());
				end = ss.accept();
			}
			// This Socket is never connected itself. It hands out end's address and streams.
			client = new AutoWebClient(Boot.getAutoWebServer(), new Socket() {
				public InetAddress getInetAddress() { return end.getInetAddress(); }
				public InputStream getInputStream() throws IOException { return end.getInputStream(); }
				public OutputStream getOutputStream() throws IOException { return end.getOutputStream(); }
				// Blocks the client's reader until the connection is closed, instead of setting a
				// timeout.
				public void setSoTimeout(int ms) { try { closed.await(); } catch (InterruptedException e) { } }
				// Counts down first, so the held reader is released before the stream closes.
				public void close() throws IOException { closed.countDown(); end.close(); }
			});
			// Waits up to 2 s (100 x 20 ms) for the client to set up its output.
			for (int i = 0; i < 100 && get(client, "m_out") == null; i++)
				Thread.sleep(20);
			// A read on the peer fails after 60 s rather than hanging the test.
			peer.setSoTimeout(60000);
		}

		/** Hands a GET to the dispatcher past the trial check */
		void request(String path, String... headers) {
			String[] pq = path.split("\\?", 2);
			call(client, "doRequest", pq[0], false, new ParameterMap(pq.length > 1 ? pq[1] : "", "&"), null, null, headers,
				new MyVector(), 0L);
			// Flushed so that the peer can read what was written.
			call(client, "flushOutput");
		}

		/** The whole response to a GET */
		String fetch(String path, String... headers) throws Exception {
			request(path, headers);
			return close();
		}

		/** Ends the connection and returns what the client sent */
		String close() throws Exception {
			call(client, "flushOutput");
			// Half-closing end lets readAllBytes on the peer return at end of stream.
			end.shutdownOutput();
			String sent = new String(peer.getInputStream().readAllBytes(), "ISO-8859-1");
			peer.close();
			// Releases the client's held reader.
			closed.countDown();
			return sent;
		}
	}

	/** The body of a scrambled response (AutoWebClient.u2by with the key 0: 2 bytes per char, XOR-chained) */
	static String unscramble(String response) {
		String b = response.substring(response.indexOf("\n\n") + 2);
		StringBuilder sb = new StringBuilder();
		long k = 0;
		// A trailing odd char is dropped.
		for (int i = 0; i + 1 < b.length(); i += 2) {
			// For example, with k = 0 the bytes 'A', 0 give 'A'. k then becomes 0x4100, so the
			// next pair is XORed with 0x4100 >>> 11 = 8.
			int c = (b.charAt(i) | b.charAt(i + 1) << 8) ^ (int)((k >>> 11) & 0xffff);
			sb.append((char)c);
			k = ((c << 8) & 0xffffff) ^ (k >>> 19);
		}
		return sb.toString();
	}

	static Object call(Object o, String name, Object... args) {
		// Takes the first declared method with this name and argument count. Superclasses are not
		// searched, and getDeclaredMethods gives no set order among overloads.
		for (Method m : o.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(o, args);
				}
				catch (InvocationTargetException e) {
					// The cause is rethrown, so a failure inside the called method shows up as
					// itself.
					throw new RuntimeException(e.getCause());
				}
				catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		throw new IllegalArgumentException(name);
	}

	static Object get(Object o, String name) throws Exception {
		// Only fields declared on the object's own class are found. An inherited field gives a
		// NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
