/*
 * Looks up a mail exchanger address for a host. The constructor starts an MX query with this
 * object as the callback. mxReply picks the record with the lowest priority number, turns it into
 * an address and stores it in m_response before raising m_bResponse. getResponse polls that flag
 * every 100 ms until it is set or the timeout passes.
 */
package torberel;

import com.pelvetro.dns.DnsReply;
import com.pelvetro.dns.IMXReply;
import com.pelvetro.dns.MX;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class MXLookup implements IMXReply {

	private boolean m_bResponse  = false;
	private String m_response = null;

	public MXLookup(String host) {
		MX m = new MX(host, this);
		m.query();
	}
	
	public String getResponse(long timeout) {
		long t0 = System.currentTimeMillis();
		while (!m_bResponse && System.currentTimeMillis()-t0 < timeout) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		
		// On timeout this returns whatever has been stored so far, which is null if no reply came.
		return "null".equals(m_response)  ? null : m_response;
	}
	
	/**
	 * Each answer is comma-separated as type, priority, host and address; only MX entries count,
	 * and a lower number wins, so 5 replaces 10. A parse failure ends the loop, but the flag is
	 * still set, so getResponse stops waiting.
	 */
	public void mxReply(DnsReply reply, String answer[]) {
		int bestPriority = -1;
		String result = null;
		
		try {
			for (int i=0; i<answer.length; i++) {
				StringTokenizer st = new StringTokenizer(answer[i], ",");
				String type = st.nextToken();
				if (type.equals("MX")) {
					int priority = Integer.parseInt(st.nextToken());
					if (bestPriority < 0 || priority < bestPriority) {
						bestPriority = priority;
						String host = st.nextToken();
						String ip = st.nextToken();
						// An address with '+' after its first character is cut at the '+'; the
						// text "null" makes the address resolve from the host name instead.
						if (ip.indexOf('+') > 0) {
							result = ip.substring(0, ip.indexOf('+'));
						} else if (ip.equals("null")) {
							try {
								result = InetAddress.getByName(host).getHostAddress();
							} catch (Exception e) {
							}
						} else {
							result = ip;
						}
					}
				}
			}
				
		} catch (Exception e) {
		}
		
		m_response = result;
		m_bResponse = true;
	}
}
