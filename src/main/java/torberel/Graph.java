package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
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
 * This is the large area in the UI that actually shows the graphs.
 */
public class Graph extends JPanel implements MouseListener,MouseMotionListener
{
	/**
	 * Regions found under the mouse; rebuilt on every paint, so they always match what was last
	 * drawn.
	 */
	private HitRegions hits = new HitRegions();
	private Point ptClick = null;
	private boolean bAllowDrag = true;

	final LineGraph lineGraph;

	/**
	 * Creates the graph area for the given line graph
	 */
	public Graph(LineGraph l)
	{
		super();
		lineGraph = l;
		addMouseListener(this);
		addMouseMotionListener(this);
		setBackground(Color.white);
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
	 * Paint the graph
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(!shouldPaint())
			return;
		GraphicsX.setAntiAliasing(g, true);
		// paint the selected time interval (m_tSmall to m_tBig)
		long tSmall = lineGraph.m_tSmall;	// the selected time interval - smaller time
		long tBig = lineGraph.m_tBig;	// the selected time interval - larger time

		// this vector will hold all the hit regions of the drawn points and lines
		Vector vHits = new Vector();
		for(int i = 0; i < lineGraph.getDataSet().getFields().length; i ++)
		{
			if(i == lineGraph.m_lineMouseOver)
			{
				// don't paint it this time
				continue;
			}
			paintMetric(tSmall, tBig, i, vHits, g);
		}
		// The hovered metric is skipped in the loop above and painted last so it is drawn on top
		// of all the others.
		if(lineGraph.m_lineMouseOver != -1)
		{
			// now paint the metric we're hovering over so it's on top of all the rest
			paintMetric(tSmall, tBig, lineGraph.m_lineMouseOver, vHits, g);
		}
		// now re-populate the hits regions
		hits.clear();
		// Copy in reverse paint order so the most recently painted regions come first, starting
		// with the hovered metric's.
		for(int i = vHits.size() - 1; i >= 0; i --)
		{
			hits.add((HitRegion)vHits.elementAt(i));
		}
		paintPointInfo(g);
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
		// because there's data bits on each side of our range, scan them to
		// see if they're within the range.
		iRange = lineGraph.extendInterval(ds, iRange, iMetric);
		// now get the data interval encompassing the time range. this is going to
		// involve interpreting consolidated data bits to scale. we have to figure
		// out the min/max during this time range, and iterate over all the data to
		// draw them
		java.util.Enumeration vals = ds.getEnum(iMetric,  iRange[0], iRange[1]);

		// Scale priority: the scale mapper, then min/max of the visible data, then zero to the
		// data set's maximum. Both stay null if the range holds no values.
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
			// field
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
					// this is the same unit type, so use the data set's max value for
					// it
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
		// the value axis of this unit shows the scale the metric is drawn in
		if(ds.getUnitAt(iMetric).equals(lineGraph.m_yaxis.m_sUnit))
			lineGraph.m_yaxis.setMinMax(new Value[]{vSmallest, vBiggest});
		else
		if(ds.getUnitAt(iMetric).equals(lineGraph.getLossAxis().m_sUnit))
			lineGraph.getLossAxis().setMinMax(new Value[]{vSmallest, vBiggest});
		int ysize = getSize().height;
		int width = getSize().width;
		// A painter that returns true takes over drawing and hit regions for this metric. false
		// marks the main graph, not the preview.
		if(lineGraph.m_metricPainter != null && lineGraph.m_metricPainter.paintMetric(vSmallest, vBiggest, startTime, endTime, iMetric, width, ysize, vHits, g, ds, false))
			// the metric painter handled it, so we can bail out here
			return;
		// The scale pass may already have consumed vals, so get a fresh enumeration for drawing.
		vals = ds.getEnum(iMetric,  iRange[0], iRange[1]);
		Vector vPoints = new Vector();
		int ptsize = 3;
		while(vals.hasMoreElements())
		{
			Object o[] = (Object[])vals.nextElement();
			Value nVal = (Value)o[0]; ; // average value
			int iTime = ((Integer)o[1]).intValue(); 
			Value nTime = ds.getTimeAt(iTime);
			Value nMax = ds.getMaxAt(iMetric, iTime);
			Value nMin = ds.getMinAt(iMetric, iTime);
			int samples = ds.getSamplesAt(iMetric, iTime);
			int xpos = getPos(nTime.getLong(), startTime, endTime, width);
			// Leaves a ptsize margin above and below so points are not clipped at the edges, e.g.
			// a 100 px height puts points between y=3 and y=97.
			int ypos = getPos(nVal, vSmallest, vBiggest, ysize - (2 * ptsize)) + ptsize;
			vPoints.add(new java.awt.Point(xpos, ypos));
			if(lineGraph.m_controlPanel.m_drawPoints.isSelected())
			{
				paintPoint(xpos, ypos, 2, g);
			}
			addHitInfo(vHits, iMetric, xpos, ypos, samples, nTime, nVal, nMax, nMin, ds);
		}
		int xpt[] = new int[vPoints.size()];
		int ypt[] = new int[vPoints.size()];
		for(int i = 0; i < xpt.length; i ++)
		{
			java.awt.Point pt = (java.awt.Point)vPoints.elementAt(i);
			xpt[i] = pt.x;
			ypt[i] = pt.y;
		}
		addHitInfo(vHits, iMetric, xpt, ypt);
		if(lineGraph.m_lineMouseOver != iMetric)
			g.drawPolyline(xpt, ypt, xpt.length);
		else
		{
			// draw a broad line
			UiUtil.drawThickPolyline(xpt, ypt, 4, g);
		}
	}
	private void addHitInfo(Vector vHits, int iMetric, int xpt[], int ypt[])
	{
		// One band polygon along the whole polyline lets hovering anywhere near the line select
		// it.
		vHits.add(new HitRegion("LINE", new Integer(iMetric), UiUtil.createBandPolygon(xpt, ypt, 5, 0, 0)));
	}

	private void addHitInfo(Vector vHits, int iMetric, int x, int y, int samples, Value nTime, Value nVal, Value nMax, Value nMin, DataSet ds)
	{
		// A 20x20 square centred on the point, so the pointer need not hit the exact pixel.
		lineGraph.addHitInfo(vHits, iMetric, new Rectangle(x - 10, y - 10, 20, 20), x, y, samples, nTime, nVal, nMax, nMin, ds);
	}
	/**
	 * If hovering over a data point, then we'll highlight that data point
	 */
	private void paintPointInfo(Graphics g)
	{
		LineGraph.PointInfo info = lineGraph.m_pointInfo;
		if(info == null)
			return;
		g.setColor(new Color(0xFF8E42));
		int iSize = 20;
		int iBorder = 3;
		GraphicsX.setStrokeWidth(g, 3.0f);
		g.drawOval(lineGraph.m_pointInfo.x - iSize / 2, lineGraph.m_pointInfo.y - iSize / 2, iSize, iSize);
		// Restore the thin stroke so the box outline and later drawing are not drawn 3 px wide.
		GraphicsX.setStrokeWidth(g, 1.0f);

		String sLabels[] = new String[]{
				ResourceStrings.getString("LineGraph#9") + ":",
				ResourceStrings.getString("LineGraph#10") + ":",
				ResourceStrings.getString("LineGraph#11") + ":",
				ResourceStrings.getString("LineGraph#12") + ":",
				ResourceStrings.getString("LineGraph#13") + ":",
				ResourceStrings.getString("LineGraph#14") + ":",
		};
		String sValues[] = new String[]{
				info.metric,
				new StringBuffer().append(info.val).append(" ").append(info.units).toString(),
				new StringBuffer().append(info.max).append(" ").append(info.units).toString(), 
				new StringBuffer().append(info.min).append(" ").append(info.units).toString(), 
				new StringBuffer().append(info.samples).toString(),
				info.time	
		};
		// A single sample has no separate average, max or min, so only three rows are shown.
		// sLabels and sValues must stay the same length.
		if(info.samples <= 1)
		{
			// remove average, max and min labels for un-consolidated values
			sLabels = new String[]{
					ResourceStrings.getString("LineGraph#9") + ":",
					ResourceStrings.getString("LineGraph#10") + ":",
					ResourceStrings.getString("LineGraph#14") + ":",
			};
			sValues = new String[]{
					info.metric,
					new StringBuffer().append(info.val).append(" ").append(info.units).toString(),
					info.time	
			};
		}
		int iValMax = 0, iLabelMax = 0;
		Font f = g.getFont();
		Font fBold = new Font(f.getName(), Font.BOLD, f.getSize());
		FontMetrics fm = g.getFontMetrics(f);
		FontMetrics fmBold = g.getFontMetrics(fBold);
		int iLineHeight = fm.getHeight();
		int iHeight = fmBold.getHeight();
		// determine the max of the labels and values
		for(int i = 0; i < sLabels.length; i ++)
		{
			if(fm.stringWidth(sValues[i]) > iValMax)
			{
				iValMax = fm.stringWidth(sValues[i]);
			}
			if(fmBold.stringWidth(sLabels[i]) > iLabelMax)
			{
				iLabelMax = fmBold.stringWidth(sLabels[i]);
			}
		}
		int iBorderPadding = 3;
		int iValueVPadding = 0;
		int iColumnMargin = 2;	// number of pixels between the colon and the values
		java.awt.Point ptInfoStart = new java.awt.Point(0, 0);

		int iTotalHeight = (iBorderPadding * 2) + (iHeight * sLabels.length);
		int iTotalWidth = iLabelMax + iColumnMargin + iValMax + (2 * iBorderPadding);
		// the right edge is pointInfo.x, and the bottom is pointInfo.y
		ptInfoStart.translate(info.x - iTotalWidth, info.y - iTotalHeight);
		if(ptInfoStart.x < 0)
			ptInfoStart.x = 0;
		if(ptInfoStart.y < 0)
			ptInfoStart.y = 0;
		// draw the hovering rectangle that's sized for the data we're
		// about to draw
		g.translate(ptInfoStart.x, ptInfoStart.y);
		g.setColor(lineGraph.cy);
		g.fillRoundRect(0, 0, iTotalWidth, iTotalHeight, 10, 10);
		g.setColor(LineGraph.COLOUR_BLUE);
		g.drawRoundRect(0, 0, iTotalWidth, iTotalHeight, 10, 10);
		// ptInfoStart follows every translate made on g, so the final translate returns g to its
		// original origin.
		ptInfoStart.translate(iBorderPadding, iBorderPadding);
		g.translate(iBorderPadding, iBorderPadding);
		g.setColor(LineGraph.COLOUR_BLUE);
		//draw each line
		for(int i = 0; i < sLabels.length; i ++)
		{
			int xpos = 0;
			int ypos = fmBold.getAscent();
			g.setFont(fBold);
			g.drawString(sLabels[i], xpos, ypos);
			xpos += iLabelMax + iColumnMargin;
			g.setFont(f);
			g.drawString(sValues[i], xpos, ypos);
			ptInfoStart.translate(0, fm.getHeight() + iValueVPadding);
			g.translate(0, fm.getHeight() + iValueVPadding);
		}
		// undo translate
		g.translate(- ptInfoStart.x, - ptInfoStart.y);
	}
	public void setAllowDrag(boolean b)
	{
		bAllowDrag = b;
		// Disabling drag also abandons any drag already in progress.
		if(!bAllowDrag)
			ptClick = null;
	}
	/**
	 * Called when painting a point on the graph
	 */
	public void paintPoint(int x, int y, int size, Graphics g)
	{
		g.fillOval(x - size, y - size, size * 2, size * 2);
	}
	private int getPos(long nPt, long nMin, long nMax, int iMax)
	{
		if(nMax - nMin == 0)
			return -1;
		// Example: nPt=150 between 100 and 200 with iMax=400 gives 200. A zero-length span returns
		// -1, just left of the visible area.
		return (int)(((double)(nPt - nMin) / (nMax - nMin)) * iMax);
	}
	private int getPos(Value nPt, Value nMin, Value nMax, int iMax)
	{
		double x = nPt.toDouble();
		double min = nMin.toDouble();
		double max = nMax.toDouble();
		if(max - min == 0)
			return iMax;
		// Screen y grows downward, so nMax maps to 0 and nMin to iMax. Example: x=5 between 0 and
		// 10 with iMax=94 gives 94-47=47. A zero-width range puts every point at the bottom.
		return iMax - (int)(((x - min) / (max - min)) * iMax);
	}
	/**
	 * Called when clicked; lets the line graph zoom
	 */
	public void mouseClicked(MouseEvent e)
	{
		lineGraph.zoom(e);
	}
	public void mouseEntered(MouseEvent e)
	{
	}
	/**
	 * Clears any highlight when the mouse leaves the graph
	 */
	public void mouseExited(MouseEvent e)
	{
		clearHighlight();
	}
	public void mousePressed(MouseEvent e)
	{
		if(!bAllowDrag)
			return;
		ptClick = e.getPoint();
	}
	public void mouseReleased(MouseEvent e)
	{
		ptClick = null;
	}
	/**
	 * When clicked and dragged, this allows dragging the graph
	 */
	public void mouseDragged(MouseEvent e)
	{
		if(ptClick == null)
			return;
		// mouse is being clicked AND we've moved some distance
		if(Math.abs(e.getPoint().x - ptClick.x) < 3)
			// haven't moved far enough to matter
			return;
		double nBig = lineGraph.normalizeTime(lineGraph.m_tBig);		// normalize to value between zero and one
		double nSmal = lineGraph.normalizeTime(lineGraph.m_tSmall);	// normalize to value between zero and one
		Value nRange[] = lineGraph.m_summary.getTimeSpan();
		if(nRange == null)
			return;
		int iXSize = getSize().width;
		// Pixels converted to normalised time. Example: a 100 px drag on a 500 px graph showing
		// 0.2 of the data moves by 0.04, and dragging right shows earlier data.
		double xMove = (e.getPoint().x - ptClick.x) * ((nBig - nSmal) / iXSize);
		// Reset every event so movement is incremental. A rejected move is therefore dropped, not
		// accumulated.
		ptClick = e.getPoint();		// new position
		// The whole move is refused if either edge would leave the 0..1 data range, so the window
		// is never clamped or resized.
		if((nSmal - xMove) < 0 || (nBig - xMove) > 1)
		{
			// prevent moving the range out where we have no data
		}
		else
		{
			lineGraph.m_tSmall = lineGraph.unNormalizeTime(nSmal - xMove, nRange[0].getLong(), nRange[1].getLong());
			lineGraph.m_tBig = lineGraph.unNormalizeTime(nBig - xMove, nRange[0].getLong(), nRange[1].getLong());
			repaint();
			// just repaint window - no need to regenerate image here
			lineGraph.m_graphPreview.repaint();
			lineGraph.m_xaxis.repaint();
			lineGraph.m_yaxis.repaint();
		}
	}
	// mouse action
	public void mouseMoved(MouseEvent e)
	{
		// find region mouseover, so we can highlight the exact point under
		// the cursor
		HitRegion r = null;
		// Points are tested before lines, so hovering a point wins even when it sits on a line
		// band.
		if((r = hits.findFirst(e.getPoint(), "POINT")) != null)
		{
			// Repaint only when the hovered point changes, not on every mouse move.
			if(lineGraph.m_pointInfo != r.arg)
			{
				lineGraph.m_pointInfo = (LineGraph.PointInfo)r.arg;
				lineGraph.m_lineMouseOver = ((LineGraph.PointInfo)r.arg).line;
				lineGraph.m_yaxis.repaint();
				// highlight this point on the graph
				repaint();
			}
			return;
		}
		// see if we're hovering over a line
		if((r = hits.findFirst(e.getPoint(), "LINE")) != null)
		{
			if(lineGraph.m_lineMouseOver != ((Integer)r.arg).intValue())
			{
				// we're hovering over a different line now
				lineGraph.m_lineMouseOver = ((Integer)r.arg).intValue();
				lineGraph.m_yaxis.repaint();
				// repaint graph this time to show hover graphics
				repaint();
			}
			return;
		}
		clearHighlight();
	}
	private void clearHighlight()
	{
		boolean bRepaint = false;
		// Repaints only if a line or point was actually highlighted.
		if(lineGraph.m_lineMouseOver != -1)
		{
			// forget about the current field
			lineGraph.m_lineMouseOver = -1;
			bRepaint = true;
		}
		if(lineGraph.m_pointInfo != null)
		{
			lineGraph.m_pointInfo = null;
			bRepaint = true;
		}
		if(bRepaint)
			repaint();
	}
}
