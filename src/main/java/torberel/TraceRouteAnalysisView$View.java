/*
 * Shows the traceroute analysis as read-only HTML in a scrolling editor pane. _setTest registers
 * this view for test actions and passes the TraceRoute to the analysis builder. Each later action
 * passes it again and rebuilds the text. updateAnalysis is also called back by the builder when a
 * port result changes. The pane is replaced only when the text differs from what it holds.
 */
package torberel;

import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class TraceRouteAnalysisView$View extends AbstractTestView implements HyperlinkListener {
	private TestRunner m_test;
	private JPanel m_p = new JPanel(new GridBagLayout());
	private JEditorPane m_text = new JEditorPane();
	private JScrollPane m_scroll;
	private TraceRouteAnalysisView m_tra = new TraceRouteAnalysisView(this);
	public TraceRouteAnalysisView$View(RouteTest rt) {
		super(rt);
		m_scroll = new JScrollPane(m_text);
		m_scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		m_text.setEditable(false);
		
		// HTML content type lets the analysis markup such as <br> and the optional font div
		// render.
		m_text.setContentType("text/html");
		
		m_text.addHyperlinkListener(this);
		
		m_scroll.setBorder(new EmptyBorder(0,0,0,0));
		UiUtil.addComponent(m_p, m_scroll, 0, 0, "x1y1f3");
	}
	@Override
	public void _setTest(TestRunner tr) {
		m_test = tr;
		m_test.addTestAction(this);
		m_tra.setTraceRoute((TraceRoute)tr);
		updateAnalysis();
	}
	public void testAction(String action, TestRunner tr) {
		// Actions that arrive before _setTest has stored a runner are ignored.
		if (m_test == null) return;
		m_tra.setTraceRoute((TraceRoute)tr);
		updateAnalysis();
	}
	final void updateAnalysis() {
		if (m_tra != null && m_tra.getTraceRoute() != null) {
			String aa = m_tra.getAnalysis();
			if (Settings.getUseCustomFonts()) aa = "<div style=\"font-family: calibri, sans-serif;\">" + aa + "</div>";
			
			if (!aa.equals(m_text.getText())) {
				m_text.setText(aa);
				// Scrolls back to the top because the paragraph was replaced.
				m_scroll.getVerticalScrollBar().setValue(0);
			}
		}
	}
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks on this one help link open the external TTL explanation; hover enter and
		// exit events do nothing.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && "help://analysis/ttl.htm".equals(e.getDescription())) {
			Boot.openUrl2(ResourceStrings.getString("urlTTLExplain"));
		}
	}
	@Override
	public TestRunner getTest() { return m_test; }
	@Override
	public JPanel getPanel() { return m_p; }
}
