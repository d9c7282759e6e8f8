/*
 * Main database update window: a modal dialog that lists the user database's domain records and IP
 * records side by side. Its buttons add or remove entries, set the home location and open help. A
 * single shared instance, created by showDialog or main, is kept in a static field; AddCityDialog
 * uses it as its parent through getInstance, and the static addRecord appends to its lists.
 * Construction loads country codes, VDB, places and the user database in that order, then fills
 * both lists from the stored records. The class also supplies the shared colours and the
 * combo-filling and window-centring helpers used by the other dialogs.
 */
package torberel.dbupdate;

import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import torberel.Boot;
import torberel.UiUtil;
import torberel.ResourceStrings;

public class DatabaseUpdater extends JDialog implements ActionListener {
	public static final Color NOTE_BACKGROUND = new Color(255,255,204);
	public static final Color DIALOG_BACKGROUND = new Color(230,230,255);
	public static final Color NOTE_BORDER = new Color(254,173,0);

    /**
     * Set only by showDialog and main. getInstance and addRecord read it, so addRecord throws
     * NullPointerException if neither has run.
     */
    private static DatabaseUpdater instance = null;

	/**
	 * Each list holds display strings from DatabaseRecord.toString, not the records themselves,
	 * and removal works on these strings.
	 */
	private JList domainList = new JList(new DefaultListModel());
    private JList ipList     = new JList(new DefaultListModel());
	JScrollPane domainScroll = new JScrollPane(domainList);
	JScrollPane ipScroll     = new JScrollPane(ipList);

    private JButton helpButton               = new JButton(ResourceStrings.getString("IDHELP"));
	private JButton addDomainButton          = new JButton(ResourceStrings.getString("databaseupdater#1"));
	private JButton addIpButton              = new JButton(ResourceStrings.getString("databaseupdater#2"));
    private JButton removeDomainButton       = new JButton(ResourceStrings.getString("databaseupdater#3"));
    private JButton removeIpButton           = new JButton(ResourceStrings.getString("databaseupdater#3"));
	private JButton closeButton              = new JButton(ResourceStrings.getString("databaseupdater#4"));
	private JButton homeLocationButton       = new JButton(ResourceStrings.getString("databaseupdater#5"));
	
	public DatabaseUpdater() {
		super(Boot.mainFrame(), ResourceStrings.getString("databaseupdater#6"), true);
		// Runs before the buttons and layout are built. Records whose place key is unknown get a
		// null display string and are left out of the lists.
		loadData();
		
		closeButton.addActionListener(this);
		homeLocationButton.addActionListener(this);
		addDomainButton.addActionListener(this);
		addIpButton.addActionListener(this);
		removeDomainButton.addActionListener(this);
		removeIpButton.addActionListener(this);
		helpButton.addActionListener(this);

		setBackground(DIALOG_BACKGROUND);
		JPanel jp1 = new JPanel(); 
		jp1.setLayout(new GridBagLayout());
		JPanel jp2 = new JPanel();
		jp2.setLayout(new GridLayout(1, 2));
		jp2.add(createDomainPanel()); jp2.add(createIpPanel());
		UiUtil.addComponent(jp1, jp2, 0, 0, "l10r10t10w4f3x1y1");

		JSHTMLPanel texts = new JSHTMLPanel(5, false);  
		texts.setText(ResourceStrings.getString("databaseupdater#7"));
		texts.setBackground(NOTE_BACKGROUND);  texts.setBorder(NOTE_BORDER);
		UiUtil.addComponent(jp1, texts, 0, 3, "w4f3t20b10l10r10x1f1");

		JPanel jp3 = new JPanel(); 
		jp3.setLayout(new GridBagLayout());
		UiUtil.addComponent(jp3, helpButton,               0, 0, "l10r4b10"); 
        UiUtil.addComponent(jp3, homeLocationButton,       1, 0, "a4l4r10b10");
        UiUtil.addComponent(jp3, closeButton,              2, 0, "x1a6r10b10");

		getContentPane().setLayout(new GridBagLayout());
		UiUtil.addComponent(getContentPane(), jp1, 0, 0, "x1y1f3");
		UiUtil.addComponent(getContentPane(), jp3, 0, 1, "x1f1");

		// The size is set before centring, because centerWindow uses the current size.
		setSize(500, 400);
		DatabaseUpdater.centerWindow(this);
	}
	
	private JPanel createIpPanel() {
		JPanel p1 = new JPanel();
		p1.setLayout(new GridBagLayout());
        UiUtil.addComponent(p1, new JLabel(ResourceStrings.getString("databaseupdater#8")), 0, 0, "w2l5");
		UiUtil.addComponent(p1,ipScroll,      0, 1, "w2l5x1y1f3");
		UiUtil.addComponent(p1,addIpButton,   0, 2, "l5t5");
		UiUtil.addComponent(p1,removeIpButton,1, 2, "t5l2");
		return p1;
	}
	private JPanel createDomainPanel() {
		JPanel p1 = new JPanel();
		p1.setLayout(new GridBagLayout());
		UiUtil.addComponent(p1, new JLabel(ResourceStrings.getString("databaseupdater#9")), 0, 0, "w2r5");
		UiUtil.addComponent(p1,domainScroll,      0, 1, "w2r5x1y1f3");
		UiUtil.addComponent(p1,addDomainButton,   0, 2, "t5");
		UiUtil.addComponent(p1,removeDomainButton,1, 2, "t5l2r5");
		return p1;
	}
	
	/**
	 * Places must be loaded before the records are turned into display strings, since
	 * DatabaseRecord.toString looks each place key up there.
	 */
	private void loadData() {
		CountryCodes.reboot();
        VDB.reboot();
		Places.load();
		UserDatabase.load();
	    for (Enumeration i = UserDatabase.getRecords().elements(); i.hasMoreElements(); ) 
	 	    addRecordToList( (DatabaseRecord) i.nextElement() );
	}

    public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY)
			close();
		return super.handleEvent(evt);
	}
    /**
     * Each add dialog and the home location dialog are modal, so this method returns only after
     * they close.
     */
    public void    actionPerformed(ActionEvent evt) {
		if (evt.getSource() == this.closeButton)
			close();
        else if (evt.getSource() == this.homeLocationButton)
            new HomeLocationDialog(Boot.mainFrame());
		else if (evt.getSource() == this.addDomainButton)
			new AddRecordDialog(Boot.mainFrame(), false);
		else if (evt.getSource() == this.addIpButton)
			new AddRecordDialog(Boot.mainFrame(), true);
        else if (evt.getSource() == this.removeDomainButton)
            removeRecord( (String) this.domainList.getSelectedValue(), false);
        else if (evt.getSource() == this.removeIpButton)
            removeRecord( (String) this.ipList.getSelectedValue(), true);
		// the help page is only opened this way when not running on Windows
		else if (evt.getSource() == this.helpButton && !PlatformInfo.isWindows()) 
           Boot.openUrl2("http://www.product.example/help/database/updater.htm");
	}
    /**
     * Passes every AWT action straight to the superclass; button handling lives in
     * actionPerformed.
     */
    public boolean action(Event evt, Object what) {
	    return super.action(evt, what);
	}
  /**
   * s is the selected display string, and null (nothing selected) does nothing. The same string
   * goes to UserDatabase.remove together with the list's IP flag, and removeElement drops only the
   * first matching entry.
   */
  private void removeRecord(String s, boolean bIsIp) {
        if (s != null) {
			if (bIsIp) {
				((DefaultListModel) this.ipList.getModel()).removeElement(s);
			} else {
				((DefaultListModel) this.domainList.getModel()).removeElement(s);
			}
			UserDatabase.remove(s, bIsIp);
        }
    }
  /**
   * Records without a display string are skipped. IP records go to the IP list and all others to
   * the domain list.
   */
  private void addRecordToList(DatabaseRecord rcd) {
      String s = rcd.toString();
	  if (rcd.isIP() && s != null)
		   ((DefaultListModel) this.ipList.getModel()).addElement(s);
	  else if (s != null)
		   ((DefaultListModel) this.domainList.getModel()).addElement(s);
	}
  public static void  addRecord(DatabaseRecord rcd) {
	    instance.addRecordToList(rcd);
	}

	private void close() { hide(); dispose(); }
	
	/**
	 * Reads exactly n elements. An enumeration with fewer throws NoSuchElementException, and one
	 * with more leaves the rest unread.
	 */
	public static void populateComboBox(JComboBox combo, Enumeration e, int n) {
	   String sa[] = new String[n];
	   for (int i = 0; i < sa.length; i++)
		   sa[i] = (String) e.nextElement();
	   populateComboBox(combo, sa);
	}
    public static void populateComboBox(JComboBox combo, String sa[]) {
         // Items are added in the order returned by MiscUtil.sortStrings, after any items already
         // in the combo.
         sa = MiscUtil.sortStrings(sa);
         for (int i = 0; i < sa.length; i++)
           combo.addItem(sa[i]);
    }
    public static void centerWindow(Window w) {
		Toolkit toolkit =  Toolkit.getDefaultToolkit();
		Dimension d = toolkit.getScreenSize();
		// For example, a 1280x1024 screen and a 500x400 window give (390, 312); a window larger
		// than the screen gets a negative coordinate.
		w.setLocation((d.width - w.getSize().width)/2 , (d.height - w.getSize().height)/2);
	}
	public static DatabaseUpdater getInstance() { return instance; }
	
	/**
	 * Creates the instance on the first call and reuses it afterwards, so the data loaded in the
	 * constructor is not read again. show blocks while the modal dialog is open; only after it
	 * closes does a non-null string open the IP add dialog prefilled with that string.
	 */
	public static void showDialog(String string) {
		if (instance == null)
		   instance = new DatabaseUpdater();
		DatabaseUpdater.centerWindow(instance);
        instance.show();
        if (string != null)
            new AddRecordDialog(Boot.mainFrame(), true, string);
    }
	/**
	 * Creates a fresh instance without showing it; a non-null first argument opens the IP add
	 * dialog prefilled with that value.
	 */
	public static void main(String args[]) {
		instance = new DatabaseUpdater();
        if (args != null && args.length > 0 && args[0] != null)
            new AddRecordDialog(Boot.mainFrame(), true, args[0]);
    }
} /* class DatabaseUpdater */
