/*
 * Runnable queued by AppPanelTabComponentClosure3 when the action carries no address; it labels
 * the tab with the url followed by the AppPanel#44 resource string.
 */
package torberel;

import javax.swing.JLabel;

final class AppPanel$TabComponent$3$1 implements Runnable
{
	final AppPanelTabComponentClosure3 listener;
	private final JLabel label;
	private final String url;

	AppPanel$TabComponent$3$1(AppPanelTabComponentClosure3 listener, JLabel label, String url)
	{
		this.listener = listener;
		this.label = label;
		this.url = url;
	}

	@Override
	public void run()
	{
		label.setText(url + " " + ResourceStrings.getString("AppPanel#44")); //NOI18N
	}
}
