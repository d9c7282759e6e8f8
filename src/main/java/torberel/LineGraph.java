package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LineGraph extends JPanel implements ActionListener
{
    public static final int SCALE_VERT_NORMALIZE =0,
            SCALE_VERT_LINEAR = 1;

	private final static String HIT_LINE = "LINE";
	private final static String HIT_POINT= "POINT";
	private final static String HIT_Y_SCALE = "YSCALE";

	private static final long	SEC=1000,
								MIN=SEC*60,
								HOUR=60*MIN,
								DAY=HOUR*24;

	public static final Color COLOUR_BLUE = new Color(21,66,139),
			      			  COLOUR_LIGHT_BLUE = new Color(122,163,224),
                              COLOUR_SERIOUSLY_LIGHT_BLUE = new Color(204,221,230),
                              COLOUR_YELLOW = new Color(255,255,192);

	private long MIN_WINDOW_TIME = SEC,
				 MAX_WINDOW_TIME = SEC * 60;

	private static Color[] m_c =
												{new Color(250,192,143), 
                                                new Color(146,205,220), 
                                                new Color(178,162,199),
                                                new Color(195,214,155),
                                                new Color(217,150,148), 
                                                new Color(149,179,215), 
                                                new Color(84,141,212), 
                                                new Color(147,137,83),
                                                Color.black, new Color(191,191,191), 
                                                Color.red, new Color(0,176,80), new Color(112,48,160),
                                                new Color(227,108,9)};

	private Object	m_dataLock = new Object();

    //What line has the mouse over it?
	int 			m_lineMouseOver = -1;

    private boolean m_bDrawPoints = true;

    private boolean m_bDrawMinMax =false;

    public Color cy = new Color(255,255,192,200);

    public Color cb = new Color(21,66,139);
    public Color cbLight = new Color(122,163,224);

	long 			m_tSmall = System.currentTimeMillis();
	long			m_tBig = System.currentTimeMillis() - MIN_WINDOW_TIME;

    //holds which metrics are shown at what offset, in what
    // compression.
	double[][] m_dScale = new double[0][0];

	private Vector m_hideMetrics = new Vector();

	PointInfo m_pointInfo=null;
	LineGraph$ControlPanel m_controlPanel ;

	//maps a metric to its colour
	private Hashtable m_colourMap = new Hashtable();


	//conatins the compression slider.
	private JPanel m_consolidatorPane = new JPanel(new GridBagLayout());

	LegendsPane m_legendsPane = new LegendsPane(this);
	Graph m_graph = new Graph(this);
	GraphPreview m_graphPreview = new GraphPreview(this);
	YAxis2 m_yaxis = new YAxis2(this, "ms", true);
	private YAxis2 m_yaxisLoss = new YAxis2(this, "%", false);

	XAxis m_xaxis = new XAxis(this);

	private MySlider m_slZoom = new MySlider(1, Boot.loadImage("sliderUp.gif"), Boot.loadImage("sliderDown.gif"));

	private UpdatingPane m_updatePane = new UpdatingPane(this);

	/**
	 * Updates the summary data that we are displaying using this slider.
	 */
	LineGraph$ConsolidationSlider m_consolidatorslider = new LineGraph$ConsolidationSlider(this);

	/**
	 * Contains the summary-data that this graph displays.
	 */
	DataSet m_summary = null;

	/**
	 * has a listener which listens for r->b changes, aka data-changes
	 */
	private DataSet m_parent = null;

	/**
	 * Used to update the displayed time-axis
	 */
	private TimeSpanUpdate m_timeUpdater = null;

	/**
	 * Used to find what colour what metric should have
	 */
	private MetricColourMap m_colourMapper = null;

	/**
	 * Used to find the high/low int values to display on the y-axis, one
	 * high/low set per metric
	 */
	ScaleMapper m_scaleMapper = null;

	/**
	 * Used to paint the metrics during our paint()
	 */
	MetricPainter m_metricPainter = null;

	/**
	 * Used to determine how much we should zoom in and out
	 */
	private ZoomHandler m_zoomHandler = null;

	public LineGraph(DataSet dataArray)
	{
		m_parent = dataArray;

		m_dScale = new double[2][];
		double[] a = {0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1};
        m_dScale[0] = a;
        // Row 1 is a separate copy, so adjustScale changes only it and row 0 keeps the even steps
        // 0, 0.1, ..., 1.
        m_dScale[1]= a.clone();

		//register to hear about changes to this.data.
		dataArray.addListener(this);

		m_controlPanel = new LineGraph$ControlPanel(this, this);

		setLayout(new GridBagLayout());

		m_slZoom.setMaximum(MAX_WINDOW_TIME);
		m_slZoom.setMinimum(MIN_WINDOW_TIME);

		initPanels();

		m_updatePane.setVisible(false);
		m_controlPanel.init();
	}

    public Graph getGraph()
    {
        return m_graph;
    }

    public GraphPreview getGraphPreview()
    {
        return m_graphPreview;
    }

    public YAxis2 getMsAxis()
    {
        return m_yaxis;
    }
    public XAxis getTimeAxis()
    {
        return m_xaxis;
    }

    public YAxis2 getLossAxis()
    {
        return m_yaxisLoss;
    }

    /**
     * Returns the visible time interval as {tSmall, tBig}.
     */
    public long[] getVisibleTimeInterval()
    {
        // A new array each call, so changing it does not move the window.
        return new long[]{m_tSmall, m_tBig};
    }

    /**
	 * Returns the pane that holds the consolidation slider.
	 */
	public JPanel getConsolidationSliderPane()
	{
		return m_consolidatorPane;
	}

	public JCheckBox getScrollLiveCheckBox() {
		return m_controlPanel.m_scrollLive;
	}

	public void setMiddleSummary()
	{
		m_consolidatorslider.setMiddle();
	}

    public DataSet getDataSetSummary()
    {
        return m_summary;
    }

    /**
     * Sets what conlour to draw what metric in.
     * @param colour interface which finds the colours to draw in.
     */
    public void setColourMapper(MetricColourMap colour)
	{
		m_colourMapper = colour;
	}

	/**
	 * Speficies who should determine what the sensativity of the zoom will be when
	 * we try zooming.
	 * @param zoom
	 */
	public void setZoomHandler(ZoomHandler zoom)
	{
		m_zoomHandler = zoom;
	}

	/**
	 * Specifies who should be responsible for updating the time axis.
	 * @param timeUpdate
	 */
	public void setTimeSpaneUpdater(TimeSpanUpdate timeUpdate)
	{
		m_timeUpdater = timeUpdate;
	}

	/**
	 * Who should find what values to display on the Y axis.
	 * @param scale
	 */
	public void setScaleMapper(ScaleMapper scale)
	{
		m_scaleMapper = scale;
	}

	/**
	 * Specifies who should be responisble for painting the metrics.
	 * @param metricPainter
	 */
	public void setMetricPainter(MetricPainter metricPainter)
	{
		m_metricPainter = metricPainter;
	}

	/**
	 * Specifies a new time-span to display on the grapj.
	 * @param tSpan
	 */
	public void setVisibleTimeSpan(long[] tSpan)
	{
		// Null or short arrays are ignored.
		if (tSpan == null || tSpan.length < 2)
			return;

		m_tSmall = tSpan[0];
		m_tBig = tSpan[1];
		
		repaint();
	}

    /**
     * Returns x in coordinate space 0...width
     * @param time
     * @param tSmall
     * @param tBig
     * @param width
     * @return
     */
    public int getXPos(long time, long tSmall, long tBig, int width)
    {
       	long tInterval = (tBig - tSmall);
		// An empty window cannot be scaled, so -1 is returned.
		if (tInterval == 0)
			return -1;
    
		double dInterval = time - tSmall;
		// Fraction of the window. Times outside [tSmall, tBig] give x below 0 or beyond width. For
		// example, time 1500 in 1000..3000 at width 200 gives 50.
		double dTime = dInterval / tInterval;
		return (int)(dTime * width);
    }

    /**
	 * Returns y in coordinate system 0 ... height.
	 * Inverts it, so the size equal to max-value returns 0.
	 * @param val
	 * @param minSize
	 * @param maxSize
	 * @param height
	 * @return
	 */
	public int getYPos(Value val, Value minSize, Value maxSize, int height)
	{
		double dVal = val.toDouble();
		double dMax = maxSize.toDouble();
		double dMin = minSize.toDouble();

		// Equal bounds put every value on the bottom edge.
		if (dMax - dMin == 0.0)
			return height;

		// Inverted so that larger values sit higher. For example, 25 in 0..100 at height 200 gives
		// 200 - 50 = 150.
		return height - (int)(((dVal - dMin) / (dMax - dMin)) * (height));
	}

    public void addHitInfo(Vector vHits, int metricIndex, Shape sHit, int xPos, int yPos, int nPointSize,
						   Value time,
						   Value val, Value val2, Value val3, DataSet data)
	{
		// The field name and xPos, yPos are passed twice to fill PointInfo's field, xHit and yHit.
		// val2 becomes max and val3 min, and a missing one becomes an empty string.
		vHits.add(new HitRegion(HIT_POINT, new PointInfo(data.getFields()[metricIndex],
                                                        data.getFields()[metricIndex],
                                                        new SimpleDateFormat("HH:mm:ss, d MMM yyyy").format(new Date(time.toLong())),
						 								m_summary.getUnitAt(metricIndex),
                                                        UiUtil.addThousandsSeparators(UiUtil.formatSignificant(data.formatValue(val, metricIndex), 4)),
                                                        (val2 == null ? "" : UiUtil.addThousandsSeparators(UiUtil.formatSignificant(data.formatValue(val2, metricIndex), 4))),
                                                        (val3 == null ? "" : UiUtil.addThousandsSeparators(UiUtil.formatSignificant(data.formatValue(val3, metricIndex), 4)))
                                                        , xPos, yPos, nPointSize//HOW WIDE AND HIGH THIS GRAPHIC SHOULD BE.
					   , 							metricIndex, xPos, yPos
                ), sHit));
	}

	private void initPanels() {
		JPanel panelTitle = new JPanel(new GridBagLayout());
		JPanel bottomPane = new JPanel(new GridBagLayout());
        		JPanel rightPane = new JPanel(new GridBagLayout());
        		JPanel centrePane = new JPanel(new GridBagLayout());
        		centrePane.setBackground(Color.white);
        		UiUtil.addComponent(centrePane, m_yaxis, 0, 0, "y1f3a6");
        		UiUtil.addComponent(centrePane, m_graph, 1, 0, "x1y1f3");
        		UiUtil.addComponent(centrePane, m_xaxis, 1, 1, "x1f1");   		
        		m_yaxisLoss.setMinMax(new Value[] {new Value(0), new Value(100)});
        		UiUtil.addComponent(centrePane, m_yaxisLoss, 2, 0, "y1f3a4");
        		centrePane.setBorder(BorderFactory.createLineBorder(COLOUR_LIGHT_BLUE));
        		UiUtil.addComponent(rightPane, centrePane, 1, 0, "x1y1f3t2b2r2l2");

	    m_consolidatorPane.setBackground(Color.white);
	    
		JLabel resLabel = new JLabel(ResourceStrings.getString("LineGraph#1"));
		resLabel.setBackground(Color.white);
		resLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		resLabel.setForeground(new Color(112, 106, 185));

		JLabel viewLabel2 = new JLabel(ResourceStrings.getString("LineGraph#2"));
		viewLabel2.setBackground(Color.white);
		viewLabel2.setFont(new Font("Dialog", Font.BOLD, 12));
		viewLabel2.setForeground(new Color(112, 106, 185));

	    GraphicsX.gbAdd(m_consolidatorPane, resLabel, 0, 0, "l2a4");

		GraphicsX.gbAdd(m_consolidatorPane, viewLabel2, 0, 1, "l2y1a1");
		GraphicsX.gbAdd(m_consolidatorPane, m_consolidatorslider, 1, 0, "h2x1f1");

		UiUtil.addComponent(bottomPane, m_consolidatorPane, 0, 0, "x1f1");

		UiUtil.addComponent(bottomPane, rightPane, 0, 1, "x1y1f3");
		
		
		JPanel rightTopPanel = new JPanel(new GridBagLayout());
		JPanel previewPane = new JPanel(new GridBagLayout());
		previewPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(COLOUR_LIGHT_BLUE), ResourceStrings.getString("LineGraph#3")));
		UiUtil.addComponent(previewPane, m_graphPreview, 0, 0, "x1y1f3");
		UiUtil.addComponent(rightTopPanel, previewPane, 0, 0, "x1f1");
		UiUtil.addComponent(rightTopPanel, m_controlPanel, 0, 1, "x1y1f3");
		
		UiUtil.addComponent(bottomPane, new ShowHidePane(this, rightTopPanel, this), 1, 0, "h2y1f2");
		
		UiUtil.addComponent(bottomPane, rightTopPanel, 2, 0, "h2y1f2");

		JFillLayeredPane layered = new JFillLayeredPane(this);

		layered.add(m_updatePane);
		layered.add(bottomPane);

		GraphicsX.gbAdd(this, layered, 0, 0, "x1y1f3");
	}

    /**
     * Returns the data set that this graph listens to.
     */
    public DataSet getDataSet()
	{
		return m_parent;
	}

	/**
	 * If the data that we are using is changed, use this method to notify us.
	 * @param set
	 */
	public void setDataSet(DataSet set)
	{
		m_parent = set;
		m_summary = set;
		repaint();
	}

	/**
	 * Listen to r-b changes
	 * @param e
	 */
	public void actionPerformed(ActionEvent e)
	{
		update();
	}

	/**
	 * Update everything in the grap after a change in the data has been written.
	 */
	public void update()
	{
		// Order matters: the allowed interval first, then the summary at the slider's level, then
		// the window taken from that summary.
		m_consolidatorslider.updateAllowedInterval();
		setSummary(m_consolidatorslider.getLongValue());
		updateTimeSpan(m_summary);
	}

	/**
	 * Updates the internal time bounds [tBig and tSmall], if needed, and repaints.
	 * @param data
	 */
	final void updateTimeSpan(DataSet data)
	{
		// When not scrolling live, the window is left where the user put it and only repainted.
		if (!m_controlPanel.m_scrollLive.isSelected() )
		{
			repaint();
			return;
		}

		// A set TimeSpanUpdate takes over setting the window completely.
		if (m_timeUpdater != null)
		{
			m_timeUpdater.updateTimeSpan(data);
			return;
		}
		
		if (data == null)
			return ;
		
		Value[] t = data.getTimeSpan();
		if (t == null)
			return ;
		
		m_summary = data;

		//Ok update the allowed interval accordingly
		long tInterval = t[1].getLong() - t[0].getLong();
		if (tInterval < MIN_WINDOW_TIME)
			tInterval = MIN_WINDOW_TIME;

		// The slider maximum is the whole span, at least MIN_WINDOW_TIME, and is set before the
		// window is capped.
		m_slZoom.setMaximum(tInterval);

		if (m_controlPanel.m_scrollLive.isSelected())
		{
			//Make sure the [m_tSmall;m_tBig] is allowed.
			if (tInterval > MAX_WINDOW_TIME)
				tInterval = MAX_WINDOW_TIME;

			// The window ends at the newest sample and is at most MAX_WINDOW_TIME long. For
			// example, a 90 s span gives a slider maximum of 90,000 and a window over the last 60
			// s.
			m_tBig = t[1].getLong();
			m_tSmall = m_tBig - tInterval;

			repaint();
		}
		else
			repaint();
	}

	public void update234()
	{
		Value[] v = getDataSet().getTimeSpan();
		DataSet summary= getDataSet();

		//may happen that we have a null-data set.
		if (v == null || summary == null)
		{
			// Without data, the window is the last MIN_WINDOW_TIME up to now.
			long t = System.currentTimeMillis();
			m_tBig = t;
			m_tSmall = t - MIN_WINDOW_TIME;
			return;
		}

		//data not finalized yet
		if (!summary.isDataFinalized())
		{
			long tSmall = v[0].getLong();
			long tBig = v[1].getLong();
			long tInterval = tBig - tSmall;

			//Ok update the allowed interval accordingly
			if (tInterval < MIN_WINDOW_TIME)
				m_slZoom.setMinimum(tInterval);
			else
				m_slZoom.setMinimum(MIN_WINDOW_TIME);

			m_slZoom.setMaximum(tInterval);

			//Make sure the [m_tSmall;m_tBig] is allowed.
			if (tInterval > MAX_WINDOW_TIME)
			{
				m_tBig = tBig;
				m_tSmall = tBig - MAX_WINDOW_TIME;
			}
			else
			{
				m_tBig = tBig;
				m_tSmall = tSmall;
			}

			m_summary = summary;

			repaint();
			return;
		}


		m_tSmall = v[0].getLong();
		m_tBig = v[1].getLong();

		long tInterval = m_tBig - m_tSmall;

		if (tInterval < MIN_WINDOW_TIME)
			m_slZoom.setMinimum(tInterval);

		m_slZoom.setMaximum(tInterval);
		
		m_summary = summary;

		repaint();
	}

	/**
	 * Internal function, maps a time from coordinate space [0...1]
	 * back to a millisec-time between tMin and tMax.
	 * @param dTime
	 * @param tMin
	 * @param tMax
	 * @return
	 */
	final long unNormalizeTime(double dTime, long tMin, long tMax)
	{
		// Inverse of normalizeTime. For example, 0.75 over 1000..3000 gives 2500.
		return (long)(dTime * (tMax - tMin) + tMin);
	}

	final double normalizeTime(long t)
	{
		Value[] v = m_summary.getTimeSpan();
		if (v == null)
			return 0;

		long[] tnull = new long[]{v[0].getLong(),v[1].getLong()};
		
		// A zero-length span is treated as 1 ms to avoid dividing by zero.
		double tSpan = tnull[1] - tnull[0];
		if (tSpan == 0)
				tSpan = 1;

		//Scale the sample t to [0..1] over the full time span.
		double d = ((double)t-tnull[0]) / tSpan;

		return d;
	}

	/**
	 * If show is off, don't count it in.
	 * This is used to display/hide a metric from the graph.
	 * @param metricIndex
	 * @param show
	 */
	public void setShowMetric(int metricIndex, boolean show)
	{
		// Returning when the state is unchanged also keeps the hidden list free of duplicates.
		if (showMetric(metricIndex) == show)
			return ;

		//Ok we should show it, so remove it from blacklist!
		if (show)
		{
			Enumeration e = m_hideMetrics.elements();
			while (e.hasMoreElements())
			{
				Integer i = (Integer)e.nextElement();
				if (i.intValue() == metricIndex)
				{
					// Returns right after the removal, so the enumeration is not continued over
					// the changed vector.
					m_hideMetrics.remove(i);

					repaint();
					m_legendsPane.update();
					return;
				}
			}
			return;
		}

		//We should not show it, so add it to blacklist.
		m_hideMetrics.add(new Integer(metricIndex));
		repaint();
		m_legendsPane.update();
	}

    /**
     * Finds out how much this interval can be extended
     * on either side.
     * @param data            the data that we should evaluate
     * @param i []          the index-small[0] and index-big[1] in the data
     *                      we're looking at.
     * @param metricIndex   the metric we're talking about
     *
     * @return   new start - and stop indexes for the i [] parameter.
     */
    final int[] extendInterval(DataSet data, int[] i, int metricIndex)
	{
		int removeBefore = data.getValidValueIndexNearestTo(metricIndex, i[0], false);
		int removeAfter = data.getValidValueIndexNearestTo(metricIndex, i[1], true);

		// -1 means no valid value was found on that side, so the given index is kept.
		if (removeBefore == -1)
			removeBefore = i[0];

		if (removeAfter == -1)
			removeAfter= i[1];

		return new int[]{removeBefore,removeAfter};
	}

	@Override
    public void paintComponent(Graphics g)
	{
		//update the graphics.
		super.paintComponent(g);

		// The first paint without a summary builds one from the data.
		if (m_summary == null)
			update();

	 }


     final void setColourFor(int metricIndex, Color colour)
	{
		m_colourMap.put(new Integer(metricIndex), colour);

		repaint();

		//if the legends pane lists the colour also, tell it to update.
		m_legendsPane.update();
	}

    final String getString(String id)
	{
		if ("colourtooltip".equals(id))
			return "Click to change color";
		else
		if ("minmode".equals(id))
			return "Mini-mode";
		else
		if ("maxmode".equals(id))
			return "Max-mode";
		else
		if ("legend".equals(id))
			return "Legend";
		else
		if ("showlegend".equals(id))
			return "Show legend";
		// Unknown ids are returned unchanged.
		return id;
	}

	/**
	 * Returns the colour that this metric will be drawn in,
	 * on the graph
	 * @param metricIndex
	 * @return
	 */
	final Color getColourFor(int metricIndex)
	{
		//model sets the colour.
		if (m_colourMapper != null)
			return m_colourMapper.getColourFor(metricIndex);

		//Do we have a service-set colour?
		Color c = (Color)m_colourMap.get(new Integer(metricIndex));
		if (c != null)
			return c;

		//Otherwise we use a fallback.
		return m_c[metricIndex % m_c.length];
	}

	/**
	 * Return false if the metric of this index shouldn't be shown.
	 * @param metricIndex
	 * @return
	 */
	final boolean showMetric(int metricIndex)
	{
		// No metric is shown while there is no summary.
		if (this.m_summary == null)
			return false;

		Enumeration e = this.m_hideMetrics.elements();
		for ( ;e.hasMoreElements() ; )
		{
			Integer i = (Integer)e.nextElement();
			if (i.intValue() == metricIndex)
				return false;
		}

		return true;
	}

	/**
	 * Reduces the amount of data-points that we are displaying by the parameter.
	 * @param level
	 */
	final void setSummary(long level)
	{
		// Level 0 means the raw data set is shown without consolidation.
		if (level == 0)
			m_summary = getDataSet();
		else
			m_summary = getDataSet().createSummary(level);
	}


	public void setHops(int hops)
	{
		if (m_summary == null)
			return;

		for (int i = 0; i < m_summary.getFields().length; i++) {
			// The first hops metrics are shown and the rest hidden. For example, hops = 3 with 5
			// fields shows 0, 1 and 2.
			setShowMetric(i, i<hops);

		}
		 m_controlPanel.validate();
	}

	/**
	 * Draw min/max indicators, or not?
	 * @param draw
	 */
	public void setDrawMinMax(boolean draw)
	{
		if (m_bDrawMinMax == draw)
			return ;

		m_bDrawMinMax= draw;

		repaint();
	}

	/**
	 * Sets the scroll-live option and schedules the follow-up on the event thread.
	 * @param show
	 */
	public void showOptions(boolean show)
	{
		m_controlPanel.m_scrollLive.setSelected(show);
		// The follow-up runs on the event thread after the current events.
		SwingUtilities.invokeLater(new LineGraphClosure(this, show));
	}

	/**
	 * Call this to update time-axis to show all available data.
	 */
	public void showAllData()
	{
		// The summary's span is preferred over the raw data set's span.
		Value[] span = m_summary != null ? m_summary.getTimeSpan() : getDataSet().getTimeSpan();

		if (span == null)
			return;

		m_tSmall = span[0].getLong();
		m_tBig = span[1].getLong();

		repaint();
	}

	/**
	 * Returns the name of this view.
	 * @return
	 */
	public String getViewName()
	{
		return "Graph";
	}

	/**
	 * Draw points, or not?
	 * @param draw
	 */
	public void setDrawPoints(boolean draw)
	{
		// The checkbox is set even when the value is unchanged, so it always matches.
		this.m_controlPanel.m_drawPoints.setSelected(draw);

		if (m_bDrawPoints == draw)
			return ;

		m_bDrawPoints= draw;

		repaint();
	}

	/**
	 * Specifies the users mouse-work on the graph
	 */
	final void zoom(MouseEvent e)
	{
		if (m_zoomHandler != null)
		{
			m_zoomHandler.zoom(e);
			return;
		}
		
		// Button 1 zooms in and button 3 zooms out; other buttons do nothing.
		if (e.getButton() == MouseEvent.BUTTON1)
			zoom(true, e.getX(), e.getY());
		else
		if (e.getButton() == MouseEvent.BUTTON3)
			zoom(false, e.getX(), e.getY());
	}

	/**
	 * For ease of reading, zoom in here and do the math with x in coordtate system 0...d.
	 * @param bIn
	 * @param x
	 * @param y
	 */
	private void zoom(boolean bIn, int x, int y)
	{
		double d = m_graph.getBounds().width;

		synchronized (m_dataLock) {
			if (bIn)
			{
				// The + 0.5 takes the centre of the clicked pixel, so that x = 0 maps to just
				// above 0 and the last pixel to just below 1.
				double dPos = ((double)x + 0.5) / d;

				double oldT2 = normalizeTime(m_tBig);
				double oldT1 = normalizeTime(m_tSmall);

				Value [] a = getDataSet().getTimeSpan();

				if (a == null)
					return;

				//How much the new time-interval will be (small = contracted, big = stretched).
				double length = (double)(a[1].getLong()-a[0].getLong()) / (m_tBig - m_tSmall);

				//Lets not zoom in if we have a zoom-value at or above the slider maximum
				if (length >= m_slZoom.getMaximum())
					return ;

				//We want to zoom in by the factor two, unless we're too close to the limit
				double second = 2;

				// The step is cut so that the factor after zooming, length * second, lands on the
				// slider maximum instead of passing it.
				if (length * 2 >= m_slZoom.getMaximum())
					second = m_slZoom.getMaximum() / length;

				///Now we form the new bigand small.
				//Calc a percentage between t00 & t2. This will be the mid-point.
				double dLen = oldT2-oldT1;

				//The mouse-x is the percentage.
				double newT1 = dLen * dPos + oldT1 - dPos*dLen/second;

				//How much track-length we want to zoom in, by default 2x.
				double newT2 = newT1 + dLen / second;

				// check if the new numbers are legal.
				if (newT2 > 1 || newT1 < 0)
				{
					if (newT2 > 1)
					{
						double modlen = newT2-newT1; //is positive
						newT2 = 1;
						newT1 = oldT2-modlen;
					}
					else  //<0
					{
						double modlen = newT2-newT1; //is positive
						// Shifts the window to start at 0 and keeps its length.
						newT1 = 0;
						newT2 = modlen;
					}
				}

				//translate to 'real' values.
				m_tBig = unNormalizeTime(newT2, a[0].getLong(),a[1].getLong());
				m_tSmall= unNormalizeTime(newT1,a[0].getLong(),a[1].getLong());

				//Update the slider
				m_slZoom.setValue(m_tBig - m_tSmall);

				repaint();
			}
			else
			{
				double dPos = ((double)x + 0.5) / d;

				double oldT2 = normalizeTime(m_tBig);
				double oldT1 = normalizeTime(m_tSmall);

				Value [] a = getDataSet().getTimeSpan();

				if (a == null)
					return;

				//Check here if we zoom out already max:
				if (m_tBig == a[1].getLong() && m_tSmall == a[0].getLong())
					return;

				//Ok somthing will be done, now zoom out:
				double second = 2;
				//Calc a percentage between t00 & t2. This will be the mid-point.
				double dLen = oldT2-oldT1;

				//The mouse-x is the percentage.
				double newT1 = dLen * dPos + oldT1 - dPos*dLen*second;

				//How much track-length we want to zoom out, by default 2x.
				double newT2 = newT1 + dLen * second;

				// check if the new numbers are legal.
				if (newT2-newT1 > 1)
				{
					//Wider than the full span: show everything.
					m_tBig = a[1].getLong();
					m_tSmall = a[0].getLong();

					//Sync with the slider:
					double dLength = (double)(a[1].getLong()-a[0].getLong()) / (m_tBig-m_tSmall);
					m_slZoom.setValue(dLength);
				}
				else
				if (!(newT2 > 1 || newT1 < 0))
				{
					//The new values should do.
					m_tBig = unNormalizeTime(newT2, a[0].getLong(),a[1].getLong());
					m_tSmall= unNormalizeTime(newT1,a[0].getLong(),a[1].getLong());

					//Sync with the slider:
					double dLength = (double)(a[1].getLong()-a[0].getLong()) / (m_tBig-m_tSmall);
					m_slZoom.setValue(dLength);
				}
				else
				if (newT2 > 1)
				{
					double modlen = newT2-newT1; //is positive
					newT2 = 1;
					newT1 = 1 - modlen;

					m_tBig = unNormalizeTime(newT2,a[0].getLong(),a[1].getLong());
					m_tSmall= unNormalizeTime(newT1,a[0].getLong(),a[1].getLong());

					//Sync with the slider:
					double dLength = (double)(a[1].getLong()-a[0].getLong()) / (m_tBig-m_tSmall);
					m_slZoom.setValue(dLength);
				}
				else
				if (newT1 < 0)
				{
					double modlen = newT2-newT1; //is positive
					newT1 = 0;
					newT2 = modlen;

					m_tBig = unNormalizeTime(newT2, a[0].getLong(),a[1].getLong());
					m_tSmall= unNormalizeTime(newT1,a[0].getLong(),a[1].getLong());

					//Sync with the slider:
					double dLength = (double)(a[1].getLong()-a[0].getLong()) / (m_tBig-m_tSmall);
					m_slZoom.setValue(dLength);
				}
				else
				{
					//Fallback: anchor the window at the start.
					double modlen = newT2-newT1;
					newT1 = 0;
					newT2 = modlen;

					m_tBig = unNormalizeTime(newT2,a[0].getLong(),a[1].getLong());
					m_tSmall= unNormalizeTime(newT1,a[0].getLong(),a[1].getLong());

					//Sync with the slider:
					double dLength = (double)(a[1].getLong()-a[0].getLong()) / (m_tBig-m_tSmall);
					m_slZoom.setValue(dLength);
				}

				repaint();
			}
		}
	}

    /**
	 * Changes how much data that will be seen in one part of the graph, or another.
	 * @param dY
	 * @param metricIndex
	 */
	final void adjustScale(double dY, int metricIndex)
	{
		//Work out the scaling values.
		double sFrom = m_dScale[1][metricIndex] ;
		double sTo = sFrom - dY;

		//Make sure we're not minyfing or maxying it.
		if (sTo < 0)
			sTo = 0;
		else
		if (sTo > 1)
			sTo = 1;
		
		//Calculate the interpolation problem:A+b(foundvalue-A),  A=fromB; b = toB; foundval=0.5A
		//Get A.
		double A = sFrom;

		//Get B
		double b = sTo;

		//Calculate above's solution for larger metrics.
		double foundLow = 1;
		for (int j = metricIndex + 1; j < m_dScale[1].length-1;j++)
		{
			double d = m_dScale[1][j];
			if (d == 1 || d == 0)
				continue;

			// Entries above metricIndex are mapped linearly from [A, 1] onto [b, 1], so their
			// order and the fixed top boundary stay the same. For example, A = 0.5 and dY = 0.1
			// give b = 0.4, and 0.7 becomes 0.2 / 0.5 * 0.6 + 0.4 = 0.64. The loop stops before
			// the last entry, and entries exactly 0 or 1 are left alone.
			m_dScale[1][j] = (d - A)/ (1-A) * (foundLow-b) + b;
		}


		//Set it to preffered level...
		m_dScale[1][metricIndex] = sTo;

		//Loop low-priority metrics so that they are still ok.
		double found0 = sTo;
		for (int j = 1; j < metricIndex;j++)
		{
			double d =m_dScale[1][j];
			if (d == 0 || d == 1)
				continue;

			// Entries below metricIndex are scaled by sTo / A, so they stay in the same proportion
			// under the moved boundary. For example, 0.3 with A = 0.5 and sTo = 0.4 becomes 0.24.
			// Index 0 is never touched.
			m_dScale[1][j] = d / A * found0;
		}
	}

	/**
	 * Lets the owner of the graph set the visible time span when the data changes.
	 */
	public interface TimeSpanUpdate
	{
		void updateTimeSpan(DataSet data);
	}

	/**
	 * Finds the {low, high} values a metric of the given unit is drawn between, for the time span shown.
	 */
	public interface ScaleMapper
	{
		Value[] getScale(long tSmall, long tBig, String unit, int metricIndex, DataSet data);
	}

	/**
	 * Paints a metric in place of the graph's line; returns false to leave the metric to the line.
	 * bCompact is set when painting into the preview.
	 */
	public interface MetricPainter
	{
		boolean paintMetric(Value min, Value max, long tSmall, long tBig, int metricIndex, int width, int height,
							Vector vHits, Graphics g, DataSet data, boolean bCompact);
	}

	/**
	 * Maps a metric to the colour it is drawn in.
	 */
	public interface MetricColourMap
	{
		Color getColourFor(int metricIndex);
	}

	/**
	 * Handles the clicks on the graph in place of the graph's own zoom.
	 */
	public interface ZoomHandler
	{
		void zoom(MouseEvent e);
	}

	/**
	 * What the graph shows about the data point under the mouse: the values as formatted text,
	 * where the point is drawn, and which metric (line) it belongs to.
	 */
	public static class PointInfo
	{
		public final String metric, time, units, val, max, min;
		public final int x, y, samples, line;

		/**
		 * field and the hit point (xHit, yHit) repeat metric and (x, y) at the callers.
		 */
		public PointInfo(String metric, String field, String time, String units, String val, String max, String min,
						 int x, int y, int samples, int line, int xHit, int yHit)
		{
			this.metric = metric;
			this.time = time;
			this.units = units;
			this.val = val;
			this.max = max;
			this.min = min;
			this.x = x;
			this.y = y;
			this.samples = samples;
			this.line = line;
		}
	}

	/**
	 * Lists the shown metrics with their colours.
	 */
	static class LegendsPane extends JPanel
	{
		final LineGraph graph;

		LegendsPane(LineGraph line)
		{
			super(new GridBagLayout());
			graph = line;
			setBackground(Color.white);
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(COLOUR_LIGHT_BLUE), line.getString("legend")));
		}

		/**
		 * Rebuilds the list after a metric was shown, hidden or given another colour.
		 */
		void update()
		{
			// The list is rebuilt from scratch each time.
			removeAll();
			DataSet data = graph.getDataSet();
			String[] fields = data == null ? null : data.getFields();
			int row = 0;
			// row counts only shown metrics, so the rows stay packed when some are hidden.
			for (int i = 0; fields != null && i < fields.length; i++)
			{
				if (!graph.showMetric(i))
					continue;
				JPanel swatch = new JPanel();
				swatch.setBackground(graph.getColourFor(i));
				swatch.setBorder(BorderFactory.createLineBorder(COLOUR_BLUE));
				swatch.setPreferredSize(new Dimension(10, 10));
				UiUtil.addComponent(this, swatch, 0, row, "l2r2");
				UiUtil.addComponent(this, new JLabel(fields[i]), 1, row++, "x1a4");
			}
			revalidate();
			repaint();
		}
	}

	/**
	 * The time axis under the graph: labelled ticks over the visible time span [m_tSmall, m_tBig].
	 */
	static class XAxis extends JPanel
	{
		private static final long[] STEPS = {SEC, 2 * SEC, 5 * SEC, 10 * SEC, 15 * SEC, 30 * SEC,
											MIN, 2 * MIN, 5 * MIN, 10 * MIN, 15 * MIN, 30 * MIN,
											HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR,
											DAY, 2 * DAY, 7 * DAY, 14 * DAY, 28 * DAY};
		private static final int TICK = 4;

		final LineGraph graph;
		private boolean m_bSmall = false;

		XAxis(LineGraph line)
		{
			graph = line;
			setBackground(Color.white);
			setFont(new Font("Dialog", Font.PLAIN, 11));
		}

		/**
		 * Small: a smaller font and less room under the labels, for the compact plots.
		 */
		void setSmall(boolean bSmall)
		{
			m_bSmall = bSmall;
			setFont(new Font("Dialog", Font.PLAIN, bSmall ? 9 : 11));
			revalidate();
			repaint();
		}

		@Override
		public Dimension getPreferredSize()
		{
			return new Dimension(10, TICK + getFontMetrics(getFont()).getHeight() + (m_bSmall ? 1 : 4));
		}

		@Override
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}

		final String getFormat(long step)
		{
			// Seconds are shown only for steps under a minute, the time of day for steps under a
			// day, and the date otherwise.
			return step < MIN ? "HH:mm:ss" : step < DAY ? "HH:mm" : "d MMM";
		}

		/**
		 * The smallest step whose labels fit side by side in width pixels of [tSmall, tBig]; 0 if nothing to show.
		 */
		final long getStep(FontMetrics fm, int width, long tSmall, long tBig)
		{
			if (tBig <= tSmall || width <= 0)
				return 0;
			for (int i = 0; i < STEPS.length; i++)
			{
				// The width is measured on tBig formatted with this step's pattern, plus a gap of
				// 12 px (6 px when small) between labels.
				int labelWidth = fm.stringWidth(new SimpleDateFormat(getFormat(STEPS[i])).format(new Date(tBig))) + (m_bSmall ? 6 : 12);
				// Number of labels (span / step) times the room each needs must fit in the width.
				// For example, a 60 s span, 300 px and 60 px labels fail for 1, 2, 5 and 10 s,
				// then pass at 15 s (4 * 60 = 240).
				if ((double)(tBig - tSmall) / STEPS[i] * labelWidth <= width)
					return STEPS[i];
			}
			// No step fits, so the largest one is used and the labels may overlap.
			return STEPS[STEPS.length - 1];
		}

		/**
		 * The tick times in [tSmall, tBig]: whole multiples of step in local time.
		 */
		final long[] getTicks(long step, long tSmall, long tBig)
		{
			long offset = TimeZone.getDefault().getOffset(tSmall);
			// Rounds tSmall up to a whole multiple of step, counted in local time. For example,
			// step = 10 s, offset 0 and tSmall = 12,345 ms give first = 20,000 ms. The offset is
			// taken at tSmall only.
			long first = ((tSmall + offset + step - 1) / step) * step - offset;
			// No ticks when the first multiple already lies past tBig. Otherwise, one tick for
			// each whole step up to and including tBig.
			int n = first > tBig ? 0 : (int)((tBig - first) / step) + 1;
			long[] ticks = new long[n];
			for (int i = 0; i < n; i++)
				ticks[i] = first + i * step;
			return ticks;
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			GraphicsX.setAntiAliasing(g, true);
			long tSmall = graph.m_tSmall;
			long tBig = graph.m_tBig;
			int w = getSize().width;
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			g.setColor(COLOUR_LIGHT_BLUE);
			g.drawLine(0, 0, w, 0);

			long step = getStep(fm, w, tSmall, tBig);
			// No room or an empty window leaves only the baseline.
			if (step == 0)
				return;
			SimpleDateFormat format = new SimpleDateFormat(getFormat(step));
			long[] ticks = getTicks(step, tSmall, tBig);
			for (int i = 0; i < ticks.length; i++)
			{
				int x = graph.getXPos(ticks[i], tSmall, tBig, w);
				g.setColor(COLOUR_LIGHT_BLUE);
				g.drawLine(x, 0, x, TICK);

				String s = format.format(new Date(ticks[i]));
				// The label is centred on its tick and clamped so that it stays within the axis
				// width.
				int xs = Math.max(0, Math.min(w - fm.stringWidth(s), x - fm.stringWidth(s) / 2));
				g.setColor(COLOUR_BLUE);
				g.drawString(s, xs, TICK + fm.getAscent());
			}
		}
	}

	/**
	 * A value axis beside the graph for the metrics of one unit, scaled by setMinMax to the
	 * {low, high} values the graph draws them between. bLeft: stands left of the graph.
	 */
	static class YAxis2 extends JPanel
	{
		private static final int TICK = 4;

		/**
		 * Graph draws its lines this many pixels inside the top and bottom edges.
		 */
		private static final int PAD = 3;

		final LineGraph graph;
		final String m_sUnit;
		private final boolean m_bLeft;
		Value m_min = null;
		Value m_max = null;

		YAxis2(LineGraph line, String unit, boolean bLeft)
		{
			graph = line;
			m_sUnit = unit;
			m_bLeft = bLeft;
			setBackground(Color.white);
			setFont(new Font("Dialog", Font.PLAIN, 11));
		}

		/**
		 * Sets the {low, high} values of the scale; ignored if incomplete.
		 */
		public void setMinMax(Value[] v)
		{
			if (v == null || v.length < 2 || v[0] == null || v[1] == null)
				return;
			// Unchanged bounds are ignored. m_min and m_max are always set together, so m_max is
			// non-null here.
			if (m_min != null && m_min.toDouble() == v[0].toDouble() && m_max.toDouble() == v[1].toDouble())
				return;
			// The previous width is kept so that a relayout happens only when the new labels
			// change the axis width; otherwise a repaint is enough.
			int wOld = getPreferredSize().width;
			m_min = v[0].doClone();
			m_max = v[1].doClone();
			if (getPreferredSize().width != wOld)
				revalidate();
			repaint();
		}

		/**
		 * The values of the labelled ticks: multiples of a 1, 2 or 5 step with two label heights between them.
		 */
		final double[] getTicks(int height, FontMetrics fm)
		{
			if (m_min == null)
				return new double[0];
			double dMin = m_min.toDouble();
			double dMax = m_max.toDouble();
			// An empty or inverted range gets a single tick at the minimum.
			if (dMax <= dMin)
				return new double[]{dMin};

			// n is the number of intervals that fit with two label heights each. For example,
			// height 206, PAD 3 and a 10 px font give 200 / 20 = 10.
			int n = Math.max(1, (height - 2 * PAD) / (2 * fm.getHeight()));
			double raw = (dMax - dMin) / n;
			double mag = Math.pow(10, Math.floor(Math.log10(raw)));
			double norm = raw / mag;
			// Rounds the raw step up to 1, 2, 5 or 10 times a power of ten. For example, a range
			// of 0..37 with n = 10 gives raw 3.7 and step 5, so the ticks are 0, 5, ..., 35.
			double step = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * mag;

			// The 1e-9 tolerance keeps a tick that falls exactly on min or max in spite of
			// floating-point error.
			long kFirst = (long)Math.ceil(dMin / step - 1e-9);
			long kLast = (long)Math.floor(dMax / step + 1e-9);
			double[] ticks = new double[(int)Math.max(0, kLast - kFirst + 1)];
			for (int i = 0; i < ticks.length; i++)
				ticks[i] = (kFirst + i) * step;
			return ticks;
		}

		final String getLabel(double d, double step)
		{
			// Decimals are just enough to show the step. For example, 0.2 needs 1 and 0.05 needs
			// 2. The 1e-9 keeps an exact power of ten such as 0.1 from getting an extra digit.
			int decimals = step >= 1 ? 0 : (int)Math.ceil(-Math.log10(step) - 1e-9);
			NumberFormat format = NumberFormat.getNumberInstance();
			format.setMinimumFractionDigits(decimals);
			format.setMaximumFractionDigits(decimals);
			return format.format(d);
		}

		@Override
		public Dimension getPreferredSize()
		{
			FontMetrics fm = getFontMetrics(getFont());
			int w = Math.max(fm.stringWidth("000"), getFontMetrics(getFont().deriveFont(Font.BOLD)).stringWidth(m_sUnit));
			// Before the axis has a size, the ticks are sized for a height of 200 px.
			double[] ticks = getTicks(getSize().height > 0 ? getSize().height : 200, fm);
			for (int i = 0; i < ticks.length; i++)
				w = Math.max(w, fm.stringWidth(getLabel(ticks[i], ticks.length > 1 ? ticks[1] - ticks[0] : 1)));
			return new Dimension(w + TICK + 6, 20);
		}

		@Override
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			GraphicsX.setAntiAliasing(g, true);
			int w = getSize().width;
			int h = getSize().height;
			int xAxis = m_bLeft ? w - 1 : 0;
			g.setColor(COLOUR_LIGHT_BLUE);
			g.drawLine(xAxis, 0, xAxis, h);

			//the labels take the colour of the hovered line when it is one of this unit.
			Color c = COLOUR_BLUE;
			DataSet data = graph.m_summary;
			int over = graph.m_lineMouseOver;
			// The labels take the hovered line's colour only when that metric's unit is this
			// axis's unit.
			if (data != null && over >= 0 && over < data.getFields().length && m_sUnit.equals(data.getUnitAt(over)))
				c = graph.getColourFor(over);

			Font fBold = getFont().deriveFont(Font.BOLD);
			g.setFont(fBold);
			g.setColor(c);
			FontMetrics fmBold = g.getFontMetrics();
			g.drawString(m_sUnit, m_bLeft ? w - 2 - TICK - fmBold.stringWidth(m_sUnit) : TICK + 2, fmBold.getAscent());

			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			double[] ticks = getTicks(h, fm);
			for (int i = 0; i < ticks.length; i++)
			{
				// Ticks are placed within h - 2 * PAD and shifted down by PAD, matching the
				// graph's inset lines.
				int y = PAD + graph.getYPos(new Value(ticks[i]), m_min, m_max, h - 2 * PAD);
				g.setColor(COLOUR_LIGHT_BLUE);
				g.drawLine(m_bLeft ? w - 1 - TICK : 0, y, m_bLeft ? w - 1 : TICK, y);

				//keep the label inside and clear of the unit caption.
				int ys = Math.min(h - fm.getDescent(), y + fm.getAscent() / 2);
				// Skips a label whose top would run into the unit caption drawn at the top.
				if (ys - fm.getAscent() < fmBold.getHeight())
					continue;
				String s = getLabel(ticks[i], ticks.length > 1 ? ticks[1] - ticks[0] : 1);
				g.setColor(c);
				g.drawString(s, m_bLeft ? w - 2 - TICK - fm.stringWidth(s) : TICK + 2, ys);
			}
		}
	}

	/**
	 * Covers the graph while it is busy: lightens it, says so, and keeps the clicks off it.
	 */
	static class UpdatingPane extends JPanel
	{
		final LineGraph graph;

		UpdatingPane(LineGraph line)
		{
			super(new GridBagLayout());
			graph = line;
			setOpaque(false);
			JLabel label = new JLabel("Updating...");
			label.setFont(new Font("Dialog", Font.BOLD, 14));
			label.setForeground(COLOUR_BLUE);
			UiUtil.addComponent(this, label, 0, 0, "");
			// The empty listener makes this pane the target of mouse events over its area, so they
			// do not reach the graph beneath.
			addMouseListener(new MouseAdapter() {});
		}

		@Override
		public void paintComponent(Graphics g)
		{
			// Translucent white is painted first so the label, drawn by super, stays on top. The
			// pane is not opaque, so super does not fill over it.
			g.setColor(new Color(255, 255, 255, 160));
			g.fillRect(0, 0, getSize().width, getSize().height);
			super.paintComponent(g);
		}
	}

	/**
	 * A layered pane whose children all fill it; the first added lies on top.
	 */
	static class JFillLayeredPane extends JLayeredPane
	{
		final LineGraph graph;

		JFillLayeredPane(LineGraph line)
		{
			graph = line;
		}

		@Override
		public void doLayout()
		{
			Component[] c = getComponents();
			// Every child gets the whole area, so the covering pane and the graph overlap exactly.
			for (int i = 0; i < c.length; i++)
				c[i].setBounds(0, 0, getSize().width, getSize().height);
		}

		@Override
		public Dimension getPreferredSize()
		{
			return getFillSize(false);
		}

		@Override
		public Dimension getMinimumSize()
		{
			return getFillSize(true);
		}

		private Dimension getFillSize(boolean bMinimum)
		{
			Dimension d = new Dimension(0, 0);
			Component[] c = getComponents();
			for (int i = 0; i < c.length; i++)
			{
				// Hidden children, such as the updating pane, do not count toward the size.
				if (!c[i].isVisible())
					continue;
				Dimension dc = bMinimum ? c[i].getMinimumSize() : c[i].getPreferredSize();
				d.width = Math.max(d.width, dc.width);
				d.height = Math.max(d.height, dc.height);
			}
			return d;
		}
	}

	/**
	 * A thin bar; clicking it shows or hides the showHide component, and re-lays out validate.
	 */
	static class ShowHidePane extends JPanel implements MouseListener
	{
		final LineGraph graph;
		Component validate = null;
		Component showHide = null;

		ShowHidePane(LineGraph line, Component showHide, Component validate)
		{
			super();
			graph = line;
			this.showHide = showHide;
			this.validate = validate;
			addMouseListener(this);
		}

		@Override
		public Dimension getPreferredSize()
		{
			return getMinimumSize();
		}

		@Override
		public Dimension getMinimumSize()
		{
			return new Dimension(10, 10);
		}

		private void showHide()
		{
			if (showHide.isVisible())
			{
				showHide.setVisible(false);
			}
			else
			{
				// Showing needs the shown component invalidated and the given container validated,
				// so the layout gives its space back.
				showHide.setVisible(true);
				showHide.invalidate();
				validate.validate();
			}
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			GraphicsX.setAntiAliasing(g, true);
			g.setColor(COLOUR_LIGHT_BLUE);
			g.drawLine(0, 0, 0, getSize().height);
		}

		public void mouseClicked(MouseEvent e) {}

		public void mouseEntered(MouseEvent e)
		{
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}

		public void mouseExited(MouseEvent e)
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		/**
		 * Toggles on press rather than on click.
		 */
		public void mousePressed(MouseEvent e)
		{
			showHide();
		}

		public void mouseReleased(MouseEvent e) {}
	}
}
