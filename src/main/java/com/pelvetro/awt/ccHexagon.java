/*
 * Builds a six-sided polygon around a center, closing back on its first point, and maps grid cells
 * to pixel centers; for s = 1 the vertices span x-2..x+2 and y-2..y+2.
 */
package com.pelvetro.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

public class ccHexagon extends Polygon {

  public ccHexagon( int x, int y, int s ) {

    int a = 2*s;

    addPoint( x-a/2, y+a );
    addPoint( x-a,   y   );
    addPoint( x-a/2, y-a );

    addPoint( x+a/2, y-a );
    addPoint( x+a,   y   );
    addPoint( x+a/2, y+a );

    addPoint( x-a/2, y+a );
  }

  public void draw( Graphics g, Color cBack, Color cBorder ) {

    g.setColor( cBack );
    g.fillPolygon( this );

    if( cBorder != null ) {
      g.setColor( cBorder );
      g.drawPolygon( this );
    }
  }

  /**
   * Equals 3*a*(row-col); with a=1, col 0 and row 1 the result is 3.
   */
  public static int mapx( int a, int col, int row, int width ) { // center x
    return 4*a*(row-col)*3/4;
  }

  public static int mapy( int a, int col, int row, int width ) { // center y
    return 4*a*(-2*width+col+row)/2;
  }

  /**
   * Width is 3*a*(wGrid+1) and height is 4*a*wGrid; a=2 and wMin=3 give 36 by 40.
   */
  public static Dimension minimumSize( int a, int wMin ) {

    int wGrid = wMin*2-1;

    int
      w = 4*a*(wGrid+2-1)*3/4,
      h = 4*a*wGrid;

    return new Dimension( w, h );
  }
}
