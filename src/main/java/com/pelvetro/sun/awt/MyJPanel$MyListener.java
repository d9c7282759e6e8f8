/*
 * Tracks the mouse over a MouseTrackPanel from dispatched AWT events, storing the pointer's
 * panel-relative position in the panel's mousePosition field. The field becomes null when the
 * event comes from another window, is the panel's own exit, or falls outside the panel's bounds.
 * The cast requires every dispatched event to be a MouseEvent.
 */
package com.pelvetro.sun.awt;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class MyJPanel$MyListener implements AWTEventListener
{
    final MouseTrackPanel panel;
    
    MyJPanel$MyListener(MouseTrackPanel panel)
    {
        this.panel = panel;
    }
    
    public void eventDispatched(AWTEvent e)
    {
        MouseEvent me = (MouseEvent) e;
        if (SwingUtilities.getRoot(panel) != SwingUtilities.getRoot((Component) me
            .getSource()))
        {
            panel.mousePosition = null;
            return;
        }
        if (me.getID() == MouseEvent.MOUSE_EXITED && me.getSource() == panel)
        {
            panel.mousePosition = null;
            return;
        }
        else
        {
            // Converts from the source component's coordinates into the panel's, so moves over
            // child components are placed too.
            Point p = SwingUtilities.convertMouseEvent((Component) e.getSource(), me,
                panel).getPoint();
            Dimension panelSize = panel.getSize();
            if (new Rectangle(0, 0, panelSize.width, panelSize.height).contains(p))
            {
                panel.mousePosition = p;
            } 
            else
            {
                panel.mousePosition = null;
            }
        }
    }
};
