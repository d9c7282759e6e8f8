package torberel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Lets the user pick the colour a metric is drawn in.
 */
class LineGraph$MyJColorChooser extends JColorChooser
{
	final LineGraph graph;
	private Color m_chosen = null;

	LineGraph$MyJColorChooser(LineGraph line, Color color)
	{
		super(color);
		graph = line;
	}

	/**
	 * Shows the chooser in a modal dialog over the graph.
	 * @return the colour chosen, or null if the dialog was cancelled or closed.
	 */
	public Color go()
	{
		JDialog dialog = createDialog(graph, "Select color", true, this, new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				m_chosen = getColor();
			}
		}, null);
		dialog.setVisible(true);
		dialog.dispose();
		return m_chosen;
	}
}
