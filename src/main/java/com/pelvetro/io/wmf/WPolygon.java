/*
 * A polygon or polyline in output coordinates, drawn filled with a grey outline, as a closed
 * outline or as an open line; m_filled takes precedence over m_closed.
 */
package com.pelvetro.io.wmf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class WPolygon extends WMFObject {
	
	private Polygon m_polygon;
	
	boolean m_closed = true;
	boolean m_filled = false;	
		
	public WPolygon(Polygon polygon) {
		m_polygon = polygon;
	}
	
	/**
	 * Paint the polygon.
	 */
	public void paint(Graphics g, Rectangle clip, double scale) {
		
		// Maps every point through the clip and scale into new arrays, leaving the stored polygon
		// unchanged.
		int total = m_polygon.npoints;
		int xx[] = new int[total];
		int yy[] = new int[total];
		
		for (int i=0; i<total ; i++ ) { // take whole array
			xx[i] = getX(m_polygon.xpoints[i], clip, scale);
			yy[i] = getY(m_polygon.ypoints[i], clip, scale);
		}

		if( m_filled ) {
			Polygon newPoly = new Polygon(xx, yy, total);
			g.fillPolygon(newPoly);
			// The current color is saved and restored so the grey outline does not change the
			// color for later entries.
			Color color = g.getColor();
			g.setColor(new Color(160,160,160));
			Polygon print = new Polygon(xx, yy, total);
			g.drawPolygon(print);
			g.setColor(color);
		} else if( m_closed ) {
			g.drawPolygon(xx, yy, total);
		} else {
			g.drawPolyline(xx, yy, total);
		}
	}
		
	public boolean shouldPaint(Rectangle clip, double scale) {
		Rectangle rect = m_polygon.getBounds();
		// Shapes whose scaled bounds are under 3 pixels in both directions are skipped: a 4-by-4
		// polygon at scale 0.5 becomes 2 by 2 and is not painted.
		if( rect.width*scale < 3 && rect.height*scale < 3 ) {
			return false;   
		}
		// The clip test uses the unscaled bounds.
		if( clip.intersects(rect) ) 
			return true;
		return false;
	}
}
