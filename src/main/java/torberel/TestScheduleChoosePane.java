/*
 * Builds a panel that lets the user pick a schedule for one test, and each pick both stores the
 * new settings through setValues and starts the schedule. When the schedule has a list of allowed
 * intervals, the panel shows only a combo box of those values between two labels. Otherwise, if
 * continuous running is allowed, it shows an editable combo of run once, run every N minutes and,
 * when available, continuous. With neither set, the panel stays empty.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TestScheduleChoosePane extends JPanel
{
   final TestSchedule schedule;

   public TestScheduleChoosePane(final TestSchedule schedule)
   {
   	super(new GridBagLayout());
   	this.schedule = schedule;
   	setOpaque(false);
   	
   	// The allowed-interval list takes precedence: the early return below keeps the continuous
   	// combo from being built at all.
   	if (schedule.m_allowedIntervals != null)
   	{
   		final JComboBox box = new JComboBox();
   		for (int i = 0; i< schedule.m_allowedIntervals.length; i++)
   		{
   			box.addItem(""+schedule.m_allowedIntervals[i]);
   		}
   		box.addActionListener(new ActionListener() 
   			{
   				public void actionPerformed(java.awt.event.ActionEvent e)
   				{
   					// The index matches the array position because the items were added in array
   					// order, e.g. picking the second item of {1, 5} stores 5 as a repeating
   					// interval.
   					int seconds = box.getSelectedIndex();
   					schedule.setValues(false, false, schedule.m_allowedIntervals[seconds]);
   					schedule.start();
   				}
   			}
   		);
   		JLabel harmless = new JLabel(ResourceStrings.getString("TestSchedule#1"));
   		harmless.setOpaque(false);
   		harmless.setFont(new Font("Dialog", Font.BOLD, 12));
   		harmless.setForeground(new Color(0x70, 0x6A, 0xB9));
   		GraphicsX.gbAdd(this, harmless, 0, 0, "");
   		GraphicsX.gbAdd(this, box, 1, 0, "x1f1");
   		harmless = new JLabel(ResourceStrings.getString("seconds"));
   		harmless.setOpaque(false);
   		harmless.setFont(new Font("Dialog", Font.BOLD, 12));
   		harmless.setForeground(new Color(0x70, 0x6A, 0xB9));
   		GraphicsX.gbAdd(this, harmless, 2, 0, "l2");
   		return;
   	}
   	
   	if (schedule.m_bAllowContinuous)
   	{
   		final JComboBox box =  new JComboBox() {
					public Dimension getPreferredSize()
					{
						Dimension d = super.getPreferredSize();
						// Widens the box by 30 percent, e.g. 100 pixels becomes 130, and the
						// minimum equals the preferred size so the layout never shrinks it.
						return new Dimension((int)(d.width*1.3), d.height);
					}
					public Dimension getMinimumSize()
					{
						return getPreferredSize();
					}
   					};
   		box.setOpaque(false);
   		box.setEditable(true);
   		box.setRenderer(new TestScheduleRenderer(schedule));
   		box.setEditor(new TestScheduleEditor(schedule));
   		box.addItem(ResourceStrings.getString("TestSchedule#2"));
   		box.addItem(new TestScheduleRunEveryXMins(schedule));
   		// The third item and its preselection appear only when Boot reports this feature
   		// available; otherwise index 2 can never be chosen below.
   		if (Boot.isFeatureAvailable(23))
   		{
   			box.addItem(ResourceStrings.getString("TestSchedule#3"));
   			if (schedule.isContinuous())
   			   box.setSelectedIndex(2);
   		}
   		box.addActionListener(new ActionListener() 
   		{
   			    		public void actionPerformed(java.awt.event.ActionEvent e)
   			    		{
   					    	   if(box.getSelectedIndex() == 0)
   					    	   {
   					         	schedule.setValues(true, false, 0);
   					         	schedule.start();
   			         		}
   			         		else if(box.getSelectedIndex() == 1)
   			         		{
   			      	   		schedule.setValues(false, false, ((TestScheduleRunEveryXMins)box.getSelectedItem()).mins);
   						   	schedule.start();
   						   }
   					    	   else if(box.getSelectedIndex() == 2)
   					    	   {
   					      	   schedule.setValues(false, true, 0);
   	      	   		   		schedule.start();
   					      	}
   						}
   					}
   		);
   		GraphicsX.gbAdd(this, box, 1, 0, "");
   	}
   }

}
