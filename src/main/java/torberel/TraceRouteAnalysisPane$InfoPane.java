/*
 * Titled box made of a header strip at grid row 0 and a white content area at row 1. Callers pass
 * their own panel to setContent, which places it inside that content area rather than directly in
 * this pane.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Information pane class.
 */ 
class TraceRouteAnalysisPane$InfoPane extends JPanel {
	TraceRouteAnalysisPane$ContentInfoPane content;

	final TraceRouteAnalysisPane owner;

		public TraceRouteAnalysisPane$InfoPane(TraceRouteAnalysisPane owner, String title) {

			super();
			this.owner = owner;

			this.setLayout(new GridBagLayout());

			GraphicsX.gbAdd(this, new TraceRouteAnalysisPane$HeaderInfoPane(owner, title), 0, 0, "x1f1"); //$NON-NLS-1$
			GraphicsX.gbAdd(this, this.content = new TraceRouteAnalysisPane$ContentInfoPane(owner), 0, 1, "x1y1f3"); //$NON-NLS-1$
		}

	public void setContent(JPanel content) {

			GraphicsX.gbAdd(this.content, content, 0, 1, "x1y1f3l2t2b2r2"); //$NON-NLS-1$
		}
	}
