package torberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkNodeLayoutManagerTest
{
   @BeforeClass
   public static void setUpTrial () throws Exception
   {
      // The app is started once for all tests of the class.
      RunningApp.start ();
   }

   /**
    * A trace whose hops are read from the form the trace history stores
    * (TraceRouteHop.toDatabaseString); the nodes of one hop are split by '|'.
    */
   static TraceRoute route (String sTarget, String[] hops)
   {
      // Hops are split by ','. Each address of a hop is its own {...} record led by the hop index.
      // For example, {"a", "b|c"} gives {0;a;...},{1;b;...}{1;c;...}.
      StringBuffer sb = new StringBuffer ();

      for (int i = 0; i < hops.length; i++)
      {
         String[] ips = hops [i].split ("\\|");

         sb.append (i == 0 ? "" : ",");
         for (int n = 0; n < ips.length; n++)
            sb.append ("{" + i + ";" + ips [n] + ";-;0;10.0;9;11;" + TraceRouteHop.enc ("-") +
                       ";" + TraceRouteHop.enc ("-") + ";64;}");
      }

      // Declared final so the anonymous subclass below can use it.
      final TraceRouteHop[] trh =
         TraceRouteHops.fromDetailString (sb.toString (), sTarget, null).getHops ();

      // getTerminatedHopsData hands back the parsed hops instead of running a trace.
      return new TraceRoute (sTarget, 3, 1000L, 32, 3, 3, 1000L, false, true, false, null)
      {
         public TraceRouteHop[] getTerminatedHopsData ()
         {
            return trh;
         }
      };
   }

   /** Lays out the routes as NetVu does and checks that nodes and links don't collide. */
   private static NetworkNodeLayoutManager arrange (TraceRoute[] routes)
   {
      NetworkNodeLayoutManager nnlm = new NetworkNodeLayoutManager ();

      for (int i = 0; i < routes.length; i++)
         MultiRouteNetworkNodePanel.processRoute (nnlm, routes [i]);
      nnlm.arrange (true);

      // put returns the node already at that position, so any non-null result is a collision.
      // Point keys compare by x and y.
      Hashtable htTaken = new Hashtable ();
      for (Enumeration en = nnlm.getNodes ().elements (); en.hasMoreElements ();)
      {
         NetworkNode nn = (NetworkNode) en.nextElement ();
         assertNotNull (nn.getPosition ());
         assertNull ("two nodes at " + nn.getPosition (), htTaken.put (nn.getPosition (), nn));
      }

      // a link runs along a row at or below both its nodes, between two columns
      for (Enumeration en = nnlm.getNodeCouplets ().elements (); en.hasMoreElements ();)
      {
         NetworkNodeCouplet nnc = (NetworkNodeCouplet) en.nextElement ();
         NetworkNode nnLeft  = nnc.getLeftmostNode ();
         NetworkNode nnRight = nnc.getRightmostNode ();
         Point ptLeft  = nnc.getNodePosition (nnLeft);
         Point ptRight = nnc.getNodePosition (nnRight);

         assertTrue (nnLeft.getPosition ().x < nnRight.getPosition ().x);
         assertEquals (nnLeft.getPosition ().x, ptLeft.x);
         assertEquals (ptLeft.y, ptRight.y);
         assertTrue (ptLeft.y >= nnLeft.getPosition ().y && ptLeft.y >= nnRight.getPosition ().y);
      }

      return nnlm;
   }

   private static int count (NetworkNodeLayoutManager nnlm, String sIP, int nType)
   {
      int n = 0;
      for (Enumeration en = nnlm.getNodes ().elements (); en.hasMoreElements ();)
      {
         NetworkNode nn = (NetworkNode) en.nextElement ();
         // With no IP, nodes are counted by type. With an IP, nType is not used.
         if (sIP == null ? nn.isType (nType) : sIP.equals (nn.getIP ()))
            n++;
      }
      return n;
   }

   @Test
   public void sharedHopsAreOneNodeAndNodesDontOverlap ()
   {
      NetworkNodeLayoutManager nnlm = arrange (new TraceRoute[] {
         route ("10.9.0.1", new String[] {"192.168.0.2", "10.0.0.1", "10.0.0.2", "10.1.0.1", "10.1.0.2", "10.9.0.1"}),
         route ("10.8.0.1", new String[] {"192.168.0.2", "10.0.0.1", "10.0.0.2", "10.2.0.1", "10.1.0.2", "10.2.0.2", "10.8.0.1"})});

      assertEquals (9, nnlm.getNodes ().size ());
      String[] shared = {"192.168.0.2", "10.0.0.1", "10.0.0.2", "10.1.0.2"};
      for (int i = 0; i < shared.length; i++)
         assertEquals (shared [i], 1, count (nnlm, shared [i], 0));
      assertEquals (9, nnlm.getNodeCouplets ().size ());
   }

   @Test
   public void sameLoadBalancedHopIsOneJoinButFirewallsStayApart ()
   {
      NetworkNodeLayoutManager nnlm = arrange (new TraceRoute[] {
         route ("10.9.0.1", new String[] {"192.168.0.2", "10.0.0.1", "10.3.0.1|10.3.0.2", "10.4.0.1", "...", "10.9.0.1"}),
         route ("10.8.0.1", new String[] {"192.168.0.2", "10.0.0.1", "10.3.0.1|10.3.0.2", "10.4.0.1", "...", "10.8.0.1"})});

      // Both traces have the same two-address hop, so they share one join. Each "..." hop stays
      // its own firewall.
      assertEquals (1, count (nnlm, null, NetworkNode.TYPE_JOIN));
      assertEquals (2, count (nnlm, null, NetworkNode.TYPE_FIREWALL));
   }

   @Test (timeout = 10000) // a cycle left in the graph makes the layout steps loop
   public void routingLoopIsLaidOut ()
   {
      NetworkNodeLayoutManager nnlm = arrange (new TraceRoute[] {
         route ("10.9.0.1", new String[] {"192.168.0.2", "10.0.0.1", "10.0.0.1", "10.5.0.1", "10.5.0.2", "10.5.0.1", "10.5.0.2"})});

      // The repeats fold into the 4 addresses the trace reached.
      assertEquals (4, nnlm.getNodes ().size ());
      assertEquals (4, nnlm.getNodeCouplets ().size ()); // no link of 10.0.0.1 to itself
   }
}
