package torberel;

import java.awt.Color;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Window shown while the program exits. It is only made visible in interactive mode, and the
 * constructor always starts a daemon thread running run().
 */
public class ExitingFrame extends JFrame implements Runnable {
	
	public ExitingFrame() {
		super(Boot.productName());
		setBackground(Color.lightGray);
		setForeground(Color.black);
	
		String space = "          ";
		String msg = space + ResourceStrings.getString("exiting#3") + space;
		add("Center", new JLabel(msg));
		
		if (Boot.isInteractive()) {
			pack();
			Boot.centerWindow(this);
			setIconImage(Boot.appIcon());
			show();
		}
		
		Thread t = new Thread(this, "VR-Exiting");
		// Daemon, so this thread never keeps the JVM alive on its own.
		t.setDaemon(true);
		t.start();
	}
	
	public void run() {
	}
	
	// Deletes files older than "days" and returns the total size of the remaining files
	private static long cleanDirectory(String dirName, long days) {
		long currTime = System.currentTimeMillis();
		long remainingSpace = 0;
		try {
			String[] allFiles = new File(dirName).list();
			int howMany = allFiles != null ? allFiles.length : 0;
			for (int i=0; i<howMany; i++) {
				String fname = allFiles[i];
				File f = new File(dirName, fname);
				if ((currTime-f.lastModified())/1000/60/60/24 >= days) f.delete();
				else remainingSpace += f.length();
			}
		} catch (Exception e) {
			// Ignored
		}
		
		return remainingSpace;
	}
	
	public static void cleanupFiles() {
		System.out.println(ResourceStrings.getString("Cleanup_Files..."));
		
		cleanTempFiles(Settings.getCacheDnsDays());
		cleanReportFiles(Settings.getCacheRdnsDays());
		cleanLogFiles(Settings.getCacheWhoisDays());
		cleanHopFiles(Settings.getCacheHopsDays());
		cleanExtraFiles();
	}
	
	
	public static long cleanTempFiles(int days) {
		// Retention is capped at 7 days: a setting of 30 still deletes after 7.
		long used = cleanDirectory(new File(Boot.dnsCacheDir()).toString(), Math.min(7, days));
		return used;
	}
	
	public static long cleanReportFiles(int days) {
		long used = cleanDirectory(new File(Boot.rdnsCacheDir()).toString(), Math.min(7, days));
		return used;
	}
	
	public static long cleanLogFiles(int days) {
		// Retention is capped at 30 days here. The setting is used directly when it is lower.
		long used = cleanDirectory(new File(Boot.whoisCacheDir()).toString(), Math.min(30, days));
		return used;
	}
	
	public static long cleanHopFiles(int days) {
		long used = cleanDirectory(new File(Boot.hopsCacheDir(), "hops").toString(), Math.min(30, days));
		return used;
	}
	
	private static void cleanExtraFiles() {
		// The web map retention setting is used without a cap.
		long days = Settings.getWebMapCacheDays();
		int MAX = Map.APPLET_ZOOM_LEVELS.length;
		for (int i=0; i<MAX; i++) {
			cleanDirectory(Boot.mapsCacheDir(), days);
		}
	}
	
}
