package com.pelvetro.ip;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;

import java.net.InetAddress;

/**
 * IP is a class for use with IP addresses.
 * It's primary function is to provide utilities and tools for working with IP and hostnames.
 * <br><br>
 * @see com.pelvetro.ip.CIDR
 */

public class IP
{
 private String m_ip;
 private long m_value;

 /**
  * These bounds are fixed at class load. g_iptonet stays null until reboot() runs, and getNetType
  * needs it.
  */
 private static long m_10l = toNum("10.0.0.0"), m_10h = toNum("10.255.255.255");
 private static long m_127l = toNum("127.0.0.0"), m_127h = toNum("127.255.255.255");
 private static long m_169l = toNum("169.254.0.0"), m_169h = toNum("169.254.255.255");
 private static long m_172l = toNum("172.16.0.0"), m_172h = toNum("172.31.255.255");
 private static long m_192l = toNum("192.168.0.0"), m_192h = toNum("192.168.255.255");

 // cache of resolved host addresses
 private static java.util.Hashtable g_map = new java.util.Hashtable();

 public static final String ANYALL = "any/all";

 private static IPMap g_iptonet;

 // round robin counter for myGetAnyByName
 private static int g_nRR;

 public static final String[] TS = { "private", "arin", "ripe", "apnic" };

 public static final int T_PRIVATE = 0;
 public static final int T_ARIN = 1;
 public static final int T_RIPE = 2;
 public static final int T_APNIC = 3;

 private IP(){}

 /**
  * @param ip an ip address; a hostname yields a numeric value of 0
  */

 public IP(String ip) {
  // A hostname or null converts to 0, which marks the value as non-numeric.
  m_ip = (ip != null) ? ip : toIP(0);
  m_value = toNum(ip);
 }
	
 public IP(long l) {
  m_ip = toIP(l);
  m_value = l;
 }
	
 public static final String arinNetPart(String s) {
  return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
 }

 /**
  * Compare two hostnames or ip addresses
  * @param a the first host/ip
  * @param b the second host/ip
  * @return 0 if equal, -1 if a < b, else 1
  */

 public static int compare(IP a, IP b) {
  long a1 = a.m_value, b1 = b.m_value;
  return (a1 < b1) ? -1 : ((a1 == b1) ? 0 : 1);
 }
	
 public static IP[] getAllByName(String arg) throws java.net.UnknownHostException {
  // numeric addresses are used directly without a lookup
  IP v = new IP(arg);
  IP[] vs;
  if (v.m_value == 0) {
    InetAddress[] a = myGetAllByName(arg);
    vs = new IP[a.length];
    for (int i = 0; i < a.length; i++)
       vs[i] = new IP(a[i].getHostAddress());
  } else vs = new IP[]{ v };
  return vs;
 }

 public static InetAddress getBindAddress(String s)  {
  InetAddress a = null;
  try {
   // Only numeric addresses are resolved. A hostname or any lookup failure returns null.
   a = (toNum(s) > 0) ? myGetByName(s) : null;
  } catch (Exception e) {}
  return a;
 }

 /**
  * An CIDR is an xxx.yyy.zzz.www{/(0-32)} entity which describes a set of contiguous ip addresses.<br>
  * CIDRs exist to make working with network address sizes easy.<br>
  * @param ip A CIDR to describe
  * @return A readable CIDR description
  */

 public static String getCidrDesc(String ip) {
  return new CIDR(ip).getDesc();
 }

 /**
  * Perform an inverse dns lookup against <b>h</b> where <b>h</b> may be an ip address or a hostname.<br>
  * @param h the host/ip to inverse lookup
  * @return the hostname of the input host/ip, or null if the name is the same as the address
  * @exception java.net.UnknownHostException if the ip or host cannot be resolved
  */

 public static String getHostName(String h) throws java.net.UnknownHostException {
  InetAddress a = myGetByName(h);
  String s1 = a.getHostName();
  // When there is no name, the address string comes back, and null signals that.
  return s1.equals(a.getHostAddress()) ? null : s1;
 }

 /**
  * Returns the "best" or most probable local host ip address.
  * @return the first local host ip address whose net type is not private, else the first one
  * @exception java.net.UnknownHostException
  * @see getLocalHostName
  */

 public static String getLocalHostAddress() throws java.net.UnknownHostException {
  int i;
  IP[] vs = getAllByName("localhost");
  for (i = 0; i < vs.length; i++) {
   String s = vs[i].toIP();
   // A net type of 0 is private. If every address is private, the loop ends at vs.length and the
   // first address is used.
   if (getNetType(s) != 0) break; // return the first non-private local host ip
  }
  return vs[(i < vs.length) ? i : 0].toIP();
 }

 /**
  * Return the hostname of the local host.
  * Inverse DNS is not used, and so if an IP for the local host is required, use getLocalHostAddress()
  * @return the name of the local host
  * @exception java.net.UnknownHostException
  * @see getLocalHostAddress
  */

 public static String getLocalHostName() throws java.net.UnknownHostException {
  return InetAddress.getLocalHost().getHostName();
 }

 /**
  * Convenience method for building an lsrr string
  * @param hosts hosts are either hostnames or ip addresses, space, forward slash or comma separated
  * @returns host/host2/host3/... slash separated string with each host being an ip address, or null if a host does not resolve
  */

 public static String getLsrrAddresses(String hosts) {
  String s = null;
  if (hosts != null) {
   java.util.StringTokenizer t = new java.util.StringTokenizer(hosts, " ,/");
   while (t.hasMoreTokens()) {
    IP ips[] = (IP[]) null;
    try {
     ips = IP.getAllByName(t.nextToken());
    } catch (java.net.UnknownHostException e) { }
    // One unresolved host makes the whole result null, and the hosts joined so far are discarded.
    if (ips == null) { s = null; break; }
    s = ((s != null) ? s + "/" : "")+ips[0].toIP(); // first in the list is good enough
   }
  }
  return s;
 }

 public static final int getNetType(String s) {
  int i = g_iptonet.find(toNum(s));
  // No covering range gives -1, which maps to T_ARIN.
  return (i >= 0) ? i : 1; // default to ARIN
 }

 public static int hostInC(String ip) { return (int) (toNum(ip) & 0xff); }

 public static String hostInC(String ip, int n) {
  return toIP((toNum(ip) & (0xffffffffL ^ 0xff)) | (n & 0xff));
 }
	
 /**
  * Returns true if the ip address in continguous within the CIDR.
  * @param cidr the cidr descriptor (see CIDR)
  * @param s1 the ip address
  * @return true if ip address is part of CIDR
  */
	
 public static boolean isInCidr(String cidr, String s1) { return (new CIDR(cidr)).isIn(s1); }

 /**
  * Is the ip address greater/less than the CIDR:<br>
  * isInRange("33.0.0.2", 2) on CIDR "33.0.0.1" is TRUE
  * @param cidr the xxx,yyy,z.../nn CIDR to lookup
  * @param base must be be an ip address, not a CIDR
  * @param range 2 == return true if the address provided is > than the CIDR, < 2 then the reverse is true
  * @return true if range condition is satisfied
  */
 
 public static boolean isInCidrRange(String cidr, String base, int range) {
  return (new CIDR(cidr)).isInRange(base, range);
 }

 public static boolean isIP(String s) {
  if (s != null) { if (toNum(s) != 0) return true; }
  return false;
 }

 public static boolean isLocalHostUse(long l) {
  return (l >= m_127l && l <= m_127h) ? true : false;
 }

 public static boolean isNum(String s1) {
   String s2 = s1.trim();
   return toIP(toNum(s2)).equals(s2);
 }
		
 /**
  * Return true if the ip address, l, falls within InterNIC's private use space.<br><br>
  * class A private net: 10.0.0.0 to 10.255.255.255<br>
  * loopback: 127.0.0 to 127.255.255.255 (returns false)<br>
  * zeroconfig: 169.254.0.0 to 169.254.255.255<br>
  * class B private net: 172.16.0.0 to 172.31.255.255<br>
  * class C private net: 192.168.0.0 to 192.168.255.255
  * @return true if the ip in question is within InterNIC's private use space
  */

 public static boolean isPrivateUse(long l) {
  // Loopback is left out here; isLocalHostUse covers it.
  return ((l >= m_10l && l <= m_10h)
     || (l >= m_169l && l <= m_169h)
     || (l >= m_172l && l <= m_172h)
     || (l >= m_192l && l <= m_192h)) ? true : false;
 }

 private static InetAddress[] myGetAllByName(String hostname) throws java.net.UnknownHostException {
  // Results are cached under the caller's name until reboot() replaces the map. "localhost" is
  // resolved through the machine's host name, so it yields that host's addresses.
  InetAddress[] as = (InetAddress[]) g_map.get(hostname);
  if (as == null) {
    as = java.net.InetAddress.getAllByName(hostname.equals("localhost") ? getLocalHostName() : hostname);
    g_map.put(hostname, as);
  }
  return as;
 }

 public static InetAddress myGetAnyByName(String hostname) throws java.net.UnknownHostException {
  InetAddress[] as = myGetAllByName(hostname);
  // This cycles through the addresses; with three of them, successive calls use indexes 0, 1, 2,
  // 0.
  InetAddress a = as[g_nRR++ % as.length];
  return a;
 }

 private static InetAddress myGetByName(String hostname) throws java.net.UnknownHostException {
  return myGetAllByName(hostname)[0];
 }

 /**
  * Return the classful network address of the ip (class A, B or C).
  * Addresses outside those classes are returned unchanged.
  */

 public static IP netFor(IP v) {
  long l1 = v.m_value;
  int i = (int)((l1 >>> 24) & 0xff);
  if (i >= 0 && i <= 127) l1 &= ~0xffffffL; // Class A
  else if (i >= 128 && i <= 191) l1 &= ~0xffffL; // Class B
  else if (i >= 192 && i <= 223) l1 &= ~0xffL; // Class C
  return new IP(l1);
 }

 /**
  * Return the network address of the /24 range the ip is within.
  */

 public static IP netForC(IP v) { return new IP(v.m_value & ~0xffL); }

 private static int netNum(String s1) {
  int i = 0;
  try {
   java.util.StringTokenizer t = new java.util.StringTokenizer(s1, ".");
   i = Integer.parseInt(t.nextToken()); // class A network
  } catch (Exception e) { }
  return i;
 }

 /**
  * Return the number of hosts associated with the ip's "natural network".  aka. it's network mask
  * @return 256 for Class C, 65536 for Class B, 16777216 for Class A ips and 1 otherwise
  */

 public static int numHosts(IP v) {
  v = netFor(v);
  int i = (int)((v.m_value >>> 24) & 0xff);
  return (i >= 0 && i <= 127) ? 16777216 : (i >= 128 && i <= 191) ? 65536 : (i >= 192 && i <= 223) ? 256 : 1;
 }

 public static void reboot() {
  g_map = new java.util.Hashtable();
  // Both caches are replaced wholesale, so earlier resolutions are dropped.
  g_iptonet = new IPMap(MiscUtil.decodeAll(FileStore.readFile(
    FileStore.resolvePath("."+FileStore.SEPARATOR+"data"+FileStore.SEPARATOR+"iptonet.txt+"))), TS);
 }
	
 public static String regionOf(long l) {
  String s = null;
  // This selects on the first octet only.
  long l1 = 0xFF & (l >> 24);
  switch ((int)l1) {
   case 62:
   case 80:
   case 81:
   case 82:
   case 83:
   case 84:
   case 85:
   case 86:
   case 87:
   case 88:
    s = "RIPE"; break;

   case 188:
   case 193:
   case 194:
   case 195:
   case 212:
   case 213:
   case 217:
    s = "RIPE"; break;

   case 58:
   case 59:
   case 60:
   case 61:
   case 202:
   case 203:
   case 210:
   case 211:
   case 218:
   case 219:
   case 220:
   case 221:
   case 222:
    s = "APNIC"; break;
 
   default: s = "ARIN"; break;
  }
  return s;
 }

 /**
  * Reverses the byte order, so 0x01020304 becomes 0x04030201.
  */
 public static int reorder(int value) {
  int n = 0;
  for (int i = 0; i < 4; i++) {
   n <<= 8;
   n |= value & 0xff;
   value >>>= 8;
  }
  return n;
 }	

 /**
  * Uses selection sort to sort the supplied IP array into ascending order.
  * @param s the array of IPs to sort
  * @return the array sorted into ascending order
  */

 public static IP[] sort(IP[] s) {
  if (s != null) {
    for (int i = 0; i < s.length; i++) {
     int j = i;
     for (int k = i + 1; k < s.length; k++) {
      // Hostnames have value 0, so they sort first. The array is sorted in place and the same
      // array is returned.
      if (compare(s[k], s[j]) < 0) j = k;
     }
     IP temp = s[i]; s[i] = s[j]; s[j] = temp;
    }
  }
  return s;
 }

 public String toIP() { return m_ip; }

 public static String toIP(long l) {
  long l1, l2, l3, l4;
  l1 = ((l >> 24) & 0xFF);
  l2 = ((l >> 16) & 0xFF);
  l3 = ((l >> 8) & 0xFF);
  l4 = (l & 0xFF);
  StringBuilder s = new StringBuilder(32);
  s.append(l1); s.append('.');
  s.append(l2); s.append('.');
  s.append(l3); s.append('.');
  s.append(l4);
  return s.toString();
 }

 /**
  * toNum returns a 32 bit value which describes an i.p. address.
  * The ip address must be complete.
  *
  * Call toNum() with a valid ip address.
  * @param ip A string i.p address of the form "a.b.c.d" where a
  *  b, c, and d are decimal numbers (this is refered to as "dotted
  *  decimal notation.
  *  any invalid ip addresses return a 0.
  */

 public static long toNum(String ip) { return toNum(ip, true); }
	
 public static long toNum(String ip, boolean bComplete) {
	long l = 0L;
	int l1 = -1;
	int n = 0; // number of octets parsed
	boolean b = true;

	if (ip != null) {
	 // A trailing '.' is appended so the last octet is closed by the same branch as the others.
	 char[] c = new char[ip.length() + 1];
	 ip.getChars(0, c.length - 1, c, 0);
	 c[c.length - 1] = '.';
	 for (int i = 0; b && i < c.length; i++) {
	  if (c[i] == '.') {
	   // An octet needs at least one digit and a value of at most 255. An empty octet such as
	   // "1..2" leaves l1 at -1 and fails.
	   b = b && l1 >= 0 && l1 < 256;
	   l = (l * 256L) + l1;
	   l1 = -1;
	   n++;
	  } else {
	   // Any non-digit ends the loop and makes the result 0.
	   b = b && c[i] >= '0' && c[i] <= '9';
	   l1 = ((l1 < 0) ? 0 : l1 * 10) + (c[i] - '0');
	  }
	 }
	 // A partial address is padded with zero octets, so "10.1" becomes 10.1.0.0.
	 while (b && n < 4 && ! bComplete) { n++; l = l * 256L; }
	}
	// Anything invalid, or with other than 4 octets, returns 0, the same value as 0.0.0.0.
	return b && n == 4 ? l : 0;
 }
	
 public static long toNumPartial(String s) { return toNum(s, false); }

} // IP
//**********************************************************************
