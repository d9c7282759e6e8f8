/*
 * Receiver for graph samples, each a time, a total and a timeout count.
 */
package torberel;

public interface IPingGrapherResults {
	public void addGraphData(long time,int total,int timeOut);
}
