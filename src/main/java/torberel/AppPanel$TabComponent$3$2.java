/*
 * Runnable queued by AppPanelTabComponentClosure3 with an address; it relabels the tab according
 * to the ipnm mode.
 */
package torberel;

import javax.swing.JLabel;

final class AppPanel$TabComponent$3$2 implements Runnable
{
	final AppPanelTabComponentClosure3 listener;
	private final JLabel label;
	private final String url;
	private final String ip;

	AppPanel$TabComponent$3$2(AppPanelTabComponentClosure3 listener, JLabel label, String url, String ip)
	{
		this.listener = listener;
		this.label = label;
		this.url = url;
		this.ip = ip;
	}

	@Override
	public void run()
	{
		// "ipnm" gives "url (ip)", "ip" gives the address alone, and any other mode, such as "nm",
		// leaves the label unchanged.
		if ("ipnm".equals(listener.tabComponent.ipnm))
			label.setText(url + " (" + ip + ")");
		else if ("ip".equals(listener.tabComponent.ipnm))
			label.setText(ip);
	}
}
