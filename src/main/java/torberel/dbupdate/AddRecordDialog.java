/*
 * Modal dialog that adds one user database record. The record maps either a domain plus a text
 * string, or a raw IP string, to a place picked in a LocationSelector. The bIsIP flag chosen at
 * construction sets the title, the height, which input fields appear and the note text, and save
 * reads it again to pick the domain. OK calls save, which adds the record to UserDatabase and lets
 * the dialog close only when every required value is present.
 */
package torberel.dbupdate;

import com.pelvetro.sun.awt.JSHTMLPanel;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import torberel.UiUtil;
import torberel.ResourceStrings;

public class AddRecordDialog extends JDialog implements ActionListener {
	private JTextField m_domain = new JTextField(10);
	private JTextField m_string = new JTextField(10);
	/**
	 * Set by the constructor before the panels are built; getCentrePanel and save both branch on
	 * it.
	 */
	private boolean m_bIsIP = false;
	private LocationSelector m_location = new LocationSelector();
	
	private JButton	   m_ok     = new JButton(ResourceStrings.getString("IDOK"));
	private JButton	   m_cancel = new JButton(ResourceStrings.getString("IDCANCEL"));

    /**
     * When str is not null it prefills the string field, so a caller can open the dialog for a
     * known IP.
     */
    public AddRecordDialog(JFrame parent, boolean bIsIP, String str) {
		super(parent, (bIsIP) ? ResourceStrings.getString("addrecord#1") : ResourceStrings.getString("addrecord#2"));
		m_bIsIP = bIsIP;
		setBackground(DatabaseUpdater.DIALOG_BACKGROUND);
		
		m_ok.addActionListener(this);
		m_cancel.addActionListener(this);
		
		getContentPane().setLayout(new GridBagLayout());
		UiUtil.addComponent(getContentPane(), getCentrePanel(), 0,0, "x1y1f3");
		UiUtil.addComponent(getContentPane(), getButtonsPanel(), 0, 1, "x1f1");

		// IP mode has one input row fewer, so its window is shorter. The size is set before
		// centerWindow, which centres by the current size.
		setSize(500, (bIsIP) ? 250 : 300);
		if (str != null)
		  m_string.setText(str);
		// Made modal just before show, so show blocks until the dialog closes.
		setModal(true); 
		DatabaseUpdater.centerWindow(this);
		show();
	}
	public AddRecordDialog(JFrame parent, boolean bIsIP) {
		this(parent, bIsIP, null);
	}
	
	private JPanel getCentrePanel() {
		    JSHTMLPanel html = new JSHTMLPanel(3, false);
			html.setText((m_bIsIP) ?  ResourceStrings.getString("addrecord#3")
                                   :  ResourceStrings.getString("addrecord#4"));
			html.setBackground(DatabaseUpdater.NOTE_BACKGROUND);
			html.setBorder(DatabaseUpdater.NOTE_BORDER);
			
			JPanel p0 = new JPanel();  p0.setLayout(new GridBagLayout());

			if (m_bIsIP) {
				UiUtil.addComponent(p0, new JLabel(ResourceStrings.getString("addrecord#5")), 0, 0, "t10l10"); UiUtil.addComponent(p0, m_string, 1, 0, "t5l5r10f1x1");
			} else {
				UiUtil.addComponent(p0, new JLabel(ResourceStrings.getString("addrecord#6")), 0, 0, "t10l10"); UiUtil.addComponent(p0, m_domain, 1, 0, "t5l5r10f1x1");
				UiUtil.addComponent(p0, new JLabel(ResourceStrings.getString("addrecord#7")),  0, 2, "t10l10"); UiUtil.addComponent(p0, m_string, 1, 2, "t5l5r10x1f1");
			}
			// The location selector spans both columns. The empty panel below takes spare vertical
			// space through its y weight, keeping the rows above it together.
			UiUtil.addComponent(p0, m_location, 0, 4, "t15l10r10x1f1w2");
			UiUtil.addComponent(p0, new JPanel(), 0, 5, "y1");
			UiUtil.addComponent(p0, html,       0, 6, "x1f3w2l10r10b10");
			return p0;
	}
	private JPanel getButtonsPanel() {
		JPanel p0 = new JPanel();
  	    p0.setLayout(new GridBagLayout());
        UiUtil.addComponent(p0, m_ok,     0, 1, "x1a6b10");
        UiUtil.addComponent(p0, m_cancel, 1, 1, "b10l5r10");
        return p0;
	}
	
	public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY)
			close();
		return super.handleEvent(evt);
	}
	public void    actionPerformed(ActionEvent evt) {
		// OK closes only when save returns true; with missing input nothing happens and the dialog
		// stays open for correction.
		if (evt.getSource() == this.m_ok && save())
			close();
		else if (evt.getSource() == this.m_cancel)
			close();
	}
	public boolean action(Event evt, Object what) {
		if (evt.target == this.m_ok && save())
			close();
		else if (evt.target == this.m_cancel)
			close();
		// Unlike AddCityDialog, the event is passed on to the superclass rather than reported as
		// handled.
		return super.action(evt, what);
	}


    /**
     * Stores a record only when the string is non-empty, the domain is non-empty and a place is
     * selected. In IP mode the domain is always RAWIP, so only the string and the place matter.
     * For example, domain "example.org" and string "abc" with no place chosen returns false.
     */
    private boolean save() {
      String string = m_string.getText();
      String domain = (m_bIsIP) ? DatabaseRecord.RAWIP : m_domain.getText();
	  if (string.length() > 0 && domain.length() > 0 && m_location.getPlacekey() != null) {
        UserDatabase.add(new DatabaseRecord(domain, string, m_location.getPlacekey()));
        return true;
      }
	  return false;
	}

    private void close() { hide(); dispose(); }
}
