/*
 * Action listener that syncs toggle button b with whether the tests panel currently holds a view
 * of desc for test, selecting it only when containsView finds a match.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestsPanelTestToolbarClosure13 implements ActionListener
{
	final TestToolbar toolbar;
	private final TestRunner test;
	private final RouteTest desc;
	private final MiniButton b;

	TestsPanelTestToolbarClosure13( TestToolbar toolbar, TestRunner test, RouteTest desc, MiniButton b )
	{
		this.toolbar = toolbar;
		this.test = test;
		this.desc = desc;
		this.b = b;
	}

	public void actionPerformed( ActionEvent e )
	{
		if( toolbar.testsPanel.containsView( test, desc ) )
		{
			b.setSelected( true );
		}
		else
		{
			b.setSelected( false );
		}
	}
}
