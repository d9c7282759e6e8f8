/*
 * When run, shows or hides the control panel's options pane according to the flag given at
 * construction.
 */
package torberel;

class LineGraphClosure implements Runnable
{

	public void run()
	{
		graph.m_controlPanel.optionsPane.setVisible(visible);
	}

	final LineGraph graph;
	private final boolean visible;

	LineGraphClosure(LineGraph line, boolean flag)
	{
		graph = line;
		visible = flag;
	}
}
