/*
 * Scrollable content panel whose width follows the scroll viewport while its height stays at its
 * preferred size, so only vertical scrolling can occur. Both the unit and block scroll steps are a
 * fixed 20 pixels.
 */
package torberel;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Content panel.
 */ 
class TraceRouteAnalysisPane$ContentPane extends JPanel
		implements Scrollable {
	final TraceRouteAnalysisPane owner;

		
	TraceRouteAnalysisPane$ContentPane(TraceRouteAnalysisPane owner) {
		super();
		this.owner = owner;
	}
	
	/**
	 * The viewport asks for exactly the panel's preferred size, so the first visible area matches
	 * the laid-out content.
	 */
	public Dimension getPreferredScrollableViewportSize() {

			return super.getPreferredSize();
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {

			return 20;
		}

		public boolean getScrollableTracksViewportHeight() {

			return false;
		}

		public boolean getScrollableTracksViewportWidth() {

			return true;
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {

			return 20;
		}
	}
