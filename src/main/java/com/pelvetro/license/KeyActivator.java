package com.pelvetro.license;

import com.pelvetro.rc.RC;

/**
 * Activates a new key with the vendor's licence server.
 * <p>
 * STAND-IN: the vendor's licence server cannot be had, so this activator refuses every key with an error text after the key's own checks.
 * Nothing here accepts a key.
 * </p>
 */
public class KeyActivator
{
	private boolean m_bActivated;

	/**
	 * Activates a key.
	 * 
	 * @param lm the manager the key is for, may be null
	 * @param key the key
	 * @return null when the key is activated, else the error text
	 */
	public String go (LicenseManager lm, String key)
	{
		m_bActivated = false;
		if (lm == null || lm.getKeyDescription(key) == null)
			return RC.s("L_KEY_INVALIDKEY");
		// Stand-in for the vendor's licence server: it always refuses.
		return RC.s("L_KEY_NOSERVER");
	}

	/**
	 * @return true if the last key was activated by the server
	 */
	public boolean isActivated ()
	{
		return m_bActivated;
	}
}
