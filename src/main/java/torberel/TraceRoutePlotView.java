/*
 * Builds a panel that plots a traceroute's ping data over time and serves as each callback a
 * LineGraph asks for: time-span updates, scale mapping, metric painting and zoom. init must run
 * before the graph is used, and it builds the graph only when feature 24 is available; otherwise
 * the panel holds a label that requests an upgrade when pressed. setHops ignores calls while the
 * graph field is null. Values in percent are drawn here as red vertical bars, and paintMetric
 * returns false for every other unit.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Plots the trace route ping data over time.
 */
public class TraceRoutePlotView extends JPanel implements LineGraph.TimeSpanUpdate, LineGraph.ScaleMapper, LineGraph.MetricPainter, LineGraph.ZoomHandler {
	private LineGraph line;
	/**
	 * Starts true so updateTimeSpan follows the newest data; the first zoom clears it, and nothing
	 * in this class sets it back.
	 */
	private boolean bAutoScroll = true;

	/**
	 * Constructs a new view.
	 */
	public TraceRoutePlotView() {
		setLayout(new GridBagLayout());
	}

	/**
	 * Set test to plot.
	 */
	final void init(TraceRoute tr) {

		// Without feature 24 the line field stays null and the panel shows only the label.
		if (Boot.isFeatureAvailable(24)) {
			line = initLineGraph(tr.getPingData());
			GraphicsX.gbAdd(this, line, 0, 0, "x1y1f3");
		} else {
			JLabel lbLabel = new JLabel(ResourceStrings.getString("TraceRoutePlotView#1"));
			
			lbLabel.setFont(new Font("Dialog", Font.BOLD, 13));
			lbLabel.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent me) {
					lbLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
				public void mousePressed(MouseEvent me) {
					Boot.requestFeatureUpgrade(18);
				}
			});
			
			GraphicsX.gbAdd(this, lbLabel, 0, 0, "");
		}		
	}

	/**
	 * Actual initing and setup of graph.
	 */
	private LineGraph initLineGraph(DataSet ds) {
		// The field is assigned here as well as returned, so the caller's assignment stores the
		// same object.
		line = new LineGraph(ds);

		line.setTimeSpaneUpdater(this);
		line.setScaleMapper(this);
		line.setMetricPainter(this);
		line.setZoomHandler(this);

		line.getGraph().setAllowDrag(false);
		line.getTimeAxis().setSmall(true);

		// Clears the graph's own children so that only the panels built below are shown inside it.
		line.removeAll();

		// Add top panel.
		JPanel pnTop = new JPanel(new GridBagLayout());
		pnTop.setBackground(Color.white);
		pnTop.setBorder(BorderFactory.createLineBorder(LineGraph.COLOUR_LIGHT_BLUE));

		line.getScrollLiveCheckBox().setBackground(Color.white);

		// Add schtuff to middle panel.
		JPanel pnMiddle = new JPanel(new GridBagLayout());
		pnMiddle.setBackground(Color.white);
		GraphicsX.gbAdd(pnMiddle, line.getMsAxis(), 0, 0, "y1f2");
		GraphicsX.gbAdd(pnMiddle, line.getGraph(), 1, 0, "x1y1f3");
		// The graph is made transparent and the gradient pane is added after it in the same cell;
		// Swing paints later-added children beneath earlier ones, so the pane's gradient and
		// labels show behind the plotted lines.
		line.getGraph().setOpaque(false);
		GraphicsX.gbAdd(pnMiddle, createGraphBackgroundPane(), 1, 0, "x1y1f3");
		GraphicsX.gbAdd(pnMiddle, line.getLossAxis(), 2, 0, "y1f2");
		GraphicsX.gbAdd(pnMiddle, line.getTimeAxis(), 1, 1, "f1");

		// Add top and middle panels to main panel.
		GraphicsX.gbAdd(line, pnTop, 0, 0, "x1f1l2t2r2");
		GraphicsX.gbAdd(line, pnMiddle, 0, 1, "x1y1f3");

		// Display graph!
		return line;
	}

	/**
	 * Update the number of hops this graph can show.
	 * Will need to repaint.
	 */
	final void setHops(int hops) {
		if (line == null)
			return;
		line.setHops(hops);
	}

	public void zoom(MouseEvent meIgnore) {
		bAutoScroll = false;

		// isMetaDown is true for a right-button press, which gives ratio 2 and doubles the span; a
		// left press halves it.
		boolean zoomIn = meIgnore.isMetaDown();

		DataSet ds = line.getDataSetSummary();
		if (ds == null) {
			return;
		}

		// Show nothing if no data.
		if (ds.getTimeSpan() == null) {
			return;
		}

		long[] currSpan = line.getVisibleTimeInterval();
		long delta = currSpan[1] - currSpan[0];

		double ratio = zoomIn ? 2 : .5;

		// The end of the window stays fixed: a 60000 ms span ending at T becomes [T-120000, T] on
		// a right press and [T-30000, T] on a left one.
		line.setVisibleTimeSpan(new long[]{currSpan[1] - (long) (ratio * delta), currSpan[1]});
	}

	public JComponent createGraphBackgroundPane() {
		JPanel pn = new JPanel(new GridBagLayout()) {
			public void paintComponent(Graphics gImage) {
				int w = this.getSize().width;
				int h = this.getSize().height;

				GraphicsX.gradHorz(gImage, h, w, new int[]{0, h}, new Color[]{Color.white, new Color(220, 220, 255)}, false);
			}
		};

		JLabel l = new JLabel(ResourceStrings.getString("TraceRoutePlotView#2"));
		l.setFont(new Font("Dialog", Font.BOLD, 12));
		l.setForeground(new Color(162, 156, 235));
		GraphicsX.gbAdd(pn, l, 0, 0, "x1a4l3");

		JLabel l2 = new JLabel(ResourceStrings.getString("TraceRoutePlotView#3"));
		l2.setFont(new Font("Dialog", Font.BOLD, 12));
		l2.setForeground(new Color(162, 156, 235));
		GraphicsX.gbAdd(pn, l2, 0, 1, "x1y1a1l3");

		return pn;
	}

	public void updateTimeSpan(DataSet ds) {
		final int TIME_SPAN_MINS = 1; // default timespan size.

		// With no data set, or a data set with no time span, a one-minute window ending now is
		// shown.
		if (ds == null) {
			long timeNow = System.currentTimeMillis();
			line.setVisibleTimeSpan(new long[]{
					timeNow - (TIME_SPAN_MINS * 60 * 1000),
					timeNow});
			return;
		}

		Value[] v = null;
		if ((v = ds.getTimeSpan()) == null) {
			long timeNow = System.currentTimeMillis();
			line.setVisibleTimeSpan(new long[]{
					timeNow - (TIME_SPAN_MINS * 60 * 1000),
					timeNow});
			return;
		}

		// Example: data from 1000 to 91000 ms gives a span of 90000, capped to 60000; max is
		// 92000, so the window is [31000, 92000], ending one second past the newest sample.
		if (bAutoScroll) {
			long span = (v[1].getLong() - v[0].getLong());
			if (span > (TIME_SPAN_MINS * 60 * 1000))
				span = (TIME_SPAN_MINS * 60 * 1000);
			long max = v[1].getLong() + 1000;

			line.setVisibleTimeSpan(new long[]{
					max - (span + 1000),
					max});
		} else {
			// After a zoom the current width is kept and only slid so it ends one second past the
			// newest sample.
			long[] max = line.getVisibleTimeInterval();
			long span = max[1] - max[0];

			long newMax = v[1].getLong() + 1000;
			line.setVisibleTimeSpan(new long[]{
					newMax - span,
					newMax});
		}
	}

	public Value[] getScale(long lStartTime, long lEndTime, String strI, int numDivisionsIgnore, final DataSet ds) {
		// Percent axes and empty data always get a fixed 0 to 100 scale.
		if (ds == null || ds.getDataLength() == 0 || "%".equals(strI)) {
			return new Value[]{
					new Value(0d),
					new Value(100d)};
		}

		final int[] nStartIndex = ds.getIndexesForInterval(lStartTime, lEndTime);
		if (nStartIndex == null) {
			return new Value[]{
					new Value(0d),
					new Value(100d)};
		}

		String fields[] = ds.getFields();
		Value vMax = null, vMin = new Value(0d);

		// The minimum stays 0, and the maximum is the largest value over every field whose unit
		// matches strI within the interval.
		for (int x = 0; x < fields.length; x++) {
			if (!ds.getUnitAt(x).equals(strI)) {
				continue;
			}

			for (Enumeration e = ds.getEnum(x, nStartIndex[0], nStartIndex[1]); e.hasMoreElements();) {
				Object o = ((Object[]) e.nextElement())[0];

				if (o != null && vMax == null) {
					vMax = ((Value) o).doClone();
				} else if (o != null && ((Value) o).greaterThan(vMax)) {
					vMax = ((Value) o).doClone();
				}
			}
		}

		// With no non-null values in range the ceiling becomes 100, which the 5% headroom below
		// turns into 105.
		if (vMax == null) {
			vMax = new Value(100d);
		}

		// Adds 5% headroom, so a peak of 200 ms gives a scale of 0 to 210.
		vMax.multiply(1.05);
		return new Value[]{vMin, vMax};
	}

	public boolean paintMetric(Value vMax, Value vMin, long lStartTime, long lEndTime, int metric, int iWidth, int iHeight, Vector hits, Graphics gImage, DataSet ds, boolean doPrint) {
		if (!"%".equals(ds.getUnitAt(metric))) {
			return false;
		}

		int[] indexes = ds.getIndexesForInterval(lStartTime, lEndTime);
		if (indexes == null) {
			return true;
		}

		for (Enumeration e = ds.getEnum(metric, indexes[0], indexes[1]); e.hasMoreElements();) {
			Object[] o = (Object[]) e.nextElement();
			Value value = (Value) o[0];
			int index = ((Integer) o[1]).intValue();

			Value selectTime = ds.getTimeAt(index);
			Value maxTime = ds.getMaxAt(metric, index);
			Value minTime = ds.getMinAt(metric, index);
			int samples = ds.getSamplesAt(metric, index);

			// A zero loss draws no bar and records no hit.
			if (value.equals(0)) {
				continue;
			}

			int yMax = line.getYPos(value, vMax, vMin, iHeight);
			int x1 = line.getXPos(selectTime.getLong(), lStartTime, lEndTime, iWidth);

			gImage.setColor(Color.red);

			// The 4-pixel stroke is set only on screen; when printing the Graphics keeps its own
			// width.
			if (!doPrint) {
				GraphicsX.setStrokeWidth(gImage, 4f);
			}
			gImage.drawLine(x1, yMax, x1, iHeight);
			if (!doPrint) {
				GraphicsX.setStrokeWidth(gImage, 1f);
			}

			// The hit area is 4 pixels wide, centred on the bar and reaching from its top to the
			// bottom, so hover details line up with the drawn bar.
			Rectangle rc = new Rectangle(x1 - 2, yMax, 4, iHeight - yMax);
			line.addHitInfo(hits, metric, rc, x1, yMax, samples, selectTime, value, maxTime, minTime, ds);
		}
		return true;
	}
}
