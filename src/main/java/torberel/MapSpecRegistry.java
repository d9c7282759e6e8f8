/*
 * Keeps a static, name-keyed table of map specifications. loadDefaults fills it with three
 * built-in world maps, then adds any user-defined specs read one per line from the user file. add
 * and remove change the table and then rewrite that file, which holds only the non-system entries.
 * loadDefaults must run before any other method, because the table is null until then.
 */
package torberel;

import com.pelvetro.io.FileStore;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class MapSpecRegistry {

	private final static String mapSpecsFile = new File(Boot.userDir(), "mapspecs.db").toString();
	
	private static Hashtable specs;
	
	public static void loadDefaults() {
		Hashtable h = new Hashtable();
		MapSpec physical = new MapSpec("phys", "Physical World", 
									   new File(Boot.dataDir(), "physworld.jpg"), 
									   true,
				   					   -90.0, 90.0, -180.0, 180.0, 
									   new double[] {0.2, 0.29, 0.45, 0.67, 1.0},
									   null, new MapPointsRules(),
									   true);  // isSystem
		h.put("Physical World", physical);
		
		MapSpec political = new MapSpec("pol", "Political World", 
									   new File(Boot.dataDir(), "world.vrm"),
									   true,
									   -90.0, 90.0, -180.0, 180.0, 
		   							   new double[] {0.018, 0.036, 0.06324555320336758, 0.2, 0.6324555320336758, 2.0},
									   null, new MapPointsRules(),
									   true);  // isSystem
		h.put("Political World", political);
		
		MapSpec political2 = new MapSpec("bpol", "Blue Political World", 
			   							 new File(Boot.dataDir(), "world.vrm"), true,
				   						 -90.0, 90.0, -180.0, 180.0, 
									     new double[] {0.018, 0.036, 0.06324555320336758, 0.2, 0.6324555320336758, 2.0},
									     null, new MapPointsRules(), true);  // isSystem
		h.put("Blue Political World", political2);
		
		// User lines are read after the built-ins, so a user spec whose name matches a built-in
		// replaces it in the table.
		String a[] = FileStore.readLines(mapSpecsFile);
		if (a != null) {
			for (int i = 0; i < a.length; i++) {
				MapSpec mapSpec = new MapSpec(a[i]);
				// Lines that yield no name are skipped rather than stored under a null key.
				if (mapSpec.name != null) h.put(mapSpec.name, mapSpec);
			}
		}
		
		specs = h;
	}
	
	public static void add(MapSpec mapSpec) {
		specs.put(mapSpec.name, mapSpec);
		save();
	}
	
	public static void remove(String name) {
		specs.remove(name);
		save();
	}
	
	private static void save() {
		Enumeration keys = specs.keys();
		StringBuffer sb = new StringBuffer();
		while(keys.hasMoreElements()) {
			Object o = keys.nextElement();
			MapSpec ms = (MapSpec) specs.get(o.toString());
			// System specs are rebuilt by loadDefaults on every start, so only user specs are
			// written back.
			if ((ms == null) || (ms.isSystem)) {
			}
			else {
				sb.append(specs.get(o).toString());
				sb.append("\r\n");
			}
		}
		// Every save rewrites the whole file from the table's current contents.
		FileStore.delete(mapSpecsFile);
		FileStore.writeFile(mapSpecsFile, sb);
	}
	
	public static MapSpec get(String name) {
		return (MapSpec) specs.get(name);
	}
	
	public static MapSpec findById(String id) {
		Enumeration values = specs.elements();
		MapSpec ms;
		// ms is reset to null after each non-matching entry, so the result is null when no id
		// matches; id must be non-null.
		for (ms = null; values.hasMoreElements(); ms = null) {
			ms = (MapSpec) values.nextElement();
			if (id.equals(ms.id)) {
				break;
			}
		}
		return ms;
	}

	public static Enumeration keys() {
		return specs.keys();
	}
	
}
