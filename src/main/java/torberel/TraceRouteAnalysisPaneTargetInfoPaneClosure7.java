/*
 * Each time trace-route progress arrives, this shows the location of the popular node of the last
 * terminated hop in a label. A dash is posted on error. If no location is known, the label shows
 * "?" once the trace has stopped, or a resource text while it is still running.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure7 implements Test$TestAction {

    @Override
	public void testAction( String name,  TestRunner runner) {
         TraceRoute route = (TraceRoute)runner;
        // An error posts a dash without returning, so the hop lookup below still runs and may post
        // another text.
        if (route.isError())
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText("-");
                }

            });
         TraceRouteHop hops[] = route.getTerminatedHopsData();
        if (hops == null || hops.length == 0)
            return;
         TraceRouteNode node = hops[hops.length - 1].getPopularNode();
         // The anonymous runnables can capture geo because it is never reassigned.
         GeoObject geo = node == null ? null : node.getLocation();
        // Not running is tested first, so "?" appears only for a stopped trace that has no
        // location.
        if (geo == null && !route.isRunning())
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText("?");
                }

            });
        else
        if (geo == null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText(ResourceStrings.getString("TraceRouteAnalysisPane#46"));
                }

            });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    // Adding an empty string turns a null description into the text "null" instead
                    // of passing null to setText.
                    label.setText(geo.getDescription()+"");
                }

            });
        }
    }

    TraceRouteAnalysisPaneTargetInfoPaneClosure7(final TraceRouteAnalysisPane$TargetInfoPane owner, final JLabel label) {
        this.owner = owner;
        this.label = label;
    }

	final TraceRouteAnalysisPane$TargetInfoPane owner;

	private final JLabel label;
}
