/*
 * Body area of an info pane: a white grid-bag panel whose paint routine draws a short gradient
 * from cLine to white under the header, a second one over the lower half, and a frame in cLine.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

class TraceRouteHistorySummaryView$ContentInfoPane extends JPanel
{
	Color cLine = new Color(200,200,220);
	final TraceRouteHistorySummaryView owner;
	
	public TraceRouteHistorySummaryView$ContentInfoPane(TraceRouteHistorySummaryView owner)
	{
		super();
		this.owner = owner;
		
		// background
		setBackground(Color.white);
		setLayout(new GridBagLayout());
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int width = getSize().width;
		int height = getSize().height;

		GraphicsX.setAntiAliasing(g,true);
		// under header
		{
			Color[] cols = {cLine,Color.white};
			int[] offsets = {0,10};
			GraphicsX.gradHorz(g,10,width,offsets,cols,false);
		}

		// lower half
		{
			Color[] cols = {cLine,Color.white};
			int[] offsets = {0,height/2};
			// The origin is moved down by half the height for the lower gradient and moved back
			// afterwards, so the frame below is drawn from the panel's own top.
			g.translate(0,height/2);
			GraphicsX.gradHorz(g,height/2,width,offsets,cols,true);
			g.translate(0,-height/2);
		}

		g.setColor(cLine);
		// Starting at y = -1 pushes the top edge just out of view, leaving the sides and bottom
		// visible under the header.
		g.drawRect(0,-1,width-1,height);
	}
}
