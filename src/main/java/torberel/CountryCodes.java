/*
 * Maps country codes to country names from a text file of "code:name" lines. load builds a fresh
 * table and swaps it in whole, so a lookup sees either the old table or the new one. Codes and
 * names are stored lowercased.
 */
package torberel;

import com.pelvetro.io.FileStore;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Obtains country names from ISO country codes
* 
*/
public class CountryCodes
{
	private static Hashtable	countryCodes;


	/**
	 * @param baseDir is the filesystem path.
	 */
	public static synchronized void load( String baseDir )
	{
		Hashtable newCodes = new Hashtable( );
		parseCountryFile( newCodes, new File( baseDir, "countrycodes.txt" ).toString( ) );
		countryCodes = newCodes;
	}


	public static String getCountryName( String countryCode )
	{
		// Keys are lowercased on load, so only a lowercase code finds a name, and the name
		// returned is also lowercase.
		return (String) countryCodes.get( countryCode );
	}


	/**
	 * Scans every entry and compares names case-insensitively, returning the first matching code
	 * or null.
	 */
	public static String getCountryCode( String countryName )
	{
		countryName = countryName.toLowerCase( );
		Enumeration e = countryCodes.keys( );
		while( e.hasMoreElements( ) )
		{
			String code = (String) e.nextElement( );
			if( countryName.equals( ( (String) countryCodes.get( code ) ).toLowerCase( ) ) )
			{
				return code;
			}
		}
		return null;
	}


	private static void parseCountryFile( Hashtable countries, String iso3166File )
	{
		String[] lines = FileStore.readLines( iso3166File );
		if( lines != null )
		{
			int added = 0;
			for( int i = 0; i < lines.length; i++ )
			{
				String line = lines[ i ].toLowerCase( );
				int pos = line.indexOf( ':' );
				// A line with no colon or with more than one colon is reported and skipped.
				// "us:united states" maps "us" to "united states".
				if( pos >= 0 && pos == line.lastIndexOf( ':' ) )
				{ // make sure there is only one ':' in the line
					countries.put( line.substring( 0, pos ), line.substring( pos + 1 ) );
					added++;
				}
				else
					System.out.println( "Error in line " + ( i + 1 ) + " of file " + iso3166File );
			}
			if( added > 0 )
				System.out.println( iso3166File + " loaded" + " (" + added + " added)" );
		}
	}

}
