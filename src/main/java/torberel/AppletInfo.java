package torberel;

/**
 * The route data of a web trace (/vr) as the browser client was last sent it. AutoWebClient makes a
 * fresh one from the trace at every update and passes it to set(), which streams what changed.
 */
public class AppletInfo
{
	public String route = "";			// "XXX,YYY,<hops>,<hop spec>,...": XXX/YYY stand for percent and DNS time
	public String locations = "";		// "\t<place spec>" per hop
	public String port = "";			// port probe result
	public int dnsTime = -1;			// DNS lookup time of the target (ms), -1 while unknown
	public int percent = 0;				// progress of the trace

	/**
	 * Sends the client a line for each item of src that differs from what it was sent last, and
	 * remembers src as sent. Lines are the same for every protocol: proto only changes the wording
	 * of the error lines AutoWebClient writes itself.
	 */
	public void set(AutoWebClient client, AppletInfo src, int proto)
	{
		if (src.percent != percent || src.dnsTime != dnsTime || !src.route.equals(route))
		{
			// "<percent>,<dns ms>,<hops>,<hop spec>,...": no hops yet is a route of 0 hops
			String r = src.route.startsWith("XXX,YYY") ? src.route.substring(7) : ",0";
			client.uprintln("route=" + src.percent + "," + src.dnsTime + r);
		}
		if (!src.locations.equals(locations))
			client.uprintln("locations=" + src.locations);
		if (!src.port.equals(port))
			client.uprintln("port=" + src.port);

		route = src.route;
		locations = src.locations;
		port = src.port;
		dnsTime = src.dnsTime;
		percent = src.percent;
	}
}
