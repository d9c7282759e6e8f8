package torberel;

/**
 * A combo box entry: the label shown, and the value it stands for (the "Test from" list keeps an
 * agent id here, null for this computer, "*" for "[Add location]").
 */
public class MyListItem
{
	private String label;
	public String arg;

	public MyListItem(String label, String arg)
	{
		this.label = label;
		this.arg = arg;
	}

	public String toString()
	{
		return label;
	}
}
