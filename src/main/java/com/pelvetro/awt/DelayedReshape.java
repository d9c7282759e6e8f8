package com.pelvetro.awt;

import com.pelvetro.util.Err;

/**
 * This class performs a delayed reshape of the given panel
 * on a separate thread.
 */
public class DelayedReshape extends Thread {
	private MyPanel m_panel;
	private int m_x, m_y;
	private int m_width, m_height;

	public DelayedReshape(MyPanel panel, int x, int y, int width, int height) {
		m_panel = panel;
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		// The thread starts at once; cancel() only stops the reshape if it runs before run() reads
		// m_panel.
		start();
	}
	
	public void cancel() {
		m_panel = null;
	}
	
	public void run() {
		try {
			MyPanel panel = m_panel;
			if (panel != null) {
				panel.reshape(m_x, m_y, m_width, m_height);
				panel.validate();
			}
		}
		catch (Exception e) {
			new Err(e);
		}
		// Drop the panel reference once done so a late cancel() has nothing to affect.
		cancel();
	}
}
