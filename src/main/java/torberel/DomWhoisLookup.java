package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Performs domain-level WHOIS lookups.
 */
public class DomWhoisLookup implements Runnable
{
	/**
	 * The domain or handle text this lookup was made for; it is also the key in the in-memory
	 * cache.
	 */
	private String query = null;
	/**
	 * Reply lines from the server, null until a lookup stores them; a null or empty array is never
	 * cached or saved.
	 */
	private String[] lines = null;

	// Static thread management
	private static DomWhoisLookup instance = new DomWhoisLookup();
	/**
	 * Domains waiting for the worker thread, oldest first; lookup never queues a domain twice, and
	 * finish removes it whether or not the lookup succeeded.
	 */
	private static Vector pending = new Vector();
	/**
	 * Results keyed by query and shared by all threads; only lookups with at least one line are
	 * put here.
	 */
	private static Hashtable cache = new Hashtable();

	/**
	 * Milliseconds the worker sleeps after each pass, so at most one queued domain is handled per
	 * second.
	 */
	private static long pollInterval = 1000;
	private static boolean running = false;
	/**
	 * Cleared by the first startThread call, so later calls never start another worker.
	 */
	private static boolean startPending = true;

	/**
	 * Used only for the static instance that the worker thread runs.
	 */
	private DomWhoisLookup()
	{
	}

	public DomWhoisLookup(String query)
	{
		this.query = query;
	}

	public String getQuery()
	{
		return query;
	}

	public String[] getLines()
	{
		return lines;
	}

	/** Return the lines as HTML, with links made where required. */
	public String toHtml()
	{
		StringBuffer s = new StringBuffer();
		if(lines == null || lines.length == 0)
			return "";

		if(Settings.getUseCustomFonts())
			s.append("<div style=\"font-family: calibri, sans-serif;\">");

		for(int n = 0; n < lines.length; n++)
			s.append("<nobr>"+formatLine(lines[n])+"</nobr><br>");

		if(Settings.getUseCustomFonts())
			s.append("</div>");

		return s.toString();
	}

	/** Format a WHOIS line with links etc.
	  */
	private static String formatLine(String line)
	{
		line = line.trim();
		line = linkifyWords(line);
		return line;
	}

	/**  Set the lines from the lookup  */
	private void setLines(String[] lines)
	{
		this.lines = lines;
	}

	/** Scan the line word by word and linkify as necessary.
	  */
	private static String linkifyWords(String line)
	{
		String s = "";

		// Delimiters are returned as tokens, so the spaces, tabs and parentheses survive in the
		// output.
		StringTokenizer st = new StringTokenizer(line, " \t()", true);
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			token = linkifyUrl(token);
			s += token;
		}

		return s;
	}

	/** Linkify a URL, or any email addresses within the word  */
	private static String linkifyUrl(String token)
	{
		String emails = linkifyEmails(token);
		if(token.startsWith("http://") && emails.indexOf("<a ") < 0)
			return makeHttpLink(token);
		else
			return emails;
	}

	private static String makeHttpLink(String token)
	{
		String text = escapeHtml(token);
		// The href holds the escaped token behind a leading W, setting it apart from the E used
		// for mail links.
		return "<a href=\"W"+text+"\">"+text+"</a>";
	}

	private static String escapeHtml(String text)
	{
		// Escaping these five characters lets the token sit both inside the double-quoted href and
		// as link text.
		StringBuffer sb = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Scan the line word by word and activate all email addresses.
	  */
	private static String linkifyEmails(String line)
	{
		String s = "";

		StringTokenizer st = new StringTokenizer(line, " \t<>:", true);
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			token = linkifyEmail(token);
			s += token;
		}

		return s;
	}

	/**  Linkify an email address if it looks like one  */
	private static String linkifyEmail(String token)
	{
		int amp = token.indexOf('@');
		int dot = token.indexOf('.', amp + 1);
		if(amp > 0 && dot > amp && dot + 1 < token.length())
			return makeMailLink(token);
		else
			return escapeHtml(token);
	}

	private static String makeMailLink(String token)
	{
		String text = escapeHtml(token);
		return "<a href=\"E"+text+"\">"+text+"</a>";
	}

	//
	// THREAD METHODS
	//
	
		/** Main lookup loop.
		  */
		public void run()
		{
			while(running)
			{
				try
				{
					DomWhoisLookup lookup = null;
					String domain = null;

					// Get top query
					synchronized(pending)
					{
						// On an empty queue firstElement throws; the catch below absorbs it and
						// the thread sleeps until the next pass.
						domain = (String)pending.firstElement();
					}

					// Lookup next pending host
					if(domain != null)
					{
						lookup = new DomWhoisLookup(domain);
						performLookup(lookup);
						// finish runs even when no lines came back, so the domain leaves the queue
						// and waiters stop; a later lookup call queues it again.
						finish(lookup);
					}
				}
				catch(Exception e)
				{
				}

				try
				{
					Thread.sleep(pollInterval);
				}
				catch(Exception e)
				{
				}
			}
		}

		/** Find the server for a handle query.
		  */
		public static String lookupServer(String query)
		{
			return DomWhois$DomWhoisRecord.findServerByHandle(query);
		}

		/** Lookup a domain, waiting until the lookup is performed. The domain
		  * is automatically placed in the queue if it isn't already being
		  * sought. Returns null once the domain is no longer pending without
		  * a result, or when the timeout has passed.
		  */
		public static DomWhoisLookup waitForLookup(
			String domain,
			long timeout)
		{
			DomWhoisLookup entity = lookup(domain);
			long end = System.currentTimeMillis() + timeout;

			while(entity == null)
			{
				// A timeout of zero or less gives a single check; once the domain leaves the
				// queue, the cache read picks up any result finish stored.
				if(pending.contains(domain) && System.currentTimeMillis() < end)
				{
					try
					{
						Thread.sleep(200);
					}
					catch(Exception e)
					{
					}
				}
				else
				{
					return domain == null ? null : (DomWhoisLookup)cache.get(domain);
				}
				entity = (DomWhoisLookup)cache.get(domain);
			}
			return entity;
		}

		/** Lookup a domain return the results. If the domain is currently
		  * unknown, it is added to the pending lookup queue. This method
		  * _will not_ wait for the lookup. Null is returned if no lookup
		  * is available.
		  */
		synchronized
		public static DomWhoisLookup lookup(String domain)
		{
			if(domain == null)
				return null;

			// Check in-memory cache
			DomWhoisLookup e = null;
			// Memory cache first, then the file cache (which also fills the memory cache), and
			// only then the network queue.
			e = (DomWhoisLookup)cache.get(domain);
			if(e != null)
				return e;

			// Check file cache
			e = loadFromFile(domain);
			if(e != null)
				return e;
			
			synchronized(pending)
			{
				// Add query to host queue
				if(!pending.contains(domain))
					pending.add(domain);
			}

			// Null means the result arrives later through the cache; waitForLookup is the blocking
			// form.
			return null;
		}

		/** Check if the file cache has an entry for a given lookup.
		  */
		private static DomWhoisLookup loadFromFile(String domain)
		{
			// Queries with the same DomWhois$DomWhoisRecord.getDomain result share one file; a
			// null result there disables file caching.
			File file = fileFor(domain);
			if(file == null) 
				return null;

			if(file.exists())
			{
				String[] lines = FileStore.readLines(file.toString());
				DomWhoisLookup e = new DomWhoisLookup(domain);
				e.setLines(lines);
				cache.put(domain, e);
				return e;
			}
			else
			{
				return null;
			}
		}

		/** Save a lookup to a file.
		  */
		private static void saveToFile(DomWhoisLookup e)
		{
			File file = fileFor(e.getQuery());
			if(file == null)
				return;
			// An existing file is never overwritten, so the first saved reply stays on disk.
			if(file.exists())
				return;

			FileStore.writeLines(file.toString(), e.getLines());
		}

		/** Return the name of the file for a lookup domain.
		  */
		private static File fileFor(String domain)
		{
			String lookupDom = DomWhois$DomWhoisRecord.getDomain(domain);
			if(lookupDom == null)
				return null;
			File file = new File(cacheDirectory(), lookupDom + ".txt");
			return file;
		}

		private static File cacheDirectory()
		{
			return new File(Boot.whoisCacheDir());
		}

		/** Perform cleanup after a lookup has finished.
		  *
		  * @param lookup Lookup entity.
		  */
		private static void finish(
			DomWhoisLookup lookup)
		{
			synchronized (pending)
			{
				// Removing and caching under one lock, together with Vector's own locking in
				// contains, means a waiter that sees the domain gone finds any result already
				// cached.
				pending.remove(lookup.getQuery());
				if(lookup.getLines() != null && lookup.getLines().length > 0)
					cache.put(lookup.getQuery(), lookup);
			}

			if(lookup.getLines() != null && lookup.getLines().length > 0)
				saveToFile(lookup);
		}

		/** Get a value from the lookup service. */
		private static String[] performLookup(DomWhoisLookup lookup)
		{
			try
			{
				// Find the closest matching server record
				DomWhois$DomWhoisRecord record = DomWhois$DomWhoisRecord.findByDomain(lookup.getQuery()); 

				// No matching record, so just indicate a failure
				if(record == null)
					return null;

				// Query the DOM-level server
				String domText = record.getDomainCommand(lookup.getQuery());
				String[] lines = queryServer(record.getServer(), domText);
				// A line starting with the domain and a dot marks the reply as partial; only
				// whois.internic.net is asked again with the FULL prefix.
				boolean isPartial = hasDomainLine(lines, DomWhois$DomWhoisRecord.getDomain(lookup.getQuery()));
				if(isPartial && "whois.internic.net".equals(record.getServer()))
					lines = queryServer(record.getServer(), "FULL " + domText);

				// The record redirects to another server, so query that one too
				if(record.getRedirect() != null)
				{
					// Get the real server and connect to that.
					String realServer = record.getRedirectServer(
						lines,
						DomWhois$DomWhoisRecord.getDomain(DomWhois$DomWhoisRecord.getDomain(lookup.getQuery())));

					// Query the redirected server
					DomWhois$DomWhoisRecord rrecord = DomWhois$DomWhoisRecord.findClosestMatchingServerTo(realServer);
					String[] rlines = null;
					if(rrecord != null)
						rlines = queryServer(realServer, rrecord.getDomainCommand(lookup.getQuery()));
					// When the redirect server has no record, or its own command got no reply, the
					// original command text is tried there.
					if(rrecord == null || rlines == null)
						rlines = queryServer(realServer, domText);
					if(rlines != null)
						lines = rlines;
				}

				// Store the result  
				lookup.setLines(lines);
				
				return lines;
			}
			catch(Exception e)
			{
				// Any failure leaves the lines null, so finish neither caches nor saves this
				// lookup.
				return null;
			}
		}

		/** Query a WHOIS server for a domain.
		  */
		private static String[] queryServer(String server, String query)
		{
			Socket sock = null;
			String[] lines = null;
			try
			{
				// Make a connection
				String ip = null;
				try
				{
					ip = InetAddress.getByName(server).getHostAddress();
				}
				catch(Exception e)
				{
				}
				if(ip == null)
					return null;

				// Port 43 is the WHOIS port; the 10-second read timeout bounds a stalled server.
				sock = new Socket(ip, 43);
				sock.setSoTimeout(10000);
				PrintStream out = new PrintStream(sock.getOutputStream()); 
				DataInputStream in = new DataInputStream(
					FileStore.wrapInputStream(sock.getInputStream()));

				// Send the query
				out.print(query + "\r\n");
				
				// Get the response
				lines = readLines(in);
			}
			catch(Exception e)
			{
			}
			finally
			{
				try
				{
					sock.close();
				}
				catch(Exception e)
				{
				}
			}
			// lines is set only after the whole reply is read, so a timeout mid-reply yields null
			// rather than a partial reply.
			return lines;
		}
		
		/** Read lines from a whois report. 
		  */
		private static String[] readLines(DataInputStream in)
			throws IOException
		{
			Vector lines = new Vector();
	
			String str;
			// A WHOIS server ends its reply by closing the connection, so end of stream marks the
			// end of the reply.
			while((str = in.readLine()) != null)
			{
				lines.addElement(str);
			}

			return (String[])MiscUtil.vectorToArray(
				lines, String.class);
		}
	
		/** Detect if a domain line has appeared in a WHOIS report.
		  */
		private static boolean hasDomainLine(
			String[] lines,
			String domain)
		{
			if(lines == null) return false;
			
			for(int n = 0; n < lines.length; n++)
			{
				if(lines[n] == null) continue;
				// Only the reply line is lowercased, so the domain must already be lowercase to
				// match.
				String line = lines[n].toLowerCase().trim();
				if(line.indexOf(domain+".") == 0)
					return true;
			}
			return false;
		}		

		/** Start the lookup thread (if not already done).
		  */
		synchronized
		private static void startThread()
		{
			if(startPending == true)
			{
				startPending = false;
				// Set before start so the new thread's loop does not exit at once.
				running = true;
				new Thread(instance, "DomWhoisLookup-" + instance.hashCode())
					.start();
			}
		}

	/**  Reboot the server records and start the lookup thread  */
	public static void restart(String parentPath)
	{
		// Records are rebooted before the worker starts so its first lookup sees them; a repeat
		// call reboots but starts no second thread.
		DomWhois$DomWhoisRecord.reboot(parentPath);
		startThread();
	}

}
