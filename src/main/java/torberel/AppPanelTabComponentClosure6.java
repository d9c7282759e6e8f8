/*
 * Tab background panel that, after the standard paint, draws a GraphicsX gradient across its full
 * size using four fixed colours.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

@SuppressWarnings("serial")
final class AppPanelTabComponentClosure6 extends JPanel
{
	final AppPanel$TabComponent tabComponent;

	AppPanelTabComponentClosure6(AppPanel$TabComponent component, LayoutManager layout)
	{
		super(layout);
		tabComponent = component;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int h = this.getSize().height;
		int w = this.getSize().width;
		// The stops 0, 3h/4, 3h/4+1 and h pair one-to-one with the colours, so h 24 gives 0, 18,
		// 19 and 24.
		int ii[] = new int[]
		{ 0, h * 3 / 4, h * 3 / 4 + 1, h };
		Color[] cc = new Color[]
		{ new Color(0x00A8C5EB), new Color(0x0094BAEB), new Color(0x00ACC7EB), new Color(0x00CDDAEB) };

		GraphicsX.gradHorz(g, h, w, ii, cc, true);
	}
}
