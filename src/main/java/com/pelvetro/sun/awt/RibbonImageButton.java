/*
 * An image-only button that shows one of three images: out when the pointer is elsewhere, in when
 * it hovers, and pressed while it is held down. The image is chosen at paint time from
 * getMousePosition and m_bMousePressed. A release that follows a press, with no exit in between,
 * posts an old-style ACTION_EVENT, which an enclosing component can handle in its action method.
 * The preferred and minimum size come from the out image.
 */
package com.pelvetro.sun.awt;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

public class RibbonImageButton extends MouseTrackPanel implements MouseListener {
private Image m_imIn, m_imOut, m_imPressed;
private int m_height = 0;
private int m_width = 0;
private boolean m_bMousePressedWhileOn = false;
private boolean m_bMousePressed = false;

public RibbonImageButton (Hashtable images) {
	this (RibbonPanel2.getImage (RibbonPanel2.IMAGE_BUTTON, RibbonPanel2.IMAGE_IN, images), 
		RibbonPanel2.getImage (RibbonPanel2.IMAGE_BUTTON, RibbonPanel2.IMAGE_OUT, images), 
		RibbonPanel2.getImage (RibbonPanel2.IMAGE_BUTTON, RibbonPanel2.IMAGE_PRESSED, images));
	}

public RibbonImageButton (Image imIn, Image imOut, Image imPressed) {
	m_imIn = imIn;
	m_imOut = imOut;
	m_imPressed = imPressed;

	setOpaque (false);

	init();
	}

private void init() {
	initSize();
	addMouseListener (this);
	}

private void initSize() {
	// Image.getWidth and getHeight return -1 while the size is not yet known.
	m_height = m_imOut.getHeight (null);
	m_width = m_imOut.getWidth (null);
	}

public void setImages (Image imDefault, Image imIn, Image imPressed) {
	// The argument order differs from the constructor's: the default (out) image comes first here.
	m_imOut = imDefault;
	m_imIn = imIn;
	m_imPressed = imPressed;

	initSize();

	repaint();
	}

@Override
public void paintComponent (Graphics g) {
	super.paintComponent (g);

	// Draw image inside
	g.drawImage (getImage(), 0, 0, null);
	}

private Image getImage() {
	// getMousePosition(true) gives null when the pointer is over neither this component nor any of
	// its children.
	if (getMousePosition (true) == null)
		return m_imOut;
	else
		return m_bMousePressed ? m_imPressed : m_imIn;
	}

private void sendClickedEvent() {
	// postEvent sends the event to this component first and then up through its parents.
	postEvent (new Event (this, Event.ACTION_EVENT, new Integer (0)));
	}

public void mouseClicked (MouseEvent e) {
	}

public void mouseEntered (MouseEvent e) 
	{ repaint(); }

public void mouseExited (MouseEvent e) {
	// Leaving clears both flags, so a press that is released outside the button never counts as a
	// click.
	m_bMousePressedWhileOn = false;
	m_bMousePressed = false;
	repaint();
	}

public void mousePressed (MouseEvent e) {
	m_bMousePressedWhileOn = true; 
	m_bMousePressed = true;
	repaint();
	}

public void mouseReleased (MouseEvent e) {
	m_bMousePressed = false;
	// Fires only when the button was pressed and the pointer has not left since.
	if (m_bMousePressedWhileOn)
		sendClickedEvent();
	repaint();
	}

@Override
public Dimension preferredSize()
	{ return minimumSize(); }

@Override
public Dimension minimumSize()
	{ return new Dimension (m_width, m_height); }
}
