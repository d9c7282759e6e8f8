package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.table.ComponentTableModel;
import com.pelvetro.sun.awt.table.ComponentTablePane;
import com.pelvetro.sun.awt.table.ComponentTablePane.BackgroundPainter;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class TestListView extends JPanel {

    private TestTable m_table = new TestTable();
    private Vector m_synchListeners = new Vector();
    private Vector m_removeListeners = new Vector();

    public TestListView() {
        super();
        init();
    }

    private void init() {
        this.setLayout(new GridBagLayout());

        setPreferredSize(new Dimension(200,50));
        setMinimumSize(new Dimension(200, 50));

        GraphicsX.gbAdd(this, m_table, 0,0, "x1y1f3");
    }

    public void add(TestRunner test) {
        m_table.add(test);
    }
    private void remove(TestRunner test) {
        m_table.remove(test);
        notifyRemoveListeners(test);
        Boot.mainPanel().removeTest(test);
    }
    private void notifyRemoveListeners(TestRunner test) {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
        UiUtil.postAction(m_removeListeners, event);
    }

    public void addRemoveListener(ActionListener listener) {
        m_removeListeners.add(listener);
    }

    /**
     * Add a listener who is notified on every resynch.
     */
    public void addSynchListener(ActionListener listener) {
        m_synchListeners.add(listener);
    }
    public void resynch() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
        UiUtil.postAction(m_synchListeners, event);
        m_table.repaint();
    }

    static void access$1(TestListView view, TestRunner test) {
        view.remove(test);
    }

    /**
     * A mouse entered listener shows the full text as a tooltip
     * when the label is wider than this view.
     */
    final JLabel makeTooltipJLabel(String text)
    {
        final JLabel label = new JLabel(text==null ? "" : text);
        label.setOpaque(false);
        label.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                if(getSize().width<label.getPreferredSize().width) {
                    label.setToolTipText(label.getText());
                }
                else {
                    label.setToolTipText(null);
                }
            }
        });
        return label;
    }



    /**
     * Table with one row per test.
     */
    class TestTable extends JPanel {
        private ComponentTablePane table = null;
        private ComponentTableModel m_model = null;
        private Vector rows = new Vector();
        Vector data = new Vector();

        TestTable() {

            m_model = new ComponentTableModel();
            table = new ComponentTablePane(m_model, new BkPainter(this));
            table.setTableHeader(null);
            table.setRowHeight(48);
            table.setIntercellSpacing(new Dimension(0,0));
            table.setSelectionForeground(table.getForeground());

            table.getColumn("1").setWidth(32);
            table.getColumn("2").setWidth(56);
            table.getColumn("7").setWidth(32);
            table.getColumn("3").setWidth(32);
            table.getColumn("4").setWidth(32);
            table.getColumn("9").setWidth(32);

            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            table.setStriped(false);
            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, table);

            add(BorderLayout.SOUTH, new TableSpacer(this));
        }

       public void add(TestRunner test) {
            RouteTest descriptor;
            descriptor=(RouteTest)test.getDescriptor();

            // image
            JPanel imagePanel = new JPanel();
            JLabel imageLabel = new JLabel();
            imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
            {
                Image image= descriptor.getImage();
                ImageIcon icon = new ImageIcon(image);
                imagePanel.setLayout(new BorderLayout());
                imagePanel.add(BorderLayout.CENTER, imageLabel);
                imageLabel.setIcon(icon);
            }

            // name
            JLabel nameLabel = new JLabel();
            String url=test.getRouteTest().getRouteUrl().getHost();
            nameLabel.setText(url); // default, looked up by IPToName
            String routeUrlHost = test.getRouteTest().getRouteUrl().getHost();
            IPToName.lookup(routeUrlHost, new TestListViewTestTableClosure(this, nameLabel, routeUrlHost),
                            new TestListViewTestTableClosure2(this, nameLabel, routeUrlHost));

            // bottom info
            JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(new GridLayout(1,1));
            bottomPanel.setBorder(null);
            JLabel bottomLabel = makeTooltipJLabel("");
            bottomPanel.add(bottomLabel);
            test.addTestListener(new TestListViewTestTableClosure9(this, bottomLabel));

            // middle panel
            JPanel newCenter = new JPanel();
            newCenter.setLayout(new GridBagLayout());


            // image, name and progress
            GraphicsX.gbAdd(newCenter, imagePanel, 0,0,"x0");
            GraphicsX.gbAdd(newCenter, nameLabel, 0,1,"x1f1y2");
            GraphicsX.gbAdd(newCenter, bottomPanel, 0,2,0,1,4,3,2,2,"x1f1");

            int buttonsize = 24;

            // start/stop button
            ViewSelectButton startStopButton = new ViewSelectButton();
            {
            startStopButton.setImage(Boot.loadImage("PlayGreen.png"));
            startStopButton.setImageSize(buttonsize);
            startStopButton.addActionListener(new TestListViewTestTableClosure3(this, test, startStopButton));
            test.addTestListener(new TestListViewTestTableClosure4(this, startStopButton));
            TestListViewTestTableClosure5 strstpl =  new TestListViewTestTableClosure5(this, startStopButton);
            test.getSchedule().addScheduleListener( strstpl );
            }

            // map button
            ViewSelectButton mapButton = new ViewSelectButton();
            {
                mapButton.setImage(Boot.loadImage("Map.png"));
                mapButton.setImageSize(buttonsize);
                TestListViewTestTableClosure7 m = new TestListViewTestTableClosure7(this, test, RouteTest.MAP_VIEW, mapButton);
                test.getSchedule().addScheduleListener( m );
                mapButton.addActionListener(new TestListViewTestTableClosure8(this, mapButton, test, RouteTest.MAP_VIEW));
                mapButton.setToolTipText("View above map");
            }
            // flight plot button
            ViewSelectButton fpltButton = new ViewSelectButton();
            {
                fpltButton.setImage(Boot.loadImage("FlightPlan.png"));
                fpltButton.setImageSize(buttonsize);
                TestListViewTestTableClosure7 n = new TestListViewTestTableClosure7(this, test, RouteTest.FPLT_VIEW, fpltButton);
                test.getSchedule().addScheduleListener( n );
                fpltButton.addActionListener(new TestListViewTestTableClosure8(this, fpltButton, test, RouteTest.FPLT_VIEW));
                fpltButton.setToolTipText("Flight Plot");
            }
            // wax button
            ViewSelectButton waxButton = new ViewSelectButton();
            {
                waxButton.setImage(Boot.loadImage("JindoQueen.png"));
                waxButton.setImageSize(buttonsize);
                TestListViewTestTableClosure7 o = new TestListViewTestTableClosure7(this, test, RouteTest.WAX_VIEW, waxButton);
                test.getSchedule().addScheduleListener( o );
                waxButton.addActionListener(new TestListViewTestTableClosure8(this, waxButton, test, RouteTest.WAX_VIEW));
                waxButton.setToolTipText("Wax View");
            }

            // remove button
            MiniButton removeButton = new MiniButton();
            {
                removeButton.setImage(Boot.loadImage("EraseRed.png"));
                removeButton.setImageSize(buttonsize);
                removeButton.addActionListener(new TestListViewTestTableClosure6(this, TestListView.this, test));
                removeButton.setToolTipText("Remove");
            }

            {
                // view/remove panel
               JPanel v = new JPanel();
               JPanel w = new JPanel();
               v.setOpaque(false);
               w.setOpaque(false);
               GraphicsX.gbWeight(w,50,null);
               GraphicsX.gbAdd(v, w, 0,0,"x1f1y1");
               GraphicsX.gbAdd(v, mapButton, 0,1,1,1,4,10,0,2,"");
               GraphicsX.gbAdd(v, fpltButton, 0,2,1,1,4,10,2,2,"");
               GraphicsX.gbAdd(v, waxButton, 0,3,1,1,4,10,2,2,"");
               GraphicsX.gbAdd(v, removeButton, 0,4,1,1,4,10,2,2,"");
               GraphicsX.gbAdd(v, w, 0,5,"x1f1y1");

               // play/view panel
               JPanel x = new JPanel();
               JPanel y = new JPanel();
               x.setOpaque(false);
               y.setOpaque(false);
               GraphicsX.gbWeight(y,50,null);
               GraphicsX.gbAdd(x, y, 0,0,"x1f1y1");
               GraphicsX.gbAdd(x, startStopButton, 0,1,1,1,4,10,0,0,"");
               GraphicsX.gbAdd(x, v, 0,2,1,1,4,10,0,0,"");
               GraphicsX.gbAdd(x, y, 0,3,"x1f1y1");

               // buttons beside the middle panel
               JPanel hpanel = new JPanel();
               hpanel.setLayout(new GridBagLayout());
               GraphicsX.gbAdd(hpanel, x, 0, 0, "x0y0");
               GraphicsX.gbAdd(hpanel, x, 0, 1, 0,1,1,3,0,0,"x0");
               GraphicsX.gbAdd(hpanel, newCenter, 1,0,"x1f1y4");
               mapButton.setPress(removeButton);
               newCenter = hpanel;
            }

            newCenter.setOpaque(true);
            rows.add(newCenter);
            data.add(test);
            m_model.setColumnEditor(0, new EdgeRenderer());
            m_model.setColumnEditor(1, new CellRendererSwingComponent(imagePanel, true));
            m_model.setColumnEditor(2, new CellRendererSwingComponent(newCenter, true));

        }
        public void remove(TestRunner test) {
            if(test!=null) {
                Object o = rows.remove(data.indexOf(test));
                data.remove(test);
                m_model.remove(o);
            }
        }
    }


    /**
     * Paints the striped row backgrounds and the highlight
     * of the primary test's row.
     */
    class BkPainter extends BackgroundPainter {

        private TestTable table;

        public BkPainter(TestTable table)
        { super(); this.table=table; }

        public void paintBackground(Graphics g, Component comp, int n, boolean bIsRollover, boolean pressed) {
            int x1 = comp.getSize().width;
            int y1 = comp.getSize().height;
            int hgt = 20;
            boolean isSelected = isSelected(n);
            int n2 = isSelected?n-1:n;
            if(n2%2 == 0) {
                g.setColor(new Color(220,220,220));
            }
            else {
                g.setColor(Color.white);
            }

            g.fillRect(0,0,x1,y1);

            {
                Shape oldClip = g.getClip();
                if(isSelected) {

                    int curve = 20;

                    Color c[] = {
                        GraphicsX.setColourAlpha(Color.black ,120),
                        GraphicsX.setColourAlpha(Color.black ,255),
                    };
                    int a[] = { x1-curve, x1 };
                    g.translate(0,y1-hgt);
                    GraphicsX.gradHorz(g, curve, x1, a, c, false);
                    g.translate(0,-(y1-hgt));
                    g.setClip(oldClip);

                    RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(0,0,x1,y1,curve+6,curve+6);
                    Rectangle rect = new Rectangle(0,0,curve,y1);
                    Area area = new Area(roundRect);
                    Area area2 = new Area(rect);
                    area.add(area2);
                    g.setClip(area);
                }

                {
                    int c = 3;
                    int a[] = new int[4];
                    a[1] = y1*c/(c+1);
                    a[2] = y1*c/(c+1)+1;
                    a[3] = y1;
                    Color d[];
                    if(pressed) {
                        Color c2[] = {
                            new Color(0xfed364),
                            new Color(0xfb8c3c),
                            new Color(0xffac42),
                            new Color(0xffbd69)
                        };
                        d = c2;
                        GraphicsX.setAntiAliasing(g, true);
                        GraphicsX.gradHorz(g, y1, x1, a, d, true);
                    }
                    else if(bIsRollover) {
                        d = new Color[] {
                            new Color(0xfee17a),
                            new Color(0xffab3f),
                            new Color(0xffbb6e),
                            new Color(0xffbb6e)
                        };
                        GraphicsX.setAntiAliasing(g, true);
                        GraphicsX.gradHorz(g, y1, x1, a, d, true);
                    }
                    else if(isSelected) {
                        int b[] = { 0, y1 };
                        d = new Color[] {
                            new Color(0xafd2ff),
                            new Color(0xe3efff),
                        };
                        GraphicsX.setAntiAliasing(g, true);
                        GraphicsX.gradHorz(g, y1, TestListView.this.getSize().width, b, d, true);
                    }
                }
                g.setClip(oldClip);

                if(isSelected) {
                    int h = 10;
                    int a[] = { 0, h };
                    Color c[] = {
                        new Color(0xff, 0xff, 0xff, 0xc8),
                        new Color(0xff, 0xff, 0xff, 0x00),
                    };
                    GraphicsX.setAntiAliasing(g, true);
                    GraphicsX.gradVert(g, y1, h, a, c, false);
                }
            }


            if(isSelected) {
                g.setColor(new Color(0x65,0x93,0xcf));
                ((Graphics2D)g).setStroke(new BasicStroke(3));
                int curve = 20;
                g.drawLine(1,0,x1-curve,1);
                g.drawLine(0,y1-2,x1-curve,y1-2);
                Shape oldClip = g.getClip();
                g.setClip(x1-curve,0,x1,y1);
                g.drawRoundRect(0,1,x1-2,y1-3,curve,curve);
                g.setClip(oldClip);
            }
            else {
                int h = 10;
                Color c[] = {
                    GraphicsX.setColourAlpha(Color.black ,120),
                    GraphicsX.setColourAlpha(Color.black ,0),
                };
                int a[] = { 0, h };
                GraphicsX.gradVert(g, y1, h, a, c, false);
                if(n == getSelectedIndex()+1) {
                    GraphicsX.gradHorz(g, h, x1, a, c, false);
                }

                ((Graphics2D)g).setStroke(new BasicStroke(3));
                g.setColor(new Color(0x65,0x93,0xcf));
                g.drawLine(1,0,1,y1);
            }
        }

        private int getSelectedIndex() {
            if(Boot.mainPanel().getViewPane()==null) {
                return -1;
            }
            TestRunner test
                       = Boot.mainPanel().getViewPane().getPrimaryTest();
            return table.data.indexOf(test);
        }

        private boolean isSelected(int n) {
            if(Boot.mainPanel().getViewPane()==null) {
                return false;
            }
            if(n<table.data.size() && n>=0) {
                TestRunner test = (TestRunner) table.data.get(n);
                if(Boot.mainPanel().getViewPane().getPrimaryTest()==test) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }
    class TableSpacer extends JPanel {
        TestTable table;

        public TableSpacer(TestTable table)
        { super(); this.table=table; }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            int x1 = getSize().width;
            int h = 10;
            Color c[] = {
                GraphicsX.setColourAlpha(Color.black ,120),
                GraphicsX.setColourAlpha(Color.black ,0),
            };
            int a[] = { 0, h };
            GraphicsX.gradVert(g, getSize().height, h, a, c, false);
            if(getSelectedIndex()+1 == table.data.size()) {
                GraphicsX.gradHorz(g, h, x1, a, c, false);
            }

            g.setColor(new Color(0x65,0x93,0xcf));
            ((Graphics2D)g).setStroke(new BasicStroke(3));
            g.drawLine(1,0,1,getSize().height);
        }

        private int getSelectedIndex() {
            if(Boot.mainPanel().getViewPane()==null) {
                return -1;
            }
            TestRunner test
                       = Boot.mainPanel().getViewPane().getPrimaryTest();
            return table.data.indexOf(test);
        }

    }
}
