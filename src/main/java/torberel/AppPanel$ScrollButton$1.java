/*
 * Mouse listener for a scroll button. It sets the button's hover and pressed flags and repaints,
 * so paintComponent picks the matching look. A release fires the button's action.
 */
package torberel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class AppPanel$ScrollButton$1 implements MouseListener
{
	final AppPanel$ScrollButton scrollButton;

	AppPanel$ScrollButton$1(AppPanel$ScrollButton button)
	{
		scrollButton = button;
	}

	@Override
	public void mouseClicked(MouseEvent me)
	{
	}

	@Override
	public void mouseEntered(MouseEvent me)
	{
		scrollButton.bIn = true;
		scrollButton.repaint();
	}

	@Override
	public void mouseExited(MouseEvent me)
	{
		scrollButton.bIn = false;
		scrollButton.repaint();
	}

	@Override
	public void mousePressed(MouseEvent me)
	{
		scrollButton.bPress = true;
		scrollButton.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent me)
	{
		// The action fires on every release, even when the pointer has already left the button,
		// because bIn is not checked here.
		scrollButton.fireAction();
		scrollButton.bPress = false;
		scrollButton.repaint();
	}
}
