/*
 * Updates a port label and a ping label from a trace-route test event, and queues every text
 * change to the Swing event thread with invokeLater. testAction first picks the ping text from the
 * run's state: error, static result, stopped or answered by the target, or still waiting. It then
 * looks up PortInfo for the target when feature 8 is available and picks the port text from the
 * error state and the connected description. A static run may therefore get two queued port
 * updates, and the later one wins because invokeLater keeps their order.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure2 implements Test$TestAction {
    final TraceRouteAnalysisPane$TargetInfoPane outer;
    private final JLabel jlport;
    private final JLabel jlping;

    TraceRouteAnalysisPaneTargetInfoPaneClosure2(TraceRouteAnalysisPane$TargetInfoPane targetInfoPane, JLabel jlport, JLabel jlping) {
        this.outer = targetInfoPane;
        this.jlport = jlport;
        this.jlping = jlping;
    }

    public void testAction(String str, TestRunner testRunner) {
        PortInfo portInfo;
        TraceRoute traceRoute = (TraceRoute) testRunner;
        // Set only in the static branch, when the last terminated hop reports a loss of exactly
        // 100.
        boolean lastHopLost = false;
        if (traceRoute.isError()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jlping.setText("-");
                }
            });
        } else if (traceRoute.isStatic()) {
            // Static runs set the port text here from protocol and port, choosing the message by
            // whether a port description exists; e.g. protocol TCP and port 80 give the arguments
            // {"TCP", "80"}.
            if (traceRoute.getPortDesc() == null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        sb.append(traceRoute.getPort());
                        sb.append("");
                        jlport.setText(ResourceStrings.getFormatted("TraceRouteAnalysisPane#24", new String[]{traceRoute.getProtocol(), sb.toString()}));
                    }
                });
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        sb.append(traceRoute.getPort());
                        sb.append("");
                        jlport.setText(ResourceStrings.getFormatted("TraceRouteAnalysisPane#25", new String[]{traceRoute.getProtocol(), sb.toString()}));
                    }
                });
            }
            TraceRouteHop[] terminatedHopsData = traceRoute.getTerminatedHopsData();
            // Null or empty hop data leaves lastHopLost false, so the ping label gets the same
            // text as for a responding target.
            if (terminatedHopsData != null && terminatedHopsData.length > 0) {
                if (terminatedHopsData[terminatedHopsData.length - 1].getLoss() == 100) {
                    lastHopLost = true;
                }
            }
            if (lastHopLost) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jlping.setText(ResourceStrings.getString("TraceRouteAnalysisPane#28"));
                    }
                });
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jlping.setText(ResourceStrings.getString("TraceRouteAnalysisPane#26"));
                    }
                });
            }
        } else if (!traceRoute.isRunning() || traceRoute.targeRespondedThroughTrace()) {
            if (!traceRoute.targeRespondedThroughTrace()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jlping.setText(ResourceStrings.getString("TraceRouteAnalysisPane#28"));
                    }
                });
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jlping.setText(ResourceStrings.getString("TraceRouteAnalysisPane#26"));
                    }
                });
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jlping.setText(ResourceStrings.getString("TraceRouteAnalysisPane#27"));
                }
            });
        }
        // The same lookup as the server pane uses, with the port turned into its decimal text.
        if (Boot.isFeatureAvailable(8)) {
            UHL urlTarget = new UHL(traceRoute.getProtocol(), traceRoute.getEnteredName(), new StringBuilder().append(traceRoute.getPort()).toString(), false);
            portInfo = PortInfo.getByIP(traceRoute.getTargetIP(), urlTarget);
        } else {
            portInfo = null;
        }
        // With no PortInfo, the port label is hidden at once on the calling thread, and any port
        // text already queued for a static run still runs afterwards.
        if (portInfo == null) {
            this.jlport.setVisible(false);
            return;
        }
        final String connectedDesc = portInfo.getConnectedDesc();
        // The error check is repeated because the ping section above did not return, so an error
        // run also gets a dash in the port label.
        if (traceRoute.isError()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jlport.setText("-");
                }
            });
        } else if (connectedDesc == null && traceRoute.isRunning()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    StringBuilder sb = new StringBuilder();
                    sb.append(traceRoute.getPort());
                    sb.append("");
                    jlport.setText(ResourceStrings.getFormatted("TraceRouteAnalysisPane#29", new String[]{traceRoute.getProtocol(), sb.toString()}));
                }
            });
        } else if (connectedDesc == null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    StringBuilder sb = new StringBuilder();
                    sb.append(traceRoute.getPort());
                    sb.append("");
                    jlport.setText(ResourceStrings.getFormatted("TraceRouteAnalysisPane#30", new String[]{traceRoute.getProtocol(), sb.toString()}));
                }
            });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    StringBuilder sb = new StringBuilder();
                    sb.append(traceRoute.getPort());
                    sb.append("");
                    jlport.setText(ResourceStrings.getFormatted("TraceRouteAnalysisPane#31", new String[]{traceRoute.getProtocol(), sb.toString()}));
                }
            });
        }
    }
}
