/*
 * Serves as the combo box editor for the schedule choices, showing either the item's own edit pane
 * or its text as bold colored HTML. setItem swaps the single child of the content panel to match
 * the item. The mouse listener records the last pointer position, and an activated link in the
 * HTML hands that position to the item so it can open its own editor there.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ComboBoxEditor;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The editor for the test schedule combo box
 */
class TestScheduleEditor implements ComboBoxEditor, HyperlinkListener
{
   Object o;
   Point pt;
   JEditorPane jep;
   JPanel content;
   final TestSchedule schedule;
   
   public void addActionListener(ActionListener l)
   {
   }
   
   public TestScheduleEditor(TestSchedule schedule)
   {
   	this.schedule = schedule;
   	o = null;
   	pt = null;
      jep = new JEditorPane("text/html", "");
      content = new JPanel(new GridBagLayout());
      jep.setEditable(false);
      jep.addHyperlinkListener(this);
      content.setOpaque(false);
      jep.addMouseMotionListener(new MouseMotionAdapter() {
      	public void mouseMoved(MouseEvent e)
      	{
      		pt = e.getPoint();
      	}
      	}
      );
      GraphicsX.gbAdd(content, jep, 0, 0, "x1y1f3");
      
   }
   public Component getEditorComponent() { return content; }
   public Object getItem() { return o; }
   public void removeActionListener(ActionListener l){}
   public void selectAll(){}
   public void setItem(Object o)
   {
   	this.o = o;
   	// A null item is stored but leaves the previous display in place.
   	if (o == null) return;
   	if (o instanceof TestScheduleRunEveryXMins)
   	{
   		content.removeAll();
   		GraphicsX.gbAdd(content, ((TestScheduleRunEveryXMins)o).getEditPane(), 0, 0, "x1y1f3");
   	}
   	else
   	{
   		content.removeAll();
   		GraphicsX.gbAdd(content, jep, 0, 0, "x1y1f3");
   		String s = "<div style=\"font-family: Dialog; font-size: 12;\"><b><font color=\"" + "#706AB9" + "\"><nobr>";
   		s = s + o.toString();
   		s = s + "</nobr></font></b></div>";
   		jep.setText(s);
   	}
   }
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
      // All three checks must pass: the item must be editable, the mouse must have moved over the
      // pane at least once, and the link must be activated rather than entered or exited.
      if (!(o instanceof TestScheduleEditable)) return;
    	if (pt == null) return;  
    	if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
		((TestScheduleEditable) o).edit(jep, pt, this);
    }
}
