/*
 * Combo box that reports half its natural preferred width (200 becomes 100) and uses that same
 * size as its minimum.
 */
package torberel;

import java.awt.Dimension;

import javax.swing.JComboBox;

@SuppressWarnings("serial")
final class AppPanelClosure12 extends JComboBox
{
	final LicensedTestPanel appPanel;

	AppPanelClosure12(LicensedTestPanel appPanel, Object[] objects)
	{
		super(objects);
		this.appPanel = appPanel;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension original = super.getPreferredSize();
		return new Dimension(original.width / 2, original.height);
	}

	@Override
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
}
