/*
 * Copy action that puts the host combo editor's current text on the clipboard and then selects all
 * of that text in the editor.
 */
package torberel;

import com.pelvetro.awt.datatransfer.Clipboard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppPanelClosure8 implements ActionListener
{
	final LicensedTestPanel appPanel;

	AppPanelClosure8(LicensedTestPanel appPanel)
	{
		this.appPanel = appPanel;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		Clipboard.setString(appPanel.hostComboBox.getEditor().getItem().toString());
		appPanel.hostComboBox.getEditor().selectAll();
	}
}
