/*
 * Shows the average, minimum and maximum round-trip times of the popular node at the last
 * terminated hop, as "avg / min / max" in a label. Until the target responds through the trace,
 * placeholder texts are shown instead. Every label change runs on the Swing event thread.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure8 implements Test$TestAction {

    @Override
	public void testAction( String name,  TestRunner runner) {
         TraceRoute route = (TraceRoute)runner;
        // No hop data is read here: a running trace shows a resource text, and a finished one
        // shows "- / - / -".
        if (!route.targeRespondedThroughTrace()) {
             String text = ResourceStrings.getString("TraceRouteAnalysisPane#49");
            if (!route.isRunning())
                text = "- / - / -";
             // This copy exists because text is reassigned above, and the runnable can only
             // capture a variable that never changes.
             final String shownText = text;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText(shownText);
                }

            });
            return;
        }
         TraceRouteHop hops[] = route.getTerminatedHopsData();
        // A target that responded but has no terminated hops still shows dashes.
        if (hops == null || hops.length == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText("- / - / -");
                }

            });
            return;
        }
         TraceRouteNode node = hops[hops.length - 1].getPopularNode();
         float avg = node.getAverage();
         int max = node.getMaximum();
         int min = node.getMinimum();
         // The average goes through UiUtil.truncateFloat with 1; for example, min 10 and max 15
         // give "<avg>ms / 10ms / 15ms".
         String text = UiUtil.truncateFloat(avg, 1) + "ms / " + min + "ms / " + max + "ms";
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                label.setText(text);
            }

        });
    }

    TraceRouteAnalysisPaneTargetInfoPaneClosure8(final TraceRouteAnalysisPane$TargetInfoPane owner, final JLabel label) {
        this.owner = owner;
        this.label = label;
    }

	final TraceRouteAnalysisPane$TargetInfoPane owner;

	private final JLabel label;
}
