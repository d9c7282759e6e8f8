package torberel;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Named set of test configuration values.
 */

public class TestConfig implements Cloneable
{
	public static String URL = "_URL";
	public static String FROM = "_FROM";
	public static String PORT = "_PORT";
	public static String PROTOCOL = "_PROT";
	public static String IMAGE = "_IMAGE";

	private Properties m_prop = new Properties();
	private String m_desc;

	/**
	 * Constructor
	 */
	public TestConfig(String sDesc)
	{
		m_desc = sDesc;
	}

	/**
	 * Get description of this toolbar configuration.
	 */
	public String getDescription()
	{
		return m_desc;
	}

	/**
	 * Add a config
	 * @param sName
	 * @param i
	 */
	public void add(String sName, int i)
	{
		m_prop.put(sName, new Integer(i));
	}

	/**
	 * Add a config
	 * @param sName
	 * @param i
	 */
	public void add(String sName, long i)
	{
		m_prop.put(sName, new Long(i));
	}

	/**
	 * Add a config
	 * @param sName
	 * @param b
	 */
	public void add(String sName, boolean b)
	{
		m_prop.put(sName, new Boolean(b));
	}

	/**
	 * Add image
	 * @param sName
	 * @param image
	 */
	public void add(String sName, Image image)
	{
		// Null images and strings are not stored, so get returns the caller's default.
		if (image == null)
			return;

		m_prop.put(sName, image);
	}

	/**
	 * Add a string
	 * @param sName
	 * @param s
	 */
	public void add(String sName, String s)
	{
		if (s == null)
			return;

		m_prop.put(sName, s);
	}

	/**
	 * Add a attr
	 * @param sName
	 * @param attr
	 */
	public void add(String sName, String[] attr)
	{
		m_prop.put(sName, attr);
	}

	/**
	 * Get stored strings
	 * @param sName
	 * @param ifNotSet
	 * @return
	 */
	public String[] get(String sName, String[] ifNotSet)
	{
		String[] sResult = ifNotSet;

		try
		{
			Object obj = m_prop.get(sName);
			sResult = (String[]) ( (obj == null) ? ifNotSet : obj);
		} catch (Exception e)
		{
			sResult = ifNotSet;
		}

		return sResult;
	}

	/**
	 * Get stored image
	 * @param sName
	 * @param ifNotSet
	 * @return
	 */
	public Image get(String sName, Image ifNotSet)
	{
		Image sResult = ifNotSet;

		try
		{
			Object obj = m_prop.get(sName);
			sResult = (Image) ( (obj == null) ? ifNotSet : obj);
		} catch (Exception e)
		{
			sResult = ifNotSet;
		}

		return sResult;
	}

	/**
	 * Get stored string
	 * @param sName
	 * @param ifNotSet
	 * @return
	 */
	public String get(String sName, String ifNotSet)
	{
		String sResult = ifNotSet;

		try
		{
			// Any stored type is returned as its toString() text. A missing key throws and falls
			// back to the default.
			sResult = m_prop.get(sName).toString();
		} catch (Exception e)
		{
			sResult = ifNotSet;
		}

		return sResult;
	}

	/**
	 * Retrieve config
	 * @param sName
	 * @param ifNotSet
	 * @return
	 */
	public boolean get(String sName, boolean ifNotSet)
	{
		boolean result = ifNotSet;

		try
		{
			result = ( (Boolean) m_prop.get(sName)).booleanValue();
		} catch (Exception e)
		{
			result = ifNotSet;
		}

		return result;
	}

	public long get(String sName, long ifNotSet)
	{
		long result = ifNotSet;

		try
		{
			result = ( (Long) m_prop.get(sName)).longValue();
		} catch (Exception e)
		{
			result = ifNotSet;
		}

		return result;
	}

	/**
	 * Retrieve config
	 * @param sName
	 * @param ifNotSet
	 * @return
	 */
	public int get(String sName, int ifNotSet)
	{
		int result = ifNotSet;

		try
		{
			result = ( (Integer) m_prop.get(sName)).intValue();
		} catch (Exception e)
		{
			result = ifNotSet;
		}

		return result;
	}

	/**
	 * Get all configs
	 * @return
	 */
	public Properties getConfigs()
	{
		return m_prop;
	}

	/**
	 * Replace all configs
	 * @param prop
	 */
	private void setConfig(Properties prop)
	{
		m_prop = prop;
	}

	/**
	 * Clone the configuration
	 */
	@Override
	public Object clone()
	{
		TestConfig conf = new TestConfig(m_desc);
		Properties prop = new Properties();

		Properties orig = getConfigs();

		Enumeration enumX = orig.keys();

		while (enumX.hasMoreElements())
		{
			Object obj = enumX.nextElement();
			prop.put(obj, orig.get(obj));
		}

		conf.setConfig(prop);

		return conf;
	}
}
