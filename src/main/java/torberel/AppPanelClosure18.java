package torberel;

final class AppPanelClosure18 implements Runnable
{
	final LicensedTestPanel appPanel;

	AppPanelClosure18(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		// Runnable that sets the host label to the AppPanel#2a resource string, the alternative to
		// AppPanelClosure17's AppPanel#2.
		appPanel.hostLabel.setText(ResourceStrings.getString("AppPanel#2a"));
	}
}
