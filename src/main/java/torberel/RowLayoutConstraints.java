package torberel;

/**
 * Constraint data for {@link RowLayoutManager}.
 * XY is the position of the component in the layout order.
 * <br>weight is the component's proportional share of the space left after
 * fixed-size components.  A weight of WEIGHT_1_N is replaced by the average
 * weight of the weighted components.
 */
public class RowLayoutConstraints {

  final static public int   WEIGHT_1_N = -1;

  public int         xy;
  public int         weight = 1;

  public boolean     bMinOnly = false;
  public boolean     bPrefOnly = false;

  /**
   * @param xy Position in the layout order
   * @param weight Weight factor of row.  Use WEIGHT_1_N for the average weight.
   * @param bPrefOnly Set to true to only allow the preferred value.
   * @param bMinimalOnly Set to true to only allow minimal value.
   */
  public RowLayoutConstraints(int xy, int weight, boolean bPrefOnly,
    boolean bMinimalOnly)
  {
    this.xy = xy;
    this.weight = weight;
    this.bPrefOnly = bPrefOnly;
    this.bMinOnly = bMinimalOnly;
  } // RowLayoutConstraints

}
