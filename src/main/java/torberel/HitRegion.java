package torberel;

import java.awt.Point;
import java.awt.Shape;

/**
This class contains the data of a hit.
*/
public class HitRegion {
  public Shape region;
  public String type;
  public Object arg;

  public HitRegion(String type, Object arg, Shape region) {
    this.type = type;
    this.arg = arg;
    this.region = region;
  }

  /**
   * region must be set; a null region throws here.
   */
  public boolean contains(Point pt) {
    return(region.contains(pt));
  }
}
