/*
 * Draws a world map loaded from a metafile, converts between latitude/longitude, base-map
 * coordinates and screen pixels, and overlays a traceroute path with hop labels. paintMap fixes a
 * centre and screen offset on first use, derives m_lastMapArea (the base-map region visible at the
 * current zoom), then paints the map and the route; translate, isShowing, centerOn and show all
 * read that rectangle, so they reflect the most recent paint. Labels are placed greedily, route
 * cities before map place names, and a label is skipped when its box overlaps one already placed,
 * tracked in a flat int array shared across the drawing calls. show picks the zoom level and
 * centre that fit a route.
 */
package torberel;

import com.pelvetro.geo.LatLon;
import com.pelvetro.io.FileStore;
import com.pelvetro.io.wmf.WColor;
import com.pelvetro.io.wmf.WMF;
import com.pelvetro.io.wmf.WMFInputStream;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.Vector;

/*
 * The class renders a Map (as a WMF file), handles panning and zooming
 * and supports drawing a traceroute on the map
 */
public class Map extends WMF {
	/**
	 * Scale from base-map units to screen pixels, indexed by m_zoomIndex; screen = base * zoom, so
	 * later entries show a smaller area in more detail.
	 */
	public static double ZOOM_LEVELS[] = {
		0.04, 0.09, 0.17, 0.45, 0.9, 1.8, 3.6
	};

	/**
	 * Scale factors for getAppletMapRectangle, indexed by its zoomLevel argument rather than by
	 * m_zoomIndex.
	 */
	public static double APPLET_ZOOM_LEVELS[] = {
			0.035, 0.07, 0.35, 0.45, 0.5
		};

	
	
	private int      m_zoomIndex = 0;
	/**
	 * Base-map point drawn at screen pixel m_offset; null until the first paintMap or after reset.
	 */
	private Point    m_center;
	private Point    m_offset;
	/**
	 * Picks the lighter label colours; paintMapImage overwrites it.
	 */
	private boolean  m_bTexture = Settings.getMapPhysical();


	/**
	 * Base-map region covered by the last paintMap; every screen/geo conversion uses its origin,
	 * so it must be painted before conversions are meaningful.
	 */
	private Rectangle m_lastMapArea = new Rectangle();


	private MapLoc   m_locs[] = { };



	/**
	 * The panel argument is not used here; map geometry comes later from reload.
	 */
	public Map(TraceRouteMapPanel c) {

		loadLabels();

	}
	
	/**
	 * Makes the base point under screen pixel (x, y) the new centre, anchored at that same pixel,
	 * so at the current zoom the next paint shows the same area but a later zoom change scales
	 * around this point.
	 */
	public void centerOn(int x, int y) {
		m_offset = new Point(x, y);
		double zoom = getZoom();
		int xx = (int)(m_lastMapArea.x + x/zoom);
		int yy = (int)(m_lastMapArea.y + y/zoom);
		m_center.setLocation(xx, yy);
	}

	/**
	 * Dots and names every known place in view, with no overlap avoidance.
	 */
	public void drawAllGeo(Graphics g) {
		g.setColor(Color.black);
		GeoObject places[] = PlaceLookup.getAllPlaces();
		for (int i = 0 ; i < places.length ; i++) {
			GeoObject geo = places[i];
			double d[] = geo.getLatLon();
			if (d == null || !isShowing(d)) {
				continue;
			}
			Point p = translate(d);
			drawCity(g, p.x, p.y);
			g.drawString(geo.getShortName(), p.x, p.y);
		}
	}

	/**
	 * The first entry (the destination, when one was added) and the last hop are labelled before
	 * the middle hops, so the endpoints claim label space first. occupied holds a count in slot 0
	 * followed by four ints per box, sized for every route label plus every map label.
	 */
	private void drawCities(Graphics g, Vector v) {
		g.setColor(m_bTexture ? Color.white : Color.black);
		int nCities = v.size();
		int occupied[] = new int[ (v.size() * 2 + m_locs.length + 1) * 4];

		FontMetrics fm = g.getFontMetrics();
		int nAscent = fm.getAscent();
		int nHeight = fm.getHeight();

		if (nCities > 0)
		  drawCity(g, fm, nAscent, nHeight, (CityInfo)v.elementAt(0), occupied);
		if (nCities > 1)
			drawCity(g, fm, nAscent, nHeight, (CityInfo)v.elementAt(nCities - 1), occupied);

		for (int i = 1 ; i < nCities - 1 ; i++) {
			drawCity(g, fm, nAscent, nHeight, (CityInfo)v.elementAt(i), occupied);
		}

		if (Settings.getMapShowLabels()) {
			g.setColor(m_bTexture ? new Color(200,200,200): Color.gray);
			drawMapCities(g, occupied);
		}
	}

	public void drawCity(Graphics g, int x, int y) {
		drawCity(g, x, y, false, false);
	}

	/**
	 * The bullseye is used only for the final hop and only when the crosshair setting is on;
	 * otherwise a 3x3 dot centred on the point.
	 */
	public void drawCity(Graphics g, int x, int y, boolean bFinalDest, boolean bAuthoritative) {
		if (bFinalDest && Settings.getMapCrosshairs()) {
			paintBullsEye(g, x, y);
		}
		else {
		  g.fillRect(x - 1, y - 1, 3, 3);
		}
	}

	/**
	 * The 32-pixel ring uses the caller's route colour; the crosshair and the 30 and 34 pixel
	 * rings then use the label colour, giving three concentric rings of radius 15, 16 and 17.
	 */
	private void paintBullsEye(Graphics g, int x, int y) {

		g.drawOval(x - 16, y - 16, 32, 32);

		g.setColor(m_bTexture ? Color.white : Color.black);
		g.drawLine(x - 15, y, x + 15, y);
		g.drawLine(x, y - 15, x, y + 15);
		g.drawOval(x - 15, y - 15, 30, 30);

		g.drawOval(x - 17, y - 17, 34, 34);

	}

	private void drawCity(Graphics g, FontMetrics fm, int nAscent, int nHeight, CityInfo ci, int occupied[]) {

		final int PADDING = 2;
		// Label is "hop.name": hop -1 gives "H", hops of 100 or more give "?", so hop 7 named
		// "Lyon" becomes "7.Lyon".
		String s = (ci.hop == -1 ? "H" : (ci.hop < 100 ? ci.hop + "" : "?")) + "." + ci.name;
		int nWidth = fm.stringWidth(s);

		// Tries the box right of the point first, then the mirrored box to the left; if both
		// overlap earlier labels, the label is dropped.
		if (regionCheckExclude(occupied, ci.x + PADDING, ci.y, ci.x + PADDING + nWidth, ci.y + nHeight, PADDING)) {
			g.drawString(s, ci.x + PADDING, ci.y + nAscent / 2);
		}
		else if (regionCheckExclude(occupied, ci.x - PADDING - nWidth, ci.y, ci.x - PADDING, ci.y + nHeight, PADDING)) {
			g.drawString(s, ci.x - PADDING - nWidth, ci.y + nAscent / 2);
		}

	}

	private void drawMapCities(Graphics g, int occupied[]) {
		final int PADDING = 2;
		Font savedFont = g.getFont();
		for (int i = 0 ; i < m_locs.length ; i++) {
			MapLoc ml = m_locs[i];

			if (!ml.shouldShow(getZoomIndex()) || !isShowing(ml.loc)) {
				continue;
			}

			Point p = translate(ml.loc);

			// The call with true only supplies the bounding rectangle for the overlap test; the
			// call with false is made only when that box is free.
			Rectangle rc = ml.paint(g, p, true );
			if (regionCheckExclude(occupied, rc.x, rc.y, rc.x + rc.width, rc.y + rc.height, PADDING)) {
			  ml.paint(g, p, false);
			}

		}
		g.setFont(savedFont);
	}

	/**
	 * Returns up to maxToReturn tab-separated records "label,lon,lat,height" for places strictly
	 * inside the box and visible at zoom; min/max let the edges be passed in either order.
	 */
	public String getAllCities(double left, double top, double right, double bottom, int zoom, int maxToReturn) {

		StringBuffer result = new StringBuffer();
		boolean first = true;
		int nReturned = 0;

		for (int i = 0 ; i < m_locs.length && (nReturned < maxToReturn) ; i++) {

			MapLoc ml = m_locs[i];
			if (ml.loc[1] > Math.min(left, right) && ml.loc[1] < Math.max(left, right)
					&& ml.loc[0] > Math.min(bottom, top) && ml.loc[0] < Math.max(bottom, top)
					&&  ml.shouldShow(zoom)) {

			  if (!first) result.append("\t");
			  else first = false;
			  result.append(ml);
			  result. append(",");
			  result. append(ml.loc[1]);
			  result. append(",");
			  result. append(ml.loc[0]);
			  result. append(",");
			  result. append(ml.getDisplayHeight());
			  nReturned++;
			}

		}

		return result.toString();
	}

	/**
	 * A non-null objs draws the route; a null one draws only map labels with a one-slot occupied
	 * array, which stores a zero count and has no room for boxes, so every visible label is drawn.
	 */
	public void drawGeoPath(Graphics g, GeoObject objs[], GeoObject geoDestination) {

		if (objs != null) {

			Color blue = Color.blue;
			Color purple = new Color(0x99, 0x66, 0xCC);

			Point lastP = null;
			Point startPoint = null;
			GeoObject lastGeo = null;
			int nFirstGeo = firstGeo(objs);
			int nLastGeo = lastGeo(objs);
			String sLastCity = null;

			Point[] vPoints = new Point[objs.length];
			Vector vCities = new Vector();

			startPoint = new Point();
			// Screen x of longitudes -180 and 179 bound the world, so drawLine can wrap segments
			// around it.
			int nLeft = -180;
			Point leftEdge = translate(new double[]{0, nLeft});
			Point rightEdge = translate(new double[]{0, nLeft + 359});

			int nPadleft = leftEdge != null ? leftEdge.x : 0;
			int nPadright = rightEdge != null ? rightEdge.x : 0;

			// A fully located destination becomes hop -1 and the starting point of the first
			// segment.
			if (geoDestination != null && geoDestination.isFullGeo() && geoDestination.getLatLon() != null) {
			  startPoint = translate(geoDestination.getLatLon());
   			vCities.addElement(new CityInfo(geoDestination.getShortName(), -1, startPoint.x, startPoint.y));
			  lastP = startPoint;
			}

			for (int i = 0 ; i < objs.length ; i++) {

				GeoObject currGeo = objs[i];
				// Authoritative hops are always drawn; the guessed first and last hops are drawn
				// only when that setting is on.
				if (currGeo == null || !(currGeo.isAuthoritative() || (Settings.getMapViewStartEndGuesses() && (i == nFirstGeo || i == nLastGeo)))) {
					continue;
				}
				double[] vLatLon = currGeo.getLatLon();

				if ( vLatLon != null ) {

 			    vPoints[i] = translate(vLatLon);
        		Point currP = vPoints[i];
  					if (currP != null) {
  						boolean authoritative = currGeo.isAuthoritative();
              g.setColor(authoritative ? blue : purple);
  						drawCity(g, currP.x, currP.y, i == objs.length - 1, authoritative);

  						String sCityName = currGeo.getShortName();
  						// Consecutive hops in the same city share one label.
  						if (!sCityName.equals(sLastCity)) {
  							vCities.addElement(new CityInfo(sCityName, i, currP.x, currP.y));
  							sLastCity = sCityName;
  						}

  						Point p1;
  						if (lastP != null) {
  							p1 = lastP;
  							if (lastGeo != null) {
  							  // A segment is blue only when both ends are authoritative, purple
  							  // otherwise.
  							  g.setColor(currGeo.isAuthoritative() && lastGeo.isAuthoritative() ? blue : purple);
  							}
  							else {
  								g.setColor(currGeo.isAuthoritative() ? blue : purple);
  							}
  						  drawLine(g, nPadleft, nPadright, p1.x, p1.y, currP.x, currP.y);
  						}
  					}
					  lastP = currP;
					  lastGeo = currGeo;
				}
			}

			// Paint the city names on top of the route...
			this.drawCities(g, vCities);
		}

		// Draw all cities
		else {
		  g.setColor(m_bTexture ? new Color(200,200,200): Color.gray);
		  drawMapCities(g, new int[1]);
		}
	}

	/**
	 * After the swap x0 <= x1. A segment wider than half the world is drawn as two pieces leaving
	 * the left and right edges. denom is the wrapped width, total - dx, and b and a are the
	 * heights where it crosses each edge. Example: left 0, right 1000, (100,200) to (900,300): dx
	 * 800, dy -100, denom 200, so b = 250 and a = 250.
	 */
	private void drawLine(Graphics g, int left, int right, int x0, int y0, int x1, int y1) {

		if (x0 > x1) {
			int t = x0; x0 = x1; x1 = t;
			t = y0; y0 = y1; y1 = t;
		}

		int total = right - left;
		int dx = x1 - x0;
		int dy = y0 - y1;

		int denom = x0 - (x1 - total);
		if (denom != 0 && dx > total / 2) {
			int b = y0 - (x0 - left) * dy / denom;
			int a = y1 + (right - x1) * dy / denom;
			g.drawLine(left,  b, x0, y0);
			g.drawLine(x1, y1, right, a);

			drawLeftWorldEdge(g, left, b);
			drawRightWorldEdge(g, right, a);

		}
		else {
		  g.drawLine(x0, y0, x1, y1);
		}

	}

	private void drawLeftWorldEdge(Graphics g, int x, int y) {
		drawWorldEdge(g, x, y, -1);
	}

	private void drawRightWorldEdge(Graphics g, int x, int y) {
		drawWorldEdge(g, x, y, 1);
	}

	// Draws a small tapering marker where a route wraps around the edge of the world
	private void drawWorldEdge(Graphics g, int x, int y, int nDirection) {
		// Direction -1 draws four vertical strokes of height 7, 5, 3 and 1 stepping leftwards.
		for (int i = 0 ; i < 4 ; i++) {
			int xx = x + i * nDirection;
			g.drawLine(xx, y - (3 - i), xx, y + (3 - i));
		}
	}


	/**
	 * Returns the lat/long of the top-left and bottom-right corners
	 * of the given region of the map.
	 * Note:for Applet only
	 */
	public LatLon[] getAppletMapCoverage(Rectangle r) {
		LatLon[] coverage = new LatLon[2];
		// Holds the rectangle's top-left corner; br is the bottom-right.
		Point middle = r.getLocation();

		Point br = new Point(r.getLocation().x + r.width, r.getLocation().y + r.height);

		coverage[0] = translateAppletPoint(middle);
		coverage[1] = translateAppletPoint(br);

		return coverage;
	}

	/**
	 * The following method determines how
	 * to translate a specific x,y point within the map to a lat/long point.
	 * Note:for Applet only
	 */
	public LatLon translateAppletPoint(Point p) {
		// Inverse equirectangular mapping on raw base coordinates, with no zoom or pan; with base
		// height 1800, y 900 gives latitude 0 and y 0 gives 90.
		double y = ((p.y * 180./ (double) getBaseHeight() - 90.) * -1.);
		double x = ((p.x) * 360. / (double) getBaseWidth() - 180.);

		return new LatLon(y, x);
	}


	/**
	 * The following method determines how
	 * to best render a specific region of the map.
	 * Note:for Applet only
	 */
	public Rectangle getAppletMapRectangle(Dimension d, LatLon middle, int zoomLevel) {
		if (isLoaded()) {

			int mapWidth = getBaseWidth();
			int mapHeight = getBaseHeight();

			int rectWidth = d.width;
			int rectHeight = d.height;

			// Both branches reduce to (90 - lat) / 180 and (lon + 180) / 360, fractions of the map
			// height and width; latitude 45 gives 0.25.
			double newY = (middle.lat >= 0 ? 90. - middle.lat: 90. + (middle.lat * -1.)) / 180.;
			double newX = (middle.lon >= 0 ? (middle.lon + 180.) : 180. - (middle.lon * -1.)) / 360.;

			int mapMiddleX = (int) (newX * mapWidth);
			int mapMiddleY = (int) (newY * mapHeight);

			// Visible base width is pixels divided by scale: 700 pixels at 0.35 covers 2000 base
			// units.
			int mapRectWidth = (int) (rectWidth / APPLET_ZOOM_LEVELS[zoomLevel]);
			int mapRectHeight = (int) (rectHeight / APPLET_ZOOM_LEVELS[zoomLevel]);

			int x,y;

			// Keeps the rectangle within the map horizontally, and vertically above (baseHeight /
			// 180) * 150, with the division done in integers first.
			if ((mapMiddleX - mapRectWidth/2) < 0) x = 0;
			else if ((mapMiddleX + mapRectWidth/2) > getBaseWidth()) x = getBaseWidth() - mapRectWidth;
			else x = mapMiddleX - mapRectWidth/2;

			if ((mapMiddleY - mapRectHeight/2) < 0) y = 0;
			else if ((mapMiddleY + mapRectHeight/2) > (getBaseHeight()/180)*150) y = (getBaseHeight()/180)*150 - mapRectHeight;
			else y = mapMiddleY - mapRectHeight/2;

			return new Rectangle(x, y,
					mapRectWidth, mapRectHeight);
		}
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	protected String getLoadingMessage() {
		return ResourceStrings.getString("map#1");
	}

	@Override
	protected String getRenderingMessage() {
		return ResourceStrings.getString("map#2");
	}

	public int getZoomIndex() {
		return m_zoomIndex;
	}

	public double getZoom() {
		return ZOOM_LEVELS[m_zoomIndex];
	}

	/**
	 * Decodes the label file into lines; empty lines are skipped, lines MapLoc cannot parse are
	 * logged with their index, and an unreadable file leaves m_locs empty.
	 */
	private void loadLabels() {
		MyVector v = new MyVector();
		String path = new File(Boot.dataDir(), "cities.txt+").toString();
		String a[] = MiscUtil.decodeAll(FileStore.readFile(path));
		int nLocs = a != null ? a.length : 0;
		for (int i = 0 ; i < nLocs ; i++  ) {
			String s = a[i];
			if (s.length() > 0) {
  			MapLoc t  = MapLoc.fromString(s)		;
  			if (t != null) {
  			  v.addElement(t);
  			}
  			else {
  				System.out.println("ERROR: " + path + "(" + i + ") " + s);
  			}
			}
		}
		m_locs = (MapLoc[])v.render(MapLoc.class);
	}

	/**
	 * Converts a screen-pixel drag into base units: 90 pixels at zoom 0.9 moves the centre 100
	 * units. Ignored until loaded and painted once.
	 */
	public void move(int x, int y) {
		if (isLoaded() && m_center != null) {
  		double dx = x/ getZoom();
  		double dy = y/ getZoom();
  		int xx = m_center.x + (int) dx;
  		int yy = m_center.y + (int) dy;
  		m_center.setLocation(xx, yy);
		}

	}

	public void paintMap(Image image, Graphics g, Component c, int nWidth, int nHeight,
			                 GeoObject objs[], GeoObject geoDestination, Color cBg) {

		if (isLoaded()) {
			if (m_offset == null) {
				// The default offset is half the panel width and the screen y of the equator,
				// computed with the current m_lastMapArea.
				m_offset = new Point(nWidth/2, translate(new double[]{0,0}).y);
			}

			if (m_center == null) {
				m_center = new Point(getBaseWidth()/2, getBaseHeight()/2);
			}

		  double zoom = getZoom();
		  // Chooses the origin that puts m_center at m_offset: centre 1800, offset 400, zoom 0.9
		  // gives 1800 - 444.4, truncated to 1355.
		  int ll = (int)(m_center.x - (m_offset.x /zoom));
		  int tt = (int)(m_center.y - (m_offset.y /zoom));
  		m_lastMapArea = new Rectangle(ll,tt,(int)(nWidth/zoom), (int)(nHeight/zoom));
			super.paintWMF(g, m_lastMapArea, getZoom());
		  drawGeoPath(g, objs, geoDestination);
		}
		else {
		  super.drawLoadStatus(g);
		}
	}

	/**
	 * Clears the view so the next paint recomputes the default centre and offset at zoom index 0.
	 */
	public void reset() {
		m_center = null;
		m_offset = null;
		m_lastMapArea = new Rectangle();
		setZoomLevel(0);
	}

	/**
	 * This method is used in order to generate an image of the map (WMF and route) for printing.
	 * White pixels become transparent.
	 * @return the generated map image
	 */
	public Image paintMapImage(Component c, int w, int h, GeoObject p[], GeoObject geoDest, Color cBg,
			boolean bPhysical) {

		// The lighter colours are used only for physical maps at zoom indexes below 3.
		m_bTexture = bPhysical && m_zoomIndex < 3;
		Image i = c.createImage(w, h);
		Graphics g = i.getGraphics();
		g.setClip(0, 0, w, h);

		paintMap(i, g, c, w, h, p, geoDest, cBg);
		g.dispose();
		int pixels[] = new int[w * h];
		PixelGrabber pg = new PixelGrabber(i, 0, 0, w , h , pixels, 0, w);
		try {
		  pg.grabPixels();
		}
		catch (InterruptedException e) { }

		for (int k = 0 ; k < pixels.length ; k++) {
			int p1 = pixels[k];
			// Pure white at any alpha becomes fully transparent; every other pixel is forced
			// opaque.
			pixels[k] = ((p1&0xFFFFFF) == 0xFFFFFF) ? 0 : 0xff000000 | p1;
		}
		return c.createImage(new MemoryImageSource(w,h,pixels,0,w));
	}

	@Override
	protected void readApplicationHeader(WMFInputStream in) {
		try {
			in.skip(in.read());
		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns false if the box overlaps (edges inclusive) any stored box. Otherwise it records the
	 * box widened by 2 * nPadding + 1 on each side (5 pixels for padding 2) and returns true; a
	 * full array returns true without recording.
	 */
	private final boolean regionCheckExclude(int occupied[] , int x0, int y0, int x1, int y1, int nPadding) {
		int nRegions = occupied[0];
		for (int i = 0 ; i < nRegions ; i++) {
			int n4 = i * 4 + 1;
			int ax0 = occupied[n4 + 0];
			int ay0 = occupied[n4 + 1];
			int ax1 = occupied[n4 + 2];
			int ay1 = occupied[n4 + 3];

			if (ax0 <= x1 && ax1 >= x0 && ay0 <= y1 && ay1 >= y0) {
				return false;
			}
		}

		int n4 = nRegions * 4 + 1;
		if (n4 < occupied.length) {
		  occupied[n4 + 0] = x0 - (nPadding * 2 + 1);
		  occupied[n4 + 1] = y0;
		  occupied[n4 + 2] = x1 + (nPadding * 2 + 1);
		  occupied[n4 + 3] = y1;
		  occupied[0] = occupied[0] + 1;
		}

		return true;
	}

	/**
	 * Clears cached colours before loading the world map from the data directory.
	 */
	public void reload() {
		WColor.clearCachedColors();
		super.load(new File(Boot.dataDir(), "world.vrm").toString(), 7, 7);
	}

	/**
	 * The index must lie within ZOOM_LEVELS, since getZoom indexes it directly.
	 */
	public void setZoomLevel(int i) {
    m_zoomIndex = i;
	}
	
	/**
	 * Fits the route's bounding box in lat/lon, using authoritative hops plus the first and last
	 * hops whatever the guess setting. Uses m_lastMapArea and m_offset, so the map must have been
	 * painted.
	 */
	public void show(GeoObject p[]) {
		
		double maxY = -90;
		double minY = 90;
		double minX = 180;
		double maxX = -180;
		
		int nFirstGeo = Map.firstGeo(p);
		int nLastGeo = Map.lastGeo(p);
		
		for (int i = 0 ; i < p.length ; i++) {
			GeoObject obj = p[i];
			
			if (obj == null || !(obj.isAuthoritative() || i == nFirstGeo || i == nLastGeo)) continue;
		
			double d[] = obj.getLatLon();
			if (d != null) {
				maxY = d[0] > maxY ? d[0] : maxY;
				minY = d[0] < minY ? d[0] : minY;
				minX = d[1] < minX ? d[1] : minX;
				maxX = d[1] > maxX ? d[1] : maxX;
			}
		}
		
		double offset = 1.05;
		
	    double startX = (minX + 180.) * (double) getBaseWidth() / 360.;
	    double startY = (90. - maxY) * (double) getBaseHeight() / 180.;

	    double endX = (maxX + 180.) * (double) getBaseWidth() / 360.;
	    double endY = (90. - minY) * (double) getBaseHeight() / 180.;
	    
	    // The middle is taken before the corners are multiplied by 1.05 for the fit test.
	    Point middlePoint = new Point((int) (startX + ((endX - startX)/2.)), (int) (startY + ((endY - startY)/2.)));
		
		startY *= offset;
		startX *= offset;
		
		endY *= offset;
		endX *= offset;
		
		// The last area times the zoom is about the panel size in pixels.
		int mapWidth = (int)(m_lastMapArea.width * getZoom());
		int mapHeight = (int)(m_lastMapArea.height * getZoom());
		Rectangle r = new Rectangle();
		
		// Tries the most detailed level first and keeps the first rectangle centred on the middle
		// that holds both corners; level 0 is the fallback.
		for (int level = ZOOM_LEVELS.length - 1 ; level >= 0 ; level--) {
			r.width = (int) (mapWidth / ZOOM_LEVELS[level]);
			r.height = (int) (mapHeight / ZOOM_LEVELS[level]);
			
			r.x = middlePoint.x - r.width/2;
			r.y = middlePoint.y - r.height/2;
			
			if (r.contains((int)startX, (int)startY) && r.contains((int)endX, (int)endY)) {
				m_zoomIndex = level;
				m_center = middlePoint;
				m_offset.x = mapWidth/2;
			    m_offset.y = mapHeight/2;
				break;
			}
			else if (level == 0) {
				m_zoomIndex = level;
				m_center = middlePoint;
				m_offset.x = mapWidth/2;
			    m_offset.y = mapHeight/2;
			}
		}   
		
	}

	public LatLon translate(Point p) {
		return translate(p.x,p.y);
	}

	public void mouseDebug(int x, int y) {
	}

	/**
	 * Inverse of translate(double[]), using the last painted area.
	 */
	public LatLon translate(int x, int y) {
		double zoom = getZoom();
		double xx = m_lastMapArea.x + x/zoom;
		double yy = m_lastMapArea.y + y/zoom;
		double y1 = ((yy * 180./ (double) getBaseHeight() - 90.) * -1.);
		double x1 = ((xx) * 360. / (double) getBaseWidth() - 180.);

		return new LatLon(y1, x1);
	}

	/**
	 * Base x is (lon + 180) * width / 360. Example: base width 3600, zoom 0.9, area x 1355,
	 * longitude 0: 1620 - 1219 = pixel 401.
	 */
	public Point translate(double[] dLatLon) {

		double zoom = getZoom();

		double xc = (dLatLon[1] + 180.) * (double) getBaseWidth() / 360.;
	  double yc = (90. - dLatLon[0]) * (double) getBaseHeight() / 180.;

	  return new Point(
	  		(int)(xc*zoom) - (int)(m_lastMapArea.x*zoom),
	  		(int)(yc * zoom) - (int)(m_lastMapArea.y *zoom));
	}

	/**
	 * The pixel must be strictly positive and, scaled back to base units, inside the last area's
	 * size; false until loaded.
	 */
	public boolean isShowing(double dLatLon[]) {

		boolean bResult = false;

		if (isLoaded()) {
  		double zoom = getZoom();

  		Point p = translate(dLatLon);

  		if (p.x <= 0 || p.y <= 0) return false;

	  	p.x = (int)(p.x / zoom);
      p.y = (int)(p.y / zoom);

		  bResult =  p.x < m_lastMapArea.width && p.y < m_lastMapArea.height;
		}
	  return bResult;
	}



	/**
	 * Scans forwards or backwards over located entries. An entry with no country code is returned
	 * at once; otherwise it is remembered and the next located entry with the same country wins,
	 * unless an authoritative entry of another country comes first, which returns the remembered
	 * one. Forward over [US, US] gives 1, over [US, authoritative DE] gives 0; no located entry
	 * gives 0.
	 */
	private static int doFirstLastGeo(GeoObject a[], boolean bFirst) {
		int nFound = -1;
		String sCountry = null;
		for (int i = bFirst ? 0 : a.length - 1 ; i >= 0 && i < a.length ; i += bFirst ? 1 : -1) {

			GeoObject obj = a[i];
			if (obj == null || obj.getLatLon() == null) continue;

			String sCur = obj.getCC();

			if (nFound >= 0) {
				if (sCountry.equals(sCur)) {
					return i;
				}
				else if (obj.isAuthoritative()) {
					return nFound;
				}
			}
			else {
				if (sCur == null) {
					return i;
				}
				else {
				  nFound = i;
				  sCountry = sCur;
				}
			}


		}

		return nFound >= 0 ? nFound : 0;
	}

	public static int firstGeo(GeoObject a[]) {
		return doFirstLastGeo(a, true);
	}

	public static int lastGeo(GeoObject a[]) {
		return doFirstLastGeo(a, false);
	}


}
