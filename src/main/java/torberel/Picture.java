/*
 * Shows an image centred in the component, scaled to a fixed height or width with its aspect ratio
 * kept but never past its natural size, with an optional one-pixel frame and a 2-pixel inset. A
 * mouse press inside the image is mapped back to image pixel coordinates and posted as an
 * ACTION_EVENT (id 1001) carrying that Point.
 */
package torberel;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public class Picture extends JComponent implements MouseListener
{
  private Image m_picture = null;
  /**
   * Target size, where -1 means unset; a set height takes precedence over a set width.
   */
  private int m_maxW = -1, m_maxH = -1;
  private boolean m_bBorder = false;

  public Picture(int xMin, int yMin)
  {
    m_maxW = xMin;
    m_maxH = yMin;

    addMouseListener(this);
  }

  public Picture(Image i)
  {
    this(-1, -1);
    setImage(i);
  }

  public void setImage(Image i)
  {
    // Waits until the image has loaded so its width and height are known before scaling and
    // layout; any exception while waiting is ignored.
    MediaTracker t = new MediaTracker(this);

    t.addImage(i, 1);    
    try
    {
      t.waitForAll();
    }
    catch(Exception e)
    {
    }

    m_picture = i;
    repaint();
  }

  public void setBorder(boolean bBorder)
  {
    m_bBorder = bBorder;
    repaint();
  }

  @Override
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    Dimension d = getDrawDimension();

    // Halving the spare space centres the drawing; mousePressed subtracts the same offset.
    g.translate((size().width - d.width) / 2, (size().height - d.height) / 2);

    if(m_bBorder)
      g.drawRect(0, 0, d.width - 1, d.height - 1);

    if(m_picture != null)
      g.drawImage(m_picture, (m_bBorder ? 2 : 0), (m_bBorder ? 2 : 0), d.width - (m_bBorder ? 4 : 0), d.height - (m_bBorder ? 4 : 0), this);
  }

  public void mousePressed(MouseEvent e)
  {
    if(m_picture != null)
    {
      Dimension d = getDrawDimension();
      Point p = e.getPoint();
      Dimension d2 = new Dimension(m_picture.getWidth(null), m_picture.getHeight(null));

      // Removes the centring offset and the border inset, then scales by natural size over drawn
      // size: a 200-wide image drawn 100 wide without a border maps a click 30 px into it to x =
      // 60.
      int xPos = p.x - (size().width - d.width) / 2 - (m_bBorder ? 2 : 0), yPos = p.y - (size().height - d.height) / 2 - (m_bBorder ? 2 : 0);
      double x = (d2.width * (double)xPos) / (d.width - (m_bBorder ? 4 : 0)), y = (d2.height * (double)yPos) / (d.height - (m_bBorder ? 4 : 0));

      if(x >= 0 && y >= 0 && x <= d2.width && y <= d2.height)
        postEvent(new Event(this, 1001, new Point((int)x, (int)y)));
    }
  }

  private Dimension getDrawDimension()
  {
    if(m_picture == null)
      return new Dimension(m_maxW, m_maxH);

    // Example: a 200x100 image with m_maxH 50 has ratio 2.0 and gives 100x50; with m_maxH 300 it
    // computes 600x300, but the min against the natural size clips it to 200x100.
    int w = m_picture.getWidth(this), h = m_picture.getHeight(this), actualH = h, actualW = w, maxH = h, maxW = w;
    double ratio = (double)w / (double)h;

    if(m_maxH != -1)
    {
      actualH = m_maxH;
      actualW = (int)(actualH * ratio);
    }
    else
      if(m_maxW != -1)
      {
        actualW = m_maxW;
        actualH = (int)(actualW / ratio);
      }

    int finalW = Math.min(actualW, maxW), finalH = Math.min(actualH, maxH);

    return new Dimension(finalW, finalH);
  }

  @Override
  public Dimension preferredSize()
  {
    return minimumSize();
  }

  @Override
  public Dimension minimumSize()
  {
    // Each axis left at -1 takes the image's natural size rather than the scaled one from
    // getDrawDimension.
    return new Dimension((m_maxW == -1) ? m_picture.getWidth(this) : m_maxW, (m_maxH == -1) ? m_picture.getHeight(this) : m_maxH);
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }
}
