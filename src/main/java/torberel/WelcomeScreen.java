/*
 * Shows a welcome dialog with a picture, a show-at-startup checkbox, an optional edition notice
 * and a language chooser, and installs a newly chosen language when the dialog closes. The
 * constructor builds and shows the window, then starts a background thread whose run() reads the
 * available languages as display name to code pairs and passes the sorted names to the Swing event
 * thread, which fills the combo box. close() maps the chosen name back to a code through m_langs.
 * Settings supplies and stores both the show-at-startup flag and the current language.
 */
package torberel;

import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

public class WelcomeScreen extends JDialog implements ActionListener, HyperlinkListener, Runnable {
  private Image         m_screen;
  private JCheckBox     m_show = new JCheckBox(ResourceStrings.getString ("welcomescreen#4"));
  private JButton       m_close = new JButton(ResourceStrings.getString("IDCLOSE"));
  JComboBox             m_langSelect=new JComboBox();
  private JLabel        m_langWait=new JLabel(ResourceStrings.getString("welcomescreen#2"));
  private JLabel        m_langLabel=new JLabel(ResourceStrings.getString("welcomescreen#3"));
  /**
   * Maps language display names to language codes; empty until run() replaces it with the loader's
   * table, so close() finds no code before then.
   */
  private Hashtable     m_langs=new Hashtable();
  private JEditorPane   m_trialEdn = new JEditorPane();

  public WelcomeScreen() {
    super(Boot.mainFrame(), ResourceStrings.getString("welcomescreen#1"));

    m_screen=Boot.loadImage ("welcome.gif");

    // Load the image.
    MediaTracker mt=new MediaTracker(this);

    // Waiting for the image before pack() lets the picture's size count in the layout; any wait
    // failure is ignored and the dialog is built anyway.
    mt.addImage(m_screen, 1);

    try {
      mt.waitForAll();}

    catch (Exception ignoreEx) {}

    setBackground(new Color (220,218,236));

    Container main=getContentPane ();

    main.setLayout (new GridBagLayout());

    MiscUtil.addToGridBag(main, new WelcomeScreenImage (), 1, 1, "");
    MiscUtil.addToGridBag(main, getOptionsPanel (),        1, 2, "t10l10r10b10x1f1");

    m_show.setSelected (Settings.getAppShowWelcomeScreen ());
    m_show.addActionListener (this);
    m_close.addActionListener (this);
    addWindowListener (new WindowAdapter ()
      {
      public void windowClosing (WindowEvent evt) { close (); }
      });

    pack ();

    Boot.centerWindow(this);

    setVisible(true);

    // Language loading runs off the event thread so the dialog appears at once; until it finishes,
    // the wait label shows instead of the chooser.
    new Thread(this, "VR-WelcomeScreen").start();
    }


  private JPanel getOptionsPanel () {
    JPanel p = new JPanel();

    m_trialEdn.setContentType("text/html");
    m_trialEdn.setText("<html><div style=\"aa-font-family: calibri, sans-serif; aa-font-size: 13pt;\">"+ResourceStrings.getStringWithArg("welcomescreen#5", Boot.editionName())+"</div></html>");
    // Get the default font for a label. This is
    // to try and make the HTML page look like the
    // text in the rest of the VR Window.
    Font otfont = UIManager.getFont ("Label.font");

    // Override the default stylesheet with one
    // using the default font.
    String css="body { font-family: " + otfont.getFamily (
            ) + "; font-size: " + otfont.getSize ( ) + "pt; }" ;

    ((HTMLDocument)m_trialEdn.getDocument ()).getStyleSheet ().addRule (css);

    m_trialEdn.setOpaque (false);
    m_trialEdn.setEditable (false);
    m_trialEdn.addHyperlinkListener(this);

    Font fn = m_langLabel.getFont ();

    // Bold copy of the label's own font, falling back to Dialog at size 11 when the label has no
    // font.
    m_langLabel.setFont (new Font (fn==null?"Dialog":fn.getName(), Font.BOLD, fn==null?11:fn.getSize()));

    p.setLayout (new GridBagLayout ());

    // The edition notice is added only for a licensed build that is not the free edition.
    if (Boot.isLicensed () && (!Boot.isFreeEdition ()))
      MiscUtil.addToGridBag(p, m_trialEdn, 1, 0, "x1f1a4b4");

    MiscUtil.addToGridBag(p, m_show,        1, 1, "x1f1a4");
    MiscUtil.addToGridBag(p, m_langWait,    2, 1, "r30h2");
    MiscUtil.addToGridBag(p, m_langLabel,   3, 1, "h2");
    MiscUtil.addToGridBag(p, m_langSelect,  4, 1, "r30h2");
    MiscUtil.addToGridBag(p, m_close,       5, 1, "h2");

    setHaveLanguageSelect (false);

    return p;
    }


  /**
   * Shows either the language label and combo box or the wait label, never both; validate()
   * relayouts the dialog after the swap.
   */
  final void setHaveLanguageSelect (boolean flag) {
    m_langSelect.setVisible(flag);
    m_langLabel.setVisible(flag);
    m_langWait.setVisible(!flag);
    validate();
    }


  /**
   * Older AWT event path: a WINDOW_DESTROY event also runs close() before normal handling
   * continues.
   */
  public boolean handleEvent(Event evt) {
    if (evt.id == Event.WINDOW_DESTROY) close ();
    return super.handleEvent(evt);
    }


  public void actionPerformed (ActionEvent evt) {
    if (evt.getSource() == m_close)
      close ();

    else
      if (evt.getSource() == m_show)
        Settings.setAppShowWelcomeScreen (m_show.isSelected ());
    }


  /**
   * Only an activated link in the edition notice whose host is "selectedn" opens the trial
   * selection dialog; other links do nothing.
   */
  public void hyperlinkUpdate (HyperlinkEvent e) {
    if ( (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) &&
         (e.getSource() == m_trialEdn) &&
         (e.getURL().getHost().equals("selectedn")))
      Boot.mainFrame().showSelectTrialDialog();
    }


  private void close () {
    // The dialog is hidden before any language install so it is off screen while that runs;
    // dispose() then releases it.
    hide();

    String curlang    = Settings.getAppLanguage20 ();
    String sellang    = (String) m_langSelect.getSelectedItem ();
    String selcode    = (sellang == null) ? (String) null : (String) m_langs.get (sellang);

    // Installs only when a code was found and it differs from the current one, so closing with the
    // current language selected does nothing.
    if ((selcode != null) && (!selcode.equals (curlang)))
      LanguageInstall.installLanguage (selcode);

    dispose();
    }


  public void run () {
    Hashtable ht = Boot.getLanguageLoader().getLanguages ();
    String    sl = null;
    Enumeration enm = ht.keys ();
    String[]    arr = new String[ht.size ()];
    int         num = 0;

    while (enm.hasMoreElements ()) {
      String s = (String) enm.nextElement ();

      arr[num] = s;

      // Remembers the display name whose code matches the current language; if none matches, sl
      // stays null.
      if (Settings.getAppLanguage20 ().equals (ht.get(s)))
        sl = s;

      num ++;
      }

    final String[] ss = MiscUtil.sortStrings (arr);
    final String   selectedLang = sl;

    SwingUtilities.invokeLater(new Runnable ()
      {
      public void run ()
        {
        m_langSelect.removeAllItems ();
        for (int i=0; (ss != null) && (i<ss.length); i++)
          m_langSelect.addItem (ss[i]);
        // With no match for the current language, "English" is selected by default.
        m_langSelect.setSelectedItem (selectedLang == null ? "English" : selectedLang);
        setHaveLanguageSelect (true);
        }
      });
    m_langs = ht;
    }
}
