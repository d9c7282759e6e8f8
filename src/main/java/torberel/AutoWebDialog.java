/*
 * Non-modal status dialog for the web server. It shows the server state and counters, the
 * connected clients, the access URL and a licensing line, with buttons for start, stop, log,
 * preferences and OK. Button events arrive through both the Swing actionPerformed and the older
 * AWT action method, and both dispatch the same way. refresh updates the status line at once and
 * schedules a full redraw on a Watchdog thread; requests are merged under m_updatelock, so only
 * the earliest pending time is kept. Closing is handed to the server through closeDialog, and kill
 * stops the watchdog, tears down any preferences window and disposes the dialog.
 */
package torberel;

import com.pelvetro.awt.INotifyParent;
import com.pelvetro.awt.MyList;
import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.util.IWatchdog;
import com.pelvetro.util.Lock;
import com.pelvetro.util.Watchdog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutoWebDialog extends JDialog
	implements IWatchdog, INotifyParent, ActionListener
{
	private JLabel iStatus = new JLabel();
	private JLabel iLicensing = new JLabel("", JLabel.CENTER);
	private MyList iList = new MyList(10);

	private JButton iPreferences = new JButton(ResourceStrings.getString("autoWebDialog#1"));
	private JButton iStart = new JButton(ResourceStrings.getString("autoWebDialog#2"));
	private JButton iStop = new JButton(ResourceStrings.getString("autoWebDialog#3"));
	private JButton iOK = new JButton(ResourceStrings.getString("IDOK"));
	private JSHTMLPanel iInfo = new JSHTMLPanel(3, false);
	private JButton iViewLog = new JButton(ResourceStrings.getString("autoWebDialog#5"));

	private AutoWebServer m_web;
	private Frame m_frame;
	private AutoWebPreferences m_pref;

	private Watchdog m_update = new Watchdog(this, "VR-AutoWebDialog Updater");
	/**
	 * Time at which the pending full refresh is due, or 0 when none is scheduled. Guarded by
	 * m_updatelock.
	 */
	private long m_lUpdateAt = 0;
	private Lock m_updatelock = new Lock();
	/**
	 * -2 marks that the seat limit has not been read yet; doRefreshLicensing loads it from
	 * Boot.maxSeats on first use and keeps it.
	 */
	private int m_limit = -2;

	public AutoWebDialog(Frame parent, AutoWebServer web)
	{
		super(parent, "", false);
		m_frame = parent;
		m_web = web;

		// handle events
		iPreferences.addActionListener(this);
		iStart.addActionListener(this);
		iStop.addActionListener(this);
		iOK.addActionListener(this);
		iViewLog.addActionListener(this);
		iInfo.addActionListener(this);

		// format the elements
		setBackground(Boot.panelColor);
		setForeground(Color.black);

		iInfo.setBackground(Boot.infoColor);
		iInfo.setBorder(Boot.infoBorder);

		// assemble the dialog panel, the top goes in there
		JPanel top = new JPanel();
		top.setLayout(new GridBagLayout());

		UiUtil.addComponent(top, getStatusPanel(), 1, 1, "x1f1w5t10l5r5b5");
		UiUtil.addComponent(top, iList, 1, 2, "x1y1f3w5l5r5b5");
		UiUtil.addComponent(top, iPreferences, 1, 3, "t5b2l5r3");
		UiUtil.addComponent(top, iStart, 2, 3, "t5b2r3");
		UiUtil.addComponent(top, iStop, 3, 3, "t5b2r3");
		UiUtil.addComponent(top, iViewLog, 4, 3, "t5b2l3r3");
		UiUtil.addComponent(top, iOK, 5, 3, "t5b2l3r5x1a6");
		UiUtil.addComponent(top, iInfo, 1, 4, "b5t5l5r5w5f1");
		UiUtil.addComponent(top, iLicensing, 1, 5, "b5l5r5w5f1");

		// top is positioned inside the dialog panel...
		getContentPane().setLayout(new GridBagLayout());
		UiUtil.addComponent(getContentPane(), top, 0, 0, "x1y1f3");

		// final details
		iLicensing.setForeground(Color.darkGray);
		updateEdition();

		// The first refresh runs before pack, so the window is sized to the filled status, list
		// and info text.
		doRefresh();
		pack();
		Boot.centerWindow(this);
		show();
	}

	public void updateEdition()
	{
		// The licensing line is visible only when feature 19 is unavailable.
		boolean bTrial = ! Boot.isFeatureAvailable(19);
		iLicensing.setVisible(bTrial);

		doRefresh();
	}

	public boolean handleEvent(Event e)
	{
		if (e.id == Event.WINDOW_DESTROY)
			destroyWindow();

		return super.handleEvent(e);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == iStart) {
			// The running flag is saved to Settings before the server is started or stopped.
			Settings.setWebRunning(true);
			m_web.start();
		}
		else if (e.getSource() == iStop) {
			Settings.setWebRunning(false);
			m_web.stop();
		}
		else if (e.getSource() == iViewLog) {
			m_web.deleteLog();
		}
		else if (e.getSource() == iInfo) {
			String url = e.getActionCommand();
			
			if (url != null && url.startsWith("http://"))
				Boot.openUrl2(url);
		}
		else if (e.getSource() == iPreferences) {
			showPreferences();
		}
		else if (e.getSource() == iOK) {
			doApply();
		}
	}

	public boolean action(Event evt, Object arg)
	{
		if (evt.target == iStart) {
			Settings.setWebRunning(true);
			m_web.start();
		}
		else if (evt.target == iStop) {
			Settings.setWebRunning(false);
			m_web.stop();
		}
		else if (evt.target == iInfo && arg != null && ((String)arg).startsWith("http://")) {
			Boot.openUrl2((String)arg);
		}
		else if (evt.target == iViewLog) {
			m_web.deleteLog();
		}
		else if (evt.target == iPreferences) {
			showPreferences();
		}
		else if (evt.target == iOK) {
			doApply();
		}
		else {
			// Unhandled targets go to the superclass. Handled ones return true to mark the event
			// as consumed.
			return super.action(evt,arg);
		}

		return true;
	}
	
	public boolean destroyWindow()
	{
		m_web.closeDialog();
		return false;
	}
	
	public void doApply()
	{
		destroyWindow();		
	}
	
	private void doRefresh()
	{
		boolean running = m_web.isRunning();
		doRefreshStatus();
		doRefreshLicensing();

		// display the status
		String host="";
		try {
			host = m_web.getBindAddress();
			// "any/all" means no specific bind address, so the local host name is shown. If the
			// name lookup throws, host keeps the bind address; if getBindAddress throws, host
			// stays empty.
			host = "any/all".equals(host) ? IP.getLocalHostName()+""
										  : IP.getHostName(host);
		}
		catch (Exception ex) {}

		setTitle(ResourceStrings.getStringWithArg("autoWebDialog#7", Boot.serviceName()) + (running ? " (" + host + "/" + m_web.getBindAddress() + ")" : ""));
		// The list is hidden while it is cleared and refilled with one status line per client,
		// then shown again.
		iList.hide();
		iList.clear();
		AutoWebClient clients[] = m_web.getClients();
		for (int i = 0; i < clients.length; i++) {
			AutoWebClient client = clients[i];
			iList.addItem(client.getStatusLine());
		}
		iList.show();

		iStart.setEnabled(!running);
		iStop.setEnabled(running);

		iInfo.setText(running
			? ResourceStrings.getFormatted("autoWebDialog#14", new String[]{ResourceStrings.getString("urlExplainTraceFrom"), m_web.getUrl()})
			: ResourceStrings.getStringWithArg("autoWebDialog#13", ResourceStrings.getString("urlExplainTraceFrom")));
	}
	
	// status and client stat
	private void doRefreshStatus()
	{
		iStatus.setText(m_web.getStatus() + " " 
					+ "[" + ResourceStrings.getString("autoWebDialog#8") + "=" + m_web.getPort() + " "
						  + ResourceStrings.getString("autoWebDialog#9") + "=" + m_web.getMaxUsers() + " "
						  + ResourceStrings.getString("autoWebDialog#10") + "=" + m_web.getClientCount() + " "
						  + ResourceStrings.getString("autoWebDialog#11") + "=" + m_web.getRequestCount() + " "
						  + ResourceStrings.getString("autoWebDialog#12") + "=" + m_web.getErrorCount()
						  + "]");
	}

	private void doRefreshLicensing()
	{
		m_limit = m_limit == -2 ? Boot.maxSeats() : m_limit;

		// A limit of zero or less turns off the check and the limit text. For example, a limit of
		// 5 with 6 users turns the licensing line red.
		if (m_limit > 0 && AutoWebAuditing.numUsers() > m_limit) {
			iLicensing.setBackground(new Color(0xFF8080));
		}

		String clients = ResourceStrings.getStringWithArg("autoWebDialog#15", AutoWebAuditing.numUsersText());
		if (m_limit > 0)
			clients = clients + " - " + ResourceStrings.getStringWithArg("autoWebDialog#16", ""+m_limit);

		iLicensing.setText(clients);
	}

	public AutoWebServer getAutoWeb()
	{
		return m_web;
	}
	
	private JPanel getStatusPanel()
	{
		JPanel statuspan = new JPanel();

		statuspan.setLayout(new GridBagLayout());
		UiUtil.addComponent(statuspan, iStatus, 0, 1, "x1f1p5");

		return statuspan;
	}
	
	public void kill()
	{
		m_update.stop();
		killMe(m_pref);
		this.dispose();
	}
	
	public void killMe(Component comp)
	{
		// Only the current preferences window is torn down, and any other component is ignored.
		// m_pref is cleared so showPreferences creates a new one.
		if (comp != null && comp == m_pref) {
			m_pref.kill();
			m_pref = null;
		}
	}
	
	public void refresh(long delay)
	{
		synchronized(m_updatelock) {
			doRefreshStatus();
			long now = System.currentTimeMillis();
			now += delay; // new scheduled time

			// Only an earlier time replaces the schedule. With an update due in 5000 ms,
			// refresh(1000) moves it to 1000 ms, while refresh(10000) leaves it as it is.
			if (m_lUpdateAt == 0 || now < m_lUpdateAt) {
				// the new delay will accelerate schedule
				m_lUpdateAt = now;
				m_update.start(delay);
			}
		}
	}

	/**
	 * Creates the preferences window only when none is open, then brings it to the front.
	 */
	private void showPreferences()
	{
		// show existing pref panel
		if (m_pref == null)
			m_pref = new AutoWebPreferences(m_frame, this);

		m_pref.toFront();
	}

	public void watchdogExpired()
	{
		synchronized(m_updatelock) {
			doRefresh();
			// Clearing the due time lets the next refresh call schedule again.
			m_lUpdateAt = 0;
		}
	}
}
