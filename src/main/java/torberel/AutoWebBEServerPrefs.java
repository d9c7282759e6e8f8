/*
 * Preferences panel for the web server's login username and password, and for the list of
 * logged-in users. Edits stay inside the panel until performOkay writes them to Settings. A daemon
 * poller thread, owned through m_poller, rebuilds the user list from the server every four
 * seconds. It gives each UID a unique display label, which m_itemToUID maps back to the UID for
 * the Disconnect button. Clearing m_poller in removeNotify ends the loop, and addNotify starts a
 * new one.
 */
package torberel;

import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.sun.awt.SectionPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AutoWebBEServerPrefs extends JPanel
	implements ActionListener, Runnable
{
	private JTextField iUsername = new JTextField(25);
	private JButton iChangePass = new JButton(ResourceStrings.getString("awbeserverprefs#1"));
	private JLabel iPasswordWarning = new JLabel(ResourceStrings.getString("awbeserverprefs#6"));

	private List   iUsers = new List(5);
	private JButton iDisconnect = new JButton("Disconnect");

	private AutoWebServer m_web;
	/**
	 * Maps display label to UID. Entries are added but never removed, so a UID keeps the same
	 * label across polls.
	 */
	private Hashtable m_itemToUID = new Hashtable();

	private String m_password;

	/**
	 * Declared volatile so the poller loop sees the change when the UI thread clears or replaces
	 * it.
	 */
	private volatile Thread m_poller;

	public AutoWebBEServerPrefs(AutoWebServer web)
	{
		m_web = web;
		initialize();
	}

	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();

		if (o == iChangePass) {
			PasswordChange pwd = new PasswordChange(m_password);
			// The new password is only held here; Settings is updated in performOkay.
			m_password = pwd.getPassword();
			updatePasswordWarning();
		}
		else if (o == iDisconnect) {
			doDisconnect();
		}
	}

	private void doDisconnect()
	{
		String uid = null;

		// Hashtable.get throws on a null key, which happens when nothing is selected. The catch
		// leaves uid null, so nothing is logged out.
		try {
			uid = (String)m_itemToUID.get(iUsers.getSelectedItem());
		}
		catch (Exception ex) {}

		if (uid != null)
			m_web.logout(uid);
	}

	private JPanel getOptionsPanel()
	{
		// create the panel
		JLabel lPassword2 = new JLabel(ResourceStrings.getString("awbeserverprefs#4"));
		// The username and password controls are enabled only when feature 9 is unavailable.
		boolean bCustom = !Boot.isFeatureAvailable(9);
		iUsername.setEnabled(bCustom);
		iChangePass.setEnabled(bCustom);
		lPassword2.setEnabled(bCustom);
		iPasswordWarning.setForeground(Color.red);
		JPanel ipan = new JPanel();
		ipan.setLayout(new GridBagLayout());
		UiUtil.addComponent(ipan, iUsername, 1, 0, "t10x1l5");
		UiUtil.addComponent(ipan, iChangePass, 1, 1, "t10l5a4");
		UiUtil.addComponent(ipan, lPassword2, 0, 0, "t10r10l5");
		UiUtil.addComponent(ipan, iPasswordWarning, 0, 2, "w2t10l5");
		SectionPanel vpan = new SectionPanel(ResourceStrings.getString("awbeserverprefs#5"), ipan);
		return vpan;
	}

	public JPanel getUsersPanel()
	{
		JPanel usersPan = new JPanel();
		usersPan.setLayout(new GridBagLayout());
		UiUtil.addComponent(usersPan, new JLabel("Users logged in:"), 1, 1, "w2l10");
		UiUtil.addComponent(usersPan, iUsers, 1, 2, "l10x1f1");
		UiUtil.addComponent(usersPan, iDisconnect, 2, 2, "l10a1x1");
		SectionPanel userspan = new SectionPanel("Current users", usersPan);

		return userspan;
	}

	public String getTabName()
	{
		return Boot.editionName();
	}

	private void initialize()
	{
		setBackground(Boot.panelColor);
		setForeground(Color.black);

		// create the help panel
		JSHTMLPanel helpPan = new JSHTMLPanel(3, false);
		helpPan.setBackground(Boot.infoColor);
		helpPan.setBorder(Boot.infoBorder);
		helpPan.setText(ResourceStrings.getString("awbeserverprefs#3"));

		// fill out the data
		m_password = Settings.getWebPassword();
		updatePasswordWarning();
		iUsername.setText(Settings.getWebUsername());

		// assemble the whole package
		JPanel ipan = new JPanel();
		ipan.setLayout(new GridBagLayout());

		UiUtil.addComponent(ipan, getOptionsPanel(), 0, 1, "x1f1b10t10");
		UiUtil.addComponent(ipan, getUsersPanel(), 0, 2, "x1f1b20t10");
		UiUtil.addComponent(ipan, helpPan, 0, 3, "x1f3l10r10b10");
		UiUtil.addComponent(ipan, new JPanel(), 0, 4, "y1f2");

		startPoller();

		initListeners();

		// put everything in
		setLayout(new BorderLayout());
		add("Center", ipan);

		setVisible(true);
	}

	private void startPoller()
	{
		Thread t = new Thread(this);
		t.setDaemon(true);
		m_poller = t;
		t.start();
	}

	public void addNotify()
	{
		super.addNotify();
		// initialize already starts a poller, so this only starts one again after removeNotify has
		// cleared it.
		if (m_poller == null)
			startPoller();
	}

	public void removeNotify()
	{
		// The running thread sees it is no longer m_poller at its next loop check, up to four
		// seconds later, and exits.
		m_poller = null;
		super.removeNotify();
	}

	private void initListeners()
	{
		iChangePass.addActionListener(this);
		iDisconnect.addActionListener(this);
	}

	private void updatePasswordWarning()
	{
		// Shown only when the password equals the literal "hello" and the credentials are
		// editable.
		iPasswordWarning.setVisible("hello".equals(m_password) && ! Boot.isFeatureAvailable(9));
		validate();
	}

	public void performOkay()
	{
		Settings.setWebUsername(iUsername.getText());
		Settings.setWebPassword(m_password);
	}

	private String getListNameFor(String sid)
	{
		if (! m_itemToUID.containsKey(sid))
			return sid;

		int i;

		// Finds the first free suffix: if "ann" and "ann (1)" are taken, the result is "ann (2)".
		for (i = 1; m_itemToUID.containsKey(sid + " (" + i + ")"); i++){}
		return sid + " (" + i + ")";
	}

	private String getItemFor(String uid)
	{
		Enumeration enu = m_itemToUID.keys();
		String key = null;

		while (enu.hasMoreElements()) {
			key = (String)enu.nextElement();
			// Looks up by value. A UID with no mapping yields an empty item.
			if (m_itemToUID.get(key).equals(uid))
				return key;
		}

		return "";
	}

	public void run()
	{
		int i;
		while (m_poller == Thread.currentThread()) {
			String sitem = iUsers.getSelectedItem();

			iUsers.removeAll();
			String sids[] = m_web.getUserNames();

			if (sids != null) {
				for (i = 0; i < sids.length; i++) {
					// contains checks values, so a label is created only for a UID seen for the
					// first time.
					if (! m_itemToUID.contains(sids[i])) {
						String name = getListNameFor(m_web.getUserName(sids[i]));
						m_itemToUID.put(name, sids[i]);
					}
					iUsers.addItem(getItemFor(sids[i]));
				}
			}

			// The list has just been rebuilt, so the earlier selection is restored by matching its
			// label text.
			if (sitem != null) {
				String items[] = iUsers.getItems();
				for (i = 0; i < items.length; i++) {
					if (sitem.equals(items[i])) {
						iUsers.select(i);
						break;
					}
				}
			}

			try{Thread.sleep(4000);}catch (Exception ex){}
		}
	}
}
