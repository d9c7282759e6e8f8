/*
 * Builds a map of FixedAgent entries keyed by fixed agent id, taken from a downloaded list or,
 * when the download fails, from a local cache file. load() fetches the bytes over HTTP, caches an
 * accepted download, decodes it with SimpleCipher and parses one agent per line. The new map
 * replaces the old one only after parsing, and the main panel, if present, then reloads its list.
 * The lookup methods read whichever map the last successful load() installed, which starts empty.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.SimpleCipher;
import com.pelvetro.util.MyVector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FixedAgentList {
	private static final File cacheFile = new File(Boot.saveDir(), "ftcache.bin");

	private Hashtable agents = new Hashtable();

	public void load() {
		byte[] data = null;

		if(data == null) {
			InputStream in = null;
			
			try {
				// The URL embeds the version code divided by 10000 with integer division, so
				// versions sharing that quotient fetch the same file.
				URLConnection con = new URL("http://www.vendor.example/clientconfig/fixedagents" + (Boot.versionCode() / 10000) + ".bin").openConnection();
				con.setDoInput(true);
				
				int length = con.getContentLength();
				in = con.getInputStream();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while((n = in.read(buf)) != -1) bout.write(buf, 0, n);
				byte[] newData = bout.toByteArray();
				
				// A body more than two bytes short of the reported length is dropped, e.g. length
				// 1000 rejects 997 bytes but accepts 998; an unknown length (-1) accepts any body.
				if(newData.length < (length-2)) { /* no action */ }
				else data = newData;
			} catch(Exception e) {
				System.out.println("Unable to download fixed agent list (error=" + e + ")");
			} finally {
				try {
					// If opening failed, in is null and the resulting exception is absorbed with
					// any close error.
					in.close();
				} catch(Exception e) {}
			}
			
			if(data != null) {
				FileStore.store(cacheFile.toString(), data);
			}
		}
		
		// Reached when the download failed or was rejected; a cached copy from an earlier run, if
		// any, is used.
		if(data == null) {
			// Do a cache fetch
			data = FileStore.load(cacheFile.toString());
		}

		// Try to decode data, assuming it's been encrypted
		if(data != null) {
			String d = null;
			
			try {
				// A decoding failure leaves d null, so the existing agent map stays unchanged.
				d = new String(SimpleCipher.dec(data));
			} catch(Exception e) {}
			
			if(d != null) {
				// Treat string as list of fixed agents
				Hashtable h = new Hashtable();
				// Consecutive CR/LF delimiters collapse, so blank lines vanish; lines fromString
				// rejects are skipped, and a later line with the same id overwrites an earlier
				// one.
				StringTokenizer st = new StringTokenizer(d, "\r\n");
				
				while(st.hasMoreTokens()) {
					FixedAgent a = FixedAgent.fromString(st.nextToken());
					
					if(a != null) {
						System.out.println(a.url);
						h.put(a.getFixedAgentId(), a);
					}
				}

				this.agents = h;
				LicensedTestPanel ltp = Boot.mainPanel();
				if(ltp != null) ltp.reloadAgentList();
			}
		}
	}

	public FixedAgent getAgent(String id) {
		return (FixedAgent)agents.get(id);
	}

	public boolean hasIPV6Agent() {
		Enumeration el = agents.elements();

		while(el.hasMoreElements()) {
			FixedAgent fa = (FixedAgent)el.nextElement();
			if(fa.isIPV6Capable()) return true;
		}

		return false;
	}

	public FixedAgent[] getAllAgents() {
		Enumeration el = agents.elements();
		MyVector lv = new MyVector();

		while(el.hasMoreElements()) lv.add(el.nextElement());
		// Order follows Hashtable enumeration, not the order of lines in the file.
		return (FixedAgent[])lv.render(FixedAgent.class);
	}
}
