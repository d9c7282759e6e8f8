/*
 * Registers or removes a browser extension on Windows. A fixed table of registry values declares
 * an in-process COM server backed by vrie.dll in the working directory, writes the same class
 * entries under both the classes root and the machine-wide software classes key, and adds a menu
 * item and toolbar button to Internet Explorer pointing at that class. install writes or deletes
 * every entry, then reads the registry back and reports the result.
 */
package torberel;

import comx.visualware.win32.RegVal;

public class vrie 
{
	/**
	 * Read once at class load; the DLL and icon paths in the table are built from it with a
	 * Windows separator.
	 */
	static final private String path = System.getProperty("user.dir") + "\\";
	// Hive 0x80000000 is HKEY_CLASSES_ROOT, 0x80000002 is HKEY_LOCAL_MACHINE
	static final private RegVal vals[] = 
	{
		new RegVal(0x80000000,"CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}","","vrie"),
		new RegVal(0x80000000,"CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\InprocServer32","",path+"vrie.dll"),
		new RegVal(0x80000000,"CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\InprocServer32","ThreadingModel","Apartment"),
		new RegVal(0x80000000,"CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\ProgID","","TorbeRel.vrie.1"),
		new RegVal(0x80000000,"CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\TypeLib","","{8C85E2E1-9FD6-11D5-B770-504D54C10000}"),
		new RegVal(0x80000000,"CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\VersionIndependentProgID","","TorbeRel.vrie"),
		new RegVal(0x80000002,"SOFTWARE\\Classes\\CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}","","vrie"),
		new RegVal(0x80000002,"SOFTWARE\\Classes\\CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\InprocServer32","",path+"vrie.dll"),
		new RegVal(0x80000002,"SOFTWARE\\Classes\\CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\InprocServer32","ThreadingModel","Apartment"),
		new RegVal(0x80000002,"SOFTWARE\\Classes\\CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\ProgID","","TorbeRel.vrie.1"),
		new RegVal(0x80000002,"SOFTWARE\\Classes\\CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\TypeLib","","{8C85E2E1-9FD6-11D5-B770-504D54C10000}"),
		new RegVal(0x80000002,"SOFTWARE\\Classes\\CLSID\\{8C85E2EE-9FD6-11D5-B770-504D54C10000}\\VersionIndependentProgID","","TorbeRel.vrie"),
		new RegVal(0x80000002,"SOFTWARE\\Microsoft\\Internet Explorer\\Extensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}","CLSID","{1FBA04EE-3024-11D2-8F1F-0000F87ABD16}"),
		new RegVal(0x80000002,"SOFTWARE\\Microsoft\\Internet Explorer\\Extensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}","ClsidExtension","{8C85E2EE-9FD6-11D5-B770-504D54C10000}"),
		new RegVal(0x80000002,"SOFTWARE\\Microsoft\\Internet Explorer\\Extensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}","MenuText","TorbeRel Trace"),
		new RegVal(0x80000002,"SOFTWARE\\Microsoft\\Internet Explorer\\Extensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}","MenuStatusBar","Performs a TorbeRel trace on the current URL"),
		new RegVal(0x80000002,"SOFTWARE\\Microsoft\\Internet Explorer\\Extensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}","ButtonText","Trace"),
		new RegVal(0x80000002,"SOFTWARE\\Microsoft\\Internet Explorer\\Extensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}","Default Visible","Yes"),
		new RegVal(0x80000002,"SOFTWARE\\Microsoft\\Internet Explorer\\Extensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}","Icon",path+"images\\vrgs.ico"),
		new RegVal(0x80000002,"SOFTWARE\\Microsoft\\Internet Explorer\\Extensions\\{04849C74-016E-4a43-8AA5-1F01DE57F4A1}","HotIcon",path+"images\\vr.ico")
	};
	
	/**
	 * When enable is true every entry in vals is written, otherwise every entry is removed; the
	 * result comes from reading the registry back, not from the install or uninstall call.
	 */
	static public int install(boolean enable)
	{
		if (enable)
		{
			RegVal.install(vals);
		}
		else
		{
			RegVal.uninstall(vals);
		}
		
		// Checking afterwards means a write or delete that did not take effect shows up in the
		// printed line and the return value.
		boolean b = RegVal.isInstalled(vals);
		
		System.out.println("IE Integration Installed: "+(b?"Yes":"No"));
		
		// Returns 235 when the entries are present afterwards and 234 otherwise, whatever enable
		// was; a failed uninstall therefore still returns 235.
		return b ? 235 : 234;
	}
}
