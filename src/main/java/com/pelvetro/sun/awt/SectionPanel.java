/*
 * Shows one component under a bold caption followed by an etched horizontal rule. The component is
 * added through a GridBagLayout that stretches it in both directions inside the given insets. The
 * default top inset of 20 leaves room for the caption, which paintComponent draws at the left
 * inset.
 */
package com.pelvetro.sun.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class SectionPanel extends JPanel
{
    private Component m_p;
    private String m_name;
    int m_nX;
            
    public SectionPanel(String name, Component p)
    {
        this(name, p, new Insets(20, 10, 10, 10));
    }
    
    public SectionPanel(String name, Component p, Insets ins)
    {
        m_p = p;
        m_name = name;
        
        setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = ins;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = gbc.BOTH;
        
        // Caption x-position, clamped so that a negative left inset does not start the text off
        // the panel.
        m_nX = Math.max(0, ins.left);
        
        add(p, gbc);
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Font f = g.getFont();
        g.setFont(new Font(f.getName(), f.BOLD, f.getSize()));
        FontMetrics fm = g.getFontMetrics();
        int nWidth = fm.stringWidth(m_name);
        
        g.setColor(Color.black);
        // A baseline of 12 keeps the caption within the default 20-pixel top inset.
        g.drawString(m_name, m_nX, 12);
        
        g.setColor(Color.darkGray);
        // A dark gray line with a white line directly below gives the etched look. Both start 5
        // pixels after the caption and end 2 pixels before the right edge.
        g.drawLine(5 + nWidth + m_nX, 7, size().width - 2, 7);
        g.setColor(Color.white);
        g.drawLine(5 + nWidth + m_nX, 8, size().width - 2, 8);
    }
}
