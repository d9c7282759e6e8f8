package torberel;

final class AppPanelClosure15 implements Runnable
{
	final AppPanel appPanel;

	AppPanelClosure15(AppPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		appPanel.tabsPanel.setVisible(true);
		appPanel.welcomePanel.setVisible(false);
		appPanel.validate();
		appPanel.repaint();
	}
}
