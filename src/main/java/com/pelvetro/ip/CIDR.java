package com.pelvetro.ip;

/**
  * A CIDR is an xxx.yyy.zzz.www{/(0-32)} entity which describes a set of contiguous ip addresses.<br>
  * CIDR objects are immutable.<br>
  * CIDR was designed to make working with network address sizes easy.
  *
  * @see java.net.InetAddress
  */

public class CIDR {
 private long	lNet;  // the template value whose range we're defining
 private int	nBits; // the number of bits defining the range, 0-32
 private boolean	bOk;   // is a valid CIDR at all

 /**
   * Define a CIDR object given a descriptor.
   * @param s A string representing a CIDR (eg. 33.0.0.1 (without a CIDR length defaults to 32)).
   */

 public CIDR(String s) {
  try {
   int    i = s.indexOf('/');
   // Only a '/' after the first character splits off a length. A partial address is padded, so
   // "10/8" parses its network as 10.0.0.0.
   String s2 = (i > 0) ? s.substring(0, i) : s;
   	  lNet   = IP.toNum(s2, false);
   	  nBits  = (i > 0) ? Integer.parseInt(s.substring(i + 1)) : 32;
   	  // A /0 is valid for any network value. Otherwise the network must be nonzero and the length
   	  // 1 to 32. If parsing throws, bOk stays false and every test fails.
   	  bOk    = (nBits == 0) || (lNet != 0 && nBits >= 1 && nBits <= 32);
  } catch (Exception e) { }
 }

 public long getBase() { return ( (! bOk) ? 0 : (lNet & mask())); }

 /**
   * Return a readable description of the CIDR.<br>
   * @return a description of the lower and upper ip addresses of the CIDR
   */

 public String getDesc() {
   long m = mask();
   long i = lNet & m;
   return
     (! bOk) ? "???" :
     (nBits == 0) ? "any ip address" :
     (nBits == 32) ? IP.toIP(i) :
     IP.toIP(i)+" - "+IP.toIP(i + (~m));
 }

 /**
   * Return the long network value that was used to initialize a CIDR object
   */

 public long   getlNet() { return lNet; }

 /**
   * Returns true if the ip address in continguous within the CIDR
   */

 public boolean isIn(String s) {
  long m = mask();
  // The address must be complete, or it converts to 0. With /0 the mask is 0, so every address
  // matches.
  return bOk ? ((lNet & m) == (IP.toNum(s) & m)) : false;
 }

 /**
   * Is the ip address greater/less than the CIDR:<br>
   * isInRange("33.0.0.2", 2) on CIDR "33.0.0.1" is TRUE
   * @param s an ip address.  base must be be an ip address, not a CIDR
   * @param range 2 == return true if the address provided is > than the CIDR, < 2 then the reverse is true
   * @return true if range condition is satisfied
   */
 
 public boolean isInRange(String s, int range) {
  long m = mask();
  // Only the network parts are compared, so an address inside the CIDR is neither greater nor
  // less.
  return bOk ? ((range == 2) ? ((lNet & m) < (IP.toNum(s) & m))
	       : ((lNet & m) > (IP.toNum(s) & m)))
             : false;
 }

 /**
  * Lookup the ip address in a list of "cidr,meaning" entries and return the meaning of the
  * first entry whose cidr contains the ip, or null if none does.
  */

 public static String lookup(String[] list, String ip) {
  String s = null;
  for (int i = 0, n = (list == null) ? 0 : list.length; i < n; i++) {
   String item = list[i];
   if (item != null && item.length() > 0) {
    int i1 = item.indexOf(",");
    if (i1 >= 0) {
     if (IP.isInCidr(item.substring(0, i1), ip)) {
      s = item.substring(i1+1);
      break;
     }
    }
   }
  }
  return s;
 }

 /**
  * A zero length is special-cased because an int shift by 32 shifts by 0 and would give all ones.
  * For /24, -1 << 8 sign-extends, and the 32-bit AND gives 0xFFFFFF00.
  */
 public final long   mask()  { return (nBits > 0) ? (0xFFFFFFFFL & (-1 << (32 - nBits))) : 0; }
 public final long   range()     { return 1 << nBits; }
 public final long   rangeleft() { return 1 << (32 - nBits); }

} // CIDR
//**********************************************************************
