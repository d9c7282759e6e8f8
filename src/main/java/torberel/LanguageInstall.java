/*
 * Downloads a language resource file on a background thread while a dialog shows progress and a
 * cancel button. The file is saved as rc.txt in the save directory, recorded as the app language,
 * and the strings are reloaded. The program then relaunches its executable and exits.
 * installLanguage stops any running install before starting another. The dialog and worker thread
 * share m_bRun, which stop() clears to end the download loop, and m_thread, which run() clears
 * when finished and stop() polls. saveLanguage also works without a dialog when given null.
 */
package torberel;

import com.pelvetro.sun.awt.MouseTrackPanel;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class LanguageInstall extends JDialog implements Runnable {
  /**
   * Only replaced inside the synchronized installLanguage, so concurrent requests cannot both skip
   * stopping the previous install.
   */
  private static LanguageInstall g_currentInstall = null;

  private Thread m_thread = null;
  /**
   * The download loop checks this before every read, and a false value makes it abandon the
   * transfer.
   */
  private boolean m_bRun = false;
  private String m_langUrl = null;
  private ProgressIndicator m_progress = new ProgressIndicator(8);
  private JButton m_cancel = new JButton(ResourceStrings.getString("IDCANCEL"));

  /**
   * Stopping the previous install can block for up to 10 seconds before the new dialog is created.
   */
  public static synchronized void installLanguage(String langUrl) {
        if (g_currentInstall != null) g_currentInstall.stop();
        g_currentInstall = new LanguageInstall(langUrl, true);
  }

  /**
   * With bDoForeground false, the download thread still starts but the panel is never added or
   * shown.
   */
  private LanguageInstall(String langUrl, boolean bDoForeground) {
      super(frame(), Boot.productName());

      MouseTrackPanel dialog = new MouseTrackPanel();
      dialog.setLayout(new GridBagLayout());
      UiUtil.addComponent(dialog, new JLabel(ResourceStrings.getString("LanguageInstall#1")), 1,1,"i3w3");
      UiUtil.addComponent(dialog, new JLabel(ResourceStrings.getString("LanguageInstall#2")
                           +":"), 1,2,"l3r3b3");
      UiUtil.addComponent(dialog, m_progress, 2,2,"r3b3y1x1f1a5");
      UiUtil.addComponent(dialog, m_cancel, 3,2,"r3b3");
      m_cancel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) { close(true); }
      });
      addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) { close(true); }
      });

      m_langUrl = langUrl;
      m_bRun = true;

      // m_langUrl and m_bRun must be set before the thread starts, because run() reads them right
      // away.
      m_thread = new Thread(this, "VR-LanguageInstall-"+hashCode());
      m_thread.start();

      if (bDoForeground) {
         add("Center", dialog);
         pack();
         Boot.centerWindow(this);
         setVisible(true);
      }
  }

  private static JFrame frame() {
      JFrame mainframe = Boot.mainFrame();
      if (mainframe == null)
          mainframe = new JFrame();

      return mainframe;
  }

  /**
   * Clears the flag, then polls every 500 ms for up to 10 seconds until run() clears m_thread. It
   * forces the thread to stop only after that wait runs out.
   */
  public void stop() {
          if (m_thread != null) {
                  m_bRun = false;
                  long quitTime = System.currentTimeMillis() + 10000;
                  while (m_thread != null && System.currentTimeMillis() < quitTime) {
                          try { Thread.sleep(500); } catch (Exception e) {}
                  }

                  if (m_thread != null) {
                          try { m_thread.stop(); } catch (Exception e) {}
                          m_thread = null;
                  }
          }
  }

  /**
   * Handles the same close and cancel cases as the listeners in the constructor, through the older
   * AWT event methods.
   */
  public boolean handleEvent(Event e)
  {
      if (e.id == Event.WINDOW_DESTROY)
          close(true);

      return super.handleEvent(e);
  }

  @Override
  public boolean action(Event evt, Object arg) {
      if (evt.target == m_cancel)
          close(true);

      return true;
  }

  /**
   * The worker passes false, because stop() called from within run() would wait on its own thread,
   * which cannot clear m_thread until it returns.
   */
  private void close(boolean bStop) {
      setVisible(false);
      if (bStop)
          stop();

      dispose();
  }

  public void run() {
      doInstallLanguage(m_langUrl);
      // Clearing m_thread tells the polling loop in stop() that the worker has finished.
      m_thread = null;
  }

  /**
   * A null URL returns false, and a URL equal to the stored setting returns true without
   * downloading.
   */
  private boolean doInstallLanguage(String langUrl) {
      if (langUrl == null)
          return false;

      String sSetting = Settings.getAppLanguage20();
      if (langUrl.equals(sSetting))
          return true;

      boolean bRet = saveLanguage(langUrl, this);

      if (bRet == true) {
	try {
	// exec process-> re-launch ourself
		Boot.startProcess(new String[] { new File(Boot.appDir(), new File(Boot.exePath()).getName()).toString() });
	} catch (IOException e) {
		e.printStackTrace();
	}

            Boot.exit();
            close(false);
      }

      return bRet;
  }

  /**
   * Writes the language file at langUrl to rc.txt in the save dir ("" removes it: the default language), makes it
   * the current language and reloads the strings. install shows the download's progress and can cancel it; may be null.
   */
  static boolean saveLanguage(String langUrl, LanguageInstall install) {
      //Create file handler
      File file = new File(Boot.saveDir());
      file = new File(file, "rc.txt");

      boolean bRet = false;
      if ("".equals(langUrl)) {
        if (file.exists())
            file.delete();
        bRet = true;
      } else {
            bRet = doDownloadLanguage(langUrl, file, install);
      }

      if (bRet == true) {
        Settings.setAppLanguage20(langUrl);
        ResourceStrings.reload();
      }
      return bRet;
  }

  /**
   * The whole body is buffered in memory first, so a failed or cancelled download leaves the
   * existing rc.txt untouched.
   */
  private static boolean doDownloadLanguage(String langUrl, File file, LanguageInstall install) {
      int size = 0;
      int bytes_read = 0;

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(langUrl);
            URLConnection urlc = url.openConnection();
            urlc.setDoInput(true);
            size = urlc.getContentLength();
            // An unknown length, reported as -1, fails the download. A length of 0 skips the loop
            // and writes an empty file.
            if (size < 0)
                return false;
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];

            is = urlc.getInputStream();

            while (bytes_read < size && (install == null || install.m_bRun == true)) {
                // Each read is capped at the remaining byte count, so no more than Content-Length
                // is consumed.
                int n = is.read(buffer, 0, Math.min(buffer.length, size - bytes_read));
                if (n < 0)
                    return false;
                content.write(buffer, 0, n);
                bytes_read = bytes_read + n;
                if (install != null)
                    install.m_progress.setProgress((int) ((bytes_read*80L) / size));
            }

            if (install != null && install.m_bRun != true)
                return false;

            //Create an output stream to write the file to
            if (file.exists())
                file.delete();

            fos = new FileOutputStream(file);

            //Save the byte array to the file
            content.writeTo(fos);

            if (install != null)
                install.m_progress.setProgress(100);

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try { is.close(); } catch (Exception e) {}
            try { fos.close(); } catch (Exception e) {}
        }
  }

}
