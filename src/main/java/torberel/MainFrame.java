/*
 * Builds the application's main window: a menu bar whose items all report to this frame, a license
 * check run once during construction that can end the application, and per-edition showing, hiding
 * and enabling of menu items. actionPerformed compares the event source by identity against the
 * stored item fields, and most actions hand off to Boot's main panel or open a dialog, often only
 * after a trial check or a numbered feature-upgrade request. The comparison menu is rebuilt every
 * time it opens, filling panelByMenuItem so that a later click on one of its generated items can
 * be traced back to its tests panel. Resizes are written to Settings, and closing the window calls
 * Boot.exit.
 */
package torberel;

import com.pelvetro.awt.KeyWarn;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The frame registers itself as the listener for its own menu items, window, component and
 * clipboard events, so all the handlers below share the item fields as their only routing table.
 */
public class MainFrame extends JFrame implements ActionListener, ClipboardOwner, MenuListener, ComponentListener, WindowListener {
    /**
     * Kept as a field so menuSelected can recognize this menu as the event source and
     * clearComparisonMenu can empty it.
     */
    private JMenu comparisonMenu;
	private JMenuItem copySnapshotItem;
	private JMenuItem saveImageItem;
    private JMenuItem saveHtmlItem;
	private JMenuItem reloadItem;
	private JMenuItem exitItem;
	private JMenuItem copyTableItem;
	private JMenuItem selectTrialItem;
    private JMenuItem preferencesItem;
	private JMenuItem selectMapItem;
    private JMenuItem selectMapItemAlt;
	private JMenuItem addMapPointsItem;
	private JMenuItem comparisonItem;
	private JMenuItem closeTraceItem;
	private JMenuItem historySearchItem;
	private JMenuItem copyItem;
	private JMenuItem pasteItem;
	private JMenuItem resetMapsItem;
	private JMenuItem createAgentItem;
	private JMenuItem newTraceItem;
	private JMenuItem runItem;
	private JMenuItem bandwidthTestItem;
	private JMenuItem voipTestItem;
	private JMenuItem openItem;
	private JMenuItem printItem;
    private JMenuItem aboutItem;
    private JMenuItem updateItem;
	private JMenuItem manualItem;
    private JMenuItem supportItem;
	private JMenuItem feedbackItem;
	private JMenuItem welcomeItem;
	private JMenuItem homeItem;
	private JMenuItem faqItem;
	private JMenuItem purchaseItem;
	private JMenuItem newsletterItem;
	private JMenuItem activateItem;
    /**
     * Shown or hidden by refreshMenuState, together with the agent and run items that follow it.
     */
    private JPopupMenu.Separator separatorAfterStats;
    /**
     * Toggled by refreshMenuState together with the comparison and close-trace items.
     */
    private JPopupMenu.Separator separatorAfterTrace;

    /**
     * Maps each item generated into the comparison menu to its TestsPanel. It is cleared at the
     * start of every rebuild, so it holds only the entries from the latest opening of that menu.
     */
    private Hashtable panelByMenuItem = new Hashtable();

	/**
	 * Constructor for MainFrame.
	 */
	public MainFrame() {
		super();
		// Everything, including the license check that may exit the application, runs inside the
		// constructor.
		initialize();
	}

	/**
	 * Method initialize.
	 */
	private void initialize() {
		// With the default close action disabled, the close button does nothing by itself;
		// windowClosing routes it to Boot.exit instead.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());
	    setGlassPane(new DockDropOverlay());
		
		setTitle(Boot.windowTitleWithStatus());
		setIconImage(Boot.appIcon());

		// The menu bar and its item fields are created before the listeners are attached and
		// before the license dialogs can appear.
		createMenuBar();

		addComponentListener(this);
		addWindowListener(this);

     // =========================================================
        // ============== BEGIN LICENSE KEY CODE ===================
        // =========================================================
        if (Boot.isFreeEdition() && new Date().after(Boot.buildDeadline())) {            
            // The dialog offers a single "Download" option and its result is not read, so pressing
            // the button or dismissing the dialog both lead to the upgrade page and then to exit.
            JOptionPane.showOptionDialog(this,                
                ResourceStrings.getString("appFrame#74"),                      
                Boot.productName(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,
                new String[] {"Download"},
                null);
                
            Boot.openUrl2(ResourceStrings.getString("urlUpgradeFreeEdition"));
            Boot.exit();
        }
        else if (Boot.licenseManager().isBlocked(this))  {
            // A blocked license ends the application straight away, with no dialog shown from
            // here.
            Boot.exit();
        }
        else if (Boot.licenseManager().needsKeyWarning(4)) {
            // The three license branches are exclusive. On a key warning the user sees the
            // warning, the purchase page opens, and a key is requested; the application only
            // continues if the state is no longer trial afterwards.
            new KeyWarn(this, Boot.productName()).go();   

            // Open purchase page in browser
            Boot.openUrl2(ResourceStrings.getString("urlPurchase"));
        
            // Try and get a key
            Boot.enterLicense();
        
            // If still not validated shutdown
            if (Boot.isTrial()) {
                // Reached only when entering a key left the product in trial state.
                Boot.exit();
            }
        }
        // ============================================================
        // ================ END LICENSE KEY CODE ======================
        // ============================================================
	}

	/**
	 * Every item gets this frame as its ActionListener and is stored in a field, because
	 * actionPerformed identifies items by reference. An item that is created but not stored could
	 * never be matched.
	 */
	private void createMenuBar() {
		
		JMenuBar bar = new JMenuBar();
		
		JMenu fileMenu = new JMenu(ResourceStrings.getString("menu#1"));
			
		openItem = new JMenuItem(ResourceStrings.getString("menuitem#2"));
		fileMenu.add(openItem);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		openItem.addActionListener(this);
		
		fileMenu.addSeparator();
		
        saveHtmlItem = new JMenuItem(ResourceStrings.getString("menuitem#3"));
        saveHtmlItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveHtmlItem.addActionListener(this);
        fileMenu.add(saveHtmlItem);
		
		// The local variable is reused for several items, so each one must be copied into its
		// field right after it is created, as printItem is here.
		JMenuItem item = new JMenuItem(ResourceStrings.getString("menuitem#4"));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
		item.addActionListener(this);
		printItem = item;
		fileMenu.add(item);
		
        fileMenu.addSeparator();

		item = new JMenuItem(ResourceStrings.getString("menuitem#6"));
		item.addActionListener(this);
		exitItem = item;
		fileMenu.add(item);
		bar.add(fileMenu);

		JMenu editMenu = new JMenu(ResourceStrings.getString("menu#2"));
		
		copyItem = new JMenuItem(ResourceStrings.getString("menuitem#7"));
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		copyItem.addActionListener(this);
		editMenu.add(copyItem);
		
        pasteItem = new JMenuItem(ResourceStrings.getString("menuitem#8"));
        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        pasteItem.addActionListener(this);
        editMenu.add(pasteItem);
		
		editMenu.addSeparator();
		
		copySnapshotItem = new JMenuItem(ResourceStrings.getString("menuitem#9"));
		copySnapshotItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
		copySnapshotItem.addActionListener(this);
		editMenu.add(copySnapshotItem);
		
		saveImageItem = new JMenuItem(ResourceStrings.getString("menuitem#10"));
		// Shares the B key with the snapshot item; only the added Shift modifier tells the two
		// shortcuts apart.
		saveImageItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
		saveImageItem.addActionListener(this);
		editMenu.add(saveImageItem);
		
		bar.add(editMenu);

		JMenu viewMenu = new JMenu(ResourceStrings.getString("menu#3"));

		copyTableItem = new JMenuItem(ResourceStrings.getString("menuitem#11"));
        copyTableItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
		viewMenu.add(copyTableItem);
		copyTableItem.addActionListener(this);

		item = new JMenuItem(ResourceStrings.getString("menuitem#12"));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
		item.addActionListener(this);
		selectTrialItem = item;
		viewMenu.add(item);
		viewMenu.addSeparator();
		
        preferencesItem = new JMenuItem(ResourceStrings.getString("menuitem#13"));
        preferencesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        viewMenu.add(preferencesItem);
        preferencesItem.addActionListener(this);
        
        bar.add(viewMenu);
        
        
        // This menu has no fixed items. Its contents are built in menuSelected each time it opens.
        JMenu comparisonMenu = new JMenu(ResourceStrings.getString("menu#3a"));
        this.comparisonMenu = comparisonMenu;
        comparisonMenu.addMenuListener(this);
        bar.add(comparisonMenu);
        
        
		JMenu mapMenu = new JMenu(ResourceStrings.getString("menu#4"));
		
		selectMapItem = new JMenuItem(ResourceStrings.getString("menuitem#14"));
		// Shift+Ctrl+M opens the comparison variant of the map dialog, while the next item with
		// plain Ctrl+M opens the ordinary one.
		selectMapItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
		mapMenu.add(selectMapItem);
		selectMapItem.addActionListener(this);
        
        selectMapItemAlt = new JMenuItem(ResourceStrings.getString("menuitem#15"));
        selectMapItemAlt.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
        mapMenu.add(selectMapItemAlt);
        selectMapItemAlt.addActionListener(this);
		
		addMapPointsItem = new JMenuItem(ResourceStrings.getString("menuitem#16"));
		mapMenu.add(addMapPointsItem);		
		addMapPointsItem.addActionListener(this);
		mapMenu.addSeparator();
		
		resetMapsItem = new JMenuItem(ResourceStrings.getString("menuitem#17"));
		mapMenu.add(resetMapsItem);
		resetMapsItem.addActionListener(this);
		
		bar.add(mapMenu);

		JMenu tracertMenu = new JMenu(ResourceStrings.getString("menu#5"));
		
		newTraceItem = new JMenuItem(ResourceStrings.getString("menuitem#18"));
		newTraceItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
		newTraceItem.addActionListener(this);
		tracertMenu.add(newTraceItem);
		
		// The field is assigned again a few lines below, so refreshMenuState toggles only the
		// second separator; this first one stays as added.
		separatorAfterTrace = new JPopupMenu.Separator();
		tracertMenu.add(separatorAfterTrace);
		
		bandwidthTestItem = new JMenuItem(ResourceStrings.getString("menuitem#32"));
        bandwidthTestItem.addActionListener(this);
		tracertMenu.add(bandwidthTestItem);
		
		voipTestItem = new JMenuItem(ResourceStrings.getString("menuitem#33"));
        voipTestItem.addActionListener(this);
		tracertMenu.add(voipTestItem);

        separatorAfterTrace = new JPopupMenu.Separator();
        tracertMenu.add(separatorAfterTrace);
        
        
        // Opens the load-comparison dialog, gated by a feature-upgrade request in actionPerformed.
        comparisonItem = new JMenuItem(ResourceStrings.getString("menuitem#5"));
        comparisonItem.addActionListener(this);
		tracertMenu.add(comparisonItem);
        
		closeTraceItem = new JMenuItem(ResourceStrings.getString("menuitem#18a"));
		closeTraceItem.addActionListener(this);
		tracertMenu.add(closeTraceItem);
		
        historySearchItem = new JMenuItem(ResourceStrings.getString("menuitem#18b"));
        historySearchItem.addActionListener(this);
        tracertMenu.add(historySearchItem);

		separatorAfterStats = new JPopupMenu.Separator();
        tracertMenu.add(separatorAfterStats);

		// Visibility is controlled per edition in refreshMenuState; edition 100 and edition 1 hide
		// it.
		createAgentItem = new JMenuItem(ResourceStrings.getString("menuitem#19a"));
		tracertMenu.add(createAgentItem);
        createAgentItem.addActionListener(this);

		// Opens the AutoWebServer settings dialog through showSettingsDialog, not a run action.
		runItem = new JMenuItem(ResourceStrings.getString("menuitem#19"));
        runItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
        tracertMenu.add(runItem);
        runItem.addActionListener(this);

		bar.add(tracertMenu);
		
		JMenu helpMenu = new JMenu(ResourceStrings.getString("menu#6"));

        updateItem = new JMenuItem(ResourceStrings.getString("menuitem#20"));
        helpMenu.add(updateItem);
        updateItem.addActionListener(this);

        helpMenu.addSeparator();
        
		manualItem = new JMenuItem(ResourceStrings.getString("menuitem#21"));
		helpMenu.add(manualItem);
		manualItem.addActionListener(this);

		supportItem = new JMenuItem(ResourceStrings.getString("menuitem#22"));
		supportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
		helpMenu.add(supportItem);
		supportItem.addActionListener(this);

		feedbackItem = new JMenuItem(ResourceStrings.getString("menuitem#23"));
		helpMenu.add(feedbackItem);
		feedbackItem.addActionListener(this);

		welcomeItem = new JMenuItem(ResourceStrings.getString("menuitem#24"));
		helpMenu.add(welcomeItem);		
		welcomeItem.addActionListener(this);
		helpMenu.addSeparator();

		homeItem = new JMenuItem(ResourceStrings.getString("menuitem#25"));
		helpMenu.add(homeItem);
		homeItem.addActionListener(this);

		faqItem = new JMenuItem(ResourceStrings.getString("menuitem#26"));
		helpMenu.add(faqItem);
		faqItem.addActionListener(this);

		purchaseItem = new JMenuItem(ResourceStrings.getString("menuitem#27"));
		purchaseItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
		helpMenu.add(purchaseItem);
		purchaseItem.addActionListener(this);

		newsletterItem = new JMenuItem(ResourceStrings.getString("menuitem#28"));
        newsletterItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
		helpMenu.add(newsletterItem);
		newsletterItem.addActionListener(this);
		helpMenu.addSeparator();
		
		reloadItem = new JMenuItem(ResourceStrings.getString("menuitem#29"));
		helpMenu.add(reloadItem);
		reloadItem.addActionListener(this);

		helpMenu.addSeparator();

		activateItem = new JMenuItem(ResourceStrings.getString("menuitem#30"));
		activateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
		helpMenu.add(activateItem);
		activateItem.addActionListener(this);
        
        helpMenu.addSeparator();

        aboutItem = new JMenuItem(ResourceStrings.getString("menuitem#31"));
        helpMenu.add(aboutItem);
        aboutItem.addActionListener(this);
        
		bar.add(helpMenu);
		
		// Installed only after every menu has been filled, so the bar appears complete.
		setJMenuBar(bar);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		// This is the only exit path for the window's close button, since the frame's default
		// close action does nothing.
		Boot.exit();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		// MAXIMIZED_BOTH is the bitmask 6 (horizontal 2 plus vertical 4). A state of 0 gives 0, so
		// the size is stored. A horizontally maximized state of 2 gives 2 & 6 = 2, which counts as
		// maximized and keeps the last normal size in Settings.
		if ((getExtendedState()&  JFrame.MAXIMIZED_BOTH) == 0) {
			Settings.setAppFrameSize(getSize().width, getSize().height);
		}
		// The maximized flag is written on every resize, whereas the size is written only when the
		// frame is not maximized.
		Settings.setMaximized((getExtendedState()&  JFrame.MAXIMIZED_BOTH) != 0);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
	}

	/**
	 * @see javax.swing.event.MenuListener#menuCanceled(MenuEvent)
	 */
	public void menuCanceled(MenuEvent e) {
	}

	/**
	 * @see javax.swing.event.MenuListener#menuDeselected(MenuEvent)
	 */
	public void menuDeselected(MenuEvent e) {
	}

	/**
	 * @see javax.swing.event.MenuListener#menuSelected(MenuEvent)
	 */
	public void menuSelected(MenuEvent e) {
        // Only the comparison menu registers this listener; the source check keeps the rebuild
        // from reacting to anything else.
        if (e.getSource()==comparisonMenu) {
        
            // Clearing first removes the items and map entries left from the previous opening, so
            // they cannot pile up or point to closed panels.
            clearComparisonMenu();
            
            LicensedTestPanel panel = Boot.mainPanel();
            // With no main panel, the menu shows a single disabled placeholder item.
            if (panel==null) {
                JMenuItem item = new JMenuItem(ResourceStrings.getString("menuitem#13a"));
                item.setEnabled(false);
                comparisonMenu.add(item);
                return;                
            }
            
            TestsPanel selectedPanel = panel.getSelectedTestsPanel();
            Vector openPanels = panel.getOpenPanels();
            // A null or empty panel list gets the same disabled placeholder.
            if (openPanels==null || openPanels.size()==0) {
                JMenuItem item = new JMenuItem(ResourceStrings.getString("menuitem#13a"));
                item.setEnabled(false);
                comparisonMenu.add(item);
                return;
                
            }

            // Exactly one open panel also shows only the placeholder, so panel items appear only
            // when at least two panels are open.
            if (openPanels==null || openPanels.size()<=1) {
                JMenuItem item = new JMenuItem(ResourceStrings.getString("menuitem#13a"));
                item.setEnabled(false);
                comparisonMenu.add(item);
                return;
            }
            
            // Lists every open panel except the selected one. For example, with open panels A, B
            // and C and B selected, the menu gets items for A and C. Each label is String.valueOf
            // of the primary test's list item, so a null list item shows as "null".
            Enumeration e2 = openPanels.elements();
            while(e2.hasMoreElements()) {
                TestsPanel pnl = (TestsPanel) e2.nextElement();
                if (pnl==selectedPanel) continue;
                
                TestRunner primaryTest = pnl.getPrimaryTest();
                JMenuItem item = new JMenuItem(String.valueOf(primaryTest.getListItem()));
                comparisonMenu.add(item);
                // Recording the item here is what lets the final branch of actionPerformed find
                // the panel later.
                panelByMenuItem.put(item, pnl);
                item.addActionListener(this);
            }
        }
	}
	
    /**
     * The map is cleared even when the menu does not exist yet. The cast is wrapped because menus
     * can hold non-JMenuItem components such as separators, and those throw here and are skipped.
     */
    private void clearComparisonMenu() {
        panelByMenuItem.clear();
        if (comparisonMenu==null) {
            return;
        }
        comparisonMenu.removeAll();
        Component[] components = comparisonMenu.getMenuComponents();
        for (int i=0; i<components.length; i++) {
            try {
                JMenuItem item = (JMenuItem) components[i];
                item.removeActionListener(this);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Returns null for any source that is not a generated comparison item; actionPerformed relies
     * on that null in its final branch.
     */
    private TestsPanel findPanelForItem(Object item) {
        return (TestsPanel) panelByMenuItem.get(item);
    }
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The checks compare references and the first match wins. The fixed items are all tested
		// before the map lookup for generated comparison items, and a source that matches nothing
		// is ignored.
		if (e.getSource() == exitItem) {
			Boot.exit();
		}
		else if (e.getSource() == reloadItem) {
			Boot.showMainWindow();
		}
		
        else if (e.getSource() == saveImageItem) {
            saveImage();
        }

        else if (e.getSource() == saveHtmlItem) {
            // Writes the selected panel's HTML to a new unique file with the prefix "torberel" and
            // the extension "html"; when no panel is selected, an error dialog appears instead.
            TestsPanel panel = Boot.mainPanel().getSelectedTestsPanel();    
            if (panel!=null) {
                Boot.saveToUniqueFile("torberel", "html", panel.createHTMLString());
            }
            else {
                JOptionPane.showMessageDialog(Boot.mainFrame(), ResourceStrings.getString("AppPanel#30"), Boot.productName(), JOptionPane.ERROR_MESSAGE);
            }
        }
        
		else if (e.getSource() == historySearchItem) {
			HistorySearchPane.showDialog();
		}
		
		else if (e.getSource() == createAgentItem) {
            // The wizard opens only when the numbered feature-upgrade request returns true.
            if (Boot.requestFeatureUpgrade(15)) CreateAgentWizard.showDialog();
        }
        

		else if (e.getSource() == copySnapshotItem) {
            copySnapshot();
        }
		else if (e.getSource() == printItem) {
			Boot.mainPanel().printPanel();
		}
		else if (e.getSource() == closeTraceItem) {
            // Trial users go straight to the upgrade dialog without a feature request; everyone
            // else must pass request 11 before openNodeTest runs.
            if (Boot.isTrial()) {
                Boot.showUpgradeDialog();
            }
            else if (Boot.requestFeatureUpgrade(11)) {
                Boot.mainPanel().openNodeTest();
            }
        }
        
        else if (e.getSource() == comparisonItem) {
            if (Boot.requestFeatureUpgrade(12)) {
                // The dialog is constructed against the main panel; nothing here keeps a reference
                // to it.
                new LoadComparisonDialog(Boot.mainPanel());
            }
        }
		else if (e.getSource() == selectTrialItem) {
			showSelectTrialDialog();
		}
        else if (e.getSource() == preferencesItem) {
            AppPreferences.go(AppPreferences.GENERAL_PREFERENCES);
        }
		else if (e.getSource() == selectMapItem) {
		
            // Most map and trace actions follow this pattern: in trial mode they show the upgrade
            // dialog and do nothing else.
            if (Boot.isTrial()) {
                Boot.showUpgradeDialog();
            }        
            else {
                // The Shift+Ctrl+M item leads to the comparison variant of the map dialog.
                showSelectMapDialogForComparison();
            }
        }
        else if (e.getSource() == selectMapItemAlt) {
        
            if (Boot.isTrial()) {
                Boot.showUpgradeDialog();
            }        
            else {
                showSelectMapDialog();
            }
        }
		else if (e.getSource() == resetMapsItem) {
            if (Boot.isTrial()) {
                Boot.showUpgradeDialog();
            }
            else {
                resetMaps();
            }
        }
		else if (e.getSource() == pasteItem) {
			pasteAndSearch();
		}
		else if (e.getSource() == copyItem) {
			copyTraceTable();
		}
		else if (e.getSource() == copyTableItem) {
			if (Boot.isTrial()) {
				Boot.showUpgradeDialog();
			}
			else {
				// Despite the item's field name, this branch opens the languages dialog.
				showLanguagesDialog();
			}
		}
		else if (e.getSource() == addMapPointsItem) {
			if (Boot.isTrial()) {
				Boot.showUpgradeDialog();
			}
			else {
				new AddMapPointsDialog();
			}
		}
		else if (e.getSource() == runItem) {
			if (Boot.isTrial()) {
				Boot.showUpgradeDialog();
			}
			else if (Boot.requestFeatureUpgrade(13)) {
				// Requires both a non-trial state and a granted feature request 13 before the
				// AutoWebServer dialog opens.
				showSettingsDialog();
			}
		}
		else if (e.getSource() == bandwidthTestItem) {
			Boot.openUrl2(ResourceStrings.getString("urlBandwidthTest"));
		}
		else if (e.getSource() == voipTestItem) {
			Boot.openUrl2(ResourceStrings.getString("urlVoIPTest"));
		}
		else if (e.getSource() == newTraceItem) {
			if (Boot.isTrial()) {
				Boot.showUpgradeDialog();
			}
			else {
				// Passes null to the database update; the new-trace item does no more than this.
				Boot.updateDatabase(null);
			}
		}
		
        else if (e.getSource() == aboutItem) {
			About.go();
		}
		else if (e.getSource() == faqItem) {
			Boot.openUrl2(ResourceStrings.getString("urlProductFAQ"));
		}
		else if (e.getSource() == feedbackItem) {
			Boot.openUrl2(ResourceStrings.getString("urlFeedback"));
		}
		else if (e.getSource() == homeItem) {
			Boot.openUrl2(ResourceStrings.getString("urlProductHome"));
		}
		else if (e.getSource() == activateItem) {
			Boot.enterLicense();
		}
		else if (e.getSource() == newsletterItem) {
			Boot.openUrl2(ResourceStrings.getString("urlNewsletter"));
		}
		else if (e.getSource() == manualItem) {
			Boot.openUrl2(ResourceStrings.getString("urlManual"));
		}
		else if (e.getSource() == purchaseItem) {
			Boot.openUrl2(ResourceStrings.getString("urlPurchase"));
		}
		else if (e.getSource() == supportItem) {
			Boot.openUrl2(ResourceStrings.getString("urlSupport"));
		}
		else if (e.getSource() ==  updateItem) {
            // Opens the update dialog with the route mapper and the flag set to true.
            new ProductUpdateDialog(Boot.getRouteMapper(), true);
		}
		else if (e.getSource() == welcomeItem) {
			showWelcomeScreen();	
		}
		else if (e.getSource() == openItem) {
			loadTraceroute();
		}
		
        else if (findPanelForItem(e.getSource())!=null) {
            // The lookup is repeated here to fetch the panel that the condition already found
            // non-null; the main panel then brings that panel to the front.
            TestsPanel panel = findPanelForItem(e.getSource());
            Boot.mainPanel().showPanel(panel);
        }
	}

	public void showSelectTrialDialog() {
		new SelectTrialDialog();
	}

	/**
	 * Despite its name, this writes the selected panel's snapshot text to a new unique file with
	 * the prefix "snapped" and the extension "txt"; it does not touch the clipboard.
	 */
	public void copySnapshot() {
		TestsPanel panel = Boot.mainPanel().getSelectedTestsPanel();	
		if (panel!=null) {
			Boot.saveToUniqueFile("snapped", "txt", panel.createSnapString());
		}
		else {
			JOptionPane.showMessageDialog(Boot.mainFrame(), ResourceStrings.getString("AppPanel#24"), Boot.productName(), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void saveImage() {
		TestsPanel panel = Boot.mainPanel().getSelectedTestsPanel();	
		if (panel==null) {
			JOptionPane.showMessageDialog(Boot.mainFrame(), ResourceStrings.getString("AppPanel#22"), Boot.productName(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A fresh unique file in the save directory is chosen, so earlier images are not
		// overwritten.
		File jpgFile = Boot.uniqueFile(Boot.saveDir(), "snappedJPEG", "jpg");
		// When the JPEG write fails, an error is shown and the file is not opened; only a
		// successful write reaches openPath.
		if (!Boot.writeJpegFile(panel.createSnapImage(), jpgFile)) {
			JOptionPane.showMessageDialog(Boot.mainFrame(), ResourceStrings.getString("AppPanel#23"), Boot.productName(), JOptionPane.ERROR_MESSAGE);
			return;
		} 
		Boot.openPath(jpgFile.toString());
	}

	/**
	 * A null array becomes a null string, which the String overload ignores. For example,
	 * {"a","b"} is placed on the clipboard as "a\nb\n".
	 */
	public void copyToClipboard(String[] lines) {

		copyToClipboard(lines==null ? null : joinLines(lines));
	}
    
    public void copyToClipboard(String s) {

        // A null string leaves the clipboard unchanged. The frame registers itself as the owner,
        // and lostOwnership does nothing when another program replaces the contents.
        if (s!=null) 
            getToolkit().getSystemClipboard().setContents(new StringSelection(s), this);
    }
	
    /**
	 * Method joinLines.
	 * @param lines String[]
	 * @return String
	 */
	public static String joinLines(String[] lines) {
		// Every line, the last one included, is followed by "\n", and an empty array returns "".
		// For example, {"x","y"} gives "x\ny\n", and a null element is added as "null\n" by string
		// concatenation.
		String res = "";
		for (int i = 0; i < lines.length; i++) {
			res += lines[i] + "\n";
		}
		return res;
	}

	public void showSelectMapDialog() {
		// Uses the first map panel found, or passes null when there is none or the lookup throws;
		// the exception is swallowed, so the dialog still opens.
		if (Boot.requestFeatureUpgrade(1)) {
	        TraceRouteMapPanel[] tracerouteTables = null;
			try {
				tracerouteTables = (TraceRouteMapPanel[]) Boot.mainPanel().getComponentsOfClass(TraceRouteMapPanel.class);
			} catch (Exception e) {
			}
            new SelectMapDialog((tracerouteTables==null || tracerouteTables.length==0)? null : tracerouteTables[0]);
        }    
	}

    public void showSelectMapDialogForComparison() {
        // The same as showSelectMapDialog except for feature request 5 and the extra true argument
        // to the dialog.
        if (Boot.requestFeatureUpgrade(5)) {
            TraceRouteMapPanel[] tracerouteTables = null;
           try {
               tracerouteTables = (TraceRouteMapPanel[]) Boot.mainPanel().getComponentsOfClass(TraceRouteMapPanel.class);
           } catch (Exception e) {
           }
           new SelectMapDialog((tracerouteTables==null || tracerouteTables.length==0)? null : tracerouteTables[0], true);
        }
    }

	/**
	 * Calls reset on every map panel; when the lookup throws, mapPanels stays null and the loop
	 * does nothing.
	 */
	public void resetMaps() {
		TraceRouteMapPanel[] mapPanels = null;
		try {
			mapPanels = (TraceRouteMapPanel[]) Boot.mainPanel().getComponentsOfClass(TraceRouteMapPanel.class);
		} catch (Exception e) { }
		for (int i = 0; mapPanels != null && i < mapPanels.length; i++) {
			mapPanels[i].reset();
		}
	}

	public void showSettingsDialog() {
		// When Boot has no AutoWebServer, the menu action silently does nothing.
		AutoWebServer shell = Boot.getAutoWebServer();
		if (shell != null) {
			shell.showDialog(this);
		}
	}

	public void onIdle() {
	}
	
	/**
	 * Falls back to the empty string when the clipboard has no contents or reading text from it
	 * throws.
	 */
	private String getClipboardText() {
		String s = "";
		Clipboard cb = getToolkit().getSystemClipboard();
		Transferable cbt = cb.getContents(this);
		if (cbt != null) {
			try {
				s = (String) cbt.getTransferData(DataFlavor.stringFlavor);
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * The generic settings run first and the edition branches after them, so the branches win. In
	 * edition 100, for example, selectTrialItem ends up visible but disabled whatever the license
	 * says. Editions other than 100, 1, 7, 2 and 5 keep only these first settings, and the other
	 * items stay as they were.
	 */
	public void refreshMenuState() {
 
		setTitle(Boot.windowTitleWithStatus());
		
		if (Boot.isLicensed()) {
			setItemState(selectTrialItem, true, true);
		}
		else {
			setItemState(selectTrialItem, false, false);
		}
		setItemState(historySearchItem, true, true);
		
        // Edition 100 hides the comparison menu and the agent item, and leaves the listed items
        // visible but disabled, except copyTableItem, which stays enabled. Items not named here,
        // such as exit and the help links, keep their current state.
        if (Boot.edition() == 100) {		
            
            comparisonMenu.setVisible(false);
            
			setItemState(runItem, true, false); 
			separatorAfterStats.setVisible(true);
			
            setItemState(comparisonItem, true, false);
			setItemState(closeTraceItem, true, false);
            separatorAfterTrace.setVisible(true);
			
			setItemState(openItem, true, false);
			setItemState(historySearchItem, true, false);
			setItemState(copySnapshotItem, true, false);
			setItemState(saveImageItem, true, false);
            setItemState(saveHtmlItem, true, false);        
			setItemState(preferencesItem, true, false);
			setItemState(copySnapshotItem, true, false); 
			setItemState(copyTableItem, true, true);
			setItemState(selectMapItem, true, false); 
            setItemState(selectMapItemAlt, true, false); 
			setItemState(addMapPointsItem, true, false);
			
			setItemState(closeTraceItem, true, false);
			
			setItemState(copyItem, true, false);
			setItemState(selectTrialItem, true, false);
			setItemState(pasteItem, true, false);
			setItemState(resetMapsItem, true, false);
			setItemState(newTraceItem, true, false);
			setItemState(runItem, true, false);
			setItemState(printItem, true, false);
			setItemState(activateItem, true, false);

			setItemState(createAgentItem, false, false);
            createAgentItem.setVisible(false);
		}
        else if (Boot.edition() == 1) {
            // Edition 1 hides the run, agent, comparison, close-trace and history-search items
            // along with both toggled separators.
            setItemState(runItem, false, false); 
            separatorAfterStats.setVisible(false);
            
			setItemState(createAgentItem, false, false);
			createAgentItem.setVisible(false);
            
            setItemState(comparisonItem, false, false);
            setItemState(closeTraceItem, false, false);
            separatorAfterTrace.setVisible(false);
            
            setItemState(historySearchItem, false, false);
        }
        else if (Boot.edition() == 7) { 
            // Editions 7, 2 and 5 show and enable the run, agent, comparison and close-trace items
            // and both toggled separators; the three branches differ only in the order of the
            // calls.
            setItemState(runItem, true, true); 
            separatorAfterStats.setVisible(true);
        
			setItemState(createAgentItem, true, true);
			createAgentItem.setVisible(true);
			
            separatorAfterTrace.setVisible(true);
            setItemState(comparisonItem, true, true);
			setItemState(closeTraceItem, true, true);
        }
        else if (Boot.edition() == 2) {
            setItemState(runItem, true, true); 
            separatorAfterStats.setVisible(true);
        
			setItemState(createAgentItem, true, true);
			createAgentItem.setVisible(true);
			
            setItemState(comparisonItem, true, true);
			setItemState(closeTraceItem, true, true);
            separatorAfterTrace.setVisible(true);
        }
        else if (Boot.edition() == 5) {
            setItemState(createAgentItem, true, true);
            createAgentItem.setVisible(true);
            separatorAfterStats.setVisible(true);
		
            setItemState(runItem, true, true);
			   
            setItemState(comparisonItem, true, true);
	    setItemState(closeTraceItem, true, true);
	    separatorAfterTrace.setVisible(true);
        }
		
    }

    private static void setItemState(JMenuItem item, boolean visible, boolean enabled) {
        // A null item is skipped, so this can be called before or without some items existing.
        if (item==null) return;
        item.setVisible(visible);
		item.setEnabled(enabled);
    }

	public void copyTraceTable() {
		// Copies from the first table that reports a copyable selection and then stops, so later
		// tables are left untouched; when no table qualifies, nothing happens.
		TraceRouteTableOld[] tables = (TraceRouteTableOld[]) Boot.mainPanel().getComponentsOfClass(TraceRouteTableOld.class);
		for (int i = 0; tables != null && i < tables.length; i++) {
			if (tables[i].canCopySelection()) {
				tables[i].copySelection();
				break;
			}
		}
	
	}
	
	public void pasteAndSearch() {
		String items = getClipboardText();
		
		// Only dashes at the very start are removed, before trimming, so " -abc" keeps its dash
		// and becomes "-abc" after the trim.
		while(items.startsWith("-")) {
			items = items.substring(1);
		}
		items = items.trim();
		// Each character in "?|" is a separate delimiter. For example, "--abc|def?g" gives the
		// tokens "abc", "def" and "g", and only "abc" is used.
		StringTokenizer s = new StringTokenizer(items, "?|");
				 
		String first =  ((s.hasMoreTokens()) ? s.nextToken() : "");
		
		// An empty clipboard gives no token, so the host text is set to the empty string.
		Boot.mainPanel().setHostText(first);
	}
    
    public void showWelcomeScreen() {
		new WelcomeScreen();
	}

	public void showLanguagesDialog() {
		new LanguagesDialog();
	}

	public void loadTraceroute() {
		// The load dialog is bound to the main panel that is current when the menu item is chosen.
		new LoadTracerouteDialog(Boot.mainPanel());
	}
    
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }


}
