package torberel;

import com.pelvetro.io.RandomAccessByteArray;
import com.pelvetro.util.MiscUtil;

import java.util.StringTokenizer;

/**
 * Lookups and data representing places. An instance can optionally represent a
 * precise location-based (GEO) entity, or a simple textual description.
 */
public class GeoObject
{
	/**
	 * Has no key, redirect or description, so isAuthoritative() is false.
	 */
	public static final GeoObject NULLGEO = new GeoObject(null, null, null);
    private String m_placeKey, m_redirect;
    private double[] m_latLon;
    private String m_description;
    private boolean m_bHaveGotLatLon = false;
    private boolean m_bAuthoritative;
    /**
     * Only the text-only constructor clears this.
     */
    private boolean m_bFullGeo = true;
    
    /**
     * Creates a geographic object from a place key, redirect key and description. No attempt is made 
     * to get the latitude and longitude of the GEO object at this point.
     */
    public GeoObject(String itemKey, String redirect, String description)
    {
        m_placeKey = itemKey;
        m_redirect = redirect;
        m_description = description;
        // Authoritative unless the description is wrapped in parentheses at both ends: "(Atlanta)"
        // gives false, "Atlanta" or "(Atlanta" gives true, and null gives false.
        m_bAuthoritative = m_description != null && (! m_description.endsWith(")") || ! m_description.startsWith("("));
    }
        
    /**
     * Builds a geographic object with a given lat/lon.
     */
    public GeoObject(String buildLocationName, double lat, double lon, boolean bAuthoritative)
    {
        m_latLon = new double[] {lat, lon};
        m_bHaveGotLatLon = true;
        m_description = buildLocationName;
        m_bAuthoritative = bAuthoritative;
    }
    
    /**
     * Builds a "not really" geographic (GEO) object, but only a textual place description,
     * which does not provide GEO latitude/longitude.
     */
    public GeoObject(String buildLocationName)
    {
        m_description = buildLocationName;
        m_bFullGeo = false;
    }

    /**
     * Returns the latitude and longitude for this location, or <code>null</code> if it could 
     * not be found in the data file.
     * The lookup that may be made in this call is deferred until the first
     * invocation of this method.
     */
    public synchronized double[] getLatLon()
    {
        // The lookup runs at most once; a null result is cached too, because the flag is set
        // either way. setLatLon also sets the flag, so a supplied value is never overwritten by a
        // lookup.
        if (! m_bHaveGotLatLon) {
            byte[] baSortedCoords = GeoDataLoader.getGraphData(); 
            RandomAccessByteArray raba = baSortedCoords == null ? null : new RandomAccessByteArray(baSortedCoords);
            // A redirect takes precedence over the place key as the lookup key.
            m_latLon = findInFile(GeoDataLoader.getDbFileName(), raba, m_redirect == null ? m_placeKey : m_redirect);
            m_bHaveGotLatLon = true;
        }
        
        return m_latLon;
    }
    
    /**
     * Returns the raw location key for this location.
     */
    public String getPlaceKey()
    {
        return m_placeKey;
    }
    
    /**
     * Returns the redirect key, or <code>null</code>.
     * Note that if this value is not <code>null</code>, it is used instead of the place key
     * for the coordinate lookup.
     */
    public String getRedirect()
    {
        return m_redirect;
    }
    
    /**
     * Returns the descriptive text of this location.
     */
    public String getDescription()
    {
        return m_description;
    }
    
    /** Returns <code>true</code> if this object is a full GEO object rather than only a textual description */
    public boolean isFullGeo()
    {
        return m_bFullGeo;
    }
    
    public String getCC()
    {
        return null;
    }
    
    public String getShortName()
    {
        // Text before the first comma, trimmed: "Atlanta, GA" gives "Atlanta". Without a comma the
        // whole description is returned.
        int comma = m_description == null ? -1 : m_description.indexOf(",");
        return comma < 0 ? m_description : m_description.substring(0, comma).trim();
    }
    
    public boolean isAuthoritative()
    {
        return m_bAuthoritative;
    }
    
    public void setLatLon(double lat, double lon)
    {
        m_bHaveGotLatLon = true;
        m_latLon = new double[] {lat, lon};
    }
    
    public boolean setAuthoritative(boolean bAuthoritative)
    {
        return m_bAuthoritative = bAuthoritative;
    }
    
    /**
     * Returns a country code derived from the first or last address component,
     * or <code>null</code> if none could be determined.
     */
    private static String getCountryCodeFromAddress(String[] asResponseTokens)
    {
        // The array must be non-null; an empty array yields null.
        final int cxTokens = asResponseTokens.length;
    
        if (cxTokens > 0) {
            final String s0 = asResponseTokens[0];
            
            // A two-character first component is taken as the code itself: "US" gives "us".
            if (s0.length() == 2)
                return s0.toLowerCase(); // return a comparable, lowercase code
    
            final String sLast = asResponseTokens[cxTokens - 1];
            final String sCC = CountryCodes.getCountryCode(sLast);
        
            if (sCC != null)
                return sCC;
    
            String sToken = null;
            // Falls back to the last word of the last component, split on space, comma and colon:
            // "Springfield IL 62701 USA" gives "USA".
            StringTokenizer st = new StringTokenizer(sLast, " ,:");
            
            while (st.hasMoreTokens())
                sToken = st.nextToken();
            
            if (sToken != null)
                return CountryCodes.getCountryCode(sToken);
        
            return null; // empty last component
        }
        
        return null; // empty address
    }
        
    /**
     * Returns a place derived from the given address components.
     * @return <code>null</code> if the address provides no means to determine a place.
     */
    public static GeoObject fromAddress(String[] asTokens)
    {
        String sCC = getCountryCodeFromAddress(asTokens);

        // A null code means no country was found, and the address is still tried as a US one.
        if (sCC != null && ! sCC.equals("us"))
            return null; // only US addresses are resolved here
        else {
            String zip = null;
            String streetAddress = null;

            // Find both the zip code and US city name
            for (int i = asTokens.length - 1; i >= 0; i--) {
                String asToken = asTokens[i].trim();
                int cxToken = asToken.length();

                // Matches keys such as "atlanta-ga": length 10 with the hyphen at index 7 = 10 -
                // 3.
                if (cxToken > 3 && asToken.indexOf('-') == cxToken - 3 && PlaceLookup.containsPlace(asToken.toLowerCase())) {
                    GeoObject geo = PlaceLookup.getPlace(asToken.toLowerCase());
                    geo.setAuthoritative(false);
                    return geo; // quick qualification based on city name as the key
                }

                try {
                    // "30303 Main St" gives zip "30303" and street "Main St" (from index 6). If
                    // parseInt fails, the previously found zip and street are kept.
                    if (asToken.indexOf(' ') == 5) {
                        String sZip = asToken.substring(0, 5);

                        Integer.parseInt(sZip);
                        zip = sZip;
                        streetAddress = asToken.substring(6);
                    }
                } catch (Exception e) {
                }
            }

            if (zip != null && streetAddress != null) {
                // The zip becomes the redirect, so getLatLon looks up the zip rather than a place
                // key.
                GeoObject geo = new GeoObject(null, zip, streetAddress);
                geo.setAuthoritative(false);
                return geo;
            }
        }

        return null;
    }
    
    /**
     * Returns a lat[0]/lon[1] for the given key, or <code>null</code> if
     * the key could not be found.
     * @param dbDataFileName name shown in the error output
     * @param raba sorted coordinate data, one entry per line
     */
    private static double[] findInFile(String dbDataFileName, RandomAccessByteArray raba, String sPlaceKey)
    {
        try {
            int posFrom = 0, posTo = raba.length();
            
            // Binary search by byte offset while more than 200 bytes remain, then a line-by-line
            // scan. Lines must be sorted by their first comma field in String.compareTo order. A
            // null raba ends in the catch and returns null.
            while (posTo - posFrom > 200) {
                int posMid = (posFrom + posTo) / 2;
                
                raba.seek(posMid);
                // skip dangling portion of mid line
                raba.readLine();
                
                int posMidLine = raba.getFilePointer();
                String s = MiscUtil.decodeString(raba.readLine().trim());
                int cmp = sPlaceKey.compareTo(new StringTokenizer(s, ",").nextToken()); 
                
                if (cmp == 0) {
                    // found
                    raba.seek(posMidLine);
                    return toLatLon(s);
                }
                else if (cmp < 0) {
                    // less than mid line
                    posTo = posMidLine;
                }
                else {
                    // greater than mid line
                    posFrom = posMidLine;
                }
            }
            
            // start line-to-line
            raba.seek(posFrom);
            
            // Because of the sort order, the first line at or past the key decides: an equal key
            // gives coordinates, a greater one means the key is absent.
            while (posFrom < posTo) {
                String s = MiscUtil.decodeString(raba.readLine().trim());
                int cmp = sPlaceKey.compareTo(new StringTokenizer(s, ",").nextToken());
                
                if (cmp <= 0) {
                    // reached or passed the key
                    raba.seek(posFrom);
                    return cmp == 0 ? toLatLon(s) : null;
                }
                
                posFrom = raba.getFilePointer();
            }
        }
        catch (Exception dbProblem) {
            System.out.println(new StringBuilder().append(dbDataFileName).append(":").append(dbProblem).toString());
        }
        
        return null;
    }
    
    /**
     * Example input: Atlanta,38.282n,101.885w
     * @return array whose first position represents the latitude and second represents longitude.
     */
    private static double[] toLatLon(String s)
    {
         StringTokenizer st = new StringTokenizer(s, ",");
         
         // Fewer than three comma fields yields null. "Atlanta,38.282n,101.885w" gives {38.282,
         // -101.885}.
         if (st.countTokens() < 3) {
             //  condition indicates corruption
             return null;
         }
         
         st.nextToken(); // location name
         double lat = toLatLonNumber(st.nextToken());
         double lon = toLatLonNumber(st.nextToken());

         return new double[]{lat, lon}; 
    }
    
    /**
     * Examples of valid tokens: 38.882n, 101.885w
     */
    public static double toLatLonNumber(String sLatOrLon)
    {
        // -360 lies outside every valid latitude and longitude. A parse failure leaves it in ret,
        // and the range check then returns it unnegated.
        final double BAD = -360;
        double ret = BAD;
        String sToParse = sLatOrLon; 
        
        if (sLatOrLon.endsWith("n") || sLatOrLon.endsWith("s") || sLatOrLon.endsWith("e") || sLatOrLon.endsWith("w")) {
            sToParse = sLatOrLon.substring(0, sLatOrLon.length() - 1);
        }
        else {
            // a hemisphere letter inside the value stands for the decimal point
            sToParse = sToParse.replace('n', '.').replace('s', '.').replace('e', '.').replace('w', '.');
        }

        try {
            ret = Double.valueOf(sToParse);
        }
        catch (Exception e) {
        }

        // One bound of ±180 serves both latitude and longitude.
        if (ret < -180 || ret > 180)
            return BAD;

        // South and West values are negated (callers take north and east as positive)
        if (sLatOrLon.indexOf("s") >= 0 || sLatOrLon.indexOf("w") >= 0)
            ret = -ret;
        
        return ret;
    }
}
