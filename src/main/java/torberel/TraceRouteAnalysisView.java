/*
 * Builds the localized analysis paragraph for a traceroute. setTraceRoute flattens the route's
 * terminated hops into one popular node per hop, and every helper indexes that compacted array by
 * position. Positions are zero-based and are printed plus one as hop numbers. getTraceAnalysis
 * joins reachability, port, TTL and retry findings, then adds latency findings when the target was
 * reached. When a port probe exists, it registers this object as its action listener so a later
 * port result makes the view rebuild. getTraceAnalysis is synchronized and resets m_bUseAKA, so
 * the target alias appears at most once per run.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

public class TraceRouteAnalysisView implements ActionListener {
	private TraceRoute m_tr = null;
	/**
	 * Hops without a popular node are dropped, so a position can differ from the raw hop index.
	 */
	private TraceRouteNode[] m_trn = new TraceRouteNode[0];
	private TraceRouteAnalysisView$View m_view;
	/**
	 * Allows getTerminalHostName to add the alias text; it is set at the start of each trace
	 * analysis and cleared after first use.
	 */
	private boolean m_bUseAKA = true;
	public TraceRouteAnalysisView(TraceRouteAnalysisView$View view) {
		m_view = view;
	}
	public void setTraceRoute(TraceRoute tr) {
		m_tr = tr;
		m_trn = convert(m_tr);
	}
	public TraceRoute getTraceRoute() { return m_tr; }
	public String getAnalysis() {
		// Passes the route start as historyTime with startTime 0 and not-history, so the header
		// uses hopsanalysis#56. retries 0 adds hopsanalysis#49 when features 10 and 20 are
		// available.
		return m_tr == null ? "" : getAnalysis(0, "", "", false, m_tr.getStartTime(), false, 0, 0L);
	}
	
	/**
	 * Fired by the PortInfo registered in getTraceAnalysis.
	 */
	public void actionPerformed(ActionEvent e) {
		if (m_view != null) {
			m_view.updateAnalysis();
		}
	}

	private String getAnalysis(int idnet, String secondWebID, String targetName, boolean bReview, long historyTime, boolean bIsHistory, int retries, long startTime) {
		String ret = "";
		if (bReview) ret += ResourceStrings.getString("hopsanalysis#57") + " ";
		// getDatabaseAnalysis contributes an empty string, so the result is the optional review
		// prefix plus the trace analysis.
		ret += getTraceAnalysis(secondWebID, targetName, historyTime, bIsHistory, retries, startTime) + getDatabaseAnalysis();
		return ret;
	}
	
	private synchronized String getTraceAnalysis(String secondWebID, String targetName, long historyTime, boolean bIsHistory, int retries, long startTime) {
        m_bUseAKA = true;
		
        boolean fullVersion = Boot.isFeatureAvailable(10);
        
        StringBuffer ret = new StringBuffer();
		// The target is the last node, but it counts as reached only if the route says the target
		// responded; otherwise -1 selects the not-reached branch.
		int targetDropPos = findTerminalPos();
		if (!m_tr.targeRespondedThroughTrace()) {
			targetDropPos = -1;
		}
		int lastGoodPos = findLastGoodPos();
		// With no hop that has both an IP and responses, the whole analysis is empty, header
		// included.
		if (lastGoodPos < 0) return ret.toString();
		
		String connectionLine = null;
		// The history header is used only when no explicit start time is given; a positive
		// startTime uses hopsanalysis#55 instead.
		if (historyTime > 0 && startTime <= 0) ret.append(ResourceStrings.getStringWithArg(bIsHistory ? "hopsanalysis#47" : "hopsanalysis#56", new Date(historyTime).toLocaleString()));
		if (startTime > 0) ret.append(ResourceStrings.getStringWithArg("hopsanalysis#55", new Date(startTime).toLocaleString()));
		ret.append("\r\n");
		
		/*
		 * Analyse Port results, if any.
		 */
		PortInfo port = Boot.isFeatureAvailable(8) ?
			PortInfo.getByIP(m_tr.getTargetIP(), new UHL(m_tr.getProtocol(), m_tr.getEnteredName(), "" + m_tr.getPort(), false)) : null;
		
		// Port lookup needs feature 8 and is keyed by the target IP plus protocol, entered name
		// and port.
		if (port != null && m_view != null) port.addActionListener(this);
		if (port != null && port.getConnectedDesc() != null) {
			String conn = port.getConnectedDesc();
			int time = port.getConnectTime();
			
			// Example: description "X" with time 42 gives " " plus hopsanalysis#50 of {X, 42}. A
			// blank description with time 42 uses #51 only, and a blank description with time 0
			// leaves connectionLine null.
			if (conn.trim().length() > 0) {
				connectionLine = " ";
				if (time > 0) connectionLine += ResourceStrings.getFormatted("hopsanalysis#50", new String[] { conn, "" + time });
				else connectionLine += ResourceStrings.getStringWithArg("hopsanalysis#5", conn);
			} else if (time > 0) connectionLine = " " + ResourceStrings.getStringWithArg("hopsanalysis#51", "" + time);
		}
		String protocol = m_tr.getProtocol();
		if (protocol != null && protocol.endsWith("://")) protocol = protocol.substring(0, protocol.length() - 3);
		
        final int port_ = m_tr.getPort();
		
		/*
		 * If we know we've reached the target successfully, report that.
		 */
		if (targetDropPos >= 0) {
			TraceRouteNode drop = m_trn[m_trn.length - 1];
			ret.append(ResourceStrings.getFormatted("hopsanalysis#6", new String[] { getTerminalHostName(), "" + (targetDropPos + 1) })); 
			ret.append(" ");
			
			if (port != null && protocol != null && port.didConnect())  {
				ret.append(ResourceStrings.getFormatted("hopsanalysis#7", new String[] { protocol.toUpperCase(), "" + port_ }));
				// The period is a separate statement and is appended whether or not there is a
				// connection line.
				if (connectionLine != null) ret.append(connectionLine); ret.append(".");
			} else if (port != null && protocol != null && port.isRefused()) {
				ret.append(ResourceStrings.getFormatted("hopsanalysis#52", new String[] { protocol.toUpperCase(), "" + port_ })); 
			}
			
			// If the first lossy hop is the target itself, loss is blamed on the target (#8);
			// otherwise the network of the first lossy hop is named. A -1 position yields a null
			// IP, which prints the #46 fallback.
			if (drop.getLoss() > 0) {
				int lossStartPos = findFirstErrorPos();
				ret.append(" ");
				if (lossStartPos == targetDropPos) {
					ret.append(ResourceStrings.getString("hopsanalysis#8"));
				} else {
					ret.append(ResourceStrings.getFormatted("hopsanalysis#9", new String[] { getNetwork(netHopIP(lossStartPos)), "" + (lossStartPos + 1) }));
				}
			}
			
			int ttl = drop.getReceiveTTL();
			if (fullVersion && ttl > 0) {
				ret.append(" ");
				ret.append(ResourceStrings.getStringWithArg("hopsanalysis#11", "" + ttl));
				// Example: target at position 11 with received TTL 20 gives 12 + 20 = 32, which is
				// printed. TTL 52 gives 64, which is not below 48 and is omitted.
				int orig_hops = (targetDropPos + 1) + ttl;
				if (orig_hops < 48) {
					ret.append(" ");
					ret.append(ResourceStrings.getStringWithArg("hopsanalysis#12", "" + orig_hops));
				}
			}
			
			ret.append("<br>");
			ret.append(getSpeedAnalysis());
		} else {
			/*
			 * Well, sadly not. Was it a router loop scenario?
			 */
			ret.append(ResourceStrings.getStringWithArg("hopsanalysis#14", m_tr.getEnteredName()));
			// isRouterLoop returns -1 when there is no loop, otherwise the loop position shown
			// plus one.
			int routerLoop2 = m_tr.isRouterLoop();
			if (fullVersion && routerLoop2 != -1) {
				ret.append(". ");
				ret.append(ResourceStrings.getFormatted("hopsanalysis#15", new String[] { (routerLoop2 + 1) + "" }));
				
				if (port != null && port.didConnect()) {
					ret.append(" ");
					ret.append(ResourceStrings.getFormatted("hopsanalysis#16", new String[] { protocol, "" + port_ }));
					// As above, the period follows even without a connection line.
					if (connectionLine != null) ret.append(connectionLine); ret.append(". ");
					ret.append(ResourceStrings.getString("hopsanalysis#17"));
				} else if (port != null && port.isRefused()) {
					ret.append(" ");
					ret.append(ResourceStrings.getFormatted("hopsanalysis#53", new String[] { protocol, "" + port_ }));
					ret.append(".");
				}
			} else {
				ret.append(" - ");
				ret.append(ResourceStrings.getString("hopsanalysis#18"));
				
				if (fullVersion && port != null && port.didConnect()) {
					ret.append(" ");
					ret.append(ResourceStrings.getFormatted("hopsanalysis#19", new String[] { protocol, "" + port_ }));
					if (connectionLine != null) ret.append(connectionLine); ret.append(".");
				} else if (fullVersion && secondWebID != null) {
					ret.append(" ");
					ret.append(ResourceStrings.getString("hopsanalysis#20"));
				} else if (fullVersion && port != null) {
					ret.append(" ");
					ret.append(ResourceStrings.getFormatted("hopsanalysis#21", new String[] { protocol, "" + port_ }));
				}
				
				if (fullVersion && false) {
					ret.append(" ");
					ret.append(ResourceStrings.getFormatted("hopsanalysis#24", new String[] { getNetwork(netHopIP(lastGoodPos)), (lastGoodPos  + 1) + "" }));
				} else {
					// Names the last responding hop. Beyond the third position (lastGoodPos > 2)
					// it adds #26; otherwise it ends the sentence.
					ret.append(ResourceStrings.getStringWithArg("hopsanalysis#25", (lastGoodPos + 1) + ""));
					if (lastGoodPos > 2) {
						ret.append(" - ");
						ret.append(ResourceStrings.getString("hopsanalysis#26"));
					} else ret.append(".");
				}
			}
		}
		
		// Positive retries print their count, zero prints #49, and negative values add nothing.
		if (fullVersion && Boot.isFeatureAvailable(20)) {
			if (retries > 0) {
				ret.append(" ");
				ret.append(ResourceStrings.getStringWithArg("hopsanalysis#48", "" + retries));
			} else if (retries == 0) {
				ret.append(" ");
				ret.append(ResourceStrings.getString("hopsanalysis#49"));
			}
		}
		
		return ret.toString();
	}
	private String getDatabaseAnalysis() {
		return "";
	}
	/**
	 * Latency summary. worst is the highest per-hop maximum, and total becomes the mean of the
	 * averages that are not -1.
	 */
	private String getSpeedAnalysis() {
        boolean fullVersion = Boot.isFeatureAvailable(10);
        
		StringBuffer ret = new StringBuffer();
		int worst = -1;
		int total = 0;
		int canCalc = 0;
		for (int i = 0; i < m_trn.length; i++) {
			worst = Math.max(worst, m_trn[i].getMaximum());
			int 
			avg = (int)m_trn[i].getAverage();
			// Example: averages 10, -1 and 30 give total 40 and canCalc 2, so the mean is 20.
			total += avg == -1 ? 0 : (int)m_trn[i].getAverage();
			canCalc += avg == -1 ? 0 : 1;
		}
		total /= canCalc == 0 ? 1 : canCalc;
		// With no measurable hop, the mean is -1 and the method returns an empty string.
		if (canCalc == 0) total = -1;
		
		if (worst != -1 && total != -1) {
			// A worst time of 10 ms or less gives only the #31 remark and blames no hop.
			if (worst <= 10) {
				ret.append(ResourceStrings.getString("hopsanalysis#31"));
			} else {
				// bSlow is false only when the mean exceeds the slow threshold; it selects the
				// alternate wording of each hop message.
				boolean bSlow = true;
				if (total <= Settings.getPingFastTime()) {
					ret.append(ResourceStrings.getStringWithArg("hopsanalysis#32", "" + (total + 1)));
				} else if (total > Settings.getPingSlowTime()) {
					ret.append(ResourceStrings.getStringWithArg("hopsanalysis#33", "" + (total - 1)));
					bSlow = false;
				} else {
					ret.append(ResourceStrings.getStringWithArg("hopsanalysis#34", "" + (total + 1)));
				}
				// Each value is the start of the trailing run of hops at or above that threshold,
				// or -1.
				int tooSlow = getPoorHop(Settings.getPingSlowTime());
				int aboveFast = getPoorHop(Settings.getPingFastTime());
				
				int highLite = -1;
				
				// A slow run starting after position 1 blames that hop. A run starting at position
				// 0 or 1 gets a generic remark instead of naming a network.
				if (tooSlow > 1) {
					ret.append(" ");
					if (bSlow) ret.append(ResourceStrings.getFormatted("hopsanalysis#35", new String[] { "" + (tooSlow + 1), getNetwork(netHopIP(tooSlow)) }));
					else ret.append(ResourceStrings.getFormatted("hopsanalysis#36", new String[] { "" + (tooSlow + 1), getNetwork(netHopIP(tooSlow)) }));
					
					highLite = tooSlow;
				} else if (tooSlow >= 0 || (aboveFast > -1 && aboveFast < 2)) {
					ret.append(" ");
					if (bSlow) ret.append(ResourceStrings.getString("hopsanalysis#37"));
					else ret.append(ResourceStrings.getString("hopsanalysis#38"));
				} else if (fullVersion && aboveFast >= 0) {
					ret.append(" ");
					if (bSlow) ret.append(ResourceStrings.getFormatted("hopsanalysis#39", new String[] { "" + (aboveFast + 1), getNetwork(netHopIP(aboveFast)) }));
					else ret.append(ResourceStrings.getFormatted("hopsanalysis#40", new String[] { "" + (aboveFast + 1), getNetwork(netHopIP(aboveFast)) }));
					
					highLite = aboveFast;
				} else if (fullVersion) {
					// Reached only when no slow or above-fast run exists, so a single peak is
					// looked for instead.
					int bottleNeck = getBottleneckHop(total, worst);
					
					if (bottleNeck > 1) {
						ret.append(" ");
						
						if (bSlow) ret.append(ResourceStrings.getFormatted("hopsanalysis#41", new String[] { "" + (bottleNeck + 1), getNetwork(netHopIP(bottleNeck)) }));
						else ret.append(ResourceStrings.getFormatted("hopsanalysis#42", new String[] { "" + (bottleNeck + 1), getNetwork(netHopIP(bottleNeck)) }));
						
						highLite = bottleNeck;
					}
				}
				
				// Compares the blamed hop's lat/lon with the nearest earlier located hop. Example:
				// (40,-74) against (51,0) differ by 11 and 74 degrees, giving about 74.8, which is
				// over 60 and adds #43.
				if (fullVersion && highLite != -1) {
					GeoObject gGo = m_trn[highLite].getLocation();
					double[] dPair = gGo == null ? null : gGo.getLatLon();
					
					if (dPair != null) {
						double[] aPair = null;
						
						for (int i = highLite - 1; i >= 0 && aPair == null; i--) {
							GeoObject go = m_trn[i].getLocation();
							aPair = go == null ? null : go.getLatLon();
						}
						
						if (aPair != null) {
							double yDist = Math.sqrt(Math.pow(aPair[0] - dPair[0], 2) + Math.pow(aPair[1] - dPair[1], 2));
							if (yDist > 60) {  // far from the previous located hop
								ret.append(" ");
								ret.append(ResourceStrings.getString("hopsanalysis#43"));
							}
						}
					}
				}
			}
			return ret.toString();
		}
		
		return "";
	}
	/**
	 * Scans for rising peaks above 50 and above 1.5 times the mean. Example with mean 40 and
	 * averages 30, 70, 80: 70 sets last=50 and asc=70; 80 sets last=70 and asc=80; 80 < 90 gives
	 * -1. With no peak, 50 < 20 fails and -1 is returned.
	 */
	private int getBottleneckHop(int mean, int worst) {
		int asc = 50; // Arbitrary, default minimum
		int ait = -1;
		int last = 0;
		for (int i = 0; i < m_trn.length; i++) {
			int ping = (int)m_trn[i].getAverage();
			if (ping > asc && ping > mean * 1.5) {
				last = asc;
				asc = ping;
				ait = i;
			}
		}
		
		if (asc < last + 20) { // the peak must lead the previous one by at least 20 ms
			return -1;
		}
		
		return ait;
	}
	/**
	 * Walks backward, skipping unmeasured hops, and stops at the first hop below the threshold.
	 * Example with threshold 100 and averages 20, 150, -1, 160: positions 3 then 1 qualify, 20
	 * breaks the walk, and 1 is returned.
	 */
	private int getPoorHop(int test) {
		int poor = -1;
		for (int i = m_trn.length - 1; i >= 0; i--) {
			int ping = (int)m_trn[i].getAverage();
			if (ping == -1) continue;
			if (ping < test) break;
			poor = i;
		}
		if (poor == m_trn.length - 1) return -1; // dont call target as poor
		return poor;
	}
	private String getTerminalHostName() {
		
		String textName = null;
		
		if (m_bUseAKA) {
			String name = m_tr.getTargetName();
			// The alias is omitted when it is blank, "?" or a case-insensitive suffix of the
			// entered name; e.g. entered "a.b.c" with name "b.c" shows no alias.
			if (name == null || "".equals(name.trim()) || "?".equals(name.trim())) {
				// no alias to show
			} else if (m_tr.getEnteredName().toLowerCase().endsWith(name.toLowerCase())) {
				textName = null;
			} else textName = " " + ResourceStrings.getStringWithArg("hopsanalysis#44", name);
		}
		m_bUseAKA = false;
		return "'" + m_tr.getEnteredName() + "'" + (textName == null ? "" : textName);
	}
	private int findTerminalPos() {
		return m_trn.length > 0 ? m_trn.length - 1 : -1;
	}
	/**
	 * A negative position gives null, which getNetwork turns into the #46 fallback text.
	 */
	private String netHopIP(int pos) {
		return pos < 0 ? null : m_trn[pos].getIP();
	}
	private String getNetwork(String ip) {
		if (ip != null) return "'" + NetWhois.getISPFor(ip, 0L) + "'";
		return ResourceStrings.getString("hopsanalysis#46");
	}
	/**
	 * Latest position with an IP that answered at least once.
	 */
	private int findLastGoodPos() {
	    for (int i = m_trn.length - 1; i >= 0; i--) {
	        if (m_trn[i].getIP() != null && m_trn[i].getResponses() > 0) return i;
	    }
	    return -1;
	}
	/**
	 * Earliest position with an IP that lost probes.
	 */
	private int findFirstErrorPos() {
	    for (int i = 0; i < m_trn.length; i++) {
	        if (m_trn[i].getIP() != null && m_trn[i].getLoss() > 0) return i;
	    }
	    return -1;
	}
	/**
	 * Takes each hop's popular node and skips null hops and null nodes; it returns an empty array,
	 * never null.
	 */
	private static TraceRouteNode[] convert(TraceRoute tr) {
		if (tr == null) return new TraceRouteNode[0];
		TraceRouteHop[] trh = tr.getTerminatedHopsData();
		if (trh == null || trh.length == 0) 
			return new TraceRouteNode[0];
		Vector v = new Vector();
		for (int i = 0; i < trh.length; i++) {
			TraceRouteNode trn = trh[i] == null ? null : trh[i].getPopularNode();
			if (trn != null) v.addElement(trn);
		}
		return v.size() == 0 ? new TraceRouteNode[0] : (TraceRouteNode[])UiUtil.toArray(v, TraceRouteNode.class);
	}	
}
