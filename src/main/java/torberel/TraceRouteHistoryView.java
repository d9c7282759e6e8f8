/*
 * Shows, as a Swing panel, the earlier trace routes stored in the database that went to the same
 * destination as a given trace route, and keeps the list current. init(TraceRoute) resolves the
 * destination to an IP on a background thread, load() searches the database and fills the table,
 * and a database listener then appends each new matching route through addRow. The data vector
 * maps table rows to database ids, which actionPerformed reads through get() to open a run or
 * compare it with another. While loading, an animated searching pane is shown, and its animation
 * thread runs until updatingPane is cleared. View and ViewDescriptor plug the panel into the
 * test-view framework.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.ProgressPanel;
import com.pelvetro.sun.awt.RowLayoutConstraints;
import com.pelvetro.sun.awt.table.ComponentTablePane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class TraceRouteHistoryView extends JPanel implements ActionListener {
    ComponentTablePane table = new ComponentTablePane();

    TraceRoute parentTraceRoute;
    /**
     * Holds the searching pane while a load is pending; the animation thread in
     * createSearchingLabel loops only while this is non-null, so setting it to null stops that
     * thread.
     */
    JComponent updatingPane;

    /**
     * Integer database ids, one per table row, read by get(row); both load and addRow insert at
     * position 0.
     */
    Vector data = new Vector();

    Font fHeading = new Font("Dialog",Font.BOLD,13); //$NON-NLS-1$
    Color cCols = new Color(255,241,148);
    Color cLine = new Color(173,199,239);

    /**
     * Six column headings; their count sets the column count in initCols and the row width in
     * makeRow.
     */
    String[] cols = {
            ResourceStrings.getString("TraceRouteHistoryView#1"),   //$NON-NLS-1$
            ResourceStrings.getString("TraceRouteHistoryView#2"),   //$NON-NLS-1$
            ResourceStrings.getString("TraceRouteHistoryView#3"),   //$NON-NLS-1$
            ResourceStrings.getString("TraceRouteHistoryView#4"),   //$NON-NLS-1$
            ResourceStrings.getString("TraceRouteHistoryView#5"),   //$NON-NLS-1$
            ResourceStrings.getString("TraceRouteHistoryView#6") }; //$NON-NLS-1$


    public TraceRouteHistoryView() {
        init();
    }

    public void init() {
        setLayout(new GridBagLayout());
        // Without feature 18 the panel only shows a clickable label that asks Boot to upgrade that
        // feature, and init(TraceRoute) later returns early.
        if(Boot.isFeatureAvailable(18)) {

            GraphicsX.gbAdd(this, updatingPane = createSearchingLabel(), 0, 0, "x1y1a5h2"); //$NON-NLS-1$

            JLabel label = new JLabel(ResourceStrings.getString("TraceRouteHistoryView#7")); //$NON-NLS-1$
            label.setFont(new Font("Dialog",Font.PLAIN,10)); //$NON-NLS-1$
            label.setForeground(new Color(112,106,185));
            label.setBackground(Color.white);
            GraphicsX.gbAdd(this, label, 0, 1, "x1a4f1"); //$NON-NLS-1$

            GraphicsX.gbAdd(this, table, 0, 0, "x1y1f3"); //$NON-NLS-1$
            initCols();
            table.addCellMouseListener(this);

        } else {

            final JLabel label = new JLabel(ResourceStrings.getString("TraceRouteHistoryView#8")); //$NON-NLS-1$
            label.setFont(fHeading);
            label.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    label.setCursor(new Cursor(Cursor.HAND_CURSOR));
                }
                public void mousePressed(MouseEvent e) {
                    Boot.requestFeatureUpgrade(18);
                }
            });
            GraphicsX.gbAdd(this, label, 0,0, ""); //$NON-NLS-1$
        }
    }

    /**
     * Builds a label above a continuous progress bar and starts a thread that cycles the label's
     * trailing dots every 300 ms until updatingPane becomes null.
     */
    private JComponent createSearchingLabel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        final JLabel label = new JLabel(ResourceStrings.getString("TraceRouteHistoryView#9")+"..."); //$NON-NLS-1$ //$NON-NLS-2$
        label.setOpaque(false);
        label.setFont(new Font("Dialog",Font.BOLD,13)); //$NON-NLS-1$
        label.setForeground(new Color(112, 106, 185));

        ProgressPanel progress = new ProgressPanel();
        progress.setContinuous(true);
        progress.setPercent(100);

        GraphicsX.gbAdd(panel, label, 0,0, "x1t8b5l10r10"); //$NON-NLS-1$
        GraphicsX.gbAdd(panel, progress, 0,0, "x1y1f3t3b3r3l3"); //$NON-NLS-1$

        // Length of the text with all three dots; if the base text has n characters this is n+3,
        // and the checks below compare against n+3, n+2 and n+1.
        final int length = (ResourceStrings.getString("TraceRouteHistoryView#9")+"...").length(); //$NON-NLS-1$ //$NON-NLS-2$

        Runnable r = new Runnable() {
            public void run() {
                while(updatingPane != null) {
                    String txt = label.getText();
                    String s;
                    // Cycles the dot count 3 to 0, 2 to 3, 1 to 2 and 0 to 1, so the label shows
                    // 0, 1, 2, 3 dots and then starts again.
                    if(txt.length() == length) s = ResourceStrings.getString("TraceRouteHistoryView#9"); //$NON-NLS-1$
                    else if(txt.length() == length -1) s = ResourceStrings.getString("TraceRouteHistoryView#9")+"..."; //$NON-NLS-1$ //$NON-NLS-2$
                    else if(txt.length() == length -2) s = ResourceStrings.getString("TraceRouteHistoryView#9")+".."; //$NON-NLS-1$ //$NON-NLS-2$
                    else s = ResourceStrings.getString("TraceRouteHistoryView#9")+"."; //$NON-NLS-1$ //$NON-NLS-2$

                    final String ftxt = s;
                    // The loop runs off the event thread, so the label change is queued onto it.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            label.setText(ftxt);
                        }
                    });

                    // An interrupted sleep is ignored; only clearing updatingPane ends the loop.
                    try{
                        Thread.sleep(300);
                    }catch(Exception ex){
                    }
                }
            }
        };

        Thread t = new Thread(r, "VR-HistorySearch-Anim-"+hashCode());  //$NON-NLS-1$
        t.start();

        return panel;
    }


    private void initCols() {
        Component[] c = new Component[cols.length];
        RowLayoutConstraints[] r = new RowLayoutConstraints[cols.length];
        for(int i=0; i < cols.length; i++) {
            c[i] = makeColumnHeading(cols[i]);
            // The first column holds the date label from makeDate and gets a minimum width of 130
            // while its minimum height stays the same.
            if(i==0 && c[i] instanceof JComponent) ((JComponent)c[i]).setMinimumSize(new Dimension(130, c[i].getMinimumSize().height));
            r[i] = new RowLayoutConstraints(0, 1, false, false);
        }
        table.setColumns(c, r);
    }

    /**
     * The table reports a cell click with the row index as the event id and the MouseEvent as the
     * source; get() turns the row into a database id. A right click opens the popup, a double left
     * click opens the route, and a single left click does nothing.
     */
    public void actionPerformed(ActionEvent e) {
        int id = e.getID();
        MouseEvent me = (MouseEvent)e.getSource();
        final int index = get(id);
        if(index == -1) return;

        if(javax.swing.SwingUtilities.isRightMouseButton(me)) {
            showPopup(index, me);
        } else {
            if(me.getClickCount() > 1) {
                open(index);
            }
        }
    }

    /**
     * The parameter is a database id, not a row. Nothing opens if the database returns no route;
     * otherwise the route is fully loaded before the main panel gets it.
     */
    final void open(int index) {
        TraceRoute route = Boot.getDB().getRoute(index);
        if(route == null) {
            System.out.println("Problem loading TraceRoute, id="+index); //$NON-NLS-1$
            return;
        }
        route.loadFully();
        Boot.mainPanel().addTraceRouteViews(route);
    }

    private void showPopup(final int index, MouseEvent e) {
        JPopupMenu m = new JPopupMenu();
        JMenuItem mi;

        mi = new JMenuItem(ResourceStrings.getString("IDOPEN")); //$NON-NLS-1$
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                open(index);
            }
        });
        m.add(mi);

        mi = new JMenuItem(ResourceStrings.getString("TraceRouteHistoryView#10")); //$NON-NLS-1$
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Compares the clicked route with the route whose id is at position 0 of data.
                TraceRoute[] routes = { Boot.getDB().getRoute(index),  Boot.getDB().getRoute(get(0))};
                if(routes[0] == null || routes[1] == null){
                    System.out.println("Problem loading TraceRoutes"+index); //$NON-NLS-1$
                    return;
                }
                routes[0].loadFully();
                routes[1].loadFully();
                ComparisonTest test = new ComparisonTest(routes);
                Boot.mainPanel().runTest(null, null, test);
            }
        });
        m.add(mi);

        // mi now refers to the compare item. It is disabled when feature 12 is missing or when the
        // clicked id is itself at position 0, which would compare a route with itself; indexOf
        // compares Integer values with equals.
        mi.setEnabled( Boot.isFeatureAvailable(12) && data.indexOf(new Integer(index)) != 0);

        m.show((Component)e.getSource(), e.getPoint().x, e.getPoint().y);
    }

    private JComponent makeColumnHeading(String s) {
        JLabel label = new JLabel(s) {
            public void paintComponent(Graphics g) {
                int w = getSize().width;
                int h = getSize().height;
                g.setColor(Color.white);
                g.fillRect(0,0,w,h);
                // Full heading colour at the 75% stop and the same colour at alpha 100 at both
                // edges; for h = 20 the stops are 0, 15 and 20.
                Color[] cs = { GraphicsX.setColourAlpha(cCols, 100), cCols, GraphicsX.setColourAlpha(cCols, 100) };
                int[] pts = { 0, (int)(h*0.75D), h };
                GraphicsX.gradHorz(g, h+1, w, pts, cs, true);
                g.setColor(cLine);
                g.drawLine(0, h-1, w, h-1);
                // Called last so the text is drawn over the gradient and bottom line.
                super.paintComponent(g);
            }
        };
        label.setFont(fHeading);
        label.setForeground(MultiLineToolTip.cB);
        return label;
    }



   /**
    * Does nothing without feature 18. The URL is taken from the route's test config, and all
    * lookups run on a named background thread.
    */
   public void init(TraceRoute test) {
        if(!Boot.isFeatureAvailable(18)) return;

        parentTraceRoute = test;
        TestConfig config = test.getTestConfig();
        final String url = config.get(TestConfig.URL, (String)null);

        Runnable r = new Runnable() {
            public void run() {
                String ip = url;
                // A host name is replaced by its first resolved IP; if none resolves, the
                // searching pane is hidden and the load is abandoned.
                if(!IP.isIP(ip)) ip = NameToIP.getFirstIP(ip);
                if(ip == null) {
                    // setVisible must run before the field is nulled, since it is called through
                    // that field; nulling it also ends the animation loop.
                    updatingPane.setVisible(false);
                    updatingPane = null;
                    repaint();
                    return;
                }


                load(url, ip);

                //hook into updates
                Boot.getDB().addListener(ip, new ActionListener() {
                   public void actionPerformed(ActionEvent e) {
                      TraceRoute test = (TraceRoute)e.getSource();
                      addRow(test);
                   }
                });
                updatingPane.setVisible(false);
                updatingPane = null;
                repaint();
            }
        };
        Thread t = new Thread(r, "VR-TraceRouteHistoryView-init-"+hashCode());  //$NON-NLS-1$
        t.start();
    }

    final void load(String url, String ip) {
        Database db = Boot.getDB();
        String query = "endip="+ip; //$NON-NLS-1$
        if(!IP.isIP(url)) query = query + " or endname="+url; //$NON-NLS-1$
        SearchResult result = db.search(-1, -1, -1, new Date(0), new Date(), null, null, null, query, true);
        // A null result or null test array leaves the table and data unchanged.
        if(result == null) return;
        TraceRoute[] routes = result.tests;
        if(routes == null) return;

        JComponent[][] rows = new JComponent[routes.length][];
        // Walking backwards while inserting at 0 keeps the ids in routes order: routes A, B, C
        // give [C], then [B, C], then [A, B, C], placed ahead of any ids already held.
        for(int i=routes.length-1; i >= 0; i--) {
            rows[i] = makeRow(routes[i]);
            data.add(0, new Integer(routes[i].getDatabaseId()));
        }
        table.addRows(rows);
    }

    final void addRow(TraceRoute r) {
        table.addRow(makeRow(r));
        data.add(0, new Integer(r.getDatabaseId()));
    }

    /**
     * Out-of-range rows, including any row when data is empty, give -1, which callers treat as no
     * route.
     */
    final int get(int row) {
        if(row < 0 || row >= data.size()) return -1;
        return ((Integer)data.get(row)).intValue();
    }

    /**
     * Cells follow the heading order: start date, hop count, maximum loss, end loss, maximum ms
     * and end ms.
     */
    private JComponent[] makeRow(TraceRoute test) {
        JComponent[] row = new JComponent[cols.length];
        int rem = test.getNumHops();

        int index = 0;
        row[index++] = makeDate(test);
        row[index++] = makeHops(rem);
        row[index++] = makeLoss(test.getMaxLoss());
        row[index++] = makeLoss(test.getEndLoss());
        row[index++] = makeMs(test.getMaxMs());
        row[index++] = makeMs(test.getEndMs());

        return row;
    }

    private JComponent makeHops(int hops) {
        return makeLabelWithAFadeyBackgroundThatLooksTotallyCool(""+hops, Color.white); //$NON-NLS-1$

    }

    private JComponent makeMs(float ms) {
        // A negative time is shown as "-", but its colour still comes from HopRating for that
        // value.
        return makeLabelWithAFadeyBackgroundThatLooksTotallyCool(ms<0 ? "-" : ""+ms, HopRating.getMsColourFor(ms)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private JComponent makeLoss(int loss) {
        return makeLabelWithAFadeyBackgroundThatLooksTotallyCool(""+loss, HopRating.getLossColourFor(loss)); //$NON-NLS-1$
    }

    private JComponent makeDate(TraceRoute test) {
        return makeLabelWithAFadeyBackgroundThatLooksTotallyCool(new Date(test.getStartTime()).toLocaleString(), Color.white);
    }

    /**
     * Paints like a column heading but with the given colour and a gradient height of h.
     */
    private JLabel makeLabelWithAFadeyBackgroundThatLooksTotallyCool(String s, final Color color) {
        JLabel label = new JLabel(s) {
            public void paintComponent(Graphics g) {
                int w = getSize().width;
                int h = getSize().height;
                g.setColor(Color.white);
                g.fillRect(0,0,w,h);
                Color[] cs = { GraphicsX.setColourAlpha(color, 100), color, GraphicsX.setColourAlpha(color, 100) };
                int[] pts = { 0, (int)(h*0.75D), h };
                GraphicsX.gradHorz(g, h, w, pts, cs, true);                
                g.setColor(cLine);
                g.drawLine(0, h-1, w, h-1);
                super.paintComponent(g);
            }
        };
        // Kept non-opaque so JLabel does not paint its own background over the gradient drawn
        // above.
        label.setOpaque(false);
        return label;
    }

    /**
     * Adapts the panel to the test-view framework; each View owns one history panel.
     */
    public static class View extends AbstractTestView {
        private TestRunner test;
        private TraceRouteHistoryView view = new TraceRouteHistoryView();

        public View(RouteTest descriptor) {
            super(descriptor);
        }

        @Override
        public void _setTest(TestRunner test) {
            this.test = test;
            // The runner must be a TraceRoute, or the cast throws ClassCastException.
            view.init((TraceRoute)test);
        }
        public void testAction(String h, TestRunner test) { }
        @Override
        public TestRunner getTest() {
            return test;
        }
        @Override
        public JPanel getPanel() {
            return view;
        }
    }

    /**
     * Registers the history view for TraceRoute tests only, always enabled, and creates a View
     * bound to this descriptor.
     */
    public static class ViewDescriptor extends RouteTest {
       @Override
       public Class[] getSupportedTests() {
          return new Class[] { TraceRoute.class };
       }
       @Override
       public Class getTestView() {
          return View.class;
       }
       @Override
       public boolean isEnabled() {
          return true;
       }
       @Override
       public String getName() {
          return ResourceStrings.getString("TraceRouteHistoryView#11"); //$NON-NLS-1$
       }

       @Override
       public String getImageFile() {
          return "viewhistory.png"; //$NON-NLS-1$
       }

       @Override
       public AbstractTestView newInstance() {
          return new View(this);
       }
    }
}
