/*
 * Runnable for the Swing event thread that shows the target's description and response time. A
 * description that trims to empty falls back to a message without it. The time label shows the
 * milliseconds only when ms is above zero; otherwise it is hidden and keeps its previous text.
 */
package torberel;

import javax.swing.JLabel;

  class TraceRouteAnalysisPane$TargetInfoPane$1$3
    implements Runnable
  {
    final TraceRouteAnalysisPaneTargetInfoPaneClosure outer;
    private final String desc;
    private final JLabel jlserver;
    private final int ms;
    private final JLabel jltime;
    
    TraceRouteAnalysisPane$TargetInfoPane$1$3(TraceRouteAnalysisPaneTargetInfoPaneClosure action, String desc, JLabel serverLabel, int ms, JLabel timeLabel)
    {
      this.outer = action;this.desc = desc;this.jlserver = serverLabel;this.ms = ms;this.jltime = timeLabel;
    }
    
    public void run() {
      // desc must not be null, since trim on null throws NullPointerException.
      String str = this.desc.trim();
      str = str.length() == 0 ? null : str;

      if (str != null) {
        this.jlserver.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#19", str));
      }
      else {
        this.jlserver.setText(ResourceStrings.getString("TraceRouteAnalysisPane#20"));
      }
      if (this.ms > 0) {
        this.jltime.setVisible(true);
        this.jltime.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#21", new StringBuilder().append(this.ms).toString()));
      }
      else {
        this.jltime.setVisible(false);
      }
    }
  }
