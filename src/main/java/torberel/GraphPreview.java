package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Class that draws the quick preview of ALL the graphed data used for scrolling quickly
 */
public class GraphPreview extends JPanel implements MouseListener,MouseMotionListener
{
	private HitRegions hits = new HitRegions();
	private Point ptClick = null;

	final LineGraph lineGraph;

	/**
	 * Creates the preview for the given line graph
	 */
	public GraphPreview(LineGraph l)
	{
		super();
		lineGraph = l;
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}
	public Dimension getMinimumSize()
	{
		// Fixed size: the preferred size is the same as the minimum, 140x60.
		return new Dimension(140, 60);
	}
	private boolean shouldPaint()
	{
		if(lineGraph.getDataSet() == null)
			return false;
		if(lineGraph.getDataSet().getFields() == null)
			return false;
		return true;
	}
	/**
	 * Paint the graph preview
	 */
	public void paintComponent(Graphics g)
	{
		// always clear the preview image first
		super.paintComponent(g);
		if(!shouldPaint())
			return;
		GraphicsX.setAntiAliasing(g, true);

		DataSet ds = lineGraph.m_summary;
		Value vTimeSpan[] = (Value[])null;
		if(ds == null)
			return;
		vTimeSpan = ds.getTimeSpan();
		if(vTimeSpan == null)
			return;
		long tSmall = vTimeSpan[0].getLong();	// the time interval - smaller time
		long tBig = vTimeSpan[1].getLong();	// the time interval - larger time
		// Measured before widening, so only the data's own span decides whether there is anything
		// to draw. Zero means a single timestamp.
		long nDataTime = tBig - tSmall;
		// Widen the drawn range to include the current view, so the selection rectangle stays on
		// screen even when the view extends past the data.
		if(tSmall > lineGraph.m_tSmall)
			tSmall = lineGraph.m_tSmall;
		if(tBig < lineGraph.m_tBig)
			tBig = lineGraph.m_tBig;
		int iWidth = getSize().width;
		int iHeight = getSize().height;
		if(nDataTime <= 0)
			return;
		double nSmal = lineGraph.normalizeTime(lineGraph.m_tSmall);	// normalize to value between zero and one
		double nBig = lineGraph.normalizeTime(lineGraph.m_tBig);		// normalize to value between zero and one
		// this vector collects the hit regions of the painted metrics
		Vector vHits = new Vector();
		for(int i = 0; i < lineGraph.getDataSet().getFields().length; i ++)
		{
			paintMetric(tSmall, tBig, i, vHits, g);
		}
		g.setColor(Color.black);
		GraphicsX.setStrokeWidth(g, 2.0f);
		// draw the bounding rectangle (what's selected)
		int iWidthMov = (int)((nBig - nSmal) * iWidth);
		// Clamped to the left edge, and the width is trimmed to the right edge so the outline
		// stays visible.
		int iX = (int)(nSmal * iWidth);
		if(iX < 0)
			iX = 0;
		if(iWidthMov > (iWidth - iX))
			iWidthMov = iWidth - iX;
		g.drawRect(iX, 0, iWidthMov, iHeight - 2);
		hits.clear();
		// add the ability to move the bounds over the entire range
		hits.add(new HitRegion("mov", null, new Rectangle((int)(nSmal * iWidth), 0, (int)((nBig - nSmal) * iWidth), iHeight - 1)));
	}
	/**
	 * Paint data points into the graphics area g
	 * @param startTime start time of the span to paint in
	 * @param endTime end time of the span to paint in
	 * @param iMetric the field id of the metric to paint
	 * @param vHits the vector to add any hits added here
	 * @param g - the graphics area to paint into
	 */
	private void paintMetric(long startTime, long endTime, int iMetric, Vector vHits, java.awt.Graphics g)
	{
		if(!lineGraph.showMetric(iMetric))
			return;
		g.setColor(lineGraph.getColourFor(iMetric));
		DataSet ds = lineGraph.m_summary;
		int iRange[] = ds.getIndexesForInterval(startTime, endTime);
		if(iRange == null)
			return;
		// we're painting the range startTime to endTime - the range for this resolution
		// because there's data bits on each side of our range, scan them to
		// see if they're within the range.
		iRange = lineGraph.extendInterval(ds, iRange, iMetric);
		// now get the data interval encompassing the time range. this is going to
		// involve interpreting consolidated data bits to scale. we have to figure
		// out the min/max during this time range, and iterate over all the data to
		// draw them
		java.util.Enumeration vals = ds.getEnum(iMetric,  iRange[0], iRange[1]);

		Value vSmallest = null, vBiggest = null;
		if(lineGraph.m_scaleMapper != null)
		{
			Value v[] = lineGraph.m_scaleMapper.getScale(startTime, endTime, ds.getUnitAt(iMetric), iMetric, ds);
			vSmallest = v[0];
			vBiggest = v[1];
		}
		else
		if(lineGraph.m_controlPanel.m_scaleToView.isSelected())
		{
			// we have to iterate over all the points to find the smallest, largest
			if(lineGraph.m_controlPanel.m_drawUnitSameScale.isSelected() && !"".equals(ds.getUnitAt(iMetric)))
			{
				// we're supposed to scale so that all units of the same type
				// have the same "y" scale
				// first, we have to iterate over all the metrics of this same unit
				// type
				String sUnit = ds.getUnitAt(iMetric);
				for(int i = 0; i < ds.getFields().length; i ++)
				{
					if(!lineGraph.showMetric(i))
						continue;
					if(!sUnit.equals(ds.getUnitAt(i)))
						continue;
					Enumeration v = ds.getEnum(i, iRange[0], iRange[1]);
					while(v.hasMoreElements())
					{
						Object o[] = (Object[])v.nextElement();
						Value nVal = (Value)o[0]; 
						if(vSmallest == null && vBiggest == null)
						{
							// first value
							vSmallest = vBiggest = nVal;
							continue;
						}
						else
						if(nVal.greaterThan(vBiggest))
							vBiggest = nVal;
						else
						if(nVal.lessThan(vSmallest))
							vSmallest = nVal;
					}
				}
			}
			else
			{
				while(vals.hasMoreElements())
				{
					Object o[] = (Object[])vals.nextElement();
					Value nVal = (Value)o[0]; 
					if(vSmallest == null && vBiggest == null)
					{
						// first value
						vSmallest = vBiggest = nVal;
						continue;
					}
					else
					if(nVal.greaterThan(vBiggest))
						vBiggest = nVal;
					else
					if(nVal.lessThan(vSmallest))
						vSmallest = nVal;
				}
			}
		}
		else
		{
			// default behaviour is to scale from zero to maximum value for this 
			// metric
			if(lineGraph.m_controlPanel.m_drawUnitSameScale.isSelected() && !"".equals(ds.getUnitAt(iMetric)))
			{
				// we're supposed to scale so that all units of the same type
				// have the same "y" scale
				// first, we have to iterate over all the metrics of this same unit
				// type
				String sUnit = ds.getUnitAt(iMetric);
				for(int i = 0; i < ds.getFields().length; i ++)
				{
					if(!lineGraph.showMetric(i))
						continue;
					if(!sUnit.equals(ds.getUnitAt(i)))
						continue;
					// this is the same unit type, so use the data set's max
					// value for it
					Value nVal = ds.getMetrics().getMax()[i];
					if(nVal == null)
						continue;
					if(vBiggest == null)
						vBiggest = nVal;
					else
					if(nVal.greaterThan(vBiggest))
						vBiggest = nVal;
				}
			}
			else
				vBiggest = ds.getMetrics().getMax()[iMetric]; // get the max value for this metric
			vSmallest = new Value(0.0);
		}
		int ysize = getSize().height;
		int width = getSize().width;
		// true marks the preview. The preview adds no hit regions of its own and draws no points
		// or thick lines.
		if(lineGraph.m_metricPainter != null && lineGraph.m_metricPainter.paintMetric(vSmallest, vBiggest, startTime, endTime, iMetric, width, ysize, vHits, g, ds, true))
			// the metric painter handled it, so we can bail out here
			return;
		vals = ds.getEnum(iMetric,  iRange[0], iRange[1]);
		Vector vPoints = new Vector();
		int ptsize = 3;
		while(vals.hasMoreElements())
		{
			Object o[] = (Object[])vals.nextElement();
			Value nVal = (Value)o[0]; ; // average value
			int iTime = ((Integer)o[1]).intValue(); 
			Value nTime = ds.getTimeAt(iTime);
			int xpos = getPos(nTime.getLong(), startTime, endTime, width);
			int ypos = getPos(nVal, vSmallest, vBiggest, ysize - (2 * ptsize)) + ptsize;
			vPoints.add(new java.awt.Point(xpos, ypos));
		}
		int xpt[] = new int[vPoints.size()];
		int ypt[] = new int[vPoints.size()];
		for(int i = 0; i < xpt.length; i ++)
		{
			java.awt.Point pt = (java.awt.Point)vPoints.elementAt(i);
			xpt[i] = pt.x;
			ypt[i] = pt.y;
		}
		g.drawPolyline(xpt, ypt, xpt.length);
	}
	private int getPos(long nPt, long nMin, long nMax, int iMax)
	{
		if(nMax - nMin == 0)
			return -1;
		return (int)(((double)(nPt - nMin) / (nMax - nMin)) * iMax);
	}
	private int getPos(Value nPt, Value nMin, Value nMax, int iMax)
	{
		double x = nPt.toDouble();
		double min = nMin.toDouble();
		double max = nMax.toDouble();
		if(max - min == 0)
			return iMax;
		return iMax - (int)(((x - min) / (max - min)) * iMax);
	}
	public void mouseClicked(MouseEvent e)
	{
	}
	public void mouseEntered(MouseEvent e)
	{
		if(hits.findFirst(e.getPoint(), "mov") != null)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
		else
			setCursor(Cursor.getDefaultCursor());
	}
	public void mouseExited(MouseEvent e)
	{
	}
	public void mousePressed(MouseEvent e)
	{
		// A press anywhere in the preview starts a drag, not only inside the selection.
		ptClick = e.getPoint();
	}
	public void mouseReleased(MouseEvent e)
	{
		ptClick = null;
	}
	public void mouseDragged(MouseEvent e)
	{
		if(ptClick == null)
			return;
		// mouse is being clicked AND we've moved some distance
		if(Math.abs(e.getPoint().x - ptClick.x) < 3)
			// haven't moved far enough to matter
			return;
		Value nRange[] = lineGraph.getDataSet().getTimeSpan();
		if(nRange == null)
			return;
		int iXSize = getSize().width;
		// Negated so that dragging right moves the selection to later times, the opposite of
		// dragging the main graph.
		int xMove = (e.getPoint().x - ptClick.x) * -1;
		long nMin = lineGraph.m_tSmall;
		long nMax = lineGraph.m_tBig;	// currently viewable time selection
		// One pixel stands for the whole data span divided by the width. Example: 1000 over 200 px
		// is 5 per pixel, so a 10 px drag shifts the view by 50.
		double nMoveTime = (double)xMove * ((double)(nRange[1].getLong() - nRange[0].getLong()) / (double)iXSize);
		long nSize = nMax - nMin;
		long newMin = (long)(nMin - nMoveTime);
		long xNewMax = (long)(nMax - nMoveTime);
		// On hitting either end of the data the view is pinned there with its length nSize kept,
		// instead of the move being refused.
		if(newMin < nRange[0].getLong())
		{
			newMin = nRange[0].getLong();
			xNewMax = newMin + nSize;
		}
		else
		if(xNewMax > nRange[1].getLong())
		{
			xNewMax = nRange[1].getLong();
			newMin = xNewMax - nSize;
		}
		lineGraph.m_tBig = xNewMax;
		lineGraph.m_tSmall = newMin;
		repaint();
		// just repaint window - no need to regenerate image here
		lineGraph.m_graph.repaint();
		lineGraph.m_xaxis.repaint();
		ptClick = e.getPoint();
	}
	// mouse action
	public void mouseMoved(MouseEvent e)
	{
		HitRegion r = null;
		if((r = hits.findFirst(e.getPoint(), "mov")) != null)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			// we're over where we can drag to move
			return;
		}
		setCursor(Cursor.getDefaultCursor());
	}
}
