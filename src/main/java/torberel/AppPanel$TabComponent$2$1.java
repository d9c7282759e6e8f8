/*
 * Runnable queued by AppPanelTabComponentClosure2 once a reverse lookup returns a name; it
 * relabels the tab according to the tab's ipnm display mode.
 */
package torberel;

import javax.swing.JLabel;

final class AppPanel$TabComponent$2$1 implements Runnable
{
	final AppPanelTabComponentClosure2 lookup;
	private final JLabel label;
	private final String name;
	private final String url;

	AppPanel$TabComponent$2$1(AppPanelTabComponentClosure2 lookup, JLabel label, String name, String url)
	{
		this.lookup = lookup;
		this.label = label;
		this.name = name;
		this.url = url;
	}

	@Override
	public void run()
	{
		// "ipnm" shows "name (url)", "ip" leaves the label unchanged, and any other mode, null
		// included, shows the name alone.
		if ("ipnm".equals(lookup.tabComponent.ipnm))
			label.setText(name + " (" + url + ")");
		else if (!"ip".equals(lookup.tabComponent.ipnm))
			label.setText(name);
	}
}
