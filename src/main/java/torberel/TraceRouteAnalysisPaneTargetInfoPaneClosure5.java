/*
 * Each time the trace-route test reports, this fills a label with the packet loss at the popular
 * node of the last terminated hop. The text depends on whether the trace is still running and
 * whether the target replied during the trace. Four cases are possible, and each posts its text to
 * the Swing event thread.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure5 implements Test$TestAction {

    @Override
	public void testAction( String name,  TestRunner runner) {
         TraceRoute route = (TraceRoute)runner;
        // The error case posts a dash but does not return, so the hop checks below still run and
        // may post a later text.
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
         // A missing popular node counts as total loss; if the target did respond, that shows as
         // "100%".
         int loss = node == null ? 100 : node.getLoss();
        // A finished trace whose target never responded is tested first, then a running one, so
        // loss is shown only after the target has answered.
        if (!route.isRunning() && !route.targeRespondedThroughTrace()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText(ResourceStrings.getString("TraceRouteAnalysisPane#39"));
                }

            });
        } else
        if (!route.targeRespondedThroughTrace()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText(ResourceStrings.getString("TraceRouteAnalysisPane#40"));
                }

            });
        } else
        if (loss == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText(ResourceStrings.getString("TraceRouteAnalysisPane#41"));
                }

            });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText(loss + "%");
                }

            });
        }
    }

    /**
     * The runnables capture the label and change it only on the event thread.
     */
    TraceRouteAnalysisPaneTargetInfoPaneClosure5(final TraceRouteAnalysisPane$TargetInfoPane owner, final JLabel label) {
        this.owner = owner;
        this.label = label;
    }

	final TraceRouteAnalysisPane$TargetInfoPane owner;

	private final JLabel label;
}
