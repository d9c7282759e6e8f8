/*
 * Works out a UTC offset in hours for a GeoObject and expresses it relative to one of the fixed
 * zones listed in zoneNames. loadTimezones must run first: it reads a data file once into the
 * static zoneTable, mapping each code either to an offset string or to polygons that each carry an
 * offset string. resolveOffset chooses the entry by country code, or by "us-" plus the place key's
 * state, and returns 1000 when nothing parses. forGeoObject subtracts the zoneOffsets entry
 * selected by Settings.getUnusedInt(), and toString prints the result as ±HH:MM.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;

import java.awt.Polygon;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TimezoneOffset
{

  /**
   * Sentinel for an unresolved offset, compared against doubles in resolveOffset, forGeoObject,
   * the constructor and toString.
   */
  private static int unknownOffset = 1000;
  private static Hashtable zoneTable;

  private static String zoneNames[] =
    {
      "GMT (Greenwich Mean Time) / WET (Western European Time)",

      "GMT-01:00 WAT (West Africa Time)",
      "GMT-02:00 AT  (Azores)",
      "GMT-03:00 BST (Brazil Standard Time), GST (Greenland Standard Time)",
      "GMT-04:00 AST (Atlantic Standard Time)",
      "GMT-05:00 EST (Eastern Standard Time)",
      "GMT-06:00 CST (Central Standard Time)",
      "GMT-07:00 MST (Mountain Standard Time)",
      "GMT-08:00 PST (Pacific Standard Time)",
      "GMT-09:00 YST (Yukon Standard Time)",
      "GMT-10:00 AHST (Alaska-Hawaii Standard Time)",
      "GMT-11:00 NT (Nome Time)",
      "GMT-12:00 IDLW (International Date Line West)",
      "GMT+01:00 CET (Central European Time) / MET (Middle European Time)",
      "GMT+02:00 EET (Eastern European Time) / Russian Zone 1",
      "GMT+03:00 BT  (Baghdad Time) / Russia Zone 2",
      "GMT+04:00 ZP4 (Russia Zone 3)",
      "GMT+05:00 ZP5 (Russia Zone 4)",
      "GMT+05:30 IST (Indian Standard)",
      "GMT+06:00 ZP6 (Russia Zone 5)",
      "GMT+07:00 WAST (West Australian Standard)",
      "GMT+08:00 CCT (China Coast Time) / Russian Zone 7",
      "GMT+09:00 JST (Japan Standard /  Russian Zone 8)",
      "GMT+10:00 EAST (East Australian Standard) / Russia Zone 9",
      "GMT+11:00 AESST (Australia Eastern Summer Standard)",
      "GMT+12:00 NZT (New Zealand Time)",

    };

  /**
   * Built during class initialisation from zoneNames, so it must stay declared after zoneNames;
   * entry 0 stays 0.0.
   */
  private final static double zoneOffsets[] = loadOffsets();
  
  private static String zoneNotes[] =
    {
    "Includes countries England, Ireland, Portugal, Iceland and Morocco",
    };
  
  private double offset;

  public static int getZoneCount()
  {
    return zoneNames.length;
  }
  
  public static String getZoneName(int item)
  {
    try { return zoneNames[item]; }
    catch(Exception e) { return ""; }
  }

  public static String getZoneNote(int item)
  {
    // zoneNotes has a single entry, so every index past 0 falls into the catch and returns "".
    try { return zoneNotes[item]; }
    catch(Exception e) { return ""; }
  }
  
  private static double[] loadOffsets()
  {
    double offsets[] = new double[getZoneCount()];
    for (int lp = 1; lp < offsets.length; lp++)
    {
      try
      {
        // substring(3) drops "GMT", and '-' is not a delimiter. "GMT-05:00 EST" gives -5 + 0/60 =
        // -5.0, and "GMT+05:30 IST" gives 5 + 30/60 = 5.5.
        StringTokenizer parse = new StringTokenizer(getZoneName(lp).substring(3), ":+ ");
        String hours = parse.nextToken();
        String mins = parse.nextToken();
        offsets[lp] = Integer.parseInt(hours) + Integer.parseInt(mins) / 60.0;
      }
      catch (Exception e)
      {
        // A name that fails to parse leaves its entry at 0.0.
        System.out.println("ERR:TZ#" + lp);
      }
    }
    return offsets;
  }

  public static TimezoneOffset forGeoObject(GeoObject geo)
  { 
    // Returns null when nothing resolves; otherwise Settings.getUnusedInt() must lie in
    // 0..getZoneCount()-1 to index zoneOffsets.
    double resolved = resolveOffset(geo);
    if (resolved != unknownOffset)
    { 
      int unusedInt = Settings.getUnusedInt();
      return new TimezoneOffset(resolved, unusedInt); 
    }
    // no matching data found
    return null; 
  }

  public static void loadTimezones(String path)
  {
    // Loads only once, so later calls with another path are ignored.
    if (zoneTable != null)
      return;

    String content[] = readFileLines(new File(path, getDataFileName()).toString());

    zoneTable = new Hashtable();

    for (int lp = 0; lp < content.length; lp++)
    {
      String line = content[lp];

      StringTokenizer parse = new StringTokenizer(line, ":");

      // Two tokens ("cc:offset") store a plain offset string, more than two store one polygon per
      // further block, and single-token lines are skipped.
      if (parse.countTokens() == 2)
      {
        String cc = parse.nextToken();
        String offset = parse.nextToken();
        zoneTable.put(cc, offset);
      }
      else if (parse.countTokens() > 2)
      {
        String cc = parse.nextToken();

        Hashtable polygons = new Hashtable();

        while (parse.hasMoreTokens())
        {
          String block = parse.nextToken();
          // first entry holds the offset after a one-character prefix,
          // the remaining entries are coordinate pairs
          StringTokenizer latLons = new StringTokenizer(block, ",");

          Polygon polygon = new Polygon();
          // The first item, minus its first character, is the offset, and the rest are integer x,y
          // pairs. For example, "p-5,1,2,3,4" gives offset "-5" and points (1,2) and (3,4).
          String offset = latLons.nextToken().substring(1);
          while (latLons.hasMoreTokens())
          {
            try
            {
              polygon.addPoint(
                Integer.parseInt(latLons.nextToken()),
                Integer.parseInt(latLons.nextToken()));
            } 
            catch (Exception e)
            {
              // A bad pair is reported and the polygon keeps the points added so far.
              System.out.println("Error parsing timezone line : " + line);
            }
          }
          polygons.put(polygon, offset);
        }
        zoneTable.put(cc, polygons);
      }
    }
  }

  private static String[] readFileLines(String fileName)
  {
    String content = FileStore.readText(fileName);
    return MiscUtil.decodeAll(content);
  }

  private static String getDataFileName()
  {
    return "timezones.txt+";
  }

  private static String lookupPolygon(GeoObject geo, Hashtable polygons)
  {
    Enumeration e = polygons.keys();

    // x is taken from element 1 and y from element 0 of getLatLon(), rounded; with no coordinates,
    // the point (0,0) is tested.
    int lat = (int) (geo.getLatLon() != null ? Math.round(geo.getLatLon()[1]) : 0);
    int lon = (int) (geo.getLatLon() != null ? Math.round(geo.getLatLon()[0]) : 0);

    // Is this point inside any of the polygons in this country?
    while (e.hasMoreElements())
    {
      Polygon p = (Polygon) e.nextElement();
      // Hashtable key order is unspecified, so with overlapping polygons it is not fixed which
      // offset is returned.
      if (p.contains(lat, lon))
      {
        return (String) polygons.get(p);
      }
    }
    // no match found
    return null;
  }

  // Return the state abbreviation in the place key
  private static String getStateFromPlaceKey(GeoObject geo)
  {
    String state = null;
    String key = geo.getPlaceKey();
    if (key != null)
    {
      int d = key.indexOf("-");
      // Takes the text after the first '-': "xx-ny" gives "ny", and a key without '-' gives null.
      state = (d != -1) ? key.substring(d + 1, key.length()) : null;
    }
    return state;
  }

  private static boolean hasOverride(GeoObject geo)
  {
    return false;
  }

  private static double resolveOffset(GeoObject geo)
  {
    String cc = geo.getCC();

    String tz = null;

    // The state path runs when hasOverride is true or the country code is null; otherwise the
    // country entry decides.
    if (hasOverride(geo) || cc == null)
    {
      String state = getStateFromPlaceKey(geo);

      if (state != null)
        tz = (String) zoneTable.get("us-" + state);
    }

    else // no overrides present
    {
      Object item = zoneTable.get(cc);

      if (item != null && (item instanceof String))
        tz = (String) item;

      else if (item != null && (item instanceof Hashtable))
        tz = lookupPolygon(geo, (Hashtable) item);
    }
    
   double offset = unknownOffset;
    // A null or non-numeric tz makes Double.valueOf throw, which leaves the 1000 sentinel in
    // place.
    try { offset = Double.valueOf(tz).doubleValue(); }
    catch(Exception e)
    {}
    return offset;
  }

  private TimezoneOffset(double resolved, int unusedInt)
  {
    // A resolved value of 5.5 with index 5 (GMT-05:00, offset -5.0) stores 10.5.
    this.offset =
      resolved == unknownOffset
      ? resolved
      : resolved -
      zoneOffsets[unusedInt];
  }

  private String twoDigits(int in)
  {
    return (in < 10 ? "0" : "") + in;
  }

  public String toString()
  {
    // The unknown sentinel prints an empty string and zero prints "*".
    if (this.offset == unknownOffset)
      return "";
    else if (this.offset != 0)
    {
      int hours = (int) Math.abs(this.offset);
      // Minutes are truncated, not rounded: -3.5 gives 3 hours and 30 minutes and prints "-03:30".
      int mins = (int) ((Math.abs(this.offset) - hours) * 60.0);
      return (this.offset < 0 ? "-" : "+") +
        twoDigits(hours) +
        ":" +
        twoDigits(mins);
    }
    else
      return "*";

  }

}
