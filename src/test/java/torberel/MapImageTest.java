package torberel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Placing latitudes/longitudes on a map (TraceRouteMapPanel's route, the web server's map tiles).
 */
public class MapImageTest
{
	/** A 500x350 picture of Europe, 70N to 35N (lat1/lat2 count southwards) and 10W to 40E, at half size. */
	@Test
	public void pictureMapPutsALatLonAtItsPixelAndBack() throws Exception
	{
		File f = File.createTempFile("europe", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(500, 350, BufferedImage.TYPE_INT_RGB), "png", f);
		// At zoom 1.0 the scale is 10 pixels per degree both ways: 500/50 and 350/35.
		MapSpec ms = new MapSpec("u1", "Europe", f, true, -70, -35, -10, 40, new double[] {0.2, 0.5, 1.0}, null, new MapPointsRules(), false);

		// Zoom 0.5 halves the picture to 250x175, the size the pixel checks below work in.
		MapImage mi = new MapImage(ms, 0.5);
		assertFalse(mi.isProblem());
		// A picture map is drawn from the image that makeImage builds, not painted straight onto
		// the panel.
		assertFalse(mi.canDirectPaint());
		// 0E 49N: 10 of 50 degrees across, 21 of 35 down
		assertEquals(new Point(50, 105), mi.latLonToPixel(0, -49));
		assertArrayEquals(new double[] {0, -49}, mi.pixelToLatLon(50, 105), 1e-9);
		mi.makeImage();
		assertEquals(250, mi.getImage().getWidth(null));
		assertEquals(175, mi.getImage().getHeight(null));

		// a route 10 degrees wide and 5 high is 100x50 pixels at zoom 1.0, 50x25 at 0.5
		double[][] route = {{45, 0}, {50, 10}};
		// getBestZoom returns the index of the largest zoom at which the route fits the box. When
		// none fits, as with 10x10, it returns 0.
		assertEquals(2, mi.getBestZoom(120, 60, route));
		assertEquals(1, mi.getBestZoom(80, 60, route));
		assertEquals(0, mi.getBestZoom(10, 10, route));
	}

	/** world.vrm painted straight onto the panel as TraceRouteMapPanel does: the lands are where their latitudes are. */
	@Test
	public void politicalWorldPaintsLandWhereItsLatLonIs()
	{
		MapSpec ms = new MapSpec("pol", "Political World", new File(Boot.appDir(), "data/world.vrm"), true,
				-90.0, 90.0, -180.0, 180.0, new double[] {0.018, 0.036, 0.06324555320336758, 0.2}, null, new MapPointsRules(), true);
		// Centred on 20E 5N at the third zoom.
		MapImage mi = new MapImage(ms, ms.zooms[2], 20, -5);
		assertFalse(mi.isProblem());
		assertTrue(mi.canDirectPaint());

		int w = 400, h = 300;
		BufferedImage panel = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = panel.getGraphics();
		Point ptCentre = mi.latLonToPixel(20, -5);			// central Africa, 20E 5N
		// The offset moves the centre's pixel to the middle of the panel. A map pixel p then lands
		// at p + offset.
		Point offset = new Point(w / 2 - ptCentre.x, h / 2 - ptCentre.y);
		g.translate(offset.x, offset.y);
		mi.directPaint(g, offset.x, offset.y, w, h);
		g.dispose();

		// getRGB puts alpha in the top byte; the mask keeps only the colour.
		assertEquals(0xf3c98b, panel.getRGB(w / 2, h / 2) & 0xffffff);	// Africa
		Point sea = mi.latLonToPixel(-30, 0);				// the Atlantic, 30W on the equator
		assertEquals(0xc6dcf0, panel.getRGB(sea.x + offset.x, sea.y + offset.y) & 0xffffff);
	}
}
