package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Save as HTML, Snap as text and as JPEG, Print, Copy and Paste, as the File and Edit menus run them on the selected
 * tab: a finished trace to 127.0.0.1, built as LicensedTestPanel.startTraceRoute builds it and handed to
 * addTraceRouteViews (behind the licence gate).
 */
public class SaveExportJobTest {
	/**
	 * Shared by every test in this class. The trace is run only once.
	 */
	private static TraceRoute trace;
	private static TestsPanel tracePanel;

	/** The finished trace to 127.0.0.1, its tab selected */
	static synchronized TraceRoute selectedTrace() throws Exception {
		RunningApp.start();
		// The first caller opens the trace and waits for it to end. Every caller shows its tab
		// again, because a test before it may have selected another.
		if (trace == null) {
			trace = TraceRouteJobTest.openTrace("127.0.0.1");
			TraceRouteJobTest.awaitEnd(trace);
			assertFalse("trace still running", trace.isRunning());
			tracePanel = Boot.mainPanel().findPanelForTest(trace);
		}
		SwingUtilities.invokeAndWait(() -> Boot.mainPanel().showPanel(tracePanel));
		return trace;
	}

	/**
	 * Only items directly in a top menu are searched, and they are matched by their shown text.
	 * Throws AssertionError if no item matches.
	 */
	static JMenuItem menuItem(String key) {
		JMenuBar bar = Boot.mainFrame().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && ResourceStrings.getString(key).equals(((JMenuItem) c).getText()))
					return (JMenuItem) c;
		throw new AssertionError("no menu item " + key);
	}

	/** Chooses the menu item as a click does, waiting until its handler returns */
	static void choose(String key) throws Exception {
		final JMenuItem item = menuItem(key);
		// invokeAndWait blocks while a modal dialog from the handler is open. For items that show
		// a message, use chooseForMessage.
		SwingUtilities.invokeAndWait(item::doClick);
	}

	/** Chooses the menu item and returns the message of the option pane it shows (closed with OK) */
	static String chooseForMessage(String key) throws Exception {
		final JMenuItem item = menuItem(key);
		// invokeLater lets this thread go on to close the option pane the handler shows.
		SwingUtilities.invokeLater(item::doClick);
		return closeMessage(10000);
	}

	/**
	 * Polls every 100 ms for up to ms. The first option pane showing in any dialog is answered
	 * with OK, and its window is awaited until hidden. Returns null if no pane came.
	 */
	static String closeMessage(long ms) throws Exception {
		for (long until = System.currentTimeMillis() + ms; System.currentTimeMillis() < until; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				final JOptionPane pane = w.isShowing() && w instanceof JDialog ? RunningApp.findOptionPane(((JDialog) w).getContentPane()) : null;
				if (pane != null) {
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
					while (w.isShowing())
						Thread.sleep(50);
					return String.valueOf(pane.getMessage());
				}
			}
		}
		return null;
	}

	/** The file the last choice wrote: saveDir/base[-n].ext, the newest of its name */
	static File newest(String base, String ext) {
		File found = null;
		for (File f : new File(Boot.saveDir()).listFiles())
			if (f.getName().matches(base + "(-\\d+)?\\." + ext) && (found == null || f.lastModified() >= found.lastModified()))
				found = f;
		assertNotNull(base + "." + ext, found);
		return found;
	}

	static String opened() throws Exception {
		// The tests expect each file or page handed to the opener to appear in this log.
		return new String(Files.readAllBytes(new File(Boot.exeDir(), "opened.log").toPath()));
	}

	@Test
	public void saveAsHtmlWritesThePageWithTheRouteAndItsMap() throws Exception {
		selectedTrace();
		choose("menuitem#3");
		File page = newest("torberel", "html");
		String html = new String(Files.readAllBytes(page.toPath()));
		assertTrue(html, html.contains("<h1>Traceroute to 127.0.0.1</h1>"));
		assertTrue(html, html.contains("<td style=\"border: 1px solid #cccccc; padding: 3px; \">127.0.0.1</td>"));
		// The greedy (?s).* picks the src of the last img tag. With no img tag the page is left
		// whole, and reading the map file fails.
		String map = html.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1");
		BufferedImage image = ImageIO.read(new File(Boot.saveDir(), map));
		assertEquals(600, image.getWidth());
		assertTrue(opened().contains(page.toString()));
	}

	@Test
	public void snapAsTextHoldsTheHops() throws Exception {
		selectedTrace();
		choose("menuitem#9");
		File snap = newest("snapped", "txt");
		String text = new String(Files.readAllBytes(snap.toPath()));
		assertTrue(text, text.contains("TorbeRel trace to 127.0.0.1"));
		assertTrue(text, text.contains("| Hop | %Loss | IP Address |"));
		assertTrue(text, text.matches("(?s).*\\| 1 +\\| +\\| 127\\.0\\.0\\.1 +\\| localhost .*"));
		assertTrue(opened().contains(snap.toString()));
	}

	@Test
	public void snapAsJpegWritesTheTabAsItsImage() throws Exception {
		selectedTrace();
		choose("menuitem#10");
		File jpeg = newest("snappedJPEG", "jpg");
		BufferedImage image = ImageIO.read(jpeg);
		assertEquals(tracePanel.getWidth(), image.getWidth());
		assertEquals(tracePanel.getHeight(), image.getHeight());
		assertTrue(opened().contains(jpeg.toString()));
	}

	@Test
	public void printRendersOnePageOfTheTabAndStopsWithoutAPrinter() throws Exception {
		selectedTrace();
		BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		PageFormat format = new PageFormat();
		// Page 0 exists and page 1 does not, so the tab prints on exactly one page.
		assertEquals(Printable.PAGE_EXISTS, Boot.mainPanel().print(page.getGraphics(), format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, Boot.mainPanel().print(page.getGraphics(), format, 1));
		// The menu's message is checked only where no print service exists; elsewhere the test
		// stops here as skipped.
		Assume.assumeTrue(PrinterJob.lookupPrintServices().length == 0);
		assertEquals("No print service found.", chooseForMessage("menuitem#4"));
	}

	@Test
	public void copyInTrialLeavesTheClipboardAndPasteCutsTheHost() throws Exception {
		final TraceRoute tr = selectedTrace();
		final Vector<TraceRouteTableOld> tables = new Vector<>();
		SwingUtilities.invokeAndWait(() -> {
			AbstractTestView view = TestViews.getTestViewDescriptorFor(TraceRouteTableOld$View.class).newInstance();
			view.setTest(tr);
			tracePanel.addView(view, TestsPanel.POS_TOP);
		});
		// A fixed wait for the new table view to be laid out before the mouse events below.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : Boot.mainPanel().getComponentsOfClass(TraceRouteTableOld.class))
				tables.add((TraceRouteTableOld) c);
		});
		final TraceRouteTableOld table = tables.get(0);
		SwingUtilities.invokeAndWait(() -> {
			// a drag over the first row's cells, as the mouse selects them
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 40, 30, 1, false, MouseEvent.BUTTON1));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 120, 30, 1, false, MouseEvent.BUTTON1));
		});
		assertTrue(table.canCopySelection());

		// A known clipboard text. Copy in the trial must leave it unchanged.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("--example.com?from=x|y"), null);
		choose("menuitem#7");
		assertEquals("--example.com?from=x|y", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		choose("menuitem#8");
		// Paste cuts "--example.com?from=x|y" to "example.com": the leading dashes and everything
		// from "?" on are dropped.
		assertEquals("example.com", Boot.mainPanel().hostComboBox.getEditor().getItem());
	}

	@Test
	public void withNoTabSaveAndSnapSayThereIsNothing() throws Exception {
		selectedTrace();
		SwingUtilities.invokeAndWait(() -> {
			// each tab closed with its close button
			for (Object p : new Vector(Boot.mainPanel().getOpenPanels())) {
				Boot.mainPanel().tabsPanel.removeTab((TestsPanel) p);
				Boot.mainPanel().removePanel((TestsPanel) p);
			}
		});
		assertNull(Boot.mainPanel().getSelectedTestsPanel());
		assertEquals(ResourceStrings.getString("AppPanel#30"), chooseForMessage("menuitem#3"));
		assertEquals(ResourceStrings.getString("AppPanel#24"), chooseForMessage("menuitem#9"));
		assertEquals(ResourceStrings.getString("AppPanel#22"), chooseForMessage("menuitem#10"));
		assertEquals(ResourceStrings.getString("AppPanel#21"), chooseForMessage("menuitem#4"));
	}
}
