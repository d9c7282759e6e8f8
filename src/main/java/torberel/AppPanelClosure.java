/*
 * Tab mouse filter that declines events coming from a ViewSelectButton and any right-button event,
 * and accepts every other event.
 */
package torberel;

import com.pelvetro.sun.awt.tab.TabMouseFilter;

import java.awt.event.MouseEvent;

final class AppPanelClosure implements TabMouseFilter
{
	final LicensedTestPanel appPanel;

	AppPanelClosure(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	public boolean shouldHandle(MouseEvent event)
	{
		if (event.getComponent() instanceof ViewSelectButton)
			return false;
		if (javax.swing.SwingUtilities.isRightMouseButton(event))
			return false;
		return true;
	}
}
