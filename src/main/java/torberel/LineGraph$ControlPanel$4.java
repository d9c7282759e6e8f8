/*
 * Mouse handler for one field's colour swatch. It shows a hand cursor while the pointer is over
 * the swatch. On a press it opens a colour chooser that starts on the current colour.
 */
package torberel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

class LineGraph$ControlPanel$4 extends MouseAdapter
{

	@Override
	public void mouseEntered(MouseEvent mouseevent)
	{
		panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent mouseevent)
	{
		panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void mousePressed(MouseEvent mouseevent)
	{
		LineGraph$MyJColorChooser myjcolorchooser = new LineGraph$MyJColorChooser(panel.graph, color);
		Color color1 = myjcolorchooser.go();
		if(color1 == null)
			return;
		// A cancelled chooser (null) or an unchanged colour does nothing. Otherwise the graph's
		// colour for the field, the swatch background and the stored colour are all updated, so
		// the next chooser opens on the new colour.
		if(color1.equals(color))
		{
			return;
		} else
		{
			panel.graph.setColourFor(field, color1);
			swatch.setBackground(color1);
			color = color1;
			return;
		}
	}

	final LineGraph$ControlPanel panel;
	/**
	 * The colour last applied, compared against the chooser's result.
	 */
	private Color color;
	private final int field;
	private final JPanel swatch;

	LineGraph$ControlPanel$4(LineGraph$ControlPanel controlpanel, Color color1, int i, JPanel jpanel)
	{
		panel = controlpanel;
		color = color1;
		field = i;
		swatch = jpanel;
	}
}
