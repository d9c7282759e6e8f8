/*
 * Takes the result of an address lookup, carried as the action command, and writes it into a label
 * after the url. Each outcome is a small Runnable queued with invokeLater, so the text is set on
 * the Swing event thread: NotFoundUpdate when the command is null, and NameIpUpdate otherwise.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows the url with its address, or a note that no name was found.
 */
class TestListViewTestTableClosure2 implements ActionListener {
    final TestTable table;
    private final JLabel label;
    private final String url;
    TestListViewTestTableClosure2(TestTable table, JLabel label, String url)
    { this.table=table; this.label=label; this.url=url; }
    public void actionPerformed(ActionEvent e) {
        // A null command means no address came back; an empty string is not treated as missing and
        // would show empty brackets.
        String ip = e.getActionCommand();

        if(ip==null) {
            SwingUtilities.invokeLater(new NotFoundUpdate(this, label, url));
            return;
        }

        SwingUtilities.invokeLater(new NameIpUpdate(this, label, url, ip));
    }
    class NotFoundUpdate implements Runnable
    { final TestListViewTestTableClosure2 fallback;
    private final JLabel label;
    private final String url;
    NotFoundUpdate(TestListViewTestTableClosure2 fallback, JLabel label, String url)
    { this.fallback=fallback; this.label=label; this.url=url; }
    public void run()
    {
        // For a url u, the label reads "u (Name cannot be found)".
        label.setText(url+" (Name cannot be found)");
    }
    }
    class NameIpUpdate implements Runnable
    { final TestListViewTestTableClosure2 fallback;
    private final JLabel label;
    private final String url;
    private final String ip;
    NameIpUpdate(TestListViewTestTableClosure2 fallback, JLabel label, String url, String ip)
    { this.fallback=fallback; this.label=label; this.url=url; this.ip=ip; }
    public void run()
    {
        // For a url u and an address a, the label reads "u (a)".
        label.setText(url+" ("+ip+")");
    }
    }
}
