/*
 * Provides the security tab of the web server preferences: applet options backed by Settings, and
 * an editable list of allowed domains held by the AutoWebServer. The two parts save at different
 * times. Checkbox options are read from Settings when the panel is built and written back only
 * when the owner calls performOkay. Domain additions and removals take effect at once, each change
 * pushing the whole list to the server, and the domain-check checkbox writes its setting on every
 * toggle. Each password button opens a ServerPassChange.
 */
package torberel;

import com.pelvetro.awt.MessageBox;
import com.pelvetro.awt.MyList;
import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.sun.awt.SectionPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AutoWebSecurityPrefs   extends JPanel
									implements ActionListener, ItemListener {

	private AutoWebDialog	m_parent;
	private JCheckBox		iAllowPrivateTrace =new JCheckBox(ResourceStrings.getString("awSecPrefs#22"));
	private JCheckBox 		iAllowPortProbing=new JCheckBox(ResourceStrings.getString("awSecPrefs#29"));
	private JCheckBox		iRevealSender= new JCheckBox(ResourceStrings.getString("awSecPrefs#28"));
	private JCheckBox		iShowPrivate=new JCheckBox(ResourceStrings.getString("awSecPrefs#33"));
	private JCheckBox		iShowHopsToFirewall=new JCheckBox(ResourceStrings.getString("awSecPrefs#34"));
	private JCheckBox		iDBProtect=new JCheckBox(ResourceStrings.getString("awSecPrefs#35"));
	private JTextField		iRestrictAdmin= new JTextField(25);
	/**
	 * Unlike the other boxes, this one takes its initial state from Settings at construction and
	 * is saved on every toggle through itemStateChanged, not in performOkay.
	 */
	private JCheckBox		iDomainServers=new JCheckBox(ResourceStrings.getString("awSecPrefs#3"),Settings.getWebCheckDomains());
	private JTextField		iDomainName=new JTextField(31);

	private MyList 			iDomainList=new MyList(4);
	private JButton			iDomainAdd=new JButton(ResourceStrings.getString("autoWebPref#5"));
	private JButton			iDomainRemove=new JButton(ResourceStrings.getString("autoWebPref#1"));
	private JButton			iChangePass=new JButton(ResourceStrings.getString("autoWebPref#36"));
	private JButton			iChangeDBPass=new JButton(ResourceStrings.getString("autoWebPref#36"));
	
	private JSHTMLPanel		iHelp=new JSHTMLPanel(2,false);
	
	public AutoWebSecurityPrefs(AutoWebDialog	p) {
		super();
		m_parent= p;
		initialize();
		}

	public void actionPerformed(ActionEvent e) {
		Object o= e.getSource();
		// Pressing Enter in the name field fires the same action as the Add button. Focus and
		// selection then return to the field, so the next domain can be typed over the last.
		if (o==iDomainAdd || o==iDomainName )  {
			addDomains();
			iDomainName.requestFocus();
			iDomainName.selectAll();
		}	else if (o== iDomainRemove) {
			removeDomains();
		}	else if (o== iChangePass) {			
			// Constructing ServerPassChange is the whole action; the iChangeDBPass branch differs
			// only by the true argument.
			ServerPassChange s= new ServerPassChange();
		} else if (o== iChangeDBPass) {			
			ServerPassChange s= new ServerPassChange(true);
		}
		
	}

	private void addDomains() {
		// Blank or whitespace-only input is ignored. Any exception from adding or from
		// setWebDomains shows an error box. Because the add comes first, a failing setWebDomains
		// can leave the entry in the list without the server having it.
		try {
			String domain= iDomainName.getText().trim();
			if (domain!=null && !domain.equals("")) {
				iDomainList.add(domain);
				// The server receives the full current item list, not just the new domain.
				m_parent.getAutoWeb().setWebDomains(iDomainList.getItems(),true);				
			}
		} catch (Exception e) {
			new MessageBox(this,ResourceStrings.getString("autoWebPref#26"));
		}
	}

	private JPanel getAppletOptionsPanel() {
		JPanel p=new JPanel();
		p.setLayout(new GridBagLayout());
		// Controls are loaded from Settings here, before layout, so performOkay later writes back
		// either these values or the user's edits.
		iAllowPrivateTrace.setSelected(Settings.getWebAllowPrivateTrace());
		iShowPrivate.setSelected(Settings.getWebReportingShowPrivateAddresses());
		iShowHopsToFirewall.setSelected(Settings.getWebAllowFirstAddresses());
		iAllowPortProbing.setSelected(Settings.getWebPortProbingV11());
		iRestrictAdmin.setText(Settings.getWebAdminAccount());
		iRevealSender.setSelected(Settings.getPingRevealSender());
		iDBProtect.setSelected(Settings.getWebDbProtect());
		JLabel filler= new JLabel(ResourceStrings.getString("autoWebPref#37"));
		filler.setFont(new Font("Helvetica",Font.BOLD,11));
		JLabel filler2= new JLabel(ResourceStrings.getString("autoWebPref#37"));
		filler2.setFont(new Font("Helvetica",Font.BOLD,11));
		UiUtil.addComponent(p,iAllowPrivateTrace,0,3,"w5x1");
		UiUtil.addComponent(p,iRevealSender,0,4,"w5x1");
		UiUtil.addComponent(p,iAllowPortProbing,0,5,"w5x1");
		UiUtil.addComponent(p,iShowPrivate,0,6,"w5x1");
		UiUtil.addComponent(p,iShowHopsToFirewall,0,7,"w5x1b5");
		
		UiUtil.addComponent(p,new JLabel(ResourceStrings.getString("awSecPrefs#20")),0,8,"");
		// filler2 sits between the admin label and the change-password button in row 8.
		UiUtil.addComponent(p,filler2,1,8,"");
		UiUtil.addComponent(p,iChangePass,2,8,"w3l10");
		
		SectionPanel section= new SectionPanel(ResourceStrings.getString("awSecPrefs#10"), p);
		return section;
		}

	private JPanel getDomainsPanel() {
		// Domains panel
		JPanel q=new JPanel();
		q.setLayout(new GridBagLayout());
		iDomainList.setBackground(Color.white);
		iDomainName.setBackground(Color.white);
		UiUtil.addComponent(q,iDomainServers,0,0,"x1f1w2");
		UiUtil.addComponent(q,iDomainName,0,1,"x1f1");
		UiUtil.addComponent(q,iDomainAdd,1,1,"x1f1a5l6b2t2r4");

		UiUtil.addComponent(q,iDomainList,0,2,"x1y1f3t4");
		JPanel  j= new JPanel();
		j.setLayout(new GridBagLayout());
		UiUtil.addComponent(j,iDomainRemove,0,1,"x1f1a5l6b2t2r4");
		// The remove button sits in its own nested panel in column 1, beside the list.
		UiUtil.addComponent(q,j,1,2,"x1y1f3h4");
		SectionPanel section= new SectionPanel(ResourceStrings.getString("autoWebPref#27"),q);
		return section;
		}
	
	
	
	public String getTabName() {
		return ResourceStrings.getString("awSecPrefs#9");
		}

		private void	initialize() {
		setBackground(Boot.panelBackground);
		setForeground(Color.black);
		iHelp.setBackground(Boot.helpBackground);
		iHelp.setBorder(Boot.helpBorder);
		iHelp.setText(ResourceStrings.getString("awSecPrefs#26"));
		
		JPanel q=new JPanel();
		q.setLayout(new GridBagLayout());
		UiUtil.addComponent(q,getAppletOptionsPanel(),0,1,"x1f1b20t10");
		UiUtil.addComponent(q,getDomainsPanel(),0,2,"x1y1f3b10");
		UiUtil.addComponent(q,iHelp,0,3,"x1f3l10r10b10");

		// Requires m_parent, which the constructor sets before calling initialize; the list starts
		// with the server's current domains.
		AutoWebServer autoWeb= m_parent.getAutoWeb();

		iDomainList.add(autoWeb.getWebDomains());

		initListeners();
		setLayout(new BorderLayout());
		add("Center",q);
		setVisible(true);
		}


	/**
	 * Every button, field and item listener points at this panel, which dispatches on the event
	 * source.
	 */
	private void initListeners() {
		iDomainAdd.addActionListener(this);
		iDomainRemove.addActionListener(this);
		iDomainName.addActionListener(this);
		iChangePass.addActionListener(this);
		iChangeDBPass.addActionListener(this);

		iDomainServers.addItemListener(this);
		
		iDomainList.addItemListener(this);
	}


	public void itemStateChanged(ItemEvent e) {
		Object src=e.getSource();
	
		// Only the domain-check box is handled; selection events from iDomainList reach this
		// method and are ignored.
		if (src==iDomainServers)    {
			Settings.setWebCheckDomains(iDomainServers.isSelected());
		}
	}

	/**
	 * Writes the checkbox states and the admin account text into Settings. It does not touch the
	 * domains or the domain-check setting, which are saved as they change.
	 */
	public void performOkay() {
		Settings.setPingRevealSender(iRevealSender.isSelected());
		Settings.setWebAllowPrivateTrace(iAllowPrivateTrace.isSelected());
		Settings.setWebAllowFirstAddresses(iShowHopsToFirewall.isSelected());
		Settings.setWebReportingShowPrivateAddresses(iShowPrivate.isSelected());
		Settings.setWebPortProbingV11(iAllowPortProbing.isSelected());
		Settings.setWebAdminAccount(iRestrictAdmin.getText());
		Settings.setWebDbProtect(iDBProtect.isSelected());
		}

	@Override
	public boolean action(Event e, Object what) {
		return super.action(e,what);
		}

	private void removeDomains() {
		// getSelectedIndex returns -1 when nothing is selected, and then nothing happens. After a
		// removal the previous row is selected, clamped at 0: removing index 3 selects index 2,
		// and removing index 0 selects the new index 0.
		int selected= iDomainList.getSelectedIndex();
		if (selected!=-1) {
			iDomainList.remove(selected);
			int newSel= selected-1;
			if (newSel<0) newSel=0;
			iDomainList.select(newSel);
			// As with adding, the whole remaining list is sent to the server at once.
			m_parent.getAutoWeb().setWebDomains(iDomainList.getItems(),true);
		}
	}
	
}
