/*
 * Draws the hops of all registered trace routes as one merged graph of network nodes, and lets the
 * user pan it, hover nodes for tooltips and click them for a popup. Routes enter through the
 * static addRoute, which marks the shared layout dirty and starts one background thread. At most
 * once per half second, that thread rebuilds a fresh static layout manager from every route, gives
 * each node pixel columns and rows, keeps it as the last layout and posts an "update" action to
 * every registered listener. Panels built with the public constructor register themselves as such
 * listeners and handle each event on a new thread through a closure. Painting reads the instance
 * layout m_nnlm under m_lock and records hit regions, which the mouse handlers then test against.
 */
package torberel;

import com.pelvetro.awt.RectHitRegion;
import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * The Runnable and Test$TestAction roles are used through the shared instance g_this: it runs the
 * update thread and receives route callbacks.
 */
public class MultiRouteNetworkNodePanel extends JPanel
                                 implements ActionListener, Runnable, MouseListener, MouseMotionListener, Test$TestAction
{
   /**
    * Minimum gap in milliseconds between two rebuilds, so a burst of route changes yields one
    * rebuild per interval rather than one per change.
    */
   private final static long UPDATE_INTERVAL = 500;
   /**
    * The pointer must move strictly more than this many pixels on either axis before a press on
    * empty space starts panning.
    */
   private final static int DRAG_DIM = 2;
   /**
    * Shared instance from the private constructor, with no mouse handlers, tooltip or listener
    * registration; it is the update thread's Runnable and the test action attached to every route.
    */
   private static MultiRouteNetworkNodePanel g_this = new MultiRouteNetworkNodePanel ("");

   /**
    * Layout under construction; reDoLayout replaces it with a new manager on every rebuild, and
    * g_nnlmLast receives it only after building and positioning finish.
    */
   private static NetworkNodeLayoutManager g_nnlm = new NetworkNodeLayoutManager ();
   /**
    * Last finished layout, null until the first rebuild; it is the source of every "update" event.
    */
   private static NetworkNodeLayoutManager g_nnlmLast = null;
   private static Vector g_routes  = new Vector (); // TraceRoute's
   private static Vector g_listeners = new Vector (); // ActionListeners
   private static Thread g_thUpdate = null;
   /**
    * Set by addRoute and cleared by the update thread just before it rebuilds, so a change that
    * arrives during a rebuild causes another one.
    */
   private static boolean g_bNodeUpdate    = false;
   private static boolean g_bRunning       = true;
   private static long    g_lLastUpdate    = 0;

   /**
    * Hit regions from the last paint, cleared at the start of each paint, so hit testing always
    * matches what was last drawn.
    */
   private Vector m_hits = new Vector (); // HitRegion's
   private Vector m_highlightTraceIDs = new Vector ();

   /**
    * Layout this panel paints and hit-tests, separate from the static one built by the update
    * thread.
    */
   NetworkNodeLayoutManager m_nnlm = new NetworkNodeLayoutManager ();
   /**
    * Anchor of a pan drag; null while no press on empty space is active.
    */
   private Point m_ptClick = null;
   /**
    * Pan offset applied through Graphics.translate before lines and nodes are drawn; a double
    * click on empty space resets it.
    */
   private Point m_ptTrans = new Point ();
   Object m_lock = new Object ();
   private int m_scale = 1;
   boolean m_bPaintInitHelp = false;
   boolean m_bPaintInit = true;

   private MultiRouteNetworkNodePanel (String sTest)
   {
   }

   public MultiRouteNetworkNodePanel ()
   {
      // A non-null tooltip text registers the panel with Swing's tooltip manager, which then calls
      // getToolTipText for each pointer position.
      setToolTipText ("");

      addMouseListener (this);
      addMouseMotionListener (this);
      // If a layout already exists, addListener calls actionPerformed right away with it.
      addListener (this);
   }

   private static void resetLayout ()
   {
      g_nnlm = new NetworkNodeLayoutManager ();
   }

   public void testAction (String sAction, TestRunner tr)
   {
      // Re-adding a known route only sets the dirty flag, so every action reported by a route
      // leads to a rebuild; tr must be a TraceRoute.
      addRoute ((TraceRoute) tr);
   }

   public void actionPerformed (ActionEvent ae)
   {
      MultiRouteNetworkNodePanelClosure at = new MultiRouteNetworkNodePanelClosure (this, ae);

      // Each update event is handled on its own new thread, so the caller returns at once.
      new Thread (
         at, "VR-MMNP-actionPerformed-" + hashCode ()
      ).start ();
   }

   /**
    * A listener added after the first rebuild gets the last layout synchronously on the caller's
    * thread; one added earlier waits for the next rebuild.
    */
   public static void addListener (ActionListener l)
   {
      g_listeners.add (l);

      if (g_nnlmLast != null)
      {
         ActionEvent ae = new ActionEvent (
            g_nnlmLast,
            ActionEvent.ACTION_PERFORMED,
            "update");

         l.actionPerformed (ae);
      }
   }

   public static void notifyListeners ()
   {
      ActionEvent ae =
         new ActionEvent (
            g_nnlmLast, ActionEvent.ACTION_PERFORMED, "update");

      UiUtil.postAction (g_listeners, ae);
   }

   public static void addRoute (TraceRoute tr)
   {
      // A route already in the list is not added again, so the test action is attached once per
      // route.
      if (!g_routes.contains (tr))
      {
         g_routes.addElement (tr);
         tr.addTestAction (g_this);
      }

      g_bNodeUpdate = true;

      // The update thread is started by the first call only and then runs for as long as
      // g_bRunning stays true.
      if (g_thUpdate == null)
      {
         g_thUpdate = new Thread (
            g_this, "VR-MRNNP-" + g_this.hashCode ());
         g_thUpdate.start ();
      }
   }

   public void removeRoute (TraceRoute tr)
   {
   }

   public void updateEdition ()
   {
      repaint ();
   }

   public void paintComponent (Graphics g)
   {
      super.paintComponent (g);
      synchronized (m_lock)
      {
         // Hit regions are rebuilt from scratch on every paint.
         m_hits.removeAllElements ();

         paintBackground (g);

         // Without feature 2, only the background and the upgrade message are drawn, and the
         // message's region is the only hit region.
         if (!Boot.isFeatureAvailable (2))
         {
            paintUpgradeText (g);
            return;
         }

         // The intro and help texts are drawn before the translate, so panning never moves them.
         paintInit (g);
         paintInitHelp (g);
         g.translate (m_ptTrans.x, m_ptTrans.y);
         // Highlights are reset here, before paintLines reads them.
         validateHighlight ();
         paintLines (g);
         // Nodes are drawn after lines so they cover the line ends.
         paintNodes (g);
      }
   }

   private void paintBackground (Graphics g)
   {
      if (g == null)
         return;

      Dimension dim = getSize ();
      if (dim == null)
         return;

      Color c1 = new Color (247, 247, 247);
      Color c2 = new Color (226, 234, 243);

      // Fills the whole panel top to bottom, from near-white to pale blue.
      MiscUtil.fillVerticalGradient (
         g, 0, 0, dim.width, dim.height, c1, c2);
   }

   private void paintUpgradeText (Graphics g)
   {
      int w = getSize ().width;
      int h = getSize ().height;

      Color c2 = (new Color (226, 234, 243)).darker ();
      g.setColor (c2);
      Font f = new Font ("Helvetica", Font.BOLD, 13);
      g.setFont (f);

      String sText = ResourceStrings.getString (
         Boot.isLicensed () ? "netnodepanel#7" : "netnodepanel#8");
      int nWidth  = g.getFontMetrics ().stringWidth (sText);
      int nHeight = g.getFontMetrics ().getHeight ();
      // Centers the text horizontally; a text wider than the panel is pinned to the left edge
      // instead of starting off-screen.
      int nLeft = (w - nWidth) / 2;
      // Places the baseline near the vertical middle: for h=100, line height 16 and ascent 12,
      // nTop is (100+16-12)/2 = 52.
      int nTop  = (h + nHeight - g.getFontMetrics ().getAscent ()) / 2;

      if (nLeft < 0) nLeft = 0;

      g.drawString (
         sText,
         nLeft,
         nTop);

      // getHit and getNodeHit cast every region to NodeHitRegion inside a try, so a region that
      // fails that cast is skipped by them.
      m_hits.addElement (new RectHitRegion ("UPGR", null,
         nLeft,
         nTop - nHeight,
         nLeft + nWidth,
         nTop + nHeight));
   }

   private void paintInitHelp (Graphics g)
   {
      if (!m_bPaintInitHelp)
         return;

      int h = getSize ().height;

      Color c2 = (new Color (226, 234, 243)).darker ();
      g.setColor (c2);
      Font f = new Font ("Helvetica", Font.BOLD, 13);
      g.setFont (f);

      // Drawn with its baseline 3 pixels above the bottom edge, at the left.
      g.drawString (
         ResourceStrings.getString ("netnodepanel#4"),
         3,
         h-3);
   }

   private void paintInit (Graphics g)
   {
      if (!m_bPaintInit)
         return;

      int w = getSize ().width;
      int h = getSize ().height;

      Color c2 = (new Color (226, 234, 243)).darker ();
      g.setColor (c2);
      Font f = new Font ("Helvetica", Font.BOLD, 13);
      g.setFont (f);

      drawString (g, ResourceStrings.getString ("netnodepanel#5"), w, h);
   }

   /**
    * Centers each newline-separated line horizontally; nLeft is the running vertical offset,
    * growing by one line height per line. With nTop = (nHeight - lines*lineHeight)/2, each
    * baseline is nLeft + (nHeight - nTop)/2: for a height of 200 and two 16-pixel lines, nTop is
    * 84 and the baselines fall at 58 and 74.
    */
   private void drawString (Graphics g, String sText, int w, int nHeight)
   {
      int nLeft = 0;
      int nHeightLine = g.getFontMetrics ().getHeight ();
      StringTokenizer st = new StringTokenizer (sText, "\n");

      int nTop = (nHeight - st.countTokens () * nHeightLine) / 2;

      for (;st.hasMoreTokens ();)
      {
         String sLine = st.nextToken ();
         int nWidth = g.getFontMetrics ().stringWidth (sLine);

         g.drawString (
            sLine,
            (w - nWidth) / 2,
            nLeft + (nHeight - nTop) / 2);

         nLeft += nHeightLine;
      }
   }

   private void paintLines (Graphics g)
   {
      Vector vCouplets = m_nnlm.getNodeCouplets ();

      if (vCouplets == null)
         return;

      Enumeration en = vCouplets.elements ();
      g.setColor (Color.black);

      while (en.hasMoreElements ())
      {
         NetworkNodeCouplet nnc = (NetworkNodeCouplet)en.nextElement ();

         // An exception in one couplet is swallowed so the rest still draw.
         try
         {
                  NetworkNode nnLeftmost  = nnc.getLeftmostNode ();
                  NetworkNode nnRightmost = nnc.getRightmostNode ();

                  // A line is highlighted only when both of its end nodes are.
                  boolean bHighlightLine =
                     nnLeftmost.getHighlight () &&
                     nnRightmost.getHighlight ();

            // Without layout positions there is no row data, so the draw points are joined
            // directly; paintLine draws nothing if either point is null.
            if (nnLeftmost.getPosition () == null ||
                nnRightmost.getPosition () == null)
            {
               paintLine (g, nnLeftmost.getDrawPoint (),
                             nnRightmost.getDrawPoint (),
                             bHighlightLine);
            }
            else
            {
               Point ptLeft  = nnLeftmost.getDrawPoint ();
               Point ptRight = nnRightmost.getDrawPoint ();
               // nOffset is the left node's row as recorded in the couplet minus its row in the
               // layout. The route bends halfway across, 40 pixels per row of offset from the left
               // node's y: for ptLeft (100,50), ptRight (200,50) and nOffset 1, the bend is
               // (150,90), giving two segments.
               int   nOffset = nnc.getNodePosition (nnLeftmost).y -
                               nnLeftmost.getPosition ().y;
               int   nSpan = ptRight.x - ptLeft.x;
               int   nHeight = 40;

               paintLine (g, ptLeft,
                             new Point (
                               ptLeft.x + nSpan / 2, ptLeft.y + nOffset * nHeight),
                             bHighlightLine);

               paintLine (g, new Point (
                               ptLeft.x + nSpan / 2, ptLeft.y + nOffset * nHeight),
                             ptRight,
                             bHighlightLine);
            }
         }
         catch (Exception e) {}
      }
   }

   /**
    * Draws a straight line when both ends share y, and otherwise an elbow of straight segments
    * joined by a quarter circle of radius q. Highlighting adds blue lines one pixel to each side,
    * and the color stays blue for the main line, so a highlighted connector is three blue pixels
    * wide while a plain one is a single black pixel.
    */
   private void paintLine (Graphics g, Point p1, Point p2, boolean bHighlight)
   {
      int nSep = 2;
      int q = 15;

      g.setColor (Color.black);

      if (p1 == null || p2 == null)
         return;

      if (p1.y == p2.y)
      {
         int x1 = toPixels (p1.x);
         int y1 = toPixels (p1.y);
         int x2 = toPixels (p2.x);
         int y2 = toPixels (p2.y);

         if (bHighlight)
         {
            g.setColor (Color.blue);
            g.drawLine (x1, y1 - 1, x2, y2 - 1);
            g.drawLine (x1, y1 + 1, x2, y2 + 1);
         }

         g.drawLine (x1, y1, x2, y2);
      }
      else if (p1.y < p2.y)
      {
         if (bHighlight)
         {
            g.setColor (Color.blue);

            g.drawLine (p1.x, p1.y + 1, p1.x + nSep, p1.y + 1);
            g.drawLine (p1.x, p1.y, p1.x + nSep, p1.y);
            g.drawLine (p1.x, p1.y - 1, p1.x + nSep, p1.y - 1);

            g.drawLine (nSep + toPixels (p1.x) - 1, toPixels (p1.y), nSep + toPixels (p1.x) - 1, toPixels (p2.y) - q);
            g.drawArc  (nSep + toPixels (p1.x) - 1, toPixels (p2.y) - 2*q, 2*q, 2*q, 180, 90);
            g.drawArc  (nSep + toPixels (p1.x) - 1, toPixels (p2.y) - 2*q + 1, 2*q, 2*q, 180, 120);
            g.drawLine (nSep + toPixels (p1.x) + q, toPixels (p2.y) - 1,  nSep + toPixels (p2.x), toPixels (p2.y) - 1);

            g.drawLine (nSep + toPixels (p1.x) + 1, toPixels (p1.y), nSep + toPixels (p1.x) + 1, toPixels (p2.y) - q);
            g.drawArc  (nSep + toPixels (p1.x) + 1, toPixels (p2.y) - 2*q, 2*q, 2*q, 180, 90);
            g.drawLine (nSep + toPixels (p1.x) + q, toPixels (p2.y) + 1,  nSep + toPixels (p2.x), toPixels (p2.y) + 1);
         }

         // Downward case: an nSep-pixel stub right from p1, a vertical at p1.x+nSep down to q
         // above p2.y, a 180° to 270° arc turning it sideways, and a horizontal from q past the
         // vertical to p2.x+nSep. For p1 (100,50) and p2 (200,90): vertical x=102 from 50 to 75,
         // arc box at (102,60) of size 30, horizontal from 117 to 202 at y=90.
         g.drawLine (p1.x, p1.y, p1.x + nSep, p1.y);
         g.drawLine (nSep + toPixels (p1.x), toPixels (p1.y), nSep + toPixels (p1.x), toPixels (p2.y) - q);
         g.drawArc  (nSep + toPixels (p1.x), toPixels (p2.y) - 2*q, 2*q, 2*q, 180, 90);

         g.drawLine (nSep + toPixels (p1.x) + q, toPixels (p2.y),  nSep + toPixels (p2.x), toPixels (p2.y));
      }
      else
      {
         if (bHighlight)
         {
            g.setColor (Color.blue);

            g.drawLine (p2.x - nSep, p2.y + 1, p2.x, p2.y + 1);
            g.drawLine (p2.x - nSep, p2.y, p2.x, p2.y);
            g.drawLine (p2.x - nSep, p2.y - 1, p2.x, p2.y - 1);

            g.drawLine (-nSep + toPixels (p1.x), toPixels (p1.y) - 1, -nSep + toPixels (p2.x) - q, toPixels (p1.y) - 1);
            g.drawArc  (-nSep + toPixels (p2.x) - 2*q, toPixels (p1.y) - 2*q - 1, 2*q, 2*q, -90, 90);
            g.drawLine (-nSep + toPixels (p2.x) - 1, toPixels (p1.y) - q, -nSep + toPixels (p2.x) - 1, toPixels (p2.y));

            g.drawLine (-nSep + toPixels (p1.x), toPixels (p1.y) + 1, -nSep + toPixels (p2.x) - q, toPixels (p1.y) + 1);
            g.drawArc  (-nSep + toPixels (p2.x) - 2*q, toPixels (p1.y) - 2*q + 1, 2*q, 2*q, -90, 90);

            g.drawArc  (-nSep + toPixels (p2.x) - 2*q + 1, toPixels (p1.y) - 2*q + 1, 2*q, 2*q, -90, 120);
            g.drawLine (-nSep + toPixels (p2.x) + 1, toPixels (p1.y) - q, -nSep + toPixels (p2.x) + 1, toPixels (p2.y));
         }

         // Upward case, mirrored: a horizontal along p1.y ending q short of p2.x-nSep, a -90° to
         // 0° arc turning upward, a vertical at p2.x-nSep from q above p1.y to p2.y, and this stub
         // into p2.
         g.drawLine (p2.x - nSep, p2.y, p2.x, p2.y);
         g.drawLine (-nSep + toPixels (p1.x), toPixels (p1.y), -nSep + toPixels (p2.x) - q, toPixels (p1.y));
         g.drawArc  (-nSep + toPixels (p2.x) - 2*q, toPixels (p1.y) - 2*q, 2*q, 2*q, -90, 90);

         g.drawLine (-nSep + toPixels (p2.x), toPixels (p1.y) - q, -nSep + toPixels (p2.x), toPixels (p2.y));
      }
   }

   /**
    * Identity mapping: every layout coordinate is used as a pixel coordinate unchanged.
    */
   private int toPixels (int units)
   {
      return units;
   }

   private void paintNodes (Graphics g)
   {
      int w = getSize ().width;
      int h = getSize ().height;

      Vector vNodes = m_nnlm.getNodes ();

      if (vNodes == null)
         return;

      boolean bNormal = true;

      // A zero scale draws ordinary nodes in their non-normal form; destination nodes and the
      // hovered node are always drawn normal.
      if (m_scale == 0)
         bNormal = false;

      NetworkNode nnOver = null;

      for (Enumeration en = vNodes.elements (); en.hasMoreElements ();)
      {
         NetworkNode nn = (NetworkNode)en.nextElement ();

         // the node under the mouse is drawn last, on top
         if (nn.getMouseState () == 1)
            nnOver = nn;
         else
            nn.draw (g, nn.getDrawPoint ().x,
                        nn.getDrawPoint ().y, w, h,
                        nn.isType (NetworkNode.TYPE_DESTINATION) ?
                           true : bNormal,
                        m_hits,
                        m_ptTrans);
      }

      if (nnOver != null)
         nnOver.draw (g, nnOver.getDrawPoint ().x,
                         nnOver.getDrawPoint ().y, w, h,
                         true,
                         m_hits,
                         m_ptTrans);
   }

   // layout algorithm methods ////////////////////////////////////////
   private static void reDoAll ()
   {
      // Both steps work on the static g_nnlm, never on a panel's m_nnlm.
      reDoLayout ();
      reDoPaintLayout ();
   }

   private static void reDoLayout ()
   {
      // Starting from an empty manager means the layout reflects only the routes' current hop
      // data.
      resetLayout ();

      for (Enumeration en = g_routes.elements (); en.hasMoreElements ();)
         processRoute (g_nnlm, (TraceRoute)en.nextElement ());

      g_nnlm.arrange (true);
   }

   /**
    * Turns one route's hops into couplets, which are links between nodes of consecutive hops, and
    * hands them to nnlm in one call at the end. x is the parents' column, and each link sets its
    * ends to x and x+1 on the couplet. For hops A, *, *, B: A becomes the parent, the first silent
    * hop adds unknown node U with A–U at 0–1, the second is skipped, then U–B at 1–2.
    */
   static void processRoute (NetworkNodeLayoutManager nnlm, TraceRoute tr)
   {
      Vector vCouplets = new Vector ();
      TraceRouteHop[] hd = tr.getTerminatedHopsData ();
      if (hd == null)
         return;

      NetworkNode[] parentNodes = null;
      int x = 0;
      boolean bNoResponse = false;

      for (int i = 0; i < hd.length; i++)
      {
         TraceRouteHop hop = hd [i];
         if (hop == null)
            continue;

         // check if we have 1 or more '* * *' responses
         // and whether we have a single join node
         if (hop.isFake () || (!hop.hasNoResponses () &&
                               !hop.hasOnlyNullResponses ()))
         {
            // A responding hop ends any run of silent hops, so a later silent hop creates a new
            // unknown node.
            bNoResponse = false;
            TraceRouteNode[] nodes = hop.getNodesArray ();

            if (parentNodes != null)
            {
               NetworkNode[] newNodes = makeNodes (nnlm, nodes);
               // With a single new node, every parent links straight to it, so converging parents
               // need no extra node.
               if (newNodes.length == 1)
               {
                  for (int n = 0; n < parentNodes.length; n++)
                  {
                     NetworkNodeCouplet nnc = new NetworkNodeCouplet (
                        parentNodes [n],
                        newNodes [0]);

                     nnc.setPosition (parentNodes [n], x);
                     nnc.setPosition (newNodes [0], x+1);
                     vCouplets.add (nnc);
                  }

                  x++;
               }
               else
               {
                  // Several new nodes go through a join node that collects parent IPs as sources
                  // and new IPs as destinations, which takes two columns: parent A at x=0 gives
                  // A–J at 0–1, then J–B and J–C at 1–2, leaving x at 2.
                  NetworkNode nnJoin = createJoiningNode ();

                  for (int n = 0; n < parentNodes.length; n++)
                  {
                     // link the parents to the join node
                     NetworkNodeCouplet nnc = new NetworkNodeCouplet (
                        parentNodes [n],
                        nnJoin);

                     nnc.setPosition (parentNodes [n], x);
                     nnc.setPosition (nnJoin, x+1);
                     nnJoin.addSource (parentNodes [n].getIP ());
                     vCouplets.add (nnc);
                  }

                  x++;

                  for (int n = 0; n < newNodes.length; n++)
                  {
                     // link the join node with the next set
                     NetworkNodeCouplet nnc = new NetworkNodeCouplet (
                        nnJoin,
                        newNodes [n]);

                     nnc.setPosition (nnJoin, x);
                     nnc.setPosition (newNodes [n], x+1);
                     nnJoin.addDest (newNodes [n].getIP ());
                     vCouplets.add (nnc);
                  }

                  x++;
               }

               parentNodes = newNodes;
            }
            else
               parentNodes = makeNodes (nnlm, nodes);
         }
         else if (!bNoResponse)
         {
            // A run of silent hops collapses into one unknown node, because bNoResponse skips the
            // rest of the run. If the route starts silent, that node becomes the first parent with
            // no link and x stays put.
            bNoResponse = true;
            NetworkNode nu = createFakeNode ();

            if (parentNodes != null)
            {
               for (int n = 0; n < parentNodes.length; n++)
               {
                  NetworkNodeCouplet nnc = new NetworkNodeCouplet (
                     parentNodes [n],
                     nu);

                  nnc.setPosition (parentNodes [n], x);
                  nnc.setPosition (nu, x+1);
                  vCouplets.add (nnc);
               }

               x++;
            }

            parentNodes = new NetworkNode [] {nu};
         }
      }

      nnlm.addNodeCouplets (vCouplets);
   }

   private static NetworkNode createFakeNode ()
   {
      NetworkNode nn = new NetworkNode ();
      nn.setType (NetworkNode.TYPE_UNKOWN);
      return nn;
   }

   private static NetworkNode createJoiningNode ()
   {
      NetworkNode nn = new NetworkNode ();
      nn.setType (NetworkNode.TYPE_JOIN);
      return nn;
   }

   private static NetworkNode[] makeNodes (NetworkNodeLayoutManager nnlm, TraceRouteNode[] nodes)
   {
      NetworkNode d[] = new NetworkNode [nodes.length];
      int x = 0;

      for (int i = 0; i < nodes.length; i++)
      {
         // TTL 0 marks the route's source node, which is labeled with a localized string when
         // local and with its IP otherwise; order is the node's index within the hop.
         boolean bMakeSource = (nodes [i].getTTL () == 0);
         boolean bDestination = nodes [i].isDestination ();

         d [i] = makeNode (nnlm, nodes [i]);
         d [i].setOrder (x++);

         if (bMakeSource)
         {
            d [i].setSource (nodes [i].isLocalSource () ?
                             ResourceStrings.getString ("AppPanel#3") :
                             nodes [i].getIP ());
         }

         if (bDestination)
            d [i].addType (NetworkNode.TYPE_DESTINATION);
      }

      return d;
   }

   private static NetworkNode makeNode (NetworkNodeLayoutManager nnlm, TraceRouteNode n)
   {
      NetworkNode nn = nnlm.createNode (n, false);
      if (nn == null)
      {
         System.out.println ("NNP-n=null-3");
         System.out.println ("hs.displayIP=" + n.getIP ());
      }
      // The destination check below sees only a type that createNode set, because makeNodes adds
      // its own destination type after this returns.
      nn.addType (NetworkNode.TYPE_SHOW_TTL_TOOLTIP);
      if (nn.isType (NetworkNode.TYPE_DESTINATION))
         nn.addType (NetworkNode.TYPE_SHOW_TTL);
      return nn;
   }

   private static void reDoPaintLayout ()
   {
      reDoXLayout ();
      reDoYLayout ();
   }

   private static void reDoXLayout ()
   {
      reDoXLayoutMedium ();
   }

   private static void reDoXLayoutMedium ()
   {
      Vector vNodes = g_nnlm.getNodes ();

      if (vNodes == null)
         return;

      Enumeration en = vNodes.elements ();
      int nBlock = 50;
      int nLeft = nBlock;
      int max = 0;

      while (en.hasMoreElements ())
      {
         NetworkNode nn = (NetworkNode)en.nextElement ();
         // Columns are 50 pixels apart, starting at 50: column 3 lands at 200. A node without a
         // position throws here; run catches it and does not publish the layout.
         int x = nLeft + nn.getPosition ().x * nBlock;
         nn.setDrawPoint (x, true);
         if (x > max)
            max = x;
      }
   }

   private static void reDoYLayout ()
   {
      reDoYLayoutMedium ();
   }

   public JToolTip createToolTip ()
   {
      // Replaces Swing's standard tooltip with a MultiLineToolTip bound to this panel.
      MultiLineToolTip tip = new MultiLineToolTip ();
      tip.setComponent (this);
      return tip;
   }

   public String getToolTipText (MouseEvent event)
   {
      NodeHitRegion hr = getHit (event);

      if (hr == null)
         return null;

      // Unknown nodes from silent hops show the no-responses text; a null return from empty space
      // shows no tooltip.
      if (hr.node.isType (NetworkNode.TYPE_UNKOWN))
         return TooltipString.createNoResponses ();

      return TooltipString.create (
         hr.node.getTraceRouteNode ());
   }

   private NodeHitRegion getHit (MouseEvent event)
   {
      // Returns the earliest recorded region that contains the point; elements that fail the
      // NodeHitRegion cast are skipped.
      for (Enumeration en = m_hits.elements (); en.hasMoreElements ();)
         try
         {
            NodeHitRegion hr = (NodeHitRegion) en.nextElement ();

            if (hr.rect.contains (event.getPoint ()))
               return hr;
         } catch (Exception e)
         {
         }

      return null;
   }

   /**
    * Places rows from y=50 downward, 40 pixels apart, or 70 after a row that holds an IPv6 node,
    * and walks each row left to right to set the nodes' IP label offsets.
    */
   private static void reDoYLayoutMedium ()
   {
      Vector vNodes = g_nnlm.getNodes ();

      if (vNodes == null)
         return;

      Enumeration en = vNodes.elements ();
      int nBlock = 40;
      int nBlock2 = 70; // for ipv6
      int nTop  = 50;

      Vector v = null;
      int nLine = 0;

      // for each line, do a second iteration on x axis
      for (;(v = getNodesAt (nLine, false)) != null;nLine++)
      {
         Vector vOrdered = orderNodesLToR (v);

         NetworkNode nnLast = null;
         en = vOrdered.elements ();
         boolean bOffset = false;

         int offsetCount = 0;
         // In IPv6 rows the offsets cycle 1, -1, 2, -2 through the row's nodes.
         int[] type =
         {
            1,
            -1,
            2,
            -2
         };

         boolean bIPV6 = containsIPV6 (vOrdered);

         while (en.hasMoreElements ())
         {
            NetworkNode nn = (NetworkNode)en.nextElement ();
            nn.setDrawPoint (nTop, false);

            if (bIPV6)
            {
               nn.setIPOffset (type [offsetCount % type.length]);
               offsetCount += 1;
            }
            else
            {
               // Otherwise offsets alternate 1 and 2 across adjacent columns, and restart at 1
               // after a gap or beside a join or firewall node: columns 0, 1, 2, 4 get 1, 2, 1, 1.
               if (nnLast == null ||
                  nnLast.isType (NetworkNode.TYPE_JOIN) ||
                  nnLast.isType (NetworkNode.TYPE_FIREWALL))
                  bOffset = false;
               else if (nnLast.getPosition ().x + 1 !=
                           nn.getPosition ().x)
                  bOffset = false;
               else if (nn.isType (NetworkNode.TYPE_JOIN) ||
                        nn.isType (NetworkNode.TYPE_FIREWALL))
                  bOffset = false;
               else
                  bOffset = !bOffset;

               nn.setIPOffset (bOffset ? 2 : 1);
            }

            nnLast = nn;
         }

         // Empty rows that getNodesAt returns because nodes lie below still take vertical space.
         nTop += bIPV6 ? nBlock2 : nBlock;
      }
   }

   public void run ()
   {
      // Only the thread stored in g_thUpdate runs the loop; any other thread calling run returns
      // at once. It polls every 200 ms.
      if (Thread.currentThread () == g_thUpdate)
      {
         while (g_bRunning)
         {
            if (g_bNodeUpdate)
            {
               if ((System.currentTimeMillis () - g_lLastUpdate) >
                    UPDATE_INTERVAL)
               {
                  try
                  {
                     // The flag is cleared before rebuilding; if reDoAll throws, the previous
                     // layout stays published and no retry happens until the next change.
                     g_bNodeUpdate = false;
                     g_lLastUpdate = System.currentTimeMillis ();

                     reDoAll ();

                     g_nnlmLast = g_nnlm;

                     notifyListeners ();
                  }
                  catch (Exception e)
                  {
                     System.out.println ("E MRNNP");
                     e.printStackTrace ();
                  }
               }
            }

            try
            {
               Thread.sleep (200);
            } catch (Exception e) {}
         }
      }
   }

   private void validateHighlight ()
   {
      // Works on a clone because clearHighlight empties m_highlightTraceIDs.
      highlightRoutesThrough ((Vector)m_highlightTraceIDs.clone ());
   }

   private void highlightRoutesThrough (Vector vTraceIDs)
   {
      clearHighlight ();
   }

   private void clearHighlight ()
   {
      Vector vNodes = m_nnlm.getNodes ();

      m_highlightTraceIDs.removeAllElements ();

      if (vNodes == null)
         return;

      for (Enumeration en = vNodes.elements (); en.hasMoreElements ();)
         ((NetworkNode)en.nextElement ()).setHighlight (false);
   }

   /**
    * Sets mouse state 1 on the given region's node and 0 on every other region's node, and returns
    * true if any state changed; null turns all of them off.
    */
   private boolean setMouseOver (NodeHitRegion nodeOver)
   {
      boolean bRepaint = false;

      for (Enumeration en = m_hits.elements (); en.hasMoreElements ();)
      {
         try
         {
            NodeHitRegion nn = (NodeHitRegion)en.nextElement ();

            if (nn == nodeOver)
            { // turn ON
               if (nn.node.getMouseState () != 1)
               {
                  bRepaint = true;
                  nn.node.handleHitRegion (1, nn);
               }
            }
            else // turn OFF
            {
               if (nn.node.getMouseState () != 0)
               {
                  bRepaint = true;
                  nn.node.handleHitRegion(0, nn);
               }
            }
         }
         catch (Exception e) {}
      }

      return bRepaint;
   }

   public void mouseEntered (MouseEvent e)
   {
   }

   public void mouseExited (MouseEvent e)
   {
      // Leaving the panel ends any drag and clears hover on every node.
      m_ptClick = null;

      setMouseOver (null);
   }

   public void mousePressed (MouseEvent e)
   {
      // Any press hides the help line. A press on a node opens the popup for its IP and starts no
      // drag; a press elsewhere records the drag anchor.
      m_bPaintInitHelp = false;

      NodeHitRegion nn = getNodeHit (e, m_hits);

      if (nn != null)
      {
         TestViewPopup.show (
            null,
            null,
            nn.node.m_ip,
            this,
            e.getPoint ());
      }
      else
         m_ptClick = e.getPoint ();
   }

   public void mouseReleased (MouseEvent e)
   {
      m_ptClick = null;
   }

   public void mouseClicked (MouseEvent e)
   {
      // Click handling runs only when requestFeatureUpgrade(11) returns true. While the intro text
      // is shown, a click opens the help page; otherwise a click on empty space clears highlights,
      // and a double click also resets the pan.
      if (Boot.requestFeatureUpgrade (11))
      {
         if (m_bPaintInit)
            Boot.openUrl2 (ResourceStrings.getString ("urlNetVuHelp"));
         else
         {
            NodeHitRegion nn = getNodeHit (e, m_hits);

            if (e.getClickCount () == 1)
            {
               if (nn == null)
               {
                  clearHighlight ();
                  repaint ();
               }
            }
            else if (e.getClickCount () == 2)
            {
               if (nn == null)
               {
                  clearHighlight ();

                  m_ptTrans.setLocation (0, 0);
                  repaint ();
               }
            }
         }
      }
   }

   public void mouseDragged (MouseEvent e)
   {
      // For an anchor at (10,10) and the pointer at (13,10), x exceeds DRAG_DIM, so the offset
      // moves by (3,0) and the anchor becomes (13,10), which makes later steps incremental. Moves
      // of two pixels or less keep the anchor and add up until they cross the threshold.
      if (m_ptClick != null)
         if (Math.abs (e.getPoint ().x - m_ptClick.x) > DRAG_DIM ||
             Math.abs (e.getPoint ().y - m_ptClick.y) > DRAG_DIM)
            {
         m_ptTrans.translate (e.getPoint ().x - m_ptClick.x,
                              e.getPoint ().y - m_ptClick.y);
            m_ptClick = e.getPoint ();

            repaint ();
         }
   }

   public void mouseMoved (MouseEvent e)
   {
   }

   /**
    * Same test as getHit, over the given list of regions.
    */
   private static NodeHitRegion getNodeHit (MouseEvent e, Vector vHits)
   {
      for (Enumeration en = vHits.elements (); en.hasMoreElements ();)
         try
         {
            NodeHitRegion nodeHit = (NodeHitRegion) en.nextElement ();

            if (nodeHit.rect.contains (e.getPoint ()))
               return nodeHit;
         } catch (Exception ee)
         {
         }

      return null;
   }

   private static boolean containsIPV6 (Vector v)
   {
      NetworkNode nn = null;

      for (Enumeration en = v.elements (); en.hasMoreElements ();)
      {
         nn = (NetworkNode)en.nextElement ();
         if (nn.isType (NetworkNode.TYPE_IP_V6))
            return true;
      }

      return false;
   }

   /**
    * Collects the nodes whose row, or column when bXAxis is set, equals nLine, and returns null to
    * end the caller's loop. In row mode that happens only when the row is empty and no node has a
    * greater row; an empty column always returns null. It also returns null when the manager has
    * no node list.
    */
   private static Vector getNodesAt (int nLine, boolean bXAxis)
   {
      Vector v = new Vector ();
      boolean bBelow = false; // a row may hold only links: go on while nodes lie below

      if (g_nnlm.getNodes () == null)
         return null;

      for (Enumeration en = g_nnlm.getNodes ().elements ();
           en.hasMoreElements ();)
      {
         NetworkNode nn = (NetworkNode)en.nextElement ();

         if (bXAxis)
         {
            if (nn.getPosition ().x == nLine)
               v.addElement (nn);
         }
         else
         {
            if (nn.getPosition ().y == nLine)
               v.addElement (nn);
            bBelow |= nn.getPosition ().y > nLine;
         }
      }

      return (v.size () == 0 && !bBelow) ? null : v;
   }

   /**
    * Picks the node with the smallest column strictly greater than nLast, or null when there is
    * none.
    */
   private static NetworkNode getNextRightmost (int nLast, Vector v)
   {
      Enumeration en = v.elements ();
      NetworkNode nnMin = null;
      int         nMin  = Integer.MAX_VALUE;

      while (en.hasMoreElements ())
      {
         NetworkNode nn = (NetworkNode)en.nextElement ();

         if (nn.getPosition ().x > nLast &&
             nn.getPosition ().x < nMin)
         {
            nnMin = nn;
            nMin  = nn.getPosition ().x;
         }
      }

      return nnMin;
   }

   /**
    * Orders nodes by repeated scans, which is quadratic in the row size; since each step needs a
    * strictly greater column, only the first-found node of any column is kept.
    */
   private static Vector orderNodesLToR (Vector v)
   {
      Vector r = new Vector ();
      NetworkNode nn = null;
      int nLast = Integer.MIN_VALUE;

      while ((nn = getNextRightmost (nLast, v)) != null)
      {
         r.addElement (nn);
         nLast = nn.getPosition ().x;
      }

      return r;
   }
}
