/*
 * Runnable queued to the Swing event thread that writes a ready-made "average / maximum"
 * round-trip string into a label, using the text captured when it was built.
 */
package torberel;

import javax.swing.JLabel;

  class TraceRouteAnalysisPane$RouteInfoPane$4$4
    implements Runnable
  {
    final TraceRouteAnalysisPane$RouteInfoPane$4 outer;
    private final JLabel jltxt;
    private final String text;
    
    TraceRouteAnalysisPane$RouteInfoPane$4$4(TraceRouteAnalysisPane$RouteInfoPane$4 action, JLabel label, String text)
    {
      this.outer = action;this.jltxt = label;this.text = text;
    }
    
    public void run()
    {
      this.jltxt.setText(this.text);
    }
  }
