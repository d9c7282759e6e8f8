// Stand-in for the whois servers the program queries on TCP port 43 by hard-coded names (whois.arin.net and the
// other registries in NetWhois/IpRegionRegistry, whois.internic.net and the servers named in data/whois.txt+ for
// DomWhoisLookup), which can't be reached here. It answers from a records file of its own (stubs/whois/records.txt)
// in the registries' reply formats, on the loopback address the hosts file (stubs/hosts, given to the JVM with
// -Djdk.net.hosts.file) gives each server name: it reads one query line, writes the first reply that matches and
// closes the connection, as the real servers do.
//
// Records file: "@server <name>" starts the replies of the server of that name; "@query <words>" starts a reply,
// made of the lines up to the next "@" line, to a query of the same words (case ignored), where a word
// a.b.c.d-e.f.g.h matches any address in that range and a last word "*" matches any rest; "{query}" in a reply
// stands for the query. The first matching reply is sent. Lines starting with ";" are comments.
//
// Start: java -Djdk.net.hosts.file=target/app/hosts -cp target/classes torberel.stubs.WhoisServer stubs/whois/records.txt
// (binding port 43 needs root), or WhoisServer.start(file) from a test.
package torberel.stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WhoisServer
{
	public static final int PORT = 43;

	/** Replies by the address they are served on: {query pattern, reply text} pairs, in file order */
	private final Map<InetAddress, List<String[]>> m_replies = new LinkedHashMap<>();
	private final List<ServerSocket> m_sockets = new ArrayList<>();
	private boolean m_bVerbose;

	/**
	 * Reads the records file and listens for every server it names.
	 * 
	 * @throws UncheckedIOException when the file can't be read or an address can't be bound
	 */
	public static WhoisServer start(String recordsFile)
	{
		return start(recordsFile, false);
	}

	private static WhoisServer start(String recordsFile, boolean verbose)
	{
		WhoisServer server = new WhoisServer();
		server.m_bVerbose = verbose;
		try
		{
			server.load(recordsFile);
			for (InetAddress addr : server.m_replies.keySet())
				server.listen(addr);
		}
		catch (IOException e)
		{
			server.stop();
			throw new UncheckedIOException(e);
		}
		return server;
	}

	/** Closes all listening sockets. */
	public void stop()
	{
		for (ServerSocket ss : m_sockets)
		{
			try
			{
				ss.close();
			}
			catch (IOException ignore)
			{
			}
		}
		m_sockets.clear();
	}

	private void load(String recordsFile) throws IOException
	{
		List<String[]> replies = null;
		String query = null;
		StringBuilder reply = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(recordsFile), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.startsWith(";"))
					continue;
				if (line.startsWith("@") && query != null)
				{
					replies.add(new String[] {query, reply.toString()});
					query = null;
				}
				if (line.startsWith("@server "))
				{
					String name = line.substring(8).trim();
					InetAddress addr = InetAddress.getByName(name);
					if (!addr.isLoopbackAddress())
						throw new IOException(name + " resolves to " + addr.getHostAddress()
							+ ", not to loopback: give the JVM the hosts file (-Djdk.net.hosts.file)");
					replies = m_replies.computeIfAbsent(addr, a -> new ArrayList<>());
				}
				else if (line.startsWith("@query "))
				{
					if (replies == null)
						throw new IOException("reply before the first @server line: " + line);
					query = line.substring(7).trim();
					reply = new StringBuilder();
				}
				else if (line.startsWith("@"))
					throw new IOException("unknown line: " + line);
				else if (query != null)
					reply.append(line).append('\n');
			}
		}
		if (query != null)
			replies.add(new String[] {query, reply.toString()});
	}

	private void listen(final InetAddress addr) throws IOException
	{
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(addr, PORT));
		m_sockets.add(ss);
		if (m_bVerbose)
			System.out.println("whois stand-in listening on " + addr.getHostAddress() + ":" + PORT);

		Thread t = new Thread("whois-stub-" + addr.getHostAddress())
		{
			public void run()
			{
				while (!ss.isClosed())
				{
					try
					{
						final Socket s = ss.accept();
						Thread h = new Thread("whois-stub-client")
						{
							public void run()
							{
								answer(addr, s);
							}
						};
						h.setDaemon(true);
						h.start();
					}
					catch (IOException e)
					{
						// closed by stop(), or a failed accept: the loop checks
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Reads one line, writes the first matching reply (nothing if none) and closes. */
	private void answer(InetAddress addr, Socket s)
	{
		try (Socket sock = s)
		{
			sock.setSoTimeout(10000);
			String query = readLine(sock.getInputStream());
			String reply = "";
			for (String[] r : m_replies.get(addr))
			{
				if (matches(r[0], query))
				{
					reply = r[1].replace("{query}", query);
					break;
				}
			}
			if (m_bVerbose)
				System.out.println("whois " + addr.getHostAddress() + " <- " + query);
			OutputStream out = sock.getOutputStream();
			out.write(reply.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch (IOException e)
		{
			// client gone or silent: nothing to answer
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
		{
			if (c != '\r')
				b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	static boolean matches(String pattern, String query)
	{
		String[] p = pattern.trim().split("\\s+");
		String[] q = query.trim().split("\\s+");
		for (int i = 0; i < p.length; i++)
		{
			if (p[i].equals("*") && i == p.length - 1)
				return true;
			if (i >= q.length || !wordMatches(p[i], q[i]))
				return false;
		}
		return p.length == q.length;
	}

	private static boolean wordMatches(String p, String q)
	{
		if (p.equalsIgnoreCase(q))
			return true;
		int dash = p.indexOf('-');
		long ip = toNum(q);
		if (dash <= 0 || ip < 0)
			return false;
		long lo = toNum(p.substring(0, dash));
		long hi = toNum(p.substring(dash + 1));
		return lo >= 0 && hi >= lo && ip >= lo && ip <= hi;
	}

	/** Dotted IPv4 address as a number, -1 if the word is none. */
	private static long toNum(String s)
	{
		String[] b = s.split("\\.", -1);
		if (b.length != 4)
			return -1;
		long n = 0;
		for (int i = 0; i < 4; i++)
		{
			try
			{
				int v = Integer.parseInt(b[i]);
				if (v < 0 || v > 255)
					return -1;
				n = (n << 8) | v;
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return n;
	}

	public static void main(String[] args)
	{
		if (args.length != 1)
		{
			System.err.println("usage: java -Djdk.net.hosts.file=<hosts> torberel.stubs.WhoisServer <records file>");
			System.exit(2);
		}
		start(args[0], true);
		try
		{
			Thread.currentThread().join();
		}
		catch (InterruptedException e)
		{
		}
	}
}
