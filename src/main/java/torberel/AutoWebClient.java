/*
 * Serves one HTTP connection on its own daemon thread: it reads a request line and headers from
 * the socket, routes each GET or POST path to a handler, and writes back an HTTP/1.0 status line,
 * headers and body. The constructor starts the thread. run opens buffered streams, processRequests
 * loops for as long as the client asks for keep-alive, and run then unregisters from the parent
 * server and closes the socket. Handlers share per-request state in fields: m_enc seeds the u2by
 * encoding used by the trace, params, whois and map-data replies, s_hp and s_ai hold a running
 * trace, and m_pg holds a running ping graph. kill, the watchdog and doStopPoke end long requests
 * by clearing m_bRunning, which every streaming loop checks. All output passes through
 * write(byte[],int), which adds to m_nOutput; sendHeader resets it, so logging and the trace
 * pacing see only body bytes.
 */
package torberel;

import com.pelvetro.crypt.SHA;
import com.pelvetro.geo.LatLon;
import com.pelvetro.io.FileStore;
import com.pelvetro.io.JpegEncoder;
import com.pelvetro.license.LiveUpdater;
import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.util.Base64;
import com.pelvetro.util.IWatchdog;
import com.pelvetro.util.Lock;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyVector;
import com.pelvetro.util.ParameterMap;
import com.pelvetro.util.PlatformInfo;
import com.pelvetro.util.Watchdog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This client thread handles an http connection.
 */
public class AutoWebClient implements Runnable, IWatchdog, Test$TestAction, IPingGrapherResults {
	private     ThreadEx                m_thread;                           // thread that processes this client
	/**
	 * Calls back watchdogExpired, which calls kill; processRequests arms it for 15 s around
	 * reading the request, and doTraceRoute arms it for 240 s around a trace.
	 */
	private     Watchdog                m_watchdog = new Watchdog(this, "VR-AutoWebClient Watchdog");
	private     AutoWebServer           m_web;                              // parent web server
	private     Socket                  m_sock;                             // socket connection to client
	private     PushbackInputStream     m_in;                               // data input stream
	private     OutputStream            m_out;                              // data output stream of bytes
	/**
	 * sendHeader sets this back to zero, so it holds only the body bytes of the current response;
	 * logHit logs it and updateClientGUI measures growth in it.
	 */
	private		int						m_nOutput;							// number of bytes written to client
	private     String                  m_ip = "";                          // client IP address
	/**
	 * Recomputed for every request from the TRACEAUTH cookie through AutoWebAuditing.mapUID; it is
	 * null when the cookie is absent, and /vr refuses to trace in that case.
	 */
	private     String                  m_uid = null;                       // optional user id cookie
	/**
	 * Set by setStatus to the request line, then to the request line with "-> status" appended
	 * once the response is sent; getStatusLine shows it.
	 */
	private     String                  m_status = "";                      // status text for html activities
	/**
	 * Cleared by kill and by an unsupported method; the file copy, graph, rDNS and trace loops
	 * stop when it is false and report 902, and processRequests then leaves its keep-alive loop.
	 */
	private		boolean					m_bRunning = true;					// while true, send output

	/**
	 * The two corners of the last rendered map, set by createMap and read by getLatLonData; until
	 * createMap succeeds both entries are null, so getLatLonData throws and doMapData answers 404.
	 */
	private LatLon[] m_mapCoverage = new LatLon[2];
	private String m_mapFilename;

	/**
	 * Created fresh for each trace and updated by updateClientGUI through s_ai.set; null outside
	 * doTraceRoute.
	 */
	private     AppletInfo              s_ai;                               // information about the applet to be sent fwd
	/**
	 * Non-null only while doTraceRoute runs or until kill clears it; isTracing reports this, and
	 * testAction accepts events only from this runner.
	 */
	private     TraceRoute              s_hp;                               // used to trace
	/**
	 * Starts at -1; streamTrace sets RUN, testAction moves it to WAIT on TEST_END or STOP on
	 * TEST_STOPPED, and streamTrace moves WAIT to STOP once the wait ends or whois is complete.
	 */
	private     int                     m_nTestState = -1;                 	// current state of new server test
	/**
	 * Absolute end of the WAIT state, set by testAction to 30 s after TEST_END.
	 */
	private     long                    m_lTestWaitEnd;                     // time we should stop waiting on test after stop
	private static final  int           TESTSTATE_RUN = 1;                  // run state
	private static final  int           TESTSTATE_WAIT = 2;                 // waiting state
	private static final  int           TESTSTATE_STOP = 3;                 // stop state

    private String                      debug_what = null;                  // what request we are on for debugging
    private String                      debug_rest = null;                  // rest request we are on for debugging
	/**
	 * Measured from m_startTime, which only the constructor sets, so the limit covers the whole
	 * connection including every keep-alive request, not each request alone.
	 */
	private static final long           TIMEOUT = 150*1000;                 // timeout for client requests
	private long                        m_startTime;                        // time this request started
	/**
	 * The first poke past TIMEOUT calls kill; every later poke stops the thread outright.
	 */
	private int							m_nStopPoke = 0;					// how many times the stop function is called

    /**
     * Ping test that drives /graph; kill and the end of run both stop its schedule.
     */
    private PingPlotTest m_pg = null;
	/**
	 * Set once /graph starts streaming; after that doStopPoke leaves the client alone while graph
	 * data keeps arriving within 30 s.
	 */
	private boolean m_bIsGraphing = false;
	/**
	 * Time of the last addGraphData call, read by doStopPoke.
	 */
	private long m_lLastResponse;
	/**
	 * Count of consecutive failed writes in addGraphData; a success resets it and the third
	 * failure in a row calls kill.
	 */
	private int m_nErrors = 0;

	/**
	 * Three-word state for u2by and must be set before any u2by call; the /params, /vr, /md,
	 * /dwhois and /nwhois routes assign a new array before their handler writes, and u2by updates
	 * word 0 as it encodes.
	 */
	private long[]	m_enc = null;
	/**
	 * Taken from the "proto" parameter of a trace; 1 makes errors go out as
	 * "analysis=`c=ff0000`..." lines and other values as "error=..." lines, and it also picks the
	 * message returned by isUserAtMaxTraceLimit.
	 */
	private int m_nProto = 1;

	public static final String PUBLISHED_AGENT_DIR = "/publish";

	//------------------------------------------------------------------------
	/**
	 * Construct new thread to process an http connection.
	 * @param web parent TorbeRel web server.
	 * @param sock socket connection to client.
	 */
	public AutoWebClient(AutoWebServer web, Socket sock) {
		// Every field that run reads is assigned before the thread starts, since run may begin
		// before this constructor returns; the thread name uses m_ip, so the address is read
		// first.
		m_web = web;
		m_sock = sock;
		m_startTime = System.currentTimeMillis();
		m_ip = m_sock.getInetAddress().getHostAddress();
		m_thread = new ThreadEx(this, "VR-AutoWebClient("+m_ip+")");
		// A daemon thread, so open client connections do not keep the JVM running on their own.
		m_thread.setDaemon(true);
		m_thread.start();
	}
	//------------------------------------------------------------------------
	/**
	 * Stop the thread.
	 */
	public void kill() {
		// m_bRunning is cleared first so the streaming loops end at their next check; the trace
		// and the ping schedule are then stopped and dropped. This may run on the watchdog thread,
		// on the thread calling doStopPoke, or inside addGraphData.
		m_bRunning = false;
	    if (s_hp != null) {
            s_hp.stopTest();
	        s_hp = null;
	        s_ai = null;
        }
        if (m_pg != null) {
            m_pg.getSchedule().stop();
            m_pg = null;
	    }

	    // Closing the input makes a blocked read in doReadLine fail, which ends processRequests;
	    // if run has not yet opened m_in, the catch absorbs the null.
	    try {
            m_in.close();
        } catch(Exception e) { }
		// Wakes streamTrace from its wait(lSleep) so a killed trace ends at once rather than after
		// its sleep.
		synchronized(this) {
			notify();
		}
	}
	//------------------------------------------------------------------------
	/**
	 * Check to see how long this request has been running and kill it if it
	 * looks hung.
	 */
	public int doStopPoke() {
	    // While graphing, a client whose last graph response came less than 30 s ago is left alone
	    // and 0 is returned, whatever its total age.
	    if (m_bIsGraphing) {    // in graphing mode, lets give them a little extra time
	        long lElapsed = System.currentTimeMillis() - m_lLastResponse;
            if (lElapsed < 30000) {
                return 0;
            }
        }
		// Returns how many times the client has been poked past TIMEOUT, or 0 if it is still
		// within it; for example, a first poke at 151 s calls kill and returns 1, and a second
		// poke stops the thread and returns 2.
		int nStopPoke = 0;
		if (System.currentTimeMillis() - m_startTime > TIMEOUT) {
			nStopPoke = ++ m_nStopPoke;
			System.out.println("AutoWebClient("+m_ip+") stop #"+nStopPoke);
			if (nStopPoke == 1) {
				kill();
			}
			else {
				// Thread.stop throws ThreadDeath in the client thread; run catches it and still
				// runs its cleanup.
				Thread thread = m_thread;
				if (thread != null) {
                    thread.stop();
                }
			}
		}
		return nStopPoke;
	}
	//------------------------------------------------------------------------
	/**
	 * Function used to get status information about current request for html
	 * activities page.
	 * @return status line.
	 */
	public String getStatusLine() {
		return  (isTracing() ? "*" : " ")+" "+
				m_ip+" "+
				m_status;
	}
	//------------------------------------------------------------------------
	/**
	 * Whether this client is tracing.
	 * @return whether this client is tracing.
	 */
	public boolean isTracing() {
		// True exactly while doTraceRoute holds a TraceRoute in s_hp.
		if (s_hp != null) {
			return true;
		}
		else {
			return false;
		}
	}
	//------------------------------------------------------------------------
	/**
	 * Thread main for connection servicing.
	 */
	public void run() {
		// Registering before any read lets the server list, count and poke this client even while
		// it waits for the request.
		m_web.addClient(this);
		try {
			// The pushback stream lets doReadLine put back the byte it reads after a lone CR.
			m_in = new PushbackInputStream(FileStore.buffered(m_sock.getInputStream()));
			m_out = FileStore.buffered(m_sock.getOutputStream());
            processRequests();
		}
		catch(ThreadDeath td) {
			td.printStackTrace(System.out);
		}
		catch(InterruptedIOException iio) {
		    // keep-alive ended, ignore exception
		}
		catch(SocketException se) {
		    // keep-alive ended, ignore exception
        }
		catch(Exception ex) {
			ex.printStackTrace();
		}
		// m_pg is null unless /graph ran, in which case the catch absorbs the call on null.
		try      {m_pg.getSchedule().stop();} catch(Exception e) {}
		m_web.removeClient(this);
		// Stopping the watchdog keeps it from calling kill on a client that has already been
		// removed.
		m_watchdog.stop();
		MiscUtil.sleepMillis(1000);
		try      {m_sock.close();} catch(Exception e) {}
	}
    //------------------------------------------------------------------------
    /**
     * Process requests from client.
     * @throws IOException
     */
    private void processRequests() throws IOException {
        // Each pass handles one request; the 10 s socket timeout and the 15 s watchdog bound
        // reading the request line and headers, and a timeout ends run quietly through its
        // InterruptedIOException catch.
        int nStatus = 200;
        for(int nRequest=0;;nRequest++) {
            boolean bKeepAlive = false;
            Boot.noOp();
            m_sock.setSoTimeout(10*1000);
            m_watchdog.start(15*1000);
            // reqline is null when the stream ends before any byte; then nothing is written and
            // the loop ends because bKeepAlive stays false.
            String           reqline = doReadLine();
            String[]         headers = readHeader();
            m_watchdog.stop();
            // The user id is remapped from the cookie on every request, so each keep-alive request
            // on a connection can carry a different user.
            m_uid = AutoWebAuditing.mapUID(getCookie(headers, "TRACEAUTH"));
            if (reqline != null) {
                // A bad request line throws IOException through throwHackException, which run
                // treats as the end of the connection.
                validateRequestLine(reqline);
                setStatus(reqline);
                // For "GET /vr?url=a&proto=2 HTTP/1.1" this yields method GET, request "/vr" and
                // params "url=a&proto=2"; a line with fewer than two tokens makes nextToken throw,
                // and run's general catch prints it.
                StringTokenizer st = new StringTokenizer(reqline);
                String          method = st.nextToken().toUpperCase();
                String          request = st.nextToken();
                String          params = "";
                int             nParams = request.indexOf('?');
                if (nParams > 0) {
                    params = request.substring(nParams+1);
                    request = request.substring(0,nParams);
                }
                debug_what = request;
                debug_rest = params;
                ParameterMap    pmParams = new ParameterMap(params, "&");
                // The language set on the thread picks the file that getLangSpecificFile tries
                // first.
                String          sLangParam = pmParams.get("lang");
                if (sLangParam != null) {
                    m_thread.setLang(sLangParam);
                }
                // Keep-alive needs the Connection header to equal "Keep-Alive" exactly, case
                // included.
                bKeepAlive = "Keep-Alive".equals(getHeaderValue(headers,"Connection"));
                int             nPostBytes = -1;
                String          postParams = null;
                ParameterMap    pmPost = null;
                try {
                    // A missing or unparsable Content-Length leaves -1, so no body is read.
                    nPostBytes = Integer.parseInt(getHeaderValue(headers,"Content-Length"));
                }
                catch(Exception e) {}
                // Only bodies of 1 to 127999 bytes are read; POST fields are split on '&' and on
                // newlines, and the raw text is kept for /agent/postresponse.
                if (nPostBytes > 0 && nPostBytes < 128000) {
                    try {
                        postParams = readData(nPostBytes);
                        pmPost = new ParameterMap(postParams, "&\n");
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                // 0 when the client sent no usable If-Modified-Since, which doFile then treats as
                // never matching a real file time.
                long            lastmod = getIfModifiedTime(headers);
                MyVector        xheaders = new MyVector();
                addHeaderValue( xheaders, "Server",         Boot.productAndVersion());
                addHeaderValue( xheaders, "Date",           MiscUtil.formatHttpDate(new Date()));
                // HEAD gets a 200 header with no Content-Length and no body, whatever the path.
                if (method.equals("HEAD")) {
                    nStatus = sendHeader(200, xheaders, -1, "text/html");
                }
                else if (method.equals("GET") || method.equals("POST")) {
                    String          plain = "/vr";
                    String          graph = "/graph";
                    String          quick = "/zzz";
                    boolean         bPost = method.equals("POST");
                    // /vr, /zzz and /graph always close after their response, since they stream
                    // without a Content-Length.
                    bKeepAlive = bKeepAlive && !request.equals(plain) &&
                                               !request.equals(quick) &&
                                               !request.equals(graph);
                    if (bKeepAlive) {
                        addHeaderValue( xheaders, "Connection", "Keep-Alive");
                    }

                    // While Boot.isTrial() is true, every GET and POST gets the doExpired page
                    // instead of being routed.
                    if (Boot.isTrial()) {
                        nStatus = doExpired(xheaders, pmParams);
                    }
                    else {
                        nStatus = doRequest(request, bPost, pmParams, pmPost, postParams, headers, xheaders, lastmod);
                    }
                }
                else {
                    // Any other method gets 403, and clearing m_bRunning closes the connection
                    // even if keep-alive was asked for.
                    nStatus = sendForbidden(xheaders);
					m_bRunning = false;
                }
                // Flushing before the status text and log entry makes sure the response has left
                // the buffered stream.
                flushOutput();
                setStatus(reqline+" -> "+nStatus);
                logHit(reqline,nStatus,getHeaderValue(headers,"Referer"),getHeaderValue(headers,"User-Agent"));
            }
            // Another request is read only when keep-alive was agreed and kill has not run.
            if (!bKeepAlive || !m_bRunning) {	// kill client or do next user input
                break;
            }
        }
    }

    //------------------------------------------------------------------------
    /**
     * Handle a GET or POST request that passed the trial check.
     * @return http response code.
     */
    private int doRequest(String request, boolean bPost, ParameterMap pmParams, ParameterMap pmPost, String postParams,
                          String[] headers, MyVector xheaders, long lastmod) throws IOException {
                    // An ordered chain of path tests in which the first match wins, so order
                    // matters: exact agent routes come before the prefix routes, "/publish" is
                    // matched by prefix, and the bare "/" prefix at the end hands any other path
                    // to doFile.
                    int             nStatus = 200;
                    String          plain = "/vr";
                    String          graph = "/graph";
                    // Agent download, new instance, logon and logoff need at least one of features
                    // 14 and 15 and get 403 otherwise.
                    boolean         bPublishOk = Boot.isFeatureAvailable(14);
                    boolean         bOndemandOk = Boot.isFeatureAvailable(15);
                    boolean         bPermitAnyAgentWork = bPublishOk || bOndemandOk;
                    if (request.equals("/") || request.equals("/index.html") || request.equals("/index.htm")) {
                        nStatus = doHomePage(xheaders, pmParams);
                    }
                    else if (request.equals("/vr_edition.gif")) {
                        nStatus = doEditionGif(xheaders);
                    }
                    else if (request.equals("/params")) {
                        m_enc = new long[] { 0L, 0L, 0L };	// output encoding key (placeholder)
                        nStatus = doParams(xheaders, pmParams);
                    }
                    else if (request.equals("/logon") && m_web.isLimitEnabled()) {
                        String cookie = doSetCookie(xheaders);
                        nStatus = doLogin(xheaders, pmParams, cookie);
                    }
                    else if (request.equals("/logoff")) {
                        nStatus = doLogout(xheaders, pmParams);
                    }
                    else if (bPost && request.equals("/agent/vrnta.exe")) {
                        nStatus = bPermitAnyAgentWork ? doPostAgentDownload(xheaders, pmPost, headers) : sendForbidden(xheaders);
                    }
                    else if (!bPost && request.startsWith("/agent/") && request.endsWith("/vrnta.exe") && request.length() > 10) {
                        nStatus = bPermitAnyAgentWork ? doGetAgentDownload(xheaders, request.substring(7,request.length()-10), headers) : sendForbidden(xheaders);
                    }
                    else if (request.startsWith("/publish")) {
                        nStatus = doPublishedAgent(xheaders, pmParams, pmPost, request, headers);
                    }
                    else if (request.equals("/agent/newinstance")) {
                        nStatus = bPermitAnyAgentWork ? doAgentNewInstanceId(xheaders, pmParams) : sendForbidden(xheaders);
                    }
                    else if (request.equals("/agent/isagentactive")) {
                        nStatus = doIsAgentActive(xheaders, pmParams);
                    }
                    else if (request.equals("/agent/logon")) {
                        nStatus = bPermitAnyAgentWork ? doAgentLogon(xheaders, pmParams) : sendForbidden(xheaders);
                    }
                    else if (request.equals("/agent/logoff")) {
                        nStatus = bPermitAnyAgentWork ? doAgentLogoff(xheaders, pmParams) : sendForbidden(xheaders);
                    }
                    else if (request.equals("/agent/uninstall")) {
                        nStatus = doAgentUninstall(xheaders, pmParams);
                    }
                    else if (request.equals("/agent/getwork")) {
                        nStatus = doAgentWork(xheaders, pmParams);
                    }
                    else if (request.equals("/agent/postresponse") && bPost) {
                        nStatus = doAgentPostResponse(xheaders, postParams);
                    }
                    else if (!bPost && request.equals("/changepass")) {
                        nStatus = doGetChangePass(xheaders, pmParams, headers);
                    }
                    else if (bPost && request.equals("/changepass")) {
                        nStatus = doPostChangePass(xheaders, pmPost);
                    }
                    else if (request.equals("/settrialedition")) {
                        // For admin routes doAdminUserPassWork returns 0 when authorized, or the
                        // status of the 401 or redirect it has already sent, so the handler runs
                        // only when it returned 0.
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doSetTrialEdition(xheaders, pmParams);
                    }
                    else if (request.equals("/agent/notlicensed")) {
                        nStatus = doAgentNotLicensed(xheaders, pmParams);
                    }
                    else if (request.equals("/agent/create")) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doAgentCreate(xheaders, pmParams, headers);
                    }
                    else if (request.equals("/agent/overview")) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doAgentOverview(xheaders, pmParams);
                    }
                    else if (request.equals("/agent/publish") && !bPost) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doGetAgentPublish(xheaders, pmParams, headers);
                    }
                    else if (request.equals("/agent/publish") && bPost) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doPostAgentPublish(xheaders, pmPost, headers);
                    }
                    else if (request.equals("/agent/publishselect")) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doAgentPublishSelect(xheaders, pmParams);
                    }
                    else if (request.equals("/search")) {
                        nStatus = doSearch(xheaders, pmParams, headers);
                    }
                    else if (request.equals("/detail")) {
                        nStatus = doDetail(xheaders, pmParams, headers);
                    }
                    else if (request.equals("/upgrade")) {
                        nStatus = doUpgrade(xheaders, pmParams);
                    }
                    else if (request.equals("/traceauth")) {
                        // The body is the user id, newly cookied if needed, and the Etag header
                        // carries m_web.getCurrentToken().
                        String cookie = doSetCookie(xheaders);
                        addHeaderValue( xheaders, "Etag",  m_web.getCurrentToken());
                        nStatus = sendHeaderBody(200, xheaders, "text/plain", cookie);
                    }
                    else if (request.equals(plain)) {
                        // Without a TRACEAUTH cookie an encoded error is streamed with status 903
                        // instead of a trace.
                        m_enc = new long[] { 0L, 0L, 0L };	// output encoding key (placeholder)
                        if (m_uid == null) {
                            String errmsg = "analysis=`c=ff0000`"+ResourceStrings.getString("autoWebClient#6")+"\neof=OK\n";
                            sendHeader(200, xheaders, -1, "application/octet-stream");
                            uprintln(errmsg);
                            nStatus = 903;
                        }
                        else {
                            nStatus = doTraceRoute(xheaders, pmParams);
                        }

                    }
                    else if (request.equals(graph)) {
                        nStatus = doGraph(xheaders, pmParams);
                    }
                    else if (request.startsWith("/md")) {
                        m_enc = new long[] { 0L, 0L, 0L };	// output encoding key (placeholder)
                        nStatus = doMapData(xheaders, pmParams);
                    }
                    else if (request.startsWith("/map/")) {
                        // "/map/x.jpg" becomes "/x.jpg" with the map flag set, so fileFor also
                        // looks in the maps cache where createMap writes images.
                        nStatus = doFile(xheaders, request.substring(4), lastmod, true);
                    }
                    else if (request.equals("/dwhois")) {
                        m_enc = new long[] { 0L, 0L, 0L };	// output encoding key (placeholder)
                        nStatus = doWhois(xheaders, pmParams, false);
                    }
                    else if (request.equals("/nwhois")) {
                        m_enc = new long[] { 0L, 0L, 0L };	// output encoding key (placeholder)
                        nStatus = doWhois(xheaders, pmParams, true);
                    }
                    else if (request.equals("/weblink.gif") || request.equals("/world.gif") || request.equals("/map0.jpg")) {
                        // These three images are served from the "/images" folder under the www
                        // directory.
                        nStatus = doFile(xheaders, "/images"+request, lastmod, false);
                    }
                    else if (request.equals("/rdns")) {
                        // Reverse DNS is served only when Boot.hasFlag(1) is true.
                        nStatus = Boot.hasFlag(1) ? doRDNS(xheaders, pmParams) : sendForbidden(xheaders);
                    }
                    else if (request.equals("/echo")) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doDebugEchoHeaders(xheaders, headers);
                    }
                    else if (request.equals("/users")) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doDebugUsers(xheaders);
                    }
                    else if (request.equals("/threads")) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doDebugThreads(xheaders);
                    }
                    else if (request.equals("/info")) {
                        int iq = doAdminUserPassWork(xheaders, headers);
                        nStatus = iq > 0 ? iq : doDebugInfo(xheaders);
                    }
                    else if (request.startsWith("/")) {
                        nStatus = doFile(xheaders, request, lastmod, false);
                    }
                    return nStatus;
    }

    private void validateRequestLine(String reqline) throws IOException {
        // Every character must lie between space and '~'; a tab, for example, is logged as "Char9"
        // and rejects the request, and the 256-character limit is checked after that.
        int nLen = reqline.length();
        for(int i=0;i<nLen;i++) {
            char c = reqline.charAt(i);
            if (c < ' ' || c > '~') {
                throwHackException("Char"+(int)c, reqline);
            }
        }
        if (nLen > 256) {						// request too long
            throwHackException("ReqLen", reqline);
        }
    }
    //------------------------------------------------------------------------
	private String doSetCookie(MyVector xheaders) {
		// Keeps the id the client already has; only a client without one gets a new id and a
		// TRACEAUTH cookie on path "/" lasting 367 days. Either way the id is returned for doLogin
		// and /traceauth.
		String uidCookie = m_uid;
		if (uidCookie == null) {
			uidCookie = AutoWebAuditing.newUID();
			setCookie( xheaders, "TRACEAUTH", uidCookie, "/", 367 * 24 * 60 * 60);
		}
		return uidCookie;
	}
	//------------------------------------------------------------------------
	/**
	 * Handle http request.
	 * @param xheaders extra headers to send.
	 * @param headers client sent http headers.
	 * @return http response code.
	 */
	private int doAdminUserPassWork(MyVector xheaders, String[] headers) {
		// With no admin account set, the client is sent to /changepass to create one. Otherwise a
		// Basic Authorization header must have exactly two tokens, and its decoded credentials
		// must equal the stored "user:pass" string exactly; anything else gets a 401 with a login
		// prompt.
		String usernamePassword = Settings.getWebAdminAccount();
		if (usernamePassword != null && usernamePassword.length() > 0) {
			String authstring = getHeaderValue(headers, "Authorization");
			if (authstring != null) {
				StringTokenizer st = new StringTokenizer(authstring);
				if (st.countTokens() == 2) {
					String uppwd = st.nextToken();
					String pass = st.nextToken();
					if ("Basic".equals(uppwd)) {
						byte[] buffer = Base64.decode(pass);
						// The String(byte[], int) constructor makes one char per byte with the
						// high byte set to 0.
						pass = new String(buffer,0);
						if (usernamePassword.equals(pass)) {
							return 0;                   // user authorized
						}
					}
				}
			}
			return sendNeedUserPassword(xheaders);
		}
		else {
			return sendRedirect(xheaders, "/changepass");
		}
	}
	//------------------------------------------------------------------------
	private int doHomePage(MyVector xheaders, ParameterMap pmParams) {
		// The first home-page request after the server is suspended clears the flag and redirects
		// instead of showing the page.
		if (m_web.isSuspended()) {
			m_web.setSuspended(false);
			return sendRedirect(xheaders, "/implementations.html");
		}
		byte[] abFile = getLangSpecificFile("index", "html");
		// A licensed install counts trial days left as limit minus used; otherwise seatsUsed is
		// shown. Any value of 30 or less, including zero or below, gives a warning such as "1
		// day." or "12 days.".
		int nDaysLeft = Boot.isLicensed() ? Boot.trialLimit()-Boot.trialUsed() : Boot.seatsUsed();
		String sLicenseWarning =
			nDaysLeft <= 30 ?
			"Warning: Your license expires in "+nDaysLeft+" day"+(nDaysLeft != 1 ? "s" : "")+"." : "";
        // Live-update text is added only when enabled, with a <br/> between it and any license
        // warning.
        String sHTM = Settings.getAppGetHotLinksV() ? getLiveUpdateText() : null;
		if (sHTM != null && sLicenseWarning.length() > 0) {
			sLicenseWarning += "<br/>";
		}
        if (sHTM != null) {
            sLicenseWarning += sHTM;
        }
		// Expired-license and trial states replace the whole warning, including any update text.
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			sLicenseWarning = "Your license key has expired. You are no longer licensed to use this server.";
		}
		else if (Boot.isLicensed() && Boot.isTrial()) {
			sLicenseWarning = 
				"Your trial has expired. You need to "+
				"<a href=\""+ResourceStrings.getString("urlPurchase")+
				"\">purchase a license</a>"+
				" to re-enable this server.";
		}
		// A www-directory index file is sent exactly as stored, with no warning filled in; only
		// when there is none is the index.html template filled; if that is also missing, a
		// built-in applet page is used, with width 600 and height 1024 unless the parameters
		// override them.
		String sfile = abFile == null ?
			HTML.getTemplate("index.html",
				new String[] { "LICENSEWARNING"},
				new String[] { sLicenseWarning }) :
			new String(abFile);
		if (sfile == null) {
			String shost = "";
			try {
				shost = IP.getLocalHostName();
			}
			catch(Exception e) { }
			String swidth = pmParams.getString("width",  "600");
			String sheight = pmParams.getString("height", "1024");
			sfile =
				"<html><head><title>"+Boot.productName()+"</title></head>\n"+
				"<body bgcolor=\"#FFFFFF\">\n"+
				"<center><font size=+2>\n"+
				"<a href=\""+ResourceStrings.getString("urlProductHome")+"\">"+
				Boot.productName()+" "+Boot.editionName()+
				"</a><sup>&reg;</sup>\n"+
				"from "+shost+"</font>"+
				"<table cellpadding=0 cellspacing=0 border=1><tr><td>\n"+
				"<applet code=" +
				"TorbeRelApplet.class"+
				" width="+swidth+
				" height="+sheight+
				" MAYSCRIPT>"+
				"Java support required!"+
				"</applet></td>\n"+
				"</tr></table></center></body></html>\n";
		}
		return sendHeaderBody(200, xheaders, "text/html", sfile);
	}
	//------------------------------------------------------------------------
	private String getLiveUpdateText() {
		// Returns the update text only when the remote "build" value parses to a number greater
		// than the local build number; a missing or unparsable value counts as -1 and returns
		// null.
		LiveUpdater eu = Boot.getRouteMapper();
		if (eu == null) {
			return null;        // we have no live update, do nothing
		}
		int nBuildHere = Boot.licenseManager().getBuildNumber();
		int nBuildThere = -1;
		try {
			nBuildThere = Integer.parseInt(eu.getValue("build",null));
		}
		catch(Exception e) { }
		if (nBuildThere > nBuildHere) {
			String sDefault =
				"A new version of "+Boot.productName()+" is available! "+
					"<a href=\"http://www.vendor.example\">"+
					"Click here for more information</a>";
			String webtext = eu.getValue("webtext",sDefault);
			return webtext;
		}
		return null;
	}
	//------------------------------------------------------------------------
	private int doGetChangePass(MyVector xheaders, ParameterMap pmParams, String[] headers) {
		// The Referer becomes the HEADINGTO field so the POST can return there, and DISABLED is
		// filled with "disabled" when no admin account is stored.
		String usernamePassword = Settings.getWebAdminAccount();
		String sHeadingTo = getHeaderValue(headers, "Referer") != null ? getHeaderValue(headers, "Referer") : "/";
		String sfile = HTML.getTemplate("changepass.html",
			new String[] { "DISABLED", "ERROR", "HEADINGTO"},
			new String[] { usernamePassword == null ? "disabled" : "", "", Agent.escapeHtml(sHeadingTo) });
		return sendHeaderBody(200, xheaders, "text/html", sfile);
	}
	//------------------------------------------------------------------------
	private int doPostChangePass(MyVector xheaders, ParameterMap pmPost) {
		// When an account is stored, oldpass must equal the text after its first colon, so for
		// "admin:secret" it must be "secret"; with no account, any old password passes. The new
		// password is saved as "admin:" plus pass1 only when pass2 matches it.
		String sOldPass = pmPost.get("oldpass");
		String sNewPass1 = pmPost.get("pass1");
		String sNewPass2 = pmPost.get("pass2");
		String usernamePassword = Settings.getWebAdminAccount();
		String errmsg = null;
		int nOldPassLen = -1;
		if (usernamePassword != null) {		// passwd checking engaged
			int nColon = usernamePassword.indexOf(":");
			if (!(nColon > 0 && sOldPass != null && sOldPass.equals(usernamePassword.substring(nColon+1)))) {
				errmsg = "Error: You did not enter the old password correctly";
			}
		}
		if (errmsg == null) {				// we got this far
			if (sNewPass1 != null && sNewPass1.equals(sNewPass2)) {
				Settings.setWebAdminAccount("admin:"+sNewPass1);
			}
			else {
				errmsg = "Error: You did not retype the new password correctly";
			}
		}
		String sHeadingTo = decode(pmPost.get("headingto"));
		if (sHeadingTo != null) {
			int nScheme = sHeadingTo.indexOf("://");
			if (nScheme >= 0) {
				int nPath = sHeadingTo.indexOf('/', nScheme+3);
				sHeadingTo = nPath > 0 ? sHeadingTo.substring(nPath) : "/";
			}
			if (!sHeadingTo.startsWith("/") || sHeadingTo.startsWith("//") || sHeadingTo.startsWith("/\\") ||
				sHeadingTo.indexOf('\r') >= 0 || sHeadingTo.indexOf('\n') >= 0) {
				sHeadingTo = "/";
			}
		}
		if (sHeadingTo == null) {
			sHeadingTo = "/";
		}
		// On error the form is shown again with the message; on success the client is redirected
		// to the cleaned path.
		if (errmsg != null) {
			String sfile = HTML.getTemplate("changepass.html",
				new String[] { "DISABLED", "ERROR", "HEADINGTO"},
				new String[] { usernamePassword == null ? "disabled" : "", errmsg, Agent.escapeHtml(sHeadingTo) });
			return sendHeaderBody(200, xheaders, "text/html", sfile);
		}
		else {
			return sendRedirect(xheaders, sHeadingTo);
		}
	}
	//------------------------------------------------------------------------
	private int doEditionGif(MyVector xheaders) 		{
		// Without an edition image name, or when the read fails, an empty body is still sent as a
		// 200 image/gif.
		byte[] gif = null;
		String sName = Boot.editionImageName();
		if (sName != null) {
			gif = FileStore.readFile(new File(Boot.imagesDir(),sName).toString());
		}
		if (gif == null) {
			gif = new byte[0];
		}
		return sendHeaderBody(200, xheaders, "image/gif", gif);
	}
	//------------------------------------------------------------------------
	private int doExpired(MyVector xheaders, ParameterMap pmParams) 		{
		return sendHeaderBody(200, xheaders, "text/html",
			"<html><body>"+
            ResourceStrings.getStringWithArg("autoWebClient#9",ResourceStrings.getString("urlPurchase")) +
            "</body></html>");
	}
	//------------------------------------------------------------------------
	private byte[] getLangSpecificFile(String basename, String ftyp) {
		// For basename "index", type "html" and language "de", this tries index_de.html and then
		// index.html in the www directory, and returns null if neither can be read.
		String sback = Boot.wwwDir();
		byte[] abFile = FileStore.readFile(new File(sback,basename+"_"+m_thread.getLang()+"."+ftyp).toString());		// try language specific file
		if (abFile == null) {
			abFile = FileStore.readFile(new File(sback,basename+"."+ftyp).toString());								// fall back to plain file
		}
		return abFile;
	}
	//------------------------------------------------------------------------
	private File fileFor(String filename, boolean bIsForMap) {
		// A null name gives null, which doFile turns into a 404. If the name is missing from the
		// www directory, map requests try the maps cache first, then any request falls back to a
		// template file.
		if (filename == null) {
            return null;
        }
		File f = new File(Boot.wwwDir(), filename);
		boolean bCanOrphan = bIsForMap;
		boolean bTemplate = true;
		if (bTemplate && !f.exists()) {
			if (bCanOrphan) {
				f = new File(Boot.mapsCacheDir(), filename);
				if (f.exists()) {
					return f;
				}
			}
			// Names with a slash after the first character keep only their last segment, so
			// "/help/a.html" looks up the template "/a.html".
			int nLastSlash = filename.indexOf('/',1);
			if (nLastSlash > 0) {
				filename = filename.substring(filename.lastIndexOf('/'));
			}
			f = HTML.getTemplateFile(filename);
		}
		return f;
	}
	//------------------------------------------------------------------------
	/**
	 * Handle request for a file download.
	 * @param xheaders extra headers to send.
	 * @param filename filename of file to return.
	 * @param lastmod last modified date on server.
	 * @return http response code.
	 */
	private int doFile(MyVector xheaders, String filename, long lastmod, boolean bIsForMap) {
        // Any ".." in the name, anywhere, gives null, which leads to 404.
        if (filename.indexOf("..") >= 0) {
            filename = null;
        }
		File           f;
		RandomAccessFile   fin = null;
		long           nLastMod = 0;
		try {
			f = fileFor(filename,bIsForMap);
			// When f is null or cannot be opened, fin stays null (the catch also absorbs
			// f.lastModified on null) and the client gets a 404.
			fin = f != null ?
				new RandomAccessFile(f, "r") :
				null;
			nLastMod = f.lastModified();
		}
		catch(Exception e) { }
		int             nStatus;
		if (fin != null) {
            do {
                try {
                    // Times are compared in whole seconds, since HTTP dates carry no milliseconds:
                    // a file time of 5123 ms against a header of 5000 ms gives 5 and 5, and so a
                    // 304.
                    if (nLastMod/1000 != lastmod/1000) {
                        if (nLastMod > 0) {
                            addHeaderValue( xheaders, "Last-Modified", MiscUtil.formatHttpDate(new Date(nLastMod)));
                        }
                        nStatus = 200;
                        // The Content-Length is the file size cast to int, and the type comes from
                        // the file name extension.
                        sendHeader(nStatus, xheaders, (int)fin.length(), filetype(filename));
                        byte[] abBytes = new byte[32768];
                        int nBytes;
                        // Copies in 32 KB chunks until end of file or kill; status 902 marks a
                        // copy cut short by kill.
                        while (m_bRunning && (nBytes = fin.read(abBytes)) > 0) {
                            write(abBytes, nBytes);
                        }
                        nStatus = m_bRunning ? 200 : 902;
                    }
                    else {
                        nStatus = sendNotModified(xheaders);
                    }
                }
                catch(Exception e) {
                    nStatus = 0;
                }
            } while(false);
            try {
                fin.close();
            }
            catch(Exception e) { }
		}
		else {
			nStatus = sendNotFound(xheaders);
		}

		return nStatus;
	}
	//------------------------------------------------------------------------
    private String toParamVal(String sParamVal) {
        // Commas separate agents and semicolons separate fields in the agent list, so both become
        // underscores: "Lab,1;A" turns into "Lab_1_A", and null becomes "".
        if (sParamVal == null) {
            sParamVal = "";
        }
        return sParamVal.replace(',','_').replace(';','_');
    }
	//------------------------------------------------------------------------
	/**
	 * Handle request for parameters.
	 * @param xheaders extra headers to send.
	 * @param pmParams parameter map of params sent by client.
	 * @return http response code.
	 */
	private int doParams(MyVector xheaders, ParameterMap pmParams)		{
		// Builds the applet's settings as key=value lines, encoded with u2by.
		String          saccess = m_web.getAccessLevel(m_ip);
		boolean         bSuper = "super".equals(saccess);
		StringBuffer    sbAgents = new StringBuffer();
		AgentRegistry   registry = Boot.getAgentRegistry();
		AgentInstance[] ais = registry.getAllInstances();
		// Only logged-on agent instances are collected, and private ones only for a client with
		// "super" access; each is written as id;name after toParamVal cleaning.
		for(int i=0;ais != null && i<ais.length;i++) {
			if (ais[i].isLoggedOn()) {
			    if (bSuper || !ais[i].bPrivate) {
                    if (i != 0) {
                        sbAgents.append(",");
                    }
                    sbAgents.append(toParamVal(ais[i].instanceId));
                    sbAgents.append(";");
                    sbAgents.append(toParamVal(ais[i].friendlyName));
                }
			}
		}
		String shost = null;
		try {
			shost = IP.getLocalHostName();
		}
		catch(Exception e) { }
		// The build line appears only for a positive build number, and the "from" line only when
		// the local host name is found.
		int nBuild = Boot.buildNumber();
		String sParams =
			"appnamever="+Boot.productAndVersion()+"\n"+
			(nBuild>0?("build="+nBuild+"\n"):"")+
			"access="+saccess+"\n"+
			"ip="+m_ip+"\n"+
			(shost != null ? "from="+shost+"\n" : "")+
			"detach="+Settings.getWebAllowAppletDetach()+"\n"+
			"whois="+Settings.getWebAllowClientWhois()+"\n"+
			"vok="+verifyTorbeRelAppletVersion(pmParams.get("v"))+"\n"+
			"zoom="+Settings.getWebMaxMapZoom()+"\n"+
			"m.title="+ResourceStrings.getString("hopPanel#15")+"\n"+
			"simple="+Settings.getWebSimpleMode()+"\n"+
			"details="+Settings.getWebShowDetails()+"\n"+
			"startbtntext="+ResourceStrings.getString(
			    !Boot.isFeatureAvailable(16) ? "autoWebClient#8" :
                    "autoWebClient#7")+"\n"+
			"agents="+"\n"+
			"login="+m_web.isLimitEnabled()+"\n"+
			"defpass="+("admin".equals(Settings.getWebUsername()) && "hello".equals(Settings.getWebPassword()))+"\n"+
			"mapid="+Settings.getWebMapId()+"\n"+
			"pro="+Boot.isFeatureAvailable(22)+"\n";
		// Adds one col-<name>= line per column, with the text taken from the resource strings.
		String[] as = new String[] {
				"hop", "err", "ip",
				"name", "loc",
				"tz", "ms", "graph", "network",
				};
		for (int i=0;i<as.length;i++) {
			String colName = "col-"+as[i];
			sParams += colName+"="+ResourceStrings.getString(colName)+"\n";
		}
		// Encoded with the m_enc key that the "/params" route set just before this call.
		return sendHeaderBody(200, xheaders, "application/octet-stream", u2by(sParams));
	}
	//------------------------------------------------------------------------
	/**
	 * Handle request for a login.
	 * @param xheaders extra headers to send.
	 * @param pmParams parameter map of params sent by client.
	 * @param cookie cookie request cookie.
	 * @return http response code.
	 */
	private int doLogin(MyVector xheaders, ParameterMap pmParams, String cookie)		{
		// m_web.login returns null on success, so the body is "OK"; any other value is sent back
		// as the error text.
		String sLogin = m_web.login(pmParams.get("u"),pmParams.get("p"),m_ip,cookie);
		return sendHeaderBody(200, xheaders, "text/plain", sLogin == null ? "OK" : sLogin);
	}
	//------------------------------------------------------------------------
	/**
	 * Handle request for a logoff.
	 * @param xheaders extra headers to send.
	 * @param pmParams parameter map of params sent by client.
	 * @return http response code.
	 */
	private int doLogout(MyVector xheaders, ParameterMap pmParams)		{
		// Logs out the cookie's user id; a null result is sent as "OK", any other value as the
		// message.
		String sLogoff = m_web.logout(m_uid);
		return sendHeaderBody(200, xheaders, "text/plain", sLogoff == null ? "OK" : sLogoff);
	}
	//------------------------------------------------------------------------
	/**
	 * Handle request for a whois.
	 * @param xheaders extra headers to send.
	 * @param pmParams parameter map of params sent by client.
	 * @return http response code.
	 */
	private int doWhois(MyVector xheaders, ParameterMap pmParams, final boolean bForNetWhois) {
		// When client whois is turned off, the reply is a resource message built with the company
		// home URL. Otherwise the lookup waits up to 30 s, the first line is "title" followed by
		// the query or ISP, and the response lines follow.
		String sfull = null;
		if (!Settings.getWebAllowClientWhois()) {
			String sCompanyHome = ResourceStrings.getString("urlCompanyHome");
			sfull = ResourceStrings.getStringWithArg("autoWebClient#4",sCompanyHome);
		}
		else {
			// The "go" parameter is used when present, otherwise "ip".
			String sgo = pmParams.getString("go", pmParams.get("ip"));
            try {
				if (!bForNetWhois) {
					DomWhoisLookup dwl = DomWhoisLookup.waitForLookup(sgo, 30*1000);
					if (dwl != null) {
						sfull = "title"+dwl.getQuery()+"\n";
						for (int i=0;dwl.getLines() != null && i<dwl.getLines().length;i++) {
							sfull += dwl.getLines()[i]+"\n";
						}
					}
				}
				else {
					NetWhois nwl = NetWhois.getNetWhois(sgo, 30*1000);
					if (nwl != null) {
						sfull = "title"+nwl.getISP()+"\n";
						for (int i=0;nwl.getResponseLines() != null && i<nwl.getResponseLines().length;i++) {
							sfull += nwl.getResponseLines()[i]+"\n";
						}
					}
				}
			}
			catch(Exception e) {
			}
            // A lookup that fails, times out or throws gets a generic resource message, so the
            // body is never empty.
            if (sfull == null) {
                sfull = ResourceStrings.getString("autoWebClient#2");
            }
		}
		// Encoded with the m_enc key set by the "/dwhois" or "/nwhois" route.
		return sendHeaderBody(200, xheaders, "application/octet-stream", u2by(sfull));
    }
	//------------------------------------------------------------------------
	/**
	 * Handle request for echo of headers.
	 * @param xheaders extra headers to send.
	 * @param headers client sent headers.
	 * @return http response code.
	 */
	private int doDebugEchoHeaders(MyVector xheaders, String[] headers)		{
		// The output lists only the headers queued before sending, since sendHeader adds
		// Content-Type and Content-Length after this text is built; each section looks like "Input
		// header:\r\n\r\n  Host: x\r\n".
		return sendHeaderBody(200, xheaders, "text/plain",
			add(
				add("",
					"Input header", headers),
				"Output header", xheaders.toStrings()));
	}
	//------------------------------------------------------------------------
	/**
	 * Handle request for debug request of client users.
	 * @param xheaders server headers to send to client.
	 * @return http response code.
	 */
	private int doDebugUsers(MyVector xheaders) 		{
		// Lists every client's toString with a blank line between entries, after totals for
		// clients and hits.
		StringBuffer allClients = new StringBuffer();
		AutoWebClient[] aClients = m_web.getClients();
		String sInfo =
			"Total number of clients : "+aClients.length+"\n"+
			"Number of Hits : "+m_web.getRequestCount()+"\n"+
			"Local time now : "+new Date().toString()+"\n"+
			"\n";
		allClients.append(sInfo);
		for (int i = 0; i < aClients.length; i++)
		{
			allClients.append(aClients[i].toString());
			allClients.append("\n");
			allClients.append("\n");
		}
		return sendHeaderBody(200, xheaders, "text/plain", allClients.toString());
	}
	//------------------------------------------------------------------------
	/**
	 * Handle request for debug dump of java threads.
	 * @param xheaders server headers to send to client.
	 * @return http response code.
	 */
	private int doDebugThreads(MyVector xheaders) 		{
		// Thread.enumerate fills at most the array's 10000 slots with threads of the current
		// thread group, and returns how many it filled.
		Thread[] atad = new Thread[10000];
		int        nNumThreads = Thread.enumerate(atad);
		StringBuffer allClients = new StringBuffer();
		allClients.append("---Threads---\n");
		for (int i = 0; i < nNumThreads ; i++) {
			Thread td = atad[i];
			String sComment = i+": "+td.getName()+" -- prio="+td.getPriority()+" daemon="+td.isDaemon()+" alive="+td.isAlive()+"\n";
			allClients.append(sComment);
		}
		return sendHeaderBody(200, xheaders, "text/plain", allClients.toString());
	}
	//------------------------------------------------------------------------
	/**
	 * Handle request for debug info.
	 * @param xheaders server headers to send to client.
	 * @return http response code.
	 */
	private int doDebugInfo(MyVector xheaders) 		{
		// Memory figures are divided by 1024 and sent with a "k" suffix; "traces" reports
		// getErrorCount, which streamTrace raises once for each trace started. An exception leaves
		// the body empty.
		String sResponse = "";
		try {
			sResponse =
				"server="+Boot.fullVersionLabel()+"\n"+
				"java=Java "+PlatformInfo.getFullVersion()+" ("+MiscUtil.javaVendorId()+")\n"+
				"os=" + PlatformInfo.getOsName() + " " +
					PlatformInfo.getArch() + " " +
					PlatformInfo.getOsVersion()+"\n"+
				"uptime="+m_web.getUptime()+"\n"+
				"totalmemory="+Runtime.getRuntime().totalMemory()/1024+"k\n"+
				"freememory="+Runtime.getRuntime().freeMemory()/1024+"k\n"+
				"usedmemory="+MiscUtil.usedMemory()/1024+"k\n"+
				"maxusers="+m_web.getMaxUsers()+"\n"+
				"numusers="+m_web.getTracingCount()+"\n"+
				"sockets="+m_web.getClientCount()+"\n"+
				"hits="+m_web.getRequestCount()+"\n"+
				"traces="+m_web.getErrorCount()+"\n";
		}
		catch(Exception e) {
			System.out.println("Exception: "+e);
		}
		return sendHeaderBody(200, xheaders, "text/plain", sResponse);
	}
	//------------------------------------------------------------------------
	private int doGraph(MyVector xheaders, ParameterMap pmParams) {
		// Clients whose access level is "deny" or "denyping" get a 404 as though the route did not
		// exist.
		String saccess = m_web.getAccessLevel(m_ip);
		if ("deny".equals(saccess) || "denyping".equals(saccess)) {
			return sendNotFound(xheaders);
		}
		// A ping graph needs a host and a delay of at least 5; anything else gets a 404.
		String host = pmParams.get("host");
		int ndelay = -1;
		try {
			ndelay = Integer.parseInt(pmParams.getString("delay", null));
		}
		catch(Exception e) { }
		if (host != null && ndelay >= 5) {
			String sresolved = null;
			try {
				sresolved = IP.myGetAnyByName(host).getHostAddress();
			}
			catch(Exception e) { }
			// The header is sent with no length, and this thread then sleeps in 1 s steps until
			// kill, while the ping test's callbacks write data through addGraphData.
			if (sresolved != null) {
				int nbcount = 255;
				int nbpacketsize = 32;
				int nbtimeout = 8000;
				int callDelay = 80;
				sendHeader(200, xheaders, -1, "text/plain");

				// Set before the test starts so that doStopPoke uses the 30 s activity rule from
				// the first callback on.
				m_bIsGraphing = true;

				m_pg = new PingPlotTest(sresolved,nbcount,nbpacketsize,nbtimeout,callDelay,null);
				m_pg.getSchedule().setValues(false, false, ndelay);
				m_pg.setGrapherResults(this);

				m_pg.getSchedule().start();
				for(;;) {
					if (!m_bRunning) {
						break;
					}
		        	MiscUtil.sleepMillis(1000);
				}
				return 200;
			}
			else {
				return sendHeaderBody(200, xheaders, "text/plain", "ERR_NOTFOUND");
			}
		}
		return sendNotFound(xheaders);
	}
    //------------------------------------------------------------------------
    synchronized public void addGraphData(long nSend, int nSeq, int nMS) {
        // Synchronized so that lines from the ping callback cannot interleave, and it records the
        // time before writing so doStopPoke sees activity even when the write fails. Each line is
        // "send,seq", such as "1500,3"; nMS is not sent.
        m_lLastResponse = System.currentTimeMillis();
	    try {
	        println(nSend+","+nSeq);
	        m_out.flush();
	        m_nErrors = 0;
        }
        catch(Exception e) {
	        ++m_nErrors;
        }
	    // Only three failures in a row end the stream, since each success resets the count.
	    if (m_nErrors == 3) {
	        kill();
        }
    }

	//------------------------------------------------------------------------
	/**
	 * Handle request for a rDNS request.
	 * @param xheaders extra headers to send.
	 * @param pmParams parameter map of params sent by client.
	 * @return http response code.
	 */
	private int doRDNS(MyVector xheaders, ParameterMap pmParams)		{
		// Polls NameResolver every 250 ms until a name appears, the time runs out, or kill is
		// called. The reply is "ip=<ip>,name=<name>", or "timeout", or empty when the ip is
		// missing or IP.toNum gives 0.
		String sResponse = "";
		String ip = pmParams.get("ip");
		// The timeout defaults to 30000 ms and is raised to at least 1000 ms, so timeout=200 waits
		// 1000 ms.
		long nTimeout = Math.max(1000, pmParams.getLong("timeout", 30*1000));
		if (ip != null && IP.toNum(ip) != 0) {
			sResponse = "timeout";
			long nStart = System.currentTimeMillis();
			while (m_bRunning && System.currentTimeMillis()-nStart < nTimeout) {
				String sResolved = NameResolver.lookupName(ip);
				if (sResolved != null) {
					sResponse = "ip="+ip+",name="+sResolved;
					break;
				}
				MiscUtil.sleepMillis(250);
			}
		}
		return sendHeaderBody(200, xheaders, "text/plain", sResponse);
	}
	//------------------------------------------------------------------------
	/**
	 * Handle tracing request to a Server host.
	 * @param xheaders extra headers to send.
	 * @param pmParams parameter map of params sent by client.
	 * @return http response code.
	 */
	private int doTraceRoute(MyVector xheaders, ParameterMap pmParams) {
        // Sets up the trace state that the rest of the request uses, runs the trace, then clears
        // it in every case.
        int nReturnStatus = 200;
		String host = pmParams.get("url");
		String instanceid = pmParams.get("instanceid");
		s_ai = new AppletInfo();
        s_hp = new TraceRoute(host,
                              Settings.getPingIterations(),
                              Settings.getPingTimeout(),
                              4,
                              4,
                              4,
                              6000,
		                      false,
							  Settings.getWebAllowPrivateTrace(),
							  true,
                              null);
		// Registering this object as the test action is what lets testAction receive TEST_END and
		// TEST_STOPPED for this trace.
		s_hp.addTestAction(this);
		s_hp.setSource(instanceid);
		s_hp.setAgentInstance(instanceid);

		// A trace still running after 240 s is ended through watchdogExpired and kill.
		m_watchdog.start(240*1000);

		// Protocol and port overrides apply only when port probing is enabled: prot=HTTP sets
		// protocol "http", its port from PortInfo, and turns probing on, while a port from 0 to
		// 32767 then replaces that port.
		UHL            target = new UHL(host, true);
        String         fixedProtocol = pmParams.getString("prot", null);
        int            fixedPort = (int)pmParams.getLong("port", -1);
		target.setShouldProbe(false);
        if (fixedProtocol != null && Settings.getWebPortProbingV11()) {
            target.setProtocol(fixedProtocol.toLowerCase());
            target.setPort(PortInfo.toPort(fixedProtocol.toLowerCase()));
			target.setShouldProbe(true);
        }
        if (fixedPort >= 0 && fixedPort < 32768 && Settings.getWebPortProbingV11()) {
			target.setPort(fixedPort);
        }
	    // An exception is printed and leaves the status at 200, and the cleanup below still runs.
	    try {
			nReturnStatus = doTraceRoute(xheaders, target, pmParams);
		}
		catch(Exception e) {
	    	e.printStackTrace();
		}
		// After this, isTracing is false and a later kill no longer touches the trace.
		m_watchdog.stop();
		if (s_hp != null) {
            s_hp.dispose();
        }
	    s_hp = null;
	    s_ai = null;
	    // A killed trace reports 902 whatever status the checks produced.
	    return m_bRunning ? nReturnStatus : 902;
    }
	//------------------------------------------------------------------------
	/**
	 * Handle tracing request to a Server host.
	 * @param xheaders extra headers to send.
	 * @param pmParams parameter map of params sent by client.
	 * @return http response code.
	 */
	private int doTraceRoute(MyVector xheaders, UHL target, ParameterMap pmParams) {
		// The header is sent before any check, with no length, so every result, including
		// refusals, is streamed as encoded lines ending with "eof=OK".
		int nReturnStatus = 200;
		sendHeader(200, xheaders, -1, "application/octet-stream");
        int proto = 1;
        // proto defaults to 1 when missing or unparsable, and is saved for later messages.
        try     {proto = Integer.parseInt(pmParams.get("proto"));}catch(Exception e){}
        m_nProto = proto;
        String err = null;
		// The checks run in a fixed order, and the first failure stops the rest and sets its code:
		// 901 access, 904 document host, 908 license, 905 token, 906 per-user limit, 907 session.
		// For example, a valid token but a used-up daily limit gives 906, and the limit check
		// itself counts the trace, so it is reached only after the earlier checks pass.
		if (m_web.isServerAllowed(true)) {
			updateClientGUI();
			// Only the first address found is traced; a host that does not resolve gets no error
			// line, only the GUI updates and "eof=OK", with status 200.
			IP[] aipa = IP.getAllByName(target.getHost());
			if (aipa != null) {
				String  ip = aipa[0].toIP();
				err = m_web.checkAccess(m_ip, ip);
				nReturnStatus = err != null ? 901 : nReturnStatus;
				if (err == null) {
					err = isDocHostAuthorized(pmParams.get("dh"));
					nReturnStatus = err != null ? 904 : nReturnStatus;
				}
				if (err == null) {
					err = isLicenseKeyValid();
					nReturnStatus = err != null ? 908 : nReturnStatus;
				}
				if (err == null) {
					err = isSecurityKeyValid(pmParams.get("tok"));
					nReturnStatus = err != null ? 905 : nReturnStatus;
				}
				if (err == null) {
					err = isUserAtMaxTraceLimit();
					nReturnStatus = err != null ? 906 : nReturnStatus;
				}
				if (err == null) {
					err = m_web.checkSession(m_uid);
					nReturnStatus = err != null ? 907 : nReturnStatus;
				}
				if (err == null) {
					streamTrace(target, ip, proto);
				}
				else {
					if (proto == 1) {
						uprintln("analysis=`c=ff0000`"+err);
					}
					else {
						uprintln("error="+err);
					}
				}
			}
			updateClientGUI();
		}
		else {
			err = ResourceStrings.getString("autoWebClient#1");
			uprintln("analysis="+err);
			nReturnStatus = 900;
		}
		// A killed trace gets no "eof=OK" line.
		if (m_bRunning) {
			err = "eof=OK";
			uprintln(err);
		}
		return nReturnStatus;
	}
	//------------------------------------------------------------------------
	/**
	 * Run the trace of a request that passed every check, streaming its route to the client.
	 */
	private void streamTrace(UHL target, String ip, int proto) {
					// Records the trace for auditing and the log and adds to the server's count
					// before deciding whether the address may be traced.
					AutoWebAuditing.haveNewTrace(m_ip, m_uid);
					m_web.logTrace(m_ip, m_uid, target.getHost(), ip);
					m_web.incrementErrorCount();
					// An address in region index 0 is refused with a message unless private
					// tracing is allowed.
					if (IpRegionRegistry.findRegionIndex(IpRegionRegistry.parseIp(ip)) == 0 && !Settings.getWebAllowPrivateTrace()) {
						if (proto == 1) {
							uprintln("analysis=`c=ff0000`"+ResourceStrings.getStringWithArg("ip#2", target.getHost()));
						}
						else {
							uprintln("error="+ResourceStrings.getStringWithArg("ip#2", target.getHost()));
						}
					}
					else {
						// Runs until kill or until the state reaches STOP, pushing a GUI update
						// each round through the sleep calculation.
						m_nTestState = TESTSTATE_RUN;
						s_hp.start();
						while (m_bRunning && m_nTestState != TESTSTATE_STOP) {
							int nClients = m_web.getClientCount();
							// The sleep is 200 ms plus half the bytes just sent plus 25 ms per
							// client (capped at 2500), and never less than 750: 400 bytes and 20
							// clients give 200+200+500 = 900 ms, while 0 bytes and 4 clients give
							// 300, raised to 750.
							long lSleep = 200 + Math.max(0,updateClientGUI()/2) + Math.min(2500,nClients*25);
			                lSleep = Math.max(750,lSleep);
							try {
								// Waits on this object so that the notify in kill ends the wait
								// early.
								synchronized(this) {
									wait(lSleep);
								}
							}
							catch(Exception e) { }
							// After TEST_END the loop keeps running, still sending updates, until
							// the deadline passes or whois lookups are complete.
							if (m_nTestState == TESTSTATE_WAIT) {
								if (System.currentTimeMillis() > m_lTestWaitEnd || s_hp.isWhoisComplete(false)) {
									m_nTestState = TESTSTATE_STOP;
								}
							}
						}
					}
	}
	//------------------------------------------------------------------------
	public void testAction(String message, TestRunner w) {
		// The messages are compared by reference, so only the same interned literal constants
		// match; events from any runner other than s_hp are ignored.
		if (w == s_hp) {
			if (message == "TEST_END") {
				m_nTestState = TESTSTATE_WAIT;	// wait another 30 seconds for possible whois lookups
				m_lTestWaitEnd = System.currentTimeMillis() + 30*1000;
			}
			else if (message == "TEST_STOPPED") {
				m_nTestState = TESTSTATE_STOP;
			}
		}
	}
	//------------------------------------------------------------------------
	private String isDocHostAuthorized(String dh) {
		// Returns null when the document host is allowed, else a message that names the host, or
		// "Access Denied" when no "dh" parameter was given.
		if (m_web.isAllowedDomain(dh)) {
			return null;
		}
		else {
			return dh == null ? "Access Denied" : ResourceStrings.getStringWithArg("autoWebClient#3",dh);
		}
	}
	//------------------------------------------------------------------------
	private int doPostAgentDownload(MyVector xheaders, ParameterMap pmPost, String[] headers) {
		// The checks run in this order: expired license, then a non-adhoc agent without feature
		// 14, then a missing feature 15; only after all three is an instance created and its
		// options file zipped.
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			return sendRedirect(xheaders, "/validexpired.html");
		}
		AgentRegistry   registry = Boot.getAgentRegistry();
		String          agentId = pmPost == null ? null : pmPost.getString("agentid", Agent.ADHOC_ID);
		Agent			agent = agentId == null ? null : registry.getAgent(agentId);
		// agentid defaults to Agent.ADHOC_ID, so a POST without it downloads an adhoc agent.
		if (agent != null && !agent.isAdhocOnly() && !Boot.isFeatureAvailable(14)) {
			return sendRedirectToUpgrade(xheaders, "autotime", 5);		// flag NTAs not allowed with current license
		}
		if (!Boot.isFeatureAvailable(15)) {
			return sendRedirectToUpgrade(xheaders, "ondemand", 5);		// flag OnDemand NTAs not allowed with current license
		}
		String          friendlyName = pmPost == null ? "" : decode(pmPost.get("friendlyname"));
		// The default lifetime is 2 × 24 × 60 × 60 × 1000 = 172800000 ms, that is 48 hours, unless
		// "timeout" parses.
		long            lTimeout = 24*60*60*1000*2L; // default to 48 hours
		try     {lTimeout = Long.parseLong(pmPost.get("timeout"));} catch(Exception e) {}
		boolean         bPrivate = pmPost != null && "yes".equals(pmPost.get("private"));
		AgentInstance   ai = registry == null || agentId == null ? null : registry.createInstance(agentId,
				friendlyName, lTimeout, bPrivate);
		String sHostUrl = getHeaderValue(headers,"Host");
		if (pmPost != null && pmPost.getString("serverip", null) != null) {
			String sServerIP = pmPost.get("serverip");
			String sServerPort = pmPost.getString("serverport", "");
			if (sServerPort.length() == 0) {
				sServerPort = null;
			}
			sHostUrl = 	"http://"+sServerIP+(sServerPort == null ? "" : ":"+sServerPort);
		}
		// No instance, or no options file, means a 404.
		byte[] zip = ai == null ? null : Boot.getAgentRegistry().buildOptionsFile(ai.instanceId, sHostUrl);
		if (zip == null) {
			return sendNotFound(xheaders);
		}
		else {
			return sendHeaderBody(200, xheaders, "application/octet-stream", zip);
		}
	}
	//------------------------------------------------------------------------
	private int doGetAgentDownload(MyVector xheaders, String sinstanceId, String[] headers) {
		// Same gates as the POST download, but the instance already exists and is looked up by the
		// id in the path, and only when feature 15 is on.
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			return sendRedirect(xheaders, "/validexpired.html");
		}
		AgentRegistry   registry = Boot.getAgentRegistry();
		// Without feature 15 the instance is never looked up, so the feature-15 check below sends
		// the upgrade redirect.
		AgentInstance   ai = registry == null || sinstanceId == null ||!Boot.isFeatureAvailable(15) ? null : registry.getInstance(sinstanceId);
		Agent			agent = ai == null ? null : registry.getAgent(ai.agentId);
		if (agent != null && !agent.isAdhocOnly() && !Boot.isFeatureAvailable(14)) {
			return sendRedirectToUpgrade(xheaders, "autotime", 5);		// flag NTAs not allowed with current license
		}
		if (!Boot.isFeatureAvailable(15)) {
			return sendRedirectToUpgrade(xheaders, "ondemand", 5);		// flag OnDemand NTAs not allowed with current license
		}
		byte[] zip = ai == null ? null : Boot.getAgentRegistry().buildOptionsFile(ai.instanceId, getHeaderValue(headers,"Host"));
		if (zip == null) {
			return sendNotFound(xheaders);
		}
		else {
			return sendHeaderBody(200, xheaders, "application/octet-stream", zip);
		}
	}
	//------------------------------------------------------------------------
	private int doAgentNewInstanceId(MyVector xheaders, ParameterMap pmParams) {
		// Without feature 14, or without agentid, the adhoc agent is used; the agent's unique
		// friendly name is used, or "NewAgent" when no agent is found.
		String          agentId = pmParams.get("agentid");
		if (agentId == null || !Boot.isFeatureAvailable(14)) {
			agentId = Agent.ADHOC_ID;
		}
		AgentRegistry   registry = Boot.getAgentRegistry();
		Agent           ag = registry != null ? registry.getAgent(agentId) : null;
		String          friendlyName = ag != null ? ag.getUniqueFriendlyName() : "NewAgent";
		// The default lifetime is 20 × 60 × 1000 = 1200000 ms unless "timeout" parses.
		long            lTimeout = 20*60*1000; // default to 20 minutes
		try     {lTimeout = Long.parseLong(pmParams.get("timeout"));} catch(Exception e) {}
		// The instance is private unless the client sends private=no, and nothing is created
		// without feature 15, which makes the body empty.
		AgentInstance   ai = registry == null || agentId == null || !Boot.isFeatureAvailable(15) ? null : registry.createInstance(agentId,
				friendlyName, lTimeout, !"no".equals(pmParams.get("private")));
		String          response = ai == null ? "" : ai.instanceId;
		return sendHeaderBody(200, xheaders, "text/plain", response);
	}
	//------------------------------------------------------------------------
	private int doIsAgentActive(MyVector xheaders, ParameterMap pmParams) {
		// "YES" only for an existing instance that is logged on; a missing id or unknown instance
		// gives "NO".
		AgentRegistry   registry = Boot.getAgentRegistry();
		String          instanceId = pmParams.get("instanceid");
		AgentInstance   ai = instanceId == null || registry == null ? null : registry.getInstance(instanceId);
		return sendHeaderBody(200, xheaders, "text/plain", ai != null && ai.isLoggedOn() ? "YES" : "NO");
	}
	//------------------------------------------------------------------------
	private int doAgentLogon(MyVector xheaders, ParameterMap pmParams) {
		// A two-step logon: an unknown instance, or one the license does not cover, gets ret=-3,
		// and contact is recorded before the key step.
		AgentRegistry   registry = Boot.getAgentRegistry();
		String          id = pmParams.get("id");
		AgentInstance   ai = id == null ? null : registry.getInstance(id);
		Agent           ag = ai == null ? null : registry.getAgent(ai.agentId);
		if (ai == null || !Boot.isFeatureAvailable(15) ||
			!Boot.isFeatureAvailable(14) && !ag.isAdhocOnly()) {
			return sendHeaderBody(200, xheaders, "text/plain", "ret=-3");	// cant login if not licensed for target agent
		}
		else {
			ai.hadContact();
			String authKey = pmParams.get("authkey");
			// The first call, without authkey, gets ret=-1 and a new string from createAuthKey;
			// the agent then calls again with an authkey, which checkAuthKey must accept to give
			// ret=0 and the friendly name, else ret=-2.
			if (authKey == null) {
				String random = registry.createAuthKey(id);
				return sendHeaderBody(200, xheaders, "text/plain", "ret=-1\nencodestring="+random);
			}
			else if (registry.checkAuthKey(id, authKey)){
				ai.logon();
				return sendHeaderBody(200, xheaders, "text/plain", "ret=0\nfriendlyname="+ai.friendlyName);
			}
			else {
				return sendHeaderBody(200, xheaders, "text/plain", "ret=-2");
			}
		}
	}
	//------------------------------------------------------------------------
	private int doAgentLogoff(MyVector xheaders, ParameterMap pmParams) {
		// Needs the authkey to equal the instance's stored key: an unknown instance gets 404, a
		// key that does not match gets "-2", and a match logs the instance off with "ret=0".
		AgentRegistry   registry = Boot.getAgentRegistry();
		String          instanceId = pmParams.get("instanceid");
		String          authKey = pmParams.get("authkey");
		AgentInstance   ai = instanceId == null ? null : registry.getInstance(instanceId);
		if (ai == null) {
			return sendNotFound(xheaders);
		}
		else if (ai.authkey != null && ai.authkey.equals(authKey)){
			ai.hadContact();
			ai.logoff();
			return sendHeaderBody(200, xheaders, "text/plain", "ret=0");
		}
		else {
			return sendHeaderBody(200, xheaders, "text/plain", "-2");
		}
	}
	//------------------------------------------------------------------------
	private int doAgentUninstall(MyVector xheaders, ParameterMap pmParams) {
		// Same key rule as logoff, but a match removes the instance from the registry.
		AgentRegistry   registry = Boot.getAgentRegistry();
		String          instanceId = pmParams.get("instanceid");
		String          authKey = pmParams.get("authkey");
		AgentInstance   ai = instanceId == null ? null : registry.getInstance(instanceId);
		if (ai == null) {
			return sendNotFound(xheaders);
		}
		else if (ai.authkey != null && ai.authkey.equals(authKey)){
			registry.removeInstance(instanceId);
			return sendHeaderBody(200, xheaders, "text/plain", "ret=0");
		}
		else {
			return sendHeaderBody(200, xheaders, "text/plain", "-2");
		}
	}
	//------------------------------------------------------------------------
	private int doAgentWork(MyVector xheaders, ParameterMap pmParams) {
		// Needs id and the matching authkey, else "-2"; contact is recorded before the work is
		// checked.
		String          id = pmParams.get("id");
		String          authKey = pmParams.get("authkey");
		AgentInstance   ai = id == null ? null : Boot.getAgentRegistry().getInstance(id);
		if (ai != null && ai.authkey != null && ai.authkey.equals(authKey)){
			ai.hadContact();
			String work = ai.getWork();
			// The agent sends the SHA of the work it already has; an equal hash gets "-1", so the
			// full work text goes out only when it has changed.
			String hash = SHA.compute(work);
			String oldHash = pmParams.get("workhash");
			if (!hash.equals(oldHash)) {
				return sendHeaderBody(200, xheaders, "text/plain", work);
			}
			else {
				return sendHeaderBody(200, xheaders, "text/plain", "-1");	// no new work
			}
		}
		else {
			return sendHeaderBody(200, xheaders, "text/plain", "-2");
		}
	}
	//------------------------------------------------------------------------
	private int doAgentPostResponse(MyVector xheaders, String pmParams) {
		// Takes the raw POST text; without feature 15 nothing is processed, but "ok" is still
		// returned.
		if (pmParams != null && Boot.isFeatureAvailable(15)) {
			File debugfile = new File(Boot.saveDir(), "agentdebug.txt");
			// The debug log is written only when agentdebug.txt already exists in the save
			// directory.
			if (debugfile.exists()) {
				FileStore.appendLine(debugfile.toString(),
					(new Date().toGMTString()+" - agent data: "+pmParams));
			}
			boolean bTracerouteLicensed = Boot.isFeatureAvailable(14);
			// Lines split on CR and LF: traceroute lines are skipped when feature 14 is on, and
			// other line types are ignored.
			StringTokenizer st = new StringTokenizer(pmParams,"\r\n");
			while (st.hasMoreTokens()) {
				String sline = st.nextToken();
				if (sline.startsWith("traceroute,") && bTracerouteLicensed) {
					continue;
				}
				// The 11-character "ping-adhoc," prefix is swapped for "P ", so "ping-adhoc,a,b"
				// is passed on as "P a,b".
				if (sline.startsWith("ping-adhoc,")) {
					PingServer.receiveLine("P "+sline.substring(11));
				}
			}
		}
		return sendHeaderBody(200, xheaders, "text/plain", "ok");
	}
	//------------------------------------------------------------------------
	private int doSetTrialEdition(MyVector xheaders, ParameterMap pmParams) {
        // edn defaults to 5 when missing or unparsable.
        int nTrialEdition = MiscUtil.parseIntOr(pmParams.get("edn"), 5);
		String page = pmParams.get("page");
		// A licensed install switches edition and redirects straight to "page"; otherwise the
		// trial starts and a page names the old and new editions, with a Continue link.
		if (Boot.isLicensed()) {
            Boot.switchEdition(nTrialEdition);
            return sendRedirect(xheaders, page);
        }
        String oldeditionname = Boot.editionName();
        String newEditionname = Boot.editionName(nTrialEdition);
        Boot.activateTrial(nTrialEdition);
		String continuestring = "<a href=\""+page+"\">Continue</a>";
        return sendHeaderBody(200, xheaders, "text/html",
                HTML.getTemplate("settrialedition.html",
                        new String[] { "CONTINUE", "OLDEDITION", "NEWEDITION" },
                        new String[] { continuestring, oldeditionname, newEditionname} ));
	}
	//------------------------------------------------------------------------
	private int doAgentNotLicensed(MyVector xheaders, ParameterMap pmParams) 	{
		// Licensed installs get a switch-edition link, unlicensed ones get a trial link only when
		// that trial is available, and others get no link.
		String runTrialLink = "";
		if (Boot.isLicensed()) {
			runTrialLink = "<a href=\"/settrialedition?edn=5&page=/agent/overview\">Continue <span style=\"font-size: 0.8em;\">(by switching to the SupportPro Edition)</span></a> | ";
		}
		else if (Boot.isTrialAvailable(5)) {
			runTrialLink = "<a href=\"/settrialedition?edn=5&page=/agent/overview\">Trial the SupportPro Edition for 48 hours</a> | ";
		}
		return sendHeaderBody(200, xheaders, "text/html",
				HTML.getTemplate("agent_notlicensed.html",
						new String[] { "RUNTRIALLINK" },
						new String[] { runTrialLink }));
	}
	//------------------------------------------------------------------------
	private int doAgentCreate(MyVector xheaders, ParameterMap pmParams, String[] headers) throws MalformedURLException {
		// Works out the address that new agents should contact, showing it in large type and
		// filling the form fields.
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			return sendRedirect(xheaders, "/validexpired.html");
		}
		if (!Boot.isFeatureAvailable(15)) {
			return sendRedirect(xheaders, "/agent/notlicensed");		// flag OnDemand NTAs not allowed with current license
		}
		String sHost = getHeaderValue(headers,"Host");
		if (sHost != null && !sHost.startsWith("http://")) {
			sHost = "http://"+sHost;
		}
		boolean bIsLocalIp = true;
		// The server's bound address counts as external only when it is an IP literal outside
		// private-use ranges.
		String sServerIP = Boot.getAutoWebServer().getResolvedBindAddress();
		int nServerPort = Boot.getAutoWebServer().getPort();
		if (IP.isIP(sServerIP) && !IP.isPrivateUse(IP.toNum(sServerIP))) {
			bIsLocalIp = false;
		}
		// Otherwise the Host header is tried: a public IP literal, or a dotted name whose first IP
		// is public, replaces the address and port. URL.getPort gives -1 when the header has no
		// port.
		if (bIsLocalIp && sHost != null) {
			URL url = new URL(sHost);
			String sHostName = url.getHost();
			int nHostPort = url.getPort();
			if (IP.isIP(sHostName)) {
				if (!IP.isPrivateUse(IP.toNum(sHostName))) {
					bIsLocalIp = false;
					sServerIP = sHostName;
					nServerPort = nHostPort;
				}
			}
			else if (sHostName.indexOf(".") >= 0) {
				String sIP = NameToIP.getFirstIP(sHostName);
				if (sIP != null && !IP.isPrivateUse(IP.toNum(sIP))) {
					bIsLocalIp = false;
					sServerIP = sHostName;
					nServerPort = nHostPort;
				}
			}
		}
		// The external address is looked up on every call, but it is used only when no public
		// address was found; an empty string stands in when the lookup fails.
		String sExternal = getExternalIP();
		if (!bIsLocalIp) {
			sExternal = sServerIP;
		}
		else if (sExternal == null) {
			sExternal = "";
		}
		return sendHeaderBody(200, xheaders, "text/html",
				HTML.getTemplate("agent_create.html",
						new String[] { "ONDEMAND_NTAS_TABLE",
										"SERVER_IP",
								        "SERVER_PORT",
										"PRIVATE_IP",
										"IS_LOCAL",
								        "urlCreateAgentFirewall",
								        "urlSetupPortForwarding",
								        "urlPortForwardOtherOptions" },
						new String[] { "<h1><font color=\"#FF0000\">" + sServerIP +
								"     " +
								nServerPort + "</font></h1>",
								sExternal + "",
								nServerPort + "",
								sServerIP + "",
								bIsLocalIp ? "true" : "false",
								ResourceStrings.getString("urlCreateAgentFirewall"),
								ResourceStrings.getString("urlSetupPortForwarding"),
								ResourceStrings.getString("urlPortForwardOtherOptions")
						}));
	}
	//------------------------------------------------------------------------
	private String getExternalIP() {
		// Reads lines from a fixed remote URL and returns the text after "ip=" on the first line
		// that starts with it; any failure, or no such line, gives null.
		DataInputStream dis = null;
		try {
			URL url = new URL("http://secure.vendor.example/crm/DA");
			dis = new DataInputStream(url.openStream());
			String sLine = null;
			while ((sLine = dis.readLine()) != null) {
				if (sLine.startsWith("ip=")) {
					return sLine.substring(3);
				}
			}
		}
		catch(Exception e) {
		}
		finally {
			try { dis.close(); } catch(Exception e) { }
		}
		return null;
	}
	//------------------------------------------------------------------------
	private int doAgentOverview(MyVector xheaders, ParameterMap pmParams) {
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			return sendRedirect(xheaders, "/validexpired.html");
		}
		if (!Boot.isFeatureAvailable(15)) {
			return sendRedirect(xheaders, "/agent/notlicensed");		// flag OnDemand NTAs not allowed with current license
		}
		AgentRegistry   registry = Boot.getAgentRegistry();
		String agentId = pmParams.get("agentid");
		Agent           ag = registry == null ? null : registry.getAgent(agentId);
		// uninstall agent
		String delInstance = pmParams.get("delinst");
		// delinst marks an instance for uninstall and forcedelinst removes it; missing ids or
		// unknown instances throw inside the try and are ignored.
		String forceDelInstance = pmParams.get("forcedelinst");
		try { ag.getInstance(delInstance).setUninstall(true); } catch(Exception e) { }
		try { registry.removeInstance(forceDelInstance); } catch(Exception e) { }
		// The links below each carry only one of the two parameters, so after an action the page
		// is built again with the new state.
		if (delInstance != null && forceDelInstance != null) {
			return sendRedirect(xheaders, "/agent/overview");
		}
		StringBuffer sbAgents = new StringBuffer();
		sbAgents.append("<table class=\"agentsoverviewtable\"><tr><td class=\"agentsoverviewcelltop\">NTA name</td><td class=\"agentsoverviewcelltop\">Running?</td>");
		sbAgents.append("<td class=\"agentsoverviewcelltoplast\">&nbsp;</td>");

		// Only adhoc instances that report isDisplay are listed; a running instance gets a
		// shut-down link, while one marked for uninstall or not running gets a remove link.
		AgentInstance[] ais = registry.getInstances(Agent.ADHOC_ID);
		for(int i=0;ais != null && i<ais.length;i++) {
			AgentInstance ai = ais[i];
			if (!ai.isDisplay()) {
				continue;
			}
			sbAgents.append("<tr><td class=\"agentsoverviewcell\">");
			sbAgents.append(Agent.escapeHtml(ai.friendlyName));
			sbAgents.append("</td><td class=\"agentsoverviewcell\">");
			sbAgents.append(ai.isLoggedOn() ? "Running" : "Not running");
			sbAgents.append("</td>");
			sbAgents.append("</td><td class=\"agentsoverviewlastcell\">");
			if (ai.isUninstall()) {
				sbAgents.append("(<a href=\"/agent/overview?agentid="+Agent.ADHOC_ID+"&forcedelinst="+ai.instanceId+"\">remove</a>)");
			}
			else if (!ai.isLoggedOn()){
				sbAgents.append("(<a href=\"/agent/overview?agentid="+Agent.ADHOC_ID+"&forcedelinst="+ai.instanceId+"\">remove</a>)");
			}
			else {
				sbAgents.append("(<a href=\"/agent/overview?agentid="+Agent.ADHOC_ID+"&delinst="+ai.instanceId+"\">shut down</a>)");
			}
			sbAgents.append("</td></tr>");
		}
		sbAgents.append("</table>");
		return sendHeaderBody(200, xheaders, "text/html",
				HTML.getTemplate("agent_overview.html",
						new String[] { "ONDEMAND_NTAS_TABLE", "NUMAGENTS" },
						new String[] { sbAgents.toString(), registry.agentCount()+"" }));
	}
	//------------------------------------------------------------------------
	private int doPublishedAgent(MyVector xheaders, ParameterMap pmParams, ParameterMap pmPost, String request, String[] headers) {
		// "/publish/lab" shows the download page, and "/publish/lab/vrnta.exe" creates an instance
		// and sends its options zip; one trailing slash is removed first.
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			return sendRedirect(xheaders, "/validexpired.html");
		}
		String vrntaEnd = "/vrnta.exe";
		boolean bMapEnd = request != null && request.endsWith(vrntaEnd);
		if (request != null && request.endsWith("/")) {
			request = request.substring(0, request.length()-1);
		}
		if (bMapEnd) {
			request = request.substring(0,request.lastIndexOf(vrntaEnd));
		}
		// "/publish", "/publish/" and paths not under "/publish/" get 404.
		if (request == null || !request.startsWith("/publish/") || request.length() <= "/publish".length()+1) {
			return sendNotFound(xheaders);
		}
		String publishUrl = request.substring("/publish".length()+1);
		AgentRegistry   registry = Boot.getAgentRegistry();
		Agent           ag = registry == null ? null : registry.findAgentByPublishUrl(publishUrl);
		AgentPublish    ap = ag == null ? null : ag.getAgentPublishFromUrl(publishUrl);
		String friendlyName = ap == null ? null : ap.friendlyName;
		boolean bPrivate = ap == null ? true : ap.bPrivate;
		boolean bNamedUser = false;
		// The friendly name "*user*", which doPostAgentPublish stores, marks a publish where the
		// user enters the name; that case uses publish-named.html and takes the POSTed name, or
		// "-" when none is sent.
		if ("*user*".equals(friendlyName)) {
			bNamedUser = true;
		}
		if (ag != null && friendlyName != null) {
			if (!bMapEnd) {
				String sHtmlFile = "publish"+(bNamedUser ? "-named" : "")+".html";
				String[] snames = new String[] { "DOWNLOADURL" };
				String[] svalues = new String[] { request+"/vrnta.exe"};
				return sendHeaderBody(200, xheaders, "text/html",
						HTML.getTemplate(sHtmlFile, snames, svalues));
			}
			else {
				// Private defaults to true when the publish entry is missing, though that case
				// never reaches this branch.
				if (pmPost != null && bNamedUser) {
					String postedName = pmPost.get("friendlyname");
					friendlyName = postedName == null ? "-" : postedName;
				}
				long            lTimeout = 24*60*60*1000*2L; // default to 48 hours
				AgentInstance ai = registry.createInstance(ag.getId(), friendlyName, lTimeout, bPrivate);
				byte[] zip = registry.buildOptionsFile(ai.instanceId, getHeaderValue(headers,"Host"));
				return sendHeaderBody(200, xheaders, "application/octet-stream", zip);
			}
		}
		else {
			// A URL with no publish entry is served as a plain file, with lastmod 0 so it is never
			// answered 304.
			return doFile(xheaders,request,0, false);
		}
	}
	//------------------------------------------------------------------------
	private int doGetAgentPublish(MyVector xheaders, ParameterMap pmParams, String[] headers) {
		// Shows the publish form for one agent, with the same license gates as the downloads; an
		// unknown agent gets 404.
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			return sendRedirect(xheaders, "/validexpired.html");
		}
		AgentRegistry   registry = Boot.getAgentRegistry();
		String agentId = pmParams.get("agentid");
		if (!Boot.isFeatureAvailable(14) && !Agent.ADHOC_ID.equals(agentId)) {
			return sendRedirectToUpgrade(xheaders, "autotime", 5);		// flag NTAs not allowed with current license
		}
		if (!Boot.isFeatureAvailable(15)) {
			return sendRedirectToUpgrade(xheaders, "ondemand", 5);		// flag OnDemand NTAs not allowed with current license
		}
		Agent           ag = agentId == null || registry == null ? null : registry.getAgent(agentId);
		if (ag == null) {
			return sendNotFound(xheaders);
		}
		String sHostURL = getHostHeader(headers);
		int nSlash = sHostURL.indexOf("/", sHostURL.indexOf("://")+3);
		if (nSlash > 0) {
			sHostURL = sHostURL.substring(0,nSlash);
		}
		return sendHeaderBody(200, xheaders, "text/html",
			HTML.getTemplate("agent_publish.html",
				new String[] { "AGENTID", "FRIENDLYNAME", "SERVERURL" },
				new String[] { agentId, ag.getUniqueFriendlyName(), sHostURL }));
	}
	//------------------------------------------------------------------------
	private String getHostHeader(String[] headers) {
		String sHostURL = getHeaderValue(headers,"Host");
		if (sHostURL == null) {
			AutoWebServer server = Boot.getAutoWebServer();
			sHostURL = "http://"+server.getHostAddress()+":"+server.getPort();
		}
		if (sHostURL.indexOf("://") < 0) {
			sHostURL = "http://"+sHostURL;
		}
		return sHostURL;
	}
	//------------------------------------------------------------------------
	private int doPostAgentPublish(MyVector xheaders, ParameterMap pmPost, String[] headers) {
		// Stores a publish URL for an agent and shows the resulting download link.
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			return sendRedirect(xheaders, "/validexpired.html");
		}
		AgentRegistry   registry = Boot.getAgentRegistry();
		String agentId = pmPost.get("agentid");
		if (!Boot.isFeatureAvailable(14) && !Agent.ADHOC_ID.equals(agentId)) {
			return sendRedirectToUpgrade(xheaders, "autotime", 5);		// flag NTAs not allowed with current license
		}
		if (!Boot.isFeatureAvailable(15)) {
			return sendRedirectToUpgrade(xheaders, "ondemand", 5);		// flag OnDemand NTAs not allowed with current license
		}
		// The URL is made safe before storage, so "My+Lab" becomes "My-Lab" and the link reads
		// "<server>/publish/My-Lab".
		String sUrl = makeSafe(pmPost.get("url"));
		String friendlyName = decode(pmPost.get("friendlyname"));
		// fntype=user stores the "*user*" marker that doPublishedAgent checks, instead of a fixed
		// name.
		if ("user".equals(decode(pmPost.get("fntype")))) {
			friendlyName = "*user*";
		}
		Agent           ag = agentId == null || registry == null ? null : registry.getAgent(agentId);
		// An empty URL sends the user back to the form, and an unknown agent or missing name gets
		// 404.
		if (sUrl == null || "".equals(sUrl.trim())) {
			return sendRedirect(xheaders, "/agent/publish?agentid="+agentId);
		}
		else if (ag == null || friendlyName == null) {
			return sendNotFound(xheaders);
		}
		else {
			boolean bPrivate = "yes".equals(pmPost.get("private"));
			ag.addPublishURL(sUrl, friendlyName, bPrivate);
			String sHostURL = getHostHeader(headers);
			int nSlash = sHostURL.indexOf("/", sHostURL.indexOf("://")+3);
			if (nSlash > 0) {
				sHostURL = sHostURL.substring(0,nSlash);
			}
			return sendHeaderBody(200, xheaders, "text/html",
				HTML.getTemplate("agent_published.html",
					new String[] { "AGENTID", "DOWNLOADURL" },
					new String[] { agentId, sHostURL+"/publish"+"/"+sUrl }));
		}
	}
	//------------------------------------------------------------------------
	private String makeSafe(String sName) {
		// Keeps only ASCII letters, digits, '-' and '_' and turns every other char into '-' at the
		// same length: "a/b.c" becomes "a-b-c", and null stays null.
		if (sName == null) {
			return null;
		}
		char[] ach = sName.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<ach.length;i++) {
			if (ach[i] >= 'a' && ach[i] <= 'z' || ach[i] >= 'A' && ach[i] <= 'Z' || ach[i] >= '0' && ach[i] <= '9' || ach[i] == '-' || ach[i] == '_') {
				sb.append(ach[i]);
			}
			else {
				sb.append('-');
			}
		}
		return sb.toString();
	}
	//------------------------------------------------------------------------
	private int doAgentPublishSelect(MyVector xheaders, ParameterMap pmPost) {
		// Without feature 14 only the adhoc agent can be published, so the client goes straight to
		// its form; otherwise every non-adhoc agent is listed as a link.
		if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
			return sendRedirect(xheaders, "/validexpired.html");
		}
		if (!Boot.isFeatureAvailable(14)) {
			return sendRedirect(xheaders, "/agent/publish?agentid="+Agent.ADHOC_ID);
		}
		AgentRegistry   registry = Boot.getAgentRegistry();
		StringBuffer sbAgents = new StringBuffer();
		Agent[] ags = registry.getAgents();
		for (int i=0;i<ags.length;i++) {
			if (!Agent.ADHOC_ID.equals(ags[i].getId())) {
				sbAgents.append("<a href=\"/agent/publish?agentid="+ags[i].getId()+"\">");
				sbAgents.append(ags[i].getFriendlyName());
				sbAgents.append("</a><br/>");
			}
		}
		return sendHeaderBody(200, xheaders, "text/html",
			HTML.getTemplate("agent_publishselect.html",
				new String[] { "AUTOTIME_NTAS_LIST" },
				new String[] { sbAgents.toString() }));
	}
	//------------------------------------------------------------------------
	private int doSearch(MyVector xheaders, ParameterMap pmParams, String[] headers)     { return sendHeader(200, xheaders, 0, "text/html"); }
	//------------------------------------------------------------------------
	private int doDetail(MyVector xheaders, ParameterMap pmParams, String[] headers)     { return sendHeader(504, xheaders, 0, "text/html"); }
	//------------------------------------------------------------------------
	private int doUpgrade(MyVector xheaders, ParameterMap pmParams) {
		// Needs featurekey and a numeric targetedition; a missing key or a value of -1, whether
		// parsed or defaulted, gives 404.
		String sFeatureKey = pmParams.get("featurekey");
		String sTargetEdition = null;
		int nTargetEdition = -1;
		try     {nTargetEdition = Integer.parseInt(pmParams.get("targetedition"));} catch(Exception e) {}
		if (sFeatureKey == null || nTargetEdition == -1) {
			return sendNotFound(xheaders);
		}
		String sFeatureName = null;
		// Known keys get display names; any other key is shown URL-decoded.
		if ("autotime".equals(sFeatureKey)) {
			sFeatureName = "AutoTime NTAs";
		}
		else if ("ondemand".equals(sFeatureKey)) {
			sFeatureName = "OnDemand NTAs";
		}
		else if ("dbreport".equals(sFeatureKey)) {
			sFeatureName = "Database Reports";
		}
		else {
			sFeatureName = decode(sFeatureKey);
		}
		sTargetEdition = Boot.editionName(nTargetEdition);
		String sHtmlFile = "upgrade.html";
		String[] snames = new String[] {
										"FEATURENAME", "TARGETEDITIONNAME", "UPGRADEURL" };
		String[] svalues = new String[] {
										sFeatureName, sTargetEdition, Boot.buildUpgradeUrl(nTargetEdition,sFeatureKey, false)};
		return sendHeaderBody(200, xheaders, "text/html",
			HTML.getTemplate(sHtmlFile, snames, svalues));
	}
    //------------------------------------------------------------------------
    private String isUserAtMaxTraceLimit() {
        // Counts traces per user in a file named by the user id in the web users directory. The
        // file holds "<day>,***", with one star for each trace in the current period, so every
        // call counts as a trace.
        String              uid = m_uid;
        String              userfilename = userFile(uid).toString();
        if (!userfilename.equals("")) {
            String              sExisting = FileStore.readText(userfilename);
            int                 nTraceCount = 0;                                    // assume no tracecount to start
            boolean             bCreateNew = true;                                  // assume we must make a new file
            FileStore.delete(userfilename);
            // Days since the epoch, from integer division by 86400000 ms.
            long                lCurrentDay = System.currentTimeMillis() / (24*60*60*1000);
            if (sExisting != null) {
                // For "19700,**" the count is the 2 chars after the comma; with period 1 and today
                // 19700 the period is still open, the file becomes "19700,***" and the count is 3.
                // On day 19701 the period has passed, the file restarts as "19701,*" and the count
                // is 1.
                int     nPeriodTracesComma = sExisting.indexOf(',');
                if (nPeriodTracesComma > 0) {
                    String      sLastPeriod = sExisting.substring(0,nPeriodTracesComma);
                    nTraceCount = sExisting.length()-nPeriodTracesComma-1;
                    long        lClientPeriod = Long.parseLong(sLastPeriod);
                    bCreateNew = lCurrentDay - lClientPeriod >= Settings.getWebNumTracesPeriod();
                }
            }
            // The file was deleted above, so this write replaces it whole.
            byte[]              buf = bCreateNew ? (lCurrentDay+","+"*").getBytes() : (sExisting+'*').getBytes();
            if (bCreateNew) {       // start a new count
                nTraceCount = 0;
            }
            FileStore.writeFile(userfilename, buf);
            ++ nTraceCount;
            String              saccess = m_web.getAccessLevel(m_sock.getInetAddress().getHostAddress());
            int                 nWebNumTraces = Settings.getWebNumTraces();
            // A limit of 0 means no limit, and "super" access bypasses it.
            if (nTraceCount <= nWebNumTraces || nWebNumTraces == 0 || saccess.equals("super")) {
                return null;
            }
        }
        // proto 1 gets the resource message; other protocols get the fixed token
        // "userlimitreached".
        return m_nProto == 1 ?
                ResourceStrings.getString("autoWebClient#5") :
                "userlimitreached";
    }
    //------------------------------------------------------------------------
    private static File userFile(String uid) {
        // One file per user id in the web users directory.
        File file = new File(Boot.webUsersDir(), uid);
        return file;
    }
    //------------------------------------------------------------------------
    private String isSecurityKeyValid(String tok) {
        // Returns null when the server accepts the "tok" value, else "Access Denied".
        boolean tokenValid = m_web.isTokenValid(tok);
        if (!tokenValid) {
            return "Access Denied";
        }
        else {
            return null;
        }
    }
    //------------------------------------------------------------------------
    private String isLicenseKeyValid() {
        // The trial state is checked first, then an unlicensed install with no seats left; null
        // means either may trace.
        if (Boot.isTrial()) {
            return "Access Denied - your trial has expired";
        }
        if (!Boot.isLicensed() && Boot.noSeatsLeft()) {
            return "Access Denied - your license key has expired";
        }
        return null;
    }

    //------------------------------------------------------------------------
	/**
	 * Send redirect to client.
	 * @param xheaders server headers to send to client.
	 * @param request file clien should be refered to.
	 * @return http response code.
	 */
	private int sendRedirect(MyVector xheaders, String request) {
		// Location carries the target exactly as given, while the HTML body shows it escaped.
		String addr = request;
		addHeaderValue( xheaders, "Location", addr);
		return sendHeaderBody(302, xheaders, "text/html",
			"<html><body>Redirecting to "+Agent.escapeHtml(addr)+"</body></html>");
	}
    //------------------------------------------------------------------------
    /**
     * Send redirect to client to auto upgrade page.
     * @param xheaders server headers to send to client.
     * @return http response code.
     */
    private int sendRedirectToUpgrade(MyVector xheaders,String sFeatureKey, int nTargetEdition) {
    	// Builds a link such as "/upgrade?featurekey=ondemand&targetedition=5", which doUpgrade
    	// serves.
    	String sUpgradeUrl = "/upgrade"+
				"?featurekey="+sFeatureKey+
				"&targetedition="+nTargetEdition;
        return sendRedirect(xheaders, sUpgradeUrl);
    }
    //------------------------------------------------------------------------
	/**
	 * Send not modified to client.
	 * @param xheaders server headers to send to client.
	 * @return http response code.
	 */
	private int sendNotModified(MyVector xheaders) {
		// No Content-Length and no body, as a 304 carries none.
		return sendHeader(304, xheaders, -1, "text/html");
	}
	//------------------------------------------------------------------------
	/**
	 * Send unauthorized to client.
	 * @param xheaders server headers to send to client.
	 * @return http response code.
	 */
	private int sendNeedUserPassword(MyVector xheaders) {
		// The Basic realm header makes the browser ask for credentials and repeat the request with
		// an Authorization header, which doAdminUserPassWork checks.
		addHeaderValue( xheaders, "WWW-Authenticate", "Basic realm=\"VRSERVER\"");
		return sendHeaderBody(401, xheaders, "text/html", "<html><body>401 Not Authorized</body></html>");
	}
	//------------------------------------------------------------------------
	/**
	 * Send forbidden to client.
	 * @param xheaders server headers to send to client.
	 * @return http response code.
	 */
	private int sendForbidden(MyVector xheaders) {
		return sendHeaderBody(403, xheaders, "text/html", "<html><body>403 Forbidden</body></html>");
	}
	//------------------------------------------------------------------------
	/**
	 * Send not found to client.
	 * @param xheaders server headers to send to client.
	 * @return http response code.
	 */
	private int sendNotFound(MyVector xheaders) {
		return sendHeaderBody(404, xheaders, "text/html", "<html><body>404 Not Found</body></html>");
	}
	//------------------------------------------------------------------------
	/**
	 * Add array of string headers to big string.
	 * @param st current string.
	 * @param head heading for headers
	 * @param headers headers to add to string.
	 * @return string with headers added.
	 */
	private String add(String st, String head, String[] headers)	{
		// Adds a section in the form "head:\r\n\r\n  line\r\n...", with a CRLF before the heading
		// when text already exists.
		st += (st.length() > 0 ? "\r\n" : "")+head+":\r\n\r\n";
		for(int i=0;i<headers.length;i++) {
			st += "  "+headers[i]+"\r\n";
		}
		return st;
	}
	//------------------------------------------------------------------------
	/**
	 * Add http header value to vector of headers
	 * @param v vector of headers.
	 * @param name header name
	 * @param value header
	 */
	private void addHeaderValue(MyVector v, String name, String value) {
		// Stores "Name: value", the same form that getHeaderValue parses; repeats are kept, and
		// the list is new for each request.
		v.add(name+": "+value);
	}
	//------------------------------------------------------------------------
	/**
	 * Get the correct file extension for sent files
	 * @param filename filename with extension.
	 * @return string with proper mime extension.
	 */
	private String filetype(String filename) {
		// Matches the extension in any case by lowercasing, and falls back to "content/unknown".
		filename = filename.toLowerCase();
		if (filename.endsWith(".html") || filename.endsWith(".htm")) {
			return "text/html";
		}
        else if (filename.endsWith(".gif")) {
			return "image/gif";
		}
        else if (filename.endsWith(".jpg")) {
			return "image/jpeg";
		}
        else if (filename.endsWith(".class")) {
			return "application/octet-stream";
		}
        else if (filename.endsWith(".txt")) {
			return "text/plain";
		}
		else {
			return "content/unknown";
		}
	}
	//------------------------------------------------------------------------
	/**
	 * Set cookie.
	 * @param xheaders extra headers to send to client.
	 * @param param parameter name for cookie.
	 * @param cookie cookie string.
	 * @param path path string
	 * @param expirySeconds number of seconds until cookie stops working.
	 */
	private void setCookie(MyVector xheaders, String param, String cookie, String path, int expirySeconds) {
		// The expiry is multiplied in long: 367 days is 31708800 s, and times 1000 that would
		// overflow an int.
		addHeaderValue( xheaders,
				"Set-Cookie",
				param+"="+cookie+
				(path != null ? "; path="+path : "")+
				(expirySeconds > 0 ? "; expires="+MiscUtil.formatHttpDate(new Date(new Date().getTime()+expirySeconds*1000L)) : ""));
	}
	//------------------------------------------------------------------------
	private String getCookie(String[] headers, String paramname) {
		// Takes the text after "name=" up to the next ';' or the end, so "a=1; TRACEAUTH=abc; b=2"
		// gives "abc"; null when there is no Cookie header or no match.
		String cc = getHeaderValue(headers,"Cookie");
		if (cc != null) {
			String myparm = paramname+"=";
			int pos = cc.indexOf(myparm);
			if (pos >= 0) {
				String foundValue = cc.substring(pos+myparm.length());
				int pos1 = foundValue.indexOf(';');
				if (pos1 > 0) {
					foundValue = foundValue.substring(0,pos1);
				}
				return foundValue;
			}
		}
		return null;
	}
	//------------------------------------------------------------------------
	/**
	 * Get value of http header.
	 * @param headers complete set of http headers
	 * @param param name of header.
	 * @return string with value of named header.
	 */
	private String getHeaderValue(String[] headers, String param) {
		// Matches the name in any case and needs ": " with exactly one space and a non-empty value
		// after it: "content-length: 12" gives "12" for "Content-Length", but "Host:x" matches
		// nothing. The first match wins.
		String st = param+": ";
		int len = st.length();
		for(int i=0;i<headers.length;i++) {
			String hdr = headers[i];
			if (hdr.length() > len && st.equalsIgnoreCase(hdr.substring(0,len))) {
				return hdr.substring(len);
			}
		}
		return null;
	}
	//------------------------------------------------------------------------
	/**
	 * Get if modified header value.
	 * @param headers complete set of http headers
	 * @return time of If-Modified-Since field.
	 */
	private long getIfModifiedTime(String[] headers) {
		// Drops any ";..." suffix before parsing with the Date string constructor; a missing
		// header (null) or a bad date gives 0.
		try {
			String ims = getHeaderValue(headers, "If-Modified-Since").toString();
			return new Date(new StringTokenizer(ims,";").nextToken()).getTime();
		}
		catch(Exception e) {
			return 0;
		}
	}
	//------------------------------------------------------------------------
	/**
	 * Log http hit.
	 * Note that referer string can be null.
	 *
	 * @param reqline request line from client.
	 * @param nstatus status code for request.
	 * @param src source page for this request.
	 * @param agent user agent.
	 */
	private void logHit(String reqline, int nstatus, String src, String agent) {
		// m_nOutput here is the body size of this response, since sendHeader reset it.
		m_web.onClientRequest(this);
		m_web.logAccess(m_ip, m_uid, reqline, nstatus, m_nOutput, src, agent);
	}
	//------------------------------------------------------------------------
	/**
	 * Decode url-encoding of string.
	 * @param src string to decode.
	 * @return decoded string.
	 */
	private static String decode(String src) {
		// Turns '+' into space and %XX into one char: "%41b+c" gives "Ab c". Invalid hex digits
		// are dropped along with the escape, and null gives null.
		StringBuffer sb = new StringBuffer();
		char[] ac = src == null ? null : src.toCharArray();
		for(int i=0;ac != null && i<ac.length;i++) {
			// A '%' is decoded only when two chars follow it; otherwise it is kept as is.
			if (ac[i] == '%' && i+2 < ac.length) {
				try     {sb.append((char)Integer.parseInt(""+ac[i+1]+ac[i+2], 16));} catch(Exception e) {}
				i += 2;
			}
			else {
				sb.append(ac[i] == '+' ? ' ' : ac[i]);
			}
		}
		return ac == null ? null : sb.toString();
	}
	//------------------------------------------------------------------------
	/**
	 * Encode string as a URL-encoded.
	 * @param src string to encode.
	 * @return encoded string.
	 */
	public static String encode(String src) {
		// Keeps ASCII letters, digits and '-', writes a space as '+', and writes everything else
		// as '%' plus lowercase hex: "a b/c" gives "a+b%2fc".
		StringBuffer sb = new StringBuffer();
		char[] ac = src == null ? null : src.toCharArray();
		for(int i=0;ac != null && i<ac.length;i++) {
			if (ac[i] == ' ') {
				sb.append("+");
			}
			else if (ac[i] >= 'a' && ac[i] <= 'z' ||
			         ac[i] >= 'A' && ac[i] <= 'Z' ||
			         ac[i] >= '0' && ac[i] <= '9' ||
			         ac[i] == '-') {
				sb.append(ac[i]);
			}
			else {
				// One-digit codes are padded, so '\n' gives "%0a".
				String shex = Integer.toHexString(ac[i]);
				sb.append("%"+(shex.length() < 2 ? "0" : "")+shex);
			}
		}
		return ac == null ? null : sb.toString();
	}
    //------------------------------------------------------------------------
	private String[] readHeader() throws IOException {
		// Reads lines up to a blank line or end of stream; a 101st header line raises
		// throwHackException.
		MyVector    headers = new MyVector();
		for(int nLines=0;;nLines++) {
			String st = doReadLine();
			if (st == null || st.equals("")) {
				break;
			}
			else if (nLines < 100) {
				headers.add(st);
			}
			else {
                throwHackException("NumHeadLines", "");
			}
		}
		return headers.toStrings();
	}
	//------------------------------------------------------------------------
	private String readData(int nPostBytes) throws IOException {
		// Reads the body one byte at a time, then checks how much more input is waiting.
		byte[]			posted = new byte[nPostBytes];
		for(int i=0;i<nPostBytes;i++) {
			int nIn = m_in.read();
			if (nIn == -1) {
				nPostBytes = i;
			}
			posted[i] = (byte)nIn;
		}
		// More than 255 bytes still waiting counts as an attack and ends the connection; a smaller
		// remainder is drained except for one byte.
		int nAvail = m_in.available();
		if (nAvail > 255) {
			throwHackException("PostDataLen", ""+nAvail );
		}
		else if (nAvail > 0) {
			byte[] gulp = new byte[nAvail-1];
			if (gulp.length > 0) {
				m_in.read(gulp);		// this swallows any junk at the end of post data
			}
		}
		String postedString = new String(posted,0,nPostBytes);
		return postedString;
	}
	//------------------------------------------------------------------------
	/**
	 * Convert http response code to ascii text.
	 * @param nStatus http response code.
	 * @return ascii text corresponding to status.
	 */
	private String resText(int nStatus) {
		// Codes not listed here, such as 504 or the 900s, get an empty reason phrase, as in
		// "HTTP/1.0 504 ".
		String sText;
		switch(nStatus) {
			case 200: sText = "OK"; break;
			case 302: sText = "Moved Temporarily"; break;
			case 304: sText = "Not Modified"; break;
			case 401: sText = "Unauthorized"; break;
			case 403: sText = "Forbidden"; break;
			case 404: sText = "Not Found"; break;
			default:  sText = "";
		}
		return sText;
	}
	//------------------------------------------------------------------------
	/**
	 * Send header to client.
	 * @param nStatus status code from operation.
	 * @param xheaders extra headers to send to client.
	 * @param length length of content.
	 * @param filetype file extension.
	 * @return status of operation.
	 */
	private int sendHeader(int nStatus, MyVector xheaders, int length, String filetype) {
		// Always answers HTTP/1.0, with lines ending in "\n" because println is used.
		println("HTTP/1.0 "+nStatus+" "+resText(nStatus));
		addHeaderValue( xheaders, "Content-Type", filetype);
		// Streaming replies pass -1 and send no length, which is why processRequests turns off
		// keep-alive for those paths.
		if (length >= 0) {
			addHeaderValue( xheaders, "Content-Length", Integer.toString(length));
		}
		String[] sheaders = xheaders.toStrings();
		for(int i=0;i<sheaders.length;i++) {
			println(sheaders[i]);
		}
		println("");
		// Reset after the header so m_nOutput counts only body bytes.
		m_nOutput = 0;
		return nStatus;
	}
	//------------------------------------------------------------------------
	/**
	 * Send header and body to client.
	 * @param xheaders extra headers to send to client.
	 * @param content content to send.
	 * @param filetype file extension.
	 * @return status
	 */
	private int sendHeaderBody(int nStatus, MyVector xheaders, String filetype, String content) {
		return sendHeaderBody(nStatus, xheaders, filetype, MiscUtil.toRawByteArray(content));
	}
	//------------------------------------------------------------------------
	/**
	 * Send header and body to client.
	 * @param xheaders extra headers to send to client.
	 * @param content content to send.
	 * @param filetype file extension.
	 * @return status
	 */
	private int sendHeaderBody(int nStatus, MyVector xheaders, String filetype, byte[] content) {
		// The Content-Length is the exact size of the byte array sent.
		sendHeader(nStatus, xheaders, content.length, filetype);
		write(content);
		return nStatus;
	}
	//------------------------------------------------------------------------
	/**
	 * Set status text for client.
	 * @param status status text.
	 */
	private void setStatus(String status) {
		// Also tells the server, which can then show the new status line.
		m_status = status;
		m_web.onClientStart(this);
	}
	//------------------------------------------------------------------------
	/**
	 * Basic debug info.
	 */
	@Override
    public String toString() {
		// Used by doDebugUsers; the timeout shown is the connection start plus TIMEOUT.
		String sAddr = m_sock.getInetAddress().getHostAddress();
		String sTimeStart = new Date(m_startTime).toString();
		String sTimeOut = new Date(m_startTime+TIMEOUT).toString();
		String sInfo =
			"IP Address\t: \t "+sAddr+"\n"+
			"ConnectTime\t: \t "+sTimeStart+"\n"+
			"TimoutTime\t: \t "+sTimeOut+"\n"+
			"Request\t\t: \t "+debug_what+"\n"+
			"Content\t\t: \t "+debug_rest+"\n"+
			"IsTracing\t:  \t "+isTracing()+"\n";
        return sInfo;
    }
	//------------------------------------------------------------------------
	private int updateClientGUI() {
		// Needs s_hp and s_ai, so only streamTrace and doTraceRoute call it. It returns the bytes
		// written while s_ai.set ran and the flush completed, which streamTrace adds to its sleep.
		int nOriginal = m_nOutput;
		AppletInfo ai = getAppletInfo(s_hp);

		s_ai.set(this, ai, m_nProto);
		flushOutput();
		return m_nOutput-nOriginal;
	}
	//------------------------------------------------------------------------
    private AppletInfo  getAppletInfo(TraceRoute hp) {
        // Takes a snapshot of the trace, combining DNS time, percent done, route and places.
        AppletInfo ai = new AppletInfo();
        ai.dnsTime = hp.getDNSLookupTime();
		ai.percent = hp.getPercentComplete();
		ai.locations = "";
		ai.route = "";
		ai.port = "";

        TraceRouteHop[] ahd = hp.getTerminatedHopsData();
        if (ahd != null) {
            // The route is "XXX,YYY,<hop count>" followed by one spec per hop, so two hops give
            // "XXX,YYY,2,<hop0>,<hop1>"; places go into a tab-separated list in the same order.
            ai.route = "XXX,YYY," + ahd.length;
            for(int i=0;ahd != null && i<ahd.length;i++) {
                ai.route += ","+toHopSpec(ahd[i], i);
                ai.locations += "\t"+toPlaceSpec(ahd[i]);	// tabs do not have any meaning inside the route spec
            }
        }
        return ai;
    }
	//------------------------------------------------------------------------
	private static String toHopSpec(TraceRouteHop hop,int nHop) {
		// Fields are separated by ';' and commas become spaces, because the route list uses
		// commas. A hop with no node gives "3;-;-1;-1;-1;100;-;-;-" for hop 3.
		TraceRouteNode tn = hop.getPopularNode();
		if (tn == null) {
			return nHop + ";" + "-;-1;-1;-1;100;" + "-;-;-";
		}
		else {
			GeoObject geo = tn.getLocation();
			String spl = geo == null ? null : geo.getPlaceKey();
			// A place key gets a '?' suffix when its location is not authoritative, and "-" when
			// there is none.
			spl = spl == null ? "-" : spl+(geo.isAuthoritative() ? "" : "?");
			String nnn = tn.getName();
			String isp = tn.getISP();
			return (
				nHop + ";" +
				tn.getIP() + ";" +
				((int)tn.getAverage()) + ";" +
				tn.getMinimum() + ";" +
				tn.getMaximum() + ";" +
				tn.getLoss() + ";" +
				(nnn == null ? "-" : nnn)+ ";" +
				(isp == null ? "-" : isp)+ ";"+
				spl
		    ).replace(',',' ');
		}
	}
	//------------------------------------------------------------------------
	private static String toPlaceSpec(TraceRouteHop hop) {
		// Gives "key;lat;lon;description;short name" with tabs made into spaces, "-;-" for a
		// missing lat/lon pair, or "" when the hop has no located node.
		TraceRouteNode tn = hop.getPopularNode();
		GeoObject geo = tn == null ? null : tn.getLocation();
		if (geo == null) {
			return "";
		}
		else {
			double[] adLL = geo.getLatLon();
			String sLL = adLL == null ? "-;-" : adLL[0]+";"+adLL[1];
			return (
				geo.getPlaceKey()+";"+
				sLL+";"+
				geo.getDescription()+";"+
				geo.getShortName()
			).replace('\t',' ');
		}

	}
	//------------------------------------------------------------------------
	public void watchdogExpired() {
		// Runs on the watchdog's thread, so kill can run while the client thread is busy
		// elsewhere.
		kill();
	}
	//------------------------------------------------------------------------
    /**
     * Generate the map latitude/longitude limits text,.
     */
    private String getLatLonData() {
        // Gives "lat,lon,lat,lon" for the two corners of the last map.
        return m_mapCoverage[0].lat+","+m_mapCoverage[0].lon+","+m_mapCoverage[1].lat+","+m_mapCoverage[1].lon;
    }
    //------------------------------------------------------------------------
	private int doMapData(MyVector xheaders, ParameterMap pmParams)								{
    	// x is the longitude and y the latitude, passed to createMap in that swapped order. The
    	// size defaults to 700 × 300, and the anchor defaults to the centre.
    	String sData = null;
        try {
            double x = Double.valueOf(pmParams.get("x"));
            double y = Double.valueOf(pmParams.get("y"));
            int zoomIndex = Integer.parseInt(pmParams.get("z"));
			String id = pmParams.get("id");
            int w = 700;
            int h = 300;
            try     {w = Integer.parseInt(pmParams.get("w"));}catch(Exception e) { }
            try     {h = Integer.parseInt(pmParams.get("h"));}catch(Exception e) { }
            int px = w/2;
            int py = h/2;
            try     {px = Integer.parseInt(pmParams.get("px"));}catch(Exception e) { }
            try     {py = Integer.parseInt(pmParams.get("py"));}catch(Exception e) { }
            createMap(y,x,zoomIndex, id, w, h, px, py);
            String sLatLon = getLatLonData();
            String sMap = "map/"+m_mapFilename;
            sData = sLatLon+"\n"+sMap;
        }
        catch(Exception e) { }
        return sData == null ?
        	sendHeaderBody(404, xheaders, "text/html", "Invalid map request") :
            sendHeaderBody(200, xheaders, "application/octet-stream", u2by(sData));
    }
	//------------------------------------------------------------------------
    private String toMapFilename(LatLon[] flex, int i, String id) {
    	// For id "phys", zoom 1 and corners (40.7,-74.2) and (39.1,-71.9) this gives "phys", a
    	// separator, "1", a separator and "40.-74.39.-71.jpg", since casting to int truncates
    	// toward zero.
    	String sName = id+
				   FileStore.SEPARATOR+
				   i+
				   FileStore.SEPARATOR+
				   (int)flex[0].lat+"."+
				   (int)flex[0].lon+"."+
				   (int)flex[1].lat+"."+
				   (int)flex[1].lon+
				   ".jpg";
        return sName;
    }
	//------------------------------------------------------------------------
    private void createMap(double lat, double lon, int zoomIndex,
			String id,
    		int w, int h,
    		int pixX, int pixY) {
        // Renders a map tile, crops it to the requested size around the anchor pixel, saves it as
        // JPEG in the maps cache, and records its corners and file name.
        try {
            int mapw = 0;
            int maph = 0;

            // The centre snaps to a 10, 5 or 2 degree grid for zoom 0, 1 or higher, truncating
            // toward zero: lat 47.3 at zoom 0 gives 40, and -13 at zoom 1 gives -10.
            int roundto = zoomIndex == 0 ? 10 : zoomIndex == 1 ? 5 : 2;
            int nLat = (int)lat / roundto * roundto;
            int nLon = (int)lon / roundto * roundto;
            mapw = Math.min(1000, w);
            maph = Math.min(1000, h);

    	    // An unknown map id falls back to "phys", which also changes the id used in the file
    	    // name.
    	    MapSpec mapspec = MapSpecRegistry.findById(id);
    	    if (mapspec == null) {
				id = "phys";
				mapspec = MapSpecRegistry.findById(id);
    	    }
            MapImage mi = new MapImage(mapspec, mapspec.zooms[zoomIndex], nLon, nLat, new Color(0xffffff));
            mi.makeImage();
            Image image = mi.getImage();

            int nDestW = mapw;
            int nDestH = maph;

            // The snapped point's pixel is moved to (pixX, pixY) in the output, and the corner
            // pixels are turned back into coordinates to give the coverage.
            Point qqq = mi.latLonToPixel(nLon, -nLat);
            double[] ad1 = mi.pixelToLatLon(-pixX+qqq.x, -pixY+qqq.y);
            double[] ad2 = mi.pixelToLatLon(-pixX+qqq.x+nDestW, -pixY+qqq.y+nDestH);
            m_mapCoverage = new LatLon[] {	//  lat,lon! --> lon,lat
            	new LatLon(-ad1[1], ad1[0]),
				new LatLon(-ad2[1], ad2[0])
            };
            m_mapFilename = toMapFilename(m_mapCoverage, zoomIndex,id);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            GraphicsX.waitForImage(image);
            Image newimg = GraphicsX.createImage(nDestW, nDestH);
            Graphics g2 = newimg.getGraphics();
            g2.setClip(0,0,nDestW, nDestH);
            // Drawing at the negative pixel offset places that anchor at (pixX, pixY), and the
            // clip keeps only the output size, at most 1000 per side.
            g2.drawImage(image, -qqq.x+pixX, -qqq.y+pixY, null);
            g2.dispose();

    	    JpegEncoder encoder = new JpegEncoder(newimg, 80, baos);
    	    encoder.encode();

    	    // Any older file of the same name is replaced.
    	    FileStore.delete(new File(Boot.mapsCacheDir(),m_mapFilename).toString());
    	    FileStore.writeFile(new File(Boot.mapsCacheDir(),m_mapFilename).toString(), baos.toByteArray());
        }
        catch(Exception e) {
            System.err.println("Exception creating map : "+e.toString());
            System.err.println("lat : "+lat+" lon : "+lon+" zoomIndex : "+zoomIndex);
            e.printStackTrace();
        }
    }
	//------------------------------------------------------------------------
	private String u2by(String c) {
		// Each char becomes two chars carrying the low and next byte of the char XORed with 24
		// bits of state word 0, so the output is twice as long. The state runs on across calls
		// within a response, so the order of encoded writes matters.
		int nLen = c.length();
		char[] ac = new char[nLen*2];
		int nOut = 0;
		int mask = 0xff;
		for(int i=0;i<nLen;i++) {
			int nIn = c.charAt(i);
			// Only the low 16 bits of nEnc are kept by the two byte masks below.
			int nEnc = nIn^((int)((m_enc[0]>>>11) & 0xffffff));
			ac[nOut++] = (char)((nEnc>>(8*0))&mask);
			ac[nOut++] = (char)((nEnc>>(8*1))&mask);
			// '+' binds tighter than '^', so this is (m0·m1 + m2 + ((nIn<<8) & 0xffffff)) ^
			// (m0>>>19), mixing each input char into the next mask.
			m_enc[0] = m_enc[0]*m_enc[1]+m_enc[2]+((nIn<<8)&0xffffff)^(m_enc[0]>>>19);

		}
		return new String(ac);
	}
    //------------------------------------------------------------------------
    public void uprintln(String c) {
   		// The newline is encoded together with the text, so it also moves the u2by state on.
   		write(u2by(c+"\n"));
    }
    //------------------------------------------------------------------------
	public void println(String c) {
		write(c+"\n");
	}
	//------------------------------------------------------------------------
	public void write(String c)		{
		write(MiscUtil.toRawByteArray(c));
	}
	//------------------------------------------------------------------------
	private void write(byte[] ab)		{
		write(ab, ab.length);
	}
	//------------------------------------------------------------------------
	private void write(byte[] ab, int nLen)		{
		// Every write adds to m_nOutput. IOExceptions are rethrown unchecked, so callers without
		// throws clauses still abort; they reach run's catches or the catch in doFile.
		try {
			m_out.write(ab, 0, nLen);
			m_nOutput += nLen;
		}
		catch(Throwable e) {
			throw rethrow(e);
		}
	}
	//------------------------------------------------------------------------
	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception is thrown unchanged; the
		// RuntimeException return type only lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
	//------------------------------------------------------------------------
	private void flushOutput()		{
		// Flush errors are ignored, and a later write reports a dead socket.
		try {
			m_out.flush();
		}
		catch(Exception e) {
		}
	}
    //------------------------------------------------------------------------
    private static Lock         m_vravlock = new Lock();
    /**
     * The applet version read from the jar, shared by all clients under m_vravlock so the jar is
     * read again only when a client asks about a different version.
     */
    private static String       m_vrav = "";
    //------------------------------------------------------------------------
	private boolean verifyTorbeRelAppletVersion(String sVrav) {
		// A null version returns false without touching the cache; a missing jar or marker sets
		// the cache to "".
		synchronized (m_vravlock) {
			if (sVrav != null) {
				if (!m_vrav.equals(sVrav)) {
					String sVersion = "";
					String file = new File(Boot.wwwDir(),"TorbeRelApplet.jar").toString();
					byte[] ab = FileStore.readFile(file);
					if (ab != null) {
						String buf = new String(ab,0);
						final String XXXX = "XXXX";
						final String YYYY = "YYYY";
						int pos1 = buf.indexOf(XXXX);
						int pos2 = buf.indexOf(YYYY);
						// The version is taken only when exactly three chars lie between the
						// markers and "XXXX" is not at index 0: "..XXXX123YYYY" gives "123".
						if (pos1 > 0 && pos2 == pos1+XXXX.length()+3) {
							sVersion = buf.substring(pos1+XXXX.length(),pos2);
						}
					}
					m_vrav = sVersion;
				}
			}
			// True when the client's "v" equals the cached version.
			return m_vrav.equals(sVrav);
		}
	}
    //------------------------------------------------------------------------
	private String doReadLine() throws IOException {
		// Reads one line, byte by byte as chars; a line may end in LF, CR or CRLF.
		char[] ab = new char[1024];
		int nCount = 0;
		int nIn;
		for(;;) {
			nIn = m_in.read();
			// The 1025th char raises throwHackException, so lines are capped at 1024 chars.
			if (nIn == -1 || nIn == '\n' || nIn == '\r') {
				break;
			}
			else if (nCount < ab.length) {
				ab[nCount++] = (char)nIn;
			}
			else {
				throwHackException("MaxBuf", new String(ab, 0, nCount));
			}
		}
		// After a CR, the next byte is pushed back unless it is LF or end of stream, so CRLF
		// counts as one ending.
		if (nIn == '\r') {
			nIn = m_in.read();
			if (nIn != -1 && nIn != '\n') {
				m_in.unread(nIn);
			}
		}
		// null only at end of stream with nothing read; a blank line returns "", which ends
		// readHeader.
		return (nIn == -1 && nCount == 0) ? null : new String(ab, 0, nCount);
	}
    //------------------------------------------------------------------------
    private void throwHackException(String sError, String sRequest) throws IOException {
        // Logs the client address, reason and request, then throws an IOException that ends the
        // connection through run.
        m_web.logHackAttempt(m_ip, sError, sRequest);
        throw new IOException(sError);
    }
}
