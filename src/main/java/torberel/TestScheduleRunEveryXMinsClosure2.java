/*
 * When the item's combo selection changes, passes the times entry at the same index to access$0
 * for that item, so both must line up.
 */
package torberel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TestScheduleRunEveryXMinsClosure2 implements ItemListener
{
	final TestScheduleRunEveryXMins runEveryXMins;
	TestScheduleRunEveryXMinsClosure2(TestScheduleRunEveryXMins runEveryXMins)
	{
		this.runEveryXMins = runEveryXMins;
	}
	public void itemStateChanged(ItemEvent ie)
	{
		int i= runEveryXMins.jcb.getSelectedIndex();
		TestScheduleRunEveryXMins.access$0(runEveryXMins, runEveryXMins.times[i]);
	}
}
