/*
 * Static helpers for AWT and Java2D drawing and for GridBagLayout placement. Some helpers reach
 * Java2D only by reflection. The static block loads Graphics2D, Stroke, BasicStroke,
 * RenderingHints and RenderingHints.Key by name, and getMethod and getStaticField build on those
 * classes, so a class that fails to load makes its helper do nothing. The gradient painters colour
 * each pixel row or column through getColor, which blends neighbouring threshold colours with
 * midColour. The grid-bag helpers turn a short spec string into GridBagConstraints through
 * getGridBagConstraints, which reads the aFill and aAnchor tables.
 */
package com.pelvetro.sun.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import jobfuscate.ClassForName;

/**
 * Graphics utilities.
 */
public class GraphicsX {
	/**
	 * Each stays null when its class fails to load; the helpers test for null or swallow the
	 * failure that follows.
	 */
	private static Class g_graphics2d = null;
	private static Class g_stroke = null;
	private static Class g_basicStroke = null;
	private static Class g_renderingHints = null;
	private static Class g_renderingHintsKey = null;

	// Java2D classes are looked up reflectively so that a missing class leaves the related feature inactive
	static {
		try {
			g_graphics2d = ClassForName.forName("java.awt.Graphics2D");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			g_stroke = ClassForName.forName("java.awt.Stroke");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			g_basicStroke = ClassForName.forName("java.awt.BasicStroke");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			g_renderingHints = ClassForName.forName("java.awt.RenderingHints");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			g_renderingHintsKey = ClassForName.forName("java.awt.RenderingHints$Key");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read by index from the f and a codes. CENTER sits at both 0 and 5, and an index past the end
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] aFill = new int[]{GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, GridBagConstraints.BOTH};
	private static int[] aAnchor = new int[]{GridBagConstraints.CENTER, GridBagConstraints.NORTHWEST, GridBagConstraints.NORTH, GridBagConstraints.NORTHEAST,
			GridBagConstraints.WEST, GridBagConstraints.CENTER, GridBagConstraints.EAST, GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTH, GridBagConstraints.SOUTHEAST};

	public static RescaleOp rescaleImageOp(float[] scale) {
		// All offsets are zero and there are no hints, so each band is only multiplied; RescaleOp
		// needs one factor, or one per band of the image it filters.
		float[] offset = new float[4];
		return new RescaleOp(scale, offset, null);
	}

	public static RescaleOp alphaImageOp(float alpha) {
		// Red, green and blue keep factor 1 and only alpha is scaled, so 0.5 halves every pixel's
		// opacity; the four factors match a four-band ARGB image.
		float[] scale = new float[]{1, 1, 1, alpha};
		float[] offset = new float[4];
		return new RescaleOp(scale, offset, null);
	}

	public static void waitForImage(Image image) {
		if (image == null)
			return;
		try {
			// A MediaTracker on a throwaway Container waits for the image to load or fail; an
			// interrupt or other failure while waiting is ignored, and so is a HeadlessException.
			MediaTracker tracker = new MediaTracker(new Container());
			tracker.addImage(image, 0);
			try {
				tracker.waitForAll();
			} catch (Exception e) {
			}
		} catch (HeadlessException ignored) {
		}
	}

	/**
	 * This method rotates an image at <i>angle</i> degrees.
	 *
	 * @param angle angle of rotation
	 * @param image image to rotate
	 * @return the rotated image
	 */
	public static BufferedImage rotate(double angle, Image image) {
		// The source is copied into a same-size ARGB buffer so the op has a BufferedImage to
		// filter; the size comes from getWidth(null), so the image must already be loaded, since
		// an unknown size of -1 makes BufferedImage throw.
		BufferedImage newImg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D imgg = (Graphics2D) newImg.getGraphics();
		imgg.drawImage(image, 0, 0, null);

		AffineTransform at = new AffineTransform();
		// Degrees become radians (90 gives π/2), and the turn is about the centre, e.g. (50.0,
		// 30.0) for a 100 by 60 image.
		at.rotate(angle * Math.PI / 180.0, newImg.getWidth() / 2.0, newImg.getHeight() / 2.0);
		AffineTransformOp atOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);

		return atOp.filter(newImg, null);
	}

	public static void gradVert(Graphics g, int height, int width, int[] thresholds, Color[] colors, boolean inverse) {
		int w = width;
		int h = height;
		// One vertical line per column, coloured by getColor at x, so the colour changes left to
		// right; with inverse the value is width - x, so column 0 takes the colour for width.
		for (int x = 0; x < w; x++) {
			int col = inverse ? w - x : x;
			g.setColor(getColor(col, thresholds, colors));
			g.drawLine(x, 0, x, h);
		}
	}

	public static void gradHorz(Graphics g, int height, int width, int[] thresholds, Color[] colors, boolean inverse) {
		int w = width;
		int h = height;
		// Same as gradVert but one horizontal line per row, so the colour changes top to bottom;
		// with inverse, row 0 takes the colour for height.
		for (int y = 0; y < h; y++) {
			int col = inverse ? h - y : y;
			g.setColor(getColor(col, thresholds, colors));
			g.drawLine(0, y, w, y);
		}
	}

	public static Color setColourAlpha(Color orig, int alpha) {
		// Alpha above 255 is capped, so 300 becomes 255; any other value goes to the Color
		// constructor unchanged.
		return new Color(orig.getRed(), orig.getGreen(), orig.getBlue(), (alpha > 255) ? 255 : alpha);
	}

	public static void gradCircle(Graphics g, int radius, int[] thresholds, Color[] colors) {
		int originx = 0;
		int originy = 0;
		int w = radius * 2;
		int h = radius * 2;
		Paint p = ((Graphics2D) g).getPaint();
		Point2D center = new Point2D.Float(radius, radius);
		float radius2 = radius;
		float[] dist = new float[thresholds.length];
		for (int i = 0; i < thresholds.length; i++) {
			dist[i] = (float) thresholds[i] / radius2;
			if (dist[i] > 1) dist[i] = 1;
		}
		Color[] colors2 = colors;
	}

	public static int colourToInt(Color colour) {
		// Packs the channels as 0xAARRGGBB; opaque red gives 0xFFFF0000, which is negative as an
		// int because alpha fills the sign bit.
		return (colour.getAlpha() << 24) | (colour.getRed() << 16) | (colour.getGreen() << 8) | (colour.getBlue());
	}

	public static Shape intersect(Shape s1, Shape s2) {
		// Builds a new Area from s1 and cuts it to the overlap with s2; shapes that do not meet
		// give an empty Area.
		Area a1 = new Area(s1);
		a1.intersect(new Area(s2));
		return a1;
	}

	private static double distance(Point a, Point b) {
		int dx = a.x - b.x;
		int dy = a.y - b.y;
		return Math.pow(Math.pow(dx, 2) + Math.pow(dy, 2), 0.5);
	}

	private static Color getColor(int datum, int[] thresholds, Color[] colors) {
		return getColor((double) datum, thresholds, colors);
	}

	/**
	 * Maps datum onto a piecewise-linear scale. thresholds are read in ascending order, and colors
	 * needs at least as many entries. At or below the first threshold gives colors[0]; at or above
	 * the last gives the matching last colour. Otherwise the bracketing pair is blended:
	 * thresholds {0, 100} with black and white at datum 25 gives fraction 0.25, which midColour
	 * turns into (63, 63, 63).
	 */
	private static Color getColor(double datum, int[] thresholds, Color[] colors) {
		if (datum <= thresholds[0])
			return colors[0];
		if (datum >= thresholds[thresholds.length - 1])
			return colors[thresholds.length - 1];
		for (int cnt = 1; cnt < thresholds.length; cnt++) {
			if (datum <= thresholds[cnt] && datum >= thresholds[cnt - 1]) {
				Color lowColor = colors[cnt - 1];
				Color highColor = colors[cnt];
				int interval = thresholds[cnt] - thresholds[cnt - 1];
				return midColour(lowColor, highColor, (datum - thresholds[cnt - 1]) / (interval));
			}
		}
		return null;
	}

	/**
	 * Blends every channel, alpha included, as low + (high - low) * diff, after clamping diff to
	 * 0..1. The int cast truncates toward zero, so 0 to 255 at 0.25 gives 63, and 255 to 0 gives
	 * 192.
	 */
	private static Color midColour(Color lowColor, Color highColor, double diff) {
		if (diff < 0)
			diff = 0;
		if (diff > 1)
			diff = 1;
		int r = lowColor.getRed();
		int g = lowColor.getGreen();
		int b = lowColor.getBlue();
		int a = lowColor.getAlpha();
		double dA = highColor.getAlpha() - a;
		double dR = highColor.getRed() - r;
		double dG = highColor.getGreen() - g;
		double dB = highColor.getBlue() - b;
		return new Color(r + (int) (dR * diff), g + (int) (dG * diff), b + (int) (dB * diff), a + (int) (dA * diff));
	}

	public static void drawImage(Image img, int imgX, int imgY, float alpha, Graphics g) {
		// Copying into an ARGB buffer gives alphaImageOp a four-band BufferedImage; g must be a
		// Graphics2D, and img must already report its size.
		BufferedImage image = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D imgg = (Graphics2D) image.getGraphics();
		imgg.drawImage(img, 0, 0, null);
		imgg.dispose();
		BufferedImage imgtmp = image;
		((Graphics2D) g).drawImage(imgtmp, alphaImageOp(alpha), imgX, imgY);
	}

	/**
	 * This method draws an image to the Graphics object provided, rescaling its colour components by the factors specified.
	 *
	 * @param image image to draw
	 * @param x x coordinate to draw the image at
	 * @param y y coordinate to draw the image at
	 * @param scales scale factors for the colour components
	 * @param g Graphics object to draw the image to
	 */
	public static void drawImage(Image image, int x, int y, float[] scales, Graphics g) {
		// As with the alpha overload, an ARGB copy is filtered, so scales needs one factor or four
		// in the order red, green, blue, alpha.
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D bg = (Graphics2D) bi.getGraphics();
		bg.drawImage(image, 0, 0, null);
		bg.dispose();
		((Graphics2D) g).drawImage(bi, rescaleImageOp(scales), x, y);
	}

	public static void addMouseListenerToChildren(final MouseListener listener, final Container container) {
		final Component components[] = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component component = components[i];
			// Only components that already have a mouse listener receive this one, but every child
			// container is searched either way.
			if (component.getMouseListeners().length > 0)
				component.addMouseListener(listener);
			if (component instanceof Container)
				addMouseListenerToChildren(listener, (Container) component);
		}
	}

	public static void setRotation(Graphics g, double direction, double x, double y) {
		// Calls Graphics2D.rotate(theta, x, y) with direction as theta in radians; a missing
		// method or failing call is swallowed, so nothing happens.
		Method rotate = getMethod("rotate", new Class[]{double.class, double.class, double.class});
		try {
			rotate.invoke(g, new Object[]{new Double(direction), new Double(x), new Double(y)});
		} catch (Exception e) {
		}
	}

	public static void setFontSize(int size, Graphics g) {
		Font font = g.getFont();
		// Keeps the current font's name and style and changes only the size; setFontStyle below
		// likewise keeps name and size.
		g.setFont(new Font(font.getName(), font.getStyle(), size));
	}

	public static void setFontStyle(int style, Graphics g) {
		Font font = g.getFont();
		g.setFont(new Font(font.getName(), style, font.getSize()));
	}

	public static Image createImage(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.getGraphics().setColor(Color.white);
		image.getGraphics().fillRect(0, 0, width, height);
		image.getGraphics().dispose();
		return image;
	}

	private static Method getMethod(String meth, Class cls) {
		return getMethod(meth, new Class[]{cls});
	}

	private static Method getMethod(String meth, Class[] args) {
		try {
			// Looks up a public method on Graphics2D; null when that class did not load or has no
			// match.
			return g_graphics2d == null ? null : g_graphics2d.getMethod(meth, args);
		} catch (Exception e) {
		}
		return null;
	}

	private static Field getStaticField(Class c, String field) {
		try {
			// Null when c is null; a missing field prints a stack trace and also gives null.
			return c == null ? null :c.getField(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setAntiAliasing(Graphics g, boolean aa) {
		Field field = getStaticField(g_renderingHints, "KEY_ANTIALIASING");
		Field fieldOn = getStaticField(g_renderingHints, "VALUE_ANTIALIAS_ON");
		Field fieldOff = getStaticField(g_renderingHints, "VALUE_ANTIALIAS_OFF");
		Method m = getMethod("setRenderingHint", new Class[]{g_renderingHintsKey, Object.class});
		// Every lookup must succeed or nothing is set; a failing invoke is swallowed.
		if (m != null && field != null && fieldOn != null && fieldOff != null) {
			try {
				// These fields are static, so the object passed to Field.get is ignored.
				Object field2 = field.get(g_renderingHints);
				Object fieldOn2 = fieldOn.get(g_renderingHints);
				Object fieldOff2 = fieldOff.get(g_renderingHints);
				m.invoke(g, new Object[]{field2, aa ? fieldOn2 : fieldOff2});
			} catch (Exception e) {
			}
		}
	}

	public static void setStrokeWidth(Graphics g, float width) {
		if (g_basicStroke != null) {
			try {
				// Equivalent to new BasicStroke(width); the Float array is the constructor's
				// argument list, and setStroke is applied only when found.
				Object b = g_basicStroke.getConstructor(new Class[]{float.class}).newInstance(new Float[]{width});
				Method m = getMethod("setStroke", g_stroke);
				if (m != null) {
					m.invoke(g, new Object[]{b});
				}
			} catch (Exception e) {
			}
		}
	}

	public static void gbAdd(Container container, Component component, int x, int y, String filterspec) {
		GridBagConstraints g = getGridBagConstraints(x, y, filterspec);
		// The container must use a GridBagLayout, or the cast on the next line throws
		// ClassCastException.
		container.add(component);
		((GridBagLayout) container.getLayout()).setConstraints(component, g);
	}

	public static void gbAdd(Container container, Component component, int x, int y, int pos, String filterspec) {
		// Constraints go in with the add call, and pos is the index at which component is inserted
		// among the container's children.
		container.add(component, getGridBagConstraints(x, y, filterspec), pos);
	}

	public static void gbSetConstraints(Container container, Component component, int x, int y) {
		GridBagLayout gLayout = (GridBagLayout) container.getLayout();
		// GridBagLayout.getConstraints returns a copy, so changes to con apply only through
		// setConstraints below; all other values are kept.
		GridBagConstraints con = gLayout.getConstraints(component);
		con.gridx = x;
		con.gridy = y;
		gLayout.setConstraints(component, con);
	}

	public static Component gbGet(Container container, int x, int y) {
		Component components[] = container.getComponents();
		GridBagLayout gLayout = (GridBagLayout) container.getLayout();
		// Returns the first child at exactly (x, y), or null when no child matches.
		for (int i = 0; i < components.length; i++) {
			GridBagConstraints constraints = gLayout.getConstraints(components[i]);
			if (constraints.gridx == x && constraints.gridy == y)
				return components[i];
		}
		return null;
	}

	/**
	 * The filter is a String of pairs, each made of a single character followed by an integer.
	 * The character selects the constraint, and the integer value is applied to it.
	 * <table>
	 * <tr><td>"w"</td><td> GridBagConstraints.gridwidth</td></tr>
	 * <tr><td>"h"</td><td> GridBagConstraints.gridheight</td></tr>
	 * <tr><td>"a"</td><td> GridBagConstraints.anchor ; maps to CENTER, NORTHWEST, NORTH, NORTHEAST, WEST, CENTER, EAST, SOUTHWEST, SOUTH, SOUTHEAST (by index)</td></tr>
	 * <tr><td>"f"</td><td> GridBagConstraints.fill ; maps to NONE, HORIZONTAL, VERTICAL, BOTH (by index)</td></tr>
	 * <tr><td>"x"</td><td> GridBagConstraints.weightx</td></tr>
	 * <tr><td>"y"</td><td> GridBagConstraints.weighty</td></tr>
	 * <tr><td>"i"</td><td> GridBagConstraints.insets (equal value to each side TOP, LEFT, BOTTOM, RIGHT)</td></tr>
	 * <tr><td>"l"</td><td> GridBagConstraints.insets (LEFT)</td></tr>
	 * <tr><td>"t"</td><td> GridBagConstraints.insets (TOP)</td></tr>
	 * <tr><td>"r"</td><td> GridBagConstraints.insets (RIGHT)</td></tr>
	 * <tr><td>"b"</td><td> GridBagConstraints.insets (BOTTOM)</td></tr>
	 * <tr><td>"p"</td><td> GridBagConstraints.ipadx ; GridBagConstraints.ipady (equal value to both x &amp; y)</td></tr>
	 * </table><p>
	 * For example : "h1f3y1" means that the gridheight is 1, the fill is BOTH, and the weighty is 1
	 */
	public static GridBagConstraints getGridBagConstraints(int x, int y, String filterspec) {
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = x;
		g.gridy = y;
		// WEST is the anchor unless the spec has an a code.
		g.anchor = GridBagConstraints.WEST;
		if (filterspec != null) {
			// Code letters come back as tokens, so "x1f1l4r4" splits into x, 1, f, 1, l, 4, r, 4.
			// Each letter needs a number after it: a trailing letter throws
			// NoSuchElementException, and any other character makes parsing fail, e.g. "h1q2"
			// yields the value "1q2" and NumberFormatException.
			StringTokenizer s = new StringTokenizer(filterspec, "whafxypiltrb", true);
			while (s.hasMoreTokens()) {
				String code = s.nextToken(), value = s.nextToken();
				int i = Integer.parseInt(value);
				if (code.equals("w"))
					g.gridwidth = i;
				else if (code.equals("h"))
					g.gridheight = i;
				else if (code.equals("a"))
					g.anchor = aAnchor[i];
				else if (code.equals("f"))
					g.fill = aFill[i];
				else if (code.equals("x"))
					g.weightx = i;
				else if (code.equals("y"))
					g.weighty = i;
				else if (code.equals("i")) {
					// i replaces the whole Insets while l, t, r and b change one side, so order
					// matters: "i2l4" gives left 4 and 2 elsewhere, but "l4i2" gives 2 on every
					// side.
					g.insets = new Insets(i, i, i, i);
				} else if (code.equals("l")) {
					g.insets.left = i;
				} else if (code.equals("t")) {
					g.insets.top = i;
				} else if (code.equals("r")) {
					g.insets.right = i;
				} else if (code.equals("b")) {
					g.insets.bottom = i;
				} else if (code.equals("p")) {
					g.ipadx = i;
					g.ipady = i;
				}
			}
		}
		return g;
	}
}
