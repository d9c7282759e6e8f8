/*
 * Plain holder for an array of TraceRoute records and two long values, from and to.
 */
package torberel;

public class SearchResult {

	public TraceRoute tests[];
	public long from, to;	
}
