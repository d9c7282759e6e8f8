/*
 * Dialog that wraps a LoadTracerouteControl with Help, OK and Cancel buttons and shows itself as
 * soon as it is constructed. OK asks the control for the selected database id, fetches that route
 * from the database and passes it to the given LicensedTestPanel, closing on success and showing
 * an error box otherwise. Cancel and the window's close box hide and dispose it; Help opens a URL
 * read from the resource strings.
 */
package torberel;

import com.pelvetro.sun.awt.JSectionPanel;
import com.pelvetro.util.MiscUtil;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LoadTracerouteDialog extends JDialog implements ActionListener {
    
	/**
	 * Created as a field, so the database search runs when the dialog is built.
	 */
	private LoadTracerouteControl	m_load = new LoadTracerouteControl();
	private JButton	m_help	= new JButton(ResourceStrings.getString("IDHELP"));
	private JButton	m_ok    = new JButton(ResourceStrings.getString("IDOK"));
	private JButton	m_cancel= new JButton(ResourceStrings.getString("IDCANCEL"));
	
	private LicensedTestPanel	m_ap;
	
	/**
	 * Centered and shown before the constructor returns, so callers receive an already visible
	 * dialog.
	 */
	public LoadTracerouteDialog(LicensedTestPanel ap) {
		super(Boot.mainFrame(), ResourceStrings.getString("LoadTracerouteDialog#1"));
		
		m_ap = ap;
		
		m_ok.addActionListener(this);
		m_cancel.addActionListener(this);
		m_help.addActionListener(this);
		
		setBackground(Boot.BACKGROUND_COLOR);
		JPanel insidePanel;
		insidePanel = new JPanel();
		insidePanel.setLayout(new GridBagLayout());
		
		MiscUtil.addToGridBag(insidePanel, m_load, 1, 1, "x1y1f3t10b10l10r10");
		add("Center", new JSectionPanel(ResourceStrings.getString("LoadTracerouteDialog#2"), insidePanel));
		add("South", getButtonsPanel());
		
		pack();
		Boot.centerWindow(this);
		show();
	}
	
	private JPanel getButtonsPanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		
		// Help goes in column 1, OK and Cancel in columns 2 and 3, sharing one constraint string.
		String s = "x1l5a4b10";
		MiscUtil.addToGridBag(p, m_help, 1, 1, s);
		s = "r5b10";
		MiscUtil.addToGridBag(p, m_ok, 2, 1, s);
		MiscUtil.addToGridBag(p, m_cancel, 3, 1, s);
		
		return p;
	}

	/**
	 * AWT 1.0-style hook; closing the window from its frame disposes the dialog before the event
	 * is passed on.
	 */
	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) close();
		return super.handleEvent(e);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_ok) doLoad();
		else if (e.getSource() == m_cancel) close();
		else if (e.getSource() == m_help) {
			Boot.openUrl2(ResourceStrings.getString("urlCompareTraceRouteHelp"));
		}
	}
    
    private void doLoad() {
	    int id = m_load.getTraceroute();
	    // An id of -1 means nothing was selected; the error text key differs between that case and
	    // an id whose route was not found.
	    TraceRoute route = (id >= 0 ? Boot.getDB().getRoute(id) : null);
	    if (route != null) {
	        m_ap.addTraceRouteViews(route);
	        close();
	    } else {
	        JOptionPane.showMessageDialog(this, 
	                                      ResourceStrings.getString(id >= 0 ? "LoadTracerouteDialog#4" : "LoadTracerouteDialog#3"), 
	                                      ResourceStrings.getString("LoadTracerouteDialog#4"),
	                                      JOptionPane.ERROR_MESSAGE
	                                     );
	    }
	}
	
	private void close() {
		hide();
		dispose();
	}
	
}
