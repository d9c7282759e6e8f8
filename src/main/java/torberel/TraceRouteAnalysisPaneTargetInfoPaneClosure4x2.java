/*
 * Runnable that sets the label passed to its constructor to the localized string that
 * ResourceStrings returns for a fixed key, for posting to the event thread.
 */
package torberel;

import javax.swing.JLabel;

class TraceRouteAnalysisPaneTargetInfoPaneClosure4x2 implements Runnable {
    final TraceRouteAnalysisPaneTargetInfoPaneClosure4 outer;
    private final JLabel jltxt;

    TraceRouteAnalysisPaneTargetInfoPaneClosure4x2(TraceRouteAnalysisPaneTargetInfoPaneClosure4 outer, JLabel jltxt) {
        this.outer = outer;
        this.jltxt = jltxt;
    }

    public void run() {
        this.jltxt.setText(ResourceStrings.getString("TraceRouteAnalysisPane#37"));
    }
}
