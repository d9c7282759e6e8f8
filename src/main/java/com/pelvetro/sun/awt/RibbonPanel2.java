/*
 * Paints a fixed-height ribbon bar from a left cap, a tiled middle image and a right cap, all
 * taken from a shared `Hashtable` of images. Sections are laid out left to right in one
 * `GridBagLayout` row. A single spacer is kept after the last section. The height is forced to
 * that of the middle image through the overridden size methods. Static helpers store and fetch
 * images under composite string keys, and draw text with extra letter spacing.
 */
package com.pelvetro.sun.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.JPanel;

public class RibbonPanel2 extends JPanel {
	/**
	 * Each constant takes the next counter value in declaration order, so the keys run from 0 to
	 * 18: `IMAGE_LEFT` is 5, `IMAGE_RIGHT` is 6 and `IMAGE_MIDDLE` is 7.
	 */
	private static int constantCounter = 0;
	// sequential keys of the images in the shared image table
	public static final int
		IMAGE_KEY_ZERO = constantCounter++,
		IMAGE_KEY_ONE = constantCounter++,
		IMAGE_KEY_TWO = constantCounter++,
		IMAGE_KEY_THREE = constantCounter++,
		IMAGE_KEY_FOUR = constantCounter++,
		IMAGE_LEFT = constantCounter++,
		IMAGE_RIGHT = constantCounter++,
		IMAGE_MIDDLE = constantCounter++,
		IMAGE_KEY_EIGHT = constantCounter++,
		IMAGE_KEY_NINE = constantCounter++,
		IMAGE_KEY_TEN = constantCounter++,
		IMAGE_KEY_ELEVEN = constantCounter++,
		IMAGE_KEY_TWELVE = constantCounter++,
		IMAGE_KEY_THIRTEEN = constantCounter++,
		IMAGE_KEY_FOURTEEN = constantCounter++,
		IMAGE_KEY_FIFTEEN = constantCounter++,
		IMAGE_KEY_SIXTEEN = constantCounter++,
		IMAGE_KEY_SEVENTEEN = constantCounter++,
		IMAGE_KEY_EIGHTEEN = constantCounter++;

	// names of the keys: image parts, mouse states and sub-images
	public static final int
		IMAGE_KEY_STATE_NORMAL = IMAGE_KEY_ZERO,
		IMAGE_KEY_STATE_HOVER = IMAGE_KEY_ONE,
		IMAGE_KEY_STATE_PRESSED = IMAGE_KEY_TWO,
		IMAGE_KEY_SUB_IMAGE_TOP = IMAGE_KEY_THREE,
		IMAGE_KEY_SUB_IMAGE_BOTTOM = IMAGE_KEY_FOUR,
		IMAGE_KEY_SECTION_LEFT = IMAGE_KEY_EIGHT,
		IMAGE_KEY_SECTION_RIGHT = IMAGE_KEY_NINE,
		IMAGE_KEY_SECTION_MIDDLE = IMAGE_KEY_TEN,
		IMAGE_KEY_BIG_BUTTON_LEFT = IMAGE_KEY_ELEVEN,
		IMAGE_KEY_BIG_BUTTON_RIGHT = IMAGE_KEY_TWELVE,
		IMAGE_KEY_BIG_BUTTON_MIDDLE = IMAGE_KEY_THIRTEEN,
		IMAGE_KEY_LONG_BUTTON_LEFT = IMAGE_KEY_FOURTEEN,
		IMAGE_KEY_LONG_BUTTON_RIGHT = IMAGE_KEY_FIFTEEN,
		IMAGE_KEY_LONG_BUTTON_MIDDLE = IMAGE_KEY_SIXTEEN,
		IMAGE_KEY_DROP_ARROW = IMAGE_KEY_SEVENTEEN,
		IMAGE_KEY_SECTION_BUTTON = IMAGE_KEY_EIGHTEEN;

	// the same keys as named when the image table is built
	public static final int
		RIBBON_CLOSE_LEFT = IMAGE_LEFT,
		RIBBON_MID = IMAGE_MIDDLE,
		RIBBON_CLOSE_RIGHT = IMAGE_RIGHT,
		SECTION_CLOSE_LEFT = IMAGE_KEY_SECTION_LEFT,
		SECTION_MID = IMAGE_KEY_SECTION_MIDDLE,
		SECTION_CLOSE_RIGHT = IMAGE_KEY_SECTION_RIGHT,
		BIG_BUTTON_CLOSE_LEFT = IMAGE_KEY_BIG_BUTTON_LEFT,
		BIG_BUTTON_MID = IMAGE_KEY_BIG_BUTTON_MIDDLE,
		BIG_BUTTON_CLOSE_RIGHT = IMAGE_KEY_BIG_BUTTON_RIGHT,
		LONG_BUTTON_CLOSE_LEFT = IMAGE_KEY_LONG_BUTTON_LEFT,
		LONG_BUTTON_MID = IMAGE_KEY_LONG_BUTTON_MIDDLE,
		LONG_BUTTON_CLOSE_RIGHT = IMAGE_KEY_LONG_BUTTON_RIGHT,
		SECTION_DROP_ARROW = IMAGE_KEY_DROP_ARROW,
		SECTION_BUTTON = IMAGE_KEY_SECTION_BUTTON,
		STATE_NORMAL = IMAGE_KEY_STATE_NORMAL,
		STATE_MOUSE_OVER = IMAGE_KEY_STATE_HOVER,
		STATE_PRESSED = IMAGE_KEY_STATE_PRESSED,
		PART_TOP = IMAGE_KEY_SUB_IMAGE_TOP,
		PART_BOTTOM = IMAGE_KEY_SUB_IMAGE_BOTTOM;

	// RibbonImageButton: the section button in its three mouse states
	public static final int
		IMAGE_BUTTON = IMAGE_KEY_SECTION_BUTTON,
		IMAGE_IN = IMAGE_KEY_STATE_HOVER,
		IMAGE_OUT = IMAGE_KEY_STATE_NORMAL,
		IMAGE_PRESSED = IMAGE_KEY_STATE_PRESSED;


	/**
	 * Public and static, so a change to it applies to every ribbon.
	 */
	public static Color
		accentColor = new Color(112, 106, 185);

	private JPanel
		spacerPanel = new JPanel();

	/**
	 * Holds plain keys, which are the decimal string of a constant (e.g. "7" for `IMAGE_MIDDLE`),
	 * and composite "a:b" or "a:b:c" keys from `putImage`. Sections made by `createSection` get
	 * the same table.
	 */
	private Hashtable
		images;
	/**
	 * `h` is the forced height, `w` the summed width of the three bar images, and `sections` the
	 * next free grid column, shared by `addComponent` and `addSection`.
	 */
	private int
		h = 0,
		w = 0,
		sections = 0;

	public RibbonPanel2(Hashtable images) {
		this.images = images;

		initLayout();
	}

	private void initLayout() {
		setLayout(new GridBagLayout());

		// Requires images under "5", "6" and "7"; a missing entry makes the cast result null and
		// the call throws. `Image` returns -1 for a dimension that is not yet known.
		h = ((Image)images.get(IMAGE_MIDDLE + "")).getHeight(null);
		w += ((Image)images.get(IMAGE_LEFT + "")).getWidth(null);
		w += ((Image)images.get(IMAGE_MIDDLE + "")).getWidth(null);
		w += ((Image)images.get(IMAGE_RIGHT + "")).getWidth(null);

		spacerPanel.setOpaque(false);
	}

	public void addComponent(Component comp, String constraints) {
		// Takes the next column in row 0 and advances the counter that `addSection` also uses.
		com.pelvetro.sun.awt.GraphicsX.gbAdd(this, comp, sections++, 0, constraints);
	}

	public void addSection(JRibbonSection section) {
		// Only the very first section gets the extra "l5" appended to its constraint string.
		boolean firstSection = sections == 0;
		com.pelvetro.sun.awt.GraphicsX.gbAdd(
			this,
			section,
			sections++,
			0,
			"y1f2a2b3t3r5" + (firstSection ? "l5" : ""));

		// The same spacer instance is added again each time. AWT moves a re-added component, so it
		// always ends up one column after the newest section.
		com.pelvetro.sun.awt.GraphicsX.gbAdd(this, spacerPanel, sections, 0, "x1y1f3");
	}

	public JRibbonSection createSection(String title, boolean compress) {
		return new JRibbonSection(images, title, compress);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Image	l = (Image)images.get(IMAGE_LEFT + ""),
				m = (Image)images.get(IMAGE_MIDDLE + ""),
				r = (Image)images.get(IMAGE_RIGHT + "");

		int vw = getSize().width;
		int lw = l.getWidth(null);
		int mw = m.getWidth(null);
		int rw = r.getWidth(null);
		int x = 0;

		// Tiling example: width 100 with cap widths 10 and middle width 20 draws middle tiles at
		// x=10, 30, 50 and 70. The right cap is then drawn at 90 over the end of the last tile.
		g.drawImage(l, 0, 0, null);

		x += lw;

		for (int i = lw; i < vw - rw; i += mw) {
			g.drawImage(m, x, 0, null);
			x += mw;
		}

		g.drawImage(r, vw - rw, 0, null);
	}

	public Dimension getSize() {
		// The width comes from the real bounds, but the height is always `h`. `paintComponent`
		// relies on this.
		return new Dimension(super.getSize().width, h);
	}

	public Dimension preferredSize() {
		return new Dimension(super.preferredSize().width, h);
	}

	public Dimension minimumSize() {
		return new Dimension(super.minimumSize().width, h);
	}

	public static void putImage(int section, int panel, int alpha, Image image, Hashtable images) {
		// The three-part and two-part keys differ in their number of colons. Neither can match the
		// plain numeric keys used by `initLayout`.
		images.put(section + ":" + panel + ":" + alpha, image);
	}

	public static void putImage(int section, int panel, Image image, Hashtable images) {
		images.put(section + ":" + panel, image);
	}

	public static Image getImage(int section, int panel, Hashtable images) {
		return (Image)images.get(section + ":" + panel);
	}

	public static Image getImage(int j, int i, int alpha, Hashtable images) {
		return (Image)images.get(j + ":" + i + ":" + alpha);
	}

	public static void drawSpacedString(Graphics g, String s, int x, int y, int spacing) {
		if (spacing == 0)
			g.drawString(s, x, y);
		else {
			char l[] = s.toCharArray();
			// Starts `spacing*(n-1)` further left, so the right edge matches the unspaced text.
			// For example, "abc" with spacing 2 starts 4 pixels left. An empty string draws
			// nothing.
			x -= (spacing * (l.length - 1));
			for (int i = 0; i < l.length; i++) {
				String t = l[i] + "";
				g.drawString(t, x, y);
				x += g.getFontMetrics().stringWidth(t) + spacing;
			}
		}
	}
}
