package torberel;

import java.awt.Dimension;

import javax.swing.JLabel;

@SuppressWarnings("serial")
final class AppPanelClosure11 extends JLabel
{
	final AppPanel appPanel;

	AppPanelClosure11(AppPanel appPanel)
	{
		super();
		this.appPanel = appPanel;
	}

	@Override
	public Dimension getMinimumSize()
	{
		return super.getPreferredSize();
	}
}
