/*
 * Action listener that toggles one view kind for a test. A selected button is deselected and the
 * matching view removed if present; otherwise a new view from desc is bound to the test and docked
 * at the top. In both cases the toolbar's popup, if any, is hidden.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestsPanelTestToolbarClosure14 implements ActionListener
{
	final TestToolbar toolbar;
	private final MiniButton b;
	private final TestRunner test;
	private final RouteTest desc;

	TestsPanelTestToolbarClosure14( TestToolbar toolbar, MiniButton b, TestRunner test, RouteTest desc )
	{
		this.toolbar = toolbar;
		this.b = b;
		this.test = test;
		this.desc = desc;
	}

	public void actionPerformed( ActionEvent e )
	{
		if( b.isSelected() )
		{
			b.setSelected( false );

			if( toolbar.testsPanel.containsView( test, desc ) )
				toolbar.testsPanel.removeView( test, desc );
		}
		else
		{
			b.setSelected( true );

			AbstractTestView atv = desc.newInstance();
			// The test is set before addView, so saveLayout, which counts views by getTest, sees
			// this view under its test.
			atv.setTest( test );

			toolbar.testsPanel.addView( atv, TestsPanel.POS_TOP );
		}

		if( toolbar.popup != null )
		{
			toolbar.popup.setVisible( false );
		}
	}
}
