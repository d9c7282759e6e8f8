/*
 * Test action that turns a trace route into speed-analysis sentences for a text pane, building the
 * text on the calling thread and showing it through a closure on the Swing event thread.
 * getSpeedAnalysis takes the largest hop maximum and the mean of the hop averages, picks an
 * overall verdict from the fast and slow ping thresholds, then adds one hop-level remark chosen
 * from getPoorHop or getBottleneckHop results. With feature 10 it may also note that the reported
 * hop lies far from the nearest earlier located hop. netHopIP and getNetwork turn a hop index into
 * a quoted provider name.
 */
package torberel;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

  class TraceRouteAnalysisPane$RouteInfoPane$5
    implements Test$TestAction
  {
    final TraceRouteAnalysisPane$RouteInfoPane infoPane;
    private final JTextPane jltxt;
    
    TraceRouteAnalysisPane$RouteInfoPane$5(TraceRouteAnalysisPane$RouteInfoPane pane, JTextPane textPane)
    {
      this.infoPane = pane;this.jltxt = textPane;
    }
    
    public void testAction(String name, TestRunner runner)
    {
      TraceRoute route = (TraceRoute)runner;
      if (route.isError()) {
        SwingUtilities.invokeLater(new TraceRouteAnalysisPane$RouteInfoPane$5$1(this, this.jltxt));
        return;
      }
      String analysis = getSpeedAnalysis(route);
      SwingUtilities.invokeLater(new TraceRouteAnalysisPane$RouteInfoPane$5$2(this, this.jltxt, analysis));
    }

    private String getSpeedAnalysis(TraceRoute route)
    {
      // Gates the fast-hop and bottleneck remarks and the distance note; the slow-hop remark does
      // not depend on it.
      boolean featureAvailable = Boot.isFeatureAvailable(10);
      StringBuffer buffer = new StringBuffer();
      int maxMS = -1;
      int totalAvg = 0;
      int avgCount = 0;
      TraceRouteNode[] nodes = TraceRoute.convertToNodeArray(route);
      for (int idx = 0; idx < nodes.length; idx++) {
        maxMS = Math.max(maxMS, nodes[idx].getMaximum());
        int avg = (int)nodes[idx].getAverage();
        // Averages of -1 mean no data and are left out of both sum and count, e.g. 20, -1 and 40
        // give 60 / 2 = 30.
        totalAvg += (avg != -1 ? (int)nodes[idx].getAverage() : 0);
        avgCount += (avg != -1 ? 1 : 0);
      }
      int meanAvg = avgCount == 0 ? -1 : totalAvg / avgCount;
      // An empty node array, or one where no hop has an average, leaves a -1 here and yields an
      // empty string.
      if ((maxMS == -1) || (meanAvg == -1)) {
        return "";
      }
      // When no hop maximum exceeds 10 ms, one fixed message is returned with no verdict or hop
      // remark.
      if (maxMS <= 10) {
        buffer.append(ResourceStrings.getString("hopsanalysis#31"));
      }
      else {
        // isFast stays 1 for both fast and middling means; only a mean above the slow threshold
        // clears it, which picks the second message of each later pair.
        int isFast = 1;
        if (meanAvg <= Settings.getPingFastTime()) {
          buffer.append(ResourceStrings.getStringWithArg("hopsanalysis#32", new StringBuilder().append(meanAvg + 1).toString()));
        }
        else if (meanAvg > Settings.getPingSlowTime()) {
          buffer.append(ResourceStrings.getStringWithArg("hopsanalysis#33", new StringBuilder().append(meanAvg - 1).toString()));
          isFast = 0;
        }
        else {
          buffer.append(ResourceStrings.getStringWithArg("hopsanalysis#34", new StringBuilder().append(meanAvg + 1).toString()));
        }int slowHop = getPoorHop(Settings.getPingSlowTime(), nodes);
        int fastHop = getPoorHop(Settings.getPingFastTime(), nodes);
        int reportedHop = -1;
        // Hops are printed one-based (index 2 shows as 3); a slow run starting at index 0 or 1 is
        // not named and falls to the generic message.
        if (slowHop > 1) {
          buffer.append(" ");
          if (isFast != 0)
            buffer.append(ResourceStrings.getFormatted("hopsanalysis#35", new String[] { new StringBuilder().append(slowHop + 1).toString(), getNetwork(netHopIP(slowHop, nodes)) }));
          else {
            buffer.append(ResourceStrings.getFormatted("hopsanalysis#36", new String[] { new StringBuilder().append(slowHop + 1).toString(), getNetwork(netHopIP(slowHop, nodes)) }));
          }

          reportedHop = slowHop;
        }
        else if ((slowHop < 0) && ((fastHop <= -1) || (fastHop >= 2)))
        {
          // Reached only with no slow run and fastHop either -1 or at least 2; without feature 10
          // no remark is added.
          if ((featureAvailable) && (fastHop >= 0)) {
            buffer.append(" ");
            if (isFast != 0)
              buffer.append(ResourceStrings.getFormatted("hopsanalysis#39", new String[] { new StringBuilder().append(fastHop + 1).toString(), getNetwork(netHopIP(fastHop, nodes)) }));
            else {
              buffer.append(ResourceStrings.getFormatted("hopsanalysis#40", new String[] { new StringBuilder().append(fastHop + 1).toString(), getNetwork(netHopIP(fastHop, nodes)) }));
            }

            reportedHop = fastHop;
          }
          else if (featureAvailable) {
            // Used only when no fast-threshold run was found, i.e. fastHop is -1.
            int bottleneckHop = getBottleneckHop(meanAvg, maxMS, nodes);
            if (bottleneckHop > 1) {
              buffer.append(" ");
              if (isFast != 0)
                buffer.append(ResourceStrings.getFormatted("hopsanalysis#41", new String[] { new StringBuilder().append(bottleneckHop + 1).toString(), getNetwork(netHopIP(bottleneckHop, nodes)) }));
              else {
                buffer.append(ResourceStrings.getFormatted("hopsanalysis#42", new String[] { new StringBuilder().append(bottleneckHop + 1).toString(), getNetwork(netHopIP(bottleneckHop, nodes)) }));
              }

              reportedHop = bottleneckHop;
            }
          }
        }
        else {
          // Generic remark when slowHop or fastHop is 0 or 1.
          buffer.append(" ");
          if (isFast != 0)
            buffer.append(ResourceStrings.getString("hopsanalysis#37"));
          else {
            buffer.append(ResourceStrings.getString("hopsanalysis#38"));
          }

        }

        // The distance note applies only to a hop that was actually named above.
        if ((featureAvailable) && (reportedHop != -1)) {
          GeoObject location = nodes[reportedHop].getLocation();
          double[] latLon = location == null ? null : location.getLatLon();
          if (latLon != null) {
            double[] prevLatLon = (double[])null;

            // nearest earlier hop with a known location
            for (int prev = reportedHop - 1; (prev >= 0) && (prevLatLon == null); prev--) {
              GeoObject prevLocation = nodes[prev].getLocation();
              prevLatLon = prevLocation == null ? null : prevLocation.getLatLon();
            }

            if (prevLatLon != null) {
              // Planar distance in raw latitude/longitude degrees, e.g. (0,0) to (36,48) gives
              // sqrt(1296 + 2304) = 60, which does not exceed the cutoff.
              double distance = Math.sqrt(Math.pow(prevLatLon[0] - latLon[0], 2.0D) + Math.pow(prevLatLon[1] - latLon[1], 2.0D));

              if (distance > 60.0D) {
                buffer.append(" ");
                buffer.append(ResourceStrings.getString("hopsanalysis#43"));
              }
            }
          }
        }
      }
      return buffer.toString();
    }

    /**
     * Finds the hop whose average beats both a running worst (starting at 50) and 1.5 times the
     * mean, and keeps it only if it beats the value it replaced by at least 20. With meanAvg 30
     * and averages 55 then 90: 55 replaces 50, 90 replaces 55, and 90 >= 55 + 20 returns the index
     * of the 90 hop.
     */
    private int getBottleneckHop(int meanAvg, int maxMS, TraceRouteNode[] nodes) {
      int worst = 50;
      int worstHop = -1;
      int previousWorst = 0;
      for (int idx = 0; idx < nodes.length; idx++) {
        int avg = (int)nodes[idx].getAverage();
        if ((avg > worst) && (avg > meanAvg * 1.5D)) {
          previousWorst = worst;
          worst = avg;
          worstHop = idx;
        }

      }

      // When no hop qualifies, worst stays 50 and worstHop -1 is returned.
      return worst >= previousWorst + 20 ? worstHop : -1;
    }

    /**
     * A null ip gives a fixed string; otherwise the whois provider, or a formatted string carrying
     * the ip when the lookup returns null, is wrapped in single quotes.
     */
    private String getNetwork(String ip)
    {
      if (ip == null) {
        return ResourceStrings.getString("hopsanalysis#46");
      }

      String isp = NetWhois.getISPFor(ip, 0L);
      return "'" + (isp == null ? ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#16", ip) : isp) + "'";
    }

    /**
     * A negative index means no hop and gives null, which getNetwork maps to its fixed string.
     */
    private String netHopIP(int hop, TraceRouteNode[] nodes)
    {
      return hop >= 0 ? nodes[hop].getIP() : null;
    }

    // first hop of the trailing run whose averages reach the threshold; -1 if that is only the last hop
    private int getPoorHop(int threshold, TraceRouteNode[] nodes)
    {
      int poorHop = -1;
      for (int idx = nodes.length - 1; idx >= 0; idx--) {
        int avg = (int)nodes[idx].getAverage();
        // Hops with no average (-1) neither extend nor end the trailing run.
        if (avg != -1) {
          if (avg >= threshold)
            poorHop = idx;
          else {
            break;
          }
        }
      }
      // E.g. averages 10, 80, 90 with threshold 50 give index 1; if only the last hop reaches 50
      // the result is -1.
      return poorHop == nodes.length - 1 ? -1 : poorHop;
    }
  }
