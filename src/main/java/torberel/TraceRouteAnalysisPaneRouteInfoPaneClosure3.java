/*
 * Fills a label with "average% / highest%" packet loss over the terminated hops of a trace route.
 * It shows "- / -" on error, on empty hop data, or when no hop qualifies for the average.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows the average and the highest loss of the answered hops.
 */
class TraceRouteAnalysisPaneRouteInfoPaneClosure3 implements Test$TestAction {
	final TraceRouteAnalysisPane$RouteInfoPane owner;
	private final JLabel label;

	TraceRouteAnalysisPaneRouteInfoPaneClosure3(TraceRouteAnalysisPane$RouteInfoPane owner, JLabel label) {
		this.owner = owner;
		this.label = label;
	}

	public void testAction(String name, TestRunner test) {

			TraceRoute tr_run = (TraceRoute) test;
			if (tr_run.isError()) {

				SwingUtilities.invokeLater(new Runnable(){

					public void run() {

						label.setText("- / -"); //$NON-NLS-1$
					}
				});
			} else {

				TraceRouteHop[] hops = tr_run.getTerminatedHopsData();
				if (hops == null || hops.length == 0) {

					SwingUtilities.invokeLater(new Runnable(){

						public void run() {

							label.setText("- / -"); //$NON-NLS-1$
						}
					});
				} else {

					float avg_loss = 0.0F;
					int target_count = 0;
					// Holds the highest loss seen, starting below any real value. Fake hops with a
					// nonzero TTL, and real hops with no answering node, set it to 100 instead of
					// adding to the average.
					int min_loss = Integer.MIN_VALUE;
					for (int loop = 0; loop < hops.length; loop++) {

						if (hops[loop] != null) {

							if (hops[loop].isFake()) {

								if (hops[loop].getTTL() != 0) {

									min_loss = 100;
								}
							} else {

								if (hops[loop].getNodeCount() == 0) {

									min_loss = 100;
								} else if (hops[loop].getNodeCount() > 0 && hops[loop].getTTL() != 0) {

									avg_loss += (float) hops[loop].getLoss();
									target_count++;

									if (hops[loop].getLoss() > min_loss) {

										min_loss = hops[loop].getLoss();
									}
								}
							}
						}
					}

					if (target_count > 0) {

						avg_loss /= (float) target_count;
					}

					final String string = UiUtil.truncateFloat(avg_loss, 1) + "% / " + min_loss + "%"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// When no hop was averaged, the built string goes unused and the label falls
					// back to "- / -".
					if (target_count == 0) {

						SwingUtilities.invokeLater(new Runnable(){

							public void run() {

								label.setText("- / -"); //$NON-NLS-1$
							}
						});
					} else {

						SwingUtilities.invokeLater(new Runnable(){

							public void run() {

								label.setText(string);
							}
						});
					}
				}
			}
		}
	}
