/*
 * Combo box tied to one run-every item, whose minimum size is its preferred size so a grid layout
 * does not shrink it.
 */
package torberel;

import java.awt.Dimension;

import javax.swing.JComboBox;

class TestScheduleRunEveryXMinsClosure extends JComboBox
{
	final TestScheduleRunEveryXMins runEveryXMins; 
	TestScheduleRunEveryXMinsClosure(TestScheduleRunEveryXMins runEveryXMins)
	{
		super();
		this.runEveryXMins = runEveryXMins;
	}
	public Dimension getMinimumSize()
	{
		return super.getPreferredSize();
	}
}
