/*
 * Resolves DNS queries over UDP through one shared instance. query() registers a DnsQuery under
 * its ID, and the first registration opens a datagram socket, starts a daemon receiver thread and
 * creates a timer. The receiver thread first finds the name servers, then blocks on the socket and
 * matches each reply to its query by ID. Each timer tick runs poke, which sends the queries that
 * are due, drops finished ones and notifies their owners. When nothing is pending, poke shuts the
 * socket and timer down, and the next query starts them again.
 */
package com.pelvetro.dns;

import com.pelvetro.io.FileStore;
import com.pelvetro.io.StreamReader;
import com.pelvetro.util.IMyTimer;
import com.pelvetro.util.Lock;
import com.pelvetro.util.MyTimer;
import com.pelvetro.util.MyVector;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements a DNS object.
 * 
 */
public class DNS implements Runnable, IMyTimer {


    //*********************************************
    //  Class Constants
    //*********************************************

    public static final String INADDRARPA = "in-addr.arpa";
    /**
     * Standard DNS record type codes. T_ANY (255) also serves as the wildcard that
     * DnsReply.parseRR accepts for either its section filter or its type filter.
     */
    public static final int T_A    = 1;
    public static final int T_NS   = 2;
    public static final int T_CNAME= 5;
    public static final int T_PTR  = 12;
    public static final int T_MX   = 15;
    public static final int T_LOC  = 29;
    public static final int T_ANY  = 255;
    /**
     * Section selectors re-exported from DnsRR, so callers can name a reply section through this
     * class.
     */
    public static final int RR_AN  = DnsRR.RR_AN;
    public static final int RR_NS  = DnsRR.RR_NS;
    public static final int RR_AR  = DnsRR.RR_AR;
    public static final int RR_ANY = DnsRR.RR_ANY;

    //*********************************************
    //  Static Class Variables
    //*********************************************

    /**
     * Global dns pointer.
     */
    private static DNS g_dns = new DNS();

    //*********************************************
    //  Class Variables
    //*********************************************

    private InetAddress[] m_ns  = null;
    /**
     * m_lock guards m_map, m_list, m_timer and m_socket together, so registration, removal and
     * start-up or shutdown never interleave.
     */
    private Lock          m_lock = new Lock();
    /**
     * Maps the query ID, as a string, to its query so a reply can be matched; a later query with
     * the same ID takes over the entry.
     */
    private Hashtable     m_map  = new Hashtable();
    /**
     * Pending queries in insertion order; poke scans this list, not the map.
     */
    private Vector        m_list = new Vector();
    private MyTimer       m_timer= null;
    private DatagramSocket m_socket;

    //*********************************************
    //  Class Methods
    //*********************************************

    private DNS() {
    }

    /**
     * Registration and start-up happen under one lock, so a tick that is shutting down cannot slip
     * in between the two.
     */
    private void add(DnsQuery query) {
        synchronized( m_lock) {
            m_map.put(getQueryKey(query.qid()), query);
            m_list.addElement(query);
            autoStartup();
        }
    }

    private static String addServer(String lines, String line) {
        StringTokenizer st = new StringTokenizer(line);
        if( st.countTokens() == 1) {
            String sep  = "+";
            String name = st.nextToken();
            if( (sep + lines + sep).indexOf(sep + name + sep) == -1) {
                lines = (lines != null ? lines + sep  : "") + name;
            }
        }
        return lines;
    }

    /**
     * Kills the timer and closes the socket. Closing the socket makes the receiver thread's
     * blocking receive throw, which ends that thread.
     */
    private void autoCleanup() {
        synchronized( m_lock) {
            if( m_timer != null) {
                m_timer.kill();
                m_timer = null;
            }
            if( m_socket != null) {
                m_socket.close();
                m_socket = null;
            }
        }
    }

    /**
     * A missing socket means no receiver thread is running either, so both are recreated together.
     * The thread is a daemon so it cannot keep the JVM alive.
     */
    private void autoStartup() {
        synchronized( m_lock) {
            if( m_socket == null) {
                try {
                    m_socket = new DatagramSocket();
                } catch( Exception ex) {
                }
                Thread t = new Thread( this, "DNS");
                t.setDaemon( true);
                t.start();
            }
            if( m_timer == null) {
                // The timer calls back into timerExpired, which runs poke.
                m_timer = new MyTimer( this, 1000L);
            }
        }
    }

    /**
     * Runs once, on the receiver thread, before the first poke; poke does nothing while m_ns is
     * null. At most four servers are kept, and names that fail to resolve are skipped.
     */
    private void doSetNameServers() {
        if( m_ns == null) {
            MyVector list = new MyVector();
            String line = findDnsServers();
            if( line != null) {
                StringTokenizer st = new StringTokenizer( line, "+");
                while( st.hasMoreTokens() && list.size() < 4) {
                    try {
                        list.add(InetAddress.getByName(st.nextToken()));
                    } catch( Exception ex) {
                    }
                }
            }
            m_ns = (InetAddress[])list.render(InetAddress.class);
            System.out.println( "DNS NS=" + line + " (using " + m_ns.length + ")");
        }
    }

    /**
     * Runs winipcfg to write its report to a temporary file, reads the file back, deletes it and
     * parses it. A failed command or read leaves nothing to parse, and the result is null.
     */
    private static String find95NS() {
        String fname = "winipcfg.out";
        try {
            Runtime.getRuntime().exec( "winipcfg /all /batch " + fname).waitFor();
        } catch( Exception ex) {
        }
        String[] list = com.pelvetro.io.FileStore.readLines( fname);
        try {
            new File( fname).delete();
        } catch( Exception ex) {
        }
        return parseDnsServers(list);
    }

    /**
     * Text in dns.txt in the working directory overrides detection. Unix-like systems read
     * /etc/resolv.conf. On Windows the tool that last worked is cached as "NT" or "95" in dns.txt
     * in the FileStore directory; os.name "Windows NT" forces ipconfig, and if the first tool
     * finds nothing the other one is tried.
     */
    private static String findDnsServers() {
        String pref = null;
        String expl = "dns.txt";
        if( (pref = FileStore.readText( expl)) == null) {
            if( com.pelvetro.util.PlatformInfo.isUnixLike()) {
                pref = findUnixNS();
            } else {

                boolean useNT = true;
                String cache = FileStore.getDirectory() + expl;

                if( "95".equals(FileStore.readText(cache))) {
                    useNT = false;
                }

                if( System.getProperty("os.name").equalsIgnoreCase("Windows NT")) {
                    useNT = true;
                }

                pref = useNT ? findNTNS() : find95NS();

                if( pref == null) {
                    useNT = useNT ? false : true;
                    pref = useNT ? findNTNS() : find95NS();
                }

                if( pref != null) {
                    FileStore.writeText( cache, useNT ? "NT" : "95");
                }

            }
        }
        return pref;
    }

    private static String findNTNS() {
        String list = null;
        try {
            // Standard error is handed to a StreamReader with System.err, while standard output is
            // read here line by line until end of stream.
            Process p = Runtime.getRuntime().exec("ipconfig /all");
            new StreamReader(p.getErrorStream(), System.err);
            DataInputStream in = new DataInputStream(p.getInputStream());
            MyVector listVector = new MyVector();
            String line;
            while ((line = in.readLine()) != null) {
                listVector.add(line);
            }
            list = parseDnsServers(listVector.toStrings());
            p.destroy();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Any read failure is printed and leaves the result null. The finally block swallows every
     * exception from close.
     */
    private static String findUnixNS() {
        String list = null;
        RandomAccessFile raf = null;
        try {
            MyVector lines = new MyVector();
            raf = new RandomAccessFile("/etc/resolv.conf", "r");
            String line;
            while ((line = raf.readLine()) != null) {
                lines.addElement(line);
            }
            list = parseUnixDnsServers(lines.toStrings());
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            try {
                raf.close();
            }catch( Exception ex) {}
        }
        return list;
    }

    /**
     * Returns the first entry of a '+'-separated server list, or null for null.
     */
    public static String firstIP( String list) {
        return list != null
                ? new StringTokenizer(list, "+").nextToken()
                : null;
    }

    private static final Object getQueryKey(int qid) {
        return "" + qid;
    }

    /**
     * Needs "dns" after the first character of the line, and an IPv4 address after the colon.
     */
    private static boolean isDnsServerLine(String line) {
        line = line.toLowerCase();
        return(line.indexOf("dns") > 0 && isIPLine(line));
    }

    private static boolean isDotNum(String str) {
        try {
            int num = Integer.parseInt(str);
            return (num >= 0) && (num <= 255);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Only the text after the first colon is checked, so dotted leaders in an ipconfig label such
     * as "DNS Servers . . . :" do not count. It must be exactly four dot-separated numbers, each
     * from 0 to 255.
     */
    private static boolean isIPLine(String line) {
        int ix = line.indexOf(":");
        if( ix > 0) {
            line = line.substring(ix + 1).trim();
            StringTokenizer st = new StringTokenizer(line, ".");
            if (st.countTokens() == 4) {
                return isDotNum(st.nextToken())
                        && isDotNum(st.nextToken())
                        && isDotNum(st.nextToken())
                        && isDotNum(st.nextToken());
            }
        }
        return false;
    }

    /**
     * Servers passed by the caller win; otherwise the discovered list is used, which is still null
     * until the receiver thread has set it.
     */
    public static InetAddress[] mapNS(InetAddress[] ns) {
        return ns != null ? ns : g_dns.m_ns;
    }

    private static String parseDnsServers(String[] list) {
        int ix = 0;
        String servers = null;
        int len = list != null ? list.length : 0;
        while( ix < len) {
            while( ix < len && !isDnsServerLine(list[ix])) {
                ix++;
            }
            if( ix < len) {
                int pos = list[ix++].indexOf(":");
                servers = addServer( servers, list[ix-1].substring(pos+1));
            }
            while( ix < len) {
                if( new StringTokenizer(list[ix]).countTokens() > 1) {
                    break;
                }
                servers = addServer( servers, list[ix++]);
            }
        }
        return servers;
    }

    private static String parseUnixDnsServers(String[] lines) {
        String servers = null;
        for( int i = 0 ; i < lines.length ; i++) {
            StringTokenizer st = new StringTokenizer(lines[i]);
            if (st.countTokens() >= 2  &&  "nameserver".equals(st.nextToken())) {
                servers = addServer(servers, st.nextToken());
            }
        }
        return servers;
    }

    /**
     * Called from the timer and once from the receiver thread.
     */
    private void poke() {
        if( m_ns == null) {
            return;
        }
        MyVector out = new MyVector();
        synchronized( m_lock) {
            long now = System.currentTimeMillis();
            boolean empty = m_list.size() == 0;
            // Walks the list backwards, so removing the current element does not shift the ones
            // still to visit. Sending stops once about 512 bytes have gone out in this tick.
            for( int len = 0, max = 512, ix = m_list.size() ; len < max && --ix >= 0 ; ) {
                DnsQuery query = (DnsQuery) m_list.elementAt(ix);
                if( query.isRunning()) {
                    // A non-null result is the server to send to now; null means nothing is due
                    // yet for this query.
                    InetAddress ns = query.poke(now);
                    if( ns != null) {
                        byte[] data = query.getBytes();
                        DatagramPacket datagram = new DatagramPacket( data, data.length, ns, 53);
                        len += data.length;
                        try {
                            m_socket.send( datagram);
                        } catch( Exception ex) {
                            ;
                        }
                    }
                } else {
                    // Queries that are no longer running are collected here and notified with null
                    // after the lock is released, so owner callbacks never run while m_lock is
                    // held.
                    remove( query);
                    out.add( query);
                }
            }
            // The list was empty before this tick began, so the socket and timer are released; any
            // later query restarts them.
            if( empty) {
                autoCleanup();
            }
        }
        for( int i = 0 ; i < out.size() ; i++) {
            DnsQuery query = (DnsQuery) out.elementAt(i);
            query.notifyParent(null);
        }
    }

    /**
     * Replies with an unknown ID are ignored, and ones that fail validation are only dumped.
     * Retryable response codes keep the query registered and call resetNextTime instead of
     * finishing it.
     */
    private void processReply(DnsReply ref) {
        DnsQuery query = (DnsQuery) m_map.get( getQueryKey( ref.qid()));
        if( query != null) {
            if( !query.validate(ref)) {
                ref.dump( "DNS reply mismatch");
            } else {
                if( ref.isTryNext()) {
                    ref.dump( "error, try next");
                    query.resetNextTime();
                } else {
                    remove( query);
                    query.notifyParent(ref);
                }
            }
        }
    }

    public static String PTR(String ip) {
        return reverseTokens(ip) + "." + INADDRARPA;
    }

    public static DnsQuery query(DnsQuery query) {
        g_dns.add( query);
        return query;
    }

    private void remove(DnsQuery query) {
        synchronized( m_lock) {
            m_map.remove( getQueryKey( query.qid()));
            m_list.removeElement( query);
        }
    }

    /**
     * Reverses dot-separated tokens; empty tokens are dropped by StringTokenizer.
     */
    private static String reverseTokens(String str) {
        String out = null;
        StringTokenizer st = new StringTokenizer(str, ".");
        while( st.hasMoreTokens()) {
            out = st.nextToken() + ((out != null) ? "." + out : "");
        }
        return out;
    }

    public static String RPTR(String ptr) {
        return ptr.endsWith( INADDRARPA)
                ? reverseTokens( ptr.substring( 0, ptr.length() - INADDRARPA.length() ))
                : null;
    }

    /**
     * Receives DNS replies on the socket and dispatches them.
     */
    public void run() {
        // Keeps its own reference, because autoCleanup later nulls the field. The loop ends when
        // that socket is closed and receive throws.
        DatagramSocket socket = m_socket;
        doSetNameServers();
        poke();
        while( true) {
            try {
                // Each reply is read into a 512-byte buffer and copied to an array of its exact
                // length.
                DatagramPacket datagram = new DatagramPacket( new byte[512], 512);
                socket.receive(datagram);
                byte[] data = new byte[datagram.getLength()];
                System.arraycopy(datagram.getData(), 0, data, 0, data.length);
                processReply( new DnsReply( datagram.getAddress(), data));
            } catch( Exception ex) {
                return;
            }
        }
    }

    public void timerExpired(MyTimer timer) {
        poke();
    }


}
