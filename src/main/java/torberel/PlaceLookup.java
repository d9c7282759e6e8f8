/*
 * Resolves location strings to GeoObjects through a table keyed by place name, whose values hold a
 * colon-separated code and name. The table is filled from the shipped geo data lines and then from
 * the user's places file, with later entries overriding earlier ones; reload swaps in a freshly
 * built table. findPlace first looks for a US-style hyphenated key or a ZIP entry, then for a
 * country-prefixed key built from the words of each location part. If nothing is found, it retries
 * with the host's two-letter top-level domain as the country.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import torberel.dbupdate.UserDatabase;

public class PlaceLookup {

	private static Hashtable places = new Hashtable();

	public static void reload() {places = loadPlaces();}
	public static boolean containsPlace(String krey) {
		if(places.get(krey) != null) return true;
		return false;
	}

	public static GeoObject getPlace(String krey) {
		String u = (String) places.get(krey);
		if (u != null) {
			int t = u.indexOf(":");
			if (t >= 0) {
				String countryCode = u.substring(0, t).trim();
				String country_org = u.substring(t+1).trim();
				return new GeoObject(krey, countryCode, country_org);
			}
		}
		return null;
	}
	
	/**
	 * Each non-empty line is split on '#' and ':'. A line with two tokens keeps the whole line as
	 * its value, a line with three stores the second and third tokens joined by a colon, and any
	 * other line is skipped. Example: "us-ny#us:New York" maps us-ny to "us:New York". Any
	 * exception silently ends loading for that source.
	 */
	private static void loadEntries(Hashtable places, String[] ftbData, String name){
		int loadedCount=0;
		int replaceCount=0;
		try {
			for (int i = 0; i < ftbData.length; i++) {
				String line = ftbData[i];
				if (line != null && line.length() > 0) {
					StringTokenizer x = new StringTokenizer(line, "#:");
					int n = x.countTokens();
					if (n == 2 || n == 3) {
						if(places.put(x.nextToken(), n == 2 ? line : (x.nextToken() + ":" + x.nextToken())) !=null) replaceCount++;
						else loadedCount++;
					} 
				}
			}
		} catch (Exception e) {}

		if(loadedCount>0||replaceCount>0) System.out.println(name+" loaded ("+loadedCount+" added, "+replaceCount+" replaced)");			
	}
	/**
	 * Builds a new table instead of changing the shared one; user places load second, so they
	 * replace shipped entries that have the same key.
	 */
	private static Hashtable loadPlaces() {
		String name = "places.txt";
		Hashtable places = new Hashtable();
		String fftbl = GeoDataLoader.getDbFileName()+":"+name;
		String ftbData[] = GeoDataLoader.getLines();
		loadEntries(places,ftbData,fftbl);
		
		// user db
		fftbl = UserDatabase.USERPLACES.toString();			
		ftbData = FileStore.readLines(fftbl);
		loadEntries(places,ftbData,fftbl);
		
		return places;
	}

	public static GeoObject findPlace(String dn[], String country, String host) {
		GeoObject E = findPlaceInCountry(dn, country);
		if (E == null && host != null) {
			// Takes the text after the last dot, or the whole host if there is no dot; only a
			// two-letter result is tried as a country.
			int d = host.lastIndexOf('.') + 1;
			String tld = host.substring(d);
			if (tld.length() == 2) E = findPlaceInCountry(dn, tld);
		}
		return E;
	}

	private static GeoObject findPlaceInCountry(String dn[], String country) {
		String cc = country != null ? country : guessCountryCode(dn);
		// With no known country, or with us, each part is scanned from last to first. A part whose
		// hyphen sits three from the end is tried as a key, e.g. "Springfield-IL" becomes
		// "springfield-il". Otherwise a part that starts with five digits and a space is kept as a
		// ZIP and a name; the earliest such part in the array wins.
		if (cc == null || cc.equals("us")) {
			String zip = null;
			String th_name = null;
			for (int i = (dn).length - 1; i >= 0; i--) {
				String a = dn[i].trim();
				int k = a.length();
				if (k > 3 && a.indexOf('-') == k - 3 && containsPlace(a.toLowerCase())) {
					GeoObject E = getPlace(a.toLowerCase());
					E.setAuthoritative(false);
					return E;
				} else {
					try {
						if (a.indexOf(' ') == 5) {
							String digits = a.substring(0, 5);
							Integer.parseInt(digits);
							zip = digits;
							th_name = a.substring(6);
						}
					} catch (Exception exception) {}
				}
			}

			if (zip != null && th_name != null) return new GeoObject(zip, null, th_name);
		}
		return findCityInCountry(dn, cc);
	}

	/**
	 * A two-letter first part is taken as the code itself. Otherwise the last part is looked up
	 * whole, then by its final word split on space, comma or colon. An empty array returns null.
	 */
	private static String guessCountryCode(String location[]) {
		int k = location.length;
		String country_abbr;
		if (k > 0) {
			if (location[0].length() == 2)
				country_abbr = location[0].toLowerCase();
			else
			if ((country_abbr = CountryCodes.getCountryCode(location[k - 1])) != null) {
				;
			}
			else {
				country_abbr = null;
				
				StringTokenizer st = new StringTokenizer(location[k-1]," ,:");
				while(st.hasMoreTokens()) country_abbr=st.nextToken();
				if(country_abbr != null) country_abbr = CountryCodes.getCountryCode(country_abbr);
				else country_abbr = null;
			}
		}
		else return null;
		return country_abbr;
	}

	private static GeoObject findCityInCountry(String dn[], String country) {
		String g;
		String thirdPart;
		if (dn == null || country == null) return null;
		try{
			g = country.toLowerCase();
			// Keys use uk, so gb is mapped to it.
			if (g.equals("gb")) g = "uk";
			dn = moveLeadingPopToEnd(dn);		

			// Parts are scanned from last to first. Within a part, each word v is tried as "cc-v"
			// and then joined to the previous word with dots removed, e.g. "new york" under us
			// tries us-new, us-york and then us-newyork.
			for (int i = (dn).length - 1; i >= 0; i--) {
				String a = dn[i].trim().toLowerCase();
				thirdPart = "";
				StringTokenizer u = new StringTokenizer(a, " ,:");
				while (u.hasMoreTokens()) {
					String v = u.nextToken();
					a = g + "-" + v;
					boolean f = containsPlace(a);
					if (!f) {
						a = g + "-" + thirdPart + v;
						a = MiscUtil.removeChar(a,'.');
						f = containsPlace(a);
					}
					thirdPart = v;
					if (f) {
						GeoObject u2 = getPlace(a);
						u2.setAuthoritative(false);
						return u2;
					}
				}
			}
			// If no city matches, the bare country code is tried as a key.
			if (containsPlace(g)) {
				GeoObject e2 = getPlace(g);
				e2.setAuthoritative(false);
				return e2;
			}
			else return null;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * A first part starting with "pop " is moved to the end, so the backward scan checks it first.
	 */
	private static String[] moveLeadingPopToEnd(String dn[]) {
		if (dn == null || (dn).length <= 1 || !dn[0].toLowerCase().startsWith("pop ")) return dn;

		String dns[] = new String[dn.length];
		System.arraycopy(dn, 1, dns, 0, dns.length - 1);
		
		dns[dns.length - 1] = dn[0];

		return dns;
	}

	/**
	 * Builds one GeoObject for each key in the shared table; a value with no colon gives a null
	 * element.
	 */
	public static GeoObject[] getAllPlaces() {
		loadPlaces();
		int ls = places.size();
		GeoObject go[] = new GeoObject[ls];
		Enumeration en = places.keys();
		for(int i=0;i<ls;i++) go[i] = getPlace((String)en.nextElement());
		return go;
	}
}
