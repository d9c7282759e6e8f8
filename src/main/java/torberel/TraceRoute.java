/*
 * Runs a traceroute to an entered URL or IP by sending pings with rising TTL, and turns the
 * replies into hops, a per-hop data set of round-trip times and loss, reports and a database row.
 * startTest resolves the target, allocates a database id, may load an earlier trace to the same
 * IP, runs doPings, then saves. Replies come back through pingResponse, which feeds
 * TraceRouteHops, stores each ping and posts it to listeners. Stored traces come back through
 * fromDBString and loadFully. m_bRunning stops the ping loops, and m_bUseCache decides whether
 * getTerminatedHopsData fills silent hops from the cached trace.
 */
package torberel;

import com.pelvetro.util.Base64;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Retrieves info about a trace to given URL/IP
 */
public class TraceRoute extends TestRunner  implements IPingResponse, IPToName$IPToNameLookup {

	private static final boolean DEBUG = false;

	public static final String DB_MAX_LOSS = "maxloss";
	public static final String DB_END_LOSS = "endloss";
	public static final String DB_END_MS = "endms";
	public static final String DB_MAX_MS = "maxms";
	public static final String DB_NUM_HOPS = "numhops";
	public static final String DB_END_IP = "endip";
	public static final String DB_END_NAME = "endname";

	public static final String  CONFIG_URL = "URL";
	public static final String  CONFIG_PINGS_PER_HOP = "PingsPerHop";
	public static final String  CONFIG_PING_TIMEOUT = "PingTimeout";
	public static final String  CONFIG_NULL_HOP = "NullHop";
	public static final String  CONFIG_NULL_HOP_ROW = "NullHopRow";
	public static final String  CONFIG_PINGS_PER_NODE= "PingsPerNode";
	public static final String  CONFIG_NODE_TIMEOUT = "NodeTimeout";
	public static final String  CONFIG_OMNI = "Omni";
	public static final String  CONFIG_ALLOW_LOCAL = "AllowLocal";
	public static final String  CONFIG_ALLOW_RANGE = "AllowRange";
	public static final String  CONFIG_IP_RANGE = "IPRange";	
	public static final String  CONFIG_CONTINUOUS = "Continuous";

	/**
	 * The ping data set gets columns for hops 1 to 63, since createPingDataInitLine stops at
	 * maxHops-1. pingResponse adds data lines only for TTLs below this value.
	 */
	public static final int 	MAX_HOPS= 64;
	public static final int[] TARGET_TTL_CHECKS = new int[] {250};
	/**
	 * 5 minutes, or 300000 ms. In continuous mode doPings saves the run as its own record each
	 * time this much time has passed.
	 */
	private static long CONTINUOUS_SAVE_TIME = 1000*60*5;
	
	/**
	 * initGlobals overwrites these: NULL_HOP_RESPONSES becomes 3 (capped later in init), and the
	 * node count and timeout come from Settings. NULL_HOP_TIMEOUT keeps 2000. All four are passed
	 * to each end-condition check of TraceRouteHops.
	 */
	private int NULL_HOP_RESPONSES = 4;
	private long NULL_HOP_TIMEOUT = 2000;
	private int NODE_RESPONSES = 4;
	private long NODE_TIMEOUT = 6000;
	
	/**
	 * Replaced from Settings in initGlobals. It is the timeout of each ping request, and also how
	 * long doPings waits after its last ping.
	 */
	private long PING_TIMEOUT=8000;
	private int PACKET_SIZE = 32;
	/**
	 * Set by startTest, and cleared by stopTest and by startTest's finally block. Both ping loops
	 * in doPings return as soon as it is false.
	 */
	private boolean m_bRunning=false;

	

	/**
	 * Passed to every end-condition check and to the per-hop ms statistics.
	 */
	private boolean m_bParis=true;
	/**
	 * Set only when the target cannot be resolved. isError then switches the reports to the error
	 * text.
	 */
	private boolean m_bError=false;
	/**
	 * startTest sets this to true and doPings clears it after the first pass.
	 * getTerminatedHopsData merges cached hops in only while it is true.
	 */
	private boolean m_bUseCache= Boot.isFeatureAvailable(18);
	/**
	 * True for rows parsed from the database until loadFully has read their hop detail and pings.
	 */
	private boolean m_bNeedsLoading=false;
	private boolean m_bIsDB=false;

	private int m_nDatabaseId= -1;	
	private int m_nPingsPerHop= 7;
	private int m_nPercentComplete;
	/**
	 * Milliseconds from m_lStartTime until an address was found. It stays -1 when resolving fails.
	 */
	private int m_nDNSLookupTime= -1;
	/**
	 * The port and m_prot are used only for the port-info lookup and for the config that loadFully
	 * builds. They are not part of the database row, so reloaded traces keep 80 and "http".
	 */
	private int m_port = 80;
	
	private long m_lStartTime;
	private long m_lEndTime= 0;; 
	private String m_sUrl; 
	private String m_sName; 		//returned when lookup url
	private String m_ip;		//returned when lookup url
	/**
	 * When set, it is passed as data with every ping, and TraceRouteHops gets it as the source in
	 * preference to m_from.
	 */
	private String m_source;

	/**
	 * Agent instance id. When set, pings carry it, doCacheLoad is skipped and getListItem appends
	 * the agent's alias.
	 */
	private String m_from=null;
	private String m_prot="http";
	private Vector m_vPingListeners= new Vector();
	
	/**
	 * Summary values read from a stored row. At -2 each getter computes its value from the hops
	 * instead.
	 */
	private int m_nMaxMS= -2;
	private int m_nEndMS= -2;
	private int m_nMaxLoss= -2;
	private int m_nEndLoss= -2;
	private int m_nNumHops= -2; 	// -2 means not set, -1 means empty, otherwise count
	/**
	 * Position of the hop detail record. loadFully passes it with m_lStartTime to readRecord.
	 */
	private int m_nDetailPos= -2;  // see above
	private String m_dbPortDescString=null;
	private int m_dbPortMsTime=-1;
	
	/**
	 * Null before a run starts and before loadFully, so public readers check it first.
	 */
	private TraceRouteHops m_trhHops;
	/**
	 * One time column followed by an RTT/loss pair for each hop, as laid out by
	 * createPingDataInitLine.
	 */
	private DataSet m_pingData= new DataSet();
	private TestConfig m_config=null;
	/**
	 * An earlier stored trace to the same IP, set by doCacheLoad. getTerminatedHopsData borrows
	 * its hops for hops that get no replies.
	 */
	private TraceRoute m_trCached=null;



	/**
	 * Parses a database line; when fully is set the hops and pings are loaded as well.
	 */
	public static TraceRoute fromDBString(String s, boolean fully){			
		final String SEPARATOR = ",";
		try{
			// Fields are told apart by count, so that both older, shorter rows and the full
			// 15-field row can be read. StringTokenizer skips empty fields, which is why
			// toStringDatabase writes "-" for empty text.
			StringTokenizer st = new StringTokenizer(s, SEPARATOR);
			int count = st.countTokens();
			TraceRoute newone = new TraceRoute();
			newone.m_lStartTime= Long.parseLong(st.nextToken());
			// The end time is present only in rows of 13 or more tokens. In a 15-token row start,
			// end, agent, ip, name, url, dns and port are read, followed by the seven numbers.
			if (count > 12)
				newone.m_lEndTime= Long.parseLong(st.nextToken());

			// After start and the optional end, the agent column is present only if more than 10
			// tokens remain. For example, 12 tokens leave 11, so the agent is read, while 11
			// tokens leave 10, so it is not.
			String sAgentId = st.countTokens() > 10 ? new String(Base64.decode(st.nextToken())) : null;
			// toStringDatabase writes "-" for a missing agent, so it maps back to null here.
			if("-".equals(sAgentId)) 
				sAgentId=null;
			newone.setAgentInstance(sAgentId);
			newone.m_ip = st.nextToken();
			newone.m_sName = st.nextToken();
			newone.m_sUrl= st.nextToken();

			
			if (count > 13)
				newone.m_nDNSLookupTime= Integer.parseInt(st.nextToken());
			if (count > 14){				
				Object[] vals = fromDBPortInfoString(st.nextToken());
				if (vals != null){
					newone.m_dbPortDescString = (String)vals[0];
					newone.m_dbPortMsTime=((Integer)vals[1]).intValue();
				}
			}
			newone.m_nNumHops = Integer.parseInt(st.nextToken());
			newone.m_nMaxLoss = Integer.parseInt(st.nextToken());
			newone.m_nEndLoss = Integer.parseInt(st.nextToken());
			newone.m_nMaxMS= Integer.parseInt(st.nextToken());
			newone.m_nEndMS= Integer.parseInt(st.nextToken());
			newone.m_nDetailPos= Integer.parseInt(st.nextToken());
			newone.m_nDatabaseId= Integer.parseInt(st.nextToken());
			newone.m_bIsDB= true;
			newone.m_bNeedsLoading= true;
			// When loadFully fails to read the detail record, the whole row is rejected with null
			// rather than half loaded.
			if (fully) if (!newone.loadFully()) return null;
			newone.m_bNeedsLoading= !fully;
			return newone;
		}catch (Exception e) {
			// Any parse or load failure, such as a short row or a non-numeric field, is printed
			// and yields null.
			System.out.println("Error in loading TraceRoute: s="+s);
			e.printStackTrace();
			return null;
		}
	}	

	/**
	 * Used for database rows. It runs only initGlobals, so the name and ip are not cleared the way
	 * init clears them.
	 */
	private TraceRoute(){
		initGlobals();
	}

	
	/**
	 * Of the arguments only url and paris are stored. Pings per hop, timeouts, packet size and
	 * node counts come from Settings through initGlobals.
	 */
	public TraceRoute(String url, int pingsPerHop, long pingTimeout, int packetSize, int nullHopResponses,
			int nodeResponses, long nodeTimeout, boolean paris, boolean omni, boolean allowLocal, String[] ipRange){
	
		m_sUrl= url;
		m_bParis= paris;
		// initGlobals must run before init, because init compares NULL_HOP_RESPONSES against the
		// pings per hop that initGlobals loads.
		this.initGlobals();
		init();		
		getSchedule().setAllowContuous(true);
	}

	
	private void initGlobals(){
		m_nPingsPerHop= Settings.getPingIterations();
		PING_TIMEOUT= Settings.getPingTimeout();
		PACKET_SIZE= Settings.getPingPacketSize();
		NULL_HOP_RESPONSES= 3;
		NODE_RESPONSES= Settings.getOmniMinNodeCount();
		NODE_TIMEOUT= Settings.getOmniTimeout();
		m_pingData.init(createPingDataInitLine(MAX_HOPS));
	}
	
	/**
	 * Builds the names of the data set fields joined by '|'. With maxHops 3 it yields "Hop 1|Loss
	 * hop 1|Hop 2|Loss hop 2", with no separator at the end. createValues relies on this pair
	 * order.
	 */
	private String createPingDataInitLine(int maxHops){
		String sLine= "";
		for (int i=0; i<maxHops-1; i++){		
				sLine += "Hop "+(i+1)+"|";
				sLine += "Loss hop "+(i+1);				
				if (i != maxHops-2)
					sLine += "|";
			}
		return sLine;	
	}	



	private void init(){
		// Keeps the null-hop threshold from exceeding the pings each hop gets. For example, 3 with
		// 2 pings per hop becomes 2.
		if (this.NULL_HOP_RESPONSES > this.m_nPingsPerHop)
			this.NULL_HOP_RESPONSES= this.m_nPingsPerHop;
		m_nPercentComplete=0;
		m_ip= null;
		m_sName= null;
	}

	public void addPingListener(ActionListener l){
		m_vPingListeners.add(l);
	}


	public TestConfig getTestConfig(){
		return this.m_config;
	}

	public void setTestConfig(TestConfig config){
		this.m_config=config;
	}
	
	public void setSource(String source){
		this.m_source=source;
	}

	/**
	 * Only m_from is kept. Pings, cache loading and getListItem read it later.
	 */
	public void setAgentInstance(String instanceId) {
		this.m_from=instanceId;
		String alias= null;

		if (m_from != null){
			FixedAgent agent= Boot.getFixedAgentList().getAgent(m_from);
			if (agent != null)
				alias= agent.getFriendlyName();
			if (alias == null){
				Agent agent2= Boot.getAgentRegistry().getAgent(m_from);
				
				if (agent2 != null)
					alias= agent2.getFriendlyName();
			}
			if (alias == null)
				alias= m_from;
		}
	}

	public void setDatabaseId(int id){
		this.m_nDatabaseId= id;
	}

	public int getDatabaseId(){
		return m_nDatabaseId;
	}
	
	public boolean isStatic(){
		return this.m_bIsDB;
	}
	
	public void setPort(int port) {
		m_port = port;
	}

	public int getPort() {
		return m_port;
	}

	public void setProtocol(String prot) {
		m_prot = prot;
	}

	public String getProtocol() {
		return m_prot;
	}	
	
	public void setPercentComplete(int i ){
		this.m_nPercentComplete = i;
	}

	public int getPercentComplete(){
		return this.m_nPercentComplete;
	}
	
	public int getDNSLookupTime(){
		return this.m_nDNSLookupTime;
	}
	
	public boolean isContinuous(){
		return getSchedule().isContinuous();
	}

	/**
	 * m_lEndTime stays 0 until a run ends or a stored row supplies it, so the result is meaningful
	 * only after that.
	 */
	public long getTraceTime(){
		return (m_lEndTime - m_lStartTime);
	}

	public long getEndTime(){
		return this.m_lEndTime;
	}
	
	public long getStartTime(){
		return this.m_lStartTime;
	}

	public String getTargetIP(){
		return this.m_ip;
	}

	public String getTargetName(){
		return this.m_sName;
	}

	public String getEnteredName(){
		return this.m_sUrl;
	}

	public String getTestName(){
		return "Traceroute";
	}

	protected void stopTest(){
		m_bRunning=false;
	}

	/**
	 * Releases a trace nobody looks at any more (the web server's, when its client is done):
	 * stops its pings if it still runs and drops its ping listeners and the cached trace.
	 */
	public void dispose(){
		stopTest();
		m_vPingListeners.removeAllElements();
		m_trCached= null;
	}

	protected void startTest(){
		m_bRunning=true;
		// Turned on for the run so that views opened during the first pass show cached hops in
		// gaps. The finally block always turns it off again.
		this.m_bUseCache= true;
		try{
			m_lStartTime = System.currentTimeMillis();
			// If lookup fails, no database id is allocated, no pings are sent and nothing is
			// saved. Only the error flag is left.
			if (this.doLookup()){
				// Clears the lines of an earlier run, because the same object can be started
				// again.
				m_pingData.init(this.createPingDataInitLine(MAX_HOPS)); // Just in case new test
								
				Database db= Boot.getDB(); // synchronize (db) {} pretty much synchronizes all db usage.
				synchronized(db) {
					m_nDatabaseId= db.allocateId();
				}

				// Progress starts at 10. doPings measures its own share from this value.
				m_nPercentComplete= 10;  //go for random number to show some progress
				String sFrom= this.m_source;
				// The hops record m_source as their origin when it is set, and otherwise the agent
				// id.
				if(sFrom == null) sFrom= m_from;
				m_trhHops = new TraceRouteHops(this.getIP(), sFrom, m_sUrl);
				// Loaded before doPings, so the merged view is available during the first pass.
				doCacheLoad();

				doPings();
				// The end time is set before saving so the row holds the run's real span. The
				// finally block sets it again on every exit path.
				m_lEndTime = System.currentTimeMillis();
				synchronized(db) {
					Boot.getDB().saveRoute(this);
				}
			}
			else{ //could not look up
				m_bUseCache= false;
				m_bError=true;
			}
		} catch (Exception e){
			e.printStackTrace();
		} catch (Throwable e){
			e.printStackTrace();
		} finally{
			m_bUseCache= false;
			m_lEndTime= System.currentTimeMillis();
			m_nPercentComplete= 100;
			m_bRunning=false;
		}
	}

	public DataSet getPingData(){
		return m_pingData;
	}

	public Object getListItem(){
		// The alias comes first from the fixed agent list, then from the registry instance whose
		// id matches, where the last match wins, and finally from the raw id.
		String sResponse= ResourceStrings.getFormatted("TraceRoute#1", new String[] {this.getTestName(), m_sUrl});
		
		if (m_from != null){
			String sAlias= null;
			FixedAgent agent= Boot.getFixedAgentList().getAgent(this.m_from);
			if (agent != null)
				sAlias= ResourceStrings.getStringWithArg("TraceRoute#2",agent.getFriendlyName());
			if (sAlias == null){
				AgentRegistry registry= Boot.getAgentRegistry();
				AgentInstance[] instances= null;
				if (registry != null)
					instances= registry.getAllInstances(); 
				for (int i=0; instances != null && i<instances.length; i++)				
					if (this.m_from.equals(instances[i].instanceId))
						sAlias= ResourceStrings.getStringWithArg("TraceRoute#2",instances[i].toListString());
			}
			if (sAlias != null)
				sResponse += sAlias;
			else
				sResponse += ResourceStrings.getStringWithArg("TraceRoute#2",m_from);
		}
		return sResponse;
	}
	
	/*************************************************************************
	 *	IPToNameReply
	 *************************************************************************/
	public void ipToNameReply(String sName, String sFile)
	{
		// Callback of lookupNameAsync started in doLookup. It replaces the "?" placeholder, and
		// sFile is ignored.
		m_sName = sName;
	}

	private boolean doLookup(){

		String sIP= null;
		// An IP literal is used as entered. A host name takes its first resolved address.
		if(!IP.isIP(this.m_sUrl))
			sIP= NameToIP.getFirstIP(m_sUrl);
		else 
			sIP= m_sUrl;

		m_ip= sIP;
		// Measured from m_lStartTime, which startTest sets just before calling this method.
		if (m_ip != null)
			m_nDNSLookupTime= (int)(System.currentTimeMillis() - m_lStartTime);
		
		if (sIP == null){
			return false;
		}else{
			// A placeholder until ipToNameReply delivers the name asynchronously. The trace does
			// not wait for it.
			m_sName= "?";
		
			NameResolver.lookupNameAsync(m_ip, this);
			return sIP != null;
		}
	}

	/**
	 * Returns the public hops; when the trace did not reach the target a '...' hop and the target are appended.
	 */
	public TraceRouteHop[] getTerminatedHopsData(){
		if (m_trhHops == null) return null;
		
		String sEndName= "...";
		TraceRouteHop [] trhPublicHops= this.getPublicHopsData();
		boolean bPlaceTerminator=false;

		// A terminator is needed when there are no public hops, or when the last public hop has no
		// reply from the target IP.
		if (trhPublicHops == null)
			bPlaceTerminator= true;
		else
			bPlaceTerminator= !trhPublicHops[trhPublicHops.length-1].containsIPResponse(this.m_ip);

		TraceRouteHop[] trhHopsRet=null;
		// The cache is used only during the first pass (m_bUseCache), and only when the cached
		// trace has no error and non-empty terminated hops.
		boolean bUseCache= this.m_bUseCache && m_trCached!= null && !m_trCached.isError() && 
				m_trCached.getTerminatedHopsData() != null && m_trCached.getTerminatedHopsData().length > 0;
		if (Boot.isFeatureAvailable(18) && trhPublicHops != null && !this.isError() && bUseCache){
				// Load from cache, and add it
				TraceRouteHop[] trhCachedTemp= m_trCached.getTerminatedHopsData();
				// Cached terminated data ends with a '...' hop and the target entry when that
				// trace did not reach its target. Both are cut off so that only real hops are
				// grafted in.
				if (trhCachedTemp.length >= 2 && trhCachedTemp[trhCachedTemp.length-2].containsIPResponse("...")){ // Remove hop with '...' from cache				
					TraceRouteHop[] trhTrimmed = new TraceRouteHop[trhCachedTemp.length-2];					
					for (int i=0;i<trhTrimmed.length; i++)
						trhTrimmed[i]= trhCachedTemp[i];
					trhCachedTemp= trhTrimmed;
				}
				
				boolean bCachedTerminated= trhCachedTemp[trhCachedTemp.length-1].containsIPResponse(m_ip);

				int iMinRow= 0;
				int iHopLen= 0;
				
				// Public hops 5 ending at the target give 5 rows. Public 5 not ending at the
				// target with cached 8 ending there gives max(7,8)=8 rows, whose last two are then
				// overwritten by '...' and the target. Public 5 with cached 6 not ending there
				// gives 6 merged rows plus 2.
				if (!bPlaceTerminator){ // Graft end node
					iHopLen= trhPublicHops.length;
					iMinRow= iHopLen;
				}else if (bCachedTerminated){ // Graft old end node
					iHopLen= Math.max(trhPublicHops.length+2,  trhCachedTemp.length);
					iMinRow= Math.max(trhPublicHops.length, trhCachedTemp.length);
				}else{ //Graft public plus TTL=...
					iHopLen= Math.max(trhPublicHops.length, trhCachedTemp.length) + 2;
					iMinRow= Math.max(trhPublicHops.length, trhCachedTemp.length);
				}

				TraceRouteHop[] trhHopsTemp= new TraceRouteHop[iHopLen];
				
				for (int i=0; i< iMinRow; i++){
					TraceRouteHop trhPublic= trhPublicHops.length > i ? trhPublicHops[i] : null;
					TraceRouteHop trhCached= trhCachedTemp.length > i ? trhCachedTemp[i] : null;
					
					if (!bPlaceTerminator && trhCached != null && trhCached.containsIPResponse(m_ip)) // The public hops already end at the target, so drop the target from the cached hops
						trhCached = null;
					
					// The public hop wins unless it is missing or silent. Then a cached hop with
					// nodes replaces it and is flagged as cached. Otherwise the public hop, which
					// may be null, is kept.
					if (trhPublic == null || trhPublic.hasNoResponses())
						if (trhCached == null || trhCached.getNodeCount() == 0)
							trhHopsTemp[i] = trhPublic;
						else{
							trhHopsTemp[i] = trhCached;
							trhHopsTemp[i].setCached(true);
						}
					else
						trhHopsTemp[i] = trhPublic;
				}
				
				if (bPlaceTerminator){ // Graft in terminator '...'
					trhHopsTemp[trhHopsTemp.length-2]= new TraceRouteHop(sEndName, m_trhHops);
					trhHopsTemp[trhHopsTemp.length-1]= m_trhHops.getTargetInfo();
				}
				
				return trhHopsTemp;
			}else if (bPlaceTerminator){
				int hopLength= 2;
				if (trhPublicHops != null)
					hopLength+= trhPublicHops.length;
				
				TraceRouteHop[] trhTerminated= new TraceRouteHop[hopLength];
				trhHopsRet= trhTerminated;
				for (int i= 0; trhPublicHops != null && i<trhPublicHops.length; i++)
					trhTerminated[i]= trhPublicHops[i];
				trhTerminated[trhTerminated.length-2]= new TraceRouteHop(sEndName, m_trhHops);
				trhTerminated[trhTerminated.length-1]= m_trhHops.getTargetInfo();
				return trhHopsRet; // No cached data, with ... sign
			}else
				return trhPublicHops; // No cached data, no ... sign
	}
	
	public boolean isWhoisComplete(boolean bAllNodes){
		// Checks hops in terminated order, skipping null and fake ones. It looks at every node or
		// only each hop's popular node, and returns false at the first node with an IP whose whois
		// is incomplete.
		TraceRouteHop[] trhHops= this.getTerminatedHopsData();
		for (int i=0; i<trhHops.length; i++)
			if (trhHops[i] != null && !trhHops[i].isFake()){
				TraceRouteNode[] trns= null;
				
				if (bAllNodes)
					trns= trhHops[i].getNodesArray();
				else
					trns= new TraceRouteNode[] {trhHops[i].getPopularNode()};
				
				for (int n=0; trns != null && n<trns.length;n++){					
					String sIP= trns[n] == null ? null : trns[n].getIP();
					if (sIP != null && sIP != "..." &&  !trns[n].isWhoisComplete())
						return false;
				}
			}
		return true;
	}
	
	/**
	 * Trims the raw hop array after its top hop, capped at the highest TTL to ping. Index i is the
	 * hop for TTL i, so a top hop of 7 gives 8 entries, indices 0 to 7. It returns null when there
	 * are no hops or no top hop.
	 */
	private TraceRouteHop[] getPublicHopsData(){
		if (m_trhHops == null) return null;;
		boolean bAllResponses= m_trhHops.targeRespondedThroughTrace();
		int iLastHop=-1;
		TraceRouteHop [] trhHops=  m_trhHops.getHops();
		if (trhHops == null) return null;

		// Remove blank lines at the end of visual route
		iLastHop= Math.min(getTopHop(trhHops, m_ip, bAllResponses), m_trhHops.getMaxHopToPing());
		
		if(iLastHop == -1) return null;
		// Remove empty lines at end of pings
		TraceRouteHop[] trhTerminated= new TraceRouteHop[iLastHop+1];
		for (int i= 0; i<trhTerminated.length; i++)			
			trhTerminated[i]= trhHops[i];
		return trhTerminated;
	}


	/**
	 * Scans from the last hop down to the first one that has a popular node or a TTL of 0 or less.
	 * That hop is returned unless bAllResponses is set. In that case only a hop containing the
	 * target counts, and the scan walks back over earlier single-node target hops. For example,
	 * with hops 6 to 8 answered only by the target, it returns 6. If every lower hop down to index
	 * 0 qualifies, i itself is returned. It returns -1 when nothing qualifies.
	 */
	private static int getTopHop(TraceRouteHop[] trhHops, String sIP, boolean bAllResponses){
		// Remove blank lines at end of torberel
		for (int i= trhHops.length-1; i>= 0; i--){
			TraceRouteHop trhLastHop= trhHops[i];
			if (trhLastHop !=null){
				if (trhLastHop.getPopularNode() != null || trhLastHop.getTTL() <=0){
					if (trhLastHop.getPopularNode() == null && trhLastHop.getTTL() == 0)
						return i;
					else if (!bAllResponses){
						return i;							
					}else if (trhLastHop.containsIPResponse(sIP)){
						int iRet= i;
						for (int k=i-1; k>=0; k--){
							TraceRouteHop trhCur= trhHops[k];
							if (trhCur != null && trhCur.containsIPResponse(sIP) && trhCur.getNodeCount() == 1){
								iRet= k;
							}else
								return iRet;
						}
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * First-pass chooser. From nTTL it walks around modulo max, with 0 lifted to 1, so candidates
	 * run over 1 to max-1. It returns the first hop that is missing or has fewer sent pings than
	 * m_nPingsPerHop. For example, with max 10 and nTTL 11 it starts at 1. It returns -1 when
	 * every hop has its quota or max is not positive.
	 */
	private int getNextTTL(int nTTL){
		int max= m_trhHops.getMaxHopToPing();
		TraceRouteHop[] trhHops= m_trhHops.getHops();
		for (int i=0;i<max;i++){
			int k= (nTTL + i) % max;			
			k= Math.max(1, k);			
			TraceRouteHop trh=null;

			trh= trhHops[k];
			if (trh == null)
				return k;
			else if (trh.getSentPings() < this.m_nPingsPerHop)
				return k;
		}		
		return -1;
	}
	
	private void doCacheLoad(){
		// Skipped when the feature or setting is off, when pinging from an agent, or when a cached
		// trace is already held.
		if (!Boot.isFeatureAvailable(17)) return;		
		if (!Settings.getUseHopsCache()) return;
		if (this.m_from != null) return;
		if (m_trCached != null) return;
		Database db= Boot.getDB();
		// Asks for one stored trace to m_ip between the epoch and now. The first result is loaded
		// fully and kept.
		SearchResult searchResult= db.search(-1, -1, 1, new Date(0), new Date(), m_ip, null, null, null, true);
		if (searchResult == null) return;
		if (searchResult.tests.length == 0) return;
		if (searchResult.tests[0] == null) return;
		TraceRoute trCached= searchResult.tests[0];
		trCached.loadFully();
		m_trCached= trCached;
	}
	
	private void doPings(){
		int iTTL = 0;

		int nPingsSent= 0;
		int nStartPercent= this.getPercentComplete();
		// The first pass moves progress from its start, 10 after startTest, up by 70 in proportion
		// to pings sent out of max hops times pings per hop. For example, 21 of 105 pings gives
		// 10+70*21/105=24.
		int nHopEndPercent= 70; // Share of the progress for the first pass over all hops
		
		// Passing iTTL+1 makes the pass round-robin over the hops instead of filling one hop
		// before moving on.
		while (-1 != (iTTL= getNextTTL(iTTL +1))){		
			if (!this.m_bRunning) return;
			this.sendPing(iTTL);
			nPingsSent++;
			
			try{
				Thread.sleep(100);
			}catch (Exception e){}

			int iPercent= calculatePercentage(nStartPercent, nHopEndPercent, nPingsSent, m_trhHops.getMaxHopToPing() * this.m_nPingsPerHop);
			if (iPercent != getPercentComplete())
				this.startMessagingThread();
			this.m_nPercentComplete= iPercent;
		} 

		// Here 10+70 gives 80. 99 is the ceiling, because 100 is reserved for a finished run.
		m_nPercentComplete= (nStartPercent + nHopEndPercent >= 100) ? 99 : (nStartPercent + nHopEndPercent);
		// Cached hops are merged only during the first pass. From here on only live hops are shown
		// and saved.
		this.m_bUseCache= false;

		int nMaxTTL= this.m_trhHops.getMaxHopToPing();
		int nStartingEndPercent= this.m_nPercentComplete;
		int nEndingEndPercent= 20;
		this.startMessagingThread();

		if (nMaxTTL == -1){
			detailError("Max TTL==-1, setting to default");
			// Without this, getNextTTL(iTTL, -1) would wrap to 1 forever and never report that
			// every hop is done.
			nMaxTTL = MAX_HOPS; // Done to avoid infinite loop below (getNextTTL will return -1)
		}

		iTTL = 1;
		long lastSave=System.currentTimeMillis();
		// A normal run pings until each hop meets its end condition. A continuous run keeps
		// pinging until stopTest clears m_bRunning.
		while(!isEndCondition() || isContinuous()){
			if (!this.m_bRunning) 
				return;
			// Picks the next hop after iTTL that still fails its end condition. It returns -1 once
			// a full circle finds none.
			iTTL = getNextTTL(iTTL, nMaxTTL);
			if (iTTL == -1) 
				break;

			this.sendPing(iTTL);			
			if (isContinuous()){
				this.m_nPercentComplete= 100;
				try{
					// Listeners are messaged once per sweep, when the TTL wraps back to 1.
					if (iTTL == 1)
						this.startMessagingThread(); 
					Thread.sleep(500);
				}catch (Exception e){}

				
				// Save so changes can be seen:
				if (System.currentTimeMillis() - lastSave > CONTINUOUS_SAVE_TIME){
					final Database db= Boot.getDB();
					m_lEndTime= System.currentTimeMillis();
					synchronized (db) {
						db.saveRoute(this);
						m_nDatabaseId= db.allocateId();
					}
					m_lStartTime = System.currentTimeMillis();
					lastSave=System.currentTimeMillis();
				}
				
			}else{			
				try{					
					// Remaining progress, up to 20 more, follows the share of hops that meet the
					// end condition. For example, 80+20*3/10=86.
					int[] iCount= countEndCondition();
					int iPercent= calculatePercentage(nStartingEndPercent, nEndingEndPercent, iCount[0], iCount[1]);
					if (iPercent != getPercentComplete())
						this.startMessagingThread();
					this.m_nPercentComplete= iPercent;
					Thread.sleep(100);
				}catch (Exception e){}
			}
		}
		long lpingEndTime= System.currentTimeMillis();
		if (!isContinuous()){
			this.m_nPercentComplete = 99;
			
			long lLimit= 30000;
			long lStartTime= System.currentTimeMillis();	
			// Waits up to 30 s for whois data of the hops, messaging listeners once a second.
			while (!m_trhHops.isWhoisComplete() && System.currentTimeMillis()-lStartTime < lLimit){
				try{
					Thread.sleep(1000);
				}catch (Exception e){
					
				}
				this.startMessagingThread();
			}
			
			
			// Holds the run open until PING_TIMEOUT has passed since the last ping, so late
			// replies can arrive before startTest saves.
			while (System.currentTimeMillis()-lpingEndTime < this.PING_TIMEOUT){
				try{
					Thread.sleep(1000);
				} catch (Exception e){}
			}
			
			this.startMessagingThread();
		}
	}

	private String getHTMLString(){
		StringBuffer sb= new StringBuffer();


		sb.append("<h1>"+htmlEscape(String.valueOf(this.getListItem()))+"</h1>");
		if(isError()){
			// On error only the escaped title and the two error lines are written, and no map file
			// is created.
			sb.append(ResourceStrings.getStringWithArg("tracerouteerror", htmlEscape(this.getName())));
			sb.append("<br>");
			sb.append(ResourceStrings.getStringWithArg("traceroute#1", htmlEscape(this.getEnteredName())));
			sb.append("<br>");
		}else{


			// The map panel is painted off-screen at 600x400 and written as a uniquely named file
			// in the save directory. The closing img tag refers to it by bare file name, so the
			// HTML must sit in that directory.
			TraceRouteMapPanel panel= new TraceRouteMapPanel(null);
			panel.setSize(new Dimension(600,400));
			panel.setTraceRoute(this);
			BufferedImage image= new BufferedImage(600, 400, BufferedImage.TYPE_INT_ARGB);
			Graphics g= image.getGraphics();
			panel.paint(g);
			File file= Boot.uniqueFile(Boot.saveDir(),"map", "jpg");
			Boot.writeJpegFile(image, file);
			g.dispose();

			TraceRouteHop[] trhHops= getPublicHopsData();
			if (trhHops == null || trhHops.length==0)
				sb.append(ResourceStrings.getStringWithArg("traceroutenohops",htmlEscape(this.getName())));
			else{
				TraceRouteAnalysisView analysisView= new TraceRouteAnalysisView(null);
				analysisView.setTraceRoute(this);
				String sAnalysis= analysisView.getAnalysis();

				sb.append("<div style=\"padding: 1.0em; border: 2px solid #000000; margin-bottom: 2.0em;\">");
				sb.append(sAnalysis);
				sb.append("</div>");

				sb.append("<table cellspacing=0 cellpadding=0 style=\"border-collapse: collapse; border: 2px solid #000000; margin-bottom: 2.0em;\">");
				sb.append(makeHTMLRow(new String[] {ResourceStrings.getString("TraceRoute#3"), ResourceStrings.getString("TraceRoute#4"),
						"IP", ResourceStrings.getString("TraceRoute#5"), ResourceStrings.getString("TraceRoute#6"),
						ResourceStrings.getString("TraceRoute#7"), ResourceStrings.getString("TraceRoute#8"),
						ResourceStrings.getString("TraceRoute#9"),
						ResourceStrings.getString("TraceRoute#10"),
						ResourceStrings.getString("TraceRoute#11")}, true));
				for (int i=0;i<trhHops.length;i++){
					TraceRouteNode[] trnNodes= trhHops[i].getNodesArray();
					
					// A hop without nodes still gets a row, with loss 100 and dashes.
					if (trnNodes.length == 0)
						sb.append(makeHTMLRow(new String[] {trhHops[i].getTTL()+"", "100", "-", "-", "-", "-", "-", "-", "-", "-"}, false));
					
					for (int k=0;k<trnNodes.length; k++){
						
						// TTLs above MAX_HOPS are shown as "?". A value of -1 for average, minimum
						// or maximum becomes "-".
						sb.append(makeHTMLRow(new String[] {(trnNodes[k].getTTL()>MAX_HOPS ? "?" : trnNodes[k].getTTL()+""),
								trnNodes[k].getLoss()+"",
								trnNodes[k].getIP()+"",
								trnNodes[k].getName()== null ? "-" : trnNodes[k].getName(),
								trnNodes[k].getLocation() == null ? "-" : trnNodes[k].getLocation().getDescription(),
										createTimezone(trnNodes[k]),
								trnNodes[k].getAverage() == -1 ? "-" : UiUtil.truncateFloat(trnNodes[k].getAverage(), 2)+"",
										trnNodes[k].getMinimum() == -1 ? "-" : trnNodes[k].getMinimum()+"",
												trnNodes[k].getMaximum() == -1 ? "-" : trnNodes[k].getMaximum()+"",
														trnNodes[k].getISP() == null ? "-" : trnNodes[k].getISP()}, false));
					}
				}
				sb.append("</table>");

			}

			sb.append("<br/><img src=\""+file.getName()+"\" style=\"border: 2px solid #000000;\"/>");

		}
		sb.append("<br>");
		return sb.toString();
	}
	
	/**
	 * Heading cells are inserted as given, while data cells go through htmlEscape.
	 */
	private static String makeHTMLRow(String[] cols, boolean bHeading){
		StringBuffer sb= new StringBuffer();

		sb.append("<tr>");
		for (int i=0; i<cols.length; i++){
			sb.append("<td style=\"border: 1px solid #cccccc; padding: 3px; "+(bHeading ? "font-size: 1.2em; font-weight: bolder;" : "")+"\">");
			sb.append(bHeading ? cols[i] : htmlEscape(cols[i]));
			sb.append("</td>");			
		}
		sb.append("</tr>");
		return sb.toString();
	}

	/**
	 * Escapes the five characters that are special in HTML text and attributes. Null gives null.
	 */
	private static String htmlEscape(String s){
		if (s == null) return null;
		StringBuffer sb= new StringBuffer(s.length());
		for (int i=0; i<s.length(); i++){
			char c= s.charAt(i);
			switch (c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String toString(boolean bHTML){
		if (bHTML) return this.getHTMLString();

		StringBuffer sb= new StringBuffer();
		final String SNAP_NEWLINE= "\r\n";
		sb.append("=========================================================================="+ SNAP_NEWLINE);
		sb.append("    "+Boot.productName()+" trace to "+m_sUrl+ SNAP_NEWLINE);
		sb.append("=========================================================================="+ SNAP_NEWLINE);
		sb.append(SNAP_NEWLINE + SNAP_NEWLINE);

		TraceRouteAnalysisView analysisView= new TraceRouteAnalysisView(null);
		analysisView.setTraceRoute(this);
		String sAnalysis= analysisView.getAnalysis();
		int iLoc1, iLoc2;
		// Strips every tag so the analysis reads as plain text. For example, "a<b>c</b>" becomes
		// "ac".
		while((iLoc1= sAnalysis.indexOf('<')) >= 0){
			iLoc2= sAnalysis.indexOf('>', iLoc1+1);
			sAnalysis=sAnalysis.substring(0, iLoc1) + sAnalysis.substring(iLoc2+1);
		}
		sb.append(sAnalysis);
		sb.append(SNAP_NEWLINE + SNAP_NEWLINE);

		// The table is painted with a null Graphics before its snap text is read.
		TraceRouteTableOld table= new TraceRouteTableOld(null);
		table.setTraceRoute(this);
		table.paintComponent(null);		
		sb.append(table.getSnapText());
				
		return sb.toString();
	}    
	
	private static String createTimezone(TraceRouteNode trn){
		// "-" when the node has no location or no offset is known for it.
		if(trn.getLocation() == null) return "-";
		GeoObject geo = trn.getLocation();
		TimezoneOffset offset = TimezoneOffset.forGeoObject(geo);
		if(offset == null) return "-";
		return offset.toString();
	}

	/**
	 * Starts after iPastTTL and wraps from nMaxTTL to 1. A continuous run takes the next TTL at
	 * once, and otherwise the first hop that fails its end condition. For example, past 5 and max
	 * 8 try 6, 7, 8, 1, 2, 3, 4, 5, and reaching 5 again returns -1.
	 */
	private int getNextTTL(int iPastTTL, int nMaxTTL){
		int nTry;

		nTry= iPastTTL +1;
		while (true){
			if (nTry > nMaxTTL)
				nTry= 1;
			if (isContinuous())
				return nTry;
			if (!m_trhHops.isEndConditionFor(nTry, this.m_nPingsPerHop, NULL_HOP_RESPONSES, NULL_HOP_TIMEOUT, NODE_RESPONSES, NODE_TIMEOUT, isParis()))
				return nTry;
			if (nTry == iPastTTL)
				return -1;
			nTry++;
		}
	}	

	private int[] countEndCondition(){
		return m_trhHops.countEndCondition(this.m_nPingsPerHop, NULL_HOP_RESPONSES, NULL_HOP_TIMEOUT, NODE_RESPONSES, NODE_TIMEOUT, isParis());
	}

	private boolean isEndCondition() {
		return m_trhHops.isEndCondition(this.m_nPingsPerHop, NULL_HOP_RESPONSES, NULL_HOP_TIMEOUT, NODE_RESPONSES, NODE_TIMEOUT, isParis());
	}

	// Sends a ping for the TTL with each enabled ping type
	private void sendPing(int iTTL){		
		// TTL 0 is refused before anything is counted.
		if (iTTL == 0){
			System.out.println("Zero ttl");
			return;
		}
		// The hop counts one sent ping per call, however many ping types go out. If no type is
		// enabled on IPv4, the count still rises.
		m_trhHops.pingSent(iTTL);
		
		// IPv6 targets use type 5 only. IPv4 sends ICMP as 2, UDP as 1 and TCP as 3, each
		// according to its own setting.
		if (IP.isV6(this.m_ip)){
			this.sendPing(iTTL, 5);
		}else {
			if(Settings.getPingIcmp()){
				this.sendPing(iTTL, 2);
			}
	
			if(Settings.getPingUdpV10()){
			this.sendPing(iTTL, 1);
			}
	
			if(Settings.getPingTcp()){
				this.sendPing(iTTL, 3);
			}	
		}
	}

	private void sendPing(int iTTL, int type){

		// Each request gets this object as the reply target through PingThread. TCP also takes the
		// port from Settings. Type 2, or any unlisted type, uses the constructor without a type.
		if (type == 3){
			PingRequest pr1= new PingRequest(m_ip, iTTL, PACKET_SIZE, (int) PING_TIMEOUT, 3);
			pr1.setPort(Settings.getPingPort());
			if(m_source != null)
				pr1.setData(m_source);
			if (m_from != null) pr1.setAgentInstanceId(m_from);
			new PingThread(this, pr1);

		}else if (type == 1){
			PingRequest pr1= new PingRequest(m_ip, iTTL, PACKET_SIZE, (int) PING_TIMEOUT, 1);
			if(m_source != null)
				pr1.setData(m_source);
			if (m_from != null) pr1.setAgentInstanceId(m_from);
			new PingThread(this, pr1);

		}
		else if (type == 5){
			PingRequest pr1= new PingRequest(m_ip, iTTL, PACKET_SIZE, (int) PING_TIMEOUT, 5);
			if(m_source != null)
				pr1.setData(m_source);
			if (m_from != null) pr1.setAgentInstanceId(m_from);
			new PingThread(this, pr1);

		}
		else{
			PingRequest pr1= new PingRequest(m_ip, iTTL, PACKET_SIZE, (int) PING_TIMEOUT);
			if(m_source != null)
				pr1.setData(m_source);
			if (m_from != null) pr1.setAgentInstanceId(m_from);
			new PingThread(this, pr1);
		}

	}

	public void notifyListeners(PingReply pingReply){
		// The reply is the event source and "newping" is the command. The event goes to every
		// registered listener through UiUtil.postAction.
		ActionEvent ae= new ActionEvent(pingReply, ActionEvent.ACTION_PERFORMED, "newping");
		UiUtil.postAction(m_vPingListeners, ae);
	}

	public void pingResponse(PingReply pingReply) {
		// Replies that come in after the run has ended are dropped.
		if (this.isRunning()){
			m_trhHops.addResponse(pingReply);
			// Each ping is stored under the current database id. In continuous mode that id
			// changes with each 5-minute record.
			Boot.getDB().addPing(pingReply, this.getDatabaseId());
			// Only TTLs 1 to 63 have columns in the data set.
			if (pingReply.getRequest().getTTL() < MAX_HOPS)
				m_pingData.addLine(this.createValues(pingReply));
			notifyListeners(pingReply);
		}


	}
	
	private Value[] createValues(DBPing.PingDBRecord record){
		return createValues(record.lTime, record.sent_ttl, record.rtt);
	}

	/**
	 * Builds a data line holding the round trip time and loss of the given hop.
	 */
	private Value[] createValues(long lTime, int sent_ttl, int rtt){
		Value[] values= new Value[m_pingData.getFields().length+1];
		values[0]= new Value(lTime);
		for (int i=0; i<m_pingData.getFields().length/2; i++)
			if (i == sent_ttl - 1){
				if (rtt < 0){
					values[i*2+1]= new Value("i",null);
					values[i*2+2]= new Value(100);
				}else{
					values[i*2+1]= new Value(rtt);
					values[i*2+2]= new Value(0);
				}
			}					
		return values;
	}

	/**
	 * Called for live ping replies
	 */
	private Value[] createValues(PingReply pr){
		return createValues(System.currentTimeMillis(), pr.getRequest().getTTL(), pr.getMS());
	}

	private String getIP(){
		return this.m_ip;
	}

	private String getName(){
		return this.m_sName;
	}

	public int isRouterLoop(){
		return this.m_trhHops.isRouterLoop();
	}

	public boolean targeRespondedThroughTrace(){
		if (this.m_trhHops == null) return false;
		return this.m_trhHops.targeRespondedThroughTrace();
	}

	public boolean isError(){
		return m_bError;
	}
	
	public String getError(){
		// The same message text that getHTMLString writes, formatted with the entered name.
		return ResourceStrings.getStringWithArg("traceroute#1", this.getEnteredName());
	}

	public boolean isParis(){
		return m_bParis;
	}

	private void detailError(String s) {
		detailPrint(s);
	}

	private void detailPrint(String s) {
		System.out.println(s);
	}


	public JPanel getListPanel(){
		return null;
	}

	public String getPortDesc(){
		return this.m_dbPortDescString;
	}
	public int getPortMsTime(){
		return this.m_dbPortMsTime;
	}

	/**
	 * @returns start,end,agent,ip,name,url,dns ms,port info,numhops,maxloss,endloss,maxms,endms,detail pos,id
	 */
	public String toStringDatabase(int iDetailPos){
		final char SEPARATOR = ',';
		String sEnteredName= this.getEnteredName();
		// The second text column is read back as m_sName. It holds the entered name, or the
		// resolved name when an IP literal was entered.
		if (IP.isIP(sEnteredName))
			sEnteredName= this.m_sName;
		
		StringBuffer sb= new StringBuffer();
		sb.append(this.m_lStartTime).append(SEPARATOR);
		sb.append(this.m_lEndTime).append(SEPARATOR);		
		// dash turns null or empty into "-", so no field is empty and StringTokenizer in
		// fromDBString never loses one. The agent and port info are Base64, whose alphabet has no
		// comma.
		sb.append(Base64.encode(dash(m_from).getBytes())).append(SEPARATOR);
		sb.append(dash(m_ip)).append(SEPARATOR);
		sb.append(dash(sEnteredName)).append(SEPARATOR);	
		sb.append(dash(m_sUrl)).append(SEPARATOR);
		sb.append(this.getDNSLookupTime()).append(SEPARATOR);
		sb.append(this.toDBPortInfoString()).append(SEPARATOR);
		sb.append(this.getNumHops()).append(SEPARATOR);
		sb.append(this.getMaxLoss()).append(SEPARATOR);
		sb.append(this.getEndLoss()).append(SEPARATOR);
		sb.append(this.getMaxMs()).append(SEPARATOR);
		sb.append(this.getEndMs()).append(SEPARATOR);
		// The caller supplies the detail position, not m_nDetailPos.
		sb.append(iDetailPos).append(SEPARATOR);
		sb.append(m_nDatabaseId);
		return sb.toString();
	}
	
	private static Object[] fromDBPortInfoString(String s){
		// The text is "ms|description", split at the first '|'. For example, "120|Open" gives
		// {"Open", 120}. It returns null for empty text, "-" or no separator, and a non-numeric ms
		// becomes -1.
		String sInfo= new String(Base64.decode(s));
		if (sInfo == null || sInfo.length() == 0 || "-".equals(sInfo))
			return null;
		else{
			final char SEP= '|';
			int iLoc= sInfo.indexOf(SEP);
			if (iLoc == -1)
				return null;
			else{
				String sMs= sInfo.substring(0, iLoc);
				String sDesc= sInfo.substring(iLoc+1, sInfo.length());
				int iMs=-1;
				try{
					iMs= Integer.parseInt(sMs);
				}catch (Exception e){}
				return new Object[] { sDesc,  new Integer(iMs) };
			}
			
		}
	}
	
	/**
	 * Time|Desc
	 */
	private String toDBPortInfoString(){
		// Port info is looked up only when feature 8 is available. Without it, or without a
		// description, "-" is encoded.
		PortInfo portInfo= Boot.isFeatureAvailable(8) ? PortInfo.getByIP(this.getTargetIP(), new UHL(this.getProtocol(), this.getEnteredName(), this.getPort()+"", false)) : null;

		if (portInfo == null)
		 return Base64.encode(dash(null).getBytes());
		
		String sDesc= portInfo.getConnectedDesc();
		int iTime= portInfo.getConnectTime();
		if (sDesc == null)
			return Base64.encode(dash(null).getBytes());
		else{
			return Base64.encode((iTime+"|"+sDesc).getBytes());
		}
		
	}

	public byte[] toDatabaseDetailBytes(){
		final String SEPARATOR= ",";
		// Uses the terminated view, so the '...' and target entries are stored too. After the
		// first pass of doPings m_bUseCache is false, so saves from then on carry no cached hops.
		TraceRouteHop[] trhHops= this.getTerminatedHopsData();
		if (trhHops == null) return new byte[0];
		StringBuffer sb= new StringBuffer();
		for (int i=0; i<trhHops.length; i++){
			if (i > 0) sb.append(SEPARATOR);
			sb.append(trhHops[i].toDatabaseString());
		}
		return sb.toString().getBytes();
	}

	private static String dash(String s){
		if (s == null || "".equals(s))
			return "-";
		else
			return s;
	}
	
	public String toStringRoute(TraceRouteHop[] trhHops, boolean bAddNodes){
		// Produces ip, name, local IP and node count, followed by one entry per hop.
		StringBuffer sb= new StringBuffer();
		
		sb.append(this.getIP()+",");
		sb.append(this.getName()+",");
		sb.append(LocalHostInfo.getIP()+",");
		sb.append(countNodes(trhHops, bAddNodes) +"");
		
		for (int i=0;trhHops != null && i<trhHops.length;i++){
			sb.append(",");
			sb.append(trhHops[i].toString(bAddNodes));			
		}
		
		return sb.toString();
	}

	
	/**
	 * Each distinct place key is written once as "key;lat;lon;desc;short" followed by a tab.
	 * Missing fields become "-".
	 */
	public static String toStringGEO(TraceRouteHop[] trhHops, boolean bAddNodes){		
		StringBuffer sb= new StringBuffer();
		
		Vector vList = new Vector();
		
		for (int i=0;trhHops != null && i<trhHops.length;i++){
			if (bAddNodes){
				Enumeration en = trhHops[i].getNodes();
				while (en.hasMoreElements())				
					appendGeo(((TraceRouteNode)en.nextElement()).getLocation(), sb, vList);
			}else
				appendGeo(trhHops[i].getPopularNode() == null ? null : trhHops[i].getPopularNode().getLocation(), sb, vList);

		}
		
		return sb.toString();		
	}
	
	private static void appendGeo(GeoObject geo, StringBuffer sb , Vector vList){
		// The NULLGEO instance is skipped like null, so only real locations are written.
		if(geo == null || geo == GeoObject.NULLGEO) // geo can be a "NULLGEO" which is a type of GeoObject
			return;
		String sKey = geo.getPlaceKey();
		if(sKey == null || vList.contains(sKey))
			return;
		
		vList.addElement(sKey);
		
		sb.append(sKey).append(";");
		double[] dLatLon = geo.getLatLon();
		sb.append(dLatLon != null? 
				dLatLon[0] + ";" + dLatLon[1] + ";" 
		:
			"-;-;");
		String sDesc = geo.getDescription();
		String sShort = geo.getShortName();
		sb.append(sDesc== null ? "-" : sDesc).append(";");
		sb.append(sShort == null ? "-" : sShort);
		
		sb.append("\t");
	}
	
	public static int getMinMs(TraceRouteHop[] trhHops, TraceRoute route){
		if (trhHops == null) return -1;
		if (trhHops.length == 0) return -1;
		
		// Returns the smallest value other than -1 across the hops, or -1 when none has one.
		int iMinMs= -1;
		for (int i=0; i< trhHops.length;i++)
			if (trhHops[i] != null){
				if (iMinMs == -1)
					iMinMs= trhHops[i].getMinMS(route.isParis());
				else if (trhHops[i].getMinMS(route.isParis()) != -1){
					if (iMinMs > trhHops[i].getMinMS(route.isParis()))
						iMinMs= trhHops[i].getMinMS(route.isParis());
				}
			}
		
		return iMinMs;
	}
	
	public static int getMaxMs(TraceRouteHop[] trhHops, TraceRoute route){
		if (trhHops == null) return -1;
		if (trhHops.length == 0) return -1;
		
		// Returns the largest value, with -1 as the start. It stays -1 when no hop reports more.
		int iMaxMs= -1;
		for (int i=0; i< trhHops.length;i++)
			if (trhHops[i] != null){
				if (iMaxMs == -1)
					iMaxMs= trhHops[i].getMaxMS(route.isParis());
				else if (iMaxMs < trhHops[i].getMaxMS(route.isParis()))
					iMaxMs= trhHops[i].getMaxMS(route.isParis());
			}
		
		return iMaxMs;
	}
	
	public static int countNodes(TraceRouteHop[] trhHops, boolean bAddNodes){
		int nCount= 0;
		// Without nodes each hop counts once. With nodes each hop adds its node count, and an
		// empty hop counts 1 so it still gets an entry. For example, hops with 2, 0 and 1 nodes
		// give 4.
		if (!bAddNodes)
			return trhHops != null ? trhHops.length : 0;
		else
			for (int i=0;trhHops != null &&  i<trhHops.length;i++){
				int iNodeCount= trhHops[i].getNodeCount();
				nCount += iNodeCount == 0 ? 1 : iNodeCount;
			}
		return nCount;
	}
			
	/**
		iStartPercentage - Percentage to start from
		iEndPercentage - Percentage range added on top of the start
		iPart - Part of total progression
		iTotal - Total to be progressed
	 */
	private static int calculatePercentage(int iStartPercentage, int iEndPercentage, int iPart, int iTotal){
		// With iTotal 0 the start is returned. A part beyond the total is clamped, so the result
		// never passes start plus range. Integer division rounds down, for example
		// 10+70*21/105=24.
		if (iTotal == 0)
			return iStartPercentage;
		iTotal = iPart > iTotal ? iPart : iTotal;
		int iRet = (iStartPercentage + iEndPercentage * iPart / iTotal);
		
		if (iRet <0) return 	iRet;
		
		if (iRet >= 100) //Save for 100 to indicate done.
			iRet= 99;
		
		return iRet;
	}
	
	public static TraceRouteNode[] convertToNodeArray(TraceRoute tr){		
		// Collects the popular node of each terminated hop in order, skipping hops that have none.
		// It returns an empty array for a null route or no hops.
		if (tr == null) return new TraceRouteNode[0];		
		TraceRouteHop[] trhHops= tr.getTerminatedHopsData();
		if (trhHops == null || trhHops.length == 0) 
			return new TraceRouteNode[0];
		
		Vector v= new Vector();		
		for (int i=0; i<trhHops.length; i++){
			TraceRouteNode trn= trhHops[i] == null ? null : trhHops[i].getPopularNode();
			if (trn != null)
				v.addElement(trn);			
		}
		if (v.size() == 0)
			return new TraceRouteNode[0];
		else{
			TraceRouteNode[] trns= (TraceRouteNode[])UiUtil.toArray(v, TraceRouteNode.class);
			return trns;
			
		}
	}

	
	public boolean loadFully() {
		// Runs once. If readRecord returns null, the flag stays set so a later call can try again.
		if (!this.m_bNeedsLoading) return true;
		byte[] data= Boot.getDB().readRecord(m_lStartTime, m_nDetailPos);
		if (data == null) return false;
		this.m_bNeedsLoading= false;
		String sFrom= this.m_source;
		if(sFrom == null) sFrom= m_from;
		this.m_trhHops= TraceRouteHops.fromDetailString(new String(data), this.m_ip,sFrom);		
	    // Rebuilds a config from the entered name and the default port and protocol, because
	    // neither is stored in the row.
	    TestConfig config= new TestConfig("");
	    config.add(TestConfig.URL, this.getEnteredName());
	    config.add(TestConfig.PORT,getPort());
	    config.add(TestConfig.PROTOCOL,getProtocol());
	    this.setTestConfig(config);
	    
		loadPingData();
		return true;
	}

	/**
	 * Loads the stored pings of this trace into the ping data set.
	 */
	private void loadPingData(){
		// Rows without an end-time column keep m_lEndTime at 0, so their pings are not searched.
		if (m_lEndTime == 0)
			return;
		
		if (m_lEndTime != 0){		
			DBPing.PingDBRecord[] searchResult= DBPing.search(this.m_lStartTime, this.m_lEndTime, this.getDatabaseId());
			if (searchResult == null) return;
			
			// The array is indexed [field][row]. Rows are filled from the back, so with 3 results
			// result 0 lands in row 2.
			Value[][] lines= new Value[m_pingData.getFields().length+1][searchResult.length];
			for (int i=0;i<searchResult.length; i++){
				Value[] values=this.createValues(searchResult[i]);
				for (int k=0; k<values.length; k++)
					lines[k][searchResult.length-i-1]= values[k];
			}
			m_pingData.setLines(lines);		
		}
	}
	
   public int getMaxMs(){
	   // A stored row returns its saved value. A live trace computes the largest max ms over the
	   // terminated hops, or -1.
	   if (m_nMaxMS == -2){
		   int max= -1;		   
		   TraceRouteHop[] trhHops= this.getTerminatedHopsData();
		   int hopCount= trhHops == null ? 0 : trhHops.length;		   
		   for (int i=0; i<hopCount; i++)
			   if (trhHops[i] != null)
				   max= Math.max(max, trhHops[i].getMaxMS(this.isParis()));
		   	return max;
	   }else
		   return m_nMaxMS;

   }
   
   public int getEndMs(){
	   // Taken from the last terminated hop, which is the target entry when a terminator was
	   // added. It is -1 when there is no such hop.
	   if (m_nEndMS == -2){
		   int iEndMS= -1;
		   TraceRouteHop[] trhHops= this.getTerminatedHopsData();
		   if (trhHops != null && trhHops.length > 0 && trhHops[trhHops.length-1] != null)
			   iEndMS= (int)(trhHops[trhHops.length-1].getAvgMS(this.isParis()));
		   return iEndMS;
	   }else
		   return m_nEndMS;
   }
   
   public int getMaxLoss(){
	   // Computes the highest loss over the terminated hops, or -1 when there are none.
	   if (this.m_nMaxLoss == -2){
		   int max= -1;
		   TraceRouteHop[] trhHops= this.getTerminatedHopsData();
		   int hopCount= trhHops == null ? 0 : trhHops.length;
		   
		   for (int i=0; i<hopCount; i++)
			   if (trhHops[i] != null)
				   max= Math.max(max, trhHops[i].getLoss());
		   	return max;
	   }else
		   return m_nMaxLoss;

   }
   
   public int getEndLoss(){
	   if (this.m_nEndLoss == -2){
		   // Defaults to 100 when there is no last hop, so a trace without hops counts as fully
		   // lost at the end.
		   int iEndLoss= 100;
		   TraceRouteHop[] trhHops= this.getTerminatedHopsData();
		   if (trhHops != null && trhHops.length > 0 && trhHops[trhHops.length-1] != null)
			   iEndLoss= trhHops[trhHops.length-1].getLoss();
		   return iEndLoss;		
	   }else
		   return m_nEndLoss;
   }
   
   public int getNumHops(){
	   // Counts the terminated hops, including the '...' and target entries when they were added.
	   // It is 0 when there are none.
	   if (m_nNumHops == -2){
		   TraceRouteHop[] trhHops= this.getTerminatedHopsData();
		   return trhHops == null ? 0 : trhHops.length;
	   }else
		   return m_nNumHops;
   }
   
}
