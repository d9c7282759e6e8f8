package torberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Forward DNS as a trace (blocking) and the test labels (asynchronous) use it.
 */
public class NameToIPTest
{
	/** The command of the event the asynchronous lookup sends ("" stands for a null command). */
	private static String lookup(String host) throws Exception
	{
		// Holds the single reply the lookup sends.
		final BlockingQueue q = new ArrayBlockingQueue(1);
		NameToIP.getFirstIP(host, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A blocking queue takes no null, hence "".
				q.add(e.getActionCommand() == null ? "" : e.getActionCommand());
			}
		});
		// poll gives null if no reply arrives within 30 s.
		Object ret = q.poll(30, TimeUnit.SECONDS);
		assertTrue("no reply", ret != null);
		return (String) ret;
	}

	@Test
	public void resolvesKnownNamesOnly() throws Exception
	{
		assertEquals("127.0.0.1", NameToIP.getFirstIP("localhost"));
		// Names under .invalid never resolve, and the blocking form then returns null.
		assertNull(NameToIP.getFirstIP("no-such-host.invalid"));
		assertEquals("127.0.0.1", lookup("localhost"));
		assertEquals("", lookup("no-such-host.invalid"));
	}
}
