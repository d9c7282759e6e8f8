/*
 * Runnable for the Swing event thread that shows a fixed message in the server label and hides the
 * time label, also resetting its text to "-" so no old time appears if it is shown again.
 */
package torberel;

import javax.swing.JLabel;

  class TraceRouteAnalysisPane$TargetInfoPane$1$2
    implements Runnable
  {
    final TraceRouteAnalysisPaneTargetInfoPaneClosure outer;
    private final JLabel jlserver;
    private final JLabel jltime;
    
    TraceRouteAnalysisPane$TargetInfoPane$1$2(TraceRouteAnalysisPaneTargetInfoPaneClosure action, JLabel serverLabel, JLabel timeLabel)
    {
      this.outer = action;this.jlserver = serverLabel;this.jltime = timeLabel;
    }
    
    public void run() {
      this.jlserver.setText(ResourceStrings.getString("TraceRouteAnalysisPane#18"));
      this.jltime.setVisible(false);
      this.jltime.setText("-");
    }
  }
