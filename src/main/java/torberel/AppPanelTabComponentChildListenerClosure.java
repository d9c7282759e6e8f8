/*
 * Action for the "s" choice. It saves "s" as both the tab font size and the tab width in Settings,
 * then applies FONTS[2] and WIDTHS[2]; the indexes run "l" 0, "m" 1, "s" 2.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelTabComponentChildListenerClosure implements ActionListener
{
	final AppPanel$TabComponent$ChildListener childListener;

	AppPanelTabComponentChildListenerClosure(AppPanel$TabComponent$ChildListener listener)
	{
		childListener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Settings.setTabFontSize("s"); //NOI18N
		childListener.setFont(childListener.tab.FONTS[2]);
		Settings.setTabWidth("s"); //NOI18N
		childListener.setWidth(childListener.tab.WIDTHS[2]);
	}
}
