package torberel;

final class AppPanelClosure16 implements Runnable
{
	final LicensedTestPanel appPanel;

	AppPanelClosure16(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void run()
	{
		// Runnable that hides the tabs panel and shows the welcome panel; it is the reverse of
		// AppPanelClosure15.
		appPanel.tabsPanel.setVisible(false);
		appPanel.welcomePanel.setVisible(true);
		appPanel.validate();
		appPanel.repaint();
	}
}
