/*
 * Models one hop of a traceroute. It collects ping replies for one TTL, groups them into per-IP
 * TraceRouteNode objects, and derives loss, affinity and min/avg/max round-trip figures from those
 * nodes. A hop is built live through a constructor followed by pingSent and addResponse calls, or
 * rebuilt by fromDetailString from the text that toDatabaseString writes. A TTL-0 hop stands for
 * the local machine: a background thread resolves a local address into a separate node, which the
 * node accessors return while no replies are recorded. Source, target and local-trace queries go
 * to the owning TraceRouteHops.
 */
package torberel;

import com.pelvetro.util.Base64;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runnable is used only for the local-address lookup that the int constructor starts for TTL 0.
 */
public class TraceRouteHop implements Runnable {

    private static final boolean DEBUG = false;

    /**
     * When parsing, this marker is compared against both the hop field and the IP field; the
     * String constructor gives a hop built from it TTL 999.
     */
    public static final String FIREWALL = "...";
    public static final int FAKE = -3;

    /**
     * Every reply passed to addResponse increments this count, including replies that are later
     * counted as null.
     */
    private int         m_nResponses = 0;
    /**
     * Counts replies with error 11010 or with no IP; these replies never create a node.
     */
    private int         m_nNullResponses = 0;
    private int         m_nSent = 0;
    private int         m_nTtl = -1;

    /**
     * Loss read back from a stored string, or -1 when none was stored; getLoss uses it only when
     * no RTTHandler exists.
     */
    private int         m_dbLoss = -1; // 100 = 100% loss

    /**
     * Set for TTL-0 hops, firewall hops and stored hops without a usable reply; toString then
     * reports 100% loss instead of getLoss.
     */
    private boolean     m_bFake = false;
    private boolean     m_bCached = false;

    /**
     * Created on the first addResponse, so only hops that received replies live have one.
     */
    private RTTHandler  m_rtt;
    /**
     * Maps reply IP to its node. Hashtable enumeration order is unspecified, so the order of nodes
     * in the output strings can vary.
     */
    private Hashtable   m_htNodes = new Hashtable();
    private TraceRouteHops	m_trh;

    /**
     * Local-address node for a TTL-0 hop, set by run; it stays null until that thread finishes or
     * if the lookup fails.
     */
    private TraceRouteNode	m_trnFake = null;

    /**
     * Each brace-delimited record holds semicolon fields: hop, IP, name, loss, average, minimum,
     * maximum, ISP and location (both read through dec). Optionally an unused field, responses,
     * null responses and sent follow, and then a receive TTL. Hop-level values come only from the
     * first record.
     */
    public static TraceRouteHop fromDetailString(String values, TraceRouteHops trh) {

        // Both brace characters act as separators and empty tokens are dropped, so "{a}{b}" gives
        // two records and "{a" gives one.
        StringTokenizer stHop = new StringTokenizer(values, "{}");
        TraceRouteNode[] nodes = new TraceRouteNode[stHop.countTokens()];
        int index = 0;

        TraceRouteHop hop = null;

        // An empty string is a placeholder, and no records are parsed from it.
        if (!"".equals(values)) { // not just a placeholder

            // A leading space marks the compact " sent;ttl;" form that toDatabaseString writes for
            // a hop with no nodes.
            if (!values.startsWith(" ")) {

                while (stHop.hasMoreTokens()) {

                    StringTokenizer st = new StringTokenizer(stHop.nextToken(), ";");

                    String n_ttl = st.nextToken();

                    String ip = st.nextToken();
                    String name = st.nextToken();
                    int loss = Integer.parseInt(st.nextToken());
                    float avg = Float.parseFloat(st.nextToken());
                    int min = Integer.parseInt(st.nextToken());
                    int max = Integer.parseInt(st.nextToken());
                    String isp = dec(st.nextToken());
                    String loc = dec(st.nextToken());
                    int responses = 1;
                    int nullResponses = -1;
                    int sent = 1;
                    int ttl = -1;

                    // Nine fields have been read. toDatabaseString writes ten fields, which leaves
                    // one token, so that token is read as the receive TTL below. A record with
                    // thirteen fields leaves four, which are the extended counters.
                    if (st.countTokens() >= 4) {

                        st.nextToken(); // extra field, skipped

                        responses = Integer.parseInt(st.nextToken());
                        nullResponses = Integer.parseInt(st.nextToken());
                        sent = Integer.parseInt(st.nextToken());
                    }

                    if (st.hasMoreTokens()) {
                        ttl = Integer.parseInt(st.nextToken());
                    }

                    if (hop == null) {

                        hop = new TraceRouteHop();
                        hop.m_dbLoss = loss;
                        hop.m_nResponses = responses;
                        hop.m_nSent = sent;

                        // A hop or IP field equal to "..." marks a firewall hop.
                        boolean bFirewall = n_ttl.equals(TraceRouteHop.FIREWALL)
                                || ip.equals(TraceRouteHop.FIREWALL)
                                || n_ttl.equals("...")
                                || ip.equals("...");

                        // getHopString writes "?" for any TTL above 64, so such hops are reloaded
                        // as fake with TTL -1. A missing null-response count (-1) falls back to
                        // the response count.
                        if (((avg == -1.0F) || bFirewall || n_ttl.equals("?") || ip.equals("?") || loss == 100)) {
                            hop.m_bFake = true;
                            hop.m_nNullResponses = nullResponses < 0 ? responses : nullResponses;
                        } else {
                            try {
                                // A hop field that is not numeric leaves the TTL at -1.
                                hop.m_nTtl = Integer.parseInt(n_ttl);
                            } catch (Exception e) {}
                        }
                    }

                    // Every node gets the TTL taken from the first record, plus its own stored
                    // receive TTL.
                    nodes[index] = TraceRouteNode.fromDetailValues(ip, name, avg, min, max, hop.m_nTtl, isp, loc, hop, ttl);

                    index++;
                }
            } else {
                // Compact form: all sent pings are counted as null and loss is 100, with no nodes.
                // A bad number stops the parse at that field, and the fields set before it are
                // kept.
                String sInfo = values.substring(1);

                try {
                    StringTokenizer st = new StringTokenizer(sInfo, ";");
                    hop = new TraceRouteHop();
                    nodes = new TraceRouteNode[0];
                    hop.m_nSent = Integer.parseInt(st.nextToken());
                    hop.m_nTtl = Integer.parseInt(st.nextToken());
                    hop.m_nNullResponses = hop.m_nSent;
                    hop.m_nResponses = 0;
                    hop.m_dbLoss = 100;
                    hop.m_bFake = false;
                } catch (Exception e) {}
            }
        }

        // link back to the hop itself for affinity and loss
        hop.setNodes(nodes);
        // getSource, getTargetURL, getTargetIP and isLocalTrace all go through this reference.
        hop.m_trh = trh;

        return hop;
    }

    // unmask a Base64 value
    public static String dec(String input) {
        // Reverses enc. The decoded bytes become a String in the platform default charset.
        return new String(Base64.decode(input));
    }

    private TraceRouteHop() {
        // used by fromDetailString
    }

    public TraceRouteHop(int nTtl, TraceRouteHops trh) {
        m_nTtl = nTtl;
        m_trh = trh;

        // The lookup runs on its own named thread. Until it finishes, the node accessors report no
        // node for this hop.
        if (m_nTtl == 0) {
            m_bFake = true;
            Thread t = new Thread(this, "VR-route-traceroutehop-zerolookup-" + this.hashCode());
            t.start();
        }
    }

    /**
     * The default TTL of 1000 and the marker TTL of 999 are both above 64, so getHopString shows
     * "?" for them.
     */
    public TraceRouteHop(String nodeIP, TraceRouteHops trh) {
        // use for FIREWALL
        m_nTtl = 1000;
        m_bFake = true;
        m_trh = trh;
        m_dbLoss = 100;

        if (FIREWALL.equals(nodeIP) || FIREWALL.equals(nodeIP)) {
            m_nTtl = 999;
        }

        // This must run after m_nTtl is set, because the new node takes the hop's current TTL.
        getNodeFor(nodeIP);
    }

    // information about the trace here
    public void pingSent() {
        // Not synchronized, unlike addResponse.
        m_nSent++;
    }

    public String getSource() {
        return m_trh.getSource();
    }

    public String getTargetURL() {
        return m_trh.getTargetURL();
    }

    public String getTargetIP() {
        return m_trh.getTargetIP();
    }	

    /**
     * Synchronized so that replies arriving concurrently update the counters and the node table
     * consistently. Every reply goes to the RTTHandler. Only replies with an IP and without error
     * 11010 reach a node, and the node is created the first time its IP is seen.
     */
    public synchronized void addResponse(PingReply reply) {

        m_nResponses++;

        int error = reply.getError();

        if (m_rtt == null) {
            m_rtt = new RTTHandler(30);
        }

        m_rtt.addReply(reply);

        if (error == 11010) {
            m_nNullResponses++;
        } else if (!isSafe(reply)) {
            m_nNullResponses++;
        } else {
            TraceRouteNode node = getNodeFor(reply.getIP());
            node.handleReply(reply);
        }
    }

    private TraceRouteNode getNodeFor(String ip) {
        return getNodeFor(ip, true);
    }

    /**
     * Passing bCreate as false lets containsIPResponse check for a node without adding one.
     */
    private TraceRouteNode getNodeFor(String ip, boolean bCreate) {

        TraceRouteNode node = null;

        node = (TraceRouteNode)m_htNodes.get(ip);

        if (node == null && bCreate) {
            node = new TraceRouteNode(ip, getTTL(), this);
            m_htNodes.put(ip, node);
        }
        return node;
    }

    /**
     * The checks run in order. Fewer than nPings sent returns false, for example nPings 3 with 2
     * sent. A null hop returns true. bFlag false returns true. A threshold of -1 returns true.
     * Otherwise every node must meet its own end condition.
     */
    public boolean isEndCondition(int nPings, int nNullThreshold, long lEmptyNodes, int nResponseThreshold, long lStop, boolean bFlag) {

        if (nPings > getSentPings()) {
            return false;
        }

        if (isNullHop(nNullThreshold)) {
            return true;
        }

        if (!bFlag) {
            return true;
        }

        if (nResponseThreshold != -1) {
            Enumeration e = m_htNodes.elements();
            while (e.hasMoreElements()) {
                if (!((TraceRouteNode)e.nextElement()).isEndCondition(nResponseThreshold, lStop)) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }

    public int getNodeCount() {
        return m_htNodes.size();
    }

    public void run() {
        // get IP address of self to enter as ZeroTTL record.

        try {

            String sLocalIP6 = null;
            String sPublicIP = null;
            String sLocalIP4 = null;

            // Resolves every address bound to the local host name. Any exception leaves m_trnFake
            // unset.
            java.net.InetAddress iList[] = java.net.InetAddress.getAllByName(java.net.InetAddress.getLocalHost().getHostName());

            for (int i = 0; i < iList.length; i++) {

                String address = iList[i].getHostAddress();

                // strip the scope id from IPv6 addresses
                int percent = address.indexOf('%');

                // Drops an IPv6 scope suffix, so "fe80::1%eth0" becomes "fe80::1".
                if (percent != -1) {
                    address = address.substring(0, percent);
                }

                if (IP.isV6(address)) {
                    String sIP = IP.toCompressedV6(address);
                    // Skips the unspecified address "::" and the loopback address "::1".
                    if (!"::".equals(sIP) && !"::1".equals(sIP)) {
                        sLocalIP6 = sIP;
                    }
                } else {
                    if (IP.isPrivateUse(IP.toNum(address))) {
                        // Keeps the first private-use IPv4 address, but lets a later one replace
                        // 127.0.0.1.
                        if (sLocalIP4 == null) {
                            sLocalIP4 = address;
                        } else if ("127.0.0.1".equals(sLocalIP4)) {
                            sLocalIP4 = address;
                        }
                    } else {
                        sPublicIP = address;
                    }
                }

                // Preference is public address first, then private IPv4, then IPv6.
                String sFinal = null;

                if (sFinal == null && sPublicIP != null) {
                    sFinal = sPublicIP;
                }

                if (sFinal == null && sLocalIP4 != null) {
                    sFinal = sLocalIP4;
                }

                if (sFinal == null && sLocalIP6 != null) {
                    sFinal = sLocalIP6;
                }

                if (sFinal != null) {
                    m_trnFake = new TraceRouteNode(sFinal, 0, this);
                }
            }

        } catch (Exception e) {}
    }

    public void setCached(boolean bCached) {
        m_bCached = bCached;
    }

    public boolean isCachedHop() {
        return m_bCached;
    }

    public TraceRouteNode[] getNodesArray() {

        // A TTL-0 hop with no replies yields its local node, or an empty array if the lookup has
        // not produced one.
        if (getTTL() == 0 && m_htNodes.size() == 0) {
            return m_trnFake != null ? new TraceRouteNode[]{m_trnFake} : new TraceRouteNode[0];
        }

        TraceRouteNode[] nodes = null;

        Object[] oNodes = m_htNodes.values().toArray();

        nodes = new TraceRouteNode[oNodes.length];

        for (int x = 0; x < (oNodes.length); x++) {
            nodes[x] = (TraceRouteNode)oNodes[x];
        }

        return nodes;
    }

    /**
     * Same TTL-0 fallback as getNodesArray, returned as an Enumeration.
     */
    public Enumeration getNodes() {
        if (getTTL() == 0 && m_htNodes.size() == 0) {
            Vector v = new Vector(1);
            if (m_trnFake != null) {
                v.add(m_trnFake);
            }
            return v.elements();
        }

        return m_htNodes.elements();
    }	

    private boolean isSafe(PingReply ping) {
        return ping.getIP() != null;
    }

    /**
     * True only when at least nNullTolerance null replies arrived and no node exists. For example,
     * tolerance 3 with 3 null replies and no nodes gives true, but a single node makes it false.
     */
    public boolean isNullHop(int nNullTolerance) {
        return (m_nNullResponses >= nNullTolerance && hasOnlyNullResponses());
    }

    public boolean hasOnlyNullResponses() {

        // disregard 0 hop even that has no responses
        if (getTTL() == 0 && m_htNodes.size() == 0) {
            return false;
        }

        return m_htNodes.size() == 0;
    }

    public boolean hasNoResponses() {
        return m_nResponses == 0;
    }

    public boolean containsIPResponse(String ip) {
        return getNodeFor(ip, false) != null;
    }

    public boolean isLocalTrace() {
        return m_trh.isLocalTrace();
    }

    /**
     * Returns the node with the most replies. A tie keeps whichever node the Hashtable enumerates
     * first. With no nodes and a TTL other than 0, the result is null.
     */
    public TraceRouteNode getPopularNode() {

        if (getTTL() == 0 && m_htNodes.size() == 0) {
            return m_trnFake;
        }

        TraceRouteNode best = null;
        int high = -1;

        Enumeration e = m_htNodes.elements();
        while (e.hasMoreElements()) {
            TraceRouteNode current = (TraceRouteNode)e.nextElement();
            if (high == -1) {
                best = current;
                high = current.getResponses();
            } else if (high < current.getResponses()) {
                best = current;
                high = current.getResponses();
            }
        }

        return best;
    }	

    /**
     * Gives the node's share of non-null replies as an integer percentage. For example, 10 replies
     * with 2 null and 6 for this node gives 600 / 8 = 75. The result is -1 when the hop has fewer
     * than two nodes or no non-null replies.
     */
    public int getAffinity(TraceRouteNode node) {

        if (getNodeCount() <= 1) {
            return -1;
        }

        int nodeResponses = node.getResponses();
        int totalResponses = getResponses() - getNullResponses();

        return totalResponses == 0 ? -1 : (100 * nodeResponses) / totalResponses;
    }

    /**
     * Keyed by IP, so a later record with the same IP replaces an earlier one.
     */
    private void setNodes(TraceRouteNode[] nodes) {
        for (int x = 0; x < nodes.length; x++) {
            m_htNodes.put(nodes[x].getIP(), nodes[x]);
        }
    }

    public int getNullResponses() {
        return m_nNullResponses;
    }

    public int getResponses() {
        return m_nResponses;
    }

    /**
     * When no RTTHandler exists, stored loss is used; failing that, null replies as a percent of
     * sent, for example 1 of 4 gives 25, and 0 when nothing was sent.
     */
    public int getLoss() {
        if (m_rtt != null) {
            return m_rtt.getLoss();
        }
        return m_dbLoss != -1 ? m_dbLoss : m_nSent == 0 ? 0 : 100 * m_nNullResponses / m_nSent;
    }	

    public int getTTL() {
        return m_nTtl;
    }


    public String getHopString() {
        // Any TTL above 64 is written as "?", which fromDetailString reads back as a fake hop.
        return (m_nTtl > 64) ? "?" : (m_nTtl + "");
    }

    public boolean isFake() {
        return m_bFake;
    }

    public boolean isWhoisComplete() {
        // whois was done on the individual nodes
        Enumeration e = m_htNodes.elements();
        while (e.hasMoreElements()) {
            TraceRouteNode refNode = (TraceRouteNode)e.nextElement();
            if (!refNode.isWhoisComplete()) {
                return false;
            }
        }
        return true;
    }

    public int getSentPings() {
        return m_nSent;
    }

    public int getMaxMS(boolean bOverall) {
        if (bOverall) {

            if (m_rtt != null) {
                m_rtt.getMax();
            }

            // Returns the largest node maximum, or -1 when there are no nodes.
            Enumeration e = getNodes();
            int nOverallMax = -1;

            while (e.hasMoreElements()) {
                TraceRouteNode node = (TraceRouteNode)e.nextElement();
                if (nOverallMax == -1 || node.getMaximum() > nOverallMax) {
                    nOverallMax = node.getMaximum();
                }
            }

            return nOverallMax;
        } else {

            TraceRouteNode node = null;

            if ((node = getPopularNode()) != null) {
                return node.getMaximum();
            } else {
                return -1;
            }
        }
    }

    public int getMinMS(boolean bOverall) {		
        if (bOverall) {

            if (m_rtt != null) {
                m_rtt.getMin();
            }

            // Returns the smallest node minimum, or -1 when there are no nodes.
            Enumeration e = getNodes();
            int nOverallMin = -1;

            while (e.hasMoreElements()) {
                TraceRouteNode node = (TraceRouteNode)e.nextElement();
                if (nOverallMin == -1 || node.getMinimum() < nOverallMin) {
                    nOverallMin = node.getMinimum();
                }
            }

            return nOverallMin;
        } else {

            TraceRouteNode node = null;

            if ((node = getPopularNode()) != null) {
                return node.getMinimum();
            } else {
                return -1;
            }
        }
    }

    public float getAvgMS(boolean bOverall) {

        if (bOverall) {

            if (m_rtt != null) {
                m_rtt.getAvg();
            }

            Enumeration e = getNodes();

            if (!e.hasMoreElements()) {
                return -1.0F;
            }

            // The mean of the non-negative node averages, not weighted by reply counts. For
            // example, averages 10, 20 and -1 give 15. It is -1 with no nodes, and 0 when no node
            // has a non-negative average.
            float fTotal = 0.0F;
            int nTotalNodes = 0;

            while (e.hasMoreElements()) {
                TraceRouteNode node = (TraceRouteNode)e.nextElement();
                if (node != null && node.getAverage() >= 0.0F) {
                    nTotalNodes++;
                    fTotal += node.getAverage();
                }
            }

            if (nTotalNodes == 0) {
                return 0.0F;
            }

            return fTotal / nTotalNodes;
        } else {

            TraceRouteNode node = null;

            if ((node = getPopularNode()) != null) {
                return node.getAverage();
            } else {
                return -1.0F;
            }
        }
    }

    @Override
    public String toString() {
        return toString(false);
    }

    public String toString(boolean bAll) {

        StringBuffer sbHopString = new StringBuffer();

        // With no popular node, a TTL-0 hop prints its local node. Any other hop prints a
        // placeholder: TTL, "?", four -1 values, loss 100 and three dashes.
        if (getPopularNode() == null) {

            if (getTTL() == 0 && m_trnFake != null) {
                sbHopString.append(m_trnFake.toString(-1, 0));
            } else {
                sbHopString.append(getTTL());
                sbHopString.append(";");
                sbHopString.append("?");
                sbHopString.append(";");
                sbHopString.append(-1);
                sbHopString.append(";");
                sbHopString.append(-1);
                sbHopString.append(";");
                sbHopString.append(-1);
                sbHopString.append(";");
                sbHopString.append(-1);
                sbHopString.append(";");
                sbHopString.append(100);
                sbHopString.append(";");
                sbHopString.append("-");
                sbHopString.append(";");
                sbHopString.append("-");
                sbHopString.append(";");
                sbHopString.append("-");
            }

        } else {

            // Every node is printed with its affinity, separated by commas. Otherwise only the
            // popular node is printed, with no affinity (-1).
            if (bAll) {

                Enumeration e = m_htNodes.elements();
                while (e.hasMoreElements()) {
                    TraceRouteNode node = (TraceRouteNode)e.nextElement();
                    sbHopString.append(node.toString(getAffinity(node), isFake() ? 100 : getLoss()));

                    if (e.hasMoreElements()) {
                        sbHopString.append(",");
                    }
                }

            } else {

                sbHopString.append(getPopularNode().toString(-1, isFake() ? 100 : getLoss()));
            }
        }

        return sbHopString.toString();
    }

    public String toDatabaseString() {

        String field = ";";
        TraceRouteNode node = getPopularNode();

        // Four forms. The compact " sent;ttl;" form is used with no nodes at all. A bare record is
        // used for the local node. One record prefixed by "{" is used for a single node. Each
        // record is wrapped in braces for several nodes. The parser splits on either brace, so the
        // single-node form needs no closing brace.
        if (node == null && m_trnFake == null) {
            return " " + m_nSent + field + m_nTtl + field;
        } else if (node == null && m_trnFake != null) {
            return toDatabaseString(m_trnFake);
        } else if (m_htNodes.size() <= 1) {
            return "{" + toDatabaseString(node);
        } else {

            StringBuffer sb = new StringBuffer();

            Enumeration e = m_htNodes.elements();
            while (e.hasMoreElements()) {
                TraceRouteNode n = (TraceRouteNode)e.nextElement();
                sb.append("{" + toDatabaseString(n) + "}");
            }

            return sb.toString();
        }
    }

    /**
     * Writes ten fields and a trailing ";". The hop-level loss is repeated in every node record.
     * Null or empty values become "-", and ISP and location pass through enc, which dec reverses
     * when the string is read.
     */
    private String toDatabaseString(TraceRouteNode node) {

        String field = ";";
        GeoObject go = node.getLocation();

        // receive ttl is the last field
        return getHopString() + field +
               dash(node.getIP()) + field +
               dash(node.getName()) + field +
               getLoss() + field +
               node.getAverage() + field +
               node.getMinimum() + field +
               node.getMaximum() + field +
               TraceRouteHop.enc(dash(node.getISP())) + field +
               TraceRouteHop.enc(dash(toDBGeoString(go))) + field +
               node.getReceiveTTL() + field;
    }

    /**
     * "!redirect-label" is split at the first dash, so a redirect containing '-' would be cut
     * short there. Without a dash the result is null. Any other value is looked up as a place key.
     */
    public static GeoObject fromDBGeoString(String geoString) {

        if (geoString == null) {
            return null;
        }

        if (geoString.startsWith("!")) {
            geoString = geoString.substring(1);
            int dash = geoString.indexOf('-');

            if (dash == -1) {
                return null;
            }

            String redirect = geoString.substring(0, dash);
            String label = geoString.substring(dash + 1, geoString.length());
            return new GeoObject(null, redirect, label);
        } else {
            return PlaceLookup.getPlace(geoString);
        }
    }

    private static String toDBGeoString(GeoObject geo) {

        if (geo == null) {
            return null;
        }

        // A place key takes precedence over a redirect. A null description gives an empty label,
        // and null is written as "-" by dash.
        if (geo.getPlaceKey() != null) {
            return geo.getPlaceKey();
        } else if (geo.getRedirect() != null) {
            return "!" + geo.getRedirect() + "-" + (geo.getDescription() == null ? "" : geo.getDescription());
        } else {
            return null;
        }
    }

    private static String dash(String sInput) {
        return sInput == null || "".equals(sInput) ? "-" : sInput;
    }

    // mask a value as Base64
    public static String enc(String input) {
        // Encodes the bytes of the string in the platform default charset.
        return Base64.encode(input.getBytes());
    }

}
