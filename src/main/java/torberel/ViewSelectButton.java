/*
 * Draws a flat button showing one of several images with optional captions, highlighting it under
 * the mouse and when pressed, and firing action notifications on a completed click. Images,
 * captions and tooltips are parallel arrays indexed by the current image number set through
 * setImage(int). setText derives the preferred width from the base width plus the widest caption,
 * and paintComponent picks a visual state from the enabled flag, the toggle state and the mouse
 * flags.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Custom button
 */
public class ViewSelectButton extends JPanel implements MouseListener {
    public static final int STYLE_NORMAL=1;
    public static final int STYLE_TOGGLE=2;
    public static final int STYLE_BOLD=256;
    
    private static final int STATE_NORMAL=1;
    private static final int STATE_MOUSEOVER=2;
    private static final int STATE_PRESSED=3;

    private Image m_imgs[];
    private int m_style;
    private boolean m_bOn=false;
    private int m_basewidth;
    private int m_width;
    private int m_height;
    private String m_text[];
    private String m_tip[];
    private boolean m_bBold;
    
    private int m_nImage=0;
    private boolean m_bMouseOver=false;
    private boolean m_bMousePressed=false;

    private Vector m_actionListeners=new Vector();

    private Font g_font;

    public ViewSelectButton(Image img, int width,int height,int style, String text, String tooltip) {
        // Wraps single values into one-element arrays; a null text stays null so the button is
        // drawn without a caption.
        this(new Image[]{img}, width, height, style, text==null ? (String[])null : new String[]{text}, new String[]{tooltip});
    }

    public ViewSelectButton(Image img[], int width, int height, int style, String text[], String tooltip[]) {
        m_imgs=img;
        m_text=text;
        m_tip=tooltip;
        
        // STYLE_BOLD is a flag bit, stripped here so that comparing m_style with STYLE_TOGGLE
        // ignores boldness.
        m_bBold=((style&STYLE_BOLD)>0);
        m_style=style&~STYLE_BOLD;
        
        g_font=new Font("Helvetica", m_bBold ? Font.BOLD : Font.PLAIN, 12);
        
        MediaTracker mt=new MediaTracker(this);
        for (int i=0; i<img.length; i++)
        	mt.addImage(img[i], i+1);
        try {
            // Waits for all images to load so their widths and heights are known in
            // paintComponent.
            mt.waitForAll();
        }
        catch (Exception e) {
        }

        m_basewidth=width;
        m_height=height;
        
        setText(text);
        
        addMouseListener(this);
        
        setOpaque(false);
    }
    
    private int stringWidth(String s) {
        // Measures with the default toolkit's font metrics, so no Graphics from this component is
        // needed.
        return s==null ? 0 : Toolkit.getDefaultToolkit().getFontMetrics(g_font).stringWidth(s);
    }
    
    public void setImage(Image img) {
        m_imgs=new Image[]{img};
        
        repaint();
    }
    public void setImage(int i) {
        m_nImage=i;
        
        // The tooltip follows the selected image and is cleared when the tooltip array has no
        // entry for it.
        setToolTipText((m_tip!=null && m_tip.length>m_nImage) ? m_tip[m_nImage] : null);
        
        repaint();
    }
    public void setText(String text[]) {
        // Text must have one entry per image, or be null for no captions.
        if (text!=null && text.length!=m_imgs.length)
            throw new IllegalArgumentException();
        
        m_text=text;
        
        // Example: base width 20 and captions measuring 40 and 55 pixels give 20+max(48,63)=83. A
        // negative base width sets m_width to -1, which makes paintComponent use the current size.
        if (m_basewidth>=0) {
            int textWidth=0;
            if (text!=null) {
                for (int i=0; i<text.length; i++) {
                    textWidth=Math.max(textWidth, stringWidth(text[i])+8);
                }
            }
            m_width=m_basewidth+textWidth;
        }
        else
            m_width=-1;
        
        validate();
        repaint();
    }
    public void setText(String text) {
        setText(new String[]{text});
    }

    public void addActionListener(ActionListener l) {
        m_actionListeners.add(l);
    }
    
    private void updateActionListeners() {
        Enumeration enm=m_actionListeners.elements();
        ActionEvent ae=new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
        
        while (enm.hasMoreElements()) {
            ActionListener al=(ActionListener) enm.nextElement();
            
            al.actionPerformed(ae);
        }
    }
    public int getImage() {
        return m_nImage;
    }

    public void mouseEntered(MouseEvent arg0) {
        m_bMouseOver=true;
        
        if (isEnabled())
            repaint();
    }

    public void mouseExited(MouseEvent arg0) {
        m_bMouseOver=false;
        
        if (isEnabled())
            repaint();
    }

    public void mousePressed(MouseEvent arg0) {
        m_bMousePressed=true;
        
        if (isEnabled())
            repaint();
    }

    public void mouseReleased(MouseEvent e) {
        if (isEnabled()) {
            repaint();
            
            Point p=getLocationOnScreen();
            getBounds().translate(-p.x, -p.y);
            
            // Fires only if the press started on the button and the release happens while still
            // over it; the toggle state is not changed here, so callers must use setState.
            if (m_bMousePressed && m_bMouseOver) {
                // Old-style AWT event carrying the current image index, posted before the
                // ActionListeners are called.
                postEvent(new Event(this, Event.ACTION_EVENT, new Integer(m_nImage)));
                
                updateActionListeners();
            }
        }
        
        m_bMousePressed=false;
    }

    public void mouseClicked(MouseEvent arg0) {
    }

    @Override
    public void paintComponent(Graphics g) {
        GraphicsX.setAntiAliasing(g, true);

        int state=STATE_NORMAL;
        int width=m_width==-1 ? getSize().width : m_width;
        
        
        // Priority: disabled draws normal, a toggle that is on draws pressed, then a press with
        // the mouse over, then plain mouse-over; the normal state paints no background, leaving
        // the panel transparent.
        if (!isEnabled()) {
            state=STATE_NORMAL;
        }
        else if (m_style==STYLE_TOGGLE && m_bOn) {
            state=STATE_PRESSED;
        }
        else if (m_bMousePressed && m_bMouseOver) {
            state=STATE_PRESSED;
        }
        else if (m_bMouseOver) {
            state=STATE_MOUSEOVER;
        }
        
        // The pressed look differs from mouse-over only by shifting image and caption one pixel
        // right.
        boolean offset=state==STATE_PRESSED;
        
		if (state==STATE_MOUSEOVER) {
	        MiscUtil.fillVerticalGradient(g, 2, 1, width-4, m_height-2, new Color(0xC6DFEB), new Color(0x6CA0C4));
	        
	        MiscUtil.fillVerticalGradient(g, 3, 3, width-6, m_height/2-2, new Color(0xB0D3EB), new Color(0x7AAFD2));
	        MiscUtil.fillVerticalGradient(g, 3, m_height/2, width-6, m_height/2-2, new Color(0x1C6EA4), new Color(0x38A3CA));
	        
	        g.setColor(new Color(0x000000));
	        g.drawRoundRect(1, 1, width-3, m_height-3, 7, 7);
	        g.setColor(new Color(0x7A7C7F));
	        g.drawRoundRect(0, 0, width-1, m_height-1, 7, 7);
		}
		else if (state==STATE_PRESSED) {
	        MiscUtil.fillVerticalGradient(g, 2, 1, width-4, m_height-2, new Color(0xC6DFEB), new Color(0x6CA0C4));
	        
	        MiscUtil.fillVerticalGradient(g, 3, 3, width-6, m_height/2-2, new Color(0xB0D3EB), new Color(0x7AAFD2));
	        MiscUtil.fillVerticalGradient(g, 3, m_height/2, width-6, m_height/2-2, new Color(0x1C6EA4), new Color(0x38A3CA));

	        g.setColor(new Color(0x000000));
	        g.drawRoundRect(1, 1, width-3, m_height-3, 7, 7);
	        g.setColor(new Color(0x7A7C7F));
	        g.drawRoundRect(0, 0, width-1, m_height-1, 7, 7);
		}
	
		int imgw=m_imgs[m_nImage].getWidth(null);
		int imgh=m_imgs[m_nImage].getHeight(null);
        // Without a caption the image is centred horizontally, e.g. width 40 and image width 16
        // give x=12; with a caption it sits 4 pixels from the left. Vertically it is always
        // centred.
        g.drawImage(m_imgs[m_nImage],
                (m_text==null ? 0 : 4)+(offset ? 1 : 0)+(m_text==null ? (width-imgw)/2 : 0),  (m_height-imgh)/2,
                this);
        
        if (m_text!=null) {
            g.setFont(g_font);
            g.setColor(new Color(0xF3F3F3));
            
            FontMetrics fm=g.getFontMetrics();
            // The caption starts 5 pixels after the image, with its baseline placed so the font's
            // full height is centred in the button.
            g.drawString(m_text[m_nImage], 4+(offset ? 1 : 0)+imgw+5, (m_height-fm.getHeight())/2+fm.getAscent());
        }
    }
    
    @Override
    public Dimension getMinimumSize() {
        // Reports the computed width, which is -1 when the base width was negative.
        return new Dimension(m_width, m_height);
    }
    @Override
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
    public void setState(boolean on) {
        m_bOn=on;
        
        repaint();
    }
    public boolean getState() {
        return m_bOn;
    }
}
