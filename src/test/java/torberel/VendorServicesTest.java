package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelvetro.awt.SHTMLPanel;

/**
 * The vendor's services as the running program reaches them on the vendor server stand-in (stubs/vendor): product
 * and database updates, languages and fixed agents.
 */
public class VendorServicesTest {
	private static final String LIVE_UPDATE = "/liveupdate/LiveUpdate";
	/** The banner's location-database line, as the panel computes it once the start's update check has ended */
	private static String dbLine;

	@BeforeClass
	public static void startProgram() throws Exception {
		RunningApp.start();
		assertNotNull("the vendor server stand-in did not start (127.0.0.80:80 taken?)", RunningApp.vendor);
		for (long until = System.currentTimeMillis() + 10000; !DatabaseUpdater2.isUpdateAvailable() && System.currentTimeMillis() < until; )
			Thread.sleep(100);
		dbLine = Boot.mainPanel().dbUpdateMessage();	// before a test here installs the database
	}

	@Test
	public void theStartsUpdateCheckFindsTheListsNewerDatabaseForTheBanner() {
		// the trial's banner shows only its licence line: this is the line shown past the licence check
		assertNotNull("no database update found", dbLine);
		assertTrue(dbLine, dbLine.matches("Your location database is [1-9][0-9]* days old - <a href=\"OPEN_UPDATES_DIALOG\">update it</a>."));
	}

	@Test
	public void productUpdatesOffersTheListsUpdatesAndInstallsTheDatabase() throws Exception {
		ProductUpdateDialog dialog = openProductUpdates();
		try {
			List<SHTMLPanel> info = find(dialog, SHTMLPanel.class);
			SHTMLPanel program = info.get(0), database = info.get(1);
			waitFor(() -> database.getText().equals(ResourceStrings.getString("productupdate#22")));
			waitFor(() -> program.getText().equals(ResourceStrings.getStringWithArg("productupdate#25", "http://www.tracetool.example/")));

			// the package installs its files in the data folder and they are read
			assertNull(CountryCodes.getCountryName("nl"));
			SwingUtilities.invokeAndWait(() -> button(dialog, ResourceStrings.getString("productupdate#32")).doClick());
			waitFor(() -> database.getText().equals(ResourceStrings.getString("productupdate#14")));
			assertNotNull(CountryCodes.getCountryName("nl"));
		}
		finally {
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		// installed: the list offers it no more
		ProductUpdateDialog again = openProductUpdates();
		try {
			SHTMLPanel database = find(again, SHTMLPanel.class).get(1);
			waitFor(() -> database.getText().equals(ResourceStrings.getString("productupdate#3")));
		}
		finally {
			SwingUtilities.invokeAndWait(again::dispose);
		}
	}

	/** Help > Product Updates */
	static ProductUpdateDialog openProductUpdates() throws Exception {
		SwingUtilities.invokeAndWait(() -> menuItem(ResourceStrings.getString("menuitem#20")).doClick());
		return waitForWindow(ProductUpdateDialog.class);
	}

	@Test
	public void aListWithTheSameBuildOffersNoProgramUpdate() throws Exception {
		RunningApp.vendor.publish("update.vendor.example", LIVE_UPDATE, ("build=" + Boot.buildNumber() + "\nmajorver=14\n").getBytes());
		ProductUpdateDialog dialog = null;
		try {
			ProductUpdateDialog d = dialog = onEdt(ProductUpdateDialog::new);
			SHTMLPanel program = find(d, SHTMLPanel.class).get(0);
			waitFor(() -> program.getText().equals(ResourceStrings.getString("productupdate#3")));
		}
		finally {
			RunningApp.vendor.publish("update.vendor.example", LIVE_UPDATE,
				Files.readAllBytes(new File("stubs/vendor/update.vendor.example" + LIVE_UPDATE).toPath()));
			if (dialog != null)
				SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	@Test
	public void aLanguageChosenFromTheListIsWrittenToRcTxtAndItsStringsAreRead() throws Exception {
		LanguagesDialog dialog = onEdt(LanguagesDialog::new);
		try {
			waitFor(() -> dialog.m_langSelect.getItemCount() == 2);
			dialog.m_langSelect.setSelectedItem("Deutsch");
			String url = (String)Boot.getLanguageLoader().getLanguages().get(dialog.m_langSelect.getSelectedItem());
			assertTrue(LanguageInstall.saveLanguage(url, null));
			assertTrue(new File(Boot.saveDir(), "rc.txt").exists());
			assertEquals(url, Settings.getAppLanguage20());
			assertEquals("Datei", ResourceStrings.getString("menu#1"));
			assertEquals("Schließen", ResourceStrings.getString("IDCLOSE"));
		}
		finally {
			LanguageInstall.saveLanguage((String)Boot.getLanguageLoader().getLanguages().get(LanguageLoader.DEFAULT_LANGUAGE), null);
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		assertFalse(new File(Boot.saveDir(), "rc.txt").exists());
		assertEquals("File", ResourceStrings.getString("menu#1"));
	}

	@Test
	public void aFailedLanguageInstallEndsSoTheNextStartsAtOnceAndTheirWindowsCloseAtTheCloseButton() throws Exception {
		final String url = "http://127.0.0.1:1/nolanguage.txt";	// refused
		final BooleanSupplier ended = () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("VR-LanguageInstall-"));
		SwingUtilities.invokeAndWait(() -> LanguageInstall.installLanguage(url));
		waitFor(ended);
		long start = System.currentTimeMillis();
		SwingUtilities.invokeAndWait(() -> LanguageInstall.installLanguage(url));
		assertTrue("the next install waited for the ended one", System.currentTimeMillis() - start < 5000);
		waitFor(ended);
		for (Window w : Window.getWindows())
			if (w instanceof LanguageInstall && w.isShowing())
				SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		for (Window w : Window.getWindows())
			assertFalse(w instanceof LanguageInstall && w.isDisplayable());
		assertEquals("", Settings.getAppLanguage20());
	}

	@Test
	public void aFixedAgentPingReplyReachesTheWaitingRequest() throws Exception {
		FixedAgent agent = Boot.getFixedAgentList().getAllAgents()[0];
		PingRequest request = new PingRequest("127.0.0.1", 30, 32, 3000);
		request.setAgentInstanceId(agent.getFixedAgentId());
		BlockingQueue<PingReply> replies = new LinkedBlockingQueue<>();
		request.setParent(replies::add);
		PingServer.submitPing(request);
		PingReply reply = replies.poll(20, TimeUnit.SECONDS);
		assertNotNull(reply);
		assertSame(request, reply.getRequest());
		assertEquals(PingReply.SUCCESS, reply.getError());
		assertEquals("127.0.0.1", reply.getIP());
	}

	static <T> T onEdt(java.util.function.Supplier<T> s) throws Exception {
		List<T> out = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> out.add(s.get()));
		return out.get(0);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long until = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(100);
		}
	}

	static <T extends Window> T waitForWindow(Class<T> c) throws InterruptedException {
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing())
					found.add(c.cast(w));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	static AbstractButton menuItem(String text) {
		JMenuBar bar = Boot.mainFrame().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + text);
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	static <T> List<T> find(Container c, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				out.add(type.cast(child));
			if (child instanceof Container)
				out.addAll(find((Container)child, type));
		}
		return out;
	}
}
