package torberel;

import java.awt.Color;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The definition of a map: its image (a picture or a metafile), the rectangle
 * of the world it shows, the zooms it may be shown at, the colour of the route
 * lines and, for a map that is not of the world, the rules that place addresses on it.
 * <p>
 * lat1/lat2 are the top and bottom edges counted southwards (a latitude north is
 * negative, as LatLonEntry enters it), lon1/lon2 the left and right edges.
 * <p>
 * Saved form (one line of mapspecs.db, see toString):
 * id,name,imageFile,isWorldMap,isSystem,lat1,lat2,lon1,lon2,zooms,lineColour,rules
 * with the texts URL-encoded, the zooms separated by spaces, the colour as 8 hex
 * digits (ARGB, empty for none) and the rules in the form MapPointsRules saves.
 */
public class MapSpec implements Cloneable {

	public String			id;
	public String			name;
	public File				imageFile;
	public boolean			isWorldMap;
	public boolean			isSystem;
	public double			lat1, lat2, lon1, lon2;
	public double[]			zooms;
	public Color			lineColour;
	public MapPointsRules	rules;

	private static long		g_lastId;

	public MapSpec(String id, String name, File imageFile, boolean isWorldMap,
			double lat1, double lat2, double lon1, double lon2,
			double[] zooms, Color lineColour, MapPointsRules rules, boolean isSystem) {
		this.id			= id;
		this.name		= name;
		this.imageFile	= imageFile;
		this.isWorldMap	= isWorldMap;
		this.lat1		= lat1;
		this.lat2		= lat2;
		this.lon1		= lon1;
		this.lon2		= lon2;
		this.zooms		= zooms;
		this.lineColour	= lineColour;
		this.rules		= rules;
		this.isSystem	= isSystem;
	}

	/**
	 * Reads a map from its saved form (toString). A line that doesn't parse
	 * leaves every field unset (name null).
	 */
	public MapSpec(String s) {
		// The limit -1 keeps trailing empty fields, so a line whose colour or rules field is empty
		// still splits into 12 parts. Without it, such a line would split short and be refused.
		String[] a = s.split(",", -1);
		// A wrong field count returns with every field at its default, so name stays null.
		if (a.length != 12) {
			return;
		}
		try {
			// An empty zooms field splits to one empty string, which parseDouble refuses, so a
			// readable map has at least one zoom.
			String[] z = a[9].split(" ");
			double[] zs = new double[z.length];
			for (int i = 0; i < z.length; i++) {
				zs[i] = Double.parseDouble(z[i]);
			}
			// Long.parseLong is used because an alpha of 0x80 or more exceeds int range. For
			// example, "ff0000ff" is 4278190335, and the int cast keeps its low 32 bits.
			Color colour = a[10].length() > 0 ? new Color((int)Long.parseLong(a[10], 16), true) : null;
			// The numbers are parsed into locals first, so a bad one throws before any field is
			// assigned.
			double la1 = Double.parseDouble(a[5]);
			double la2 = Double.parseDouble(a[6]);
			double lo1 = Double.parseDouble(a[7]);
			double lo2 = Double.parseDouble(a[8]);

			id			= decode(a[0]);
			name		= decode(a[1]);
			imageFile	= new File(decode(a[2]));
			// Any text but "true" in any case reads as false without an error.
			isWorldMap	= Boolean.valueOf(a[3]).booleanValue();
			isSystem	= Boolean.valueOf(a[4]).booleanValue();
			lat1		= la1;
			lat2		= la2;
			lon1		= lo1;
			lon2		= lo2;
			zooms		= zs;
			lineColour	= colour;
			rules		= new MapPointsRules(a[11]);
		}
		catch (RuntimeException e) {
			// A null name marks the line as unreadable.
			id = null;
			name = null;
		}
	}

	/**
	 * @return a new id for a user map
	 */
	public static synchronized String generateId() {
		// Ids strictly increase even if two calls fall in the same millisecond or the clock goes
		// back. For example, 1000 ms gives "urs".
		long l = System.currentTimeMillis();
		if (l <= g_lastId) {
			l = g_lastId + 1;
		}
		g_lastId = l;
		return "u" + Long.toString(l, 36);
	}

	/**
	 * A copy whose zooms and rules can be changed apart from this one's.
	 */
	public MapSpec clone() throws CloneNotSupportedException {
		MapSpec ms = (MapSpec)super.clone();
		ms.zooms = zooms != null ? zooms.clone() : null;
		// Rules are rebuilt from their saved form so the copy shares no state with this one.
		// imageFile and lineColour are immutable and stay shared.
		ms.rules = rules != null ? new MapPointsRules(rules.toString()) : null;
		return ms;
	}

	/**
	 * The saved form, read back by MapSpec(String).
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// URL-encoding turns a comma into %2C, so a comma in a text cannot split the line. This
		// needs id, name, imageFile and zooms to be set.
		sb.append(encode(id)).append(',');
		sb.append(encode(name)).append(',');
		sb.append(encode(imageFile.getPath())).append(',');
		sb.append(isWorldMap).append(',');
		sb.append(isSystem).append(',');
		sb.append(lat1).append(',').append(lat2).append(',');
		sb.append(lon1).append(',').append(lon2).append(',');
		for (int i = 0; i < zooms.length; i++) {
			sb.append(i > 0 ? " " : "").append(zooms[i]);
		}
		sb.append(',');
		if (lineColour != null) {
			// The mask drops the sign an alpha of 0x80 or more gives getRGB. Padding makes 8
			// digits, so opaque-less blue "ff" is written as "000000ff".
			String hex = Long.toHexString(lineColour.getRGB() & 0xFFFFFFFFL);
			sb.append("00000000".substring(hex.length())).append(hex);
		}
		sb.append(',');
		sb.append(rules != null ? rules.toString() : "");
		return sb.toString();
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
