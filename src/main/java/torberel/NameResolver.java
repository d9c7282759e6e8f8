package torberel;

import com.pelvetro.io.FileStore;

import comx.visualware.win32.Win32;

import java.io.File;
import java.util.Hashtable;

/**
 * A means of getting the reverse DNS name for the IP address using Win32 API.
 */
public class NameResolver
{
	/**
	 * Maps an IP to its name, or to the string "null" for a lookup that failed.
	 */
	private static Hashtable nameCache = new Hashtable();
	
	public static void lookupNameAsync(String sIP, IPToName$IPToNameLookup lookup)
	{
		new IPToName$IPToNameThread(sIP, lookup);
	}

	/**
	 * Returns a single <i>friendly name</i> associated with the given <code>sIP</code> argument
	 * or <code>null</code> if the name lookup could not resolve a name. Previously looked up 
	 * addresses are answered from the in-memory cache.
	 */
	public static String lookupName(String sIP)
	{
		String sName = (String) nameCache.get(sIP);

		if (sName == null) {
			sName = Win32.rdns(sIP);
			
			// A literal "null" result from rdns is treated as no name.
			if ("null".equals(sName))
				sName = null;
			
			if (sName != null) {
				nameCache.put(sIP, sName);
				storeName(sIP, sName);
			}
			else {
				// Failures are kept only in memory and never written to a file, so they are
				// retried after loadCache.
				nameCache.put(sIP, "null"); // remember failed lookups
			}
		}
		else if ("null".equals(sName)) {
			return null;
		}

		return sName;
	}
	
	/**
	 * Writes the resolved name to the cache file for this IP address.
	 */
	private static void storeName(String sIP, String val)
	{
		File fRDNS = cacheFile(sIP);
		
		FileStore.writeString(fRDNS.toString(), val);
	}

	/**
	 * Replaces the memory cache with the file contents; empty files are skipped.
	 */
	public static synchronized void loadCache()
	{
		nameCache.clear();
		
		File fTextCache = new File(Boot.rdnsCacheDir());
		String[] asChildren = fTextCache.list();
		
		if (asChildren == null)
			return;

		for (int i = 0; i < asChildren.length; i++) {
			String sName = FileStore.readString(new File(fTextCache, asChildren[i]).toString());

			if (null != sName && sName.length() > 0)
				nameCache.put(stripExtension(asChildren[i]), sName);
		}
	}
	
	private static String stripExtension(String sFileName)
	{
		// Expects every file in the directory to end with the four-character ".txt" that cacheFile
		// adds.
		return sFileName.substring(0, sFileName.length() - 4); // strip .txt
	}

	/**
	 * Returns the text cache file object for the given <code>sIP</code> address,
	 * named after the address with a ".txt" extension.
	 */
	private static File cacheFile(String sIP)
	{
		final File fRDNSCache = new File(cacheDirectory(), sIP + ".txt");
		return fRDNSCache;
	}
	
	private static File cacheDirectory()
	{
		return new File(Boot.rdnsCacheDir());
	}
}
