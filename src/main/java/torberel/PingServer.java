package torberel;

import com.pelvetro.util.IMyTimer;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyTimer;
import com.pelvetro.util.PlatformInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Queues ping requests and dispatches them to the native ping engine process or to agents.
 */
public class PingServer implements Runnable, IMyTimer
{
	/**
	 * Single shared instance; every static entry point delegates to it.
	 */
	private static PingServer sharedInstance = new PingServer();
	
	public static boolean traceEnabled = false;
	public static boolean pingEnabled = false;
	
	private Vector pendingRequests = new Vector();
	/**
	 * Keys are Integer((int) getID()), matching the "id" field parsed from engine replies.
	 */
	private Hashtable activeRequests = new Hashtable(); // Integer pingId -> PingRequest
	private Thread pingThread;
	private PrintStream engineWriter;
	private Process engineProcess;
	private MyTimer idleTimer;
	public static long responseCount = 0;
	public static boolean responseBatchFlag = false;
	private boolean stopped = false;
	
	private PingServer()
	{
	}
	
	/**
	 * Waits until the given route has no active requests left or <code>maxMillisToWait</code>
	 * has passed, then cancels the route's remaining requests.
	 * @param parent the one whose pending <code>PingRequests</code> are going to be waited on (or cancelled)
	 * @param maxMillisToWait maximum time to wait
	 */
	private void waitForRoute(TraceRoute parent, long maxMillisToWait)
	{
		final long startTime = System.currentTimeMillis();
		
		// busy-wait
		while (hasPendingFor(parent) && System.currentTimeMillis() - startTime < maxMillisToWait) {
			try {Thread.sleep(250);} catch (Exception e) {}			
		}
		
		// Cancelling drops what remains, so late replies for this route find no request and are
		// discarded.
		cancelRoute(parent);
	}
	
	/**
	 * Adds a given PingRequest to this engine's pending requests queue.
	 */
	private void enqueue(PingRequest pr)
	{
		synchronized (this) {
			// Must run before the add, because a restart replaces pendingRequests and would lose a
			// request queued earlier.
			ensureStarted();
			pendingRequests.addElement(pr);
		}
		
		dispatchPending();
	}
	
	/**
	 * Returns <code>true</code> if the parent argument still has an active request
	 * waiting for a response from this engine.
	 */
	private synchronized boolean hasPendingFor(TraceRoute tr)
	{
		for (Enumeration e = activeRequests.elements(); e.hasMoreElements();) {
			if (tr == ((PingRequest) e.nextElement()).getParent()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Starts the idle timer that shuts the engine down when no requests are active.
	 */
	private synchronized void startIdleTimer()
	{
		// Starts only when nothing is active and no timer is already running; the engine stops
		// after 10 s idle.
		if (activeRequests.size() == 0 && idleTimer == null) {
			final long PING_SERVER_SHUTDOWN_IDLE_MILLIS = 10000;
			idleTimer = new MyTimer(this, PING_SERVER_SHUTDOWN_IDLE_MILLIS, "VR-PingServerAutoShutdownTimer");
		}
	}
	
	/**
	 * Stops the idle timer and starts the ping server thread if it is not running.
	 */
	private synchronized void ensureStarted()
	{
		// Killing the timer first keeps an idle expiry from stopping the engine while a new
		// request is queued.
		stopIdleTimer();

		if (pingThread == null) {
			pendingRequests = new Vector();
			activeRequests = new Hashtable();
			stopped = false;
			pingThread = new Thread(this, "VR-PingServer");
			pingThread.setDaemon(true);
			pingThread.start();
		}
	}
	
	/**
	 * Removes pending and active PingRequests of the given route.
	 */
	private synchronized void cancelRoute(TraceRoute parent)
	{
		// Iterates backwards so removeElementAt does not skip the element that shifts into index
		// i.
		for (int i = pendingRequests.size() - 1; i >= 0; i--) {
			if (parent == ((PingRequest) pendingRequests.elementAt(i)).getParent()) {
				pendingRequests.removeElementAt(i);
			}
		}
		
		// Builds a new table rather than removing entries while enumerating the old one.
		Hashtable htNewActiveRequests = new Hashtable();
		
		for (Enumeration e = activeRequests.keys(); e.hasMoreElements();) {
			Object oKey = e.nextElement();
			PingRequest pr = (PingRequest) activeRequests.get(oKey);
			
			if (parent != pr.getParent())
				htNewActiveRequests.put(oKey, pr);
		}
		
		activeRequests = htNewActiveRequests;
		
		startIdleTimer();
	}
	
	/**
	 * Kills the ping engine.
	 * This method throws away waiting parent requests.
	 */
	private synchronized void stopEngine()
	{
		stopIdleTimer();

		try {engineProcess.destroy();} catch (Exception e) {}
		
		engineProcess = null;
		engineWriter = null;
		pingThread = null;
		// pingThread is null again, so the next enqueue starts a fresh thread with empty queues.
		stopped = true; // stops the pending queue dispatch loop
	}
	
	private static String engineExecutableName()
	{
	    // A "vrping1.default" file in the exe directory overrides the platform-specific name.
	    if ((new File(Boot.exeDir(), "vrping1.default")).exists())
	        return "vrping1.default";
	    
		String sPlatformID = PlatformInfo.getPlatformSuffix();

		if (sPlatformID == null) {
			System.out.println("ERROR: MyRoute ping engine unable to initialize, OS=" + sPlatformID + " is not supported");
			return null;
		}

		return "vrping1" + sPlatformID;
	}
	
	/**
	 * Clears all pending and active ping requests for the given parent, or simply kills 
	 * the ping engine. The ping engine process is killed immediately.
	 * @param parent if null, stops the engine immediately instead
	 */
	static public void stopForRoute(TraceRoute parent)
	{
		// A null parent stops the engine for everyone.
		if (null != parent) {
			sharedInstance.cancelRoute(parent);
		}
		else {
			sharedInstance.stopEngine();
		}
	}
	
	private void stopIdleTimer()
	{
		if (null != idleTimer) {
			try {
				idleTimer.kill();
			}
			catch (Exception e) {
			}
			
			idleTimer = null;
		}
	}
	
	/**
	 * Processes a line of ping engine output.
	 */
	public static void receiveLine(String s)
	{
		sharedInstance.processEngineOutput(s);
	}
	
	/**
	 * Handles a response line from the ping engine.
	 */
	private void processEngineOutput(String line)
	{
		if (traceEnabled) {
			System.out.println(System.currentTimeMillis() + " PSI: " + line);
		}

		if (line.startsWith("E ")) {
			System.out.println("ERROR: MyRoute, ping engine responded with error=" + line.substring(2));
		} else if (line.startsWith("P ")) {
			if (line.length() > 2) // strip the "P " prefix
				line = line.substring(2);

			// A missing or non-numeric field stays -1. An id of -1 matches no request, so the
			// reply is dropped.
			int ms = -1, ttl = -1, res = -1, id = -1;
			String ip = extractField(line, "ip");

			try {
				id = Integer.parseInt(extractField(line, "id"));
			} catch (Exception e) {
			}

			try {
				ms = Integer.parseInt(extractField(line, "ms"));
			} catch (Exception e) {
			}

			try {
				ttl = Integer.parseInt(extractField(line, "ttl"));
			} catch (Exception e) {
			}

			try {
				res = Integer.parseInt(extractField(line, "res"));
			} catch (Exception e) {
			}

			Integer pingId = new Integer(id);
			PingRequest pr = (PingRequest) activeRequests.get(pingId);
			PingReply pingReply = new PingReply(pr, res, ip, ms, ttl);

			if (pr != null) {
				synchronized (this) {
					// Removed before the parent is notified, so hasPendingFor no longer counts it.
					// notifyParent runs outside the lock.
					activeRequests.remove(pingId);
				}

				pr.notifyParent(pingReply);				
			}
		} else if (line.startsWith("I ")) {
			// Info message, ignored
		} else {
			System.out.println("PS?: " + line);
		}
	}

	private String extractField(String line, String key)
	{
		for (StringTokenizer st = new StringTokenizer(line, ","); st.hasMoreTokens();) {
			StringTokenizer stNV = new StringTokenizer(st.nextToken(), "=");

			// Fields without exactly one name and one value, such as "ms=", are skipped.
			if (stNV.countTokens() == 2) {
				String name = stNV.nextToken();
				
				if (name.equals(key))
					return stNV.nextToken();
			}
		}
		
		return null;
	}

	/**
	 * Queues a ping request; the reply is delivered to the request's parent.
	 */
	static public void submitPing(PingRequest pr)
	{
		sharedInstance.enqueue(pr);
	}
	
	private void dispatchPending()
	{
		// Engine-bound lines are collected under the lock and written after it is released.
		final Vector vTerminalPingRequests = new Vector(); // goes to terminal interface
		PingRequest pr;
		
		synchronized (this) {
			while (! stopped && pendingRequests.size() > 0) {
				pr = (PingRequest) pendingRequests.elementAt(0);
				pendingRequests.removeElementAt(0);
				activeRequests.put(new Integer((int) pr.getID()), pr);
	
				String sFixedInstanceId = pr.getAgentInstanceId();
				
				if (sFixedInstanceId == null) {
					vTerminalPingRequests.add(pr.toString()); // route-ping
				}
				else if (sFixedInstanceId.startsWith("fixed-")) {
					final FixedAgent fixedPing = Boot.getFixedAgentList().getAgent(sFixedInstanceId);
					if (fixedPing != null) {
						fixedPing.doPing(pr.toString());
					}
					else {
						// An unknown agent gets no reply, so the request is dropped rather than
						// left holding its route in waitForRoute.
						activeRequests.remove(new Integer((int) pr.getID()));
					}
				}
				else {
					AgentInstance ai = Boot.getAgentRegistry().getInstance(sFixedInstanceId);
					
					if (ai != null && ai.isLoggedOn()) {
						ai.addInstanceTest(new AgentTestPing(pr.getIP(), 0 /*step*/, pr.getSize(), pr.getTimeout(), pr.getTTL(), pr.getID()));
					}
					else {
						activeRequests.remove(new Integer((int) pr.getID()));
					}
				}
			}
		}
		
		try {
			String as[] = (String[]) MiscUtil.vectorToArray(vTerminalPingRequests, String.class);
			
			for (int i = 0; i < as.length; i++) {
				String sPing = as[i];
				if (traceEnabled)
					System.out.println("PSO: " + sPing);
				sendToEngine(sPing);
			}
			
			if (engineWriter != null)
				engineWriter.flush();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Waits for the ping engine to start and reads its responses.
	 */
	public void run()
	{
		String sEngineExecutableName = engineExecutableName();

		try {
			// Sends whatever was queued at start, which launches the engine through sendToEngine.
			dispatchPending();
			
			while (engineWriter == null) {
				try {
					Thread.sleep(500);
				} catch (Exception ex) {
				}
			}

			if (engineProcess != null) {
				DataInputStream dis = new DataInputStream(engineProcess.getInputStream());
				String sLine;

				while (null != (sLine = dis.readLine())) {
					processEngineOutput(sLine);
					
					responseCount++;
					
					// Set once per 500 responses, at counts 400, 900, 1400 and so on; it is never
					// cleared here.
					if (responseCount % 500 == 400)
						responseBatchFlag = true;
					
					// start the idle shutdown timer once no requests are active
					startIdleTimer();
				}
			}

		} catch (Exception e) {
			String sErr = "ERROR '" + e + "' running '" + sEngineExecutableName + "'";
			System.out.println("ERROR: MyRoute - " + sErr);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a request line to the ping engine, starting the engine if needed.
	 */
	private void sendToEngine(String sPing)
	{
		synchronized (this) {
		// The engine process is started lazily on the first line sent.
		if (engineWriter == null) {
			String sEngineExecutableName = engineExecutableName();
			
			try {
				engineProcess = Boot.startProcess(new String[]{new File(Boot.exeDir(), sEngineExecutableName).toString()});
				engineWriter = new PrintStream(engineProcess.getOutputStream()); 
			}
			catch (Exception pem) {
				String sErr = "ERROR '" + pem + "' running '" + sEngineExecutableName + "'";
				System.out.println("ERROR: MyRoute - " + sErr);
			}
		}
		}

		if (traceEnabled)
			System.out.println(System.currentTimeMillis() + " PSO: " + sPing);
		
		engineWriter.println(sPing);
	}
	
	/**
	 * Executed in the MyTimer thread when the idle period has passed.
	 */
	public synchronized void timerExpired(MyTimer timer)
	{
		// ensureStarted nulls idleTimer, so an expiry arriving after a new request has come in
		// leaves the engine running.
		if (idleTimer != null) // no new ping request has come in, tear down idle ping server
			stopEngine();
	}
	
	public static void awaitRoute(TraceRoute parent, long maxMillisToWait, Integer geoiqAgentId)
	{
		sharedInstance.waitForRoute(parent, maxMillisToWait);
	}
}
