package torberel;

import com.pelvetro.ip.IP;

import java.awt.Point;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The rules that place addresses on a custom map (eg: a plan of a datacenter):
 * each rule maps a range of IPv4 addresses to a pixel of the map's image.
 * The rules are processed in order and the first match for an address is used.
 * <p>
 * Saved form (see toString): rules separated by ';', each "start-end:x:y".
 */
public class MapPointsRules {

	/** long[] {first address, last address, x, y} per rule, in order */
	private Vector m_rules = new Vector();

	public MapPointsRules() {
	}

	/**
	 * Reads the rules from their saved form; entries that don't parse are dropped.
	 */
	public MapPointsRules(String s) {
		StringTokenizer st = new StringTokenizer(s != null ? s : "", ";");
		while (st.hasMoreTokens()) {
			String rule = st.nextToken();
			int c1 = rule.indexOf(':');
			int c2 = rule.indexOf(':', c1 + 1);
			if (c1 > 0 && c2 > c1) {
				try {
					long[] range = parseRange(rule.substring(0, c1));
					if (range != null) {
						m_rules.addElement(new long[] {range[0], range[1],
								Integer.parseInt(rule.substring(c1 + 1, c2)), Integer.parseInt(rule.substring(c2 + 1))});
					}
				}
				catch (NumberFormatException e) {
				}
			}
		}
	}

	/**
	 * Adds a rule at the end.
	 * 
	 * @param range a single address, "a.b.c.d - e.f.g.h" or a CIDR block
	 * @return null, or the error message if the range is not recognised
	 */
	public String addRule(String range, int x, int y) {
		return addRule(range, x, y, -1);
	}

	/**
	 * Replaces rule n (adds at the end when there is no rule n).
	 * 
	 * @return null, or the error message if the range is not recognised
	 */
	public String addRule(String range, int x, int y, int n) {
		long[] r = parseRange(range);
		if (r == null) {
			return ResourceStrings.getStringWithArg("MapPointsRules#1", range);
		}
		long[] rule = new long[] {r[0], r[1], x, y};
		if (n >= 0 && n < m_rules.size()) {
			m_rules.setElementAt(rule, n);
		}
		else {
			m_rules.addElement(rule);
		}
		return null;
	}

	public void removeRule(int n) {
		if (n >= 0 && n < m_rules.size()) {
			m_rules.removeElementAt(n);
		}
	}

	public void swapRules(int a, int b) {
		if (a >= 0 && b >= 0 && a < m_rules.size() && b < m_rules.size()) {
			Object o = m_rules.elementAt(a);
			m_rules.setElementAt(m_rules.elementAt(b), a);
			m_rules.setElementAt(o, b);
		}
	}

	/**
	 * @return the text of rule n for a list, null when there is no rule n
	 */
	public String getRuleText(int n) {
		long[] rule = getRule(n);
		if (rule == null) {
			return null;
		}
		String s = IP.toIP(rule[0]);
		if (rule[1] != rule[0]) {
			s += " - " + IP.toIP(rule[1]);
		}
		return s + "  (" + rule[2] + "," + rule[3] + ")";
	}

	public String getStartAddressFor(int n) {
		long[] rule = getRule(n);
		return rule != null ? IP.toIP(rule[0]) : null;
	}

	public String getEndAddressFor(int n) {
		long[] rule = getRule(n);
		return rule != null ? IP.toIP(rule[1]) : null;
	}

	public Point getLocationFor(int n) {
		long[] rule = getRule(n);
		return rule != null ? new Point((int)rule[2], (int)rule[3]) : null;
	}

	/**
	 * @return the map point of the first rule whose range holds the address, null if none does
	 */
	public Point getLocFor(String ip) {
		long l = IP.toNum(ip != null ? ip.trim() : null);
		if (l != 0) {
			for (int i = 0; i < m_rules.size(); i++) {
				long[] rule = (long[])m_rules.elementAt(i);
				if (l >= rule[0] && l <= rule[1]) {
					return new Point((int)rule[2], (int)rule[3]);
				}
			}
		}
		return null;
	}

	/**
	 * The saved form, read back by MapPointsRules(String).
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_rules.size(); i++) {
			long[] rule = (long[])m_rules.elementAt(i);
			if (i > 0) {
				sb.append(';');
			}
			sb.append(IP.toIP(rule[0])).append('-').append(IP.toIP(rule[1]));
			sb.append(':').append(rule[2]).append(':').append(rule[3]);
		}
		return sb.toString();
	}

	private long[] getRule(int n) {
		return n >= 0 && n < m_rules.size() ? (long[])m_rules.elementAt(n) : null;
	}

	/**
	 * @return {first, last} address of "a.b.c.d", "a.b.c.d - e.f.g.h" or "a.b.c.d/n", null if not one of these
	 */
	private static long[] parseRange(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		int i;
		if ((i = s.indexOf('/')) > 0) {
			int bits;
			try {
				bits = Integer.parseInt(s.substring(i + 1).trim());
			}
			catch (NumberFormatException e) {
				return null;
			}
			long net = IP.toNumPartial(s.substring(0, i).trim());
			if (bits < 0 || bits > 32 || (net == 0 && bits != 0)) {
				return null;
			}
			long mask = (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
			return new long[] {net & mask, (net & mask) | (~mask & 0xFFFFFFFFL)};
		}
		if ((i = s.indexOf('-')) > 0) {
			long l1 = IP.toNum(s.substring(0, i).trim());
			long l2 = IP.toNum(s.substring(i + 1).trim());
			return l1 != 0 && l2 != 0 && l1 <= l2 ? new long[] {l1, l2} : null;
		}
		long l = IP.toNum(s);
		return l != 0 ? new long[] {l, l} : null;
	}
}
