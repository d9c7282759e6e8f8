/*
 * Checks for and installs two kinds of update: a data package chosen from a remote comma-separated
 * list, and a program installer described by a LiveUpdater. Work runs on threads whose Runnable is
 * the dialog itself, and run() picks the job by comparing the current thread with m_tCheck or
 * m_tInstall. The check step sets the check-finished, installable and URL fields. updateStatus
 * turns those fields into enabled checkboxes and the Install button. Installing downloads the
 * selected files. The data package is extracted and reloaded; the installer is signature-checked,
 * launched, and then the application exits.
 */
package torberel;

import com.pelvetro.awt.SHTMLPanel;
import com.pelvetro.crypt.FileSignature;
import com.pelvetro.io.FileStore;
import com.pelvetro.license.LiveUpdater;
import com.pelvetro.util.PlatformInfo;

import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductUpdateDialog extends JDialog implements Runnable, ActionListener
{
	/**
	 * Status areas for program and data updates; every progress, result and error message for each
	 * kind is written into one of these.
	 */
	private SHTMLPanel	   m_progUpdateInfo      = new SHTMLPanel(3, false);
	private SHTMLPanel	   m_dbUpdateInfo        = new SHTMLPanel(3, false);
	private JCheckBox      m_installCode         = (JCheckBox)bold(new JCheckBox(ResourceStrings.getString("productupdate#35")));
	private JCheckBox      m_installDB           = (JCheckBox)bold(new JCheckBox(ResourceStrings.getString("productupdate#34")));
	private JButton		   m_check		         = new JButton(ResourceStrings.getString("productupdate#33"));
	private JButton		   m_install             = new JButton(ResourceStrings.getString("productupdate#32"));
	private JButton		   m_close		         = new JButton(ResourceStrings.getString("IDCLOSE"));
	/**
	 * Stays false until the first check runs; while false, updateStatus only shows the initial
	 * text and leaves the checkboxes alone.
	 */
	private boolean		   m_bStarted            = false;
	/**
	 * Timestamp of the list entry that was found; it is stored as the database time only after a
	 * successful extract.
	 */
	private long		   m_lDBTime             = -1L;
	/**
	 * Download URLs; null means no matching update was found, and the install methods then skip
	 * that kind.
	 */
	private String		   m_dbFile;
	private String		   m_codeFile;
	/**
	 * The user's checkbox choices, captured when installing starts rather than read live.
	 */
	private boolean		   m_bDBInstall          = false;
	private boolean		   m_bCodeInstall        = false;
	private boolean		   m_bDBCheckFinished    = false;
	private boolean		   m_bCodeCheckFinished  = false;
	/**
	 * Cleared when a LiveUpdater is passed in; while true, the check creates its own updater
	 * instead of evaluating one directly.
	 */
	private boolean		   m_bNeedLiveUpdateCheck= true;
	private boolean		   m_bCodeInstallable    = false;
	private boolean		   m_bDBInstallable      = false;
	/**
	 * Set when doInstall starts and never cleared in this class, so Install stays disabled after
	 * one install attempt.
	 */
	private boolean		   m_bInstalling         = false;
	private LiveUpdater	   m_liveUpdate;
	/**
	 * Non-null while a job is pending or running; each job nulls its own field at the end so
	 * another can be started.
	 */
	private Thread		   m_tCheck;
	private Thread		   m_tInstall;
	
	
	/**
	 * Starts a check at once and shows the dialog, with no LiveUpdater supplied.
	 */
	public ProductUpdateDialog()
	{
		this(null, true);
	}


	public ProductUpdateDialog(LiveUpdater liveUpdate, boolean bCheckForDBUpdates)
	{
		// Falls back to a new Frame as owner when there is no main frame.
		super((Boot.mainFrame() == null) ? new Frame() : Boot.mainFrame(), ResourceStrings.getString("productupdate#31"));

		setBackground(Boot.backgroundColor);

		// Disables Install, enables Check and shows the initial status text.
		setStarted(false);
		
		m_check.addActionListener(this);
		m_install.addActionListener(this);
		m_close.addActionListener(this);
		m_installCode.addActionListener(this);
		m_installDB.addActionListener(this);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		
		getContentPane().setLayout(new GridBagLayout());
		UiUtil.addComponent(getContentPane(), getUpdatesPanel(), 0, 0, "x1y1f3");
		UiUtil.addComponent(getContentPane(), getButtonsPanel(), 0, 1, "x1f1");
		
		if(liveUpdate != null)
		{
			m_bNeedLiveUpdateCheck	= false;
			m_liveUpdate			= liveUpdate;

			// When both arguments are set, checkForUpdates is called twice; the second call does
			// nothing if m_tCheck is still set from the first.
			checkForUpdates();
		}

		pack();

		Boot.positionRelativeTo(this, Boot.mainFrame());
		
		if(bCheckForDBUpdates)
		{
			checkForUpdates();
			
			// The check thread also calls show() when it finishes.
			show();
		}
	}
	
	
	private JPanel getUpdatesPanel()
	{
		m_progUpdateInfo.setBorder(null);
		m_dbUpdateInfo.setBorder(null);
	
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		UiUtil.addComponent(panel, new JLabel("Updates Available:"), 1, 1, "t10l10");
		
		UiUtil.addComponent(panel, m_installCode, 1, 2, "t10l10");
		UiUtil.addComponent(panel, m_progUpdateInfo, 1, 3, "l25r10x1y1f3");
		
		UiUtil.addComponent(panel, m_installDB, 1, 4, "t10l10");
		UiUtil.addComponent(panel, m_dbUpdateInfo, 1, 5, "l25r10x1y1f3");

		return panel;
	}
	
	
	private JPanel getButtonsPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		UiUtil.addComponent(panel, m_check, 1, 1, "t20b10l10r3");
		UiUtil.addComponent(panel, m_install, 2, 1, "t20b10l3r3");
		UiUtil.addComponent(panel, m_close, 3, 1, "t20b10l3r10");

		return panel;
	}
	
	
	/**
	 * Install is always disabled here; only updateStatus can enable it again, after a check has
	 * started.
	 */
	private void setStarted(boolean v)
	{
		m_bStarted = v;

		m_install.setEnabled(false);
		m_check.setEnabled(!v);

		updateStatus();
	}
	
	
	private void updateStatus()
	{
		if(!m_bStarted)
		{
			m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#30"));
			m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#30"));
		}
		else
		{
			m_installCode.setEnabled((m_bCodeCheckFinished && m_bCodeInstallable));
			m_installDB.setEnabled((m_bDBCheckFinished && m_bDBInstallable));
			// Example: code check finished, installable and ticked, not installing: enabled even
			// if the data check found nothing.
			m_install.setEnabled(!m_bInstalling &&
				((m_bCodeCheckFinished && m_bCodeInstallable && m_installCode.isSelected()) ||
				 (m_bDBCheckFinished && m_bDBInstallable && m_installDB.isSelected())));
		}
	}
	
	
	/**
	 * Synchronized so repeated Check presses cannot start two check threads for the same m_tCheck.
	 */
	private synchronized void checkForUpdates()
	{
		if(m_tCheck == null)
		{
			m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#29"));
			m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#29"));
			
			m_tCheck = new Thread(this, new StringBuilder("VR-ProductUpdateDialog-checkForUpdates-").append(hashCode()).toString());
			m_tCheck.start();
		}
	}
	
	
	private void installUpdates()
	{
		if(m_tInstall == null)
		{
			// Buttons are disabled before the thread starts so a second click cannot queue another
			// install.
			m_check.setEnabled(false);
			m_install.setEnabled(false);
			
			m_tInstall = new Thread(this, new StringBuilder("VR-ProductUpdateDialog-installUpdates-").append(hashCode()).toString());
			m_tInstall.start();
		}
	}
	
	
	/**
	 * The data list is checked first, then the program update. A failed list fetch still marks the
	 * data check finished so the UI can move on.
	 */
	private void doCheckForUpdates()
	{
		setStarted(true);
		
		try
		{
			getUpdateFile(Settings.getDatabaseTime());
		}
		catch(Exception e)
		{
			m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#6"));
		}
		
		m_bDBCheckFinished = true;
		
		updateStatus();
		
		if(m_bNeedLiveUpdateCheck)
		{
			// The updater receives this dialog; its result arrives later through action(), which
			// calls doCodeUpdate when an event targets m_liveUpdate.
			m_liveUpdate = new LiveUpdater(this, Boot.licenseManager());
		}
		else if(m_liveUpdate != null)
		{
			doCodeUpdate(m_liveUpdate);
		}
		
		show();
		
		m_tCheck = null;
	}
	
	
	/**
	 * Choices are read only for kinds that have a URL. The data package is installed before the
	 * program because a successful program install ends with Boot.exit().
	 */
	private void doInstall()
	{
		m_install.setEnabled(false);

		m_bInstalling = true;

		if(m_dbFile != null)
		{
			m_bDBInstall = m_installDB.isSelected();
			m_dbUpdateInfo.setText(m_bDBInstall ? ResourceStrings.getString("productupdate#27") : 
				ResourceStrings.getString("productupdate#28"));
		}
		
		if(m_codeFile != null)
		{
			m_bCodeInstall = m_installCode.isSelected();
			m_progUpdateInfo.setText(m_bCodeInstall ? ResourceStrings.getString("productupdate#27") : 
				ResourceStrings.getString("productupdate#28"));
		}
		
		try
		{
			doInstallDatabase();
		}
		catch(Exception e)
		{
			m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#12"));
		}
		
		try
		{
			doInstallCode();
		}
		catch(Exception e)
		{
			m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#12"));
		}
		
		updateStatus();
		
		m_tInstall = null;
	}


	/**
	 * Returns without installing if nothing was found, nothing was ticked, or the server gives no
	 * content length.
	 */
	private void doInstallDatabase() throws IOException
	{
		if((m_dbFile == null) || !m_bDBInstall || !m_bDBInstallable)
		{
			return;
		}

		m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#26"));

		URLConnection		conn		= new URL(m_dbFile).openConnection();
		BufferedInputStream bis		    = new BufferedInputStream(conn.getInputStream());
		int					size		= conn.getContentLength();
		String				strError	= null;
		byte[] 				bytes;
		
		if(size == -1)
		{
			return;
		}

		bytes = read(bis, size, true);

		m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#13"));
		updateStatus();

		// Install
		strError = new VRDBDownloadFile(bytes).extractFile(Boot.dataDir());
		
		// A null error means success: data is reloaded, then the new time is saved so the next
		// check sees lDBTime >= lTime and reports no newer data.
		if(strError == null)
		{
			Boot.reloadData();

			Settings.setDatabaseTime(m_lDBTime);
			AppSettings.save();

			m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#14"));
			
			DatabaseUpdater2.resetAndNotify();
		}
		else
		{
			m_dbUpdateInfo.setText(strError);
		}
	}


	private void doInstallCode() throws IOException
	{
		if((m_codeFile == null) || !m_bCodeInstall || !m_bCodeInstallable)
		{
			// Shows a message when the program box was ticked but no install URL was found.
			if((m_codeFile == null) && m_bCodeInstall)
			{
				m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#20"));
			}
			
			return;
		}
		
		com.pelvetro.awt.MessageBox mb =
			new com.pelvetro.awt.MessageBox(Boot.mainFrame(),
											  ResourceStrings.getString("productupdate#15"),
											  ResourceStrings.getString("productupdate#16"),
											  "Yes.\tNo");

		// Any answer other than "Yes", including closing the box, cancels the program install.
		if(!"Yes".equals(mb.go()))
		{
			m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#21"));
			return;
		}

		m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#26"));
		updateStatus();
		
		URLConnection		conn	= new URL(m_codeFile).openConnection();
		BufferedInputStream bis		= new BufferedInputStream(conn.getInputStream());
		int					size	= conn.getContentLength();
		byte 				bytes[];

		// Unlike the data path, a missing length throws; doInstall catches it and shows its
		// failure text.
		if(size == -1)
		{
			throw new IOException("HTTP Header has no content-length field");
		}

		bytes = read(bis, size, false);
	
		m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#13"));
		updateStatus();
		
		File installer = new File(Boot.saveDir(), "vr-installer.exe");
		FileStore.writeBytes(installer.toString(), bytes);
		
		// verify returns "OK" on success; any other string is shown to the user as the reason.
		String strSigned = FileSignature.verify(installer);
		if(!"OK".equals(strSigned))
		{
			m_progUpdateInfo.setText(strSigned);
			return;
		}

		m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#17"));

		// Run installer
		Boot.openWithShell(installer.toString());
    	// Exits so the launched installer can run; nothing after the shell call depends on the
    	// dialog afterwards.
    	Boot.exit();
	}
	
	
	/**
	 * Reads one byte per call into a buffer of exactly size bytes. Progress shows about every
	 * size/100 bytes: for size 250 it updates at i = 0, 2, 4 … up to 248 (99%); for size 50,
	 * size/100 is 0, so Math.max forces an update every byte.
	 */
	private byte[] read(InputStream in, int size, boolean bDb) throws IOException
	{
		byte[]	bytes = new byte[size];
				
		for(int i = 0; i < size; i++)
		{
			bytes[i] = (byte)in.read();

			if((i % Math.max(1, size / 100)) == 0)
			{
				if(bDb)
				{
					m_dbUpdateInfo.setText(ResourceStrings.getStringWithArg("productupdate#11", (i*100/size) + ""));
				}
				else
				{
					m_progUpdateInfo.setText(ResourceStrings.getStringWithArg("productupdate#11", (i*100/size) + ""));
				}
				updateStatus();
			}
		}
		
		return bytes;
	}

	
	/**
	 * Parse failures leave the build or major version at -1. Installable needs all of a matching
	 * major version, Windows, and an install URL.
	 */
	private void doCodeUpdate(LiveUpdater liveUpdate)
	{
		int iLatestBuild	= -1;
		int iMajorVersion	= -1;
		int iCurrentBuild	= Boot.buildNumber();

		try	                { iLatestBuild = Integer.parseInt(liveUpdate.getValue("build", null)); }  catch(Exception e) { }
		try	                { iMajorVersion = Integer.parseInt(liveUpdate.getValue("majorver", null)); } catch(Exception e) { }
		
		String strInstallFile = liveUpdate.getValue("installurl", null);
		
		m_bCodeInstallable = (iMajorVersion == Boot.majorVersion() &&
							  PlatformInfo.isWindows() &&
							  strInstallFile != null);
		
		if(iLatestBuild > iCurrentBuild && iLatestBuild != -1)
		{
			// Example: newer build, same major version, not Windows: shows a message with the
			// product URL instead of install details.
			if(iMajorVersion == Boot.majorVersion() && !m_bCodeInstallable)
			{
				m_progUpdateInfo.setText(ResourceStrings.getStringWithArg("productupdate#25", liveUpdate.getValue("url", ResourceStrings.getString("urlProductHome"))));
			}
			else
			{
				m_progUpdateInfo.setText(m_bCodeInstallable ? 
					
						liveUpdate.getValue("shtmldetail", ResourceStrings.getString("productupdate#23")) :

						liveUpdate.getValue("shtmlmajorverdetail", ResourceStrings.getStringWithArg("productupdate#24", liveUpdate.getValue("url", ResourceStrings.getString("urlProductHome")))));
			}
			
			// Set even when not installable; the box is ticked, but updateStatus keeps it
			// disabled.
			m_codeFile = strInstallFile;
		
			setInstallingCode(true);
		}
		else
		{
			m_bCodeInstallable = false;
			m_progUpdateInfo.setText(ResourceStrings.getString("productupdate#3"));
		}
		
		m_bCodeCheckFinished = true;
		
		updateStatus();
	}
	
	
	/**
	 * Each line reads "low-high,date,url", where low-high is a range of version codes. The first
	 * line whose range holds the current code and whose date is newer than lDBTime is chosen, and
	 * the loop stops there.
	 */
	private void getUpdateFile(long lDBTime) throws IOException
	{
		URL				url	   = new URL(ResourceStrings.getString("urlProductUpdates"));
		DataInputStream in	   = new DataInputStream(url.openConnection().getInputStream());
		String			strLine;
		boolean			bCheckPassed =	false;
		
		m_bDBInstallable = false;
		
		while((strLine = in.readLine()) != null)
		{
			StringTokenizer tok = new StringTokenizer(strLine, ",");
			
			if(tok.countTokens() < 3)
			{
				continue;
			}

			try
			{
				// Reset for every line, so only the last line examined decides whether the "no
				// usable entry" text is shown at the end.
				bCheckPassed = true;

				String	strVersionRange = tok.nextToken();
				String	strVersion		= "[unknown]";
				int		iUpperLimit		= -1;
				int		iLowerLimit		= -1;

				try { strVersion = Boot.formatVersion(Integer.parseInt(strVersionRange.substring(0, strVersionRange.indexOf("-"))), false); } catch (Exception e) { }
				
				try
				{
					StringTokenizer tokVers = new StringTokenizer(strVersionRange, "-");
					
					iLowerLimit = Integer.parseInt(tokVers.nextToken());
					// If the range does not parse, both limits stay -1, and for any non-negative
					// version code the line is treated as too old.
					iUpperLimit = Integer.parseInt(tokVers.nextToken());
				}
				catch(Exception e)
				{
				}

				int iCurrentBuild = Boot.versionCode();

				if(iUpperLimit < iCurrentBuild || iLowerLimit > iCurrentBuild)
				{
					// Example: current code 500 with line "300-400" clears bCheckPassed; line
					// "600-700" instead shows a message naming the version formatted from 600.
					if(iUpperLimit < iCurrentBuild)
					{
						bCheckPassed = false;
					}
					else if(iLowerLimit > iCurrentBuild)
					{
						m_dbUpdateInfo.setText(ResourceStrings.getFormatted("productupdate#2",
																			new String[] { strVersion,
																						   Boot.versionString() }));
					}
					
					continue;
				}
				
				// Dates are parsed by Date(String) and compared with lDBTime in milliseconds; a
				// parse failure is swallowed and the line skipped.
				long lTime = new Date(tok.nextToken()).getTime();
				String strURL = tok.nextToken();
				
				if(lDBTime >= lTime)
				{
					m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#3"));
					continue;
				}

				m_lDBTime		   = lTime;
				m_dbFile		   = strURL;
				m_bDBInstallable   = true;

				setInstallingDatabase(true);
				m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#22"));
				
				break;
			}
			catch(Exception e)
			{
			}
		}
		
		if(!bCheckPassed)
		{
			m_dbUpdateInfo.setText(ResourceStrings.getString("productupdate#7"));
		}
		
		m_bDBCheckFinished = true;
		
		in.close();
		updateStatus();
	}


	/**
	 * Dispatches on the current thread, so any other thread calling run() does nothing.
	 */
	public void run()
	{
		if(Thread.currentThread() == m_tCheck)
		{
			doCheckForUpdates();
		}
		else if(Thread.currentThread() == m_tInstall)
		{
			doInstall();
		}
	}
	
	
	private void setInstallingDatabase(boolean v)
	{
		m_installDB.setSelected(v);
		
		updateStatus();
	}
	
	
	private void setInstallingCode(boolean v)
	{
		m_installCode.setSelected(v);
		
		updateStatus();
	}
	
	
	/**
	 * Stops any pending or running job; a null thread throws a NullPointerException that the empty
	 * catch absorbs.
	 */
	private void close()
	{
		try	
		{ 
			m_tInstall.stop(); 
		}
		catch(Exception e) 
		{ 
		}

		m_tInstall = null;

		try	
		{ 
			m_tCheck.stop(); 
		} 
		catch(Exception e) 
		{ 
		}

		m_tCheck = null;

		hide();
		
		dispose();
	}


	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == m_check)
		{
			checkForUpdates();
		}
		else if(e.getSource() == m_close)
		{
			close();
		}
		else if(e.getSource() == m_install)
		{
			installUpdates();
		}
		else if(e.getSource() == m_installDB)
		{
			setInstallingDatabase(m_installDB.isSelected());
		}
		else if(e.getSource() == m_installCode)
		{
			setInstallingCode(m_installCode.isSelected());
		}
	}


	public boolean action(Event e, Object arg)
	{
		if(e.target == m_check)
		{
			checkForUpdates();
		}
		else if(e.target == m_close)
		{
			close();
		}
		else if(e.target == m_install)
		{
			installUpdates();
		}
		else if(e.target instanceof SHTMLPanel && ((String)arg).startsWith("http://"))
		{
			Boot.openUrl2((String)arg);
		}
		else if(e.target == m_liveUpdate && e.target != null)
		{
			doCodeUpdate(m_liveUpdate);
		}
		else if(e.target == m_installDB)
		{
			setInstallingDatabase(m_installDB.isSelected());
		}
		else if(e.target == m_installCode)
		{
			setInstallingCode(m_installCode.isSelected());
		}

		return true;
	}


	/**
	 * Closes on WINDOW_DESTROY, then passes the event to the default handling.
	 */
	public boolean handleEvent(Event e)
	{
		if(e.id == Event.WINDOW_DESTROY)
		{
			close();
		}
		
		return super.handleEvent(e);
	}
	
	
    /**
     * Returns the same component so it can wrap a constructor call inside a field initializer.
     */
    private Component bold(Component c)
	{
		c.setFont(new Font("Helvetica", Font.BOLD, 11));
		return c;
	}
}
