package torberel;

final class AppPanelClosure18 implements Runnable
{
	final AppPanel appPanel;

	AppPanelClosure18(AppPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		appPanel.hostLabel.setText(ResourceStrings.getString("AppPanel#2a"));
	}
}
