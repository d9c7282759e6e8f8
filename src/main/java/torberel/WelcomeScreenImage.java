/*
 * Paints a fixed welcome image with a column of headings, feature lines and help links drawn over
 * it at fixed offsets. Each paint rebuilds the list of hit regions, one rectangle per link line.
 * The mouse handlers query that list: hovering over a region shows a hand cursor. Clicking one
 * opens the URL stored in the resource string named by the region's key. The component's size is
 * the image's size.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class WelcomeScreenImage extends JComponent implements MouseListener, MouseMotionListener {
//---------------------------------------------------------------------------
  private HitRegions            m_hits = new HitRegions ();
  private Image                 m_screen;
  /**
   * Set once from the loaded image and returned as both minimum and preferred size.
   */
  private Dimension             m_size;
//---------------------------------------------------------------------------
  public WelcomeScreenImage () {
    // The image is loaded and waited for here so its width and height are known when m_size is
    // set.
    m_screen = Boot.loadImage ("welcome.gif");

    // Load the image.
    MediaTracker mt=new MediaTracker(this);

    mt.addImage(m_screen, 1);

    try {
      mt.waitForAll();}

    catch (Exception ignoreEx) {}

    // Setup our dimension
    m_size = new Dimension (m_screen.getWidth (null), m_screen.getHeight (null));

    addMouseMotionListener (this);
    addMouseListener       (this);
    }
//---------------------------------------------------------------------------
  public void paintComponent (Graphics g) {
    super.paintComponent (g);

    GraphicsX.setAntiAliasing (g, true);

    // Regions are rebuilt on every paint so they match what was just drawn; before the first paint
    // the list is empty and the mouse handlers find nothing.
    m_hits = new HitRegions ();

    int   lineSpace = 20;

    g.drawImage (m_screen, 0, 0, null);

    // Text starts 300 pixels right of the image's left edge; each line's y is its baseline.
    int   texty=80,  textx=300;

    setFont (g, Font.PLAIN);

    // Headings and links step by font height plus 6; feature lines use the fixed 20. For example,
    // a font height of 17 gives a step of 23.
    int lineInc = 6 + g.getFontMetrics().getHeight ();

    int y = texty + lineInc;
    // A null help key with the default bold flag draws a bold black heading with no hit region.
    addLine (g, "What's New In TorbeRel ",     textx, y, null);

    y += lineInc;
    // Passing false draws a plain black line that is neither heading nor link.
    addLine (g, "Redesigned and updated display", textx+35, y, null, false);

    y += lineSpace;
    addLine (g, "Drag and drop windows", textx+35, y, null, false);

    y += lineSpace;
    addLine (g, "Improved performance & faster results", textx+35, y, null, false);

    y += lineSpace;
    addLine (g, "Improved IPv6 support", textx+35, y, null, false);

    y += lineInc;
    addLine (g, "TorbeRel Help & Assistance", textx, y, null);
    y += lineInc;
    // The key becomes the region's argument; it is resolved through ResourceStrings only when the
    // line is clicked.
    addLine (g, "TorbeRel manual",            textx+35, y, "urlManual");
    y += lineInc;
    addLine (g, "Running a trace",               textx+35, y, "urlRunTraceHelp");
    y += lineInc;
    addLine (g, "Using remote access",           textx+35, y, "urlServerHelp");
    }
//---------------------------------------------------------------------------
  private void setFont (Graphics g, int style) {
    g.setFont (new Font ("Dialog", style, 14));
    }
//---------------------------------------------------------------------------
  public void addLine (Graphics g, String txt, int x, int y, String help) {
    addLine (g, txt, x, y, help, true);
    }
//---------------------------------------------------------------------------
  public void addLine (Graphics g, String txt, int x, int y, String help, boolean bold) {
    g.setColor (help == null ? Color.black : Color.blue);
    // Links are always plain blue; bold applies only to non-link lines that ask for it.
    setFont (g, help == null && bold ? Font.BOLD : Font.PLAIN);

    FontMetrics fm = g.getFontMetrics ();

    if ((help != null) && (fm != null)) {
      int wid = fm.stringWidth (txt);
      int hgt = fm.getHeight   ();
      int asc = fm.getAscent   ();

      // drawString puts y on the baseline, so the box starts an ascent above it. For example,
      // y=200 with ascent 13 and height 17 covers rows 187 to 203.
      m_hits.add (new HitRegion ("helphit", help, new Rectangle (x, y-asc, wid, hgt)));
      }

    g.drawString (txt, x, y);
    }
//---------------------------------------------------------------------------
  public Dimension preferredSize ()
    {
    // Preferred size equals minimum size, both the image's dimensions, so layouts keep the image
    // at full size.
    return minimumSize ();
    }
//---------------------------------------------------------------------------
  public Dimension minimumSize ()
    {
    return m_size;
    }
//---------------------------------------------------------------------------
  public void mouseDragged (MouseEvent evt) {
    }
//---------------------------------------------------------------------------
  public void mouseExited (MouseEvent evt) {
    setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
    }
//---------------------------------------------------------------------------
  public void mouseMoved (MouseEvent evt) {
    // Uses the regions from the most recent paint to choose between hand and default cursor.
    HitRegion  hit = m_hits.findFirst (evt.getPoint ());

    if ((hit != null) && hit.type.equals ("helphit"))
      setCursor (new Cursor (Cursor.HAND_CURSOR));

    else
      setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
    }
//---------------------------------------------------------------------------
  public void mouseClicked (MouseEvent evt) {
    HitRegion  hit = m_hits.findFirst (evt.getPoint ());

    if ((hit != null) && hit.type.equals ("helphit"))
      Boot.openUrl2 (ResourceStrings.getString ((String) hit.arg));
    }
//---------------------------------------------------------------------------
  public void mouseReleased (MouseEvent evt) {
    }
//---------------------------------------------------------------------------
  public void mouseEntered (MouseEvent evt) {

    }
//---------------------------------------------------------------------------
  public void mousePressed (MouseEvent evt) {
    }
//---------------------------------------------------------------------------
}
