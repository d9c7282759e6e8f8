/*
 * Runnable queued by AppPanelClosure9; it wraps the captured clipboard text in a Util$JComboItem
 * and puts it into the host combo box editor.
 */
package torberel;

final class AppPanel$9$1 implements Runnable
{
	final AppPanelClosure9 listener;
	private final String text;

	AppPanel$9$1(AppPanelClosure9 listener, String text)
	{
		this.listener = listener;
		this.text = text;
	}

	@Override
	public void run()
	{
		listener.appPanel.hostComboBox.getEditor().setItem(new Util$JComboItem(text));
	}
}
