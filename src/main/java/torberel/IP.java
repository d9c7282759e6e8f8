/*
 * Holds an IPv4 address both as its text and as a number, a.b.c.d becoming
 * ((a*256+b)*256+c)*256+d, and offers static helpers for parsing, classifying (private, loopback,
 * classful network, registry by first octet), sorting and DNS resolution through the shared g_map
 * cache. Parsing yields 0 for bad input, and isIP, getAllByName and getBindAddress treat 0 as "not
 * a dotted address". A second group works on IPv6 text: checking it, expanding and compressing
 * "::", and packing eight 16-bit words into two longs, high words first. Resolution failures leave
 * myGetAllByName unchecked through sneakyThrow.
 */
package torberel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;

// ip numbers are classified by registry:
//  arin
//  ripe
//  apnic
public class IP {
	public static final String ANYALL = "any/all";
	
	/**
	 * Inclusive low and high bounds of each reserved block, computed once by toNum when the class
	 * loads.
	 */
	private static long m_10l = IP.toNum("10.0.0.0");
	private static long m_10h = IP.toNum("10.255.255.255");
	private static long m_127l = IP.toNum("127.0.0.0");
	private static long m_127h = IP.toNum("127.255.255.255");
	private static long m_169l = IP.toNum("169.254.0.0");
	private static long m_169h = IP.toNum("169.254.255.255");
	private static long m_172l = IP.toNum("172.16.0.0");
	private static long m_172h = IP.toNum("172.31.255.255");
	private static long m_192l = IP.toNum("192.168.0.0");
	private static long m_192h = IP.toNum("192.168.255.255");
	/**
	 * Queried name to its resolved InetAddress array, filled by myGetAllByName and never evicted;
	 * failed lookups are not stored.
	 */
	private static Hashtable g_map = new Hashtable();
	/**
	 * Round-robin counter for myGetAnyByName, shared by all names.
	 */
	private static int g_nRR = 0;
		
	private String m_ip;
	private long m_value;
	
	public IP(long value) {
		m_ip = toIP(value);
		m_value = value;
	}
	
	public IP(String ip) {
		m_ip = ip != null ? ip : toIP(0L);
		m_value = toNum(ip);
	}
	
	public final static String arinNetPart(String network) {
		return network.endsWith(".0") ? network.substring(0,network.length() - 2) : network;
	}
	
	public static int compare(IP ip1, IP ip2) {
		long a = ip1.m_value;
		long b = ip2.m_value;
		return a < b ? -1 : (a == b ? 0 : 1);
	}
	
	public static IP[] getAllByName(String sorip) {
		IP ipa = new IP(sorip);
		IP ipTemp[] = null;
		
		if (ipa.m_value == 0L) {
			InetAddress inaTemp[] = myGetAllByName(sorip);
			IP retTmp[] = new IP[inaTemp.length];
			for (int t = 0; t < inaTemp.length; t++) retTmp[t] = new IP(inaTemp[t].getHostAddress());
			return retTmp;
		}
		
		ipTemp = new IP[] { ipa };
		return ipTemp;
	}
	
	/**
	 * Only a nonzero dotted quad is resolved; names, bad text and resolution failures give null.
	 */
	public static InetAddress getBindAddress(String bindA) {
		InetAddress bindAddress = null;
        try {
			bindAddress = IP.toNum(bindA) > 0 ? myGetByName(bindA) : null;
		} catch (Exception e) {}
		return bindAddress;
	}
	
	// given an ip, try to get the host name
	public static String getHostName(String ipaddress) {
		InetAddress addy = myGetByName(ipaddress);
		String name = addy.getHostName();
		return name.equals(addy.getHostAddress()) ? null : name; // no reverse mapping
	}
	
	public static String getLocalHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}
	
	// given a string of lrrs, get the addresses
	public static String getLsrrAddresses(String lsrr) {
		String ret = null;
	
		if (lsrr != null) {
			StringTokenizer st = new StringTokenizer(lsrr," ,/");
			while (st.hasMoreTokens()) {
				IP ipt[] = null;
				String el = st.nextToken();
				try {
					ipt = getAllByName(el);
				} catch (Exception ef) {
					// only an unresolved host is tolerated here
					if (!(ef instanceof UnknownHostException)) throw ef;
				}
				if (ipt == null) return null; // return null if one doesn't resolve
				ret = (ret != null ? ret + "/" : "") + ipt[0].toIP(); // add this address to list
			}
		}
		
		return ret; 
	}
	
	// get the c part of the ip given in string format
	public static int hostInC(String ip) {
		int n = (int) (IP.toNum(ip) & 0x000000FFL);
		return n;
	}

	// llc part of string returned begins at 0
	public static String hostInC(String ip,int llc) {
		long n = IP.toNum(ip);								// get num
		n &= ~0x000000FF;									// mask out host nibble
		n |= (llc & 0x000000FF);							// set llc part
		return IP.toIP(n); 									// get ip of string num
	}
	
	public static boolean isIP(String ip) {
		return ip != null && toNum(ip) != 0L ? true : false;
	}
	
	public static boolean isLocalHostUse(long num) {
		return (num >= m_127l && num <= m_127h) ? true : false;
	}
	
	public static boolean isInCidr(String ipOrRange,long ipV) {
		return new CIDR(ipOrRange).isIn(ipV);
	}
	
	public static boolean isInCidr(String ipOrRange,String ipV) {
		return new CIDR(ipOrRange).isIn(ipV);
	}
	
	public static boolean isNum(String num) {
		num = num.trim();
		return toIP(toNum(num)).equals(num);
	}
 
	/**
	 * Link-local 169.254/16 is counted with the three private ranges; loopback is checked
	 * separately.
	 */
	public static boolean isPrivateUse(long num) {
		// can be NAT gateway for private network
		return ((num >= m_10l && num <= m_10h) 	||
			    (num >= m_169l && num <= m_169h) ||
			    (num >= m_172l && num <= m_172h) ||
			    (num >= m_192l && num <= m_192h)) ?  true : false;
	}
	
	/**
	 * Resolves the machine's own name and prefers a public non-loopback IPv4 address, then any
	 * non-loopback one, then the first entry, or null if none. IPv6 text fails isIP, so it can
	 * only come from the last fallback.
	 */
	public static String getBestAnyAllAdress() {
		IP[] ipa = getAllByName("localhost");
		
		for (int t = 0; t < ipa.length; t++) {
			IP ip = ipa[t];
			
			// in order of preference
			if (!isPrivateUse(ip.m_value) && !isLocalHostUse(ip.m_value) && isIP(ip.m_ip)) return ip.m_ip;
		}
		
		for (int t = 0; t < ipa.length; t++) {
			IP ip = ipa[t];
			
			if (isIP(ip.m_ip) && !isLocalHostUse(ip.m_value)) {
				return ip.m_ip;
			}
		}
		
		return ipa.length > 0 ? ipa[0].m_ip : null;
	}
	
	private static InetAddress[] myGetAllByName(String name) {
		try {
			InetAddress inas[] = (InetAddress []) g_map.get(name);
			if (inas == null) {
				// "localhost" is replaced by the machine's host name before lookup but cached
				// under "localhost".
				String query = name.equals("localhost") ? getLocalHostName() : name;
				inas = InetAddress.getAllByName(query);
				g_map.put(name,inas);
			}
			return inas;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	// get a uniform distribution ip
	public static InetAddress myGetAnyByName(String name) {
		InetAddress i[] = myGetAllByName(name);
		return i[g_nRR++ % i.length];
	}
	
	private static InetAddress myGetByName(String name) {
		InetAddress i[] = myGetAllByName(name);
		return i[0];
	}
	
	// expand out the given ip to the maximum network reserved range it habitates
	public static IP netFor(IP ip) {
		long n = ip.m_value;
		int first = (int) ((n >>> 24) & 0xFF);
		if (first >= 0 && first <= 127) 		n &= ~0x00FFFFFF; // 16M/class A
		else if (first >= 128 && first <= 191)  n &= ~0x0000FFFF; // 65K/class B
		else if (first >= 192 && first <= 223)  n &= ~0x000000FF; // 256/class C
		return new IP(n);
	}
	
	public static IP netForC(IP ip) {
		return new IP(ip.m_value & ~0x000000FFL);
	}
	
	// given an ip, return the number of hosts in it's network
	public static int numHosts(IP ip) {
		long n = netFor(ip).m_value; // get net address
		int first = (int) ((n >>> 24) & 0xFF);
		if (first >= 0 && first <= 127) 		return 16777216; // 16M/class A
		else if (first >= 128 && first <= 191)  return 65536;    // 65K/class B
		else if (first >= 192 && first <= 223)  return 256;		 // 256/class C
		else return 1;
	}
	
	/**
	 * Registry guessed from the first octet alone; every octet not listed, private ranges
	 * included, falls to "ARIN".
	 */
	public static String regionOf(long ip) {
		int first = (int) (0xFF & (ip >> (8 * 3)));
		switch (first) {
			// ripe
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
			case 212:
			case 217:
			case 213:
			case 195:
			case 194:
			case 193:
			case 188:
			case 62:
				return "RIPE";
			
			// apnic
			case 219:
			case 220:
			case 221:
			case 222:
			case 59:
			case 60:
			case 61:
			case 58:
			case 218:
			case 210:
			case 211:
			case 202:
			case 203:
				return "APNIC";
				
			// arin
			default:
				return "ARIN";
		}
	}
	
	/**
	 * Reverses byte order, e.g. 0x0A000001 becomes 0x0100000A.
	 */
	public static int reorder(int src) {
		int ret = 0;
		for (int t = 0; t < 4; t++) {
			ret = (ret << 8) | (0xFF & src);
			src = (src >>> 8);
		}
		return ret;
	}
	
	/**
	 * In-place selection sort by numeric value; returns the same array, and null passes through.
	 */
	public static IP[] sort(IP[] ips) {
		if (ips != null) {
			for (int t = 0; t < ips.length; t++) {
				int smallest = t;
				for (int t2 = t+1; t2 < ips.length; t2++) {
					if (IP.compare(ips[t2],ips[smallest]) < 0) smallest = t2;
				}
				IP ipTemp = ips[t];
				ips[t] = ips[smallest];
				ips[smallest] = ipTemp;
			}
		}
		
		return ips;
	}
	
	public String toIP() {
		return m_ip;
	}
	
	/**
	 * Only the low 32 bits are rendered.
	 */
	public static String toIP(long num) {
		return ((num >> 24) & 0xFF) + "." +
		       ((num >> 16) & 0xFF) + "." +
		       ((num >> 8) & 0xFF) + "." +
		       (num & 0xFF);
	}
	
    public final static int V6_H = 0;
    public final static int V6_L = 1;
	/**
	 * T_PRIVATE to T_APNIC are indexes into TS.
	 */
	public final static String[] TS = { "private", "arin", "ripe", "apnic" };
	public final static int T_PRIVATE = 0;
	public final static int T_ARIN = 1;
	public final static int T_RIPE = 2;
	public final static int T_APNIC = 3;
	
	public static long toNum(String num) {								// internet address to internal
		return IP.toNum(num,true);
	}
	
	/**
	 * A dot is appended so the last octet is flushed like the others; each dot needs a pending
	 * octet of 0 to 255, so empty octets make the result 0, as does any count other than four.
	 * With complete false, missing trailing octets are zero-filled: "10.1" gives 2561, then
	 * 2561*65536 = 167837696, which is 10.1.0.0.
	 */
	public static long toNum(String num, boolean complete) { 		// internet address to internal
		long ret = 0;                                              // partial num offers short ips like 127. 
		int cur = -1;
		int octs = 0;
		boolean valid = true;
		if (num != null) {
			char[] c = new char[num.length() + 1];
			num.getChars(0,c.length-1,c,0); c[c.length - 1] = '.'; 	// get easier to parse chars; spoof terminal dot
			for (int t = 0; valid && t < c.length; t++) {
				char ct = c[t];
				if (ct == '.') { 									// could be an octet
					valid = valid & (cur >= 0 && cur < 256);		// an octet
					ret = (ret * 256) + cur;						// add current octet
					cur = -1;										// set for future octet
					octs++;											// add octet count
				} else {
					valid = valid & (ct >= '0' && ct <= '9');		// octets numerals only
					cur = (cur < 0 ? 0 : cur * 10) + (ct - '0');	// add new value to octet
				}
			}
			if (!complete) {
				while (octs < 4 && valid) { ret *= 256;	octs++; }	// zero pad missing octets if not complete
			}
		}
		
		return valid && octs == 4 ? ret : 0L;
	}
	
	public static long toNumPartial(String num) {						// internet address
		return toNum(num,false);
	}

	/**
	 * Needs a colon, rejects three colons in a row and a second "::", allows at most eight groups,
	 * and requires every non-empty group to be hex in 0..FFFF; any parse failure, such as an
	 * embedded dotted IPv4 tail, gives false.
	 */
	public static boolean isV6(String v6IP) {
		
		if (v6IP == null) return false;
		if (v6IP.indexOf(":") < 0) return false;
		try {
			if ("::".equals(v6IP)) return true;
			
			int idx = v6IP.indexOf(":");
			
			int tot = 1;
			while (idx != -1) {
				int cur = v6IP.indexOf(":",idx+1);
				if (cur == idx + 1)
					tot++;
				else {
					tot = 1;
				}
				if (tot > 2) return false;
				idx = cur;
			}
			idx = v6IP.indexOf("::");
			if (idx >= 0) {
				if (v6IP.indexOf("::",idx+2) >= 0) return false;
			}
			
			StringTokenizer st = new StringTokenizer(v6IP,":");
			int tc = st.countTokens() ;
			if (tc > 8) return false;
		
			while (st.hasMoreTokens()) {
				String el = st.nextToken();
				if (!"".equals(el)) {
					int hex = Integer.parseInt(el,16);
					
					if (hex < 0 || hex > Integer.parseInt("FFFF",16)) return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Word 0 lands in the top 16 bits of the first long and word 7 in the bottom 16 bits of the
	 * second.
	 */
	public static long[] toNumV6(String v6IP) {
		if (v6IP == null) return null;
		if (!isV6(v6IP)) return null;
		return wordsToLongs(v6ToWords(toUnCompressedV6(v6IP)));
	}

	private static long[] wordsToLongs(int words[])
	{
		long l1 = 0;
		long l2 = 0;

		for (int t = 0; t < 4; t++) {
			l1 |= (long) words[t] << (long) (64 - (16 * (t+1)));
			l2 |= (long) words[4+t] << (long) (64 - (16 * (t+1)));
		}
		
		long tmp[] = new long[2];
		tmp[0] = l1;
		tmp[1] = l2;
		return tmp;
	}
	
	/**
	 * Inverse of wordsToLongs: the first long yields words 0 to 3 and the second words 4 to 7.
	 */
	public static int[] toWords(long tmp[]) {
		int[] words = new int[8];
		for (int t = 0; t < 4; t++) {
			words[t] = (0xFFFF & ((int) (tmp[0] >> (64 - (16 * (t+1))))));
			words[4+t] = (0xFFFF & ((int) (tmp[1] >> (64 - (16 * (t+1))))));
		}
		return words;
	}
	
	/**
	 * Replaces the longest run of zero words, even a single one, with "::"; the >= makes a later
	 * run of equal length win, so words 1,0,0,2,0,0,3,4 give "1:0:0:2::3:4". All zeros give "::".
	 * Groups are written as lowercase hex without leading zeros, and text already holding "::" is
	 * returned unchanged.
	 */
	public static String toCompressedV6(String v6IP) {
		if (v6IP == null) return null;
		if (!isV6(v6IP)) return null;
		if ((v6IP.indexOf("::")) >= 0) return v6IP; // leave it;
		
		int tmp[] = v6ToWords(v6IP);
		
		int loTot = 0;			// length of the longest run of zero words
		int isLo = 0;			// start of the longest run of zero words
		int hiTot = 0;			// length of the current run of zero words
		int isHi = 0;			// start of the current run of zero words
		boolean inZeros = false;
		
		for (int t = 0; t < tmp.length;t++) {
			if (tmp[t] == 0) {
				if (!inZeros) isHi = t;
				if (++hiTot >= loTot) {
					loTot = hiTot; isLo = isHi;
				}
				inZeros = true;
			} else if (inZeros) {
				hiTot = 0;
				inZeros = false;
			}
		}
		
		if (loTot == 0) return v6IP;
		
		// assemble the compressed ipv6 address
		String ret = "";
		for (int t = 0; t < tmp.length;t++) {
			if (isLo == t) ret += "::";
			else if (isLo <= t && t < isLo + loTot) continue; // skip string of zeros
			else {
				ret += Integer.toHexString(tmp[t]) + (t + 1 == tmp.length || isLo-1 == t ? "" : ":");
			}
		}
		
		return ret;
	}
	
	/**
	 * Each of the eight words is differenced on its own, with no borrow between words, then packed
	 * into two longs.
	 */
	public static long[] getRangeV6(String v6IPa,String v6IPb) {
		
		v6IPa = IP.toUnCompressedV6(v6IPa);
		v6IPb = IP.toUnCompressedV6(v6IPb);
		int[] aw = v6ToWords(v6IPa);
		int[] ab = v6ToWords(v6IPb);
		
		if (aw == null || ab == null) return null;
		
		int tmp[] = new int[8];
		
		for (int t = 0; t < tmp.length; t++) {
			tmp[t] = Math.abs(aw[t] - ab[t]);
		}
		return wordsToLongs(tmp);
	}
	
	public static long[] getRangeV6(long aL[],long bL[]) {
		int[] aw = toWords(aL);
		int[] ab = toWords(bL);
		
		if (aw == null || ab == null) return null;
		
		int tmp[] = new int[8];
		
		for (int t = 0; t < tmp.length; t++) {
			tmp[t] = Math.abs(aw[t] - ab[t]);
		}
		return wordsToLongs(tmp);
	}
	
	/**
	 * Compares from the most significant word; equal values give false.
	 */
	public static boolean greaterThanV6(long aL[],long bL[]) {
		int[] aw = toWords(aL);
		int[] ab = toWords(bL);
		for (int t = 0; t < aw.length; t++) {
			if (aw[t] != ab[t]) return aw[t] > ab[t];
		}
		return false;
	}
	
	/**
	 * Expects uncompressed text; a group that fails to parse stays 0 and groups past the eighth
	 * are ignored.
	 */
	private static int[] v6ToWords(String v6IP) {
		int[] word = new int[8];
		StringTokenizer st = new StringTokenizer(v6IP,":");
		for (int t = 0; st.hasMoreTokens() && t < 8; t++) {
			try {
				word[t] = Integer.parseInt(st.nextToken(),16);
			} catch (Exception e) {}
		}
		return word;
	}
	
	/**
	 * Inserts enough "0" groups to make eight in total: "1::2" gives "1:0:0:0:0:0:0:2", "::1"
	 * gives "0:0:0:0:0:0:0:1", and "::" gives eight zeros. aA drops the leading colon when "::"
	 * starts the text, and bB adds a trailing colon when text follows it.
	 */
	public static String toUnCompressedV6(String v6IP) {
		
		int idx = v6IP.indexOf("::");
		if (idx < 0) return v6IP; // there is no need to uncompress this..
		StringTokenizer st = new StringTokenizer(v6IP,":");
		int otherInfo = st.countTokens();
		
		boolean aA = idx == 0;
		boolean bB = otherInfo != 0 && idx + 2 != v6IP.length();
		
		
		int needs = 8 - st.countTokens();
		String mid = "";
		for (int t = 0; t < needs; t++) {
			if (t != 0 || !aA) mid += ":";
			mid += "0";
			if (bB && t+1 == needs) mid += ":";
		}
		String ret = v6IP.substring(0,idx) + mid + v6IP.substring(idx + 2);
		return ret;
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
