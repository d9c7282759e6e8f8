/*
 * Action that stores "ipnm" as the tab text mode in Settings and applies it through setText; in
 * this mode, lookup results show both parts, with the second part in brackets.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelTabComponentChildListenerClosure4 implements ActionListener
{
	final AppPanel$TabComponent$ChildListener childListener;

	AppPanelTabComponentChildListenerClosure4(AppPanel$TabComponent$ChildListener listener)
	{
		childListener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Settings.setTabText("ipnm"); //NOI18N
		childListener.setText("ipnm"); //NOI18N
	}
}
