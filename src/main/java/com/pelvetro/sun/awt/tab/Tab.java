package com.pelvetro.sun.awt.tab;

import java.awt.Component;

/**
 * One tab of a TabsPanel: the content component shown when the tab is selected
 * and the header component shown in the TabsBar. Not a component itself.
 */
public class Tab
{
   private Component component;
   private Component header;

   private TabPainter painter = null;
   private TabsPanel parent = null;

   public Tab(Component component, Component header)
   {
      this.component = component;
      this.header = header;
   }

   public Component getComponent()
   {
      return component;
   }

   Component getHeader()
   {
      return header;
   }

   public void setPainter(TabPainter painter)
   {
      this.painter = painter;
   }

   TabPainter getPainter()
   {
      return painter;
   }

   public void setParent(TabsPanel parent)
   {
      this.parent = parent;
   }
}
