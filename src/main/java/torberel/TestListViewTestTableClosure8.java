/*
 * Adds or removes a view of a test and hop in the main panel's selected tests panel, using the
 * button's own selected state to choose which.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds/Removes a view from the across-the-top views.
 */
class TestListViewTestTableClosure8 implements ActionListener {
    final TestTable table;
    private final MiniButton button;
    private final TestRunner test;
    private final RouteTest hop;

    TestListViewTestTableClosure8(TestTable table, MiniButton button,
                       TestRunner test, RouteTest hop)
    { this.table=table; this.button=button;
      this.test=test; this.hop=hop; }

    public void actionPerformed(ActionEvent e) {
        // The button's state decides the branch, not the panel's contents; on deselect, the view
        // is removed only if the panel still holds it.
        if(button.isSelected()) {
            button.setSelected(false);
            if(Boot.mainPanel().getSelectedTestsPanel().containsView(test, hop)) {
                Boot.mainPanel().getSelectedTestsPanel().removeView(
                              test, hop);
            }
        }
        else {
            button.setSelected(true);
            // A new view from the hop is bound to the test before it is added with position -1.
            AbstractTestView view = hop.newInstance();
            view.setTest(test);
            Boot.mainPanel().getSelectedTestsPanel().addView(view, -1);
        }
    }
}
