/*
 * Draws a traceroute on a scrollable, zoomable map and builds location strings from hop
 * coordinates. setTraceRoute stores the route and can auto-zoom to fit it. reloadMap rebuilds the
 * MapImage for the current spec, zoom step and centre. smoothPaint derives the pixel offset from
 * that centre, draws the map, hop markers, labels and connecting lines, and collects clickable
 * regions that the mouse handlers read. Mouse press, drag and release pan the centre, and a click
 * zooms in or out around the press point. When Boot does not report feature 1, only a placeholder
 * with an upgrade link is drawn.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

public class TraceRouteMapPanel extends JPanel	
	implements MouseListener, MouseMotionListener
{
	private TraceRoute m_tr = null;
	/**
	 * Regions from the last completed paint; smoothPaint swaps in a new set at its end, so mouse
	 * handlers never see a half-built list.
	 */
	private HitRegions m_hits = new HitRegions();
	
	private MapSpec			m_spec;
	private MapImage		m_image;
	
	private Image			m_iMapNotAvailable;
	
	/**
	 * Map centre in image coordinates. m_xctr is longitude; m_yctr is latitude negated, as
	 * setTraceRoute stores it, matching getPixelAt's (lon, -lat) convention.
	 */
	private double			m_xctr, m_yctr;
	/**
	 * Pan anchor captured in mousePressed: the coordinate under the pointer, the centre, and the
	 * pixel offset at press time. mouseReleased, mouseDragged and mouseClicked read these.
	 */
	private double[]		downLatLon;
	private double[]		downCentre;
	private Point			downOffset;
	/**
	 * Index into m_spec.zooms, not the scale factor itself.
	 */
	private int				m_zoom;
	/**
	 * Pixel position of the image origin on the panel, recomputed on every paint so the centre
	 * lands mid-panel.
	 */
	private Point			m_offset;
	
	private boolean			m_bFirstPaint	= true;
	/**
	 * Set while smoothPaint runs; the press, release and click handlers do nothing while it is
	 * true.
	 */
	private boolean			m_bPainting		= false;
	
	public TraceRouteMapPanel(AbstractTestView view)
	{
		addMouseListener(this);
		addMouseMotionListener(this);
		m_hits = new HitRegions();

		// Uses the configured default spec, falling back to the spec registered as "Political
		// World" when the default is not found.
		m_spec = MapSpecRegistry.get(Settings.getMapDefault());
		if (m_spec == null) m_spec = MapSpecRegistry.get("Political World");
		
		// reset loads the initial image, so m_image is non-null before the first paint.
		reset();
	}
	
	private void reloadMap()
	{
		// Builds the image for the current zoom factor and centre; if it cannot be drawn straight
		// onto a Graphics, the whole image is rendered up front.
		m_image = new MapImage(m_spec, m_spec.zooms[m_zoom], m_xctr, m_yctr);
		if (!m_image.canDirectPaint()) {
			m_image.makeImage();
		}
		
		repaint();
	}
	
	public void paintComponent(final Graphics g)
	{
		super.paintComponent(g);
		
		smoothPaint(g, null);
	}
	
	private void smoothPaint(final Graphics g, final Color bg)
	{
		// Anti-alias everything drawn on this panel:
		GraphicsX.setAntiAliasing(g, true);
		
		m_bPainting = true;
		// Panel size, not a caller-supplied size, also bounds the drawing when doPaintImage
		// renders off screen.
		int w = size().width;
		int h = size().height;
		// Filled during this paint and published to m_hits only at the end.
		HitRegions hits = new HitRegions();
		
		g.setColor(bg != null ? bg : new Color(0xF7F7F7));
		g.fillRect(0, 0, w - 1, h - 1);
		if (!Boot.isFeatureAvailable(1))
		{
			g.setColor(Color.black);
			if (m_iMapNotAvailable == null)
				m_iMapNotAvailable	= Boot.loadImage("mapna.gif");
			if (m_iMapNotAvailable != null)
			{
				int iw	= m_iMapNotAvailable.getWidth(null);
				int ih	= m_iMapNotAvailable.getHeight(null);
				g.drawImage(m_iMapNotAvailable, w / 2 - iw / 2, h / 2 - ih / 2, null);
			}
			
			g.setFont(new Font("Helvetica", Font.PLAIN, 12));
			FontMetrics fm = g.getFontMetrics();
			final String TITLE	= ResourceStrings.getString("mappanel#1");
			final String INFO	= ResourceStrings.getString("mappanel#2");
			int infowidth = fm.stringWidth(INFO);
			int rowheight = fm.getHeight();
			g.drawString(TITLE, w / 2 - fm.stringWidth(TITLE) / 2, h / 2);
			g.setColor(Color.blue);
			g.drawString(INFO, w / 2 - infowidth / 2, h / 2 + rowheight + 5);
			g.drawLine(w / 2 - infowidth / 2, h / 2 + rowheight + 7, w / 2 + infowidth / 2, h / 2 + rowheight + 7);
			// The clickable rectangle for the info text; mousePressed turns a hit here into an
			// upgrade request.
			hits.add(new HitRegion("upgrade", null, new Rectangle(w / 2 - infowidth / 2, h / 2 + 5, infowidth, rowheight))); 
		}
		else {
			
		// Retries loading once, on the first paint only, when the image reports a problem.
		if (m_image.isProblem() && m_bFirstPaint)
			reloadMap();
		
		m_bFirstPaint = false;
		Point ptCentre = m_image.latLonToPixel(m_xctr, m_yctr);
		// Shifts the image so the centre pixel sits mid-panel; with w=400, h=300 and a centre at
		// pixel (1000,500) the offset is (-800,-350).
		m_offset = new Point(w / 2 - ptCentre.x, h / 2 - ptCentre.y);
		
		if (m_image.canDirectPaint()) {
			// Direct painting draws in image coordinates, so the origin is moved by the offset and
			// then restored for later drawing.
			g.translate(m_offset.x, m_offset.y);
			m_image.directPaint(g, m_offset.x, m_offset.y, w, h);
			g.translate(-m_offset.x, -m_offset.y);
		}
		else {
			Image i = m_image.getImage();
			g.drawImage(i, m_offset.x, m_offset.y, this);
		}
		
		Color cFast = new Color(0x009F00);
		Color cMed	= new Color(0xFFA509);
		Color cSlow	= new Color(0x9F0000);
		
		if (m_spec.isWorldMap) {
			TraceRouteHop[] hops = (m_tr == null ? null : m_tr.getTerminatedHopsData()); 
			if (hops != null) {
				int iFirstHop = -1;
				int iLastHop  = -1;
				// Scans from both ends at once for the first and last hops that have coordinates,
				// stopping when both are found; with five hops where only indices 1 to 4 have
				// coordinates, the last is found at step 0 and the first at step 1.
				for (int i = 0; i < hops.length; ++i) {
					TraceRouteNode node = (hops[i] == null ? null : hops[i].getPopularNode());
					GeoObject geo = (node == null ? null : node.getLocation());
					if (iFirstHop == -1 && geo != null && geo.getLatLon() != null) {
						iFirstHop = i;
					}
					
					node = (hops[hops.length - i - 1] == null ? null : hops[hops.length - i - 1].getPopularNode());
					geo = (node == null ? null : node.getLocation());
					if (iLastHop  == -1 && geo != null && geo.getLatLon() != null) {
						iLastHop = hops.length - i - 1;
					}
					
					if (iFirstHop != -1 && iLastHop  != -1) {
						break;
					}
				}
				double[] last		= null;
				// Line colour comes from the spec if set, otherwise from the final hop's rating.
				g.setColor(m_spec.lineColour != null ? m_spec.lineColour : HopRating.getMsColourFor(hops[hops.length-1], cFast, cMed, cSlow).darker());
				Vector labels = new Vector();
				if (iLastHop != -1) {
					// The terminal hop is drawn before the loop so its crosshair box and label
					// enter the label list first and take precedence in overlap checks.
					drawGeo(g, hops[iLastHop].getPopularNode().getLocation(), hops[iLastHop].getHopString(), labels, true, true);
				}
				
				for (int i = 0; i < hops.length; ++i) {
					g.setColor(m_spec.lineColour != null ? m_spec.lineColour : HopRating.getMsColourFor(hops[i], cFast, cMed, cSlow).darker());
					TraceRouteNode node = (hops[i] == null ? null : hops[i].getPopularNode());
					GeoObject geo = (node == null ? null : node.getLocation());
					if (geo == null) {
						continue;
					}
					// Start and end flags let drawGeo show guessed locations for these two hops
					// when that setting is on.
					double[] ll = drawGeo(g, geo, hops[i].getHopString(), labels, i == iFirstHop, i == iLastHop);
					if (last != null && ll != null) {
						drawGeoLine(g, ll[0], ll[1], last[0], last[1]);
					}
					// Keeps the previous plotted point when a hop is skipped, so lines join the
					// nearest plotted hops.
					last = (ll == null ? last : ll);
				}
			}
		}
		else {
			TraceRouteHop[] hops = (m_tr == null ? null : m_tr.getTerminatedHopsData());
			if (hops != null) {
				Point ptLast	= null;
				Vector labels	= new Vector();
				for (int i = 0; i < hops.length; ++i) {
					TraceRouteNode node = (hops[i] == null ? null : hops[i].getPopularNode());
					if (node != null) {
						// Non-world maps place hops by IP through the spec's rules; the returned
						// point is unscaled and is multiplied by the zoom factor before the offset
						// is applied.
						Point ptHop = m_spec.rules.getLocFor(node.getIP());
						if (ptHop != null) {
							ptHop = new Point((int)(ptHop.x * m_spec.zooms[m_zoom]), (int)(ptHop.y * m_spec.zooms[m_zoom]));
							ptHop.translate(m_offset.x, m_offset.y);
							g.setColor(m_spec.lineColour != null ? m_spec.lineColour : HopRating.getMsColourFor(hops[i], cFast, cMed, cSlow).darker());
							drawMapLabel(g, hops[i].getHopString() + ". " + node.getIP(), ptHop.x, ptHop.y, labels);
							if (ptLast != null) {
								g.drawLine(ptLast.x, ptLast.y, ptHop.x, ptHop.y);
							}
							ptLast = ptHop;
						}
					}
				}
			}
		}
		
		}
		
		m_hits = hits;
		
		// Sets the graphics colour at the end of the paint; nothing further is drawn with it here.
		g.setColor(new Color(0x8596CA));
		
		m_bPainting = false;
	}

	/**
	 * Coordinates arrive as returned by drawGeo, longitude first; latitude is negated when
	 * converted to pixels.
	 */
	private void drawGeoLine(Graphics g, double fromLon, double fromLat, double toLon, double toLat)
	{
		if (Boot.isFeatureAvailable(1))
		{		
			Point ptFrom	= getPixelAt(fromLon, -fromLat);
			Point ptTo		= getPixelAt(toLon, -toLat);
			final int OVERLAP_ARROW_SIZE = 6;
			
			// A longitude gap over 180 degrees is drawn the short way round across the date line:
			// each end runs to the nearer edge and small arrowheads mark the break. From lon 170
			// to lon -170 the gap is 340, so the start joins the +180 break and the end joins the
			// -180 break.
			if (Math.abs(fromLon - toLon) > 180) {
				// Both breaks sit at the average of the two negated latitudes.
				Point ptBreak		= getPixelAt(-180, (-fromLat -toLat) / 2);
				// The break x is clamped to the panel's left edge and kept no further right than
				// the negative-longitude endpoint.
				ptBreak.x			= Math.min(Math.max(ptBreak.x, 0), (fromLon < 0 ? ptFrom.x : ptTo.x));
				Point ptOtherBreak	= getPixelAt(180, (-fromLat -toLat) / 2);
				// The other break is clamped to the right edge and kept no further left than the
				// positive-longitude endpoint.
				ptOtherBreak.x		= Math.max(Math.min(ptOtherBreak.x, size().width - 1), (fromLon < 0 ? ptTo.x : ptFrom.x));
				
				g.drawLine(ptFrom.x, ptFrom.y, (fromLon < 0 ? ptBreak.x : ptOtherBreak.x), (fromLon < 0 ? ptBreak.y : ptOtherBreak.y));
				g.drawLine(ptTo.x, ptTo.y, (fromLon < 0 ? ptOtherBreak.x : ptBreak.x), (fromLon < 0 ? ptOtherBreak.y : ptBreak.y));
				
				g.drawLine(ptBreak.x, ptBreak.y, ptBreak.x + OVERLAP_ARROW_SIZE, ptBreak.y - (OVERLAP_ARROW_SIZE / 2));
				g.drawLine(ptBreak.x, ptBreak.y, ptBreak.x + OVERLAP_ARROW_SIZE, ptBreak.y + (OVERLAP_ARROW_SIZE / 2));
				
				g.drawLine(ptOtherBreak.x, ptOtherBreak.y, ptOtherBreak.x - OVERLAP_ARROW_SIZE, ptOtherBreak.y - (OVERLAP_ARROW_SIZE / 2));
				g.drawLine(ptOtherBreak.x, ptOtherBreak.y, ptOtherBreak.x - OVERLAP_ARROW_SIZE, ptOtherBreak.y + (OVERLAP_ARROW_SIZE / 2));
			}
			else {
				g.drawLine(ptFrom.x, ptFrom.y, ptTo.x, ptTo.y);
			}
		}
	}
	
	/**
	 * Returns {lon, lat} for the plotted point, or null when nothing is plotted, so the caller
	 * knows whether to draw a connecting line.
	 */
	private double[] drawGeo(Graphics g, GeoObject geo, String strHop, Vector labels, boolean bStart, boolean bEnd)
	{
		double[] ll = (geo == null ? null : geo.getLatLon());
		// Drops a non-authoritative location unless guesses are plotted generally, or this is a
		// start or end hop and start/end guesses are enabled.
		if (!Settings.getMapPlotGuesses() && !((bStart || bEnd) && Settings.getMapViewStartEndGuesses()) && geo != null && !geo.isAuthoritative()) {
			ll = null;
		}
		if (ll != null) {
			Point pt = getPixelAt(ll[1], -ll[0]);
			if (bEnd && Settings.getMapCrosshairs()) {
				Color c = g.getColor();
				drawCrosshairs(g, pt.x, pt.y);
				g.setColor(c);
				// Reserves a 30x30 box around the crosshairs so later labels avoid it, then moves
				// this label 20 px below.
				labels.addElement(new Rectangle(pt.x - 15, pt.y - 15, 30, 30));
				pt.y += 20;
			}
			drawMapLabel(g, strHop + ". " + geo.getShortName(), pt.x, pt.y, labels);
			return new double[] { ll[1], ll[0]};
		}
		return null;
	}

	/**
	 * Draws a 2x2 marker dot, then the label text only if its box overlaps no rectangle already in
	 * labels. Placement is greedy, first come first served, and an accepted box is added to the
	 * list.
	 */
	private void drawMapLabel(Graphics g, String str, int x, int y, Vector labels)
	{
		g.fillRect(x - 1, y - 1, 2, 2);
		int w = g.getFontMetrics().stringWidth(str);
		// The box is centred on x and starts at y, with 2 px padding on each side of the text
		// width.
		Rectangle bounds = new Rectangle(x - w / 2 - 2, y, w + 4, g.getFontMetrics().getHeight());
		boolean bFits = true;
		for (Enumeration e = labels.elements(); e.hasMoreElements();) {
			if (((Rectangle)e.nextElement()).intersects(bounds)) {
				bFits = false;
				break;
			}
		}
		if (bFits) {
			if (Settings.getMapLabelBoxes()) {
				Color c = g.getColor();
				// The label box uses the background colour at alpha 180 so the map stays partly
				// visible beneath it.
				g.setColor(GraphicsX.setColourAlpha(Boot.backgroundColour, 180));
				g.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 5, 5);
				g.setColor(Color.black);
				g.drawRoundRect(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1, 5, 5);
				g.setColor(c);
			}
			
			g.drawString(str, x - w / 2, y + 10);
			labels.addElement(bounds);
		}
	}
	
	private void drawCrosshairs(Graphics g, int x, int y)
	{
		g.drawOval(x - 16, y - 16, 32, 32);
		// Leaves the colour black; callers save and restore their own colour.
		g.setColor(Color.black);
		// Cross and inner circle:
		g.drawLine(x - 15, y, x + 15, y);
		g.drawLine(x, y - 15, x, y + 15);
		g.drawOval(x - 15, y - 15, 30, 30);
		// Border:
		g.drawOval(x - 17, y - 17, 34, 34);
	}
	
	// ********************************************************************
	//  Map Imaging
	// ********************************************************************
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		// Repaints only when the flags equal ALLBITS exactly; any other combination returns false
		// with no repaint.
		if (infoflags == ALLBITS)
		{
			repaint();
			return true;
		}
		return false;	
	}
	
	// ********************************************************************
	//  Map data (location, image)
	// ********************************************************************
	public void setMapSpec(MapSpec spec)
	{
		m_spec = spec;
		
		// The image is rebuilt with the current zoom index and centre, which the new spec must
		// therefore support.
		reloadMap();
	}
	
	public MapSpec	getMapSpec()
	{
		return m_spec;
	}
	
	public void clearCachedMap(int index)
	{
	}
	
	public void cleanup()
	{
		m_image.cleanup();
	}
	
	public void reset()
	{
		// Returns to the first zoom step centred on 0,0 and rebuilds the image.
		m_zoom = 0;
		m_xctr = 0;
		m_yctr = 0;
		
		reloadMap();
	}
	
	public synchronized void	setTraceRoute(TraceRoute tr)
	{
		// Without feature 1 the route is not stored and no repaint happens.
		if (Boot.isFeatureAvailable(1)) {
		m_tr = tr;
		
		if (m_spec.isWorldMap && Settings.getMapAutoZoom() && tr != null) {
			// Auto-zoom only applies to world maps:
			double lat1 = 90;
			double lon1 = 180;
			double lat2 = -90;
			double lon2 = -180;
			TraceRouteHop[] hops = tr.getTerminatedHopsData();
			for (int i = 0; hops != null && i < hops.length; ++i) {
				TraceRouteNode node = (hops[i] == null ? null : hops[i].getPopularNode());
				GeoObject nodeloc = (node == null ? null : node.getLocation());
				double[] ll = (nodeloc == null ? null : nodeloc.getLatLon());
				if (ll != null) {
					lat1 = Math.min(lat1, ll[0]);
					lon1 = Math.min(lon1, ll[1]);
					lat2 = Math.max(lat2, ll[0]);
					lon2 = Math.max(lon2, ll[1]);
				}
			}
			if (lat2 >= lat1 && lon2 >= lon1) {
				// Leaves margins of 10 px horizontally and 30 px vertically, with each size kept
				// at least 1.
				int iZoom = m_image.getBestZoom(Math.max(size().width - 10, 1), Math.max(size().height - 30, 1), new double[][] {{lat1, lon1}, {lat2, lon2}});
				if (m_zoom != iZoom) {
					m_zoom	= iZoom;
					// Centres on the box midpoint, latitude negated; hops at (40,-74) and (51,0)
					// give m_xctr -37 and m_yctr -45.5. The centre changes only when the zoom step
					// changes.
					m_xctr	= (lon1 + lon2) / 2;
					m_yctr	= -(lat1 + lat2) / 2;
					reloadMap();
				}
			}
		}
		
		repaint();
		}
	}
	
	public Image doPaintImage(Component parent, int w, int h, Color bg)
	{
		// Renders into a new off-screen image with the given background, reusing the on-screen
		// paint routine.
		Image image = createImage(w, h);
		Graphics g = image.getGraphics();
		smoothPaint(g, bg);
		return image;
	}
	
	public Map getMap()
	{
		return null;
	}
	
	private double[] getLatLonAt(int x, int y)
	{
		// Returns {0,0} before the first paint sets m_offset; the result is in the same order as
		// m_xctr and m_yctr.
		return (m_image == null || m_offset == null ? new double[] {0, 0} : m_image.pixelToLatLon(x - m_offset.x, y - m_offset.y));
	}
	
	private Point getPixelAt(double lon, double lat)
	{
		Point pt = (m_image == null ? null : m_image.latLonToPixel(lon, lat));
		// Falls back to pixel (0,0) when no image or point is available.
		return (pt == null ? new Point() : new Point(pt.x + m_offset.x, pt.y + m_offset.y));
	}
	
	private boolean isOverMap(double dLon, double dLat)
	{
		// The bounds check takes the two values in the order getLatLonAt returns them.
		return (m_spec != null ? (dLon >= m_spec.lon1 && dLon <= m_spec.lon2 && dLat >= m_spec.lat1 && dLat <= m_spec.lat2) : false);
	}
	
	// ********************************************************************
	//  MouseListener
	// ********************************************************************
	public void	mousePressed(MouseEvent e)
	{
		Point pt = e.getPoint();
		
		if (Boot.isFeatureAvailable(1) && !m_bPainting)
		{
			// Records the drag anchor; outside feature 1, or during a paint, the previous anchor
			// is kept.
			downLatLon	= getLatLonAt(pt.x, pt.y);
			downCentre	= new double[] {m_xctr, m_yctr};
			downOffset	= m_offset;
		}
		
		HitRegion hit = m_hits.findFirst(pt);
		if (hit != null && hit.type.equals("weblink"))
		{
			String s = (String)hit.arg;
			Boot.openUrl2(s);
		} else if (hit != null && hit.type.equals("upgrade"))
			Boot.requestFeatureUpgrade(1);
	}
	
	public void mouseReleased(MouseEvent e)
	{
		Point pt = e.getPoint();
		if (downOffset != null && !m_bPainting && Boot.isFeatureAvailable(1)) {
			// Uses the offset from press time, so the mapping stays fixed while repaints change
			// m_offset. The centre moves by the difference between the pressed and current
			// coordinates: pressed at x 10, now at x 5, centre 0 becomes 5.
			double[] latlon = m_image.pixelToLatLon(pt.x - downOffset.x, pt.y - downOffset.y);
			m_xctr = downCentre[0] + downLatLon[0] - latlon[0];
			m_yctr = downCentre[1] + downLatLon[1] - latlon[1];
			repaint(50);
		}
	}
	
	public void mouseDragged(MouseEvent e)
	{
		// Drag pans live through the same calculation as release.
		mouseReleased(e);
	}
	
	public void mouseClicked(MouseEvent e)
	{
		double[] latlon = getLatLonAt(e.getX(), e.getY());
		if (Boot.isFeatureAvailable(1) && !m_bPainting && isOverMap(latlon[0], latlon[1])) {
			// Both zoom branches centre on the point recorded by mousePressed, which must have run
			// first. Meta-down steps out and plain clicks step in, within the spec's zoom range;
			// the image is reloaded even when the zoom is already at a limit.
			if (e.isMetaDown() && m_zoom > 0) {
				// Zoom out:
				m_xctr	= downLatLon[0];
				m_yctr	= downLatLon[1];
				--m_zoom;
			}
			else if (!e.isMetaDown() && m_zoom < m_spec.zooms.length-1) {
				// Zoom in:
				m_xctr	= downLatLon[0];
				m_yctr	= downLatLon[1];
				++m_zoom;
			}
			reloadMap();
		}
	}
	
	public void	mouseMoved(MouseEvent e)
	{
		HitRegion hit = m_hits.findFirst(e.getPoint());
		// Hand cursor over clickable regions from the last paint.
		setCursor(new Cursor(hit != null && (hit.type.equals("weblink") || hit.type.equals("upgrade")) ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public void mouseEntered(MouseEvent e) { }
	public void mouseExited (MouseEvent e) {}

	// ********************************************************************
	//  Location strings
	// ********************************************************************
	public static String getLLL(GeoObject[] geos)
	{
		int iTerminus = Map.lastGeo(geos);
		// Returns null when no terminus index is in range or that location has no coordinates.
		if (iTerminus >= 0 && iTerminus < geos.length) {
			GeoObject geo = geos[iTerminus];
			double[] dLatLon = (geo != null ? geo.getLatLon() : null);
			if (dLatLon != null) {
				return latLonToString(dLatLon);
			}
		}
		
		return null;
	}
	
	private static String formatArcMinutes(long arcmins)
	{
		arcmins = Math.abs(arcmins);
		// Gives whole degrees, a dot, and two-digit minutes, not decimal degrees: 4523 arc-minutes
		// gives "75.23".
		return ((int)(arcmins / 60) + "." + (int)((arcmins % 60) / 10) + (int)((arcmins % 60) % 10));
	}
	
	private static String latLonToString(double[] dLatLon)
	{
		// Rounds to whole arc-minutes and adds a hemisphere letter from the sign; latitude -33.87
		// becomes -2032 minutes, giving "33.52s".
		long latmins = Math.round(dLatLon[0] * 60);
		long lonmins = Math.round(dLatLon[1] * 60);
		return formatArcMinutes(latmins) + (latmins < 0 ? "s" : "n") + "," + formatArcMinutes(lonmins) + (lonmins < 0 ? "w" : "e");
	}
	
	public static String getZZZ(GeoObject geo)
	{
		String str = null;
		if (geo != null) {
			double[] ll = geo.getLatLon();
			if (ll != null) {
				String strCC = geo.getCC();
				// Tab-separated key=value pairs; null when geo or its coordinates are absent.
				str =
					"a=" + (geo.isAuthoritative() ? "1" : "0") + "\t"
					+ "lat=" + ll[0] + "\t"
					+ "lon=" + ll[1] + "\t"
					+ "loc=" + geo.getShortName() + "\t"
					+ "cc=" + strCC;

			}
		}
		return str;
	}
	
	public static String getAppletString(GeoObject[] geos)
	{
		String str	= "";
		String sep	= "";
		
		int iFirstGeo = Map.firstGeo(geos);
		int iLastGeo  = Map.lastGeo(geos);
		for (int i = 0; i < geos.length; ++i) {
			// Only use authoritative locations or the first and last guesses:
			if (geos[i] == null || !(geos[i].isAuthoritative() || i == iFirstGeo || i == iLastGeo)) {
				continue;
			}
			
			double[] ll = (geos[i] != null ? geos[i].getLatLon() : null);
			if (ll != null) {
				StringTokenizer st = new StringTokenizer(geos[i].getShortName(), ",");
				String strLoc = st.nextToken();
				// Each entry is flag,lat,lon,name with only the name's first comma-separated part;
				// entries are joined by tabs.
				str += sep + (geos[i].isAuthoritative() ? "1" : "0") + "," + ll[0] + "," + ll[1] + "," + strLoc; 
				sep = ("\t");
			}
		}
		
		return str;
	}
	

	
	// ********************************************************************
	//  LayoutManager
	// ********************************************************************
	public Dimension preferredSize()
	{
		// The preferred size equals the 50x100 minimum.
		return minimumSize();
	}
	
	public Dimension minimumSize()
	{
		return new Dimension(50, 100);
	}

	/**
	 * <p>Provides an interactive map view.</p>
	 */
	public static class View extends AbstractTestView
	{
		// ********************************************************************
		//  Instance Data
		// ********************************************************************
		private		TestRunner			m_test;
		private		TraceRouteMapPanel	m_map;
		
		// ********************************************************************
		//  Construction
		// ********************************************************************
		public View(RouteTest vd)
		{
			super(vd);
			
			m_map	= new TraceRouteMapPanel(this);
		}
		
		public void	_setTest(TestRunner runner)
		{
			m_test = runner;
			// Registers for test actions so each later action pushes the route to the map again.
			m_test.addTestAction(this);
			
			// The runner is cast to TraceRoute, so it must be one.
			m_map.setTraceRoute((TraceRoute)m_test);
		}
		
		public void testAction(String strAction, TestRunner runner)
		{
			// Actions arriving before _setTest are ignored.
			if (m_test == null)
				return;
			
				m_map.setTraceRoute((TraceRoute)m_test);
		}

		public TestRunner getTest()
		{
			return m_test;
		}
		
		public JPanel getPanel()
		{
			return m_map;
		}
	}

	/**
	 * <p>Descriptor for the map view.</p>
	 */
	public static class ViewDescriptor extends RouteTest
	{
		// ********************************************************************
		//  Descriptor information
		// ********************************************************************
		public Class[] getSupportedTests()
		{
			return new Class[] {TraceRoute.class};
		}
		
		public boolean isEnabled()
		{
			// The view is offered only when Boot reports feature 1.
			return Boot.isFeatureAvailable(1);
		}

		public Class	getTestView()
		{
			return View.class;
		}
		
		public String	getName()
		{
			return ResourceStrings.getString("TraceRouteMapPanel#1");
		}
		
		public String	getImageFile()
		{
			return "viewmap.png";
		}

		public AbstractTestView newInstance()
		{
			return new View(this);
		}

	}
}
