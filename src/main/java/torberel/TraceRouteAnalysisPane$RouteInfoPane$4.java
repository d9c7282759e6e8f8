/*
 * Test action that works out a trace route's round-trip summary off the event thread and hands the
 * label update to it. An error queues one closure and missing hop data another. Otherwise it
 * averages the hop averages, keeps the largest hop maximum, and queues either the placeholder
 * closure or the formatted text.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

  class TraceRouteAnalysisPane$RouteInfoPane$4 implements Test$TestAction {
    final TraceRouteAnalysisPane$RouteInfoPane infoPane;
    private final JLabel jltxt;

    TraceRouteAnalysisPane$RouteInfoPane$4(TraceRouteAnalysisPane$RouteInfoPane pane, JLabel label) {
      this.infoPane = pane;
      this.jltxt = label;
    }

    public void testAction(String name, TestRunner runner) {
      // The cast assumes only trace routes invoke this action; any other runner throws
      // ClassCastException.
      TraceRoute route = (TraceRoute)runner;
      if (route.isError()) {
        SwingUtilities.invokeLater(new TraceRouteAnalysisPaneRouteInfoPaneClosure4x1(this, this.jltxt));
        return;
      }

      TraceRouteHop[] hops = route.getTerminatedHopsData();
      if ((hops == null) || (hops.length == 0)) {
        SwingUtilities.invokeLater(new TraceRouteAnalysisPaneRouteInfoPaneClosure4x2(this, this.jltxt));
        return;
      }
      int count = 0;
      float totalMS = 0.0F;
      // Starting at Integer.MIN_VALUE lets the first counted hop's maximum replace it.
      int maxMS = -2147483648;
      for (int idx = 0; idx < hops.length; idx++) {
        TraceRouteHop hop = hops[idx];
        if ((hop == null) || (hop.getNodeCount() <= 0) || (hop.getTTL() == 0)) continue;
        float avgMS = hop.getAvgMS(true);
        int hopMaxMS = hop.getMaxMS(true);
        // A negative average marks a hop without replies; such hops add nothing to the count, the
        // total or the maximum.
        if (avgMS >= 0.0F) {
          count++;
          totalMS += avgMS;
          if (hopMaxMS > maxMS) {
            maxMS = hopMaxMS;
          }
        }
      }

      if (count > 0) {
        // Mean of the counted hop averages, e.g. 10.0, 20.0 and 30.0 give 60.0 / 3 = 20.0.
        totalMS /= count;
      }
      String text = UiUtil.truncateFloat(totalMS, 1) + "ms / " + maxMS + "ms";

      // The text is built even when count is 0, but then it holds the unchanged minimum and is
      // dropped for the placeholder.
      if (count == 0) {
        SwingUtilities.invokeLater(new TraceRouteAnalysisPane$RouteInfoPane$4$3(this, this.jltxt));
      }
      else {
        SwingUtilities.invokeLater(new TraceRouteAnalysisPane$RouteInfoPane$4$4(this, this.jltxt, text));
      }
    }
  }
