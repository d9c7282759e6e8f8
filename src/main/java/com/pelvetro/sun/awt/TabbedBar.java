/*
 * Draws the tab strip of a TabbedPanel and turns mouse input into tab selection, scrolling and a
 * close action. Each paint rebuilds the clickable regions for the close image and the four scroll
 * images into m_hr. The mouse handlers consult the regions from the last paint, and clicks outside
 * them are mapped to a tab by getTabAt after adding the scroll offset. widthOf uses the same fonts
 * as paintComponent, so hit-testing matches what is drawn. Painting also decides whether scrolling
 * is needed and sets the largest scroll offset.
 */
package com.pelvetro.sun.awt;

import com.pelvetro.awt.HitRegion;
import com.pelvetro.awt.HitRegions;
import com.pelvetro.awt.RectHitRegion;
import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

class TabbedBar extends JPanel implements MouseListener, MouseMotionListener
{
    private static Color UNSELECTED_TAB = new Color(176, 176, 176);

    /**
     * Regions from the most recent paint; the whole set is replaced at the end of paintComponent.
     */
    private HitRegions m_hr = new HitRegions();
    private Color m_visColour = null; // if null the background colour is used
    private TabbedPanel m_parent;
    
    /**
     * Index of the tab under the pointer, or -1. That tab gets the same top highlight as the
     * selected one.
     */
    private int m_moTab = -1;
    private Image[] m_iClose;
    private Image[] m_iScrolls;
    /**
     * Index into m_iClose: 1 while the pointer is over the close region, 2 after pressing it, 0
     * otherwise.
     */
    private int    m_nCloseImg;
    
    private boolean m_bScrollVisible = true;
    /**
     * Horizontal offset in pixels of the tab content. The scroll buttons keep it between 0 and
     * m_nMaxScroll.
     */
    private int m_nScroll = 0;
    private int m_nMaxScroll = 0;
    /**
     * Outline of the scroll button under the pointer, painted as a blue highlight behind it.
     */
    private Rectangle m_moRect;
    
    public TabbedBar(TabbedPanel parent)
    {
        m_parent = parent;
        setBackground(Color.lightGray);
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    public Dimension minimumSize()
    {
        return preferredSize();
    }
    
    public void mouseClicked(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
        if (m_moTab != -1)
        {
            m_moTab = -1;
            repaint();
        }
    }
    
    public void mouseEntered(MouseEvent e)
    {
    
    }
    
    public void mouseDragged(MouseEvent e)
    {
    }
    
    public void mouseMoved(MouseEvent e)
    {
        int nCloseImg = 0;
        Rectangle nMoRect = null;
        
        int x = e.getX();
        int y = e.getY();
        
        // A pointer over a region leaves m_moTab unchanged.
        HitRegion hr = m_hr.find(x, y);
        if (hr == null)
        {
            int moTab = getTabAt(x + m_nScroll, y);
            if (m_moTab != moTab)
            {
                m_moTab = moTab;
                repaint();
            }
        }
        else if (hr.isa("close"))
            nCloseImg = 1;
        else if (hr instanceof RectHitRegion)
        {
            nMoRect = ((RectHitRegion) hr).rect();
            // Moves the rectangle up-left by one pixel and grows it by two on each side, so the
            // highlight frames the button image.
            nMoRect.translate(-1, -1);
            nMoRect.grow(2, 2);
        }
        
        if (m_nCloseImg != nCloseImg)
        {
            m_nCloseImg = nCloseImg;
            repaint();
        }
        
        // Repaints only when the highlighted rectangle appears, changes or disappears.
        if (nMoRect != null && !nMoRect.equals(m_moRect) ||
            nMoRect == null && m_moRect != null)
        {
            m_moRect = nMoRect;
            repaint();
        }
    }
    
    private Point __down;
    
    public void mousePressed(MouseEvent e)
    {
        Point p = e.getPoint();
        
        HitRegion hr = m_hr.find(e.getX(), e.getY());
        if (hr == null)
        {
            // Widget coordinates become tab-strip coordinates by adding the scroll offset.
            int nIdx = getTabAt(p.x + m_nScroll, p.y);
            if (nIdx >= 0)
            {
                m_parent.selectTab(nIdx, true);
                repaint();
            }
        }
        else if (hr.isa("close"))
        {
            m_nCloseImg = 2;
            repaint();
        }
        else if (hr.isa("scrollmaxleft"))
        {
            setScroll(0);
        }
        else if (hr.isa("scrollleft"))
        {
            // The scroll buttons step by 50 pixels, clamped to 0 and m_nMaxScroll; the max buttons
            // jump to either end.
            setScroll(Math.max(0, m_nScroll - 50));
        }
        else if (hr.isa("scrollright"))
        {
            setScroll(Math.min(m_nMaxScroll, m_nScroll + 50));
        }
        else if (hr.isa("scrollmaxright"))
        {
            setScroll(m_nMaxScroll);
        }

        // Remembered so that mouseReleased can require the press to have started on the close
        // region too.
        __down = p;    
    }
    
    public void mouseReleased(MouseEvent e)
    {
        HitRegion hr = m_hr.find(e.getX(), e.getY());
        HitRegion hr2 = __down != null ? m_hr.find(__down.x, __down.y) : null;
        // Closing needs both the press and the release on the close region, so dragging off it
        // cancels.
        if (hr != null && hr2 != null && hr.isa("close") && hr2.isa("close"))
            m_parent.postEvent(new Event(m_parent, Event.ACTION_EVENT, "close"));
        if (m_nCloseImg != 0)
        {
            m_nCloseImg = 0;
            repaint();
        }
    }
    
    private void setScroll(int nScroll)
    {
        m_nScroll = nScroll;
        repaint();
    }
    
    /**
     * Caption width in 11-point Helvetica, bold for the selected pane, plus 10 pixels of padding.
     */
    private int widthOf(TabbedPane pane)
    {
        FontMetrics fm;
        Font f = new Font("Helvetica", pane == m_parent.getSelectedPane() ?
            Font.BOLD : Font.PLAIN, 11);
        fm = getFontMetrics(f);
        return fm.stringWidth(pane.getTabName()) + 10;
    }

    /**
     * Tabs start at x 3, with a 2-pixel gap between them and inclusive edges. With widths 40 and
     * 60, tab 0 covers 3..43, tab 1 covers 45..105, and x 44 gives -1.
     */
    private int getTabAt(int x, int y)
    {
        int xx = 3;
        TabbedPane[] panes = m_parent.getPanes();
        int nWidth;
        
        for (int i = 0; i < panes.length; i++)
        {
            nWidth = widthOf(panes[i]);
            if (x >= xx && x <= xx + nWidth) return i;
            xx += nWidth + 2;
        }
        
        return -1;
    }
    
    /**
     * Sets the offset to how far the summed tab widths (gaps excluded) exceed the bar width less
     * 50 pixels. Nothing changes when the tabs fit.
     */
    public void scrollToLast()
    {
        TabbedPane[] panes = m_parent.getPanes();
        int nWidth = 0;
        int nLargest = size().width - 50;
        
        for (int i = 0; i < panes.length; i++)
            nWidth += widthOf(panes[i]);
        
        if (nWidth > nLargest)
        {
            this.m_bScrollVisible = true;
            m_nScroll = nWidth - nLargest; 
        }
    }
    
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        HitRegions hr = new HitRegions();

        Dimension size = getSize();
        int x = 0;
        int y = 1;
        // Width reserved at the right for the close and scroll images; while scrolling, tabs are
        // clipped before it.
        int nEndX = 70;
        int nHeight = size.height;
        
        FontMetrics fm;
        
        if (true)
        {
            g.setColor(Color.gray);
            g.drawLine(x, y + nHeight - 2, x + 3, y + nHeight - 2);
            x += 3;
        }
       
        if (m_bScrollVisible)
        {
            // Shifting the origin by -m_nScroll and clipping from m_nScroll shows the scrolled
            // window of tabs while leaving nEndX free.
            g.translate(-m_nScroll, 0);
            g.setClip(m_nScroll, 0, size.width - nEndX, size.height);
        }
        else
            m_nScroll = 0;

        TabbedPane[] panes = m_parent.getPanes();
        
        for (int i = 0; i < panes.length; i++)
        {
            g.setColor(Color.black);
            TabbedPane p = panes[i];
            String str = p.getTabName();
            boolean bIsVisible = p == m_parent.getSelectedPane();

            Font f = new Font("Helvetica", bIsVisible ? 
                Font.BOLD : Font.PLAIN, 11);
            g.setFont(f);
            fm = g.getFontMetrics();
            
            int nWidth = fm.stringWidth(str) + 10;
            
            // The selected tab starts 2 pixels higher and reaches the bottom, so it stands out
            // above the others.
            int yy = bIsVisible ? 1: 3;
            int nHeight2 = bIsVisible ? size.height : size.height - 2;
            
            Color bMainCol = bIsVisible ?
                (m_visColour == null ? getBackground() : m_visColour) :
                UNSELECTED_TAB;
                
            g.setColor(bMainCol);
            MiscUtil.fillVerticalGradient(g, x, yy, nWidth, nHeight2, Color.white,
                bIsVisible ? bMainCol : new Color(235, 235, 235));
            
            g.setColor(Color.black);
            // The outline extends 10 pixels below the tab, so its lower rounded corners fall
            // outside the strip.
            g.drawRoundRect(x, yy, nWidth, nHeight2 + 10, 3, 3);
            if (bIsVisible || i == m_moTab)
            {
                g.setColor(new Color(255, 199, 60));
                g.drawLine(x + 1, yy + 1, x + nWidth - 1, yy + 1);
                g.drawLine(x + 1, yy + 2, x + nWidth - 1, yy + 2);
                g.setColor(new Color(230, 139, 44));
                g.drawLine(x + 2, yy , x + nWidth - 2, yy);
            }
            
            // Unselected tabs get a bottom line, so only the selected tab looks open onto the
            // content below.
            if (!bIsVisible)
            {
                g.setColor(Color.gray);
                g.drawLine(x, yy + nHeight2 - 2, x + nWidth, yy + nHeight2 - 2);
            }
            
            g.setColor(Color.black);
            // Centers the caption horizontally and places the baseline one font height below the
            // tab top.
            g.drawString(str, x + (nWidth - fm.stringWidth(str)) / 2, yy + fm.getHeight());

            x += nWidth;
            
            g.setColor(Color.gray);
            g.drawLine(x, yy + nHeight2 - 2, x + 2, yy + nHeight2 - 2);
            x += 2;
        }

        y = 1;
        nHeight = size.height;

        // Undoes the scroll shift so the baseline and the buttons are drawn in widget coordinates.
        if (m_bScrollVisible)
            g.translate(m_nScroll, 0);
        g.setClip(0, 0, size.width, nHeight);

        g.setColor(Color.gray);
        g.drawLine(Math.min(x, size.width), y + nHeight - 2,
            Math.max(x, size.width), y + nHeight - 2);
    
        // Scroll visibility controls the translation and clip used above, so a change triggers
        // another paint with the new state.
        if ((x > size.width) != m_bScrollVisible)
        {
            m_bScrollVisible = x > size.width;
            repaint();
        }

        m_bScrollVisible = x > size.width;
        // Largest useful offset. For example, tabs ending at x 500 in a 400-pixel bar give 500 -
        // 400 + 70 = 170.
        m_nMaxScroll = x - size.width + nEndX;

        // now paint the close and/or scroll bars.
        Image img = m_iClose == null ? null : m_iClose[m_nCloseImg];
        // Right-hand anchor. The close image sits 4 pixels from the edge, vertically centered, and
        // the scroll images go to its left.
        int xx = size.width - 4;
        if (img != null)
        {
            int nWidth = img.getWidth(this);
            int nHeight2 = img.getHeight(this);
            xx = size.width - nWidth - 4;
            hr.add(new RectHitRegion("close", null, xx,
                nHeight / 2 - nHeight2 / 2, size.width - 4, nHeight / 2 + nHeight2 / 2));
            g.drawImage(img, xx, nHeight / 2 - nHeight2 / 2, this);
        }

        if (m_bScrollVisible && m_iScrolls != null)
        {
            if (m_moRect != null)
            {
                g.setColor(new Color(128, 128, 255));
                g.fillRect(m_moRect.x, m_moRect.y, m_moRect.width, m_moRect.height);
                g.setColor(new Color(0, 0, 192));
                g.drawRect(m_moRect.x, m_moRect.y, m_moRect.width, m_moRect.height);
            }
            
            g.setColor(Color.gray);
            g.drawLine(3, y + nHeight - 2, size.width, y + nHeight - 2);
        
            img = m_iScrolls[0];
            int nWidth = img.getWidth(this);
            int nHeight2 = img.getHeight(this);
            // Starts the row of four scroll images. Each is spaced by the first image's width plus
            // 2, with 5 extra pixels before the close image.
            xx = xx - 4 * (nWidth + 2) - 5;
            hr.add(new RectHitRegion("scrollmaxleft", null, xx,
                nHeight / 2 - nHeight2 / 2, xx + nWidth, nHeight / 2 + nHeight2 / 2));
            g.drawImage(img, xx, nHeight / 2 - nHeight2 / 2, this);
            
            xx += nWidth + 2;
            hr.add(new RectHitRegion("scrollleft", null, xx,
                nHeight / 2 - nHeight2 / 2, xx + nWidth, nHeight / 2 + nHeight2 / 2));
            g.drawImage(m_iScrolls[1], xx, nHeight / 2 - nHeight2 / 2, this);
            
            xx += nWidth + 2;
            hr.add(new RectHitRegion("scrollright", null, xx,
                nHeight / 2 - nHeight2 / 2, xx + nWidth, nHeight / 2 + nHeight2 / 2));
            g.drawImage(m_iScrolls[2], xx, nHeight / 2 - nHeight2 / 2, this);
            
            xx += nWidth + 2;
            hr.add(new RectHitRegion("scrollmaxright", null, xx,
                nHeight / 2 - nHeight2 / 2, xx + nWidth, nHeight / 2 + nHeight2 / 2));
            g.drawImage(m_iScrolls[3], xx, nHeight / 2 - nHeight2 / 2, this);
        }
        
        // The mouse handlers use these regions until the next paint.
        m_hr = hr;
    }    
    
    /**
     * Width is 3 plus, for each tab, the caption width in the component font, 10 of padding and a
     * 2-pixel gap. Height is fixed at 20.
     */
    public Dimension preferredSize()
    {
        FontMetrics fm = getFontMetrics(getFont());
        int nWidth = 3; // 3 at beginning, plus padding and a 2 pixel gap for each tab
        TabbedPane[] panes = m_parent.getPanes();
        
        for (int i = 0; i < panes.length; i++)
           nWidth += fm.stringWidth(panes[i].getTabName()) + 10 + 2;
           
        return new Dimension(nWidth, 20);
    }
    
    /**
     * A null colour makes the selected tab use the background colour.
     */
    public void setVisibleTabColour(Color colour)
    {
        m_visColour = colour;
    }
    
    /**
     * Indexed by m_nCloseImg, so a non-null array needs entries 0 to 2.
     */
    public void setCloseImages(Image[] img)
    {
        m_iClose = img;
        
        repaint();
    }
    
    /**
     * Drawn only while scrolling is shown. Entries 0 to 3 become the far-left, left, right and
     * far-right buttons.
     */
    public void setScrollImages(Image[] img)
    {
        m_iScrolls = img;
        repaint();
    }    
}
