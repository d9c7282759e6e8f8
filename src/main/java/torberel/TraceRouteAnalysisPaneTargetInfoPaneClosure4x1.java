/*
 * Runnable that, when it runs on the event thread, replaces the text of the label passed to its
 * constructor with a single dash.
 */
package torberel;

import javax.swing.JLabel;

class TraceRouteAnalysisPaneTargetInfoPaneClosure4x1 implements Runnable {
    final TraceRouteAnalysisPaneTargetInfoPaneClosure4 outer;
    private final JLabel jltxt;

    TraceRouteAnalysisPaneTargetInfoPaneClosure4x1(TraceRouteAnalysisPaneTargetInfoPaneClosure4 outer, JLabel jltxt) {
        this.outer = outer;
        this.jltxt = jltxt;
    }

    public void run() {
        this.jltxt.setText("-");
    }
}
