package torberel.dbupdate;

/**
 * A place of the location database. Its description reads "name, country"
 * ("San Jose, California, USA"); a country's description is just its name.
 */
public class Place {
	public String placekey;
	public String placename;
	public String country;

	public Place(String placekey, String description) {
		this.placekey = placekey;
		int c = description.lastIndexOf(',');
		placename = (c < 0) ? description.trim() : description.substring(0, c).trim();
		country   = (c < 0) ? placename : description.substring(c+1).trim();
	}

	public boolean isCountry() { return placekey.indexOf('-') < 0; }
} /* class Place */
