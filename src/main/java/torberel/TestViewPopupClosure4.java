package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Domain whois button: shows the whois record of the domain.
 */
final class TestViewPopupClosure4 implements ActionListener
{
	final TestViewPopup popup;
	private final DomWhoisLookup lkup;

	TestViewPopupClosure4(TestViewPopup popup, DomWhoisLookup lkup)
	{
		this.popup = popup;
		this.lkup = lkup;
	}

	public void actionPerformed(ActionEvent e)
	{
		popup.doMenuAction(popup.new MenuAction("DomainWhois", lkup));
	}
}
