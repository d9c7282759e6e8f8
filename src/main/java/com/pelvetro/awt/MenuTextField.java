/*
 * Extends a text field with a right-click popup offering Cut, Copy and Paste, all acting on the
 * whole field text through the shared Clipboard helper. A flag set by setAllowPaste can turn Paste
 * into a no-op.
 */
package com.pelvetro.awt;

import com.pelvetro.awt.datatransfer.Clipboard;

import java.awt.Event;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** 
	An enhanced TextField field with popup menu for cut/copy/paste actions.
*/  

public class MenuTextField extends TextField implements MouseListener { 
	private PopupMenu m_pop = new PopupMenu("Edit");
	private MenuItem m_cut = new MenuItem("Cut");
	private MenuItem m_copy = new MenuItem("Copy");
	private MenuItem m_paste = new MenuItem("Paste");
	private boolean m_bAllowPaste = true;    
	
	public MenuTextField() {
		super();
		init();
	}

	public MenuTextField(int chars) {
		super(chars);
		init();
	}

	public boolean action(Event e, Object arg)	{
		final Object target = e.target;

		if (target == m_cut) {
			// Cut copies the entire text rather than the selection, then clears the field.
			copy();
			setText("");
		}
		else if (target == m_copy) {
			copy();
		}
		else if (target == m_paste) {
			paste();
		}

		// Menu picks are still passed on to the superclass handler.
		return super.action(e, arg);
	}
	
	public void copy() {
		String text = getText();
		// Copy likewise takes the whole text, not just the selection.
		if (text != null)
			Clipboard.setString(text);
	}
	
	private void init()	{
		m_pop.add(m_cut);
		m_pop.add(m_copy);
		m_pop.add(m_paste);
		add(m_pop);
		addMouseListener(this);
	}
	
	public void mouseClicked(MouseEvent e)	{
	}
	
	public void mouseEntered(MouseEvent e)	{
	}
	
	public void mouseExited(MouseEvent e)	{
	}
	
	public void mousePressed(MouseEvent e) 	{
		// Only a right-button press opens the popup, at the click point; the other listener
		// methods do nothing.
		if (javax.swing.SwingUtilities.isRightMouseButton(e)) {
			m_pop.show(this, e.getX(), e.getY());
		}
	}
	
	public void mouseReleased(MouseEvent e)	{
	}

	public void paste() {
		// When paste is not allowed nothing happens; otherwise clipboard text replaces the whole
		// field instead of being inserted.
		if (m_bAllowPaste) {
			String text = Clipboard.getString();
			if (text != null)
				setText(text);
		}
	}

	public void setAllowPaste(boolean bAllow) {
		m_bAllowPaste = bAllow;
	}
}
