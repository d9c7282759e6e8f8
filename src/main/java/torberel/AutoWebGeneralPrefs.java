package torberel;

import com.pelvetro.awt.MyList;
import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.sun.awt.SectionPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * General tab of the server preferences. ACL edits go to the server at once through
 * doSelectionWork. Bind address, port, user limit and trace limits are applied only when
 * performOkay runs.
 */
public class AutoWebGeneralPrefs extends JPanel implements ActionListener,
	ItemListener{

	private JTextField iPort=new JTextField(5);
	private JTextField iMaxUsers= new JTextField(5);
	private JComboBox  iIP=new JComboBox();
	private JTextField iNumTraces=new JTextField(5);
	private JTextField iNumTracesPeriod=new JTextField(3);

	private MyList iList=new MyList(5);
	private JButton iDelete=new JButton(ResourceStrings.getString("autoWebPref#1"));
	private JButton iMoveUp=new JButton(ResourceStrings.getString("autoWebPref#2"));
	private JButton iMoveDown=new JButton(ResourceStrings.getString("autoWebPref#3"));
	private JButton iAdd=new JButton(ResourceStrings.getString("autoWebPref#5"));
	
	private JSHTMLPanel		iHelp=new JSHTMLPanel(6,false);
	private JSHTMLPanel		iSecHelp=new JSHTMLPanel(3,false);
	
	private AutoWebDialog m_parent=null;

	public AutoWebGeneralPrefs(AutoWebDialog p) {
		super();
		// m_parent must be set before initialize, which reads the server from it.
		m_parent= p;
		initialize();
		iIP.requestFocus();
	}

	public void actionPerformed(ActionEvent e) {
		Object src= e.getSource();
		if (src== iDelete   ) {
			int sel= iList.getSelectedIndex();
			if (sel>=0)	iList.myDelItem(sel);
			// This runs even when nothing was selected, so every Delete click resends the ACL.
			doSelectionWork();
			} else if (src==iAdd) {
			AddACLItem a = new AddACLItem(this);
			} else if (src==iMoveUp    || src==  iMoveDown) {
			int sel= iList.getSelectedIndex();
			if (sel>=0)
				iList.moveItem(sel,(src==iMoveUp) ? -1 : 1);
			doSelectionWork();
			}
		}

	public boolean destroyWindow() {
		m_parent.killMe(this);
		return true;
	}

	private void doSelectionWork() {
		m_parent.getAutoWeb().setAcl(iList.getItems());
	}

	private JPanel getAclPanel() {
		// ACL Panel
		iList.setBackground(Color.white);
		iList.setForeground(Color.black);

		JPanel p=new JPanel();
		p.setLayout(new GridBagLayout());
		UiUtil.addComponent(p,iList, 0,1,"w3x1y1f3t4");

		JPanel backup= new JPanel();
		backup.setLayout(new GridBagLayout());
		UiUtil.addComponent(backup, iAdd, 0,0,"f1l4b2t2");
		UiUtil.addComponent(backup, iDelete, 0,1,"f1l4b15t2");
		UiUtil.addComponent(backup, iMoveUp, 0,2,"f1l4b2t2");
		UiUtil.addComponent(backup, iMoveDown, 0,3,"f1l4b2t2");

		JPanel a=new JPanel();
		a.setLayout(new GridBagLayout());
		UiUtil.addComponent(a,p, 0,0,"x1y1f3p5");
		UiUtil.addComponent(a,backup,1,0,"y1f2p5");
		JPanel section= new SectionPanel(ResourceStrings.getString("autoWebPref#18"),a);
		return section;
		}

	private JPanel getMiscPanel() {
		// Misc options panel 
		iIP.setBackground(Color.white);
		iIP.setForeground(Color.black);
		iPort.setBackground(Color.white);
		iMaxUsers.setBackground(Color.white);
		
		JPanel u= new JPanel();
		u.add(new JLabel(ResourceStrings.getString("autoWebPref#21")));
		u.add(iMaxUsers);
		
		iSecHelp.setBackground(Boot.helpBackground);
		iSecHelp.setBorder(Boot.helpBorder);
		iSecHelp.setText(ResourceStrings.getString("awSecPrefs#32"));		
		JPanel rateLimit=new JPanel();
		rateLimit.setLayout(new GridBagLayout());
		UiUtil.addComponent(rateLimit,new JLabel(ResourceStrings.getString("awSecPrefs#18")),0,7,"t2");
		UiUtil.addComponent(rateLimit,iNumTraces,1,7,"t2");
		UiUtil.addComponent(rateLimit,new JLabel(ResourceStrings.getString("awSecPrefs#24")),2,7,"t2");
		UiUtil.addComponent(rateLimit,iNumTracesPeriod,3,7,"t2");
		UiUtil.addComponent(rateLimit,new JLabel(ResourceStrings.getString("awSecPrefs#25")),4,7,"t2");		
		UiUtil.addComponent(rateLimit,iSecHelp,0,8,"w5t10x1f3");
		
		
		JPanel w= new JPanel();
		w.setLayout(new GridBagLayout());
		UiUtil.addComponent(w,new JLabel(ResourceStrings.getString("autoWebPref#31")),0,0,"r5");
		UiUtil.addComponent(w,iIP,1,0,"x1f1l5");
		UiUtil.addComponent(w,new JLabel(ResourceStrings.getString("autoWebPref#32")),2,0,"l20r5a6");
		UiUtil.addComponent(w,iPort,3,0,"a4x1");
		UiUtil.addComponent(w,u,0,1,"w4x1a4");	
		UiUtil.addComponent(w,rateLimit,0,2,"w4x1f1a4");		
		JPanel v= new SectionPanel(ResourceStrings.getString("autoWebPref#22"),w);
		return v;
		}
	
	public String getTabName() {
		return ResourceStrings.getString("autoWebPref#34");
		}


	private void initialize() {
		setBackground(Boot.panelBackground);
		setForeground(Color.black);
		iHelp.setBackground(Boot.helpBackground);
		iHelp.setBorder(Boot.helpBorder);
		iHelp.setText(ResourceStrings.getString("autoWebPref#33"));
		
		JPanel q=new JPanel();
		q.setLayout(new GridBagLayout());
		UiUtil.addComponent(q,getMiscPanel(),0,0,"x1f1t10b20" );
		UiUtil.addComponent(q,getAclPanel(),0,1,"x1y1f3");
		UiUtil.addComponent(q,iHelp,0,2,"x1f3t10l10r10b10");
		
		
		AutoWebServer k= m_parent.getAutoWeb();

		doIPChoice(k);
		iPort.setText(k.getPort()+"");
		iMaxUsers.setText(k.getMaxUsers()+"");
		iList.add(k.getAcl());
		iNumTraces.setText(Settings.getWebNumTraces()+"");
		iNumTracesPeriod.setText(Settings.getWebNumTracesPeriod()+"" );

		// Listeners are attached only after the fields are filled, so loading the ACL does not
		// trigger doSelectionWork.
		initListeners();
		setLayout(new BorderLayout());
		add("Center",q);
		setVisible(true);

		}

	/**
	 * "any/all" is always entry 0 and is the fallback selection. Lookup failures for localhost are
	 * ignored, so the list may hold only that entry. The saved bind address is appended only when
	 * it is not already listed and IP.toNum gives it a nonzero value.
	 */
	private void doIPChoice(AutoWebServer k) {
		iIP.addItem("any/all");
		try {
			IP ips[]= IP.getAllByName("localhost");
			for (int index=0; index< ips.length; index++) {
				iIP.addItem(ips[index].toIP());
				}
			} catch (Exception e) {};
		String current= k.getBindAddress();
		if (!contains(iIP,current) && 0!= IP.toNum(current,true)) {
			iIP.addItem(current);
			}
		iIP.setSelectedItem(current);
		if (iIP.getSelectedIndex()<0)
			iIP.setSelectedIndex(0);
		}

	/**
	 * Exact, case-sensitive match against each combo entry.
	 */
	static private boolean contains(JComboBox box,String str) {
		int max= box.getItemCount();
		for (int index=0;index<max;index++) {
			if (str.equals(box.getItemAt(index)))
				return true;
			}
		return false;
		}

	private void initListeners() {
		iAdd.addActionListener(this);
		iDelete.addActionListener(this);
		iMoveDown.addActionListener(this);
		iMoveUp.addActionListener(this);
		iList.addItemListener(this);
		}

	public void itemStateChanged(ItemEvent e) {
		Object src= e.getSource();
		if (src== iList) {
			doSelectionWork();
			}
		}

	public void kill() {
		setVisible(false);
		}

	/**
	 * Text that does not parse leaves port or userLimit at 0, and that 0 is still passed to the
	 * server. For the two trace fields, a parse failure leaves the stored setting unchanged.
	 * Example: port "80a" gives configure(ip, 0).
	 */
	public void performOkay() {
		String ip= (String)iIP.getSelectedItem();
		int port=0;
		int userLimit=0;
		try {port = Integer.parseInt(iPort.getText());} catch (Exception e) {};
		try {userLimit = Integer.parseInt(iMaxUsers.getText());} catch (Exception e) {};
		try {Settings.setWebNumTraces(Integer.parseInt(iNumTraces.getText()));} catch (Exception e) {};
		try {Settings.setWebNumTracesPeriod(Integer.parseInt(iNumTracesPeriod.getText()));} catch (Exception e) {};
	
		AutoWebServer k= m_parent.getAutoWeb();
		k.setUserLimit(userLimit);
		k.configure(ip,port);
		}

	// from add panel
	public void addACLItem(String a,String b) {
		// Entries are stored as "a - b", so ("x","y") gives "x - y". The first row is selected
		// wherever the new entry lands, and the whole list is then pushed to the server.
		iList.add(a+" - "+b);
		iList.select(0);
		doSelectionWork();
		}
	}
