package torberel;

final class AppPanelClosure17 implements Runnable
{
	final LicensedTestPanel appPanel;

	AppPanelClosure17(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		// Runnable that sets the host label to the AppPanel#2 resource string; AppPanelClosure18
		// sets AppPanel#2a instead.
		appPanel.hostLabel.setText(ResourceStrings.getString("AppPanel#2"));
	}
}
