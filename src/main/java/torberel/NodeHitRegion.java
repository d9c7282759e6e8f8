package torberel;

import java.awt.Rectangle;

/**
 * The area a drawn NetworkNode covers on its panel, in panel
 * coordinates, used for mouse-over, tooltips and clicks.
 */
public class NodeHitRegion
{
   public Rectangle   rect;
   public NetworkNode node;

   public NodeHitRegion (Rectangle rect, NetworkNode node)
   {
      this.rect = rect;
      this.node = node;
   }
}
