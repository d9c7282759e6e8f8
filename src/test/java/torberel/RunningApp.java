package torberel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import torberel.stubs.VendorServer;

/**
 * Brings the program up once per test JVM as the README starts it: torberel.Boot.main with no arguments, the
 * app folder target/app (jexepack.exe, set by the pom) and a fresh save folder under a temporary user.home.
 * The trial shows its upgrade dialog at start and then the welcome screen: both are closed, as a user would,
 * so that tests can reach the jobs that stand behind the licence gate.
 */
public class RunningApp {
	/** The vendor server stand-in the program reaches at start (null if another process already holds its address) */
	static VendorServer vendor;
	/** console.log as the program's start left it */
	static String startLog;
	/** The thread that runs Boot.main, and so shows the upgrade dialog (null until the start) */
	private static Thread starter;

	public static synchronized void start() throws Exception {
		if (starter != null)
			return;
		starter = Thread.currentThread();
		System.setProperty("user.home", Files.createTempDirectory("torberel-home").toString());
		try {
			vendor = VendorServer.start("stubs/vendor", "target/app/exe/vrping1.default");
		} catch (UncheckedIOException e) {
			System.err.println("vendor server stand-in not started: " + e.getMessage());
		}
		// startup.ini: the web server starts with the program, on loopback and a free port
		File save = new File(Boot.saveDir());
		save.mkdirs();
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Files.write(new File(save, "startup.ini").toPath(), ("webBindTo=127.0.0.1\nwebPort=" + s.getLocalPort() + "\nwebRunning=yes\n").getBytes());
		}
		AppSettings.load(); // read again: a test class run before may have read the settings already
		Thread closer = new Thread() {
			public void run() {
				long until = Long.MAX_VALUE;
				while (System.currentTimeMillis() < until) {
					closeStartDialogs();
					if (until == Long.MAX_VALUE && Boot.mainFrame() != null && Boot.mainFrame().isShowing())
						until = System.currentTimeMillis() + 5000;
					try { Thread.sleep(100); } catch (InterruptedException e) { return; }
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
		Boot.main(new String[0]);
		closer.join(30000);
		startLog = new String(Files.readAllBytes(Boot.consoleLogFile().toPath()));
	}

	/** Closes the upgrade dialog (its Cancel), once the starting thread waits in it, and the welcome screen */
	static void closeStartDialogs() {
		for (Window w : Window.getWindows()) {
			if (!w.isShowing())
				continue;
			if (w instanceof WelcomeScreen) {
				SwingUtilities.invokeLater(w::dispose);
			}
			else if (w instanceof JDialog) {
				final JOptionPane pane = findOptionPane(((JDialog)w).getContentPane());
				// cancelled before the modal loop is entered, the dialog would hide and leave Boot.main waiting
				if (pane != null && String.valueOf(pane.getMessage()).equals(ResourceStrings.getString("AppPanel#11"))
					&& starter.getState() == Thread.State.WAITING)
					SwingUtilities.invokeLater(() -> pane.setValue(ResourceStrings.getString("IDCANCEL")));
			}
		}
	}

	static JOptionPane findOptionPane(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane)
				return (JOptionPane)child;
			if (child instanceof Container) {
				JOptionPane p = findOptionPane((Container)child);
				if (p != null)
					return p;
			}
		}
		return null;
	}
}
