package torberel;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

public class HitRegions {
  private Vector m_hits = new Vector();

  public HitRegions() {
  }

  /**
   * Returns the live vector, not a copy, so changes made through it affect later lookups.
   */
  public Vector getHits() {
    return(m_hits);
  }

  /**
  Add a hit to this array.
  */
  public void add(HitRegion hit) {
    m_hits.add(hit);
  }

  /**
  Clear all hits.
  */
  public void clear() {
    m_hits.removeAllElements();
  }

  /**
  Find the first hit region that matches the specified points.
  Returns null if none found.
  */
  public HitRegion findFirst(Point pt) {
    // Earlier-added regions win where regions overlap.
    for(Enumeration e = m_hits.elements(); e.hasMoreElements();) {
      HitRegion hit = (HitRegion)e.nextElement();
      if (hit.contains(pt))
        return(hit);
    }
    return(null);
  }

  /**
  Find the first hit region that matches the specified points and is the
  type parameter.
  Returns null if none found.
  */
  public HitRegion findFirst(Point pt, String type) {
    for(Enumeration e = m_hits.elements(); e.hasMoreElements();) {
      HitRegion hit = (HitRegion)e.nextElement();
      // type must not be null, or this throws; a hit whose type is null just never matches.
      if (hit.contains(pt) && type.equals(hit.type))
        return(hit);
    }
    return(null);
  }
}
