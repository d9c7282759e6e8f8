/*
 * Toggles a test's schedule from the start/stop button, and swaps the button's image and tooltip
 * so it offers the opposite action.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts or stops the test's schedule.
 */
class TestListViewTestTableClosure3 implements ActionListener {
    final TestTable table;
    private final TestRunner test;
    private final ViewSelectButton stopButton;

    TestListViewTestTableClosure3(TestTable table, TestRunner test,
                      ViewSelectButton stopButton)
    { this.table=table; this.test=test; this.stopButton=stopButton; }

    public void actionPerformed(ActionEvent e) {
        // A running schedule is stopped, and the button then offers Start.
        if(test.getSchedule().isRunning()) {
            test.getSchedule().stop();
            stopButton.setImage(Boot.loadImage("PlayGreen.png"));
            stopButton.setToolTipText("Start");
        }
        else {
            // In trial mode nothing starts: the upgrade dialog is shown, and the button keeps its
            // play image and Start tooltip.
            if(Boot.isTrial()) {
                Boot.showUpgradeDialog();
            }
            else {
                test.getSchedule().start();
                stopButton.setImage(Boot.loadImage("StopRed.png"));
                stopButton.setToolTipText("Stop");
            }
        }
    }
}
