/*
 * Action that stores and applies the "ip" tab text mode; in this mode, address replies show the
 * address alone and name replies leave the label unchanged.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelTabComponentChildListenerClosure6 implements ActionListener
{
	final AppPanel$TabComponent$ChildListener childListener;

	AppPanelTabComponentChildListenerClosure6(AppPanel$TabComponent$ChildListener listener)
	{
		childListener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Settings.setTabText("ip"); //NOI18N
		childListener.setText("ip"); //NOI18N
	}
}
