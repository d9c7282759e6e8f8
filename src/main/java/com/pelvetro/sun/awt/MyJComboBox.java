/*
 * JComboBox whose action events are dropped while setSuspendActionEvents(true) is in effect; the
 * flag starts false.
 */
package com.pelvetro.sun.awt;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

/**
 * A JComboBox which can suppress action events.
 */
public class MyJComboBox extends JComboBox
{
    private boolean m_bSuspendActionEvents;

    public void setSuspendActionEvents(boolean bSuspend)
    {
        m_bSuspendActionEvents = bSuspend;
    }
    
    protected void fireActionEvent(ActionEvent e)
    {
        if (!m_bSuspendActionEvents)
            super.fireActionEvent();
    }

    @Override
    protected void fireActionEvent()
    {
        // Events that JComboBox raises itself go through this no-argument method.
        if (!m_bSuspendActionEvents)
            super.fireActionEvent();
    }
}
