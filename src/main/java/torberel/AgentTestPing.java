/*
 * Holds a ping test's packet size, timeout, TTL and long id on top of the base fields. toString
 * writes the test as one comma-separated line, and fromString reads that line back in the same
 * field order.
 */
package torberel;

import java.util.StringTokenizer;

public class AgentTestPing extends AgentTest {
    public int nPacketSize;
    public int nTimeout;
    public int nTTL;
    public long lId;

    public AgentTestPing(String target, int delay, int nPacketSize, int nTimeout,
                         int nTTL, long lId) {
        super(target, delay);
        this.nPacketSize = nPacketSize;
        this.nTimeout = nTimeout;
        this.nTTL = nTTL;
        this.lId = lId;
    }

    private AgentTestPing() {
    }

    /**
     * A delay of 0 marks an ad hoc test. For example, delay 30 gives
     * "ping,abc,30,host,64,1000,64,7".
     */
    @Override
    public String toString() {
        return (delay == 0 ? "ping-adhoc" : "ping") + "," +
                id + "," +
                delay + "," +
                target + "," +
                nPacketSize + "," +
                nTimeout + "," +
                nTTL + "," +
                lId;
    }

    /**
     * Fields must come in the order toString writes them. A missing field or a non-numeric value
     * throws, and the exception is caught so the method returns null. Any extra trailing fields
     * are never read.
     */
    public static AgentTest fromString(String s) {
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            // The type word is skipped. Only the delay marks an ad hoc test, so "ping-adhoc" text
            // with a delay of 5 is written back as "ping".
            st.nextToken(); // "ping" or "ping-adhoc"
            // The private constructor requests no registry token, so the id comes from the text.
            AgentTestPing t = new AgentTestPing();
            t.id = st.nextToken();
            t.delay = Integer.parseInt(st.nextToken());
            t.target = st.nextToken();
            t.nPacketSize = Integer.parseInt(st.nextToken());
            t.nTimeout = Integer.parseInt(st.nextToken());
            t.nTTL = Integer.parseInt(st.nextToken());
            t.lId = Long.parseLong(st.nextToken());
            return t;
        }
        catch (Exception ignored) {
        }
        return null;
    }
}
