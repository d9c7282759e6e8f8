/*
 * Paints a dark gradient header with a logo, welcome text and an underlined link, and opens the
 * edition comparison page when that link is pressed. paintComponent records the link's bounds in
 * m_compare on every paint, and the mouse handlers test the pointer against that rectangle to open
 * the URL or switch to a hand cursor.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Header panel with the welcome text and a link to the edition comparison page.
 * 
 */
public class SelectTrialTopPanel extends JPanel implements MouseListener, MouseMotionListener
{
	private Image m_logo = Boot.loadImage("vrbig.png");
	/**
	 * Link hit area, set only by paintComponent; it stays null until the first paint, so both
	 * mouse handlers check for null before using it.
	 */
	private Rectangle m_compare;

	public SelectTrialTopPanel()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		GraphicsX.setAntiAliasing(g, true);
		MiscUtil.fillVerticalGradient(g, 0, 0, size().width, size().height,
				new Color(0x5C5C5C), new Color(0x353535));
		g.setColor(Color.white);
		g.setFont(new Font("Helvetica", Font.BOLD, 20));
		int y = 0 + g.getFontMetrics().getHeight() + 5;
		// Text starts at x 95, leaving the left side free for the logo drawn at (25, 10).
		g.drawString("Welcome to TorbeRel", 95, y);
		y += 10;
		g.setFont(new Font("Helvetica", Font.BOLD, 12));
		FontMetrics fm = g.getFontMetrics();
		int h = fm.getHeight();
		y += h + 6;
		g.drawString("TorbeRel is available in 4 specialized editions. Please select", 95, y);
		y += h + 6;
		g.drawString("which edition you would like to trial.", 95, y);
		y += h + 6;
		g.setColor(new Color(0x9999ff));
		String s = "TorbeRel product comparison";
		int w = fm.stringWidth(s);
		g.drawString(s, 95, y);
		// The hit rectangle below runs from the text top (baseline minus ascent) to just past this
		// underline at y + 1, hence its height of h + 2.
		g.drawLine(95, y + 1, 95 + w, y + 1);

		// clickable area of the comparison link
		m_compare = new Rectangle(95, y - fm.getAscent(), w, h + 2);
		// The logo is drawn last, over the gradient.
		g.drawImage(m_logo, 25, 10, null);
	}

	@Override
	public Dimension minimumSize()
	{
		return new Dimension(500, 140);
	}

	@Override
	public Dimension preferredSize()
	{
		return minimumSize();
	}

	public void mousePressed(MouseEvent event)
	{
		boolean bCompare = (m_compare != null && m_compare
				.contains(event.getPoint()));

		if (bCompare)
			Boot.openUrl2(ResourceStrings.getString("urlCompareEditions"));
	}

	public void mouseMoved(MouseEvent event)
	{
		boolean bCompare = (m_compare != null && m_compare
				.contains(event.getPoint()));

		setCursor(new Cursor( (bCompare) ? Cursor.HAND_CURSOR //
				: Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Delegates so the cursor keeps tracking the link while a button is held.
	 */
	public void mouseDragged(MouseEvent event)
	{
		mouseMoved(event);
	}

	public void mouseReleased(MouseEvent event)
	{
	}
	
	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}
	
	public void mouseClicked(MouseEvent event)
	{
	}
}
