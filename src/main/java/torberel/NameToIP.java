package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

/**
 * Forward DNS: the first IP address of a host name, blocking or in a thread of its own
 * (the counterpart of NameResolver's reverse lookup).
 */
public class NameToIP
{
	/**
	 * Blocking lookup.
	 * @return the first address of host as text, or null if it cannot be resolved
	 */
	public static String getFirstIP(String host)
	{
		if (host == null || host.length() == 0)
			return null;
		try
		{
			return InetAddress.getByName(host).getHostAddress();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Asynchronous lookup: l gets an ActionEvent whose command is the address, or null if the
	 * name cannot be resolved. It is called on the lookup thread.
	 */
	public static void getFirstIP(String host, ActionListener l)
	{
		new NameToIPThread(host, l);
	}

	// asynch lookup
	static class NameToIPThread extends Thread
	{
		private String m_host = null;
		private ActionListener m_l = null;

		NameToIPThread(String host, ActionListener l)
		{
			m_l = l;
			m_host = host;
			setName("VR-IPLookupThread-" + this.hashCode());
			setDaemon(true);
			start();
		}

		// do a name to ip lookup
		public void run()
		{
			m_l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getFirstIP(m_host)));
		}
	}
}
