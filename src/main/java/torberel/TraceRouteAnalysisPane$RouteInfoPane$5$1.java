/*
 * Runnable queued to the Swing event thread that sets the analysis text pane to "-" when the trace
 * route reports an error.
 */
package torberel;

import javax.swing.JTextPane;

  class TraceRouteAnalysisPane$RouteInfoPane$5$1
    implements Runnable
  {
    final TraceRouteAnalysisPane$RouteInfoPane$5 outer;
    private final JTextPane jltxt;
    
    TraceRouteAnalysisPane$RouteInfoPane$5$1(TraceRouteAnalysisPane$RouteInfoPane$5 action, JTextPane textPane)
    {
      this.outer = action;this.jltxt = textPane;
    }
    
    public void run()
    {
      this.jltxt.setText("-");
    }
  }
