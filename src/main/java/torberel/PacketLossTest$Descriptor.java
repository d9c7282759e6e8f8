/*
 * Describes the always-enabled Smart Packet Loss test. The constructor builds three preset configs
 * once, with 12, 20 and 40 pings. The same array serves as both the default and the toolbar
 * configs, and newInstance turns a chosen config into a PacketLossRun.
 */
package torberel;

public class PacketLossTest$Descriptor extends TestDescriptor {

    TestConfig[] m_tc;

    public PacketLossTest$Descriptor() {
        init();
    }
    private void init() {
        m_tc = new TestConfig[3];
        m_tc[0] = new TestConfig("Quick - 12 pings");
        m_tc[0].add(PacketLossRun.NUMBER_OF_PINGS, 12);

        m_tc[1] = new TestConfig("Medium - 20 pings");
        m_tc[1].add(PacketLossRun.NUMBER_OF_PINGS, 20);

        m_tc[2] = new TestConfig("Long - 40 pings");
        m_tc[2].add(PacketLossRun.NUMBER_OF_PINGS, 40);
    }

    @Override
    public String getName() {
        return "Smart Packet Loss";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public TestConfig[] getDefaultConfigs() {
        // Returns the field itself, so a caller that changes an entry also changes what
        // getToolbarConfigs returns.
        return m_tc;
    }
    @Override
    public TestConfig[] getToolbarConfigs() {
        return m_tc;
    }
    @Override
    @SuppressWarnings("unchecked")
    public Class getTestClass() {
        return PacketLossRun.class;
    }

    @Override
    public TestRunner newInstance(TestConfig tc) {
        // The target comes from the config's URL entry, or null when absent; the cast selects the
        // String overload of get.
        String url = tc.get(TestConfig.URL, (String)null);
        return new PacketLossRun(url,tc,this);
    }

}
