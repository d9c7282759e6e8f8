/*
 * Click listener for the host area's popup menu; only mouseClicked acts, and the other callbacks
 * are empty.
 */
package torberel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

final class AppPanelClosure10 implements MouseListener
{
	final LicensedTestPanel appPanel;
	private final JPopupMenu menu;

	AppPanelClosure10(LicensedTestPanel appPanel, JPopupMenu menu)
	{
		this.appPanel = appPanel;
		this.menu = menu;
	}

	@Override
	public void mousePressed(MouseEvent event)
	{
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		// AWT sets the meta modifier for right-button clicks, so a right click opens the menu 5
		// pixels above the click point, positioned relative to hostComboBox. Any other click hides
		// the menu if it is showing.
		if (event.isMetaDown())
			menu.show(appPanel.hostComboBox, event.getPoint().x, event.getPoint().y - 5);
		else if (menu.isVisible())
			menu.setVisible(false);
	}
}
