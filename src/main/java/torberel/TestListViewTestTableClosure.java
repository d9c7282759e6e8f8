/*
 * Receives host-name lookup replies and writes the name into a label, followed in brackets by the
 * url given at construction. A null name leaves the label unchanged. The write is done by
 * NameUpdate, queued with invokeLater, so the label changes on the Swing event thread.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows the looked up host name together with the url.
 */
class TestListViewTestTableClosure implements IPToName$IPToNameLookup {
    final TestTable table;
    private final JLabel label;
    private final String url;

    TestListViewTestTableClosure(TestTable table, JLabel label, String url)
    { this.table=table; this.label=label; this.url=url; }

    public void ipToNameReply(String name, String url) {
        if(name==null) {
            return;
        }

        // Shows the url stored at construction, not the one passed in with the reply.
        SwingUtilities.invokeLater(new NameUpdate(this, label, name, this.url));
    }
    class NameUpdate implements Runnable
    { final TestListViewTestTableClosure lookup;
    private final JLabel label;
    private final String name;
    private final String url2;
    NameUpdate(TestListViewTestTableClosure lookup, JLabel label, String name, String url2)
    { this.lookup=lookup; this.label=label; this.name=name; this.url2=url2; }
    public void run()
    {
        label.setText(name+" ("+url2+")");
    }
    }
}
