package torberel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;

/**
 * Tooltip showing several lines: HTML text (as made by TooltipString) is shown as it is,
 * plain text is broken at its line feeds.
 */
public class MultiLineToolTip extends JToolTip {
	/** Outline colour of the tooltips and node labels */
	public static final Color cB=new Color(0x808080);
	/** Background of the tooltips and tool popups */
	public static final Color BACKGROUND_COLOR=new Color(0xFFFFE1);

	public MultiLineToolTip() {
		setBackground(BACKGROUND_COLOR);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(cB),
			BorderFactory.createEmptyBorder(2, 4, 2, 4)));
	}

	@Override
	public void setTipText(String text) {
		if (text!=null && !text.regionMatches(true, 0, "<html>", 0, 6) && text.indexOf('\n')>=0) {
			StringBuffer sb=new StringBuffer("<html>");
			for (int i=0; i<text.length(); i++) {
				char c=text.charAt(i);
				if (c=='\n') sb.append("<br>");
				else if (c=='<') sb.append("&lt;");
				else if (c=='>') sb.append("&gt;");
				else if (c=='&') sb.append("&amp;");
				else if (c!='\r') sb.append(c);
			}
			text=sb.append("</html>").toString();
		}
		super.setTipText(text);
	}
}
