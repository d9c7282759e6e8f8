package com.pelvetro.awt;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Hashtable;

/** 
	Frame with a user wait (busy cursor) count and a cache of images by name.
*/  

public class MyFrame extends Frame {
	private int m_nUserWait = 0;
	private Hashtable m_images = new Hashtable();

	/** @return the frame containing comp (or comp itself), else null */
	public static Frame frameFor(Component comp) {
		for (; comp != null; comp = comp.getParent())
			if (comp instanceof Frame)
				return (Frame) comp;
		return null;
	}

	/** Application parameter (a system property, e.g. -Dkey=value). */
	public static String getAppParam(Component comp, String key) {
		return System.getProperty(key);
	}

	/** Show the wait cursor until the matching exitUserWait. */
	public synchronized void enterUserWait() {
		if (m_nUserWait++ == 0)
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public synchronized void exitUserWait() {
		if (m_nUserWait > 0 && --m_nUserWait == 0)
			setCursor(Cursor.getDefaultCursor());
	}

	/** @return the image of the given file name, loaded once */
	public Image getImage(String name) {
		Image img = (Image) m_images.get(name);
		if (img == null) {
			img = Toolkit.getDefaultToolkit().getImage(name);
			m_images.put(name, img);
		}
		return img;
	}
}
