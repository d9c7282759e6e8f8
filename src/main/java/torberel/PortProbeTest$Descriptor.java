/*
 * Builds the port probe's three default test configurations: HTTP on 80, FTP on 21 and Citrix on
 * 1494. Each one carries a label that takes the $ADDR$ argument, a named marker entry, a protocol,
 * a port and an icon. newInstance turns any of these configurations, or the toolbar one, into a
 * PortProbeTest.
 */
package torberel;

public class PortProbeTest$Descriptor extends TestDescriptor {
	TestConfig [] m_tc;
	
	public PortProbeTest$Descriptor() {
		init();
	}
	
	private void init() {
		// Built once per descriptor, and getDefaultConfigs returns this same array object rather
		// than a copy.
		m_tc=new TestConfig[3];
		m_tc[0]=new TestConfig(ResourceStrings.getStringWithArg("portprobe#2","$ADDR$"));
		m_tc[0].add("HttpOn80","HttpOn80");
		m_tc[0].add(TestConfig.PROTOCOL,"http");
		m_tc[0].add(TestConfig.PORT,80);
		m_tc[0].add(TestConfig.IMAGE,Boot.loadImage("portprobehttp.png"));
		
		m_tc[1]=new TestConfig(ResourceStrings.getStringWithArg("portprobe#3","$ADDR$"));
		m_tc[1].add("FtpOn21","FtpOn21");
		m_tc[1].add(TestConfig.PROTOCOL,"ftp");
		m_tc[1].add(TestConfig.PORT,21);
		m_tc[1].add(TestConfig.IMAGE,Boot.loadImage("portprobeftp.png"));
		
		m_tc[2]=new TestConfig(ResourceStrings.getStringWithArg("portprobe#4","$ADDR$"));
		m_tc[2].add("CitrixOn1494","CitrixOn1494");
		m_tc[2].add(TestConfig.PROTOCOL,"citrix");
		m_tc[2].add(TestConfig.PORT,1494);
		m_tc[2].add(TestConfig.IMAGE,Boot.loadImage("portprobecitrix.png"));

	}
	
	@Override
	public boolean isEnabled() {
		return Boot.isFeatureAvailable(8);
	}
	
	@Override
	public String getName() {
		return ResourceStrings.getString("portprobe#7");
	}
	
	@Override
	public TestConfig [] getToolbarConfigs() {
		// The toolbar configuration has only a label and an icon, with no protocol or port, so
		// newInstance gives it port 80.
		TestConfig tc=new TestConfig(ResourceStrings.getStringWithArg("portprobe#5","$ADDR$"));
		tc.add(TestConfig.IMAGE,Boot.loadImage("portprobehttp.png"));
		return new TestConfig [] {tc};
	}
	
	@Override
	public TestConfig [] getDefaultConfigs() {
		return m_tc;
	}
	
	@Override
	public Class getTestClass() {
		return PortProbeTest.class;
	}
	
	@Override
	public TestRunner newInstance(TestConfig tc) {
		PortProbeTest ppt=null;
		
		String sAddress=tc.get(TestConfig.URL,(String)null);		
		String sProtocol=tc.get(TestConfig.PROTOCOL,(String)null);
		// A missing PORT entry falls back to 80, and the value is passed as text because the
		// constructor takes the port as a string.
		int nPort=tc.get(TestConfig.PORT,80);	
		ppt=new PortProbeTest(sAddress,sProtocol,nPort+"");
		ppt.setTestConfig(tc);		
		return ppt;	
	}
	
}
