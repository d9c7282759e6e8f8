/*
 * Shows a modal dialog that asks for a license key, checks it and, when it differs from the
 * current key, activates it before handing it back. go stores the MultiLHelp, prefills the field
 * and starts a thread that may fill an empty field from the clipboard, then waits in setVisible
 * until the dialog is disposed. OK or Enter runs doOK, which checks format and expiry and passes
 * activation to a second thread. Both threads run run() and are told apart by comparing with
 * m_autopaste. On success the key goes into m_ret, which go returns; otherwise m_ret stays null.
 */
package com.pelvetro.sun.awt;

import com.pelvetro.awt.datatransfer.Clipboard;
import com.pelvetro.license.KeyActivator;
import com.pelvetro.license.MultiLHelp;
import com.pelvetro.license.LicenseManager;
import com.pelvetro.license.LicenseKey;
import com.pelvetro.rc.RC;

import comx.visualware.win32.Win32;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class EditLicense extends JDialog implements Runnable, ActionListener, HyperlinkListener {
  private KeyActivator m_activator = new KeyActivator();
  private JTextField iKey = new JTextField(60);
  private JButton iOK = new JButton("OK");
  private JEditorPane iStatus = new JEditorPane();

  /**
   * Set by go; maps a key string to the LicenseManager that accepts it, or to null when none does.
   */
  private MultiLHelp m_lh;
  /**
   * Taken from m_lh.checkAll(1) in go; while true, keyDown swallows the paste keystroke.
   */
  private boolean m_bNoPaste;
  /**
   * Key shown at open: the constructor's product code, else the active license's key, else an
   * empty string.
   */
  private String m_oldKey;
  private String m_newKey;
  private String m_helpURL;
  /**
   * run() compares the current thread with this one to choose the clipboard branch over the
   * activation branch.
   */
  private Thread m_autopaste;
  private Object m_ret = null;

  public EditLicense(JFrame parent, String title) {
    super(parent, RC.s("L_KEY_TITLE", title), true);
    iOK.addActionListener(this);
    iKey.addActionListener(this);

    iStatus.setEditable(false);
    iStatus.setContentType("text/html");
    iStatus.setOpaque(false);
    iStatus.addHyperlinkListener(this);

    getContentPane().setLayout(new GridBagLayout());
    JPanel mid = new JPanel();
    mid.setLayout(new GridBagLayout());
    GraphicsX.gbAdd(mid, new JLabel(RC.s("L_KEY_LICENSEKEY")), 0, 0, "");
    GraphicsX.gbAdd(mid, iKey, 1, 0, "x1f1l4r4");
    GraphicsX.gbAdd(mid, iOK, 3, 0, "");
    GraphicsX.gbAdd(mid, iStatus, 1, 1, "x1f1"); // line 2
    GraphicsX.gbAdd(getContentPane(), mid, 0, 0, "x1y1f3t5b5l5r5");

    pack();
  }
  public EditLicense(JFrame parent, String title, String productCode) {
    this(parent, title);
    m_oldKey = productCode;
  }
  @Override
  public boolean handleEvent(Event ev) {
    // Closing the window disposes the dialog without setting a result.
    if (ev.id == Event.WINDOW_DESTROY)
      return destroyWindow();

    return super.handleEvent(ev);
  }
  //Invoked when an action occurs.

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == iKey || e.getSource() == iOK)
      doOK();
  }

  @Override
  public boolean action(Event evt, Object what) {
    if (evt.target == iKey) {
      doOK();
    }
    return super.action(evt, what);
  }

  /**
   * doOK turns the controls off before starting the activation thread, and run turns them back on
   * when it ends.
   */
  private void doEnables(boolean enable) {
    iOK.enable(enable);
    iKey.enable(enable);
  }
  private void doInvalidKey(String msg) {
    iKey.selectAll();
    iKey.requestFocus();
    setStatus(msg, true);
  }
  /**
   * A key must first be recognised by a manager that supplies a description. Its parsed form, if
   * any, must then report no expiry text. Expiry text gives a trial-expired message naming it.
   * Activation runs on a new thread, so this returns before it finishes.
   */
  public boolean doOK() {
    String str = iKey.getText();
    LicenseManager lh = m_lh.getLHelpFor(str);
    m_newKey = lh == null ? null : lh.getKeyDescription(str);
    if (m_newKey == null) {
      doInvalidKey(RC.s("L_KEY_INVALIDKEY"));
    } else {
      LicenseKey lk = lh.parseKey(m_newKey);
      String expiry;
      if (lk == null || (expiry = lk.getExpiryText()) == null) {
        doEnables(false);
        // This thread is not m_autopaste, so run takes the activation branch.
        new Thread(this, getClass().getName()).start();
      } else
        doInvalidKey(RC.s("L_KEY_TRIALEXPIRED", expiry));
    }
    return true;
  }
  /**
   * Returns a thank-you URL with the manager's registration info only for a changed key that the
   * activator reports as not activated; otherwise null.
   */
  public String doThankYou() {
    return isNewLicenseKey() && !m_activator.isActivated() ? "http://secure.vendor.example/crm/ThankYou?q=" + m_lh.getLHelpFor(m_newKey).buildRegistrationInfo() : null;
  }
  public String go(LicenseManager lh) {
    return go(new MultiLHelp(lh));
  }
  /**
   * Must be called before doOK, run or doThankYou, because it sets m_lh and m_oldKey, which they
   * read.
   */
  public String go(MultiLHelp lh) {
    m_lh = lh;
    m_bNoPaste = m_lh.checkAll(1) ? true : false;
    setStatus(RC.s("L_KEY_TIP"), false);
    m_oldKey = (m_oldKey != null ? m_oldKey : m_lh.getActiveLicense().getKeyString());
    // After this, isNewLicenseKey never calls equals on null.
    m_oldKey = m_oldKey != null ? m_oldKey : "";
    iKey.setFont(new Font("Courier", Font.PLAIN, 14));
    iKey.setText(m_oldKey);
    iKey.selectAll();
    pack();
    // Keeps pack's width but sets the height to 95 pixels.
    setSize(getSize().width, 95);
    centerOverParent();
    // Started before setVisible, which blocks for a modal dialog; the thread waits 250 ms before
    // it reads the field.
    m_autopaste = new Thread(this);
    m_autopaste.start();
    setVisible(true); //blocks until key validated
    return (String) m_ret;
  }
  /**
   * Resubmitting the key shown at open counts as unchanged, so run skips activation.
   */
  private boolean isNewLicenseKey() {
    return !m_oldKey.equals(m_newKey);

  }

  @Override
  public boolean keyDown(Event evt, int key) {
    // Returning true consumes the keystroke before default handling sees it.
    if (m_bNoPaste) {
      if (key == 22) // Ctrl+V
        return true;
    }
    return super.keyDown(evt, key);
  }
  public void run() {
    if (Thread.currentThread() == m_autopaste) {
      try {
        Thread.sleep(250);
      } catch (Exception ignored) {
      } // stall
      // prefill an empty key field with a valid key from the clipboard
      if (iKey.getText().length() == 0) {
        // Only a clipboard string that some manager recognises is used, and the field gets that
        // string's description.
        String key = Clipboard.getString();
        if (key != null) {
          LicenseManager lh = m_lh.getLHelpFor(key);
          String l = lh == null ? null : lh.getKeyDescription(key);
          if (l != null)
            iKey.setText(l);
        }
      }
    } else {
      // Stays null for an unchanged key, so such a key is accepted without the activator.
      String error = null;
      if (isNewLicenseKey()) {
        setStatus(RC.s("L_KEY_VALIDATING"), false);
        error = m_activator.go(m_lh.getLHelpFor(m_newKey), m_newKey);
      }
      doEnables(true);
      if (error != null)
        doInvalidKey(error);
      else {
        // Set before dispose, because dispose releases the blocked setVisible in go, which then
        // reads m_ret.
        setReturn(m_newKey);
        destroyWindow();
      }
    }
  }
  public void setReturn(Object ret) {
    m_ret = ret;
  }
  public boolean destroyWindow() {
    dispose();
    return true;
  }

  public void setHelpURL(String url) {
    m_helpURL = url;
  }

  public void hyperlinkUpdate(HyperlinkEvent evt) {
    // The link's href is never read; any activated link opens m_helpURL.
    if (m_helpURL == null)
      return;
    HyperlinkEvent.EventType type = evt.getEventType();
    if (type == HyperlinkEvent.EventType.ACTIVATED)
      Win32.launchBrowser(m_helpURL);
  }

  private void setStatus(String msg, boolean error) {
    // The link is appended before the red wrapping, so it sits inside the red text; iStatus
    // renders msg as HTML.
    if (error && m_helpURL != null)
      msg += new StringBuilder(" For help <a href=\"H\">").append("Click here").append("</a>").toString();
    if (error)
      msg = "<font color=\"FF0000\">" + msg + "</font>";

    iStatus.setText(msg);
  }

  public void centerOverParent() {
    final Frame parent = (Frame) getParent();
    // A hidden parent leads to screen centring instead of the parent's midpoint.
    if (parent.isVisible()) {
      Dimension parentSize = parent.getSize();
      Point p = parent.getLocation();

      center(new Point(p.x + parentSize.width / 2, p.y + parentSize.height / 2));
    } else
      centerOnScreen();
  }

  /**
   * Moves this dialog/window so that 'p' appears into it at the position given by 'alignment', while ensuring that the dialog/window remains
   * over the screen.
   *
   * @param p         Point on screen
   * @param alignment position for 'p' into the dialog/window where '1' means near the top/left and '100' means near the bottom/right ...
   *                  '50' - means centered. (x,y)
   */
  public void center(Point p, Point alignment) {
    Dimension screenSize = getToolkit().getScreenSize();
    Dimension dialogSize = size();

    // Places p at alignment percent of the dialog, then clamps to the screen. Example: screen
    // width 1920, dialog width 400, alignment.x 50: p.x 100 gives -100, raised to 0; p.x 1900
    // gives 1700, lowered to 1520.
    move(Math.max(0, Math.min(screenSize.width - dialogSize.width, p.x - (dialogSize.width * alignment.x / 100))),
        Math.max(0, Math.min(screenSize.height - dialogSize.height, p.y - (dialogSize.height * alignment.y / 100))));
  }

  public void center(Point p) {
    if (p != null)
      center(p, new Point(50, 50));
  }

  public void centerOnScreen() {
    Dimension scrSize = getToolkit().getScreenSize();
    // No clamping here: with a 1920-wide screen a 400-wide dialog lands at x 760, and a dialog
    // wider than the screen gets a negative x.
    move((scrSize.width - size().width) / 2, (scrSize.height - size().height) / 2);
  }
}
