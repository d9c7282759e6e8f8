/*
 * Arranges a container's children in one row (HORZ) or one column (any other direction value),
 * using the RowLayoutConstraints registered for each component. Components are sorted by their
 * constraint's xy value and placed end to end along the main axis, each filling the container's
 * full cross size. Min-only and pref-only components take their minimum or preferred main-axis
 * length. The rest split the remaining space in proportion to their weights, and a flexible last
 * component absorbs any leftover pixels. The constraints table, filled through addLayoutComponent,
 * is the state that ordering, sizing and layout all read.
 */
package com.pelvetro.sun.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

public class RowLayoutManager implements java.awt.LayoutManager2
{

    public static final int HORZ = 0;
    public static final int VERT = 1;
    /**
     * Maps each component to its RowLayoutConstraints; components absent here are skipped by
     * order() and so never receive bounds from layoutContainer.
     */
    private Hashtable containers = new Hashtable();
    /**
     * Any value other than HORZ is laid out as a column, since every branch tests only m_dir ==
     * HORZ.
     */
    private int m_dir = VERT;

    public RowLayoutManager(int dir) {
        super();
        m_dir = dir;
    }

    /**
     * Name-based adds register nothing, so a component added this way has no constraints and is
     * left out of ordering and layout.
     */
    public void addLayoutComponent(String string, Component component) {
    }

    /**
     * Only RowLayoutConstraints are stored, and a later call for the same component replaces its
     * entry; null or other constraint types are reported to standard output and ignored.
     */
    public void addLayoutComponent(Component component, Object constraints) {
        if (constraints == null)
            System.out.println("?RL: addLayoutComponent: constraints null");
        else if (constraints instanceof RowLayoutConstraints)
            containers.put(component, constraints);
        else
            System.out.println("?RL: addLayoutComponent" + constraints.toString());
    }

    public void invalidateLayout(Container container) {
    }

    /**
     * Maximum equals preferred, so the layout never reports room to grow beyond the preferred
     * size.
     */
    public Dimension maximumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    /**
     * Main-axis length sums each child's preferred length, or its minimum length when its
     * constraints are min-only; cross-axis length is the largest preferred cross size. Example for
     * HORZ: preferred widths 40 and 60 with heights 20 and 30 give 100 by 30.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Component[] comps = parent.getComponents();
        int iSum = 0;
        for (int i = 0; i < comps.length; ++i) {
            if (getConstraints(comps[i]) != null && getConstraints(comps[i]).bMinOnly)
                iSum += getMinMetric(comps[i]);
            else
                iSum += getPrefMetric(comps[i]);
        }
        int iMax = 0;
        for (int i = 0; i < comps.length; ++i)
            if (getFixedPrefMetric(comps[i]) > iMax)
                iMax = getFixedPrefMetric(comps[i]);

        return (m_dir == HORZ ) ? new Dimension(iSum, iMax) : new Dimension(iMax, iSum);
    }

    /**
     * Fixed-length children take their minimum or preferred length, and flexible ones share what
     * the parent has left in proportion to their weights.
     */
    public void layoutContainer(Container parent) {
        if (parent.getSize() == null)
            return;
        Component[] tempC = parent.getComponents();
        if (tempC.length == 0)
            return ;
        // Sorted by xy; components without constraints are dropped here, so every con read in the
        // loop below is non-null.
        Component[] c = order(tempC);

        int pw = parent.getSize().width;
        int ph = parent.getSize().height;
        Dimension min = minimumLayoutSize(parent);
        if ((pw >= min.width || ph >= min.height) && (m_dir != HORZ || pw >= min.width) && m_dir == VERT) {
            int minHeight = min.height;
        }

        // Weights of -1 must be resolved before the sums below, because getWeightSum would count
        // them as 0.
        initWeights(c);
        int weightsum = getWeightSum(c);
        int fixedSum  = getFizedSizeSum(c);
        // Space left for flexible components; e.g. a HORZ width of 300 with fixed lengths
        // totalling 100 leaves 200.
        int totalFlex = (m_dir == HORZ) ? (pw - fixedSum) : (ph - fixedSum);
        int cpos = 0;
        for (int i = 0; i < c.length; ++i) {
            RowLayoutConstraints con = getConstraints(c[i]);
            int  cwidth = 0;
            if (con.bMinOnly) {
                cwidth = getMinMetric(c[i]);
            }
            else if (con.bPrefOnly) {
                cwidth = getPrefMetric(c[i]);
            }
            else {
                // Proportional share: with 200 flexible pixels and weights 1 and 3, the first gets
                // 200*1/4 = 50 and the second 150.
                cwidth = (int) (totalFlex * con.weight / weightsum);
                // Taking the remainder means truncated shares leave no gap at the far end; after a
                // fixed 100 and a flexible 50, cpos is 150, so in a width of 300 the last gets
                // 150.
                if (i + 1 == c.length) {
                    // the last component takes whatever space is left
                    cwidth = ((m_dir == HORZ) ? pw - cpos : ph - cpos);

                    // Earlier components may already reach past the parent's edge, which would
                    // make the remainder negative.
                    if (cwidth < 0)
                        cwidth = 0;
                }
            }

            // Each child starts at cpos on the main axis and at 0 on the cross axis, and spans the
            // parent's full cross size.
            c[i].setBounds(
                ((m_dir == HORZ) ? cpos : 0),
                ((m_dir == HORZ) ? 0 : cpos),
                (m_dir == HORZ) ? cwidth : pw,
                (m_dir == HORZ) ? ph: cwidth);

            cpos += cwidth;
        }
    }

    /**
     * Replaces each weight of -1 with the average weight of the flexible components. Only flexible
     * components with a non-negative weight are counted for that average.
     */
    private void initWeights(Component[] comps) {
        int iSum = getWeightSum(comps);
        int iNum = 0;
        int i = 0;
        for (i = 0; i < comps.length; ++i) {
            RowLayoutConstraints con = getConstraints(comps[i]);
            if (!con.bMinOnly && !con.bPrefOnly) {
                if (con.weight >= 0) {
                    ++iNum;
                }
            }
        }
        // With no qualifying component, iSum is also 0, so unresolved weights become 0 and this
        // avoids dividing by zero.
        if (iNum == 0)
            iNum = 1;
        for (i = 0; i < comps.length; ++i) {
            RowLayoutConstraints con = getConstraints(comps[i]);
            // Applies to min-only and pref-only components too. Example: weights 2, 4 and -1 give
            // iSum 6 and iNum 2, so -1 becomes 3. The constraint object is changed in place, so
            // later layouts see the resolved value.
            if (con.weight == -1) {
                con.weight = (int) ((double) iSum / iNum);
                addLayoutComponent(comps[i], con);
            }
        }
    }

    /**
     * Places every child at its minimum main-axis length, end to end in array order without
     * sorting, each spanning the parent's cross size.
     */
    private void layoutToMin(Container parent) {
        Component[] c = parent.getComponents();
        int basic = ((m_dir == HORZ) ? parent.getSize().height: parent.getSize().width);
        int cpos = 0;
        for (int i = 0; i < c.length; ++i) {
            int cwidth = getMinMetric(c[i]);
            c[i].setBounds(
                ((m_dir == HORZ) ? cpos : 0),
                ((m_dir == HORZ) ? 0 : cpos),
                (m_dir == HORZ) ? cwidth : basic,
                (m_dir == HORZ) ? basic: cwidth);
            cpos += cwidth;
        }
    }

    public float getLayoutAlignmentX(Container p1) {
        return .5f;
    }

    public float getLayoutAlignmentY(Container p1) {
        return .5f;
    }

    /**
     * Returns null for a component never registered with RowLayoutConstraints or since removed.
     */
    public RowLayoutConstraints getConstraints(Component c) {
        return (RowLayoutConstraints) containers.get(c);
    }

    /**
     * Returns the xy of the first component in xy order, or of the last one when bLast is set.
     * Returns -1 when the array is null or empty or holds no constrained component.
     */
    public int getExtremumComponentPosition(Component[] tempC, boolean bLast) {
        if (tempC == null)
            return -1;
        if (tempC.length == 0)
            return -1;
        Component[] c = order(tempC);
        if (c.length == 0)
            return -1;
        RowLayoutConstraints con = getConstraints(bLast ? c[c.length - 1] : c[0]);
        return con == null ? -1 : con.xy;
    }

    /**
     * Returns the constrained components sorted by ascending xy, with equal xy kept in array
     * order; e.g. xy values 2, 0, 2 for a, b, c give b, a, c.
     */
    public Component[] order(Component[] comps) {
        Component[] ret = null;
        Vector v = new Vector();
        int iLastColumn = Integer.MIN_VALUE;
        Component curComp = null;
        // Each pass picks a component with the smallest xy above the last one taken, so each
        // distinct xy is visited once.
        while ((curComp = getNextComponent(comps, iLastColumn, true)) != null) {
            RowLayoutConstraints con = (RowLayoutConstraints) containers.get(curComp);
            for (int i = 0; i < comps.length; ++i) // with the others at its place
                if (getConstraints(comps[i]) != null && getConstraints(comps[i]).xy == con.xy)
                    v.addElement(comps[i]);
            iLastColumn = con.xy;
        }
        if (v.size() == 0)
            return new Component[0];
        ret = (Component[])render(v, Component.class);
        return ret;
    }

    /**
     * Copies the vector's elements into objs in order and returns objs, which must hold at least
     * v.size() slots; holding the vector's lock keeps size and contents consistent during the
     * copy.
     */
    public static Object[] render(Vector v, Object[] objs) {
        synchronized (v) {
            for (int i = 0, e = v.size(); i < e; ++i)
                objs[i] = v.elementAt(i);

            return objs;
        }
    }

    /**
     * Allocates an array of elementClass exactly v.size() long, so order() can cast the result to
     * Component[].
     */
    public static Object[] render(Vector v, Class elementClass) {
        synchronized (v) {
            return render(v, (Object[]) Array.newInstance(elementClass,
                v.size()));
        }
    }

    /**
     * Sums main-axis lengths of min-only and pref-only components, using the minimum when both
     * flags are set; flexible components add nothing.
     */
    private int getFizedSizeSum(Component[] comps) {
        int cpos = 0;
        for (int i = 0; i < comps.length; ++i) {
            RowLayoutConstraints con = (RowLayoutConstraints) containers.get(comps[i]);
            if (con.bMinOnly)
                cpos += getMinMetric(comps[i]);
            else
            if (con.bPrefOnly)
                cpos += getPrefMetric(comps[i]);
        }
        return cpos;
    }

    /**
     * Cross-axis minimum: height for a row, width for a column.
     */
    public int getFixedMinMetric(Component c) {
        Dimension d = c.getMinimumSize();
        if (d == null)
            return 0;
        return (m_dir == HORZ) ? d.height : d.width;
    }

    /**
     * Main-axis minimum: width for a row, height for a column.
     */
    public int getMinMetric(Component c) {
        Dimension d = c.getMinimumSize();
        if (d == null)
            return 0;
        return (m_dir == HORZ) ? d.width : d.height;
    }

    /**
     * Cross-axis preferred size: height for a row, width for a column.
     */
    public int getFixedPrefMetric(Component c) {
        Dimension d = c.getPreferredSize();
        if (d == null)
            return 0;
        return (m_dir == HORZ) ? d.height : d.width;
    }

    /**
     * Main-axis preferred size: width for a row, height for a column.
     */
    public int getPrefMetric(Component c) {
        Dimension d = c.getPreferredSize();
        if (d == null)
            return 0;
        return (m_dir == HORZ) ? d.width : d.height;
    }

    /**
     * Counts flexible components only, and adds non-positive weights, including an unresolved -1,
     * as 0.
     */
    private int getWeightSum(Component[] comps) {
        int ret = 0;
        for (int i = 0; i < comps.length; ++i) {
            RowLayoutConstraints con = (RowLayoutConstraints) containers.get(comps[i]);
            if (!con.bMinOnly && !con.bPrefOnly)
                ret += (int) (con.weight > 0 ? con.weight : 0);
        }
        return ret;
    }

    /**
     * With bCurrent set, returns the component whose xy is the smallest above iBasic; otherwise it
     * returns the one whose xy is the largest below iBasic. Ties go to the earliest in the array,
     * since only a strictly better xy replaces the pick. Returns null when nothing qualifies.
     */
    private Component getNextComponent(Component[] comps, int iBasic, boolean bCurrent) {
        Component ret = null;
        int nextI = -1;
        for (int i = 0; i < comps.length; ++i) {
            RowLayoutConstraints con = (RowLayoutConstraints) containers.get(comps[i]);
            if (con == null)
                continue;
            if (bCurrent && (con.xy > iBasic)) {
                if (nextI == -1) {
                    nextI = con.xy;
                    ret = comps[i];
                }
                else if (nextI > con.xy) {
                    nextI = con.xy;
                    ret = comps[i];
                }
            }
            else
              if (!bCurrent && (con.xy < iBasic)) {
                if (nextI == -1) {
                    nextI = con.xy;
                    ret = comps[i];
                }
                else if (nextI < con.xy) {
                    nextI = con.xy;
                    ret = comps[i];
                }
            }
        }
        return ret;
    }

    /**
     * Dropping the entry makes later layouts skip the component.
     */
    public void removeLayoutComponent(Component c) {
        if (containers.get(c) == null)
            return ;
        containers.remove(c);
    }

    /**
     * Sums the minimum main-axis lengths of all children and takes the largest minimum cross size;
     * e.g. a column with minimum heights 10 and 25 and widths 50 and 80 gives 80 by 35.
     */
    public Dimension minimumLayoutSize(Container parent) {
        Component[] comps = parent.getComponents();
        int iSum = 0;
        for (int i = 0; i < comps.length; ++i) {
            RowLayoutConstraints con = (RowLayoutConstraints) containers.get(comps[i]);
            iSum += getMinMetric(comps[i]);
        }
        int iMax = 0;
        for (int i = 0; i < comps.length; ++i)
            if (getFixedMinMetric(comps[i]) > iMax)
                iMax = getFixedMinMetric(comps[i]);

        return (m_dir == HORZ ) ? new Dimension(iSum, iMax) : new Dimension(iMax, iSum);

    }
}
