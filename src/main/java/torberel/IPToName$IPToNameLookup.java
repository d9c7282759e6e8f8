/*
 * Callback that IPToName$IPToNameThread calls with the resolved name and the queried address.
 */
package torberel;

public interface IPToName$IPToNameLookup {
	void ipToNameReply(String host,String ip);
}
