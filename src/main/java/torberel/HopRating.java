package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;

public class HopRating {
  private static final Color CGOOD = new Color(0xE1F5BF);
  private static final Color CWARN = new Color(0xFFEEB3);
  private static final Color CPOOR = new Color(0xFFD9D9);

  public static final Color CGOOD_VIBRANT = Color.green;
  public static final Color CWARN_VIBRANT = new Color(254, 173, 0);
  public static final Color CPOOR_VIBRANT = Color.red;

  /**
   * Get the colour the given hop SHOULD be.
   * @param hop Hop to get a colour for
   * @return Colour to use in the background.
   */
  public static Color getMsColourFor(TraceRouteHop hop) {
    // A null or fake hop always gets CPOOR.
    return hop != null && !hop.isFake() ? getMsColourFor(hop.getPopularNode()) : CPOOR;
  }

  /**
   * Get the colour the given hop SHOULD be.
   * @param hop Hop to get a colour for
   * @return Colour to use in the background.
   */
  public static Color getMsColourFor(TraceRouteHop hop, Color good, Color warn, Color poor) {
    // A null or fake hop gets the fixed CPOOR, not the poor colour passed in.
    return hop != null && !hop.isFake() ? getMsColourFor(hop.getPopularNode(), good, warn, poor) : CPOOR;
  }

  /**
   * Blends the entered colours between very fast and very slow.
   * @param ms The number of ms we have found.
   * @return The blended colour.
   */
  public static Color getMsColourFor(double ms, Color good, Color warn, Color poor) {
    int CGOOD_INT = GraphicsX.colourToInt(good);
    int CWARN_INT = GraphicsX.colourToInt(warn);
    int CPOOR_INT = GraphicsX.colourToInt(poor);

    // r runs from 0 to 2: 0..1 blends good to warn, 1..2 blends warn to poor. The -1 value maps to
    // 2, full poor.
    double r = ms == -1 ? 2 : rForMs(ms);
    if (r <= 1)
      return new Color(blendColour(CGOOD_INT, CWARN_INT, r));
    else {
      return new Color(blendColour(CWARN_INT, CPOOR_INT, r - 1));
    }
  }

  public static Color getMsColourFor(double ms) {
    return getMsColourFor(ms, CGOOD, CWARN, CPOOR);
  }

  public static Color getMsColourFor(TraceRouteNode node) {
    return getMsColourFor(node, CGOOD, CWARN, CPOOR);
  }

  /**
   * Gets the colour for the average ms of the given node.
   */
  public static Color getMsColourFor(TraceRouteNode node, Color good, Color warn, Color poor) {
    // A missing node, or an average of -1, goes straight to the poor colour without blending.
    return node == null || node.getAverage() == -1 ? poor : getMsColourFor(node.getAverage(), good, warn, poor);
  }

  /**
   * get the colour the given hop SHOULD be.
   */
  public static Color getLossColourFor(TraceRouteNode node) {
    return getLossColourFor(node, GraphicsX.colourToInt(CGOOD), GraphicsX.colourToInt(CWARN), GraphicsX.colourToInt(CPOOR));
  }

  /**
   * get the colour the given hop SHOULD be.
   */
  public static Color getLossColourFor(TraceRouteNode node, int goodInt, int warnInt, int poorInt) {
    // An average of -1 gives poor whatever the loss is. A null node takes r = 2 below, which is
    // also full poor.
    if (node != null && node.getAverage() == ((float) - 1)) {
      return new Color(poorInt);
    }
    //--the mid is how bad of a rating it is
    double r = node == null ? 2 : rForLoss(node.getLoss());
    if (r <= 1)
      return new Color(blendColour(goodInt, warnInt, r));
    else {
      return new Color(blendColour(warnInt, poorInt, r - 1));
    }
  }

  /**
   * Get a colour for the given percent loss.
   * @param loss The percent loss.
   */
  public static Color getLossColourFor(int loss) {
    return getLossColourFor(loss, GraphicsX.colourToInt(CGOOD), GraphicsX.colourToInt(CWARN), GraphicsX.colourToInt(CPOOR));
  }

  /**
   * Get a colour for the given percent loss.
   * @param loss The percent loss.
   * @param goodInt Colour image delivered as a decimal.
   * @param warnInt Colour image delivered as a decimal.
   * @param poorInt Colour image delivered as a decimal.
   */
  public static Color getLossColourFor(int loss, int goodInt, int warnInt, int poorInt) {
    double r = rForLoss(loss);
    if (r <= 1)
      return new Color(blendColour(goodInt, warnInt, r));
    else
      return new Color(blendColour(warnInt, poorInt, r - 1));
  }

  /**
   * Convert to colour blender from value.
   * @param perLoss Percent loss value.
   * @return The colour blend ratio.
   */
  private static double rForLoss(double perLoss) {
    // Loss below the first threshold maps linearly onto 0..1, loss up to the second onto 1..2, and
    // anything higher onto 2. Example: thresholds 10 and 30 with loss 20 give 1 + 10/20 = 1.5.
    int lFixedTwenty = Settings.getFixedTwenty();
    int lFixedFive = Settings.getFixedFive();

    if (perLoss < lFixedTwenty) {
      return perLoss / (lFixedTwenty);
    } else if (perLoss < lFixedFive) {
      return 1 + ((perLoss - lFixedTwenty) / (lFixedFive - lFixedTwenty));
    } else {
      return 2;
    }
  }

  /**
   * Convert to colour blender from value.
   * @param ms ms time to base ratio off of.
   * @return The ratio.
   */
  private static double rForMs(double ms) {
    // Same banding as rForLoss. ms is a double, so the divisions are floating-point even though
    // the thresholds are int.
    int msFast = Settings.getPingFastTime();
    int msSlow = Settings.getPingSlowTime();

    if (ms < msFast) {
      return ms / (msFast);
    } else if (ms < msSlow) {
      return 1 + ((ms - msFast) / (msSlow - msFast));
    } else {
      return 2;
    }
  }

  private static int blendColour(int from, int to, double r) {
    // Linear blend per channel, truncated to int. Example: 0x00 to 0xFF at r = 0.5 gives 127. An r
    // outside 0..1 pushes channels past 0..255.
    int red = (int) (colourChannel(from, 16) + (r * (colourChannel(to, 16) - colourChannel(from, 16))));
    int green = (int) (colourChannel(from, 8) + (r * (colourChannel(to, 8) - colourChannel(from, 8))));
    int blue = (int) (colourChannel(from, 0) + (r * (colourChannel(to, 0) - colourChannel(from, 0))));
    // Alpha is forced to 0xff, so the result is always opaque.
    int result = 0xff << 24 | (red << 16) | (green << 8) | blue;
    return result;
  }

  private static int colourChannel(int colour, int shift) {
    return (colour >> shift) & 0xff;
  }
}
