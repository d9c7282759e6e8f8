/*
 * Builds the cache tab of the preferences window and acts on its buttons. The constructor lays out
 * one row per cache and then starts a background thread. That thread calls each ExitingFrame clean
 * method with 999 and writes the returned size into the matching label. Each clean button calls
 * its method with 0 and then refreshes that label the same way. performOkay stops the thread and
 * saves the day fields and the whois checkbox to Settings. The inner dialog edits a copy of the
 * recent-host list and writes it back to the main panel when it closes.
 */
package torberel;

import com.pelvetro.awt.SHTMLPanel;
import com.pelvetro.io.FileStore;
import com.pelvetro.sun.awt.SectionPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
  *  This is the class for displaying Cache Preferences.
  *
  */
public class PreferencesCachePanel extends JPanel implements Runnable, ActionListener {
	/** Dns Cache Size. */
	private JLabel m_dnsCacheSize = new JLabel();
	/** RDns Cache Size. */
	private JLabel m_rdnsCacheSize = new JLabel();
	/** Whois Cache Size. */
	private JLabel m_whoisCacheSize = new JLabel();
	/** Hops Cache Size. */
	private JLabel m_hopsCacheSize = new JLabel();
	/** Dns Cache Days. */
	private JTextField m_dnsCacheDays = new JTextField(3);
	/** RDns Cache Days. */
	private JTextField m_rdnsCacheDays = new JTextField(3);
	/** Whois Cache Days. */ 
	private JTextField m_whoisCacheDays = new JTextField(3);
	/** Hops Cache Days. */ 
	private JTextField m_hopsCacheDays = new JTextField(3);
	/** Clean Dns Cache. */
	private JButton m_dnsButton = new JButton(ResourceStrings.getString("appPrefs2#3"));
	/** Clean RDns Cache. */
	private JButton m_rdnsButton = new JButton(ResourceStrings.getString("appPrefs2#3"));
	/** Clean Whois Cache. */
	private JButton m_whoisButton = new JButton(ResourceStrings.getString("appPrefs2#3"));
	/** Clean Hops Cache. */
	private JButton m_hopsButton = new JButton(ResourceStrings.getString("appPrefs2#3"));
	/** Clean Recent Hosts. */
	private JButton m_rhButton = new JButton(ResourceStrings.getString("appPrefs2#3"));
	/** Edit Recent Hosts. */
	private JButton m_rhEditButton = new JButton(ResourceStrings.getString("appPrefs2#9"));
	/** Delete Tracedata Folder. */
	private JButton m_ptButton = new JButton(ResourceStrings.getString("appPrefs2#3"));
	/** Use Local Whois cache. */
	private JCheckBox iUseLocalWhoisCache = new JCheckBox(ResourceStrings.getString("appPrefs2#7"));
	/** background thread. */
	private Thread m_thread;
	/**
	  *  Initializes the new instance of the cache preferences panel.
	  */
	public PreferencesCachePanel() {
		setLayout(new GridBagLayout());

		// The section is laid out before init starts the size thread, so the labels the thread
		// writes to are already on screen.
		UiUtil.addComponent(this, getCachePanel(), 0, 2, "x1y1f3t10");

		init();
	}

	/**
	  *   Builds the cache section.
	  */
	private JPanel getCachePanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());

		m_dnsCacheDays.setBackground(Color.white);
		m_rdnsCacheDays.setBackground(Color.white);
		m_whoisCacheDays.setBackground(Color.white);
		m_hopsCacheDays.setBackground(Color.white);

		m_dnsButton.addActionListener(this);
		m_rdnsButton.addActionListener(this);
		m_whoisButton.addActionListener(this);
		m_hopsButton.addActionListener(this);
		m_rhButton.addActionListener(this);
		m_ptButton.addActionListener(this);
		m_rhEditButton.addActionListener(this);

		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#2")), 0, 0, "");
		// With false, getSizeLabel only returns the field label; its text stays empty until the
		// background thread fills it.
		UiUtil.addComponent(p, getSizeLabel("dns", false), 1, 0, "x1f1");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#21")), 2, 0, "");
		UiUtil.addComponent(p, m_dnsCacheDays, 3, 0, "");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#22")), 4, 0, "l5");
		UiUtil.addComponent(p, m_dnsButton, 5, 0, "l20r5b5");

		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#4")), 0, 1, "");
		UiUtil.addComponent(p, getSizeLabel("rdns", false), 1, 1, "x1f1");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#21")), 2, 1, "");
		UiUtil.addComponent(p, m_rdnsCacheDays, 3, 1, "");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#22")), 4, 1, "l5");
		UiUtil.addComponent(p, m_rdnsButton, 5, 1, "l20r5b5");

		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#5")), 0, 2, "");
		UiUtil.addComponent(p, getSizeLabel("whois", false), 1, 2, "x1f1");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#21")), 2, 2, "");
		UiUtil.addComponent(p, m_whoisCacheDays, 3, 2, "");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#22")), 4, 2, "l5");
		UiUtil.addComponent(p, m_whoisButton, 5, 2, "l20r5b5");

		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#8")), 0, 3, "");
		UiUtil.addComponent(p, m_rhEditButton, 1, 3, "w4x1a6");
		UiUtil.addComponent(p, m_rhButton, 5, 3, "l20r5");

		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs2#30")), 0, 4, "");
		UiUtil.addComponent(p, m_ptButton, 1, 4, "r5x1a6w5");

		UiUtil.addComponent(p, new JPanel(), 0, 6, "y1");

		SHTMLPanel h = new SHTMLPanel(8, false);
		h.setText(ResourceStrings.getString("appPrefs2#29"));
		h.setBackground(Boot.infoBackground);
		h.setBorder(new Color(254, 173, 0));
		UiUtil.addComponent(p, h, 0, 7, "w6t10x1f3");

		// The title uses the same resource key as getTabName, so the section heading matches the
		// tab name.
		return new SectionPanel(ResourceStrings.getString("appPrefs2#23"), p);
	}

	/**
	  *   Returns the title of this preferences tab.
	  */
	public String getTabName() {
		return ResourceStrings.getString("appPrefs2#23");
	}

	/**
	  *   Initializes Widgets.
	  */
	private void init() {
		// start the hard drive scan
		m_thread = new Thread(this, "VR-PrefCacheSizes");
		// The thread starts before the fields are filled, so the folder scan never delays them;
		// the day fields and checkbox are set on the calling thread.
		m_thread.start();

		// fill in the cache days
		m_dnsCacheDays.setText(Settings.getCacheDnsDays()+"");
		m_rdnsCacheDays.setText(Settings.getCacheRdnsDays()+"");
		m_hopsCacheDays.setText(Settings.getCacheHopsDays()+"");
		m_whoisCacheDays.setText(Settings.getCacheWhoisDays()+"");
		iUseLocalWhoisCache.setSelected(Settings.getWhoisLocalCacheAuthoritative());
	}

	/**
	  *   Returns cache folder size as label.
	  */
	private JLabel getSizeLabel(String nameOfCache , boolean performClean) {
		long size=-1;
		JLabel label=null;

		// Each of the four names picks one ExitingFrame method and one label. With performClean
		// false no method runs, size stays 0 and the label is returned unchanged. Any other name
		// leaves label null, and performClean must then be false.
		if(nameOfCache.equals("dns")) {
			size = performClean ? ExitingFrame.cleanTempFiles(999) : 0;
			label = m_dnsCacheSize;
		} else if(nameOfCache.equals("rdns")) {
			size = performClean ? ExitingFrame.cleanReportFiles(999) : 0;
			label = m_rdnsCacheSize;
		} else if(nameOfCache.equals("hops")) {
			size = performClean ? ExitingFrame.cleanHopFiles(999) : 0;
			label = m_hopsCacheSize;
		} else if(nameOfCache.equals("whois")) {
			size = performClean ? ExitingFrame.cleanLogFiles(999) : 0;
			label = m_whoisCacheSize;
		}

		if(performClean) {
			// Sizes above exactly 1048576 bytes are shown in Mb, all others in Kb. For example,
			// 3670016 bytes gives 3.5 Mb, and 1048576 bytes gives 1024 Kb.
			String unit = (size>(1024*1024))?"Mb":"Kb";
			double sizenew = (size>(1024*1024))? (double)size/(double)(1024*1024): (double)size/(double)1024;
			// large Kb values are shown without fraction digits
			String val = (size<=(1024*1024) && sizenew>99)?String.valueOf((int)sizenew):null;
			if (val == null) {
				// The default-locale format may use a comma as the decimal mark or group digits.
				// It shows at most two fraction digits, so 50.5 stays 50.5 and 1.23456 becomes
				// 1.23.
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(2);
				val = nf.format(sizenew);
			}

			// The label text is the resource prefix, then the number, then the unit, with no space
			// between them. The blue colour marks a label that holds a measured size.
			label.setText(ResourceStrings.getString("appPrefs2#19")+val+unit);

			label.setForeground(Color.blue);
		}

		return label;
	}

	// handles the clean buttons and the recent host / trace data buttons
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Each clean button first calls its method with 0. getSizeLabel with true then calls the
		// same method again with 999 and shows the size it returns.
		if( e.getSource()==m_dnsButton) { ExitingFrame.cleanTempFiles(0); getSizeLabel("dns", true).repaint(); } else
		if( e.getSource()==m_rdnsButton) { ExitingFrame.cleanReportFiles(0); getSizeLabel("rdns", true).repaint(); } else
		if( e.getSource()==m_whoisButton) { ExitingFrame.cleanLogFiles(0); getSizeLabel("whois", true).repaint(); } else
		if( e.getSource()==m_hopsButton) { ExitingFrame.cleanHopFiles(0); getSizeLabel("hops", true).repaint(); }
		else if( e.getSource()==m_rhEditButton) { new RecentHostDialog(); }
		else if( e.getSource()==m_ptButton) {
			// The two folders are deleted only when the user picks Yes; closing or answering No
			// does nothing.
			if (JOptionPane.showConfirmDialog(this, ResourceStrings.getString("appPrefs2#31"), ResourceStrings.getString("appPrefs2#32"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// The trace data folder is removed first, then the folder named by DBPing's
				// database directory.
				FileStore.deleteFolder(Boot.traceDataDir());
				FileStore.deleteFolder(DBPing.getDBDir().toString());
			}
		}
		else if( e.getSource()==m_rhButton) {
			// This clears the recent hosts at once, without asking first, unlike the trace data
			// button.
			Boot.mainPanel().clearRecentHosts();
		}
	}

	// old-style event handling for the clean buttons
	@Override
	public boolean action(Event ev, Object arg) {
		// Old-style AWT events from the four clean buttons get the same clean-and-refresh handling
		// as in actionPerformed.
		if( ev.target==m_dnsButton) { ExitingFrame.cleanTempFiles(0); getSizeLabel("dns", true).repaint(); } else
		if( ev.target==m_rdnsButton) { ExitingFrame.cleanReportFiles(0); getSizeLabel("rdns", true).repaint(); } else
		if( ev.target==m_whoisButton) { ExitingFrame.cleanLogFiles(0); getSizeLabel("whois", true).repaint(); } else
		if( ev.target==m_hopsButton) { ExitingFrame.cleanHopFiles(0); getSizeLabel("hops", true).repaint(); }
		// Every event is passed on, so the return value is always whatever the superclass returns.
		return super.action(ev, arg);
	}

	/**
	  *   Public methods called when the user hits the "Okay" button.
	  **/
	public void performOkay() {

		// NB: do try/catch because strings might be invalid

		try { m_thread.stop(); } catch (Exception e) {}

		// Each parse is in its own try, so an empty or non-numeric field skips only that setting
		// and leaves its stored value as it was. The stop call above throws and is caught when the
		// thread has already finished and cleared m_thread.
		try { Settings.setCacheDnsDays( Integer.parseInt(m_dnsCacheDays.getText()) ); } catch (Exception e) {}
		try { Settings.setCacheRdnsDays( Integer.parseInt(m_rdnsCacheDays.getText()) ); } catch (Exception e) {}
		try { Settings.setCacheHopsDays( Integer.parseInt(m_hopsCacheDays.getText()) ); } catch (Exception e) {}
		try { Settings.setCacheWhoisDays( Integer.parseInt(m_whoisCacheDays.getText()) ); } catch (Exception e) {}

		// The checkbox state is saved every time, whatever happened with the day fields.
		Settings.setWhoisLocalCacheAuthoritative( iUseLocalWhoisCache.isSelected() );
	}

	public void run() {
		// Any Throwable from a clean call or label update is swallowed, so the thread always
		// reaches the line that clears m_thread. Labels after the failing one keep their previous
		// text.
		try {
			getSizeLabel("dns", true).repaint();
			getSizeLabel("rdns", true).repaint();
			getSizeLabel("whois", true).repaint();
			getSizeLabel("hops", true).repaint();
		} catch (Throwable t) {}

		// After this, m_thread is null and the stop call in performOkay fails harmlessly inside
		// its try.
		m_thread = null;
	}

	/**
	  *   Dialog for controlling Recent Hosts.
	  */
	public class RecentHostDialog extends JDialog implements ActionListener, KeyListener {
		/** list control.*/
		private JList m_list;
		/** delete button.*/
		private JButton m_delete = new JButton(ResourceStrings.getString("IDDELETE"));
		/** close button.*/
		private JButton m_close = new JButton(ResourceStrings.getString("IDCLOSE"));
		/** 
		  *   Initializes the new instance of Recent hosts dialog.
		  */
		public RecentHostDialog() {
			// The dialog is modal and owned by the main frame.
			super(Boot.mainFrame(), ResourceStrings.getString("appPrefs2#9"), true);
			init();
			pack();
			// The fixed 200 by 200 size replaces the size that pack worked out.
			setSize(200, 200);
			Boot.positionRelativeTo(this, Boot.mainFrame());
			// Because the dialog is modal, setVisible blocks until close calls dispose. So the new
			// RecentHostDialog() call in actionPerformed returns only after the dialog is gone.
			setVisible(true);
		}
		  
		private void init() {
			// The list shows the hosts from the main panel. Deletes change only this list until
			// close writes it back.
			m_list = new JList(Boot.mainPanel().getRecentHosts());

			m_delete.addActionListener(this);
			m_close.addActionListener(this);
			m_list.addKeyListener(this);
			// Closing from the window frame also goes through close, so edits are kept on every
			// way out.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) { close(); }
			});

			JPanel pb = new JPanel( new GridBagLayout() );
			UiUtil.addComponent(pb, new JScrollPane(m_list), 0, 0, "x1y1f3w2l4t4r4b4");
			UiUtil.addComponent(pb, m_delete, 0, 1, "x1a6r4b4");
			UiUtil.addComponent(pb, m_close, 1, 1, "r4b4");
			getContentPane().add(pb);
		}

		private void deleteSelected() {
			Object val = m_list.getSelectedValue();
			int idx = m_list.getSelectedIndex();
			// With nothing selected this returns and the list is unchanged.
			if (val == null || idx < 0) return;

			int count = m_list.getModel().getSize();
			// The new array is one shorter because exactly one entry, the selected one, is
			// skipped.
			String[] newStor = new String[count-1];

			for (int i = 0, j=0; i < count; i++) {
				if (i == idx) continue;
				newStor[j++] = m_list.getModel().getElementAt(i).toString();
			}
			m_list.setListData(newStor);
			// The same position stays selected unless the last entry was removed. For example,
			// deleting index 2 of 3 leaves 2 entries, and since 2 is greater than 1, index 1 is
			// selected.
			m_list.setSelectedIndex(idx > newStor.length-1 ? idx-1 : idx);
		}

		public void keyPressed(KeyEvent evt) {
		}
		public void keyTyped(KeyEvent evt) {
		}
		public void keyReleased(KeyEvent evt) {
			// Only the release of the Delete key acts; the pressed and typed events do nothing.
			if (evt.getKeyCode() == evt.VK_DELETE) {
				deleteSelected();
			}
		}
		public void close() {
			// The list model is copied entry by entry with toString into a new array of the same
			// length.
			int count = m_list.getModel().getSize();
			String[] newStor = new String[count];
			for (int i = 0; i < count; i++) {
				newStor[i] = m_list.getModel().getElementAt(i).toString();
			}
			// The edited array replaces the main panel's recent hosts before the dialog is
			// disposed.
			Boot.mainPanel().setRecentHosts(newStor);
			dispose();
		}
		/**
		  *   ActionListener for handle/action pattern for Recent hosts dialog.
		  */
		public void actionPerformed(ActionEvent e) {
			// Both buttons reuse the same methods as the Delete key and the window close.
			if(e.getSource()==m_delete) deleteSelected();
			else if(e.getSource()==m_close) close();
		}

		@Override
		public boolean handleEvent(Event e)
		{
			// An old-style WINDOW_DESTROY event also saves through close. The event is still
			// passed to the superclass afterwards.
			if( e.id==Event.WINDOW_DESTROY )
				close();
			return super.handleEvent(e);
		}
	}
}
