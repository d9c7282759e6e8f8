/*
 * Draws a translucent green progress bar with a highlight band that sweeps across it, driven by a
 * background thread started in the constructor and again by reset. Every 50 ms the thread moves
 * m_percentHighlight up through m_percent and wraps it to 0. It stops once the percent reaches 100
 * while continuous mode is off, then fades m_alpha from 255 to 0 in 10 ms steps. paintComponent
 * reads these shared fields on each repaint and draws nothing once the percent is 100 and the
 * alpha is 0.
 */
package com.pelvetro.sun.awt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class ProgressPanel extends JPanel implements Runnable {
private Thread m_th;
private int m_percentHighlight = 0;
private int m_percent = 0;
private int m_alpha = 255;
private boolean m_bContinuous = false;

public ProgressPanel() {
	setOpaque (false);
	setLayout (new GridBagLayout());
	m_th = new Thread (this);
	m_th.start();
	}

public void setContinuous (boolean bContinuous)
	{ m_bContinuous = bContinuous; }

public void setPercent (int percent) { 
	// Clamps the value to 0..100; for example -5 becomes 0 and 150 becomes 100.
	if (percent < 0) percent = 0;
	m_percent = percent;
	if (m_percent > 100) m_percent = 100;

	repaint();
	}

public void run() {
	// Returns at once when run is called from any thread other than the one stored in m_th, for
	// example on a direct call.
	if (Thread.currentThread() != m_th) 
		return;

	while (true) {
		if (m_percent >= 100 && m_bContinuous == false)
			break;
		// The highlight wraps after passing the current percent; with m_percent 40 it counts 0, 1,
		// ..., 40 and then goes back to 0.
		if ((m_percentHighlight + 1) > m_percent)
			m_percentHighlight = 0;
		else 
			++m_percentHighlight;

		repaint();

		try { Thread.sleep (50); }
		catch (Exception e) {}
		}

	// The fade has 255 steps of 10 ms each, about 2.55 seconds in total.
	while (m_alpha > 0) {
		--m_alpha;

		repaint();

		try { Thread.sleep (10); }
		catch (Exception e) {}
		}
	}

public void reset() { 
	m_alpha = 255;
	m_percentHighlight = 0;

	// A new thread is needed because a finished Thread cannot be started again.
	m_th = new Thread (this);
	m_th.start();
	}

@Override
public void paintComponent (Graphics g) {
	super.paintComponent (g);

	if (m_percent == 100 && m_alpha == 0)
		return;

	int h = getSize().height;
	int w = getSize().width;
	int dd = 3;

	// Four gradient stops with a 3 px margin; for example, h = 30 gives y = 1, 6, 7, 29.
	int y[] = new int [] {	1, (h - 2*dd)/4, 
				(h - 2*dd)/4 + 1, (h - 1)};

	Color c[] = new Color [] { 
		GraphicsX.setColourAlpha (new Color (0x8aee98), m_alpha), 
		GraphicsX.setColourAlpha (new Color (0x76e290), m_alpha),
		GraphicsX.setColourAlpha (new Color (0x76e290), m_alpha),
		GraphicsX.setColourAlpha (new Color (0xe3fee5), m_alpha) 
		};

	// Draw progress
	int r = m_percent*w/100;
	GraphicsX.setAntiAliasing (g, true);
	// The fill is r pixels wide; for example 40 percent of a 200 px panel gives 80.
	GraphicsX.gradHorz (g, h, r, y, c, true);

	// Draw moving highlight
	if (m_percent < 100 || m_bContinuous == true) {
		int wh = 20;
		// The 20 px band ends at the highlight position; with w = 200 and a highlight of 40 it
		// spans 60..80. The translate is undone afterwards so the border is drawn at the origin.
		int wp = w*m_percentHighlight/100 - wh;
		int yh[] = new int [] { 0, wh };
		Color ch[] = new Color [] { new Color (255, 255, 255, 0),
					    new Color (0xe3fee5) };
		g.translate (wp, 0);
		GraphicsX.gradVert (g, h, wh, yh, ch, false);

		g.translate (-wp, 0);
		}

	// Draw border
	g.setColor (GraphicsX.setColourAlpha (new Color (0x45d363), m_alpha));
	g.drawRect (0, 0, w-1, h-1);
	}
}
