/*
 * Fills a label with how many hops a trace route has reached. It uses one of three localized
 * texts, depending on whether the run is still going and whether the target answered. Error or
 * empty hop data shows a dash, and each label update is queued on the Swing event thread.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows how many hops the trace has reached.
 */
class TraceRouteAnalysisPaneRouteInfoPaneClosure2 implements Test$TestAction {
	final TraceRouteAnalysisPane$RouteInfoPane owner;
	private final JLabel label;

	TraceRouteAnalysisPaneRouteInfoPaneClosure2(TraceRouteAnalysisPane$RouteInfoPane owner, JLabel label) {
		this.owner = owner;
		this.label = label;
	}

	public void testAction(String name, TestRunner test) {

			final TraceRoute run = (TraceRoute) test;
			if (run.isError()) {

				SwingUtilities.invokeLater(new Runnable(){

					public void run() {

						label.setText("-"); //$NON-NLS-1$
					}
				});
			} else {

				TraceRouteHop[] hops = run.getTerminatedHopsData();
				if (hops == null || hops.length == 0) {

					SwingUtilities.invokeLater(new Runnable(){

						public void run() {

							label.setText("-"); //$NON-NLS-1$
						}
					});
				} else {

					// When the target did not answer, the last terminated hop is not counted: 8
					// hops with no target reply give 7.
					final int count = run.targeRespondedThroughTrace() ? hops.length : hops.length - 1;
					// Finished runs, and runs where the target already answered, get a final text.
					// Only a run still in progress without a target reply uses the interim text
					// TraceRouteAnalysisPane#9.
					if (!run.isRunning() || run.targeRespondedThroughTrace()) {

						if (run.targeRespondedThroughTrace()) {

							SwingUtilities.invokeLater(new Runnable(){

								public void run() {

									label.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#11", count + "")); //$NON-NLS-1$ //$NON-NLS-2$
								}
							});
						} else {

							SwingUtilities.invokeLater(new Runnable(){
								public void run() {
									label.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#10", count + "")); //$NON-NLS-1$ //$NON-NLS-2$
								}
							});
						}
					} else {

						SwingUtilities.invokeLater(new Runnable(){

							public void run() {

								label.setText(ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#9", count + "")); //$NON-NLS-1$ //$NON-NLS-2$
							}
						});
					}
				}
			}
}
}
