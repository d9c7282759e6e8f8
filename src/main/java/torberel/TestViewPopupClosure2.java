package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tool button of the "Tools for this host" / hop rows: starts the test in a panel of its own for
 * that address, protocol, port and "test from" location.
 */
final class TestViewPopupClosure2 implements ActionListener
{
	final TestViewPopup popup;
	private final String address;
	private final String protocol;
	private final String port;
	private final String from;
	private final TestDescriptor descrip;
	private final TestConfig config;

	TestViewPopupClosure2(TestViewPopup popup, String address, String protocol, String port, String from,
			TestDescriptor descrip, TestConfig config)
	{
		this.popup = popup;
		this.address = address;
		this.protocol = protocol;
		this.port = port;
		this.from = from;
		this.descrip = descrip;
		this.config = config;
	}

	public void actionPerformed(ActionEvent e)
	{
		popup.doMenuAction(popup.new MenuAction("NewOwnPanel",
			new Object[]{ new String[]{ address, protocol, port, from }, descrip, config }));
	}
}
