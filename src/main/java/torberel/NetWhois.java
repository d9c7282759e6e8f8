/*
 * Resolves IP addresses and registry handles to whois records without blocking the caller.
 * getNetWhoisFor and getNetWhoisByHandle return a stored, local or cached result at once;
 * otherwise they queue the key in g_pending and return null. A single scheduler thread, started
 * lazily, scans that queue and starts at most one WhoisLookupThread per RIR slot. Each lookup
 * thread runs the network constructor, which queries a whois server over TCP and may follow a
 * referral by building a second NetWhois. The result is then stored in g_lookups, written to the
 * disk cache and announced to listeners. Stored responses can be rendered as HTML with handle,
 * e-mail and web links whose href starts with a one-letter type prefix.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyVector;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Performs WHOIS lookups against the regional internet registries.
 *
 * <br>
 * Also supports local lookups where available/appropriate so that LANs appear
 * labeled without external DNS or whois/internet access.
 *
 * @see IpRegionRegistry
 */
public class NetWhois implements Runnable
{
   /**
    * Listeners told of each stored result by updateListeners; add and remove rely on Vector's own
    * synchronization.
    */
   private static Vector g_listeners = new Vector();
   
   /** Note, a hack is employed to also store handle lookup *requests* with key="[rir]handle" */
   private static Vector g_pending = new Vector();
   /**
    * Finished results, keyed like g_pending: either an IP or the RIR code followed by a handle,
    * such as "2ABC". The shown code only adds entries, so a result is reused for the rest of the
    * process.
    */
   private static Hashtable g_lookups = new Hashtable();
   /**
    * Scheduler thread running run(); it stays null until the first public lookup call creates it
    * through the private no-argument constructor.
    */
   private static Thread g_thread = null;
   /**
    * Running lookup threads, one slot per RIR via rirToThreadIndex; the scheduler reads and writes
    * the slots while holding g_pending's lock.
    */
   static Thread g_thWhois[] = null;
   /**
    * Milliseconds the scheduler sleeps on every pass. Because each pass starts at most one thread,
    * launches are paced to roughly one per 2 seconds by default.
    */
   static long g_lLookupThrottle = 2000;
   private static boolean g_bRunning = true;//The thread will check this value
   
   /**
    * The queried subject: an IP address or, for handle lookups, the bare handle without its RIR
    * prefix.
    */
   private String m_ip; 
   private String m_handle;
   private String m_isp;
   /**
    * Registry code whose format the response is parsed with; the network constructor rewrites -1
    * to REGION_ARIN, and this value names the cache file.
    */
   private int m_rir = 0;
   /**
    * Raw response lines; null for local results and failed queries, in which case redirect and
    * toLinkableString do nothing.
    */
   private String m_lines[];
   /**
    * Location matched through PlaceLookup from address fields; null when no key matches.
    */
   private GeoObject m_location;
   
   
   /** Non-blocking whois lookup scheduling */
   public static NetWhois getNetWhoisFor(String ip)
   {
      // The class lock keeps two concurrent first callers from starting two schedulers; the
      // private constructor assigns g_thread.
      synchronized(NetWhois.class){if(g_thread == null) new NetWhois();}
      
      // Strings that IP.isIP rejects get null without being queued.
      if(!IP.isIP(ip))//was FQDN
         return null;

      NetWhois whois = (NetWhois)g_lookups.get(ip);
      if(whois != null) return whois;
      
      // Local ranges, and cached responses when the cache is marked authoritative, are answered
      // without the network; both constructors register the result in g_lookups themselves.
      whois = getLocalOrCachedLookup(ip);
      if(whois != null)
         return whois;//local results are immediate.
         
      // Checking and adding under the lock keeps each key queued at most once even with concurrent
      // callers. The caller sees null until a listener update arrives or a later call finds the
      // result.
      synchronized(g_pending)
      {      
         if(!g_pending.contains(ip))
            g_pending.addElement(ip);
      }
      
      return null;
   }
   
   
   /**
    * Handle requests are queued as the RIR code followed by the handle, e.g. rir 2 and "ABC" gives
    * "2ABC".
    */
   public static boolean isHandlePending(String handle, int rir)
   {
      return g_pending.contains("" + rir + handle);
   }
   
   
   /** 
    * Test if a query for a given IP is still in the queue. 
    * Used for accurate timeouts.
    */
   public static boolean isPending(String ip)
   {
      return g_pending.contains(ip);
   }
   
   
   private static NetWhois getLocalOrCachedLookup(String ip)
   {
      NetWhois whois = null;
      
      // Local network ranges win over the cache; the -1 passed below is replaced inside
      // getCachedWhois by the address's region.
      if((whois = getLocalWhois(ip)) != null)
         return whois;
         
      if(Settings.getWhoisLocalCacheAuthoritative())
         return getCachedWhois(ip, -1);
         
      return null;
   }
   
   
   private static NetWhois getCachedWhois(String ip, int rir)
   {
      // For IPs the region is recomputed from the address, so the rir argument only matters for
      // handles.
      if(IP.isIP(ip))
         rir = IpRegionRegistry.findRegionIndex(IpRegionRegistry.parseIp(ip));
      
      // An unresolved region falls back to code 1, so the file "1-<subject>.txt" is read.
      if(rir == -1)
         rir = 1;
      
      String[] lines = loadCachedResult(ip, rir);
      // A null read means there is no usable cached entry.
      if(lines == null) return null;
      
      // The line-based constructor parses the cached lines and registers the result, but does not
      // write it back to disk.
      return new NetWhois(ip, rir, lines);
   }
   
   
   private static void saveToCache(NetWhois whois)
   {
      // Local and failed results carry no lines and are never cached.
      if(whois.getResponseLines() == null) return;
      
      FileStore.writeLines(getFilename(whois.getQueriedIP(), whois.
               getInitialQueryRIR()).toString(), whois.getResponseLines());
   }
   
   
   private static String[] loadCachedResult(String ip, int rir)
   {
      return FileStore.readLines(getFilename(ip, rir).toString());
   }
   
   
   private static java.io.File getFilename(String ip, int rir)
   {
      String filename = rir + "-" + ip + ".txt";
      return new java.io.File(getCacheDir(), filename);
   }
   
   
   private static java.io.File getCacheDir()
   {
      return new java.io.File(Boot.whoisCacheDir());
   }
   
   
   private static NetWhois getLocalWhois(String ip)
   {
      // Addresses that fall in no known region are labelled as local network without any query.
      if(IpRegionRegistry.findRegionIndex(IpRegionRegistry.parseIp(ip)) == IpRegionRegistry.REGION_UNKNOWN)
      {
         // Built with RIR code 0 and no response lines; the constructor stores it in g_lookups, so
         // later calls take the fast path.
         return new NetWhois(ip, 0, null);
      }
      
      return null;
   }
   
   
   public static NetWhois getNetWhoisByHandle(String handle, int rir)
   {
      synchronized(NetWhois.class){if(g_thread == null) new NetWhois();}
      
      // Handle results are stored under the RIR code plus the handle, the same key the pending
      // queue uses below.
      NetWhois whois = (NetWhois)g_lookups.get("" + rir + handle);
      if(whois != null) return whois;
      
      // A disk copy is used only when the cache is authoritative; otherwise every new handle goes
      // to the network.
      if(Settings.getWhoisLocalCacheAuthoritative())
      {
         whois = getCachedWhois(handle, rir);
         if(whois != null) return whois;
      }
      
      synchronized(g_pending)
      {      
         if(!g_pending.contains("" + rir + handle))
         {  
            g_pending.addElement("" + rir + handle);
         }
      }
      
      return null;
   }        
   
   
   /** Blocking lookup */
   public static NetWhois getNetWhois(String ip, long lTimeoutMillis)
   {
      NetWhois whois = null;
      long lStarted = System.currentTimeMillis();
      
      // Polls every 50 ms until the timeout; the first call also queues the request.
      while(System.currentTimeMillis() - lStarted < lTimeoutMillis)
      {
         whois = getNetWhoisFor(ip);
         // Stops early once the key is no longer queued, as happens after a lookup thread drops a
         // request on an error.
         if(whois != null)
            return whois;
         else if(!isPending(ip))
            return null;//query doesn't exist.
         
         try{Thread.sleep(50);}catch(Exception e){}
      }
      
      // One last check after the deadline, which can also queue the request again for later
      // callers.
      return getNetWhoisFor(ip);//last chance
   }
   
   
   public static String getISPFor(String ip, long lTimeoutMillis)
   {
      // Blocks for up to the timeout. getISP never returns null, so null here means only that no
      // result arrived.
      NetWhois w = getNetWhois(ip, lTimeoutMillis);
      
      if(w == null)
         return null;
         
      return w.getISP();
   }


   /**
    * @param l <code>NetWhois.Listener</code> 
    */
   public static void addListener(NetWhois.Listener l)
   {
      g_listeners.add(l);
   }
   
   
   /**
    * @param l <code>NetWhois.Listener</code> 
    */
   public static void removeListener(NetWhois.Listener l)
   {
      g_listeners.remove(l);
   }
   
   
   /** 
    * @param key IP or RIR-code-plus-handle for non-IP-keyed lookups
    */
   private static void updateListeners(String key, NetWhois whois)
   {
      // Listeners run on whichever thread called addResult: a lookup thread, or the caller of
      // getNetWhoisFor for local and cached results.
      Enumeration e = g_listeners.elements();
      while(e.hasMoreElements())
      {
         ((NetWhois.Listener)e.nextElement()).netWhoisUpdate(key, whois);
      }
   }
   
   
   /** Saves a result & notifies listeners */
   private static void addResult(String key, NetWhois nw)
   {
      // The key leaves the queue and its result is stored under one lock, so any thread holding
      // that lock sees the key either pending or finished.
      synchronized(g_pending)
      {
         g_pending.removeElement(key);
         g_lookups.put(key, nw);   
      }
      
      // Listeners are called after the lock is released, so a slow listener does not hold up the
      // scheduler or new requests.
      updateListeners(key, nw);
   }
   
   
   /**
    * Starts the lookup scheduling thread
    */
   private NetWhois()
   {
      // Six slots; rirToThreadIndex clamps every RIR code into 0..5.
      g_thWhois = new Thread[6];
      g_thread = new Thread(this, "VR-NetWho-" + this.hashCode());
      // This instance is kept only as g_thread's Runnable; its instance fields stay unused.
      g_thread.start();
   }
   
   
   public void run()
   {
      while(g_bRunning)
      {      
         // The size test runs outside the lock; a request added just after it is picked up on the
         // next pass.
         if(g_pending.size() > 0)
         {
            int rir;
            String ip;
            synchronized(g_pending)
            {
               // Requests are scanned in queue order. A key whose RIR slot is busy is passed over
               // and stays queued until its turn.
               Enumeration e = g_pending.elements();
               ip = null;
               
               while(e.hasMoreElements())
               {
                  ip = (String)e.nextElement();//get next unfulfilled request
                  rir = -1;
                  if(IP.isIP(ip))
                  {
                     rir = IpRegionRegistry.findRegionIndex(
                        IpRegionRegistry.parseIp(ip));
                  }
                  else
                  {
                     // Handle keys hold their RIR in the first character only, so "2ABC" gives rir
                     // 2 and subject "ABC"; a non-digit first character leaves rir at -1.
                     rir = -1; 
                  
                     //first char of non-ip always region index.
                     try{rir = Integer.parseInt("" + ip.charAt(0));}catch(Exception ex){}
                     ip = ip.substring(1);
                  }
                  
                  // A new lookup starts only when this RIR's slot is free, so at most one query
                  // per registry runs at a time.
                  if(g_thWhois[rirToThreadIndex(rir)] == null)
                  {
                     g_thWhois[rirToThreadIndex(rir)] = 
                              new WhoisLookupThread(ip, rir);
                     // Only one thread is started per pass; the throttle sleep below paces the
                     // rest.
                     break;
                  }
               }
            }
            
            try{Thread.sleep(50);}catch(Exception ignore){}
         }
         
         try{Thread.sleep(g_lLookupThrottle);}catch(Exception ignore){}
      }
   }
   
   
   /**
    * Construct a NetWhois object with input lines directly
    */
   private NetWhois(String ip, int rir, String lines[])
   {
      m_rir = rir;
      m_ip = ip;
      m_lines = lines;
      
      if(rir == IpRegionRegistry.REGION_UNKNOWN)
         m_isp = IpRegionRegistry.localNetTag;
      
      // Each registry formats its fields differently, so the ISP and location parsers are chosen
      // by RIR code. Code -1 uses the ARIN parsers, and any code not named here uses the generic
      // RPSL ones.
      if(rir == IpRegionRegistry.REGION_UNKNOWN)
         m_isp = IpRegionRegistry.localNetTag;
      else if(rir == IpRegionRegistry.REGION_ARIN || rir == -1)
      {
         m_isp = getArinISPDesc(lines);
         m_location = getArinGEO(lines);
      }
      else if(rir == IpRegionRegistry.REGION_RIPE)
      {
         m_isp = getRipeISPDesc(lines);
         m_location = getOtherGEO(lines);
      }
      else if(rir == IpRegionRegistry.REGION_AFRINIC)
      {
         m_isp = getAfrinicISPDesc(lines);
         m_location = getOtherGEO(lines);
      }
      else
      {
         m_isp = getRPSLISPDesc(lines);
         m_location = getOtherGEO(lines);
      }
      
      // The handle is parsed before addResult so that listeners receive a complete object.
      parseHandle();
      
      // The key matches the one getNetWhoisFor or getNetWhoisByHandle queued, so addResult removes
      // that request.
      if(IP.isIP(ip))
         addResult(ip, this);
      else
         addResult("" + rir + ip, this);
   }
   
   
   /**
    * Construct a Whois object by doing network queries
    */
   NetWhois(String subject, int rir)
   {
      // Blocks on network I/O; it runs on a WhoisLookupThread, or on the same thread when redirect
      // follows a referral.
      m_rir = rir;
      m_ip = subject;
      
      if(rir == IpRegionRegistry.REGION_UNKNOWN)
         m_isp = IpRegionRegistry.localNetTag;
         
      else if(rir == -1 || rir == IpRegionRegistry.REGION_ARIN)
      {
         // -1 is stored as ARIN so that the cache file name and the redirect switch use the ARIN
         // code.
         m_rir = IpRegionRegistry.REGION_ARIN;
         doArin(subject, true);
      }
     else if(rir == IpRegionRegistry.REGION_RIPE)
      {
         doRipe(subject);
      }
     else if(rir == IpRegionRegistry.REGION_AFRINIC)
     {
        doAfrinic(subject);
     }
      else
      {
         // Other registries get an RPSL-style query to their own server. A code with no server
         // leaves m_lines null, and a result with no data is still recorded.
         String server = IpRegionRegistry.whoisServer(rir);
         if(server != null)
            doRPSL(server, subject);
      }
      
      // When a referral was followed, the NetWhois built by redirect records and caches its own
      // result, and this object is dropped.
      if(!redirect())
      {
         parseHandle();
         
         if(IP.isIP(subject))
            addResult(subject, this);
         else
            addResult("" + rir + subject, this);
         
         // Cached after recording, under the file name derived from m_ip and m_rir.
         saveToCache(this);
      }
   }
   
   
   private NetWhois(String ip)
   {
      // The RIR is derived from the address's region before the network constructor runs.
      this(ip, IpRegionRegistry.findRegionIndex(IpRegionRegistry.parseIp(ip)));
   }
   
   
   public String getISP()
   {
      // With no ISP found, the text comes from resource "netispdefname" with the subject inserted.
      return m_isp == null ? 
         ResourceStrings.getStringWithArg
            ("netispdefname", m_ip): 
            m_isp;
   }
   
   
   /** True if underlying query returned data along the lines of ISP name */
   public boolean isISPInfoPresent()
   {
      if(m_isp != null)
         return true;
      
      return false;
   }
   
   
   public String getQueriedIP()
   {
      return m_ip;
   }
   
   
   public int getInitialQueryRIR()
   {
      return m_rir;
   }
   
   public GeoObject getLocation()
   {
      return m_location;
   }
   
   
   private boolean redirect()
   {
      // A referral can only be read from a non-empty response.
      if(m_lines == null || m_lines.length == 0)
         return false;
      
      int server = getRedirectServer();
      if(server < 0) return false;
      
      // The referred lookup runs synchronously on this thread, uses the returned code as its RIR,
      // and records its own result.
      new NetWhois(m_ip, server);
      return true;
   }
   
   
   private int getRedirectServer()
   {
      // Codes 2 and 4 check the org field and codes 1, 3 and 5 check the ReferralServer field; any
      // other code never redirects.
      switch(m_rir)
      {
         case 2:
         case 4:
            return getRipeRedirectServer();
         case 3:
         case 5:
         case 1:
            return getArinRedirectServer();
      }
      
      return -1;
   }
   
   
   private int getRipeRedirectServer()
   {
      // Only this exact org value redirects, and it redirects to code 5, the server doAfrinic
      // queries.
      if("ORG-AFNC1-RIPE".equals(findLine(m_lines, "org")))
         return 5;
      
      return -1;
   }
   
   
   private int getArinRedirectServer()
   {
      String line = findLine(m_lines, "ReferralServer");
      
      if(line == null) return -1;
      
      // The server name must appear after position 0 of the field value. Codes are tried from 5
      // down to 2, and the first match wins.
      if(line.indexOf(IpRegionRegistry.whoisServer(5)) > 0)
         return 5;
      else if(line.indexOf(IpRegionRegistry.whoisServer(4)) > 0)
         return 4;
      else if(line.indexOf(IpRegionRegistry.whoisServer(3)) > 0)
         return 3;
      else if(line.indexOf(IpRegionRegistry.whoisServer(2)) > 0)
         return 2;
      else 
          return -1;
   }
   
   
   private void parseHandle()
   {
      // For IP lookups the handle is read from the response; for handle lookups the subject is the
      // handle.
      if(IP.isIP(m_ip))
      {
         String key[] = null;
   
         if(m_lines == null) return;
         
         // Handle keys exist only for ARIN responses, so for other registries m_handle stays null
         // and none of their handles counts as the object's own.
         if(m_rir == IpRegionRegistry.REGION_ARIN)
            key = new String[]{"Handle", "NetHandle"};
      
         // "Handle" is tried before "NetHandle", and the loop stops at the first one found.
         for(int i = 0; m_handle == null && key != null && i < key.length; i++)
         {
            m_handle = findLine(m_lines, key[i]);
            if(m_handle != null)
               m_handle.trim();
         }
      }
      else
         m_handle = m_ip;
   }
   
   
   public String[] getResponseLines()
   {
      return m_lines;
   }
   
   
   /**
    * Builds the HTML with one nobr-wrapped line per response line. Link hrefs start with H, E or W
    * for handle, e-mail and web page, for the link handler to tell apart.
    */
   public String toLinkableString()
   {
      StringBuffer sb = new StringBuffer();
      
      if(m_lines == null || m_lines.length == 0)
         return "";
      
      if(Settings.getUseCustomFonts())
         sb.append("<div style=\"font-family: calibri, sans-serif;\">");
      
      for(int i = 0; i < m_lines.length; i++)
         sb.append("<nobr>" + toLinkableString(m_lines[i]) + "</nobr><br>");
      
      if(Settings.getUseCustomFonts())
         sb.append("</div>");
         
      return sb.toString();
   }
   
   
   private String toLinkableString(String line)
   {
      String t = line.trim();
      // Lines starting with # or % are remarks and are not bolded.
      boolean comment = t.startsWith("#") || t.startsWith("%");

      // Escaping comes first so that <, >, & and quotes in the response show literally. The handle
      // is escaped too, so it compares equal to escaped text in the line. Markup added afterwards
      // is not escaped again.
      line = parseHandle(escapeHtml(t), m_rir, escapeHtml(m_handle));
      // The e-mail tokenizer splits on < > : & ;, so link tags from the step above and entities
      // such as &lt; become separate tokens with no @ in them.
      line = parseEMail(line);
      line = parseWebPage(line);
      
      return comment ? line : boldToken(line);
   }
   
   
   private static String escapeHtml(String s)
   {
      if(s == null) return null;
      
      // E.g. "a<b" becomes "a&lt;b"; null passes through as null.
      StringBuffer sb = new StringBuffer(s.length());
      for(int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch(c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
         }
      }
      
      return sb.toString();
   }
   
   
   private static String parseHandle(String line, int rir, String handle)
   {
      // Code 1 uses ARIN-style handle patterns and codes 2, 3 and 5 use RIPE-style attribute
      // names; code 4 and all other codes leave lines unlinked.
      switch(rir)
      {
         case 1:
            return parseArinHandle(line, rir, handle);
         case 2:
         case 3:
         case 5:
            return parseRipeHandleType(line, rir, handle);
         case 4:
            return line;
      }
      
      return line;
   }
   
   
   private static String parseArinHandle(String line, int rir, String handle)
   {
      // Only the first ( ) pair is examined; when it holds a handle, the rest of the line is
      // handled by recursion. E.g. "Org (NET-A) x (NET-B)" links NET-A, then recurses on " x
      // (NET-B)".
      int offsetOpenParen = line.indexOf('(');
      int offsetCloseParen = line.indexOf(')');
      
      if(offsetOpenParen >= 0 && offsetCloseParen > offsetOpenParen)
      {
         String possibleHandle = line.substring(offsetOpenParen + 1, offsetCloseParen);
         
         // The object's own handle is never linked.
         if(!possibleHandle.equals(handle) && isArinHandle(possibleHandle))
            return line.substring(0, offsetOpenParen) + "(" +
               makeHandleLink(possibleHandle, rir) + ")" + 
               parseArinHandle(line.substring(offsetCloseParen + 1), rir, handle);
      }
      
      // Otherwise, a label ending in "Handle:" or equal to "Parent:" links the value after it.
      int colon = line.indexOf(':');
         
      if(colon > 0)
      {
         String possible = line.substring(0, colon + 1);
         String possibleHandle = line.substring(possible.length()).trim();
      
         if(!possibleHandle.equals(handle))
         {
            // Spaces are rebuilt so the columns stay aligned: "Parent:   NET1" (14 characters)
            // keeps 14 - 7 - 4 = 3 spaces before the link.
            if(possible.endsWith("Handle:") || possible.equals("Parent:"))
               return possible + MiscUtil.spaces(line.length() -
                   possible.length() - possibleHandle.length()) + 
                   makeHandleLink(possibleHandle, rir);
         }
      }
      
      return line;
   }
   
   
   private static boolean isArinHandle(String compare)
   {
      // E.g. "NET-1" passes; "ab" fails the case test, "FAX" and "DSN" are excluded by name, and
      // "A B" fails on the space.
      if(compare.length() > 0 && Character.isLetter(compare.charAt(0)) && compare.equals(
         compare.toUpperCase()) && !compare.equals("FAX") &&
         !compare.equals("DSN") && compare.indexOf(' ') == -1)
         return true;
      
      return false;
   }
   
   
   private static String parseRipeHandleType(String line, int rir, String handle)
   {
      // RIPE-style attributes whose values are contact or organisation handles.
      String type[] = {"admin-c:", "tech-c:", "zone-c:", "admin-o:", 
         "bill-c:", "postmaster:", "inter-c:"};
      
      for(int i = 0; i < type.length; i++)
      {
         if(line.startsWith(type[i]))
         {
            String t = type[i];
            String possibleHandle = line.substring(t.length()).trim();
            
            // Only the first matching attribute is used, and the own handle stays plain. E.g.
            // "admin-c:  AB1" becomes "admin-c:", two spaces and a link.
            if(!possibleHandle.equals(handle))
               return t + MiscUtil.spaces(line.length() - 
                  t.length() - possibleHandle.length()) + 
                  makeHandleLink(possibleHandle, rir);
         }
      }
      
      return line;
   }
   
   
   private static String makeHandleLink(String handle, int rir)
   {
      // The href is "H" plus the RIR code plus the handle, e.g. "H2AB1", which is the same key
      // format getNetWhoisByHandle queues.
      return "<a href=\"H" + rir + handle + "\">" + handle + "</a>";
   }
   
   
   private static String boldToken(String line)
   {
      int colon = -1;
      
      // Bolds the attribute label: "netname: X" becomes "<b>netname:</b> X". A space before the
      // colon marks prose, which is left plain.
      if((colon = line.indexOf(':')) == -1)
         return line;
         
      int spc = line.indexOf(' ');
      if(spc != -1 && spc < colon)
         return line;//ignore-space-in-token lines
      
      return "<b>" + line.substring(0, colon + 1) + "</b>" +
         line.substring(colon + 1);
   }
   
   
   private static String parseWebPage(String line)
   {
      String s = "";
      
      // Delimiters are returned as tokens, so concatenating them rebuilds the line exactly, apart
      // from the added links.
      StringTokenizer st = new StringTokenizer(line, " \t()", true);
      while(st.hasMoreTokens())
         s += parseWebPageElement(st.nextToken());
         
      return s;
   }
   
   private static String parseWebPageElement(String s)
   {
      return s.startsWith("http://") ? makeWebPageLink(s) : s;
   }
   
   
   private static String makeWebPageLink(String url)
   {
      return "<a href=\"W" + url + "\">" + url + "</a>";
   }
   
   
   /**
    * Linkify all instances of e-mail addresses in a line.
    */
   private static String parseEMail(String line)
   {
      String s = "";
      
      // Delimiters come back as tokens, so concatenating them rebuilds the original line.
      StringTokenizer st = new StringTokenizer(line, " \t<>:&;", true);
      while(st.hasMoreTokens())
         s += parseEMailElement(st.nextToken());
         
      return s;
   }
   
   
   /**
    * Linkify a token that may be or include e-mail address.
    */
   private static String parseEMailElement(String s)
   {
      int at = s.indexOf('@');
      int dot = s.indexOf('.', at + 1);
      
      if(at <= 0 || dot <= at || dot + 1 >= s.length())
         return s;
      else
         return makeEMailLink(s);
   }
   
   
   private static String makeEMailLink(String email)
   {
      return "<a href=\"E" + email + "\">" + email + "</a>";
   }
   
   
   /**
    * Note: case-insensitive. 
    */
   private static String findLine(String lines[], String key)
   {
      // Matches "key:" as a case-insensitive prefix of each trimmed line and returns the first
      // match's value trimmed. E.g. key "OrgName" and line "orgname:  X" give "X"; the result is
      // null when no line matches.
      key = key.toLowerCase();
      
      int i = 0;
      String line = null;
      
      while(i < lines.length)
      {
         line = lines[i].trim();
         
         if(line.toLowerCase().startsWith(key + ":"))
            return line.substring(key.length() + 1).trim();
         else
            i++;
      }
      
      return null;
   }
   
   
   /**
    * Executes a lookup and places result in this object.
    */
   private boolean doAfrinic(String subject)
   {
      String result[] = null;
      // IP subjects are sent as they are; handles get the "HA " prefix.
      if(IP.isIP(subject))
         result = doLookup(IpRegionRegistry.whoisServer
            (5), subject);
      else
         result = doLookup(IpRegionRegistry.whoisServer
            (5), "HA " + subject);
      
      // On a failed query m_lines stays null, so the record is stored without data.
      if(result == null) return false;
      
      m_isp = getAfrinicISPDesc(result);
      m_location = getOtherGEO(result);
      
      m_lines = result;
      
      return true;
   }
   
   
   private static String getAfrinicISPDesc(String lines[])
   {
      // Takes the description from the first record: a descr before netname in that record is
      // returned when netname appears, and a descr after netname is returned at once. E.g. "descr:
      // A", blank, "netname: N", "descr: B" gives "B", because the blank line reset A.
      String desc = null;
      boolean netname = false;
      
      for(int i = 0; i < lines.length; i++)
      {
         String line = lines[i].trim();
         
         if(line.startsWith("netname:"))
         {
            netname = true;
            if(desc != null)
               return desc;//descr: appears before netname
         }
      
         // Blank lines separate records; once netname has been seen, a blank line ends the first
         // record.
         if(line.equals("") && netname)//first record
            break;
         
         if(line.equals("") && !netname)
            desc = null;
         
         if(line.startsWith("descr:"))
         {
            desc = line.substring(6).trim();
            if(netname)
               return desc;//descr after netname
         }
      }
      
      return desc;//descr w/o netname
   }
   
   
   /**
    * Executes a lookup and places result in this object.
    */
   private boolean doRPSL(String serv, String subject)
   {
      String result[] = null;
      if(IP.isIP(subject))
         result = doLookup(serv, subject);
      else
         result = doLookup(serv, "-r " + subject);
         
      if(result == null) return false;
      
      m_isp = getRPSLISPDesc(result);
      m_location = getOtherGEO(result);
      
      m_lines = result;
      
      return true;
   }
   
   
   private static String getRPSLISPDesc(String lines[])
   {
      for(int i = 0; i < lines.length; i++)
      {
         String line = lines[i].trim();
         // An owner field anywhere in the response wins over the descr and netname rules below,
         // which match getAfrinicISPDesc.
         if(line.startsWith("owner:"))
            return line.substring(6).trim();
      }
      
      String desc = null;
      boolean netname = false;
      
      for(int i = 0; i < lines.length; i++)
      {
         String line = lines[i].trim();
         
         if(line.startsWith("netname:"))
         {
            netname = true;
            if(desc != null)
               return desc;//descr: appears before netname
         }
      
         if(line.equals("") && netname)//first record
            break;
         
         if(line.equals("") && !netname)
            desc = null;
         
         if(line.startsWith("descr:"))
         {
            desc = line.substring(6).trim();
            if(netname)
               return desc;//descr after netname
         }
      }
      
      return desc;//descr w/o netname
   }
   
   
   
   /**
    * Executes a lookup and places result in this object.
    */
   private boolean doRipe(String subject)
   {
      String result[] = null;
      // IP subjects are sent with the "-T inetnum " prefix and handles with "-r ", both to the
      // server at code 2.
      if(IP.isIP(subject))
         result = doLookup(IpRegionRegistry.whoisServer
            (2), "-T inetnum " + subject);
      else
         result = doLookup(IpRegionRegistry.whoisServer
            (2), "-r " + subject);
         
      if(result == null) return false;
      
      m_isp = getRipeISPDesc(result);
      m_location = getOtherGEO(result);
      
      m_lines = result;
      
      return true;
   }
   
   
   /**
    * Uses the same record rules as getAfrinicISPDesc.
    */
   private static String getRipeISPDesc(String lines[])
   {
      String desc = null;
      boolean netname = false;
      
      for(int i = 0; i < lines.length; i++)
      {
         String line = lines[i].trim();
         
         if(line.startsWith("netname:"))
         {
            netname = true;
            if(desc != null)
               return desc;//descr: appears before netname
         }
      
         if(line.equals("") && netname)//first record
            break;
         
         if(line.equals("") && !netname)
            desc = null;
         
         if(line.startsWith("descr:"))
         {
            desc = line.substring(6).trim();
            if(netname)
               return desc;//descr after netname
         }
      }
      
      return desc;//descr w/o netname
   }
   
   
   /**
    * Note: for ARIN, this execute a DWIM lookup and places the result 
    * in this object.
    */
   private boolean doArin(String subject, boolean doDig)
   {
      String result[] = null;
      
      // IP path: a summary query lists candidate networks, the smallest one is chosen, and with
      // doDig a second query fetches that network's details.
      if(IP.isIP(subject))
      {
         result = doLookup("whois.arin.net", "- n " + subject);
         if(result == null) return false;
      
         long lBestSize = 0L;
         String ispName = null;
         String ispHandle = null;
         
         // The final response line is never examined.
         for(int i = 0; i < result.length - 1; i++)
         {
            // E.g. "Example Org EX-NET (NET-H) A - B": the text before '(' loses its last word,
            // giving org "Example Org", the handle is "NET-H", and the tokens after ')' are A, -,
            // B.
            int openparen = result[i].lastIndexOf('(');
            int closeparen = result[i].lastIndexOf(')');
            int lastspace = 
               (openparen > 0 && closeparen >= openparen ? 
                  result[i].substring(0, openparen).trim().lastIndexOf(' ') : 
                  0);
               
            if(lastspace > 0)
            {
               String org = result[i].substring(0, lastspace).trim();
               String handle = result[i].substring(openparen + 1, closeparen);
               
               StringTokenizer st = new StringTokenizer(result[i].substring(closeparen + 1).trim());
               long lStart, lEnd;
               long lSize = 0L;
               
               // The range needs start, separator and end tokens; the middle token is skipped
               // without being checked.
               if(st.countTokens() >= 3)
               {
                  lStart = IpRegionRegistry.parseIp(st.nextToken());
                  st.nextToken();
                  lEnd = IpRegionRegistry.parseIp(st.nextToken());
                
                  // The size is end - start + 1; a non-positive start or a reversed range gives 0,
                  // which is ignored.
                  if(lStart > 0L && lEnd >= lStart)
                     lSize = lEnd - lStart + 1;
                  else
                     lSize = 0L;
               }
               
               // The smallest range wins, e.g. sizes 65536 then 256 keep 256.
               if(lSize > 0L && (lBestSize == 0L || lSize < lBestSize))
               {
                  ispName = org;
                  ispHandle = handle;
                  lBestSize = lSize;
               }
            }
         }
         
         if(doDig && ispHandle != null)
         {
            // The detail lines replace the summary as m_lines and supply the location; if this
            // query fails, m_lines ends null while m_isp still holds the name.
            result = doLookup("whois.arin.net", "n ! " + ispHandle);
            if(result != null)
               m_location = getArinGEO(result);
         }
         
         m_lines = result;
         // The ISP name comes from the chosen summary line, not from an OrgName field.
         m_isp = ispName;
         
         return true;
      }
      
      // Non-IP subjects get a single detail query with the "! " prefix and no ISP name.
      result = doLookup("whois.arin.net", "! " + subject);
      if(result == null) return false;
         
      m_location = getArinGEO(result);
      m_lines = result;
      m_isp = null;
      
      return true;
   }
   
   
   private static String getArinISPDesc(String lines[])
   {
      return findLine(lines, "OrgName");
   }
   
   
   private static String[] parseArinAddress(String lines[])
   {
      MyVector v = new MyVector();
      String city = null; 
      String state = null;
      String postal = null, country = null;
      
      // Labels are matched case-sensitively at the start of untrimmed lines, and a later match
      // overwrites an earlier one.
      for(int i = 0; lines != null && i < lines.length; i++)
      {
         if(lines[i].startsWith("Country:"))         
            country = lines[i].substring(9).trim();
         else if(lines[i].startsWith("City:"))         
            city = lines[i].substring(5).trim();         
         else if(lines[i].startsWith("StateProv:"))         
            state = lines[i].substring(10).trim();         
         else if(lines[i].startsWith("PostalCode:"))         
            postal = lines[i].substring(11).trim();         
      }
      
      // The output order is country, then "city-state" when both are known, then postal code with
      // city and state. E.g. US, Springfield, IL, 62701 gives {"US", "Springfield-IL", "62701
      // Springfield, IL"}.
      if(country != null)
         v.addElement(country);
      
      if(city != null && state != null)
         v.addElement(city + "-" + state);
      
      if(postal != null)
         v.addElement("" + postal + " " +
            (city != null ? city + (state != null ? ", " + state : "") : ""));
      
      return v.toStrings();
   }
   
   
   private static GeoObject getArinGEO(String lines[])
   {
      String state = findLine(lines, "StateProv");
      String city = findLine(lines, "City");
      String country = findLine(lines, "Country");
      
      if(state != null && city != null)
      {
         // E.g. "springfield-il"; a known city-state pair beats every other key.
         String key = city.toLowerCase() + "-" + state.toLowerCase();
         if(PlaceLookup.containsPlace(key))
            return PlaceLookup.getPlace(key);
      }
      
      String postal = findLine(lines, "PostalCode");
      
      // parseInt only tests that the postal code is numeric. A null or non-numeric code, or a null
      // country, throws, and the exception is swallowed so the checks below still run.
      try
      {
         String desc = CountryCodes.getCountryName("us");
         
         if(city != null)
            desc = city + ", " + desc;
         
         Integer.parseInt(postal);
         
         if(country.equals("US"))
            return new GeoObject(null, postal, desc);
      }
      catch(Exception ignore){}
      
      // Next "country-city" is tried, e.g. "de-berlin", and finally the bare country code.
      if(country != null && city != null)
      {
         String key = country.toLowerCase() + "-" + city.toLowerCase();
         if(PlaceLookup.containsPlace(key))
            return PlaceLookup.getPlace(key);
      }
      
      if(country != null && PlaceLookup.containsPlace(country.toLowerCase()))
      {
         return PlaceLookup.getPlace(country.toLowerCase());
      }
      
      return null;
   }
   
   
   private static GeoObject getOtherGEO(String lines[])
   {
      String country = findLine(lines, "country");
      if(country != null) country = country.toLowerCase();

      if(country != null)
      {
         country = country.toLowerCase();
         
         // "gb" is renamed to "uk" before any keys are built from it.
         if(country.equals("gb"))
            country = "uk";
         
         String desc = findLine(lines, "descr");
         if(desc != null)
         {
            // Only the first descr line is used, split on newline, semicolon, comma and space.
            // Each word is tried as "country-word", so "de" with "Berlin, Germany" tries
            // "de-berlin" and then "de-germany".
            StringTokenizer st = new StringTokenizer(desc, "\n;, ");
            String city = null;
            
            while(st.hasMoreTokens())
            {
               city = st.nextToken().trim();
               
               if(city != null)
               {
                  city = country + "-" + city.toLowerCase();
                  
                  if(PlaceLookup.containsPlace(city))
                     return PlaceLookup.getPlace(city);
               }
            }
         }
         
         // Next the first address line is tried whole, lowercased, as "country-line".
         desc = findLine(lines, "address");
         if(desc != null)
         {
            StringTokenizer st = new StringTokenizer(desc, "\n");
            String city = null;
            
            while(st.hasMoreTokens())
            {
               city = st.nextToken().toLowerCase().trim();
               city = country + "-" + city;
               
               if(PlaceLookup.containsPlace(city))
                  return PlaceLookup.getPlace(city);
            }
         }
      }
      
      // The bare country is the last resort.
      if(country != null && PlaceLookup.containsPlace(country))
         return PlaceLookup.getPlace(country);
      
      return null;
   }
   
   
   /**
    * Reusable whois lookup routine.
    */
   private static String[] doLookup(String serv, String obj)
   {
      Socket s = null;
      DataInputStream in = null;
      OutputStream out = null;
      
      try
      {
         Vector v = new Vector();
      
         // Whois runs on TCP port 43; the 5 second timeout applies to each blocking read, so a
         // stalled server ends the lookup.
         s = new Socket(serv, 43);
         s.setSoTimeout(5000);
         
         in = new DataInputStream(s.getInputStream());
         out = s.getOutputStream();
         
         // The query ends with CRLF, and the response is read until the server closes the
         // connection.
         out.write((obj + "\r\n").getBytes());
         
         String line = null;
         while((line = in.readLine()) != null)
            v.addElement(line);
         
         return toStrings(v);
      }
      catch(Exception e)
      {
         // Any failure, including a timeout partway through the response, discards the lines read
         // so far and returns null.
         System.out.println("BAD - serv: " + serv + 
            "\tobj: " + obj);
         e.printStackTrace();
         return null;
      }
      finally
      {
         // Each close is guarded separately, so an earlier failure that left a stream null does
         // not skip the other closes.
         try{s.close();}catch(Exception ignore){}
         try{in.close();}catch(Exception ignore){}
         try{out.close();}catch(Exception ignore){}
      }
   }
   
   
   private static String[] toStrings(Vector v)
   {
      String s[] = new String[v.size()];
      for(int i = 0; i < s.length; i++)
         s[i] = (String)v.elementAt(i);
         
      return s;
   }
   
   
   /**
    * Map the RIR index to the thread array space
    */
   static int rirToThreadIndex(int rirIndexWWhoisServer)
   {
      // Codes are shifted down by one and clamped: rir 1 uses slot 0, 6 uses 5, 9 is clamped to 5,
      // and -1 and 0 fall to 0. Codes that clamp share one slot and therefore one running lookup.
      rirIndexWWhoisServer -= 1;
	   
      if(rirIndexWWhoisServer < 0) return 0;
      if(rirIndexWWhoisServer >= g_thWhois.length) return g_thWhois.length - 1;
      
      return rirIndexWWhoisServer;
   }
   
   
   /**
    * Told of each finished lookup (see <code>addListener</code>).
    */
   public interface Listener
   {
      /**
       * @param key IP or RIR-code-plus-handle for non-IP-keyed lookups
       */
      public void netWhoisUpdate(String key, NetWhois whois);
   }
   
   
   /**
    * Runs one queued lookup against a registry; the scheduler keeps at most
    * one per RIR in <code>g_thWhois</code> and this frees the slot when done.
    */
   static class WhoisLookupThread extends Thread
   {
      private String m_subject;
      private int m_rir;
      
      WhoisLookupThread(String subject, int rir)
      {
         super("VR-Whois-" + rir + "-" + subject);
         m_subject = subject;
         m_rir = rir;
         // A daemon thread, so a hung query does not keep the JVM running; it starts itself, so
         // constructing it is enough to launch the lookup.
         setDaemon(true);
         start();
      }
      
      public void run()
      {
         try
         {
            new NetWhois(m_subject, m_rir);//adds the result itself
         }
         catch(Throwable t)
         {
            t.printStackTrace();
            
            synchronized(g_pending)//drop the request rather than retry it forever
            {
               g_pending.removeElement(IP.isIP(m_subject) ? m_subject : "" + m_rir + m_subject);
            }
         }
         finally
         {
            //the scheduler stores this thread under g_pending's lock
            synchronized(g_pending)
            {
               // The slot is cleared only while it still holds this thread, so a slot already
               // reused for a newer lookup is left alone.
               if(g_thWhois[rirToThreadIndex(m_rir)] == this)
                  g_thWhois[rirToThreadIndex(m_rir)] = null;
            }
         }
      }
   }
}
