/*
 * Action listener that opens the toolbar's view popup for its test, anchored 3 pixels below the
 * bottom edge of button b.
 */
package torberel;

import com.pelvetro.sun.awt.JRibbonLongButton;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestsPanelTestToolbarClosure12 implements ActionListener
{
	final TestToolbar toolbar;
	private final TestRunner test;
	private final JRibbonLongButton b;

	TestsPanelTestToolbarClosure12( TestToolbar toolbar, TestRunner test, JRibbonLongButton b )
	{
		this.toolbar = toolbar;
		this.test = test;
		this.b = b;
	}

	public void actionPerformed( ActionEvent e )
	{
		toolbar.showViewPopup( test, b, new Point( 0, b.getSize().height + 3 ) );
	}
}
