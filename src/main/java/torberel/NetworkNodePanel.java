package torberel;

import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * The OmniPath view of one trace: every node of every hop, laid out by a
 * NetworkNodeLayoutManager. Drag to move the drawing; click a node for
 * its tools.
 */
public class NetworkNodePanel extends JPanel
                              implements Runnable, MouseListener, MouseMotionListener
{
   private final static int COLUMN_WIDTH = 50;
   private final static int ROW_HEIGHT   = 40;
   private final static int DRAG_DIM     = 2;

   private NetworkNodePanel$View m_view;
   private int m_scale;
   private Object m_lock = new Object ();
   NetworkNodeLayoutManager m_nnlm = new NetworkNodeLayoutManager ();
   private TraceRoute m_route = null;
   private boolean m_bUpdate = false;
   private Thread m_thLayout = null;
   private Vector m_hits = new Vector (); // NodeHitRegion's
   private Point m_ptClick = null;
   private Point m_ptTrans = new Point ();

   /**
    * @param nScale 0 draws the nodes small, else full size
    * @param view   the view showing this panel
    */
   public NetworkNodePanel (int nScale, NetworkNodePanel$View view)
   {
      m_scale = nScale;
      m_view = view;

      setToolTipText ("");
      addMouseListener (this);
      addMouseMotionListener (this);
   }

   /** Shows tr, laid out again in the background. */
   public void addRoute (TraceRoute tr)
   {
      synchronized (m_lock)
      {
         m_route = tr;
         m_bUpdate = true;

         if (m_thLayout == null)
         {
            m_thLayout = new Thread (this, "VR-NNP-" + hashCode ());
            m_thLayout.start ();
         }
      }
   }

   public void run ()
   {
      while (true)
      {
         TraceRoute tr;

         synchronized (m_lock)
         {
            if (!m_bUpdate)
            {
               m_thLayout = null;
               return;
            }

            m_bUpdate = false;
            tr = m_route;
         }

         try
         {
            NetworkNodeLayoutManager nnlm = new NetworkNodeLayoutManager ();
            MultiRouteNetworkNodePanel.processRoute (nnlm, tr);
            nnlm.arrange (true);
            place (nnlm);

            synchronized (m_lock)
            {
               m_nnlm = nnlm;
            }

            repaint ();
         }
         catch (Exception e)
         {
            System.out.println ("E NNP");
            e.printStackTrace ();
         }
      }
   }

   /** Draw points from the layout; the address texts of neighbours alternate in height. */
   private static void place (NetworkNodeLayoutManager nnlm)
   {
      for (Enumeration en = nnlm.getNodes ().elements (); en.hasMoreElements ();)
      {
         NetworkNode nn = (NetworkNode) en.nextElement ();
         Point pt = nn.getPosition ();

         nn.setDrawPoint (COLUMN_WIDTH + pt.x * COLUMN_WIDTH, true);
         nn.setDrawPoint (COLUMN_WIDTH + pt.y * ROW_HEIGHT, false);

         if (nn.isType (NetworkNode.TYPE_IP_V6))
            nn.setIPOffset (new int [] {1, -1, 2, -2} [pt.x % 4]);
         else
            nn.setIPOffset (pt.x % 2 + 1);
      }
   }

   public void paintComponent (Graphics g)
   {
      super.paintComponent (g);

      int w = getSize ().width;
      int h = getSize ().height;

      MiscUtil.fillVerticalGradient (
         g, 0, 0, w, h, new Color (247, 247, 247), new Color (226, 234, 243));

      synchronized (m_lock)
      {
         m_hits.removeAllElements ();

         if (!Boot.isFeatureAvailable (2))
         {
            paintUpgradeText (g, w, h);
            return;
         }

         g.translate (m_ptTrans.x, m_ptTrans.y);
         paintLines (g);

         for (Enumeration en = m_nnlm.getNodes ().elements (); en.hasMoreElements ();)
         {
            NetworkNode nn = (NetworkNode) en.nextElement ();
            Point pt = nn.getDrawPoint ();

            nn.draw (g, pt.x, pt.y, w, h,
                     m_scale != 0 || nn.isType (NetworkNode.TYPE_DESTINATION),
                     m_hits, m_ptTrans);
         }
      }
   }

   private void paintUpgradeText (Graphics g, int w, int h)
   {
      String sText = ResourceStrings.getString (
         Boot.isLicensed () ? "netnodepanel#6" : "netnodepanel#8");

      g.setColor ((new Color (226, 234, 243)).darker ());
      g.setFont (new Font ("Helvetica", Font.BOLD, 13));
      g.drawString (sText,
         Math.max (0, (w - g.getFontMetrics ().stringWidth (sText)) / 2),
         (h + g.getFontMetrics ().getHeight ()) / 2);
   }

   /** Each link: down from its left node to its row, across, up to its right node. */
   private void paintLines (Graphics g)
   {
      g.setColor (Color.black);

      for (Enumeration en = m_nnlm.getNodeCouplets ().elements (); en.hasMoreElements ();)
      {
         NetworkNodeCouplet nnc = (NetworkNodeCouplet) en.nextElement ();
         NetworkNode nnLeft  = nnc.getLeftmostNode ();
         NetworkNode nnRight = nnc.getRightmostNode ();
         Point ptLeft  = nnLeft.getDrawPoint ();
         Point ptRight = nnRight.getDrawPoint ();
         int y = ptLeft.y + ROW_HEIGHT *
            (nnc.getNodePosition (nnLeft).y - nnLeft.getPosition ().y);

         g.drawLine (ptLeft.x, ptLeft.y, ptLeft.x, y);
         g.drawLine (ptLeft.x, y, ptRight.x, y);
         g.drawLine (ptRight.x, y, ptRight.x, ptRight.y);
      }
   }

   public JToolTip createToolTip ()
   {
      MultiLineToolTip tip = new MultiLineToolTip ();
      tip.setComponent (this);
      return tip;
   }

   public String getToolTipText (MouseEvent e)
   {
      NodeHitRegion hr = getHit (e.getPoint ());

      if (hr == null)
         return null;

      if (hr.node.isType (NetworkNode.TYPE_UNKOWN))
         return TooltipString.createNoResponses ();

      return TooltipString.create (hr.node.getTraceRouteNode ());
   }

   private NodeHitRegion getHit (Point pt)
   {
      synchronized (m_lock)
      {
         for (Enumeration en = m_hits.elements (); en.hasMoreElements ();)
         {
            NodeHitRegion hr = (NodeHitRegion) en.nextElement ();

            if (hr.rect.contains (pt))
               return hr;
         }
      }

      return null;
   }

   public void mousePressed (MouseEvent e)
   {
      NodeHitRegion hr = getHit (e.getPoint ());

      if (hr == null)
      {
         m_ptClick = e.getPoint ();

         if (!Boot.isFeatureAvailable (2))
            Boot.requestFeatureUpgrade (2);
      }
      else if (hr.node.getTraceRouteNode () != null &&
               !hr.node.isType (NetworkNode.TYPE_FIREWALL | NetworkNode.TYPE_UNKOWN))
         TestViewPopup.show (m_view, m_view.getTest (),
                             hr.node.getTraceRouteNode (), this, e.getPoint ());
   }

   public void mouseReleased (MouseEvent e)
   {
      m_ptClick = null;
   }

   public void mouseDragged (MouseEvent e)
   {
      if (m_ptClick != null &&
          (Math.abs (e.getPoint ().x - m_ptClick.x) > DRAG_DIM ||
           Math.abs (e.getPoint ().y - m_ptClick.y) > DRAG_DIM))
      {
         m_ptTrans.translate (e.getPoint ().x - m_ptClick.x,
                              e.getPoint ().y - m_ptClick.y);
         m_ptClick = e.getPoint ();
         repaint ();
      }
   }

   public void mouseClicked (MouseEvent e)
   {
      // double click on the background: back to the start
      if (e.getClickCount () == 2 && getHit (e.getPoint ()) == null)
      {
         m_ptTrans.setLocation (0, 0);
         repaint ();
      }
   }

   public void mouseEntered (MouseEvent e)
   {
   }

   public void mouseExited (MouseEvent e)
   {
      m_ptClick = null;
   }

   public void mouseMoved (MouseEvent e)
   {
   }
}
