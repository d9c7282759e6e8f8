/*
 * A scroll pane that keeps its natural preferred width but caps its preferred height at 100
 * pixels, so taller content scrolls.
 */
package torberel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class TestsPanelTestToolbarClosure15 extends JScrollPane
{
	final TestToolbar toolbar;

	TestsPanelTestToolbarClosure15( TestToolbar toolbar, Component c, int vsbp, int hsbp )
	{
		super( c, vsbp, hsbp );
		this.toolbar = toolbar;
	}

	@Override
	public Dimension getPreferredSize( )
	{
		Dimension d = super.getPreferredSize();
		return new Dimension( d.width, Math.min( 100, d.height ) );
	}
}
