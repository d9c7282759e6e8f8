/*
 * Displays a ping test's data set as a live line graph, with this panel acting as the graph's
 * callbacks for time-span updates, colours, axis scale, metric painting and zoom. `init` hands the
 * build to the Swing event thread. There `initLineGraph` wires the callbacks and sets a
 * five-minute window ending now. It then takes the graph's own parts (axes, plot, consolidation
 * slider, a show/hide button, gradient backgrounds) and lays them out again in nested panels.
 * Every callback reads the shared `line` field. `View` and `ViewDescriptor` expose the panel to
 * the test framework for `PingPlotTest` runs.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LivePingPlotView extends JPanel implements 
	LineGraph.TimeSpanUpdate,
	LineGraph.MetricColourMap,
	LineGraph.ScaleMapper,
	LineGraph.MetricPainter,
	LineGraph.ZoomHandler
{	
	/**
	 * One minute in milliseconds, the narrowest span `zoom` will show.
	 */
	private long MIN_WINDOW = 1 * 60 * 1000;
	/**
	 * Five minutes in milliseconds, the width of the window shown when the graph is first built.
	 */
	private long DEFAULT_WINDOW_SIZE = 5 * 60 * 1000;
	/**
	 * Graph shared by every callback below; assigned in `initLineGraph` before this panel
	 * registers itself on it.
	 */
	LineGraph line;	
	
	public LivePingPlotView() {
		setLayout(new GridBagLayout());
	}
	
	/**
	 * The graph is built inside `invokeLater` so Swing components are created and added on the
	 * event thread. `validate` and `repaint` then make the new child laid out and drawn.
	 */
	final void init(final PingPlotTest test) {		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				line = initLineGraph(test.getDataSet());
				GraphicsX.gbAdd(LivePingPlotView.this, line, 0, 0, "x1y1f3");
    			validate();
    			repaint();
			}
		});		
	}
	
	/**
	 * `line` is assigned before the callbacks are registered, so any callback the graph makes
	 * already finds it set; the same object is returned and assigned again by `init`.
	 */
	final LineGraph initLineGraph(DataSet data) {
		line = new LineGraph(data);
		line.setTimeSpaneUpdater(this);
		line.setColourMapper(this);
		line.setScaleMapper(this);
		line.setMetricPainter(this);
		line.setZoomHandler(this);
		// The two ends read the clock separately, e.g. now = 1,000,000 gives about [700,000,
		// 1,000,000].
		line.setVisibleTimeSpan(new long[] {System.currentTimeMillis() - DEFAULT_WINDOW_SIZE, System.currentTimeMillis()});

		// Clears the graph's existing children so its parts can be put back in the two panels
		// built below, which become its only children.
		line.removeAll();
		JPanel chartComponents = new JPanel(new GridBagLayout());
		chartComponents.setBackground(Color.white);
		line.getScrollLiveCheckBox().setBackground(Color.white);
		GraphicsX.gbAdd(chartComponents, line.getConsolidationSliderPane(), 0, 0, "x1y1f3");
		
		JPanel lineGraphPane = new JPanel(new GridBagLayout());
		lineGraphPane.setBackground(Color.white);		
		GraphicsX.gbAdd(lineGraphPane, line.getMsAxis(), 0, 0, "y1f2");
		GraphicsX.gbAdd(lineGraphPane, line.getGraph(), 1, 0, "x1y1f3");
		// The plot is made non-opaque because the gradient background pane is added to the same
		// grid cell (1,0) further down and must show through.
		line.getGraph().setOpaque(false);
		
		JPanel scrollLivePane = new JPanel(new GridBagLayout());
		scrollLivePane.setOpaque(false);
		final ScrollButton scrollLive = new ScrollButton(ResourceStrings.getString("LivePingPlotView#1"));
		scrollLive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The slider pane's visibility is the toggle state: hiding it switches the title
				// to string #2, showing it restores #1.
				boolean livescroll = line.getConsolidationSliderPane().isVisible();
				line.getConsolidationSliderPane().setVisible(!livescroll);
				if(!livescroll)scrollLive.setTitle(ResourceStrings.getString("LivePingPlotView#1"));
				else scrollLive.setTitle(ResourceStrings.getString("LivePingPlotView#2"));
				// Revalidates so the graph reflows after the slider pane appears or disappears.
				line.validate();
			}
		});
		GraphicsX.gbAdd(scrollLivePane, createSepPane(),0,0, "x1f1");
		GraphicsX.gbAdd(scrollLivePane, scrollLive,1,0, "");
		
		
		GraphicsX.gbAdd(chartComponents, scrollLivePane, 0,1, "x1f1");
		GraphicsX.gbAdd(lineGraphPane, createGraphBackgroundPane(), 1,0, "x1y1f3");
		GraphicsX.gbAdd(lineGraphPane, line.getLossAxis(), 2, 0, "y1f2");
		GraphicsX.gbAdd(lineGraphPane, line.getTimeAxis(), 1, 1, "f1");
		
	
		GraphicsX.gbAdd(line, chartComponents, 0, 0, "x1f1l2t2r2b2");
		GraphicsX.gbAdd(line, lineGraphPane, 0, 2, "x1y1f3");
		
		line.setBackground(Color.white);
		return line;
	}
	
	/**
	 * A 3-pixel strip filled with a vertical gradient of one light blue, from alpha 80 to opaque,
	 * across its full width.
	 */
	public JComponent createSepPane(){
		JPanel sepPanel = new JPanel() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				int curH = getSize().height;
				int curW = getSize().width;
				int[] vertDiv = {0,curW};
				Color curColBase = new Color(220, 220, 255);
				Color[] colors = new Color[2];
				colors[0] = GraphicsX.setColourAlpha(curColBase, 80);
				colors[1] = curColBase;
				GraphicsX.gradVert(g, curH, curW, vertDiv, colors, false);
			}
		};
		sepPanel.setPreferredSize(new Dimension(3,3));
		sepPanel.setMinimumSize(new Dimension(3,3));
		sepPanel.setBackground(Color.white);

		return sepPanel;
	}
	public JComponent createGraphBackgroundPane(){
		JPanel timeBackgroundPane = new JPanel(new GridBagLayout()){
			// Does not call `super.paintComponent`, so the white-to-light-blue horizontal gradient
			// is the only fill behind the plot and the two labels.
			public void paintComponent(Graphics g){
				int width = this.getSize().width;
				int height = this.getSize().height;
				int[] division = {0,height};
	    		GraphicsX.gradHorz(g, height, width, division,
	    				new Color[] {
	    				Color.white,
	    				new Color(220, 220, 255),
	    				}, 
	    				false);    			
			}
		};
		JLabel leftLabel = new JLabel(ResourceStrings.getString("LivePingPlotView#3"));
		leftLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		leftLabel.setForeground(new Color(162,156,235));
		GraphicsX.gbAdd(timeBackgroundPane, leftLabel, 0,0, "x1a4l3");
		JLabel rightLabel = new JLabel(ResourceStrings.getString("LivePingPlotView#4"));
		rightLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		rightLabel.setForeground(new Color(162,156,235));
		GraphicsX.gbAdd(timeBackgroundPane, rightLabel, 0,1, "x1y1a1l3");
		return timeBackgroundPane;
	}

	/**
	 * Keeps the right edge fixed and scales the span by 0.5 or 2. A 10-minute window becomes 5
	 * minutes ending at the same time; a 1.5-minute window would become 45 s, which is raised to
	 * 60 s. It returns early while there is no summary data set or it has no time span.
	 */
	public void zoom(MouseEvent evt) {
		// meta click zooms out, any other click zooms in, never below MIN_WINDOW
		boolean zoomOut = evt.isMetaDown();
		DataSet summary = line.getDataSetSummary();
		if (summary == null) return;
		if (summary.getTimeSpan() == null) return;
		long[] interval = line.getVisibleTimeInterval();
		long span = (long)((zoomOut ? 2.0 : 0.5) * (interval[1] - interval[0]));
		long newSpan = span < MIN_WINDOW ? MIN_WINDOW : span;
		line.setVisibleTimeSpan(new long[] {interval[1] - newSpan, interval[1]});
	}

	/**
	 * Keeps the current window width and slides the window to end either at now (no set, or no
	 * time span) or 1000 ms after the set's last timestamp. With width 300,000 and last time
	 * 2,000,000, the window becomes [1,701,000, 2,001,000].
	 */
	public void updateTimeSpan(DataSet set) {
		long[] interval = line.getVisibleTimeInterval();
		long diff = interval[1] - interval[0];

		if (set == null) {
			long time = System.currentTimeMillis();
			line.setVisibleTimeSpan(new long[] {time - diff, time});
			return;
		}
		
		Value val[] = null;
		val = set.getTimeSpan();	
		if (val == null) {
			long time = System.currentTimeMillis();
			line.setVisibleTimeSpan(new long[] {time - diff, time});
		} else {
			long end = val[1].getLong();
			end += 1000;
			line.setVisibleTimeSpan(new long[]{end - diff, end});
		}
	}

	/**
	 * Percent units, a missing or empty set, or no indexes in the range give a fixed 0–100 axis.
	 * Otherwise the minimum stays 0 and the maximum is the largest value, within the range, of
	 * every field whose unit matches. It is then scaled by 1.05, so a peak of 200 gives a top of
	 * 210.
	 */
	public Value[] getScale(long low, long high, String unit, int field, DataSet set) {
		if (set == null || set.getDataLength() == 0 || "%".equals(unit))
			return new Value[]{new Value(0.0), new Value(100.0)};

		int[] interval = set.getIndexesForInterval(low, high);
		if (interval == null) return new Value[]{new Value(0.0), new Value(100.0)};
		
		String[] fields = set.getFields();
		Value min = new Value(0.0);
		Value max = null;
		for (int i = 0; i< fields.length; i++) {
			if (!set.getUnitAt(i).equals(unit))
				continue;
			Enumeration enumr = set.getEnum(i, interval[0], interval[1]);
			while (enumr.hasMoreElements()) {
				// Each element is an array whose first entry is the value; null values are
				// skipped.
				Object object[] = (Object[])enumr.nextElement();
				Value val = (Value)object[0];
				if (val != null && max == null) {
					max = val.doClone();
				} else if (val != null && val.greaterThan(max)) {
					max = val.doClone();
				}
			}
		}
		// When no field matched or all values were null the top falls back to 100, giving 105
		// after scaling.
		if (max == null) {
			max = new Value(100.0);
		}
		max.multiply(1.05);
		return new Value[]{min, max};
	}

	/**
	 * Paints only fields in percent units and returns false for any other unit. For each sample in
	 * range it draws a red vertical bar from the value down to the baseline `yScreen` and records
	 * a hit area for it. An empty index range still returns true with nothing drawn.
	 */
	public boolean paintMetric(Value max, Value min, long low, long high, int field, int xScreen, int yScreen, Vector hits, Graphics g, DataSet set, boolean compact) {
		if (!"%".equals(set.getUnitAt(field))) return false;
		int[] interval = set.getIndexesForInterval(low, high);
		if (interval == null)
			return true;
		Enumeration enumr = set.getEnum(field, interval[0], interval[1]);
		while (enumr.hasMoreElements()) {
			Object objs[] = (Object[])enumr.nextElement();
			Value val = (Value)objs[0];
			int index = ((Integer)objs[1]).intValue();
			Value time = set.getTimeAt(index);
			Value tmax = set.getMaxAt(field, index);
			Value tmin = set.getMinAt(field, index);
			int samples = set.getSamplesAt(field, index);
			
			if (val.equals(0)) continue;
			
			int y = line.getYPos(val, max, min, yScreen);
			int x = line.getXPos(time.getLong(), low, high, xScreen);
			
			g.setColor(Color.red);
			// The 4-pixel stroke is used only outside compact mode and is reset to 1 afterwards so
			// later drawing on `g` is not thickened.
			if (!compact) GraphicsX.setStrokeWidth(g, 4);
			g.drawLine(x, y, x, yScreen);
			if (!compact) GraphicsX.setStrokeWidth(g, 1);
			// Hit area is 4 pixels wide, centred on x, spanning from the bar's top to the
			// baseline.
			Rectangle r = new Rectangle(x - 2, y, 4, yScreen - y);

			line.addHitInfo(hits, field, r, x, y, samples, time, val, tmax, tmin, set);		
		}
		return true;
	}
	
	public Color getColourFor(int field) {
		// Every field gets the same blue regardless of index.
		return line.COLOUR_BLUE;
	}

	/**
	 * A panel that behaves as a button: `bIn` and `bPress` record hover and press for
	 * `paintComponent`, and a mouse release posts an action to the listeners.
	 */
	class ScrollButton extends JPanel {
		private Vector listeners = new Vector();
		boolean bIn = false;
		boolean bPress = false;
		
		ScrollButton(String title) {
			
			
			MouseListener ml = new MouseListener() {
				
				public void mouseClicked(MouseEvent evt) {
				}
				public void mouseEntered(MouseEvent evt) {
					bIn = true;
					repaint();
				}
				public void mouseExited(MouseEvent evt) {
					bIn = false;
					repaint();
				}
				
				public void mousePressed(MouseEvent evt) {
					bPress = true;
					repaint();
				}
				public void mouseReleased(MouseEvent evt) {
					fireAction();
					bPress = false;
					repaint();
				}
			};
			addMouseListener(ml);
			setLayout(new GridBagLayout());
			setTitle(title);
		}
		
		public void setTitle(String str){
			// Clears the previous label first so only one title label is ever shown.
			removeAll();
			JLabel label = new JLabel(str);
			label.setFont(new Font("Dialog", Font.BOLD, 10));
			label.setOpaque(false);
			label.setForeground(new Color(112, 106, 185));
			GraphicsX.gbAdd(this, label, 0, 0, "x1y1f3l5r5b2");
		}
		
		public void fireAction() {
			ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
			UiUtil.postAction(listeners, evt);
		}
		
		public void addActionListener(ActionListener l) {
			listeners.add(l);
		}

		
		/**
		 * Pressed and hover states use a four-stop gradient broken at three quarters of the
		 * height; the idle state uses two colours over the full height. Filling is clipped to a
		 * rounded rectangle with corner diameter h, then the old clip is restored before the
		 * outline is drawn.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			int w = getSize().width;
			int h = getSize().height;

			GraphicsX.setAntiAliasing(g, true);
			int[] vd = null;
			Color[] cols = null;
			vd = new int[]{0,h};
			if (bPress) {
				vd = new int[]{0,3*h/4,3*h/4+1,h};
				cols = new Color[] {
						new Color(0xfed364),
						new Color(0xfb8c3c),
						new Color(0xffac42),
						new Color(0xffbd69)};
			} else if (bIn) {
				vd = new int[]{0,3*h/4,3*h/4+1,h};
				cols = new Color[] {
						new Color(0xfee17a),
						new Color(0xffab3f),
						new Color(0xffbb6e),
						new Color(0xffbb6e)};
			} else {
				
				cols = new Color[] {
						new Color(0xafd2ff),
						new Color(0xe3efff)};
			}

			Shape c = g.getClip();
			g.setClip(new RoundRectangle2D.Double(0,0,w-1,h-1,h,h));
			GraphicsX.gradHorz(g, h, w, vd, cols, true);

			g.setClip(c);
			g.setColor(new Color(0x6593cf));
			g.setFont(new Font("Dialog", Font.BOLD, 14));
			g.drawRoundRect(0,0,w-1,h-1,h,h);
		}
	}

	/**
	 * A fixed 10×10 strip; pressing it toggles `showHide`. When showing, it invalidates that
	 * component and validates `validate` so the layout reflows.
	 */
	public class ShowHidePane extends JPanel implements MouseListener {
		Component validate = null;
		Component showHide = null;

		public ShowHidePane(Component showHide, Component validate) {
			super();
			this.showHide = showHide;
			this.validate = validate;
			addMouseListener(this);
		}
		
		public Dimension getPreferredSize() {
			return getMinimumSize();
		}
		public Dimension getMinimumSize() {
			return new Dimension(10,10);
		}
		
		private void showHide() {
			if (showHide.isVisible()) {
				showHide.setVisible(false);
			} else {
				showHide.setVisible(true);
				showHide.invalidate();
				validate.validate();
			}
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			GraphicsX.setAntiAliasing(g, true);
			g.setColor(new Color(0x7aa3e0));

			g.drawLine(0,0,0,this.getSize().height);
		}
		public void mouseClicked(MouseEvent evt) {}
		public void mouseEntered(MouseEvent evt) {
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		public void mouseExited(MouseEvent evt) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		public void mousePressed(MouseEvent evt) {
			showHide();
		}
		public void mouseReleased(MouseEvent evt) {}
	}

	public static class View extends AbstractTestView{
		private TestRunner test;	
		private LivePingPlotView view = new LivePingPlotView();
		public View(RouteTest des) {
			super(des);
		}
		
		/**
		 * Casts the runner to `PingPlotTest`, the only test class `ViewDescriptor` declares
		 * support for.
		 */
		public void _setTest(TestRunner test) {
			this.test = test;
			view.init((PingPlotTest)test);
		}
		
		public void testAction(String action, TestRunner test) { }
		public TestRunner getTest() { return test; }

		public JPanel getPanel() {
			return view;
		}
	}

	public static class ViewDescriptor extends RouteTest {
		/**
		 * Registers this view for `PingPlotTest` only, with `View` as the view class and
		 * `newInstance` as its factory.
		 */
		public Class[] getSupportedTests(){ return new Class[]{PingPlotTest.class};}
		public Class getTestView() {return View.class;}
		public boolean isEnabled() {return true;}
		public String getName() { return ResourceStrings.getString("LivePingPlotView#5"); }
		public String getImageFile() { return "viewtraceplot.png";}
		public AbstractTestView newInstance() {return new View(this);}
	}
}
