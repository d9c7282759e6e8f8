/*
 * Reacts to test actions by turning the button into a stop button on TEST_START; TEST_END,
 * TEST_STOPPED and any other verb leave it as it is.
 */
package torberel;

/**
 * Shows the stop image once the test starts.
 */
class TestListViewTestTableClosure4 implements Test$TestAction {
    final TestTable table;
    private final ViewSelectButton stopButton;

    TestListViewTestTableClosure4(TestTable table, ViewSelectButton stopButton)
    { this.table=table; this.stopButton=stopButton; }
    public void testAction(String verb, TestRunner test) {
        if("TEST_END".equals(verb) || "TEST_STOPPED".equals(verb))
            ;
        else if("TEST_START".equals(verb)) {
            stopButton.setImage(Boot.loadImage("StopRed.png"));
            stopButton.setToolTipText("Stop");
        }
    }
}
