package com.pelvetro.sun.awt;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.JPanel;

public class JRibbonSection extends MouseTrackPanel implements MouseListener, ContainerListener {
	
	private JPanel m_contentPane = new JPanel();

	private Hashtable m_htImages;
	private String m_name;
	
	private int m_height = 0;
	private int m_minWidth = 0;
	
	private boolean m_bButton = false;
	
	public JRibbonSection(Hashtable htImages, String sectionName, boolean bButton) {
		m_htImages = htImages;
		m_name = sectionName;
		m_bButton = bButton;
		init();
	}
	
	private void init() {
		setOpaque(false);
		
		addContainerListener(this);
		
		m_height = getImage(RibbonPanel2.IMAGE_KEY_SECTION_MIDDLE).getHeight(null);
		m_minWidth += getImage(RibbonPanel2.IMAGE_KEY_SECTION_LEFT).getWidth(null);
		m_minWidth += getImage(RibbonPanel2.IMAGE_KEY_SECTION_MIDDLE).getWidth(null);
		m_minWidth += getImage(RibbonPanel2.IMAGE_KEY_SECTION_RIGHT).getWidth(null);
		
		setLayout(new GridBagLayout());
		
		m_contentPane.setLayout(new GridBagLayout());
		m_contentPane.setOpaque(false);

		GraphicsX.gbAdd(this, m_contentPane, 0, 0, "x1y1f3a1l3r3" + "t2" + (m_bButton ? "" : "b12"));
		
		addMouseListener(this);
	}
	
	public JRibbonLongButton createLongButton(String sTip, Image imL) {
		JRibbonLongButton jrbl = new JRibbonLongButton(imL, sTip, m_htImages);
		return jrbl;
	}

	public void componentAdded(ContainerEvent e) {
		
		if(e.getChild() instanceof Container)
			((Container)e.getChild()).addContainerListener(this);
		
		e.getChild().addMouseListener(this);
	}
	public void componentRemoved(ContainerEvent e) {
		if(e.getChild() instanceof Container)
			((Container)e.getChild()).removeContainerListener(this);
		
		e.getChild().removeMouseListener(this);
	}
	
	public JRibbonBigButton createBigButton(String [] text, Image ims, boolean bType1, boolean bType2) {
		JRibbonBigButton jrbl = new JRibbonBigButton(text, ims, m_htImages, bType1, bType2);
		return jrbl;
	}
	public JPanel getContentPane() {
		return m_contentPane;
	}
	
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
				
		Image im1 = getImage(RibbonPanel2.IMAGE_KEY_SECTION_LEFT);
		Image im2 = getImage(RibbonPanel2.IMAGE_KEY_SECTION_MIDDLE);
		Image im3 = getImage(RibbonPanel2.IMAGE_KEY_SECTION_RIGHT);
		
		int nWidth = getSize().width;
		
		int width1 = im1.getWidth(null);
		int width2 = im2.getWidth(null);
		int width3 = im3.getWidth(null);
		
		int x = 0;
	
		drawImage(im1, 0, 0, g);
		x+=width1;
		
		for(int i=width1; i<nWidth-width3; i+=width2) {
			drawImage(im2, x, 0, g);
			x += width2;
		}
			
		drawImage(im3, nWidth - width3, 0, g);

		int l1 = g.getFontMetrics().stringWidth(getSectionName());
		int x1 = (nWidth - l1)/2;
		
		g.setColor(RibbonPanel2.accentColor);
		Font fs = g.getFont();
		g.setFont(new Font(fs.getName(), Font.BOLD, fs.getSize()));
		
		RibbonPanel2.drawSpacedString(g, getSectionName(), x1, m_height - 3, 1);
	}
	
	private void drawImage(Image im, int x, int y, Graphics g) {
		g.drawImage(im, x, y, null);
	}
	
	private String getSectionName() {
		return m_name;
	}
	
	private Image getImage(int n) {
		Point p = getMousePosition(true);
		
		return RibbonPanel2.getImage(
				n,
				p==null ? RibbonPanel2.IMAGE_KEY_STATE_NORMAL : RibbonPanel2.IMAGE_KEY_STATE_HOVER, m_htImages);
	}

	public Dimension getSize() {
		return new Dimension(super.getSize().width, this.m_height);
	}
	
	public Dimension preferredSize() {
		return new Dimension(super.preferredSize().width, m_height);
	}
	public Dimension minimumSize() {
		return new Dimension(super.minimumSize().width,m_height);
	}

	public void mouseEntered(MouseEvent arg0) {
		repaint();
	}
	public void mouseExited(MouseEvent arg0) {
		repaint();
	}
	public void mousePressed(MouseEvent arg0) {}
	public void mouseReleased(MouseEvent arg0) {}
	public void mouseClicked(MouseEvent arg0) {}
}
