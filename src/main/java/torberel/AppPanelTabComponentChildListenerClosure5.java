/*
 * Action that stores and applies the "nm" tab text mode; in this mode, name replies show the name
 * alone and address replies leave the label unchanged.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelTabComponentChildListenerClosure5 implements ActionListener
{
	final AppPanel$TabComponent$ChildListener childListener;

	AppPanelTabComponentChildListenerClosure5(AppPanel$TabComponent$ChildListener listener)
	{
		childListener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Settings.setTabText("nm"); //NOI18N
		childListener.setText("nm"); //NOI18N
	}
}
