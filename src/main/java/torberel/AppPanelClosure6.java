/*
 * Action that opens CreateAgentWizard only when Boot.requestFeatureUpgrade(15) returns true;
 * otherwise it does nothing.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelClosure6 implements ActionListener
{
	final LicensedTestPanel appPanel;

	AppPanelClosure6(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (Boot.requestFeatureUpgrade(15))
		{
			CreateAgentWizard.showDialog();
		}
	}
}
