/*
 * Builds and immediately shows a tabbed dialog that gathers the web server preference panels.
 * Construction creates each panel, adds the tabs and calls show(). The Close button asks every
 * panel to write its values into Settings and lets the tab container do the same. It then tells
 * the parent dialog to release this window and saves AppSettings.
 */
package torberel;

import com.pelvetro.sun.awt.TabbedPane;
import com.pelvetro.sun.awt.TabbedPanel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AutoWebPreferences extends JDialog
								implements ActionListener	{
	private TabbedPanel		iTabs		=new TabbedPanel();
	private	AutoWebSecurityPrefs	m_tSecurity ;
	private	AutoWebMapsPrefs		m_tMaps		=new AutoWebMapsPrefs();
	private	AutoWebBEServerPrefs	m_tBE;
	private	AutoWebGeneralPrefs		m_tGeneral;
	private	AutoWebDialog			m_parent;
	private JButton			iClose=new JButton(ResourceStrings.getString("appPref#1"));
	private JButton			iHelp=new JButton(ResourceStrings.getString("IDHELP"));

	public AutoWebPreferences(Frame f,AutoWebDialog parent) {
		super(f,ResourceStrings.getString("autoWebPref#30"));

		// m_parent must be set first, because the panels below are built from it.
		m_parent= parent;
		m_tGeneral= new AutoWebGeneralPrefs(m_parent);
		m_tSecurity = new AutoWebSecurityPrefs(m_parent);
		m_tBE= new AutoWebBEServerPrefs(m_parent.getAutoWeb());
		initialize();
	}

	public void actionPerformed(ActionEvent e) {
		Object o=e.getSource();
		if (o == iClose ) {				close(); }
		else if (o==iHelp) {            
			Boot.openUrl2(ResourceStrings.getString("urlServerPrefsHelp"));
		}
	}

	private void	close() {

		// Every panel writes its values before destroyWindow runs AppSettings.save(); reversing
		// these steps would save the old values.
		m_tGeneral.performOkay();
		m_tBE.performOkay();
		m_tMaps.performOkay();
		m_tSecurity.performOkay();
		iTabs.doPerformOK();
		destroyWindow();
		}

	public boolean destroyWindow() {
		m_parent.killMe(this);
		AppSettings.save();
		return true;
		}

	public void focusLost(final FocusEvent e){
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
		iTabs.addPane(new TabbedPane(m_tGeneral,ResourceStrings.getString("autoWebPref#34")));
		iTabs.addPane(new TabbedPane(m_tSecurity,ResourceStrings.getString("awSecPrefs#9")));
		
		// The server tab is added only when Boot reports feature 9 unavailable, and its title
		// comes from Boot.editionName().
		if (!Boot.isFeatureAvailable(9))
			iTabs.addPane(new TabbedPane(m_tBE,Boot.editionName()));

		JPanel r=new JPanel();
		r.setLayout(new GridBagLayout());
		UiUtil.addComponent(r,iTabs,1,1,"t5l5r5b5x1y1f3");
		getContentPane().add(r,"Center");
		getContentPane().add(getClosePanel(),"South");
		// Listeners and tabs are in place before show(), so the dialog is usable as soon as it
		// appears.
		iTabs.selectTab(0);
		pack();
		Boot.positionRelativeTo(this,Boot.mainFrame());
		show();
		}

	public void kill() {
		dispose();
		}

	}
