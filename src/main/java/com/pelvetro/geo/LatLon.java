package com.pelvetro.geo;

import java.util.StringTokenizer;

/**
* Container for Latitude/Longitude points.
*/
public class LatLon {

    public double lat;
    public double lon;
    public String src;

    /**
    * Constructor. Set the values for latitude and longitude.
    */
    public LatLon(double lat,double lon) {
        // Truncates toward zero to 5 places, so 51.1234567 becomes 51.12345.
        double mult = 100000.0;
        this.lat = p(lat, mult);
        this.lon = p(lon, mult);
    }


    /**
    * Unmarshal from a string in comma separated or spaced decimal format.
    * 51 24.56s, 2 16.23w (deg & min)
    * -51.1875, 0.125
    * 51.124063s, 0.400000e
    * 
    */
    public static LatLon fromText(String txt) {
        LatLon result = null;
        try {
            StringTokenizer st = new StringTokenizer(txt, ",");
            String lat = st.nextToken();
            String lon = st.nextToken();
            result = fromText(lat, lon);
        } catch (Exception e) {}
        return result;
    }


    /**
    * Unmarshal from a string in separate Lat and Lon format.
    */
    public static LatLon fromText(String lat, String lon) {
        LatLon result = null;
        try {
            // The replacement is a space when the text holds a dot, else a dot. This lets dm split
            // degrees from minutes.
            int dp1 = lat.indexOf('.') == -1 ? (int)'.' : (int)' ';
            int dp2 = lon.indexOf('.') == -1 ? (int)'.' : (int)' ';
            String nlat = lat.replace((char)115, (char)dp1).replace((char)110, (char)dp1);
            String nlon = lon.replace((char)101, (char)dp2).replace((char)119, (char)dp2);
            double t1 = dm(nlat);
            double t2 = dm(nlon);
            int deg = (int) t1;
            // The fraction holds minutes/100. For "51 24.56s", dm gives 51.2456, and 0.2456*100/60
            // gives 51.40933.
            double min = (t1 - deg) * 100.0 / 60.0;
            double tlat = deg + min;
            deg = (int) t2;
            min = (t2 - deg) * 100.0 / 60.0;
            double tlon = deg + min;
            // The sign comes from the hemisphere letter and is applied after conversion.
            if (lat.indexOf('s') >= 0) tlat = -tlat;
            if (lon.indexOf('w') >= 0) tlon = -tlon;
            result = new LatLon(tlat, tlon);
        } catch (Exception e) {}
        return result;
    }


    /**
    * Precision. Truncates input to 5 decimal places.
    */
    private static double p(double val, double mult) {
        int i = (int) (val * mult);
        return (double) i / mult;
    }


    /**
    * Parse "deg.min" or "deg min" text into deg.min/100 form.
    */
    private static double dm(String s) {
        s = s.trim();
        int sp = s.indexOf(' ');
        if (sp == -1) return new Double(s).doubleValue();
        double d = new Double(s.substring(0, sp)).doubleValue();
        double m = new Double(s.substring(sp + 1).trim()).doubleValue() / 100.0;
        // Minutes take the sign of the degrees, so "-2 16.23" gives -2.1623.
        return s.startsWith("-") ? d - m : d + m;
    }


    /**
    * Convert to min/100.
    */
    private static String tom(long minutes) {
        // The sign is dropped here because the caller adds the hemisphere letter.
        minutes = Math.abs(minutes);
        int l = (int) (minutes % 60);
        int p = (int) (minutes / 60);
        return p + "." + l/10 + l%10;
    }


    /**
    * Readable form.
    */
    @Override
    public String toString() {
        // Rounded to whole minutes: 51.40933*60 rounds to 3085, and tom gives "51.25", printed as
        // "51.25n".
        long tlat = Math.round(this.lat * 60.0);
        long tlon = Math.round(this.lon * 60.0);
        return tom(tlat) + (tlat<0 ? "s" : "n") + ", " + tom(tlon) + (tlon<0 ? "w" : "e");
    }
}
