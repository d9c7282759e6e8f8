/*
 * Shows or hides the graph's legend pane to match the show-legend checkbox, then revalidates the
 * graph so its layout takes the change.
 */
package torberel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LineGraph$ControlPanel$1 implements ItemListener
{

	public void itemStateChanged(ItemEvent itemevent)
	{
		panel.graph.m_legendsPane.setVisible(panel.m_showLegend.isSelected());
		panel.graph.validate();
	}

	final LineGraph$ControlPanel panel;

	LineGraph$ControlPanel$1(LineGraph$ControlPanel controlpanel)
	{
		panel = controlpanel;
	}
}
