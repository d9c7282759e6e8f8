/*
 * Runnable meant for the Swing event thread that puts the "- / -" placeholder back into the given
 * loss label.
 */
package torberel;

import javax.swing.JLabel;

/**
 * Resets the label to its empty value.
 */
class TraceRouteAnalysisPaneRouteInfoPaneClosure4x2 implements Runnable {
	final TraceRouteAnalysisPane$RouteInfoPane$4 action;
	private final JLabel label;

	TraceRouteAnalysisPaneRouteInfoPaneClosure4x2(TraceRouteAnalysisPane$RouteInfoPane$4 action, JLabel label) {
		this.action = action;
		this.label = label;
	}

	public void run() {

			label.setText("- / -"); //$NON-NLS-1$
		}
	}
