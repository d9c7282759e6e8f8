package torberel.dbupdate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torberel.GeoObject;
import torberel.PlaceLookup;

/**
 * The places known to the location lookup (the database's place list and the user's own places),
 * by key, with the countries and US states by name.
 * Keys: a country is its code ("us", "uk"), a US state "us-" and its code ("us-ca"),
 * a US city its name and state code ("san jose-ca"), other cities the country code and name ("uk-london").
 */
public class Places {
	private static Hashtable m_places    = new Hashtable();	// placekey -> Place
	private static Hashtable m_countries = new Hashtable();	// country name -> placekey
	private static Hashtable m_usStates  = new Hashtable();	// state name -> placekey

	/** Reads the places from the place lookup (reload that first to see new places) */
	public static synchronized void load() {
		Hashtable places = new Hashtable();
		Hashtable countries = new Hashtable();
		Hashtable states = new Hashtable();
		GeoObject go[] = PlaceLookup.getAllPlaces();
		for (int i = 0; i < go.length; i++) {
			if (go[i] == null || go[i].getPlaceKey() == null || go[i].getDescription() == null)
				continue;
			Place p = new Place(go[i].getPlaceKey(), go[i].getDescription());
			places.put(p.placekey, p);
			if (p.isCountry())
				countries.put(p.country, p.placekey);
			else if (p.placekey.startsWith("us-") && p.placekey.length() == 5)
				states.put(p.placename, p.placekey);
		}
		m_places = places;
		m_countries = countries;
		m_usStates = states;
	}

	public static Enumeration getCountries() { return m_countries.keys(); }
	public static int getNumCountries()      { return m_countries.size(); }
	public static Enumeration getUSStates()  { return m_usStates.keys(); }
	public static int getNumUSStates()       { return m_usStates.size(); }

	public static Place getPlace(String placekey) {
		return (placekey == null) ? null : (Place) m_places.get(placekey);
	}

	static String getCountryKey(String country) {
		return (country == null) ? null : (String) m_countries.get(country);
	}
	static String getUSStateKey(String state) {
		return (state == null) ? null : (String) m_usStates.get(state);
	}

	/** The places that lie in the country, the country itself left out */
	static Vector getPlacesIn(String country) {
		Vector v = new Vector();
		for (Enumeration e = m_places.elements(); e.hasMoreElements(); ) {
			Place p = (Place) e.nextElement();
			if (!p.isCountry() && p.country.equals(country))
				v.addElement(p);
		}
		return v;
	}
} /* class Places */
