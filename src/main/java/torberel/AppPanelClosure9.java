/*
 * Paste action that reads the clipboard text and, if there is any, queues AppPanel$9$1 on the
 * event thread to place it in the host editor.
 */
package torberel;

import com.pelvetro.awt.datatransfer.Clipboard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AppPanelClosure9 implements ActionListener
{
	final LicensedTestPanel appPanel;

	AppPanelClosure9(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		final String text = Clipboard.getString();
		// A null clipboard read ends the action and leaves the editor unchanged.
		if (text == null)
			return;
		SwingUtilities.invokeLater(new AppPanel$9$1(this, text));
	}
}
