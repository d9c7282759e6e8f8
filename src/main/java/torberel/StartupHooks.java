package torberel;

/**
 * Run by Boot.initLicensing once the licence manager exists, before the console and the servers.
 * Nothing to do: Boot itself makes the folders and imports old files (ensureDataDirs), handles the
 * service and installer arguments (handleArgs) and loads the data (reloadData), so no start-up
 * step is left for a hook.
 */
public class StartupHooks
{
	public static void run()
	{
	}
}
