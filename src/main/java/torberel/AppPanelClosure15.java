package torberel;

final class AppPanelClosure15 implements Runnable
{
	final LicensedTestPanel appPanel;

	AppPanelClosure15(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		// Runnable that shows the tabs panel and hides the welcome panel, then validates and
		// repaints; AppPanelClosure16 does the reverse.
		appPanel.tabsPanel.setVisible(true);
		appPanel.welcomePanel.setVisible(false);
		appPanel.validate();
		appPanel.repaint();
	}
}
