package torberel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * A MapSpec's image at a zoom. Metafiles (.wmf, and .vrm: a metafile with an
 * application header) are painted straight onto the screen at any zoom; pictures
 * (BMP, JPG, GIF, PNG) are scaled into an image.
 * <p>
 * Pixels are those of the whole map at the zoom, (0,0) at its top-left. The map
 * spans the MapSpec's rectangle: x from lon1 to lon2 (longitude) and y from lat1
 * to lat2 (latitude counted southwards, ie: -latitude), linearly.
 */
public class MapImage {

	/** Colours of world.vrm's lands and seas on the "Blue Political World" map */
	private static final String	BLUE_POLITICAL	=
		"e9d8a6=c5d6ef,f3c98b=a9c3e8,d8e8b0=b8cdeb,f1d0d9=9bb9e4,d9cce8=d2dff3,f4f4f4=ffffff,c6dcf0=2d5f9e";
	private static final Color	POLITICAL_SEA	= new Color(0xc6dcf0);
	private static final Color	BLUE_SEA		= new Color(0x2d5f9e);

	/** Metafiles already loaded, by file, colour map and date */
	private static Hashtable	g_wmfs			= new Hashtable();

	private MapSpec		m_spec;
	private double		m_zoom;
	private Color		m_bg;
	private WMFImage	m_wmf;
	private Image		m_source;
	private int			m_width, m_height;		// of the map at zoom 1
	private boolean		m_bProblem;
	private Image		m_image;

	public MapImage(MapSpec spec, double zoom) {
		this(spec, zoom, 0, 0, null);
	}

	public MapImage(MapSpec spec, double zoom, double x, double y) {
		this(spec, zoom, x, y, null);
	}

	/**
	 * @param x the longitude the caller centres on (the image spans the whole map whatever it is)
	 * @param y the latitude the caller centres on
	 * @param bg the colour under the map, null for the map's own
	 */
	public MapImage(MapSpec spec, double zoom, double x, double y, Color bg) {
		m_spec = spec;
		m_zoom = zoom;
		String file = spec.imageFile.getPath();
		String lower = file.toLowerCase();
		if (lower.endsWith(".wmf") || lower.endsWith(".vrm")) {
			String colours = "bpol".equals(spec.id) ? BLUE_POLITICAL : "";
			m_wmf = loadWMF(file, lower.endsWith(".vrm"), colours);
			m_bg = bg != null ? bg : "bpol".equals(spec.id) ? BLUE_SEA : POLITICAL_SEA;
			if (m_wmf != null) {
				m_width = m_wmf.getBaseWidth();
				m_height = m_wmf.getBaseHeight();
			}
		}
		else {
			try {
				m_source = ImageIO.read(spec.imageFile);
			}
			catch (Exception e) {
				System.out.println("Map image " + file + ": " + e);
			}
			m_bg = bg != null ? bg : Color.white;
			if (m_source != null) {
				m_width = m_source.getWidth(null);
				m_height = m_source.getHeight(null);
			}
		}
		m_bProblem = m_width <= 0 || m_height <= 0;
		if (m_bProblem) {
			// no image: a blank map of 10 pixels per degree, so routes still plot
			m_width = Math.max(1, (int)Math.round(Math.abs(spec.lon2 - spec.lon1) * 10));
			m_height = Math.max(1, (int)Math.round(Math.abs(spec.lat2 - spec.lat1) * 10));
		}
	}

	private static WMFImage loadWMF(String file, boolean bEncrypted, String colours) {
		File f = new File(file);
		String key = file + "|" + colours + "|" + f.lastModified() + "|" + f.length();
		synchronized (g_wmfs) {
			WMFImage wmf = (WMFImage)g_wmfs.get(key);
			if (wmf == null && f.isFile()) {
				wmf = new WMFImage(file, bEncrypted);
				wmf.setColourMap(colours);
				if (wmf.getBaseWidth() > 0 && wmf.getBaseHeight() > 0) {
					g_wmfs.put(key, wmf);
				}
			}
			return wmf;
		}
	}

	/**
	 * @return whether the map's image could not be read (the map is then blank)
	 */
	public boolean isProblem() {
		return m_bProblem;
	}

	public int getOriginalWidth() {
		return m_width;
	}

	public int getOriginalHeight() {
		return m_height;
	}

	public void setZoom(double zoom) {
		m_zoom = zoom;
		m_image = null;
	}

	/**
	 * Renders the whole map at the zoom into the image getImage returns.
	 */
	public void makeImage() {
		int w = Math.max(1, (int)Math.round(m_width * m_zoom));
		int h = Math.max(1, (int)Math.round(m_height * m_zoom));
		if (m_wmf != null && !m_bProblem) {
			m_image = m_wmf.paintImage(w, h, m_zoom, m_bg);
		}
		else {
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(m_bg);
			g.fillRect(0, 0, w, h);
			if (m_source != null) {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(m_source, 0, 0, w, h, null);
			}
			g.dispose();
			m_image = image;
		}
	}

	public Image getImage() {
		return m_image;
	}

	/**
	 * @return whether the map paints straight onto the screen (directPaint) rather than through makeImage
	 */
	public boolean canDirectPaint() {
		return m_wmf != null && !m_bProblem;
	}

	/**
	 * Paints the part of the map that shows in a w x h area whose top-left is at (x,y)
	 * in the map. g is translated so that the map's top-left is at its origin.
	 * 
	 * @param x x of the map's top-left in the area
	 * @param y y of the map's top-left in the area
	 */
	public void directPaint(Graphics g, int x, int y, int w, int h) {
		Rectangle shown = new Rectangle(-x, -y, w, h).intersection(
				new Rectangle(0, 0, (int)Math.round(m_width * m_zoom), (int)Math.round(m_height * m_zoom)));
		if (shown.isEmpty()) {
			return;
		}
		Graphics g2 = g.create();
		g2.setColor(m_bg);
		g2.fillRect(shown.x, shown.y, shown.width, shown.height);
		// the area in metafile units; the metafile paints relative to its corner
		Rectangle clip = new Rectangle((int)Math.floor(shown.x / m_zoom), (int)Math.floor(shown.y / m_zoom),
				(int)Math.ceil(shown.width / m_zoom) + 1, (int)Math.ceil(shown.height / m_zoom) + 1);
		g2.translate((int)(clip.x * m_zoom), (int)(clip.y * m_zoom));
		m_wmf.paintWMF(g2, clip, m_zoom);
		g2.dispose();
	}

	/**
	 * @param x longitude
	 * @param y latitude counted southwards (-latitude)
	 * @return the pixel of the map at the zoom
	 */
	public Point latLonToPixel(double x, double y) {
		double px = (x - m_spec.lon1) / (m_spec.lon2 - m_spec.lon1) * m_width * m_zoom;
		double py = (y - m_spec.lat1) / (m_spec.lat2 - m_spec.lat1) * m_height * m_zoom;
		return new Point((int)Math.round(px), (int)Math.round(py));
	}

	/**
	 * @return {longitude, -latitude} of a pixel of the map at the zoom
	 */
	public double[] pixelToLatLon(int x, int y) {
		return new double[] {
			m_spec.lon1 + x / (m_width * m_zoom) * (m_spec.lon2 - m_spec.lon1),
			m_spec.lat1 + y / (m_height * m_zoom) * (m_spec.lat2 - m_spec.lat1)
		};
	}

	/**
	 * @param latlons {lat, lon} points to show
	 * @return the index of the largest of the MapSpec's zooms at which all the points fit in w x h
	 */
	public int getBestZoom(int w, int h, double[][] latlons) {
		double lat1 = 90, lat2 = -90, lon1 = 180, lon2 = -180;
		for (int i = 0; i < latlons.length; i++) {
			lat1 = Math.min(lat1, latlons[i][0]);
			lat2 = Math.max(lat2, latlons[i][0]);
			lon1 = Math.min(lon1, latlons[i][1]);
			lon2 = Math.max(lon2, latlons[i][1]);
		}
		double dx = (lon2 - lon1) / Math.abs(m_spec.lon2 - m_spec.lon1) * m_width;
		double dy = (lat2 - lat1) / Math.abs(m_spec.lat2 - m_spec.lat1) * m_height;
		for (int i = m_spec.zooms.length - 1; i > 0; i--) {
			if (dx * m_spec.zooms[i] <= w && dy * m_spec.zooms[i] <= h) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Lets go of the images.
	 */
	public void cleanup() {
		if (m_image != null) {
			m_image.flush();
			m_image = null;
		}
		if (m_source != null) {
			m_source.flush();
			m_source = null;
		}
	}
}
