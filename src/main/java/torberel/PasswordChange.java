/*
 * Modal dialog that asks for the current password and for a new one typed twice. getPassword shows
 * the dialog and, because it is modal, blocks until close runs. OK stores the new value only when
 * the current field matches the old password and both new fields agree; otherwise an error box
 * appears and the dialog stays open. Cancel, or closing the window, leaves the stored value null,
 * so the old password is returned.
 */
package torberel;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordChange extends JDialog implements ActionListener
{
  private JPasswordField m_current = new JPasswordField(20), m_new = new JPasswordField(20), m_reenter = new JPasswordField(20);
  private JLabel m_lCurrent = new JLabel(ResourceStrings.getString("passwordchange#1"));
  private JButton m_ok = new JButton(ResourceStrings.getString("IDOK")), m_cancel = new JButton(ResourceStrings.getString("IDCANCEL"));
  /**
   * m_sNew stays null until OK succeeds, and getPassword relies on that to choose between the new
   * and the old value.
   */
  private String m_sNew = null, m_old;

  public PasswordChange(String old)
  {
    super(Boot.mainFrame(), ResourceStrings.getString("passwordchange#2"), true);

    m_old = old;
    m_ok.addActionListener(this);
    m_cancel.addActionListener(this);
    m_current.setEchoChar('*');
    m_new.setEchoChar('*');
    m_reenter.setEchoChar('*');

    // For this one old value the current field is filled in and disabled, so the first check in
    // doOK passes without any typing.
    if(old.equals("hello"))
    {
      m_current.setText("hello");
      m_current.setEnabled(false);
      m_lCurrent.setEnabled(false);
    }

    getContentPane().add("Center", getCentrePanel());
    getContentPane().add("South", getButtonsPanel());

    pack();

    Boot.positionRelativeTo(this, Boot.mainFrame());
    setBackground(Boot.backgroundColor);
  }

  private JPanel getCentrePanel()
  {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());

    UiUtil.addComponent(p, m_lCurrent, 0, 0, "a6l10t10r5");
    UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("passwordchange#3")), 0, 1, "a6l10t10r5");
    UiUtil.addComponent(p, new JLabel(ResourceStrings.getString("passwordchange#4")), 0, 2, "a6l10t2r5");

    UiUtil.addComponent(p, m_current, 1, 0, "t10r10");
    UiUtil.addComponent(p, m_new, 1, 1, "t10r10");
    UiUtil.addComponent(p, m_reenter, 1, 2, "t2r10");

    return p;
  }

  private JPanel getButtonsPanel()
  {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());

    UiUtil.addComponent(p, m_ok, 0, 0, "b10t20l10");
    UiUtil.addComponent(p, m_cancel, 1, 0, "b10t20l10");

    return p;
  }

  private void doOK()
  {
    String sError = null;

    // The current password is checked first, so a wrong current password reports its own error
    // even when the new fields also differ.
    if(m_current.getText().equals(m_old))
      if(m_new.getText().equals(m_reenter.getText()))
      {
        m_sNew = m_new.getText();
        // Only this path sets m_sNew before closing; every error path leaves the dialog open for
        // another try.
        close();
      }
      else
        sError = ResourceStrings.getString("passwordchange#5");
    else
      sError = ResourceStrings.getString("passwordchange#6");

    if(sError != null)
      JOptionPane.showMessageDialog(this, sError, ResourceStrings.getString("passwordchange#7"), JOptionPane.ERROR_MESSAGE);
  }

  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == m_ok)
      doOK();
    else if(e.getSource() == m_cancel)
      close();
  }

  @Override
  public boolean handleEvent(Event e)
  {
    // Closing through the window frame also runs close, so getPassword returns the old password.
    if(e.id == Event.WINDOW_DESTROY)
      close();

    return super.handleEvent(e);
  }

  private void close()
  {
    hide();
    dispose();
  }

  public String getPassword()
  {
    // Blocks here until the modal dialog is hidden by close.
    show();

    return (m_sNew == null) ? m_old: m_sNew;
  }
}
