/*
 * Runnable wrapper that calls the panel's updateServerButtons when it runs.
 */
package torberel;

final class AppPanelClosure7 implements Runnable
{
	final LicensedTestPanel appPanel;

	AppPanelClosure7(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		appPanel.updateServerButtons();
	}
}
