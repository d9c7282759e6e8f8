package torberel;

import com.pelvetro.sun.awt.TabbedPane;
import com.pelvetro.sun.awt.TabbedPanel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The application preferences: general (display / GUI), cache and advanced tabs.
 * Close keeps the changes; closing the window drops them.
 */
public class AppPreferences extends JDialog
								implements ActionListener	{
	/** Tab index of the general preferences */
	public static final int GENERAL_PREFERENCES=0;

	private static AppPreferences g_dialog=null;

	private TabbedPanel		iTabs		=new TabbedPanel();
	private	PreferencesGUIPanel		m_tGeneral;
	private	PreferencesCachePanel	m_tCache;
	private	PreferencesAdvancedPanel	m_tAdvanced;
	private JButton			iClose=new JButton(ResourceStrings.getString("appPref#1"));
	private JButton			iHelp=new JButton(ResourceStrings.getString("IDHELP"));

	/**
	 * Shows the preferences (the open dialog if there is one) at the given tab.
	 */
	public static void go(int tab) {
		if (g_dialog==null || !g_dialog.isDisplayable())
			g_dialog=new AppPreferences(Boot.mainFrame());
		g_dialog.iTabs.selectTab(tab);
		g_dialog.show();
		}

	private AppPreferences(Frame f) {
		super(f,ResourceStrings.getString("appPref#2"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		m_tGeneral=new PreferencesGUIPanel(this);
		m_tCache=new PreferencesCachePanel();
		m_tAdvanced=new PreferencesAdvancedPanel();
		initialize();
	}

	public void actionPerformed(ActionEvent e) {
		Object o=e.getSource();
		if (o == iClose ) {				close(); }
		else if (o==iHelp) {
			Boot.openUrl2(ResourceStrings.getString("urlPrefHelp"));
		}
	}

	private void	close() {
		// the advanced tab refuses values it can't use, and the dialog stays open
		if (!m_tAdvanced.performOkay()) {
			iTabs.selectTab(2);
			return;
			}
		m_tGeneral.performOkay();
		m_tCache.performOkay();
		iTabs.doPerformOK();
		AppSettings.save();
		dispose();
		}

	private JPanel getClosePanel() {
		JPanel p= new JPanel();
		p.setLayout(new GridBagLayout());

		UiUtil.addComponent(p,iHelp,1,1,  "a4t3l3b3");
		UiUtil.addComponent(p,iClose,2,1,  "x1a5t3b3");

		return p;
		}

	private void	initialize() {
		setBackground(Color.white);
		setForeground(Color.black);
		iTabs.setBackground(Color.white);
		iTabs.setVisibleTabColour(Boot.panelBackground);
		iClose.addActionListener(this);
		iHelp.addActionListener(this);
		iTabs.addPane(new TabbedPane(m_tGeneral,m_tGeneral.getTabName()));
		iTabs.addPane(new TabbedPane(m_tCache,m_tCache.getTabName()));
		iTabs.addPane(new TabbedPane(m_tAdvanced,m_tAdvanced.getTabName()));

		JPanel r=new JPanel();
		r.setLayout(new GridBagLayout());
		UiUtil.addComponent(r,iTabs,1,1,"t5l5r5b5x1y1f3");
		getContentPane().add(r,"Center");
		getContentPane().add(getClosePanel(),"South");
		iTabs.selectTab(0);
		pack();
		Boot.positionRelativeTo(this,Boot.mainFrame());
		}
	}
