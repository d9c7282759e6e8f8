package com.pelvetro.license;

import com.pelvetro.util.PlatformInfo;

import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Fetches the vendor's update values (latest build, major version, installer URL, texts) for the product. When they have been fetched, or
 * the fetch failed, it posts an AWT ACTION_EVENT whose target is this LiveUpdater to its parent, always after the constructor has returned.
 */
public class LiveUpdater implements Runnable
{
	// Least time between two fetches.
	private static final long g_RefreshInterval = 3600000;

	// Least time between the start of a fetch and its event, so that the creator has stored this updater first.
	private static final long g_MinDelay = 250;

	private Component m_parent;

	private LicenseManager m_lm;

	private Hashtable m_values;

	private long m_lastFetchTime;

	/**
	 * Starts fetching.
	 * 
	 * @param parent the component the event is posted to
	 * @param lm the licence manager of the product
	 */
	public LiveUpdater (Component parent, LicenseManager lm)
	{
		m_parent = parent;
		m_lm = lm;
		refresh();
	}

	/**
	 * Fetches again, at most once an hour.
	 */
	public synchronized void refresh ()
	{
		long now = System.currentTimeMillis();
		if (now - m_lastFetchTime > g_RefreshInterval)
		{
			m_lastFetchTime = now;
			new Thread(this, "App-LiveUpdate").start();
		}
	}

	/**
	 * Internal use only. Use refresh().
	 */
	public void run ()
	{
		long start = System.currentTimeMillis();
		DataInputStream in = null;
		try
		{
			String p = "O";
			if (PlatformInfo.isWindows())
				p = "W";
			else if (PlatformInfo.isMac())
				p = "M";
			else if (PlatformInfo.isLinux())
				p = "L";
			else if (PlatformInfo.isUnixLike())
				p = "U";

			long age = (System.currentTimeMillis() - m_lm.getInstallTime()) / 3600000L;
			String url = "http://update.vendor.example/liveupdate/LiveUpdate" + "?p=" + m_lm.getKeyPrefix() + "&v=" + m_lm.getMajorVersion()
			            + "&b=" + m_lm.getBuildNumber() + "&i=" + age + "&o=" + p + "&t=" + (m_lm.getKeyString() == null ? "T" : "F");

			in = new DataInputStream(new URL(url).openStream());
			Hashtable values = new Hashtable();
			for (;;)
			{
				String l = in.readLine();
				if (l == null)
					break;
				int ix = l.indexOf('=');
				if (ix > 0)
					values.put(l.substring(0, ix), l.substring(ix + 1));
			}
			m_values = values;
		}
		catch (Exception e)
		{
			// unresolved host &co; keep silent
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
		long wait = start + g_MinDelay - System.currentTimeMillis();
		if (wait > 0)
		{
			try
			{
				Thread.sleep(wait);
			}
			catch (InterruptedException e)
			{
			}
		}
		EventQueue.invokeLater(new Runnable()
		{
			public void run ()
			{
				if (m_parent != null)
					m_parent.postEvent(new Event(LiveUpdater.this, Event.ACTION_EVENT, null));
			}
		});
	}

	/**
	 * Gets a value.
	 * 
	 * @param key key of the value
	 * @param def default value
	 * @return null while no values have been fetched, else the value or def
	 */
	public String getValue (String key, String def)
	{
		refresh();
		Hashtable values = m_values;
		if (values == null)
			return null;
		String val = (String) values.get(key);
		return val == null ? def : val;
	}
}
