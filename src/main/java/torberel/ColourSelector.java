/*
 * Non-modal colour picker dialog tied to a caller's ColourBox. It shows the caller's current
 * colour as "old" and a second box that follows colours chosen from the colour cube. OK copies the
 * new colour back into the caller's box and closes; Cancel closes without changing it. The
 * constructor builds, packs and shows the dialog itself, so creating one is enough to open it.
 */
package torberel;

import com.pelvetro.sun.awt.ColorCube;
import com.pelvetro.sun.awt.MouseTrackPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColourSelector extends JDialog
{
  /**
   * The cube is built with the argument 6; the legacy action handler takes a Color argument from
   * it to update the new preview.
   */
  private ColorCube m_cc = new ColorCube(6);
  private ColourBox m_notify = null;
  private ColourBox m_cbOld = new ColourBox(55,35);
  private ColourBox m_cbNew = new ColourBox(55,35);
  private JButton m_ok = new JButton(ResourceStrings.getString("IDOK"));
  private JButton m_cancel = new JButton(ResourceStrings.getString("IDCANCEL"));

  public ColourSelector(ColourBox notify)
  {
    // The final false makes the dialog non-modal, so the constructor returns right after showing
    // it.
    super(Boot.mainFrame(),ResourceStrings.getString("ColourSelector#1"),false);
    m_notify = notify;
    // The new box keeps its default white until a colour is picked, so pressing OK straight away
    // sets the caller to white.
    m_cbOld.setColour(notify.getColour());
    setBackground(Boot.backgroundColour);
    add("Center",getSelectionPanel());
    add("South",getButtonsPanel());
    pack();
    setVisible(true);
  }

  private JPanel getSelectionPanel()
  {
    JPanel p = new MouseTrackPanel();
    p.setLayout(new GridBagLayout());
    UiUtil.addComponent(p,m_cc,1,1,"x1y1f3t10l10r5h3");
    UiUtil.addComponent(p,new JLabel(ResourceStrings.getString("ColourSelector#2")+":"),2,2,"r3");
    UiUtil.addComponent(p,m_cbOld,3,2,"b3r10");
    UiUtil.addComponent(p,new JLabel(ResourceStrings.getString("ColourSelector#3")+":"),2,3,"r3b10");
    UiUtil.addComponent(p,m_cbNew,3,3,"b10r10");
    return p;
  }

  private JPanel getButtonsPanel()
  {
    JPanel p = new MouseTrackPanel();
    p.setLayout(new GridBagLayout());
    UiUtil.addComponent(p,m_ok,1,1,"t10b5l5");
    UiUtil.addComponent(p,m_cancel,2,1,"t10b5l5");
    m_ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_notify.setColour(m_cbNew.getColour());
        close();
      }
    });
    m_cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      { close(); }
    });
    return p;
  }

  /**
   * Old AWT event entry point. It handles the same two buttons as the Swing listeners above, and
   * is the only path here that moves a cube selection into m_cbNew. It returns true for every
   * event, including ones from other sources.
   */
  public boolean action(Event ev,Object arg)
  {
    if (ev.target == m_ok)
    {
      m_notify.setColour(m_cbNew.getColour());
      close();
    }
    else if (ev.target == m_cancel)
    { close(); }
    else if (ev.target == m_cc && arg instanceof Color)
    {
      m_cbNew.setColour((Color)arg);
    }
    return true;
  }

  /**
   * The dialog is hidden before its native resources are released.
   */
  private void close()
  {
    hide();
    dispose();
  }
}
