/*
 * Fetches key=value lines over HTTP on a background thread and hands them to registered listeners.
 * refresh() starts run() on a new thread at most once an hour, tracked by lastFetchTime. run()
 * builds a query string from the constructor fields, platform, install age and Java runtime, reads
 * the reply into a fresh table, and notifies listeners on success or failure. getValue() reads the
 * latest table, falls back to a default, and also calls refresh(). Listeners are called on the
 * fetching thread.
 */
package com.pelvetro.hotlinks;

import com.pelvetro.util.PlatformInfo;

import java.io.DataInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Fetches hotlink key/value pairs from the update server, passing product,
* platform and Java details on the query line.
*/
public class HotlinksLoader implements Runnable {

    private String product;
    private int edition;
    private int build;
    private int version;
    private long installTime;
    private String extra;
    private boolean trial;

    /**
     * Null until a fetch succeeds; a failed fetch leaves the previous table in place.
     */
    private Hashtable values;
    private long lastFetchTime;
    private Vector listeners = new Vector();
    private Thread thread;
    

    /**
    * Constructor.
    */
    public HotlinksLoader(String product, int edition, int build, int version, long installTime, boolean trial, String extra, boolean refreshNow) {
        this.product = product;
        this.edition = edition;
        this.build = build;
        this.version = version;
        this.installTime = installTime;
        this.trial = trial;
        this.extra = extra;
        // With refreshNow false, nothing is fetched until refresh(), addListener() or getValue()
        // is called.
        if (refreshNow) refresh();
    }


    /**
    * Simple.
    */
    public HotlinksLoader(String product, int edition, int build, int version, long installTime, boolean trial) {
        this(product, edition, build, version, installTime, trial, null, true);
    }


    /**
    * Add a listener.
    */
    public void addListener(IHotlinks listener) {
        listeners.addElement(listener);
        // Within an hour of the last fetch this starts nothing, so a new listener hears only from
        // a later fetch.
        refresh();
    }


    /**
    * Remove a listener.
    */
    public void removeListener(IHotlinks listener) {
        listeners.removeElement(listener);
    }


    /**
    * Cyclic refresh. Does not go to the network more than once an hour.
    */
    public synchronized void refresh() {
        long now = System.currentTimeMillis();
        // lastFetchTime starts at 0, so the first call fetches. It is set before the thread
        // starts, so a call at t+30 min starts no second fetch, but one at t+61 min does.
        if (now - lastFetchTime > 3600000) {
            lastFetchTime = now;
            thread = new Thread(this, "App-Hotlinks");
            thread.start();
        }
    }


    /**
    * Internal. Notify all listeners.
    */
    private void notifyListeners() {
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            IHotlinks h = (IHotlinks) e.nextElement();
            if (h != null) h.gotHotlinks(this);
        }
    }


    /**
    * Internal use only. Use refresh().
    */
    public void run() {
        DataInputStream in = null;
        try {

            // ----------
            // Platform
            // ----------

            String p = "O";
                 if (PlatformInfo.isWindows())  p = "W";
            else if (PlatformInfo.isMac())      p = "M";
            else if (PlatformInfo.isLinux())    p = "L";
            else if (PlatformInfo.isUnixLike()) p = "U";

            // ------------------------
            // Install age (in hours)
            // ------------------------

            long now = System.currentTimeMillis();
            // Whole hours, truncated: an install 90 minutes old gives 1.
            long age = (now - installTime) / 3600000L;

            // ---------------------
            // Determine Java stats
            // ---------------------

            String j = "o";
            String jvendor = System.getProperty("java.vendor");
            String jversion = System.getProperty("java.version");
            // Vendor matching ignores case; a missing or unmatched vendor keeps "o".
            if (jvendor!=null && jvendor.toLowerCase().indexOf("microsoft")>=0) {
                j = "m";
            } else if (jvendor!=null && jvendor.toLowerCase().indexOf("sun")>=0) {
                j = "s";
            }
            if (jversion!=null) {
                // Keeps the version usable in the query line, e.g. "11 ea" becomes "11_ea".
                j += "-" + sanitize(jversion);
            }

            // -----------------
            // Build URL string
            // -----------------

            String url = "";
            url += "http://update.vendor.example/hotlinks/Hotlinks";
            url += "?p="+product+"&e="+edition+"&b="+build+"&v="+version+"&i=" + age +
                     "&o=" + p + "&t="+(trial?"T":"F") + "&j=" + j;
            if (extra != null) {
                url += "&" + extra;
            }

            // ------
            // Fetch
            // ------

            URL aurl = new URL(url);
            in = new DataInputStream(aurl.openStream());
            Hashtable values = new Hashtable();
            for (;;) {
                String l = in.readLine();
                if (l==null) break;
                int ix = l.indexOf((int)'=');
                // Lines without '=' or starting with '=' are skipped; only the first '=' splits,
                // so values may hold '='. A repeated key keeps its last value.
                if (ix > 0) values.put(l.substring(0, ix), l.substring(ix+1));
            }
            // The table is built locally and swapped in with one assignment rather than filled in
            // place.
            this.values = values;
            notifyListeners();

        } catch (Exception e) {
            // unresolved host &co; keep silent
            notifyListeners();

        } finally {
            try { in.close(); } catch (Exception e) {}
        }
    }


    /**
    * Replaces characters other than letters, digits, '.', '-' and '_' with '_'.
    */
    private String sanitize(String text) {
        char[] ca = text.toCharArray();
        for (int i=0; i<ca.length; i++) {
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so those pass
            // through.
            if (!Character.isLetterOrDigit(ca[i])) {
                if (ca[i] != '.' && ca[i] != '-' && ca[i] != '_') {
                    ca[i] = '_';
                }
            }
        }
        return new String(ca);
    }


    /**
    * Get a value.
    * @param key Key for the value we seek.
    * @param def Default value
    */
    public String getValue(String key, String def) {
        refresh();
        // Also covers the case where every fetch so far has failed.
        if (values == null) return (def);
        String val = (String) values.get(key);
        return (val==null ? def : val);
    }
}
