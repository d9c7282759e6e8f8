package torberel;

import static org.junit.Assert.*;

import org.junit.Test;

public class BootStartTest {
	@Test
	public void bootShowsItsMainWindowInTrial() throws Exception {
		RunningApp.start();
		assertTrue(Boot.mainFrame().isShowing());
		assertNotNull(Boot.mainPanel());
		assertTrue(Boot.isTrial());
		assertTrue(Boot.mainFrame().getTitle(), Boot.mainFrame().getTitle().contains("Trial day 1 of"));
		assertTrue(Boot.mainFrame().getJMenuBar().getMenuCount() >= 6);
	}

	@Test
	public void startLogsNoException() throws Exception {
		RunningApp.start();
		assertFalse(RunningApp.startLog, RunningApp.startLog.contains("Exception"));
	}
}
