package torberel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A user map as Add Map saves it to user/mapspecs.db, a folder that the program makes, and the next start loads it.
 */
public class MapSpecRegistryTest
{
	@Test
	public void aUserMapSurvivesSaveAndLoad() throws Exception
	{
		// Only the image's path is saved. The image file itself is never created.
		File home = Files.createTempDirectory("mapspecs").toFile();
		home.deleteOnExit();
		RunningApp.start();
		File db = new File(Boot.userDir(), "mapspecs.db");
		// Keeps the registry file as it was, so the finally block can put it back.
		byte[] saved = db.exists() ? Files.readAllBytes(db.toPath()) : null;
		String name = "B\u00fcro 2 / Etage 3";
		try {
			MapSpecRegistry.loadDefaults();
			MapPointsRules rules = new MapPointsRules();
			rules.addRule("10.0.0.0/8", 12, 34);
			rules.addRule("192.168.1.5", 56, 78);
			// The name has a non-ASCII letter and a slash, and the path has a comma and spaces.
			// Both must survive the stored form.
			MapSpec ms = new MapSpec(MapSpec.generateId(), name, new File(home, "plans, 2nd floor.gif"), false,
					-60.5, -30.25, -12.0, 40.0, new double[] {0.2, 0.3, 0.45, 0.67, 1.0}, new Color(0x12, 0x34, 0x56), rules, false);
			MapSpecRegistry.add(ms);

			// Reads the registry again, as the next start would. It must return what add stored.
			MapSpecRegistry.loadDefaults();
			MapSpec back = MapSpecRegistry.get(name);
			assertEquals(ms.id, back.id);
			assertEquals(ms.imageFile, back.imageFile);
			assertFalse(back.isWorldMap);
			assertFalse(back.isSystem);
			assertArrayEquals(new double[] {-60.5, -30.25, -12.0, 40.0}, new double[] {back.lat1, back.lat2, back.lon1, back.lon2}, 0);
			assertArrayEquals(ms.zooms, back.zooms, 0);
			assertEquals(ms.lineColour, back.lineColour);
			assertEquals(ms.rules.getRuleText(0), back.rules.getRuleText(0));
			assertEquals(ms.rules.getRuleText(1), back.rules.getRuleText(1));
			assertEquals(new Point(56, 78), back.rules.getLocFor("192.168.1.5"));
		}
		finally {
			// The file is restored after remove, so its old bytes are what is left.
			MapSpecRegistry.remove(name);
			if (saved != null) {
				Files.write(db.toPath(), saved);
			}
			else {
				db.delete();
			}
		}
	}
}
