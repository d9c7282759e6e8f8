/*
 * Compares the build and major version published through the LiveUpdater with the running build.
 * It records whether an update exists and, for the same major version, its install URL. The static
 * results are read through the getters after checkForUpdate has run.
 */
package torberel;

import com.pelvetro.license.LiveUpdater;

public class UpdateChecker
{
	private static String	installUrl	= null;

	private static boolean	updateAvailable	= false;

	private static boolean	sameMajorVersion	= false;


	public static void checkForUpdate( )
	{
		LiveUpdater updater = Boot.getRouteMapper( );

		if( updater != null )
		{
			int newBuild = -1;
			int newMajorVer = -1;
			int currentBuild = Boot.buildNumber( );
			try
			{
				// A missing or non-numeric value leaves -1, and a build of -1 means no update.
				newBuild = Integer.parseInt( updater.getValue( "build", null ) );
			}
			catch( Exception exc )
			{
			}

			try
			{
				newMajorVer = Integer.parseInt( updater.getValue( "majorver", null ) );
			}
			catch( Exception exc )
			{
			}

			String newUrl = updater.getValue( "installurl", null );
			if( newBuild == -1 )
				updateAvailable = sameMajorVersion = false;
			else if( newBuild > currentBuild )
			{
				updateAvailable = true;
				sameMajorVersion = newMajorVer == Boot.majorVersion( );
				// The URL is replaced only for a newer build with the same major version. In every
				// other case the previously stored URL is kept.
				if( sameMajorVersion )
					installUrl = newUrl;
			}
			else if( currentBuild >= newBuild )
				updateAvailable = sameMajorVersion = false;
		}
	}


	public static String getInstallUrl( )
	{
		return installUrl;
	}


	public static boolean isUpdateAvailable( )
	{
		return updateAvailable;
	}


	public static boolean isSameMajorVersion( )
	{
		return sameMajorVersion;
	}

}
