/*
 * Runnable that resets label l to 0% and makes panel pan visible.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.JPanel;

class TestsPanelTestToolbarClosure2x2 implements Runnable
{
	final Test$TestAction owner;
	private final JLabel l;
	private final JPanel pan;

	TestsPanelTestToolbarClosure2x2( Test$TestAction owner, JLabel l, JPanel pan )
	{
		this.owner = owner;
		this.l = l;
		this.pan = pan;
	}

	public void run( )
	{
		l.setText( "0%" );
		pan.setVisible( true );
	}
}
