/*
 * Close action for one tab: it removes tab tp from the tabs panel, then asks the owning panel to
 * drop tp through removePanel.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelTabComponentClosure implements ActionListener
{
	final AppPanel$TabComponent tabComponent;

	AppPanelTabComponentClosure(AppPanel$TabComponent component)
	{
		tabComponent = component;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		tabComponent.panel.tabsPanel.removeTab(tabComponent.tp);
		tabComponent.panel.removePanel(tabComponent.tp);
	}
}
