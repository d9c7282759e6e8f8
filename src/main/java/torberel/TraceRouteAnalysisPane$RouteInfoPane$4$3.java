/*
 * Runnable queued to the Swing event thread that resets one round-trip label to the placeholder "-
 * / -" when no hop yields a usable average.
 */
package torberel;

import javax.swing.JLabel;

  class TraceRouteAnalysisPane$RouteInfoPane$4$3 implements Runnable {
    final TraceRouteAnalysisPane$RouteInfoPane$4 outer;
    private final JLabel jltxt;

    TraceRouteAnalysisPane$RouteInfoPane$4$3(TraceRouteAnalysisPane$RouteInfoPane$4 action, JLabel label) {
      this.outer = action;
      this.jltxt = label;
    }

    public void run() {
      this.jltxt.setText("- / -");
    }
  }
