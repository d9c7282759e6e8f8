/*
 * Tab label whose preferred width is capped at the tab's tabwd while its height stays natural; for
 * example, tabwd 100 and a natural width of 140 give 100.
 */
package torberel;

import java.awt.Dimension;

import javax.swing.JLabel;

final class AppPanelTabComponentClosure4 extends JLabel
{
	final AppPanel$TabComponent tabComponent;

	AppPanelTabComponentClosure4(AppPanel$TabComponent component, String text)
	{
		super(text);
		tabComponent = component;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension original = super.getPreferredSize();
		return new Dimension(Math.min(tabComponent.tabwd, original.width), original.height);
	}
}
