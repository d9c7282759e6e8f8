package torberel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Content panel that is a "parent" of all GUI information sub-panels.
 */
class TraceRouteAnalysisPane$ContentInfoPane extends JPanel {
	final TraceRouteAnalysisPane owner;

	/**
	 * The grid layout is needed because InfoPane.setContent adds the sub-panel into this pane at
	 * grid position 0,1.
	 */
	public TraceRouteAnalysisPane$ContentInfoPane(TraceRouteAnalysisPane owner) {

		super();
		this.owner = owner;

			this.setBackground(Color.white);

			this.setLayout(new GridBagLayout());
		}

	@Override
	public void paintComponent(Graphics g) {

		super.paintComponent(g);
	}
}
