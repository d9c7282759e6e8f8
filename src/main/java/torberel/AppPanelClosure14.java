/*
 * Runnable that replaces the tabs holder's content with the given TestsPanel, shows the holder in
 * place of the welcome panel, and then revalidates and repaints.
 */
package torberel;

final class AppPanelClosure14 implements Runnable
{
	final LicensedTestPanel appPanel;
	private final TestsPanel testsPanel;

	AppPanelClosure14(LicensedTestPanel appPanel, TestsPanel testsPanel)
	{
		this.appPanel = appPanel;
		this.testsPanel = testsPanel;
	}

	@Override
	public void run()
	{
		// removeAll runs first, so the holder is left with only this panel.
		appPanel.tabsHolder.removeAll();
		UiUtil.addComponent(appPanel.tabsHolder, testsPanel, 0, 0, "x1y1f3");
		appPanel.tabsHolder.setVisible(true);
		appPanel.welcomePanel.setVisible(false);
		appPanel.validate();
		appPanel.repaint();
	}
}
