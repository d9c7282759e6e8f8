package torberel;

import com.pelvetro.awt.SHTMLPanel;
import com.pelvetro.sun.awt.SectionPanel;

import java.awt.Event;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
  *  This is the class for displaying GUI Preferences.
  *
  */
public class PreferencesGUIPanel extends JPanel {
	/** the "parent" Preferences Dialog. */
	private AppPreferences m_prefDialog = null;
	/** get startup guesses. */
	private JCheckBox iGraphStartEndGuesses = new JCheckBox(ResourceStrings.getString("appPrefs#1"));
	/** Zoom to route flag. */
	private JCheckBox iAutoZoomToRoute = new JCheckBox(ResourceStrings.getString("appPrefs#4"));
	/** Check for application updates. */
	private JCheckBox iProductUpdates = new JCheckBox(ResourceStrings.getString("appPrefs#42"));
	/** Check for dababase updates. */
	private JCheckBox iDBUpdates = new JCheckBox(ResourceStrings.getString("appPrefs#85"));
	/** Check for Special Offers. */
	private JCheckBox iHotLinks = new JCheckBox(ResourceStrings.getString("appPrefs#79"));
	/** IE Extension. */
	private JCheckBox iIE = new JCheckBox(ResourceStrings.getString("appPrefs#38"));
	/** Show Crosshairs. */
	private JCheckBox iCrosshairs = new JCheckBox(ResourceStrings.getString("appPrefs#45"));
	/** Reuse Tabs. */
	private JCheckBox iReuseTabs = new JCheckBox(ResourceStrings.getString("appPrefs#76"));
	/** Use autocomplete. */
	private JCheckBox iUseAutocomplete = new JCheckBox(ResourceStrings.getString("appPrefs#77"));
	/** Use the old whois dialog. */
	private JCheckBox iUseOldWhois = new JCheckBox(ResourceStrings.getString("appPrefs#78"));
	/** Omniscient Routing. */
	private JCheckBox iParis = new JCheckBox(ResourceStrings.getString("appPrefs#80"));
	/** Map plot guesses at the start and end. */
	private JCheckBox iMapGuesses = new JCheckBox(ResourceStrings.getString("appPrefs#84"));
	/** Use Hops Cache. */
	private JCheckBox iUseHopsCache = new JCheckBox(ResourceStrings.getString("appPrefs#86"));
	/** poor threshold. */
	private JTextField iPoor = new JTextField(4);
	/** good threshold. */
	private JTextField iGood = new JTextField(4);
	/** IE extension state. */
	private int m_nIE;

	/**
	  *	Initialises new instance of General Prefrerences.
	  */
	public PreferencesGUIPanel(AppPreferences prefDialog) {
		// The dialog is kept only as the parent of the message shown after an IE extension change.
		m_prefDialog = prefDialog;

		setLayout(new GridBagLayout());

		UiUtil.addComponent(this, getApplicationPanel(), 0, 0, "x1y1f3t10");
		UiUtil.addComponent(this, getDisplayPanel(), 0, 1, "x1y1f3t20");

		init();
	}
	/**
	  *  Initializes the Application panel.
	  */
	private JPanel getApplicationPanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());

		UiUtil.addComponent(p, iDBUpdates, 1, 0, "x1");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs#62")), 1, 2, "l20");
		UiUtil.addComponent(p, iHotLinks, 1, 3, "x1");
		UiUtil.addComponent(p, iMapGuesses, 1, 7, "t5");
		UiUtil.addComponent(p, iIE, 1, 8, "x1t5");
		// These two checkboxes are added only when the feature check passes, but init and
		// performOkay still load and save their values either way.
		if (Boot.isFeatureAvailable(2))
			UiUtil.addComponent(p, iParis, 1, 9, "x1t5");
		if (Boot.isFeatureAvailable(18))
			UiUtil.addComponent(p, iUseHopsCache, 1, 10, "x1t5");

		SHTMLPanel h = new SHTMLPanel(1, false);
		h.setBorder(null);
		h.setText("<a href=help://firefox.htm>"+ResourceStrings.getString("appPrefs#75")+"</a>");

		UiUtil.addComponent(p, h, 1, 11, "x1t5f1");
		return new SectionPanel(ResourceStrings.getString("appPrefs#63"), p);
	}
	/**
	  *	Initializes the Display panel.
	  */
	private JPanel getDisplayPanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());

		UiUtil.addComponent(p, iCrosshairs, 1, 3, "x1t5w3");
		UiUtil.addComponent(p, iGraphStartEndGuesses, 1, 4, "x1t5w3");
		UiUtil.addComponent(p, iAutoZoomToRoute, 1, 5, "x1t5w3");

		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs#74")), 1, 6, "t5");
		UiUtil.addComponent(p, iGood, 2, 6, "t5");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("UNITS_MS")), 3, 6, "t5");

		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("appPrefs#73")), 1, 7, "t5");
		UiUtil.addComponent(p, iPoor, 2, 7, "t5");
		UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("UNITS_MS")), 3, 7, "t5");

		return new SectionPanel(ResourceStrings.getString("appPrefs#67"), p);
	}
	/**
	  *   Returns the title of this preferences tab.
	  */
	public String getTabName() {
		return ResourceStrings.getString("appPrefs#35");
	}
	/**
	  *   Initializes data.
	  */
	private void init() {
		iGraphStartEndGuesses.setSelected(Settings.getMapViewStartEndGuesses());
		iProductUpdates.setSelected(Settings.getAppGetHotLinksV());
		iDBUpdates.setSelected(Settings.getAppGetDbHotLinksV());
		iHotLinks.setSelected(Settings.getAppGetSpecialOffers());
		iAutoZoomToRoute.setSelected(Settings.getMapAutoZoom());
		iCrosshairs.setSelected(Settings.getMapCrosshairs());
		iReuseTabs.setSelected(Settings.getAppReuseTabs());
		iUseAutocomplete.setSelected(Settings.getAppUseAutocomplete());
		// The stored setting means "use the new dialog", so the checkbox holds the inverse value,
		// and performOkay inverts it again when saving.
		iUseOldWhois.setSelected(!Settings.getAppUseNewWhoisDialog());
		iParis.setSelected(Settings.getOmniOn());
		iPoor.setText(Settings.getPingSlowTime()+"");
		iGood.setText(Settings.getPingFastTime()+"");
		iMapGuesses.setSelected(Settings.getMapPlotGuesses());
		iUseHopsCache.setSelected(Settings.getUseHopsCache());
		// The state read here is kept in m_nIE so that performOkay can compare it with the
		// checkbox to detect a change.
		m_nIE = IEExtensionInstaller.getState();
		// The checkbox is enabled only when the installer reports that an install is possible; a
		// disabled checkbox is ignored by performOkay.
		iIE.enable(IEExtensionInstaller.isPossible(m_nIE));
		iIE.setSelected(IEExtensionInstaller.isInstalled(m_nIE));
	}
	/**
	  *   Called when the user hits the "Okay" button.
	  */
	public void performOkay() {
		Settings.setMapViewStartEndGuesses(iGraphStartEndGuesses.isSelected());
		Settings.setAppGetHotLinksV(iProductUpdates.isSelected());
		Settings.setAppGetDbHotLinksV(iDBUpdates.isSelected());
		Settings.setAppGetSpecialOffers(iHotLinks.isSelected());
		Settings.setAppReuseTabs(iReuseTabs.isSelected());
		Settings.setMapAutoZoom(iAutoZoomToRoute.isSelected());
		Settings.setMapCrosshairs(iCrosshairs.isSelected());
		Settings.setAppUseNewWhoisDialog(!iUseOldWhois.isSelected());
		Settings.setAppUseAutocomplete(iUseAutocomplete.isSelected());
		Settings.setOmniOn(iParis.isSelected());
		Settings.setMapPlotGuesses(iMapGuesses.isSelected());
		Settings.setUseHopsCache(iUseHopsCache.isSelected());
		try { Settings.setPingSlowTime(Integer.parseInt(iPoor.getText())); } catch (Exception e) {}
		// The fast threshold is capped one below the slow threshold. This uses the value just
		// saved, or the older stored value if the slow field did not parse. For example, with slow
		// 300 and 400 typed, 299 is saved.
		try { Settings.setPingFastTime(Math.min( Settings.getPingSlowTime()-1, Integer.parseInt(iGood.getText()))); } catch (Exception e) {}

		// Install or uninstall runs only when the checkbox differs from the state read in init,
		// and each change is followed by an information message.
		if (iIE.isEnabled() && IEExtensionInstaller.isInstalled(m_nIE) != iIE.isSelected()) {
			IEExtensionInstaller.install(iIE.isSelected());
			JOptionPane.showMessageDialog(m_prefDialog , ResourceStrings.getString("appPrefs#40"), Boot.productName(), JOptionPane.INFORMATION_MESSAGE);
		}

		// Runs after every setting has been written, so the panels redraw with the new values.
		Boot.mainPanel().refreshAllPanels();

	}

	@Override
	public boolean action(Event e, Object arg) {
		// Only non-null arguments from an SHTMLPanel are looked at, and they are cast to String.
		// The method returns true for every event, so it never calls the superclass handler.
		if (e.target instanceof SHTMLPanel && null != arg) {
			if (((String) arg).startsWith("help://")) {
				Boot.openUrl2(ResourceStrings.getString("urlFirefoxInstall"));
			}
		}
		return true;
	}
}
