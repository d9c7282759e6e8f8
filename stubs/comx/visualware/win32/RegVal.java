// Stand-in for the native Windows registry helper comx.visualware.win32.RegVal (JNI library,
// not available here). There is no registry: install/uninstall change nothing and nothing is installed.
package comx.visualware.win32;

public class RegVal
{
	private int m_hkey;
	private String m_subKey;
	private String m_valueName;
	private String m_value;

	/**
	 * @param hkey the hive, e.g. 0x80000000 HKEY_CLASSES_ROOT, 0x80000002 HKEY_LOCAL_MACHINE
	 * @param valueName "" for the key's default value
	 */
	public RegVal(int hkey, String subKey, String valueName, String value)
	{
		m_hkey = hkey;
		m_subKey = subKey;
		m_valueName = valueName;
		m_value = value;
	}

	/**
	 * Writes the values into the registry (none here).
	 */
	public static void install(RegVal[] vals)
	{
	}

	/**
	 * Removes the values from the registry (none here).
	 */
	public static void uninstall(RegVal[] vals)
	{
	}

	/**
	 * @return whether every value is in the registry: never, there is no registry
	 */
	public static boolean isInstalled(RegVal[] vals)
	{
		return false;
	}
}
