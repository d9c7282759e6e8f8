package torberel;

/**
 * Single hop in a trace route test.
 */
public class TraceRouteNode implements Runnable {
	private static final boolean DEBUG = false;

	/**
	 * Timeout for the background name and whois retries in doLookups, in milliseconds: 30000 ms is
	 * 30 seconds.
	 */
	private static final int LOOKUP_TIMEOUT = 30000;
	
	private int m_nResponses = 0;
	/**
	 * A value of -1 means "not known yet". For hop 0, the RTT getters report 0 instead of a
	 * negative value.
	 */
	private int m_nTtl = -1;
	private int m_nReceiveTtl = -1;
	private int m_nMaxMs = -1, m_nMinMs = -1;
	private float m_fMs = -1f;
	private long m_lLastResponse = -1;
	private String m_sIp = null;
	private String m_sName = null;
	private String m_sIsp = null;
	private GeoObject m_location = null;
	private boolean m_bLookUpGeo = true;
	private boolean m_bIsLocalSource = true;
	
	private RTTHandler m_rtt;
	private TraceRouteHop m_parent;
	private NetWhois m_nwNetWho;
	
	public void setParent(TraceRouteHop hop){
		m_parent = hop;
	}

	boolean isLocalSource(){
		return m_bIsLocalSource;
	}
	
	/**
	 * Determines the address shown for this node. For hop 0 of a
	 * trace from another source, the source's name is used instead.
	 */
	private void initIP(String ip){
		String source;
		
		// Attempt to auto-determine the local source.
		if(getTTL() == 0 && m_parent != null                &&
		   (source = m_parent.getSource()) != null){
			// Hop 0 of a trace run from another source is not the local host, so that source's
			// name is shown in place of an address.
			m_bIsLocalSource = false;
			
			// If the local hop is via another agent,
			// lookup the name of the other agent.
			FixedAgent fa = Boot.getFixedAgentList().getAgent(source);
			if(fa != null){
				m_sIp = fa.getFriendlyName();
				if(m_sIp != null){
					return;
				}
			}
			
			// Else if it is a remote agent,
			// lookup the name of the other remote agent.
			AgentRegistry arRegistry = Boot.getAgentRegistry();
			AgentInstance[] ai = arRegistry == null ? null : arRegistry.getAllInstances();
			for(int i = 0; ai != null && i < ai.length; i++){
				if(ai[i].isLoggedOn() && source.equals(ai[i].instanceId)){
					m_sIp = ai[i].toListString();
					return;
				}
			}
			
			// We don't have a nice name, so we at least have the ID.
			m_sIp = source;
			return;
		}

		// Finally, assume that this is the local host.
		if(ip == null && getTTL() == 0){
			m_sIp = LocalHostInfo.getIP();
			return;
		}

		// A missing address is shown as "?" for every hop except hop 0, which falls back to the
		// local IP above.
		m_sIp = (ip == null ? "?" : ip);
	}

	/**
	 * Called to handle the lookup of resources not
	 * from the database. Will give up after 30 seconds.
	 */
	public void run(){
		System.currentTimeMillis();
		try{
			doLookups();
		} catch(Exception e){}
	}

	/**
	 * Used only by fromDetailValues, so no lookup thread is started for stored nodes.
	 */
	private TraceRouteNode(){}
	
	public TraceRouteNode(String ip, int ttl, TraceRouteHop parent){
		m_nTtl = ttl;
		m_parent = parent;
		
		// initIP must run before the lookup thread starts, because lookupName and lookupWhois read
		// m_sIp.
		initIP(ip);
		// No background lookups are started for the "..." address.
		if(!"...".equals(ip)){
			Thread t = new Thread(this,"VR-route-traceroutenode-lookup" + hashCode());
			t.start();
		}
	}
	
	/**
	 * Rebuilds a node from stored values. Geo lookups are switched off, so getLocation uses the
	 * stored location unless the address is local. strLoc must not be null.
	 */
	public static TraceRouteNode fromDetailValues(String ip, String name, float avg,
												  int min, int max, int ttl, String isp,
												  String strLoc, TraceRouteHop parent,
												  int receiveTTL){
		TraceRouteNode node = new TraceRouteNode();
		node.m_nTtl = ttl;
		node.m_sIp = ip;
		node.m_sName = name;
		node.m_fMs = avg;
		node.m_nMinMs = min;
		node.m_nMaxMs = max;
		node.m_sIsp = isp;
		node.m_parent = parent;
		node.m_nReceiveTtl = receiveTTL;
		
		// A trailing "?" marks a non-authoritative location, matching what toString writes. For
		// example, "X?" is parsed as "X" with authoritative set to false.
		boolean authoritative = !strLoc.endsWith("?");
		String sAuthLocation = authoritative ? strLoc :  strLoc.substring(0,strLoc.length()-1);
		GeoObject go = TraceRouteHop.fromDBGeoString(sAuthLocation);
		if(go != null){
			go.setAuthoritative(authoritative);
		}
		node.m_location = go;
		node.m_bLookUpGeo = false;
		
		return node;
	}
	
	/**
	 * Synchronized because replies can arrive while other threads read the node. The RTT handler
	 * is created on the first reply, and the receive TTL always holds the latest reply's value.
	 */
	public synchronized boolean handleReply(PingReply pr){
		if(m_rtt == null){
			m_rtt = new RTTHandler(20);
		}
		m_lLastResponse = System.currentTimeMillis();
		m_nResponses++;
		m_rtt.addReply(pr);
		m_nReceiveTtl = pr.getTTL();
		return true;
	}

	/**
	 * Ends after nNumRequestsPerHop responses, or once the gap since the last response exceeds the
	 * timeout. Before any response has arrived, only the count can end it.
	 */
	public boolean isEndCondition(int nNumRequestsPerHop, long lPendingTimeoutMs){
		if(getResponses() >= nNumRequestsPerHop
		   || (m_lLastResponse != -1 && (System.currentTimeMillis() - getLastResponseTime()) > lPendingTimeoutMs)){
			return true;
		}
		return false;
	}

	/**
	 * Live RTT data, once any reply has arrived, takes precedence over stored values.
	 */
	public float getAverage(){
		if(getTTL() == 0 && m_fMs < 0){
			return 0;
		}

		if(m_rtt != null) return m_rtt.getAvg();
		return m_fMs;
	}

	public int getMaximum(){
		if(getTTL() == 0 && m_nMaxMs < 0){
			return 0;
		}

		if(m_rtt != null) return m_rtt.getMax();
		return m_nMaxMs;
	}

	public int getMinimum(){
		if(getTTL() == 0 && m_nMinMs < 0){
			return 0;
		}

		if(m_rtt != null) return m_rtt.getMin();
		return m_nMinMs;
	}

	public int getResponses(){
		return m_nResponses;
	}

	public long getLastResponseTime(){
		return m_lLastResponse;
	}

	public int getTTL(){
		return m_nTtl;
	}

	public int getReceiveTTL(){
		return m_nReceiveTtl;
	}

	public boolean isCached(){
		if(m_parent == null){
			return false;
		}

		return m_parent.isCachedHop();
	}

	public String getIP(){
		if(m_sIp == null) return null;
		return m_sIp;
	}

	public String getName(){
		return m_sName;
	}

	/**
	 * Hop 0 always reports no loss. Other hops take the value from the parent, which must be set.
	 */
	public int getLoss(){
		if(m_nTtl == 0){
			return 0;
		}else{
			return m_parent.getLoss();
		}
	}

	public int getAffinity(){
		return m_parent.getAffinity(this);
	}

	/**
	 * Lookups run from most to least specific, and each is tried only if the previous ones found
	 * nothing. All lookups except the old GeoLocator are skipped when m_bLookUpGeo is false.
	 */
	public GeoObject getLocation(){
		GeoObject loc = null;
		boolean bHome = false;

		// Try lookup special cases first.
		if(getTTL() == 0 && m_parent.isLocalTrace() && m_bLookUpGeo){
			loc = GeoLocator2.getHomeLocation();
			bHome = loc != null;
		}

		if(loc == null && m_bLookUpGeo){
			loc = GeoLocator2.lookupRawIp(getIP());
		}

		// Try an improved lookup using reverse name.
		if(m_sName != null && loc == null && m_bLookUpGeo){
			loc = GeoLocator2.lookupByDomain(m_sName);
		}

		// Local-use addresses get no location unless the home location was found, and any stored
		// location is cleared.
		if(!bHome && IP.isLocalHostUse(IP.toNum(getIP()))){
			m_location = null;
			return null;
		}
		
		// Try a lookup using HostGeo and reverse name.
		if(m_sName != null && loc == null && m_bLookUpGeo){
			GeoObject go = HostGeoLookup.lookup(m_sName);
			if(go != null){
				loc = go;
			}
		}

		// Else try NetWhois locator.
		if(loc == null && m_nwNetWho != null && m_bLookUpGeo){
			GeoObject go = m_nwNetWho.getLocation();
			if(go != null){
				loc = go;
			}
		}
	
		// The stored location is used only when no lookup produced one.
		if(loc == null && m_location != null){
			loc = m_location;
		}

		// Use old GeoLocator as last ditch.
		if(loc == null){
			loc = GeoLocator.findByIp(m_sIp);
		}
		
		if(loc != null){
			loc.getLatLon();
		}

		return loc;
	}

	public boolean isDestination(){
		if(m_sIp == null){
			return false;
		}

		return m_sIp.equals(m_parent.getTargetIP());
	}

	/**
	 * Returns the ISP from the whois lookup; it is only kept once
	 * the lookup has ISP info.
	 */
	public String getISP(){
		if(m_sIsp == null){
			if(m_nwNetWho == null){
				return null;
			}
			String ip = m_nwNetWho.getISP();
			// Without ISP info, the value is returned uncached so that a later call can pick up
			// the finished lookup.
			if(!m_nwNetWho.isISPInfoPresent()){
				return ip;
			}
			m_sIsp = ip;
		}
		return m_sIsp;
	}

	public boolean isWhoisComplete(){
		// Complete once a NetWhois is held. Otherwise another attempt is made, and the result
		// depends on whether a lookup is still pending.
		if(m_nwNetWho != null) return true;
		lookupWhois();
		return !NetWhois.isPending(m_sIp);
	}

	public boolean isISPInfoPresent(){
		getISP(); // call getISP() so the ISP is kept once the whois lookup has it.
		if(m_sIsp != null) return true;
		return false;
	}
	
	private void doLookups(){
		lookupName();
		lookupWhois();

		// The timer starts after the first attempt, so the retries get the full 30 seconds.
		long l = System.currentTimeMillis();

		// Because of &&, whois is only retried in rounds where the name lookup succeeded. Rounds
		// are spaced 100 ms apart.
		while(true){
			// Retry until both lookups succeed or the timeout passes.
			if(lookupName() && lookupWhois()){
				break;
			}

			if(System.currentTimeMillis() - l >= LOOKUP_TIMEOUT){
				break;
			}

			try{
				Thread.sleep(100);
			} catch(Exception e){}
		}
	}

	private boolean lookupName(){
		// For the target hop, the name from the target URL is preferred unless that URL is just
		// the IP.
		if(m_sIp.equals(m_parent.getTargetIP())){
			String url = m_parent.getTargetURL();
			if(url != null && !url.equals(m_sIp)){
				m_sName = url;
			}else{
				m_sName = NameResolver.lookupName(m_sIp);
			}
		}else{
			m_sName = NameResolver.lookupName(m_sIp);
		}
		if(m_sName == null){
			return false;
		}
		return true;
	}

	private boolean lookupWhois(){
		// The NetWhois is fetched once and then kept.
		if(m_nwNetWho == null){
			m_nwNetWho = NetWhois.getNetWhoisFor(m_sIp);
		}
		if(getName() != null){
			DomWhoisLookup.lookup(getName());
		}
		
		// Succeeds only when both the net whois and a domain whois for the name are available.
		if(m_nwNetWho != null && DomWhoisLookup.lookup(getName()) != null){
			return true;
		}

		return false;
	}

    public String toString(int nMaxTTLToShow, int nNumLookups){
    	
		GeoObject loc = this.getLocation();
		String geoplacekey = null;
		if(loc!= null && loc!= GeoObject.NULLGEO)
			geoplacekey = loc.getPlaceKey();
		
    	String locUncertain = "";
		if(loc!= null && !loc.isAuthoritative()){
			locUncertain = "?";
		}
		
    	
    	return (getTTL()) + ";" 
    		+ safeString(getIP()) + ";"
    		+	(int)getAverage() + ";" // apparently we won't handle decimals with this system
    		+	getMinimum() + ";"
    		+	getMaximum() + ";"
    		+	(nMaxTTLToShow) + ";"
    		+	nNumLookups + ";" 
    		+	safeString(getName()) + ";"
    		+	safeString(getISP()) + ";"
    		+((geoplacekey==null)?"-":(geoplacekey + locUncertain));
    }
    
    /**
     * Null or the literal "null" becomes "-". Commas and semicolons become spaces so a field
     * cannot split the record, e.g. "a;b,c" becomes "a b c".
     */
    private static String safeString(String str){
    	if("null".equals(str)) return "-";
    	if(str==null) return "-";    		 	
    	return str.replace(',', ' ').replace(';', ' ');
    }
    
}
