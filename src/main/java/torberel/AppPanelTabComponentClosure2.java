/*
 * Callback for a reverse name lookup. A null name is ignored; otherwise AppPanel$TabComponent$2$1
 * is queued on the event thread to relabel the tab with that name and the url captured here.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

final class AppPanelTabComponentClosure2 implements IPToName$IPToNameLookup
{
	final AppPanel$TabComponent tabComponent;
	private final JLabel label;
	private final String url;

	AppPanelTabComponentClosure2(AppPanel$TabComponent component, JLabel label, String url)
	{
		tabComponent = component;
		this.label = label;
		this.url = url;
	}

	@Override
	public void ipToNameReply(String name, String ip)
	{
		if (name == null)
			return;
		SwingUtilities.invokeLater(new AppPanel$TabComponent$2$1(this, label, name, url));
	}
}
