package torberel;

final class AppPanelClosure16 implements Runnable
{
	final AppPanel appPanel;

	AppPanelClosure16(AppPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		appPanel.tabsPanel.setVisible(false);
		appPanel.welcomePanel.setVisible(true);
		appPanel.validate();
		appPanel.repaint();
	}
}
