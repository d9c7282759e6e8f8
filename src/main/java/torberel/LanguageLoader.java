/*
 * Fetches a remote key=value list of languages, caches it in a table and refreshes it on a timer,
 * falling back to a table holding only the default language when no download has succeeded.
 */
package torberel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

public class LanguageLoader
{
	public static final String DEFAULT_LANGUAGE="English";
	
	private Hashtable languages=null;
	/**
	 * Time of the last download attempt; zero makes the first getLanguages call download.
	 */
	private long lastLoadTime=0;
	
	public LanguageLoader()
	{
	}
	
	private Hashtable downloadLanguages()
	{
		lastLoadTime=System.currentTimeMillis();
		
    	Hashtable newLanguages=null;
    	
        BufferedReader reader=null;
    	try
    	{
    		URL url=new URL("http://config.example/clientconfig/languagesv11.txt");
	        reader=new BufferedReader(new InputStreamReader(url.openStream(), "Unicode"));
	        String line;
	        newLanguages=new Hashtable();
	        newLanguages.put(DEFAULT_LANGUAGE, "");
	        
	        while ((line=reader.readLine())!=null)
	        {
	        	int nPos=line.indexOf("=");
		        if (nPos>0)
		        {
		        	String key=line.substring(0, nPos).trim();
		        	String value=line.substring(nPos+1).trim();
		            
		            // Keys and values are trimmed; empty ones and values ending in .zip are
		            // dropped.
		            if (!key.equals("") && !value.equals("") && !value.endsWith(".zip"))
		            	newLanguages.put(key, value);
		        }
	        }
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		return null;
    	}
        finally
        {
        	try { reader.close(); } catch (Exception ex) {}
        }
        
        return newLanguages;
	}
	
	private Hashtable defaultLanguages()
	{
		Hashtable h=new Hashtable();
		h.put(DEFAULT_LANGUAGE, "");
		return h;
	}
	
	public Hashtable getLanguages()
	{
		long now=System.currentTimeMillis();
		
		// Refetches one hour after the last attempt, or one minute after it when that attempt
		// failed; failures reset the stamp too, so retries are spaced at least a minute apart.
		if ( now > ( lastLoadTime + ( 1000L * 60L * 60L ) ) ||
				( now > ( lastLoadTime + ( 1000L * 60L ) ) && null == languages ) )
			languages=downloadLanguages();
		
		if ( null == languages ) return defaultLanguages();
		return languages;
	}
}
