/*
 * A panel that paints a gradient in a fixed colour through GraphicsX.gradHorz over its full size,
 * with stops at the top, the middle and the bottom of its height and alpha 0, 150 and 0 at those
 * stops.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

class TestsPanelTestToolbarClosure11 extends JPanel
{
	final TestToolbar toolbar;

	TestsPanelTestToolbarClosure11( TestToolbar toolbar )
	{
		super();
		this.toolbar = toolbar;
	}

	@Override
	public void paintComponent( Graphics g )
	{
		super.paintComponent( g );

		Dimension d = getSize();

		int wd = d.width;
		int ht = d.height;

		Color c = new Color( 112, 106, 185 );

		int stops[] = new int[ 3 ];
		stops[ 0 ] = 0;
		stops[ 1 ] = ht / 2;
		stops[ 2 ] = ht;

		Color cols[] = new Color[ 3 ];
		cols[ 0 ] = GraphicsX.setColourAlpha( c, 0 );
		cols[ 1 ] = GraphicsX.setColourAlpha( c, 150 );
		cols[ 2 ] = GraphicsX.setColourAlpha( c, 0 );

		GraphicsX.gradHorz( g, ht, wd, stops, cols, false );
	}
}
