package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The schedule combo of a trace's toolbar (TestScheduleChoosePane): "Run every N minute(s)" reruns the trace after
 * each run, "Run once" lets the schedule end with the current run.
 */
public class TestScheduleJobTest {
	/**
	 * The first combo placed directly inside a TestScheduleChoosePane, searched depth-first; null
	 * if none.
	 */
	static JComboBox scheduleCombo(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof TestScheduleChoosePane)
				for (Component b : ((Container) k).getComponents())
					if (b instanceof JComboBox)
						return (JComboBox) b;
			JComboBox found = k instanceof Container ? scheduleCombo((Container) k) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void runEveryNMinutesRerunsTheTraceUntilRunOnce() throws Exception {
		RunningApp.start();
		final TraceRoute tr = TraceRouteJobTest.openTrace("127.0.0.1");
		final Vector<String> events = new Vector<>();
		tr.addTestAction((action, test) -> events.add(action));
		// the schedule counts its pause in seconds instead of minutes, as the ping plot sets its own
		tr.getSchedule().setIntervalMultipier(1000, ResourceStrings.getString("seconds"));
		final TestsPanel panel = Boot.mainPanel().findPanelForTest(tr);
		JComboBox box = null;
		// The toolbar may be built after the tab shows, so the combo is looked for for up to 10 s.
		for (long until = System.currentTimeMillis() + 10000; box == null && System.currentTimeMillis() < until; Thread.sleep(200))
			box = scheduleCombo(panel);
		final JComboBox combo = box;
		assertEquals(ResourceStrings.getString("TestSchedule#2"), combo.getSelectedItem());

		// Index 1 is "Run every N minute(s)" and index 0 "Run once", as the repeating checks show.
		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(1));
		assertTrue(tr.getSchedule().isRepeating());
		// An interval of 1 with a multiplier of 1000 gives a 1 s pause between runs.
		assertEquals(1, tr.getSchedule().getInterval());
		for (long until = System.currentTimeMillis() + 90000; !rerun(events) && System.currentTimeMillis() < until; )
			Thread.sleep(200);
		assertTrue(events.toString(), rerun(events));

		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(0));
		assertFalse(tr.getSchedule().isRepeating());
		for (long until = System.currentTimeMillis() + 60000; (tr.isRunning() || tr.getSchedule().isRunning()) && System.currentTimeMillis() < until; )
			Thread.sleep(200);
		assertFalse(tr.getSchedule().isRunning());
		int runs = starts(events);
		// Three times the 1 s interval. No further start may occur once the schedule has ended.
		Thread.sleep(3000);
		assertEquals(events.toString(), runs, starts(events));
		assertFalse(tr.isRunning());
	}

	private static int starts(Vector<String> events) {
		// Streams a snapshot, since the listener may add events from another thread at the same
		// time.
		return (int) new Vector<>(events).stream().filter(TestRunner.START_EVENT::equals).count();
	}

	/** A run started after one had ended */
	private static boolean rerun(Vector<String> seen) {
		Vector<String> events = new Vector<>(seen);
		int end = events.indexOf(TestRunner.END_EVENT);
		// E.g. start, end, start gives true; start, end gives false.
		return end >= 0 && events.subList(end, events.size()).contains(TestRunner.START_EVENT);
	}
}
