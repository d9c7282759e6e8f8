package torberel.dbupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

import torberel.Boot;
import torberel.GeoLocator2;
import torberel.GeoObject;
import torberel.TraceRouteHops;
import torberel.TraceRouteNode;

/** The user's location records as the location editor writes them and the hop geolocation reads them */
public class UserDatabaseTest {
	@BeforeClass
	public static void dataDir() throws Exception {
		// Each run gets a new temporary home, so the data folder below starts empty.
		System.setProperty("user.home", Files.createTempDirectory("userdb").toString());
		File data = new File(Boot.dataDir());
		data.mkdirs();
		Files.copy(new File(Boot.appDir(), "data/geo.vdb").toPath(), new File(data, "geo.vdb").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Deleted so that records from an earlier run are not loaded.
		UserDatabase.DBFILE.delete();
		UserDatabase.USERGEO.delete();
		UserDatabase.USERPLACES.delete();
		// as DatabaseUpdater loads them
		VDB.reboot();
		Places.load();
		UserDatabase.load();
	}

	@Test
	public void ipRangeOfAUserCityIsLocatedUntilRemoved() {
		UserDatabase.addCity("Springfield", "USA", "Illinois", "39.80n,89.64w");
		DatabaseRecord r = new DatabaseRecord(DatabaseRecord.RAWIP, "10.20.30.0/24", "springfield-il");
		UserDatabase.add(r);

		GeoObject go = GeoLocator2.lookupRawIp("10.20.30.7");
		assertEquals("springfield-il", go.getPlaceKey());
		assertEquals("Springfield, Illinois, USA", go.getDescription());
		assertEquals(39.80, go.getLatLon()[0], 1e-9);
		// West longitudes are negative: "89.64w" gives -89.64.
		assertEquals(-89.64, go.getLatLon()[1], 1e-9);
		assertNull(GeoLocator2.lookupRawIp("10.20.31.7"));

		UserDatabase.remove(r.toString(), true);
		assertNull(GeoLocator2.lookupRawIp("10.20.30.7"));
		// Reloading from the file shows that the removal was written, not only made in memory.
		UserDatabase.load();
		assertEquals(0, UserDatabase.getRecords().size());
	}

	@Test
	public void homeLocationIsWhereTheTtlZeroRowIs() {
		UserDatabase.setHomeLocation("fr-paris");
		TraceRouteHops hops = new TraceRouteHops("...", null, null);
		// the TTL 0 row of a local trace, as TraceRouteHop makes it for this host's address
		GeoObject go = new TraceRouteNode("192.168.0.10", 0, hops.getHops()[0]).getLocation();
		assertEquals("fr-paris", go.getPlaceKey());
		assertEquals(48.86, go.getLatLon()[0], 1e-9);	// the coordinates of geo.vdb
		assertEquals(2.35, go.getLatLon()[1], 1e-9);
		// also where this host's name resolves to loopback only
		assertEquals("fr-paris", new TraceRouteNode("127.0.0.1", 0, hops.getHops()[0]).getLocation().getPlaceKey());

		// With no home location set, the TTL 0 row has no location.
		UserDatabase.setHomeLocation(null);
		assertNull(new TraceRouteNode("192.168.0.10", 0, hops.getHops()[0]).getLocation());
	}
}
