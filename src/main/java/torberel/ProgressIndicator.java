/*
 * An AWT component that draws a one-pixel black frame and fills it from the left to the percentage
 * given by setProgress. Its preferred size is 250 pixels wide by the height given at construction,
 * 30 by default.
 */
package torberel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class ProgressIndicator extends Component
{
	private int m_progress;
	private int m_height;


	public ProgressIndicator()
	{
		this(30);
	}
	
	
	public ProgressIndicator(int height)
	{
		m_height = height;
		setBackground(Color.white);
	}
	
	
	public void paint(Graphics g)
	{
		int iHeight = size().height;
		int iWidth  = size().width;

		g.setColor(Color.black);
		g.drawRect(0, 0, iWidth - 1, iHeight - 1);

		g.setColor(new Color(128, 128, 255));
		// The fill is a percentage of the inner width, and values are not clamped; e.g. width 250
		// with progress 40 fills 246 × 40 / 100 = 98 pixels.
		g.fillRect(2, 2, (iWidth - 4) * m_progress / 100, iHeight - 4);
	}


	public Dimension minimumSize()
	{
		return new Dimension(250, m_height);
	}


	public Dimension preferredSize()
	{
		return minimumSize();
	}


	public void setProgress(int into)
	{
		m_progress = into;
		repaint();
	}
}
