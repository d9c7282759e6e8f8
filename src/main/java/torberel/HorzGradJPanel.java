/*
 * Fills the panel with a colour gradient, placing the stops at fractions of its height, then
 * outlines it; children are laid out with a GridBagLayout.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class HorzGradJPanel extends JPanel {
  private Color[] m_colours;
  /**
   * Stop positions as fractions of the panel height, turned into pixels on each paint.
   */
  private double[] m_positions;

  public HorzGradJPanel() {
    this(new Color[]{new Color(0xAFD2FF), new Color(0xE3EFFF)},
      new double[]{0.0, 1.0});
  }

  public HorzGradJPanel(Color[] colours, double[] positions) {
    m_colours = colours;
    m_positions = positions;
    setLayout(new GridBagLayout());
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Dimension d = getSize();
    int height = d.height;
    int[] positions = new int[m_positions.length];
    for(int i = 0; i < positions.length; i++) {
      // Each fraction is scaled to a pixel offset, e.g. 0.5 on a 200-pixel panel gives 100; the
      // cast truncates.
      positions[i] = (int)(m_positions[i] * height);
    }
    GraphicsX.setAntiAliasing(g, true);

    //-- Fill the panel with a gradient.
    GraphicsX.gradHorz(g, height, getSize().width, positions, m_colours, true);

    //-- Draw a border at the edge of the panel.
    g.setColor(new Color(0x6593CF));
    // Subtracting one keeps the right and bottom edges inside the painted area.
    g.drawRect(0, 0, getSize().width - 1, height -1);
  }
}
