/*
 * Shows a welcome screen: a panel with manual layout that paints a white background and a loaded
 * image, with a read-only HTML pane laid over it holding localized text with a link. Activated
 * links in that pane pass their host name to the LicensedTestPanel given at construction. The
 * static drawShadow helper paints a soft gray shadow around and below a rectangle.
 */
package torberel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class WelcomePanel extends JPanel implements HyperlinkListener
{
	private JEditorPane m_text=new JEditorPane();
	private LicensedTestPanel m_panel;
	private Image m_iWelcome;
    
	public WelcomePanel(LicensedTestPanel panel)
	{
		m_panel=panel;
		
		//add image
		m_iWelcome=Boot.loadImage("welcome.jpg");
		
		//add text
        m_text=new JEditorPane();

        // With no layout manager, the setBounds call below is the only thing that sizes and places
        // the text pane.
        setLayout(null);
        m_text.setContentType("text/html");
        m_text.setVisible(true);
        // The two arguments give the formatted string the link target and its visible text.
        String welcome=ResourceStrings.getFormatted("WelcomePanel#1", new String[] {"http://www.vendor.example", "www.vendor.example"});
        m_text.setText(
				"<span style=\"font-family: calibri,sans-serif\">" +
				"<font size=+1>" +
				welcome +
				"</font>" +
				"</span>"
				);

        m_text.setBackground(new Color(0xFFEFB0));
        m_text.setEditable(false);
        m_text.addHyperlinkListener(this);
        m_text.setBounds(30, 120, 540, 250);
        add(m_text);
	}

	@Override
	public void paintComponent(Graphics g)
	{
	    super.paintComponent(g);
        
        // draw background
        int width=getSize().width;
        int height=getSize().height;

        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
	// Filling white first keeps any area the image does not cover white.
	g.setColor(Color.white);
        g.fillRect(0,0,width,height);
        g.drawImage(m_iWelcome,0,0,null);
	}

	public static void drawShadow(Graphics g, int x, int y, int width, int height)
	{
        // wimpy shadow on bottom
        int shadow[][]={{244,224,201,182,173},{246,232,213,198,192},{250,241,230,221,217},{253,249,244,240,238}};

        int s1=5, s2=170, s3=249;
        
        for (int j=1; j<=s1; j++) {
            // Gray runs from s2 at the edge to s3 further down: j=1 gives 249+4*(-79)/4=170, j=2
            // gives 249-237/4=190 after integer division, and j=5 gives 249.
            int corr=s3+(s1-j)*(s2-s3)/(s1-1);
            g.setColor(new Color(corr,corr,corr));
            g.drawLine(x, y+height+j, x+width, y+height+j);
        }
		g.setColor(new Color(0xDCDCDC));
		g.drawLine(x-1, y+1, x-1, y+height+1);
		g.drawLine(x+width+1, y+1, x+width+1, y+height+1);
		g.setColor(new Color(0xF2F2F2));
		g.drawLine(x-2, y+3, x-2, y+height+1);
		g.drawLine(x+width+2, y+3, x+width+2, y+height+1);

        for (int i=0; i<shadow.length; i++) {
            for (int j=0; j<shadow[0].length; j++) {
                g.setColor(new Color(shadow[i][j],shadow[i][j],shadow[i][j]));
                // Each cell is a single pixel, with rows going down from below the bottom edge and
                // columns mirrored inward at the left and right corners.
                g.drawLine(x+j-2, y+height+i+1, x+j-2, y+height+i+1);
                g.drawLine(x+width-j+2, y+height+i+1, x+width-j+2, y+height+i+1);
            }
        }
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
        URL url=e.getURL();
        
        // Hover events are ignored, and so is a link whose URL is null.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && url!=null) {
            m_panel.openHost(url.getHost());
        }
	}
}
