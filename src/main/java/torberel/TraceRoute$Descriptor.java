package torberel;

/**
 * Descriptor of the traceroute: LicensedTestPanel takes a trace's TestConfig from it. Its
 * configuration has no image, so the Tools popup shows no button for it (traces start from the
 * Trace button).
 */
public class TraceRoute$Descriptor extends TestDescriptor {
	TestConfig[] m_tc;

	public TraceRoute$Descriptor() {
		init();
	}

	private void init() {
		m_tc = new TestConfig[] { new TestConfig(ResourceStrings.getStringWithArg("TraceRoute#12", "$ADDR$")) };
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getName() {
		return ResourceStrings.getString("TraceRoute#14");
	}

	@Override
	public TestConfig[] getDefaultConfigs() {
		return m_tc;
	}

	@Override
	public TestConfig[] getToolbarConfigs() {
		return m_tc;
	}

	@Override
	public Class getTestClass() {
		return TraceRoute.class;
	}

	@Override
	public TestRunner newInstance(TestConfig cnf) {
		TraceRoute tr = new TraceRoute(cnf.get(TestConfig.URL, (String)null), 7, 8000L, 4, 4, 4, 6000L, true, true, true, null);
		String from = cnf.get(TestConfig.FROM, (String)null);
		if (from != null)
			tr.setAgentInstance(from);
		String protocol = cnf.get(TestConfig.PROTOCOL, (String)null);
		if (protocol != null)
			tr.setProtocol(protocol);
		tr.setPort(cnf.get(TestConfig.PORT, 80));
		tr.setTestConfig(cnf);
		return tr;
	}
}
