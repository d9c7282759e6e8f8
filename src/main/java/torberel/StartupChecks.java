package torberel;

/**
 * Run by Boot.initLicensing right after StartupHooks. Nothing to do: the start-up checks are made
 * elsewhere, the licence and trial state by MainFrame and LicensedTestPanel.checkLicenseState, the
 * service by Boot.main, the Lite build date by MainFrame.
 */
public class StartupChecks
{
	public static void run()
	{
	}
}
