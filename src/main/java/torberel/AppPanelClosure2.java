/*
 * Scroll pane whose minimum width is fixed at 20 while its minimum height follows its preferred
 * height, so a layout can shrink it sideways almost to nothing.
 */
package torberel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

@SuppressWarnings("serial")
final class AppPanelClosure2 extends JScrollPane
{
	final LicensedTestPanel appPanel;

	AppPanelClosure2(LicensedTestPanel appPanel, Component component, int vsbpolicy, int hsbpolicy)
	{
		super(component, vsbpolicy, hsbpolicy);
		this.appPanel = appPanel;
	}

	@Override
	public Dimension getMinimumSize()
	{
		Dimension original = super.getPreferredSize();
		return new Dimension(20, original.height);
	}
}
