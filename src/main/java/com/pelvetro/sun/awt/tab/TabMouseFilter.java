package com.pelvetro.sun.awt.tab;

import java.awt.event.MouseEvent;

/**
 * When enabled, TabMouseFilters allow clients to prevent TabsPanels from handling mouse
 * events.
 */
public interface TabMouseFilter
{
   /**
    * Determines whether the parent TabsPanel will react to the specified mouse event.
    * This filter is enabled by calling TabsPanel.setTabMouseFilter(filter);
    *
    * @param e - the mouse event.
    *
    * @return if true, then it is ok for the TabsPanel to handle it. False otherwise.
    */
   public boolean shouldHandle(MouseEvent e);
}
