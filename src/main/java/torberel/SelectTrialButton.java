/*
 * Draws one selectable edition card: a fixed-height header with a title and summary lines, and,
 * when expanded, a detail area below it. Each paint rebuilds the clickable "More info", "Hide
 * info" and "Full details" areas as hit regions and swaps them into m_hits, so the mouse handlers
 * test points against the last painted layout. Presses and double clicks are reported as old-style
 * AWT action events carrying command strings. setExpanded resizes the card and repacks its window,
 * while selection and hover only choose the colors paintComponent uses.
 */
package torberel;

import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class SelectTrialButton extends JPanel implements MouseListener, MouseMotionListener
{
	/**
	 * Used both to draw the detail lines and to measure their height in setExpanded, so the
	 * painted text and the reserved space match.
	 */
	private static final Font DETAIL_FONT = new Font("Helvetica", Font.PLAIN, 11);

	private static final int BUTTON_HEIGHT = 60;
    private String m_title;
    private String m_lines;
    private String m_detailLines;
	private String m_url;
    private boolean m_bSelected = false;
	private boolean m_bMouseOver = false;
	/**
	 * Zero when collapsed; otherwise the measured detail text height, which both minimumSize and
	 * the painted detail area depend on.
	 */
	private int m_nExpandedHeight = 0;
    private HitRegions m_hits = new HitRegions();

	public SelectTrialButton(String sTitle, String sLines, String sDetailLines, String sUrl)
	{
		m_title = sTitle;
        m_lines = sLines;
		m_detailLines = sDetailLines;
		m_url = sUrl;
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int w = size().width;
		// Backgrounds and the bottom links are placed within the header height even when the
		// component is taller.
		int h = BUTTON_HEIGHT;
		boolean bMore = (m_nExpandedHeight == 0); // From the viewpoint of the "more" button.
		HitRegions hits = new HitRegions();
		if (m_bSelected)
		{
			Color cTop = new Color(0xADB4B9);
			Color cBottom = new Color(0x90AAB7);
			g.setColor(new Color(0x5499B8));
			g.fillRoundRect(0, 0, w-1, h-1, 5, 5);
			MiscUtil.fillVerticalGradient(g, 2, 2, w-5, h-4, cTop, cBottom);
			g.setColor(new Color(0xA2B0B8));
			g.drawRoundRect(1, 1, w-3, h-3, 5, 5);
		}
		else if (m_bMouseOver)
		{
			g.setColor(new Color(0x353535));
			g.fillRoundRect(0, 0, w-1, h-1, 5, 5);
			MiscUtil.fillVerticalGradient(g, 2, 2, w-5, h-4, new Color(0x606060), new Color(0x808080));
			g.setColor(new Color(0x646464));
			g.drawRoundRect(1, 1, w-3, h-3, 5, 5);
		}
		else
		{
			g.setColor(new Color(0x353535));
			g.fillRoundRect(0, 0, w-1, h-1, 5, 5);
			MiscUtil.fillVerticalGradient(g, 2, 2, w-5, h-4, new Color(0x101010), new Color(0x202020));
			g.setColor(new Color(0x646464));
			g.drawRoundRect(1, 1, w-3, h-3, 5, 5);
		}
		// Text runs downward from the top: the title baseline sits one bold line height plus 2
		// pixels down, then each newline-separated part of m_lines adds one plain line.
		int y = 0;
		g.setFont(new Font("Helvetica", Font.BOLD, 12));
		FontMetrics fm = g.getFontMetrics();
		int nHeight = fm.getHeight();
		y += nHeight;
		g.setColor(Color.white);
		y += 2;
		g.drawString(m_title, 50, y);
		g.setFont(new Font("Helvetica", Font.PLAIN, 11));
		fm = g.getFontMetrics();
		int nLineHeight = fm.getHeight();
		StringTokenizer st = new StringTokenizer(m_lines, "\n");
		while (st.hasMoreTokens())
		{
			y += nLineHeight;
			g.drawString(st.nextToken(), 60, y);
        }
		// "More info" and "Full details" buttons.
		g.setFont(new Font("Helvetica", Font.PLAIN, 9));
		fm = g.getFontMetrics();
		nHeight = fm.getHeight();
		if (bMore)
		{
			String s = "More info";
			g.drawString(s, 5, h-3);
			// The hit rectangle spans ascent above and descent below the baseline at h-3, covering
			// the drawn link text.
			hits.add(new HitRegion("moreinfo", null, new Rectangle(5, h-3-fm.getAscent(), fm.stringWidth(s), fm.getAscent()+fm.getDescent())));
		}
		String s2 = "Full details";
		int nFullWidth = fm.stringWidth(s2);
		// Without a URL neither the link nor its hit region exists; every card in
		// SelectTrialDialog passes null.
		if (m_url != null)
		{
			g.drawString(s2, w-nFullWidth-5, h-3);
			hits.add(new HitRegion("fullinfo", null, new Rectangle(w-nFullWidth-5, h-3-fm.getAscent(), nFullWidth, fm.getAscent()+fm.getDescent())));
		}
		// Expanded display, if any.
		if (m_nExpandedHeight > 0)
		{
			// "Hide info" takes the spot "More info" uses when collapsed, since bMore is false
			// here.
			String s = "Hide info";
			g.drawString(s, 5, h-3);
			hits.add(new HitRegion("lessinfo", null, new Rectangle(5, h-3-fm.getAscent(), fm.stringWidth(s), fm.getAscent()+fm.getDescent())));
			// From here h is the detail area height, and the translate makes drawing coordinates
			// start at the header's bottom edge.
			h = size().height-BUTTON_HEIGHT;
			g.translate(0, BUTTON_HEIGHT);
			MiscUtil.fillVerticalGradient(g, 0, 0, w, h, new Color((m_bMouseOver ? 0x606060 : 0x101010)), new Color((m_bMouseOver ? 0x656565 : 0x151515)));
			g.setColor(new Color(0x646464));
			// The side lines start at -3 so they join the header's rounded border.
			g.drawLine(0, -3, 0, h);
			g.drawLine(w-1, -3, w-1, h);
			g.drawLine(0, h-1, w-1, h-1);
			g.setColor(Color.white);
			drawLines(g, m_detailLines, DETAIL_FONT, 3, 3, 0);
			// "Full details" button again.
			if (m_url != null)
			{
				g.drawString(s2, w-nFullWidth-5, h-3);
				// BUTTON_HEIGHT is added back because hit regions are tested in untranslated
				// component coordinates, unlike the translated drawing.
				hits.add(new HitRegion("fullinfo", null, new Rectangle(w-nFullWidth-5, BUTTON_HEIGHT+h-3-fm.getAscent(), nFullWidth, fm.getAscent()+fm.getDescent())));
			}
		}
		m_hits = hits;
	}

	// Returns a rectangle that contains the drawn lines.
    private Rectangle drawLines(Graphics g, String s, Font f, int nLeft, int nTop, int nLineSpacing)
    {
		// Metrics come from the toolkit rather than from g, so measuring still works when g is
		// null, as in setExpanded.
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
        // Find the width of the longest line.
        StringTokenizer st = new StringTokenizer(s, "\r\n");
        int nMaxWidth = 0;
        while (st.hasMoreTokens())
        {
            nMaxWidth = Math.max(nMaxWidth, fm.stringWidth(st.nextToken()));
        }
        // Display lines.
		int nAscent = fm.getAscent();
		int y = nAscent;
        StringTokenizer st2 = new StringTokenizer(s, "\r\n");
        while (st2.hasMoreTokens())
        {
			String sLine = st2.nextToken();
			// Display this line.
			if (g != null)
			{
			    g.drawString(sLine, nLeft, y+nTop);
			}
			y += fm.getHeight() + nLineSpacing;
        }
		// The height is the final y: the first ascent plus one line height and spacing per line;
		// with ascent 11, height 14 and three lines it is 11 + 42 = 53.
		return new Rectangle(0, nTop, nMaxWidth, y);
    }
	
	public void setSelected(boolean bSelected)
	{
		if (bSelected != m_bSelected)
		{
			m_bSelected = bSelected;
			repaint();
		}
	}

	public boolean isSelected()
	{
		return m_bSelected;
	}

	public void setMouseOver(boolean bInside)
	{
		if (bInside != m_bMouseOver)
		{
			m_bMouseOver = bInside;
			repaint();
		}
	}

	public void setExpanded(boolean bExpand)
	{
		if ((m_nExpandedHeight > 0) != bExpand)
		{
			// Measuring with a null Graphics draws nothing and returns only the detail text
			// height.
			m_nExpandedHeight = (bExpand ? drawLines(null, m_detailLines, DETAIL_FONT, 0, 0, 0).height : 0);
			// After invalidating, the nearest enclosing Window is packed so it grows or shrinks to
			// the new size.
			invalidate();
			Component parent = this;
			while (parent != null && !(parent instanceof Window))
			{
				parent = parent.getParent();
			}
			if (parent != null)
			{
				((Window) parent).pack();
			}
		}
	}

	public void mousePressed(MouseEvent e)
	{
		// Uses the regions from the last paint; a press outside every link selects the card.
		HitRegion hit = m_hits.findFirst(e.getPoint());
		if (hit != null && "moreinfo".equals(hit.type))
		{
			// SelectTrialDialog.action reacts to these command strings.
			postEvent(new Event(this, Event.ACTION_EVENT, "moreinfo"));
		}
		else if (hit != null && "lessinfo".equals(hit.type))
		{
			setExpanded(false);
		}
		else if (hit != null && "fullinfo".equals(hit.type))
		{
			Boot.openUrl2(m_url);
		}
		else
		{
			postEvent(new Event(this, Event.ACTION_EVENT, "select"));
		}
	}
	public void mouseClicked(MouseEvent e)
	{
		HitRegion hit = m_hits.findFirst(e.getPoint());
		// A double click counts only outside the link regions.
		if (e.getClickCount() >= 2 && hit == null)
		{
			postEvent(new Event(this, Event.ACTION_EVENT, "doubleselect"));
		}
	}
	public void mouseMoved(MouseEvent e)
	{
		HitRegion hit = m_hits.findFirst(e.getPoint());
		boolean bOverLink = (hit != null && ("moreinfo".equals(hit.type) || "lessinfo".equals(hit.type) || "fullinfo".equals(hit.type)));
		setCursor(new Cursor(bOverLink ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}
	public void mouseReleased(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public void mouseEntered(MouseEvent e)
	{
		setMouseOver(true);
	}
	public void mouseExited(MouseEvent e)
	{
		setMouseOver(false);
	}

	public Dimension minimumSize()
	{
		// Height grows by the expanded detail height; preferredSize returns the same size.
		return new Dimension(170, BUTTON_HEIGHT+m_nExpandedHeight);
	}

	public Dimension preferredSize()
	{
		return minimumSize();
	}
}
