/*
 * Models an agent test (target, delay and an id token from AgentRegistry.newToken) and turns
 * comma-separated text back into a test. The first field of the text picks the ping or traceroute
 * parser. Each subclass is also mapped to a numeric type and a display name.
 */
package torberel;

import java.util.StringTokenizer;

public class AgentTest {
    public String id;
    public String target;
    public int delay;

    public final static int TESTTYPE_PING = 1;
    public final static int TESTTYPE_TRACEROUTE = 2;


    public AgentTest(String target, int delay) {
        this.target = target;
        this.delay = delay;
        this.id = AgentRegistry.newToken();
    }

    protected AgentTest() {
    }

    /**
     * Only the first comma-separated field is read here. Null or empty input throws inside the
     * try, leaving testType null, so the method returns null, as it does for any unknown type.
     */
    public static AgentTest fromString(String s) {
        String testType = null;
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            testType = st.nextToken();
        }
        catch (Exception ignored) {
        }
        if ("traceroute".equals(testType))
            return AgentTestTraceroute.fromString(s);
        else if ("ping".equals(testType) || "ping-adhoc".equals(testType))
            return AgentTestPing.fromString(s);
        return null;
    }

    /**
     * Anything that is not a traceroute counts as ping, including a bare AgentTest made by the
     * protected constructor.
     */
    public int getNumericTestType() {
        if (this instanceof AgentTestTraceroute)
            return TESTTYPE_TRACEROUTE;
        return TESTTYPE_PING;
    }

    public static String testType(AgentTest test) {
        return testType(test.getNumericTestType());
    }
    /**
     * Any value other than TESTTYPE_TRACEROUTE, such as 0, gives "Ping".
     */
    public static String testType(int testType) {
        if (testType == TESTTYPE_TRACEROUTE)
            return "Trace route";
        return "Ping";
    }
}
