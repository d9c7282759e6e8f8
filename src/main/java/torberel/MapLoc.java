package torberel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A city label of the map, one line of cities.txt+:
 * <pre>lat,lon,zoom,height,Name</pre>
 * lat/lon in degrees (north and east positive), zoom the lowest zoom index
 * at which the label shows, height the height of its font in pixels;
 * the name is the rest of the line.
 */
public class MapLoc {

	public double	loc[];			// {lat, lon}
	private int		m_minZoom;
	private int		m_height;
	private String	m_name;

	private MapLoc(double lat, double lon, int minZoom, int height, String name) {
		loc = new double[] {lat, lon};
		m_minZoom = minZoom;
		m_height = height;
		m_name = name;
	}

	/**
	 * @return the label of a line of cities.txt+, null if the line is not one
	 */
	public static MapLoc fromString(String s) {
		String[] a = s.split(",", 5);
		if (a.length == 5 && a[4].trim().length() > 0) {
			try {
				double lat = Double.parseDouble(a[0].trim());
				double lon = Double.parseDouble(a[1].trim());
				int zoom = Integer.parseInt(a[2].trim());
				int height = Integer.parseInt(a[3].trim());
				if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && height > 0) {
					return new MapLoc(lat, lon, zoom, height, a[4].trim());
				}
			}
			catch (NumberFormatException e) {
			}
		}
		return null;
	}

	/**
	 * @return whether the label shows at a zoom index
	 */
	public boolean shouldShow(int zoom) {
		return zoom >= m_minZoom;
	}

	public int getDisplayHeight() {
		return m_height;
	}

	/**
	 * Paints the city's dot at p with its name to the right (leaves the font set).
	 * 
	 * @param bMeasureOnly only work out where it would go
	 * @return the area the dot and name take
	 */
	public Rectangle paint(Graphics g, Point p, boolean bMeasureOnly) {
		g.setFont(new Font("Helvetica", Font.PLAIN, m_height));
		FontMetrics fm = g.getFontMetrics();
		int x = p.x + 3;
		int y = p.y + (fm.getAscent() - fm.getDescent()) / 2;
		if (!bMeasureOnly) {
			g.fillRect(p.x - 1, p.y - 1, 2, 2);
			g.drawString(m_name, x, y);
		}
		int top = Math.min(p.y - 1, y - fm.getAscent());
		return new Rectangle(p.x - 1, top, x + fm.stringWidth(m_name) - (p.x - 1), Math.max(p.y + 1, y + fm.getDescent()) - top);
	}

	public String toString() {
		return m_name;
	}
}
