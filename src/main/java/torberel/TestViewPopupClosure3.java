package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Network whois button: shows the whois record of the address.
 */
final class TestViewPopupClosure3 implements ActionListener
{
	final TestViewPopup popup;
	private final NetWhois nw;

	TestViewPopupClosure3(TestViewPopup popup, NetWhois nw)
	{
		this.popup = popup;
		this.nw = nw;
	}

	public void actionPerformed(ActionEvent e)
	{
		popup.doMenuAction(popup.new MenuAction("NetworkWhois", nw));
	}
}
