/*
 * Renders a small set of HTML-like tags (br, hr, a, font, blockquote, u, b, i) as word-wrapped
 * text, with a vertical scrollbar that counts lines. Each smoothPaint clears hit regions and calls
 * paint(Graphics,int), which resets the layout cursor and metrics and passes the text to draw.
 * draw tokenizes the text, hands tag bodies to processCommand and stages words for putText, which
 * draws them and adds a rectangle region for each link run. Style lives in counters and stacks
 * that tags push and pop. A press and release on the same link region posts an action event, and
 * every paint rebuilds a tag-free copy of the laid-out text.
 */
package com.pelvetro.awt;

import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyVector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.util.StringTokenizer;

public class SHTMLPanel extends SmoothUpdatePanel {

  public void setBorder( Color c ) {
    m_border = c;
  }

  private Color m_border = Color.black;

  public void setBackground( Color c1, Color c2 ) {
    m_back1 = c1;
    m_back2 = c2;
  }

  private Color
    m_back1 = null,
    m_back2 = null;

  private MyVector
    m_cUrl = new MyVector(),
    m_cColor = new MyVector();

  private int
    m_cUnderline = 0,
    m_cBold = 0,
    m_cItalic = 0;

  /**
   * Rebuilds the Graphics font from its current name and size, with bold or italic set when that
   * counter is positive, then refreshes m_fm so later width checks measure the new style.
   */
  private void doSetFont() {

    if( m_g != null ) {

      Font font = m_g.getFont();

      int flags = ( m_cBold > 0 ? Font.BOLD: 0 ) | ( m_cItalic > 0 ? Font.ITALIC: 0 );

      m_g.setFont( new Font( font.getName(), flags, font.getSize() ) );

      m_fm = m_g.getFontMetrics();
    }
  }

  private void addBold() {
    m_cBold++;

    doSetFont();
  }

  private void popBold() {
    // Clamped at zero so a surplus closing tag cannot leave a negative count that would cancel a
    // later opening tag.
    m_cBold = Math.max( 0, m_cBold-1 );

    doSetFont();
  }

  private void addColor( Color color ) {
    m_cColor.add( color );
  }

  private void popColor() {
    m_cColor.pop();
  }

  private void addItalic() {
    m_cItalic++;

    doSetFont();
  }

  private void popItalic() {
    m_cItalic = Math.max( 0, m_cItalic-1 );

    doSetFont();
  }

  private void addUnderline() {
    m_cUnderline++;
  }

  private void popUnderline() {
    m_cUnderline = Math.max( 0, m_cUnderline-1 );
  }

  public void setScrollbarPermitted( boolean b ) {
    m_bScrollPermitted = b;
  }

  public void append( String sPart ) {

    setText( getText()+sPart );
  }

  public String getSnappedText() {
    return m_snapped;
  }

  public String getText() {
    return m_text;
  }

  public void setText( String s ) {

    // Concatenating onto an empty string turns a null argument into the text "null" instead of
    // failing.
    m_text = ""+s;

    m_vscroll.setValue( 0 );

    repaint();
  }

  /**
   * Scans name=value pairs from left to right and returns the value of the first pair whose name
   * equals attr, or null if there is none; a value may be single-quoted, double-quoted, or end at
   * the next space. For " href='a b' x=1" the name is "href", the opening quote is dropped, the
   * closing quote is at index 3, and so "a b" is returned.
   */
  private String getValue( String token, String attr ) {

    while( true ) {

      int eq = token.indexOf( '=' );

      // A missing '=', or one at index 0, ends the scan.
      if( eq <= 0 ) return null;

      String left = token.substring( 0, eq ).trim();

      token = token.substring( eq+1 ).trim();

      int quote =
        token.startsWith( "'"  ) ? '\'':
        token.startsWith( "\"" ) ? '"':
        ' ';

      String quoted = ( quote == ' ' ? token: token.substring( 1 ) );

      int l = quoted.length();

      int next =
        l > 0 ? quoted.indexOf( quote, 1 ): 0;

      String val =
        next < 0 ? quoted: quoted.substring( 0, next );

      // The text after the closing quote or space becomes the next pair to scan; with no
      // terminator the value runs to the end, and the next pass stops.
      token =
        next < 0 ? "": quoted.substring( next+1 ).trim();

      if( left.equals( attr ) ) return val;
    }
  }

  public SHTMLPanel( int lines ) {
    this( lines, true );
  }

  public SHTMLPanel( int lines, boolean scroll ) {

    // The layout manager is removed so layout can place the scrollbar at absolute coordinates.
    setLayout( null );

    m_lines = lines;

    m_bScroll = scroll;

    add( m_vscroll );
    m_vscroll.setVisible( m_bScroll );
  }

  public void layout() {

    // The scrollbar keeps its minimum width against the right edge, inset one pixel at the top and
    // bottom and left of the last column, where the border is drawn.
    int w = m_vscroll.minimumSize().width;

    int b = 1;

    m_vscroll.reshape(
      size().width-1-w, b, w, size().height-b-b );
  }

  private Scrollbar
    m_vscroll = new Scrollbar( Scrollbar.VERTICAL, 0, 1, 0, 10 );

  private boolean
    m_bScroll;

  private String
    m_text = "",
    m_snapped = "";

  private int
    m_lines,
    m_nHeight,
    m_nAscent,
    m_nDescent,
    m_nLeading,
    m_nBaseline,
    m_nX,
    m_nMaxX,
    m_tMaxX,
    m_newlines;

  private int m_nPrefWidth = 20;

  private Graphics m_g;
  private FontMetrics m_fm;

  private HitRegion _down;

  /**
   * Page keys move ten lines and arrow keys move one, clamped to 0..maximum; one step is one line
   * because paint moves the baseline up one line height per step. Other keys give delta 0 but are
   * still reported as handled.
   */
  public boolean keyDown( Event e, int key ) {

    int delta =
      key == Event.PGDN ? +10 :
      key == Event.PGUP ? -10 :
      key == Event.DOWN ? +1 :
      key == Event.UP   ? -1 :
      0;

    int pos = m_vscroll.getValue();

    int newPos =
      Math.min( m_vscroll.getMaximum(), Math.max( 0, pos+delta ) );

    if( pos != newPos ) {
      m_vscroll.setValue( newPos );

      repaint();
    }

    return true;
  }

  public boolean mouseDown( Event e, int x, int y ) {

    // Kept so that mouseUp and doSetCursor can compare later positions against the region where
    // the press began.
    _down = ht.find( x, y );

    return doSetCursor( e, x, y );
  }

  public boolean mouseDrag( Event e, int x, int y ) {

    return doSetCursor( e, x, y );
  }

  public boolean mouseMove( Event e, int x, int y ) {

    return doSetCursor( e, x, y );
  }

  public boolean mouseUp( Event e, int x, int y ) {

    HitRegion r = ht.find( x, y );

    // An action fires only when the press and the release find the same url region object, with
    // that region's what() value as the argument.
    if( _down != null && r == _down && r.isa( "url" ) ) {

      postActionEvent( r.what() );
    }

    _down = null;

    return true;
  }

  public boolean scrollEvent( Event e ) {

    repaint();

    return true;
  }

  private boolean doSetCursor( Event e, int x, int y ) {

    HitRegion r = ht.find( x, y );

    int c = 0;

    // While dragging, the hand appears only over the region where the press started; in every
    // other case cursor 0 is set.
    if( r != null && ( !isMouseDrag() || r == _down ) ) {

      if( r.isa( "url" ) ) {

        c = Frame.HAND_CURSOR;
      }
    }

    setCursor( c );

    return true;
  }

  public Dimension minimumSize() {

    // Font line height times the line count, plus one pixel for each border edge; the width is the
    // widest line from the last paint, or 20 if that was zero.
    int h = getFontMetrics( getFont() ).getHeight() * m_lines;

    return
      new Dimension(
        ( m_nPrefWidth != 0 ? m_nPrefWidth: 20 ), 1+h+1 );
  }

  public Dimension preferredSize() {
    return minimumSize();
  }

  private void drawDashedUnderline( Graphics g, int x, int y, int w ) {

    // Draws a two-pixel dash every three pixels; for w = 7 the dashes cover x..x+1 and x+3..x+4.
    for( int i = 1; i < w; i += 3 ) {
      g.drawLine( x+i, y, x+i-1, y );
    }
  }

  private int left() {
    return XHOME+m_blockquotelevel*20;
  }

  private void setLeft() {
    m_nX = left();
  }

  private void newLine() {

    // A one-line panel without scrolling ignores breaks and keeps writing on the same line; each
    // break adds CRLF to the snapped text and is counted toward the scroll range.
    if( m_bScroll || m_lines != 1 ) {

      setLeft();
      m_nBaseline += m_nHeight;

m_snapped += "\r\n";
m_newlines++;
    }
  }

  private static final int
    NEX = 2,
    XHOME = 3;

  private final boolean doesFit( int w ) {

    // The test is strict, so a word that would end exactly at m_nMaxX wraps.
    if( m_nX+w < m_nMaxX ) {
      return true;
    }

    return false;
  }

  private final int stringWidth( String s ) {
    return ( m_fm != null ) ? m_fm.stringWidth( s ): s.length();
  }

  private final boolean doesFit( String s ) {
    return doesFit( stringWidth( s ) );
  }

  private String putText( String s ) {

    int w = stringWidth( s );

    Graphics g = m_g;

    // Without graphics nothing is drawn, but the cursor, the snapped text and m_tMaxX still
    // advance.
    if( g != null ) {

      int x = m_nX;
      int y = m_nBaseline;

      // The most recently pushed color wins, so link text is blue unless a font tag opens inside
      // it.
      g.setColor( m_cColor.size() > 0 ?
        (Color)m_cColor.lastElement(): Color.black );

      g.drawString( s, x, y );

      if( m_cUrl.size() > 0 ) {
        drawDashedUnderline( g, x, y+1, w );
      }
      else if( m_cUnderline > 0 ) {
        g.drawLine( x, y+1, x+w, y+1 );
      }

      if( m_cUrl.size() > 0 ) {

        Object url = m_cUrl.lastElement();

        // An a tag without href still gets the dashes but no clickable region; the region runs
        // from the ascent line to the baseline of this run.
        if( url != null ) {
          add(
            new RectHitRegion( "url", url,
              x, y-m_nAscent, x+w, y ) );
        }
      }
    }

m_snapped += s;

    m_nX += w;

    m_tMaxX = Math.max( m_tMaxX, m_nX );

    // Returning "" lets callers draw and clear a staging buffer in one assignment.
    return "";
  }

  private boolean firstInLine() {

    if( m_nX == left() ) {
      return true;
    }

    return false;
  }

  private int m_blockquotelevel = 0;

  private boolean m_bScrollPermitted = false;

  private Color findColor( String colstr ) { // colors

    if( colstr != null && colstr.startsWith( "#" ) ) {

      try {
        return new Color( Integer.parseInt( colstr.substring( 1 ), 16 ) );
      }

      catch( Exception e ) {
      }
    }
    else {
           if( "red"      .equals( colstr ) ) return Color.red;
      else if( "green"    .equals( colstr ) ) return Color.green;
      else if( "blue"     .equals( colstr ) ) return Color.blue;
      else if( "darkgray" .equals( colstr ) ) return Color.darkGray;
      else if( "gray"     .equals( colstr ) ) return Color.gray;
      else if( "yellow"   .equals( colstr ) ) return Color.yellow;
    }

    return Color.black;
  }

  private void processCommand( String s ) {

         // Tags are matched case-sensitively; br and blockquote are tested before the b prefix so
         // they do not turn on bold, and u, b and i match any tag that starts with that letter.
         if( s.equals( "br" ) ) {
      newLine();
    }

    else if( s.equals( "hr" ) ) {

      if( !firstInLine() ) {
        newLine();
      }

      if( m_g != null ) {

        int
          x = 13,
          w = (m_nMaxX-1)-10;

        if( x < w ) {

          // Line height is ascent plus descent plus leading, so y lands one pixel below the line
          // top; with ascent 9 and baseline 10, y is 2.
          int y = m_nBaseline-m_nHeight+m_nLeading+m_nDescent+1;

          Color old = m_g.getColor();

          m_g.setColor( Color.lightGray );

          m_g.drawLine( x, y, w, y );

          m_g.setColor( old );
        }
      }

      m_nBaseline += 3;
    }

    else if( s.startsWith( "a " ) ) {

      String url = getValue( s.substring( 2 ), "href" );

      // The null from a missing href is pushed too, so the matching /a pops the same pair of
      // entries.
      m_cUrl.addElement( url );

      addColor( Color.blue );
    }

    else if( s.equals( "/a" ) ) {

      m_cUrl.pop();

      popColor();
    }

    else if( s.startsWith( "font" ) ) {

      String color = getValue( s.substring( 4 ), "color" );

      addColor( findColor( color ) );
    }

    else if( s.equals( "/font" ) ) {

      popColor();
    }

    else if( s.startsWith( "blockquote" ) ) {

      // This is measured before the level changes because left() moves with the level. Raising the
      // level before newLine starts the new line at the deeper indent, and setLeft covers the case
      // where no break is needed.
      boolean bFirstInLine = firstInLine();

      m_blockquotelevel++;

      if( !bFirstInLine ) {
        newLine();
      }

      setLeft();
    }

    else if( s.equals( "/blockquote" ) ) {

      boolean bFirstInLine = firstInLine();

      m_blockquotelevel = Math.max( 0, m_blockquotelevel-1 );

      if( !bFirstInLine ) {
        newLine();
      }

      setLeft();
    }

    else if( s.startsWith( "u" ) ) {
      addUnderline();
    }

    else if( s.equals( "/u" ) ) {
      popUnderline();
    }

    else if( s.startsWith( "b" ) ) {
      addBold();
    }

    else if( s.equals( "/b" ) ) {
      popBold();
    }

    else if( s.startsWith( "i" ) ) {
      addItalic();
    }

    else if( s.equals( "/i" ) ) {
      popItalic();
    }
  }

  private void draw( String stext ) {

    // Source line breaks count as spaces; only tags and wrapping start new lines.
    String text = stext.replace( '\r', ' ' ).replace( '\n', ' ' );

    boolean bHaveWhiteSpace = false;

    String staging = "";

    // Delimiters are returned as tokens; nextToken with a new set changes the delimiters for all
    // later calls, switching between " <>" for text and ">" for a tag body.
    StringTokenizer st = new StringTokenizer( text, " ", true );

    while( st.hasMoreTokens() ) {

      // A word at the start of a line is placed even when it is wider than the line, so an
      // over-long word cannot wrap endlessly.
      boolean bFirstInLine = firstInLine() && ( staging.length() == 0 );

      String token = st.nextToken( " <>" );

      if( token.equals( " " ) ) {

        // A run of spaces collapses to one, and no space is staged at the start of a line.
        if( bHaveWhiteSpace == false && bFirstInLine == false ) {
          staging += " ";
        }

        bHaveWhiteSpace = true;
      }

      else if( token.equals( ">" ) ) {
        // a stray closing bracket is ignored
      }

      else if( token.equals( "<" ) ) {

        // Staged text is drawn first, in the style in force before the tag.
        staging = putText( staging );

        if( st.hasMoreTokens() ) {
          // The tag body is read up to '>', and that '>' comes back on the next pass, where the
          // '>' branch ignores it.
          processCommand( st.nextToken( ">" ) );
        }
      }

      else {

        if( !bFirstInLine ) {

          // Staged words are not drawn yet, so the test measures them plus the word from the
          // cursor: with m_nX 3, m_nMaxX 100 and "hello world" 70 wide, 73 < 100 fits.
          if( !doesFit( staging+token ) ) {

            staging = putText( staging );

            newLine();
          }
        }

        staging += token;

        bHaveWhiteSpace = false;
      }
    }

    putText( staging );
  }

  private void paint( Graphics g, int w ) {

    m_tMaxX = 0;

    m_g = g;

    m_fm = m_g != null ? m_g.getFontMetrics(): null;

    m_nHeight = m_fm != null ? m_fm.getHeight(): 12;

    m_nAscent = m_fm != null ? m_fm.getAscent(): 9;

    m_nDescent = m_fm != null ? m_fm.getDescent(): 2;

    m_nLeading = m_fm != null ? m_fm.getLeading(): 1;

    m_nBaseline = 1+m_nAscent;

    // Scrolling by n lines starts the text n line heights above the top.
    m_nBaseline -= m_nHeight*m_vscroll.getValue();

    m_nX = XHOME;

    // The scrollbar width is reserved on the right whether or not the bar is visible.
    m_nMaxX = w-m_vscroll.size().width-XHOME;

m_snapped = "";
m_newlines = 0;

    draw( m_text );

// The range is the count of breaks, at least 10; when it changes and the value is at or past its
// last step, the view returns to the top.
int m = Math.max( 10, m_newlines );

if( m != m_vscroll.getMaximum() ) {

  m_vscroll.setMaximum( m );

  if( m_vscroll.getValue()+1 >= m ) {

    m_vscroll.setValue( 0 );

    repaint();
  }
}

// A change in the widest drawn line updates the preferred width and asks the parent to lay out
// again.
if( m_nPrefWidth != m_tMaxX ) {
  m_nPrefWidth = m_tMaxX;
  invalidate();
  getParent().validate();
}

m_nPrefWidth = m_tMaxX;

// Adding back the scroll offset gives the unscrolled bottom of the text; the bar shows only when
// scrolling is permitted and that bottom plus 3 exceeds the panel height.
m_vscroll.setVisible(
  m_bScrollPermitted && m_nBaseline+m_nHeight*m_vscroll.getValue()+3 > size().height );
  }

  public void smoothPaint( Graphics g ) {

    Dimension d = size();

    if( m_back1 != null && m_back2 != null ) {

      MiscUtil.fillVerticalGradient( g, 0, 0, d.width-1, d.height, m_back1, m_back2 );
    }

    // Regions are cleared before layout so that only links from this paint can be hit.
    clearHitRegions();

    paint( g, size().width );

    if( m_border != null ) {

      g.setColor( m_border );

      g.drawRect( 0, 0, d.width-1, d.height-1 );
    }
  }

}
