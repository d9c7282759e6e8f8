/*
 * Loads address ranges with a value from text bytes and finds which value covers a given 32-bit
 * address. readFile fills three parallel arrays (start, length, value) in file order, and find
 * binary-searches them, so lookups rely on the file listing ranges in ascending, non-overlapping
 * order.
 */
package com.pelvetro.ip;

/**
  * Map IP address to some (e.g. cc) value.<br>
  * Implementation: binary search over sorted ranges with long compares only
  */

public class IP2CC {
  // keys
  private long[] m_ip = new long[0];
  private int[] m_length = new int[0];
  private String[] m_cc = new String[0];
  /**
   * Holds one shared String per distinct value, so its size is the count of distinct values.
   */
  private java.util.Hashtable ht = new java.util.Hashtable();

  public IP2CC(byte[] b) { readFile(b); }

  public String find(long ip) {
    int lo, hi;
    String s = null;
    lo = 0;
    hi = m_ip.length - 1;
    while (lo <= hi) {
      // compute next mid point location
      int mid = (lo + hi) / 2;
      long b = ip - m_ip[mid];
      // key is below the mid range
      if (b < 0) hi = mid - 1;
      // key is above the mid range
      else if (b >= m_length[mid]) lo = mid + 1;
      else { s = m_cc[mid]; break; }
    }
    return s;
  }

  public int numCCLoaded() { return ht.size(); }
  public int numLoaded() { return m_ip.length; }

  private void readFile(byte[] b) {
    long l1 = 0;
    int i = 0;
    java.io.DataInputStream dis = null;
    try {
      dis = new java.io.DataInputStream(
      new java.io.ByteArrayInputStream(b));
      // Each line is start|length|value; lines without two bars, or whose start is not a full
      // dotted address, are skipped.
      for (String s; (s = dis.readLine()) != null; ) {
        int p1 = s.indexOf('|');
        int p2 = (p1 > 0) ? s.indexOf('|', p1 + 1) : -1;			
        if (p1 > 0 && p2 > p1) {
          long l = IP.toNum(s.substring(0, p1));
          if (l != 0) {
            int l2 = Integer.parseInt(s.substring(p1 + 1, p2));
            String cc = s.substring(p2 + 1);
            String cc1 = (String) ht.get(cc);
            if (cc1 == null) ht.put(cc, cc1 = cc); // keep one copy
    	    // l1 is the previous range's end, so an overlap or a descending start throws; the
    	    // catch keeps the entries already read, since resize(i) runs after it.
    	    if (l < l1) throw new Exception("IP2CC: '"+s+"' out of sequence");
    	    if (i + 1 > m_ip.length) resize(Math.max(m_ip.length * 2, 128));
    	    m_ip[i] = l;
   	    m_length[i] = l2;
            m_cc[i] = cc1;
   	    i++; l1 = l + l2;
          }
        }
      }
    } catch (Exception e) { e.printStackTrace();
    } finally { try { dis.close(); } catch (Exception e1) {} }
    resize(i);
  }

  private void resize(int i) {
    long[] longs = new long[i];
    int[] ints = new int[i];
    String[] ss = new String[i];
    int len = java.lang.Math.min(i, m_ip.length);
    System.arraycopy(m_ip, 0, longs, 0, len);
    System.arraycopy(m_length, 0, ints, 0, len);
    System.arraycopy(m_cc, 0, ss, 0, len);
    m_ip = longs;
    m_length = ints;
    m_cc = ss;
  }

} // IP2CC
//**********************************************************************
