/*
 * Fills a label with the hops of a trace route that were answered by more than one node. On error,
 * or when there are no terminated hops, it shows a dash. Otherwise it collects the TTLs of the
 * multi-node hops and picks one of three texts. Every label change is posted to the Swing event
 * thread through invokeLater.
 */
package torberel;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows the hops that were answered by more than one node.
 */
class TraceRouteAnalysisPaneRouteInfoPaneClosure implements Test$TestAction {
	final TraceRouteAnalysisPane$RouteInfoPane owner;
	private final JLabel label;

	TraceRouteAnalysisPaneRouteInfoPaneClosure(TraceRouteAnalysisPane$RouteInfoPane owner, JLabel label) {
		this.owner = owner;
		this.label = label;
	}

	public void testAction(String name, TestRunner test) {

			final TraceRoute tr_run = (TraceRoute) test;
			if (tr_run.isError()) {

				SwingUtilities.invokeLater(new Runnable(){

					public void run() {

						label.setText("-"); //$NON-NLS-1$
					}
				});
			} else {

				TraceRouteHop[] hops = tr_run.getTerminatedHopsData();
				if (hops == null || hops.length == 0) {

					SwingUtilities.invokeLater(new Runnable(){

						public void run() {

							label.setText("-"); //$NON-NLS-1$
						}
					});
				} else {

					Vector large_hops = new Vector();
					for (int loop = 0; loop < hops.length; loop++) {

						if (hops[loop] != null && hops[loop].getNodeCount() > 1) {

							large_hops.add(hops[loop]);
						}
					}

					// No multi-node hops found: a finished run and a still-running run get
					// different resource texts.
					if (large_hops.size() == 0 && !tr_run.isRunning()) {

						SwingUtilities.invokeLater(new Runnable(){

							public void run() {

								label.setText(ResourceStrings.getString("TraceRouteAnalysisPane#6")); //$NON-NLS-1$
							}
						});   
					} else if (large_hops.size() == 0 && tr_run.isRunning()) {

						SwingUtilities.invokeLater(new Runnable(){

							public void run() {

								label.setText(ResourceStrings.getString("TraceRouteAnalysisPane#5")); //$NON-NLS-1$
							}
						});                        
					} else {

						int[] ttls = new int[large_hops.size()];
						for (int loop = 0; loop < large_hops.size(); loop++) {

							ttls[loop] = ((TraceRouteHop) large_hops.elementAt(loop)).getTTL();
						}
						// The localized text receives the count. The TTLs follow after a space,
						// joined as a list and closed with a parenthesis.
						String notation = ResourceStrings.getStringWithArg("TraceRouteAnalysisPane#7", ttls.length + ""); //$NON-NLS-1$ //$NON-NLS-2$
						notation += " "; //$NON-NLS-1$
						// Separator rule: ", " goes after every entry except the last two, and " &
						// " goes before the last one when there are two or more. TTLs 3, 5 and 7
						// give "3, 5 & 7"; 3 and 5 give "3 & 5"; a single 3 gives just "3".
						for (int loop = 0; loop < ttls.length; loop++) {

							if (loop == (ttls.length - 1) && ttls.length > 1) {
								notation += " & "; //$NON-NLS-1$
							}

							notation += ttls[loop];

							if (loop < ttls.length - 2 && ttls.length > 2) {

								notation += ", "; //$NON-NLS-1$
							}
						}

						notation += ")"; //$NON-NLS-1$

						final String use_notation = notation;
						SwingUtilities.invokeLater(new Runnable(){

							public void run() {

								label.setText(use_notation);
							}
						});
					}
				}
			}
}
}
