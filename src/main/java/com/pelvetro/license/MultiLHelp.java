package com.pelvetro.license;

/**
 * The licence managers one key dialog serves; it finds the manager a key belongs to.
 */
public class MultiLHelp
{
	private LicenseManager[] m_managers;

	/**
	 * @param lm the only manager
	 */
	public MultiLHelp (LicenseManager lm)
	{
		m_managers = new LicenseManager[] { lm };
	}

	/**
	 * @param key a key as typed or pasted
	 * @return the manager for which the key is a valid key, or null
	 */
	public LicenseManager getLHelpFor (String key)
	{
		for (int i = 0; i < m_managers.length; i++)
		{
			if (m_managers[i].getKeyDescription(key) != null)
				return m_managers[i];
		}
		return null;
	}

	/**
	 * Counts the managers whose licence is blocked (the clock is set back); the key dialog then takes no pasted key.
	 * 
	 * @param count how many blocked managers are enough
	 * @return true if at least that many are blocked
	 */
	public boolean checkAll (int count)
	{
		int n = 0;
		for (int i = 0; i < m_managers.length; i++)
		{
			if (m_managers[i].isClockSetBack())
				n++;
		}
		return n >= count;
	}

	/**
	 * @return the first manager with a valid key installed, else the first manager
	 */
	public LicenseManager getActiveLicense ()
	{
		for (int i = 0; i < m_managers.length; i++)
		{
			if (m_managers[i].getKeyString() != null)
				return m_managers[i];
		}
		return m_managers[0];
	}
}
