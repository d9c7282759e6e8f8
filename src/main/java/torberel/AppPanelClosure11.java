/*
 * Label whose minimum size is its preferred size, so a layout that honours minimums will not
 * squeeze it below its text.
 */
package torberel;

import java.awt.Dimension;

import javax.swing.JLabel;

@SuppressWarnings("serial")
final class AppPanelClosure11 extends JLabel
{
	final LicensedTestPanel appPanel;

	AppPanelClosure11(LicensedTestPanel appPanel)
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
