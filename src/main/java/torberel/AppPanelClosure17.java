package torberel;

final class AppPanelClosure17 implements Runnable
{
	final AppPanel appPanel;

	AppPanelClosure17(AppPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		appPanel.hostLabel.setText(ResourceStrings.getString("AppPanel#2"));
	}
}
