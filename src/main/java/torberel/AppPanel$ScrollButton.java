/*
 * Small custom-painted button. AppPanel$ScrollButton$1 updates bIn and bPress from mouse events,
 * and paintComponent chooses gradient stops and colours from those two flags. On a mouse release,
 * fireAction hands the listener list and an ACTION_PERFORMED event to UiUtil.postAction.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;

@SuppressWarnings("serial")
class AppPanel$ScrollButton extends JPanel
{
	/**
	 * Filled by addActionListener; Vector.add keeps duplicates, so a listener added twice is
	 * stored twice.
	 */
	private Vector listeners = new Vector();
	private String title = ""; //NOI18N
	/**
	 * Hover and pressed flags are written by the mouse listener and read only by paintComponent.
	 */
	boolean bIn = false;
	boolean bPress = false;
	final LicensedTestPanel appPanel;

	AppPanel$ScrollButton(LicensedTestPanel appPanel, String titleToDisplay)
	{
		super();
		this.appPanel = appPanel;
		title = titleToDisplay;

		this.addMouseListener(new AppPanel$ScrollButton$1(this));

		// The preferred and minimum sizes are fixed at 10 by 10; the title is drawn without being
		// measured against them.
		Dimension dim = new Dimension(10, 10); //NOI18N
		setPreferredSize(dim);
		setMinimumSize(dim);
	}

	public void fireAction()
	{
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); //NOI18N
		UiUtil.postAction(listeners, evt);
	}

	public void addActionListener(ActionListener l)
	{
		listeners.add(l);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int w = this.getSize().width;
		int h = this.getSize().height;

		int ii[] = null;
		Color[] cc = null;

		// Pressed takes priority over hover. The hover and pressed looks use four stops at 0,
		// 3h/4, 3h/4+1 and h, one colour per stop (h 20 gives 0, 15, 16, 20); the idle look uses
		// two stops.
		if (bPress) {
			ii = new int[]
			{ 0, h * 3 / 4, h * 3 / 4 + 1, h };
			cc = new Color[]
			{ new Color(0x00FED364), new Color(0x00FB8C3C), new Color(0x00FFAC42), new Color(0x00FFBD69) };
		}
		else if (bIn) {
			ii = new int[]
			{ 0, h * 3 / 4, h * 3 / 4 + 1, h };
			cc = new Color[]
			{ new Color(0x00FEE17A), new Color(0x00FFAB3F), new Color(0x00FFBB6E), new Color(0x00FFBB6E) };
		}
		else {
			ii = new int[]
			{ 0, h };
			cc = new Color[]
			{ new Color(0x00AFD2FF), new Color(0x00E3EFFF) };
		}

		GraphicsX.gradHorz(g, h, w, ii, cc, true);

		g.setColor(new Color(0x006593CF));

		g.setFont(new Font("Dialog", Font.BOLD, 14)); //NOI18N

		// The baseline is (h+11)/2 in integer division, so h 10 gives a baseline of 10.
		g.drawString(title, 1, (h + 11) / 2); //NOI18N

		// The arc size is w/2, so corner roundness follows the width; w 10 gives arcs of 5.
		g.drawRoundRect(0, 0, w - 1, h - 1, w / 2, w / 2);
	}
}
