/*
 * Analysis view showing two titled information boxes side by side, with target details in column 0
 * and route details in column 1. The constructor builds both boxes and keeps references to their
 * inner panels. init later hands the same trace route run to each of them so they can fill in
 * their data.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The analysis of the trace route.
 */
public class TraceRouteAnalysisPane extends JPanel {

	TraceRouteAnalysisPane$TargetInfoPane target;
	TraceRouteAnalysisPane$RouteInfoPane route;

	/**
	 * Creates a label that shows its text as tooltip while the text does not fit.
	 */
	static JLabel makeTooltipJLabel(String text) {

		// A null text becomes an empty label, so getText in the listener below never starts from a
		// null text.
		final JLabel label = new JLabel(text == null ? "" : text); //$NON-NLS-1$
		label.setOpaque(false);
        label.addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseEntered(MouseEvent e)
          {
            // Checked on every mouse entry, so a label that was resized since the last visit gains
            // or drops its tooltip. The tooltip appears only while the text is cut short.
            if(label.getSize().width < label.getPreferredSize().width)
                label.setToolTipText(label.getText());
            else
                label.setToolTipText(null);
          }
        });

		return label;
	}

    /**
     * Creates a new instance of TraceRouteAnalysisPane.
     */
    public TraceRouteAnalysisPane(final TraceRouteAnalysisPane$View view) {

        super();

		this.setLayout(new GridBagLayout());

		TraceRouteAnalysisPane$InfoPane target_ipane = new TraceRouteAnalysisPane$InfoPane(this, ResourceStrings.getString("TraceRouteAnalysisPane#1")); //$NON-NLS-1$
		target_ipane.setContent(this.target = new TraceRouteAnalysisPane$TargetInfoPane(this));

		TraceRouteAnalysisPane$InfoPane r_ipane = new TraceRouteAnalysisPane$InfoPane(this, ResourceStrings.getString("TraceRouteAnalysisPane#2")); //$NON-NLS-1$
		r_ipane.setContent(this.route = new TraceRouteAnalysisPane$RouteInfoPane(this));

		GraphicsX.gbAdd(this, target_ipane, 0, 0, "x1y1f3r1"); //$NON-NLS-1$
		GraphicsX.gbAdd(this, r_ipane, 1, 0, "x1y1f3"); //$NON-NLS-1$
	}

	final void init(TraceRoute run) {

		target.init(run);
		route.init(run);
	}
}
