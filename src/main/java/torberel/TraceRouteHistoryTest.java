/*
 * Wraps one history search as a finished test. It keeps the query and the search result, and on
 * construction turns the result's traceroutes into a DataSet with one titled, unit-tagged column
 * per field. getTraceRoutes, getDataSet and getQuery hand these to the summary and table views.
 * The start and stop hooks do nothing, and progress is reported as complete.
 */
package torberel;

/** a traceroute history search returns SearchResults, which are converted into a TraceRouteHistoryTest */
public class TraceRouteHistoryTest extends TestRunner
{
	private SearchResult sr;
	private DataSet dataset;
	private HistorySearchQuery q;
	private static TestConfig config = null;

	/**
	 * One config, carrying the schedule image, is built when the class loads and is shared by
	 * every instance.
	 */
	static
	{
		config = new TestConfig("");
		config.add(TestConfig.IMAGE,Boot.loadImage("schedule.png"));
	}
	
	public TraceRouteHistoryTest(HistorySearchQuery t,SearchResult sr)
	{
		this.sr = sr;
		this.q = t;
		init();
	}
	
	/** convert searchresults into dataset */
	private void init()
	{
		DataSet ds = new DataSet();
		
		// generate title line
		String[][] fields = {{"endip"},{"endloss"},{"endms"},{"endname"},{"maxloss"},{"maxms"},{"numhops"}};
		String[] units = new String[fields.length];
		String names = "";
		for (int i = 0; i<fields.length;i++)
		{
			// Titles are joined with '|'; for example, three fields give A|B|C, with no bar at
			// either end.
			if (i != 0)
				names += "|";
			names += toLongName(fields[i][0]);
			units[i] = getUnit(fields[i][0]);
		}
		
		// init ds
		ds.init(names);
		ds.setUnits(units);
		
		// add values
		for (int i = sr.tests.length-1;i>=0;i--)
		{
			// One extra slot: each line starts with the start time, followed by the seven field
			// values, giving eight values against seven titles.
			Value[] vs = new Value[fields.length+1];
			vs[0] = new Value(sr.tests[i].getStartTime());
			
			for (int j = 0;j<fields.length;j++)
				vs[j+1] = getValue(sr.tests[i],fields[j][0]);
			ds.addLine(vs);
		}
		
		dataset = ds;
	}
	
	private String getUnit(String str)
	{
		if ("endip".equals(str))
			return "";
		if ("endloss".equals(str))
			return "%";
		if ("endms".equals(str))
			return "ms";
		if ("endname".equals(str))
			return "";
		if ("maxloss".equals(str))
			return "%";
		if ("maxms".equals(str))
			return "ms";
		if ("numhops".equals(str))
			return "";
		return "";
	}
	
	private String toLongName(String str)
	{
		if ("endip".equals(str))
			return ResourceStrings.getString("TraceRouteHistoryTest#1");
		if ("endloss".equals(str))
			return ResourceStrings.getString("TraceRouteHistoryTest#2");
		if ("endms".equals(str))
			return ResourceStrings.getString("TraceRouteHistoryTest#3");
		if ("endname".equals(str))
			return ResourceStrings.getString("TraceRouteHistoryTest#4");
		if ("maxloss".equals(str))
			return ResourceStrings.getString("TraceRouteHistoryTest#5");
		if ("maxms".equals(str))
			return ResourceStrings.getString("TraceRouteHistoryTest#6");
		if ("numhops".equals(str))
			return ResourceStrings.getString("TraceRouteHistoryTest#7");
		return "";
	}
	
	private Value getValue(TraceRoute tr,String str)
	{
		// A null traceroute, or a key with no branch below, yields a null value.
		if (tr == null)
			return null;
		
		if ("endip".equals(str))
			return new Value("s",tr.getTargetIP());
		if ("endloss".equals(str))
			return new Value(tr.getEndLoss());
		if ("endms".equals(str))
			return new Value(tr.getEndMs());
		if ("endname".equals(str))
			return new Value("s",tr.getEnteredName());
		if ("maxloss".equals(str))
			return new Value(tr.getMaxLoss());
		if ("maxms".equals(str))
			return new Value(tr.getMaxMs());
		if ("numhops".equals(str))
			return new Value(tr.getNumHops());
		return null;
	}
	
	public TraceRoute[] getTraceRoutes()
	{
		return sr.tests;
	}

	/** get a dataset that contains all traceroutes */
	public DataSet getDataSet()
	{
		return dataset;
	}
	
	public HistorySearchQuery getQuery()
	{
		return q;
	}
	
	// TestRunner methods go here
	
	@Override
	public Object getListItem()
	{
		return q.toString();
	}
	
	@Override
	public int getPercentComplete()
	{
		// Always reported as complete, in line with isStatic and the empty start and stop hooks.
		return 100;
	}

	@Override
	public TestConfig getTestConfig()
	{
		return config;
	}
	
	@Override
	public String getTestName()
	{
		return ResourceStrings.getString("TraceRouteHistoryTest#8");
	}
	
	@Override
	protected void startTest()
	{
	}
	
	@Override
	protected void stopTest()
	{
	}
	
	@Override
	public String toString(boolean full)
	{
		return null;
	}

	@Override
	public boolean useListItemNameOnly()
	{
		return true;
	}
	
	@Override
	public void setPercentComplete(int c)
	{
	}
	
	@Override
	public boolean isStatic()
	{
		return true;
	}
}
