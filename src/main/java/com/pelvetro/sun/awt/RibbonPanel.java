/*
 * Wraps a content component in a Swing panel with a title strip and a toggle button. The panel
 * collapses to a narrow strip and expands back, and the user can drag its left edge to resize it.
 * All artwork comes from a caller-supplied Hashtable keyed by strings built from the int constants
 * below; buildImages adds flipped and rotated button and strip images to that same table, and the
 * getImage overloads read them back. setState is reached through toggleState, setRequestedLength
 * or an action event targeting the button; it swaps the button images, rebuilds the GridBag
 * children and sets length, which preferredSize and minimumSize report along the main axis.
 * paintComponent tiles the strip images horizontally when expanded or for top/bottom orientation,
 * otherwise vertically with rotated text, while the panel's own mouse listeners track an edge drag
 * that changes length directly.
 */
package com.pelvetro.sun.awt;

import com.pelvetro.awt.image.ImageTransform;
import com.pelvetro.util.PlatformInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RibbonPanel extends MouseTrackPanel implements MouseListener, MouseMotionListener {

	/**
	 * Each constant below takes the next counter value in textual order, so PART_LEFT is 0,
	 * IMAGE_BASE is 3, STYLE_PLAIN is 6, STATE_EXPANDED is 10, ORIENT_LEFT is 12 and KIND_TITLED
	 * is 16; they are all distinct, which the string image keys and the style and state
	 * comparisons rely on.
	 */
	private static int constantCounter = 0;
	public static final int PART_LEFT = constantCounter++;
	public static final int PART_RIGHT = constantCounter++;
	public static final int PART_MIDDLE = constantCounter++;

	/**
	 * IMAGE_IN and IMAGE_PRESSED are used as the second key element to pick the button's other two
	 * images, e.g. "3:4" and "3:5".
	 */
	public static final int IMAGE_BASE = constantCounter++;
	public static final int IMAGE_IN = constantCounter++;
	public static final int IMAGE_PRESSED = constantCounter++;

	/**
	 * The last element of a transformed image key names which copy buildImages stored, e.g. "3:7"
	 * for the flipped button image.
	 */
	public static final int STYLE_PLAIN = constantCounter++;
	public static final int STYLE_FLIPPED = constantCounter++;
	public static final int STYLE_ROTATED_90 = constantCounter++;
	public static final int STYLE_ROTATED_270 = constantCounter++;

	public static final int STATE_EXPANDED = constantCounter++;
	public static final int STATE_COLLAPSED = constantCounter++;

	/**
	 * The style field takes one of these orientations or KIND_TITLED; KIND_TITLED gets no button
	 * and matches none of the branches that choose button images.
	 */
	public static final int ORIENT_LEFT = constantCounter++;
	public static final int ORIENT_RIGHT = constantCounter++;
	public static final int ORIENT_TOP = constantCounter++;
	public static final int ORIENT_BOTTOM = constantCounter++;
	public static final int KIND_TITLED = constantCounter++;

	// the same keys as named when the image table is built
	public static final int TOP_CLOSE_LEFT = PART_LEFT;
	public static final int TOP_CLOSE_RIGHT = PART_RIGHT;
	public static final int TOP_MID = PART_MIDDLE;
	public static final int BUTTON = IMAGE_BASE;
	public static final int STATE_MOUSE_OVER = IMAGE_IN;
	public static final int STATE_PRESSED = IMAGE_PRESSED;

	private JComponent content;
	private RibbonImageButton button;
	/**
	 * Colour of the border drawn while painting the horizontal strip; darkColor is used for the
	 * title text.
	 */
	private Color lightColor = new Color (0x6593cf);
	private Color darkColor = new Color (0x15428b);
	private JPanel parentPanel;
	/**
	 * Shared with the caller rather than copied: buildImages writes its transformed images into
	 * this same table.
	 */
	private Hashtable images;
	private String title;
	private int state = STATE_EXPANDED;
	private int style = ORIENT_RIGHT;
	/**
	 * Height of the untransformed middle strip image, set in build; the horizontal title is drawn
	 * 8 pixels above it.
	 */
	private int textBaseline = 0;
	/**
	 * Current size along the main axis (width for left/right, height otherwise) as reported by
	 * preferredSize and minimumSize; requestedLength is what expansion restores, and edge drags
	 * change only length.
	 */
	private int length = 300;
	private int requestedLength = 300;
	private int rowSpan = 1;
	private int edgeWidth = 3;
	private int dragThreshold = 5;
	/**
	 * Anchor of an edge drag, set by mousePressed only over the edge and cleared on release; null
	 * means no drag is in progress.
	 */
	private Point dragStart = null;
	
	public RibbonPanel (String title, int style, JComponent content, JPanel parentPanel, Hashtable images) {
		this (title, style, 1, content, parentPanel, images);
	}

	public RibbonPanel (String title, int style, int rowSpan, JComponent content, JPanel parentPanel, Hashtable images) {
		this.images = images;
		this.content = content;
		this.title = title;
		this.parentPanel = parentPanel;
		this.style = style;
		this.rowSpan = rowSpan;
		// build reads images, style and rowSpan, so those fields must be assigned before it runs.
		build ();
		addMouseListener (this);
		addMouseMotionListener (this);
	}

	private void build () {
		buildImages ();
		textBaseline = getImage (PART_MIDDLE).getHeight (null);
		button = new RibbonImageButton (
			getImage (IMAGE_BASE, IMAGE_IN), 
			getImage (IMAGE_BASE), 
			getImage (IMAGE_BASE, IMAGE_PRESSED)
			);
		// Same mapping as setState: expanded right uses the flipped button images and collapsed
		// right the plain ones, with top and bottom using the 90 and 270 copies.
		if (state == STATE_EXPANDED) {
			if (style == ORIENT_RIGHT)
				setButtonImages (STYLE_FLIPPED);
			else if (style == ORIENT_LEFT)
				setButtonImages (STYLE_PLAIN);
			else if (style == ORIENT_BOTTOM)
				setButtonImages (STYLE_ROTATED_270);
			else if (style == ORIENT_TOP)
				setButtonImages (STYLE_ROTATED_90);
		} else {
			if (style == ORIENT_RIGHT)
				setButtonImages (STYLE_PLAIN);
			else if (style == ORIENT_LEFT)
				setButtonImages (STYLE_FLIPPED);
			else if (style == ORIENT_BOTTOM)
				setButtonImages (STYLE_ROTATED_90);
			else if (style == ORIENT_TOP)
				setButtonImages (STYLE_ROTATED_270);
		}
		setLayout (new GridBagLayout ());
		// KIND_TITLED panels add no button and push the content down instead; all other styles
		// place the button in row 0 above the content.
		if (style != KIND_TITLED) { 
			GraphicsX.gbAdd (this, button, 0, 0, "x1a4t5b5l4");
			GraphicsX.gbAdd (this, content, 0, 1, "x1y1f3l"+rowSpan + "r1b1");
		} else {
			GraphicsX.gbAdd (this, content, 0, 1, "x1y1f3l"+rowSpan + "r1b1t28");
		}
	}

	/**
	 * Expects the table to already hold "0", "1" and "2" for the strip parts and "3", "3:4" and
	 * "3:5" for the button images; from these it derives the keys that setButtonImages and
	 * paintComponent read, e.g. the flipped pressed image lands at "3:5:7".
	 */
	private void buildImages() {
		// Unchanged
		putImage (getImage (IMAGE_BASE), IMAGE_BASE, STYLE_PLAIN, images);
		putImage (getImage (IMAGE_BASE, IMAGE_IN), IMAGE_BASE, STYLE_PLAIN, images);
		putImage (getImage (IMAGE_BASE, IMAGE_PRESSED), IMAGE_BASE, STYLE_PLAIN, images);

		// Flip left/right
		Image imageFlip = ImageTransform.reflect (
			getImage (IMAGE_BASE), 
			this, true
		);

		Image imageInFlip = ImageTransform.reflect (
			getImage (IMAGE_BASE, IMAGE_IN), 
			this, true
		);

		Image imagePressedFlip = ImageTransform.reflect (
			getImage (IMAGE_BASE, IMAGE_PRESSED), 
			this, true
		);
		
		putImage (imageFlip, 
			IMAGE_BASE, 
			STYLE_FLIPPED, 
			images
		);
		putImage (imageInFlip, 
			IMAGE_BASE, 
			IMAGE_IN, 
			STYLE_FLIPPED,
			images 
		);
		putImage (imagePressedFlip, 
			IMAGE_BASE, 
			IMAGE_PRESSED, 
			STYLE_FLIPPED, 
			images
		);
			
		// 90 degrees
		Image i90 = ImageTransform.rotate (
			getImage (IMAGE_BASE), 
			90, this
		);

		Image iIn90 = ImageTransform.rotate (
			getImage (IMAGE_BASE, IMAGE_IN), 
			90, this
		);

		Image iP90 = ImageTransform.rotate (
			getImage (IMAGE_BASE, IMAGE_PRESSED), 
			90, this
		);

		putImage (i90, 
			IMAGE_BASE, 
			STYLE_ROTATED_90, 
			images
		);
		putImage (iIn90, 
			IMAGE_BASE, 
			IMAGE_IN, 
			STYLE_ROTATED_90,
			images
		);
		putImage (iP90, 
			IMAGE_BASE, 
			IMAGE_PRESSED, 
			STYLE_ROTATED_90, 
			images
		);
			
		// 270 degrees
		Image i270 = ImageTransform.rotate (
			getImage (IMAGE_BASE), 
			270, this
		);

		Image iIn270 = ImageTransform.rotate (
			getImage (IMAGE_BASE, IMAGE_IN), 
			270, this
		);

		Image iP270 = ImageTransform.rotate (
			getImage (IMAGE_BASE, IMAGE_PRESSED), 
			270, this
		);

		putImage (i270, 
			IMAGE_BASE, 
			STYLE_ROTATED_270, 
			images
		);
		putImage (iIn270, 
			IMAGE_BASE, 
			IMAGE_IN, 
			STYLE_ROTATED_270,
			images
		);
		putImage (iP270, 
			IMAGE_BASE, 

			IMAGE_PRESSED, 
			STYLE_ROTATED_270, 
			images
		);


		// Top/bottom images
		Image left = ImageTransform.rotate (
			getImage (PART_LEFT), 
			90, this
		);

		Image middle = ImageTransform.rotate (
			getImage (PART_MIDDLE), 
			90, this
		);

		Image right= ImageTransform.rotate (
			getImage (PART_RIGHT), 
			90, this
		);

		// The strip parts are rotated by 90 degrees but stored under the STYLE_ROTATED_270 key
		// ("0:9", "2:9", "1:9"), which is the key that the collapsed paint branch and setState
		// read.
		putImage (left, 
			PART_LEFT, 
			STYLE_ROTATED_270, 
			images
		);
		putImage (middle, 
			PART_MIDDLE, 
			STYLE_ROTATED_270, 
			images
		);
		putImage (right, 
			PART_RIGHT, 
			STYLE_ROTATED_270, 
			images
		);

	}

	public void setRequestedLength (int state, int length) { // sets requested length then sets state
		// Expanding copies requestedLength into length, so passing STATE_EXPANDED applies the new
		// length at once, while STATE_COLLAPSED only stores it for the next expansion.
		requestedLength = length;
		setState (state);
	}

	/**
	 * Any value other than STATE_EXPANDED collapses the panel.
	 */
	public void setState (int state) {
		if (state == STATE_EXPANDED){
			this.state = STATE_EXPANDED;
			// Set image
			if (style == ORIENT_RIGHT)
				setButtonImages (STYLE_FLIPPED);
			else if (style == ORIENT_LEFT)
				setButtonImages (STYLE_PLAIN);
			else if (style == ORIENT_BOTTOM)
				setButtonImages (STYLE_ROTATED_270);
			else if (style == ORIENT_TOP)
				setButtonImages (STYLE_ROTATED_90);
			length = requestedLength;
			// removeAll before re-adding means repeated calls with the same state re-add the same
			// children instead of duplicating them.
			removeAll ();
			GraphicsX.gbAdd (this, button, 0, 0, "x1a4t5b5l4");
			GraphicsX.gbAdd (this, content, 0, 1, "x1y1f3l"+rowSpan + "r1b1");

			invalidate ();
			// The 1.0-style event goes first to this panel's handleEvent. Because its target is
			// the panel and not the button, action does not toggle, and if no handler takes it the
			// event is passed up the parent chain; any exception is ignored.
			try { postEvent (new Event (this, Event.ACTION_EVENT, "VALIDATE")); }
			catch (Exception e) {}
			repaint ();
		} else {
			this.state = STATE_COLLAPSED;
			// Set image
			if (style == ORIENT_RIGHT)
				setButtonImages (STYLE_PLAIN);
			else if (style == ORIENT_LEFT)
				setButtonImages (STYLE_FLIPPED);
			else if (style == ORIENT_BOTTOM)
				setButtonImages (STYLE_ROTATED_90);
			else if (style == ORIENT_TOP)
				setButtonImages (STYLE_ROTATED_270);
			// A collapsed panel is as long as one rotated middle strip image is wide;
			// requestedLength is left untouched for the next expansion.
			length = getImage (PART_MIDDLE, STYLE_ROTATED_270).getWidth (null);
			removeAll ();
			// Only the button remains; the content stays removed until the panel expands.
			GraphicsX.gbAdd (this, button, 0, 0, "x1y1a1l4t5");

			invalidate ();
			try { postEvent (new Event (this, Event.ACTION_EVENT, "VALIDATE")); }
			catch (Exception e) {}
			repaint ();
		}
	}

	/**
	 * Reads the three button images under matching keys, e.g. STYLE_FLIPPED reads "3:7", "3:4:7"
	 * and "3:5:7"; any other value leaves the button unchanged.
	 */
	private void setButtonImages (int style) {
		if (STYLE_FLIPPED == style) {
			button.setImages (
				getImage (IMAGE_BASE, STYLE_FLIPPED), 
				getImage (IMAGE_BASE, IMAGE_IN, STYLE_FLIPPED), 
				getImage (IMAGE_BASE, IMAGE_PRESSED, STYLE_FLIPPED)
			);
		} else if (STYLE_PLAIN == style) {
			button.setImages (
				getImage (IMAGE_BASE), 
				getImage (IMAGE_BASE, IMAGE_IN), 
				getImage (IMAGE_BASE, IMAGE_PRESSED)
			);
		} else if (STYLE_ROTATED_270 == style) {
			button.setImages (
				getImage (IMAGE_BASE, STYLE_ROTATED_270), 
				getImage (IMAGE_BASE, IMAGE_IN, STYLE_ROTATED_270), 
				getImage (IMAGE_BASE, IMAGE_PRESSED, STYLE_ROTATED_270)
			);
		} else if (STYLE_ROTATED_90 == style) {
			button.setImages (
				getImage (IMAGE_BASE, STYLE_ROTATED_90), 
				getImage (IMAGE_BASE, IMAGE_IN, STYLE_ROTATED_90), 
				getImage (IMAGE_BASE, IMAGE_PRESSED, STYLE_ROTATED_90)
			);
		}
	}

	private RibbonImageButton getButton () {
		return button;
	}

	@Override
	public void paintComponent (Graphics g) {
		super.paintComponent (g);

		int w = getSize ().width;
		int h = getSize ().height;

		// Top and bottom panels always use the horizontal strip; only collapsed panels of the
		// other styles get the vertical one.
		if (state == STATE_EXPANDED || style == ORIENT_BOTTOM || style == ORIENT_TOP) {
			g.setColor (lightColor);
			g.drawRect(0,0, w-1, h-1);

			Image left = getImage (PART_LEFT);
			Image middle = getImage (PART_MIDDLE);
			Image right= getImage (PART_RIGHT);

			int leftw = left.getWidth (null);
			int middlew = middle.getWidth (null);
			int rightw = right.getWidth (null);
			
			g.drawImage (left, 0, 0, null);
			int pos = leftw;
			// With w 100, leftw 5, middlew 10 and rightw 5, middle tiles are drawn at 5, 15, … 95,
			// and the last one overhangs to 105.
			while (pos <= w - leftw) {
				g.drawImage (middle, pos, 0, null);
				pos += middlew;
			}
			// The right cap is drawn last, so it covers any middle tile that overhangs the end.
			g.drawImage (right, w - rightw, 0, null);

			// Display title text
			Font f = new Font ("Helvetica", Font.BOLD, 14);
			g.setFont (f);
			g.setColor (darkColor);
			// Titled panels have no button, so their title starts nearer the left edge.
			g.drawString (getTitle (), style == KIND_TITLED ? 10 : 30, textBaseline - 8);
		} else {
			Image left = getImage (PART_LEFT, STYLE_ROTATED_270);
			Image middle = getImage (PART_MIDDLE, STYLE_ROTATED_270);
			Image right= getImage (PART_RIGHT, STYLE_ROTATED_270);

			int lefth = left.getHeight (null);
			int middleh = middle.getHeight (null);
			int righth = right.getHeight (null);
			
			g.drawImage (left, 0, 0, null);
			int pos = lefth;

			// Tiles downward from the top cap's height; the bottom cap is drawn last at h -
			// righth, over any overhang.
			while (pos <= h - righth) {
				g.drawImage (middle, 0, pos, null);
				pos += middleh;
			}
			g.drawImage (right, 0, h - righth, null);

			// Display title text rotated by 90 degrees
			Font f = new Font ("Helvetica", Font.BOLD, PlatformInfo.isWindows () == true ? 14 : 20);
			g.setFont (f);
			g.setColor (darkColor);				
			ImageTransform.rotateText (g, 5, 20, getTitle (), f, darkColor, 90, this);	
		}
	}

	public void toggleState () {
		if (state == STATE_EXPANDED)
			setState (STATE_COLLAPSED);
		else {
			setState (STATE_EXPANDED);
		}
	}

	public void setTitle (String title) {
		this.title = title;
		repaint ();
	}

	@Override
	public void setPreferredSize (Dimension p) {
		// Replaces the standard setter without calling super: the given size becomes length along
		// the main axis. It is ignored while collapsed, because setLength refuses, and ignored for
		// KIND_TITLED, which matches neither branch.
		if (style == ORIENT_LEFT || style == ORIENT_RIGHT)
			setLength (p.width);
		else if (style == ORIENT_TOP || style == ORIENT_BOTTOM)
			setLength (p.height);
	}

	/**
	 * Returns false and changes nothing while collapsed; otherwise it sets both fields, so a later
	 * collapse and expand keeps this size.
	 */
	public boolean setLength (int length) {
		if (state == STATE_COLLAPSED)
			return false;
		this.length = length;
		requestedLength = length;

		invalidate ();
		return true;
	};

	@Override
	public boolean action (java.awt.Event evt, Object what) {
		// Only action events targeting the button toggle the state; every event, including this
		// panel's own VALIDATE, still goes on to super.action.
		if (evt.target == getButton ()) {
			toggleState ();
		}
		return super.action (evt, what);
	}

	/**
	 * True for x from 0 to edgeWidth inclusive, which is the leftmost 4 pixels with edgeWidth 3; y
	 * is not checked.
	 */
	private boolean isOverEdge (MouseEvent e) {
		if (e.getPoint ().x >= 0 && e.getPoint ().x <= edgeWidth)
			return true;
		return false;
	}

	/**
	 * Away from the edge, the cursor is reset to default only when no drag is active.
	 */
	public void mouseMoved (MouseEvent e) {
		if (isOverEdge (e) == true)
			this.setCursor (new Cursor (Cursor.W_RESIZE_CURSOR));
		else if (dragStart == null)
			this.setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Example: with dragStart.x 2 and the pointer at -5, diff is 7, which exceeds 5, so length
	 * grows from 300 to 307 and the anchor moves to -5; moves of 5 pixels or less are ignored.
	 */
	public void mouseDragged (MouseEvent e) {
		if (dragStart != null) {
			int diff = Math.abs (e.getPoint ().x - dragStart.x);
			if (diff > dragThreshold) {
				// requestedLength is not updated here, so a collapse followed by an expand
				// restores the last set value rather than the dragged one.
				length -= (e.getPoint ().x - dragStart.x);
				dragStart = e.getPoint ();

				invalidate ();
				// Any exception from revalidating the parent is ignored, including the
				// NullPointerException thrown when parentPanel is null.
				try { parentPanel.validate (); }
				catch (Exception ex) {}
				repaint ();
			}
		}		
	}

	public void mouseEntered (MouseEvent e) {
		if (isOverEdge (e) == true)
			this.setCursor (new Cursor (Cursor.W_RESIZE_CURSOR));
	}

	/**
	 * Keeps the resize cursor while a drag is in progress.
	 */
	public void mouseExited (MouseEvent e) {
		if (dragStart == null)
			this.setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
	}

	public void mouseClicked (MouseEvent e) {}

	public void mousePressed (MouseEvent e) {
		if (isOverEdge (e) == true) 
			dragStart = e.getPoint ();
	}

	/**
	 * Ends any drag, wherever the mouse is released.
	 */
	public void mouseReleased (MouseEvent e) {
		dragStart = null;
	}

	@Override
	public Dimension preferredSize () {
		// Only the main-axis dimension is overridden, and the cross axis comes from the
		// superclass. Every style other than left/right, KIND_TITLED included, treats height as
		// the main axis.
		if (style == ORIENT_LEFT || style == ORIENT_RIGHT)
			return new Dimension (length, super.preferredSize ().height);
		else
			return new Dimension (super.preferredSize ().width, length);
	}

	@Override
	public Dimension minimumSize () {
		if (style == ORIENT_LEFT || style == ORIENT_RIGHT)
			return new Dimension (length, super.minimumSize ().height);
		else
			return new Dimension (super.minimumSize ().width, length);
	}

	private String getTitle () {
		return title;
	}

	/**
	 * Keys are the decimal ids joined by colons: getImage(IMAGE_BASE) reads "3" and
	 * getImage(IMAGE_BASE, IMAGE_IN, STYLE_FLIPPED) reads "3:4:7"; a missing key returns null.
	 */
	public Image getImage (int partId) {
		return (Image) images.get (""+partId);
	}

	public Image getImage (int partId, int style) {
		return (Image) images.get (partId + ":" + style);
	}

	public Image getImage (int partId, int style, int part) {
		return (Image) images.get (partId + ":" + style + ":" + part);
	}

	public boolean isExpanded () {
		if (state == STATE_EXPANDED)
			return true;
		return false;
	}

	public int getRequestedLength () {
		return requestedLength;
	}

	/*
	* ------------------- static utils
	*/

	public static void putImage (Image image, int partId, Hashtable h) {
		// Key formats match the getImage overloads, and a put with the same ids replaces any
		// earlier image under that key.
		h.put (""+partId, image);
	}

	public static void putImage (Image image, int partId, int style, Hashtable h) {
		h.put (partId + ":" + style, image);
	}

	public static void putImage (Image image, int partId, int style, int part, Hashtable h) {
		h.put (partId + ":" + style + ":" + part, image);
	}
}
