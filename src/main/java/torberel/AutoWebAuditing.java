/*
 * Collects usage statistics for web traces and issues signed base-36 user IDs for the auth cookie.
 * Every trace goes through haveNewTrace under one lock. It counts the trace into the current audit
 * window, and once a day has passed or 10000 distinct IPs or UIDs have built up, it reports the
 * window through AuditRecord and starts a fresh one. UIDs from newUID pack a timestamp, a serial
 * and a checksum keyed by a server ID kept in a file, so ageOf and mapUID reject IDs that were not
 * made with this server ID. A separate set that reset never clears tracks distinct UIDs for
 * numUsers.
 */
package torberel;

import com.pelvetro.crypt.MP;
import com.pelvetro.crypt.SHA;
import com.pelvetro.io.FileStore;
import com.pelvetro.license.AuditRecord;
import com.pelvetro.license.LicenseManager;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.Lock;

import java.io.File;
import java.util.Hashtable;

public class AutoWebAuditing
{
	public static final int ONEDAYSEC = 24*60*60;
	public static final String UIDCOOKIENAME = "TRACEAUTH";
	public static final int COOKIELIFESEC = 367*ONEDAYSEC;

	private static int MAXUSERS = 10000;
	/**
	 * Distinct UIDs seen since startup, capped at MAXUSERS. reset() leaves it alone, so numUsers
	 * gives a long-term count rather than a per-window one.
	 */
	private static Hashtable g_max = new Hashtable();

	private static int g_serial = 0;
	private static Lock g_lock = new Lock();

	private static String g_serverid;

	private static long g_last;
	private static int g_nNumTraces;
	private static Hashtable g_ip;
	private static Hashtable g_uid;
	private static int g_nNumNewUsers;
	private static int g_byweek[];

	static
	{
		reset();

	}

	private static void reset()
	{
		g_last = System.currentTimeMillis();
		g_nNumTraces = 0;
		g_ip = new Hashtable();
		g_uid = new Hashtable();
		g_nNumNewUsers = 0;
		g_byweek = new int[100]; // one bin per week, older ages are not counted

		// The server ID is loaded only once and kept across resets, because every UID checksum
		// depends on it.
		if (g_serverid == null)
			g_serverid = getServerID();
	}

	public static void haveNewTrace(String xip, String uid)
	{
		synchronized(g_lock) {
			long now = System.currentTimeMillis();
			long elapsed = Math.abs(now-g_last) / 1000;
	
			if (elapsed >= ONEDAYSEC || g_ip.size() >= MAXUSERS || g_uid.size() >= MAXUSERS) {
				doSendAuditRecord(Boot.licenseManager(), elapsed);
				reset();
			}

			// add to audit record
			g_nNumTraces++;
			g_ip.put(xip, xip);
			g_uid.put(uid, uid);
			// UIDs under five minutes old count as new users. An unverifiable UID makes ageOf
			// return -1, which is below the limit, so it also counts as new. Older UIDs go into
			// weekly age bins.
			if (ageOf(uid) < 5*60)
				g_nNumNewUsers++;
			else
				doAddToHistogram(g_byweek, uid, 7*ONEDAYSEC);

			// maintain long-term usage count
			if (g_max.size() < MAXUSERS)
				g_max.put(uid, uid);
		}
	}

	private static void doSendAuditRecord(LicenseManager lm, long elapsed)
	{
		String info[] = new String[6];

		info[0] = Long.toString(elapsed);
		info[1] = Integer.toString(g_nNumTraces);
		info[2] = Integer.toString(g_ip.size());
		info[3] = Integer.toString(g_uid.size());
		info[4] = Integer.toString(g_nNumNewUsers);
		info[5] = "w=" + histoTuple(g_byweek);

		AuditRecord.report(lm, "VRS", info);
	}

	private static void doAddToHistogram(int bins[], String uid, int slotsize)
	{
		int age = ageOf(uid);
		if (age >= 0) {
			// For example, an age of 10 days with 7-day slots gives bin 1. Ages of 100 weeks or
			// more fall past the array and are not counted.
			int bix = age / slotsize;
			if (bix < bins.length)
				bins[bix]++;
		}
	}

	private static String histoTuple(int checkpoints[])
	{
		StringBuffer sb = new StringBuffer();
		int i;
		int top = checkpoints.length;

		// Trailing empty bins are trimmed: {3,0,2,0} gives "(3,0,2)", and all zeros give "()".
		while (top > 0 && checkpoints[top-1] == 0)
			top--;
		for (i = 0; i < top; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(Integer.toString(checkpoints[i]));
		}

		return "(" + sb + ")";
	}

	public static String newUID()
	{
		int ts = (int)(System.currentTimeMillis() / 1000);;
		int key = g_serial++ & 0xffff;
		int ckh = checksum(ts, key);
		// Layout: bits 0-31 hold the seconds timestamp, bits 32-47 the 16-bit serial and bits
		// 48-62 the 15-bit checksum. ageOf unpacks the same positions.
		long lTrack = (long)((ckh << 16) | key);
		lTrack = (lTrack << 32) | (long)ts;

		String ts36 = Long.toString(lTrack, 36).toUpperCase();
		return ts36;
	}

	private static int checksum(int ts, int key)
	{
		String sha = SHA.compute(String.valueOf(key) + "B9R4" + g_serverid + "Jvqc" + ts);
		// Four hex digits of the digest give 16 bits, which are masked to 15 so the checksum stays
		// below the long's sign bit once shifted to bit 48.
		return 0x7fff & Integer.parseInt(sha.substring(18,22), 16);
	}

	// -1 return value for NG UIDs, otherwise age in seconds
	private static int ageOf(String uid)
	{
		try {
			long trackno = Long.parseLong(uid, 36);
			int ts = (int)trackno;
			int serial = (int)(trackno >> 32);
			serial = serial & 0xffff;
			int check = (int)(trackno >> 48);
			check = check & 0x7fff;

			if (check != checksum(ts, serial))
				return -1;

			// The absolute value makes a timestamp ahead of the clock give a positive age rather
			// than a negative one.
			return Math.abs((int)(System.currentTimeMillis() / 1000) - ts);
		}
		catch (Exception ex) {
			return -1;
		}
	}

	public static String mapUID(String cookieUID)
	{
		if (cookieUID != null) {
			int age = ageOf(cookieUID);
			// 367 days plus 10% is 34,879,680 seconds. Older UIDs, and UIDs that fail the checksum
			// or parse, map to null.
			if (age >= 0 && age < COOKIELIFESEC * 11 / 10) // cookie lifetime plus 10%
				return cookieUID;
		}

		return null;
	}

	public static int numUsers()
	{
		return g_max.size();
	}

	public static String numUsersText()
	{
		int n = numUsers();
		String prefix = n < MAXUSERS ? "" : ">";

		return prefix + Integer.toString(n);
	}

	private static String getServerID()
	{
		String path = new File(Boot.appDir(), "awsid.bin").toString();
		byte par[] = FileStore.readBytes(path);

		// The first run creates and stores the ID, and later runs reuse the file. If the file is
		// removed, a new ID is made, and every existing UID then fails its checksum.
		if (par == null) {
			par = makeServerID();
			FileStore.writeBytes(path, par);
		}

		// This String constructor turns each byte into one char whose high byte is zero.
		return new String(par, 0);
	}

	private static byte[] makeServerID()
	{
		Object o1 = new Object();
		Object o2 = new Object();
		long msec = System.currentTimeMillis();
		int h1 = o1.hashCode();
		int h2 = o2.hashCode();

		String fk = String.valueOf(h1) + "L8Dx" + msec + "pzN3" + h2;
		String fv = SHA.compute(fk);

		MP mp = new MP(fv, 16);
		return MiscUtil.toRawByteArray(mp.toString(256));
	}
}
