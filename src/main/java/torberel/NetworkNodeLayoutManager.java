package torberel;

import torberel.graphingdrawing.CyclicCheck;
import torberel.graphingdrawing.DirectionalEdge;
import torberel.graphingdrawing.DirectionalEdgeSet;
import torberel.graphingdrawing.HorizontalCompressionAlgorithm;
import torberel.graphingdrawing.Node;
import torberel.graphingdrawing.RowPermutationAlgorithm;
import torberel.graphingdrawing.UniqueToColumnAlgorithm;
import torberel.graphingdrawing.VerticalCompressionAlgorithm;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects the NetworkNodes and links of one or more routes, one node per
 * address, and arranges them in columns and rows: each link runs along one
 * row, each node sits in one column at the top row of its links, and
 * nodes sharing a column never share a row.
 */
public class NetworkNodeLayoutManager
{
   private Vector    m_vNodes    = new Vector (); // NetworkNode's
   private Vector    m_vCouplets = new Vector (); // NetworkNodeCouplet's
   private Hashtable m_htByIP    = new Hashtable (); // ip -> NetworkNode

   public Vector getNodes ()
   {
      return m_vNodes;
   }

   public Vector getNodeCouplets ()
   {
      return m_vCouplets;
   }

   /**
    * Returns the node for the address of trn: the one already made for it,
    * or a new one if there is none or bUnique is set. Firewalls and
    * unknown addresses always get a node of their own.
    */
   public NetworkNode createNode (TraceRouteNode trn, boolean bUnique)
   {
      String sIP = trn.getIP ();
      NetworkNode nn = bUnique || sIP == null ? null :
                          (NetworkNode) m_htByIP.get (sIP);

      if (nn == null)
      {
         nn = new NetworkNode (trn);
         m_vNodes.addElement (nn);

         if (!bUnique && sIP != null &&
             !nn.isType (NetworkNode.TYPE_FIREWALL | NetworkNode.TYPE_UNKOWN))
            m_htByIP.put (sIP, nn);
      }

      return nn;
   }

   /**
    * Adds the links of a route. A join linking the same addresses as a
    * join already here becomes that join; links already here, and links
    * of a node to itself, are left out.
    */
   public void addNodeCouplets (Vector vCouplets)
   {
      for (Enumeration en = vCouplets.elements (); en.hasMoreElements ();)
      {
         NetworkNodeCouplet nnc = (NetworkNodeCouplet) en.nextElement ();

         nnc.replace (nnc.m_nn1, addNode (nnc.m_nn1));
         nnc.replace (nnc.m_nn2, addNode (nnc.m_nn2));

         if (nnc.m_nn1 != nnc.m_nn2 && findCouplet (nnc.m_nn1, nnc.m_nn2) == null)
            m_vCouplets.addElement (nnc);
      }
   }

   private NetworkNode addNode (NetworkNode nn)
   {
      if (m_vNodes.contains (nn))
         return nn;

      for (Enumeration en = m_vNodes.elements (); en.hasMoreElements ();)
      {
         NetworkNode nnHere = (NetworkNode) en.nextElement ();
         if (nnHere.joinsSame (nn))
            return nnHere;
      }

      m_vNodes.addElement (nn);
      return nn;
   }

   private NetworkNodeCouplet findCouplet (NetworkNode nn1, NetworkNode nn2)
   {
      for (Enumeration en = m_vCouplets.elements (); en.hasMoreElements ();)
      {
         NetworkNodeCouplet nnc = (NetworkNodeCouplet) en.nextElement ();
         if (nnc.links (nn1, nn2))
            return nnc;
      }

      return null;
   }

   /**
    * Gives every node its position (column, row) and every link its row,
    * with the torberel.graphingdrawing steps: a link closing a cycle is
    * turned, nodes put in order, links laid in rows (bCompress also merges
    * rows that don't overlap), then nodes put in as few columns as their
    * rows allow. Nodes without links go in a row below the rest.
    */
   public void arrange (boolean bCompress)
   {
      DirectionalEdgeSet set = new DirectionalEdgeSet ();
      Hashtable htNodes = new Hashtable (); // NetworkNode -> Node
      Hashtable htEdges = new Hashtable (); // NetworkNodeCouplet -> DirectionalEdge

      for (Enumeration en = m_vCouplets.elements (); en.hasMoreElements ();)
      {
         NetworkNodeCouplet nnc = (NetworkNodeCouplet) en.nextElement ();
         DirectionalEdge de = new DirectionalEdge (
            graphNode (htNodes, nnc.m_nn1), graphNode (htNodes, nnc.m_nn2));

         set.add (de);

         // a routing loop closes a cycle: that link is laid the other way
         if (CyclicCheck.cycleExists (de.getNodes () [1], set))
            de.switchDirection ();

         htEdges.put (nnc, de);
      }

      Vector vRows    = new Vector ();
      Vector vColumns = new Vector ();

      if (set.getEdges ().size () > 0)
      {
         UniqueToColumnAlgorithm.compute (set);
         RowPermutationAlgorithm.initizeConfiguration (set);

         if (bCompress)
            VerticalCompressionAlgorithm.compress (set);
         else
            VerticalCompressionAlgorithm.compressPerEdge (set);

         HorizontalCompressionAlgorithm.compress (set);

         vRows    = set.getEdgeLayers ();
         vColumns = set.getNodeLayers ();
      }

      int nLoose = 0;

      for (Enumeration en = m_vNodes.elements (); en.hasMoreElements ();)
      {
         NetworkNode nn = (NetworkNode) en.nextElement ();
         Node n = (Node) htNodes.get (nn);

         if (n == null)
         {
            nn.setPosition (new Point (nLoose++, vRows.size ()));
            continue;
         }

         int nRow = 0;
         while (DirectionalEdgeSet.edgeSearchContains (
                   n, (Vector) vRows.elementAt (nRow)).size () == 0)
            nRow++;

         nn.setPosition (new Point (
            DirectionalEdgeSet.indexOfNode (n, vColumns), nRow));
      }

      for (Enumeration en = m_vCouplets.elements (); en.hasMoreElements ();)
      {
         NetworkNodeCouplet nnc = (NetworkNodeCouplet) en.nextElement ();
         DirectionalEdge de = (DirectionalEdge) htEdges.get (nnc);

         nnc.setPosition (nnc.m_nn1, nnc.m_nn1.getPosition ().x);
         nnc.setPosition (nnc.m_nn2, nnc.m_nn2.getPosition ().x);

         for (int nRow = 0; nRow < vRows.size (); nRow++)
            if (((Vector) vRows.elementAt (nRow)).contains (de))
               nnc.setRow (nRow);
      }
   }

   private static Node graphNode (Hashtable htNodes, NetworkNode nn)
   {
      Node n = (Node) htNodes.get (nn);

      if (n == null)
      {
         n = new Node (nn.getIP ());
         htNodes.put (nn, n);
      }

      return n;
   }
}
