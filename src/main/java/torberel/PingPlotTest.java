/*
 * Runs a scheduled ping against one host, optionally through a remote agent. Each startTest sends
 * one request on a PingThread and polls until pingResponse stores a reply or stopTest clears
 * running. Each reply is saved to DBPing and added to the rtt/loss DataSet, and its round-trip
 * time is passed to the grapher. One PingRequest is created on the first run and reused with a
 * fresh id afterwards. A failure to resolve the host is remembered and ends all later runs at
 * once.
 */
package torberel;

import com.pelvetro.util.IWatchdog;

import javax.swing.JPanel;

/**
*
* This class provides a test that can be added to the testlist and then graphed.
*/

public class PingPlotTest extends TestRunner implements IWatchdog, IPingResponse
{
	/**
	 * When positive, replaces the ttl given to any constructor created afterwards.
	 */
	public static int overrideTtl = -1;
	private int	ttl	= 255;
	private int	packetSize	= 32;
	private int	timeout	= 32;
	private int	percentComplete = 0;
	private long startTime = 0;
	private String host	= null;
	private String agentId	= null;
	private String agentName = null;
	private boolean running = true;
	private boolean error = false;
	private TestConfig testConfig = null;
	private PingRequest pingRequest = null;
	private PingReply pingReply = null;
	private IPingGrapherResults grapherResults;
	private DataSet dataSet = new DataSet( );


	public PingPlotTest( String host, int ttl, int packetSize, int timeout, int retry, String agentId )
	{
		this.host = host;
		if ( overrideTtl > 0 )
			this.ttl = overrideTtl;
		else
			this.ttl = ttl;
		this.packetSize = packetSize;
		this.timeout = timeout;
		// Column order "rtt|loss" must match the Value array built in pingResponse: time, rtt,
		// then loss.
		this.dataSet.init( "rtt|loss" );

		setAgentId( agentId );
		// The schedule offers intervals in seconds (multiplier 1000) and cannot run once only.
		getSchedule( ).setAllowedIntervals( new long[]
		{ 5, 10, 20, 30, 60, 60 * 24 } );
		getSchedule( ).setAllowRunOnce( false );
		getSchedule( ).setIntervalMultipier( 1000, ResourceStrings.getString( "seconds" ) );
		getSchedule( ).setValues( false, false, 5 );
		getSchedule( ).start( );
	}


	private boolean createPingRequest( )
	{
		String iniTo = this.host;
		// A host name is resolved to its first IP. If that fails, createPingRequest returns false
		// and startTest sets the sticky error flag.
		if( !IP.isIP( iniTo ) )
			iniTo = NameToIP.getFirstIP( host );
		if( iniTo == null )
			return false;
		pingRequest = new PingRequest( iniTo, ttl, packetSize, timeout );
		pingRequest.setAgentInstanceId( agentId );//specifies the remote agent to use
		return true;
	}


	private void resetPingRequest( )
	{
		pingRequest.reInitId( );
	}


	public DataSet getDataSet( )
	{
		return dataSet;
	}


	public PingRequest getPingRequest( )
	{
		return pingRequest;
	}


	public void setGrapherResults( IPingGrapherResults grapherResults )
	{
		this.grapherResults = grapherResults;
	}


	private void addGraphPoint( PingReply pingReply )
	{
		if( pingReply == null )
			return;
		if( this.grapherResults == null )
			return;
		grapherResults.addGraphData( this.startTime, pingReply.getMS( ), (int) this.getSchedule( ).getInterval( ) );
	}


	@Override
	public void startTest( )
	{
		this.running = true;
		// Once set, error is never cleared here, so every later run returns immediately.
		if( error )
		{
			this.running = false;
			return;
		}
		if( pingRequest == null )
		{
			if( !createPingRequest( ) )
			{
				error = true;
				this.running = false;
				return;
			}
		}
		else
			resetPingRequest( );
		this.startTime = System.currentTimeMillis( );
		this.pingReply = null;
		new PingThread( this, pingRequest );
		// The loop ends only when a reply arrives or running is cleared, checking every 200 ms.
		while( pingReply == null && running )
		{
			int percComplete = 0;
			// Progress is elapsed milliseconds over timeout, scaled by 0.9 so it stays below 90:
			// with timeout 1000 and 500 ms elapsed it is 50, reported as 45. A message is sent
			// only when that value changes.
			percComplete = (int) ( ( System.currentTimeMillis( ) - this.startTime ) * 100.0 / ( timeout ) );
			if( percComplete < 100 )
			{
				int adjPercComplete = (int) ( percComplete * .9 );
				if( adjPercComplete != this.getPercentComplete( ) )
				{
					setPercentComplete( adjPercComplete );
					startMessagingThread( );
				}
			}
			try
			{
				Thread.sleep( 200 );
			}
			catch( Exception ee )
			{
			}
		}
		addGraphPoint( this.pingReply );
		this.running = false;
	}


	public void watchdogExpired( )
	{
	}


	public void pingResponse( PingReply pingReply )
	{
		// Replies arriving after the run has ended or been stopped are dropped.
		if( !running )
			return;
		this.pingReply = pingReply;
		startMessagingThread( );
		DBPing.add( pingReply, -1 );
		Value vRTT = null;
		int ms = pingReply.getMS( );
		// A negative time means no reply: rtt is left null and loss is 100. Otherwise rtt is the
		// time in milliseconds and loss is 0.
		if( ms >= 0 )
			vRTT = new Value( "i", new Integer( ms ) );
		dataSet.addLine( new Value[]
		{ new Value( "l", new Long( System.currentTimeMillis( ) ) ), vRTT, // rtt
		new Value( "i", vRTT == null ? new Integer( 100 ) : new Integer( 0 ) ) // loss
		} );
	}


	@Override
	public Object getListItem( )
	{
		return this.agentName == null ?
			ResourceStrings.getFormatted( "icmpping#2", new String[]
			{ getTestName( ), host } ) :
			ResourceStrings.getFormatted( "icmpping#3", new String[]
			{ getTestName( ), host, agentName } );
	}


	@Override
	public String toString( boolean someFlg )
	{
		return null;
	}


	@Override
	public boolean isError( )
	{
		return error;
	}


	@Override
	public String getError( )
	{
		return ResourceStrings.getStringWithArg( "icmpping#1", host );
	}


	@Override
	public void stopTest( )
	{
		this.running = false;
	}


	@Override
	public String getTestName( )
	{
		return "Ping Plot";
	}


	public void setAgentId( String agentId )
	{
		// The display name is taken from the fixed-agent list, then the agent registry, and falls
		// back to the id itself.
		if( agentId == null )
		{
			this.agentId = null;
			this.agentName = null;
		}
		else
		{
			this.agentId = agentId;
			String name = null;
			FixedAgent agent = Boot.getFixedAgentList().getAgent( agentId );
			if( agent != null )
				name = agent.getFriendlyName( );
			if( name == null )
			{
				Agent agent2 = Boot.getAgentRegistry().getAgent( agentId );
				if( agent2 != null )
					name = agent2.getFriendlyName( );
			}
			if( name == null )
				name = agentId;
			this.agentName = name;
		}
	}


	@Override
	public void setPercentComplete( int percentComplete )
	{
		this.percentComplete = percentComplete;
	}


	@Override
	public int getPercentComplete( )
	{
		return this.percentComplete;
	}


	@Override
	public TestConfig getTestConfig( )
	{
		return this.testConfig;
	}


	public void setTestConfig( TestConfig config )
	{
		this.testConfig = config;
	}


	public JPanel getPanel( )
	{
		return null;
	}

}// end class PingPlotTest
