package com.pelvetro.dns;

import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.Lock;
import com.pelvetro.util.MyVector;

import java.net.InetAddress;
import java.util.StringTokenizer;

/**
* Code to get MX records for email hosts.
*/
public class MX implements IDnsReply {

    private String m_domain;
    private IMXReply m_parent;
    private Lock m_lock = new Lock();
    /**
     * m_q1 asks for MX records, m_qns asks for the domain's NS records, and m_q2 asks those
     * nameservers for MX. All three are guarded by m_lock.
     */
    private DnsQuery m_q1, m_qns, m_q2;


    /**
    * Get an MX reader for a domain.
    * @param domain The domain with the mail server
    * @param parent Who to reply to (can be null)
    */
    public MX(String domain, IMXReply parent) {
        m_domain = domain;
        m_parent = parent;
    }


    /**
    * Do a new query.
    */
    public void query() {

        // --------
        // Prepare
        // --------

        synchronized (m_lock) {
            // Killing the previous round first means late replies from its queries match none of
            // the fields and fall into the orphaned branch.
            stopQueries();
            m_q1 = new DnsQuery(null, m_domain, DNS.T_MX, this);
            m_qns = new DnsQuery(null, m_domain, DNS.T_NS, this);
        }

        // ----
        // Run
        // ----

        m_q1.go();
        m_qns.go();
    }


    /**
    * Kill all queries.
    */
    private void stopQueries() {
        m_q1 = kill(m_q1);
        m_qns = kill(m_qns);
        m_q2 = kill(m_q2);
    }


    /**
    * Receive query from a name server.
    */
    public void dnsReply(DnsQuery query, DnsReply reply) {
        synchronized (m_lock) {
            doDnsReply(query, reply);
        }
    }


    /**
    * Something has come back (sync'd).
    */
    private void doDnsReply(DnsQuery query, DnsReply reply) {

        // ------------
        // Nameservers
        // ------------

        if (query == m_qns) {
            // A null NS reply starts no second query. It only counts this branch as finished.
            if (reply != null) {
                MyVector v = new MyVector();
                // Each answer item is comma-separated as type,name,address. An address of "null"
                // means none was given.
                String[] items = reply.parseAnswer(2);
                for (int i=0; i<items.length; i++) {
                    StringTokenizer st = new StringTokenizer(items[i], ",");
                    if ("NS".equals(st.nextToken())) {
                        String ns = st.nextToken();
                        String ip = st.nextToken();
                        if ("null".equals(ip)) ip = ns; // no address given, resolve the name itself
                        else ip = DNS.firstIP(ip);
                        // A nameserver whose address won't resolve is dropped. An empty list still
                        // starts m_q2.
                        try {
                            InetAddress addr = InetAddress.getByName(ip);
                            v.add(addr);
                        } catch (Exception e) {}
                    }
                }
                InetAddress[] ints = (InetAddress[]) v.render(InetAddress.class);
                m_q2 = new DnsQuery(ints, m_domain, DNS.T_MX, this);
                m_q2.go();
            }
            // Cleared so the clean-close check below treats the NS branch as done.
            m_qns = null;

        // -------------------
        // Direct MX quieries
        // -------------------

        } else if (query == m_q1 || query == m_q2) {
            if (reply != null) {
                // The first non-null MX reply wins. doParentNotify kills the other queries, so the
                // parent hears once per round.
                doParentNotify(reply);
                return;
            }
            // A null reply only marks this query done, because the other MX query may still
            // answer.
            if      (query == m_q1) m_q1 = null;
            else if (query == m_q2) m_q2 = null;

        // -------------------
        // Unknown or orphaned
        // -------------------

        } else {
            // Replies from killed or earlier queries are dumped and otherwise ignored.
            if (reply != null) {
                reply.dump("orphaned");
                String[] res = reply.parseAnswer(255);
                MiscUtil.printArray(res);
            }
            return;
        }

        // ------------
        // Clean close
        // ------------

        if (m_q1==null && m_qns==null && m_q2==null) {
            // Every query finished without an answer, so the parent gets a null reply and a null
            // array.
            doParentNotify(null);
        }
    }


    /**
    * Notify parent.
    */
    private void doParentNotify(DnsReply reply) {
        // Stopped first so any later reply lands in the orphaned branch.
        stopQueries();
        // Read once so the null check and the call see the same value even if kill() runs
        // meanwhile.
        IMXReply p = m_parent;
        if (p != null) {
            String[] array = null;
            if (reply != null) array = parseReply(reply);
            // A parent exception is printed and swallowed here, not thrown back into dnsReply.
            try {
                p.mxReply(reply, array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
    * Kill this query. Any further callbacks to our creator are zapped.
    */
    public void kill() {
        // The parent is cleared before stopping so a reply already in flight reaches no one.
        m_parent = null;
        stopQueries();
    }


    /**
    * Do a raw kill on a query.
    */
    private DnsQuery kill(DnsQuery q) {
        if (q != null) q.kill();
        return null;
    }


    /**
    * Order a list of MX items.
    */
    public static String[] order(String[] items) {
        // Selection sort by preference, ascending. Items that aren't MX keep 0 and sort first.
        // Null input gives null.
        String[] result = null;
        if (items != null) {
            result = new String[items.length];
            int[] ints = new int[result.length];
            for (int i=0; i<ints.length; i++) {
                StringTokenizer st = new StringTokenizer(items[i], ",");
                String type = st.nextToken();
                if ("MX".equals(type)) {
                    ints[i] = Integer.parseInt(st.nextToken());
                }
            }
            for (int i=0; i<result.length; i++) {
                int index = 0;
                for (int j=0; j<result.length; j++) {
                    // Strict < keeps the earlier item on ties. Preferences [20,10,30] give the
                    // order 1,0,2.
                    index = ints[j] < ints[index] ? j : index;
                }
                result[i] = items[index];
                // 0x10000 is above any 16-bit preference, so a taken item is never picked again.
                ints[index] = 0x10000;
            }
        }
        return result;
    }


    /**
    * Scan for answers in a dns reply.
    */
    private String[] parseReply(DnsReply reply) {
        String[] array = reply.parseAnswer(15);
        if (array.length == 0) reply.dump("zero items");
        return array;
    }
}
