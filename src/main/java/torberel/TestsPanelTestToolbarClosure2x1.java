/*
 * Runnable that writes the test's completion percentage into label l; for example, 42 shows as
 * 42%.
 */
package torberel;

import javax.swing.JLabel;

class TestsPanelTestToolbarClosure2x1 implements Runnable
{
	final Test$TestAction owner;
	private final JLabel l;
	private final TestRunner test;

	TestsPanelTestToolbarClosure2x1( Test$TestAction owner, JLabel l, TestRunner test )
	{
		this.owner = owner;
		this.l = l;
		this.test = test;
	}

	public void run( )
	{
		l.setText( test.getPercentComplete() + "%" );
	}
}
