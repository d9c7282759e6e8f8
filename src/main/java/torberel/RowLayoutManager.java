package torberel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Arranges components in a single row or column without padding, ordered
 * by the xy value of their {@link RowLayoutConstraints}.
 */
public class RowLayoutManager implements LayoutManager2 {

  public final static int    HORZ = 0;
  public final static int    VERT = 1;

  private Hashtable         containers = new Hashtable();
  private int               m_dir = VERT;

  public RowLayoutManager(int dir) {
    m_dir = dir;
  } // RowLayoutManager

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager#preferredLayoutSize(Container)
   */
  public Dimension preferredLayoutSize(Container parent) {
  Component[] comps = parent.getComponents();
  int sum = 0;
    for (int ix = 0; ix < comps.length; ix++) {
    RowLayoutConstraints rlc =
      (RowLayoutConstraints)containers.get(comps[ix]);
      sum += (rlc != null && rlc.bMinOnly) ?
        getMinMetric(comps[ix]) : getPrefMetric(comps[ix]);
    } // for

  int max = 0;
    for (int ix = 0; ix < comps.length; ix++)
      if (getFixedPrefMetric(comps[ix]) > max)
        max = getFixedPrefMetric(comps[ix]);

    return (m_dir == HORZ) ? new Dimension(sum, max) : new Dimension(max, sum);
  } // preferredLayoutSize

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager#layoutContainer(Container)
   */
  public void layoutContainer(Container parent) {
    if (parent.getSize() == null) return;  // container not realized
  Component[] comps = parent.getComponents();
    if (comps.length == 0) return;  // container empty
  Component[] ordered = order(comps);   // organize into Y
  int width = parent.getSize().width;
  int height = parent.getSize().height;
  Dimension minsz = minimumLayoutSize(parent);

    // undersized containers are laid out anyway
    if (width < minsz.width || height < minsz.height) {}
    if (m_dir == HORZ) { if (width < minsz.width) {} }
    if (m_dir == VERT) { if (height < minsz.height) {} }

/*
 * Approach:
 *  pass 1: init all weighted cmps
 *    get total fixed size
 *  pass 2: assign sizes
 *  pass 3: do layout
 */

      /*
       * Pass 1: initialization
       */
    initWeights(ordered);

  int wsum = getWeightSum(ordered);
  int fsum = getFizedSizeSum(ordered);
  int rem = (m_dir == HORZ) ? (width-fsum) : (height-fsum);

      /*
       * Pass 2: proportioning.
       */
  int v = 0;
    for (int ix = 0; ix < ordered.length; ix++) {
    RowLayoutConstraints rlc =
      (RowLayoutConstraints)containers.get(ordered[ix]);
    int vv = 0;
      if (rlc.bMinOnly) {
        vv = getMinMetric(ordered[ix]);
      } else if (rlc.bPrefOnly) {
        vv = getPrefMetric(ordered[ix]);
      } else {
        vv = (int)((double)rem*rlc.weight/wsum);
        if ((ix+1) == ordered.length) {
          // last component takes the remaining space
          vv = (m_dir == HORZ) ? (width-v) : (height-v);
          if (vv < 0) vv = 0;
        } // if
      } // if else

      ordered[ix].setBounds(
        (m_dir == HORZ) ? v : 0,
        (m_dir == HORZ) ? 0 : v,
        (m_dir == HORZ) ? vv : width,
        (m_dir == HORZ) ? height : vv);
      v += vv;
    } // for
  } // layoutContainer

  /**
   * Replaces WEIGHT_1_N weights by the average weight of the weighted
   * components.
   */
  private void initWeights(Component[] ordered) {
  int wsum = getWeightSum(ordered);
  int wcmps = 0;  // Disregard min-only and pref-only components
    for (int ix = 0; ix < ordered.length; ix++) {
    RowLayoutConstraints rlc = getConstraints(ordered[ix]);
      if (!rlc.bMinOnly && !rlc.bPrefOnly && rlc.weight >= 0) wcmps++;
    } // for
    if (wcmps == 0) wcmps = 1;

    for (int ix = 0; ix < ordered.length; ix++) {
    RowLayoutConstraints rlc = getConstraints(ordered[ix]);
      if (rlc.weight == RowLayoutConstraints.WEIGHT_1_N) {
        rlc.weight = (int)((double)wsum/wcmps);
        addLayoutComponent(ordered[ix], rlc);
      } // if bottom weight
    } // for
  } // initWeights

  public RowLayoutConstraints getConstraints(Component comp) {
    return (RowLayoutConstraints)containers.get(comp);
  } // getConstraints

  /**
   * Returns value for the XY of the first or last constraint in the specified
   * array of components.
   * @param comps Components that are to be searched.
   * @param bFindLastInstead If true, last component is used instead.
   * @return Component's XY value, or -1 if value is not available.
   */
  public int getExtremumComponentPosition(Component[] comps, boolean bFindLastInstead) {
    if (comps == null) return -1;
    if (comps.length == 0) return -1;

  Component[] ordered = order(comps);
    if (ordered.length == 0) return -1;
    
  RowLayoutConstraints rlc = getConstraints(
    bFindLastInstead ? ordered[ordered.length-1] : ordered[0]);
    if (rlc == null) return -1;
    return rlc.xy;
  } // getExtremumComponentPosition

  /**
   * Returns the given components in XY order.
   */
  public Component[] order(Component[] comps) {
    Object lastxy = null;
  Vector ordered = new Vector();
  int mv = Integer.MIN_VALUE;
  Component comp = null;
    while ((comp = getNextComponent(comps, mv, true)) != null) {
      RowLayoutConstraints rlc =
        (RowLayoutConstraints)containers.get(comp);
      for (int ix = 0; ix < comps.length; ix++)  // with the others at its place
        if (getConstraints(comps[ix]) != null && getConstraints(comps[ix]).xy == rlc.xy)
          ordered.addElement(comps[ix]);
      mv = rlc.xy;
    } // while
    return (ordered.size() == 0) ? new Component[0] :
      (Component[])UiUtil.toArray(ordered, Component.class);
  } // order

  private int getFizedSizeSum(Component comps[]) {
  int s = 0;
    for (int ix = 0; ix < comps.length; ix++) {
    RowLayoutConstraints rlc =
      (RowLayoutConstraints)containers.get(comps[ix]);
      if (rlc.bMinOnly)
        s += getMinMetric(comps[ix]);
      else if (rlc.bPrefOnly)
        s += getPrefMetric(comps[ix]);
    } // for
  return s;
  } // getFizedSizeSum

  /**
   * Returns min. relevant dimension property for component's dimension.
   * For example, if m_dir == HORZ, then the height is returned,
   * otherwise the width.
   */
  public int getFixedMinMetric(Component comp) {
  Dimension d = comp.getMinimumSize();
    if (d == null) return 0;
    return (m_dir == HORZ) ? d.height : d.width;
  } // getFixedMinMetric

  /**
   * Returns min. relevant dimension property for component's dimension.
   * For example, if m_dir == HORZ, then the width is returned,
   * otherwise the height.
   */
  public int getMinMetric(Component comp) {
  Dimension d = comp.getMinimumSize();
    if (d == null) return 0;
    return (m_dir == HORZ) ? d.width : d.height;
  } // getMinMetric

  /**
   * Returns fixed prefsize metric
   */
  public int getFixedPrefMetric(Component comp) {
  Dimension d = comp.getPreferredSize();
    if (d == null) return 0;
    return (m_dir == HORZ) ? d.height : d.width;
  } // getFixedPrefMetric

  /**
   * Returns preferred metric
   */
  public int getPrefMetric(Component comp) {
  Dimension d = comp.getPreferredSize();
    if (d == null) return 0;
    return (m_dir == HORZ) ? d.width : d.height;
  } // getPrefMetric

  private int getWeightSum(Component comps[]) {
  int s = 0;
    for (int ix = 0; ix < comps.length; ix++) {
    RowLayoutConstraints rlc =
      (RowLayoutConstraints)containers.get(comps[ix]);
      if (rlc.bMinOnly || rlc.bPrefOnly) continue;
      s += (rlc.weight > 0) ? rlc.weight : 0;
    } // for
  return s;
  } // getWeightSum

  private Component getNextComponent(Component comps[], int dir, boolean bLarger) {
  Component comp = null;
  int mx = -1;

    for (int ix = 0; ix < comps.length; ix++) {
    RowLayoutConstraints rlc = getConstraints(comps[ix]);
    Component cmp = comps[ix];
      if (rlc == null) continue;
      if (bLarger) {
        if (rlc.xy <= dir) continue;
        if (mx == -1) {
          mx = rlc.xy;
          comp = cmp;
        } else if (mx > rlc.xy) {
          mx = rlc.xy;
          comp = cmp;
        } // if else
      } else {
        if (rlc.xy >= dir) continue;
        if (mx == -1) {
          mx = rlc.xy;
          comp = cmp;
        } else if (mx < rlc.xy) {
          mx = rlc.xy;
          comp = cmp;
        } // if else
      } // if
    } // for
    return comp;
  } // getNextComponent

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager#removeLayoutComponent(Component)
   */
  public void removeLayoutComponent(Component comp) {
    if (containers.get(comp) == null) return;
    containers.remove(comp);
  } // removeLayoutComponent

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager2#getLayoutAlignmentX(Container)
   */
  public float getLayoutAlignmentX(Container parent) {
    return 0.5F;
  } // getLayoutAlignmentX

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager2#getLayoutAlignmentY(Container)
   */
  public float getLayoutAlignmentY(Container parent) {
    return 0.5F;
  } // getLayoutAlignmentY

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager#addLayoutComponent(String,Component)
   */
  public void addLayoutComponent(String name, Component comp) {
  } // addLayoutComponent

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager2#addLayoutComponent(Component,Object)
   */
  public void addLayoutComponent(Component comp, Object constraints) {
    if (constraints == null) {
      System.out.println("?RL: addLayoutComponent: constraints null");
    } else if (!(constraints instanceof RowLayoutConstraints))
      System.out.println("?RL: addLayoutComponent"+
        constraints.toString());
    else containers.put(comp, constraints);
  } // addLayoutComponent
  
  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager2#invalidateLayout(Container)
   */
  public void invalidateLayout(Container target) {
  } // invalidateLayout

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager#minimumLayoutSize(Container)
   */
  public Dimension minimumLayoutSize(Container parent) {
  Component[] comps = parent.getComponents();
  int sum = 0;
    for (int ix = 0; ix < comps.length; ix++)
      sum += getMinMetric(comps[ix]);
  int max = 0;
    for (int ix = 0; ix < comps.length; ix++)
      if (getFixedMinMetric(comps[ix]) > max)
        max = getFixedMinMetric(comps[ix]);

    return (m_dir == HORZ) ? new Dimension(sum, max) : new Dimension(max, sum);
  } // minimumLayoutSize

  /**
   * {@inheritDoc}
   * @see java.awt.LayoutManager2#maximumLayoutSize(Container)
   */
  public Dimension maximumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  } // maximumLayoutSize

}
