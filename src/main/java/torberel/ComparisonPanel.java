/*
 * Shows an HTML analysis pane above a double table of two trace routes. load() saves both routes
 * and starts a background thread that puts the placeholder text in the pane and loads the tables.
 * The table panel is given the analysis pane when it is built.
 */
package torberel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ComparisonPanel extends JPanel implements Runnable
{
  private JEditorPane m_analysis = new JEditorPane();
  private DoubleTablePanel m_tables = new DoubleTablePanel(m_analysis);
  private JLabel m_heading = new JLabel(ResourceStrings.getStringWithArg("ComparisonPanel#1",Boot.productName()));
  private TraceRoute m_tr1,m_tr2;
  private Thread m_thread;
  
  public ComparisonPanel()
  {
    m_analysis.setContentType("text/html");
    m_analysis.setEditable(false);
    m_heading.setFont(new Font("Helvetica",Font.BOLD,20));
    m_heading.setHorizontalAlignment(SwingConstants.CENTER);
    setBackground(Color.white);
    setLayout(new GridBagLayout());
    UiUtil.addComponent(this,m_analysis,0,0,"x1f1");
    UiUtil.addComponent(this,m_tables,0,1,"x1y1f3");
  }

  public void load(TraceRoute tr1,TraceRoute tr2)
  {
    // Any load still running is stopped first, so only one thread fills the panel at a time.
    if (m_thread != null)
    {
      m_thread.stop();
      m_thread = null;
    }

    m_tr1 = tr1;
    m_tr2 = tr2;
    // Both routes are stored before the thread starts, so run() sees the new pair.
    m_thread = new Thread(this);
    m_thread.start();
}

  public void run()
  {
    // The placeholder text is shown before the tables load.
    m_analysis.setText(ResourceStrings.getString("ComparisonPanel#2"));
    m_tables.load(m_tr1,m_tr2);
  }
}
