/*
 * Transparent overlay shown while a JDockPanel is dragged. setActive installs a global AWT mouse
 * listener, so drag and release events arrive here wherever they occur. mouseDragged finds the
 * JDockPanel under the pointer and records its bounds and its nearest enclosing JDockablePanels of
 * type 1 (sideDockable) and type 0 (verticalDockable). It then picks a drop side from the hit
 * regions that paintComponent rebuilds on each paint alongside the glow, arrows and preview.
 * mouseReleased docks on the chosen side and deactivates. The overlay also hosts balloon popups
 * that close on a link activation or when a watchdog expires.
 */
package torberel;

import com.pelvetro.sun.awt.BasePanel;
import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.util.IWatchdog;
import com.pelvetro.util.Watchdog;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class DockDropOverlay extends BasePanel implements AWTEventListener, MouseListener, MouseMotionListener, HyperlinkListener,
	IWatchdog
{
	/**
	 * Polygons in overlay coordinates, each tagged UP, DOWN, LEFT or RIGHT. They are rebuilt on
	 * every paint and searched in insertion order, so where regions overlap the first one added
	 * (DOWN, then UP, LEFT, RIGHT) wins.
	 */
	private Vector hitRegions = new Vector();
	/**
	 * Side under the pointer: "UP", "DOWN", "LEFT", "RIGHT", or null for none. paint reads it for
	 * highlights and mouseReleased reads it to choose the dock direction.
	 */
	private String dropSide = null;
	/**
	 * The panel being dragged. When it is null, paint draws only the base panel.
	 */
	private JDockPanel dockPanel =  null;
	private JDockPanel targetPanel = null;
	private JDockablePanel sideDockable = null;
	private JDockablePanel verticalDockable = null;
	/**
	 * Target bounds in this overlay's coordinates, assigned together with targetPanel under the
	 * instance lock.
	 */
	private Rectangle targetBounds = null;
	/**
	 * Faded snapshot of the dragged panel. It is built once per activation and cleared by
	 * setActive.
	 */
	private Image previewImage=null;

	public DockDropOverlay()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
		setOpaque(false);
		setLayout(null);
	}

	/**
	 * Receives mouse events from the whole application while registered. Only drags and releases
	 * are forwarded, so the drag is followed even over other components.
	 */
	public void eventDispatched(AWTEvent event)
	{
		if(((MouseEvent)event).getID() == MouseEvent.MOUSE_DRAGGED)
		{
			mouseDragged((MouseEvent)event);
		}
		else if(((MouseEvent)event).getID() == MouseEvent.MOUSE_RELEASED)
		{
			mouseReleased((MouseEvent)event);
		}
	}

	/**
	 * Adds a BalloonPanel at (x, y) at its preferred size and shows the overlay. Any timeOut other
	 * than -1 starts a Watchdog with 10000, and its expiry hides and clears the overlay.
	 */
	public void showBalloon(String text, int x, int y, int timeOut, HyperlinkListener listener)
	{
		final BalloonPanel balloon = new BalloonPanel(text);

		add(balloon, null);
		balloon.setBounds(x, y, balloon.getPreferredSize().width, balloon.getPreferredSize().height);
		if(listener != null) balloon.addHyperlinkListener(listener);
		balloon.addHyperlinkListener(this);
		super.setVisible(true);
		if(timeOut != -1)
		{
			Watchdog w = new Watchdog(this);
			w.start(10000);
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent event)
	{
		String description = event.getDescription();
		// Only an activated link that carries a description closes the overlay; other link events
		// leave it open. removeAll drops every child, including any other balloons.
		if((event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) && (description != null))
		{
			super.setVisible(false);
			this.removeAll();
		}
	}

	@Override
	public void watchdogExpired()
	{
		setVisible(false);
		this.removeAll();
	}

	/**
	 * Clears the target, side, dockables and cached preview first, so each activation starts
	 * fresh. Activating adds the global mouse and motion listener and deactivating removes it.
	 * mouseReleased passes false with null, which leaves paint drawing nothing extra.
	 */
	public void setActive(boolean isActive, JDockPanel panel)
	{
		targetPanel = null;
		sideDockable = null;
		verticalDockable = null;
		targetBounds = null;
		dropSide = null;
		previewImage=null;

		dockPanel = panel;

		if(isActive)
		{
			Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}
		else
		{
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		}

		super.setVisible(isActive);
	}

	/**
	 * Walks up from the component's parent, not the component itself. Returns the nearest
	 * JDockablePanel whose getType equals direction, or null at the top of the hierarchy.
	 */
	private static JDockablePanel findDockablePanel(Component component, int direction)
	{
		Container parent = component.getParent();

		while(parent != null)
		{
			if( (parent instanceof JDockablePanel) &&
				(((JDockablePanel)parent).getType() == direction)
			)
			{
				return (JDockablePanel)parent;
			}
			else
			{
				parent = parent.getParent();
			}
		}

		return null;
	}

	/**
	 * Paints in three passes: a glow border and tinted centre around the target; the side
	 * highlight and allowed arrows, while rebuilding hitRegions; then a faded preview at the
	 * pointer.
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// Use only when being dragged
		if(dockPanel == null) return;

		GraphicsX.setAntiAliasing(g, true);

		int panW = getSize().width;
		int panH = getSize().height;

		int targetW = 0, targetH = 0, targetX = 0, targetY = 0;
		JDockablePanel local_sideDockable = null;
		JDockablePanel local_verticalDockable = null;

		// Take a consistent copy of the target state, which
		// mouseDragged updates under the same lock.
		synchronized(this)
		{
			// With no target nothing is drawn. The translate below moves the origin to the
			// target's top-left, and all drawing stays target-relative until the matching
			// translate near the end.
			if(targetPanel == null) return;

			targetW = targetBounds.width;
			targetH = targetBounds.height;
			targetX = targetBounds.x;
			targetY = targetBounds.y;

			g.translate(targetX, targetY);

			local_sideDockable = sideDockable;
			local_verticalDockable = verticalDockable;
		}

		// Radii of the rounded glow border
		int radius = 20;
		// largeR is 20 * sqrt(2) truncated to 28, so theOtherR is 8. The corner circles are
		// shifted by 8 so that their radius-wide quarter lines up with each target corner.
		int largeR = (int)(radius * Math.pow(2, 0.5));
		int theOtherR = largeR - radius;

		// Gradient stops at distances 0, 20 and 28 use the colours faint, opaque and opaque.
		// offset refers to the same array.
		int[] distances = new int[3];
		distances[1] = radius;
		distances[2] = largeR;
		int[] offset = distances;

		Color inColor = new Color(175, 215, 255, 30);
		Color outColor = new Color(175, 215, 255, 255);
		Color[] cColors = new Color[] { inColor, outColor, outColor };

		// Upper-left corner
		g.setClip(0, 0, radius, radius);
		g.translate(-theOtherR, -theOtherR);
		GraphicsX.gradCircle(g, largeR, offset, cColors);
		g.translate(theOtherR, theOtherR);

		// Upper line, top
		g.translate(radius, -theOtherR);
		g.setClip(0, theOtherR, targetW - radius * 2, radius);
		GraphicsX.gradHorz(g, largeR, targetW - radius * 2, offset, cColors, true);
		g.translate(-radius, theOtherR);

		// Upper-right corner
		g.translate(targetW - radius - largeR, -theOtherR);
		g.setClip(largeR, theOtherR, radius, radius);
		GraphicsX.gradCircle(g, largeR, offset, cColors);
		g.translate(-(targetW - radius - largeR), theOtherR);

		// Lower-left corner
		g.translate(-theOtherR, targetH - radius - largeR);
		g.setClip(theOtherR, largeR, radius, radius);
		GraphicsX.gradCircle(g, largeR, offset, cColors);
		g.translate(theOtherR, -(targetH - radius - largeR));

		// Bottom line
		g.translate(radius, targetH - radius);
		g.setClip(0, 0, targetW - radius * 2, radius);
		GraphicsX.gradHorz(g, largeR, targetW - radius * 2, offset, cColors, false);
		g.translate(-radius, -(targetH - radius));

		// Lower-right corner
		g.translate(targetW - largeR * 2 + theOtherR, targetH - largeR * 2 + theOtherR);
		g.setClip(largeR, largeR, radius, radius);
		GraphicsX.gradCircle(g, largeR, offset, cColors);
		g.translate(-(targetW - largeR * 2 + theOtherR), -(targetH - largeR * 2 + theOtherR));

		// Left line
		g.translate(-theOtherR, radius);
		g.setClip(theOtherR, 0, radius, targetH - radius * 2);
		GraphicsX.gradVert(g, targetH - radius * 2, largeR, offset, cColors, true);
		g.translate(theOtherR, -radius);

		// Right line
		g.translate(targetW - radius, radius);
		g.setClip(0, 0, radius, targetH - radius * 2);
		GraphicsX.gradVert(g, targetH - radius * 2, largeR, offset, cColors, false);
		g.translate(-(targetW - radius), -radius);

		// Center
		g.translate(radius,radius);
		g.setColor(new Color(175, 215, 255, 30));
		g.setClip(0, 0, targetW - radius * 2, targetH - radius * 2);
		g.fillRect(0, 0, targetW - radius * 2, targetH - radius * 2);
		g.translate(-radius,-radius);

		// ---------------------------------------------------------
		// Now calculate target panel, get arrow image...
		// ---------------------------------------------------------
		g.setClip(0, 0, getSize().width, getSize().height);

		// Both arrow images are loaded on each paint, and waitForAll blocks until they finish. An
		// interruption is ignored and painting continues.
		Image arrowImg = Boot.loadImage("down.gif");
		Image arrowImgHot = Boot.loadImage("downhot.gif");
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(arrowImg, 0);
		tracker.addImage(arrowImgHot, 1);

		try
		{
			tracker.waitForAll();
		}
		catch(Exception e){}

		int offset2 = 10;

		// Regions are rebuilt from the current allow checks, so mouseDragged only matches sides
		// drawn in the latest paint.
		hitRegions.removeAllElements();

		// Highlights the chosen side. UP and DOWN fill a third of the height across the vertical
		// dockable's width, with the origin moved left by the target's x offset inside that
		// dockable. LEFT and RIGHT fill a third of the target's width.
		if("DOWN".equals(dropSide) == true && local_verticalDockable != null)
		{
			Point vdlocation = SwingUtilities.convertPoint(targetPanel, new Point(0,0), local_verticalDockable);
			g.translate(-vdlocation.x, 0);
			int w = local_verticalDockable.getSize().width;
			g.setClip(0, 0, getSize().width, getSize().height);
			g.setColor(new Color(175, 215, 255, 200));
			g.fillRect(0, targetH - (targetH / 3), w, targetH / 3);
			g.setColor(new Color(74, 142, 198));
			g.drawRect(0, targetH - (targetH / 3), w - 1, (targetH / 3) - 1);
			g.translate(vdlocation.x, 0);
		}
		else
		if("UP".equals(dropSide) == true && local_verticalDockable != null)
		{
			Point vdlocation = SwingUtilities.convertPoint(targetPanel, new Point(0,0), local_verticalDockable);
			g.translate(-vdlocation.x, 0);
			int w = local_verticalDockable.getSize().width;
			g.setClip(0, 0, getSize().width, getSize().height);
			g.setColor(new Color(175, 215, 255, 200));
			g.fillRect(0, 0, w, targetH / 3);
			g.setColor(new Color(74, 142, 198));
			g.drawRect(0, 0, w - 1, (targetH / 3) - 1);
			g.translate(vdlocation.x, 0);
		}
		else if("LEFT".equals(dropSide) == true)
		{
			g.setColor(new Color(175, 215, 255, 200));
			g.fillRect(0, 0, targetW / 3, targetH);
			g.setColor(new Color(74, 142, 198));
			g.drawRect(0, 0, (targetW / 3) - 1, targetH - 1);
		}
		else if("RIGHT".equals(dropSide) == true)
		{
			g.setColor(new Color(175, 215, 255, 200));
			g.fillRect(targetW - (targetW / 3), 0, targetW / 3, targetH);
			g.setColor(new Color(74, 142, 198));
			g.drawRect(targetW - (targetW / 3), 0, (targetW / 3) - 1, targetH - 1);
		}

		// Dock directions: 0 = up, 1 = down, 2 = left, 3 = right
		boolean allowDown, allowUp, allowLeft, allowRight;
		// A side is offered only when its dockable exists and allowAdd accepts the dragged panel
		// at that direction code.
		allowDown = allowUp = allowLeft = allowRight = false;
		if(local_verticalDockable != null)
		{
			allowDown = local_verticalDockable.allowAdd(dockPanel, targetPanel, 1);
			allowUp = local_verticalDockable.allowAdd(dockPanel, targetPanel, 0);
		}
		if(local_sideDockable!=null)
		{
			allowLeft = local_sideDockable.allowAdd(dockPanel, targetPanel, 2);
			allowRight = local_sideDockable.allowAdd(dockPanel, targetPanel, 3);
		}


		double xFactor = 0.5;
		double yScale = 0.5;

		// DOWN runs from the bottom corners up to mid-height. With xFactor 0.5 both inner points
		// meet at the centre, e.g. 400x300 gives (0,300),(200,150),(200,150),(400,300). If left or
		// right is not allowed, that inner point moves to the edge, e.g. (0,150), widening DOWN
		// into that half.
		if(allowDown)
		{
			int pwd = targetPanel.getSize().width;
			int[] XTS = new int[]{ 0, (int) (pwd * xFactor),
					  (int) (pwd * (1 - xFactor)),
					  pwd
					};
			int[] YTS = new int[]
					{
						targetH,
						(int) (targetH * (1-yScale)), (int) (targetH * (1-yScale)), targetH
					};
			if(!allowLeft)
				XTS[1]=0;
			if(!allowRight)
				XTS[2]=pwd;
			Polygon trapDown = new Polygon(XTS, YTS, Math.min(XTS.length, YTS.length));
			// Regions are built in target coordinates and then shifted by the target's offset,
			// because findHitRegion tests points in overlay coordinates.
			trapDown.translate(targetBounds.x, targetBounds.y);

			hitRegions.add(new HitRegion("DOWN", "", trapDown));

			((Graphics2D) g).drawImage(GraphicsX.rotate(0, (dropSide != null && "DOWN".equals(dropSide) ? arrowImgHot : arrowImg)),
				GraphicsX.alphaImageOp(0.85f),
				(targetW - arrowImg.getWidth(null)) / 2,
				targetH - arrowImg.getHeight(null) - offset2);
		}
		// UP mirrors DOWN from the top edge. Its height uses xFactor, which has the same 0.5 value
		// as yScale.
		if(allowUp)
		{

			int pwd = targetPanel.getSize().width;
			int[] XTS = new int[]{ 0, (int) (pwd * xFactor),
					  (int) (pwd * (1 - xFactor)),
					  pwd
					};
			int[] YTS = new int[]
					{
						0,
						(int) (targetH * (xFactor)), (int) (targetH * (xFactor)), 0
					};
			if(!allowLeft)
				XTS[1]=0;
			if(!allowRight)
				XTS[2]=pwd;
			Polygon trapUp = new Polygon(XTS, YTS, Math.min(XTS.length, YTS.length));
			trapUp.translate(targetBounds.x, targetBounds.y);

			hitRegions.add(new HitRegion("UP", "", trapUp));
			((Graphics2D) g).drawImage(GraphicsX.rotate(180, (dropSide != null && "UP".equals(dropSide) ? arrowImgHot : arrowImg)),
				GraphicsX.alphaImageOp(0.85f),
				(targetW - arrowImg.getWidth(null)) / 2,
				offset2);
		}

		// LEFT runs from the left corners to the centre. When up or down is not allowed, the
		// matching inner point moves to that corner, so LEFT takes that part.
		if(allowLeft)
		{
			int xTA[] = new int[]
					{
						0,
						(int) (targetW * xFactor),
						(int) (targetW * xFactor),
						0
					};
			int yTA[] = new int[]
					{
						0,
						(int) (xFactor * targetH),
						(int) (targetH * (1 - xFactor)),
						targetH
					};
			if(!allowDown)
				yTA[2]=targetH;
			if(!allowUp)
				yTA[1]=0;

			Polygon trapRight = new Polygon(xTA, yTA, Math.min(xTA.length, yTA.length));
			trapRight.translate(targetBounds.x, targetBounds.y);

			hitRegions.add(new HitRegion("LEFT", "", trapRight));

			((Graphics2D) g).drawImage(GraphicsX.rotate(90, (dropSide != null && "LEFT".equals(dropSide) ? arrowImgHot : arrowImg)),
				GraphicsX.alphaImageOp(0.85f),
				offset2,
				(targetH - arrowImg.getHeight(null))/2);
		}
		if(allowRight)
		{
		    int pwd=targetH;

			int xTA[] = new int[]
					{
						targetW,
						(int) (targetW * (1-xFactor)),
						(int) (targetW * (1-xFactor)),
						targetW
					};
			int yTA[] = new int[]
					{
						0,
						(int) (xFactor * pwd),
						(int) (pwd * (1 - xFactor)),
						targetH
					};
			if(!allowDown)
				yTA[2]=targetH;
			if(!allowUp)
				yTA[1]=0;

			Polygon trapLeft = new Polygon(xTA, yTA, Math.min(xTA.length, yTA.length));
			trapLeft.translate(targetBounds.x, targetBounds.y);

			hitRegions.add(new HitRegion("RIGHT", "", trapLeft));
			((Graphics2D) g).drawImage(GraphicsX.rotate(-90, (dropSide != null && "RIGHT".equals(dropSide) ? arrowImgHot : arrowImg)),
				GraphicsX.alphaImageOp(0.85f),
				targetW - arrowImg.getWidth(null) - offset2,
				(targetH - arrowImg.getHeight(null))/2);
		}

		// A two-pixel outline is drawn around the target. The origin then returns to the overlay's
		// top-left before the preview is drawn.
		g.setColor(new Color(74, 142, 198));
		g.drawRect(0, 0, targetW - 1, targetH - 1);
		g.drawRect(1, 1, targetW - 2, targetH - 2);

		g.translate(-targetX, -targetY);

		g.setClip(0, 0, getSize().width, getSize().height);

		g.setColor(new Color(0, 0, 0, 150));
		drawPreview(dockPanel, g);
	}

	private void drawPreview(JDockPanel panel, Graphics g)
	{
		// getMousePosition is null when the pointer is outside this overlay, and then no preview
		// is drawn.
		if(getMousePosition() != null)
		{
			Point mouseLoc=getMousePosition();
			g.translate(mouseLoc.x, mouseLoc.y);

			previewImage = createFadedImage(panel, previewImage);

			if(previewImage==null) return;

			g.drawImage(previewImage, 0, 0, null);
		}
	}

	/**
	 * Returns the cached image when one exists. Otherwise it renders the panel into an ARGB buffer
	 * of at most 300x200 and scales each pixel's alpha by 1 - d/255, where d is the distance from
	 * the top-left. For example, at (60,80) d is 100, so alpha 255 becomes 155; from d = 255
	 * onward alpha is 0. Any failure grabbing pixels yields null.
	 */
	private static Image createFadedImage(JDockPanel panel, Image correctImage)
	{
		if(correctImage != null)
			return correctImage;

		int wd = Math.min(panel.getSize().width, 300);
		int ht = Math.min(panel.getSize().height, 200);
		BufferedImage bi = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_ARGB);
		panel.printAll(bi.getGraphics());

		PixelGrabber pixIt = new PixelGrabber(bi, 0, 0, wd, ht, false);
		try
		{
			pixIt.grabPixels();

			// Width and height are re-read from the grabber, which reports the size actually
			// grabbed.
			wd = pixIt.getWidth();
			ht = pixIt.getHeight();

			int[] alphaMask=null;

			alphaMask = (int[])pixIt.getPixels();

			for(int i=0; i < ht; i++)
			{
				for(int j=0; j < wd; j++)
				{
					try
					{
						int ap = alphaMask[i*wd+j];
						int a = (ap >> 24) & 0xff;
						int r = (ap >> 16) & 0xff;
						int g = (ap >> 8)  & 0xff;
						int b = (ap)       & 0xff;
						// Fade out with distance from the top-left corner
						a= (int)(a*(1-(Math.pow(Math.pow(i, 2) + Math.pow(j, 2), 0.5) / 255)));

						if(a < 0)
							a=0;

						alphaMask[i*wd+j]= (a << 24) | (r << 16) | (g << 8) | b;
					}
					catch(Exception e)
					{
						System.out.println("Problem with i=" + i + "\tj=" + j +"\tj*wd=" + j*wd);
						e.printStackTrace();
					}
				}
			}
			return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(wd, ht, alphaMask, 0, wd));
		}
		catch(Exception e)
		{
			return null;
		}

	}

	/**
	 * Returns the first region containing the point, or null if none does.
	 */
	private HitRegion findHitRegion(Point pt)
	{
		Enumeration e = hitRegions.elements();

		while(e.hasMoreElements())
		{
			HitRegion hr = (HitRegion)e.nextElement();
			if(hr.region.contains(pt))
			{
				return hr;
			}
		}

		return null;
	}

	public void mousePressed(MouseEvent event)
	{
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	/**
	 * Docks using direction 0 for up, 1 for down, 2 for left and 3 for right, the same codes paint
	 * passes to allowAdd. With no side chosen nothing is docked. The overlay is then deactivated
	 * and cleared.
	 */
	public void mouseReleased(MouseEvent event)
	{
		if("UP".equals(dropSide) == true)
		{
			verticalDockable.dock(dockPanel, targetPanel, 0);
		}
		else
		if("DOWN".equals(dropSide) == true)
		{
			verticalDockable.dock(dockPanel, targetPanel, 1);
		}
		else if("RIGHT".equals(dropSide) == true)
		{
			sideDockable.dock(dockPanel, targetPanel, 3);
		}
		else if("LEFT".equals(dropSide) == true)
		{
			sideDockable.dock(dockPanel, targetPanel, 2);
		}

		setActive(false, null);

		this.removeAll();
	}

	public void mouseMoved(MouseEvent event)
	{
	}

	/**
	 * Expects the overlay's root to be a JFrame. The pointer is mapped into the content pane, and
	 * the deepest component there is walked up to its nearest JDockPanel.
	 */
	public void mouseDragged(MouseEvent event)
	{
		JFrame frame = (JFrame)SwingUtilities.getRoot(this);
		Point point = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), frame.getContentPane());
		Component c = SwingUtilities.getDeepestComponentAt(frame.getContentPane(), point.x, point.y);

		while((c != null) && !(c instanceof JDockPanel))
		{
			c = c.getParent();
		}

		if(c != null)
		{
			// Over the current target, the side comes from the last painted hit regions; leaving
			// every region clears it.
			if(c == this.targetPanel)
			{
				Point pt = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this);
				HitRegion hr = findHitRegion(pt);

				if(hr == null)
				{
					if(dropSide != null)
					{
						dropSide = null;
						this.repaint();
					}

					repaint();
					return;
				}

				String newSide = hr.type;

				if(newSide.equals(dropSide) == false)
				{
					dropSide = newSide;
					repaint();
				}

				repaint();
			}
			else
			{
				// A different JDockPanel becomes the target. Its bounds and enclosing dockables
				// are set under the lock paint uses. The side resets until the next paint builds
				// regions for it.
				Rectangle rectangle = new Rectangle();
				Point p = SwingUtilities.convertPoint(c, new Point(0, 0), this);

				rectangle.x = p.x;
				rectangle.y = p.y;
				rectangle.width = c.getSize().width;
				rectangle.height = c.getSize().height;

				synchronized(this)
				{
					dropSide = null;
					targetBounds = rectangle;
					targetPanel = (JDockPanel)c;
					sideDockable = findDockablePanel(targetPanel, 1);
					verticalDockable = findDockablePanel(targetPanel, 0);
					repaint();
				}
			}
		}
		else
		{
			// Over no JDockPanel, only the side is cleared; the last target remains and is still
			// drawn.
			dropSide = null;
			repaint();
		}
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}
}
