/*
 * Action that receives an address lookup result in its action command and always queues a label
 * update on the event thread.
 */
package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

final class AppPanelTabComponentClosure3 implements ActionListener
{
	final AppPanel$TabComponent tabComponent;
	private final JLabel label;
	private final String url;

	AppPanelTabComponentClosure3(AppPanel$TabComponent component, JLabel label, String url)
	{
		tabComponent = component;
		this.label = label;
		this.url = url;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		final String ip = event.getActionCommand();
		// A null command queues AppPanel$TabComponent$3$1, which shows the url plus the
		// AppPanel#44 text. Any other value, even an empty one, queues AppPanel$TabComponent$3$2
		// with that value as the address.
		if (ip == null)
			SwingUtilities.invokeLater(new AppPanel$TabComponent$3$1(this, label, url));
		else
			SwingUtilities.invokeLater(new AppPanel$TabComponent$3$2(this, label, url, ip));
	}
}
