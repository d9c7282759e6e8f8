/*
 * Maps domain names and handles to whois server records, and builds the query text and redirect
 * lookups for one server. reboot reads the whois server file into records and then the domain file
 * into extra suffix-to-record entries. It builds both tables off to the side and swaps them in
 * under g_lock. Every lookup takes that same lock, so a reader sees either the old set or the new
 * set, never a mix. getDomain trims a name down to the part just above a known suffix, and
 * findByDomain then resolves that suffix to a record.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class DomWhois$DomWhoisRecord {
	private String m_server, m_domain, m_ht, m_doc, m_redir;
	/**
	 * Guards g_dwrDBAll and g_htDBDomain, which reboot replaces as a pair.
	 */
	private static Object g_lock = new Object();
	
	/**
	 * Every record in whois file order. Handle lookups scan this array, so the first matching
	 * entry in the file wins.
	 */
	private static DomWhois$DomWhoisRecord[] g_dwrDBAll = new DomWhois$DomWhoisRecord[0];
	/**
	 * Maps a domain suffix such as a top-level label to its record. It is filled from the domains
	 * field of the whois file and then from the domains file.
	 */
	private static Hashtable g_htDBDomain = new Hashtable();

    private static final String g_sWhoisFile   = "whois.txt+";
    private static final String g_sDomainFile   = "domains.txt+";
	

    public DomWhois$DomWhoisRecord(String server, String domain, String pt, String lt, String ht, String doc, String nec, String hac, String head, String tail, String rem, String busy, String redir) {
    	m_server = server;
    	m_domain = domain;
    	m_ht = ht;
        m_doc = doc;
        m_redir = redir;
	}
    

     public String getServer() {
       return m_server;
    }
	

	public String getRedirect() {
		return m_redir;
	}

	
	/**
	 * getDomainCommand
	 */
	public String getDomainCommand(String domain) {
		return mapCommand(m_doc, getDomain(domain));
	}
	
	
	public String getRedirectServer(String[] parsed, String domain) {
		String server = getServer();
		// The Internic reply is scanned for the server named after the matching domain entry.
		// Other servers are searched for the line whose key is this record's redirect field.
		if ("whois.internic.net".equals(server)) {
			return getInternicRedirect(parsed, domain);
		} else {
			return getLine(parsed, getRedirect());
		}
	}
	
	
	private String mapCommand(String command, String domain) {
		// Only the first '$' is replaced. For example "-r -T domain $" with "example.com" gives
		// "-r -T domain example.com"; a command with no '$' gets the domain appended after a
		// space.
		int i = command.indexOf('$');
		if (i >= 0) {
			return command.substring(0, i)+domain+command.substring(i+1);
		} else {
			return command+" "+domain;
		}
	}
				
	
	public static String findServerByHandle(String handle) {
		synchronized (g_lock) {
			DomWhois$DomWhoisRecord dwr = findByHandleType(handle);
			return dwr == null ? null : dwr.getServer();
		}
	}
	

	private static DomWhois$DomWhoisRecord findByHandleType(String handle) {
		synchronized (g_lock) {
			for (int i=0; i<g_dwrDBAll.length; i++) {
				DomWhois$DomWhoisRecord dwr = g_dwrDBAll[i];
				// This is a suffix match on the handle, so a handle ending in a record's ht value
				// selects that record.
				if (dwr.m_ht != null && handle.endsWith(dwr.m_ht)) {
					return dwr;
				}
			}
			return null;
		}
	}
	
	
	
	public static DomWhois$DomWhoisRecord findByDomain(String domain) {
		synchronized (g_lock) {
			domain = getDomain(domain);
			DomWhois$DomWhoisRecord dwr;
			// The trimmed name itself is never looked up; the first lookup is its parent. For
			// example "example.com" is tried as "com". The loop stops when no dot is left past the
			// first character and returns null.
			while (domain.indexOf('.') > 0) {
				domain = domain.substring(domain.indexOf('.')+1).toLowerCase();
				dwr = (DomWhois$DomWhoisRecord) g_htDBDomain.get(domain);
				if (dwr != null) {
					return dwr;
				}
			}
			return null;
		}
	}
	
	public static DomWhois$DomWhoisRecord findClosestMatchingServerTo(String handle) {
		synchronized (g_lock) {
			for (int i=0; i<g_dwrDBAll.length; i++) {
				DomWhois$DomWhoisRecord dwr = g_dwrDBAll[i];
				if (dwr.m_ht != null && handle.endsWith(dwr.m_ht)) {
					return dwr;
				}
			}
			return null;
		}
	}
	

	public static String getDomain(String domain) {
		synchronized (g_lock) {
			if (domain.toLowerCase().endsWith(".us")) {
				// .us domains are cut to at most three levels
				return getUSDomain(domain);
			}
			
			String dom = domain;
			dom = "www."+dom;
			
			// walk upwards through the domains, looking for the
			//   one that matches the stored list
			int i;
			while ((i = dom.indexOf('.')) >= 0) {
				dom = dom.substring(i+1);
				if (g_htDBDomain.get(dom.toLowerCase()) != null) {
					return domain;
				} else {
					domain = dom;								
				}
			}
			return domain;
		}
	}
	
	
    private static String getInternicRedirect(String[] response, String domain) {
    	String sDomain = "domain name:";
    	String sWhois = "whois server:";
    	if (response == null || response.length == 0) {
    		return null;
    	}
    	
		for (int j=0; j<response.length; j++) {
    		String

    		line = response[j].toLowerCase().trim();
    		// The line is lowercased before the compare, so a match needs domain to be lowercase
    		// already.
    		if (line.startsWith(sDomain) &&
				line.substring(sDomain.length()).trim().equals(domain))
			{
				// The search starts at the matched domain line and returns the first whois server
				// line at or after it.
				for (int i=j; i<response.length; i++) {
		    		line = response[i].toLowerCase().trim();
		    		if (line.startsWith(sWhois)) {
		       			return line.substring(sWhois.length()).trim();
		    		}
				}
    		}
		}
		return null;
    }



   public static String getLine(String[] response, String sItem) {
       return getLine(response, sItem, 0);    
   }


   /**
    * Gathers the run of consecutive lines that start with "item:" or "item." (case ignored) from
    * index bp onward. It stops at the first line that does not match once a run has begun. For
    * example, item "Registrar" with lines "Registrar: foo", "Registrar: bar", "Other: x" gives
    * "foo\nbar". The values come back lowercased and without outer dots, or null when none are
    * found.
    */
   public static String getLine(String[] response, String sItem, int bp) {
       if (response == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
		boolean bFound = false;
        for (int i=bp; i<response.length; i++) {
    		String line = response[i].toLowerCase().trim();
			if (line.startsWith(sItem.toLowerCase()+":") ||
                line.startsWith(sItem.toLowerCase()+".")) 
            {
                bFound = true;
				// The key plus its separator and one more character are skipped. A line no longer
				// than that still counts as part of the run but adds no value.
				if (line.length() > sItem.length()+2) {
					buf.append(removeDots(line.substring(sItem.length()+2)).trim());
					buf.append("\n");
				}
			}
            else if (bFound) 
            {
                break;
            }
		}
        String s = buf.toString();
        // This drops the trailing newline; an empty buffer means no value was found.
        return s.equals("") ? null : s.substring(0, s.length()-1);
    }
		    

    private static String removeDots(String sItem) {
        // Leading and trailing dots are stripped one at a time until neither end has one, so
        // "..abc." becomes "abc".
        if (sItem.startsWith(".")) {
            sItem = sItem.substring(1);
            return removeDots(sItem);
        } else if (sItem.endsWith(".")) {
            sItem = sItem.substring(0, sItem.length()-1);
            return removeDots(sItem);
        } else {
            return sItem;
        }
    }
			

	// prune off any domains that are longer than 3 levels, e.g.,
	//  www.city.ga.us --> city.ga.us
	private static String getUSDomain(String sDomain) {
		int index = sDomain.length();
		int cnt = 0;
        
		while (index > 0 && cnt++ < 3) {
			index = sDomain.lastIndexOf(".", index-1);
		}
		return sDomain.substring(index+1);
	}



	
	/**
	 * reboot
	 */
	public static synchronized void reboot(String ipdatadir) {
		// Any failure, such as an unreadable file, is printed and the swap is skipped, so the
		// previous tables stay in use.
		try {
			Hashtable htDBDomain = new Hashtable();
			Hashtable htDBName = new Hashtable();
			Vector vDBAll = new Vector();

			// read the whois server file
 			File file = new File(ipdatadir, g_sWhoisFile);
            byte[] bWhois = FileStore.readFile(file.toString());
            String sWhois = MiscUtil.decodeString(bWhois);
			// Entries in the file are separated by ';'; empty ones are skipped.
			String[] sBuf = MiscUtil.substringsBefore(sWhois, ';');
			for (int j=0; j<sBuf.length; j++) {
                
				if (sBuf[j] == null || sBuf[j].length() <= 0) {
					continue;
				}

                processDBLine(htDBDomain, htDBName, vDBAll, sBuf[j]);
			}
			
			// copy the all vector into array
			DomWhois$DomWhoisRecord[] all = (DomWhois$DomWhoisRecord[]) MiscUtil.vectorToArray(vDBAll, DomWhois$DomWhoisRecord.class);
			
			// load the domains --> name
			loadDomainDB(ipdatadir, htDBDomain, all);
			
			// Both tables are published together under the lock that every lookup takes.
			synchronized (g_lock) {
				// atomic assignment of static objects
				g_htDBDomain = htDBDomain;
				g_dwrDBAll = all;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	private static void loadDomainDB(String ipdatadir, Hashtable htDBDomain, DomWhois$DomWhoisRecord[] all) {
		// read the domains file
            File file = new File(ipdatadir, g_sDomainFile);
            byte[] bDomains = FileStore.readFile(file.toString());
            String sDomains = MiscUtil.decodeString(bDomains);
		String[] sBuf = MiscUtil.substringsBefore(sDomains, ';');
		
		// A null split result is treated as an empty file.
		for (int j=0, jsize=sBuf != null ? sBuf.length : 0; j<jsize; j++) {
			if (sBuf[j] == null || sBuf[j].length() <= 0) {
				continue;
			}
			
			processDomainLine(htDBDomain, all, sBuf[j].trim(), j);
		}
	}
	
	
	
	private static boolean processDomainLine(Hashtable htDBDomain, DomWhois$DomWhoisRecord[] allrecs, String s, int nLine) {
		String sThrows1, sThrows2;
		StringTokenizer t = new StringTokenizer(s, ",");
		
		if (t.countTokens() > 0) {
			// field1 is the key stored in the table
			sThrows1 = t.nextToken();
	
			// field2 is the domain to match, defaulting to field1
			if (t.hasMoreTokens()) {
				sThrows2 = t.nextToken();
			} else {
				sThrows2 = sThrows1;
			}
			
			// look for the key whois by switching off domain codes
			String network = sThrows2;
			// Leading labels are dropped from the match name until it equals some record's domain.
			// For example, with a record for "uk", the line "co.uk" maps key "co.uk" to that
			// record. The compare is case-sensitive, and false is returned when no dot is left.
			while (true) {
				for (int k=0; k<allrecs.length; k++) {
					DomWhois$DomWhoisRecord dwrd = allrecs[k];
					if (network.equals(dwrd.m_domain)) {
						htDBDomain.put(sThrows1, dwrd);
						return true;
					}
				}
				if (network.indexOf('.') > 0) {
					network = network.substring(network.indexOf('.')+1);
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}
	
	private static void processDBLine(Hashtable htDBDomain, Hashtable htDBName, Vector vDBAll, String s) {
		String field_server = "whois.internic.net";
		String field_domains= "null";
		String field_pt = null;
		String field_lt = null;
		String field_ht = null;
		String field_doc = "$";
		String field_nec = "$";
		String field_hac = "$";
		String field_head= null;
		String field_tail= null;
		String field_rem = null;
		String field_busy= null;
		String field_redir = null;
		
		// parse the row out
		StringTokenizer t = new StringTokenizer(s, ",");
		// Each comma-separated field is a key=value pair. Fields without '=' and unknown keys are
		// ignored. Fields are applied in order, so an explicit doc, nec or hac is kept only if it
		// comes after pt, because pt overwrites all three.
		while (t.hasMoreTokens()) {
			String field = t.nextToken();
			int k = field.indexOf('=');
			if (k < 0) {
				continue;
			}	
			String value = field.substring(0, k);
			String data = field.substring(k+1);
			
			if (value.equals("server")) {
				field_server = data;
			} else if (value.equals("domains")) {
				field_domains = data;
			} else if (value.equals("pt")) {
				// Besides choosing presets, pt also sets lt, and a later lt field can override it.
				field_pt = data;
				field_lt = data;
				
				if (data.equals("arin")) {
					field_doc = "DO $";
					field_nec = "NE $";
					field_hac = "HA $";
                    field_busy= "Please wait a while and try again!" +
                                "Please wait a few minutes and try again";
				} else if (data.equals("ripe")) {
					field_doc = "-r -T domain $";
					field_nec = "-r -T in $";
					field_hac = "-r $";
                    field_rem = "%";
				} else if (data.equals("raw")) {
					// Do nothing
				} else if (data.equals("lacnic")) {
					field_doc = "";
					field_nec= "";
					field_hac= "";
                    field_rem = "%";
				}
			} else if (value.equals("lt")) {
				field_lt = data;
			} else if (value.equals("ht")) {
				field_ht = data;
			} else if (value.equals("doc")) {
				field_doc = data;
			} else if (value.equals("nec")) {
				field_nec = data;
			} else if (value.equals("hac")) {
				field_hac = data;
			} else if (value.equals("head")) {
				field_head = data;
			} else if (value.equals("tail")) {
				field_tail = data;
			} else if (value.equals("rem")) {
				field_rem = data;
			} else if (value.equals("busy")) {
				field_busy = data;
			} else if (value.equals("redir")) {
				field_redir = data;
			}
		}
		
		// create one record per domain
		t = new StringTokenizer(field_domains, "+");
		while (t.hasMoreTokens()) {
			String sKey = t.nextToken();
			
			DomWhois$DomWhoisRecord dwr = new DomWhois$DomWhoisRecord(field_server, sKey, field_pt, field_lt, field_ht, field_doc, field_nec, field_hac, field_head, field_tail, field_rem, field_busy, field_redir);
			htDBDomain.put(sKey, dwr);
			// This table is keyed by server, so for a multi-domain line the last record made
			// replaces the others.
			htDBName.put(field_server, dwr);
			vDBAll.addElement(dwr);
		}
	}

}
