package com.pelvetro.license;

import java.text.DateFormat;
import java.util.Date;

/**
 * A signed licence key as a LicenseManager sees it: a key with <code>D</code> licence days runs for that many days from the time the manager
 * first took it.
 */
public class LicenseKey extends SignedLicenseKey
{
	private long m_firstUse;

	private long m_now;

	/**
	 * @param key the key text
	 * @param firstUse when the manager first took this key (ms), or the current time for a key it never had
	 * @param now the current time as the manager counts it (ms)
	 */
	LicenseKey (String key, long firstUse, long now)
	{
		super(key);
		m_firstUse = firstUse;
		m_now = now;
	}

	/**
	 * @return the whole days left before the key runs out (may be zero or negative), or Integer.MAX_VALUE for a key that does not run out
	 */
	int getDaysLeft ()
	{
		int nDays = getField('D');
		if (nDays <= 0)
			return Integer.MAX_VALUE;
		long left = m_firstUse + nDays * LicenseManager.DAY - m_now;
		return left <= 0 ? (int) (left / LicenseManager.DAY) : (int) ((left + LicenseManager.DAY - 1) / LicenseManager.DAY);
	}

	/**
	 * @return null if the key has not run out, else the date it ran out on, as text
	 */
	public String getExpiryText ()
	{
		if (getDaysLeft() > 0)
			return null;
		Date expiry = new Date(m_firstUse + getField('D') * LicenseManager.DAY);
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(expiry);
	}
}
