package torberel;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class BootStartTest {
	@Test
	public void bootShowsItsMainWindowInTrial() throws Exception {
		RunningApp.start();
		assertTrue(Boot.mainFrame().isShowing());
		assertNotNull(Boot.mainPanel());
		// no key: the trial, in the edition chosen for it
		assertTrue(Boot.isTrial());
		assertNull(Boot.licenseManager().getKeyString());
		assertEquals(Settings.getAppTrialEdition(), Boot.edition());
		assertTrue(Boot.mainFrame().getTitle(), Boot.mainFrame().getTitle().contains("Trial day 1 of"));
		assertTrue(Boot.mainFrame().getJMenuBar().getMenuCount() >= 6);
		Field port = LicensedTestPanel.class.getDeclaredField("portLabel");	// a caption of the toolbar
		port.setAccessible(true);
		assertEquals(ResourceStrings.getString("AppPanel#4"), ((JLabel) port.get(Boot.mainPanel())).getText());
	}

	/** A host given on the command line goes to runCommand: in trial the upgrade dialog shows and no trace opens */
	@Test
	public void commandLineHostMeetsTheTrialCheck() throws Exception {
		RunningApp.start();
		int panels = Boot.mainPanel().getOpenPanels().size();
		SwingUtilities.invokeLater(new CommandRunnable("127.0.0.1"));
		JOptionPane upgrade = null;
		for (int i = 0; i < 50 && upgrade == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && upgrade == null)
					upgrade = RunningApp.findOptionPane(((JDialog) w).getContentPane());
		}
		assertNotNull("upgrade dialog", upgrade);
		assertEquals(ResourceStrings.getString("AppPanel#11"), upgrade.getMessage());
		final JOptionPane pane = upgrade;
		SwingUtilities.invokeAndWait(() -> pane.setValue(ResourceStrings.getString("IDCANCEL")));
		assertEquals(panels, Boot.mainPanel().getOpenPanels().size());
	}

	/** Help > Welcome Screen, and the welcome panel shown when no tab is open */
	@Test
	public void welcomeScreenListsTheLanguagesAndClosesAtItsCloseButtonAndThePanelShowsItsText() throws Exception {
		RunningApp.start();
		final WelcomeScreen welcome = VendorServicesTest.onEdt(WelcomeScreen::new);
		VendorServicesTest.waitFor(() -> welcome.m_langSelect.getItemCount() == 2);
		assertTrue("the combo lost its arrow button", welcome.m_langSelect.getComponentCount() > 0);
		assertEquals(LanguageLoader.DEFAULT_LANGUAGE, welcome.m_langSelect.getSelectedItem());	// closing installs no other
		SwingUtilities.invokeAndWait(() -> welcome.dispatchEvent(new WindowEvent(welcome, WindowEvent.WINDOW_CLOSING)));
		assertFalse(welcome.isDisplayable());

		JEditorPane text = SettingsHelpJobTest.find(Boot.mainPanel().welcomePanel, JEditorPane.class, new Vector<>()).get(0);
		assertTrue(text.getText(), text.getText().contains("www.vendor.example"));
	}

	@Test
	public void startLogsNoException() throws Exception {
		RunningApp.start();
		assertFalse(RunningApp.startLog, RunningApp.startLog.contains("Exception"));
	}
}
