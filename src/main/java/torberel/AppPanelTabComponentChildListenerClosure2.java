/*
 * Action for the "m" choice. It saves "m" as both the tab font size and the tab width in Settings,
 * then applies the middle entries FONTS[1] and WIDTHS[1] to the child listener.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelTabComponentChildListenerClosure2 implements ActionListener
{
	final AppPanel$TabComponent$ChildListener childListener;

	AppPanelTabComponentChildListenerClosure2(AppPanel$TabComponent$ChildListener listener)
	{
		childListener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Settings.setTabFontSize("m"); //NOI18N
		childListener.setFont(childListener.tab.FONTS[1]);
		Settings.setTabWidth("m"); //NOI18N
		childListener.setWidth(childListener.tab.WIDTHS[1]);
	}
}
