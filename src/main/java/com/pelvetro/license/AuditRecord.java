package com.pelvetro.license;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports a usage audit record (e.g. of the web server) to the vendor, in the background. Failures are silent.
 */
public class AuditRecord implements Runnable
{
	private String m_url;

	private AuditRecord (String url)
	{
		m_url = url;
	}

	/**
	 * Sends an audit record.
	 * 
	 * @param lm the licence manager of the product
	 * @param type the record type (e.g. "VRS")
	 * @param info the record values
	 */
	public static void report (LicenseManager lm, String type, String[] info)
	{
		try
		{
			StringBuffer sb = new StringBuffer("http://secure.vendor.example/crm/Audit");
			sb.append("?t=").append(URLEncoder.encode(type, "UTF-8"));
			sb.append("&p=").append(lm.getKeyPrefix());
			sb.append("&b=").append(lm.getBuildNumber());
			String key = lm.getKeyString();
			if (key != null)
				sb.append("&k=").append(key);
			for (int i = 0; info != null && i < info.length; i++)
				sb.append("&a").append(i).append('=').append(URLEncoder.encode(info[i] == null ? "" : info[i], "UTF-8"));
			Thread t = new Thread(new AuditRecord(sb.toString()), "App-Audit");
			t.setDaemon(true);
			t.start();
		}
		catch (Exception e)
		{
			// silent
		}
	}

	/**
	 * Internal use only.
	 */
	public void run ()
	{
		try
		{
			InputStream in = new URL(m_url).openStream();
			try
			{
				while (in.read() >= 0)
				{
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			// silent
		}
	}
}
