/*
 * Resize listener that shows the left and right scroll buttons only while the scroll pane's
 * preferred width exceeds its actual width; the hidden, moved and shown callbacks do nothing.
 */
package torberel;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class AppPanelClosure5 implements ComponentListener
{
	final LicensedTestPanel appPanel;
	private final AppPanel$ScrollButton leftButton;
	private final AppPanel$ScrollButton rightButton;
	private final JScrollPane scrollPane;
	private final JPanel holder;

	AppPanelClosure5(LicensedTestPanel appPanel, JScrollPane scrollPane, AppPanel$ScrollButton leftButton, AppPanel$ScrollButton rightButton, JPanel holder)
	{
		this.appPanel = appPanel;
		this.scrollPane = scrollPane;
		this.leftButton = leftButton;
		this.rightButton = rightButton;
		this.holder = holder;
	}

	@Override
	public void componentHidden(ComponentEvent event)
	{
	}

	@Override
	public void componentMoved(ComponentEvent event)
	{
	}

	@Override
	public void componentShown(ComponentEvent event)
	{
	}

	@Override
	public void componentResized(ComponentEvent event)
	{
		// For example, a preferred width of 600 against an actual width of 400 shows both buttons;
		// holder.validate then lays out the buttons that just became visible.
		if (scrollPane.getPreferredSize().width > scrollPane.getSize().width)
		{
			leftButton.setVisible(true);
			rightButton.setVisible(true);
			holder.validate();
		} else
		{
			leftButton.setVisible(false);
			rightButton.setVisible(false);
			// When the content fits, the buttons are hidden and the scroll bar is reset to 0, so
			// the content is not left scrolled with no button to bring it back.
			scrollPane.getHorizontalScrollBar().setValue(0);
		}
	}
}
