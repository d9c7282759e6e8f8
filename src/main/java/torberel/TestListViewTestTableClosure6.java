/*
 * When fired, removes its test from the given list view through TestListView.access$1, which drops
 * the row, notifies the remove listeners and hands the test to the main panel.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the test from the list view.
 */
class TestListViewTestTableClosure6 implements ActionListener {
    final TestTable table;
    private final TestListView listView;
    private final TestRunner test;

    TestListViewTestTableClosure6(TestTable table, TestListView listView, TestRunner test)
    { this.table=table; this.listView=listView; this.test=test; }

    public void actionPerformed(ActionEvent e) {
        TestListView.access$1(listView, test);
    }
}
