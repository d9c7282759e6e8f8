package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tool button of an address's popup: starts the test on that address in a panel of its own.
 */
final class TestViewPopupClosure9 implements ActionListener
{
	final TestViewPopup popup;
	private final TestDescriptor descrip;
	private final TestConfig config;

	TestViewPopupClosure9(TestViewPopup popup, TestDescriptor descrip, TestConfig config)
	{
		this.popup = popup;
		this.descrip = descrip;
		this.config = config;
	}

	public void actionPerformed(ActionEvent e)
	{
		popup.doMenuAction(popup.new MenuAction("NewOwnPanel", new Object[]{ popup.m_arg, descrip, config }));
	}
}
