package torberel;

import java.awt.Point;

/**
 * The link between two NetworkNodes of a route. It keeps the position of
 * each end: the column of the node and the row in which the link runs.
 */
public class NetworkNodeCouplet
{
   NetworkNode m_nn1;
   NetworkNode m_nn2;
   private Point m_pt1 = new Point ();
   private Point m_pt2 = new Point ();

   public NetworkNodeCouplet (NetworkNode nn1, NetworkNode nn2)
   {
      m_nn1 = nn1;
      m_nn2 = nn2;
   }

   /** Sets the column of nn, one of the two nodes of the link. */
   public void setPosition (NetworkNode nn, int x)
   {
      if (nn == m_nn1)
         m_pt1.x = x;
      if (nn == m_nn2)
         m_pt2.x = x;
   }

   /** Sets the row in which the link runs. */
   void setRow (int y)
   {
      m_pt1.y = y;
      m_pt2.y = y;
   }

   public NetworkNode getLeftmostNode ()
   {
      return m_pt2.x < m_pt1.x ? m_nn2 : m_nn1;
   }

   public NetworkNode getRightmostNode ()
   {
      return m_pt2.x < m_pt1.x ? m_nn1 : m_nn2;
   }

   /** The column of nn and the row of the link, or null if nn is not linked here. */
   public Point getNodePosition (NetworkNode nn)
   {
      if (nn == m_nn1)
         return new Point (m_pt1);
      if (nn == m_nn2)
         return new Point (m_pt2);
      return null;
   }

   /** Puts nnNew in place of nnOld. */
   void replace (NetworkNode nnOld, NetworkNode nnNew)
   {
      if (m_nn1 == nnOld)
         m_nn1 = nnNew;
      if (m_nn2 == nnOld)
         m_nn2 = nnNew;
   }

   boolean links (NetworkNode nn1, NetworkNode nn2)
   {
      return m_nn1 == nn1 && m_nn2 == nn2;
   }
}
