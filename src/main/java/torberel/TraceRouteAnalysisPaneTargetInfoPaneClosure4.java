/*
 * Each time a trace-route test reports, this reads the popular node of the last terminated hop and
 * updates a label with that node's ISP. The label update runs on the Swing event thread through
 * one of several helper runnables, each given this object and the label. The first call that finds
 * an ISP also attaches a mouse listener and colours the label blue. It also stores a NetWhois
 * lookup for the node's IP, so later calls reuse the listener and the lookup.
 */
package torberel;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure4 implements Test$TestAction {
    /**
     * Set by addListener, so repeated callbacks that find an ISP attach the listener and recolour
     * the label only once.
     */
    boolean bAddedListener;
    /**
     * Stays null until an ISP is found, then holds the lookup for that node's IP, which later
     * calls reuse.
     */
    NetWhois nw;
    final TraceRouteAnalysisPane$TargetInfoPane owner;
    private final JLabel label;

    TraceRouteAnalysisPaneTargetInfoPaneClosure4(final TraceRouteAnalysisPane$TargetInfoPane owner, final JLabel label) {
        this.owner = owner;
        this.label = label;
        bAddedListener = false;
        nw = null;
    }

    @Override
	public void testAction( String name,  TestRunner runner) {
         // Only trace-route runners fit here; any other runner makes this cast throw
         // ClassCastException.
         TraceRoute route = (TraceRoute)runner;
        if (route.isError())
            SwingUtilities.invokeLater(new TraceRouteAnalysisPaneTargetInfoPaneClosure4x1(this, label));
         TraceRouteHop[] hops = route.getTerminatedHopsData();
        // With no terminated hops there is nothing to show, so the label is left unchanged.
        if (hops == null || hops.length == 0)
            return;
         TraceRouteNode node = hops[hops.length - 1].getPopularNode();
         String isp = node == null ? null : node.getISP();
        // A running trace without an ISP, a finished trace without one, and a known ISP each post
        // a different runnable.
        if (route.isRunning() && isp == null) {
            SwingUtilities.invokeLater(new TraceRouteAnalysisPaneTargetInfoPaneClosure4x2(this, label));
        } else
        if (isp == null) {
            SwingUtilities.invokeLater(new TraceRouteAnalysisPaneTargetInfoPaneClosure4x3(this, label));
        } else {
            if (!bAddedListener) {
                addListener();
                label.setForeground(Color.blue);
            }
            if (nw == null)
                nw = NetWhois.getNetWhoisFor(node.getIP());
            SwingUtilities.invokeLater(new TraceRouteAnalysisPaneTargetInfoPaneClosure4x4(this, label, isp));
        }
    }

    private void addListener() {
        bAddedListener = true;
        label.addMouseListener(new TraceRouteAnalysisPaneTargetInfoPaneClosure4x5(this, label));
    }
}
