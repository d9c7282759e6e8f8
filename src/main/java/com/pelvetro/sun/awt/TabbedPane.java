/*
 * Wraps a content container as one tab and keeps the caption the tab strip shows for it. The
 * content is added into a GridBagLayout through GraphicsX.gbAdd.
 */
package com.pelvetro.sun.awt;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class TabbedPane extends JPanel
{
    private Container m_panel;
    private String m_name;
    
    public TabbedPane(Container panel, String name)
    {
        m_panel = panel;
        m_name = name;

        setLayout(new GridBagLayout());

        GraphicsX.gbAdd(this, panel, 0, 0, "x1y1f3b1l1r1");
    }
    
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        g.setColor(Color.gray);
        // The rectangle's top edge sits at y -1, outside the panel, so the border is open at the
        // top.
        g.drawRect(0, -1, getSize().width - 1, getSize().height);    
    }
    
    public String getTabName()
    {
        return m_name;
    }

    /**
     * Repaints the parent so a changed caption is redrawn; nothing is repainted when the pane has
     * no parent.
     */
    public void setTabName(String name)
    {
        m_name = name;
        Container parent = getParent();
        if (parent != null)
            parent.repaint();
    }
    
    public Container getPanel()
    {
        return m_panel;
    }
    
}
