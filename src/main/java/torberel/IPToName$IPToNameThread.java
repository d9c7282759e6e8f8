package torberel;

// asynch lookup
class IPToName$IPToNameThread extends Thread {
	private String m_ip = null; 
	private IPToName$IPToNameLookup m_l = null;
		
	/**
	 * Fields are set before start() so run() sees them. The reply arrives on this new thread.
	 */
	public IPToName$IPToNameThread(String ip,IPToName$IPToNameLookup l) {
		m_l = l;
		m_ip = ip;
		setName("VR-NameLookupThread-" + this.hashCode());
		start();
	}
	
	// do an ip to name lookup
	public void run() {
		m_l.ipToNameReply(NameResolver.lookupName(m_ip),m_ip);
	}
}
