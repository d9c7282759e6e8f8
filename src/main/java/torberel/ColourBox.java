/*
 * Shows a fixed-size swatch of one colour inside a thin frame. When it is constructed as
 * selectable, a mouse click sends an ACTION_PERFORMED event to every registered ActionListener,
 * and the cursor becomes a hand while over it. setColour replaces the colour and schedules a
 * repaint.
 */
package torberel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class ColourBox extends JComponent implements MouseListener
{
  private Color m_colour = Color.white;
  private Dimension m_size;
  private boolean m_bSelectable = false;
  private EventListenerList m_actions = new EventListenerList();

  public ColourBox(int cx,int cy)
  { this(cx,cy,false); }

  /**
   * The cx by cy size is returned as both the preferred and the minimum size. The box listens to
   * its own mouse events, so clicks and cursor changes need no outside wiring.
   */
  public ColourBox(int cx,int cy,boolean bSelectable)
  {
    m_size = new Dimension(cx,cy);
    m_bSelectable  = bSelectable;
    addMouseListener(this);
  }

  /**
   * The frame is drawn in the current graphics colour, then the swatch is filled inset from it;
   * for a 55x35 box the frame spans x 0..54 and the fill covers x 3..52.
   */
  public void paint(java.awt.Graphics g)
  {
    int nWidth = getSize().width;
    int nHeight = getSize().height;
    g.drawRect(0,0,nWidth-1,nHeight-1);
    g.setColor(m_colour);
    g.fillRect(3,3,nWidth-5,nHeight-5);
  }

  public Color getColour()
  { return m_colour; }

  public void setColour(Color colour)
  {
    m_colour = colour;
    repaint();
  }

  public Dimension preferredSize()
  { return m_size; }

	public Dimension minimumSize()
  { return m_size; }

  public void addActionListener(ActionListener listener)
  { m_actions.add(ActionListener.class,listener); }

  /**
   * Listeners are called in the order getListeners returns them, on the thread that delivered the
   * click.
   */
  protected void fireActionEvent(ActionEvent a)
  {
		ActionListener listeners[] = m_actions.getListeners(ActionListener.class);
		for (int i = 0; listeners != null && i < listeners.length; i++)
    {
			listeners[i].actionPerformed(a);
		}
  }

  /**
   * A box that is not selectable ignores clicks entirely; the event carries no command string.
   */
  public void mouseClicked(MouseEvent e) 
	{
    if (m_bSelectable)
    {
      ActionEvent a = new ActionEvent(this,ActionEvent.ACTION_PERFORMED, null);
      fireActionEvent(a);
    }
  }

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void mouseExited(MouseEvent e) 
	{ setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); }

  /**
   * mouseExited always restores the default cursor, so a non-selectable box never changes the
   * cursor.
   */
  public void mouseEntered(MouseEvent e)  
	{
    if (m_bSelectable)
    { setCursor(new Cursor(Cursor.HAND_CURSOR)); }
  }
}
