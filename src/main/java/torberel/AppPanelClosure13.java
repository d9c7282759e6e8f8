/*
 * Combo box whose preferred height is kept while its preferred width is limited.
 */
package torberel;

import java.awt.Dimension;

import javax.swing.JComboBox;

@SuppressWarnings("serial")
final class AppPanelClosure13 extends JComboBox
{
	final LicensedTestPanel appPanel;

	AppPanelClosure13(LicensedTestPanel appPanel)
	{
		super();
		this.appPanel = appPanel;
	}

	// Caps the preferred width at 65 pixels
	@Override
	public Dimension getPreferredSize()
	{
		Dimension original = super.getPreferredSize();
		// A natural width of 120 reports 65 and a width of 40 reports 40. getMinimumSize is
		// inherited, so the minimum is not capped here.
		return new Dimension(Math.min(65, original.width), original.height);
	}
}
