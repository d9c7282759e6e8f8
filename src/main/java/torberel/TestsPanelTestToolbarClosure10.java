/*
 * Mouse listener that sets a label's full text as its tooltip only while the label is narrower
 * than its minimum width, so truncated text can still be read on hover.
 */
package torberel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class TestsPanelTestToolbarClosure10 extends MouseAdapter
{
	final TestToolbar toolbar;
	private final JLabel c;

	TestsPanelTestToolbarClosure10( TestToolbar toolbar, JLabel c )
	{
		this.toolbar = toolbar;
		this.c = c;
	}

	@Override
	public void mouseEntered( MouseEvent e )
	{
		// sometimes we need to show a tooltip

		if( c.getSize().width < c.getMinimumSize().width )
		{
			c.setToolTipText( c.getText() );
		}
		else
		{
			c.setToolTipText( null );
		}
	}
}
