/*
 * Builds a ping-history chart panel around a LineGraph that draws a data set's values over time,
 * with a header strip of controls and a shaded plotting area. init passes the test's data set to
 * initLineGraph, which registers this object as the graph's time-span, colour, scale and
 * metric-painter callbacks and then lays out the graph's parts. During painting, getScale sizes
 * the value axis, paintMetric draws only the percentage metrics, as red vertical bars, and
 * updateTimeSpan picks the visible time window. The nested View and ViewDescriptor classes link
 * the panel to PingHistoryTest runners.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PingHistoryPlotView extends JPanel implements LineGraph.TimeSpanUpdate,LineGraph.MetricColourMap,LineGraph.ScaleMapper,LineGraph.MetricPainter
{
	LineGraph line;

	public PingHistoryPlotView()
	{
		setLayout(new GridBagLayout());
	}

	/**
	 * Must run before the panel shows anything, because the constructor only sets the layout; the
	 * LineGraph then fills the whole panel.
	 */
	public void init(PingHistoryTest test)
	{
		this.line=initLineGraph(test.getDataSet());
		GraphicsX.gbAdd(this,line,0,0,"x1y1f3");
	}

	private LineGraph initLineGraph(DataSet ds)
	{
		line=new LineGraph(ds);
		line.setTimeSpaneUpdater(this);
		line.setColourMapper(this);
		line.setScaleMapper(this);
		line.setMetricPainter(this);
		// Clears the LineGraph's own children so that its parts can be placed again inside the
		// header and graph panels built below.
		line.removeAll();

		// Header ControlPane
		JPanel graphHeader=new JPanel(new GridBagLayout());
		graphHeader.setBackground(Color.white);
		line.getScrollLiveCheckBox().setBackground(Color.white);
		GraphicsX.gbAdd(graphHeader,line.getConsolidationSliderPane(),0,0,"x1f1h2");

		JLabel l=new JLabel(ResourceStrings.getString("PingHistoryPlotView#1")+":");
		l.setFont(new Font("Dialog",Font.BOLD,12));
		l.setForeground(new Color(112,106,185));

		GraphicsX.gbAdd(graphHeader,line.getGraphPreview(),1,0,"");

		{
			final JPanel sep=new JPanel(new GridBagLayout());
			sep.setOpaque(false);

			final ScrollButton button=new ScrollButton(this,ResourceStrings.getString("PingHistoryPlotView#2"));
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Flips the visibility of the slider pane and the preview together, using the
					// slider pane as the reference state; title #2 goes with the panes shown and
					// #3 with them hidden, so the initial #2 title assumes they start visible.
					boolean b=line.getConsolidationSliderPane().isVisible();
					line.getConsolidationSliderPane().setVisible(!b);
					line.getGraphPreview().setVisible(!b);
					if(!b)
						button.setTitle(ResourceStrings.getString("PingHistoryPlotView#2"));
					else
						button.setTitle(ResourceStrings.getString("PingHistoryPlotView#3"));

					// Without revalidating, the header would keep the space of the hidden panes
					// until some other layout pass.
					line.validate();
				}
			});

			GraphicsX.gbAdd(sep,createSepPane(),0,0,"x1f1");
			GraphicsX.gbAdd(sep,button,1,0,"");

			GraphicsX.gbAdd(graphHeader,sep,0,1,"x1f1w2b2t2");
		}


		// Graph Panel
		JPanel graphPanel=new JPanel(new GridBagLayout());
		graphPanel.setBackground(Color.white);
		GraphicsX.gbAdd(graphPanel,line.getMsAxis(),0,0,"y1f2");
		GraphicsX.gbAdd(graphPanel,line.getGraph(),1,0,"x1y1f3");
		// The graph and the background pane share cell (1,0); the graph is added first, so Swing
		// paints it on top, and making it transparent lets the gradient and the labels show
		// through behind the plot.
		line.getGraph().setOpaque(false);
		GraphicsX.gbAdd(graphPanel,createGraphBackgroundPane(),1,0,"x1y1f3");
		GraphicsX.gbAdd(graphPanel,line.getLossAxis(),2,0,"y1f2");
		GraphicsX.gbAdd(graphPanel,line.getTimeAxis(),1,1,"f1");

		// add header & graph
		GraphicsX.gbAdd(line,graphHeader,0,0,	"x1f1l2r2");
		// The header sits in row 0 and the graph panel in row 2, leaving row 1 empty.
		GraphicsX.gbAdd(line,graphPanel,0,2,	"x1y1f3");

		line.setBackground(Color.white);

		line.update();
		line.setMiddleSummary();
		return line;
	}

	///////////////////////////////////////////////////////////////////////////
	public JComponent createSepPane()
	{
		// sep
		JPanel ret= new JPanel()
		{
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				// The gradient runs across the width, from the light tint at alpha 80 on the left
				// to the opaque tint on the right.
				int w=getSize().width;
				int h=getSize().height;			
				Color c=new Color(220,220,255);
				GraphicsX.gradVert(g,h,w,new int[]{0,w},new Color[]{GraphicsX.setColourAlpha(c,80),c},false);
			}
		};
		// At 3 by 3 pixels, this separator is only a thin rule beside the toggle button.
		ret.setPreferredSize(new Dimension(3,3));
		ret.setMinimumSize(new Dimension(3,3));
		ret.setBackground(Color.white);
		return ret;
	}


	// create graph background pane (with text)
	public JComponent createGraphBackgroundPane()
	{
			JPanel ret= new JPanel(new GridBagLayout())
	  {
			public void paintComponent(Graphics g)
			{
				// super.paintComponent is not called, so the gradient from white to the light tint
				// down the height is the only fill of the pane.
				int w=getSize().width;
				int h=getSize().height;
				GraphicsX.gradHorz(g,h,w,new int[]{0,h},new Color[]{Color.white,new Color(220,220,255)},false);
			}
		};


			JLabel text;
			text=new JLabel(ResourceStrings.getString("PingHistoryPlotView#4"));
			text.setFont(new Font("Dialog",Font.BOLD,11));
			text.setForeground(new Color(162,156,235));
			GraphicsX.gbAdd(ret,text,0,0,"x1a4l3");

			text=new JLabel(ResourceStrings.getString("PingHistoryPlotView#5"));
			text.setFont(new Font("Dialog",Font.BOLD,11));
			text.setForeground(new Color(162,156,235));
			GraphicsX.gbAdd(ret,text,0,1,"x1a4l3");

			text=new JLabel(ResourceStrings.getString("PingHistoryPlotView#6"));
			text.setFont(new Font("Dialog",Font.BOLD,11));
			text.setForeground(new Color(162,156,235));
			// Only the third label takes vertical weight, so it absorbs the spare height and the
			// first two stay stacked at the top.
			GraphicsX.gbAdd(ret,text,0,2,"x1y1a1l3");

			return ret;
	}


	public void updateTimeSpan(DataSet dataSet)
	{
		// width in minutes
		int span=5;

		if(dataSet==null)
		{
			long now=System.currentTimeMillis();
			line.setVisibleTimeSpan(new long[]{now-span*60*1000,now});
		}
		else
		{
			Value[] timeSpan=null;

			// use the data set's time range, falling back to the last minutes
			if((timeSpan=dataSet.getTimeSpan())==null)
			{
				long now=System.currentTimeMillis();
				line.setVisibleTimeSpan(new long[]{now-span*60*1000,now});
			}
			else
				line.setVisibleTimeSpan(new long[]{timeSpan[0].getLong(),timeSpan[1].getLong()});
		}
	}

	public Value[] getScale(long from,long to,String unit,int width,DataSet ds)
	{
		// Percentages always use a fixed 0 to 100 scale, as does any missing or empty data set.
		if(ds==null || ds.getDataLength()==0 || "%".equals(unit))
			return new Value[]{new Value(0.0),new Value(100.0)};

		String[] metricNames=ds.getFields();

		Value max=null;
		Value min=new Value(0.0);
		for(int m=0;m<metricNames.length;m++)
		{
			// only metrics with the requested unit
			if(ds.getUnitAt(m).equals(unit))
			{
				// keep the largest maximum
				Value max1=ds.getMetrics().getMax()[m];
				if(max1!=null && max==null)
					max=max1.doClone();
				else if(max1!=null  && max1.greaterThan(max))
					max=max1.doClone();
			}
		}

		if(max==null)
			max=new Value(100.0);

		// Adds 5% headroom above the largest value; a maximum of 200 gives an axis from 0 to 210.
		max.multiply(1.05);
		return new Value[]{min,max};
	}

	public boolean paintMetric(Value min,Value max,long from,long to,int f,int width,int height,Vector hitMap,Graphics gx,DataSet viewDS,boolean selected)
	{
		// only percentage metrics are painted here
		if(!"%".equals(viewDS.getUnitAt(f)))
			return false;

		int[] iStartEnd=viewDS.getIndexesForInterval(from,to);
		// A null index range means no samples fall inside the visible interval, so there is
		// nothing to draw, and true is returned.
		if(iStartEnd==null)
			return true;

		for(Enumeration e=viewDS.getEnum(f,iStartEnd[0],iStartEnd[1]);e.hasMoreElements();)
		{
			Object[] info=(Object[])e.nextElement();

			Value loss=(Value)info[0];
			final int iPos=((Integer)info[1]).intValue();

			Value time=viewDS.getTimeAt(iPos);
			Value loss_max=viewDS.getMaxAt(f,iPos);
			Value loss_min=viewDS.getMinAt(f,iPos);
			int nbSample=viewDS.getSamplesAt(f,iPos);
			// Samples with zero loss draw no bar and register no hit area.
			if(!loss.equals(0))
			{
				int h0=line.getYPos(loss,min,max,height);
				int x0=line.getXPos(time.getLong(),from,to,width);

				gx.setColor(Color.red);
				// Unselected metrics get a 4-pixel stroke that is reset to 1 afterwards; a
				// selected metric keeps the stroke already set on the Graphics.
				if(!selected)
					GraphicsX.setStrokeWidth(gx,4f);
				gx.drawLine(x0,h0,x0,height);
				if(!selected)
					GraphicsX.setStrokeWidth(gx,1f);

				// The hit area is 4 pixels wide, centred on the bar, and spans from the loss
				// height to the bottom edge.
				Rectangle r=new Rectangle(x0-2,h0,4,height-h0);
				line.addHitInfo(hitMap,f,r,x0,h0,nbSample,time,loss,loss_max,loss_min,viewDS);
			}

		}
		return true;
	}


	public Color getColourFor(int f)
	{
		// Every metric gets the same blue, whatever its index.
		return LineGraph.COLOUR_BLUE;
	}

	public static class View extends AbstractTestView
	{
		private TestRunner test;
		private PingHistoryPlotView view;

		public View(RouteTest descriptor)
		{
			super(descriptor);
			view=new PingHistoryPlotView();
		}

		public void _setTest(TestRunner test)
		{
			this.test=test;
			// The cast throws ClassCastException for any runner other than PingHistoryTest, the
			// only class the descriptor lists as supported.
			view.init((PingHistoryTest)test);
		}

		public void testAction(String cmd,TestRunner test)
		{
		}

		public TestRunner getTest()
		{
			return test;
		}

		/**
		 * The panel stays empty until _setTest has called init.
		 */
		public JPanel getPanel()
		{
			return view;
		}

	}

	public static class ViewDescriptor extends RouteTest
	{
		public Class[] getSupportedTests()
		{
			return new Class[]{PingHistoryTest.class};
		}

		public Class getTestView()
		{
			return View.class;
		}

		public boolean isEnabled()
		{
			return true;
		}
		
		public String getName()
		{
			return ResourceStrings.getString("PingHistoryPlotView#7");
		}

		public String getImageFile()
		{
			return "viewtraceplot.png";
		}

		public AbstractTestView newInstance()
		{
			return new View(this);
		}
	}
}
