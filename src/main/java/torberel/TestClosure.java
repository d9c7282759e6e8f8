/*
 * Waits half a second, sends TEST_UPDATE to the runner's test actions, then clears
 * runner.messageThread.
 */
package torberel;

class TestClosure
	implements Runnable
{
	final TestRunner runner;

	TestClosure(TestRunner runner)
	{
		this.runner = runner;
	}

	public void run()
	{
		try
		{
			Thread.sleep(500L);
		}
		catch(InterruptedException ie)
		{
			// An interrupt ends the wait early and skips both the notification and the reset.
			return;
		}
		runner.notifyTestActions("TEST_UPDATE");
		runner.messageThread = null;
	}

}
