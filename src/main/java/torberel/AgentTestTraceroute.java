/*
 * A traceroute test with pings per hop, packet size and timeout. It is serialized as a
 * comma-separated record that begins with traceroute, and it is parsed back in the same field
 * order.
 */
package torberel;

import java.util.StringTokenizer;

public class AgentTestTraceroute extends AgentTest {
    public int nPingsPerHop;
    public int nPacketSize;
    public int nTimeout;

    public AgentTestTraceroute(String target, int delay, int nPingsPerHop, int nPacketSize, int nTimeout) {
        super(target, delay);
        this.nPingsPerHop = nPingsPerHop;
        this.nPacketSize = nPacketSize;
        this.nTimeout = nTimeout;
    }

    private AgentTestTraceroute() {
    }

    @Override
    public String toString() {
        // After the tag come the id, delay, target, pings per hop, packet size and timeout. A
        // comma inside target would shift every later field.
        return "traceroute," +
                id + "," +
                delay + "," +
                target + "," +
                nPingsPerHop + "," +
                nPacketSize + "," +
                nTimeout;
    }

    public static AgentTest fromString(String s) {
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            st.nextToken(); // "traceroute"
            AgentTestTraceroute t = new AgentTestTraceroute();
            t.id = st.nextToken();
            t.delay = Integer.parseInt(st.nextToken());
            t.target = st.nextToken();
            t.nPingsPerHop = Integer.parseInt(st.nextToken());
            t.nPacketSize = Integer.parseInt(st.nextToken());
            t.nTimeout = Integer.parseInt(st.nextToken());
            return t;
        }
        catch (Exception ignored) {
        }
        return null;
    }

}
