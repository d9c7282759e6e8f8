package torberel;

final class AppPanelClosure7 implements Runnable
{
	final AppPanel appPanel;

	AppPanelClosure7(AppPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		appPanel.updateServerButtons();
	}
}
