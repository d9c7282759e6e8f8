package torberel;

/**
 * Used to show text, pop up window.
 */
public class TraceRouteTableOld$WhoisHit {
	/** What to display text wise. */
	private String m_display;

	/** What address we're looking up. */
	private String m_target;

	/** Whether we're looking up a net. */
	private boolean m_bNet;
	
	private final TraceRouteTableOld owner;

	/**
	 * Sets up the fields.
	 */
	public TraceRouteTableOld$WhoisHit(TraceRouteTableOld tro, String s, String strTarget, boolean b) {
		this.owner = tro;
		m_display = s;
		m_target = strTarget;
		m_bNet = b;
	}

	/**
	 * Just display text.
	 */
	public String toString() {
		// Lists show the display text rather than the target.
		return m_display;
	}

	/**
	 * Shows the whois popup for the target.
	 */
	public void showWhoisBox() {
		// The net whois is looked up by address, and otherwise the domain whois is used. Nothing
		// is shown when the lookup returns null.
		if (m_bNet) {
			NetWhois nw = NetWhois.getNetWhoisFor(m_target);
			if (nw != null)
				WhoisPopup.show(nw);
		} else {
			DomWhoisLookup dw = DomWhoisLookup.lookup(m_target);
			if (dw != null)
				WhoisPopup.show(dw);
		}
	}
}
