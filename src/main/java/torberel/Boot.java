/*
 * Serves as the application's static hub: it is the program entry point, runs the startup
 * sequence, decides which edition and features are active from the licence, lays out the install
 * and save directories, and supplies file, image, window and process helpers. main hands over to
 * handleArgs, which runs service install/uninstall flags, then ensureDataDirs, initLicensing and
 * reloadData, and builds the frame and panel only when not headless. Most of the state is shared
 * static fields: the LicenseManager, an edition value cached for an hour, a cached save directory
 * and build number, and the objects built in initLicensing. Call order matters: readVersionFile
 * sets the free flag at class load, setServiceMode must come before the first saveDir() call, and
 * initLicensing must run before anything that reads the licence.
 */
package torberel;

import com.pelvetro.crypt.FileSignature;
import com.pelvetro.hotlinks.HotlinksLoader;
import com.pelvetro.io.FileUtil;
import com.pelvetro.io.JpegEncoder;
import com.pelvetro.license.FeatureTrial;
import com.pelvetro.license.LicenseManager;
import com.pelvetro.license.LiveUpdater;
import com.pelvetro.license.SignedLicenseKey;
import com.pelvetro.sun.awt.LogConsoleFrame;
import com.pelvetro.sun.awt.MessageListener;
import com.pelvetro.sun.awt.RibbonPanel;
import com.pelvetro.sun.awt.RibbonPanel2;
import com.pelvetro.util.ParameterMap;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.PlatformInfo;
import com.pelvetro.util.ProcessWatcher;
import com.pelvetro.util.TextCallback;

import comx.visualware.win32.Win32;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkListener;

import torberel.dbupdate.DatabaseUpdater;

/**
 * The one Boot object, made in initLicensing, is handed to the log console; it handles console
 * command text in onPrimaryText, opens paths from onSecondaryText and onMessage, and everything
 * else in the class is static.
 */
public class Boot implements TextCallback, MessageListener {
	
	/**
	 * Edition codes are not ranked by value (EDITION_FREE is 100); their rank comes from their
	 * position in editionCodes.
	 */
	public static final int EDITION_FREE=100;
	public static final int EDITION_1=1;
	public static final int EDITION_7=7;	
	public static final int EDITION_2=2;	
	public static final int EDITION_5=5;	

	/**
	 * The order here sets the column order of featureMatrix and the rank edition() uses when it
	 * looks for a higher edition on trial: index 0 is the free edition and index 4 is EDITION_5,
	 * the highest.
	 */
	private static final int[] editionCodes=new int[]{
		EDITION_FREE, 
		EDITION_1, 
		EDITION_7, 
		EDITION_2, 
		EDITION_5
	};

	/**
	 * Feature numbers start at 1; featureMatrix and featureNames are indexed with feature-1, so
	 * FEATURE_1 is row 0, and featureNames has entries only for features 1 to 22.
	 */
	public static final int FEATURE_1=1;
	public static final int FEATURE_2=2;
	public static final int FEATURE_3=3;
	public static final int FEATURE_4=4;
	public static final int FEATURE_5=5;
	public static final int FEATURE_6=6;
	public static final int FEATURE_7=7;
	public static final int FEATURE_8=8;	
	public static final int FEATURE_9=9;
	public static final int FEATURE_10=10;
	public static final int FEATURE_11=11;
	public static final int FEATURE_12=12;
	public static final int FEATURE_13=13;	
	public static final int FEATURE_14=14;
	public static final int FEATURE_15=15;
	public static final int FEATURE_16=16;
	public static final int FEATURE_17=17;
	public static final int FEATURE_18=18;	
	public static final int FEATURE_19=19;
	public static final int FEATURE_20=20;
	public static final int FEATURE_21=21;
	public static final int FEATURE_22=22;
	public static final int FEATURE_23=23;	
	public static final int FEATURE_24=24;
	
	/**
	 * Used as the Windows service key in every NT.svc* call, so installing, querying, running and
	 * removing all refer to the same service.
	 */
	public static final String SERVICE_NAME="TorbeRel Server";
	
	public static final String ACTION_ENTER_LICENSE="ENTER_LICENSE";
	public static final String ACTION_OPEN_UPDATES_DIALOG="OPEN_UPDATES_DIALOG";
	
	//-------------------------------------------------------------------------------------------

	/**
	 * Beta version
	 */
	private static boolean betaFlag=false;

	/**
	 * Build number cache
	 */
	private static int buildCache=-1;

	/**
	 * Set on the first call to showFirewallHelp, so that dialog appears at most once per process.
	 */
	private static boolean firewallWarned=false;

	//-------------------------------------------------------------------------------------------

	/**
	 * Colours
	 */
	public static final Color COLOR_NOTE=new Color(255,255,225);
	/**
	 * The accent colour is also exposed as infoIconColor further down.
	 */
	public static final Color COLOR_ACCENT=new Color(254,173,0);
	public static final Color COLOR_BACKGROUND=new Color(230,230,245);
	public static final Color COLOR_GRAY=new Color(150,150,150);	
	//Names the panels and dialogs use for these colours
	public static final Color backgroundColor=COLOR_BACKGROUND, backgroundColour=COLOR_BACKGROUND, BACKGROUND_COLOR=COLOR_BACKGROUND,
		BACKGROUND_COLOUR=COLOR_BACKGROUND, dialogBackground=COLOR_BACKGROUND, panelBackground=COLOR_BACKGROUND, panelColor=COLOR_BACKGROUND;
	/**
	 * Each alias below refers to the same Color object as COLOR_NOTE; the border aliases use
	 * COLOR_GRAY in the same way.
	 */
	public static final Color NOTE_BACKGROUND_COLOR=COLOR_NOTE, helpBackground=COLOR_NOTE, infoBackground=COLOR_NOTE,
		infoBackgroundColour=COLOR_NOTE, infoPanelBackground=COLOR_NOTE, infoColor=COLOR_NOTE;
	public static final Color NOTE_BORDER_COLOR=COLOR_GRAY, helpBorder=COLOR_GRAY, infoBorder=COLOR_GRAY,
		infoBorderColour=COLOR_GRAY, infoPanelBorder=COLOR_GRAY, panelBorder=COLOR_GRAY;
	public static final Color cachedHopColor=COLOR_GRAY, infoIconColor=COLOR_ACCENT;

	//-------------------------------------------------------------------------------------------

	private static boolean freeFlag=false;

	/**
	 * Null until initLicensing; isTrial, edition, trialUsed and the seat methods dereference it,
	 * so none of them may be called earlier.
	 */
	private static LicenseManager licenseManager;
	/**
	 * The LiveUpdater built in handleArgs after the frame exists, with rootComponent() as its
	 * parent; getRouteMapper returns it.
	 */
	private static LiveUpdater routeMapper;
	/**
	 * Created on first use by the synchronized getLanguageLoader, so at most one exists.
	 */
	private static LanguageLoader languageLoader=null;
	/**
	 * Built in initLicensing from the app code, edition, build, version, licence install time and
	 * trial state; refreshUi asks it to refresh.
	 */
	private static HotlinksLoader serverRunner;

	/**
	 * The sole Boot object; null until initLicensing.
	 */
	private static Boot instance=null;
	/**
	 * Stays null when headless, so callers that show dialogs pass a null parent in service mode.
	 */
	private static MainFrame mainFrame=null;
	/**
	 * Package-visible and set by handleArgs only in interactive mode; mainPanel() returns it.
	 */
	static LicensedTestPanel mainPanel=null;

	/**
	 * The log console window; showMainWindow centres it over the main frame before showing it.
	 */
	private static LogConsoleFrame trayPopup=null;

	/**
	 * These five objects are created at the end of initLicensing; reloadData checks each of them
	 * for null, so it can also run before they exist.
	 */
	private static AutoWebServer scheduler=null;
	private static SettingsStore settingsStore=null;
	private static Database database=null;
	private static AgentRegistry reportManager=null;
	private static FixedAgentList imageCache=null;

	/**
	 * cachedEdition is -1 until edition() first computes it; editionCheckedUntil of 0 forces a
	 * recompute on the next call, and refreshViews sets it back to 0.
	 */
	private static int cachedEdition=-1;
	private static long editionCheckedUntil=0;
	
	//-------------------------------------------------------------------------------------------
	
	/**
	 * Feature names, indexed by feature number - 1
	 */
	public static final String[] featureNames=new String[]{
		"Route map",							//1
		"OmniPath tracing",						//2
		"Tracing using TCP",					//3
		"Network scanning",						//4
		"Custom maps",							//5
		"Route graph",							//6
		"Ping plotting",						//7
		"Port testing",							//8
		"No-login server",						//9
		"Verbose analysis",						//10
		"NetVu",								//11
		"Traceroute comparison",				//12
		"TorbeRel server",					//13
		"AutoTime agents",						//14
		"OnDemand agents",						//15
		"Trace-to-anywhere server",				//16
		"Geolocation",							//17
		"Trace history",						//18
		"Unaudited server",						//19
		"DNS analysis",							//20
		"Traceroute table",						//21
		"Professional server"					//22
	};
	
	/**
	 * Features (rows, feature number - 1) by edition (columns, in editionCodes order)
	 */
	private static boolean[][] featureMatrix=new boolean[][]{
		//				FREE		ED1			ED7			ED2			ED5
		new boolean[]{	false,		true,		true,		true,		true},		//1 Route map
		new boolean[]{	false,		false,		false,		true,		true},		//2 OmniPath tracing
		new boolean[]{	false,		false,		false,		true,		true},		//3 Tracing using TCP
		new boolean[]{	false,		false,		true,		true,		true},		//4 Network scanning
		new boolean[]{	false,		false,		false,		true,		true},		//5 Custom maps
		new boolean[]{	true,		true,		true,		true,		true},		//6 Route graph
		new boolean[]{	false,		true,		true,		true,		true},		//7 Ping plotting
		new boolean[]{	false,		true,		true,		true,		true},		//8 Port testing
		new boolean[]{	false,		false,		false,		false,		false},		//9 No-login server
		new boolean[]{	false,		true,		true,		true,		true},		//10 Verbose analysis
		new boolean[]{	false,		false,		false,		true,		true},		//11 NetVu
		new boolean[]{	false,		false,		false,		true,		true},		//12 Traceroute comparison
		new boolean[]{	false,		false,		false,		true,		true},		//13 TorbeRel server
		new boolean[]{	false,		false,		false,		false,		false},		//14 AutoTime agents
		new boolean[]{	false,		false,		false,		false,		true},		//15 OnDemand agents
		new boolean[]{	false,		false,		false,		true,		true},		//16 Trace-to-anywhere server
		new boolean[]{	false,		true,		true,		true,		true},		//17 Geolocation
		new boolean[]{	false,		false,		true,		true,		true},		//18 Trace history
		new boolean[]{	false,		false,		false,		false,		false},		//19 Unaudited server
		new boolean[]{	false,		false,		true,		true,		true},		//20 DNS analysis
		new boolean[]{	false,		true,		true,		true,		true},		//21 Traceroute table
		new boolean[]{	false,		false,		false,		false,		false},		//22 Professional server
		new boolean[]{	false,		false,		true,		true,		true},		//23
		new boolean[]{	false,		false,		true,		true,		true}		//24
	};
	
	//-------------------------------------------------------------------------------------------
	
	/**
	 * "Service mode" is a synonym for "headless mode".
	 */
	private static boolean serviceMode=false;
	
	static {
		// Runs at class load, before main, so isFreeEdition() already reflects the version file
		// when main makes its first check.
		readVersionFile();
	}

	//-------------------------------------------------------------------------------------------

	public static String formatDecimal(double d) {
		// Formats with no grouping separators, as many fraction digits as needed and no trailing
		// zeros, using the default locale's symbols: 1234.50 gives "1234.5" and 2.0 gives "2".
		DecimalFormat df=new DecimalFormat();
		df.setGroupingUsed(false);
		df.setMaximumFractionDigits(Integer.MAX_VALUE);
		df.setMinimumFractionDigits(0);

		return df.format(d);
	}
		
	//-------------------------------------------------------------------------------------------

	public static void main(final String args[]) {

		//If installed as a Windows service, run the service instead and quit
		if (!isFreeEdition() && PlatformInfo.isWindows() &&
			NT.svcStatus(SERVICE_NAME)!=0) {
			// A nonzero status means the service is registered; if svcRun reports success the
			// process exits with 0, otherwise startup continues as a normal application.
			if (NT.svcRun(SERVICE_NAME)) {
				System.exit(0);
				return;
			}
		}
		
		handleArgs(args);
	}

	/**
	 * Handles command-line flags first, then runs startup in a fixed order: data directories,
	 * licensing, data load, then the frame and panel when interactive. Flags are skipped in
	 * service mode. "/install", "/uninstall", "-install" and "-uninstall" all end the process, so
	 * nothing after them runs; the service flags apply only on Windows and not in the free
	 * edition. Any other first argument is later read as a host to trace.
	 */
	public static void handleArgs(final String args[]) {
		//Install or remove the service with "-install" / "-uninstall" command-line arguments 
		if (!isService() && args!=null && args.length>0) {
			for (int n=0; n<args.length; n++) {
				// offerToRun always calls System.exit, so arguments after "/install" are never
				// looked at.
				if (args[n]!=null && args[n].equals("/install")) {
					offerToRun();
				}
				else  if (args[n]!=null && args[n].equals("/uninstall")) {
					// Exits with status 0 and does nothing else.
					System.exit(0);
				}
				else if (!isFreeEdition() && PlatformInfo.isWindows()) {
					if (args[n]!=null && args[n].equals("-install")) {
						setSystemLookAndFeel();
						String error=serviceInstallOrRemove(true);
						String result;
						if (error==null) {
							result="Service installed";
							//Write save dir for the service to read
							try {
								// saveDir() reads this "saveDir" key back when running as a
								// service, so the service uses the save directory computed here
								// for the installing user.
								String saveDir=saveDir();
								Properties props=new Properties();
								props.put("saveDir",saveDir);
								FileOutputStream fos=
									new FileOutputStream(new File(appDir(),"settings.ini").toString());
								props.save(fos,null);
								fos.close();
							}
							catch (Exception e) {
								e.printStackTrace();
								result="Problem installing service - couldn't write environment settings.";
							}
						}
						else
							result=error;
						JOptionPane.showMessageDialog(null,result,Boot.productName(),JOptionPane.INFORMATION_MESSAGE);
						// Exit status is 0 when the service call returned no error and 1
						// otherwise.
						System.exit(error==null ? 0 : 1);
					}
					else if (args[n]!=null && args[n].equals("-uninstall") && PlatformInfo.isWindows()) {
						setSystemLookAndFeel();
						String error=serviceInstallOrRemove(false);
						String result;
						if (error==null) 
							result="Service uninstalled";
						else
							result=error;
						JOptionPane.showMessageDialog(null,result,Boot.productName(),JOptionPane.INFORMATION_MESSAGE);
						System.exit(error==null ? 0 : 1);
					}
				}
			}
		}

		// Runs before initLicensing so that legacy key files copied into the save directory are in
		// place before the LicenseManager is created on that directory.
		ensureDataDirs();

		// reloadData runs after this so the agent registry, agent list and web server it refreshes
		// already exist.
		initLicensing();

		reloadData();

		//Create app frame
		MainFrame appFrame=null;
		if (isInteractive()) {
			// The frame and panel are created only in interactive mode; in service mode mainFrame
			// and mainPanel stay null.
			appFrame=new MainFrame();
			mainFrame=appFrame;

			//Set content pane
			LicensedTestPanel mainPanel=new LicensedTestPanel();
			Boot.mainPanel=mainPanel;
			UiUtil.addComponent(appFrame.getContentPane(),mainPanel,0,0,"x1y1f3");
		}

		// LiveUpdater needs a component parent; rootComponent() gives a stand-alone
		// ActionComponent when there is no panel.
		routeMapper=new LiveUpdater(rootComponent(),licenseManager());

		//Restore frame size and position	
		if (isInteractive()) {
			Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
			Dimension dim=Settings.getAppFrameSize(); 
			// The saved size is used as is only if it is smaller than the screen in both
			// directions; otherwise each side is capped at 90% of the screen. Example: a 1920x1080
			// screen and a saved 2000x900 give width min(1728,2000)=1728 and height
			// min(972,900)=900.
			if (dim.width<screenSize.width && dim.height<screenSize.height) {
				appFrame.setSize(dim.width,dim.height);
			}
			else {
				appFrame.setSize(
					Math.min((int)(0.9*screenSize.width),dim.width),
					Math.min((int)(0.9*screenSize.height),dim.height)
				);
			}
			Boot.centerWindow(appFrame);
		}
		
		// Runs in both modes, before the headless return below.
		refreshUi();
		
		//Show frame unless headless (ie server)
		if (!isInteractive()) {
			return;
		}
		appFrame.setVisible(true);

		boolean doStartupRoute=true;
		if (args.length>0) {
			String host;
			try {
				host=new URL(args[0]).getHost();
			}
			catch (Exception e) {
				host=args[0];
			}
			SwingUtilities.invokeLater(new CommandRunnable(host));
			doStartupRoute=false;
		}
		//Maximize frame
		else if (Settings.isMaximized())		
			appFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);

		// The startup route runs only when no host was given on the command line.
		if (doStartupRoute) { 
			mainPanel().runStartupRoute();
		}
	}

	/**
	 * Returns the main panel when interactive, otherwise a new ActionComponent, so callers always
	 * get a non-null parent in headless mode.
	 */
	private static Component rootComponent() {
		Component parent;
		if (!isInteractive()) {
			parent=new ActionComponent();
		}
		else
			parent=Boot.mainPanel();
		return parent;
	}

	/**
	 * Returns null on success, otherwise a message for the user. Status codes are read as 0 = not
	 * installed, 1 = installed, and anything else as running. The service command line is the exe
	 * path in double quotes, so paths with spaces stay one argument.
	 */
	private static String serviceInstallOrRemove(boolean install) {
		String exePath=Boot.exePath();
		String result=null;

		int status=NT.svcStatus(SERVICE_NAME);
		if (install) {
			if (status==0) {
				//Install
				result=
					NT.svcInstall(
						SERVICE_NAME,
						vendorName()+" "+SERVICE_NAME,
						'"'+exePath+'"',
						true
					);
				System.out.println(
					"svcInstall("+SERVICE_NAME+")='"+(result!=null ? result : "OK")+"'"
				);
				// The description is set whether or not the install call returned an error.
				NT.svcSetDescription(SERVICE_NAME,"TorbeRel Internet IP address tracking and performance service");
				if (result!=null) {
					result="Problem installing as service '"+result+"'.";
				}
			}
			else {
				result=productName()+" is already installed as a service.";
			}
		}
		else {
			// Only status 1 is removed; status 0 reports nothing to remove and any other status is
			// treated as running.
			if (status==1) {
				//Uninstall
				result=NT.svcUninstall(SERVICE_NAME);
				System.out.println(
					"svcUninstall("+SERVICE_NAME+")='"+(result!=null ? result : "OK")+"'"
				);
				if (result!=null) {
					result="Problem uninstalling as service '"+result+"'.";
				}
			}
			else if (status==0) {
				result="Nothing to uninstall - "+productName()+" is not installed as a service on this system.";
			}
			else {
				result="Cannot uninstall "+productName()+" as a service because it is currently running. Please shutdown any running instances of "+productName()+".";
			}
		}
		
		return result;
	}
	
	/**
	 * serverRunner is only set in initLicensing, so this must not be called before licensing has
	 * been initialised.
	 */
	public static void refreshUi() {
		serverRunner().refresh();		
		refreshViews();
	}
	
	//-------------------------------------------------------------------------------------------

	/**
	 * Lets the user upgrade the app.
	 */
	public static void showUpgradeDialog() {	
		// The message text depends on whether a trial is running, but the three buttons are the
		// same either way.
		String purchaseCaption=ResourceStrings.getString("AppPanel#9");
		String enterCaption=ResourceStrings.getString("AppPanel#10");
		String cancelCaption=ResourceStrings.getString("IDCANCEL");
		Object[] options=new Object[]{
			purchaseCaption, enterCaption, cancelCaption
		};
		String message;
		if (Boot.isTrial()) {
			message=ResourceStrings.getString("AppPanel#11");
		}
		else {
			message=ResourceStrings.getString("AppPanel#38");
		}
		int result=JOptionPane.showOptionDialog(
			Boot.mainFrame(),
			message,
			productName(),
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null, options, cancelCaption
		);
		// With custom options, showOptionDialog returns the index of the chosen button: 0
		// (YES_OPTION) is purchase and 1 (NO_OPTION) is enter key; cancel or closing the dialog
		// does nothing.
		if (result==JOptionPane.YES_OPTION) {
			openUrl2(
				ResourceStrings.getString("urlPurchase")
			);
		}
		else if (result==JOptionPane.NO_OPTION) {
			//Enter a valid product key
			Boot.enterLicense();
		}
	}

	//-------------------------------------------------------------------------------------------

	public static void setServiceMode(boolean service) {
		// Must be called before the first saveDir() call, since saveDir caches its first result
		// and chooses how to find it by isService().
		serviceMode=service;
	}
	
	//-------------------------------------------------------------------------------------------

	public static String buildUpgradeUrl(int targetEdition, String featureName) {
		// Fills the "urlUpgradeEdition" template in order: a fixed first value, current edition,
		// target edition, feature name, trial flag ("1" only for a trial that is not the free
		// edition), and "&ky=<key>" when a key exists, else "".
		String key=licenseManager==null ? null : licenseManager.getKeyString();
		return
			ResourceStrings.getFormatted(
				"urlUpgradeEdition",
				new String[]{
					"11",
					Integer.toString(Boot.edition()),
					Integer.toString(targetEdition),
					featureName,
					(Boot.isTrial() && !Boot.isFreeEdition()) ? "1" : "0",
					key!=null ? "&ky="+key : ""
				}
			);
	}

	//-------------------------------------------------------------------------------------------

	public static Date buildExpiryDate() {
		// Parsed with the deprecated Date(String) constructor, so the time is read in the JVM's
		// default time zone.
		return new Date("21-Feb-2011 12:00");
	}
	
	/**
	 * The full path to the executable module
	 */
	public static String exePath() {
		// Falls back to a bare file name when the exe-path system property is not set, so the
		// result may be relative to the current directory.
		String exePath=System.getProperty("jexepack.exe");
		if (exePath==null) {
			exePath="Torberel.exe";
		}
		return exePath;
	}
	
	/**
	 * The directory in which the application is installed
	 */
	public static String appDir() {
		// On Mac the library path stands in for the install directory; elsewhere it is the folder
		// holding the executable, or "." when the exe-path property is missing.
		String exePath=System.getProperty("jexepack.exe");
		
		if (PlatformInfo.isMac())
			return System.getProperty("java.library.path");
		else
			return (exePath!=null ? (new File((new File(exePath)).getParent())).toString() : (new File(".")).toString());
	}
	
	public static String exeDir() {
		// Helper programs such as the opener scripts used by openWithShell are looked up here.
		return (new File(appDir(),"exe")).toString();
	}
	
	/**
	 * The resource directory
	 */
	public static String resourceDir() {
		// Same rules as appDir but using the resource-directory property; readVersionFile reads
		// verinfo.kv from here.
		String exeDir=System.getProperty("jexepack.resdir");
		
		if (PlatformInfo.isMac())
			return System.getProperty("java.library.path");
		else		
			return (exeDir!=null ? (new File(exeDir)).toString() : (new File(".")).toString());
	}
	
	/**
	 * The directory for data files, under the save dir
	 */
	public static String dataDir() {
		// reloadData loads all lookup data from this folder, and syncDataFiles fills it from
		// appDir/data.
		return (new File(saveDir(),"data")).toString();
	}
	
	/**
	 * The user home directory, or on Mac the app's folder under Application Support
	 */
	public static String userHomeAppDir() {
		// On Mac the Application Support path is added, with a separator only if the home path
		// lacks a trailing one: "/Users/x" becomes "/Users/x/Library/Application
		// Support/TorbeRel".
		String userDir=System.getProperty("user.home");
		if (PlatformInfo.isMac()) {
			userDir+=(userDir.endsWith(FileUtil.SEPARATOR) ? "" : FileUtil.SEPARATOR)+"Library"+FileUtil.SEPARATOR+"Application Support"+FileUtil.SEPARATOR+productName();
		}
		return userDir;
	}
	
	/**
	 * Computed once by saveDir() and reused for the life of the process.
	 */
	private static String saveDirValue;
	
	/**
	 * Directory for all saved files. When running as a service, it is read from settings.ini in the app dir
	 * (falling back to the app dir), otherwise it is derived from the user home and current directory.
	 */
	public static String saveDir() {
		// The service branch reads the key written by the "-install" path of handleArgs; a missing
		// file or key falls back to appDir below.
		if (saveDirValue==null && isService()) {
			try {
				Properties env=new Properties();
				BufferedInputStream bis=
					FileUtil.buffered(
						new FileInputStream(new File(appDir(),"settings.ini").toString())
					);
					
				env.load(bis);
				bis.close();
				saveDirValue=env.getProperty("saveDir");
			}
			catch (Exception e) {
				System.out.println("Problem reading environment settings");
				e.printStackTrace();
			}
			if (saveDirValue==null)
				saveDirValue=appDir();
		}
		else if (saveDirValue==null) {
			// Interactive layout is <userHomeAppDir>/<product>/<last part of the current
			// directory>: with a working directory ending in "\TorbeRel" on Windows this gives
			// "<home>\TorbeRel\TorbeRel", so installs in different folders keep separate save
			// directories.
			File base=new File(userHomeAppDir());
			File dir1Base=new File(base,productName());
			String s=fileName(new File(System.getProperty("user.dir")));
			File dir2=new File(dir1Base,""+s);
			saveDirValue=dir2.toString();
		}
		return saveDirValue;
	}

	public static String traceDataDir() {
		return (new File(saveDir(),"tracedata")).toString();
	}

	/**
	 * All cache folders sit under the save directory, so they follow the service or interactive
	 * choice made by saveDir().
	 */
	public static String cacheDir() {
		return (new File(saveDir(),"cache")).toString();
	}
	
	public static String whoisCacheDir() {
		return (new File(cacheDir(),"whois")).toString();
	}
	
	public static String dnsCacheDir() {
		return (new File(cacheDir(),"dns")).toString();
	}
	
	public static String rdnsCacheDir() {
		return (new File(cacheDir(),"rdns")).toString();
	}

	public static String hopsCacheDir() {
		return (new File(cacheDir(),"hops")).toString();
	}

	public static String mapsCacheDir() {
		return (new File(cacheDir(),"maps")).toString();
	}

	public static String webUsersDir() {
		return (new File(saveDir(),"webusers")).toString();
	}
	
	/**
	 * Web and template folders sit under the install directory, not the save directory, so they
	 * are shared by the service and interactive runs.
	 */
	public static String wwwDir() {
		return (new File(appDir(),"www")).toString();
	}
	
	public static String templatesDir() {
		return (new File(wwwDir(),"templates")).toString();
	}
	
	public static String exampleTemplatesDir() {
		return (new File(wwwDir(),"example_templates")).toString();
	}
	
	
	/**
	 * Null in service mode, so callers check it before use.
	 */
	public static LicensedTestPanel mainPanel() {
		return mainPanel;
	}
	
	/**
	 * Builds "<product> - <edition>", adds the service suffix when headless and, for a trial,
	 * either an expiry text or the formatted usage, such as trialUsed 5 and trialLimit 30 passed
	 * into "boot#27".
	 */
	public static String windowTitleWithStatus() {
		String result=productName()+" - "+editionName();
		result+=isService() ? " (Running as service)" : "";
		if (Boot.isTrial()) {
			if (Boot.isTrialExpired()) {
				if (Boot.isTrial())
					result+=" - "+ResourceStrings.getString("boot#28");
				else
					result+=" - "+ResourceStrings.getString("boot#37");
			}
			else {
				result+=" - "+ResourceStrings.getFormatted(
					"boot#27",
					new String[]{Integer.toString(trialUsed()),Integer.toString(trialLimit())}
				);
			}
		}
		return result;
	}
	
	//-------------------------------------------------------------------------------------------

	private static void initLicensing() {
		//Set system look and feel
		setSystemLookAndFeel();
		
		//Create aaa folder
		(new File(saveDir(),"aaa")).mkdirs();
				
		//Initialise license manager
		licenseManager=new LicenseManager(
			new File(saveDir()),
			productName(), 
			"VR"+(freeFlag ? "F" : ""),
			versionCode()/10000,
			buildNumber()
		);
		// The HotlinksLoader arguments call edition() and isTrial(), which read the licence, so
		// this has to follow the LicenseManager creation; this is also where edition() first fills
		// its hour-long cache.
		serverRunner=new HotlinksLoader(Boot.appCode(), Boot.edition(), Boot.buildNumber(), Boot.versionCode(), licenseManager.getInstallTime(), Boot.isTrial(), null, false);

		// Both hook runners run after the LicenseManager and HotlinksLoader exist and before the
		// console and data objects are created.
		StartupHooks.run();
		StartupChecks.run();
		
		// The same Boot object is passed in two argument positions, matching its two roles as
		// TextCallback and MessageListener.
		instance=new Boot();
		trayPopup=new LogConsoleFrame(instance, consoleLogFile().toString(), saveDir(), instance);
		trayPopup.setLogging(true, true);

		// Created last; reloadData, called right after initLicensing in handleArgs, is what loads
		// their data.
		settingsStore=new SettingsStore();
		scheduler=new AutoWebServer();
		imageCache=new FixedAgentList();
		reportManager=new AgentRegistry();
		database=new Database();
		
		printStartupInfo();
	}
	
	private static void printStartupInfo() {
		System.out.println("----------------------------------");
		System.out.println();
		System.out.println(fullVersionLabel()+" - "+editionName()+(Boot.isTrial() ? (" - Trial "+trialUsed()+"/"+trialLimit()) : ""));
		System.out.println("Service="+isService());
		System.out.println("SaveDir="+saveDir());
		System.out.println("java.version="+System.getProperty("java.version"));
		System.out.println("java.library.path="+System.getProperty("java.library.path"));
		System.out.println("OS="+PlatformInfo.getOsName());
		System.out.println("OS.arch="+PlatformInfo.getArch());
		// Shown as the inverse of Win32.is64Bit.
		System.out.println("32-Bit="+!Win32.is64Bit);
		System.out.println();
	}

	/**
	 * Errors are ignored, leaving the default look and feel; it is called from several paths
	 * because the install and uninstall dialogs appear before initLicensing.
	 */
	private static void setSystemLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) {}
	}

	//-------------------------------------------------------------------------------------------

	public static boolean writeTextFile(String text, File file) {
		// Any exception, including a null file making file.toString() throw, is logged and turns
		// into false rather than being thrown.
		try {
			return FileUtil.writeString(file.toString(), text);
		}
		catch (Exception e) {
			System.out.println(
				"Error writing string to file ("+
				(file==null ? "file null" : file.toString())+
				" :"+e.toString()
			);
			return false;
		}		
	}

	/**
	 * Encodes at quality 90 into memory first, so nothing is written unless encoding completes;
	 * Errors such as out-of-memory are caught as well and also give false.
	 */
	public static boolean writeJpegFile(Image image, File file) {
		try {
			ByteArrayOutputStream stream=new ByteArrayOutputStream();
			JpegEncoder encoder=new JpegEncoder(image,90,stream);
			encoder.encode();
			return FileUtil.writeBytes(file.toString(), stream.toByteArray());
		}
		catch (Exception e) {
			System.out.println(
				"Error writing image to JPEG ("+
				(file==null ? "file null" : file.toString())+
				" :"+e.toString()
			);
		}
		catch (Error err) {
			System.out.println(
				"Error writing image to JPEG ("+
				(file==null ? "file null" : file.toString())+
				" :"+err.toString()
			);
		}		
		return false;
	}
	
	/**
	 * Tries "name.ext", then "name-0.ext" to "name-999.ext", then falls back to a timestamp
	 * suffix. Example: with report.txt and report-0.txt present, the first loop turn picks
	 * report-0 (exists), the second picks report-1, which is free and returned.
	 */
	public static File uniqueFile(String saveDir, String filenameWithoutExt, String extension) {
		int n=0;
		File file=new File(saveDir,filenameWithoutExt+"."+extension);
		while (file.exists() && n<1000) {
			file=new File(saveDir,filenameWithoutExt+"-"+n+"."+extension);
			n++;
		} 
		if (file.exists()) {
			file=new File(saveDir,filenameWithoutExt+"-"+(System.currentTimeMillis())+"."+extension);
		}
		return file;
	}
	
	/**
	 * Writes into the save directory and opens the new file with the system shell; returns null,
	 * without opening anything, if the write failed.
	 */
	public static File saveToUniqueFile(String fileBaseName, String extension, String fileContent) {
		File file=uniqueFile(saveDir(), fileBaseName, extension);
	
		boolean written=Boot.writeTextFile(fileContent, file);
		if (written) {
			Boot.openPath(file.toString());
			return file;
		}
		else
			return null;
	}
	
	//-------------------------------------------------------------------------------------------

	public static String appCode() {
		// Also used as the licence product code, with "F" appended for the free edition in
		// initLicensing.
		return "VR";
	}

	public static String productName() {
		return "TorbeRel";
	}
	
	public static String productAndVersion() {
		return productName()+" "+versionString();
	}
	
	/**
	 * Returns the product name, version and build
	 */
	public static String fullVersionLabel() {
		// The build part is left out when the build number is not positive, for example "TorbeRel
		// 14.1a build 37" versus "TorbeRel 14.1a".
		int buildNumber=buildNumber();
		String result=
			productName()+
			" "+
			versionString()+
			(buildNumber>0 ? (" build "+buildNumber) : "");
		return result;
	}
	
	/**
	 * The company producing the product
	 */
	public static String vendorName() {
		return "Examplesoft";
	}
	
	public static String versionString() {
		return formatVersion(versionCode(), betaFlag);
	}

	/**
	 * Example: 140203 gives 14, then (1402 % 100)=2, then 'a'+3='d', so "14.2d", or "14.2d+" for a
	 * beta; a dot revision of 0 shows as 'a'.
	 */
	public static String formatVersion(int versionCode, boolean isBeta) {
		//Version code is 10000*<Version>+100*<Revision>+<DotRevision>; the dot revision is shown as a letter
		return (versionCode/10000)+"."+((versionCode/100)%100)+
			((char)('a'+(versionCode%100)))+
			(isBeta ? "+" : "");
	}
	
	public static int majorVersion() {
		return versionCode()/10000;
	}
	
	/**
	 * Format is 10000*<Version>+100*<Revision>+<DotRevision>
	 */
	public static int versionCode() {
		return 140100;
	}

	public static int copyrightYear() {
		return 2019;
	}

	/**
	 * Build number, from the jexepack.build property or the build.dat file in the app dir, else 1
	 */
	public static int buildNumber() {
		
		// Looks first at the build system property, then at build.dat in the app directory, read
		// as one 4-byte big-endian int by DataInputStream, else uses 1; whichever value wins is
		// cached, so later calls skip the file.
		if (buildCache<0) {
			
			int build=-1;
			
			//Gets the TorbeRel build number from the jexepack.build system property
			try {build=Integer.parseInt(System.getProperty("jexepack.build"));} catch(Exception e) {};	
			
			//Or from build.dat file in app dir
			if (build<0) {
		
				DataInputStream dataIn=null;
				try {
					dataIn=new DataInputStream(new FileInputStream(new File(appDir(),"build.dat")));
					build=dataIn.readInt();				
				}
				catch (Exception e) {}
				finally {
					// dataIn is still null when the file could not be opened; the resulting
					// exception is swallowed here.
					try {dataIn.close();} catch(Exception e2) {};
				}
				
				//Nothing found - just set build to 1
				if (build<0)
					build=1;
			}
			
			//Save to cache
			buildCache=build;
		}
					
		return buildCache;					
	}
	
	//-------------------------------------------------------------------------------------------
	
	public static synchronized int edition() {
		//Check edition once per hour
		if (System.currentTimeMillis()>editionCheckedUntil) {
			// The next check time is set before the recompute, so the edition is worked out at
			// most once an hour (60*60000 ms) unless refreshViews zeroes editionCheckedUntil.
			editionCheckedUntil=System.currentTimeMillis()+60*60000;

			if (isTrial() || freeFlag) {
				// A trial or free install skips licence parsing: free always maps to EDITION_FREE,
				// a trial to the edition stored in Settings.
				cachedEdition=freeFlag ? EDITION_FREE : Settings.getAppTrialEdition();
			}
			else {
				//Get current edition
				int iCurrentEdition=Boot.readLicenseCount('E');
				// The key's 'E' field carries the licensed edition code; zero or a negative value
				// falls back to EDITION_1.
				if (iCurrentEdition<=0) {
					iCurrentEdition=EDITION_1;
				}

				//Get desired edition index
				int iCurrentIndex=editionIndex(iCurrentEdition);
				
				//Try each higher editions on featuretrial
				int iTrialEdition=-1;
				// Scans from the highest edition down to just above the licensed one, and the
				// first edition whose trial has been started and still has days left wins.
				// Example: licensed EDITION_1 (index 1) with an active "triale2" trial checks
				// EDITION_5 first, then finds EDITION_2. A code missing from editionCodes gives
				// index -1, so every edition, including index 0, is checked.
				for (int iEdition=editionCodes.length-1; iEdition>=0 && iEdition>iCurrentIndex; iEdition--) {
					FeatureTrial trial=
						new FeatureTrial(licenseManager, "triale"+editionCodes[iEdition],2);
					if (trial.isFeatureUsed() && trial.getRemainingDays()>0) {
						iTrialEdition=editionCodes[iEdition];
						break;
					}
				}
				
				//Save new edition
				int iOldEdition=cachedEdition;
				// Without an active higher trial the licensed edition is kept.
				cachedEdition=iTrialEdition==-1 ? iCurrentEdition : iTrialEdition;
				
				//Refresh UI if edition has changed
				if (cachedEdition!=iOldEdition && iOldEdition>0)
					refreshViews();
			}
		}
		
		return cachedEdition;
	}

	/**
	 * Returns the position in editionCodes, or -1 for an unknown code.
	 */
	private static int editionIndex(int edition)  {
		int iResult=-1;
		for (int n=0; n<editionCodes.length; n++) {
			if (editionCodes[n]==edition) {
				iResult=n;
				break;
			}
		}
		return iResult;
	}
	
	public static String editionName() {
		return editionName(edition());
	}
	
	/**
	 * Only EDITION_2 and EDITION_5 have their own image; every other edition uses the default.
	 */
	public static String editionImageName() {
		String imageName;
		switch (Boot.edition()) {
			case Boot.EDITION_2:
				imageName="srvebus.gif";
				break;
			case Boot.EDITION_5:
				imageName="srvespro.gif";
				break;
			default:
				imageName="enone.gif";
				break;
		}
		return imageName;
	}

	/**
	 * An unknown code, including -1, gives an empty name.
	 */
	public static String editionName(int edition) {
		String edName;
		switch (edition) {
			case EDITION_FREE:
				edName=ResourceStrings.getString("boot#22");
				break;
			case EDITION_7:
				edName=ResourceStrings.getString("boot#24");
				break;
			case EDITION_1:
				edName=ResourceStrings.getString("boot#23");
				break;
			case EDITION_2:
				edName=ResourceStrings.getString("boot#25");
				break;
			case EDITION_5:
				edName=ResourceStrings.getString("boot#26");
				break;
			default:
				edName="";
		}
		return edName;
	}
	
	/**
	 * Sits under the install directory, not the save directory.
	 */
	public static File userDir() {
		return new File(appDir(),"user");
	}
	
	//-------------------------------------------------------------------------------------------

	public static boolean requestFeatureUpgrade(int feature) {
		if (Boot.isFeatureAvailable(feature)) {
			return true;
		}
		else {
			//Get upgrade edition
			int edition=-1;
			// The first true column is the lowest edition in editionCodes order: FEATURE_4's row
			// [F,F,T,T,T] gives column 2, EDITION_7. A row with no true entry leaves -1, which
			// editionName shows as "".
			for (int n=0; n<featureMatrix[feature-1].length; n++) {
				if (featureMatrix[feature-1][n]) {
					edition=n;
					break;
				}
			}
			//Deal with hard-coded features
			String featureName="";
			// Features without a hard-coded name here get an empty feature name in the messages.
			if (feature==FEATURE_15)
				featureName=ResourceStrings.getString("boot#38");
			else if (feature==FEATURE_11)
				featureName=ResourceStrings.getStringWithArg("boot#39",netVuName());
			else if (feature==FEATURE_12)
				featureName=ResourceStrings.getString("boot#40");
			else if (feature==FEATURE_18)
				featureName=ResourceStrings.getString("boot#41");
			else if (feature==FEATURE_1)
				featureName=ResourceStrings.getString("boot#42");
			else if (feature==FEATURE_21)
				featureName=ResourceStrings.getString("boot#43");
			else if (feature==FEATURE_5)
				featureName=ResourceStrings.getString("boot#44");
			
			// Turns the column index into an edition code; -1 is left as is.
			if (edition<editionCodes.length && edition>=0)
				edition=editionCodes[edition];

			// In trial mode the first button switches the trial edition outright, with no purchase
			// step.
			if (Boot.isTrial()) {
				String purchaseStr=ResourceStrings.getString("boot#29");
				String cancelStr=ResourceStrings.getString("IDCANCEL");
				String[] options=new String[]{purchaseStr, cancelStr};
				int result=JOptionPane.showOptionDialog(
					Boot.mainFrame(),
					ResourceStrings.getFormatted(
						"boot#30",new String[]{
							featureName, Boot.editionName(edition), Boot.editionName()
						}
					),
					Boot.productName(),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, options, cancelStr
				);
				if (result==JOptionPane.YES_OPTION) {
					Boot.switchEdition(edition);
					return true;
				}
				else
					return false;
			}
			else {
				String currentEdition=Boot.editionName();
				String upgradeEdition=Boot.editionName(edition);
				//Offer trial if it is available
				if (isTrialAvailable(edition)) {
					String trialMsg=
						ResourceStrings.getFormatted(
							"boot#33",new String[]{
								featureName, upgradeEdition, currentEdition
							}
						);
					int result=JOptionPane.showConfirmDialog(
						Boot.mainFrame(),
						trialMsg, 
						Boot.productName(),									
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE
					);
					if (result==JOptionPane.YES_OPTION) {
						// activateTrial returns false when the trial was already used, in which
						// case the method falls through to return false.
						boolean okay=Boot.activateTrial(edition);
						if (okay) {
							String okMsg=
								ResourceStrings.getFormatted(
									"boot#34",new String[]{
										upgradeEdition,currentEdition
									}
								);
							JOptionPane.showMessageDialog(
								Boot.mainFrame(),
								okMsg,
								Boot.productName(),
								JOptionPane.PLAIN_MESSAGE
							);
							return true;
						}
					}
				}
				else {
					String purchaseStr=ResourceStrings.getString("boot#31");
					String cancelStr=ResourceStrings.getString("IDCANCEL");
					String[] options=new String[]{purchaseStr, cancelStr};
					String msg=ResourceStrings.getFormatted(
						"boot#32",new String[]{
							featureName, Boot.editionName(edition), Boot.editionName()
						}
					);
					int result=JOptionPane.showOptionDialog(
						Boot.mainFrame(),
						msg,
						Boot.productName(),
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null, options, cancelStr
					);
					if (result==JOptionPane.YES_OPTION) {
						// The upgrade URL uses the built-in English feature name rather than the
						// resource-string name shown in the dialog.
						Boot.openUrl2(
							Boot.buildUpgradeUrl(edition, Boot.featureNames[feature-1])
						);
					}
				}
				return false;
			}
		}
	}
		
	public static boolean isTrialAvailable(int edition) {
		// Trials are keyed by "triale" plus the edition code, such as "triale2", the same key
		// edition() and activateTrial use.
		FeatureTrial trial=new FeatureTrial(licenseManager, "triale"+edition,2);
		return trial.getRemainingDays()>0;
	}

	//-------------------------------------------------------------------------------------------

	private static int readLicenseCount(char flag) {
		// Parses the current key string on every call and returns the integer stored under the
		// given field letter.
		SignedLicenseKey key=new SignedLicenseKey(licenseManager.getKeyString());
		return key.getField(flag);
	}
	
	//-------------------------------------------------------------------------------------------

	public static int readSeatCount() {
		// A licence's 'R' field wins when positive; trials and keys without it fall back to 1 seat
		// for EDITION_5 and 0 for every other edition.
		if (!Boot.isTrial()) {
			int n=Boot.readLicenseCount('R');
			if (n>0)
				return n;
		}
		return defaultSeatCount();
	}
	
	private static int defaultSeatCount() {
		// Calls edition(), so it needs the LicenseManager to exist.
		return (edition()==EDITION_5) ? 1 : 0;
	}

	//-------------------------------------------------------------------------------------------

	public static synchronized void refreshAll() {
		// A lighter reload than reloadData: only place and geo data, then the panels. Being static
		// synchronized, it shares the Boot.class lock with reloadData, so the two never overlap.
		PlaceLookup.reload();
		GeoLocator2.loadDatabase();
		if (Boot.mainPanel()!=null)
			Boot.mainPanel().refreshAllPanels();
	}

	/**
	 * Loads every lookup table from the data directory, then refreshes the agent registry, fixed
	 * agent list and web-server config when they exist, and finally the panels; the console
	 * command "db.reboot" also calls this.
	 */
	public synchronized static void reloadData() {
		String dataDir=dataDir();
		System.out.println(new Date().toLocaleString()+": dataDir="+dataDir);		

		MapSpecRegistry.loadDefaults();
		CountryCodes.load(dataDir);
		IpRegionRegistry.loadFromDirectory(dataDir);
		NameResolver.loadCache();
		GeoDataLoader.load(dataDir);
		PlaceLookup.reload();
		HostGeoLookup.load(dataDir);
		GeoLocator.loadDatabase(dataDir);
		DomWhoisLookup.restart(dataDir);
		TimezoneOffset.loadTimezones(dataDir);
		GeoLocator2.loadDatabase();
		
		if (reportManager!=null) {
			reportManager.refresh();
		}
		if (imageCache!=null) {
			imageCache.load();
		}
		if (scheduler!=null) {
			scheduler.loadConfig();
		}
			
		if (Boot.mainPanel()!=null)
			Boot.mainPanel().refreshAllPanels();
	}

	//-------------------------------------------------------------------------------------------

	public static File consoleLogFile() {
		// Passed to the log console in initLicensing as its log file.
		return new File(saveDir(),"console.log");
	}
	
	//-------------------------------------------------------------------------------------------
		
	public static void switchEdition(int edition) {
		// Only a running trial can switch; licensed installs ignore the call. The new edition goes
		// to Settings, and refreshViews clears the edition cache so edition() reads it back.
		if (!isTrial())
			return; 
		//No change
		else if (edition==edition())
			return;
		//Switch!
		else {
			Settings.setAppTrialEdition(edition);			
			refreshViews();
		}
	}
	
	//-------------------------------------------------------------------------------------------

	public static boolean activateTrial(int edition) {
		// A trial can be started once: the first call records its use and refreshes the views, and
		// any later call returns false.
		FeatureTrial trial=new FeatureTrial(licenseManager, "triale"+edition,2);
		if (!trial.isFeatureUsed()) {
			trial.recordUse();
			refreshViews();
			return true;
		}
		else
			return false;
	}

	//-------------------------------------------------------------------------------------------

	public static void showMainWindow() {
		// Centres the console window on the main frame before showing it.
		positionRelativeTo(trayPopup, Boot.mainFrame());
		trayPopup.show();
	}
	
	//-------------------------------------------------------------------------------------------
	
	public void onPrimaryText(String text) {
		// Commands are matched by prefix, and the on/off value is judged only by a "true" ending:
		// "ping.debug=true" turns debugging on, while "ping.debug=false" or a bare "ping.debug"
		// turns it off.
		if (text.startsWith("ping.debug")) {
			if (text.endsWith("true")) {
				System.out.println("Ping debugging on");
				PingEngine.debug=true;
				PingServer.traceEnabled=true;
			}
			else {
				System.out.println("Ping debugging off");
				PingServer.traceEnabled=false;
				PingEngine.debug=false;
			}
		}
		else if (text.equals("printAppDim")) {
			if (Boot.mainFrame()==null) {
				System.out.println("ERROR");
			}
			else {
				Dimension dim=Boot.mainFrame().getSize();
				if (dim==null)
					System.out.println("'ERROR'");
				else
					System.out.println(dim.width+","+dim.height);
			}
		}
		else if (text.startsWith("TraceRouteGraphPanel.paint")) {
			// Same "true"-suffix rule as ping.debug.
			if (text.endsWith("true")) {
				System.out.println("TraceRouteGraphPanel painting on");
				RouteGraphPanel.paintEnabled=true;
			}
			else {
				System.out.println("TraceRouteGraphPanel painting off");
				RouteGraphPanel.paintEnabled=false;
			}
		}
		//Only checks the syntax of the value
		else if (text.startsWith("memorylogger.updatetime")) {
			// Accepts only a positive integer after '=': "memorylogger.updatetime=500" is silent,
			// while "=0" or "=abc" prints the format error; nothing is stored.
			boolean syntaxProblem=true;
			int i=text.indexOf("=");
			if (i!=-1) {
				String updateTimeStr=text.substring(i+1);
				int updateTime=-1;
				try {updateTime=Integer.parseInt(updateTimeStr);} catch(Exception e) {};
				if (updateTime>0) 
					syntaxProblem=false;
			}
			if (syntaxProblem)
				System.out.println("Format bad for command '"+text+"'");
		}
		else if (text.startsWith("db.reboot")) {
			System.out.println("Rebooting DB...");
			// Runs the full reload on the calling thread, so the command returns only after all
			// data is loaded.
			reloadData();
			System.out.println("Reboot complete");
		}
		else if (text.startsWith("pingGraph.ttl")) {
			boolean syntaxProblem=true;
			int i=text.indexOf("=");
			if (i!=-1) {
				String s=text.substring(i+1);
				int n=-1;
				try {n=Integer.parseInt(s);} catch(Exception e) {};
				// Accepts 0 to 255 inclusive, e.g. "pingGraph.ttl=64"; other values or a missing
				// '=' leave the override unchanged and print the format error.
				if (n>=0 && n<=255) {
					PingPlotTest.overrideTtl=n;
					System.out.println("Set ping graph TTL="+PingPlotTest.overrideTtl);
					syntaxProblem=false;
				}
			}
			if (syntaxProblem)
				System.out.println("Format bad for command '"+text+"'");
		}
		else {
			System.out.println("Unrecognised command '"+text+"'");
		}
	}
	
	public void onSecondaryText(String text) {
		// The text is opened as a file path or URL through the platform shell.
		openPath(text);
	}
	
	//-------------------------------------------------------------------------------------------
	
	public static void exit() {
		exit(0);
	}
	
	/**
	 * shutdown always runs; in service mode System.exit is skipped, so the process keeps running
	 * after shutdown.
	 */
	public static void exit(int exitCode) {
		shutdown();
		if (!isService())
			System.exit(exitCode);
	}
	
	/**
	 * Saves the panel layout and stops the web server when they exist, then cleans up files; also
	 * used on its own by exit().
	 */
	public static void shutdown() {
		System.out.println("Exiting...");
		if (mainPanel()!=null)
			mainPanel().saveLayout();
		if (scheduler!=null)
			scheduler.stop();

		ExitingFrame.cleanupFiles();
		
		System.out.println("Exited");
		System.out.println();
	}
	
	//-------------------------------------------------------------------------------------------

	public static void offerToRun() {
		// Exits with status 0 whatever the user answers.
		setSystemLookAndFeel();
		if (JOptionPane.showConfirmDialog(
			null,
			"Would you like to run "+productName()+" now?",
			productName(),
			JOptionPane.YES_NO_OPTION
		)==JOptionPane.YES_OPTION) {
			Win32.shellOpen(Boot.exePath());
		}
		System.exit(0);
	}
	
	//-------------------------------------------------------------------------------------------

	public static boolean isFeatureAvailable(int feature) {
		// Checks against the current edition, which may include an active higher-edition trial.
		return Boot.isFeatureAvailable(feature,Boot.edition());
	}
	
	private static boolean isFeatureAvailable(int feature, int edition) {
		// An edition code not listed falls through to column 0, the free edition's column. Feature
		// numbers outside 1 to 24 index outside the matrix.
		int indexEdition=0;
		switch (edition) {
			case EDITION_FREE:
				indexEdition=0;
				break;
			case EDITION_7:
				indexEdition=2;
				break;
			case EDITION_1:
				indexEdition=1;
				break;
			case EDITION_2:
				indexEdition=3;
				break;
			case EDITION_5:
				indexEdition=4;
				break;
		}
		return featureMatrix[feature-1][indexEdition];
	}
	
	public static boolean hasFlag(int flag) {
		// Any unexpired trial returns true whatever the flag. Otherwise every bit of flag must be
		// set in the key's 'O' field: flag 6 with O=7 gives 7&6=6, true; with O=4 it gives 4,
		// false.
		SignedLicenseKey key=new SignedLicenseKey(licenseManager.getKeyString());
		if (
			(Boot.isTrial() && !Boot.isTrialExpired())
				||
			(key!=null && (key.getField('O')&flag)==flag)
		) {
			return true;
		}
		else {
			return false;
		}
	}
	
	//-------------------------------------------------------------------------------------------
	
	public static HotlinksLoader serverRunner() {
		return serverRunner;
	}
		
	//-------------------------------------------------------------------------------------------
	
	public static long licenseTimestamp() {
		// Comes straight from the LicenseManager, so it needs initLicensing to have run.
		return licenseManager.getInstallTime();
	}
	
	public static int maxSeats() {
		return 10;
	}

	//-------------------------------------------------------------------------------------------
	
	public static String licenseKey() {
		return licenseManager.getKeyString();
	}
	
	public static LicenseManager licenseManager() {
		return licenseManager;
	}
	
	/**
	 * Passes the main frame as the parent, which is null in service mode.
	 */
	public static boolean checkLicense() {
		return licenseManager().showKeyWarning(mainFrame());
	}
	
	//-------------------------------------------------------------------------------------------
	
	public static void enterLicense() {
		// refreshViews afterwards clears the edition cache, so a newly entered key takes effect at
		// once.
		licenseManager().editLicense(mainFrame(),ResourceStrings.getString("urlLicenseKey"));
		refreshViews();
	}
	
	public static void refreshViews() {
		// Zeroing the check time makes the next edition() call recompute. The frame and panel are
		// null-checked so this also works headless and when called from the static initialiser.
		editionCheckedUntil=0;
		
		UpdateChecker.checkForUpdate();
		DatabaseUpdater2.startUpdateCheck();
		
		LicensedTestPanel mainPanel=mainPanel();
		if (mainPanel!=null)
			mainPanel.onEditionChanged();
		MainFrame mainFrame=mainFrame();
		if (mainFrame!=null)
			mainFrame.refreshMenuState();
	}
	
	//-------------------------------------------------------------------------------------------
	
	public static LiveUpdater getRouteMapper() {
		return routeMapper;
	}
	
	/** The live updater's event when headless (service): the update state is refreshed */
	public static void onComponentAction() {
		UpdateChecker.checkForUpdate();
	}
	
	public static synchronized LanguageLoader getLanguageLoader() {
		// Synchronized so concurrent first calls still create one loader.
		if (languageLoader==null)
			languageLoader=new LanguageLoader();
		return languageLoader;
	}
	
	//-------------------------------------------------------------------------------------------
	
	public static boolean isService() {
		return serviceMode;
	}

	//-------------------------------------------------------------------------------------------

	public static Hashtable buildRibbonImages() {
		// The four plain pieces are keyed by the string form of their constant; the rest go
		// through putImage keyed by piece, state and, for drop buttons, top or bottom part. Each
		// image is loaded synchronously by loadImage.
		Hashtable map=new Hashtable();

		map.put(new StringBuilder().append(RibbonPanel2.RIBBON_CLOSE_LEFT).toString(),loadImage("ribbonCloseLeft.gif"));
		map.put(new StringBuilder().append(RibbonPanel2.RIBBON_MID).toString(),loadImage("ribbonMid.gif"));
		map.put(new StringBuilder().append(RibbonPanel2.RIBBON_CLOSE_RIGHT).toString(),loadImage("ribbonCloseRight.gif"));
		map.put(new StringBuilder().append(RibbonPanel2.SECTION_DROP_ARROW).toString(),loadImage("ribbonSectionButtonDropArrow.gif"));

		RibbonPanel2.putImage(RibbonPanel2.SECTION_CLOSE_RIGHT,RibbonPanel2.STATE_NORMAL,loadImage("ribbonSectionCloseRight.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.SECTION_CLOSE_LEFT,RibbonPanel2.STATE_NORMAL,loadImage("ribbonSectionCloseLeft.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.SECTION_MID,RibbonPanel2.STATE_NORMAL,loadImage("ribbonSectionMid.gif"),map);
		
		RibbonPanel2.putImage(RibbonPanel2.SECTION_CLOSE_RIGHT,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionCloseRightMO.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.SECTION_CLOSE_LEFT,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionCloseLeftMO.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.SECTION_MID,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionMidMO.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.SECTION_BUTTON,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionButtonMO.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.SECTION_BUTTON,RibbonPanel2.STATE_PRESSED,loadImage("ribbonSectionButtonMP.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.SECTION_BUTTON,RibbonPanel2.STATE_NORMAL,loadImage("ribbonSectionButton.gif"),map);
		
		//BigButton
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_LEFT,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionBigButtonCloseLeftMO.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_RIGHT,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionBigButtonCloseRightMO.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_MID,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionBigButtonMidMO.gif"),map);

		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_LEFT,RibbonPanel2.STATE_PRESSED,loadImage("ribbonSectionBigButtonCloseLeftMP.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_RIGHT,RibbonPanel2.STATE_PRESSED,loadImage("ribbonSectionBigButtonCloseRightMP.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_MID,RibbonPanel2.STATE_PRESSED,loadImage("ribbonSectionBigButtonMidMP.gif"),map);

		//LongButton
		RibbonPanel2.putImage(RibbonPanel2.LONG_BUTTON_CLOSE_LEFT,RibbonPanel2.STATE_PRESSED,loadImage("ribbonSectionLongButtonCloseLeftMP.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.LONG_BUTTON_CLOSE_RIGHT,RibbonPanel2.STATE_PRESSED,loadImage("ribbonSectionLongButtonCloseRightMP.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.LONG_BUTTON_MID,RibbonPanel2.STATE_PRESSED,loadImage("ribbonSectionLongButtonMidMP.gif"),map);

		RibbonPanel2.putImage(RibbonPanel2.LONG_BUTTON_CLOSE_LEFT,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionLongButtonCloseLeftMO.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.LONG_BUTTON_CLOSE_RIGHT,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionLongButtonCloseRightMO.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.LONG_BUTTON_MID,RibbonPanel2.STATE_MOUSE_OVER,loadImage("ribbonSectionLongButtonMidMO.gif"),map);

		//BigDropButton Top
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_LEFT,RibbonPanel2.STATE_MOUSE_OVER,RibbonPanel2.PART_TOP,loadImage("ribbonSectionBigDropButtonCloseLeftMOT.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_RIGHT,RibbonPanel2.STATE_MOUSE_OVER,RibbonPanel2.PART_TOP,loadImage("ribbonSectionBigDropButtonCloseRightMOT.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_MID,RibbonPanel2.STATE_MOUSE_OVER,RibbonPanel2.PART_TOP,loadImage("ribbonSectionBigDropButtonMidMOT.gif"),map);

		//BigDropButton bottom
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_LEFT,RibbonPanel2.STATE_MOUSE_OVER,RibbonPanel2.PART_BOTTOM,loadImage("ribbonSectionBigDropButtonCloseLeftMOB.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_RIGHT,RibbonPanel2.STATE_MOUSE_OVER,RibbonPanel2.PART_BOTTOM,loadImage("ribbonSectionBigDropButtonCloseRightMOB.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_MID,RibbonPanel2.STATE_MOUSE_OVER,RibbonPanel2.PART_BOTTOM,loadImage("ribbonSectionBigDropButtonMidMOB.gif"),map);

		//MP Top
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_LEFT,RibbonPanel2.STATE_PRESSED,RibbonPanel2.PART_TOP,loadImage("ribbonSectionBigDropButtonCloseLeftMPT.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_RIGHT,RibbonPanel2.STATE_PRESSED,RibbonPanel2.PART_TOP,loadImage("ribbonSectionBigDropButtonCloseRightMPT.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_MID,RibbonPanel2.STATE_PRESSED,RibbonPanel2.PART_TOP,loadImage("ribbonSectionBigDropButtonMidMPT.gif"),map);

		//MP Bottom
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_LEFT,RibbonPanel2.STATE_PRESSED,RibbonPanel2.PART_BOTTOM,loadImage("ribbonSectionBigDropButtonCloseLeftMPB.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_CLOSE_RIGHT,RibbonPanel2.STATE_PRESSED,RibbonPanel2.PART_BOTTOM,loadImage("ribbonSectionBigDropButtonCloseRightMPB.gif"),map);
		RibbonPanel2.putImage(RibbonPanel2.BIG_BUTTON_MID,RibbonPanel2.STATE_PRESSED,RibbonPanel2.PART_BOTTOM,loadImage("ribbonSectionBigDropButtonMidMPB.gif"),map);

		return map;		
	}

	public static Hashtable buildMinimizeImages() {
		// Normal, mouse-over and pressed images for the minimize button, plus the three top border
		// pieces.
		Hashtable map=new Hashtable();

		RibbonPanel.putImage(loadImage("minimizePaneTopCloseLeft.gif"),RibbonPanel.TOP_CLOSE_LEFT,map);
		RibbonPanel.putImage(loadImage("minimizePaneTopCloseRight.gif"),RibbonPanel.TOP_CLOSE_RIGHT,map);
		RibbonPanel.putImage(loadImage("minimizePaneTopMid.gif"),RibbonPanel.TOP_MID,map);

		RibbonPanel.putImage(loadImage("minimizePaneButton.gif"),RibbonPanel.BUTTON,map);
		RibbonPanel.putImage(loadImage("minimizePaneButtonMO.gif"),RibbonPanel.BUTTON,RibbonPanel.STATE_MOUSE_OVER,map);
		RibbonPanel.putImage(loadImage("minimizePaneButtonMP.gif"),RibbonPanel.BUTTON,RibbonPanel.STATE_PRESSED,map);

		return map;
	}

	//-------------------------------------------------------------------------------------------

	public static void centerWindow(Window window) {
		// Example: a 1920x1080 screen and a 1000x800 window give (460,140); a window larger than
		// the screen gets negative coordinates.
		Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation(
			(dim.width-window.size().width)/2,
			(dim.height-window.size().height)/2
		);
	}

	public static void positionRelativeTo(Window child, Window parent) {
		// Centres the child over the parent in screen coordinates: parent at (100,50) sized
		// 800x600 with a 400x300 child gives (300,200). The parent must be showing, or
		// getLocationOnScreen throws.
		Point point=parent.getLocationOnScreen();
		point.translate(
			(parent.getWidth()-child.getWidth())/2,
			(parent.getHeight()-child.getHeight())/2
		);
		child.setLocation(point);
	}
	
	//-------------------------------------------------------------------------------------------

	public static String imagesDir() {
		// Images come from the install directory, so loadImage does not depend on the save
		// directory.
		return (new File(appDir(),"images")).toString();
	}

	//-------------------------------------------------------------------------------------------

	public static MainFrame mainFrame() {
		return mainFrame;
	}

	/**
	 * Blocks until the image has loaded, ignoring interruption. Toolkit.getImage does not throw
	 * for a missing file; the image just never gets valid contents.
	 */
	public static Image loadImage(String filename) {
		Image image=Toolkit.getDefaultToolkit().getImage(
			(new File(imagesDir(),filename)).toString()
		);
		MediaTracker tracker=new MediaTracker(mainFrame());
		tracker.addImage(image,0);
		try {tracker.waitForAll();} catch (Exception e) {}
		return image;
	}
	
	//------------------------------------------------------------------------------------------

	/**
	 * Pops up dialog explaining firewall reasons.
	 */
	public static void showFirewallHelp() {
		//One-off!
		if (firewallWarned)
			return;
		else
			firewallWarned=true;

		// The flag is set before the dialog appears, so it is not shown again even if the user
		// cancels.
		String onAlertMsg=ResourceStrings.getString("boot#35");
		String okLabel=ResourceStrings.getString("boot#36");
		String cancelLabel=ResourceStrings.getString("IDCANCEL");
		
		Object[] options=new String[]{okLabel,cancelLabel};
		int choiceId=JOptionPane.showOptionDialog(
			Boot.mainFrame(),onAlertMsg,Boot.productName(),
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,options,cancelLabel
		);
		if (choiceId==JOptionPane.YES_OPTION) {
			Boot.openUrl2(ResourceStrings.getString("urlFirewall"));
		}
	}
	
	//------------------------------------------------------------------------------------------
	
	/**
	 * Shows balloon link in glass above component
	 */
	public static void showGlassPaneLink(Component component, String urlText, int x, int y, int keyListenerType, HyperlinkListener callback) {
		// Does nothing when headless. The frame's glass pane must be a DockDropOverlay, and x and
		// y are in the component's coordinates and are converted to the glass pane's.
		if (Boot.mainFrame()==null)
			return;

		DockDropOverlay glassPane=(DockDropOverlay)Boot.mainFrame().getGlassPane();
		Point location=SwingUtilities.convertPoint(component, new Point(x,y), glassPane);
		
		//Show link
		glassPane.showBalloon(urlText, location.x+0, location.y-0, keyListenerType, callback);
	}

	//-------------------------------------------------------------------------------------------

	/**
	 * The app icon used
	 */
	public static Image appIcon() {
		// Loaded through loadImage, so it blocks until the image is ready.
		return Boot.loadImage("vr.png");
	}

	//------------------------------------------------------------------------------------------
	//Customize the app - free edition etc
	
	private static void readVersionFile() {
		File file=new File(resourceDir(),"verinfo.kv");
		// The file is read only if its signature check returns "OK"; otherwise freeFlag keeps its
		// default of false.
		String result=FileSignature.verify(file);
		if ("OK".equals(result)) {
			//Load values from file
			String encoded=FileUtil.readString(file.toString());
			String[] values=MiscUtil.decodeAll(encoded);
			
			//Set values from file			
			ParameterMap map=new ParameterMap(values);
			// Both the product name and the major version must match (versionCode/10000, e.g. 14),
			// and only then does a "free" value of "yes" set freeFlag; a mismatch is just logged.
			if (Boot.productName().equals(map.get("product"))) {
				if (Boot.versionCode()/10000==map.getLong("majorver",-1)) {
					freeFlag="yes".equals(map.getString("free","no"));
					refreshViews();
				}
				else {
					System.out.println("readVersionFile: majorver="+map.getLong("majorver",-1)+", expected="+(Boot.versionCode()/10000));
				}
			}
			else {
				System.out.println("readVersionFile: appname="+map.getString("product",null)+", expected="+productName());
			}
		}
	}

	//---------------------------------------------------------------------
	
	public static boolean isInteractive() {
		// The exact inverse of isService(); there is no third mode.
		return !isService();		
	}
	
	public static boolean isTrial() {
		// The free edition is never a trial. Otherwise a key in direct-seat mode always counts as
		// a trial, and any other key counts as one while getTrialDaysLeft() is zero or more.
		if ((licenseManager.getTrialDaysLeft()<0 && !isDirectSeatsEnabled()) || isFreeEdition())
			return false;
		else
			return true;
	}
	
	public static int trialUsed() {
		if (isDirectSeatsEnabled()) {
			// With direct seats it reports remaining seats with a floor of 1: 10 total and 3 used
			// gives 7, and 12 used gives max(1,0)=1. Otherwise it is days left plus one, so 4 days
			// left gives 5.
			return Math.max(1,Boot.seatsTotal()-Math.min(Boot.seatsTotal(),Boot.seatsUsed()) );
		}
		else
			return licenseManager.getTrialDaysLeft() + 1;
	}

	public static int trialLimit() {
		if (isDirectSeatsEnabled()) {
			// In direct-seat mode the limit is the key's 'D' field, matching seatsTotal().
			return licenseManager().getKeyField('D');
		}
		else
			return licenseManager.getMaxTrialDays();
	}

	public static int seatsTotal() {
		return licenseManager.getKeyField('D');
	}

	public static int seatsUsed() {
		return licenseManager().getExpiryDaysLeft();
	}

	/**
	 * Zero or fewer means none left; isTrialExpired uses this for seat keys.
	 */
	public static boolean noSeatsLeft() {
		if (seatsUsed()<=0) return true;
		else return false;
	}

	public static boolean hasSeats() {
		// A positive 'D' field marks a seat licence.
		if (licenseManager().getKeyField('D')>0) return true;
		else return false;
	}

	/** Day-based licence or trial, not a seat licence. Never shows a dialog. */
	public static boolean isLicensed() {
		return !hasSeats();
	}

	/**
	 * A positive 'D' with no positive 'X' field; isDirectSeatsEnabled covers positive 'X', so
	 * every seat key falls into exactly one of the two.
	 */
	public static boolean hasSeatsNoExtra() {
		if (licenseManager().getKeyField('D')>0
				&& licenseManager().getKeyField('X')<=0 )
			return true;
		else return false;
	}

	private static boolean isDirectSeatsEnabled() {
		if (licenseManager().getKeyField('D')>0
				&& licenseManager().getKeyField('X')>0 )
			return true;
		else return false;
	}
	
	public static Date buildDeadline() {
		return new Date("5-Apr-2022 12:00");
	}

	/**
	 * Free never expires; seat keys expire when noSeatsLeft() is true, and all others follow the
	 * LicenseManager's own expiry.
	 */
	public static boolean isTrialExpired() {
		if (isFreeEdition())
			return false;
		//Seat licenses expire when no seats are left
		else
			return  ( hasSeats() ? noSeatsLeft() : Boot.licenseManager().isExpired() );
	}
	
	public static void noOp() {}

	public static boolean alwaysFalse() {
		return false;
	}
	
	public static boolean isFreeEdition() {
		return freeFlag;
	}
	
	public static String serviceName() { return SERVICE_NAME;	}
	
	public static String netVuName() { return "NetVu\u2122"; }

	public static String omniPathName() {return omniPathName(true);}
	public static String omniPathName(boolean asTradeMark) { return "OmniPath"+(asTradeMark ? "\u2122" : ""); }
	
	public static void updateDatabase(String absoluteDBFilePath) {
		DatabaseUpdater.showDialog(absoluteDBFilePath);
	}

	public static void openUrl2(String urlStr) {
		openWithShell(urlStr);
	}
	
	public static void openPath(String filePathOrUrl) {
		openWithShell(filePathOrUrl);
	}
	
	public static void openPathWithFiles(String subDir, String[] files) {
		// subDir is appended with plain string concatenation, so it must start with a separator,
		// e.g. "\export"; the folder is opened only if writing the files succeeded.
		String outDir=saveDir()+subDir;
		FileUtil.makeDirs(outDir);
		boolean written=FileUtil.writeFiles(outDir, files);
		if (written) {
			openPath(outDir);
		}
	}
	
	public void onMessage(String message) {
		openWithShell(message);
	}
	
	public static String unusedArgs(String[] args) {
		return null;
	}
	
	public static void openWithShell(String filePathOrUrl) {
		// Windows uses the shell directly; elsewhere the opener script from exeDir is run with the
		// target wrapped in double quotes, and nothing happens if no script was found.
		if (PlatformInfo.isWindows()) {
			Win32.shellOpen(filePathOrUrl);
		}
		//Mac/Linux - run the opener script
		else {
			String opener=findOpenerScript();
			if (opener!=null) {
				runProcess(
					new String[]{(new File(exeDir(),opener)).toString(),'"'+filePathOrUrl+'"'},
					0, false
				);
			}
		}
	}
	
	private static String findOpenerScript() {
		// A "vropen0.default" script takes precedence over the platform-suffixed one. When the
		// platform has no suffix, an error dialog appears and null is returned.
		if ((new File(exeDir(),"vropen0.default")).exists())
			return "vropen0.default";
		String suffix=PlatformInfo.getPlatformSuffix();
		if (suffix!=null) {
			return "vropen0"+suffix;
		}
		String msg=ResourceStrings.getFormatted(
			"boot#11",
			new String[]{ResourceStrings.getString("emailSupport"), PlatformInfo.getOsName(), PlatformInfo.getArch() }
		);
		String title=Boot.productName();
		JOptionPane.showMessageDialog(Boot.mainFrame(),msg,title,JOptionPane.ERROR_MESSAGE);					
		return null;
	}

	public static int runProcess(String[] program, int successCode, boolean showOutput) {
		//Run program
		String commandStr=joinCommand(program);
		try {
			Process process=startProcess(program);
			if (showOutput)  {
				StreamLogger outLogger=new StreamLogger(null, process.getInputStream(), System.out);
				StreamLogger errLogger=new StreamLogger(null, process.getErrorStream(), System.out);
				while (outLogger.isAlive() || errLogger.isAlive()) {
					try {Thread.sleep(50);} catch(Exception e) {};
				}
			}
			process.waitFor();
			int exitValue=process.exitValue();
			// Example: successCode 0 and exit value 2 shows a dialog with the joined command and
			// "Exit code=2", then still returns 2; a failure to start returns -1.
			if (successCode>=0 && exitValue!=successCode) {
				//Show dialog with command so user can do it manually
				String exitValueStr=Integer.toString(exitValue);
				String title=Boot.productName();
				String msg=
					"Error during exec(\""+commandStr+"\")"+
					"\r\n"+
					"Exit code="+exitValueStr+
					"\r\n";
				JOptionPane.showMessageDialog(Boot.mainFrame(),msg,title,JOptionPane.ERROR_MESSAGE);					
				
			}
			return exitValue;		
		}
		catch (Exception e) {
			e.printStackTrace();
			//Show dialog with command so user can do it manually
			String title=Boot.productName();
			String msg=
				"Error during exec(\""+commandStr+"\")"+
				"\r\n"+e+"\r\n";
			JOptionPane.showMessageDialog(Boot.mainFrame(),msg,title,JOptionPane.ERROR_MESSAGE);					
			return -1;
		}			
	}
	
	public static Process startProcess(String[] program) throws IOException {
		String commandStr=joinCommand(program);
		System.out.println("exec("+commandStr+")");
		// The array form of exec passes each element as one argument, with no shell parsing; a
		// ProcessWatcher is attached to every process started here.
		Process process=Runtime.getRuntime().exec(program);
		new ProcessWatcher(process);
		return process;
	}
	
	//Join an array of strings into a "$"-separated string
	private static String joinCommand(String[] command) {
		// Display only: {"a","b c"} gives "a$b c"; an empty array gives "".
		String result="";
		for (int n=0; n<command.length; n++) {
			result+=(n>0 ? "$" : "")+command[n]; 
		}
		return result;
	}
	
	public static String buildUpgradeUrl(int upgradeEdition, String featureName, boolean appendActivationKey) {
		// Unlike the two-argument overload, the first value is the major version, and the key is
		// added only when asked for and available.
		String key=!appendActivationKey || licenseManager==null ? null : licenseManager.getKeyString();
		return
			ResourceStrings.getFormatted(
				"urlUpgradeEdition",
				new String[]{
					Integer.toString(Boot.majorVersion()),
					Integer.toString(Boot.edition()),
					Integer.toString(upgradeEdition),
					featureName,
					(Boot.isTrial() && !Boot.isFreeEdition()) ? "1" : "0",
					key!=null ? "&ky="+key : ""
				}
			);
	}

	//---------------------------------------------------------------------

	public static AutoWebServer getAutoWebServer() {
		return scheduler;
	}

	public static AgentRegistry getAgentRegistry() {
		return reportManager;
	}

	public static FixedAgentList getFixedAgentList() {
		return imageCache;
	}

	public static SettingsStore getSettingsStore() {
		return settingsStore;
	}

	public static Database getDB() {
		return database;
	}

	//---------------------------------------------------------------------

	//The Windows VirtualStore copy of the install folder,
	//ie <user home>\AppData\Local\VirtualStore\<path of the exe's folder without the drive>
	private static File virtualStoreDir() {
		// Example: an exe at "C:\Program Files\TorbeRel\x.exe" gives
		// "<home>\AppData\Local\VirtualStore\Program Files\TorbeRel". A missing exe-path property
		// or a path with no backslash throws inside the try, and the method returns null.
		try {
			File userHomeAppDataFolder = new File(userHomeAppDir(), "AppData");
			File AppDataLocalFolder = new File(userHomeAppDataFolder, "Local");
			File virtualStoreFolder = new File(AppDataLocalFolder, "VirtualStore"); 
			String exe=System.getProperty("jexepack.exe");
			File exeFile=new File(exe);
			String exeDir=exeFile.getParent();
			//Strip the drive
			String folderTree = exeDir.substring(exeDir.indexOf("\\")); 
			File sharedResourceFolder = new File(virtualStoreFolder, folderTree);
			return sharedResourceFolder;
		}
		catch (Exception e){
			return null;
		}
	}

	private static void ensureDataDirs() {
		// Legacy files are imported only on the run that first creates the save directory;
		// syncDataFiles runs on every start.
		File saveDir=new File(saveDir());
		if (!saveDir.exists()) {
			saveDir.mkdirs();
			importLegacyFiles();
		}
		
		//Copy updated data files from appDir/data to dataDir
		syncDataFiles();
	}
		
	private static void syncDataFiles() {
		File srcDir=new File(appDir(),"data");
		File dstDir=new File(dataDir());
		if (!dstDir.exists()) {
			dstDir.mkdirs();
		}
		
		// Copies each entry from appDir/data that is missing from the data directory or has an
		// older copy there, compared by exact name and modified time; entries only in the
		// destination are left alone. Copies get the current time, so an entry is copied again
		// only if the source becomes newer later.
		String[] srcFiles=srcDir.list();
		String[] dstFiles=dstDir.list();
		
		for (int n=0; srcFiles!=null && n<srcFiles.length; n++) {
			//Find file with same name in dest dir
			boolean done=false;
			if (dstFiles!=null) {
				for (int m=0; m<dstFiles.length; m++) {
					if (dstFiles[m].equals(srcFiles[n])) {
						done=true;
						File dstFile=new File(dstDir,dstFiles[m]);
						File srcFile=new File(srcDir,srcFiles[n]);
						//If newer, import
						if (dstFile.lastModified()<srcFile.lastModified()) {
							copyFileOrDir(srcFile,dstDir);
						}
					}
				}
			}
			else {
				copyFileOrDir(new File(srcDir,srcFiles[n]),dstDir);				
			}
			//Import if no file of this name in dest
			if (!done) {
				copyFileOrDir(new File(srcDir,srcFiles[n]),dstDir);				
			}
		}		
	}
		
	private static void importLegacyFiles() {
		//Copy legacy files from the virtual store folder if it exists, else from appDir
		File vsDir=virtualStoreDir();
		// A VirtualStore copy, when it exists, replaces the install directory as the source; both
		// branches copy the same set of folders and files.
		if (vsDir!=null && vsDir.exists()) {
			File vsVrDir=new File(vsDir,"vr");
			if (vsVrDir.exists()) {
				copyFileOrDir(vsVrDir,new File(saveDir()));
			}
			File vsDataDir=new File(vsDir,"data");
			if (vsDataDir.exists()) {
				File vsUserDbDir=new File(vsDataDir,"user.db");
				if (vsUserDbDir.exists()) {
					copyFileOrDir(vsUserDbDir,new File(dataDir()));
				}				
				File vsUserDir=new File(vsDataDir,"user");
				if (vsUserDir.exists()) {
					copyFileOrDir(vsUserDir,new File(dataDir()));
				}
			}
			File vsUsersDir=new File(vsDir,"users");
			if (vsUsersDir.exists()) {
				copyFileOrDir(vsUsersDir,new File(saveDir(),"users"));
			}
			//Prefs
			copyFile(new File(vsDir,"startup.ini"),new File(saveDir(),"startup.ini"),false);
		
			//Copy any legacy license key files
			String[] files=vsDir.list();
			for (int n=0; files!=null && n<files.length; n++) {
				// Legacy key files are any ".bin" name containing "key", such as "userkey.bin",
				// and keep their modified time when copied.
				if (files[n].endsWith(".bin") && files[n].indexOf("key")>=0) {
					copyFile(new File(vsDir,files[n]), new File(saveDir(),files[n]),true);
				}
			}
		}
		else {
			File vrDir=new File(appDir(),"vr");
			if (vrDir.exists()) {
				copyFileOrDir(vrDir,new File(saveDir()));
			}
			File dataDir=new File(appDir(),"data");
			if (dataDir.exists()) {
				File dataDirUserDb=new File(dataDir,"user.db");
				if (dataDirUserDb.exists()) {
					copyFileOrDir(dataDirUserDb,new File(dataDir()));
				}				
				File dataDirUser=new File(dataDir,"user");
				if (dataDirUser.exists()) {
					copyFileOrDir(dataDirUser,new File(dataDir()));
				}
			}
			File usersDir=new File(appDir(),"users");
			if (usersDir.exists()) {
				copyFileOrDir(usersDir,new File(saveDir(),"users"));
			}
			//Prefs
			copyFile(new File(appDir(),"startup.ini"),new File(saveDir(),"startup.ini"),false);		
			
			//Copy any legacy license key files
			String[] files=(new File(appDir())).list();
			for (int n=0; files!=null && n<files.length; n++) {
				if (files[n].endsWith(".bin") && files[n].indexOf("key")>=0) {
					copyFile(new File(appDir(),files[n]), new File(saveDir(),files[n]),true);
				}
			}
		}
		
	}
	
	/**
	 * Folders are copied by recursion into destDir/<name>; files are written to destDir under
	 * their own name, with a new modified time.
	 */
	private static void copyFileOrDir(File src, File destDir) {
		//Do dir
		if (src.isDirectory()) {
			String dirName=fileName(src);				
			File newDir=new File(destDir,dirName);
			newDir.mkdirs();
			String[] files=src.list();
			for (int n=0; n<files.length; n++) {
				copyFileOrDir(new File(src,files[n]),newDir);		
			}
		}
		//Do file
		else {
			copyFile(src,new File(destDir,fileName(src)),false);
		}
	}
	
	//Returns the last path part including its leading separator, or null
	private static String fileName(File file) {
		// Example: "C:\a\b.txt" gives "\b.txt", separator included; File(parent, child) still
		// joins it as a child.
		int i=file.toString().lastIndexOf(FileUtil.SEPARATOR);
		if (i==-1)
			return null;
		else
			return file.toString().substring(i);
	}
	
	private static void copyFile(File src, File dest, boolean preserveLastModified) {
		// The whole file is read into memory before it is written.
		byte[] bytes=FileUtil.readBytes(src.toString());
		FileUtil.writeBytes(dest.toString(), bytes);
		if (preserveLastModified) {
			long lastModified=src.lastModified();
			try {
				// Calls File.setLastModified by reflection; if that fails, the copy stays in place
				// and only a message is logged.
				java.lang.reflect.Method method=dest.getClass().getMethod("setLastModified",new Class[]{long.class});
				method.invoke(dest,new Object[]{new Long(lastModified)});	
			}
			catch (Exception e) {
				System.out.println("Cannot set last modified date for file "+dest.toString());
				e.printStackTrace();
			}
		}
	}
	
	//---------------------------------------------------------------------

}
