/*
 * Describes the ping plot test: its localized name, a single default configuration carrying the
 * pingplot.png image, and the creation of PingPlotTest runners from a TestConfig.
 */
package torberel;

public class ICMPPing$Descriptor extends TestDescriptor {
	TestConfig[] m_tc;
	TestMetric[] m_tm;
	
	public ICMPPing$Descriptor() {
		init();
	}
	
	private void init() {
		m_tc = new TestConfig[] { new TestConfig(ResourceStrings.getStringWithArg("icmpping#4", "$ADDR$")) };
		m_tc[0].add(TestConfig.IMAGE, Boot.loadImage("pingplot.png"));
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getName() {
		return ResourceStrings.getString("icmpping#5");
	}

	@Override
	public TestConfig[] getDefaultConfigs() {
		// The same one-element array serves as default and toolbar configs, so a change through
		// either is seen by both.
		return m_tc;
	}

	@Override
	public TestConfig[] getToolbarConfigs() {
		return m_tc;
	}

	@Override
	public Class getTestClass() {
		return PingPlotTest.class;
	}

	@Override
	public TestRunner newInstance(TestConfig cnf) {
		// Missing URL and FROM entries become null and a missing PORT becomes 80; the other three
		// numbers are the same for every instance.
		PingPlotTest icmpt = new PingPlotTest(cnf.get(TestConfig.URL, (String)null),
			255, 32, 8000, cnf.get(TestConfig.PORT, 80), cnf.get(TestConfig.FROM, (String)null));
		icmpt.setTestConfig(cnf);
		return icmpt;
	}
}
