/*
 * Hover listener, checked on each mouse entry. It sets the label's tooltip to the full text only
 * when the label is narrower than its minimum width, and clears the tooltip otherwise, so the
 * tooltip appears only for squeezed labels.
 */
package torberel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

final class AppPanelTabComponentClosure5 extends MouseAdapter
{
	final AppPanel$TabComponent tabComponent;
	private final JLabel label;

	AppPanelTabComponentClosure5(AppPanel$TabComponent component, JLabel label)
	{
		super();
		tabComponent = component;
		this.label = label;
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
		if (label.getSize().width < label.getMinimumSize().width)
		{
			label.setToolTipText(label.getText());
		}
		else
		{
			label.setToolTipText(null);
		}
	}
}
