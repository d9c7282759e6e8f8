package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tool button of a hop's popup: starts the test on that hop in a panel of its own.
 */
final class TestViewPopupClosure8 implements ActionListener
{
	final TestViewPopup popup;
	private final TraceRouteNode node;
	private final TestDescriptor descrip;
	private final TestConfig config;

	TestViewPopupClosure8(TestViewPopup popup, TraceRouteNode node, TestDescriptor descrip, TestConfig config)
	{
		this.popup = popup;
		this.node = node;
		this.descrip = descrip;
		this.config = config;
	}

	public void actionPerformed(ActionEvent e)
	{
		popup.doMenuAction(popup.new MenuAction("NewOwnPanel", new Object[]{ node, descrip, config }));
	}
}
