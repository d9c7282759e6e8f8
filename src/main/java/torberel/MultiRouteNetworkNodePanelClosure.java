package torberel;

import java.awt.event.ActionEvent;

/**
 * Takes a finished NetVu layout (the source of the event) into a
 * MultiRouteNetworkNodePanel and repaints it.
 */
public class MultiRouteNetworkNodePanelClosure implements Runnable
{
   private MultiRouteNetworkNodePanel m_panel;
   private ActionEvent m_ae;

   public MultiRouteNetworkNodePanelClosure (MultiRouteNetworkNodePanel panel, ActionEvent ae)
   {
      m_panel = panel;
      m_ae = ae;
   }

   public void run ()
   {
      if (!(m_ae.getSource () instanceof NetworkNodeLayoutManager))
         return;

      NetworkNodeLayoutManager nnlm = (NetworkNodeLayoutManager) m_ae.getSource ();

      synchronized (m_panel.m_lock)
      {
         boolean bEmpty = nnlm.getNodes ().size () == 0;

         // the help line replaces the introduction once there are nodes
         if (m_panel.m_bPaintInit && !bEmpty)
            m_panel.m_bPaintInitHelp = true;

         m_panel.m_bPaintInit = bEmpty;
         m_panel.m_nnlm = nnlm;
      }

      m_panel.repaint ();
   }
}
