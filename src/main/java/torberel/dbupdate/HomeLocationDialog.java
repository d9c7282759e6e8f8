package torberel.dbupdate;

import com.pelvetro.sun.awt.JSHTMLPanel;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import torberel.MainFrame;
import torberel.UiUtil;
import torberel.ResourceStrings;

/** Sets the home location: the place all local traces begin from (the TTL 0 row), or none */
public class HomeLocationDialog extends JDialog implements ActionListener {
	private JCheckBox        m_useHome  = new JCheckBox(ResourceStrings.getString("homeLocation#1"));
	private LocationSelector m_location = new LocationSelector();

	private JButton	   m_ok     = new JButton(ResourceStrings.getString("IDOK"));
	private JButton	   m_cancel = new JButton(ResourceStrings.getString("IDCANCEL"));

	public HomeLocationDialog(MainFrame parent) {
		super(parent, ResourceStrings.getString("homeLocation#3"), true);
		setBackground(DatabaseUpdater.DIALOG_BACKGROUND);

		String home = UserDatabase.getHomeLocation();
		m_useHome.setSelected(home != null);
		m_location.setPlacekey(home);
		m_location.setEnabled(home != null);

		m_useHome.addActionListener(this);
		m_ok.addActionListener(this);
		m_cancel.addActionListener(this);

		JSHTMLPanel html = new JSHTMLPanel(3, false);
		html.setText(ResourceStrings.getString("homeLocation#6"));
		html.setBackground(DatabaseUpdater.NOTE_BACKGROUND);
		html.setBorder(DatabaseUpdater.NOTE_BORDER);

		JPanel p0 = new JPanel();  p0.setLayout(new GridBagLayout());
		UiUtil.addComponent(p0, html,       0, 0, "x1f1l10r10t10");
		UiUtil.addComponent(p0, m_useHome,  0, 1, "t10l10r10");
		UiUtil.addComponent(p0, m_location, 0, 2, "t5l30r10x1f1");
		UiUtil.addComponent(p0, new JPanel(), 0, 3, "y1");

		JPanel p1 = new JPanel();  p1.setLayout(new GridBagLayout());
		UiUtil.addComponent(p1, m_ok,     0, 0, "x1a6b10");
		UiUtil.addComponent(p1, m_cancel, 1, 0, "b10l5r10");

		getContentPane().setLayout(new GridBagLayout());
		UiUtil.addComponent(getContentPane(), p0, 0, 0, "x1y1f3");
		UiUtil.addComponent(getContentPane(), p1, 0, 1, "x1f1");

		setSize(500, 300);
		DatabaseUpdater.centerWindow(this);
		show();
	}

	private boolean save() {
		if (!m_useHome.isSelected()) {
			UserDatabase.setHomeLocation(null);
			return true;
		}
		String placekey = m_location.getPlacekey();
		if (placekey == null)
			return false;
		UserDatabase.setHomeLocation(placekey);
		return true;
	}

	public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY)
			close();
		return super.handleEvent(evt);
	}
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == m_useHome)
			m_location.setEnabled(m_useHome.isSelected());
		else if (evt.getSource() == m_ok && save())
			close();
		else if (evt.getSource() == m_cancel)
			close();
	}

	private void close() { hide(); dispose(); }
} /* class HomeLocationDialog */
