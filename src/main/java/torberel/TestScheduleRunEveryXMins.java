/*
 * Offers a schedule choice that repeats every given number of minutes and keeps that count in
 * mins, forwarding each change to the TestSchedule through setValues(false, false, mins). The
 * constructor builds a combo box of preset counts and an edit pane around it once, while edit
 * builds a new popup with a text field on each call. The static access methods let other classes
 * in the package reach the private setters.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

class TestScheduleRunEveryXMins
      implements TestScheduleEditable {
   int mins;
   JComboBox jcb;
   int[] times;
   JPanel editpane;

   public TestScheduleRunEveryXMins(TestSchedule schedule) {
      this.schedule = schedule;
      this.mins = 1;
      // Preset minute counts shown in the combo box as strings, in this order.
      this.times = new int[]{1, 5, 10, 15, 30, 45, 60, 1440};
      this.jcb = new TestScheduleRunEveryXMinsClosure(this);

      for(int i = 0; i < this.times.length; ++i) {
         this.jcb.addItem("" + this.times[i]);
      }

      // Index 0 selects "1", which matches the initial mins of 1.
      this.jcb.setSelectedIndex(0);
      // The listener is added after the initial selection, so that selection is not reported to
      // it.
      this.jcb.addItemListener(new TestScheduleRunEveryXMinsClosure2(this));
      this.editpane = new JPanel(new GridBagLayout());
      this.editpane.setOpaque(false);
      JLabel label = new JLabel(ResourceStrings.getString("TestSchedule#1"));
      label.setFont(new Font("Dialog", Font.BOLD, 12));
      label.setForeground(new Color(112, 106, 185));
      label.setOpaque(false);
      GraphicsX.gbAdd(this.editpane, label, 0, 0, "");
      GraphicsX.gbAdd(this.editpane, this.jcb, 1, 0, "");
      JLabel unitLabel = new JLabel(ResourceStrings.getString("TestSchedule#4"));
      unitLabel.setFont(new Font("Dialog", Font.BOLD, 12));
      unitLabel.setForeground(new Color(112, 106, 185));
      unitLabel.setOpaque(false);
      GraphicsX.gbAdd(this.editpane, unitLabel, 2, 0, "x1a4");
   }

   public JComponent getEditPane() {
      return this.editpane;
   }

   public void edit(JComponent component, Point point, ComboBoxEditor editor) {
      JPopupMenu menu = new JPopupMenu();
      JPanel panel = new JPanel(new GridBagLayout());
      // The field starts with the current count, for example "5" after a call to setValue(5), and
      // selectAll lets typed input replace it.
      JTextField field = new JTextField("" + this.mins, 4);
      JButton button = new JButton(ResourceStrings.getString("IDOK"));
      // One listener serves both the Enter key in the field and the OK button.
      TestScheduleRunEveryXMinsClosure3 listener = new TestScheduleRunEveryXMinsClosure3(this, field, menu, editor);
      field.addActionListener(listener);
      button.addActionListener(listener);
      GraphicsX.gbAdd(panel, field, 0, 0, "l2");
      GraphicsX.gbAdd(panel, button, 1, 0, "");
      field.selectAll();
      menu.add(panel);
      menu.show(component, point.x, point.y);
      // Focus is requested after show so the shown field can receive it.
      field.requestFocus();
   }

   /**
    * Input that does not parse as an int, such as "" or "abc", is dropped and leaves mins and the
    * schedule unchanged.
    */
   private void setValue(String value) {
      try {
         this.setValue(Integer.parseInt(value));
      } catch (Exception e) {
      }

   }

   private void setValue(int mins) {
      this.mins = mins;
      this.schedule.setValues(false, false, mins);
   }

   @Override
   public String toString() {
      return "" + ResourceStrings.getStringWithArg("TestSchedule#5", "" + this.mins) + "                   ";
   }

   static void access$0(TestScheduleRunEveryXMins target, int value) {
      target.setValue(value);
   }

   static void access$1(TestScheduleRunEveryXMins target, String value) {
      target.setValue(value);
   }

   final TestSchedule schedule;
}
