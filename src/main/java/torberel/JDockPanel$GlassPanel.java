/*
 * A transparent overlay that always fills its parent and ignores outside attempts to move or
 * resize it. Each paint draws a glowing frame and four arrow images, one near each edge, and
 * records an arrow-sized hit region for each. setMouse matches the pointer against those regions,
 * then repaints to highlight the third of the panel on the matching side. Hit regions exist only
 * after a first paint.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

class JDockPanel$GlassPanel extends JPanel
{
	/**
	 * Rebuilt on every paint. findHit checks them in the order DOWN, UP, LEFT, RIGHT.
	 */
	private Vector m_hits = new Vector();
	/**
	 * Null when the pointer is over no arrow, otherwise one of the four side names.
	 */
	private String m_mouseOn = null;
	
	/**
	 * This is a glass panel.
	 *
	 */
	public JDockPanel$GlassPanel()
	{
		setOpaque(false);
	}
	
	/**
	 * Forces the panel to fill the entire parent.
	 */
	public void doLayout()
	{
		Container cont = getParent();
		// Calls super.setBounds, because this class's own setBounds overrides do nothing. A parent
		// must be present.
		super.setBounds(0,0,cont.getSize().width,cont.getSize().height);
	}
	
	/**
	 * Don't allow bounds to be set.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
	}
	
	/**
	 * Ignored so that only doLayout can position the panel.
	 */
	public void setLocation(Point o)
	{
	}
	
	public void setLocation(int x, int y)
	{
	}
	
	public void setBounds(Rectangle p)
	{
	}
	
	/**
	 * Paints a glowing border and the four docking arrows on the edges of the bounds.
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// We want the graphics antialiased.  We're drawing vectors here.
		GraphicsX.setAntiAliasing(g, true);
		
		int iWidth = getSize().width;
		int iHeight = getSize().height;
		
		int iCorner = 20;
		// Diagonal of the corner square
		int iLength = (int)(iCorner*Math.pow(2,0.5));
	
		// Translate because we're doing the top corner -- which is built up from the top...
		int iTranslate = iLength-iCorner;
		// Alpha rises from 30 at 0 to 255 at 20 and stays at 255 up to 28.
		int[] iStops = {0,iCorner,iLength};
		Color[] clrPalette = {
			new Color(175, 215, 255, 30),
			new Color(175, 215, 255, 255),
			new Color(175, 215, 255, 255)};
		
		// Top left corner
		g.setClip(0,0,iCorner,iCorner);
		// Each piece shifts the origin, sets its clip, draws, and then undoes the shift, so the
		// next piece starts from the panel's origin.
		g.translate(-iTranslate,-iTranslate);
		GraphicsX.gradCircle(g, iLength, iStops, clrPalette);
		g.translate(iTranslate,iTranslate);
		
		g.translate(iCorner,-iTranslate);
		// The top band runs between the two corners and is iWidth - 40 wide.
		g.setClip(0,0,iWidth - iCorner * 2,iLength);
		GraphicsX.gradHorz(g, iLength, iWidth - iCorner * 2, iStops, clrPalette, true);
		g.translate(-iCorner,iTranslate);
		
		// Top right corner.
		g.translate(iWidth - iCorner - iLength,-iTranslate);
		g.setClip(iLength,0,iCorner,iLength);
		GraphicsX.gradCircle(g, iLength, iStops, clrPalette);
		g.translate(-(iWidth - iCorner - iLength),iTranslate);

		g.translate(-iTranslate,iHeight - iCorner - iLength);
		g.setClip(0,iLength,iLength,iCorner);
		GraphicsX.gradCircle(g, iLength, iStops, clrPalette);
		g.translate(iTranslate,-(iHeight - iCorner - iLength));
		
		g.translate(iCorner,iHeight - iCorner);
		g.setClip(0,0,iWidth - iCorner * 2,iLength);
		GraphicsX.gradHorz(g, iLength, iWidth - iCorner * 2, iStops, clrPalette, false);
		g.translate(-iCorner,-(iHeight - iCorner));

		g.translate(iWidth - iLength*2 + iTranslate,iHeight - iLength*2 + iTranslate);
		g.setClip(iLength,iLength,iCorner,iCorner);
		GraphicsX.gradCircle(g, iLength, iStops, clrPalette);
		g.translate(-(iWidth - iLength*2 + iTranslate),-(iHeight - iLength*2 + iTranslate));

		g.translate(-iTranslate,iCorner);
		g.setClip(0,0,iLength,iHeight - iCorner*2);
		GraphicsX.gradVert(g, iHeight - iCorner*2, iLength, iStops, clrPalette, true);
		g.translate(iTranslate,-iCorner);
		
		g.translate(iWidth - iCorner, iCorner);
		g.setClip(0,0,iLength,iHeight - iCorner*2);
		GraphicsX.gradVert(g, iHeight - iCorner*2, iLength, iStops, clrPalette, false);
		g.translate(-(iWidth - iCorner), -iCorner);

		g.translate(iCorner,iCorner);
		g.setColor(new Color(175, 215, 255, 30));
		g.setClip(0,0,iWidth - iCorner*2,iHeight - iCorner*2);
		// Fills the inside of the frame with a faint tint.
		g.fillRect(0,0,iWidth - iCorner*2,iHeight - iCorner*2);
		g.translate(-iCorner,-iCorner);
		
		// Set the clip to the whole thing...
		g.setClip(0,0,getSize().width,getSize().height);

		// The images are loaded from relative file names on every paint, and waitForAll blocks
		// painting until they load; exceptions from the wait are ignored.
		Image down = Toolkit.getDefaultToolkit().getImage("down.gif");
		Image downHot = Toolkit.getDefaultToolkit().getImage("downhot.gif");
		
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(down,0);
		mt.addImage(downHot,1);
		
		try { mt.waitForAll(); } catch (Exception e) {}

		int iMargin = 10;
		
		// Initialize our hit zones
		m_hits.removeAllElements();
		
		// Draw a box to indicate the side under the mouse.
		if ("DOWN".equals(m_mouseOn))
		{
			g.setColor(new Color(74,142,198));
			// The highlight covers the bottom third, using integer division: for a height of 300,
			// it spans y=200 to 300.
			g.drawRect(0,iHeight - iHeight/3,iWidth - 1,iHeight/3 - 1);
			g.setColor(new Color(175, 215, 255, 200));
			g.fillRect(0,iHeight - iHeight/3,iWidth,iHeight/3);
		}
		else if ("UP".equals(m_mouseOn))
		{
			g.setColor(new Color(74,142,198));
			g.drawRect(0,0,iWidth - 1,iHeight / 3 - 1);
			g.setColor(new Color(175, 215, 255, 200));
			g.fillRect(0,0,iWidth,iHeight/3);
		}
		else if ("LEFT".equals(m_mouseOn))
		{
			g.setColor(new Color(74,142,198));
			g.drawRect(0,0,iWidth/3 - 1,iHeight-1);
			g.setColor(new Color(175, 215, 255, 200));
			g.fillRect(0,0,iWidth/3,iHeight);
		}
		else if ("RIGHT".equals(m_mouseOn))
		{
			g.setColor(new Color(74,142,198));
			g.drawRect(iWidth - iWidth / 3,0,iWidth / 3 - 1,iHeight - 1);
			g.setColor(new Color(175, 215, 255, 200));
			g.fillRect(iWidth - iWidth / 3,0,iWidth / 3,iHeight);
		}
		
		// The down arrow is centered horizontally, 10 pixels above the bottom. The other sides
		// reuse the same image rotated by 180, 90 and -90 degrees, and the hot image is used on
		// the side under the mouse.
		HitRegion r = new HitRegion("DOWN","",new Rectangle((iWidth-down.getWidth(null))/2,iHeight-down.getHeight(null) - iMargin,down.getWidth(null),down.getHeight(null)));
		m_hits.add(r);
		((Graphics2D)g).drawImage(GraphicsX.rotate(0,"DOWN".equals(m_mouseOn) ? downHot : down),GraphicsX.alphaImageOp(0.85f),r.region.getBounds().x,r.region.getBounds().y);

		r = new HitRegion("UP","",new Rectangle((iWidth-down.getWidth(null))/2,iMargin,down.getWidth(null),down.getHeight(null)));
		m_hits.add(r);
		((Graphics2D)g).drawImage(GraphicsX.rotate(180,"UP".equals(m_mouseOn) ? downHot : down),GraphicsX.alphaImageOp(0.85f),r.region.getBounds().x,r.region.getBounds().y);
	
		r = new HitRegion("LEFT","",new Rectangle(iMargin,(iHeight-down.getHeight(null))/2,down.getWidth(null),down.getHeight(null)));
		m_hits.add(r);
		((Graphics2D)g).drawImage(GraphicsX.rotate(90,"LEFT".equals(m_mouseOn) ? downHot : down),GraphicsX.alphaImageOp(0.85f),r.region.getBounds().x,r.region.getBounds().y);

		r = new HitRegion("RIGHT","",new Rectangle(iWidth-down.getWidth(null)-iMargin,(iHeight - down.getHeight(null))/2,down.getWidth(null),down.getHeight(null)));
		m_hits.add(r);
		((Graphics2D)g).drawImage(GraphicsX.rotate(-90,"RIGHT".equals(m_mouseOn) ? downHot : down),GraphicsX.alphaImageOp(0.85f),r.region.getBounds().x,r.region.getBounds().y);
	}
	
	public void setMouse(MouseEvent e)
	{
		HitRegion r = findHit(e.getPoint());
		// Repaints only when the highlighted side changes, not on every mouse move.
		if (r == null)
		{
			if (m_mouseOn != null)
			{
				m_mouseOn = null;
				repaint();
			}
			
			return;
		}

		// We got it!
		String sWhatWeGot = r.type;
		if (!sWhatWeGot.equals(m_mouseOn))
		{
			m_mouseOn = sWhatWeGot;
			repaint();
		}
	}
	
	/**
	 * Returns the first region that contains p, or null.
	 */
	private HitRegion findHit(Point p)
	{
		Enumeration en = m_hits.elements();
		HitRegion r = null;
		while (en.hasMoreElements())
			if ((r = (HitRegion)en.nextElement()).region.contains(p))
				return r;
		return null;
	}
}
