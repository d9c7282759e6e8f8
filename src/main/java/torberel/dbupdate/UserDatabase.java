package torberel.dbupdate;

import com.pelvetro.io.FileStore;

import java.io.File;
import java.util.Vector;

import torberel.Boot;

/**
 * The user's own location records, kept in the data directory:
 * DBFILE      one record a line, "domain,substring,placekey" or "RAWIP,cidr,placekey",
 *             and the home location as "HOMELOCATION=placekey";
 * USERPLACES  the user's cities, "placekey:Description" (read by PlaceLookup with the database's places);
 * USERGEO     their coordinates, "placekey,lat,lon" (lat/lon as 37.3n, 121.9w).
 * Every change is written at once and the geolocation reloaded.
 */
public class UserDatabase {
	public static final File DBFILE     = new File(Boot.dataDir(), "user.db");
	public static final File USERGEO    = new File(Boot.dataDir(), "usergeo.txt");
	public static final File USERPLACES = new File(Boot.dataDir(), "userplaces.txt");

	private static final String HOMELOCATION = "HOMELOCATION";

	private static Vector m_records = new Vector();
	private static String m_homePlacekey = null;

	public static synchronized void load() {
		Vector records = new Vector();
		String home = null;
		String sa[] = FileStore.readLines(DBFILE.toString());
		for (int i = 0; sa != null && i < sa.length; i++) {
			if (sa[i].startsWith(HOMELOCATION)) {
				if (sa[i].length() > HOMELOCATION.length() + 1)
					home = sa[i].substring(HOMELOCATION.length() + 1);
			} else {
				DatabaseRecord r = new DatabaseRecord(sa[i]);
				if (r.domain != null)
					records.addElement(r);
			}
		}
		m_records = records;
		m_homePlacekey = home;
	}

	public static Vector getRecords() { return m_records; }

	public static synchronized void add(DatabaseRecord rcd) {
		if (rcd.placekey == null || m_records.contains(rcd))
			return;
		m_records.addElement(rcd);
		save();
		if (DatabaseUpdater.getInstance() != null)
			DatabaseUpdater.addRecord(rcd);
	}

	/** Removes the record shown as s (its toString()) in the IP or the naming convention list */
	public static synchronized void remove(String s, boolean bIsIp) {
		for (int i = 0; i < m_records.size(); i++) {
			DatabaseRecord r = (DatabaseRecord) m_records.elementAt(i);
			if (r.isIP() == bIsIp && s.equals(r.toString())) {
				m_records.removeElementAt(i);
				save();
				return;
			}
		}
	}

	public static String getHomeLocation() { return m_homePlacekey; }

	/** Sets the place all local traces begin from; null for none */
	public static synchronized void setHomeLocation(String placekey) {
		m_homePlacekey = placekey;
		save();
	}

	/**
	 * Adds a city the user named in a country (and for the USA a state) given by name,
	 * georef its coordinates ("37.3n,121.9w"). A city of the same key is replaced.
	 */
	public static synchronized void addCity(String name, String country, String state, String georef) {
		String countryKey = Places.getCountryKey(country);
		if (name == null || countryKey == null || georef == null)
			return;
		name = name.trim();
		if (name.length() == 0 || name.indexOf('#') >= 0 || name.indexOf(':') >= 0 || name.indexOf(',') >= 0)
			return;
		String placekey, description;
		if ("us".equals(countryKey)) {
			String stateKey = Places.getUSStateKey(state);
			if (stateKey == null)
				return;
			placekey = name.toLowerCase() + stateKey.substring(2);
			description = name + ", " + state + ", " + country;
		} else {
			placekey = countryKey + "-" + name.toLowerCase();
			description = name + ", " + country;
		}
		replaceLine(USERPLACES, placekey + ":", placekey + ":" + description);
		replaceLine(USERGEO, placekey + ",", placekey + "," + georef);
		Boot.refreshAll();
		Places.load();
	}

	private static void replaceLine(File f, String prefix, String line) {
		String sa[] = FileStore.readLines(f.toString());
		Vector v = new Vector();
		for (int i = 0; sa != null && i < sa.length; i++)
			if (!sa[i].startsWith(prefix) && sa[i].length() > 0)
				v.addElement(sa[i]);
		v.addElement(line);
		writeLines(f, v);
	}

	private static void save() {
		Vector v = new Vector();
		if (m_homePlacekey != null)
			v.addElement(HOMELOCATION + "=" + m_homePlacekey);
		for (int i = 0; i < m_records.size(); i++)
			v.addElement(((DatabaseRecord) m_records.elementAt(i)).toParsableString());
		writeLines(DBFILE, v);
		Boot.refreshAll();
	}

	private static void writeLines(File f, Vector v) {
		String sa[] = new String[v.size()];
		v.copyInto(sa);
		FileStore.writeLines(f.toString(), sa);
	}
} /* class UserDatabase */
