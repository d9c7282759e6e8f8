/*
 * Shows a single about window with the program's version, the Java runtime version and vendor, two
 * text lines from the resources, an optional license-key line, and a memory-usage label. go()
 * creates the window under g_lock and reuses it while it exists; the constructor builds the
 * layout, places the window over the main frame and shows it. A MyTimer started during
 * construction calls timerExpired on this window, which refreshes the memory label. destroyWindow
 * stops the timer, disposes the frame and clears g_about, so the next go() builds a fresh window.
 */
package torberel;

import com.pelvetro.sun.awt.MouseTrackPanel;
import com.pelvetro.util.IMyTimer;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.Lock;
import com.pelvetro.util.MyTimer;
import com.pelvetro.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class About extends JFrame implements IMyTimer {
	/**
	 * Guards the check-and-create of g_about in go(), so two callers cannot both construct a
	 * window.
	 */
	private static Lock g_lock = new Lock();
	private static About g_about = null;

    private JLabel iMemory = new JLabel("", JLabel.CENTER);
    private MyTimer m_timer;

    public static void go () {
        synchronized (g_lock) {
            // A window is only built when none exists; otherwise the existing one is just shown
            // again and focused.
            g_about = (g_about == null) ? new About() : g_about;
        }
        g_about.show();
        g_about.requestFocus();
    }

    private About () {
        super (ResourceStrings.getString("about#1"));
        initialize();
    }

    public void centerOnApp () {
        Dimension appSize = Boot.mainFrame().getSize();
        Point appLocation = Boot.mainFrame().getLocation();
        Dimension ourSize = getPreferredSize();
        // Centers this window over the main frame, e.g. an app at x=100 and 800 wide with a
        // 300-wide about box gives x = 100 + 250 = 350; a box wider than the app gets a negative
        // offset and starts left of it.
        setLocation (appLocation.x + (appSize.width-ourSize.width)/2,
                     appLocation.y + (appSize.height-ourSize.height)/2);
    } //centerOnApp

    public boolean destroyWindow () {
        try {
            // A failure to stop the timer is ignored so that dispose and the reset of g_about
            // still run.
            m_timer.kill();
        } catch (Exception e) {} // safety net
        dispose();
        g_about = null;
        return true;
    } //destroyWindow

    private void doMemoryStatus () {
        // Integer division reports whole kilobytes, e.g. 5,000,000 bytes used shows as 4882.
        iMemory.setText (ResourceStrings.getStringWithArg("about#5", (MiscUtil.usedMemory()/1024)+""));
    }

    // Create the component that is a general about box.
    private void initialize ()
    {
        setBackground (Color.lightGray);
        setForeground (Color.black);
        setFont (new Font ("Helvetica",Font.PLAIN,12));
        MouseTrackPanel sub = new MouseTrackPanel();
        sub.setLayout (new GridBagLayout());
        JLabel vn = new JLabel (Boot.fullVersionLabel(), JLabel.CENTER);
        vn.setFont (new Font ("Helvetica",Font.ITALIC,24));
        // Each add post-increments iLine, so rows stack in call order; when there is no license
        // key its row is skipped and the later rows move up by one.
        int iLine = 0;
        UiUtil.addComponent (sub, vn, 0, iLine++, "f1");
        String jvstr = "Java "+PlatformInfo.getFullVersion()+" ("+MiscUtil.javaVendorId()+")";
        UiUtil.addComponent (sub, new JLabel (jvstr, JLabel.CENTER), 0, iLine++, "f1");
        UiUtil.addComponent (sub, new JPanel(), 0, iLine++, "f1");
        UiUtil.addComponent (sub, new JLabel (ResourceStrings.getString("about#2"), JLabel.CENTER), 0, iLine++, "f1");
        UiUtil.addComponent (sub, new JLabel (ResourceStrings.getString("about#3"), JLabel.CENTER), 0, iLine++, "f1");
        UiUtil.addComponent (sub, new JPanel(), 0, iLine++, "f1");
        String key = Boot.licenseKey();
        if (key != null) UiUtil.addComponent (sub, new JLabel (ResourceStrings.getStringWithArg("about#4", key), JLabel.CENTER), 0, iLine++, "f1");
        UiUtil.addComponent (sub, new JPanel(), 0, iLine++, "f1");
        UiUtil.addComponent (sub, iMemory, 0, iLine++, "x1y1f3");
        m_timer = new MyTimer (this, 2000L, "VR-AboutBox");
        // Fills the label at once instead of leaving it empty until the timer first fires.
        doMemoryStatus();
        add ("Center", sub);
        pack();
        centerOnApp();
        setIconImage (Boot.appIcon());
        show();
    } //initialize

    // Called when the timer fires; refreshes the memory display.
    public void timerExpired (MyTimer timer) {
        doMemoryStatus();
    }
} //class
