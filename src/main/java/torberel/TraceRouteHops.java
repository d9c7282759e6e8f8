/*
 * Records a traceroute toward one target IP as a 64-slot array of hops indexed by TTL, created on
 * demand as pings are sent and replies arrive. addResponse routes each reply to its hop and
 * updates the shared target flags, the target TTL, the special TTL and the last-response TTL.
 * getMaxHopToPing combines router-loop detection, null-hop runs and those TTLs into an upper bound
 * for further pinging. fromDetailString rebuilds a finished trace from a comma-separated string,
 * and the end-condition methods walk hops from TTL 1 up to the first missing one.
 */
package torberel;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class TraceRouteHops {
   /**
    * Slot i holds the hop for TTL i; slots stay null until getHop(nTTL, true) fills them.
    */
   private TraceRouteHop m_trhHops[];
   /**
    * Collects every reply from the target IP, whatever TTL the request used.
    */
   private TraceRouteHop m_trhTarget;
   private String m_sTargetIp;
   private String m_sTargetURL;
   private String m_source;
   private boolean m_bTargetResponse;
   private boolean m_bTargetResponseFromTrace;
   /**
    * Lowest TTL at which the target was seen; 64 means it has not been seen, which
    * checkNullHops(int) relies on.
    */
   private int m_nTargetTTL;
   /**
    * Lowest TTL of a special-error reply, reset to 64 by a later normal reply at or above it.
    */
   private int m_nSpecialTTL;
   private boolean m_bTargetTimeout;
   private int m_nMaxSentTTL;
   /**
    * Highest TTL of a reply with error 11013; 0 means none yet, which getMaxHopToPing treats as
    * 64.
    */
   private int m_nLastResponse;
   
   /**
    * Each comma token becomes one hop, token i at index i, so "a,b,c" yields three hops with
    * target TTL and max sent TTL both 3. Any unparseable token or exception returns null. The
    * target counts as reached only if the last hop is not fake and its popular node has the target
    * IP; otherwise the timeout flag is set.
    */
   public static TraceRouteHops fromDetailString(String data, String sTargetIp, String source) {
      try {
         StringTokenizer st = new StringTokenizer(data, ",");
         int nLength = st.countTokens();
         
         // The constructor allocates 64 slots and hop 0, but the array is replaced at once with
         // one sized to the token count.
         TraceRouteHops hops = new TraceRouteHops(sTargetIp, source, null);
         
         hops.m_nTargetTTL = nLength;
         hops.m_nMaxSentTTL = nLength;
         hops.m_trhHops = new TraceRouteHop[nLength];
         for(int i = 0;i < hops.m_trhHops.length;i++) {
            TraceRouteHop hop = TraceRouteHop.fromDetailString(st.nextToken(), hops);
            if(hop == null)
               return null;
            hops.m_trhHops[i] = hop;
         }
         
         TraceRouteNode trn = null;
         if(nLength > 0 && !hops.m_trhHops[nLength - 1].isFake()) {
            trn = hops.m_trhHops[nLength - 1].getPopularNode();
         }
         
         boolean bHasTarget = trn != null && sTargetIp.equals(trn.getIP());
         
         hops.m_bTargetResponse = bHasTarget;
         hops.m_bTargetResponseFromTrace = bHasTarget;
         hops.m_bTargetTimeout = !bHasTarget;
         
         return hops;
      } catch(Exception e) {
         System.out.println("Error loading TraceRouteHops:");
         e.printStackTrace();
      }
      
      return null;
   }
   
   public TraceRouteHops(String sTargetIp, String source, String sTargetURL) {
      this.m_trhHops = new TraceRouteHop[64];
      this.m_bTargetResponse = false;
      this.m_bTargetResponseFromTrace = false;
      this.m_bTargetTimeout = false;
      this.m_nTargetTTL = 64;
      this.m_nMaxSentTTL = 0;
      this.m_nSpecialTTL = 64;
      m_nLastResponse = 0;

      this.m_sTargetIp = sTargetIp;
      this.m_source = source;
      this.m_sTargetURL = sTargetURL;
      // The target hop is built from the IP and is kept apart from the TTL-indexed array.
      m_trhTarget = new TraceRouteHop(sTargetIp, this);
      getHop(0); /* creates hop 0 */
   }
   
   /**
    * For TTL 64 or above getHop returns null, so no hop records the ping, yet the max sent TTL
    * still rises.
    */
   public void pingSent(int nTTL) {
      TraceRouteHop hop = getHop(nTTL);
      if(nTTL > m_nMaxSentTTL)
         m_nMaxSentTTL = nTTL;
      if(hop != null)
         hop.pingSent();
   }
   
   public boolean addResponse(PingReply pr) {
      if(pr == null)
         return false;

      int nTTL = pr.getRequest().getTTL();

      // Requests above TTL 64 are special pings; they only change the target flags and are never
      // stored in a hop.
      if(nTTL > 64) { /* handle the special pings */
         handleSpecialPingResponse(pr);
         return true;
      } else if(pr.isSpecialError()) {
         // Example: a special error at TTL 12 sets the special TTL to 12; a normal reply at TTL 14
         // then resets it to 64.
         if(nTTL < m_nSpecialTTL)
            m_nSpecialTTL = nTTL;
      } else if(nTTL >= m_nSpecialTTL) {
         m_nSpecialTTL = 64;
      }

      // Creates the hop if missing; at TTL 64 this is null, so the reply only reaches the target
      // handling.
      TraceRouteHop hop = getHop(pr.getRequest().getTTL());
      if(isTarget(pr)) {
         handleTargetResponse(pr);
      }
      if(pr.getError() == 11013) {
         // Only ever grows, so an earlier reply at a lower TTL cannot pull it back.
         if(nTTL >= m_nLastResponse)
            m_nLastResponse = nTTL;
      }
      if(hop != null) {
         hop.addResponse(pr);
      }
      return true;
   }
   
   private void handleSpecialPingResponse(PingReply pr) {
      if(isTarget(pr)) 
         handleTargetResponse(pr);        
      else if(pr.getError() == 11010) {
         this.m_bTargetTimeout = true;
      } else {
         this.m_bTargetTimeout = false;
      }

   }
   
   private TraceRouteHop getHop(int nTTL) {
      return getHop(nTTL, true);
   }
   
   /* Returns the TTL at which hops with the same IPs have repeated more often than the router loop limit, or -1 */
   public int isRouterLoop() {
      int nMaxTTL = getMaxRespondedTTL();
      
      int nSameCount = 0;
      for(int i = 1;i < nMaxTTL;i++) {
         TraceRouteHop hop1 = this.m_trhHops[i];
         
         if(hop1 == null)
            continue;
         
         for(int j = i + 1;j < nMaxTTL;j++) {
            TraceRouteHop hop2 = this.m_trhHops[j];
            
            if(hop2 == null)
               continue;

            if(hopsContainSameIPs(hop1, hop2)) {
               if(nSameCount >= Settings.getRouterLoopCheck())
                  return j;
               else 
                  nSameCount++;
            }
         }
      }
      
      return -1;
   }
   
   /**
    * True only when both hops have the same non-zero node count and every IP in tr1 also responded
    * in tr2. Any IP found as "ip," in the ignore setting rules the pair out.
    */
   private boolean hopsContainSameIPs(TraceRouteHop tr1, TraceRouteHop tr2) {
      if(tr1 == null || tr2 == null)
         return false;
      
      if(tr1.getNodeCount() == 0 || tr2.getNodeCount() == 0)
         return false;
      
      if(tr1.getNodeCount() != tr2.getNodeCount())
         return false;

      Enumeration e = tr1.getNodes();
      while(e.hasMoreElements()) {
         String sIP = ((TraceRouteNode)e.nextElement()).getIP();
         if(Settings.getRouterLoopIgnoreIPs() != null && Settings.getRouterLoopIgnoreIPs().indexOf(sIP + ",") != -1)
            return false;
         if(!tr2.containsIPResponse(sIP))
            return false;
      }
      return true;
   }
   
   public String getTargetURL() {
      return m_sTargetURL;
   }
   
   /* Get the highest TTL that still has to be pinged:
    * a router loop or a run of null hops ends the trace early, otherwise it is
    * limited by the target TTL, the special TTL and the last responding hop
    */
   public int getMaxHopToPing() {
      int nLoopHop = isRouterLoop();
      if(nLoopHop != -1) {
         return nLoopHop;
      }
      
      int nLastEmptyHop = checkNullHops(4);
      if(nLastEmptyHop != -1) {
         return nLastEmptyHop;
      }

      // Example: target and special TTL 64 with last response 10 gives min(64, 66, max(32, 25)) =
      // 32; last response 20 gives 45; no response gives max(32, 133), capped to 64.
      int nLastResponse = m_nLastResponse == 0 ? 64 : m_nLastResponse;
      return Math.min(64, Math.min(Math.min(m_nTargetTTL, m_nSpecialTTL + 2), Math.max(32, (nLastResponse * 2) + 5)));
   }

   /**
    * With bCreateOnNull false this only reads, which the end-condition scans need so they stop at
    * the first gap instead of filling it.
    */
   private TraceRouteHop getHop(int nTTL, boolean bCreateOnNull) {
      if(nTTL < m_trhHops.length) {
         TraceRouteHop hop = m_trhHops[nTTL];
      
         if(hop == null && bCreateOnNull) {
            hop = new TraceRouteHop(nTTL, this);
            m_trhHops[nTTL] = hop;
         }

         return hop;
      }
      return null;
   }
   
   /* Walks back from the highest sent TTL and returns true once nHollowLimit null hops
    * are found before any hop with other responses
    */
   public boolean checkNullHops(int nHollowLimit, int nMaxLevel) {
      int nLastTTL = getMaxSentTTL();
      int nHoles = 0;
      for(int i = nLastTTL;i > 0;i--) {
         TraceRouteHop trh = getHop(i);
         if(trh == null) {
            continue;
         }
         
         if(trh.hasNoResponses()) {
            if(nHoles != 0) {
               return false;
            }
         } else if(trh.isNullHop(nMaxLevel)) {
            nHoles++;
            if(nHoles >= nHollowLimit)
               return true;
         } else {
            return false;
         }
      }
      
      return false;      
   }
   
   /* 
    * Returns the TTL at which nHollowLimit null hops after the last responding hop are reached, or -1
    */  
   public int checkNullHops(int nHollowLimit) {
      // Applies only while the target has not been seen; once seen, the target TTL already bounds
      // pinging.
      if(m_nTargetTTL < 64)
         return -1;
      
      int nStartTTL = m_nLastResponse + 1;
      int nHoles = 0;
      // Example with a limit of 4: last response at 10 and null hops at TTL 11 to 14 returns 14. A
      // hop with no responses resets the count, and a missing or unsent hop returns -1.
      for(int i = nStartTTL;i < 64;i++) {
         TraceRouteHop trh = getHop(i, false);
         if(trh == null) {
            return -1;
         }
         if(trh.getSentPings() <= 0)
            return -1;
         
         if(trh.hasNoResponses()) {
            if(nHoles != 0) {
               nHoles = 0;
            }
         } else if(trh.isNullHop(1)) {
            nHoles++;
            if(nHoles >= nHollowLimit)
               return i;
         } else {
            return -1;
         }
      }
      
      return -1;  
   }
   
   private boolean isTarget(PingReply pr) {
      if(m_sTargetIp == null)
         return false;
      return m_sTargetIp.equals(pr.getIP()); 
   }
   
   /**
    * Lowers the target TTL to the smaller of the reply's own TTL, when non-negative, and the
    * request's TTL. Only requests at TTL 64 or less count as the trace itself reaching the target.
    */
   private boolean handleTargetResponse(PingReply pr) {
      if(isTarget(pr)) {
        m_bTargetResponse = true;
        m_trhTarget.addResponse(pr);
        if(pr.getRequest().getTTL() <= 64)
           m_bTargetResponseFromTrace = true;
      } else
         return false;
      
      if(pr.getTTL() >= 0 && pr.getTTL() < m_nTargetTTL)
         m_nTargetTTL = pr.getTTL();
      if(pr.getRequest().getTTL() < m_nTargetTTL)
         m_nTargetTTL = pr.getRequest().getTTL();
      return true;
   }
   
   /* return an array of 2 integers; the first is the number of hops already 'ended',
    * the second is the index after the last existing hop
    */
   public int []countEndCondition(  /* Ending conditions */
         int nTotalPings, 
         int nMaxBusyPings, 
         long nMaxBusyTime, 
         int nMaxLostPings,
         /* Current condition */
         long nBusyTime, 
         boolean bWhoisComplete) {
      // Scanning starts at 1, so hop 0 is never checked.
      int nCurrentHop = 1;
      TraceRouteHop hop;
      
      int nHopsEnded = 0;
      
      while((hop = getHop(nCurrentHop, false)) != null) {
         if(hop.isEndCondition(nTotalPings, nMaxBusyPings, nMaxBusyTime, nMaxLostPings, nBusyTime, bWhoisComplete))
            nHopsEnded++;
         nCurrentHop++;
      }
      
      // Example: hops 1 to 5 exist and 3 have ended, giving {3, 6}; hops after the first gap are
      // not counted.
      return new int[] { nHopsEnded, nCurrentHop == 0 ? 1 : nCurrentHop };
   }
   
   public boolean isWhoisComplete() {
      for(int i = 0;i < m_trhHops.length;i++) {
         TraceRouteHop hop = m_trhHops[i];
         // Hops without responses need no whois data and are skipped; the target hop must also be
         // complete.
         if(hop == null || hop.hasNoResponses())
            continue;
         if(!hop.isWhoisComplete())
            return false;
      }
      if(!m_trhTarget.isWhoisComplete())
         return false;
      
      return true;
   }
   
   /* Get the highest TTL whose hop has more than only null responses, or -1 if there is none */
   public int getMaxRespondedTTL() {
      for(int i = m_trhHops.length - 1;i >= 0;i--) {
         if(m_trhHops[i] == null || m_trhHops[i].hasOnlyNullResponses())
            continue;
         return i;
      }
      return -1;
   }
   
   /* Check if trace has ended for all its Hops */
   public boolean isEndCondition(  /* Ending conditions */
         int nTotalPings, 
         int nMaxBusyPings, 
         long nMaxBusyTime, 
         int nMaxLostPings,
         /* Current condition */
         long nBusyTime, 
         boolean bWhoisComplete) {
      int nCurrentHop = 1;
      TraceRouteHop hop;
      
      // With no hop at TTL 1 the loop never runs and the trace counts as ended.
      while((hop = getHop(nCurrentHop, false)) != null) {
         if(!hop.isEndCondition(nTotalPings, nMaxBusyPings, nMaxBusyTime, nMaxLostPings, nBusyTime, bWhoisComplete)) {
            return false;
         }
         nCurrentHop++;
      }
      return true;
   }
   
   public String getSource() {
      return m_source;
   }
   
   public boolean isLocalTrace() {
      // A null source marks the trace as run locally.
      if(m_source == null)
         return true;
      return false;
   }
   
   public int getMaxSentTTL() {
      return m_nMaxSentTTL;
   }
   
   public boolean isEndConditionFor(
         int nTTL, 
         /* Ending conditions */
         int nTotalPings, 
         int nMaxBusyPings, 
         long nMaxBusyTime, 
         int nMaxLostPings,
         /* Current condition */
         long nBusyTime, 
         boolean bWhoisComplete) {
      TraceRouteHop hop = getHop(nTTL, false);
      // A missing hop counts as not ended, unlike in isEndCondition, which stops at it.
      if(hop == null) {
         return false;
      }
      return hop.isEndCondition(nTotalPings, nMaxBusyPings, nMaxBusyTime, nMaxLostPings, nBusyTime, bWhoisComplete);
   }
   
   public boolean targetTimeout() {
      return m_bTargetTimeout;
   }
   public boolean targetResponded() {
      return m_bTargetResponse;
   } 
   public boolean targeRespondedThroughTrace() {
      return m_bTargetResponseFromTrace;
   }
   public int getTargetTTL() {
      return m_nTargetTTL;
   }
   
   public String getTargetIP() {
      return m_sTargetIp;
   }
   
   public TraceRouteHop getTargetInfo() {
      return m_trhTarget;
   }
   
   public TraceRouteHop[] getHops() {
      // Returns the live array, null slots included, so callers see later changes.
      return m_trhHops;
   }
}
