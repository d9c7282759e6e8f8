package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.GrayFilter;
import javax.swing.JPanel;

/**
 * Small image button; selected, it is drawn pressed (the view buttons of the test list and toolbars).
 * Clicking it only tells the action listeners: they set the selection.
 */
public class MiniButton extends JPanel implements MouseListener {
    private Image m_img;
    private Image m_imgDisabled;
    private int m_width;
    private int m_height;
    private boolean m_bSelected=false;
    private boolean m_bDrawBorder=false;
    private boolean m_bAlwaysDrawBorder=false;

    private boolean m_bMouseOver=false;
    private boolean m_bMousePressed=false;

    private Vector m_actionListeners=new Vector();

    public MiniButton(Image img, int width, int height) {
        m_img=img;
        m_width=width;
        m_height=height;

        MediaTracker mt=new MediaTracker(this);
        if (img!=null)
            mt.addImage(img, 1);
        try {
            mt.waitForAll();
        }
        catch (Exception e) {
        }

        addMouseListener(this);

        setOpaque(false);
    }

    public void setSelected(boolean on) {
        m_bSelected=on;

        repaint();
    }
    public boolean isSelected() {
        return m_bSelected;
    }

    /** Draw the border when the mouse is over the button or it is selected */
    public void setDrawBorder(boolean on) {
        m_bDrawBorder=on;

        repaint();
    }
    /** Draw the border at all times */
    public void setAlwaysDrawBorder(boolean on) {
        m_bAlwaysDrawBorder=on;

        repaint();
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

            if (m_bMousePressed && m_bMouseOver)
                updateActionListeners();
        }

        m_bMousePressed=false;
    }

    public void mouseClicked(MouseEvent arg0) {
    }

    @Override
    public void paintComponent(Graphics g) {
        GraphicsX.setAntiAliasing(g, true);

        int width=getSize().width;
        int height=getSize().height;
        boolean active=isEnabled() && (m_bMouseOver || m_bMousePressed);
        boolean pressed=isEnabled() && (m_bSelected || (m_bMousePressed && m_bMouseOver));

        if (pressed) {
            MiscUtil.fillVerticalGradient(g, 1, 1, width-2, height-2, new Color(0xB0D3EB), new Color(0x7AAFD2));
        }
        else if (active) {
            MiscUtil.fillVerticalGradient(g, 1, 1, width-2, height-2, new Color(0xE8F2FA), new Color(0xC6DFEB));
        }

        if (m_bAlwaysDrawBorder || (m_bDrawBorder && (pressed || active))) {
            g.setColor(new Color(0x7A7C7F));
            g.drawRoundRect(0, 0, width-1, height-1, 5, 5);
        }

        Image img=m_img;
        if (img==null)
            return;
        if (!isEnabled()) {
            if (m_imgDisabled==null)
                m_imgDisabled=GrayFilter.createDisabledImage(m_img);
            img=m_imgDisabled;
        }
        int imgw=img.getWidth(null);
        int imgh=img.getHeight(null);
        if (imgw<0 || imgh<0) {
            imgw=m_img.getWidth(null);
            imgh=m_img.getHeight(null);
        }
        g.drawImage(img, (width-imgw)/2+(pressed ? 1 : 0), (height-imgh)/2+(pressed ? 1 : 0), this);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(m_width, m_height);
    }
    @Override
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
}
