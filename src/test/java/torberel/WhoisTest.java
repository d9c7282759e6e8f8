package torberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import torberel.stubs.WhoisServer;

/**
 * Network and domain whois (NetWhois, DomWhoisLookup, the whois dialog's WhoisBox) against the whois
 * stand-in on loopback, with the registry names pointed at it by the hosts file.
 */
public class WhoisTest
{
	private static WhoisServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		File home = Files.createTempDirectory("whois").toFile();
		home.deleteOnExit();
		System.setProperty("user.home", home.getPath()); // the whois cache is under saveDir
		String data = new File(Boot.appDir(), "data").getPath();
		IpRegionRegistry.loadFromDirectory(data);
		DomWhoisLookup.restart(data);
		NetWhois.g_lLookupThrottle = 100;
		server = WhoisServer.start("stubs/whois/records.txt");
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void networkWhoisAsksArinThenTheSmallestNet()
	{
		NetWhois nw = NetWhois.getNetWhois("192.0.2.77", 20000);
		assertEquals("Example Networks", nw.getISP());
		String[] lines = nw.getResponseLines();
		assertEquals("EXAMPLE-NET-1", WhoisParser.getLine(lines, "NetName"));
		assertEquals("192.0.2.0 - 192.0.2.255", WhoisParser.getLine(lines, "NetRange"));
		assertNull(WhoisParser.getLine(new String[] { "Comment:        " }, "Comment"));	// a field left empty
		Hashtable fields = new WhoisParser(lines, nw.getInitialQueryRIR()).parse();
		assertEquals("abuse@example.net", fields.get("abuseemail"));
		assertEquals("+1-217-555-0100", fields.get("techphone"));
	}

	@Test
	public void networkWhoisFollowsArinReferralToRipe()
	{
		NetWhois nw = NetWhois.getNetWhois("198.51.100.7", 20000);
		assertEquals(IpRegionRegistry.REGION_RIPE, nw.getInitialQueryRIR());
		assertEquals("Example Transit GmbH", nw.getISP());
		assertEquals("noc@transit.example", new WhoisParser(nw.getResponseLines(), 2).parse().get("orgemail"));
	}

	@Test
	public void addressesWithoutRecords()
	{
		// the registry has no record: the default name, no ISP
		NetWhois nw = NetWhois.getNetWhois("203.0.113.9", 20000);
		assertFalse(nw.isISPInfoPresent());
		assertEquals(ResourceStrings.getStringWithArg("netispdefname", "203.0.113.9"), nw.getISP());
		// a private address is answered at once, without a query
		nw = NetWhois.getNetWhoisFor("10.1.2.3");
		assertEquals(IpRegionRegistry.localNetTag, nw.getISP());
		assertNull(nw.getResponseLines());
	}

	@Test
	public void domainWhoisFollowsInternicToTheRegistrar()
	{
		DomWhoisLookup dw = DomWhoisLookup.waitForLookup("www.example.com", 20000);
		Hashtable fields = new WhoisParser(dw.getLines(), 100).parse();
		assertEquals("Internet Assigned Numbers Authority", fields.get("orgname"));
		assertEquals("hostmaster@example.com", fields.get("ademail"));
		assertEquals("12025 Waterfront Drive\r\nLos Angeles, CA 90094\r\nUS", fields.get("orgaddr"));
	}

	@Test
	public void domainWhoisAsksTheServerOfItsDomain()
	{
		// co.uk (domains.txt+) is a registry domain, so the query is example.co.uk, to uk's server in whois.txt+
		DomWhoisLookup dw = DomWhoisLookup.waitForLookup("mail.example.co.uk", 20000);
		assertEquals("Example Ltd", new WhoisParser(dw.getLines(), 100).parse().get("orgname"));
	}

	/**
	 * Fails the test if waitForLookup does not come back, although its own timeout is 2000 ms.
	 */
	@Test(timeout = 20000)
	public void domainWithoutServerEndsAtTheTimeout()
	{
		assertNull(DomWhoisLookup.waitForLookup("host.example.invalid", 2000));
	}

	@Test
	public void whoisBoxShowsAHandleLinksRecord() throws Exception
	{
		final NetWhois nw = NetWhois.getNetWhois("192.0.2.77", 20000);
		Settings.setAppUseNewWhoisDialog(false); // clickable reports
		final WhoisBox[] box = new WhoisBox[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The box is built on the event thread, with a new JDialog as its parent.
				box[0] = new WhoisBox(new JDialog());
				box[0].addWhois(nw);
			}
		});
		final JEditorPane full = find(box[0]);
		assertTrue(full.getText().contains("abuse@example.net"));

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The event's URL is null, so only its description carries the handle.
				box[0].hyperlinkUpdate(new HyperlinkEvent(full, HyperlinkEvent.EventType.ACTIVATED, null,
					"H1ABUSE-EXNET-ARIN"));
			}
		});
		// the contact's record is looked up and shown above the net's
		long end = System.currentTimeMillis() + 20000;
		// Polls up to 20 s without failing. The assertions below report a missing record.
		while (!full.getText().contains("(Office)") && System.currentTimeMillis() < end)
			Thread.sleep(100);
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> text[0] = full.getText());	// once the event thread has set it whole
		assertTrue(text[0].contains("(Office)"));
		assertTrue(text[0].indexOf("(Office)") < text[0].indexOf("OrgAbuseEmail"));
	}

	/**
	 * Depth-first, returning the first editor pane in component order, or null when there is none.
	 */
	private static JEditorPane find(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JEditorPane)
				return (JEditorPane) child;
			if (child instanceof Container && find((Container) child) != null)
				return find((Container) child);
		}
		return null;
	}
}
