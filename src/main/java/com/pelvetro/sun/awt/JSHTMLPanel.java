/*
 * Lays out and draws a small HTML-like markup subset inside a Swing panel, wrapping words to the
 * panel width and offering a vertical scrollbar and clickable links. setText stores the markup and
 * repaints. paintComponent clears the hit regions and calls the private paint, which resets the
 * style counters and stacks, measures the font and hands the text to draw. draw splits the text
 * into words, spaces and tags, buffers runs of text, and sends each tag to processCommand.
 * processCommand pushes or pops the color, link, underline, bold, italic and indent state that
 * putText reads when it draws a run and records link hit regions. After layout, paint sizes the
 * scrollbar from the total text height and updates the preferred width, and a press and release on
 * the same link region fires an ActionEvent whose command is the link's href.
 */
package com.pelvetro.sun.awt;

import com.pelvetro.awt.HitRegion;
import com.pelvetro.awt.HitRegions;
import com.pelvetro.awt.RectHitRegion;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyVector;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.EventListenerList;

public class JSHTMLPanel extends JPanel implements MouseMotionListener, MouseListener, AdjustmentListener
{
    private final static int NEX = 2;
    /**
     * Left margin in pixels of the pen at blockquote level 0; paint also subtracts it from the
     * right edge when computing the wrap limit.
     */
    private final static int XHOME = 3;

    /**
     * Graphics of the most recent paint; doSetFont and putText draw through it only when it is
     * non-null, so layout still advances the pen without it.
     */
    private Graphics	m_g;
    /**
     * Metrics of the current font; stringWidth falls back to the character count when this is
     * null.
     */
    private FontMetrics m_fm;
    /**
     * Line height, ascent, descent and leading come from m_fm, with fixed fallbacks of 12, 9, 2
     * and 1 when paint has no metrics.
     */
    private int m_nHeight;
    private int m_nAscent;
    private int m_nDescent;
    private int m_nLeading;
    /**
     * Baseline of the current line in unscrolled coordinates; newLine adds m_nHeight and an hr
     * adds 3, and after layout baseline plus descent gives the total text height that becomes the
     * scrollbar maximum.
     */
    private int m_nBaseline;
    /**
     * Scrollbar value captured at the start of paint and subtracted from every y that putText
     * draws, so the scroll offset is measured in pixels.
     */
    private int m_nYTrans;
    /**
     * Pen x where putText draws the next run; reset to left() on each new line.
     */
    private int m_nX;
    /**
     * Right wrap limit; doesFit compares the pen plus a run width against it.
     */
    private int m_nMaxX;
    /**
     * Width reported by minimumSize; after each paint it takes the widest x reached, m_tMaxX.
     */
    private int m_nPrefWidth = 20;
    /**
     * Number of text rows that minimumSize reserves height for.
     */
    private int m_lines;
    /**
     * When false and m_lines is 1, newLine does nothing, so all text stays on one row.
     */
    private boolean m_bScroll;
    private int m_newlines;
    private String m_text = "";
    /**
     * Plain text of the last layout with tags removed and every wrap or br written as CRLF.
     */
    private String m_snapped = "";
    /**
     * Link rectangles in panel coordinates, replaced by a new empty set at each paintComponent so
     * they match what is on screen.
     */
    private HitRegions hitRegions = new HitRegions();
    private Color m_border = Color.black;
    /**
     * Gradient colors for paintComponent; the gradient is drawn only when both are non-null.
     */
    private Color m_back1 = null;
    private Color m_back2 = null;

    /**
     * Stack of href values from open a tags; any entry makes putText draw a dashed underline, and
     * a non-null top entry also makes it record a hit region.
     */
    private MyVector m_cUrl = new MyVector();
    /**
     * Stack of text colors; putText uses the top entry, or black when the stack is empty.
     */
    private MyVector m_cColor = new MyVector();
    /**
     * Nesting counters; the pop methods clamp at zero, so extra closing tags cannot drive them
     * negative.
     */
    private int m_cUnderline = 0;
    private int m_cBold = 0;
    private int m_cItalic = 0;
    private int m_blockquotelevel = 0;

    //-------------------------------------------------------------------------
    // getSnappedText
    //-------------------------------------------------------------------------
    public String getSnappedText()
    {
        return m_snapped;
    }
    
    //-------------------------------------------------------------------------
    // addUnderline
    //-------------------------------------------------------------------------
    private void addUnderline()
    {
        m_cUnderline++;
    }

    //-------------------------------------------------------------------------
    // popUnderline
    //-------------------------------------------------------------------------
    private void popUnderline()
    {
        m_cUnderline = Math.max(0, m_cUnderline-1);
    }

    //-------------------------------------------------------------------------
    // doSetFont
    //-------------------------------------------------------------------------
    private void doSetFont()
    {
        // Rebuilds the Graphics font from its current name and size, setting the bold or italic
        // bit while the matching counter is positive, then refreshes m_fm so later widths use the
        // new style. With m_cBold at 2, one popBold leaves 1 and the text stays bold. Without a
        // Graphics only the counter changes.
        if (m_g != null)
        {
            Font f0 = m_g.getFont();
            int style = ( (m_cBold > 0) ? Font.BOLD:0 ) | ( (m_cItalic > 0) ? Font.ITALIC:0 );
            Font f = new Font(f0.getName(), style, f0.getSize());
            m_g.setFont(f);
            m_fm = m_g.getFontMetrics();
        }
    }
    
    //-------------------------------------------------------------------------
    // addBold
    //-------------------------------------------------------------------------
    private void addBold()
    {
        m_cBold++;
        doSetFont();
    }

    //-------------------------------------------------------------------------
    // popBold
    //-------------------------------------------------------------------------
    private void popBold()
    {
        m_cBold = Math.max(0, m_cBold-1);
        doSetFont();
    }
    
    //-------------------------------------------------------------------------
    // addItalic
    //-------------------------------------------------------------------------
    private void addItalic()
    {
        m_cItalic++;
        doSetFont();
    }

    //-------------------------------------------------------------------------
    // popItalic
    //-------------------------------------------------------------------------
    private void popItalic()
    {
        m_cItalic = Math.max(0, m_cItalic-1);
        doSetFont();
    }
    
    //-------------------------------------------------------------------------
    // addColor
    //-------------------------------------------------------------------------
    private void addColor(Color c)
    {
        m_cColor.add(c);
    }
    
    //-------------------------------------------------------------------------
    // popColor
    //-------------------------------------------------------------------------
    private void popColor()
    {
        m_cColor.pop();
    }

    //-------------------------------------------------------------------------
    // JSHTMLPanel
    //-------------------------------------------------------------------------
    public JSHTMLPanel(int lines)
    {
        this(lines, true);
    }
    
    //-------------------------------------------------------------------------
    // JSHTMLPanel
    //-------------------------------------------------------------------------
    public JSHTMLPanel(int lines, boolean bScroll)
    {
        // The scrollbar sits in grid bag cell 0,0, shows only if bScroll is true and triggers a
        // repaint on every adjustment; the unit increment of 10 moves text 10 pixels because paint
        // subtracts the raw value from y.
        setLayout (new GridBagLayout ());
        
        m_lines = lines;
        m_bScroll = bScroll;

        MiscUtil.addToGridBag(this, m_vscroll, 0, 0, "x1y1f2a6r1t1b1");
        m_vscroll.setVisible(m_bScroll);
        m_vscroll.addAdjustmentListener(this);
        m_vscroll.setMinimum(0);
        m_vscroll.setUnitIncrement(10);
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    //--------------------------------------------------------------------------
    // doesFit
    //--------------------------------------------------------------------------
    private final boolean doesFit(int nx)
    {
        // Strict less-than, so a run ending exactly at m_nMaxX does not fit: pen 3, width 97 and
        // limit 100 give 100 < 100, false, and draw wraps.
        if ( (m_nX+nx) < m_nMaxX )
            return true;
        else
            return false;
    }
    private final boolean doesFit(String str)
    {
        return doesFit(stringWidth(str));
    }
    
    //--------------------------------------------------------------------------
    // stringWidth
    //--------------------------------------------------------------------------
    private final int stringWidth(String str)
    {
        // Without metrics each character counts as one pixel.
        return (m_fm != null) ? m_fm.stringWidth(str):str.length();
    }
    
    //--------------------------------------------------------------------------
    // setScrollbarPermitted
    //--------------------------------------------------------------------------
    public void setScrollbarPermitted(boolean bPermitted)
    {
        // paint ANDs this flag into the scrollbar visibility test; it starts false, so the
        // scrollbar is hidden after the first paint until this is set true.
        m_bScrollPermitted = bPermitted;
    }

    //--------------------------------------------------------------------------
    // doSetCursor
    //--------------------------------------------------------------------------
    private boolean doSetCursor(int x, int y)
    {
        // Hand cursor only over a url hit region from the last paint; the method always returns
        // true.
        int cursortype = Cursor.DEFAULT_CURSOR;
        HitRegion hitRegion = hitRegions.find(x, y);
        if (hitRegion != null && hitRegion.isa("url"))
            cursortype = Cursor.HAND_CURSOR;
        setCursor(new Cursor(cursortype));
        return true;
    }
    
    private Color findColor(String s)
    {
        // A "#" followed by hex digits is parsed as a packed RGB integer, so "#ff0000" gives
        // 0xff0000, pure red. A parse failure, null, or any name other than the six listed ends in
        // black, and names are case-sensitive.
        if (s != null && s.startsWith("#"))
        {
            try
            {
                String str = s.substring(1);
                return new Color(Integer.parseInt(str, 16));
            }
            catch (Exception e) { }
        }
        else if ("red".equals(s))
            return Color.red;
        else if ("green".equals(s))
            return Color.green;
        else if ("blue".equals(s))
            return Color.blue;
        else if ("darkgray".equals(s))
            return Color.darkGray;
        else if ("gray".equals(s))
            return Color.gray;
        else if ("yellow".equals(s))
            return Color.yellow;
        return Color.black;
    }
    
    //--------------------------------------------------------------------------
    // minimumSize
    //--------------------------------------------------------------------------
    public Dimension minimumSize()
    {
        Font f = this.getFont();
        FontMetrics fm = this.getFontMetrics(f);
        // Height is m_lines rows of the panel font plus 2 pixels, e.g. 15-pixel rows and 3 lines
        // give 47; width is the last measured text width, or 20 when that is zero.
        int h = fm.getHeight()*m_lines + 2;
        return new Dimension( (m_nPrefWidth != 0) ? m_nPrefWidth:20, h );
    }
    
    //--------------------------------------------------------------------------
    // preferredSize
    //--------------------------------------------------------------------------
    public Dimension preferredSize()
    {
        return minimumSize();
    }

    // MouseListener
    private HitRegion _down;
    public void mousePressed(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        // Remembers the region under the press so mouseReleased can require the release to land on
        // the same one.
        _down = hitRegions.find(x, y);
        doSetCursor(x, y);
    }
    
    public void mouseReleased(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        HitRegion hitRegion = hitRegions.find(x, y);
        // Regions are compared by identity, so the click counts only if press and release hit the
        // same region object; a repaint in between builds new regions and drops the click. The
        // href string becomes the action command.
        if (_down != null && hitRegion == _down && hitRegion.isa("url"))
            fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String)hitRegion.what()));
        _down = null;
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseClicked(MouseEvent e)
    {
    }
    
    // MouseMotionListener
    public void mouseDragged(MouseEvent e)
    {
        doSetCursor(e.getX(), e.getY());
    }

    public void mouseMoved(MouseEvent e)
    {
        doSetCursor(e.getX(), e.getY());
    }

    private EventListenerList m_actions = new EventListenerList();
    public void addActionListener(ActionListener listener)
    {
        m_actions.add(ActionListener.class, listener);
    }
    
    protected void fireActionEvent(ActionEvent ae)
    {
        // Listeners are called in turn on the thread that delivers the mouse release.
        ActionListener listeners[] = m_actions.getListeners(ActionListener.class);
        for (int i = 0; listeners != null && i < listeners.length; i++)
        {
            listeners[i].actionPerformed(ae);
        }
    }
    
    //--------------------------------------------------------------------------
    // paint
    //--------------------------------------------------------------------------
    private int m_tMaxX; // m_tMaxX is the actual space used in this field
    /**
     * Its value is the vertical scroll offset in pixels.
     */
    private JScrollBar m_vscroll = new JScrollBar();
    
    /**
     * Private two-argument overload, separate from Component.paint; it does the whole layout and,
     * when given a Graphics, the drawing too.
     */
    private void paint(Graphics g, int browserWidth)
    {
        // Style state is reset so tags left open by the previous layout do not carry over.
        m_tMaxX = 0;
        m_cUrl = new MyVector();
        m_cColor = new MyVector();
        m_cUnderline = 0;
        m_cBold = 0;
        m_cItalic = 0;
        m_blockquotelevel = 0;
        
        m_g = g;
        m_fm = (m_g != null) ? m_g.getFontMetrics():null;
            
        m_nHeight = (m_fm != null) ? m_fm.getHeight():12;
        m_nAscent = (m_fm != null) ? m_fm.getAscent():9;
        m_nDescent = (m_fm != null) ? m_fm.getDescent():2;
        m_nLeading = (m_fm != null) ? m_fm.getLeading():1;
        // The first baseline sits one pixel below the ascent.
        m_nBaseline = m_nAscent+1;
        m_nYTrans = m_vscroll.getValue();
        m_nX = XHOME;
        
        // Wrap limit is the panel width minus the visible scrollbar's width minus the margin, e.g.
        // 200 - 17 - 3 = 180.
        m_nMaxX = browserWidth - ((m_vscroll.isVisible()) ? m_vscroll.getSize().width:0) - XHOME;
        
        m_snapped = "";
        m_newlines = 0;
        draw(m_text);

        // --- determines how much the scrollbar should be able to scroll ---
        int n = m_nBaseline + m_nDescent;
        // Only a changed height touches the scrollbar; if the offset is at or past the new end,
        // e.g. value 120 with a new height of 100, it returns to 0 and another repaint draws from
        // the top.
        if (n != m_vscroll.getMaximum())
        {
            m_vscroll.setMaximum(n);
            if (m_vscroll.getValue()+1 >= n)
            {
                m_vscroll.setValue(0);
                repaint();
            }
        }
        
        // --- sets how large the size of the scrollbar "thumb" should be (all we really care about is its size) ---
        m_vscroll.setVisibleAmount(getSize().height);

        // --- if the width used by the text changed, ask the parent to lay us out again ---
        if (m_nPrefWidth != m_tMaxX)
        {
            // The new width is stored before invalidating so minimumSize and preferredSize report
            // it when the parent lays out again.
            m_nPrefWidth = m_tMaxX;
            invalidate();

            getParent().validate();
        }
        m_nPrefWidth = m_tMaxX;

        //--- determines whether scrollbar should be made visible ---
        m_vscroll.setVisible(m_bScrollPermitted && (m_nHeight*m_vscroll.getValue() + m_nBaseline + 3 > size().height) );
    }
    private boolean m_bScrollPermitted = false;
    //--------------------------------------------------------------------------
    // adjustmentValueChanged
    //--------------------------------------------------------------------------
    public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent)
    {
        // .the scrollbar is responsible for shifting the text, since the moment
        //  the scrolling happens is in the event queue.
        repaint();
    }
    
    //--------------------------------------------------------------------------
    // setBorder
    //--------------------------------------------------------------------------
    public void setBorder(Color c)
    {
        // A null color turns the border off.
        m_border = c;
    }
    
    //--------------------------------------------------------------------------
    // setBackground
    //--------------------------------------------------------------------------
    public void setBackground(Color c1, Color c2)
    {
        // Both colors must be non-null for the gradient; this two-argument overload leaves
        // Component.setBackground(Color) untouched.
        m_back1 = c1;
        m_back2 = c2;
    }
    
    //--------------------------------------------------------------------------
    // keyDown
    //--------------------------------------------------------------------------
    public boolean keyDown(Event event, int nKey)
    {
        // Arrow keys move the offset by 1 pixel and page keys by 10, other keys by 0; the result
        // is clamped to 0..maximum, so value 5 with PGUP gives -5, clamped to 0. Always returns
        // true.
        int amount = (nKey == Event.DOWN) ? +1:(nKey == Event.UP) ? -1:(nKey == Event.PGDN) ? +10:(nKey == Event.PGUP) ? -10:0;
        int value = Math.min(m_vscroll.getMaximum(), Math.max(0, m_vscroll.getValue()+amount));
        if (value != m_vscroll.getValue())
        {
            m_vscroll.setValue(value);
            repaint();
        }
        return true;
    }

    //--------------------------------------------------------------------------
    // left
    //--------------------------------------------------------------------------
    private int left()
    {
        // Indent grows 20 pixels per blockquote level, e.g. level 2 gives 3 + 40 = 43.
        return XHOME + m_blockquotelevel * 20;
    }
    
    //--------------------------------------------------------------------------
    // setLeft
    //--------------------------------------------------------------------------
    private void setLeft()
    {
        m_nX = left();
    }
    
    //--------------------------------------------------------------------------
    // firstInLine
    //--------------------------------------------------------------------------
    private boolean firstInLine()
    {
        // True when the pen is at the current indent, meaning nothing has been drawn on this line
        // yet.
        if (m_nX == left())
            return true;
        else
            return false;
    }
    
    //--------------------------------------------------------------------------
    // putText
    //--------------------------------------------------------------------------
    private final String putText(String sb)
    {
        // Draws the buffered run at the pen, shifted up by the scroll offset, in the top stack
        // color, then returns an empty string so callers clear their buffer with word =
        // putText(word).
        String str = sb;
        int w = stringWidth(str);
        Graphics g = m_g;
        if (g != null)
        {
            int x = m_nX;
            int y = m_nBaseline;
            g.setColor( (m_cColor.size() > 0) ? (Color)m_cColor.lastElement():Color.black );
            g.drawString(str, x, y-m_nYTrans);
            if (m_cUrl.size() > 0)
                drawDashedUnderline(g, x, y+1 - m_nYTrans, w);
            else if (m_cUnderline>0)
                g.drawLine(x, y+1 - m_nYTrans, x+w, y+1 - m_nYTrans);
            if (m_cUrl.size() > 0)
            {
                Object url = m_cUrl.lastElement();
                if (url != null)
                {
                    // Link rectangle spans from the top of the ascent to the baseline, in the same
                    // scrolled coordinates the mouse events use.
                    RectHitRegion rectHitRegion = new RectHitRegion("url", url, x, y-m_nAscent-m_nYTrans, x+w, y-m_nYTrans);
                    hitRegions.add(rectHitRegion);
                }
            }
        }
        // Snapshot, pen advance and widest x are updated even without a Graphics, so layout stays
        // correct.
        m_snapped = m_snapped + str;
        m_nX += w;
        m_tMaxX = Math.max(m_tMaxX, m_nX);
            
        return "";
    }

    //--------------------------------------------------------------------------
    // getText
    //--------------------------------------------------------------------------
    public String getText()
    {
        return m_text;
    }

    //--------------------------------------------------------------------------
    // append
    //--------------------------------------------------------------------------
    public void append(String txt)
    {
        // Goes through setText, so every append scrolls back to the top.
        setText(getText() + txt);
    }
    
    //--------------------------------------------------------------------------
    // setText
    //--------------------------------------------------------------------------
    public void setText(String txt)
    {
        // StringBuilder writes "null" for a null argument; the scroll offset returns to 0 so the
        // new text shows from its start.
        m_text = new StringBuilder().append(txt).toString();
        m_vscroll.setValue(0);
        repaint();
    }

    //--------------------------------------------------------------------------
    // drawDashedUnderline
    //--------------------------------------------------------------------------
    private void drawDashedUnderline(Graphics g, int x, int y, int n)
    {
        // Draws a 2-pixel dash every 3 pixels, starting one pixel in: for n = 7, i takes 1 and 4,
        // giving dashes over x..x+1 and x+3..x+4.
        int d = 3;
        for (int i = 1; i < n; i += d)
        {
            g.drawLine(x+i, y, x+i-(d-2), y);
        }
    }

    /**
     * Receives the tag body without brackets, e.g. "a href=x" or "/b"; matching is case-sensitive
     * and unknown tags are ignored. Order matters: br and blockquote are tested before
     * startsWith("b"), which would otherwise make them bold, and any other tag starting with u, b
     * or i counts as that style.
     */
    private void processCommand(String s)
    {
        if (s.equals("br"))
        {
            newLine();
        }
        else if (s.equals("hr"))
        {
            // A rule starts on its own line, is drawn light gray from x 13 to 11 pixels short of
            // the wrap limit, is skipped when too narrow, and adds 3 pixels below.
            if (!firstInLine()) newLine();
            Graphics g = m_g;
            if (g != null)
            {
                int x1 = 13;
                int x2 = m_nMaxX-1 - 10;
                if (x1 < x2)
                {
                    int y = m_nBaseline - m_nHeight + m_nLeading + m_nDescent + 1;
                    Color c = g.getColor();
                    g.setColor(Color.lightGray);
                    g.drawLine(x1, y, x2, y);
                    g.setColor(c);
                }
            }
            m_nBaseline += 3;
        }
        else if (s.startsWith("a "))
        {
            // href is null when the attribute is missing; it is still pushed so the matching /a
            // pops the right entry. Link text is blue.
            String s0 = getValue(s.substring(2), "href");
            m_cUrl.addElement(s0);
            addColor(Color.blue);
        }
        else if (s.equals("/a"))
        {
            m_cUrl.pop();
            popColor();
        }
        else if (s.startsWith("font"))
        {
            // A missing or unknown color gives black through findColor.
            String s0 = getValue(s.substring(4), "color");
            addColor( findColor(s0) );
        }
        else if (s.equals("/font"))
        {
            popColor();
        }
        else if (s.startsWith("blockquote"))
        {
            // firstInLine is read before the level changes because left() depends on the level;
            // read afterwards, a pen at the old indent would not count as line start and an extra
            // blank line would appear.
            boolean isFirst = firstInLine();
            m_blockquotelevel++;
            if (!isFirst) newLine();
            setLeft();
        }
        else if (s.equals("/blockquote"))
        {
            boolean isFirst = firstInLine();
            m_blockquotelevel = Math.max(0, m_blockquotelevel-1);
            if (!isFirst) newLine();
            setLeft();
        }
        else if (s.startsWith("u"))
        {
            addUnderline();
        }
        else if (s.equals("/u"))
        {
            popUnderline();
        }
        else if (s.startsWith("b"))
        {
            addBold();
        }
        else if (s.equals("/b"))
        {
            popBold();
        }
        else if (s.startsWith("i"))
        {
            addItalic();
        }
        else if (s.equals("/i"))
        {
            popItalic();
        }
    }
    
    //--------------------------------------------------------------------------
    // newLine
    //--------------------------------------------------------------------------
    private void newLine()
    {
        // Single-line panels without scrolling ignore every break, so wrapped runs continue past
        // the wrap limit on one row.
        if (!m_bScroll && m_lines == 1) return;
            setLeft();
            m_nBaseline += m_nHeight;
            m_snapped = m_snapped + "\r\n";
            m_newlines++;
    }
    
    private void draw(String str0)
    {
        // CR and LF become spaces, so only br tags and wrapping start new lines.
        String str = str0.replace('\r',' ').replace('\n', ' ');

        String word = "";
        boolean bSpaceWasLast = false;
        // Created with space as its only delimiter; each nextToken call below swaps in a delimiter
        // set that stays active for later calls.
        StringTokenizer st = new StringTokenizer(str, " ", true);
        while (st.hasMoreTokens())
        {
            // Before passing along next token, sort it out
            boolean bSOL = firstInLine() && word.length() == 0;
            // werent going to wrap word across lines, put em
            // on new line and then pack in as much as possible.
            String sWord = st.nextToken(" <>");
            // At line start with an empty buffer, spaces are dropped and no wrap test is made, so
            // a run wider than the line is placed anyway instead of wrapping forever; elsewhere a
            // run of spaces collapses to one space in the buffer.
            if (sWord.equals(" "))
            {
                if (!bSpaceWasLast && !bSOL)
                {
                    word = word + " ";
                }
                bSpaceWasLast = true;
                continue;
            }
            else if (sWord.equals(">"))
            {
                // a stray closing bracket outside a tag is skipped
                continue;
            }
            else if (sWord.equals("<"))
            {
                // The buffer is drawn before the tag takes effect, so style changes apply only to
                // later text.
                word = putText(word);
                if (st.hasMoreTokens())
                {
                    // Switching the delimiters to '>' reads the whole tag body, spaces included;
                    // the closing '>' comes back as the next token and is skipped by the '>'
                    // branch above.
                    sWord = st.nextToken(">");
                    processCommand(sWord);
                }
                continue;
            }
            // Words and single spaces gather in the buffer until a tag, a wrap or the end, so a
            // plain run is drawn with one drawString. Pen 3, limit 100, buffer "hello " 30 wide
            // and "world" 70 wide give 103, not under 100, so "hello " is drawn here and "world"
            // starts the next line.
            if (!bSOL && !doesFit(word+sWord))
            {
               word = putText(word);
               newLine();
            }
            word = word + sWord;
            bSpaceWasLast = false;
        }
        // put the last word
        word = putText(word);
    }

    //--------------------------------------------------------------------------
    // getValue
    //--------------------------------------------------------------------------
    private String getValue(String s, String sName)
    {
        // Scans name=value pairs and returns the value of the first pair whose trimmed name equals
        // sName exactly, or null; values may be in single or double quotes or run to the next
        // space. For " href='x.html' target=_top" and "href", the quote is stripped, the closing
        // quote is found at 6 and "x.html" is returned; for "target" the scan moves on and "_top"
        // is the rest of the string.
        String token = "";
        String s1 = s;
        do {
            int i;
            // No '=' or an '=' at position 0 ends the scan with null.
            if ((i = s1.indexOf('=')) <= 0)
                break;
            String sToken = s1.substring(0,i).trim();

            String s2 = s1.substring(i+1).trim();
            char token0 = (s2.startsWith("'")) ? '\'':(s2.startsWith("\"")) ? '"':' ';
            s2 = (token0 != ' ') ? s2.substring(1):s2;
            if (s2.length() > 0)
                i = s2.indexOf(token0, 1);
            else
                i = 0;
                
            token = (i < 0) ? s2:s2.substring(0, i);
            s1 = (i < 0) ? "":s2.substring(i+1).trim();
            if (sToken.equals(sName))
                return token;
        } while (true);

        return null;
    }

    //--------------------------------------------------------------------------
    // paintComponent
    //--------------------------------------------------------------------------
    public void paintComponent(Graphics g)
    {
        // The gradient goes over the default background, hit regions are recreated before layout,
        // and the border is drawn last so text cannot cover it.
        super.paintComponent(g);
        Dimension sz = size();
        if (m_back1 != null && m_back2 != null)
            MiscUtil.fillVerticalGradient(g,0,0,sz.width-1,sz.height,m_back1,m_back2);
        hitRegions = new HitRegions();
        paint(g, size().width);
        if (m_border != null)
        {
            g.setColor(m_border);
            g.drawRect(0,0,sz.width-1,sz.height-1);
        }
    }
}
