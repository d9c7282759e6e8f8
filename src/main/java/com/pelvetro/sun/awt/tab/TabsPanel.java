/*
 * Shows a `TabsBar` above a content pane that holds the selected tab's component. `vtabs` keeps
 * the tab order, and one `TabPainter` is shared by the bar and every tab. Add, select and remove
 * update the tab list and selection state, but the content pane is swapped later through
 * `SwingUtilities.invokeLater`. Because of that deferral, the shown component can lag behind.
 * `DefaultTabPainter` draws each tab from the panel's index queries, which give the selected tab
 * an open bottom.
 */
package com.pelvetro.sun.awt.tab;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TabsPanel extends javax.swing.JPanel
{
   /**
    * Holds at most one child, and `setComponentInline` replaces it.
    */
   private JPanel contentpane = new JPanel(new GridBagLayout());
   /**
    * Positions in this `Vector` are the indices used by `getTabIndex`, `getTabAt` and
    * `setSelected(int)`; duplicates are not checked.
    */
   private Vector vtabs = new Vector();

   TabsBar tabsbar;
   Tab selectedtab = null;

   private TabPainter painter = null;

   private TabMouseFilter mousefilter = null;

   public TabsPanel()
   {
      this.init();
   }

   private void init()
   {
      this.setLayout(new GridBagLayout());

      // `tabsbar` must exist before `setTabPainter` at the end of `init`, which calls
      // `tabsbar.setPainter`.
      tabsbar = new TabsBar(this);

      GraphicsX.gbAdd(this, tabsbar, 0, 0, "x1f1");
      GraphicsX.gbAdd(this, contentpane, 0, 1, "x1y1f3");


      this.setTabPainter(new DefaultTabPainter(this));
   }

  /**
   * Adds a tab to the panel and shows it as the selected tab.
   */
   public void add(final Tab tab)
   {
      // The tab joins the list at once, but it becomes selected and enters the bar only when the
      // queued task runs. Until then, `getSelectedTab` reports the previous tab.
      vtabs.add(tab);

      // Takes the current painter; a later `setTabPainter` replaces it on this tab too.
      tab.setPainter(painter);
      tab.setParent(this);

      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            selectedtab = tab;
            tabsbar.add(tab);
            setComponentInline(tab.getComponent());
         }
      });
   }

  /**
   * Sets the tab painter; it is also applied to all tabs already added.
   */
   public void setTabPainter(TabPainter painter)
   {
      this.painter = painter;

      tabsbar.setPainter(painter);

      Enumeration enumtab = vtabs.elements();
      while (enumtab.hasMoreElements())
         ((Tab)enumtab.nextElement()).setPainter(painter);
   }

  /**
   * Assigns the tab mouse filter to be used in this panel.
   * It decides which mouse events the panel reacts to.
   */
   public void setTabMouseFilter(TabMouseFilter filter)
   {
      this.mousefilter = filter;
   }

   public boolean shouldHandleMouse(MouseEvent e)
   {
      // With no filter set, every mouse event is handled.
      if ( this.mousefilter == null ) return true;

      return this.mousefilter.shouldHandle(e);
   }

  /**
   * Returns the currently selected tab index or -1 if not found.
   */
   public int getSelectedTabIndex()
   {
      if ( this.selectedtab == null ) return -1;

      return this.vtabs.indexOf(this.selectedtab);
   }

   public Tab getTabAt(int i)
   {
      // An out-of-range index, including a negative one, gives null instead of throwing.
      if ( (i >= 0)&&(i < this.vtabs.size()) )
         return (Tab)this.vtabs.get(i);
      else
         return null;
   }

   public int getTabIndex(Tab t)
   {
      return this.vtabs.indexOf(t);
   }

   public int getTabCount()
   {
      return this.vtabs.size();
   }

   public Tab getSelectedTab()
   {
      return selectedtab;
   }

  /**
   * Removes a tab identified by its component.
   */
   public void removeTab(Component tabcomponent)
   {
      // Removes only the first tab whose component is the identical object; no match does nothing.
      Enumeration enumtab = vtabs.elements();
      while (enumtab.hasMoreElements())
      {
         Tab t = (Tab)enumtab.nextElement();
         if ( t.getComponent() == tabcomponent )
         {
            removeTab(t);
            return;
         }
      }
   }

  /**
   * Removes a specific tab.
   */
   public void removeTab(Tab t)
   {
      int index = getTabIndex(t);
      if ( index == -1 ) return;

      // Must be read before the removal, while the tab is still selected.
      boolean deletetabwasselected = ( this.getSelectedTab() == t );

      // After removal, `index` names the tab that followed. Example with A, B, C: removing
      // selected B (1) leaves 2 tabs and selects C. Removing selected C (2) selects the new last
      // tab, B.
      tabsbar.remove(t);
      vtabs.remove(t);

      if ( deletetabwasselected )
      {
         int count = vtabs.size();
         if ( count == 0 ) // nothing to show.
         {
            selectedtab = null;
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  setComponentInline(null);
               }
            });
         }
         else if ( index < count )
            this.setSelected(index);
         else
            this.setSelected(vtabs.size()-1);
      }
   }

   public void setSelected(int index)
   {
      // Only the upper bound is checked; a negative index makes `elementAt` throw.
      if ( index >= this.vtabs.size() ) return;

      Tab t = (Tab)this.vtabs.elementAt(index);

      setSelected(t);
   }

   public boolean setSelected(Component tabcomponent)
   {
      Enumeration enumtab = vtabs.elements();
      while (enumtab.hasMoreElements())
      {
         Tab t = (Tab)enumtab.nextElement();
         if ( t.getComponent() == tabcomponent )
         {
            setSelected(t);
            return true;
         }
      }

      return false;
   }

  /**
   * Selects a particular tab and shows its component in the content pane.
   */
   public void setSelected(final Tab t)
   {
      // The selection and bar update at once, while the content swap runs later on the event
      // thread.
      selectedtab = t;

      tabsbar.setSelected(t);

      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            setComponentInline(t.getComponent());
         }
      });
   }

   final void setComponentInline(Component c)
   {
      // Clearing first keeps at most one child. Validating before repainting lays out the new
      // component before it is drawn.
      contentpane.removeAll();

      if ( c != null )
          GraphicsX.gbAdd(contentpane, c, 0, 0, "x1y1f3");

      validate();
      repaint();
   }


   /**
    * Paints the selected tab taller than the component so its bottom opens into the content. Other
    * tabs get a closed outline plus a bottom line.
    */
   public static class DefaultTabPainter implements TabPainter
   {
      private TabsPanel tabspanel;
      private Color cline = new Color(0x6593cf),
         clineselect = new Color(0x6593cf);

      private int shadowdim = 5;

      public DefaultTabPainter(TabsPanel tabspanel)
      {
         this.tabspanel = tabspanel;
      }

      public void paintTab(Component c, Tab t, Graphics g)
      {
         GraphicsX.setAntiAliasing(g, true);

         int width  = c.getSize().width;
         int height = c.getSize().height;

         // clear
         g.setColor(Color.white);
         g.fillRect(0,0, width, height);

         // A null tab gets only the bottom line and, when the last tab is selected, the
         // left-shadow call.
         if ( t == null )
         {
            if ( tabspanel.getSelectedTabIndex() == (tabspanel.getTabCount()-1) )
               this.paintLeftShadow(width, height, g);
            this.paintLineAndShadow(width, height, g);
            return;
         }

         int index = tabspanel.getTabIndex(t);
         if ( index == -1 ) return;

         int si = tabspanel.getSelectedTabIndex();
         if ( si == -1 ) return;
         // The selected rectangle extends 20 pixels below the component, so only its top corners
         // show and it has no bottom line.
         if ( si == index )
         {
            int gap = 20;
            g.setColor(GraphicsX.setColourAlpha(Color.black, 120));

            g.setColor(Color.white);
            g.fillRoundRect(0, 1, width, height + gap, 20, 20);

            GraphicsX.setStrokeWidth(g, 3.0f);
            g.setColor(clineselect);
            g.drawRoundRect(1, 1, width-3, height + gap, 20, 20);
            GraphicsX.setStrokeWidth(g, 1.0f);
         }
         else
         {
            paintTab(width, height, g);

            // Only the direct neighbours of the selected tab get a side-shadow call.
            if ( index == (si-1) )
               this.paintRightShadow(width, height, g);
            else if ( index == (si+1) )
               this.paintLeftShadow(width, height, g);

            this.paintLineAndShadow(width, height, g);
         }
      }

      private void paintTab(int width, int height, Graphics g)
      {
         g.setColor(cline);

         GraphicsX.setStrokeWidth(g, 2.0f);
         // `height+2` puts the outline's bottom edge below the component, so only the sides and
         // top corners show.
         g.drawRoundRect(1, 1, width-2, height+2, 10, 10);
         GraphicsX.setStrokeWidth(g, 1.0f);
      }

      private void paintLeftShadow(int width, int height, Graphics g)
      {
      }

      private void paintRightShadow(int width, int height, Graphics g)
      {
      }

      private void paintLineAndShadow(int width, int height, Graphics g)
      {
       int s = shadowdim;

       Color c[] = new Color[]{ GraphicsX.setColourAlpha(Color.black, 120), GraphicsX.setColourAlpha(Color.black, 0) };
       int d[] = new int[]{ 0, s };

       GraphicsX.setStrokeWidth(g, 3.0f);
       g.setColor(clineselect);
       g.drawLine(0, height-2, width, height-2);
        GraphicsX.setStrokeWidth(g, 1.0f);
      }
   }
}
