package torberel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A node of the OmniPath / NetVu drawing: a router of one or more
 * routes, a '* * *' section, a firewall, or the join of the links
 * between two hops that have more than one node.
 */
public class NetworkNode
{
   // type flags, combined with addType
   public final static int TYPE_UNKOWN           = 1;  // no responses
   public final static int TYPE_JOIN             = 2;
   public final static int TYPE_FIREWALL         = 4;
   public final static int TYPE_DESTINATION      = 8;
   public final static int TYPE_IP_V6            = 16;
   public final static int TYPE_SHOW_TTL         = 32; // hop number always shown
   public final static int TYPE_SHOW_TTL_TOOLTIP = 64; // hop number shown under the mouse

   private final static Color COLOR_HIGHLIGHT = Color.blue;

   String m_ip = null;
   private TraceRouteNode m_trn = null;
   private int m_nType = 0;
   private int m_nOrder = 0;
   private int m_nIPOffset = 1;
   private int m_nMouseState = 0;
   private boolean m_bHighlight = false;
   private String m_sSource = null;
   private Point m_ptPosition = null; // column, row; set by the layout
   private Point m_ptDraw = new Point ();
   private Vector m_vSources = new Vector (); // IPs linked into a join
   private Vector m_vDests = new Vector ();   // IPs linked out of a join

   public NetworkNode ()
   {
   }

   NetworkNode (TraceRouteNode trn)
   {
      m_trn = trn;
      m_ip  = trn.getIP ();

      if (TraceRouteHop.FIREWALL.equals (m_ip))
         addType (TYPE_FIREWALL);
      else if (m_ip == null || "?".equals (m_ip))
         addType (TYPE_UNKOWN);
      else if (trn.isDestination ())
         addType (TYPE_DESTINATION);

      if (IP.isV6 (m_ip))
         addType (TYPE_IP_V6);
   }

   public boolean isType (int nType)
   {
      return (m_nType & nType) != 0;
   }

   public void addType (int nType)
   {
      m_nType |= nType;
   }

   public void setType (int nType)
   {
      m_nType = nType;
   }

   public TraceRouteNode getTraceRouteNode ()
   {
      return m_trn;
   }

   public String getIP ()
   {
      return m_ip;
   }

   /** The text shown for the first node of a route instead of its address. */
   public void setSource (String sSource)
   {
      m_sSource = sSource;
   }

   public void addSource (String sIP)
   {
      m_vSources.addElement (sIP);
   }

   public void addDest (String sIP)
   {
      m_vDests.addElement (sIP);
   }

   /** Whether this join links the same addresses as nn, so both are one join. */
   boolean joinsSame (NetworkNode nn)
   {
      if (!isType (TYPE_JOIN) || !nn.isType (TYPE_JOIN) ||
          m_vSources.contains (null) || m_vDests.contains (null))
         return false;

      return m_vSources.containsAll (nn.m_vSources) &&
             nn.m_vSources.containsAll (m_vSources) &&
             m_vDests.containsAll (nn.m_vDests) &&
             nn.m_vDests.containsAll (m_vDests);
   }

   /** Order of the node among the nodes of its hop. */
   public void setOrder (int nOrder)
   {
      m_nOrder = nOrder;
   }

   /** Lines between the node and its address text: >0 below, <0 above. */
   public void setIPOffset (int nOffset)
   {
      m_nIPOffset = nOffset;
   }

   public Point getPosition ()
   {
      return m_ptPosition;
   }

   void setPosition (Point pt)
   {
      m_ptPosition = pt;
   }

   public Point getDrawPoint ()
   {
      return new Point (m_ptDraw);
   }

   public void setDrawPoint (int n, boolean bX)
   {
      if (bX)
         m_ptDraw.x = n;
      else
         m_ptDraw.y = n;
   }

   public boolean getHighlight ()
   {
      return m_bHighlight;
   }

   public void setHighlight (boolean bHighlight)
   {
      m_bHighlight = bHighlight;
   }

   /** 1 while the mouse is over the node, else 0. */
   public int getMouseState ()
   {
      return m_nMouseState;
   }

   public void handleHitRegion (int nMouseState, NodeHitRegion hr)
   {
      if (hr.node == this)
         m_nMouseState = nMouseState;
   }

   /**
    * Draws the node centred on x,y of g (which is translated by ptTrans)
    * and adds its NodeHitRegion, in panel coordinates, to vHits. Nodes
    * outside the w x h panel are skipped. bNormal draws it full size,
    * else smaller.
    */
   public void draw (Graphics g, int x, int y, int w, int h, boolean bNormal,
                     Vector vHits, Point ptTrans)
   {
      int nMargin = 100;

      if (x + ptTrans.x < -nMargin || x + ptTrans.x > w + nMargin ||
          y + ptTrans.y < -nMargin || y + ptTrans.y > h + nMargin)
         return;

      if (isType (TYPE_JOIN))
      {
         g.setColor (m_bHighlight ? COLOR_HIGHLIGHT : Color.black);
         g.fillOval (x - 2, y - 2, 4, 4);
         return;
      }

      int d = bNormal ? 6 : 4;
      if (m_nMouseState == 1)
         d += 2;

      if (isType (TYPE_FIREWALL))
      {
         g.setColor (HopRating.CPOOR_VIBRANT);
         g.fillRect (x - d, y - d, d * 2, d * 2);
         g.setColor (Color.black);
         g.drawRect (x - d, y - d, d * 2, d * 2);
         g.drawLine (x - d, y, x + d, y);
         g.drawLine (x, y - d, x, y);
      }
      else if (isType (TYPE_UNKOWN))
      {
         g.setColor (Color.lightGray);
         g.fillOval (x - d, y - d, d * 2, d * 2);
         g.setColor (Color.gray);
         g.drawOval (x - d, y - d, d * 2, d * 2);
      }
      else
      {
         g.setColor (Color.black);
         g.fillOval (x - d, y - d, d * 2, d * 2);
         g.setColor (m_trn == null ? Color.white : HopRating.getMsColourFor (m_trn));
         g.fillOval (x - d + 2, y - d + 2, (d - 2) * 2, (d - 2) * 2);
         if (isType (TYPE_DESTINATION))
            g.drawOval (x - d - 2, y - d - 2, (d + 2) * 2, (d + 2) * 2);
      }

      if (m_bHighlight || m_nMouseState == 1)
      {
         g.setColor (COLOR_HIGHLIGHT);
         g.drawOval (x - d - 3, y - d - 3, (d + 3) * 2, (d + 3) * 2);
      }

      g.setFont (new Font ("Dialog", Font.PLAIN, bNormal ? 11 : 9));
      FontMetrics fm = g.getFontMetrics ();
      g.setColor (Color.black);

      String sLabel = m_sSource != null ? m_sSource : m_ip;
      if (sLabel != null && !isType (TYPE_FIREWALL | TYPE_UNKOWN))
      {
         int nTop = m_nIPOffset >= 0 ?
            y + d + (m_nIPOffset - 1) * fm.getHeight () + fm.getAscent () :
            y - d - (-m_nIPOffset - 1) * fm.getHeight () - fm.getDescent ();

         g.drawString (sLabel, x - fm.stringWidth (sLabel) / 2, nTop);
      }

      if (m_trn != null && m_trn.getTTL () > 0 && m_trn.getTTL () <= 64 &&
          (isType (TYPE_SHOW_TTL) ||
           (isType (TYPE_SHOW_TTL_TOOLTIP) && m_nMouseState == 1)))
         g.drawString (String.valueOf (m_trn.getTTL ()), x + d + 2, y - d);

      vHits.addElement (new NodeHitRegion (
         new Rectangle (x + ptTrans.x - d, y + ptTrans.y - d, d * 2, d * 2), this));
   }
}
