/*
 * Reports and changes whether a browser extension is registered on Windows. getState() reads three
 * registry values through a reflectively called regQuery and folds them into a state code, which
 * isPossible() and isInstalled() interpret. install() runs the registration step or its reverse,
 * and does nothing off Windows.
 */
package torberel;

import com.pelvetro.util.PlatformInfo;

import comx.visualware.win32.Win32;

import java.lang.reflect.Method;

import jobfuscate.ClassForName;

public class IEExtensionInstaller {
	/**
	 * Windows predefined registry root handles, passed to regQuery as its first argument.
	 */
	public final static int HKEY_CLASSES_ROOT = 0x80000000;
	public final static int HKEY_CURRENT_USER = 0x80000001;
	public final static int HKEY_LOCAL_MACHINE = 0x80000002;
	public final static int HKEY_USERS = 0x80000003;
	public final static int HKEY_PERFORMANCE_DATA = 0x80000004;
	public final static int HKEY_CURRENT_CONFIG = 0x80000005;
	public final static int HKEY_DYN_DATA = 0x80000006;
		
	public static void newInstallation() {
		install(true);
	}
	
	public static int getState() {
		try {
			Method m;
			// Calling Win32 by name means a class that cannot be loaded ends in the catch below,
			// giving 0.
			Class c = ClassForName.forName("comx.visualware.win32.Win32");
			m = c.getMethod("regQuery", new Class[] { Integer.TYPE, String.class, String.class });
			
			// Check that CLSID exists
			Object s = m.invoke(null, new Object[] { new Integer(HKEY_CLASSES_ROOT),
				"CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}", "" });
			// 0xea (234) means absent or only partly registered; all three lookups must return
			// non-null to reach 0xeb (235).
			if(s == null) return 0xea;  // not installed
			
			// Check that IE knows about CLSID
			s = m.invoke(null, new Object[] { new Integer(HKEY_LOCAL_MACHINE), 
				"SOFTWARE\\Classes\\CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}", "" });
			if(s == null) {
				return 0xea;
			}
			
			// Check that IE is configured to use extension
			s = m.invoke(null, new Object[] { new Integer(HKEY_LOCAL_MACHINE), "SOFTWARE\\Microsoft\\Internet " + (char)69 + "xplorer\\" + (char)69 + "xtensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}", "CLSID" });
			if(s == null) {
				return 0xea;
			}
			
			return 0xeb; // fully installed
		} catch(Throwable e) {
		}
		
		return 0;
	}

	public static boolean isPossible(int state) {
		// Only 234 and 235 count; 0 from a failed lookup means the state could not be read.
		if(state != 234 && state != 235) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isInstalled(int state) {
		return state == 235;
	}

	private static String getFilename() {
		return "vrie.exe";
	}
	
	private static int runInstallerCommand(String param) {
		int r = -1;
		
		if(PlatformInfo.isWindows()) {
			// A case-insensitive match on the OS name chooses Win32.LB with the file name and
			// parameter; other Windows versions call vrie.install, passing true only for /install.
			boolean vista = PlatformInfo.getOsName().toLowerCase().indexOf("vista") >= 0;
			
			try {
				if(vista) {
					Win32.LB(getFilename(), param);
				} else {
					vrie.install("/install".equals(param));
				}
			} catch(Exception e) {
				// Failures are printed and not rethrown, so install() never reports them.
				System.out.println(getFilename() + ": " + e);
			}
		}
		
		return r;
	}

	public static void install(boolean yes) {
		runInstallerCommand(yes ? "/install" : "/uninstall");
	}
}
