/*
 * Listens to the consolidation slider. On each change it applies the chosen interval to the
 * graph's summary, then repaints the axes, the plot and the preview, and refreshes the displayed
 * time span.
 */
package torberel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LineGraph$ConsolidationSlider$1 implements ChangeListener
{

    public void stateChanged(ChangeEvent arg0)
    {
        int val = slider.getValue();
        // The slider's maximum can be lowered, so the value is checked against the table before it
        // is used as an index.
        if(val < 0 || val >= slider.intervals.length)
            return;

        if(val != 0)
            slider.graph.setSummary((Long) ((Object[]) slider.intervals[val])[2]);
        else
        	if(slider.graph.m_summary != null)
        		slider.graph.m_summary = slider.graph.m_summary.getType() != 1 ? slider.graph.m_summary : slider.graph.m_summary.getParent();
        slider.graph.m_xaxis.repaint();
        slider.graph.m_yaxis.repaint();
        slider.graph.m_graph.repaint();
        slider.graph.m_graphPreview.repaint();
        slider.graph.updateTimeSpan(slider.graph.m_summary);
    }

    final LineGraph$ConsolidationSlider slider;

    LineGraph$ConsolidationSlider$1(LineGraph$ConsolidationSlider consolidationslider)
    {
        slider = consolidationslider;
    }
}
