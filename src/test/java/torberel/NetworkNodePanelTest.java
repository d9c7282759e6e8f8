package torberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OmniPath view of a trace and NetVu, the view of all open traces: the
 * layout reaches the panel and every node is drawn where the mouse finds it.
 */
public class NetworkNodePanelTest
{
   @BeforeClass
   public static void setUpTrial () throws Exception
   {
      // Starts the app the same way as NetworkNodeLayoutManagerTest.
      NetworkNodeLayoutManagerTest.setUpTrial ();
   }

   private static TraceRoute[] routes ()
   {
      // Both traces share every hop up to the three-address hop. The second then meets a "..." hop
      // before its own target.
      return new TraceRoute[] {
         NetworkNodeLayoutManagerTest.route ("10.9.0.1", new String[] {
            "192.168.0.2", "10.0.0.1", "10.3.0.1|10.3.0.2", "10.4.0.1", "10.5.0.1|10.5.0.2|10.5.0.3", "10.9.0.1"}),
         NetworkNodeLayoutManagerTest.route ("10.8.0.1", new String[] {
            "192.168.0.2", "10.0.0.1", "10.3.0.1|10.3.0.2", "10.4.0.1", "10.5.0.1|10.5.0.2|10.5.0.3", "...", "10.8.0.1"})};
   }

   /** Paints the panel, laid out by nnlm, and points at each node. */
   private static void assertNodesShown (JPanel panel, NetworkNodeLayoutManager nnlm)
   {
      // Sized by hand because the panel is in no window. It is painted before the test points at
      // nodes, as it would be on screen.
      panel.setSize (1000, 600);
      panel.paint (new BufferedImage (1000, 600, BufferedImage.TYPE_INT_RGB).getGraphics ());

      for (Enumeration en = nnlm.getNodes ().elements (); en.hasMoreElements ();)
      {
         NetworkNode nn = (NetworkNode) en.nextElement ();
         if (nn.isType (NetworkNode.TYPE_JOIN))
            continue;

         Point pt = nn.getDrawPoint ();
         String sTip = panel.getToolTipText (
            new MouseEvent (panel, MouseEvent.MOUSE_MOVED, 0, 0, pt.x, pt.y, 0, false));

         // The message names the node whose tooltip is missing.
         assertNotNull (nn.getIP (), sTip);
         assertTrue (sTip, sTip.contains (nn.getIP ()));

         // rows are drawn top down, also below a row that holds only links
         for (Enumeration en2 = nnlm.getNodes ().elements (); en2.hasMoreElements ();)
         {
            NetworkNode nnBelow = (NetworkNode) en2.nextElement ();
            if (nnBelow.getPosition ().y > nn.getPosition ().y)
               assertTrue (nnBelow.getIP (), nnBelow.getDrawPoint ().y > pt.y);
         }
      }
   }

   @Test
   public void omniPathShowsEveryNodeOfTheTrace () throws Exception
   {
      NetworkNodePanel$View view = new NetworkNodePanel$View (new NetworkNodePanel$ViewDescriptor ());
      view.setTest (routes () [0]);

      NetworkNodePanel panel = (NetworkNodePanel) view.getPanel ();
      // Waits up to 100 x 100 ms for the background layout to reach 11 nodes.
      for (int i = 0; i < 100 && panel.m_nnlm.getNodes ().size () < 11; i++)
         Thread.sleep (100); // laid out in the background
      assertEquals (11, panel.m_nnlm.getNodes ().size ());
      assertNodesShown (panel, panel.m_nnlm);
   }

   @Test
   public void netVuShowsEveryNodeOfTheOpenTraces () throws Exception
   {
      MultiRouteNetworkNodePanel$View view =
         (MultiRouteNetworkNodePanel$View) new MultiRouteNetworkNodePanel$ViewDescriptor ().newInstance ();
      view.setTest (new MultiRouteNetworkNodePanel$TestNodePane ());

      TraceRoute[] routes = routes ();
      for (int i = 0; i < routes.length; i++)
         MultiRouteNetworkNodePanel.addRoute (routes [i]); // as TestsPanel.addedTest does

      // NetVu also keeps the traces other tests opened before: look for the nodes of these two
      String[] ips = {"192.168.0.2", "10.0.0.1", "10.3.0.2", "10.4.0.1", "10.5.0.3", "10.9.0.1", "10.8.0.1"};
      MultiRouteNetworkNodePanel panel = (MultiRouteNetworkNodePanel) view.getPanel ();
      // Waits up to 10 s for all seven addresses to appear.
      for (int i = 0; i < 100 && !hasNodes (panel.m_nnlm, ips); i++)
         Thread.sleep (100); // laid out in the background
      assertTrue (hasNodes (panel.m_nnlm, ips));
      assertNodesShown (panel, panel.m_nnlm);
   }

   private static boolean hasNodes (NetworkNodeLayoutManager nnlm, String[] ips)
   {
      // Each address counts once, however many nodes match it. The result is true only when all of
      // them are present.
      int found = 0;
      for (int i = 0; i < ips.length; i++)
         for (Enumeration en = nnlm.getNodes ().elements (); en.hasMoreElements ();)
            if (ips [i].equals (((NetworkNode) en.nextElement ()).getIP ()))
            {
               found++;
               break;
            }
      return found == ips.length;
   }
}
