package torberel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Gives a label whose text does not fit the full text as its tooltip.
 */
final class TestViewPopupClosure13 extends MouseAdapter
{
	final TestViewPopup popup;
	private final JLabel label;

	TestViewPopupClosure13(TestViewPopup popup, JLabel label)
	{
		this.popup = popup;
		this.label = label;
	}

	@Override
	public void mouseEntered(MouseEvent evt)
	{
		if (label.getSize().width < label.getPreferredSize().width)
			label.setToolTipText(label.getText());
		else
			label.setToolTipText(null);
	}
}
