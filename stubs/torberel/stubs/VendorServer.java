// Stand-in for the vendor's web servers that the program reaches by hard-coded names over plain HTTP on port 80
// (update.vendor.example, config.example, www.vendor.example, secure.vendor.example, www.tracetool.example), which
// can't be reached here. The hosts file (stubs/hosts, given to the JVM with -Djdk.net.hosts.file) points those
// names at 127.0.0.80, where this server answers every request with a Content-Length:
// - the vendor's published files, from a folder of its own (stubs/vendor): <folder>/<host>/<path> is served at
//   http://<host>/<path> (query ignored): hotlinks values (HotlinksLoader), live-update values (LiveUpdater), the
//   update list (urlProductUpdates) and its database package, the language list and a language file
//   (LanguageLoader, LanguageInstall), the fixed-agent list (FixedAgentList). A file whose name ends in "+utf16"
//   is UTF-8 text served, under its name without that suffix, in UTF-16 with a byte-order mark (the "Unicode" the
//   program reads). A file whose name ends in "+vrdb" describes a database package, served under its name without
//   that suffix as the gzip package VRDBDownloadFile reads: ";" comment lines, "@versions <min> <max>" (major
//   versions), then "@file <name>" lines each starting a file made of the lines up to the next "@file" line.
// - /crm/DA: the caller's address, as "ip=<address>".
// - /fixedagent/ping (POST, on any of the names: the fixed agents): the body's ping requests (one per line, the
//   ping engine's request format) are run through the ping engine stand-in (appDir/exe/vrping1.default, the same
//   process protocol PingServer uses) and answered with the engine's reply lines without the "P " prefix, a
//   timed-out reply for a request the engine did not answer in time, "ERROR" for a line that is not a request.
// - every other request to secure.vendor.example (the licence server): refused, 403.
//
// Start: java -cp target/classes torberel.stubs.VendorServer [<folder> [<engine>]] (defaults stubs/vendor and
// target/app/exe/vrping1.default; binding port 80 needs root), or VendorServer.start(folder, engine) from a test.
package torberel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

public class VendorServer
{
	public static final String ADDRESS = "127.0.0.80";
	public static final int PORT = 80;

	private static final String LICENCE_HOST = "secure.vendor.example";

	/** A ping request line as PingRequest.toString writes it */
	private static final Pattern PING_REQUEST = Pattern.compile(
		"id=(\\d+),ip=[0-9A-Fa-f.:]+,ttl=\\d+,type=(icmp|udp|tcp),size=\\d+,to=(\\d+),userid=\\d+");

	/** Published files by "host/path" */
	private final Map<String, byte[]> m_files = new ConcurrentHashMap<>();
	private final String m_engine;
	private boolean m_bVerbose;

	private VendorServer(String engine)
	{
		m_engine = engine;
	}

	/**
	 * Reads the folder's files and listens on 127.0.0.80:80.
	 * 
	 * @param folder the published files, one subfolder per host name
	 * @param engine the ping engine the fixed-agent pings run through
	 * @throws UncheckedIOException when the folder can't be read or the address can't be bound
	 */
	public static VendorServer start(String folder, String engine)
	{
		return start(folder, engine, false);
	}

	private static VendorServer start(String folder, String engine, boolean verbose)
	{
		VendorServer server = new VendorServer(engine);
		server.m_bVerbose = verbose;
		try
		{
			server.load(new File(folder).toPath());
			server.listen();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return server;
	}

	/** Publishes body at http://host/path, in place of the folder's file, as the vendor publishes a new one. */
	public void publish(String host, String path, byte[] body)
	{
		m_files.put(host.toLowerCase() + path, body);
	}

	private void load(Path folder) throws IOException
	{
		if (!Files.isDirectory(folder))
			throw new IOException("no folder " + folder.toAbsolutePath());
		List<Path> files;
		try (Stream<Path> walk = Files.walk(folder))
		{
			files = walk.filter(Files::isRegularFile).toList();
		}
		for (Path f : files)
		{
			String key = folder.relativize(f).toString().replace(File.separatorChar, '/');
			if (key.indexOf('/') < 0)
				continue; // not in a host's folder
			byte[] data = Files.readAllBytes(f);
			if (key.endsWith("+utf16"))
			{
				key = key.substring(0, key.length() - 6);
				data = utf16(new String(data, StandardCharsets.UTF_8));
			}
			else if (key.endsWith("+vrdb"))
			{
				key = key.substring(0, key.length() - 5);
				data = vrdbPackage(new String(data, StandardCharsets.UTF_8), f);
			}
			int slash = key.indexOf('/');
			m_files.put(key.substring(0, slash).toLowerCase() + key.substring(slash), data);
		}
	}

	/** UTF-16 little-endian with its byte-order mark */
	private static byte[] utf16(String text)
	{
		byte[] b = text.getBytes(StandardCharsets.UTF_16LE);
		byte[] out = new byte[b.length + 2];
		out[0] = (byte)0xFF;
		out[1] = (byte)0xFE;
		System.arraycopy(b, 0, out, 2, b.length);
		return out;
	}

	/** The gzip package: int min, int max major version, then per file: name, 0, long length, 1 pad byte, data */
	private static byte[] vrdbPackage(String description, Path source) throws IOException
	{
		int[] versions = null;
		Map<String, StringBuilder> files = new LinkedHashMap<>();
		StringBuilder file = null;
		for (String line : description.split("\r?\n"))
		{
			if (line.startsWith("@versions "))
			{
				String[] v = line.substring(10).trim().split("\\s+");
				versions = new int[] {Integer.parseInt(v[0]), Integer.parseInt(v[1])};
			}
			else if (line.startsWith("@file "))
			{
				file = new StringBuilder();
				files.put(line.substring(6).trim(), file);
			}
			else if (file != null)
				file.append(line).append('\n');
			else if (!line.startsWith(";") && !line.trim().isEmpty())
				throw new IOException(source + ": line outside a file: " + line);
		}
		if (versions == null)
			throw new IOException(source + ": no @versions line");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes)))
		{
			out.writeInt(versions[0]);
			out.writeInt(versions[1]);
			for (Map.Entry<String, StringBuilder> e : files.entrySet())
			{
				byte[] data = e.getValue().toString().getBytes(StandardCharsets.UTF_8);
				out.write(e.getKey().getBytes(StandardCharsets.UTF_8));
				out.write(0);
				out.writeLong(data.length);
				out.write(0);
				out.write(data);
			}
		}
		return bytes.toByteArray();
	}

	private void listen() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), PORT), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "vendor-stub");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::answer);
		server.start();
		if (m_bVerbose)
			System.out.println("vendor stand-in listening on " + ADDRESS + ":" + PORT);
	}

	private void answer(HttpExchange ex) throws IOException
	{
		try
		{
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			if (m_bVerbose)
				System.out.println(ex.getRequestMethod() + " http://" + host + ex.getRequestURI());

			if (path.equals("/fixedagent/ping") && ex.getRequestMethod().equals("POST"))
				send(ex, 200, ping(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			else if (path.equals("/crm/DA"))
				send(ex, 200, "ip=" + ex.getRemoteAddress().getAddress().getHostAddress() + "\n");
			else if (host.equals(LICENCE_HOST))
				send(ex, 403, "ERROR: refused (the vendor's licence server is not available; this is a stand-in)\n");
			else
			{
				byte[] file = m_files.get(host + path);
				if (file != null)
					send(ex, 200, file);
				else
					send(ex, 404, "not found\n");
			}
		}
		finally
		{
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException
	{
		send(ex, code, body.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	/**
	 * Runs the requests through one engine process and returns a reply line per request line, in the order the
	 * engine answers.
	 */
	private String ping(String body) throws IOException
	{
		StringBuilder reply = new StringBuilder();
		Map<String, Integer> pending = new LinkedHashMap<>(); // id -> timeout
		List<String> requests = new ArrayList<>();
		for (String line : body.split("\r?\n"))
		{
			if (line.isEmpty())
				continue;
			Matcher m = PING_REQUEST.matcher(line);
			if (m.matches())
			{
				pending.put(m.group(1), Integer.valueOf(m.group(3)));
				requests.add(line);
			}
			else
				reply.append("ERROR\n");
		}
		if (requests.isEmpty())
			return reply.toString();

		long deadline = System.currentTimeMillis() + pending.values().stream().mapToInt(Integer::intValue).max().getAsInt() + 3000;
		ProcessBuilder pb = new ProcessBuilder(m_engine);
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		final Process engine = pb.start();
		Thread watchdog = new Thread("vendor-stub-engine-watchdog")
		{
			public void run()
			{
				try
				{
					if (!engine.waitFor(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS))
						kill(engine);
				}
				catch (InterruptedException e)
				{
				}
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
		try
		{
			// stdin stays open until the replies are in: the engine's output ends when it exits
			Writer w = new OutputStreamWriter(engine.getOutputStream(), StandardCharsets.ISO_8859_1);
			for (String r : requests)
				w.write(r + "\n");
			w.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(engine.getInputStream(), StandardCharsets.ISO_8859_1));
			String line;
			while (!pending.isEmpty() && System.currentTimeMillis() < deadline && (line = in.readLine()) != null)
			{
				if (!line.startsWith("P "))
					continue; // engine errors and information
				String id = field(line.substring(2), "id");
				if (pending.remove(id) != null)
					reply.append(line.substring(2)).append('\n');
			}
		}
		finally
		{
			kill(engine);
			watchdog.interrupt();
		}
		for (String id : pending.keySet())
			reply.append("id=").append(id).append(",ms=-1,ttl=-1,res=11010\n");
		return reply.toString();
	}

	private static void kill(Process p)
	{
		p.descendants().forEach(ProcessHandle::destroy);
		p.destroy();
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

	public static void main(String[] args)
	{
		if (args.length > 2)
		{
			System.err.println("usage: java torberel.stubs.VendorServer [<folder> [<engine>]]");
			System.exit(2);
		}
		start(args.length > 0 ? args[0] : "stubs/vendor", args.length > 1 ? args[1] : "target/app/exe/vrping1.default", true);
		try
		{
			Thread.currentThread().join();
		}
		catch (InterruptedException e)
		{
		}
	}
}
