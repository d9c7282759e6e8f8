/*
 * Sets a mini button's selected state to whether the main panel's selected tests panel currently
 * holds a view for this test and hop, so the button matches what is shown.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Updates the viewer buttons according to what's in the
 * across-the-top views.
 */
class TestListViewTestTableClosure7 implements ActionListener {
    final TestTable table;
    private final TestRunner test;
    private final RouteTest hop;
    private final MiniButton rad;

    TestListViewTestTableClosure7(TestTable table, TestRunner test,
                       RouteTest hop, MiniButton rad)
    { this.table=table; this.test=test; this.hop=hop; this.rad=rad; }

    public void actionPerformed(ActionEvent e) {
        // With no selected tests panel, the button keeps its current state.
        if(Boot.mainPanel().getSelectedTestsPanel()==null)
            return;

        if(Boot.mainPanel().getSelectedTestsPanel().containsView(test, hop)) {
            rad.setSelected(true);
        }
        else {
            rad.setSelected(false);
        }
    }
}
