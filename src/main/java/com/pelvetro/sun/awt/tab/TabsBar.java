package com.pelvetro.sun.awt.tab;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The strip of tab headers above the content of a TabsPanel: one holder per tab,
 * left to right in the panel's tab order, then a filler up to the right edge.
 * Holders and filler are drawn by the TabPainter (the filler as tab null);
 * pressing a tab's header selects the tab unless the panel's mouse filter
 * refuses the event.
 */
class TabsBar extends JPanel
{
   private TabsPanel tabspanel;
   private TabPainter painter = null;

   private Vector vholders = new Vector();
   private JPanel filler = new Filler();

   private MouseAdapter mouselistener = new MouseAdapter()
   {
      public void mousePressed(MouseEvent e)
      {
         TabHolder holder = holderOf(e.getComponent());
         if ( holder == null || !tabspanel.shouldHandleMouse(e) ) return;

         tabspanel.setSelected(holder.tab);
      }
   };

   TabsBar(TabsPanel tabspanel)
   {
      this.tabspanel = tabspanel;

      setLayout(new GridBagLayout());
      setOpaque(false);

      filler.setPreferredSize(new Dimension(0, 0));
      GraphicsX.gbAdd(this, filler, 0, 0, "x1f3");
   }

  /**
   * Adds the header of a tab at the end of the strip (not if the tab has been
   * removed from the panel meanwhile).
   */
   void add(Tab t)
   {
      if ( holderFor(t) != null || tabspanel.getTabIndex(t) == -1 ) return;

      TabHolder holder = new TabHolder(t);
      vholders.add(holder);
      GraphicsX.gbAdd(this, holder, 0, 0, "f3");

      holder.addMouseListener(mouselistener);
      Component header = t.getHeader();
      if ( header != null )
      {
         header.addMouseListener(mouselistener);
         if ( header instanceof Container )
            GraphicsX.addMouseListenerToChildren(mouselistener, (Container)header);
      }

      layoutTabs();
   }

   void remove(Tab t)
   {
      TabHolder holder = holderFor(t);
      if ( holder == null ) return;

      vholders.remove(holder);
      remove(holder);

      layoutTabs();
   }

   void setSelected(Tab t)
   {
      repaint();
   }

   void setPainter(TabPainter painter)
   {
      this.painter = painter;
      repaint();
   }

   private void layoutTabs()
   {
      int n = vholders.size();
      for (int i = 0; i < n; i++)
         GraphicsX.gbSetConstraints(this, (Component)vholders.elementAt(i), i, 0);
      GraphicsX.gbSetConstraints(this, filler, n, 0);

      revalidate();
      repaint();
   }

   private TabHolder holderFor(Tab t)
   {
      for (int i = 0; i < vholders.size(); i++)
      {
         TabHolder holder = (TabHolder)vholders.elementAt(i);
         if ( holder.tab == t ) return holder;
      }
      return null;
   }

   private TabHolder holderOf(Component c)
   {
      for (; c != null && c != this; c = c.getParent())
         if ( c instanceof TabHolder ) return (TabHolder)c;
      return null;
   }

   private class TabHolder extends JPanel
   {
      final Tab tab;

      TabHolder(Tab tab)
      {
         super(new GridBagLayout());
         this.tab = tab;

         if ( tab.getHeader() != null )
            GraphicsX.gbAdd(this, tab.getHeader(), 0, 0, "x1y1f3t4l5r5b4");
      }

      public void paintComponent(Graphics g)
      {
         TabPainter p = tab.getPainter() != null ? tab.getPainter() : painter;
         if ( p == null )
            super.paintComponent(g);
         else
            p.paintTab(this, tab, g);
      }
   }

   private class Filler extends JPanel
   {
      public void paintComponent(Graphics g)
      {
         if ( painter == null )
            super.paintComponent(g);
         else
            painter.paintTab(this, null, g);
      }
   }
}
