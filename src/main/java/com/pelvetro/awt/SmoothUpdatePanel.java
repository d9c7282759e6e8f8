/*
 * Paints subclasses through smoothPaint, either directly onto the target or into a reused
 * offscreen image covering only the clip area, which is then copied across. Direct painting is
 * used for printers, or when auto-smooth is on and the panel is not under the mouse, being dragged
 * or focused. Any exception during painting is drawn as text and printed, not thrown.
 */
package com.pelvetro.awt;

import com.pelvetro.util.BugBug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public abstract class SmoothUpdatePanel extends MyPanel {

  private boolean
    bAutoSmooth;

  private boolean m_bFocused;

  public void setFocused( boolean b ) {
    m_bFocused = b;
  }

  public boolean isFocused() {
    return m_bFocused;
  }

  private Dimension
    m_dimImg = new Dimension();

  private Image m_img;

  private boolean
    m_bPainted = true;

  private long
    m_lPaintOn = 0L;

  public void setAutoSmooth() {
    bAutoSmooth = true;
  }

  public abstract void smoothPaint( Graphics g );

  public SmoothUpdatePanel() {
  }

  public void paint( Graphics g ) {

    m_bPainted = true;

    try {

      boolean bRect =
        !bAutoSmooth || isMouseIn() || isMouseDrag();

      if( !bRect ) bRect = m_bFocused;

      boolean bPrinter = false;

      Dimension d = size();

      // Because of short-circuit evaluation, isPrinter is checked only on the buffered path, so
      // direct screen painting keeps the normal background.
      if( !bRect || ( bPrinter = isPrinter( g ) ) ) {

        g.setColor( bPrinter ? Color.white: getBackground() );

        g.fillRect( 0, 0, d.width, d.height );

        g.setColor( getForeground() );

        smoothPaint( g );
      }
      else {

        Rectangle rect = g.getClipRect();

        if( rect != null ) {
          rect = rect.intersection( new Rectangle( 0, 0, d.width, d.height ) );
        }

        int
          x = ( rect != null ? rect.x: 0 ),
          y = ( rect != null ? rect.y: 0 ),
          w = ( rect != null ? rect.width: d.width ),
          h = ( rect != null ? rect.height: d.height );

        Dimension dNeed = new Dimension( Math.max( w, 1 ), Math.max( h, 1 ) );

        // The buffer only grows; it is replaced when either side is too small for the clip.
        if( m_dimImg.width < dNeed.width || m_dimImg.height < dNeed.height ) {

          if( m_img != null ) {
            m_img.getGraphics().dispose();
            m_img.flush();
          }

          m_img = createImage( Math.max( w, 1 ), Math.max( h, 1 ) );

          m_dimImg = dNeed;
        }

        Graphics imgg = m_img.getGraphics();

        imgg.setClip( 0, 0, w, h );

        // Translating by the clip origin lets smoothPaint use panel coordinates while only the
        // clip-sized corner of the image is filled and copied.
        imgg.translate( -x, -y );

        imgg.setColor( getBackground() );

        imgg.fillRect( 0, 0, d.width, d.height );

        imgg.setColor( getForeground() );

        smoothPaint( imgg );

        g.drawImage( m_img, x, y, w+x, h+y, 0, 0, w, h, null );

        imgg.dispose();

        BugBug.imageWork(w,h);
      }
    }

    catch( Exception e ) {

      g.setColor( Color.black );

      g.drawString( "Exception: "+e, 0, 20 );

      e.printStackTrace();
    }

    super.paint( g );
  }

  /**
   * Calling paint directly avoids a separate clearing pass before painting.
   */
  public void update( Graphics g ) {

    paint( g );
  }

}
