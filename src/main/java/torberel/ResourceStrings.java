package torberel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class ResourceStrings {

    /** Bundle object for the default language */
    private static ResourceBundle        defaultBundle;

    /** Cache of the resource bundles (one per language) */
    private static Hashtable             bundleCache = new Hashtable();

    /** Overrides loaded from rc.txt */

    private static Properties rcProperties;

    /** Marker for occurrence(s) of APPNAME to be expanded */

    private final static String APP_NAME_MACRO = "$APPNAME";

    /** Marker for occurrence(s) of copyright data to be expanded */

    private final static String COPYRIGHT_DATE_MACRO = "$COPYRIGHTDATE";


    static {
		reload();
    }

    /**
     * Prevent instantiation.
     */
    private ResourceStrings() {}

    public static void reload() {
		defaultBundle = getBundle2(Settings.getAppLanguage20());
		rcProperties = loadRcFile();
    }

    private static Properties loadRcFile() {
		return loadProperties(new File(Boot.saveDir(), "rc.txt").toString());
    }


    /**
     * A missing or unreadable file leaves prop empty or partly filled rather than throwing; if the
     * stream was never opened, the close in finally fails and is ignored.
     */
    private static Properties loadProperties(String fileName) {
	Properties prop = new Properties();
	PushbackInputStream pis = null;
	try {
	    pis = new PushbackInputStream(new FileInputStream(fileName), 2);

	    byte[] twobytes = new byte[2];
	    pis.read(twobytes);
	    // The bytes FF FE at the start mark a little-endian UTF-16 file.
	    boolean unicodedoublebytesignature =
		twobytes[0] == -1 &&
		twobytes[1] == -2;
	    // Pushing the two bytes back lets the reader or Properties.load see the whole file,
	    // including the mark.
	    pis.unread(twobytes);

	    if (unicodedoublebytesignature) {
		// UTF-16 files are parsed line by line as key=value pairs
		BufferedReader r = new BufferedReader(new InputStreamReader(pis, "Unicode"));
		for(String line = r.readLine(); line != null; line = r.readLine()) {
		    int equals = line.indexOf("=");
		    // Lines with no '=' or starting with '=' are skipped, and no escape handling is done
		    // on this path.
		    if (0 < equals) {
			prop.put(line.substring(0, equals), line.substring(equals+1));
		    }
		}
	    }
	    else {
		prop.load(pis);
	    }
	}
	catch (Exception ex) {

	}
	finally {
	    try {
		pis.close();
	    }
	    catch (Exception ex2) {}
	}
	return prop;
    }

    /**
     * Get a resource bundle for the specified language.
     * Bundles are cached per language.
     */
    public static ResourceBundle getBundle2( String language ) {

        ResourceBundle r = (ResourceBundle)bundleCache.get(language);
        if( r == null ) {
			Locale oldDefault = Locale.getDefault();
			Locale newDefault = new Locale(language, "", "");
			// ResourceBundle falls back through the default locale when the requested one has no
			// bundle, so the requested language is made the default during the lookup to avoid
			// landing on the system locale.
			Locale.setDefault(newDefault);
            r = ResourceBundle.getBundle("torberel.Messages", newDefault);
			Locale.setDefault(oldDefault);				 // set back as soon as possible.

            bundleCache.put(language,r);
        }
        return r;
    }

    public static String getString(String key) {
		ResourceBundle bundle = null;
		String s = null;
		try {
			//  rc properties take precedence
			s = rcProperties.getProperty(key);
			if (s == null) {
				bundle = currentBundle();
				if (s == null) {
					s = bundle.getString(key);
				}
			}
		}
		catch( MissingResourceException e ) {
			String name = (bundle != null) ? bundle.getClass().getName() : null;
			System.err.println("RC["+name+"]: '"+key+"' not found");
		}
		catch( Exception e ) {
			String name = (bundle != null) ? bundle.getClass().getName() : null;
			System.err.println("RC["+name+"]: '"+key+"': "+e);
		}
		// A key found nowhere yields "???" after a message on standard error.
		return (s != null) ? expandMacros(s) : "???";
    }

    private static String expandMacros(String ostr) {
	if (ostr != null) {
	    int marker;

	    // Splits at the first marker and expands both sides recursively, e.g. "$APPNAME v1
	    // $APPNAME" becomes the product name, " v1 ", then the product name again.
	    if ((marker = ostr.indexOf(APP_NAME_MACRO)) >= 0) {
		return expandMacros(ostr.substring(0, marker)) +
		    Boot.productName() +
		    expandMacros(ostr.substring(marker + APP_NAME_MACRO.length()));
	    }
	    else if ((marker = ostr.indexOf(COPYRIGHT_DATE_MACRO)) >= 0) {
		return expandMacros(ostr.substring(0, marker)) +
		    Boot.copyrightYear() +
		    expandMacros(ostr.substring(marker + COPYRIGHT_DATE_MACRO.length()));
	    }
	}

	return ostr;
    }

    public static String getStringWithArg( String key, String arg ) {
		return getFormatted(key, new String[] {arg});
    }
    public static String getFormatted(String key, String rgargs[]) {
		String s = getString(key);

		// use string formatting to substitute args
		try {
			// For example "Tracing {0}" with {"host"} gives "Tracing host"; a bad pattern leaves s
			// unformatted and only logs the error.
			s = MessageFormat.format(s,rgargs);
		}
		catch( Exception e ) {
			System.err.println("RC: '"+key+"': "+e);
		}
		return s;
    }


    private static ResourceBundle currentBundle() {
		
		ResourceBundle bundle = null;
		Thread t = Thread.currentThread();
		// A ThreadEx thread may carry its own bundle; a null one falls back to the default bundle.
		if (t instanceof ThreadEx) {
			ThreadEx tex = ((ThreadEx) t);
			bundle = tex.getBundle();
		}
		if (bundle == null) {
			bundle = defaultBundle;
		}
		return bundle;
    }
}
