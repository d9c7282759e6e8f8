/*
 * Holds a fixed pair of trace routes as a finished, static test. Its list item is a description
 * built once in the constructor from both targets and start times. Starting, stopping and progress
 * updates do nothing, and progress is always reported as 100 percent.
 */
package torberel;

import java.util.Date;

public class ComparisonTest extends TestRunner {
    private String desc;
    private TraceRoute tra[];

    public ComparisonTest(TraceRoute tra[]) {
        this.tra = tra;
        init();
    }

    /**
     * The array must hold at least two routes; only the first two are used.
     */
    private void init() {
        String sName0 = makeTo(tra[0]),
                sTime0 = new Date(tra[0].getStartTime()).toLocaleString(),
                sName1 = makeTo(tra[1]),
                sTime1 = new Date(tra[1].getStartTime()).toLocaleString();
        desc = ResourceStrings.getFormatted("ComparisonTest#1",
                new String[]{sName0, sTime0, sName1, sTime1});
    }

    /**
     * An entered name that is an IP address is replaced by the resolved target name, or by the
     * target IP when the name is "?" or null. Any other entered name is kept as typed.
     */
    private String makeTo(TraceRoute tr) {
        String sName = tr.getEnteredName();
        if (IP.isIP(sName)) {
            sName = tr.getTargetName();
            if ("?".equals(sName) || sName == null) {
                sName = tr.getTargetIP();
            }
        }
        return sName;
    }

    public void setPercentComplete(int nPercent) {
    }

    public boolean isStatic() {
        return true;
    }

    public boolean useListItemNameOnly() {
        return true;
    }

    public int getPercentComplete() {
        return 100;
    }

    public Object getListItem() {
        return desc;
    }

    protected void startTest() {
    }

    protected void stopTest() {
    }

    public TraceRoute[] getTraceRoutes() {
        return tra;
    }

    /**
     * No text form is given for either mode.
     */
    public String toString(boolean bTraceRoute) {
        return null;
    }

    /**
     * The config has only a URL entry, set to a resource string rather than a real address.
     */
    public TestConfig getTestConfig() {
        TestConfig config = new TestConfig("");
        config.add(TestConfig.URL, ResourceStrings.getString("ComparisonTest#2"));
        return config;
    }

    public String getTestName() {
        return ResourceStrings.getString("ComparisonTest#3");
    }
}
