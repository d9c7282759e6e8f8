/*
 * Title bar of an info pane: a grid-bag panel holding one bold 11-point white label with the
 * heading text, painted over a three-stop grey-blue gradient.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** titlebar of a pane */
class TraceRouteHistorySummaryView$HeaderInfoPane extends JPanel
{
	Font font = new Font("Dialog",Font.BOLD,11);
	final TraceRouteHistorySummaryView owner;
	public TraceRouteHistorySummaryView$HeaderInfoPane(TraceRouteHistorySummaryView owner,String header)
	{
		super();
		this.owner = owner;
		setLayout(new GridBagLayout());
		JLabel label = new JLabel(header);
		label.setFont(font);
		label.setForeground(Color.white);
		label.setOpaque(false);
		GraphicsX.gbAdd(this,label,0,0,"x1a4l2b1r1");
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int width = getSize().width;
		int height = getSize().height;

		// header
		Color[] cols = {new Color(190,190,200),new Color(170,170,190),new Color(200,200,220)};
		// The stops are the top, a quarter of the way down and the bottom; for a height of 20 that
		// is 0, 5 and 20, with the middle value truncated from the float product.
		int[] offsets = {0,(int)(((float)height)*.25f),height};
		GraphicsX.setAntiAliasing(g,true);
		GraphicsX.gradHorz(g,height,width,offsets,cols,false);
	}
}
