/*
 * Answers platform questions by case-insensitive substring tests on the os.name, os.arch and
 * java.vendor system properties, reading any missing property as "Unknown". Combined checks yield
 * a per-platform file-name suffix, a one-letter OS code and a shell path. getParentPid runs that
 * shell to read a process id. getFullVersion appends a build number found through reflection when
 * isMicrosoftJvm holds.
 */
package com.pelvetro.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

import jobfuscate.ClassForName;

/**
    Platform information
 */
public class PlatformInfo
{
	private PlatformInfo()
	{
	}

	public static String getPlatformSuffix()
	{
		// Tests run in this order and the first match wins. Windows gets an empty suffix and an
		// unrecognised platform gets null, which callers must handle.
		if (isWindows())
		{
			return "";
		}
		else if (isSolarisX86())
		{
			return ".Solaris.x86";
		}
		else if (isSolarisSparc())
		{
			return ".Solaris.sparc";
		}
		else if (isLinuxX86())
		{
			return ".Linux.x86";
		}
		else if (isFreeBSDX86())
		{
			return ".FreeBSD.x86";
		}
		else if (isMacPpc())
		{
			return ".Mac.ppc";
		}
		else if (isMacX86())
		{
			return ".Mac.x86";
		}
		else
		{
			return null;
		}
	}

	public static String getParentPid()
	{
		BufferedReader br		= null;
		String	pid	= null;
		String sh = getShell();

		if (sh == null)
		{
			return null;
		}

		// In a shell started by this process, $PPID is this process's id, so that id is returned
		// as a string. Returns null on an unsupported platform or on any failure.
		String cmds[] = {sh, "-c", "echo $PPID"};

		try
		{
			Process p = Runtime.getRuntime().exec(cmds);

			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Reads only the first output line and does not wait for the process.
			pid = br.readLine();
		}
		catch (Exception e)
		{
			// Nothing
		}
		finally
		{
			try
			{
				br.close();
			}
			catch (Exception e)
			{
			}
		}

		return pid;
	}

	public static String getShell()
	{
		// Only Solaris and Linux get a shell, so other Unix-like systems get no parent pid.
		if (isSolaris())
		{
			return "/bin/ksh";
		}
		else if (isLinux())
		{
			return "/bin/bash";
		}
		else
		{
			return null;
		}
	}

	private static String getBuildIncrement()
	{
		if (isMicrosoftJvm())
		{
			try
			{
				// Looks the class up by name; any Throwable, including a missing class or method,
				// yields null.
				Class vc = ClassForName.forName("com.ms.util.SystemVersionManager");

				if (vc == null)
				{
					return null;
				}

				Method method = vc.getMethod("getVMVersion");
				// getVMVersion is static, so it is invoked with a null target; the Properties it
				// returns supply the BuildIncrement entry.
				Properties p = (Properties) method.invoke(null, null);

				return p.getProperty("BuildIncrement");
			}
			catch (Throwable t)
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public static boolean isUnixLike()
	{
		if (isSolaris() || isLinux() || isFreeBSD() || isMac())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isFreeBSD()
	{
		if (getOsNameLowerCase().indexOf("freebsd") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isFreeBSDX86()
	{
		if (isFreeBSD() && isX86())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isX86()
	{
		// Matches any arch containing "86", such as "x86", "i386" or "x86_64".
		if (getArchLowerCase().indexOf("86") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isLinux()
	{
		if (getOsNameLowerCase().indexOf("linux") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isLinuxX86()
	{
		if (isLinux() && isX86())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isMac()
	{
		// Only names containing "mac os x" count, so other Mac OS names are not recognised.
		if (getOsNameLowerCase().indexOf("mac os x") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isMacPpc()
	{
		if (isMac() && isPpc())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isMacX86()
	{
		if (isMac() && isX86())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isMicrosoftJvm()
	{
		if (getVendor().toLowerCase().indexOf("microsoft") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isPpc()
	{
		if (getArchLowerCase().indexOf("ppc") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isSolaris()
	{
		String os = getOsNameLowerCase();

		if (os.indexOf("solaris") >= 0 || os.indexOf("sunos") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isSolarisX86()
	{
		if (isSolaris() && isX86())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isSolarisSparc()
	{
		if (isSolaris() && isSparc())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isSparc()
	{
		if (getArchLowerCase().indexOf("sparc") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isWindows()
	{
		if (getOsNameLowerCase().indexOf("windows") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static String getVendor()
	{
		return getSystemProperty("java.vendor");
	}

	public static String getVersion()
	{
		return getSystemProperty("java.version");
	}

	public static String getFullVersion()
	{
		String inc = getBuildIncrement();

		// Gives the version, a space and the increment, or the version alone when no increment is
		// found.
		return getVersion() + (inc != null ? " " + inc : "");
	}

	public static String getArch()
	{
		return getSystemProperty("os.arch");
	}

	private static String getArchLowerCase()
	{
		return getArch().toLowerCase();
	}

	public static String getOsName()
	{
		return getSystemProperty("os.name");
	}

	private static String getOsNameLowerCase()
	{
		return getOsName().toLowerCase();
	}

	public static String getOsVersion()
	{
		return getSystemProperty("os.version");
	}

	public static String getOsCode()
	{
		String s;

		// Checked in this order, with "Z" for anything unrecognised.
		if (isWindows())
		{
			s = "W";
		}
		else if (isSolaris())
		{
			s = "S";
		}
		else if (isLinux())
		{
			s = "L";
		}
		else if (isFreeBSD())
		{
			s = "F";
		}
		else if (isMac())
		{
			s = "M";
		}
		else
		{
			s = "Z";
		}

		return s;
	}

	private static String getSystemProperty(String which)
	{
		// The "Unknown" default keeps the lowercase helpers from failing on a missing property,
		// and it matches none of the substring tests.
		return System.getProperty(which, "Unknown");
	}
}
