/*
 * Sends ping requests to a remote fixed agent over HTTP and feeds its replies to PingServer.
 * fromString builds an agent from one comma-separated line. doPing queues a request and starts a
 * worker thread if none is running. The worker drains the queue in batches, waits so that posts
 * are at least THROTTLEMS apart, and posts each batch.
 */
package torberel;

import com.pelvetro.util.MyVector;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class FixedAgent 
    implements Runnable
{
    private static final int THROTTLEMS = 5000;
    public static final String FIXED_AGENT_ID_PREFIX = "fixed-";

    public String url;

    // capabilities
    private boolean m_bIPV6 = false;
    /**
     * A bitmask parsed from hex in which bit n marks edition n. For example, "ff" sets editions 0
     * to 7.
     */
    private int m_editions;

    // data
    private String m_fixedAgentId;
    private String m_friendlyName;
    
    /**
     * Pending ping requests. The list is also the lock that guards m_thread, which keeps the start
     * and stop of the worker in step.
     */
    private MyVector m_pinglist = new MyVector();
    private Thread m_thread;

    private FixedAgent() {
    }

    
    public boolean isEditionOK(int nEdition) {
        if ((m_editions & (1<<nEdition)) != 0) {
            return true;
        }
        return false;
    }

    public boolean isIPV6Capable() {
        return m_bIPV6;
    }

    public String getFriendlyName() {
        return m_friendlyName;
    }

    public String getFixedAgentId() {
        return m_fixedAgentId;
    }


    /**
     * doPing
     */
    public void doPing(String ping) {
        synchronized (m_pinglist) {
            m_pinglist.addElement(ping);
            // Because the check happens under the queue lock, a ping added while the worker is
            // shutting down either gets drained by it or starts a new thread.
            startThread();
        }
    }


	/**
	 * startThread
	 */
	private void startThread() {
		if (m_thread == null) {
			m_thread = new Thread(this, "VR-Exiting-"+hashCode());
			m_thread.start();
		}
	}
	
	

	/**
	 * run
	 */
	public void run() {

		String abIpData[];
		long nThrottle = 0;

		for ( ;; ) {

			abIpData = null;

			synchronized (m_pinglist) {
				if (m_pinglist.size() == 0) {
					// Clearing m_thread while still holding the lock lets the next doPing start a
					// fresh worker.
					m_thread = null;
					break;
				}
				abIpData = m_pinglist.toStrings();
				// The batch is taken out before posting, so if the post fails those pings are
				// dropped.
				m_pinglist.removeAllElements();
			}

			if (abIpData == null) {
				continue;
			}

			// throttle
			while (System.currentTimeMillis() < nThrottle+THROTTLEMS) {
				try { Thread.sleep(200); } catch (Exception ex) { }
			}

            StringBuffer buf = new StringBuffer();
			try {
				nThrottle = System.currentTimeMillis();

				// post the pings to the agent
				URL url = new URL(this.url);
                DataInputStream in;
                // The path is resolved against the agent's base URL, so any path in url is
                // replaced.
                URLConnection urlConn = new URL(url, "/fixedagent/ping").openConnection();
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
				for (int i=0; i<abIpData.length; i++) {
					// One ping per line in the request body.
					buf.append(abIpData[i]+"\n");
				}
                String ss = buf.toString();
				urlConn.setRequestProperty( "Content-Length", ""+ss.length());
				OutputStream os = urlConn.getOutputStream();
				os.write(ss.getBytes());
                os.flush();

				// receive the ping data into the visual route
				in = new DataInputStream(urlConn.getInputStream());
				while ((ss = in.readLine()) != null) 
                {
					if (!ss.equals("ERROR")) {
						// Each reply line except "ERROR" is passed on with a "P " prefix.
						PingServer.receiveLine("P "+ss);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (IllegalAccessError ex) {
				System.out.println("Incompatible classes!");
			}
		}

		m_thread = null;
	}
	
	

	/**
	 * fromString 
	 */
	public static FixedAgent fromString(String input) {
        try {
            FixedAgent fa = new FixedAgent();
            StringTokenizer st = new StringTokenizer(input, ",");
            // Expected line: id, URL, friendly name, hex edition mask, and an IPv6 flag. A missing
            // field throws inside the try and gives null. The id gets FIXED_AGENT_ID_PREFIX, and
            // only the exact flag "y" turns IPv6 on.
            fa.m_fixedAgentId = FIXED_AGENT_ID_PREFIX+st.nextToken();
            fa.url = st.nextToken();
            fa.m_friendlyName = st.nextToken();
            fa.m_editions = Integer.parseInt(st.nextToken().toLowerCase(), 16);

            // now read the capabilities
            fa.m_bIPV6 = "y".equals(st.nextToken());
			return fa;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
	}

	    
}
