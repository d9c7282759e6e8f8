/*
 * Reads a line-based database file into records grouped by a domain key, then resolves raw IPs or
 * host names to GeoObject places through those records. Lookups find nothing until loadDatabase
 * has run; the same pass also picks up a home place key from a line starting with HOMELOCATION. A
 * lookup takes the first matching record, fetches its place from PlaceLookup, attaches coordinates
 * read from the user geo file (cached per place key in coordCache), and marks the place
 * authoritative. getHomeLocation resolves the home key on first use and keeps the result.
 */
package torberel;

import com.pelvetro.io.FileStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import torberel.dbupdate.UserDatabase;

public class GeoLocator2
{
	private static final File databaseFile = UserDatabase.DBFILE;
	private static final String HOME_LOCATION_KEY = "HOMELOCATION";

	/**
	 * Place key to a two-element {lat, lon} array; cleared on every reload so coordinates are read
	 * again from the file.
	 */
	private static Hashtable coordCache = new Hashtable();
	/**
	 * Domain key to a Vector of DatabaseRecord in file order; replaced as a whole only after a
	 * full read, so lookups see either the old table or the new one.
	 */
	private static Hashtable recordsByDomain = new Hashtable();
	private static String homePlaceKey = "";
	private static GeoObject homeGeoObject = null;

	/**
	 * Any exception ends the load silently and leaves the previous recordsByDomain in place,
	 * although coordCache and the home fields have already been reset.
	 */
	public static synchronized void loadDatabase()
	{
		try
		{
			coordCache.clear();
			homePlaceKey = ""; homeGeoObject = null;
			// Initial capacity is one slot per ten bytes of the file.
			Hashtable tmpdb = new Hashtable((int)(databaseFile.length() / 10L));
			DataInputStream str = new DataInputStream(new FileInputStream(databaseFile));
			String line;
			while ((line = str.readLine()) != null)
			{
				if (line.startsWith(HOME_LOCATION_KEY))
				{
					// The line must be longer than the key plus one separator character;
					// everything after that character becomes the key, e.g. "HOMELOCATION=xyz"
					// gives "xyz".
					if (line.length() > HOME_LOCATION_KEY.length() + 1)
					{
						homePlaceKey = line.substring(HOME_LOCATION_KEY.length() + 1);
						// Dropping the resolved object makes getHomeLocation look the new key up
						// again.
						homeGeoObject = null;
					}
				}
				else
				{
					DatabaseRecord rec = new DatabaseRecord(line);
					Vector dblist = (Vector)tmpdb.get(rec.domain);
					if (dblist == null)
					{
						dblist = new Vector();
						tmpdb.put(rec.domain, dblist);
					}
					dblist.addElement(rec);
				}
			}
			str.close();
			recordsByDomain = tmpdb;
		}
		catch (Exception e) { }
	}


	/**
	 * Only the first record whose CIDR range contains ip is used; if PlaceLookup has no place for
	 * it, null is returned without trying later records.
	 */
	public static GeoObject lookupRawIp(String ip)
	{
		Vector dblist = (Vector)recordsByDomain.get("RAWIP");
		if (dblist == null)
			return null;
		for (Enumeration e = dblist.elements(); e.hasMoreElements(); )
		{
			DatabaseRecord rec = (DatabaseRecord)e.nextElement();
			if (!new CIDR(rec.string).isIn(ip))
				continue;
			GeoObject p = PlaceLookup.getPlace(rec.placekey);
			if (p == null)
				return null;
			double coord[] = getPlaceCoords(rec.placekey);
			if (coord != null)
				p.setLatLon(coord[0], coord[1]);
			p.setAuthoritative(true);
			return p;
		}
		return null;
	}


	/**
	 * Tries each suffix after a dot as a key, longest first; the part before it is the query. For
	 * "a.b.com" it tries key "b.com" with query "a.", then key "com" with query "a.b.", and stops
	 * when no dot is left. The full name is never a key, and a name with no dot returns null at
	 * once.
	 */
	public static GeoObject lookupByDomain(String domain)
	{
		int lastDomainSeparator = -1;
		String candidateDomainSegment = domain;
		int domainLength = domain.length();
		while ((lastDomainSeparator = 1 + lastDomainSeparator + candidateDomainSegment.indexOf('.')) != domainLength - 1 - candidateDomainSegment.length())
		{
			candidateDomainSegment = domain.substring(lastDomainSeparator + 1);
			Vector dblist = (Vector)recordsByDomain.get(candidateDomainSegment);
			if (dblist == null)
				continue;
			String query = domain.substring(0, lastDomainSeparator + 1);
			for (Enumeration e = dblist.elements(); e.hasMoreElements(); )
			{
				DatabaseRecord rec = (DatabaseRecord)e.nextElement();
				// A record matches when its string appears anywhere in the query prefix.
				if (query.indexOf(rec.string) < 0)
					continue;
				GeoObject p = PlaceLookup.getPlace(rec.placekey);
				if (p == null)
					return null;
				double coord[] = getPlaceCoords(rec.placekey);
				if (coord != null)
					p.setLatLon(coord[0], coord[1]);
				p.setAuthoritative(true);
				return p;
			}
		}
		return null;
	}


	/**
	 * On a cache miss, reads the whole USERGEO file and uses the first trimmed line that starts
	 * with placeKey, taking its second and third comma-separated fields as latitude and longitude.
	 * A read or parse failure, or no match, returns null and caches nothing, so the next call
	 * reads the file again.
	 */
	private static double[] getPlaceCoords(String placeKey)
	{
		double coord[] = (double[])coordCache.get(placeKey);
		if (coord != null)
			return coord;
		try
		{
			String lines[] = FileStore.readLines(UserDatabase.USERGEO.toString());
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				if (!line.startsWith(placeKey))
					continue;
				StringTokenizer st = new StringTokenizer(line, ",");
				st.nextToken();
				String lat = st.nextToken();
				String lon = st.nextToken();
				coord = new double[2];
				coord[0] = GeoObject.toLatLonNumber(lat);
				coord[1] = GeoObject.toLatLonNumber(lon);
				coordCache.put(placeKey, coord);
				return coord;
			}

		}
		catch (Exception e) { }
		return null;
	}


	public static GeoObject getHomeLocation()
	{
		// A null result is not remembered, so a missing place is looked up again on every call.
		if (homeGeoObject != null)
			return homeGeoObject;
		if (homePlaceKey == null)
			return null;
		homeGeoObject = PlaceLookup.getPlace(homePlaceKey);
		if (homeGeoObject != null)
		{
			double coord[] = getPlaceCoords(homeGeoObject.getPlaceKey());
			if (coord != null)
				homeGeoObject.setLatLon(coord[0], coord[1]);
		}
		return homeGeoObject;
	}

}
