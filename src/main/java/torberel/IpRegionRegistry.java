package torberel;

import com.pelvetro.geo.LatLon;
import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyVector;

import java.awt.Point;
import java.io.File;
import java.util.StringTokenizer;

/**
 * Class IpRegionRegistry  uses mapping of IP address to geographical regions
 * (actually regional IP address registries, which are roughly geographic).
 *
 * The actual region names are RIR region names.
 *
 */
public class IpRegionRegistry {
  private static final String loadErrorMessage = "Failed to load iptonet.txt+";

  // tag for local networks
  public static String localNetTag = ResourceStrings.getString ("netisplocal");

  // Private static variables
  private static long [] rangeStarts;
  /**
   * Parallel arrays sorted by range start, filled by loadIpMap, which returns null on success and
   * loadErrorMessage on any exception.
   */
  private static long [] rangeEnds;
  private static int  [] rangeRegions;

  /**
   * A tag's position here becomes its region code, so the order must match the REGION_ constants,
   * with "private" as REGION_UNKNOWN.
   */
  public static final String [] registryNames =  {
     "private", "arin", "ripe", "apnic", "lacnic", "afrinic"       
  };

  public static final int REGION_UNKNOWN = 0;
  public static final int REGION_ARIN    = 1;
  public static final int REGION_RIPE    = 2;
  public static final int REGION_APNIC   = 3;
  public static final int REGION_LACNIC  = 4;
  public static final int REGION_AFRINIC = 5;
  public static final int REGION_OTHER   = 6;

  public static final int REGION_LOCAL   = 100;   // dummy region

  // Geographic position used for each registry region
  private static final Point [] regionCenters = {
    new Point ( 45,  -100),    // ARIN
    new Point ( 47,    10),    // RIPE
    new Point (  0,   105),    // APNIC
    new Point (-10,   -60),    // LACNIC
    new Point ( 10,    20),    // AFRINIC
  };

  /**
   * This and regionCenters are indexed by region code minus one, ARIN first.
   */
  private static final String [] regionLabels = new String [] {
    "[America]",
    "[Europe]",
    "[Asia / Pacific]",
    "[South America]",
    "[Africa]",
  };

  /**
   * Find IPmap entry for given IP.
   */
  public static int findRegionIndex (long ip) {
    // binary search through ranges
     int start = 0, end = rangeStarts.length - 1;
     // Requires rangeStarts sorted with no overlapping ranges. An address in a gap, or any address
     // when the table is empty, gives -1.
     while ( start <= end ) {
     int mid = (start + end) / 2;
     if ( ip < rangeStarts[mid] )
        end = mid - 1;
     else if ( ip <= rangeEnds[mid] )
        return (rangeRegions[mid]);
     else
        start = mid + 1;
     }
     return (-1);
  }

  /**
   * Whois server based on region.
   */
  public static String whoisServer (int regionIndex) {
     // REGION_OTHER and unmatched codes such as -1 get ARIN; REGION_UNKNOWN has no server.
     switch (regionIndex) {
	 case IpRegionRegistry.REGION_ARIN: return "whois.arin.net";
	 case IpRegionRegistry.REGION_RIPE: return "whois.ripe.net";
	 case IpRegionRegistry.REGION_APNIC: return "whois.apnic.net";
	 case IpRegionRegistry.REGION_LACNIC: return "whois.lacnic.net";
	 case IpRegionRegistry.REGION_AFRINIC: return "whois.afrinic.net";
	 case IpRegionRegistry.REGION_UNKNOWN: return null;
	 default: return "whois.arin.net";
	 }
  }

  /**
   * Locate IP address, and return geo object.
   */
  public static GeoObject locate (String sIP) {
     if ( sIP == null )
        return (null);
     // Any exception, including use before the table is loaded, gives null.
     try {
	long ip = parseIp (sIP);
        int regionIndex = findRegionIndex (ip);
        // parseIp gives 0 for a malformed address and no loaded range starts at 0, so such input
        // falls through to ARIN like any unmatched address.
        if ( regionIndex == REGION_UNKNOWN || regionIndex == REGION_LOCAL )
           return (null);

	// set to ARIN region
        if ( regionIndex == -1 )
	    regionIndex = REGION_ARIN;

        // get center of registry region
        LatLon latlon = new LatLon (regionCenters[regionIndex-1].x,
          regionCenters[regionIndex-1].y);
    
        // create geo object with label [region] representing pos
        GeoObject geo = new GeoObject (regionLabels[regionIndex-1],
          latlon.lat, latlon.lon, false);
        return (geo);
        }

    catch (Exception e) {           
    }
     
     return (null);
  }

  /**
   * Load IPmap entries.
   */
  private static String loadIpMap (String [] lines, MyVector tags) {
      try {
	// Text after ';' is a comment.
	lines = MiscUtil.substringsBefore (lines, ';'); 

	// collect valid entries
	int numLines = lines.length;
	long [] lstarts = new long [numLines]; 
	long [] lends = new long  [numLines];
	int [] lregions = new int [numLines];	
	int size = 0;
	for (int i = 0; i < numLines; i++) {
	    String line = lines[i];          
	    // Lines take the form start-end,tag. Lines that don't split into three tokens, such as
	    // blank ones, are skipped without a message.
	    StringTokenizer strTok = new StringTokenizer(line,"-,");
	    if ( strTok.countTokens() == 3 ) {
	       long start =  parseIp (strTok.nextToken().trim());
	       long end =    parseIp (strTok.nextToken().trim ());
               int tagIndex =      tags.indexOf (strTok.nextToken().trim());
	       // start > 0 drops starts parseIp rejected, since it returns 0 for them. start < end
	       // drops single-address and reversed ranges, and unknown tags give -1.
	       if ( start > 0 && start < end && tagIndex >= 0 ) {
                  lstarts[size] = start;  
		  lends[size] = end;
		  lregions[size] = tagIndex;
		  size++;
		  }
	       else
		  System.out.println ("IPMap problem: " + line);
	       }         
	    }
	
	// Truncate arrays 
	lstarts = MiscUtil.resizeArray (lstarts, size); 
	lends = MiscUtil.resizeArray (lends, size); 
	lregions = MiscUtil.resizeArray (lregions, size); 

	// create string version sorted by ip
        String [] ss = new String [size];
	for (int i = 0; i < ss.length; i++)
           ss[i] = MiscUtil.padZeros (lstarts[i], 10);
	int [] indices = MiscUtil.sortedIndices (ss);

	// recreate sorted with arrays
	rangeStarts = new long [size];
    	rangeEnds = new long  [size];
    	rangeRegions = new int [size];
	// Overlaps are only reported; the entries are still kept.
	for (int i = 0; i < size; i++) {     
	    rangeStarts[i] = lstarts[indices[i]];
	    rangeEnds[i] = lends[indices[i]];
	    rangeRegions[i] = lregions[indices[i]];

            // DEBUG
            if ( i > 0 && rangeStarts[i] < rangeEnds[i-1] )  
	       System.out.println( "  **IMAP:ERR " + ipToString (rangeStarts[i])+"<"+ipToString (rangeEnds[i-1]));
             }

	System.out.println ("Using " + size + " ipmap entries");
	return (null);
	}

      catch (Exception e) {
        return (loadErrorMessage);
        }
      }

  /**
   *  return ip as dotted string.
   */
  public static String ipToString (long ip) {
    // e.g. 3232235777 gives 192.168.1.1.
    long b4 = ip & 0xff;
    long b3 = (ip >> 8) & 0xff;
    long b2 = (ip >> 16) & 0xff;
    long b1 = (ip >> 24) & 0xff;
    return (b1 +"."+b2+"."+b3+"."+b4);
    }


  /**
   *  return ip as long value
   */
  public static long parseIp (String ip) {
     return (parseIp (ip, true));
     }
 
  /**
   *  Parse an IP address which, unless requireFull is true, can have partial
   *  address.
   */
  public static long parseIp (String ip, boolean requireFull) {
    boolean doShift = false;
    long b1 = 0;
    long b2 = 0;
    long b3 = 0;
    long b4 = 0;
    try {
       // Delimiters come back as tokens, so a full a.b.c.d gives exactly 7.
       StringTokenizer dots = new StringTokenizer (ip, ".", true);
       int len = dots.countTokens();
       b1 = Integer.parseInt (dots.nextToken());
       dots.nextToken();
       b2 = Integer.parseInt (dots.nextToken());
       dots.nextToken();
       b3 = Integer.parseInt (dots.nextToken());
       dots.nextToken();
       b4 = Integer.parseInt (dots.nextToken());
       doShift = (len == 7);   // full address
       }
    catch (Exception e) {
       }

    // With requireFull false, missing trailing parts stay 0, e.g. "10.1" gives 10.1.0.0. With it
    // true, anything but four parts gives 0.
    if ( !requireFull | doShift )
       return ((b1 << 24) | (b2 << 16) | (b3 << 8) | b4);
    else
       return (0);
    }

  /** 
   *  Load mappings of IP ranges to registries. 
   * 
   *  Assumes directory files reside in given dir. 
   */ 
  public static String loadFromDirectory (String dir) { 
    // read ip-to-net mapping file: 
   String tablepath = new File (dir, "iptonet.txt+").toString(); 
   String [] ipRegionLines = MiscUtil.decodeAll (FileStore.readFile(tablepath));      
   return (IpRegionRegistry.loadIpMap (ipRegionLines, new MyVector (registryNames))); 
   }   
}
