/*
 * Runs an embedded HTTP server and keeps the state its clients share. start binds a ServerSocket
 * and launches two threads on this same Runnable. The listener thread hands each accepted socket
 * to a new AutoWebClient. The watcher thread removes clients that stop answering. Clients call
 * back into checkAccess, login, checkSession and the log methods, and addClient, removeClient and
 * the onClient hooks keep the client list and counters current for the optional dialog. stop must
 * release the blocking accept before it closes the socket. Configuration (ACL, allowed domains,
 * port, bind address) is loaded from files and Settings, and changing it restarts the server.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.IMyTimer;
import com.pelvetro.util.Lock;
import com.pelvetro.util.Log;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyTimer;
import com.pelvetro.util.MyVector;

import java.awt.Frame;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AutoWebServer implements Runnable,IMyTimer
{
	private static final String[] DEFAULT_ACL = new String[]{ "full - 0.0.0.0/0" };
	private AutoWebDialog	dialog	;
	private int	port	= Settings.getWebPort( );
	private String bindAddress	= Settings.getWebBindTo( );
	private Thread	serverThread	;
	/**
	 * Non-null exactly while the server is bound; isRunning tests it, and the listener loop exits
	 * once stop clears it.
	 */
	private ServerSocket	serverSocket	;
	/**
	 * Address actually bound by start; stop connects here to unblock accept, and getUrl reports
	 * it.
	 */
	private InetAddress currentAddress;
	private long	startTime	;
	private String	statusText	;
	private String	statusDetail;
	private MyVector	clients	= new MyVector();
	private int	requestCount	;
	private int	errorCount	;
	/**
	 * Lines of the form "level - cidr"; null means getAcl falls back to DEFAULT_ACL.
	 */
	private String[]	acl	;
	/**
	 * Held while closing the wake-up socket in stop and the matching accepted socket in run, so
	 * the two closes do not interleave.
	 */
	private Lock	socketLock	= new Lock();
	private String[] webDomains;


	public static void clearTempFiles()
	{
		// One cache subdirectory per zoom level, named by its index, e.g. <cache>/0/, <cache>/1/.
		final int maxIndex = Map.APPLET_ZOOM_LEVELS.length;
		String mapsCacheDir = Boot.mapsCacheDir( );
		for( int i = 0; i < maxIndex; i++ )
		{
			String dir = mapsCacheDir + i + FileStore.SEPARATOR;
			FileStore.deleteFile( dir + "a.tmp" );
			if( Boot.alwaysFalse( ) )
				FileStore.cleanDirectory( dir );
		}
	}

	public void refreshEdition( )
	{
		// With no dialog open, nothing happens; with one open but the server no longer allowed,
		// the dialog is closed and the server stopped.
		if( dialog != null )
			if( isServerAllowed( true ) )
				dialog.updateEdition( );
			else
			{
				dialog.kill( );
				stop( );
			}
	}

	public boolean isAllowedDomain( String fullname )
	{
		// When domain checking is off in Settings every name passes, including null.
		if( !Settings.getWebCheckDomains( ) )
			return true;
		if( fullname == null || webDomains == null )
			return false;
		fullname = fullname.toLowerCase( );
		for( int i = 0; i < webDomains.length; i++ )
			if( fullname.equals( webDomains[ i ].toLowerCase( ) ) || fullname.endsWith( ( webDomains[ i ].startsWith( "." ) ? "" : "." ) + webDomains[ i ].toLowerCase( ) ) )
				return true;
		return false;
	}

	public boolean isTokenValid( String tokenStr )
	{
		return tokens.isKeyValid( tokenStr );
	}

	public String getCurrentToken( )
	{
		return tokens.getCurrentKey( );
	}

	/**
	 * Returns null on success or an error code string. A successful login records the login time
	 * and client address under the token.
	 */
	public String login( String user, String passw, String clientAddr, String token )
	{
		if( user == null || passw == null || !user.equals( Settings.getWebUsername( ) ) || !passw.equals( Settings.getWebPassword( ) ) )
			return "userpasswrong";

		if( isLimitEnabled( ) )
			removeExpiredUsers( );
		// The seat check runs before the put, so when seats are full even a token that already has
		// a session is refused.
		int maxseats = Boot.isFeatureAvailable( 9 ) ? Boot.maxSeats( ) : 3;
		if( userTimes.size( ) >= maxseats )
			return "toomanyusers";

		userTimes.put( token, new Long( System.currentTimeMillis( ) ) );
		userNames.put( token, clientAddr );
		return null;
	}

	/**
	 * Returns the keys of userNames, which are the session tokens; the client addresses are the
	 * values.
	 */
	public String[] getUserNames( )
	{
		MyVector xtra = new MyVector();
		Enumeration en = userNames.keys( );
		while( en.hasMoreElements( ) )
			xtra.addElement( en.nextElement( ) );
		return xtra.toStrings( );
	}

	public String getUserName( String token )
	{
		return (String) userNames.get( token );
	}

	public String logout( String token )
	{
		// Always answers "OK", whether or not the token had a session.
		if( token == null )
			return "OK";
		userTimes.remove( token );
		userNames.remove( token );
		return "OK";
	}

	public boolean isLimitEnabled( )
	{
		return !( Boot.isFeatureAvailable( 9 ) );
	}

	/**
	 * Synchronized so that concurrent purges do not interleave their removals from userTimes and
	 * userNames.
	 */
	private synchronized void removeExpiredUsers( )
	{
		// A value of -1 disables expiry. Otherwise any session whose login time is older than now
		// minus this value is dropped from both maps.
		final long MAX_SESSION_TIME = Settings.getWebMaxSessionTime( );//in mseconds
		long checktm = System.currentTimeMillis( ) - MAX_SESSION_TIME;

		if( MAX_SESSION_TIME == -1 )
			return;

		Enumeration en = userTimes.keys( );
		while( en.hasMoreElements( ) )
		{
			String k = (String) en.nextElement( );
			Long l = (Long) userTimes.get( k );
			if( l.longValue( ) < checktm )
			{
				userTimes.remove( k );
				userNames.remove( k );
			}
		}
	}

	/**
	 * Returns null when the session is acceptable, otherwise a localized message. Without the seat
	 * limit, any token is accepted after the purge.
	 */
	public String checkSession( String tkn )
	{
		removeExpiredUsers( );
		if( isLimitEnabled( ) && userTimes.get( tkn ) == null )
			return ResourceStrings.getString( "autoWeb#1" );
		return null;
	}

	/**
	 * Returns null to grant access, or a message explaining the refusal. "super" skips the user
	 * limit. "full" and permitted "trace" requests go on to the tracing-user count check.
	 */
	public String checkAccess( String peerName, String host )
	{
		String accessLevel = getAccessLevel( peerName );
		if( accessLevel.equals( "deny" ) )
			return "Access denied";
		else if( accessLevel.equals( "trace" ) )
		{
			// At trace level a peer may only trace its own address.
			if( !peerName.equals( host ) )
				return "Only trace to " + peerName + " is allowed";
		}
		else if( accessLevel.equals( "super" ) )
			return null;
		else if( !accessLevel.equals( "full" ) )
			return "Unknown ACL access: " + accessLevel;
		int maxTracing = getMaxUsers( );
		// The limit is inclusive: with a maximum of 3, access is still granted while 3 clients are
		// tracing.
		return ( getTracingCount( ) <= maxTracing ) ? null : "Maximum number of users [" + maxTracing + "] exceeded--Please try again later.";
	}

	public void onClientStart( AutoWebClient autoWebClient )
	{
		refreshDialog( );
	}

	public void onClientRequest( AutoWebClient autoWebClient )
	{
		requestCount++;
		refreshDialog( );
	}

	public void addClient( AutoWebClient autoWebClient )
	{
		clients.add( autoWebClient );
		refreshDialog( );
	}

	public void removeClient( AutoWebClient autoWebClient )
	{
		clients.remove( autoWebClient );
		refreshDialog( );
	}

	public String getAccessLevel( String peerName )
	{
		String accessLevel = "deny";
		String[ ] acl = getAcl( );
		for( int i = 0; i < acl.length; i++ )
		{
			StringTokenizer st = new StringTokenizer( acl[ i ], "-" );
			if( st.countTokens( ) != 2 )
				continue;
			String level = st.nextToken( ).trim( );
			String cidr = st.nextToken( ).trim( );
			if( IP.isInCidr( cidr, peerName ) )
			{
				accessLevel = level;
				break;
			}
		}
		// Full and denyping levels are reduced to "trace" when Settings requests trace-only or
		// feature 16 is unavailable.
		if( ( accessLevel.equals( "full" ) || accessLevel.equals( "denyping" ) ) && ( Settings.getWebClientTraceOnly( ) || !Boot.isFeatureAvailable( 16 ) ) )
			accessLevel = "trace";
		return accessLevel;
	}


	public String[ ] getAcl( )
	{
		return acl != null ? acl : DEFAULT_ACL;
	}


	private String getAclFile( )
	{
		return new File( Boot.saveDir( ), "AutoWebAcl.txt" ).toString( );
	}


	public AutoWebClient[ ] getClients( )
	{
		return (AutoWebClient[]) clients.render(AutoWebClient.class);
	}


	private String getLogFile( String data )
	{
		return new File( Boot.saveDir( ), Log.mapYYYYMMDD( data ) + ".log.txt" ).toString( );
	}


	public int getMaxUsers( )
	{
		return Settings.getWebMaxUsers( );
	}


	public int getClientCount( )
	{
		return clients.size( );
	}


	public int getRequestCount( )
	{
		return requestCount;
	}


	public int getErrorCount( )
	{
		return errorCount;
	}


	public int getTracingCount( )
	{
		int n = 0;
		AutoWebClient[] clients = getClients( );
		for( int i = 0; i < clients.length; i++ )
		{
			AutoWebClient client = clients[ i ];
			n += client.isTracing( ) ? 1 : 0;
		}
		return n;
	}


	public int getPort( )
	{
		return port;
	}


	public String getBindAddress( )
	{
		return bindAddress;
	}


	public String getResolvedBindAddress( )
	{
		// The literal "any/all" is resolved to a concrete address through IP, and any failure
		// yields null. Other values are returned unchanged.
		String ip = getBindAddress( );
		if ( "any/all".equals( ip ) )
		{
			try
			{
				ip = IP.getBestAnyAllAdress();
			}
			catch( Exception ex )
			{
				ip = null;
			}
		}
		return ip;
	}

	public String getHostAddress( )
	{
		InetAddress ia = currentAddress;
		return ia != null ? ia.getHostAddress( ) : null;
	}


	private String getWebDomainsFile()
	{
		return new File( Boot.saveDir( ), "webdomains.txt" ).toString( );
	}


	public String[] getWebDomains()
	{
		return webDomains;
	}


	public String getStatus( )
	{
		return statusText;
	}


	public String getStatusDetail( )
	{
		return statusDetail;
	}


	public String getUrl( )
	{
		return getUrl( null );
	}

	public String getUrl( String area )
	{
		String ip = getHostAddress( );
		ip = ip != null ? ip : "localhost";
		if ( area != null && area.startsWith( "/" ) )
			area = area.substring( 1 );
		return "http://" + ip + ":" + getPort( ) + "/" + ( area != null ? area : "" );
	}


	public String getUptime( )
	{
		// Clamped at zero, then split into hours, minutes and seconds: 3725 s gives 1, 2 and 5.
		long sec = Math.max( 0, System.currentTimeMillis( ) - startTime ) / 1000l;
		return MiscUtil.padZeros( Long.toString( sec / 60l / 60l ), 3 ) + ":" + MiscUtil.padZeros( Long.toString( sec / 60l % 60l ), 2 ) + ":"
			+ MiscUtil.padZeros( Long.toString( sec % 60l ), 2 );
	}


	public long getUptimeMillis( )
	{
		return System.currentTimeMillis( ) - this.startTime;
	}

	public boolean isServerAllowed( boolean isRestart )
	{
		return Boot.isFeatureAvailable( 13 );
	}

	public boolean isRunning( )
	{
		if( serverSocket != null )
			return true;
		return false;
	}

	private void killAllClients( )
	{
		AutoWebClient[] clients = getClients( );
		for( int i = 0; i < clients.length; i++ )
			clients[ i ].kill( );
	}

	public synchronized void closeDialog( )
	{
		if( dialog != null )
		{
			dialog.kill( );
			dialog = null;
		}
	}

	/**
	 * Writes one line in the combined access-log layout (ip, login or "-", "-", [date], then
	 * request, status, bytes, referer and user agent). The quoted fields turn null into an empty
	 * quoted string.
	 */
	public void logAccess( String ip, String login, String request, int status, int nbytes, String referer, String userAgent )
	{
		String dateTime = "[" + new Date( ).toGMTString( ) + "]";
		String s = ip + " " + ( login != null ? login : "-" ) + " - " + dateTime + " " + quote( request )
			+ " " + status + " " + nbytes + " " + quote( referer ) + " " + quote( userAgent );
		Log.toFile( getLogFile( "wwwYYYYMM" ), s );
	}


	public void logHackAttempt( String ip, String request, String reason )
	{
		String dateTime = "[" + new Date( ).toGMTString( ) + "]";
		String s = ip + " " + dateTime + " " + quote( request ) + " " + quote( reason );
		Log.toFile( getLogFile( "hackYYYYMM" ), s );
	}


	public void logTrace( String ip, String login, String traceId, String host )
	{
		String dateTime = "[" + new Date( ).toGMTString( ) + "]";
		String s = ip + "\t" + ( login != null ? login : "-" ) + "\t" + dateTime + "\t" + traceId + "\t" + host;
		Log.toFile( getLogFile( "tracesYYYYMM" ), s );
	}


	private String quote( String s )
	{
		return "\"" + ( s != null ? s : "" ) + "\"";
	}


	/**
	 * The server is stopped before the ACL and domain list are replaced from their files. It is
	 * restarted only if Settings says it should be running.
	 */
	public void loadConfig( )
	{
		stop( );
		acl = FileStore.readLines( getAclFile( ) );
		setWebDomains( FileStore.readLines( getWebDomainsFile( ) ), false );
		if( Settings.getWebRunning( ) )
			start( );
	}

	private boolean suspended = false;
	public void setSuspended( boolean b )
	{
		suspended = b;
	}

	public boolean isSuspended( )
	{
		return suspended;
	}

	public void run( )
	{
		// Both threads run this object; the one stored in watcherThread does the probing, and any
		// other one is the listener.
		if( Thread.currentThread( ) == watcherThread )
			runWatcher( );
		else
		{
			// listener thread
			try
			{
				Thread.currentThread( ).setPriority( Thread.MAX_PRIORITY );
				setStatus( "Running...", true, false );
				while( serverSocket != null && Thread.currentThread( ) == serverThread )
				{
					Socket socket = serverSocket.accept( );
					try
					{
						// A null serverSocket means stop has begun and this is its wake-up
						// connection, so it is closed instead of being served.
						if( serverSocket != null )
							new AutoWebClient( this, socket );
						else
							synchronized( socketLock )
							{
								socket.close( ); // expected 
							}
					}
					catch( Exception ee )
					{
						; // ignore and continue
					}
				}
			}
			catch( Throwable e )
			{
				System.err.println( "AutoWeb:" + e );
			}
			// Clearing serverThread signals stop, which polls it, that the listener has exited.
			serverThread = null;
		}
	}

	private void runWatcher( )
	{
		final int INTERVAL = 30 * 1000 /*ms*/;
		try
		{
			// probe thread
			Thread.currentThread( ).setPriority( Thread.MAX_PRIORITY );
			while( watcherRunning )
			{
				try
				{
					MiscUtil.sleepMillis( INTERVAL );
					AutoWebClient[] clients = getClients( );
					// watcherRunning is rechecked per client so stop can end a pass early. A
					// client whose poke count goes above 2 is removed.
					for( int i = 0; watcherRunning && i < clients.length; i++ )
					{
						AutoWebClient client = clients[ i ];
						int npokes = client.doStopPoke( );
						if( npokes > 2 )
							removeClient( client );
					}
				}
				catch( Exception e )
				{
					System.err.println( "runWatcher: " + e );
				}
			}
		}
		finally
		{
			watcherThread = null;
		}
	}

	public void setAcl( String[ ] acl )
	{
		this.acl = acl;
		FileStore.writeLines( getAclFile( ), acl );
	}

	public void setUserLimit( int n )
	{
		Settings.setWebMaxUsers( Math.max( 1, n ) );
		refreshDialog( 0 );
	}

	/**
	 * Does nothing unless the port or bind address differs. A port outside 1..65535 is ignored but
	 * the bind address is still applied. The server is restarted only if it was running.
	 */
	public synchronized void configure( String bindAddress, int port )
	{
		if( port != this.port || !bindAddress.equals( this.bindAddress ) )
		{
			boolean wasRunning = isRunning( );
			stop( );
			if( port > 0 && port < 65536 )
			{
				Settings.setWebPort( port );
				this.port = port;
			}
			Settings.setWebBindTo( bindAddress );
			this.bindAddress = bindAddress;
			if( wasRunning )
				start( );
			refreshDialog( 0 );
		}
	}

	public void setWebDomains( String[] webDomains, boolean save )
	{
		this.webDomains = webDomains;
		this.domainTable = new Hashtable( );
		// A null list is stored as is and leaves domainTable empty. The table holds each entry
		// lowercased, as both key and value.
		int sz = webDomains != null ? webDomains.length : 0;
		for( int i = 0; i < sz; i++ )
		{
			String d = webDomains[ i ].toLowerCase( );
			this.domainTable.put( d, d );
		}
		if( save )
			FileStore.saveLines( getWebDomainsFile( ), webDomains );
	}

	private void setStatus( String status, boolean reachable, boolean detail )
	{
		this.statusText = status;
		// The text is copied into statusDetail only when detail is set; otherwise the detail is
		// cleared.
		this.statusDetail = detail ? status : null;
		LicensedTestPanel vr = Boot.mainPanel( );
		if( vr != null )
			vr.scheduleRefresh( );
		refreshDialog( 0 );
	}

	public synchronized void start( )
	{
		if( !Boot.isFeatureAvailable( 13 ) )
			return;
		FileStore.deleteFile( new File( Boot.webUsersDir( ), "a.txt" ).toString( ) );
		stop( );
		// try successive ports until one can be bound
		while( port < 65535 )
		{
			try
			{
				InetAddress bindTo = IP.getBindAddress( bindAddress );
				serverSocket = new ServerSocket( port, 50 /* backlog */, bindTo );
				Settings.setWebPort( port );
				this.currentAddress = bindTo;
			}
			catch( SocketException e )
			{
				port++;
			}
			catch( Exception e )
			{
				setStatus( e + " (port=" + port + ")", false, true );
				break;
			}
			if( serverSocket != null )
				break;
		}

		if( serverSocket != null )
		{
			startTime = System.currentTimeMillis( );
			serverThread = new Thread( this, "VR-AutoWeb:" + port );
			serverThread.setDaemon( true );
			serverThread.start( );
			// Creates the 24-hour cleanup timer on first start and cleans the web users directory
			// immediately.
			timerExpired( null );
			watcherThread = new Thread( this, "VR-AutoWebWatcher" );
			watcherRunning = true;
			watcherThread.start( );
		}
		refreshDialog( 0 );
	}
	private MyTimer cleanupTimer = null;
	public void timerExpired(MyTimer timer)
	{
		// The timer is created once and reused. Each expiry, and each start, empties the web users
		// directory.
		cleanupTimer = cleanupTimer != null ? cleanupTimer : new MyTimer(this, 24 * 60 * 60 * 1000, "VR-usersDirCleanup"); // 24 hours
		FileStore.cleanDirectory(Boot.webUsersDir());
	}

	public void incrementErrorCount( )
	{
		errorCount++;
	}

	public synchronized void stop( )
	{
		ServerSocket tmpServerSocket = this.serverSocket;
		if( tmpServerSocket != null )
		{
			// Cleared before the wake-up connect so the listener loop sees null and closes that
			// connection instead of serving it.
			this.serverSocket = null;
			// connect once to release the blocking accept()
			try
			{
				InetAddress ia = this.currentAddress;
				String ip = ia != null ? ia.getHostAddress( ) : "127.0.0.1";
				Socket s = new Socket( ip, port );
				synchronized( socketLock )
				{
					s.close( );
				}
			}
			catch( Exception e )
			{
				; // ignore
			}
			long ts = System.currentTimeMillis( );
			long MAXWAIT = 5000;
			// Waits up to 5 s, polling every 50 ms, for run to clear serverThread before the
			// socket is closed.
			while( this.serverThread != null && System.currentTimeMillis( ) - ts < MAXWAIT )
				MiscUtil.sleepMillis( 50 );
			try
			{
				tmpServerSocket.close( );
			}
			catch( Exception ee )
			{
				; // ignore
			}
		}
		if( watcherThread != null )
		{
			// Clearing the flag ends the loop, and the interrupt is for waking the watcher out of
			// its 30 s sleep. The join waits at most 10 s.
			watcherRunning = false;
			try
			{
				watcherThread.interrupt( );
			}
			catch( Exception e )
			{
				; // ignore
			}
			try
			{
				watcherThread.join( 10 * 1000 );
			}
			catch( Exception e )
			{
				; // ignore
			}
		}
		setStatus( "Not Running", false, false );
		refreshDialog( 0 );
		killAllClients( );
	}


	private void refreshDialog( )
	{
		// The dialog refresh is delayed 200 ms per client, capped at 10 s: 30 clients give 6000
		// ms, and 60 or more give 10000 ms.
		int waitTime = Math.min( 10000, clients.size( ) * 200 );
		refreshDialog( waitTime );
	}


	private void refreshDialog( long delay )
	{
		if( dialog != null )
			try
			{
				dialog.refresh( delay );
			}
			catch( Exception e )
			{
				; // ignore;
			}
	}


	public synchronized void showDialog( Frame frame )
	{
		if( dialog == null )
			dialog = new AutoWebDialog( frame, this );
		else
		{
			Boot.positionRelativeTo( dialog, Boot.mainFrame( ) );
			dialog.setVisible( true );
		}
	}


	public void deleteLog( )
	{
		String logName = getLogFile( "wwwYYYYMM" );
		if( new File( logName ).exists( ) )
			Boot.openPath( logName );
	}

	private boolean watcherRunning;
	private Thread watcherThread = null;
	private Hashtable domainTable = new Hashtable( );
	private SecurityTokens tokens = new SecurityTokens( 3 );
	/**
	 * Shared session state keyed by token: userTimes holds login times in milliseconds, userNames
	 * holds client addresses. Both are always updated together.
	 */
	private Hashtable userTimes = new Hashtable( );//token => tm
	private Hashtable userNames = new Hashtable( );
}
