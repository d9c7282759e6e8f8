/*
 * A snapping slider that picks a consolidation interval for a line graph from a fixed table of
 * entries. Each entry holds an index, a label and a length in milliseconds. The constructor starts
 * with two labelled ticks and registers the change listener. It then calls updateAllowedInterval,
 * which widens or narrows the slider to fit the data set's time span. If there is no usable span,
 * the slider is disabled.
 */
package torberel;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

class LineGraph$ConsolidationSlider extends JSlider
{

	/**
	 * The range is first set to 0..1 with labels for the first two entries; updateAllowedInterval
	 * then resizes it from the data.
	 */
	public LineGraph$ConsolidationSlider(LineGraph line)
	{
		graph = line;
		setMinimum(0);
		setValue(0);
		setMajorTickSpacing(1);
		setSnapToTicks(true);
		setPaintTicks(true);
		setPaintLabels(true);
		setBackground(Color.white);
		setFont(new Font("Dialog", Font.BOLD, 12));
		Hashtable hashtable = new Hashtable();
		setMaximum(1);
		for(int i = 0; i < 2; i++)
			hashtable.put(((Object[]) intervals[i])[0], new JLabel((String)((Object[]) intervals[i])[1]));

		setLabelTable(hashtable);
		addChangeListener(new LineGraph$ConsolidationSlider$1(this));
		updateAllowedInterval();
	}

	/**
	 * Centres the thumb only when the maximum is above 2; for example, a maximum of 7 sets the
	 * value to 3.
	 */
	public void setMiddle()
	{
		int i = getMaximum();
		if(i <= 2)
		{
			return;
		} else
		{
			setValue(i / 2);
			return;
		}
	}

	/**
	 * Acts on the graph's slider reference rather than on this instance, and only calls setEnabled
	 * when the state actually changes.
	 */
	public void showHide(boolean flag)
	{
		if(graph.m_consolidatorslider == null)
			return;
		if(flag == graph.m_consolidatorslider.isEnabled())
			return;
		else
			graph.m_consolidatorslider.setEnabled(flag);
	}

	public void updateAllowedInterval()
	{
		DataSet dataset = graph.getDataSet();
		if(dataset == null)
		{
			showHide(false);
			return;
		}
		Value avalue[] = dataset.getTimeSpan();
		if(avalue == null)
		{
			showHide(false);
			return;
		}
		long l = avalue[1].getLong() - avalue[0].getLong();
		// largest interval that still yields at least two points over the time span
		int i = -1;
		// Entry 0 is never picked. A span of 1,500,000 ms gives 0 at 1,800,000 and 2 at 600,000,
		// so i is 4. A span under 20,000 ms leaves i at -1.
		for(int j = intervals.length - 1; j >= 1; j--)
		{
			if(l / (Long) ((Object[]) intervals[j])[2] < 2L)
				continue;
			i = j;
			break;
		}

		if(i == -1)
		{
			showHide(false);
			return;
		}
		showHide(true);
		// The label table already covers entries 0..i, so the rebuild is skipped.
		if(i == getLabelTable().size() - 1)
			return;
		Hashtable hashtable = new Hashtable();
		for(int k = 0; k <= i; k++)
			hashtable.put(((Object[]) intervals[k])[0], new JLabel((String)((Object[]) intervals[k])[1]));

		setLabelTable(hashtable);
		setMaximum(i);
	}

	/**
	 * Returns the interval in milliseconds for the current position; position 0 gives 0.
	 */
	public long getLongValue()
	{
		return (Long) ((Object[]) intervals[getValue()])[2];
	}

	/**
	 * Declared before intervals, so it starts at 0 when the initializers run and numbers the
	 * entries 0 to 7 in order.
	 */
	private int nextIndex;
	// each entry: slider index, label, interval in milliseconds
	final Object intervals[] = {
		new Object[] {
			new Integer(this.nextIndex++), ResourceStrings.getString("LineGraph#4"), new Long(0L)
		}, new Object[] {
			new Integer(this.nextIndex++), ResourceStrings.getStringWithArg("LineGraph#5", "10"), new Long(10000L)
		}, new Object[] {
			new Integer(this.nextIndex++), ResourceStrings.getStringWithArg("LineGraph#5", "30"), new Long(30000L)
		}, new Object[] {
			new Integer(this.nextIndex++), ResourceStrings.getString("LineGraph#6a"), new Long(60000L)
		}, new Object[] {
			new Integer(this.nextIndex++), ResourceStrings.getStringWithArg("LineGraph#6", "10"), new Long(600000L)
		}, new Object[] {
			new Integer(this.nextIndex++), ResourceStrings.getStringWithArg("LineGraph#6", "30"), new Long(1800000L)
		}, new Object[] {
			new Integer(this.nextIndex++), ResourceStrings.getString("LineGraph#7"), new Long(3600000L)
		}, new Object[] {
			new Integer(this.nextIndex++), ResourceStrings.getString("LineGraph#8"), new Long(86400000L)
		}
	};
	final LineGraph graph;

}
