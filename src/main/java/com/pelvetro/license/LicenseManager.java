package com.pelvetro.license;

import com.pelvetro.crypt.SHA;
import com.pelvetro.rc.RC;
import com.pelvetro.sun.awt.EditLicense;

import comx.visualware.win32.Win32;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Keeps the licence state of a product: the install time (set on the first run), the trial, the installed key and the feature trials. The
 * state is kept in a file in the folder given to the constructor.
 * <p>
 * Time is counted so that setting the clock back gains nothing: the manager remembers the latest time it has seen and never counts from an
 * earlier one.
 * </p>
 */
public class LicenseManager
{
	// --------------------------------------
	// STATIC FINAL VARIABLES
	// --------------------------------------

	/** One day in ms. */
	static final long DAY = 24L * 60 * 60 * 1000;

	// Length of the trial in days.
	private static final int g_TrialDays = 15;

	// How far the clock may be behind the last time seen before the licence is blocked.
	private static final long g_ClockSlack = DAY;

	// How often the last time seen is written back while the program runs.
	private static final long g_SaveInterval = 60L * 60 * 1000;

	// Names in the state file.
	private static final String INSTALLTIME = "installtime";

	private static final String LASTRUN = "lastrun";

	private static final String KEY = "key";

	private static final String KEYTIME = "keytime.";

	// --------------------------------------
	// INSTANCE VARIABLES
	// --------------------------------------

	private File m_file;

	private String m_product;

	private String m_prefix;

	private int m_majorVersion;

	private int m_build;

	private Properties m_state = new Properties();

	private long m_installTime;

	private long m_lastRun;

	private long m_lastRunSaved;

	// The installed key if it is valid for this product, else null.
	private LicenseKey m_key;

	// --------------------------------------
	// CONSTRUCTORS
	// --------------------------------------

	/**
	 * @param dir the folder to keep the state in
	 * @param product the product name, shown in the dialogs
	 * @param keyPrefix the prefix of this product's keys (e.g. "VR")
	 * @param majorVersion the major version
	 * @param build the build number
	 */
	public LicenseManager (File dir, String product, String keyPrefix, int majorVersion, int build)
	{
		m_product = product;
		m_prefix = keyPrefix.toUpperCase();
		m_majorVersion = majorVersion;
		m_build = build;
		m_file = new File(dir, keyPrefix.toLowerCase() + "license.dat");

		long now = System.currentTimeMillis();
		boolean bExists = m_file.exists();
		if (bExists)
		{
			try
			{
				InputStream in = new FileInputStream(m_file);
				try
				{
					m_state.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				// an unreadable state counts as a damaged one
			}
		}
		// A damaged state does not start a new trial: its install time is taken as long past.
		m_installTime = bExists ? parseTime(m_state.getProperty(INSTALLTIME), 0) : now;
		m_lastRun = Math.max(Math.max(parseTime(m_state.getProperty(LASTRUN), m_installTime), m_installTime), now);
		save();
		loadKey();
	}

	// --------------------------------------
	// PUBLIC METHODS
	// --------------------------------------

	/**
	 * @return the installed key, or null when there is no valid key
	 */
	public synchronized String getKeyString ()
	{
		return m_key == null ? null : m_key.getKeyString();
	}

	/**
	 * @return the time of the first run (ms)
	 */
	public long getInstallTime ()
	{
		return m_installTime;
	}

	/**
	 * Gives the trial day: the whole days since the first run, counted from 0. It keeps counting after the trial has run out.
	 * 
	 * @return the 0-based trial day, or -1 when a valid key is installed
	 */
	public synchronized int getTrialDaysLeft ()
	{
		return m_key != null ? -1 : daysUsed();
	}

	/**
	 * @return the length of the trial in days
	 */
	public int getMaxTrialDays ()
	{
		return g_TrialDays;
	}

	/**
	 * @param field the field letter
	 * @return the field of the installed key, 0 without a valid key or for an absent field
	 */
	public synchronized int getKeyField (char field)
	{
		return m_key == null ? 0 : m_key.getField(field);
	}

	/**
	 * @return the days left before the licence runs out: of a key with licence days, else of the trial (zero or less once run out);
	 *         Integer.MAX_VALUE for a key that does not run out
	 */
	public synchronized int getExpiryDaysLeft ()
	{
		return m_key != null ? m_key.getDaysLeft() : g_TrialDays - daysUsed();
	}

	/**
	 * @return true once the trial is over without a valid key, or the installed key has run out
	 */
	public synchronized boolean isExpired ()
	{
		return getExpiryDaysLeft() <= 0;
	}

	/**
	 * Tells if the licence is blocked: the clock is set back before the last time the product ran. Tells the user so.
	 * 
	 * @param parent the frame for the message, may be null
	 * @return true if the product must not run
	 */
	public boolean isBlocked (Frame parent)
	{
		if (!isClockSetBack())
			return false;
		JOptionPane.showMessageDialog(parent, RC.s("L_KEY_CLOCKBACK", m_product), m_product, JOptionPane.ERROR_MESSAGE);
		return true;
	}

	/**
	 * Tells if a key must be entered: there is no valid key and the trial has been over for the given days, or the installed key has run out as
	 * long.
	 * 
	 * @param graceDays days after the end before a key is demanded
	 */
	public synchronized boolean needsKeyWarning (int graceDays)
	{
		return getExpiryDaysLeft() <= -graceDays;
	}

	/**
	 * Shows the key warning if a key must be entered now.
	 * 
	 * @param parent the frame for the warning, may be null
	 * @return true if the warning was shown
	 */
	public boolean showKeyWarning (Frame parent)
	{
		if (!needsKeyWarning(0))
			return false;
		if (parent == null || parent instanceof JFrame)
			new com.pelvetro.sun.awt.KeyWarn((JFrame) parent, m_product).go();
		else
			new com.pelvetro.awt.KeyWarn(parent, m_product).go();
		return true;
	}

	/**
	 * Lets the user enter a key; stores it only if it is valid for this product and has not run out.
	 * 
	 * @param parent the frame for the dialog, may be null
	 * @param helpUrl the page the dialog's help link opens
	 * @return true if a key was stored
	 */
	public boolean editLicense (Frame parent, String helpUrl)
	{
		EditLicense dlg = new EditLicense(parent instanceof JFrame ? (JFrame) parent : null, m_product);
		dlg.setHelpURL(helpUrl);
		String key = dlg.go(this);
		if (key == null || !storeKey(key))
			return false;
		String thankYou = dlg.doThankYou();
		if (thankYou != null)
			Win32.launchBrowser(thankYou);
		return true;
	}

	/**
	 * @return the build number of the product
	 */
	public int getBuildNumber ()
	{
		return m_build;
	}

	/**
	 * Checks a key for this product.
	 * 
	 * @param raw the key as typed or pasted, may be null
	 * @return the key in its normal form, or null if it is not a validly signed key of this product
	 */
	public String getKeyDescription (String raw)
	{
		SignedLicenseKey key = new SignedLicenseKey(raw);
		if (!key.isValid() || !m_prefix.equals(key.getPrefix()))
			return null;
		return key.getKeyString();
	}

	/**
	 * @param key a key
	 * @return the key with its running time on this product, or null if it is not a valid key of this product
	 */
	public synchronized LicenseKey parseKey (String key)
	{
		String normal = getKeyDescription(key);
		if (normal == null)
			return null;
		return new LicenseKey(normal, parseTime(m_state.getProperty(KEYTIME + SHA.compute(normal)), now()), now());
	}

	/**
	 * @return the registration details of the installed key, URL encoded as one query value
	 */
	public synchronized String buildRegistrationInfo ()
	{
		String info = "p=" + m_prefix + "&n=" + m_product + "&v=" + m_majorVersion + "&b=" + m_build + "&i=" + (m_installTime / 1000);
		String key = getKeyString();
		if (key != null)
			info += "&k=" + key;
		try
		{
			return URLEncoder.encode(info, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	// --------------------------------------
	// PACKAGE METHODS
	// --------------------------------------

	/**
	 * Stores a key if it is valid for this product and has not run out.
	 * 
	 * @return true if stored
	 */
	synchronized boolean storeKey (String key)
	{
		LicenseKey lk = parseKey(key);
		if (lk == null || lk.getExpiryText() != null)
			return false;
		String normal = lk.getKeyString();
		String keyTime = KEYTIME + SHA.compute(normal);
		if (m_state.getProperty(keyTime) == null)
			m_state.setProperty(keyTime, Long.toString(now()));
		m_state.setProperty(KEY, normal);
		save();
		loadKey();
		return true;
	}

	/**
	 * @return the current time (ms), never earlier than a time already seen
	 */
	synchronized long now ()
	{
		m_lastRun = Math.max(m_lastRun, System.currentTimeMillis());
		if (m_lastRun - m_lastRunSaved >= g_SaveInterval)
			save();
		return m_lastRun;
	}

	/**
	 * @return a value of the state, or null
	 */
	synchronized String getState (String name)
	{
		return m_state.getProperty(name);
	}

	/**
	 * Sets a value of the state and saves it.
	 */
	synchronized void setState (String name, String value)
	{
		m_state.setProperty(name, value);
		save();
	}

	/**
	 * @return the key prefix of the product
	 */
	String getKeyPrefix ()
	{
		return m_prefix;
	}

	/**
	 * @return the major version of the product
	 */
	int getMajorVersion ()
	{
		return m_majorVersion;
	}

	/**
	 * @return the file the state is kept in
	 */
	File getStateFile ()
	{
		return m_file;
	}

	/**
	 * @return true if the clock is set back before the last time seen
	 */
	synchronized boolean isClockSetBack ()
	{
		return System.currentTimeMillis() + g_ClockSlack < m_lastRun;
	}

	/**
	 * Parses a time kept in the state.
	 */
	static long parseTime (String value, long def)
	{
		try
		{
			return Long.parseLong(value);
		}
		catch (Exception e)
		{
			return def;
		}
	}

	// --------------------------------------
	// PRIVATE METHODS
	// --------------------------------------

	/**
	 * @return whole days of the trial used, from 0; an install time later than any time seen (a changed state) counts as a finished trial
	 */
	private int daysUsed ()
	{
		long now = now();
		if (m_installTime > now)
			return g_TrialDays;
		return (int) Math.min(Integer.MAX_VALUE, (now - m_installTime) / DAY);
	}

	/**
	 * Takes the stored key if it is valid for this product.
	 */
	private void loadKey ()
	{
		String key = m_state.getProperty(KEY);
		m_key = getKeyDescription(key) == null ? null : parseKey(key);
	}

	/**
	 * Writes the state.
	 */
	private void save ()
	{
		m_lastRunSaved = m_lastRun;
		m_state.setProperty(INSTALLTIME, Long.toString(m_installTime));
		m_state.setProperty(LASTRUN, Long.toString(m_lastRun));
		try
		{
			m_file.getParentFile().mkdirs();
			// written aside, then put in place, so that a failed write leaves the old state
			File tmp = new File(m_file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			try
			{
				m_state.store(out, m_product + " licence state");
			}
			finally
			{
				out.close();
			}
			Files.move(tmp.toPath(), m_file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e)
		{
			System.out.println("LicenseManager: cannot save " + m_file + ": " + e);
		}
	}
}
