/*
 * Runnable run on the Swing event thread that puts the analysis text into the pane, then
 * invalidates the content panel and revalidates the scroll pane so the new text size is laid out.
 */
package torberel;

import javax.swing.JTextPane;

  class TraceRouteAnalysisPane$RouteInfoPane$5$2
    implements Runnable
  {
    final TraceRouteAnalysisPane$RouteInfoPane$5 outer;
    private final JTextPane jltxt;
    private final String text;
    
    TraceRouteAnalysisPane$RouteInfoPane$5$2(TraceRouteAnalysisPane$RouteInfoPane$5 action, JTextPane textPane, String text)
    {
      this.outer = action;this.jltxt = textPane;this.text = text;
    }
    
    public void run()
    {
      this.jltxt.setText(this.text);
      this.outer.infoPane.content.invalidate();
      this.outer.infoPane.scroll.validate();
    }
  }
