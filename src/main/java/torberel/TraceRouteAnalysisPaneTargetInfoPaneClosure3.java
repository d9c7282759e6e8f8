/*
 * Fills one label from a trace-route event. It first queues a state text: a dash on error, a
 * waiting message, or "?" when the target never answered. If the last terminated hop has a popular
 * node with a non-negative receive TTL, it then queues that TTL. Both updates go through
 * invokeLater, so the TTL text queued second replaces the state text.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure3 implements Test$TestAction {
    final TraceRouteAnalysisPane$TargetInfoPane outer;
    private final JLabel jltxt;

    TraceRouteAnalysisPaneTargetInfoPaneClosure3(TraceRouteAnalysisPane$TargetInfoPane targetInfoPane, JLabel jltxt) {
        this.outer = targetInfoPane;
        this.jltxt = jltxt;
    }

    public void testAction(String str, TestRunner testRunner) {
        TraceRoute traceRoute = (TraceRoute) testRunner;
        if (traceRoute.isError()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jltxt.setText("-");
                }
            });
        } else if (traceRoute.isRunning() && !traceRoute.targeRespondedThroughTrace()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jltxt.setText(ResourceStrings.getString("TraceRouteAnalysisPane#27"));
                }
            });
        } else if (!traceRoute.targeRespondedThroughTrace()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jltxt.setText("?");
                }
            });
        }
        TraceRouteHop[] terminatedHopsData = traceRoute.getTerminatedHopsData();
        if (terminatedHopsData != null && terminatedHopsData.length != 0) {
            TraceRouteNode node = terminatedHopsData[terminatedHopsData.length - 1].getPopularNode();
            // A missing node maps to -1, and any negative TTL returns without touching the label.
            final int receiveTTL = node == null ? -1 : node.getReceiveTTL();
            if (receiveTTL < 0) {
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A TTL below 48 goes through a formatted message, e.g. 30 gives the argument
                    // "30"; 48 or more, e.g. 64, is shown as bare digits.
                    if (receiveTTL < 48) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(receiveTTL);
                        sb.append("");
                        jltxt.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#34", sb.toString()));
                        return;
                    }
                    jltxt.setText(new StringBuilder().append(receiveTTL).toString());
                }
            });
        }
    }
}
