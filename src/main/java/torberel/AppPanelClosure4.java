/*
 * Right-scroll action that moves the horizontal scroll bar forward 150 units and repaints the
 * pane.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;

final class AppPanelClosure4 implements ActionListener
{
	final LicensedTestPanel appPanel;
	private final JScrollPane scrollPane;

	AppPanelClosure4(LicensedTestPanel appPanel, JScrollPane scrollPane)
	{
		this.appPanel = appPanel;
		this.scrollPane = scrollPane;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		int h = scrollPane.getHorizontalScrollBar().getValue();
		// JScrollBar clamps the value at its maximum minus the visible extent, so a step past the
		// end stops there.
		scrollPane.getHorizontalScrollBar().setValue(h + 150);
		scrollPane.repaint();
	}
}
