/*
 * Lets the user pick the application language from a combo box filled on a background thread, and
 * hands the chosen language's URL to LanguageInstall. The constructor shows the dialog with a wait
 * label, then starts run, which reads the name-to-URL table from the language loader, fills and
 * preselects the combo and swaps the wait label for it. OK installs only a language that differs
 * from the saved one; links clicked in the info panel open in a browser.
 */
package torberel;

import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.util.MiscUtil;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LanguagesDialog extends JDialog implements Runnable, ActionListener
{
    JComboBox m_langSelect = new JComboBox<>();
    private JButton m_ok = new JButton( ResourceStrings.getString("IDOK") );
    private JButton m_cancel = new JButton( ResourceStrings.getString("IDCANCEL") );
    private JLabel m_langLabel = new JLabel( ResourceStrings.getString("languagesdialog#4") );
    JLabel m_langWait = new JLabel( ResourceStrings.getString("languagesdialog#5") );
	/**
	 * Language display name to language URL, set only after the combo is filled; its values are
	 * compared with the saved language setting.
	 */
	private Hashtable m_langs;

  public LanguagesDialog() {
  	super(Boot.mainFrame(), ResourceStrings.getString("languagesdialog#2") );
	JSHTMLPanel infoPanel = new JSHTMLPanel(6, false);
	// The link argument is the major version by integer division: a versionCode of 20503 gives
	// "2".
	infoPanel.setText( ResourceStrings.getStringWithArg("languagesdialog#1",
	    ResourceStrings.getStringWithArg("urlLanguages", Boot.versionCode()/10000+"")) );
	infoPanel.setBackground( Boot.panelBackground );
	infoPanel.setBorder( Boot.panelBorder );
	infoPanel.addActionListener( this );

    m_langWait.setEnabled( false );
	JPanel panel1 = new JPanel();
	panel1.setLayout( new GridBagLayout() );

	UiUtil.addComponent(panel1, new JLabel(ResourceStrings.getString("languagesdialog#3")),1,1,"t10l10r10b10w3");
	UiUtil.addComponent(panel1, m_langLabel,1,2,"l10");
	UiUtil.addComponent(panel1, m_langSelect,2,2,"a4x1r10");
	UiUtil.addComponent(panel1, m_langWait,3,2,"a4x1r10");
	UiUtil.addComponent(panel1, infoPanel,1,4,"i10t20w3x1y1f3");
	
    setHaveLanguageSelect(false);
	
	JPanel panel = new JPanel();
    panel.add( m_ok );
    panel.add( m_cancel );

    m_ok.addActionListener( this );
    m_cancel.addActionListener( this );

	getContentPane().add("Center", panel1);
    getContentPane().add("South", panel);
    pack();

    Boot.centerWindow( this );

	setVisible(true);
	// Languages load after the dialog is visible, so a slow loader leaves the wait label showing
	// instead of delaying the dialog.
	new Thread(this, "VR-LangDialog").start();
  }

  public void actionPerformed( ActionEvent evt ) {
      
      String action = evt.getActionCommand();
      if ( evt.getSource() == m_ok ) {
          doSaveAndClose();
      } else if ( evt.getSource() == m_cancel ) {
          doClose();
	  } else if (evt.getSource() instanceof JSHTMLPanel && action!=null && action.startsWith("http://")) {
		Boot.openUrl2(action);
	} 
  }

  public boolean handleEvent(Event e)
  {
	  if (e.id == Event.WINDOW_DESTROY)
		  doClose();

      return super.handleEvent(e);
  }
  
  private void setHaveLanguageSelect(final boolean bHaveLanguageSelect) {
	// Queued on the Swing event thread because run calls this from its worker thread.
	SwingUtilities.invokeLater( new Runnable() {
		public void run() {
	      m_langSelect.setVisible( bHaveLanguageSelect );
		  m_langWait.setVisible( !bHaveLanguageSelect );
		  validate();
		}
	} );
  }
  
  private void doSaveAndClose() {
	hide();

    String langprev = Settings.getAppLanguage20();
    String lang = (String)m_langSelect.getSelectedItem();
	String langurl = lang==null?null:(String)m_langs.get( lang );
	// Nothing is installed when no language is selected or the choice is already the saved one, so
	// OK on the current language just closes.
	if (langurl!=null && !langurl.equals(langprev)) {
		LanguageInstall.installLanguage( langurl );
	}

    dispose();
  }
  
  private void doClose() {
	hide();

    dispose();
  }

  public void run() {
	  try {
		  LanguageLoader ll = Boot.getLanguageLoader();
		  System.out.println("Got languages from boot lang="+(ll==null?"NULL":"Non-null"));
		  Hashtable h = ll.getLanguages();
		  System.out.println(h.size()+" languages found");
		  
		  String defl = null;
		  
		  
      Enumeration ek = h.keys();
	  String[] objs = new String[h.size()];

	  int count = 0;
      while (ek.hasMoreElements()) {
        String key = (String) ek.nextElement();
		System.out.println("Adding lang="+key);
		objs[count] = key;
		// Marks the name whose URL matches the saved language so it can be preselected.
		if (Settings.getAppLanguage20().equals(h.get(key))) {
			defl = key;
			System.out.println(key+"=Default Language");
		}

		count++;
      }

      objs = MiscUtil.sortStrings(objs);
      System.out.println("Sorted langs alpha");
      
      System.out.println("Cleared combobox");
	  //Fill the combobox with the sorted language names
	  for (int i=0; objs!=null&&i<objs.length; i++) {
         System.out.println("Added "+objs[i]+" to combobox");
		 m_langSelect.addItem( objs[i] );		 
	  }
	  
	// When no URL matches the saved setting, the entry named English is chosen.
	if (defl==null)
		m_langSelect.setSelectedItem( defl="English" );
	else m_langSelect.setSelectedItem(defl);
		
	System.out.println("Selected "+defl);

	m_langs = h;
	
	
	setHaveLanguageSelect( true );	  
	validate();
	System.out.println("Language checking complete");
	  } catch (Exception e) {System.out.println("Problem initializing languages:");e.printStackTrace();}
  }
  
}
