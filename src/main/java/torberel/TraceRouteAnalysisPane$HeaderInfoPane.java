/*
 * Header strip for an information pane: one title label in an 11-point plain Dialog font with dark
 * blue text, drawn over a three-color gradient that the panel paints itself each time it is
 * repainted.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel class that displays the GUI header.
 */ 
class TraceRouteAnalysisPane$HeaderInfoPane extends JPanel {
	Font font = new Font("Dialog", Font.PLAIN, 11); //$NON-NLS-1$

	final TraceRouteAnalysisPane owner;

	public TraceRouteAnalysisPane$HeaderInfoPane(TraceRouteAnalysisPane owner, String title) {

		super();
		this.owner = owner;

			this.setLayout(new GridBagLayout());

			JLabel label = new JLabel(title);
			label.setFont(font);
			label.setForeground(new Color(0x3E, 0x38, 0x87));
			// Left non-opaque so the painted gradient stays visible behind the title text.
			label.setOpaque(false);

			GraphicsX.gbAdd(this, label, 0, 0, "x1a4l2b1r1"); //$NON-NLS-1$
		}

	@Override
	public void paintComponent(Graphics g) {

		super.paintComponent(g);

			int width = this.getSize().width;
			int height = this.getSize().height;

			Color[] bg_colors = new Color[] { 

				new Color(0xBC, 0xD9, 0xFF), 
				new Color(0x94, 0xBA, 0xEB), 
				new Color(0xC0, 0xE5, 0xFF) 
			};

			// Color stop positions in pixels down the panel: top, middle and bottom. For a
			// 24-pixel-high header these are 0, 12 and 24.
			int[] bg_colors_weights = new int[] {  

				0, 
				(int) (((double) height) * .5), 
				height 
			};

			GraphicsX.setAntiAliasing(g, true);

			GraphicsX.gradHorz(g, height, width, bg_colors_weights, bg_colors, false);
		}
	}
