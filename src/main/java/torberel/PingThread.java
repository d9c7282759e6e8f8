/*
 * Sends one PingRequest, with the constructor choosing between this thread and PingServer.
 */
package torberel;

import com.pelvetro.util.PlatformInfo;

public class PingThread extends Thread
{
  private static boolean m_bOSIsWindows=PlatformInfo.isWindows();

  private IPingResponse m_tr;
  private PingRequest m_req;

  public PingThread (IPingResponse tr,PingRequest req)
  {
    super("route-traceroute-ping-"+new Object().hashCode());
    m_tr=tr;
    m_req=req;

    String uid;
    if (m_bOSIsWindows) {
    	uid = m_req.getAgentInstanceId();
    }
    else {
     uid = "0";
    }

	// Only a Windows request without an agent instance ID starts this thread, whose run pings
	// through PingEngine and hands the reply to m_tr; in every other case the request goes to
	// PingServer with m_tr as parent.
	if (m_bOSIsWindows && uid == null) {
		start();
	} else {
		m_req.setParent(m_tr);
		PingServer.submitPing(m_req);
	}
  }

  public void run ()
  {
    PingReply reply=PingEngine.ping(m_req);
    m_tr.pingResponse(reply);
  }
}
