/*
 * Updates a server label and a connect-time label from a trace-route test event, and queues each
 * text change to the Swing event thread with invokeLater. testAction checks the run in order:
 * error first, then static result, then port information looked up by target IP when feature 8 is
 * available. An error or a missing PortInfo ends the method early and hides the time label.
 * Otherwise the connected description and connect time of the PortInfo set the final texts.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure implements Test$TestAction {
    final TraceRouteAnalysisPane$TargetInfoPane outer;
    private final JLabel jltime;
    private final JLabel jlserver;

    TraceRouteAnalysisPaneTargetInfoPaneClosure(TraceRouteAnalysisPane$TargetInfoPane targetInfoPane, JLabel jltime, JLabel jlserver) {
        this.outer = targetInfoPane;
        this.jltime = jltime;
        this.jlserver = jlserver;
    }

    public void testAction(String str, TestRunner testRunner) {
        PortInfo portInfo;
        // The runner is cast to TraceRoute, so a TestRunner of any other type throws
        // ClassCastException here.
        TraceRoute traceRoute = (TraceRoute) testRunner;
        if (traceRoute.isError()) {
            SwingUtilities.invokeLater(new TraceRouteAnalysisPane$TargetInfoPane$1$1(this, this.jlserver));
            this.jltime.setVisible(false);
            return;
        }
        // A static result queues a label update but does not return, so the port lookup below
        // still runs and may queue further updates behind it.
        if (traceRoute.isStatic()) {
            String portDesc = traceRoute.getPortDesc();
            int portMsTime = traceRoute.getPortMsTime();
            if (portDesc == null) {
                SwingUtilities.invokeLater(new TraceRouteAnalysisPane$TargetInfoPane$1$2(this, this.jlserver, this.jltime));
            } else {
                SwingUtilities.invokeLater(new TraceRouteAnalysisPane$TargetInfoPane$1$3(this, portDesc, this.jlserver, portMsTime, this.jltime));
            }
        }
        if (Boot.isFeatureAvailable(8)) {
            // The port int becomes its decimal text, e.g. 443 gives "443", for the UHL built from
            // the protocol and the entered name.
            UHL urlTarget = new UHL(traceRoute.getProtocol(), traceRoute.getEnteredName(), new StringBuilder().append(traceRoute.getPort()).toString(), false);
            portInfo = PortInfo.getByIP(traceRoute.getTargetIP(), urlTarget);
        } else {
            portInfo = null;
        }
        // Reached when the feature is off or getByIP finds nothing; the time label is hidden at
        // once on the calling thread while the server text update is queued.
        if (portInfo == null) {
            SwingUtilities.invokeLater(new TraceRouteAnalysisPane$TargetInfoPane$1$4(this, this.jlserver));
            this.jltime.setVisible(false);
            return;
        }
        final String connectedDesc = portInfo.getConnectedDesc();
        // A null description is split by whether the trace is still running, and each case queues
        // a different update.
        if (connectedDesc == null && traceRoute.isRunning()) {
            SwingUtilities.invokeLater(new TraceRouteAnalysisPane$TargetInfoPane$1$5(this, this.jlserver, this.jltime));
        } else if (connectedDesc == null) {
            SwingUtilities.invokeLater(new TraceRouteAnalysisPane$TargetInfoPane$1$6(this, this.jlserver, this.jltime));
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The PortInfo is read again inside run, so the label shows the values at the
                    // moment the event thread runs this, not when testAction checked them.
                    int connectTime = portInfo.getConnectTime();
                    String trim = portInfo.getConnectedDesc().trim();
                    // A description of only whitespace, e.g. "  ", trims to empty and is treated
                    // like no description, so the fallback text is used.
                    if (trim.length() == 0) {
                        trim = null;
                    }
                    if (trim != null) {
                        jlserver.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#19", trim));
                    } else {
                        jlserver.setText(ResourceStrings.getString("TraceRouteAnalysisPane#20"));
                    }
                    // Only a positive connect time is shown; 0 or a negative value hides the
                    // label. For example, 120 is passed as the argument "120".
                    if (connectTime > 0) {
                        jltime.setVisible(true);
                        StringBuilder sb = new StringBuilder();
                        sb.append(connectTime);
                        sb.append("");
                        jltime.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#21", sb.toString()));
                        return;
                    }
                    jltime.setVisible(false);
                }
            });
        }
    }
}
