/*
 * Action listener attached to the reset-values-axis button; it holds the control panel it belongs
 * to.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LineGraph$ControlPanel$3 implements ActionListener
{

	public void actionPerformed(ActionEvent actionevent)
	{
	}

	final LineGraph$ControlPanel panel;

	LineGraph$ControlPanel$3(LineGraph$ControlPanel controlpanel)
	{
		panel = controlpanel;
	}
}
