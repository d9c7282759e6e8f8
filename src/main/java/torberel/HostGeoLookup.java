package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.SimpleCipher;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

// Host name -> location lookup using a table of rules per domain suffix.

public class HostGeoLookup {
	/* Each domain suffix maps to a list of rules of the form key,value:
	 *   key    the host name must contain key
	 *   *key   the host name must start with key
	 *   a+b    the host name must contain both a and b
	 * The value of the first matching rule is returned.
	 *
	 * A list holding the single entry 'redir=other' uses the rules stored
	 * under 'other' instead, so several suffixes can share one rule list.
	 */
	// Format of db file for this class (after decryption) is as follows:
	//
	// [Name][Zero][Value][EndFlag] repeated
	// where:
	// [Name]    = key bytes (a trailing ".txt" is dropped)
	// [Zero]    = 1 byte 0
	// [Value]   = rule lines separated by CR/LF
	// [EndFlag] = int (big endian format) of magicNumber

	private final static int magicNumber = -1435567088;
	private final static String redirPrefix = "redir=";
	private static String dbFileName="vrdb.bin";
	private static Hashtable hostTable = null;

	private static boolean hasMagicAt (byte[] buf, int current, int magic)
	{
		return current >= 4 &&
			(buf[current-1]&0xFF) == (magic&0xFF) &&
			(buf[current-2]&0xFF) == ((magic>>8)&0xFF) &&
			(buf[current-3]&0xFF) == ((magic>>16)&0xFF) &&
			(buf[current-4]&0xFF) == ((magic>>24)&0xFF);
	} //hasMagicAt

	private static void parseEntry (Hashtable table, byte[] data, int start, int end)
	{
		char[] possibleKey = new char[255];
		String key = null;
		int index;
		for (index = 0; index < Math.min(possibleKey.length, (end+1)-start); index++)
			if (data[index+start] == 0) {
				key = new String (possibleKey, 0, index);
				break;
			} else
				possibleKey[index] = (char)data[index+start];
		if ((end-start+1)-index > 0 && key != null) {
			key = stripSuffix (key,".txt");
			byte[] value = new byte[(end-1)-start-index];
			System.arraycopy (data, index+start+1, value, 0, (end-start-index-1));
			table.put (key, splitLines (value));
		} // have a valid key
	} //parseEntry

	public static GeoObject lookup (String hostName) {
		if (hostName == null)
			return null;
		hostName = hostName.toLowerCase();
		if (hostName.endsWith(".")) {
			if (hostName.length() <= 1)
				return null;
			hostName = hostName.substring (0, hostName.length()-1);
		}
		String hostSearchName, result;
		String[] vec;
		int index;
    	for (hostSearchName = hostName;
    		 (index = hostSearchName.indexOf ('.')) >= 0;
    		 hostSearchName = hostSearchName.substring (index+1)) {
			vec = (String[])hostTable.get(hostSearchName);
			if (vec != null
				&& vec.length == 1
				&& vec[0].startsWith (redirPrefix))
				vec = (String[])hostTable.get (vec[0].substring(redirPrefix.length()));
			if (vec == null)
				continue; // no rules for this suffix

			for (int jdx = 0; jdx < vec.length; jdx++)
				if ((result = matchRule (hostName.toLowerCase(), vec[jdx])) != null)
					return PlaceLookup.getPlace (result);
		}
		// Nothing.
		return null;
	} // lookup

	private static String matchRule (String host, String entry)
	{
		int index = entry.indexOf (',');
		if (index > 0 && index < entry.length()) {
			String key = entry.substring (0, index);
			String value = entry.substring (index+1);
			if ((index=key.indexOf ('+')) > 0 && index < key.length())
				if (host.indexOf (key.substring(0, index)) == -1)
					return null;
				else
					key = key.substring (index+1);
			else
			if (key.startsWith ("*")) {
				if (host.indexOf (key.substring(1)) == 0)
					return value;
				else
					return null;
			}
			if (host.indexOf (key) >= 0)
				return value;
			else
				return null;
		}
		return null;
	} //matchRule

	public synchronized static void load (String path) {
		// Read in db file. See format note at top of the class.
		byte[] content = FileStore.readFile(new File(path, dbFileName).toString());
		Hashtable temp = new Hashtable (120);
		if (content != null) {
			content = SimpleCipher.dec(content);
			if (content.length > 4) {
			    int lastMatch = 0;
			    for (int current = 4; current <= content.length; current++)
				if (hasMagicAt (content, current, magicNumber)) {
					parseEntry (temp, content, lastMatch, current-4);
					lastMatch = current;
				} //for
			}
		}
		hostTable = temp;
    } //load

	private static String stripSuffix (String path, String suffix) {
		return path.endsWith(suffix) ? path.substring(0, path.length()-suffix.length()) : path;
	} //stripSuffix

	private static String[] splitLines (byte[] content) {
		String result[];
		int count;
		StringTokenizer lines = new StringTokenizer (new String(content), "\r\n");
		count = lines.countTokens();
		result = new String[count];
		for (int i = 0; i < result.length; i++)
			result[i] = lines.nextToken();
		return result;
	}
}
