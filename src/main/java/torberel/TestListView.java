/*
 * Shows a list of TestRunner entries in a TestTable laid out in a grid bag, and passes removal and
 * resynch notifications on to registered ActionListeners. Adding goes straight to the table.
 * Removal runs through the private remove, which TestListViewTestTableClosure6 reaches through the
 * static access$1; it updates the table, then the remove listeners, then the main panel, in that
 * order. The inner BkPainter and TableSpacer find the highlighted row by asking the main panel for
 * the primary test of its selected tests panel, so resynch repaints the table after posting to its
 * listeners.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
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

    /**
     * Receives a reference back to this view while the field initialisers run, which is before the
     * constructor body.
     */
    private TestTable m_table = new TestTable(this);
    /**
     * Raw vectors of ActionListener, kept in registration order; adding the same listener twice
     * stores it twice.
     */
    private Vector m_synchListeners = new Vector();
    private Vector m_removeListeners = new Vector();

    public TestListView() {
        super();
        init();
    }

    private void init() {
        this.setLayout(new GridBagLayout());

        // Preferred and minimum sizes are both 200 by 50, so a layout that honours minimum size
        // will not squeeze the list below that.
        setPreferredSize(new Dimension(200,50));
        setMinimumSize(new Dimension(200, 50));

        GraphicsX.gbAdd(this, m_table, 0,0, "x1y1f3");
    }

    public void add(TestRunner test) {
        m_table.add(test);
    }
    /**
     * The table drops the row first, so the remove listeners and the main panel's
     * removeTestEverywhere run with the list already shortened.
     */
    private void remove(TestRunner test) {
        m_table.remove(test);
        notifyRemoveListeners(test);
        Boot.mainPanel().removeTestEverywhere(test);
    }
    private void notifyRemoveListeners(TestRunner test) {
        // The event names this view as its source and has an empty command, so listeners learn
        // that a removal happened but not which test was removed.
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
    /**
     * Listeners are posted before the repaint; the painters read the primary test again on every
     * paint.
     */
    public void resynch() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
        UiUtil.postAction(m_synchListeners, event);
        m_table.repaint();
    }

    /**
     * Static entry point that lets TestListViewTestTableClosure6 call the private remove for a
     * given view and test.
     */
    static void access$1(TestListView view, TestRunner test) {
        view.remove(test);
    }

    /**
     * A mouse entered listener shows the full text as a tooltip
     * when the label is wider than this view.
     */
    final JLabel makeTooltipJLabel(String text)
    {
        // A null text becomes an empty label instead of an error.
        final JLabel label = new JLabel(text==null ? "" : text);
        label.setOpaque(false);
        label.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                // getSize here is this view's size, because the mouse adapter has none of its own.
                // The check runs on every mouse entry, so resizing is taken into account: in a
                // view 200 wide, a label wanting 260 gets a tooltip, and a label wanting 150 has
                // it cleared.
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
     * Paints the striped row backgrounds and the highlight
     * of the primary test's row.
     */
    class BkPainter extends BackgroundPainter {

        private TestTable table;

        public BkPainter(TestTable table)
        { super(); this.table=table; }

        /**
         * n is the row index, and comp is the row component whose size bounds all the painting
         * below.
         */
        public void paintBackground(Graphics g, Component comp, int n, boolean bIsRollover, boolean pressed) {
            int x1 = comp.getSize().width;
            int y1 = comp.getSize().height;
            int hgt = 20;
            boolean isSelected = isSelected(n);
            // Stripe parity is shifted by one on the primary row: if row 4 is primary it is
            // painted as if it were row 3, white instead of grey.
            int n2 = isSelected?n-1:n;
            if(n2%2 == 0) {
                g.setColor(new Color(220,220,220));
            }
            else {
                g.setColor(Color.white);
            }

            g.fillRect(0,0,x1,y1);

            {
                // The clip saved here is restored after each clipped stage, so later drawing is
                // not limited by the rounded shape.
                Shape oldClip = g.getClip();
                if(isSelected) {

                    int curve = 20;

                    Color c[] = {
                        GraphicsX.setColourAlpha(Color.black ,120),
                        GraphicsX.setColourAlpha(Color.black ,255),
                    };
                    int a[] = { x1-curve, x1 };
                    // The dark edge gradient is drawn in a band hgt pixels tall at the bottom of
                    // the row, by moving the origin down and back again; its stops run from
                    // x1-curve to x1, from partly to fully opaque black.
                    g.translate(0,y1-hgt);
                    GraphicsX.gradHorz(g, curve, x1, a, c, false);
                    g.translate(0,-(y1-hgt));
                    g.setClip(oldClip);

                    // A rounded rectangle joined with a plain rectangle over the leftmost curve
                    // pixels, so the clip rounds only the right-hand corners and the left edge
                    // stays square.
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
                    // Stops split the height at three quarters, with a one-pixel step for a sharp
                    // colour change; a[0] stays 0, so a 40-pixel row gets 0, 30, 31 and 40.
                    a[1] = y1*c/(c+1);
                    a[2] = y1*c/(c+1)+1;
                    a[3] = y1;
                    Color d[];
                    // Pressed takes precedence over rollover, and both over the primary-row fill,
                    // which spans this whole view's width with only two stops; a row in none of
                    // these states keeps just its stripe.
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
                // Restored so that the top highlight and the outline below are not cut by the
                // rounded clip.
                g.setClip(oldClip);

                if(isSelected) {
                    // Adds a white fade over the top 10 pixels of the primary row, going from
                    // partly to fully transparent.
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


            // On the primary row, 3-pixel lines run along the top and bottom up to where the curve
            // starts, and the rounded rectangle is clipped to the rightmost curve pixels so only
            // its rounded end shows. Other rows get a dark fade from the top and a line near the
            // left edge.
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
                // An extra gradient goes on the row directly after the primary one; with no
                // selected tests panel the index is -1, so row 0 gets it.
                if(n == getSelectedIndex()+1) {
                    GraphicsX.gradHorz(g, h, x1, a, c, false);
                }

                ((Graphics2D)g).setStroke(new BasicStroke(3));
                g.setColor(new Color(0x65,0x93,0xcf));
                g.drawLine(1,0,1,y1);
            }
        }

        /**
         * Returns -1 when the main panel has no selected tests panel; otherwise it returns
         * whatever the table data reports as the primary test's position.
         */
        private int getSelectedIndex() {
            if(Boot.mainPanel().getSelectedTestsPanel()==null) {
                return -1;
            }
            TestRunner test
                       = Boot.mainPanel().getSelectedTestsPanel().getPrimaryTest();
            return table.data.indexOf(test);
        }

        private boolean isSelected(int n) {
            if(Boot.mainPanel().getSelectedTestsPanel()==null) {
                return false;
            }
            // Out-of-range indexes and a missing panel count as not selected, and the match is by
            // identity, not equals.
            if(n<table.data.size() && n>=0) {
                TestRunner test = (TestRunner) table.data.get(n);
                if(Boot.mainPanel().getSelectedTestsPanel().getPrimaryTest()==test) {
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
    /**
     * Paints a filler panel with the same dark top fade and left line as unselected rows.
     */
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
            // Added when the primary test is the last row: with 5 rows and the primary at index 4,
            // 4 + 1 equals 5. With no panel, -1 + 1 is 0, so an empty table also gets it.
            if(getSelectedIndex()+1 == table.data.size()) {
                GraphicsX.gradHorz(g, h, x1, a, c, false);
            }

            g.setColor(new Color(0x65,0x93,0xcf));
            ((Graphics2D)g).setStroke(new BasicStroke(3));
            g.drawLine(1,0,1,getSize().height);
        }

        private int getSelectedIndex() {
            if(Boot.mainPanel().getSelectedTestsPanel()==null) {
                return -1;
            }
            TestRunner test
                       = Boot.mainPanel().getSelectedTestsPanel().getPrimaryTest();
            return table.data.indexOf(test);
        }

    }
}
