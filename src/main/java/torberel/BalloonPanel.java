/*
 * Shows HTML text in a non-opaque panel drawn as a rounded pale-yellow box, with a triangular
 * pointer above it and a close button that hides the panel. The constructor fills a read-only HTML
 * pane and switches to absolute layout. `init` then measures the wrapped text height and places
 * the pane and button below the pointer area. `paintComponent` and `getPreferredSize` both derive
 * their geometry from the same width, text height, pointer height and border fields. `drawShadow`
 * is a separate static helper that shades beneath any given rectangle.
 */
package torberel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.View;

/**
 * Balloon like JPanel showing HTML text with a close button.
 * 
 */
public class BalloonPanel extends JPanel implements HyperlinkListener {

  private JEditorPane m_textPane;
  /**
   * Fixed text width in pixels; it sets where text wraps and feeds every size and position
   * computed here.
   */
  private int m_wdText = 280;
  /**
   * Stays -1 until `init` measures the text, and painting and preferred size both read it.
   */
  private int m_htText = -1;
  /**
   * Height reserved above the box for the pointer; the box and the text both start below it.
   */
  private int m_fluteHt = 35;
  private int m_border = 5;

  public BalloonPanel (String text) {
    m_textPane = new JEditorPane ("text/html", "");
    m_textPane.setEditable (false);
    m_textPane.setOpaque (false);
    m_textPane.setText (text); 

    // set to null layout so each comp can have its size
    setLayout (null);

    setOpaque (false);
    init();
    }


  /**
   * Lays out the text pane and the close button.
   */
  private  void init() {

       // calculate text pane height    
    View rootView = m_textPane.getUI().getRootView (m_textPane);
    // An unbounded height at the fixed width makes the root view wrap lines at 280 pixels, so its
    // Y span is the wrapped text height.
    rootView.setSize (m_wdText, Integer.MAX_VALUE);
    m_htText = (int) rootView.getPreferredSpan(View.Y_AXIS) + m_border;

    // close button
    Image image =  Boot.loadImage ("close.gif");
    // The button is sized to the image plus 2 pixels in each direction.
    ViewSelectButton btnAll = new ViewSelectButton (image, image.getWidth (
      null)+2, image.getHeight (null)+2, 1, null,
      null);
    btnAll.setOpaque (false);
    btnAll.addActionListener (new ActionListener () 
      { public void actionPerformed (ActionEvent e) {setVisible (false);}});
    int wdBtn = btnAll.getPreferredSize().width;
    int htBtn = btnAll.getPreferredSize().height;

    // Arrange panels in main panel
    add (btnAll);
    // Swing paints the child at index 0 last, so the button added first stays visible where it
    // overlaps the text pane.
    add (m_textPane);
    // With the defaults the pane sits at (5, 40), 280 wide.
    m_textPane.setBounds (m_border, m_fluteHt+m_border, m_wdText, m_htText);
    // Right-aligns the button with the text pane's right edge (x = 285 - button width) and tops it
    // at the text's top.
    btnAll.setBounds (m_wdText+m_border-wdBtn, m_fluteHt+m_border, wdBtn, htBtn);
    }

   /**
    *   Register for any hyperlink events.
    */
  public void addHyperlinkListener (HyperlinkListener listener) {
      m_textPane.addHyperlinkListener (listener); 
      }

  /**
   * Paints the balloon and its flute.
   */
  @Override
  public void paintComponent (Graphics g) {
    super.paintComponent (g);

    // antialias on
    ((Graphics2D)g).setRenderingHint (RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);

    // Draw Main balloon panel
    Dimension size = new Dimension (m_wdText+(2*m_border)-1, m_htText+(2*m_border)); 
    // With the defaults the box is 289 wide and starts at y = 35, directly under the pointer area.
    Rectangle message = new Rectangle (0, m_fluteHt, size.width, size.height);
    g.setColor (new Color (0xFFEFB0));  
    g.fillRoundRect (message.x, message.y, message.width, message.height, 25, 25);  //25 rounding angles
    g.setColor (Color.black);
    g.drawRoundRect (message.x, message.y, message.width, message.height, 25, 25);

    // Draw flute
    int xc = (message.x + (message.width/2));
    // For width 289, xc = 144, so the base runs from x 199 to 239 at y 36 and the tip is at (144,
    // 0).
    int[] xPoints = {xc+55, xc+95, xc};
    int[] yPoints = {message.y+1, message.y+1, 0};  
    Polygon flute = new Polygon (xPoints, yPoints, 3);
    g.setColor (new Color (0xFFEFB0));  
    g.fillPolygon (flute);
    g.setColor (Color.black);
    // Only the two slanted sides are outlined, leaving the base open so the fill joins the box;
    // the ends are nudged one pixel.
    g.drawLine (flute.xpoints[0], flute.ypoints[0]-1, flute.xpoints[2], flute.ypoints[2]+1);
    g.drawLine (flute.xpoints[1], flute.ypoints[1]-1, flute.xpoints[2], flute.ypoints[2]+1);
    }

   /**
    * Preferred size including the flute.
    */
   @Override
   public Dimension getPreferredSize () {  
     // Width is one pixel more than the painted box; height adds the pointer plus one pixel.
     return (new Dimension (m_wdText+(2*m_border), m_htText+(2*m_border+m_fluteHt+1))); 
     }

  /**
   * Hyperlink events are not acted on.
   */
  public void hyperlinkUpdate (HyperlinkEvent e) {
    e.getURL ();
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
       }
  }

  /**
   * Draw a simple shadow below panel.
   */
  public static void drawShadow (Graphics g, int x, int y, int wd, int ht) {

    // gray levels of the fading corners
    int [][] rgb = new int [][] {
      { 244, 224, 201, 182, 173 },
      { 246, 232, 213, 198, 192 },
      { 250, 241, 230, 221, 217 },
      { 253, 249, 244, 240, 238 }
      };

     int numMainLines = 5;
     int gray1 = 170, gray0 = 249;

     // lines below
     for (int i = 1; i <= numMainLines; i++) {
         // Brightness rises from 170 at i = 1 (249 + 4·(-79)/4) to 249 at i = 5, fading downward.
         int brt = gray0 + ((numMainLines-i)*(gray1-gray0)/(numMainLines-1));
	 g.setColor (new Color (brt, brt, brt));
         g.drawLine (x, y+ht+i, x+wd, y+ht+i);
	 }

     // sides
     g.setColor (new Color (0xdcdcdc));
     g.drawLine (x-1, y+1, x-1, y+ht+1);
     g.drawLine (x+wd+1, y+1, x+wd+1, y+ht+1);
     g.setColor (new Color (0xf2f2f2));
     g.drawLine (x-2, y+3, x-2, y+ht+1);
     g.drawLine (x+wd+2, y+3, x+wd+2, y+ht+1);

     // draw fade corners
     for (int i = 0; i < rgb.length; i++) {
     // Row i of the table is the i-th pixel row below the bottom edge; column j is mirrored at
     // both ends, starting two pixels outside.
     for (int j = 0; j < rgb[0].length; j++) {
	     g.setColor (new Color (rgb[i][j], rgb[i][j], rgb[i][j]));
             // Equal endpoints make `drawLine` plot one pixel.
             g.drawLine (x+j-2, y+ht+i+1, x+j-2, y+ht+i+1);
             g.drawLine (x+wd-j+2, y+ht+i+1, x+wd-j+2, y+ht+i+1);
             }
     }
  }
}
