package torberel;

/**
 * The HTML tooltips of the route graph and NetVu nodes.
 */
public class TooltipString {
	private TooltipString() {
	}

	/**
	 * Tooltip for one node: name, network, location, loss and round trip times.
	 */
	public static String create(TraceRouteNode node) {
		if (node == null)
			return createNoResponses();

		String ip = node.getIP();
		String name = node.getName();
		StringBuffer sb = new StringBuffer("<html><table cellspacing=0 cellpadding=1>");
		String host = (name != null && !name.equals(ip)) ? name + " (" + ip + ")" : ip;
		row(sb, ResourceStrings.getString("TooltipString#2"), host);

		if (node.getAverage() < 0) {
			sb.append("</table>").append(ResourceStrings.getString("TooltipString#7"));
		} else {
			row(sb, ResourceStrings.getString("TooltipString#3"), node.getISP());
			GeoObject loc = node.getLocation();
			if (loc != null && loc != GeoObject.NULLGEO && loc.getDescription() != null)
				row(sb, ResourceStrings.getString("TooltipString#4"), loc.getDescription() + (loc.isAuthoritative() ? "" : " ?"));
			row(sb, ResourceStrings.getString("TooltipString#5"), node.getLoss() + "%");
			row(sb, ResourceStrings.getString("TooltipString#6") + " " + ResourceStrings.getString("TooltipString#6a"),
					(int) node.getAverage() + ", " + node.getMaximum() + ", " + node.getMinimum() + " " + ResourceStrings.getString("UNITS_MS"));
			sb.append("</table>");
		}
		sb.append("<br><i>").append(ResourceStrings.getString("TooltipString#8")).append("</i></html>");
		return sb.toString();
	}

	/**
	 * Tooltip for a section of the route that gave no responses.
	 */
	public static String createNoResponses() {
		return "<html>" + ResourceStrings.getString("TooltipString#10") + "</html>";
	}

	/**
	 * Tooltip for the point where the route passes from one network to another.
	 */
	public static String createPeeringPoint() {
		return "<html>" + ResourceStrings.getString("TooltipString#9") + "</html>";
	}

	private static void row(StringBuffer sb, String label, String value) {
		if (value == null || value.length() == 0)
			return;
		sb.append("<tr><td><b>").append(label).append("</b></td><td>").append(escape(value))
				.append("</td></tr>");
	}

	private static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '&')
				sb.append("&amp;");
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
