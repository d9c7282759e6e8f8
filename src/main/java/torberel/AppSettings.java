/*
 * Keeps application settings in a static Properties table that is loaded on first use from
 * startup.ini in the boot save directory. Every getter and setter goes through that table. Each
 * setter writes the whole file again while autoSave is on. After writing, save reads the file back
 * and rewrites its lines in sorted order. Booleans are stored as "yes" or "no" and longs as
 * decimal text. I/O and parse errors are swallowed, so callers get defaults or an empty table
 * instead.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 *  Maintained in the format key=value\n in startup.ini
 */
 
public class AppSettings
{
	/**
	 * Null until first access; load assigns a fresh table before reading, so after any getter or
	 * setter it is non-null even when the file is missing.
	 */
	private static Properties properties = null;
	/**
	 * While true, every setter rewrites the file at once; turning it off lets a caller batch
	 * changes and call save itself.
	 */
	private static boolean    autoSave   = true;
	
	
	private static String getValue(String name, String defaultVal)
	{
		if(properties == null)
			load();
		
		return properties.getProperty(name, defaultVal);
	}
	
	
	public static long getLong(String name, long defaultVal)
	{
		long val = defaultVal;
		
		// A missing key yields null, and parsing null throws, so missing and malformed values both
		// fall back to defaultVal; e.g. "12x" returns defaultVal.
		try { val = Long.parseLong(getValue(name, null)); } catch(Exception e) { }

		return val;
	}


	public static boolean getBoolean(String keyName, boolean defaultVal)
	{
		String val = getString(keyName);
		
		// Only the exact text "yes" reads as true; "no", "Yes" or any other stored text is false,
		// and defaultVal applies only when the key is absent.
		if(val != null)
			return val.equals("yes");
		
		return defaultVal;
	}
	
	
	public static String getString(String keyName)
	{
		return getString(keyName, null);
	}
	
	
	public static String getString(String keyName, String defaultVal)
	{
		return getValue(keyName, defaultVal);
	}
	
	
	public static void setBoolean(String keyName, boolean val)
	{
		setString(keyName, (val ? "yes" : "no"));
	}
	
	
	protected AppSettings()
	{
	}
	
	
	public static void setLong(String keyName, long val)
	{
		setString(keyName, Long.toString(val));
	}


	public static void setString(String keyName, String val)
	{
		if(properties == null)
			load();

		// Passing null deletes the key, so later reads return the caller's default.
		if(val != null)
			properties.put(keyName, val);
		else
			properties.remove(keyName);
		
		if(autoSave)
			save();
	}

	
	public static void load()
	{
		try
		{
			properties = new Properties();
			
			BufferedInputStream in = FileStore.bufferedStream(new FileInputStream(getFilePath()));
			
			properties.load(in);
			in.close();
		}
		catch(Exception exc)
		{
		}
	}
	
	
	public static void setAutoSave(boolean val)
	{
		autoSave = val;
	}
	
	
	public static void save()
	{
		try
		{
			String          filename = getFilePath();
			FileOutputStream out     = new FileOutputStream(filename);
	
			properties.save(out, null);
			out.close();
			
			// sort file
			
			String[] lines = FileStore.readLines(filename);
			// If the file cannot be read back, the unsorted file written above is kept.
			if(lines == null)
				return;

			FileStore.writeLines(filename, MiscUtil.sortStrings(lines));
		}
		catch(Exception e)
		{
		}
	}


	private static String getFilePath()
    {
		return new File(Boot.saveDir(), "startup.ini").toString();
    }
}
