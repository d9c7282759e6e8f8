package com.pelvetro.sun.awt;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

public class JRibbonLongButton extends MouseTrackPanel implements MouseListener, MouseMotionListener {
	
	public final static String DROP = "DROP";
	public final static String CLICKED = "CLICKED";
	
	private ActionListener m_listener;
	private Hashtable m_htImages;
	private Image m_im;
	private String m_text;
	
	private int m_height = 0;
	private int m_width = 0;

	public JRibbonLongButton(Image imL, String text, Hashtable htImages) {
		m_htImages = htImages;
		m_text = text;
		m_im = imL;
		init();
	}
	
	private void init() {
		initSize();
		
		if(m_bDropType) {
			addMouseMotionListener(this);
		}
		
		setOpaque(false);
		addMouseListener(this);
	}
	private void initSize() {
		m_height = RibbonPanel2.getImage(RibbonPanel2.IMAGE_KEY_LONG_BUTTON_MIDDLE,
				RibbonPanel2.IMAGE_KEY_STATE_HOVER, m_htImages).getHeight(null);
		
		m_width = 10;
		if(m_im!=null) {
			m_width =
				3 //left padding
				+
				m_im.getWidth(null)
					+
					3; //internal padding
		}
			
		if(m_text!=null) {
			if(m_im==null)m_width = 0;
			Font f = new Font("Dialog", Font.BOLD, 12);
			m_width += Toolkit.getDefaultToolkit().getFontMetrics(f).stringWidth(m_text);
			m_width += 3;
		}
			
		if(m_bDropType) {
			Image ims = getDropImage();
			if(ims!=null) {
				if(m_im==null && m_text==null)
					m_width = 3;

				m_width += ims.getWidth(null);
				m_width += 3; 
			}
		}
	}
	
	
	
	public void addActionListener(ActionListener al) {
		m_listener = al;
	}
	
	private boolean m_bDropType = true; 
	public void setDropType(boolean b) {
		m_bDropType = b;
		
		initSize();
	}
	private Image getDropImage() {
		return (Image)m_htImages.get(RibbonPanel2.IMAGE_KEY_DROP_ARROW + "");
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Image im1 = getBackgroundImage(RibbonPanel2.IMAGE_KEY_LONG_BUTTON_LEFT);
		Image im2 = getBackgroundImage(RibbonPanel2.IMAGE_KEY_LONG_BUTTON_MIDDLE);
		Image im3 = getBackgroundImage(RibbonPanel2.IMAGE_KEY_LONG_BUTTON_RIGHT);
		
		if(im1!=null && im2!=null && im3!=null) {
		
		int width1 = im1.getWidth(null);
		int width2 = im2.getWidth(null);
		int width3 = im3.getWidth(null);
		
		g.drawImage(im1, 0, 0, null);
		for(int i=width1; i<m_width-width3; i+=width2)
			g.drawImage(im2, i, 0, null);
		g.drawImage(im3, m_width-width3, 0, null);
		}
		
		int x = 3;
		
		if(m_im!=null) {
			int width = m_im.getWidth(null);
			int height = m_im.getHeight(null);
			
			g.drawImage(m_im, x, (getSize().height-height)/2, null);
			x+=width;
			x+=3; //internal padding
		}
		
		g.setColor(RibbonPanel2.accentColor);
		Font fs = g.getFont();
		g.setFont(new Font("Dialog", Font.BOLD, 12));
		
		String sText = getText();
		if(sText!=null) {
			int w = g.getFontMetrics().stringWidth(sText);
			int h = m_height;
			g.drawString(sText, x, h-6);
			x+=w;
			x += 3; //internal padding
		}
		
		if(m_bDropType) {
			Image im = getDropImage();
			Point p = getMousePosition();
			if(p!=null)
				if(p.x>x) {
					g.setColor(new Color(0,0,0,30));
					g.fillRect(x-1, 0, getSize().width-x, getSize().height);
				}
			if(im!=null)
				g.drawImage(im, x, getSize().height-im.getHeight(null)-3, null);

		}
	}
	
	public void displayInfoTip(String sInfo) {	
	}
	public void setTooltip(String stip) {
		 
	}
	public void setImageText(Image imL, String text) {
		m_im = imL;
		m_text = text;
		initSize();
		revalidate();
		repaint();
	}
	private String getText() {
		return m_text;
	}
	
	private Image getBackgroundImage(int n) {
		Point p = getMousePosition(true);
		if(p == null) return null;
		
		return RibbonPanel2.getImage(
				n,
				m_bMousePressed ? RibbonPanel2.IMAGE_KEY_STATE_PRESSED : RibbonPanel2.IMAGE_KEY_STATE_HOVER, m_htImages);
	}
	private void sendDropEvent() {
		postEvent(new Event(this, Event.ACTION_EVENT, JRibbonLongButton.DROP));
		
		if(m_listener != null) {
			ActionEvent ae = new ActionEvent(this, Event.ACTION_EVENT, JRibbonLongButton.DROP);
			m_listener.actionPerformed(ae);
		}
	}
	private void sendClickedEvent() {
		postEvent(new Event(this, Event.ACTION_EVENT, JRibbonLongButton.CLICKED));

		if(m_listener != null) {
			ActionEvent ae = new ActionEvent(this, Event.ACTION_EVENT, JRibbonLongButton.CLICKED);
			m_listener.actionPerformed(ae);
		}
	}

	public JRibbonSection getParentSection() {
		Container cmp = getParent();
		while(cmp!=null) {
			if(cmp instanceof JRibbonSection)
				return (JRibbonSection)cmp;
			cmp = cmp.getParent();	
		}
		return null;
	}

	private boolean m_bMousePressedWhileOn = false;
	private boolean m_bMousePressed = false;
	
	public void mouseEntered(MouseEvent e) {
		repaint();
	}
	public void mouseExited(MouseEvent e) {		
		m_bMousePressedWhileOn = false;
		m_bMousePressed = false;

		repaint();
	}
	public void mouseDragged(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {
		repaint();
		
	}
	public void mousePressed(MouseEvent e) {

		if(!m_bDropType) {
			m_bMousePressedWhileOn = true;
			m_bMousePressed = true;
		} else {//m_bDropType
			// a press on the drop arrow area sends a DROP event instead of a click
			if(e.getPoint().x > getSize().width - getDropImage().getWidth(null) - 3 - 3)
				sendDropEvent();
			else {
				m_bMousePressedWhileOn = true;
				m_bMousePressed = true;
			}
			
			
		}
		
		repaint();
	}
	public void mouseReleased(MouseEvent e) {
		m_bMousePressed = false;
		
		if(m_bMousePressedWhileOn) {
			m_bMousePressedWhileOn = false;
			sendClickedEvent();
		}
		
		repaint();
		
	}
	public void mouseClicked(MouseEvent e) {}
	
	public Dimension preferredSize() {
		return minimumSize();
	}
	public Dimension minimumSize() {
		return new Dimension(m_width, m_height);
	}
	
}
