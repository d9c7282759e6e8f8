// Stand-in for the maker's remote network test agent, vrnta.exe (a Windows program, not in this tree): the file
// a user downloads or saves when creating an agent (Tools > Create a Remote Agent, the web server's
// /agent/vrnta.exe, /agent/<id>/vrnta.exe and /publish/ pages) is data/vrnta.exe.template (a placeholder) with
// the agent's options appended by AgentRegistry.buildOptionsFile. This program plays the agent's part:
// - reads its options from that file: after the last "options.ini", a 0 byte and the length as 4 bytes (least
//   significant first), key=value lines: service, id (the instance id), pass, host (the program's web server,
//   http://ip:port), timeout;
// - logs on: /agent/logon?id=<id> answers "ret=-1\nencodestring=<token>", then /agent/logon?id=<id>&authkey=<key>
//   with key = SHA-1 of token+pass in upper-case hex answers "ret=0\nfriendlyname=<name>" (-2 wrong key, -3 not
//   licensed; anything else, e.g. the trial's expired page, is a refusal: it tries again every 10 s);
// - polls /agent/getwork?id=&authkey=&workhash=<SHA-1 of the last work> twice a second: "-1" unchanged, "-2" log
//   on again, "uninstall" leave (/agent/uninstall) and exit, otherwise the work, one test a line
//   (AgentTestPing/AgentTestTraceroute.toString):
//     ping-adhoc,<id>,0,<target>,<size>,<timeout>,<ttl>,<pingId>  one ping for the program (a trace or plot "from"
//                                                                   this agent), run at once
//     ping,<id>,<delay>,<target>,<size>,<timeout>,<ttl>,<pingId>   a ping every <delay> seconds
//     traceroute,<id>,<delay>,<target>,<pings>,<size>,<timeout>    a trace every <delay> seconds: <pings> pings at
//                                                                   each TTL from 1 until the target answers (30 at most)
// - runs every ping through the ping engine stand-in (appDir/exe/vrping1.default, PingServer's line protocol:
//   "id=,ip=,ttl=,type=icmp,size=,to=,userid=0" in, "P id=,ip=,ms=,ttl=,res=" out);
// - posts the replies to /agent/postresponse, one a line: "ping-adhoc,<engine reply fields>" (the program hands
//   them to PingServer, which matches them to the waiting request by id), "ping,<test id>,<fields>" and
//   "traceroute,<test id>,hop=<ttl>,<fields>" for its own tests;
// - logs off (/agent/logoff) when stopped.
//
// Start: java -cp target/classes torberel.stubs.RemoteAgent <agent file> [<engine>] (engine default
// target/app/exe/vrping1.default); from a test: new RemoteAgent(readOptions(file), engine, transport).start().
package torberel.stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class RemoteAgent
{
	/** How the agent reaches the program's web server */
	public interface Transport
	{
		/**
		 * Sends a request and returns the body of the answer.
		 * 
		 * @param request path and query, e.g. "/agent/getwork?id=..."
		 * @param post the body of a POST, null for a GET
		 */
		String send(String request, String post) throws IOException;
	}

	private static final byte[] OPTIONS_MARK = "options.ini\0".getBytes(StandardCharsets.ISO_8859_1);
	private static final long POLL_MILLIS = 500;
	private static final long LOGON_RETRY_MILLIS = 10000;
	private static final int MAX_TRACE_HOPS = 30;

	private final Map<String, String> m_options;
	private final String m_engine;
	private final Transport m_transport;
	private volatile boolean m_bRunning;
	private Thread m_thread;
	private String m_authkey;
	private String m_friendlyName;
	private String m_workHash;
	/** Own tests by test id: the work line and when it is due next */
	private final Map<String, Object[]> m_schedule = new HashMap<>();
	/** Reply lines waiting to be posted */
	private final List<String> m_replies = new ArrayList<>();

	private Process m_engineProcess;
	private Writer m_engineIn;
	/** Engine requests waiting for their reply, by id */
	private final Map<String, Consumer<String>> m_pending = new ConcurrentHashMap<>();
	/** Ids for the agent's own tests, far above the program's ping ids */
	private final AtomicLong m_ownIds = new AtomicLong(1000000000000L);

	public RemoteAgent(Map<String, String> options, String engine, Transport transport)
	{
		m_options = options;
		m_engine = engine;
		m_transport = transport;
	}

	/**
	 * The options appended to an agent file.
	 * 
	 * @return the key=value lines after the last options block, null when the file has none
	 */
	public static Map<String, String> readOptions(byte[] file)
	{
		int at = -1;
		for (int i = file.length - OPTIONS_MARK.length; i >= 0 && at < 0; i--)
		{
			int j = 0;
			while (j < OPTIONS_MARK.length && file[i + j] == OPTIONS_MARK[j])
				j++;
			if (j == OPTIONS_MARK.length)
				at = i + j;
		}
		if (at < 0 || at + 4 > file.length)
			return null;
		int length = (file[at] & 0xff) | (file[at + 1] & 0xff) << 8 | (file[at + 2] & 0xff) << 16 | (file[at + 3] & 0xff) << 24;
		if (length < 0 || at + 4 + length > file.length)
			return null;
		Map<String, String> options = new LinkedHashMap<>();
		for (String line : new String(file, at + 4, length, StandardCharsets.ISO_8859_1).split("\r?\n"))
		{
			int eq = line.indexOf('=');
			if (eq > 0)
				options.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return options;
	}

	/** The name the program gave this agent at logon, null before */
	public String getFriendlyName()
	{
		return m_friendlyName;
	}

	public synchronized void start()
	{
		if (m_thread != null)
			return;
		m_bRunning = true;
		m_thread = new Thread(this::run, "remote-agent");
		m_thread.setDaemon(true);
		m_thread.start();
	}

	/** Logs off, stops the engine and waits for the agent's thread */
	public void stop()
	{
		m_bRunning = false;
		Thread t = m_thread;
		if (t != null)
		{
			t.interrupt();
			try
			{
				t.join(10000);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private void run()
	{
		while (m_bRunning)
		{
			try
			{
				if (m_authkey == null && !logon())
				{
					pause(LOGON_RETRY_MILLIS);
					continue;
				}
				String work = m_transport.send("/agent/getwork?id=" + enc(m_options.get("id")) + "&authkey=" + m_authkey
					+ (m_workHash == null ? "" : "&workhash=" + m_workHash), null);
				String first = work.trim();
				if (first.equals("-2"))
				{
					m_authkey = null;
					m_workHash = null;
					continue;
				}
				if (first.equals("uninstall"))
				{
					m_transport.send("/agent/uninstall?instanceid=" + enc(m_options.get("id")) + "&authkey=" + m_authkey, null);
					log("uninstalled by the program");
					m_authkey = null;
					break;
				}
				if (!first.equals("-1"))
				{
					m_workHash = sha1(work);
					takeWork(work);
				}
				runDueTests();
				postReplies();
				pause(POLL_MILLIS);
			}
			catch (IOException e)
			{
				log("no answer from " + m_options.get("host") + ": " + e);
				pause(LOGON_RETRY_MILLIS);
			}
		}
		try
		{
			postReplies();
			if (m_authkey != null)
				m_transport.send("/agent/logoff?instanceid=" + enc(m_options.get("id")) + "&authkey=" + m_authkey, null);
		}
		catch (IOException e)
		{
		}
		stopEngine();
		m_bRunning = false;
	}

	/** The two logon steps; true when logged on */
	private boolean logon() throws IOException
	{
		String id = m_options.get("id");
		Map<String, String> reply = fields(m_transport.send("/agent/logon?id=" + enc(id), null));
		String token = reply.get("encodestring");
		if ("-1".equals(reply.get("ret")) && token != null)
		{
			String key = sha1(token + m_options.get("pass"));
			reply = fields(m_transport.send("/agent/logon?id=" + enc(id) + "&authkey=" + key, null));
			if ("0".equals(reply.get("ret")))
			{
				m_authkey = key;
				m_friendlyName = reply.get("friendlyname");
				log("logged on as " + m_friendlyName);
				return true;
			}
		}
		log("logon refused: " + (reply.containsKey("ret") ? "ret=" + reply.get("ret") : "not a logon reply"));
		return false;
	}

	/** Runs the one-time pings of a new work list and keeps its repeated tests */
	private void takeWork(String work)
	{
		Map<String, Object[]> tests = new HashMap<>();
		for (String line : work.split("\r?\n"))
		{
			String[] f = line.split(",");
			if (f[0].equals("ping-adhoc") && f.length >= 8)
			{
				final String type = f[0];
				ping(f[7], f[3], f[6], f[4], f[5], reply -> reply(type + "," + reply));
			}
			else if ((f[0].equals("ping") && f.length >= 8) || (f[0].equals("traceroute") && f.length >= 7))
			{
				Object[] known = m_schedule.get(f[1]);
				tests.put(f[1], new Object[] {line, known != null ? known[1] : Long.valueOf(0)});
			}
		}
		m_schedule.clear();
		m_schedule.putAll(tests);
	}

	private void runDueTests()
	{
		long now = System.currentTimeMillis();
		for (Object[] test : m_schedule.values())
		{
			if ((Long)test[1] > now)
				continue;
			final String[] f = ((String)test[0]).split(",");
			test[1] = Long.valueOf(now + 1000L * Math.max(1, Integer.parseInt(f[2])));
			if (f[0].equals("ping"))
				ping(Long.toString(m_ownIds.incrementAndGet()), f[3], f[6], f[4], f[5], reply -> reply("ping," + f[1] + "," + reply));
			else
			{
				Thread trace = new Thread(() -> trace(f), "remote-agent-trace");
				trace.setDaemon(true);
				trace.start();
			}
		}
	}

	/** traceroute,<id>,<delay>,<target>,<pings>,<size>,<timeout>: the TTLs in turn until the target answers */
	private void trace(String[] f)
	{
		String target;
		try
		{
			target = InetAddress.getByName(f[3]).getHostAddress();
		}
		catch (IOException e)
		{
			log("trace: " + e);
			return;
		}
		int pings = Math.max(1, Integer.parseInt(f[4]));
		int timeout = Integer.parseInt(f[6]);
		boolean reached = false;
		for (int ttl = 1; ttl <= MAX_TRACE_HOPS && !reached && m_bRunning; ttl++)
		{
			final CountDownLatch answered = new CountDownLatch(pings);
			final boolean[] hit = new boolean[1];
			final String hop = "traceroute," + f[1] + ",hop=" + ttl + ",";
			for (int i = 0; i < pings; i++)
			{
				ping(Long.toString(m_ownIds.incrementAndGet()), target, Integer.toString(ttl), f[5], f[6], reply -> {
					if ("0".equals(field(reply, "res")) && target.equals(field(reply, "ip")))
						hit[0] = true;
					reply(hop + reply);
					answered.countDown();
				});
			}
			try
			{
				answered.await(timeout + 3000L, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			reached = hit[0];
		}
	}

	/** Sends one request to the engine; done gets the reply's fields (without "P ") */
	private void ping(String id, String target, String ttl, String size, String timeout, Consumer<String> done)
	{
		String request = "id=" + id + ",ip=" + target + ",ttl=" + ttl + ",type=icmp,size=" + size + ",to=" + timeout + ",userid=0";
		m_pending.put(id, done);
		try
		{
			synchronized (this)
			{
				if (m_engineProcess == null || !m_engineProcess.isAlive())
					startEngine();
				m_engineIn.write(request + "\n");
				m_engineIn.flush();
			}
		}
		catch (IOException e)
		{
			log("engine: " + e);
			m_pending.remove(id);
			m_engineProcess = null;
			done.accept("id=" + id + ",ms=-1,ttl=-1,res=11010");
		}
	}

	private void startEngine() throws IOException
	{
		ProcessBuilder pb = new ProcessBuilder(m_engine);
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		final Process engine = pb.start();
		m_engineProcess = engine;
		m_engineIn = new OutputStreamWriter(engine.getOutputStream(), StandardCharsets.ISO_8859_1);
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(engine.getInputStream(), StandardCharsets.ISO_8859_1)))
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					if (!line.startsWith("P "))
						continue; // engine errors and information
					Consumer<String> done = m_pending.remove(field(line.substring(2), "id"));
					if (done != null)
						done.accept(line.substring(2));
				}
			}
			catch (IOException e)
			{
			}
		}, "remote-agent-engine");
		reader.setDaemon(true);
		reader.start();
	}

	private synchronized void stopEngine()
	{
		if (m_engineProcess != null)
		{
			m_engineProcess.descendants().forEach(ProcessHandle::destroy);
			m_engineProcess.destroy();
		}
		m_engineProcess = null;
	}

	private void reply(String line)
	{
		synchronized (m_replies)
		{
			m_replies.add(line);
		}
	}

	private void postReplies() throws IOException
	{
		StringBuilder body = new StringBuilder();
		synchronized (m_replies)
		{
			for (String line : m_replies)
				body.append(line).append('\n');
			m_replies.clear();
		}
		if (body.length() > 0)
			m_transport.send("/agent/postresponse", body.toString());
	}

	private void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	private static Map<String, String> fields(String reply)
	{
		Map<String, String> map = new HashMap<>();
		for (String line : reply.split("\r?\n"))
		{
			int eq = line.indexOf('=');
			if (eq > 0)
				map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return map;
	}

	private static String field(String line, String name)
	{
		for (String kv : line.split(","))
		{
			if (kv.startsWith(name + "="))
				return kv.substring(name.length() + 1);
		}
		return null;
	}

	/** SHA-1 in upper-case hex, as the program's SHA.compute writes it */
	static String sha1(String s)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.ISO_8859_1)))
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String enc(String s)
	{
		try
		{
			return URLEncoder.encode(s == null ? "" : s, "ISO-8859-1");
		}
		catch (IOException e)
		{
			return s;
		}
	}

	private void log(String s)
	{
		System.out.println("agent " + m_options.get("id") + ": " + s);
	}

	/** Plain HTTP to the host in the options */
	private static Transport http(final String host)
	{
		return (request, post) -> {
			HttpURLConnection c = (HttpURLConnection)new URL(host + request).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			if (post != null)
			{
				byte[] body = post.getBytes(StandardCharsets.ISO_8859_1);
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = c.getOutputStream())
				{
					out.write(body);
				}
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (in != null)
					in.transferTo(bytes);
				return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
			}
		};
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1 || args.length > 2)
		{
			System.err.println("usage: java torberel.stubs.RemoteAgent <agent file> [<engine>]");
			System.exit(2);
		}
		Map<String, String> options = readOptions(Files.readAllBytes(Paths.get(args[0])));
		if (options == null || options.get("id") == null || options.get("host") == null)
		{
			System.err.println(args[0] + ": no agent options in this file");
			System.exit(1);
		}
		RemoteAgent agent = new RemoteAgent(options, args.length > 1 ? args[1] : "target/app/exe/vrping1.default", http(options.get("host")));
		Runtime.getRuntime().addShutdownHook(new Thread(agent::stop));
		agent.start();
		try
		{
			agent.m_thread.join();
		}
		catch (InterruptedException e)
		{
		}
	}
}
