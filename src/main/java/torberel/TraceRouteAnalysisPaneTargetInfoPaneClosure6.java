/*
 * Shows the trace route's DNS lookup time in a label, or a dash on error, with every change made
 * on the Swing event thread.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure6 implements Test$TestAction {

    @Override
	public void testAction( String name,  TestRunner runner) {
         TraceRoute route = (TraceRoute)runner;
        if (route.isError())
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    label.setText("-");
                }

            });
        else {
             // Read on the calling thread and captured by the runnable, so the label shows the
             // value from the moment of the callback.
             int ms = route.getDNSLookupTime();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    // Under 10 milliseconds one resource text is used, otherwise another, and each
                    // gets the number as text; for example, 7 takes the first and 10 the second.
                    if (ms < 10) {
                        label.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#43", ms+""));
                    } else {
                        label.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#44", ms+""));
                    }
                }

            });
        }
    }

    TraceRouteAnalysisPaneTargetInfoPaneClosure6(final TraceRouteAnalysisPane$TargetInfoPane owner, final JLabel label) {
        this.owner = owner;
        this.label = label;
    }

	final TraceRouteAnalysisPane$TargetInfoPane owner;

	private final JLabel label;
}
