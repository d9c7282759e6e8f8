/*
 * Shows a titled section: a label in the top row, the given component filling the row below, and a
 * dark gray over white double line running from just past the label to the right edge. When
 * minimizable, clicking the label flips the component's visibility, revalidates this panel and its
 * grandparent, and switches the tooltip, using entry 0 of the tooltip array while the component
 * shows and entry 1 while it is hidden.
 */
package com.pelvetro.sun.awt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JSectionPanel extends JPanel implements MouseListener
{
    private JComponent m_p;
    private JLabel m_text;
    private String m_name;
    private String[] m_tooltipMinMax = null;
    /**
     * Extra shift of the line's start: the left inset less 10, clamped at 0, so a left inset of 25
     * gives 15 and the default 10 gives 0.
     */
    int m_nX;
    private boolean m_bMinimizable = false;

    public JSectionPanel(String name, JComponent p)
    {
        // Defaults are 20 pixels above the content and 10 on the other sides, not minimizable,
        // with the content shown.
        this(name, p, new Insets(20, 10, 10, 10), null, false, true);
    }

    public JSectionPanel(String name, JComponent p, Insets ins, String[] tooltips, boolean bMinimizable, boolean bVisible)
    {
        m_p = p;
        m_name = name;
        m_bMinimizable = bMinimizable;
        m_tooltipMinMax = tooltips;
        m_text = new JLabel(m_name);
        m_text.setOpaque(false);
        
        GridBagConstraints gc = new GridBagConstraints();
        
        setLayout (new GridBagLayout ());
        gc.insets = ins;
        
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        
        m_nX = Math.max(0, ins.left-10);
        add(m_p, gc);
        
        GraphicsX.gbAdd(this, m_text, 0,0, "x1f1a4");
        
        m_tooltipMinMax = tooltips;
        if (m_bMinimizable)
            m_text.addMouseListener(this);
        if (!bVisible)
            m_p.setVisible(false);
            
        if (m_tooltipMinMax != null)
            m_text.setToolTipText(m_tooltipMinMax[(m_p.isVisible()) ? 0:1]);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(100,20);
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        int w = m_text.getPreferredSize().width;
        g.setColor(Color.darkGray);
        // Lines at y 7 and 8 start 5 pixels past the label's preferred width plus m_nX.
        g.drawLine(5+w+m_nX, 7, size().width-2, 7);
        g.setColor(Color.white);
        g.drawLine(5+w+m_nX, 8, size().width-2, 8);
    }

	// MouseListener
	public void mousePressed(MouseEvent e)
	{
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void mouseEntered(MouseEvent e)
	{
        setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	
	public void mouseClicked(MouseEvent e)
	{
		boolean b = !m_p.isVisible();
        m_p.setVisible(b);
        validate();
        // Validating the grandparent lets the enclosing layout take up the changed height; this
        // needs at least two ancestors.
        getParent().getParent().validate();
        if (m_tooltipMinMax != null && m_tooltipMinMax.length >= 2)
            m_text.setToolTipText(m_tooltipMinMax[(m_p.isVisible()) ? 0:1]);
	}
}
