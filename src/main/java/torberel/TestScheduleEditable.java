/*
 * Lets a schedule item open its own editor at a given point.
 */
package torberel;

import java.awt.Point;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;

interface TestScheduleEditable
{
	public void edit(JComponent edit, Point where, ComboBoxEditor editor);
}
