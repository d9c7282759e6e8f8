package com.pelvetro.awt;

import java.awt.Polygon;
import java.awt.Rectangle;

public class PolyHitRegion extends HitRegion {

private Polygon m_poly;


/**
* Create empty PolyHitRegion.
*/
public PolyHitRegion() {
  super("unnamed", null);
}


/**
* Create Polygon HitRegion using polygon hit test.
*/
public PolyHitRegion(String name, Object id, Polygon poly) {
  super(name, id);
  m_poly = poly;
}


public HitRegion find(int x, int y) {
  // Polygon uses the even-odd rule, so holes in a self-crossing outline are not hits.
  return m_poly.inside(x, y) ? this : null;
}


public Rectangle rect() { return m_poly.getBoundingBox(); }


}
