/*
 * Wraps the raw bytes of one DNS reply and the server that sent it. It reads header fields by
 * fixed offset: ID at 0, response code in byte 3, and section counts in bytes 4 to 11. getRR skips
 * the question section, then builds a DnsRR for every record in order and keeps the ones that pass
 * the section and type filters. parse turns the kept records into comma-separated text lines,
 * filling in addresses from the A records collected along the way.
 */
package com.pelvetro.dns;

import com.pelvetro.util.Dump;
import com.pelvetro.util.MyVector;

import java.net.InetAddress;
import java.util.Hashtable;

/**
 * This class implements a DnsReply object.
 *
 */
public class DnsReply {

    //********************************************
    //  Instance Variables
    //********************************************

    private InetAddress m_ns;
    /**
     * DnsRR indexes into this same array rather than copying it.
     */
    protected byte[] m_by;

    //********************************************
    //  Constructor
    //********************************************

    public DnsReply(InetAddress ns, byte[] by) {
        m_ns = ns;
        m_by = by;
    }

    //********************************************
    //  dump
    //********************************************

    public void dump(String msg) {
        Dump.dump("NS:" + ns().getHostAddress() + " (" + msg + ")", m_by);
    }

    //********************************************
    //  get
    //********************************************

    public static int get( byte[] by, int pos, int len) {
        // Big-endian: bytes 0x01 0xBB with len 2 give 443. With len 4 the top bit lands in the
        // sign bit, so large values come out negative.
        int value = 0;
        for( int i = 0 ; i < len ; i++) {
            value = (value << 8) + (0xff & by[pos + i]);
        }
        return value;
    }

    //********************************************
    //  get
    //********************************************

    /**
     * Return an int value from a byte array.
     **/
    protected int get( int pos, int len) {
        return get( m_by, pos, len);
    }

    //********************************************
    //  getAnswerRR
    //********************************************

    public DnsRR[] getAnswerRR(int type) {
        return getRR( DnsRR.RR_AN, type, null);
    }

    //********************************************
    //  getResponseCode
    //********************************************

    public int getResponseCode() {
        // The low four bits of byte 3 hold the response code.
        return (get( 3, 1) & 0xf);
    }

    //********************************************
    //  getRR
    //********************************************

    public DnsRR[] getRR( int rr, int type, Hashtable optAddresses) {
        // The header is 12 bytes long, so the question section starts at offset 12.
        final int QUESTION_POS = 12;
        MyVector v = new MyVector();
        try {
            int pos, cntQuestion, cntAnswer, cntNS, cntAR;
            cntQuestion = get( 4, 2);
            cntAnswer   = get( 6, 2);
            cntNS       = get( 8, 2);
            cntAR       = get(10, 2);

            pos = QUESTION_POS;
            for( int i = 0 ; i < cntQuestion ; i++) {
                // Each question is a name followed by a 2-byte type and a 2-byte class.
                pos = skipName(pos) + 4;
            }
            // Sections must be walked in order, because each record's offset depends on the
            // lengths before it. Addresses are gathered from the answer and additional sections
            // only.
            pos = parseRR( pos, v, cntAnswer, DnsRR.RR_AN, rr, type, optAddresses);
            pos = parseRR( pos, v, cntNS    , DnsRR.RR_NS, rr, type,     null);
            pos = parseRR( pos, v, cntAR    , DnsRR.RR_AR, rr, type, optAddresses);
        } catch( Exception ex) {
            // On any parse error the bytes are dumped, and the records kept so far are still
            // returned.
            dump("DnsParse:" + ex);
        }
        return (DnsRR[])v.render(DnsRR.class);
    }

    public InetAddress ns() {
        return m_ns;
    }

    //********************************************
    //  isTryNext
    //********************************************

    public boolean isTryNext() {
        int resp = getResponseCode();
        // Codes 2, 4 and 5 (server failure, not implemented, refused) mark the reply as one where
        // the query should go on rather than finish.
        return (resp == 2 || resp == 4 || resp == 5);
    }

    //********************************************
    //  nameAt
    //********************************************

    /**
     * Get a fully qualified name from the data.
     **/
    protected String nameAt(int pos) {

        String out = "";

        try {

            // Each step handles one label or one pointer jump. More than ten steps returns null,
            // which also stops pointer loops.
            for( int tries = 0 ; tries < 10 ; tries++) {

                int len = (int) m_by[pos];

                if( len == 0x00) {
                    return out;
                }

                // Both top bits set marks a compression pointer; its low 14 bits are an offset
                // from the start of the message. For example, 0xC0 0x0C jumps to 12, the question
                // name.
                if( (len & 0xC0) == 0xC0) {
                    pos = get( m_by, pos, 2) & 0x3FFF;
                } else {
                    out += (out.length() > 0 ? "." : "");
                    // This constructor takes each char's low byte from the array and sets its high
                    // byte to zero.
                    out += new String( m_by, 0, pos + 1, len);
                    pos += 1 + len;
                }
            }

        } catch( Exception ex) {
            return null;
        }

        return null;
    }

    //********************************************
    //  parse
    //********************************************

    private String[] parse( int rr, int type) {

        MyVector v = new MyVector();

        try {

            Hashtable addresses = new Hashtable();
            // Records A names already emitted, so each host appears once.
            Hashtable m_map    = new Hashtable();

            // Passing the table makes getRR fill it with every A record's addresses, keyed by
            // lowercase owner name, with several addresses joined by '+'.
            DnsRR[] list = getRR( rr, type, addresses);
            for( int i = 0 ; i < list.length ; i++) {

                DnsRR ref = list[i];
                int   typ = ref.getType();

                if( typ == DNS.T_MX) {

                    // Gives "MX,preference,name,addresses"; when no A record matched, the address
                    // part is the text "null".
                    int pref = DnsRR.get( ref.getData(), 0, 2);
                    String name = ref.nameAt(2);
                    if( name != null) {
                        String ip = (String)addresses.get(name.toLowerCase());
                        v.add( "MX," + pref + "," + name + "," + ip);
                    }

                } else if( typ == DNS.T_NS) {

                    String name = ref.nameAt(0);
                    if( name != null) {
                        String ip = (String) addresses.get( name.toLowerCase());
                        v.add("NS," + name + "," + ip);
                    }

                } else if( typ == DNS.T_A) {

                    String name = ref.getName();
                    if( name != null) {
                        if( m_map.get( name.toLowerCase()) == null) {
                            String ip = (String) addresses.get( name.toLowerCase());
                            if( ip != null) {
                                v.add("A," + name + "," + ip);
                                m_map.put( name.toLowerCase(), ip);
                            }
                        }
                    }

                } else if( typ == DNS.T_PTR) {

                    String name = ref.getName();
                    String ip;
                    // Only owner names ending in in-addr.arpa are used; the IP comes from the
                    // owner name and the host name from the record data.
                    if( (ip = (name != null ? DNS.RPTR( name) : null)) != null) {
                        if( (name = ref.nameAt(0)) != null) {
                            v.add("PTR," + name + "," + ip);
                        }

                    }

                } else if( typ == DNS.T_LOC) {

                    byte[] by = ref.getData();
                    // The LOC record needs version byte 0. Latitude and longitude sit at data
                    // offsets 4 and 8 as unsigned thousandths of an arc-second biased by 2^31, so
                    // subtracting 0x80000000 centres them at zero.
                    if( DnsRR.get( by, 0, 1) == 0x00) {
                        int latVal  = DnsRR.get( by, 4, 4);
                        int longVal = DnsRR.get( by, 8, 4);
                        latVal  -= 0x80000000;
                        longVal -= 0x80000000;
                        v.add("LOC," + toDegrees(latVal) + "," + toDegrees( longVal));
                    }
                }
            }
        } catch( Exception ex) {
            System.out.println("DnsReply.parse:" + ex);
        }

        return v.toStrings();
    }

    //********************************************
    //  parseAdditional
    //********************************************

    public String[] parseAdditional(int type) {
        return parse( DnsRR.RR_AR, type);
    }

    //********************************************
    //  parseAnswer
    //********************************************

    public String[] parseAnswer( int type) {
        return parse( DnsRR.RR_AN, type);
    }

    //********************************************
    //  parseRR
    //********************************************

    private int parseRR( int pos, MyVector v, int cnt, int rr, int rrFilter, int typeFilter, Hashtable addresses) {
        // Every record is built and stepped over, even when filtered out. A filter value of 255
        // accepts any section or any type.
        for( int i = 0 ; i < cnt ; i++) {
            DnsRR ref = new DnsRR(m_ns, m_by, pos, rr);
            int typ = ref.getType();
            if(  (rrFilter == DnsRR.RR_ANY || rr == rrFilter)
                    && (typeFilter == DnsRR.RR_ANY || typ == typeFilter)) {
                v.add(ref);
            }
            // Addresses are recorded whatever the filters are, so MX and NS lines can show
            // addresses from records that were not themselves returned.
            if( addresses != null && typ == DNS.T_A) {
                String host = ref.getName();
                if( host != null) {
                    String value = (String) addresses.get(host.toLowerCase());
                    value = (value != null ? value + "+" : "") + toIP(ref.getData());
                    addresses.put(host.toLowerCase(), value);
                }
            }
            pos += ref.length();
        }
        return pos;
    }

    //********************************************
    //  qid
    //********************************************

    public int qid() {
        // The query ID is the first two bytes, used to match the reply to its query.
        return get( 0, 2);
    }

    //********************************************
    //  qname
    //********************************************

    public String qname() {
        // The question name starts right after the 12-byte header.
        return nameAt( 12);
    }

    //********************************************
    //  skipName
    //********************************************

    /**
     * Skip past a name at the given position.
     **/
    protected int skipName( int pos) {
        // Walks forward one byte at a time. A zero byte returns the position after it, and a byte
        // with both top bits set returns the position two bytes on. If neither is found, the
        // result is the array length.
        for( ; pos < m_by.length ; pos++) {
            int len = (int) m_by[pos];
            if( len == 0x00) {
                return pos + 1;
            } else if( (len & 0xC0) == 0xC0) {
                return pos + 2;
            }
        }
        return pos;
    }

    //********************************************
    //  toDegrees
    //********************************************

    private double toDegrees( int value) {
        // For example, 5445500 thousandths of an arc-second splits into 1 degree, 30 minutes, 45
        // seconds and 500, giving 1 + 0.5 + 0.0125 + 0.000139 ≈ 1.512639.
        boolean neg = (value < 0) ? true : false;
        value = neg ? -value : value;
        int msec = value % 1000;
        int sec  = (value / 1000) % 60;
        int min  = (value / 60000) % 60;
        int deg  = (value) / 3600000;
        double degrees = (deg + ((double)min / 60D) + ((double)sec / 3600D) + ((double)msec / 3600000D));
        return (neg ? -1 : 1) * degrees;
    }

    //********************************************
    //  toIP
    //********************************************

    private String toIP( byte[] by) {
        String out = "";
        for( int i = 0 ; i < by.length ; i++) {
            out += (i>0?".":"") + ((int)by[i] & 0xff);
        }
        return out;
    }


}
