package torberel.dbupdate;

import torberel.Boot;
import torberel.GeoDataLoader;
import torberel.PlaceLookup;

/** The location database (geo.vdb) in the data directory and the place lookup read from it */
public class VDB {
	public static void reboot() {
		GeoDataLoader.load(Boot.dataDir());
		PlaceLookup.reload();
	}
} /* class VDB */
