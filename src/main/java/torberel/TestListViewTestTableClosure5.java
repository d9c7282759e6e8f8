/*
 * Follows schedule events, carried as action commands, and sets the button's image and tooltip to
 * match: STARTED makes it offer Stop, and FINISHED makes it offer Start.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Keeps the start/stop button in step with the schedule.
 */
class TestListViewTestTableClosure5 implements ActionListener
{
    final TestTable table;
    private final ViewSelectButton stopButton;
    TestListViewTestTableClosure5(TestTable table,
        ViewSelectButton stopButton)
    { this.table=table; this.stopButton=stopButton; }
    public void actionPerformed(ActionEvent e) {
        // CHANGED, and any command not checked here, leave the button untouched.
        if(TestSchedule.CHANGED.equals(e.getActionCommand())) {
        }
        else if(TestSchedule.STARTED.equals(e.getActionCommand())) {
            stopButton.setImage(Boot.loadImage("StopRed.png"));
            stopButton.setToolTipText("Stop");
        }
        else if(TestSchedule.FINISHED.equals(e.getActionCommand())) {
            stopButton.setImage(Boot.loadImage("PlayGreen.png"));
            stopButton.setToolTipText("Start");
        }
    }
}
