/*
 * Mirrors a test's progress into a label on every test action: while the test runs, the label
 * shows its percent complete, and otherwise it is cleared. Both writes are queued with invokeLater
 * as small Runnables, so the label only changes on the Swing event thread.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows the test's progress while it runs.
 */
class TestListViewTestTableClosure9 implements Test$TestAction {
    final TestTable table;
    private final JLabel label;
    TestListViewTestTableClosure9(TestTable table, JLabel label)
    { this.table=table; this.label=label; }

    public void testAction(String verb, TestRunner test) {
        // The update depends on whether the test is running at the time of the action; the verb
        // itself is not read.
        if(test.isRunning()) {
            SwingUtilities.invokeLater(new ProgressUpdate(this, label, test));
        }
        else {
            SwingUtilities.invokeLater(new ClearUpdate(this, label));
        }
    }
    class ProgressUpdate implements Runnable
    { final TestListViewTestTableClosure9 action;
    private final JLabel label;
    private final TestRunner test;
    ProgressUpdate(TestListViewTestTableClosure9 action, JLabel label, TestRunner test)
    { this.action=action; this.label=label; this.test=test; }
    public void run()
    {
        // The percentage is read when the Runnable runs, so it may be newer than at the action; a
        // value of 42 shows as "42%".
        label.setText(test.getPercentComplete()+"%");
    }
    }
    class ClearUpdate implements Runnable
    { final TestListViewTestTableClosure9 action;
    private final JLabel label;
    ClearUpdate(TestListViewTestTableClosure9 action, JLabel label)
    { this.action=action; this.label=label; }
    public void run()
    {
        label.setText("");
    }
    }
}
