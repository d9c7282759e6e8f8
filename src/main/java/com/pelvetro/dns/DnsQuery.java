package com.pelvetro.dns;

import java.net.InetAddress;

/**
 * This class implements a DnsQuery object: one question (RFC 1035) that DNS
 * sends over UDP to the name servers in turn until an answer comes back or
 * the tries run out.
 *
 */
public class DnsQuery {

    //********************************************
    //  Constants
    //********************************************

    /**
     * Milliseconds to wait for an answer before asking again.
     */
    private static final long TIMEOUT = 2000L;

    /**
     * Times each name server is asked.
     */
    private static final int ROUNDS = 2;

    //********************************************
    //  Static Variables
    //********************************************

    private static int g_nextId = new java.util.Random().nextInt();

    //********************************************
    //  Instance Variables
    //********************************************

    private InetAddress[] m_ns;
    private IDnsReply     m_parent;
    private int           m_qid;
    private byte[]        m_by;
    private boolean       m_running;
    private int           m_sent;
    private long          m_nextTime;

    //********************************************
    //  Constructor
    //********************************************

    /**
     * @param ns The name servers to ask (null for the system's)
     * @param name The name to look up
     * @param type The record type, DNS.T_*
     * @param parent Who to tell when done
     */
    public DnsQuery(InetAddress[] ns, String name, int type, IDnsReply parent) {
        m_ns     = ns;
        m_parent = parent;
        synchronized( DnsQuery.class) {
            m_qid = g_nextId++ & 0xffff;
        }
        m_by      = build( name, type);
        m_running = (m_by != null);
    }

    //********************************************
    //  build
    //********************************************

    /**
     * Build the query packet: header (id, recursion desired, one question)
     * then the question (name as labels, type, class IN). Null for a name
     * that cannot be sent.
     **/
    private byte[] build( String name, int type) {
        byte[] q = new byte[256 + 4];
        int pos = 0;
        java.util.StringTokenizer st = new java.util.StringTokenizer( name != null ? name : "", ".");
        while( st.hasMoreTokens()) {
            byte[] label = st.nextToken().getBytes( java.nio.charset.StandardCharsets.ISO_8859_1);
            if( label.length > 63 || pos + 1 + label.length > 254) {
                return null;
            }
            q[pos++] = (byte) label.length;
            System.arraycopy( label, 0, q, pos, label.length);
            pos += label.length;
        }
        q[pos++] = 0;
        pos = put( q, pos, type);
        pos = put( q, pos, 1);

        byte[] by = new byte[12 + pos];
        put( by, 0, m_qid);
        put( by, 2, 0x0100);
        put( by, 4, 1);
        System.arraycopy( q, 0, by, 12, pos);
        return by;
    }

    //********************************************
    //  getBytes
    //********************************************

    public byte[] getBytes() {
        return m_by;
    }

    //********************************************
    //  go
    //********************************************

    public void go() {
        DNS.query( this);
    }

    //********************************************
    //  isRunning
    //********************************************

    public synchronized boolean isRunning() {
        return m_running;
    }

    //********************************************
    //  kill
    //********************************************

    /**
     * Stop the query; the parent is not called back.
     **/
    public synchronized void kill() {
        m_running = false;
        m_parent  = null;
    }

    //********************************************
    //  notifyParent
    //********************************************

    public void notifyParent(DnsReply reply) {
        IDnsReply parent;
        synchronized( this) {
            parent    = m_parent;
            m_parent  = null;
            m_running = false;
        }
        if( parent != null) {
            parent.dnsReply( this, reply);
        }
    }

    //********************************************
    //  poke
    //********************************************

    /**
     * The name server to send the query to now, or null when it is not yet
     * time to ask again. Once every server has been asked ROUNDS times and
     * the last wait has passed, the query stops running.
     **/
    public synchronized InetAddress poke(long now) {
        if( !m_running || now < m_nextTime) {
            return null;
        }
        InetAddress[] ns = DNS.mapNS( m_ns);
        int count = ns != null ? ns.length : 0;
        if( m_sent >= count * ROUNDS) {
            m_running = false;
            return null;
        }
        m_nextTime = now + TIMEOUT;
        return ns[m_sent++ % count];
    }

    //********************************************
    //  put
    //********************************************

    private static int put( byte[] by, int pos, int value) {
        by[pos]     = (byte) (value >> 8);
        by[pos + 1] = (byte) value;
        return pos + 2;
    }

    //********************************************
    //  qid
    //********************************************

    public int qid() {
        return m_qid;
    }

    //********************************************
    //  resetNextTime
    //********************************************

    /**
     * Ask the next server at the next poke.
     **/
    public synchronized void resetNextTime() {
        m_nextTime = 0;
    }

    //********************************************
    //  validate
    //********************************************

    /**
     * Is this reply the answer to this query: same id, a response, and the
     * same question (name compared without case, type and class).
     **/
    public boolean validate(DnsReply reply) {
        byte[] by = reply.m_by;
        if( m_by == null || by == null || by.length < m_by.length
                || reply.qid() != m_qid || (by[2] & 0x80) == 0 || DnsReply.get( by, 4, 2) != 1) {
            return false;
        }
        for( int i = 12 ; i < m_by.length ; i++) {
            if( Character.toLowerCase( (char) (by[i] & 0xff)) != Character.toLowerCase( (char) (m_by[i] & 0xff))) {
                return false;
            }
        }
        return true;
    }


}
