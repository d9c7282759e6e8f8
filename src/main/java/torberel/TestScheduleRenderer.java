package torberel;

import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * The renderer for the test schedule combo box items.
 * Each item supplies its own text through toString(), which is
 * shown as bold HTML text
 */
class TestScheduleRenderer implements ListCellRenderer
{
  JEditorPane jep;
  final TestSchedule schedule;
  
  public TestScheduleRenderer(TestSchedule schedule)
  {
  	this.schedule = schedule;
    // One editor pane is reused for every cell; its text and background are set again on each
    // call.
    jep = new JEditorPane("text/html", "");
    jep.setEditable(false);
  }
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    String s = 
    "<div style=\"font-family: Dialog; font-size: 12;\"><b><font color=\"" + "#706AB9" + "\"><nobr>";
    // The value must be non-null, since its toString() becomes the cell text.
    s = s + value.toString();
    s = s + "</nobr></font></b></div>";
    jep.setText(s);
    if (isSelected)
      jep.setBackground(list.getSelectionBackground());
    else
      jep.setBackground(list.getBackground());
    return jep;
  }
}
