/*
 * Modal dialog that edits a test schedule as a choice among run once, run every interval and, when
 * allowed, run continuously. init builds the controls from the schedule's settings, then initState
 * copies the schedule's current mode and interval into them. OK sends the chosen mode and interval
 * back through setValues and starts the schedule. The interval is typed into a text field unless
 * the schedule has a list of allowed intervals, in which case that field is hidden and a combo box
 * of those values, placed in the same grid cell, is used instead.
 */
package torberel;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TestScheduleDialog extends JDialog implements ActionListener, ItemListener
{
   private JRadioButton m_onceOnly;
   private JRadioButton m_continuous;
   private JRadioButton m_nInterval;
   private JComboBox    m_jcbInterval = new JComboBox();
   private JTextField   m_interval;
   private JButton      m_ok;
   private JButton      m_cancel;

   //the test schedule that this edits
   final TestSchedule schedule;
   
   public TestScheduleDialog(TestSchedule schedule)
   {
      //use ResourceStrings.getStringWithArg to pass in the test name
      super(Boot.mainFrame(), ResourceStrings.getStringWithArg("testschedule#3", schedule.getTest().getTestName()), true);
      this.schedule = schedule;
      init();
   }
   
   private void init()
   {
      m_onceOnly   = new JRadioButton(ResourceStrings.getString("testschedule#1"));
      m_nInterval  = new JRadioButton(ResourceStrings.getString("testschedule#2"));
      m_continuous = new JRadioButton(ResourceStrings.getString("testschedule#4"));
       
      m_interval   = new JTextField(3);
      
      ButtonGroup bg = new ButtonGroup();
      bg.add(m_onceOnly);
      bg.add(m_nInterval);
      bg.add(m_continuous);
      
      m_ok         = new JButton(ResourceStrings.getString("IDOK"));
      m_cancel     = new JButton(ResourceStrings.getString("IDCANCEL"));
      
      getContentPane().setLayout(new GridBagLayout());
      JPanel p = new JPanel(new GridBagLayout());

      UiUtil.addComponent(p, m_onceOnly, 0, 0, "x1a4w3");
      UiUtil.addComponent(p, m_nInterval, 0, 1, "");
   
      UiUtil.addComponent(p, m_interval, 1, 1, "");
      UiUtil.addComponent(p, m_jcbInterval, 1, 1, "");
      
      // The units label text comes from the schedule, so it matches whatever multiplier was set
      // along with it.
      UiUtil.addComponent(p, new JLabel(schedule.getIntervalUnits()), 2, 1, "x1a4");
      
      if (schedule.getAllowContinuous())
      {
         UiUtil.addComponent(p, m_continuous, 0, 2, "x1a4w3");
      }
         
      UiUtil.addComponent(getContentPane(), p, 0, 0, "x1y1f3w2t5l5r5b5");
      UiUtil.addComponent(getContentPane(), m_ok, 0, 1, "x1a6r5b5");
      UiUtil.addComponent(getContentPane(), m_cancel, 1, 1, "b5r5");
      
      // Only one of the two interval inputs stays visible, and later code checks
      // m_interval.isVisible() to decide which one to read or fill.
      if(schedule.getAllowedIntervals() != null)
      {
      	m_interval.setVisible(false);
      	long[] values = schedule.getAllowedIntervals();
      	for(int i = 0; i< values.length; i++)
      		m_jcbInterval.addItem(""+values[i]);
      }
      else
      	m_jcbInterval.setVisible(false);
      
      if(!schedule.getAllowRunOnce())
      	m_onceOnly.setVisible(false);
      
      m_ok.addActionListener(this);
      m_cancel.addActionListener(this);
      // Only the interval and once-only buttons get item listeners, so the enabled state of the
      // interval inputs changes only through their events.
      m_nInterval.addItemListener(this);
      m_onceOnly.addItemListener(this);

      // initState must run after the allowed-interval items exist, since selecting the current
      // interval in the combo needs a matching string item.
      initState();
      pack();
   }   

   private void initState()
   {
      // Repeating means neither once-only nor continuous is set; every branch shows the interval,
      // e.g. 5 appears as the text "5" or selects the combo item "5".
      if ( schedule.isRepeating())
      {
         m_onceOnly.setSelected(false);
         m_nInterval.setSelected(true);
         m_continuous.setSelected(false);
         m_interval.setEnabled(true);
         m_jcbInterval.setEnabled(true);
         
         if(m_interval.isVisible())
            m_interval.setText(""+schedule.getInterval());
         else
         	m_jcbInterval.setSelectedItem(""+schedule.getInterval());
      }
      else if(schedule.isContinuous())
      {
      	m_onceOnly.setSelected(false);
        	m_continuous.setSelected(true);
      	m_nInterval.setSelected(false);
         m_interval.setEnabled(false);
         m_jcbInterval.setEnabled(false);
         if(m_interval.isVisible())
            m_interval.setText(""+schedule.getInterval());
         else
         	m_jcbInterval.setSelectedItem(""+schedule.getInterval());
      }
      else
      {
         m_onceOnly.setSelected(true);
         m_nInterval.setSelected(false);
         m_continuous.setSelected(false);
         m_interval.setEnabled(false);
         m_jcbInterval.setEnabled(false);
         m_interval.setText(""+schedule.getInterval());
         if(m_interval.isVisible())
            m_interval.setText(""+schedule.getInterval());
         else
         	m_jcbInterval.setSelectedItem(""+schedule.getInterval());
      }
   }
   
   public void actionPerformed(ActionEvent e)
   {
   	if(e.getSource() == m_ok)
   	{
   		try
   		{
            // If the text does not parse as a long, the exception skips both setValues and start,
            // yet the dialog still closes.
            if(m_interval.isVisible())
               schedule.setValues(m_onceOnly.isSelected(), m_continuous.isSelected(), Long.parseLong(m_interval.getText()));
   			else
   			   schedule.setValues(m_onceOnly.isSelected(), m_continuous.isSelected(), Long.parseLong((String)m_jcbInterval.getSelectedItem()));
   			// start returns at once when the schedule is already running, so editing a running
   			// schedule only stores the values and sends CHANGED when something differed.
   			schedule.start();
   		}
   		catch(Exception ex){}
   		setVisible(false);
   	}
   	else if(e.getSource() == m_cancel)
      {
         setVisible(false);
      }
   }
   /**
    * Fired by the interval and once-only buttons; the interval inputs stay enabled whenever
    * once-only is not the selected choice.
    */
   public void itemStateChanged(ItemEvent e)
   {
      if(m_onceOnly.isSelected())
      {
         m_interval.setEnabled(false);
         m_jcbInterval.setEnabled(false);
      }
      else
      {
         m_interval.setEnabled(true);
         m_jcbInterval.setEnabled(true);
      }
   }
   
   public void show()
   {
      Boot.positionRelativeTo(this, Boot.mainFrame());      super.show();
   }
   
   /**
    * Closing the window hides the dialog just like Cancel, leaving the schedule unchanged.
    */
   public boolean handleEvent(Event e)
   {
      if (e.id == Event.WINDOW_DESTROY)
      {
         setVisible(false);
      }
      
      return super.handleEvent(e);
   }
}
