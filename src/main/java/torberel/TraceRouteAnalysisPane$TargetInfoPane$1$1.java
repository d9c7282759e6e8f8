/*
 * Runnable for the Swing event thread that resets the server label to "-"; it keeps the enclosing
 * action but does not use it in run.
 */
package torberel;

import javax.swing.JLabel;

  class TraceRouteAnalysisPane$TargetInfoPane$1$1
    implements Runnable
  {
    final TraceRouteAnalysisPaneTargetInfoPaneClosure outer;
    private final JLabel jlserver;
    
    TraceRouteAnalysisPane$TargetInfoPane$1$1(TraceRouteAnalysisPaneTargetInfoPaneClosure action, JLabel serverLabel)
    {
      this.outer = action;this.jlserver = serverLabel;
    }
    
    public void run() {
      this.jlserver.setText("-");
    }
  }
