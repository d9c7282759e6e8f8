package torberel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JScrollPane;

/**
 * Scroll pane of the "Tools for each hop" rows: as wide as the rows, at most half the screen high,
 * so a long route scrolls inside the popup instead of running off the screen.
 */
final class TestViewPopupClosure5 extends JScrollPane
{
	final TestViewPopup popup;

	TestViewPopupClosure5(TestViewPopup popup, Component view, int vsbPolicy, int hsbPolicy)
	{
		super(view, vsbPolicy, hsbPolicy);
		this.popup = popup;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		int max = Toolkit.getDefaultToolkit().getScreenSize().height / 2;
		if (d.height > max)
			d.height = max;
		return d;
	}
}
