package torberel;

public class UHL {
	private String m_host;
	private String m_rawProtocol;
	/**
	 * -1 marks that no port was given; init also leaves it at -1 when the port text after ':'
	 * doesn't parse.
	 */
	private int m_nRawPort = -1;

	private String m_protocol;
	private int m_nPort;
	
	private boolean m_bShouldProbe = true;

	public UHL(String target) {
		this(target, false);
	}

	public UHL(String target, boolean setDefaultProtocol) {
		init(setDefaultProtocol ? PortInfo.getDefaultProtocol(target) : null,
				target);
	}

	/**
	 * Parses target first. With asDefault true, protocol and port only fill in what target lacked,
	 * so "h:8080" keeps 8080. setProtocol runs before the port step because an unparsable or
	 * non-positive portNumber takes its port from PortInfo.toPort(getProtocol()).
	 */
	public UHL(String protocol, String target, String portNumber,
			boolean asDefault) {
		this(target);
		if (protocol != null) {
			if (!asDefault || m_rawProtocol == null)
				setProtocol(protocol);
			if (!asDefault || m_nRawPort == -1) {
				int nPort = 0;
				try {
					nPort = Integer.parseInt(portNumber);
				} catch (Exception ex) {
				}

				if (nPort > 0)
					setPort(nPort);
				else {
					setPort(PortInfo.toPort(getProtocol()));
				}
			}
		}
	}
	

	public boolean shouldProbe() {
		if ((m_rawProtocol == null && m_nRawPort <= 0)||!m_bShouldProbe)
			return false;
		return true;
	}

	public void setShouldProbe(boolean bShouldProbe){
		m_bShouldProbe = bShouldProbe;
	}

	public String getHost() {
		return m_host;
	}

	public int getPort() {
		return m_nPort;
	}

	public void setPort(int nPort) {
		m_nPort = nPort;
		m_nRawPort = nPort;
	}

	public String getProtocol() {
		if (m_protocol != null && m_protocol.endsWith("://"))
			return m_protocol.substring(0, m_protocol.length() - 3);
		return m_protocol;
	}

	public void setProtocol(String protocol) {
		if ("[port]".equals(protocol))
			protocol = "port";
		m_protocol = protocol != null && protocol.endsWith("://") ? protocol
				.substring(0, protocol.length() - 3) : protocol;
		m_rawProtocol = protocol;
	}

	private void init(String defaultProtocol, String target) {
		if (target.length() == 0) {
			m_host = "";
			return;
		}
		
		String URL_SEPARATOR = "://";
		int p = target.indexOf(URL_SEPARATOR);
		if (p >= 0) {
			m_rawProtocol = target.substring(0, p).trim();
			if (m_rawProtocol.equals(""))
				m_rawProtocol = null;
			target = target.substring(p + URL_SEPARATOR.length());

			p = target.indexOf('@');
			if (p >= 0)
				target = target.substring(p + 1);
		}

		// A default protocol applies only when no scheme was given and no '@' is left in the
		// target.
		if (defaultProtocol != null && m_rawProtocol == null
				&& -1 == target.indexOf('@'))
			m_rawProtocol = defaultProtocol;

		// strip path
		p = target.indexOf('/');
		if (p >= 0)
			target = target.substring(0, p);

		// get host and port
		p = target.indexOf(':');
		// IPv6 text contains colons that are not a port separator, so it is not split.
		if (p >= 0 && !IP.isV6(target)) {
			try {
				m_nRawPort = Integer.parseInt(target
						.substring(p + 1));
			} catch (Exception ex) {
			}

			target = target.substring(0, p);
		}

		String strHost = target.trim();
		// decode %XX escapes in the host
		int n = -1;
		// Each '%' followed by two hex digits becomes one char, e.g. "a%41b" gives "aAb". Bad hex
		// keeps the '%' and the search moves on.
		while ((n = strHost.indexOf('%', n + 1)) >= 0) {
			if (n + 2 < strHost.length()) {
				try {
					char ch = (char) Integer.parseInt(strHost.substring(
							n + 1, (n + 1) + 2), 16);
					strHost = strHost.substring(0, n) + ch
							+ strHost.substring(n + 3);
				} catch (Exception ex) {
				}
			}
		}
		m_host = strHost;

		// A dotless host is read as a number, octal when it starts with '0' ("010" is 8), else
		// decimal. Names such as "localhost" fail to parse and stay as they are.
		if (strHost.indexOf('.') < 0 && !IP.isV6(strHost)) {
			try {
				m_host = IP
						.toIP(Long.parseLong(strHost,
										strHost.charAt(0) == '0' ? 8
												: 10));
			} catch (Exception ex) {
			}
		}

		m_rawProtocol = PortInfo.mapProtocol(m_rawProtocol);
		// The port is the explicit one if positive, else the protocol's port, else 80.
		int nPort = m_nRawPort > 0 ? m_nRawPort : PortInfo.toPort(m_rawProtocol);
		m_nPort = nPort != 0 ? nPort : 80;

		// The name is looked up from the protocol's port if nonzero, else from the resolved port,
		// so a target with only a port is named by that port.
		nPort = PortInfo.toPort(m_rawProtocol);
		String strProtocol = PortInfo.toProtocol(nPort != 0 ? nPort
				: m_nPort);
		m_protocol = strProtocol != null ? strProtocol : "UNKNOWN";
	}

	/**
	 * Rebuilt from raw parts only, so the user part, the path and resolved defaults don't appear.
	 */
	public String toString() {
		return (m_rawProtocol != null ? m_rawProtocol + "://" : "") + m_host
				+ (m_nRawPort > 0 ? ":" + m_nRawPort : "");
	}
}
