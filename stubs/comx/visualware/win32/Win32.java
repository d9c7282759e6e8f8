// Stand-in for the native Windows library comx.visualware.win32.Win32 (JNI: ping engine, reverse DNS,
// MAC address, drive serial, ShellExecute, registry; not available here). Exists on every OS; what the
// JVM can do is done with the JVM, the rest reports "unknown"/"not available"; a registry read fails as the
// missing native library's call does.
package comx.visualware.win32;

import java.awt.Desktop;
import java.io.File;
import java.net.InetAddress;
import java.net.URI;

public class Win32
{
	/**
	 * Whether the JVM is a 64-bit one.
	 */
	public static final boolean is64Bit = System.getProperty("os.arch", "").indexOf("64") >= 0;

	/**
	 * @return the 48-bit MAC address, 0 = unknown
	 */
	public static long getEthernetAddress()
	{
		return 0;
	}

	/**
	 * @param drive 'a' to 'z'
	 * @return the volume serial number, 0 = unknown
	 */
	public static int getDriveSerial(char drive)
	{
		return 0;
	}

	/**
	 * Shows a URL in the desktop's browser, where there is one.
	 */
	public static void launchBrowser(String url)
	{
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url));
		}
		catch (Exception e)
		{
			System.out.println("launchBrowser: " + e);
		}
	}

	/**
	 * Opens a file, folder or URL with the desktop, where there is one.
	 */
	public static void shellOpen(String pathOrUrl)
	{
		try
		{
			if (!Desktop.isDesktopSupported())
				return;
			if (pathOrUrl.indexOf("://") > 0 || pathOrUrl.startsWith("mailto:"))
				launchBrowser(pathOrUrl);
			else if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
				Desktop.getDesktop().open(new File(pathOrUrl));
		}
		catch (Exception e)
		{
			System.out.println("shellOpen: " + e);
		}
	}

	/**
	 * Launches a program elevated (Windows Vista): not available.
	 */
	public static void LB(String exe, String params)
	{
	}

	/**
	 * @return null when the native ping engine is ready, else an error text: it never is here
	 *         (off Windows, pings go to the ping engine process)
	 */
	public static String pingInit()
	{
		return "native ping engine not available";
	}

	/**
	 * Native ping of an address (never reached, see pingInit).
	 * 
	 * @return "ip=..,res=..,ms=..,ttl=.." ; empty here (every value unknown)
	 */
	public static String AJ(int addr, int ttl, int timeoutMs, String data, int id, int protocol, int port)
	{
		return "";
	}

	/**
	 * Native ping of a host name (never reached, see pingInit).
	 * 
	 * @return "ip=..,res=..,ms=..,ttl=.." ; empty here (every value unknown)
	 */
	public static String AJ(String host, int ttl, int timeoutMs, String data, int id, int port)
	{
		return "";
	}

	/**
	 * Reverse lookup through the JVM resolver.
	 * 
	 * @return the host name, or null when there is none
	 */
	public static String rdns(String ip)
	{
		try
		{
			InetAddress addr = InetAddress.getByName(ip);
			String name = addr.getCanonicalHostName();
			return name.equals(ip) || name.equals(addr.getHostAddress()) ? null : name;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Reads a registry value (called by reflection). There is no registry here: the call fails as it does
	 * where the native library is missing.
	 */
	public static String regQuery(int hkey, String subKey, String valueName)
	{
		throw new UnsatisfiedLinkError("regQuery: no Windows registry here");
	}
}
