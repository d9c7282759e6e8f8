/*
 * Action for the "l" choice. It saves "l" as both the tab font size and the tab width in Settings,
 * then applies the first entries FONTS[0] and WIDTHS[0] to the child listener.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelTabComponentChildListenerClosure3 implements ActionListener
{
	final AppPanel$TabComponent$ChildListener childListener;

	AppPanelTabComponentChildListenerClosure3(AppPanel$TabComponent$ChildListener listener)
	{
		childListener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Settings.setTabFontSize("l"); //NOI18N
		childListener.setFont(childListener.tab.FONTS[0]);
		Settings.setTabWidth("l"); //NOI18N
		childListener.setWidth(childListener.tab.WIDTHS[0]);
	}
}
