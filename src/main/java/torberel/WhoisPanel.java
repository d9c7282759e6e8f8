/*
 * Renders parsed whois results as a scrollable list of contact fields, each with an icon, and
 * makes its links clickable. setWhois runs the raw lines through WhoisParser and picks the
 * organisation, email, phone, fax, address and error values. It stores each one as a
 * "type:content" string through addField. paintComponent walks those strings on every repaint and
 * draws the text through drawWrappedString, which reads small href and bold markup and records
 * link rectangles in m_hits. The mouse handlers use the same m_hits to switch the cursor and to
 * open web links or pass action links to the owning WhoisBox, so hit regions reflect only the most
 * recent paint.
 */
package torberel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The visual panel that displays the whois information.
 */
public class WhoisPanel extends JPanel implements MouseListener, MouseMotionListener
{
    /** Contains information about url-regions */
    private HitRegions m_hits = new HitRegions();

    /** The scrollbar */
    private JScrollBar m_sb;

    /** Vector of fields to be displayed (Strings of "type:content") */
    private Vector m_fields = new Vector(50);

    /** The parent */
    private WhoisBox m_parent;

    /**
     * The whois lines shown last; setWhois compares new input against them so an identical result
     * is neither parsed nor redrawn again.
     */
    private String[] m_lines;

    //=====================================================================
    public WhoisPanel(JScrollBar sb, WhoisBox parent)
    //=====================================================================
    {
        m_sb = sb;
        m_parent = parent;
        addMouseListener(this);
        addMouseMotionListener(this);
        setOpaque(true);
    }

    public void setWhois(String[] whois, int source)
    {
        // Input with equal contents, including null after null, leaves the current fields
        // untouched.
        if (compareArray(whois, m_lines))
            return;

        clearAll();
        m_lines = whois;

        // A one-element array is taken as a ready-made message and shown as plain text; null or
        // multi-line input goes to the parser, which turns null into a neterr entry.
        if (whois==null || whois.length != 1)
        {
            Hashtable hTable = (new WhoisParser(whois, source)).parse();

            String orgName  = (String)hTable.get("orgname");
            String email = (String)hTable.get("abuseemail");
            // Email falls back from the abuse contact to the organisation and then to the admin
            // contact; phone uses the same order below.
            email = (email == null) ? ((String)hTable.get("orgemail")) : email;
            email = (email == null) ? ((String)hTable.get("adminemail")) : email;
            String phone = (String)hTable.get("abusephone");
            phone = (phone == null) ? ((String)hTable.get("orgphone")) : phone;
            phone = (phone == null) ? ((String)hTable.get("adminphone")) : phone;
            String orgAddr  = (String)hTable.get("orgaddr");
            String orgFax   = (String)hTable.get("orgfax");
            String netErr   = (String)hTable.get("neterr");

            // The heading text is added only when at least one contact value exists and no network
            // error was reported; an organisation name on its own does not add it.
            if ( email!=null || phone!=null || orgFax!=null || orgAddr!=null || netErr!=null)
                if (netErr == null)
                    addField("text", ResourceStrings.getString("WhoisPanel#1"));

            if (orgName != null)
                addField("person", orgName);

            if (email  != null)
                addField("email", "<href=web/mailto:" + email + ">" + email + "</href>");

            if (phone  != null)
                addField("phone", phone);

            if (orgFax  != null)
                addField("fax", orgFax);

            if (orgAddr != null)
                addField("addr", orgAddr);

            if (netErr != null)
                addField("text", netErr);


            // Nothing usable came out of the parse, so a fallback message is shown and the parent
            // is told to show everything.
            if (m_fields.size() == 0) // if it is still empty
            {
                addField("text", ResourceStrings.getString("whoispanel#1"));
                m_parent.setShowingAll(true);
            }
        }
        else
            addField("text", whois[0]);
    }

    /**Compare two arrays for equality. */
    private boolean compareArray(Object[] a1, Object[] a2)
    {
        // Arrays match when both are null, or when they have the same length and each pair of
        // elements is equal by equals.
        if (a1==null && a2==null)
            return true;
        else
        if (a1==null || a2==null)
            return false;
        else
        if (a1.length != a2.length)
            return false;
        else
        for (int i=0; i < a1.length; i++)
            if (!a1[i].equals(a2[i]))
                return false;

        return true;
    }

    //=====================================================================
    public Dimension preferredSize()
    //=====================================================================
    {
        // Width follows the parent's current width; the fixed height of 13 is only a layout hint,
        // because the real content height is published through the scrollbar maximum in
        // paintComponent.
        Dimension size = getParent().getSize();
        return new Dimension(size.width, 13);
    }

    //=====================================================================
    public Dimension minimumSize() { return preferredSize(); }
    //=====================================================================

    /** Returns an Image that is to be used next to the field-data. */
    //=====================================================================
    private Image image(String type)
    //=====================================================================
    {
        // Matching is by suffix, so types such as adminemail or techphone get the same icon as
        // email or phone; any unknown type falls back to the person icon.
        if (type.endsWith("email"))
            return waitFor(Boot.loadImage("email.gif"));
        else
        if (type.endsWith("addr"))
            return waitFor(Boot.loadImage("mail.gif"));
        else
        if (type.endsWith("phone"))
            return waitFor(Boot.loadImage("phone.gif"));
        else
        if (type.endsWith("fax"))
            return waitFor(Boot.loadImage("fax.gif"));
        else
        if (type.endsWith("person"))
            return waitFor(Boot.loadImage("person.gif"));
        else
            return waitFor(Boot.loadImage("person.gif"));
    }

    /** Blocks until the given image is loaded, or until an error occurs. */
    //======================================================================
    private Image waitFor(Image img)
    //======================================================================
    {
        // Each call builds a new tracker and blocks until the image finishes loading or fails, so
        // the image can be drawn right away; an interruption is ignored.
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(img, 1);
        try { mt.waitForAll(); } catch (Exception ignore){}
        return img;
    }

    /** Paints the panel. */
    //=====================================================================
    public void paintComponent(Graphics g)
    //=====================================================================
    {
        super.paintComponent(g);
        // Hit regions are rebuilt from scratch on each paint so they match what is drawn now.
        m_hits.clear();

        Vector fields   = m_fields;
        // startY is the baseline of the next line, measured in unscrolled content coordinates.
        int startY      = 25;
        String line     = null;
        // Shifting the origin by the scroll value lets all drawing use content coordinates; hit
        // regions subtract the same value so they line up with mouse coordinates.
        g.translate(0, -m_sb.getValue());

        for (int i=0; i < fields.size(); i++)
        {
            line = (String)fields.elementAt(i);
            // Splitting at the first colon keeps any colons inside the content, as in mailto:
            // links, which means a type can never contain a colon.
            int index = line.indexOf(':');

            // Entries with no type before a colon are skipped entirely.
            if (index > 0)
            {
                String type    = line.substring(0, index);
                String content = line.substring(index + 1);

                if (type.equals("sep"))
                {
                    // A separator heading is drawn only when a non-separator field follows it, so
                    // headings with no content under them are suppressed.
                    if (i != fields.size() - 1 && !((String)fields.elementAt(i+1)).startsWith("sep:"))
                    {
                        Font myFont = g.getFont();
                        g.setFont(new Font("Helvetica", Font.BOLD, 12));

                        startY += drawWrappedString(content, 10,
                                                        startY,
                                                        size().width,
                                                        g);
                        g.setFont(myFont);
                    }
                    else
                    {
                        // Cancels the line advance at the end of the loop, so a suppressed
                        // separator takes up no vertical space.
                        startY -= g.getFontMetrics().getHeight();
                    }
                }
                else
                if (type.equals("text"))
                {
                    startY += drawWrappedString(content, 10,
                                                         startY,
                                                         size().width - 10,
                                                         g);
                }
                else
                {
                    // The icon is drawn 10 pixels above the baseline, to the left of the content,
                    // which starts at x 40.
                    g.drawImage(image(type), 5, startY - 10, null);

                    StringTokenizer stok = new StringTokenizer(content, "\n\r");
                    while (stok.hasMoreTokens())
                    {
                        // A line that fits on one row returns one font height, which is subtracted
                        // here, so each line advances by 16 pixels plus one font height per extra
                        // wrapped row; with a 15-pixel font, a line that wraps into two rows
                        // advances 31.
                        startY += drawWrappedString(stok.nextToken(), 40,
                                                                      startY,
                                                                      size().width,
                                                                      g)
                                  - g.getFontMetrics().getHeight();
                        startY += 16;
                    }
                    // Extra gap after a contact block, added on top of the font-height advance
                    // below.
                    startY += 4;
                }

                startY += g.getFontMetrics().getHeight();
            }


        }

        // The final baseline becomes the scroll range and the visible amount is the panel height,
        // so the scrollbar matches the drawn content.
        m_sb.setMaximum(startY);
        m_sb.setVisibleAmount(size().height);
    }

    /** Draws a String that is to be displayed in several lines as well as
     *  performs word-wrap.
     *
     *  @param s     the String that is to be displayed in a wrapped manner
     *  @param sx    the starting x-coordinate
     *  @param sy    the starting y-coordinate
     *  @param right the right edge where the text has to stop
     *  @param g     the Graphics object
     *  @return      the total height used by the text
     */
    //======================================================================
    private int drawWrappedString(String s, int sx,
                                            int sy,
                                            int right,
                                            Graphics g)
    //======================================================================
    {
        // total tracks the baseline of the current row; the method returns how far it moved plus
        // one row.
        int total   = sy;
        int x       = sx;

        // Text without line breaks is word-wrapped in this branch; text with breaks is split into
        // lines, and each line recurses into this branch.
        if (s.indexOf('\n') < 0 && s.indexOf('\r') < 0)
        {
            StringTokenizer stok = new StringTokenizer(s, " "); // gather whole words
            FontMetrics fm = g.getFontMetrics();
            int spaceWidth = fm.stringWidth(" ");
            int lineHeight = fm.getHeight();

            String href = null;
            String arg  = null;

            // An href opened in one word stays active over the following words until a word ends
            // with the closing tag, so multi-word links are underlined and registered one word at
            // a time.
            boolean hrefInteg = false; // for hrefs that don't end within the same word
            boolean boldInteg = false;

            while (stok.hasMoreTokens())
            {
                String word     = stok.nextToken();
                int index       = word.indexOf('>');

                if (word.startsWith("<href=") && index > 0)
                {
                    href = word.substring(6, index);

                    int i = href.indexOf('/');
                    if (i > 0)
                    {
                        arg = href.substring(i+1);
                        href = href.substring(0, i);
                    }

                    word = word.substring(index+1);
                }
                else
                if (word.startsWith("<b>"))  // bold
                {
                    word = word.substring(3);
                    // Bold switches the font before the word is measured, so its width and the
                    // following space use bold metrics.
                    g.setFont(new Font("Dialog", Font.BOLD, 12));
                    fm = g.getFontMetrics();
                    spaceWidth = fm.stringWidth(" ");
                }

                if (word.endsWith("</href>"))
                {
                    hrefInteg = true;
                    word = word.substring(0, word.length() - 7);
                }
                else
                if (word.endsWith("</b>")) // bold
                {
                    boldInteg = true;
                    word = word.substring(0, word.length() - 4);
                }

                int sw = fm.stringWidth(word);
                // A word wraps only when it would cross the right edge and is not already first on
                // the row, so a word wider than the row is drawn past the edge.
                if (x + sw > right && x != sx)
                {
                    total += lineHeight;
                    x = sx;
                }

                if(href != null)
                {
                    g.setColor(Color.blue);
                    g.drawLine(x, total+1, x+sw, total+1);
                    // The rectangle runs from one ascent above the baseline to 3 pixels below it
                    // and is shifted back by the scroll value so it matches mouse coordinates.
                    m_hits.add(new HitRegion(href, arg, new Rectangle(x, total - g.getFontMetrics().getAscent() - m_sb.getValue(), sw, g.getFontMetrics().getAscent() + 3)));
                }

                g.drawString(word, x, total);
                // Colour is reset after every word so a link's blue never carries into the
                // following text.
                g.setColor(Color.black);

                if (hrefInteg)
                {
                    href = null;
                    hrefInteg = true;
                }

                if (boldInteg)
                {
                    boldInteg = false;
                    // Bold ends only after the word carrying the closing tag has been drawn in
                    // bold; the font then returns to plain Dialog.
                    g.setFont(new Font("Dialog", Font.PLAIN, 12));
                    fm = g.getFontMetrics();
                    spaceWidth = fm.stringWidth(" ");
                }

                x += sw + spaceWidth;
            }

            // Example: with sy 25 and a 15-pixel line height, text that wraps onto a second row
            // leaves total at 40, so the method returns 30.
            return total - sy + lineHeight;
        }
        else
        {
            StringTokenizer stok = new StringTokenizer(s, "\r\n");

            // Each line starts at the original left x, directly below the previous one, because
            // each recursive call reports its own height.
            while (stok.hasMoreTokens())
                total += drawWrappedString(stok.nextToken(), x, total, right, g);

            return  total - sy;
        }
    }

    /** Adds a field with the given type pre-set to the content.*/
    //====================================================================
    public void addField(String type, Object content, int index)
    //====================================================================
    {
        // Null content adds nothing but still triggers a repaint.
        if (content != null)
        {
            String value = null;
            value = content.toString();

            // An index of -1 appends; any other index inserts, clamped to the end of the list.
            if (index==-1)
                m_fields.addElement(type + ":" + value);
            else
                m_fields.insertElementAt(type + ":" + value, Math.min(m_fields.size(), index));
        }

        repaint();
    }

    /** Convenience overload that appends the field at the end. */
    //======================================================================
    public void addField(String type, Object content)
    //======================================================================
    {
        addField(type, content, -1);
    }

    //======================================================================
    public void clearAll()
    //======================================================================
    {
        m_fields.removeAllElements();
        repaint();
    }

    //======================================================================
    public void mouseMoved(MouseEvent ev)
    //======================================================================
    {
        // Uses the regions from the last paint, so the hand cursor appears only over links that
        // are currently drawn.
        HitRegion hr = m_hits.findFirst(ev.getPoint());

        if (hr != null)
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        else
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    //=========================================================================
    public void mouseDragged(MouseEvent e)
    //=========================================================================
    {
    }

    //=========================================================================
    public void mousePressed(MouseEvent e)
    //=========================================================================
    {
    }

    //==================================================================
    public void mouseReleased(MouseEvent e)
    //==================================================================
    {
    }

    /** Checks to see if the click is on an url, and makes appropriate actions. */
    //========================================================================
    public void mouseClicked(MouseEvent ev)
    //========================================================================
    {
        HitRegion hr = m_hits.findFirst(ev.getPoint());

        if (hr == null)
            return;

        // Web regions open their argument as a URL; action regions go to the parent as a legacy
        // ACTION_EVENT carrying the argument; other types are ignored.
        if ("web".equals(hr.type))
            Boot.openUrl2((String)hr.arg);
        else
        if ("action".equals(hr.type))
            m_parent.action(new Event(this, Event.ACTION_EVENT, hr.arg), hr.arg);
    }

    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) { }
}
