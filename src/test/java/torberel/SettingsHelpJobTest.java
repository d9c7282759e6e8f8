package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.pelvetro.sun.awt.LogConsoleFrame;
import com.pelvetro.util.Console;

/**
 * Options and Help as their menus run them: Preferences kept in startup.ini, Select Trial Edition, the help pages
 * through the opener, About, the debug console's commands, and the cache cleanup that Exit runs.
 */
public class SettingsHelpJobTest {
	static <T> List<T> find(Container c, Class<T> type, List<T> out) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				out.add(type.cast(k));
			if (k instanceof Container)
				find((Container) k, type, out);
		}
		return out;
	}

	static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	static void click(final JButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	static JButton button(Container c, String text) {
		for (JButton b : find(c, JButton.class, new Vector<>()))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	@Test
	public void preferencesAreWrittenToStartupIniAndReadBack() throws Exception {
		RunningApp.start();
		int slow = Settings.getPingSlowTime(), fast = Settings.getPingFastTime(), whois = Settings.getCacheWhoisDays(), pings = Settings.getPingIterations();
		try {
			SaveExportJobTest.choose("menuitem#13");
			AppPreferences prefs = showing(AppPreferences.class);
			assertFalse("IE toolbar offered off Windows", find(prefs, JCheckBox.class, new Vector<>()).stream()
				.filter(b -> ResourceStrings.getString("appPrefs#38").equals(b.getText())).findFirst().get().isEnabled());
			// General: good and poor ms; Cache: dns, rdns, whois days; Advanced: pings per hop, ...
			final List<JTextField> fields = find(prefs, JTextField.class, new Vector<>());
			SwingUtilities.invokeAndWait(() -> {
				fields.get(0).setText("120");
				fields.get(1).setText("250");
				fields.get(4).setText("12");
				fields.get(5).setText("6");
			});
			click(button(prefs, ResourceStrings.getString("appPref#1")));
			assertFalse(prefs.isShowing());

			List<String> ini = Files.readAllLines(new File(Boot.saveDir(), "startup.ini").toPath());
			assertTrue(ini.toString(), ini.containsAll(Arrays.asList("pingFastTime=120", "pingSlowTime=250", "cacheWhoisDays=12", "pingIterations=6")));
			AppSettings.load();
			assertEquals(250, Settings.getPingSlowTime());
			assertEquals(12, Settings.getCacheWhoisDays());
			SaveExportJobTest.choose("menuitem#13");
			prefs = showing(AppPreferences.class);
			assertEquals("250", find(prefs, JTextField.class, new Vector<>()).get(1).getText());
			assertEquals("6", find(prefs, JTextField.class, new Vector<>()).get(5).getText());
			SwingUtilities.invokeAndWait(prefs::dispose);
		} finally {
			Settings.setPingSlowTime(slow);
			Settings.setPingFastTime(fast);
			Settings.setCacheWhoisDays(whois);
			Settings.setPingIterations(pings);
		}
	}

	@Test
	public void preferencesWithoutAProbeProtocolAreRefused() throws Exception {
		RunningApp.start();
		SaveExportJobTest.choose("menuitem#13");
		final AppPreferences prefs = showing(AppPreferences.class);
		final JCheckBox icmp = find(prefs, JCheckBox.class, new Vector<>()).stream().filter(b -> "ICMP".equals(b.getText())).findFirst().get();
		try {
			SwingUtilities.invokeAndWait(() -> icmp.setSelected(false));
			SwingUtilities.invokeLater(button(prefs, ResourceStrings.getString("appPref#1"))::doClick);
			assertEquals(ResourceStrings.getString("appPrefs#87"), SaveExportJobTest.closeMessage(10000));
			Thread.sleep(500);
			assertTrue(prefs.isShowing());
			assertTrue(Settings.getPingIcmp());
		} finally {
			SwingUtilities.invokeAndWait(prefs::dispose);
		}
	}

	@Test
	public void recentHostsDeletedInTheirDialogAreKeptWhenItsWindowIsClosed() throws Exception {
		RunningApp.start();
		final String[] hosts = Boot.mainPanel().getRecentHosts();
		try {
			SwingUtilities.invokeAndWait(() -> Boot.mainPanel().setRecentHosts(new String[] { "127.0.0.1", "127.0.0.2" }));
			SaveExportJobTest.choose("menuitem#13");
			AppPreferences prefs = showing(AppPreferences.class);
			SwingUtilities.invokeLater(button(prefs, ResourceStrings.getString("appPrefs2#9"))::doClick);	// a modal dialog
			final PreferencesCachePanel.RecentHostDialog dialog = VendorServicesTest.waitForWindow(PreferencesCachePanel.RecentHostDialog.class);
			final JList list = find(dialog, JList.class, new Vector<>()).get(0);
			final Object deleted = list.getModel().getElementAt(0);
			SwingUtilities.invokeAndWait(() -> { list.setSelectedIndex(0); button(dialog, ResourceStrings.getString("IDDELETE")).doClick(); });
			SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
			assertFalse(dialog.isDisplayable());
			assertEquals(1, Boot.mainPanel().getRecentHosts().length);
			assertNotEquals(deleted, Boot.mainPanel().getRecentHosts()[0]);
			SwingUtilities.invokeAndWait(prefs::dispose);
		} finally {
			SwingUtilities.invokeAndWait(() -> Boot.mainPanel().setRecentHosts(hosts));
		}
	}

	@Test
	public void selectTrialEditionSwitchesTheEditionAndItsMenus() throws Exception {
		RunningApp.start();
		assertEquals(2, Boot.edition());
		try {
			chooseEdition(0);
			assertEquals(1, Boot.edition());
			assertEquals(1, Settings.getAppTrialEdition());
			assertTrue(Boot.mainFrame().getTitle(), Boot.mainFrame().getTitle().contains("Personal Edition"));
			assertFalse(SaveExportJobTest.menuItem("menuitem#18b").isVisible());
		} finally {
			chooseEdition(2);
		}
		assertEquals(2, Boot.edition());
		assertTrue(Boot.mainFrame().getTitle().contains("Business Edition"));
		assertTrue(SaveExportJobTest.menuItem("menuitem#18b").isVisible());
	}

	/** Options > Select Trial Edition, a double click on the edition's button: Personal, Advanced, Business, SupportPro */
	private static void chooseEdition(int index) throws Exception {
		SaveExportJobTest.choose("menuitem#12");
		SelectTrialDialog dialog = showing(SelectTrialDialog.class);
		final SelectTrialButton edition = find(dialog, SelectTrialButton.class, new Vector<>()).get(index);
		SwingUtilities.invokeAndWait(() -> edition.postEvent(new Event(edition, Event.ACTION_EVENT, "doubleselect")));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void helpMenuOpensItsPagesThroughTheOpener() throws Exception {
		RunningApp.start();
		SaveExportJobTest.choose("menuitem#21");
		SaveExportJobTest.choose("menuitem#22");
		List<String> opened = Files.readAllLines(new File(Boot.exeDir(), "opened.log").toPath());
		assertEquals(Arrays.asList(ResourceStrings.getString("urlManual"), ResourceStrings.getString("urlSupport")), opened.subList(opened.size() - 2, opened.size()));
	}

	@Test
	public void aboutShowsAgainAfterItIsClosed() throws Exception {
		RunningApp.start();
		SaveExportJobTest.choose("menuitem#31");
		final About about = showing(About.class);
		assertTrue(about.getTitle(), about.getTitle().contains("TorbeRel"));
		SwingUtilities.invokeAndWait(() -> about.setVisible(false));
		SaveExportJobTest.choose("menuitem#31");
		assertNotNull(showing(About.class));
		SwingUtilities.invokeAndWait(() -> showing(About.class).setVisible(false));
	}

	@Test
	public void consoleCommandSetsThePingGraphTtl() throws Exception {
		RunningApp.start();
		SaveExportJobTest.choose("menuitem#29");
		LogConsoleFrame frame = showing(LogConsoleFrame.class);
		try {
			command(frame, "pingGraph.ttl=17");
			assertEquals(17, PingPlotTest.overrideTtl);
			command(frame, "pingGraph.ttl=300");
			assertEquals(17, PingPlotTest.overrideTtl);
			List<String> lines = Arrays.asList(find(frame, Console.class, new Vector<>()).get(0).toStrings());
			assertTrue(lines.containsAll(Arrays.asList("Set ping graph TTL=17", "Format bad for command 'pingGraph.ttl=300'")));
		} finally {
			command(frame, "pingGraph.ttl=0");
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		}
		assertEquals(0, PingPlotTest.overrideTtl);
	}

	/** Typed into the console's command field and Enter */
	private static void command(LogConsoleFrame frame, final String text) throws Exception {
		final JTextField field = find(frame, JTextField.class, new Vector<>()).get(0);
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			field.postActionEvent();
		});
	}

	@Test
	public void exitCleanupDeletesOldCacheFilesAndKeepsNewOnes() throws Exception {
		RunningApp.start();
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		File oldDns = cacheFile(Boot.dnsCacheDir(), "old.txt", now - 8 * day);
		File newDns = cacheFile(Boot.dnsCacheDir(), "new.txt", now - day);
		File oldWhois = cacheFile(Boot.whoisCacheDir(), "old.txt", now - 31 * day);
		File keptWhois = cacheFile(Boot.whoisCacheDir(), "kept.txt", now - 10 * day);
		// what Boot.shutdown runs on File > Exit, before System.exit
		ExitingFrame.cleanupFiles();
		assertFalse(oldDns.exists());
		assertTrue(newDns.exists());
		assertFalse(oldWhois.exists());
		assertTrue(keptWhois.exists());
	}

	private static File cacheFile(String dir, String name, long modified) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "x".getBytes());
		assertTrue(f.setLastModified(modified));
		return f;
	}
}
