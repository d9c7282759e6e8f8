package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.IWatchdog;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.Lock;
import com.pelvetro.util.Watchdog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Queries a specific ip on a specific port to get additional information.<br>
 * 
 * USAGE: <br>
 * - call getByIP() to create port info for (ip, protocol, port). <br>
 *  - call getUpdateLevel(). This will start the query if we haven't done it recently.<br>
 *  - call addActionListener(). This will call ActionListener when the query is done.<br>
 *  - when the listener is called, call getConnectedDesc(). This will return the info received.
 */
public class PortInfo implements Runnable,IWatchdog {
	public static final String FTP="ftp";
	public static final String HTTP="http";
	public static final String SMTP="smtp";
	public static final String CITRIX="citrix";
	private static final String [] g_dow={"mon","tue","wed","thu","fri","sat","sun"};
	
	
	private static final int T_FTP=1;
	private static final int T_SMTP=2;

	private static Lock g_lock=new Lock();
	private static Hashtable g_map=new Hashtable();

	private static Hashtable g_pf;	// ports to protocols
	private static Hashtable g_pr;	//protocols to ports

	private String m_ip;
	private UHL m_uhl;

	private Thread m_thread;

	private Vector m_listeners=new Vector();
	private long m_lLastStart=0L;

	private Watchdog m_watchdog=new Watchdog(this,"VR-PortInfo Watchdog");
	private DataInputStream m_dis;

	// Actual test results
	private String m_connectedDesc=null;

	private boolean m_bErrorDesc=false;
	private boolean m_bConnected=false;
	private boolean m_bRefused=false;
	private int m_nTime=-1;
	private int m_nUpdateLevel=1;

	/**
	 * Drops cached instances and port tables; instances callers still hold keep working, and the
	 * tables reload on next use.
	 */
	public static void reboot() {
		synchronized (g_lock) {
			g_map=new Hashtable();
			g_pf=null;
			g_pr=null;
		}
	}

	/**
	 * Get the PortInfo object for the given IP and the protocol and port of the given target,
	 * creating it if it does not exist yet.
	 */
	public static PortInfo getByIP(String sIP,UHL uhl) {
		synchronized (g_lock) {
			// A null IP or target maps to the single "null" entry; kick() never starts a probe for
			// it, so its results stay at their initial values.
			String sKey=((sIP!=null && uhl!=null)?uhl.getProtocol()+"-"+sIP+"-"+uhl.getPort():"null");
			PortInfo pi=(PortInfo)g_map.get(sKey);
			if (pi==null) {
				pi=new PortInfo(sIP,uhl);
				g_map.put(sKey,pi);
			}
			return pi;
		}
	}


	private PortInfo(String sIP,UHL uhl) {
		m_ip=sIP;
		m_uhl=uhl;
		// Since m_lLastStart starts at 0, the first probe starts as soon as the object is created.
		kick();
	}


	/**
	 * Get the description string. This string could be one of a number of things.
	 * 
	 *    If the part of the info query was a banner grab, the banner will be returned here.
	 *    
	 */
	public synchronized String getConnectedDesc() {
		kick();
		return m_connectedDesc;
	}

	/**
	 * Get the connection round trip time, in milliseconds
	 */
	public synchronized int getConnectTime() {
		kick();
		return m_nTime;
	}

	/**
	 * 
	 * @return whether the description is actually an error.
	 */
	public synchronized boolean isDescError() {
		kick();
		return m_bErrorDesc;
	}

	/**
	 * Get whether this host/port is connected.
	 */
	public synchronized boolean didConnect() {
		kick();
		return m_bConnected;
	}

	public synchronized boolean isRefused() {
		kick();
		return m_bRefused;
	}

	public synchronized boolean isPending() {
		kick();
		if (m_thread!=null)
			return true;
		return false;
	}

	/**
	 * Register for an action event when the port info information probe is done.
	 */
	public void addActionListener(ActionListener al) {
		// Duplicates are ignored and listeners are never removed; they are called on the probe
		// thread.
		if (m_listeners.contains(al))
			return;
		m_listeners.add(al);
	}

	/**
	 * Notify the listeners that some info has changed.
	 */
	private void notifyListeners() {
		Enumeration elements=m_listeners.elements();
		ActionEvent ae=new ActionEvent(this,0,"");
		while (elements.hasMoreElements()) {
			((ActionListener)elements.nextElement()).actionPerformed(ae);
		}
	}

	/**
	 * This can be called any time the user needs to refresh a row. 
	 * This method will fork a thread to get the desired description. When that thread completes,
	 * m_nUpdateLevel will be changed, and  m_connectedDesc and  m_bConnected will be set.
	 * 
	 * The caller will know the thread is done when the return value of this method is different from
	 * the last time the method was called.
	 * 
	 * @return an id that becomes different when m_connectedDesc and m_bConnected change.  
	 */
	public synchronized int getUpdateLevel() {
		kick();
		return m_nUpdateLevel;
	}


	private synchronized boolean setState(boolean bConnected,String sConnectedDesc,boolean bErrorDesc) {
		m_bConnected=bConnected;
		m_connectedDesc=sConnectedDesc;
		m_bErrorDesc=bErrorDesc;
		// Each call bumps the level, so several Server: lines in one reply raise it more than
		// once.
		m_nUpdateLevel++;
		return true;
	}

	private void kick() {
		long l=System.currentTimeMillis();
		if (m_ip!=null && m_uhl!=null) {
			// At most one probe at a time, and at most one start per 60 seconds; getters called
			// within that window return the previous results.
			if (m_thread==null && (l-m_lLastStart)>60*1000L) {
				m_thread=new Thread(this,"VR-PortInfo("+m_ip+")");
				m_thread.setDaemon(true);
				m_thread.start();
				m_lLastStart=l;
			}
		}
	}

	public void run() {
		try {
			long l=System.currentTimeMillis();
			
			
			// The constructor connects; a refused connection skips setState, so the update level
			// and the previous description stay unchanged.
			Socket s=new Socket(m_ip,m_uhl.getPort());
			m_bRefused=false;
			String sProtocol=m_uhl.getProtocol().toLowerCase();
			if (sProtocol.equals(HTTP)) {
				setHttpDesc(s);
			}
			else if (sProtocol.equals(FTP))
				set220Line(s,T_FTP);
			else if (sProtocol.equals(SMTP))
				set220Line(s,T_SMTP);
			else if (sProtocol.equals("port"))
				setState(true,ResourceStrings.getString("portinfo#1"),false);
			else if (sProtocol.equals(CITRIX))
				setState(true,ResourceStrings.getString("portinfo#1"),false);
			// Includes the banner or header read, not only the connect.
			m_nTime=(int)(System.currentTimeMillis()-l);
			s.close();
		}
		catch (ConnectException e) {
			m_bRefused=true;
		}
		catch (Exception e) {
			m_bRefused=true;
			setState(false,null,true);
		}
		// Cleared before notifying, so isPending() reads false inside listener callbacks.
		m_thread=null;
		notifyListeners();
	}

	private boolean setHttpDesc(Socket s) {
		boolean bRet=false;
		try {
			PrintStream ps=new PrintStream(s.getOutputStream());
			m_dis=new DataInputStream(s.getInputStream());
			// If the read stalls for 15 seconds, watchdogExpired() closes the stream and the
			// blocked readLine throws, ending the loop.
			m_watchdog.start(15000L);
			
			// HTTP/1.0 without keep-alive lets the server close after the reply, so readLine
			// reaches null; the last Server: header wins.
			ps.print("HEAD / HTTP/1.0\r\n\r\n");
			String sServer="Server: ";
			String sDate="Date: ";
			for (String sLine=null;(sLine=m_dis.readLine())!=null;) {
				if (sLine.startsWith(sServer)) {
					bRet=setState(true,sLine.substring(sServer.length()),false);
				}
				else if (sLine.startsWith(sDate)) {
					
				}
			}
			m_watchdog.stop();
			m_dis.close();
			m_dis=null;
		}
		catch (Exception e) {
			System.out.println(e);
		}
		return bRet;
	}

	private boolean set220Line(Socket s,int nType) {
		boolean bRet=false;
		try {
			m_dis=new DataInputStream(s.getInputStream());
			m_watchdog.start(15000L);
			String sFound=null;
			String sError=null;
			for (String sLine=null;(sLine=m_dis.readLine())!=null;) {
				// FTP needs "220 " with a space, so "220-" continuation lines and other lines are
				// skipped; SMTP accepts any "220" prefix and treats any other first line as an
				// error.
				String sForReal=(nType==T_FTP?"220 ":"220");
				if (sLine.startsWith(sForReal)) {
					// For example, "220 Service ready" gives "Service ready".
					sFound=sLine.substring(sForReal.length()).trim();
					break;
				}
				else if (nType==T_SMTP) {
					sError=sLine;
					break;
				}
			}
			// If the stream ends without a match, no state is set and the update level is
			// unchanged.
			if (sError!=null) {
				bRet=setState(true,sError,true);
			}
			else if (sFound!=null) {
				bRet=setState(true,(nType==T_SMTP?filterSmtpDesc(sFound):sFound),false);
			}
			m_watchdog.stop();
			m_dis.close();
			m_dis=null;
		}
		catch (Exception e) {
		}
		return bRet;
	}

	/**
	 * Runs on the watchdog thread; closing the stream unblocks readLine on the probe thread.
	 */
	public void watchdogExpired() {
		 try {
			 m_dis.close();
			 m_dis=null;
		 }
		 catch (Exception e) {}
	}



	/**
	 * Example: "mx1 Mail Server 3.22 Ready at Mon, ..." loses its first word, then everything from
	 * " ready at ", leaving "Mail Server 3.22".
	 */
	private String filterSmtpDesc(String s) {
		/* If desc is:
		 * 
		 * EACCESS Mail Server 3.22 S834:21 Ready at <day>, <date> <time>, -0800.
		 * 
		 * Modify to:
		 * 
		 * EACCESS Mail Server 3.22 S834:21
		 */
		if (s!=null) {
			int n;
			if ((n=s.indexOf(' '))>0)
				s=s.substring(n+1);
			if ((n=s.toLowerCase().indexOf(" ready at "))>0)
				s=s.substring(0,n);
			if ((n=findDayOfWeek(s))>0)
				s=s.substring(0,n);
			s=MiscUtil.trimChar(MiscUtil.trimChar(s,';'),'.');
		}
		return s;
	}
	
	private int findDayOfWeek(String s) {
		String sLower=s.toLowerCase();
		for (int i=0;i<g_dow.length;i++) {
			// Needs a leading space and a trailing ", ", so "monday" does not match; days are
			// tried in array order, not by position in the text.
			int n=sLower.indexOf(" "+g_dow[i]+", ");
			if (n>=0)
				return n;
		}
		return -1;
	}
	

	public static String toProtocol(int nPort) {
		synchronized (g_lock) {
			loadPortInfo();
			// Keys are the port as a decimal string; null when the port is not listed.
			return (String)g_pf.get(nPort+"");
		}
	}
	
	public static int toPort(String sProtocol) {
		int nPort=0;
		if (sProtocol!=null) {
			if (sProtocol.equals("[port]"))
				sProtocol="port://";
			if (sProtocol.endsWith("://"))
				sProtocol=sProtocol.substring(0,sProtocol.length()-3);
			synchronized (g_lock) {
				loadPortInfo();
				try {
					nPort=Integer.parseInt((String)g_pr.get(sProtocol.toLowerCase()));
				}
				catch (Exception e) {}
			}
		}
		return nPort;
	}
	
	public static String getDefaultProtocol(String sName) {
		StringTokenizer st=new StringTokenizer(sName,".");
		int nPort=toPort(st.nextToken());
		if (nPort>0)
			return toProtocol(nPort);
		return null;
	}
	
	public static String mapProtocol(String sProtocol) {
		int nPort=PortInfo.toPort(sProtocol);
		// Maps an alias to the first name listed for its port, in lower case; an unknown protocol
		// comes back unchanged.
		String sMapped=PortInfo.toProtocol(nPort);
		if (sMapped!=null)
			sProtocol=sMapped.toLowerCase();
		return sProtocol;
	}
	
	private static void loadPortInfo() {
		synchronized (g_lock) {
			// Both tables are built in locals and published together, so callers never see a
			// half-loaded pair.
			if (g_pf==null) {
				Hashtable pf=new Hashtable();
				Hashtable pr=new Hashtable();
				loadPorts(new File(Boot.dataDir(),"ports.txt").toString(),pf,pr);
				// Loaded second, so user entries override data-directory entries with the same
				// port or name.
				loadPorts(new File(Boot.userDir(),"ports.txt").toString(),pf,pr);
				g_pf=pf;
				g_pr=pr;
			}
		}
	}
	
	private static void loadPorts(String sFile,Hashtable pf,Hashtable pr) {
		int nCount=0;
		String [] lines=FileStore.readLines(sFile);
		if (lines!=null) {	
			for (int i=0;i<lines.length;i++) {
				String sLine=lines[i];
				StringTokenizer st=new StringTokenizer(sLine,",");
				// Lines need exactly three comma-separated fields; the third is ignored.
				// "8080,http+web,x" maps "8080" to "http", and "http" and "web" to "8080".
				if (st.countTokens()==3) {
					String sPort=st.nextToken();
					String sProtocol=st.nextToken();
					st=new StringTokenizer(sProtocol,"+");
					String sName=st.nextToken();
					pf.put(sPort.toLowerCase(),sName);
					st=new StringTokenizer(sProtocol,"+");
					while (st.hasMoreTokens()) {
						sName=st.nextToken();
						pr.put(sName.toLowerCase(),sPort);
					}
					nCount++;
				}
			}
		}
		if (nCount>0)
			System.out.println(sFile+" loaded "+"("+nCount+" added)");
	}
}
