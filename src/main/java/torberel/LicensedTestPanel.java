/*
 * A Swing panel that holds the main test screen. Its parts are a ribbon row of target fields
 * (agent, protocol, host, port) with start, graph, search and options buttons, a second ribbon of
 * server buttons, a collapsible dock listing tests, a tabbed area of test panels that shares one
 * grid cell with a welcome panel, and a bottom banner for license and update text. Host entries
 * are turned into trace routes or descriptor tests, and each test's TestsPanel is kept in
 * openPanels in step with the tabs through showPanel, removePanel and removeTestEverywhere.
 * License checks and recent-host loading run from the constructor. Banner text is rebuilt on
 * hotlinks, database-updater events, edition changes and license purchase.
 */
package torberel;

import com.pelvetro.hotlinks.HotlinksLoader;
import com.pelvetro.hotlinks.IHotlinks;
import com.pelvetro.io.FileStore;
import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.JRibbonLongButton;
import com.pelvetro.sun.awt.JRibbonSection;
import com.pelvetro.sun.awt.MyJComboBox;
import com.pelvetro.sun.awt.RibbonPanel;
import com.pelvetro.sun.awt.RibbonPanel2;
import com.pelvetro.sun.awt.tab.Tab;
import com.pelvetro.sun.awt.tab.TabsPanel;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Receives ActionListener events from the combos, legacy AWT action events from the ribbon
 * buttons, hyperlink clicks from the help tip, and print callbacks for the selected tab.
 */
public class LicensedTestPanel extends JPanel implements Runnable, ActionListener, 
	IHotlinks, Printable, HyperlinkListener {
	/**
	 * Stored under Boot.saveDir(). It holds one host per line, most recent first, and is capped at
	 * Settings.getRecentHostListMaxLength() entries when written.
	 */
	private static final String RECENT_HOSTS_FILE = "recenthosts.txt";
	/**
	 * Editable combo whose editor text is the target host. It is created in buildTargetPanel,
	 * which the constructor runs before loadRecentHosts fills it.
	 */
	JComboBox hostComboBox;
	private MyJComboBox agentComboBox;
	private JComboBox portComboBox;
	private JComboBox protocolComboBox;
	private JRibbonLongButton startButton,
		graphButton, searchButton, optionsButton;
	private JRibbonLongButton serverConfigButton, serverViewButton, agentCreateButton;
	private JLabel licenseLabel;
	JLabel hostLabel;
	private JLabel portLabel, protocolLabel; 
	private Component serverPanel;
	
	JPanel tabsHolder=new JPanel(new GridBagLayout());
	private RibbonPanel mainDock;
	private TestListView testListView;
	TabsPanel tabsPanel=new TabsPanel();
	/**
	 * Every TestsPanel currently shown or tracked, searched by primary test or view. In the free
	 * edition it holds at most the last panel shown.
	 */
	private Vector openPanels=new Vector();
	/**
	 * Set only by openNodeTest and cleared when its panel or test is removed, so a later
	 * openNodeTest builds a new one.
	 */
	private MultiRouteNetworkNodePanel$TestNodePane nodeTestPane=null;
	WelcomePanel welcomePanel;
  private AppPanel$UpdatePanel updatePanel;
	boolean enabled = true;
	
	
	
	/**
	 * Build order matters: the agent panel creates hostComboBox before checkLicenseState loads
	 * recent hosts into it.
	 */
	public LicensedTestPanel() {
		super();
		
		welcomePanel=new WelcomePanel(this);
		setLayout(new GridBagLayout());
		
    updatePanel = new AppPanel$UpdatePanel(this);
		testListView = new TestListView();
		tabsPanel.setTabMouseFilter(new AppPanelClosure(this));
		mainDock = new RibbonPanel(ResourceStrings.getString("AppPanel#8"), RibbonPanel.ORIENT_RIGHT,0,
			testListView,this,Boot.buildMinimizeImages());
		// The dock starts collapsed, with its length taken from settings; saveLayout writes that
		// length back.
		mainDock.setRequestedLength(RibbonPanel.STATE_COLLAPSED,Settings.getAppTestListWidth());
		mainDock.setState(RibbonPanel.STATE_COLLAPSED);
		
		JPanel inner = new JPanel(new GridBagLayout());
		
		UiUtil.addComponent(inner, buildAgentPanel(), 0, 0, "x1f1");
		// The server panel is kept so that onEditionChanged can show or hide it.
		UiUtil.addComponent(inner, serverPanel = buildServerPanel(), 1, 0, "y1f2l2w2");
		
		UiUtil.addComponent(this, buildScrollPanel(inner), 0, 0, "x1f1l1r1t1w3");
		
		
		// The tabs holder, the tabs panel and the welcome panel all occupy cell (0,1). The tabs
		// panel and its holder are hidden below, so the welcome panel is what shows until a test
		// panel is opened.
		UiUtil.addComponent(this,tabsHolder,0, 1, "x1y1f3l2t2b2");
		UiUtil.addComponent(this,tabsPanel,0, 1, "x1y1f3t2b2");
		UiUtil.addComponent(this,welcomePanel,0, 1, "x1y1f3l2t3b3");
		UiUtil.addComponent(this,mainDock,1, 1, "y1f2t2b2");
		UiUtil.addComponent(this,updatePanel,0, 3, "x1f1w3");
		tabsPanel.setVisible(false);
		tabsHolder.setVisible(false);
		
		// This changes the shared ToolTipManager, so every tooltip in the application appears with
		// no delay, not only the ones in this panel.
		ToolTipManager.sharedInstance().setInitialDelay(0);
		
		checkLicenseState();
		setBackground(Color.white);
	}
	
	/**
	 * Wraps the ribbon row in a scroller flanked by "<" and ">" buttons. Both buttons start
	 * hidden, and their listeners act on the same scroller.
	 */
	private JComponent buildScrollPanel(JPanel panel) {
		
		AppPanel$ScrollButton left = new AppPanel$ScrollButton(this, "<");
		AppPanel$ScrollButton right = new AppPanel$ScrollButton(this, ">");
		JScrollPane agentPanelScroller = new AppPanelClosure2(this, panel, 21, 31);
		agentPanelScroller.setBorder(null);
		int vertPad = 150;
		left.addActionListener(new AppPanelClosure3(this,agentPanelScroller));
		right.addActionListener(new AppPanelClosure4(this,agentPanelScroller));
		JPanel out = new JPanel(new GridBagLayout());
		GraphicsX.gbAdd(out, left, 0, 0, "y1f2r2l2");
		GraphicsX.gbAdd(out, agentPanelScroller, 1, 0, "x1f1");
		GraphicsX.gbAdd(out, right, 2, 0, "y1f2l2r2");
		left.setVisible(false);
		right.setVisible(false);
		// the scroll buttons are shown or hidden as the scroller is resized
		agentPanelScroller.addComponentListener(new AppPanelClosure5(this,agentPanelScroller,left, right, out));
		return out;
		
	}

	
	/**
	 * Exposes the test-list dock, the same RibbonPanel placed at cell (1,1).
	 */
	public Container getMainDockContainer() {
		return mainDock;
	}
	
  /**
   * Registers this panel with the server runner and the database updater, loads recent hosts, and
   * then runs the license flow at startup.
   */
  private void checkLicenseState() {
 		
  	Boot.serverRunner().addListener(this);
  	DatabaseUpdater2.addListener(this);

 		loadRecentHosts();

 		Boot.isFreeEdition();
 		// A trial build shows the upgrade dialog before any further license check.
 		if (Boot.isTrial()) {
 			Boot.showUpgradeDialog();
 		}

 		// For paid editions, when checkLicense returns true the purchase page is opened and
 		// license entry is offered. If the build is still a trial afterwards, the application
 		// exits.
 		if (!Boot.isFreeEdition()) {
 			if (Boot.checkLicense()) {
 				Boot.openUrl2(ResourceStrings.getString("urlPurchase"));
 				Boot.enterLicense();
 				if (Boot.isTrial()) {
 					Boot.exit();
 				}
 			}
 		}
 		
 	}
	
	/** The banner's location-database line, or null */
	String dbUpdateMessage() {
		String dbUpdateMessage = null;
		// All three must hold: the setting allows database hotlinks, the edition is not free, and
		// an update is available. Otherwise the method returns null.
		if (Settings.getAppGetDbHotLinksV() && !Boot.isFreeEdition() && DatabaseUpdater2.isUpdateAvailable()) {
			// A newer build selects the "dbUpdateNO" value with only the remaining days. Otherwise
			// "dbUpdateOK" is used, formatted with the days and the OPEN_UPDATES_DIALOG link
			// token.
			if (DatabaseUpdater2.isNewerBuildAvailable()) {
				dbUpdateMessage = expandLicenseText(Boot.serverRunner().getValue(
						"dbUpdateNO",
						ResourceStrings
								.getFormatted(
										"AppPanel#15",
										new String[] { ""
												+ DatabaseUpdater2.getDaysRemaining() })));
			} else {
				dbUpdateMessage = expandLicenseText(Boot.serverRunner().getValue(
						"dbUpdateOK",
						ResourceStrings.getFormatted("AppPanel#14", new String[] {
								DatabaseUpdater2.getDaysRemaining() + "",
								"OPEN_UPDATES_DIALOG" })));
			}
		}
		return dbUpdateMessage;
	}

	/**
	 * Builds up to four banner lines (license, product update, database update, offers) and passes
	 * them to setUpdateText. Which lines appear depends on the licensed and trial flags.
	 */
	public void showLicenseMessages() {
		String dbUpdateMessage = dbUpdateMessage();
		
		String productUpdateMessage = null;
		// A product-update line is built only when the setting allows it and UpdateChecker reports
		// an update. The same major version uses "prodUpdateOK", and anything else uses
		// "prodUpdateNO".
		if (Settings.getAppGetHotLinksV() && UpdateChecker.isUpdateAvailable()) {
			if (UpdateChecker.isSameMajorVersion()) {
					productUpdateMessage = expandLicenseText(Boot.serverRunner()
							.getValue(
									"prodUpdateOK",
									ResourceStrings.getStringWithArg("AppPanel#16", "OPEN_UPDATES_DIALOG")));
			} else {
				productUpdateMessage = Boot.serverRunner().getValue("prodUpdateNO",
						ResourceStrings.getStringWithArg("AppPanel#17", "OPEN_UPDATES_DIALOG"));

				productUpdateMessage = expandLicenseText(productUpdateMessage);
			}
			// A line equal to the stored hidden message is suppressed. Any other line clears the
			// stored hidden message, so a dismissed text stays hidden only until a different text
			// arrives.
			if (productUpdateMessage != null){
				if(productUpdateMessage.equals(Settings.getHideProdMessage())){
					productUpdateMessage = null;
				}else {
					Settings.setHideProdMessage("");
				}
			}
		}
		
		String hotLinksMessage = null;
		// The offers line is the server value under "message" with no fallback text, so it can
		// stay null.
		if (Settings.getAppGetSpecialOffers()) {
			hotLinksMessage = expandLicenseText(Boot.serverRunner().getValue("message",
					null));
		}

		// Four cases. Licensed and trial shows only the "trialExpired" line. Licensed and not
		// trial shows the "trial" line plus the other three. Not licensed and trial shows only
		// "licenseExpired". Otherwise the first line is null and the other three are passed on.
		if (Boot.isLicensed()) {
			if (Boot.isTrial()) {
				setUpdateText(expandLicenseText(Boot.serverRunner().getValue(
						"trialExpired",
						ResourceStrings.getFormatted("AppPanel#12", new String[] {
								ResourceStrings.getString("urlPurchase"),
								"ENTER_LICENSE" }))), null, null, null);
			} else {
				setUpdateText(expandLicenseText(Boot.serverRunner().getValue("trial",
						ResourceStrings.getFormatted("AppPanel#13", new String[] {
								Boot.trialUsed() + "", Boot.trialLimit() + "",
								ResourceStrings.getString("urlPurchase"),
								"ENTER_LICENSE" }))), productUpdateMessage,
						dbUpdateMessage, hotLinksMessage);
			}
		} else {
			if (Boot.isTrial()) {
				setUpdateText(expandLicenseText(Boot.serverRunner().getValue(
						"licenseExpired",
						ResourceStrings.getFormatted("AppPanel#37",
								new String[] {
										Boot.seatsTotal() + "",
										ResourceStrings.getString("urlPurchase"),
										"ENTER_LICENSE" }))), null, null, null);
			} else {
				setUpdateText(null, productUpdateMessage, dbUpdateMessage,
						hotLinksMessage);
			}
		}
	}
	
	/**
	 * Null stays null. Otherwise each placeholder is replaced with its current value; for example,
	 * a text holding TRIAL_DAY and TRIAL_MAXDAYS with trialUsed 3 and trialLimit 14 reads "3" and
	 * "14" there.
	 */
	private static String expandLicenseText(String text)
	{
		if (text==null) return (null);
		text=MiscUtil.replaceAll(text,"LICENSE_MAX_DAYS",Boot.seatsTotal()+"");
		text=MiscUtil.replaceAll(text,"TRIAL_DAY",Boot.trialUsed()+"");
		text=MiscUtil.replaceAll(text,"TRIAL_MAXDAYS",Boot.trialLimit()+"");
		text=MiscUtil.replaceAll(text,"DB_DAYS",DatabaseUpdater2.getDaysRemaining()+"");
		text=MiscUtil.replaceAll(text,"APP_NAME",Boot.productName()+"");
		text=MiscUtil.replaceAll(text,"APP_VER",Boot.versionString());
		return (text);
	}
	
	private void loadRecentHosts()
	{
		// One combo item per stored line, in file order, so the first line becomes the first item.
		String files[]=FileStore.readLines(new File(Boot.saveDir(),RECENT_HOSTS_FILE).toString());
		// A null result from readLines, such as when the file does not exist yet, seeds the combo
		// with the AppPanel#5 entry instead.
		if (files!=null){
  		for(int i=0;i<files.length;i++) {
			UiUtil.addComboItem(files[i],hostComboBox);
		}
		} else {
			// first load, seed the recent hosts with a default entry
			UiUtil.addComboItem(ResourceStrings.getString("AppPanel#5"), hostComboBox);
		}
	}
	
	/**
	 * Empties the combo and then writes the now empty list to disk.
	 */
	public void clearRecentHosts() {
		this.hostComboBox.removeAllItems();
		saveRecentHosts();
	}
	
	/**
	 * Replaces every item with the given hosts in order and saves them. The combo keeps them all,
	 * while the file is cut to the configured maximum.
	 */
	public void setRecentHosts(String [] curr) {
		this.hostComboBox.removeAllItems();
		for(int i =0; i < curr.length;i++) {
			UiUtil.addComboItem(curr[i],hostComboBox);
		}
		saveRecentHosts();
	}
	
	/**
	 * Returns each combo item's toString, in combo order.
	 */
	public String [] getRecentHosts() {
		String [] rv = new String[this.hostComboBox.getItemCount()];
		for(int i =0; i < rv.length; i++) {
			rv[i] = this.hostComboBox.getItemAt(i).toString();
		}
		return rv;
	}
	
	synchronized private void saveRecentHosts() {
		// The array length is the smaller of the item count and the configured maximum. For
		// example, 12 items with a maximum of 10 writes the first 10, which are the most recent
		// because new hosts are prepended.
		String [] items = new String[this.hostComboBox.getItemCount() 
				> Settings.getRecentHostListMaxLength() ? 
						Settings.getRecentHostListMaxLength()
						: this.hostComboBox.getItemCount()];
		for(int i =0; i < items.length; i++) {
			items[i] = this.hostComboBox.getItemAt(i).toString();
		}
		FileStore.writeLines(new File(Boot.saveDir(), RECENT_HOSTS_FILE).toString(), items);
	}
	
	private Component buildAgentPanel() {
		return buildTargetPanel(new RibbonPanel2(Boot.buildRibbonImages()));
	}

	/**
	 * Builds the gradient strip of server buttons and the status label, then queues a refresh so
	 * the label and view button match the server state.
	 */
	private Component buildServerPanel() {
		
		RibbonPanel2 panel = new RibbonPanel2(Boot.buildRibbonImages());
		
		JRibbonSection paramSect = panel.createSection(ResourceStrings
				.getString("AppPanel#1"), false);
		licenseLabel = new JLabel();
    licenseLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		licenseLabel.setForeground(new Color(112,106,185));
		serverConfigButton = paramSect.createLongButton(null, Boot.loadImage("svrconfig.png"));
		serverConfigButton.setToolTipText(ResourceStrings.getString("AppPanel#28"));
		serverConfigButton.setDropType(false);

		agentCreateButton = paramSect.createLongButton(null, Boot.loadImage("agentCreate.png"));
		agentCreateButton.setToolTipText(ResourceStrings.getString("AppPanel#28a"));
		agentCreateButton.setDropType(false);
		agentCreateButton.addActionListener(new AppPanelClosure6(this));


		serverViewButton = paramSect.createLongButton(null, Boot.loadImage("svrview.png"));
		serverViewButton.setToolTipText(ResourceStrings.getString("AppPanel#27"));
		serverViewButton.setDropType(false);

		JComponent p = new HorzGradJPanel(new Color [] {new Color(11522815), new Color(14938111)}, new 
			double [] {0, 1}
			);

		int ix = 0;
		UiUtil.addComponent(p, serverConfigButton, ix++, 0, "i3");
		UiUtil.addComponent(p, agentCreateButton, ix++, 0, "i3");
		UiUtil.addComponent(p, serverViewButton, ix++, 0, "i3l0");
		UiUtil.addComponent(p, licenseLabel, ix++, 0, "i3r6");

		panel.addComponent(paramSect, "y1x1f3a2b3t3r5l5");

		// Deferred to the event thread, by which time licenseLabel and serverViewButton, both
		// assigned above, exist.
		scheduleRefresh();
		return p;
	}
	
	
	/**
	 * Queues a closure on the Swing event thread with invokeLater.
	 */
	public void scheduleRefresh() {
		SwingUtilities.invokeLater(new AppPanelClosure7(this));	
	}
	
	/**
	 * The label text is chosen by whether the auto web server exists and is running. The view
	 * button is visible only while it runs, and validate relays out the strip after these changes.
	 */
	final void updateServerButtons() {
		AutoWebServer server = Boot.getAutoWebServer();
		boolean isRunning = server != null && server.isRunning();
		// Guards against a call made before buildServerPanel has created these components.
		if (licenseLabel != null && serverViewButton != null) {
			licenseLabel.setText(isRunning ?  ResourceStrings.getString("AppPanel#25") :ResourceStrings.getString("AppPanel#26"));
			serverViewButton.setVisible(isRunning);
			validate();
		}
	}

	

	
  /**
   * Both routes must load fully before comparing. A failure prints which one did not load and
   * returns without starting a test.
   */
  public void compareRoutes(TraceRoute test1, TraceRoute test2) {
  	
  	TraceRoute [] rs = new TraceRoute[] {test1, test2};
  	if(!rs[0].loadFully()) {
  		System.out.println("tr1 not loaded");
  		return;
  	}
  	if(!rs[1].loadFully()) {
  		System.out.println("tr2 not loaded");
  		return;
  	}
  	ComparisonTest ct = new ComparisonTest(rs);
  	
  	// The comparison is run through Boot.mainPanel() and not directly on this instance.
  	Boot.mainPanel().runTest(null, null, ct);
	}
	

	/**
	 * Lays out the target ribbon, reading left to right: a label, the agent combo, a label, the
	 * protocol combo, the host combo (the only column that stretches), a label, the port combo,
	 * then the four long buttons.
	 */
	private Component buildTargetPanel(RibbonPanel2 panel)
	{
		JRibbonSection paramSect=panel.createSection(ResourceStrings.getString("AppPanel#1"),false);
	
		JComponent p = new HorzGradJPanel(new Color [] {new Color(11522815), new Color(14938111)}, new 
			double [] {0, 1}
			);
	hostComboBox=createHostCombo();
	agentComboBox=new MyJComboBox();
	portComboBox=createPortCombo();
	protocolComboBox=createProtocolCombo();
	// This panel listens to agent changes so that picking the "*" entry can open the agent wizard.
	agentComboBox.addActionListener(this);
	// Needs agentComboBox created just above, since reloadAgentList fills it.
	reloadAgentList();
	int ix=0;
	UiUtil.addComponent(p,hostLabel=createLabel(ResourceStrings.getString("AppPanel#2")),ix++, 0, "r3l3b3t3");
	UiUtil.addComponent(p,agentComboBox,ix++, 0, "r3b3t3");

	UiUtil.addComponent(p,portLabel=createLabel(ResourceStrings.getString("AppPanel#4")),ix++, 0, "r3b3t3");
	UiUtil.addComponent(p,protocolComboBox,ix++, 0, "r3b3t3");

	// The top inset of the host combo is 3 on Windows and 2 elsewhere.
	UiUtil.addComponent(p,hostComboBox,ix++, 0, new StringBuilder().append("x1f1r3b3t")
		.append(PlatformInfo.isWindows() ? 3 : 2).toString());
	UiUtil.addComponent(p,protocolLabel=createLabel(ResourceStrings.getString("AppPanel#7")),ix++, 0, "r3b3t3");
	if (PlatformInfo.isMac()) {
		portComboBox.setPreferredSize(new Dimension(100,portComboBox.getPreferredSize().height));
	}
	UiUtil.addComponent(p, portComboBox, ix++, 0, "r3b3t3");
	
	UiUtil.addComponent(p, 
	startButton=paramSect.createLongButton(ResourceStrings.getString("AppPanel#39"),
			Boot.loadImage("start.png")) 
			,ix++, 0, "r3b3t3");
	UiUtil.addComponent(p, graphButton=paramSect.createLongButton(ResourceStrings.getString("AppPanel#40"),
			Boot.loadImage("gograph.gif"))
			,ix++, 0, "r3b3t3");
	UiUtil.addComponent(p, searchButton = paramSect.createLongButton(ResourceStrings.getString("AppPanel#41"),
			Boot.loadImage("Binoculars.png"))
			,ix++, 0, "r3b3t3");

	UiUtil.addComponent(p, 
	optionsButton = paramSect.createLongButton(ResourceStrings.getString("AppPanel#42"),
			null),
			ix++, 0, "r3b3t3");
	searchButton.setDropType(false);
	graphButton.setDropType(false);
	startButton.setDropType(false);
	graphButton.setToolTipText(ResourceStrings.getString("AppPanel#20"));
        searchButton.setToolTipText(ResourceStrings.getString("AppPanel#20a"));
	startButton.setToolTipText(ResourceStrings.getString("AppPanel#6"));


	JPopupMenu hostPopMenu = new JPopupMenu();
        JMenuItem copyMenuItem = new JMenuItem(ResourceStrings.getString("IDCOPY"));
        JMenuItem pasteMenuItem = new JMenuItem(ResourceStrings.getString("IDPASTE"));
        copyMenuItem.addActionListener(new AppPanelClosure8(this));
        pasteMenuItem.addActionListener(new AppPanelClosure9(this));
	hostPopMenu.add(copyMenuItem);
	hostPopMenu.add(pasteMenuItem);

	// Pressing Enter in the host editor reaches actionPerformed, whose first branch starts a
	// trace.
	hostComboBox.getEditor().addActionListener(this);
	// A mouse listener on the editor component shows the copy/paste popup built above.
	hostComboBox.getEditor().getEditorComponent().addMouseListener(new AppPanelClosure10(this, hostPopMenu));

	panel.addComponent(paramSect,"y1x1f3a2b3t3r5l5");

	return p;
	}

	private JLabel createLabel(String str)
	{
	JLabel out = new AppPanelClosure11(this);
	out.setText(str);
	return (out);
	}

   
   /**
    * Prints the selected tab's component on a single page.
    */
   public int print(Graphics g, PageFormat pf, int pageIndex) {
   	
   	// Only page 0 exists, and only when a tab is selected; any other case returns NO_SUCH_PAGE so
   	// the print job stops.
   	if (pageIndex>0) return (NO_SUCH_PAGE);
   	if (tabsPanel.getSelectedTab()==null) return (NO_SUCH_PAGE); 
   
   	((Graphics2D)g).translate(pf.getImageableX(),pf.getImageableY());
   	// Drawn after the translation to the page's imageable origin, so the component's top-left
   	// corner lands inside the printable margins.
   	tabsPanel.getSelectedTab().getComponent().printAll(g);
   	return (PAGE_EXISTS);
   }
	   
   /**
    * Fresh hotlinks only trigger a rebuild of the banner text.
    */
   public void gotHotlinks(HotlinksLoader currLoader) {
   	showLicenseMessages();
   }

   /**
    * Dispatches by event source: the host editor (Enter key), the protocol combo, or the agent
    * combo.
    */
   public void actionPerformed(ActionEvent ev) {
	   // An Enter in a trial build shows the upgrade dialog whatever the edition. Otherwise a
	   // valid host starts a trace and is recorded, and an invalid one gets the error dialog.
	   if (ev.getSource()==hostComboBox.getEditor().getEditorComponent()) {
		   // start trace route, but only if url is valid
		   if (Boot.isTrial()) {
			   Boot.showUpgradeDialog();
		   }else if(isHostValid()) {
		   startTraceRoute();
		   addRecentHost();
		   }else
		   {
			   showInvalidHostMessage();
		   }
		   
	   } else if (ev.getSource()==protocolComboBox) {
		   // A port result of 0 or below leaves the port combo unchanged. A positive result, such
		   // as 80, selects the text "80".
		   int port=PortInfo.toPort((String)protocolComboBox.getSelectedItem());
		   if (port>0) portComboBox.setSelectedItem(port+"");
	   } else if (ev.getSource()==agentComboBox) {
		   MyListItem item = (MyListItem) agentComboBox.getSelectedItem();
		   // The "*" entry is the last item added by reloadAgentList. Choosing it opens the wizard
		   // only if feature 15 is granted, and the selection always returns to index 0.
		   if (item != null && "*".equals(item.arg)) {
			   if (Boot.requestFeatureUpgrade(15)) {
				   CreateAgentWizard.showDialog();
			   }
			   agentComboBox.setSelectedIndex(0);
		   }
	   }
   }
   
    private void showInvalidHostMessage() {
	   JOptionPane.showMessageDialog(Boot.mainFrame(), ResourceStrings.getString("AppPanel#29"), Boot.productName(), JOptionPane.ERROR_MESSAGE);
   
    } 
	   
   
   /**
    * Records the current host once it passes isHostValid, so an empty host or an invalid port
    * records nothing.
    */
   private void addRecentHost() {
	   if (isHostValid()) {
		   String c = this.hostComboBox.getEditor().getItem().toString().trim();
		   int count = this.hostComboBox.getItemCount();
		   // If the trimmed host matches an existing item, the method returns without reordering
		   // or saving.
		   for (int i =0 ; i < count; i++ ) {
			   if(c.equals(this.hostComboBox.getItemAt(i).toString())) {
				   return;
			   }
		   }
		   // The new host goes first and is selected, then the list is saved, which keeps the
		   // saved file in most-recent-first order.
		   UiUtil.prependComboItem(this.hostComboBox.getEditor().getItem().toString(), this.hostComboBox);
		   this.hostComboBox.setSelectedIndex(0);
		   saveRecentHosts();
	   } 
   }


   /**
    * A host is valid when its trimmed text is non-empty and the port editor parses to a positive
    * int. For example, "" or port "abc", "0" or "-5" are rejected, while "8080" is accepted.
    */
   private boolean isHostValid() {
	   if (hostComboBox.getEditor().getItem().toString().trim().length() == 0) {
		   return false;
	   }
	   int port = -1;
	   try {
		   // Any failure, whether a cast or a parse error, leaves port at -1, which the check
		   // below rejects.
		   port = Integer.parseInt((String) portComboBox.getEditor().getItem());
	   }catch(Exception ex) {
		   
	   }
	   if (port <= 0) {
		   return false;
	   }
	   return true;
   }


/**
 * The first call creates the node test and runs it. Later calls show the panel whose primary test
 * is that pane.
 */
public void openNodeTest()
   {
   if (nodeTestPane==null)
	   {
	   nodeTestPane=new MultiRouteNetworkNodePanel$TestNodePane();
	   runTest(null,null,nodeTestPane);
	   }
   else showPanel(findPanelForTest(nodeTestPane));
   }

	/**
	 * Any failure while reading or storing the dock length is ignored.
	 */
	public void saveLayout() {
		try {
			Settings.setAppTestListWidth(mainDock.getRequestedLength());
		} catch (Exception ex) {
		}
	}

	/**
	 * The four protocols line up by index with the four ports of createPortCombo.
	 */
	private JComboBox createProtocolCombo() {
		final String[] PROTOCOLS = { "http://", "ftp://", "smtp://", "citrix://"};
		JComboBox out=new JComboBox(PROTOCOLS);
		out.addActionListener(this);
		return (out);
		}

	/**
	 * The port combo is editable, so isHostValid and the tests read whatever port the user typed.
	 */
	private JComboBox createPortCombo() {
		final String[] PORTS = { "80", "21", "25", "1494", };
		JComboBox out=new AppPanelClosure12(this, PORTS);
		out.setEditable(true);
		return (out);
	}

	/**
	 * Rebuilds the agent list in a fixed order: the default entry with a null argument at index 0,
	 * then logged-on registry instances, then fixed agents allowed for this edition, then the "*"
	 * entry.
	 */
	public void reloadAgentList()
   {
   // The suspend flag is set for the whole rebuild and cleared at the end.
   agentComboBox.setSuspendActionEvents(true);
   Object selection=agentComboBox.getSelectedItem();
   agentComboBox.removeAllItems();
   agentComboBox.addItem(new MyListItem(ResourceStrings.getString("AppPanel#3"),null));
   AgentInstance list[];
   {
   AgentRegistry a = Boot.getAgentRegistry();
   list=a==null ? null : a.getAllInstances();
   for(int i=0;list!=null && i<list.length;i++)
	   {
	   // Only logged-on instances are listed, each keyed by its instanceId.
	   if (list[i].isLoggedOn()) agentComboBox.addItem(new MyListItem(list[i].toListString(),list[i].instanceId));
	   }
   }
	FixedAgent list2[];
	{
		 FixedAgentList a = Boot.getFixedAgentList();
		list2 = a == null ? null : a.getAllAgents();
		for(int i = 0; list2 != null && i < list2.length; i++) {
			// Fixed agents are filtered by Boot.edition() and keyed by their fixed agent id.
			if (list2[i].isEditionOK(Boot.edition()))
				agentComboBox.addItem(new MyListItem(list2[i].getFriendlyName(), list2[i].getFixedAgentId()));
		}
	}
	agentComboBox.addItem(new MyListItem(ResourceStrings.getString("AppPanel#43"), "*"));
   // The previous selection object is reselected. It is skipped when nothing was selected.
   if (selection!=null) agentComboBox.setSelectedItem(selection);
   agentComboBox.setSuspendActionEvents(false);
   }

   private JComboBox createHostCombo()
	{
	JComboBox out = new AppPanelClosure13(this);
	out.setEditable(true);
	return (out);
	}

	/**
	 * Returns null with no selected tab. Otherwise the tab's component is cast to TestsPanel.
	 */
	public TestsPanel getSelectedTestsPanel() {
		Tab t=tabsPanel.getSelectedTab();
		if (t==null) return (null);
		return (TestsPanel)t.getComponent();
	}

	/**
	 * Each panel refreshes its geo objects. An exception from one panel is swallowed, so the
	 * remaining panels are still refreshed.
	 */
	public void refreshAllPanels() {
		Enumeration enumeration=openPanels.elements();
		while(enumeration.hasMoreElements()) {
			try {
				TestsPanel p=(TestsPanel)enumeration.nextElement();
				p.refreshGeoObjects();
			} catch (Exception ex) {
			}
		}
	}

	public void run() {}
	/**
	 * Brings a panel to the front, adding it to openPanels if needed.
	 */
	public void showPanel(TestsPanel panel) {
		// The free edition replaces the whole list with this one panel and hands the display to a
		// closure queued on the event thread.
		if (Boot.isFreeEdition()) {
			openPanels.removeAllElements();
			openPanels.addElement(panel);
			SwingUtilities.invokeLater(new AppPanelClosure14(this, panel));
			return;
		}
		// When the list was empty before this panel, a closure is queued on the event thread.
		if (openPanels.size()==0)
			SwingUtilities.invokeLater(new AppPanelClosure15(this));
		if (!openPanels.contains(panel)) openPanels.addElement(panel);
		// setSelected returns false when no tab holds the panel yet, and a new Tab is then created
		// for it.
		if (!tabsPanel.setSelected(panel)) {
			Tab t=new Tab(panel,new AppPanel$TabComponent(this,panel));
			tabsPanel.add(t);
		}
	}

	public void resynchList() {
		testListView.resynch();
	}

	/**
	 * Always creates a panel if none matches, so the result is never null.
	 */
	public TestsPanel findPanelForTest(TestRunner test)
	{
		return (findOrCreatePanelForTest(test,true));
	}
	
	public Vector getOpenPanels() {
		return (openPanels);
	}

	/**
	 * Panels are matched by identity on their primary test. With create false a miss returns null.
	 * With create true a new panel holding the test is added to openPanels but not shown.
	 */
	private TestsPanel findOrCreatePanelForTest(TestRunner test, boolean create)
	{
		Enumeration enumeration = openPanels.elements();
		while (enumeration.hasMoreElements())
		{
			try
			{
				TestsPanel p=(TestsPanel)enumeration.nextElement();
				// A panel that throws during the check is skipped.
				if (p.getPrimaryTest()==test) return (p);
			}
			catch(Exception ex) {}
		}
		if (!create) return (null);
		TestsPanel panel=new TestsPanel();
		panel.addTest(test);
		openPanels.add(panel);
		return (panel);
	}

	public TestsPanel findPanelForView(AbstractTestView view)
	{
		Enumeration enumeration=openPanels.elements();
		while(enumeration.hasMoreElements())
		{
			try
			{
			TestsPanel p=(TestsPanel)enumeration.nextElement();
			if (p.containsView(view)) return (p);
			} catch(Exception ex) {}
		}
		return (null);
	}

	/**
	 * Returns the components inside the selected tab whose class is exactly c. Because the array
	 * is created with component type c, c must be a Component class for the cast to hold.
	 */
	public Component [] getComponentsOfClass(Class c)
	{
		if (tabsPanel.getSelectedTab()==null) return (new Component[0]);
		Vector v=new Vector();
		collectComponents((Container)tabsPanel.getSelectedTab().getComponent(),c,v);
		// Array.newInstance gives an array of type c[], so callers can cast the result to that
		// type.
		Component[] out=(Component[])Array.newInstance(c, v.size());
		for(int i=0;i<v.size();i++) Array.set(out,i,v.elementAt(i));
		return (out);
	}

	/**
	 * Walks the tree depth first. A matching component is added but not searched inside, and other
	 * containers are searched recursively.
	 */
	private void collectComponents(Container con, Class c, Vector v)
	{
		Component cc[]=con==null ? null : con.getComponents();
		for(int i=0;cc!=null && i<cc.length;i++)
		{
			// getClass()==c matches the exact class only, so subclasses of c are not collected.
			if (cc[i].getClass()==c) v.addElement(cc[i]);
			else if (cc[i]!=con && cc[i] instanceof Container) collectComponents((Container)cc[i],c,v);
		}
	}
	
	/**
	 * Shows the start-trace tip next to the host combo unless the setting turned it off. Its link
	 * ids are the ones handled by hyperlinkUpdate.
	 */
	public void showHelpTip() {
		if (!Settings.getShowStartTraceHelpMessage()) return;
		// Edition 5 gets a format with three link ids, adding "trfr". Other editions get only "tr"
		// and "ns".
		String htmlString = Boot.edition() == 5 ? 
				ResourceStrings.getFormatted("AppPanel#35", new String[] {"tr", "trfr", "ns"}) :
					ResourceStrings.getFormatted("AppPanel#34", new String[] {"tr", "ns"});
		Boot.showGlassPaneLink(hostComboBox, 
				"<div style=\"font-family: calibri, sans-serif;\">"
			+ htmlString + "</div>", 20, 20, -1, this);
	}

	  
	  /**
	   * Only activated links with a description are handled. "trfr" opens a URL, "ns" turns the
	   * tip off for later runs, and "tr" opens a host in the main panel.
	   */
	  public void hyperlinkUpdate(HyperlinkEvent e) {
		  String desc = e.getDescription();
		  if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && desc != null) {
			  if ("trfr".equals(desc)) {
				  Boot.openUrl2(ResourceStrings.getString("urlExplainTraceFrom"));
			  }else if ("ns".equals(desc)) {
				  Settings.setShowStartTraceHelpMessage(false);
			  } else if ("tr".equals(desc)){
				  Boot.mainPanel().openHost("www.vendor.example");
			  }
		  }
	  }
	


   /**
    * A paid trial build shows the upgrade dialog. Otherwise the host is put in the editor and
    * traced without validation or recording it as recent.
    */
   public void openHost(String host)
   {
   	if (Boot.isTrial() && !Boot.isFreeEdition()) Boot.showUpgradeDialog();
   	else
	   	{
	   	hostComboBox.getEditor().setItem(host);
	   	startTraceRoute();
	   	}
   }
   public void setHostText(String host) {
	   hostComboBox.getEditor().setItem(host);
   }

   /** A host given on the command line: traced as a host opened from a link is */
   public void runCommand(String host) {
	   openHost(host);
   }

   /** Start without a host: no trace is started; the welcome screen if it is to be shown at startup, and the start-trace tip,
    * both made on the event thread (as the trace of a host given on the command line is started) */
   public void runStartupRoute() {
	   SwingUtilities.invokeLater(new Runnable() {
		   public void run() {
			   if (Settings.getAppShowWelcomeScreen()) {
				   new WelcomeScreen();
			   }
			   showHelpTip();
		   }
	   });
   }

  /**
   * History tests skip the trial gate. Every other test is blocked in a paid trial build.
   */
  public void runTest(TestDescriptor desc, TestConfig config, TestRunner test) {
	  
	  if (!(test instanceof PingHistoryTest) && !(test instanceof TraceRouteHistoryTest)) {
  	if (Boot.isTrial() && !Boot.isFreeEdition())
		 {
  		Boot.showUpgradeDialog();
		return;
		 }
	  }

  	// Trace routes reuse or build their multi-view panel. Other tests each get a new panel that is
  	// shown and listed in the dock.
  	if (test instanceof TraceRoute)
		addTraceRouteViews((TraceRoute)test);
  	else
  		{
  		TestsPanel p=new TestsPanel();
  		p.addTest(test);
		showPanel(p);
		onTestAdded(test);
  		}
  		// Normalises the protocol and port fields from the current field text after any test is
  		// started.
  		syncFieldsFromTarget();
   }

  public void setUpdateText(String updateText, String dupUpdateMessage, String dbUpdateMessage, String message) {
	updatePanel.setText(updateText, dupUpdateMessage, dbUpdateMessage, message);
  }
   
   /**
    * Starts a PingPlotTest from the fields. It clones the descriptor's first default config and
    * fills in URL, FROM, PORT and PROTOCOL before creating the instance.
    */
   private void runDescriptorTest() {
	String from = null;
	// Index 0 is the default agent entry, so FROM stays null. The "*" entry also gives null.
	if (agentComboBox.getSelectedIndex() > 0) {
		from = ((MyListItem)agentComboBox.getSelectedItem()).arg;
		if("*".equals(from)) {
			from = null;
		}
	}
	UHL u = new UHL(
			protocolComboBox.getSelectedItem().toString(),
			hostComboBox.getEditor().getItem().toString().trim(), 
			portComboBox.getSelectedItem().toString(), true);
	TestDescriptor desc = Tests.getDescriptor(PingPlotTest.class);
	TestConfig config = (TestConfig)desc.getDefaultConfigs()[0].clone();
	config.add(TestConfig.URL, u.getHost());
	config.add(TestConfig.FROM, from);
	config.add(TestConfig.PORT, u.getPort());
	config.add(TestConfig.PROTOCOL, u.getProtocol());
	runTest(desc, config, desc.newInstance(config));
	
   }

	/**
	 * Builds a TraceRoute for the host parsed from the three fields, assigns the chosen agent if
	 * any, and attaches a clone of the first toolbar config filled from the same values.
	 */
	private void startTraceRoute() {
		String from = null;
		if (agentComboBox.getSelectedIndex() > 0) {
			from = ((MyListItem) agentComboBox.getSelectedItem()).arg;
			if ("*".equals(from)) {
				from = null;
			}
		}
		UHL u = new UHL(
				protocolComboBox.getSelectedItem().toString(),
				hostComboBox.getEditor().getItem().toString().trim(), 
				portComboBox.getSelectedItem().toString(), true);
		TraceRoute tr=new TraceRoute(u.getHost(),7,8000L,4,4,4,6000L,true,true,true, null);
		if (from != null) {
			tr.setAgentInstance(from);
		}
		tr.setProtocol(u.getProtocol());
		tr.setPort(u.getPort());
		TestConfig config = (TestConfig) Tests.getDescriptor(tr.getClass())
				.getToolbarConfigs()[0].clone();
		config.add(TestConfig.URL, u.getHost());
		config.add(TestConfig.FROM, from);
		config.add(TestConfig.PORT, u.getPort());
		config.add(TestConfig.PROTOCOL, u.getProtocol());
		// The config must be attached before addTraceRouteViews, since the views are created
		// around this route.
		tr.setTestConfig(config);
		addTraceRouteViews(tr);
		syncFieldsFromTarget();
	}



   /**
    * Drops the panel from the list, forgets the node test if it was this panel's primary test, and
    * queues a closure once no panels remain.
    */
   public void removePanel(TestsPanel des)
   	{
   	openPanels.remove(des);
   	if (des.getPrimaryTest()==nodeTestPane) nodeTestPane=null;
   	if (openPanels.size()==0) SwingUtilities.invokeLater(new AppPanelClosure16(this));
   	}
   
    /**
     * Stops the test's schedule and the test itself, then removes it from every panel.
     */
    public void removeTestEverywhere(TestRunner test) {
	test.getSchedule().stop(); test.stop();
	Enumeration enumeration=openPanels.elements();
	TestsPanel selected=null;
	while(enumeration.hasMoreElements())
		{
		try
			{
			TestsPanel p=(TestsPanel)enumeration.nextElement();
			// The panel whose primary test is the one being removed is closed. If several match,
			// the last one is closed.
			if (p.getPrimaryTest()==test) selected=p;
			p.removeTest(test);
			}
		catch(Exception ex) {}
		}
	// Closing that panel removes both its tab and its list entry.
	if (selected!=null) { tabsPanel.removeTab(selected); removePanel(selected); }
	// If the selected panel is the one just closed, or no panel was closed and no tab is selected,
	// the first remaining panel is shown.
	if (getSelectedTestsPanel()==selected && openPanels.size()!=0)
		showPanel((TestsPanel)openPanels.firstElement());
	if (test==nodeTestPane) nodeTestPane=null;
    }

  public void onTestAdded(TestRunner test)
	// called when a test gets a new panel: the Current Tests dock lists it
  	{
  	testListView.add(test);
  	}

   /**
    * Parses the three fields through UHL and writes back the parsed protocol, lower-cased with
    * "://", and the parsed port as text.
    */
   private void syncFieldsFromTarget()
   	{
   	UHL u=new UHL(protocolComboBox.getSelectedItem().toString(),
   		hostComboBox.getEditor().getItem().toString().trim(),portComboBox.getSelectedItem().toString(), true);
	protocolComboBox.setSelectedItem(u.getProtocol().toLowerCase()+"://");
   	portComboBox.setSelectedItem(u.getPort()+"");
   	}

   public void addTraceRouteViews(TraceRoute route)
   	{
	// now, find if there is a panel already
	TestsPanel panel=findOrCreatePanelForTest(route,false);
	// A route that is already the primary test of a panel is only brought forward.
	if (panel!=null)
		{
		showPanel(panel);
		return;
		}
	
  	// A new route is listed in the dock before its views are built.
  	panel=new TestsPanel();
  	onTestAdded(route);
  	
	if (Settings.getDefaultTraceRouteViews() != null) {
		// views are separated by ';', docked groups by ',', and "id|rowWeight|colWeight" sets weights
		StringTokenizer tok = new StringTokenizer(Settings.getDefaultTraceRouteViews(), ";");
		// Maps each view's panel to {rowWeight, colWeight}. Weights are applied only after every
		// view is in place, because the weight step looks up the dock containers those views sit
		// in.
		Hashtable dockMap = new Hashtable();
		while (tok.hasMoreTokens()) {
			StringTokenizer subTok = new StringTokenizer(tok.nextToken(), ",");
			AbstractTestView last = null;
			while (subTok.hasMoreTokens()) {
				String viewId = subTok.nextToken();
				int rowWeight = -1;
				int colWeight = -1;
				String actualViewId = viewId;
				// For example, "map|2|1,graph;table" gives the groups "map|2|1,graph" and "table".
				// map gets weights 2 and 1, graph and table get -1 and -1, and graph is docked
				// against map. In "map|2" the missing second number throws, which is caught, so
				// the column weight stays -1.
				if (viewId.indexOf("|") != -1) {
					StringTokenizer t1 = new StringTokenizer(viewId, "|");
					actualViewId = t1.nextToken();
					try {
						rowWeight = Integer.parseInt(t1.nextToken());
						colWeight = Integer.parseInt(t1.nextToken());
					}catch(Exception ex) {
					}
				}
				// The id after any "|" suffix is stripped must name a registered view, since the
				// result is used without a null check.
				AbstractTestView view = TestViews.getTestViewDescriptorByName(actualViewId).newInstance();
				
				view.setTest(route);
				dockMap.put(view.getPanel(),new int [] {rowWeight, colWeight});
				// The first view of a group is added alone. Each later view is added and then
				// docked with mode 3 against the previous view's dock, chaining the group
				// together.
				if (last ==null) {
					last = view;
					panel.addView(view, -2);
				}else {
					panel.addView(view, -2);
					findParentDockable(last.getPanel()).dock(
							findParentDock(view.getPanel()),
							findParentDock(last.getPanel())
							,3);
					last = view;
				}
				
			}
		}
		
		Enumeration keys = dockMap.keys();
		while(keys.hasMoreElements()) {
			JPanel p = (JPanel) keys.nextElement();
			int [] weights = (int [])dockMap.get(p);
			JDockPanel docker = findParentDock(p);
			RowLayoutConstraints constraints = ((RowLayoutManager) 
					docker.getParent().getLayout()).getConstraints(docker);
			// The row weight goes to the view's JDockPanel constraint, and the column weight to
			// its JDockablePanel. Each is re-registered with its parent's RowLayoutManager so the
			// new weight takes effect.
			constraints.weight = weights[0];
			((RowLayoutManager) docker.getParent().getLayout())
				.addLayoutComponent(docker, constraints);
			JDockablePanel li = findParentDockable(p);
			constraints = ((RowLayoutManager)li.getParent().getLayout()).getConstraints(li);
			constraints.weight = weights[1];
			((RowLayoutManager)li.getParent().getLayout()).addLayoutComponent(li, constraints);
			
		}	
		
		
		// In this branch a non-static route's schedule is started here.
		if (!route.isStatic()) {
			route.getSchedule().start();
		}
		panel.addedTest(route);
		
	}else {
  	Class [] panes;
  	// Without a views setting, the free edition gets two view classes, analysis and graph, while
  	// other editions also get the map view.
  	if (Boot.isFreeEdition()) {
  		panes = new Class[] {
				TraceRouteAnalysisPane$View.class,
				TraceRouteGraphPanel$View.class
		};
  	} else {
  	panes=new Class[] {
				TraceRouteAnalysisPane$View.class,
				TraceRouteMapPanel.View.class,
				TraceRouteGraphPanel$View.class
		};
  	}
  	panel.addTest(route,panes);
	}
	showPanel(panel);
   	}

	/**
	 * Searches upward from c's parent, never c itself, and returns null at the top of the tree.
	 */
	private JDockablePanel findParentDockable(Component c) {
		do {
			c = c.getParent();
			if (c == null) return (null);
		} while (!(c instanceof JDockablePanel));
		return ((JDockablePanel) c);
	}
	
	/**
	 * Same upward search as findParentDockable, stopping at the first JDockPanel.
	 */
	private JDockPanel findParentDock(Component c) {
		do {
			c = c.getParent();
			if (c == null) return (null);
		} while (!(c instanceof JDockPanel));
		return ((JDockPanel) c);
	}
	
	/**
	 * With no selected tab an error dialog is shown. Otherwise this panel is the Printable, and
	 * print runs only if the user confirms the dialog.
	 */
	public void printPanel() {
		if (tabsPanel.getSelectedTab()==null) JOptionPane.showMessageDialog(Boot.mainFrame(),ResourceStrings.getString("AppPanel#21"),
			Boot.productName(),JOptionPane.ERROR_MESSAGE);
		else {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(this);
			// A PrinterException is swallowed, so a failed print gives no message.
			if (job.printDialog()) {
				try {
					job.print();
				} catch (PrinterException ex) {
				}
			}
		}
	}
   
	/**
	 * Opens the test-view popup for the current target, with the agent resolved as in
	 * startTraceRoute.
	 */
	private void showTestViewPopup() {
		String from = null;
		if (agentComboBox.getSelectedIndex() > 0) {
			from = ((MyListItem)agentComboBox.getSelectedItem()).arg;
			if("*".equals(from)) {
				from = null;
			}
		}
		UHL u= new UHL(protocolComboBox.getSelectedItem().toString(),
				hostComboBox.getEditor().getItem().toString().trim(), 
				portComboBox.getSelectedItem().toString(), true);
		// The popup is anchored just below the options button, at x 0 and y equal to the button's
		// height.
		TestViewPopup.show(null, null, new String [] {u.getHost(), u.getProtocol(), u.getPort() + "", from}, optionsButton ,new Point(0, optionsButton.getSize().height));
	}

	/**
	 * Legacy AWT dispatch. Button branches need the "CLICKED" argument, except the options button,
	 * which reacts to any argument. Every event is still passed on to super.action.
	 */
	@Override
	public boolean action(Event evt, Object arg) {
		// Start applies the same gate and validation as pressing Enter in the host field, except
		// that the free edition skips the upgrade dialog.
		if (evt.target == startButton && "CLICKED".equals(arg)) {
			if (Boot.isTrial() && !Boot.isFreeEdition()) {
				Boot.showUpgradeDialog();
			}else if (isHostValid()) {
				startTraceRoute();
				addRecentHost();
			}else {
				showInvalidHostMessage();
			}
		} else if (evt.target == searchButton && "CLICKED".equals(arg)) {
	        HistorySearchPane.showDialog();
		} else if (evt.target == graphButton && "CLICKED".equals(arg)) {
			// The graph button gates on trial alone, then runs a PingPlotTest for a valid host.
			if (Boot.isTrial()) {
				Boot.showUpgradeDialog();
			}else if (isHostValid()) {
				runDescriptorTest();
				addRecentHost();
			}else {
				showInvalidHostMessage();
			}
		}else if (evt.target == optionsButton) {
			showTestViewPopup();
		}else if (evt.target == serverConfigButton && "CLICKED".equals(arg)) {
			openServerConfig();
		}else if (evt.target == serverViewButton && "CLICKED".equals(arg)) {
			openServerView();
		}else if (evt.target instanceof RibbonPanel && "VALIDATE".equals(arg)) {
			// A ribbon panel asking for "VALIDATE" gets this panel relaid out.
			validate();
		} else if (evt.target == Boot.getRouteMapper()) {
			// An event from the route mapper starts the purchase flow.
			purchaseLicense();
		} else if (evt.target instanceof DatabaseUpdater2) {
			// The database updater's events only refresh the banner.
			showLicenseMessages();
		}
		
		
		return super.action(evt, arg);
	}

	/**
	 * Needs the auto web server and feature 13 before its dialog opens.
	 */
	private void openServerConfig() {
			AutoWebServer server = Boot.getAutoWebServer();		
			if (server !=  null) {
				// The dialog opens only when the feature request is granted.
				if (Boot.requestFeatureUpgrade(13))  {
					server.showDialog(Boot.mainFrame());
				}
			}
	}

	private void openServerView() {
		AutoWebServer server = Boot.getAutoWebServer();		
		if (server !=  null) {
			if (Boot.requestFeatureUpgrade(13))  {
				Boot.openUrl2(server.getUrl());
			}
		}
	}

	/**
	 * Rebuilds the banner and toolbar for the new edition. The server ribbon is visible only for
	 * editions 2 and 5.
	 */
	public void onEditionChanged() {
		showLicenseMessages();
		updateToolbarForEdition();
		int e = Boot.edition();
		if ((e == 2) || (e == 5)) {
			serverPanel.setVisible(true);
		}else {
			serverPanel.setVisible(false);
		}
	}




/**
 * Editions 2 and 5 show every target field and button. Other editions hide agent, port and
 * protocol, and decide search, options and graph visibility by feature or edition checks.
 */
private void updateToolbarForEdition() {
	int e = Boot.edition();
	if ((e == 2) || (e == 5)) {
		SwingUtilities.invokeLater(new AppPanelClosure17(this));
		agentComboBox.setVisible(true);
		portComboBox.setVisible(true);
		protocolComboBox.setVisible(true);
		portLabel.setVisible(true);
		protocolLabel.setVisible(true);
		optionsButton.setVisible(true);
		searchButton.setVisible(true);
		
	} else {
			// A different closure is queued for these editions than for editions 2 and 5.
			SwingUtilities.invokeLater(new AppPanelClosure18(this));
			agentComboBox.setVisible(false);
			portComboBox.setVisible(false);
			protocolComboBox.setVisible(false);
			portLabel.setVisible(false);
			protocolLabel.setVisible(false);
			if (!Boot.isFeatureAvailable(18)) {
				searchButton.setVisible(false);
			} else {
				searchButton.setVisible(true);
			}
			if (!Boot.isFreeEdition() && Boot.edition() != 1) {
				optionsButton.setVisible(true);
			} else {
				optionsButton.setVisible(false);
			}
			if (!Boot.isFeatureAvailable(7)) {
				graphButton.setVisible(false);
			} else {
				graphButton.setVisible(true);
			}
			// With the agent combo hidden, the selection goes back to the default entry, so later
			// tests run with FROM null.
			agentComboBox.setSelectedIndex(0);	
		}
	}

	/**
	 * Runs when the route mapper fires an event. It checks for updates, then runs the same
	 * purchase and license flow as startup.
	 */
	private void purchaseLicense() {
		UpdateChecker.checkForUpdate();
		if (Boot.checkLicense()) {
			Boot.openUrl2(ResourceStrings.getString("urlPurchase"));
			Boot.enterLicense();
			// The application exits if the build is still a trial after license entry.
			if (Boot.isTrial()) {
				Boot.exit();
			}
		}
		// Rebuilds the banner so it reflects any license change made above.
		showLicenseMessages();
	}
}
