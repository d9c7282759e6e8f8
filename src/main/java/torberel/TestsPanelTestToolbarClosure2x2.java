package torberel;

import javax.swing.JLabel;
import javax.swing.JPanel;

class TestsPanelTestToolbarClosure2x2 implements Runnable
{
	final TestsPanelTestToolbarClosure2 owner;
	private final JLabel l;
	private final JPanel pan;

	TestsPanelTestToolbarClosure2x2( TestsPanelTestToolbarClosure2 owner, JLabel l, JPanel pan )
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
