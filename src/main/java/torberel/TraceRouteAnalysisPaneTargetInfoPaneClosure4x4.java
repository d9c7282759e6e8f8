/*
 * Runnable that writes the string held in isp into the label given at construction; the reference
 * is captured once, so the label shows the value that was passed in.
 */
package torberel;

import javax.swing.JLabel;

class TraceRouteAnalysisPaneTargetInfoPaneClosure4x4 implements Runnable {
    final TraceRouteAnalysisPaneTargetInfoPaneClosure4 outer;
    private final String isp;
    private final JLabel jltxt;

    TraceRouteAnalysisPaneTargetInfoPaneClosure4x4(TraceRouteAnalysisPaneTargetInfoPaneClosure4 outer, JLabel jltxt, String isp) {
        this.outer = outer;
        this.jltxt = jltxt;
        this.isp = isp;
    }

    public void run() {
        this.jltxt.setText(this.isp);
    }
}
