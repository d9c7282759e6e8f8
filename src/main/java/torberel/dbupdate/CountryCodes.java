/*
 * Keeps a table from country codes to country names, read from countrycodes.txt in the data
 * directory. It offers a lookup by code and a reverse search by name, and reboot must run before
 * either returns anything.
 */
package torberel.dbupdate;

import com.pelvetro.io.FileStore;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import torberel.Boot;

public class CountryCodes {
	private static Hashtable m_ccToCountry = new Hashtable(100);

	/**
	 * Each line "code:name" splits at its first colon, so "fr:France" maps "fr" to "France". Lines
	 * with no colon, a leading colon or a trailing colon are skipped, and a repeated code keeps
	 * its last line. The new table replaces the old one only once it is fully built, and it stays
	 * empty if readLines returns null.
	 */
	public static void reboot() { 
		String dataFilename = (new File(Boot.dataDir(), "countrycodes.txt")).toString();
		String sa[] = FileStore.readLines(dataFilename);
		Hashtable ht = new Hashtable(100);
		if (sa != null)
		for (int i = 0; i < sa.length; i++) {
			int sc = sa[i].indexOf(':');
			if (sc > 0 && sc < sa[i].length()-1)
				ht.put(sa[i].substring(0,sc), sa[i].substring(sc+1));
		}
		m_ccToCountry = ht;
	}
	
	public static String getCountryFor(String cc) {
		return (String) m_ccToCountry.get(cc);
	}
    /**
     * Linear scan over all entries. When several codes share one name, the one returned depends on
     * Hashtable order, and a null country throws NullPointerException.
     */
    public static String getCCFor(String country) {
        for (Enumeration i = m_ccToCountry.keys(); i.hasMoreElements(); ) {
            String s = (String) i.nextElement();
            if (country.equals((String) m_ccToCountry.get(s)))
                return s;
        }
        return null;
    }
} /* class CountryCodes */
