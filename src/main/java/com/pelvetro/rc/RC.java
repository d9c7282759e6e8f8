package com.pelvetro.rc;

import java.util.Hashtable;

/**
 * Texts of the licence dialogs.
 */
public class RC
{
	private static final String[][] g_texts = {
		{ "L_KEY_TITLE", "{0} License Key" },
		{ "L_KEY_LICENSEKEY", "License Key:" },
		{ "L_KEY_TIP", "Type or paste your license key, then click OK." },
		{ "L_KEY_INVALIDKEY", "This is not a valid license key for this product." },
		{ "L_KEY_TRIALEXPIRED", "This license key expired on {0}." },
		{ "L_KEY_VALIDATING", "Validating the license key..." },
		{ "L_KEY_NOSERVER", "The license server could not activate this key. Please contact support." },
		{ "L_KEY_CLOCKBACK", "The system date is earlier than the last time {0} ran. Please correct the date and start {0} again." },
	};

	private static Hashtable g_table;

	/**
	 * @param key the text key
	 * @return the text, or the key itself if there is no such text
	 */
	public static synchronized String s (String key)
	{
		if (g_table == null)
		{
			g_table = new Hashtable();
			for (int i = 0; i < g_texts.length; i++)
				g_table.put(g_texts[i][0], g_texts[i][1]);
		}
		String text = (String) g_table.get(key);
		return text == null ? key : text;
	}

	/**
	 * @param key the text key
	 * @param arg the text put in place of {0}
	 * @return the text with the argument
	 */
	public static String s (String key, String arg)
	{
		String text = s(key);
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int i;
		while ((i = text.indexOf("{0}", from)) >= 0)
		{
			sb.append(text.substring(from, i)).append(arg);
			from = i + 3;
		}
		return sb.append(text.substring(from)).toString();
	}
}
