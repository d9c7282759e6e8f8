/*
 * Looks up a place for an IP address in a database file loaded once by loadDatabase. It returns
 * null when nothing is loaded, when the address is private use, or when the database or
 * PlaceLookup has no entry.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.ip.IP2CC;
import com.pelvetro.util.SimpleCipher;

import java.io.File;

public class GeoLocator {
    private static IP2CC ipDatabase = null;

    public static void loadDatabase(String ipdatadir) {
        // The file "ip2cc.db" is passed through SimpleCipher.dec before IP2CC parses it; until
        // this runs, every lookup gives null.
        ipDatabase = new IP2CC(SimpleCipher.dec(FileStore.loadBytes(new File(ipdatadir, "ip2cc.db").toString())));
    }

    public static GeoObject findByIp(String ip) {
        return findByIpNum(IP.toNum(ip));
    }

    public static GeoObject findByIpNum(long ipnum) {
        if (ipDatabase == null) {
            return null;
        }

        if (IP.isPrivateUse(ipnum)) {
            return null;
        }

        String place = ipDatabase.find(ipnum);
        if (place == null) {
            return null;
        }
        // PlaceLookup is queried with the lowercased place name.
        place = place.toLowerCase();

        if (PlaceLookup.containsPlace(place) == false) {
            return null;
        }

        return PlaceLookup.getPlace(place);
    }
}
