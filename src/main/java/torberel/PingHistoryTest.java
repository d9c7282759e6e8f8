/*
 * Wraps the ping records returned by a history search as a finished, static test whose data set
 * can be shown and summarized. The constructor turns every record into a column of time,
 * round-trip time and loss values, stored in reverse of the input order; the start and stop
 * methods do nothing, and progress always reads 100.
 */
package torberel;

public class PingHistoryTest extends TestRunner {
	
	private DBPing.PingDBRecord[] pa;
	private DataSet data;
	private HistorySearchQuery query;
	
	private static TestConfig config = null;
	static{
		config = new TestConfig("");
		config.add( TestConfig.IMAGE, Boot.loadImage( "schedule.png" ) );
	}
	
	public PingHistoryTest( HistorySearchQuery query, DBPing.PingDBRecord[] pa ){
		this.pa = pa;
		this.query = query;
		data = new DataSet();
		data.init( "rtt|loss" );
		
		Value[][] d=new Value[3][pa.length];
		// Column pa.length-1-i reverses the order: with three records, record 0 lands in column 2
		// and record 2 in column 0.
		for(int i = 0; i < pa.length; i++) {
			// time,rtt,loss
			Value[] tmp = toValue( pa[ i ]);
			d[0][pa.length-1-i]=tmp[0];
			d[1][pa.length-1-i]=tmp[1];
			d[2][pa.length-1-i]=tmp[2];
		}
		data.setLines(d);
	}
	
	public DataSet getDataSet(){
		return data;
	}
	
	private Value[] toValue( DBPing.PingDBRecord pr ){
		Value[] t=new Value[3];
		t[ 0 ] = new Value( "l", new Long( pr.lTime ) );
		// A negative rtt leaves the round-trip cell null and sets loss to 100; otherwise loss is
		// 0.
		t[ 1 ] = pr.rtt < 0 ? null : new Value( "i", new Integer( pr.rtt ) );
		t[ 2 ] = new Value( "i", t[ 1 ] == null ? new Integer(100) : new Integer(0) );
		return t;
	}
	
	public DBPing.PingDBRecord[] getPings(){
		return pa;
	}
	
	public HistorySearchQuery getQuery(){
		return query;
	}
	
	public void setPercentComplete(int c){
	}
	
	public int getPercentComplete(){
		return 100;
	}
	
	public TestConfig getTestConfig(){
		return config;
	}
	
	public String getTestName(){
		return ResourceStrings.getString("PingHistoryTest#1");
	}
	
	public boolean useListItemNameOnly(){
		return true;
	}
	
	public Object getListItem(){
		return query.toString();
	}
	
	protected void startTest(){
	}
	
	protected void stopTest(){
	}
	
	public boolean isStatic(){
		return true;
	}
	
	public java.lang.String toString(boolean b){
		return null;
	}
}
