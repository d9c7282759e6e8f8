/*
 * When the text field fires its action, passes its text to access$1, hides the popup menu, and
 * hands the item back to the combo editor so setItem rebuilds the shown content from the item's
 * edit pane.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

class TestScheduleRunEveryXMinsClosure3 implements ActionListener
{
	final TestScheduleRunEveryXMins runEveryXMins;
	private final JTextField jf;
	private final JPopupMenu jm;
	private final ComboBoxEditor editor;
	
	TestScheduleRunEveryXMinsClosure3(TestScheduleRunEveryXMins runEveryXMins, JTextField jf, JPopupMenu jm, ComboBoxEditor editor)
	{
		this.runEveryXMins = runEveryXMins;
		this.jf = jf;
		this.jm = jm;
		this.editor = editor;
	}
	public void actionPerformed(ActionEvent ae)
	{
		TestScheduleRunEveryXMins.access$1(runEveryXMins, jf.getText());
		jm.setVisible(false);
		editor.setItem(runEveryXMins);
	}
}
