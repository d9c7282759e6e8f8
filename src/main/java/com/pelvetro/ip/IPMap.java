/*
 * Maps 32-bit addresses to the position of a type name, from lines giving a begin address, an end
 * address and a type name. init filters the lines and copies the kept entries into m_lb, m_le and
 * m_v ordered by begin address, and find binary-searches those arrays; IP.getNetType turns a -1
 * miss into 1.
 */
package com.pelvetro.ip;

/**
 * Maps ip address ranges to an index into a list of type names.
 */

public class IPMap {

 // range begin, range end and type index of each entry
 private long[] m_lb;
 private long[] m_le;
 private int[] m_v;

 public IPMap(String[] strings, String[] ts) { init(strings, new com.pelvetro.util.MyVector(ts)); }

 public int find(long l) {
   int lo, hi, v;
   v = -1;
   lo = 0;
   hi = m_lb.length - 1;
   while (lo <= hi) {
    // compute next mid point location
    int mid = (lo + hi) / 2;
    // key is below the mid range
    if (l < m_lb[mid]) hi = mid - 1;
    // key is above the mid range
    else if (l > m_le[mid]) lo = mid + 1;
    else { v = m_v[mid]; break; }
   }
   return v;
 }

 private void init(String[] strings, com.pelvetro.util.MyVector ts) {
  long[] lbl, lel;
  int[] vi;
  strings = com.pelvetro.util.MiscUtil.substringsBefore(strings, ';');
  int n = (strings != null) ? strings.length : 0;
  lbl = new long[n];
  lel = new long[n];
  vi = new int[n];
  // n is reset here to count accepted entries, while i still walks every line.
  for (int i = n = 0; i < lbl.length; i++) {
   String s = strings[i];
   java.util.StringTokenizer t = new java.util.StringTokenizer(s, "-,");
   if (t.countTokens() == 3) {
    long l1 = com.pelvetro.ip.IP.toNum(t.nextToken().trim());
    long l2 = com.pelvetro.ip.IP.toNum(t.nextToken().trim());
    String ts1 = t.nextToken().trim();
    int i1 = ts.indexOf(ts1);
    if (l1 > 0 && l1 < l2 && i1 >= 0) {
     lbl[n] = l1;
     lel[n] = l2;
     vi[n] = i1;
     n++;
    } else System.out.println(new java.util.Date(System.currentTimeMillis())+": IPMap.init problem: "+s);
   }
  }
  lbl = com.pelvetro.util.MiscUtil.resizeArray(lbl, n);
  lel = com.pelvetro.util.MiscUtil.resizeArray(lel, n);
  vi = com.pelvetro.util.MiscUtil.resizeArray(vi, n);
  String[] sortStrings = new String[n];
  for (int i = 0; i < sortStrings.length; i++)
	sortStrings[i] = com.pelvetro.util.MiscUtil.padZeros(lbl[i], 10);
  int[] sortIndexes = com.pelvetro.util.MiscUtil.sortedIndices(sortStrings);
  m_lb = new long[n];
  m_le = new long[n];
  m_v = new int[n];
  for (int i = 0; i < n; i++) {
   int i1 = sortIndexes[i];
   m_lb[i] = lbl[i1];
   m_le[i] = lel[i1];
   m_v[i] = vi[i1];
   // An overlap is only reported; the entry is still kept.
   if (i > 1 && (m_lb[i] < m_le[i-1]))
      System.out.println(new java.util.Date(System.currentTimeMillis())+": ***IPMap.init() ERR "+
		com.pelvetro.ip.IP.toIP(m_lb[i]) + "<" + com.pelvetro.ip.IP.toIP(m_le[i-1]));
  }
  System.out.println(new java.util.Date(System.currentTimeMillis())+": IPMap.init() using "+n+" ipmap entries");
 }

} // IPMap
//**********************************************************************
