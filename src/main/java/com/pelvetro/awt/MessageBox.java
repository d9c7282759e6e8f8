/*
 * Shows a modal dialog holding one message label and a row of buttons built from a tab-separated
 * list. The go method blocks in show until the dialog is disposed, then returns the label of the
 * pressed button. Closing the window or pressing Escape disposes it without a button, so go
 * returns the initial "Cancel".
 */
package com.pelvetro.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.util.StringTokenizer;

/** 
	Simple message box with buttons.
*/  

public class MessageBox extends Dialog {
	/**
	 * Stays "Cancel" unless a button press overwrites it.
	 */
	private String m_ret = "Cancel";

	public MessageBox(Frame f, String title, String msg, String buttons) {
		super(f, title, true);

		setBackground(new Color(232, 232, 232));
		setForeground(Color.black);
		setFont(new Font("Helvetica", Font.PLAIN, 14));

		Button defaultButton = null;

		setLayout(new FlowLayout());
		if (buttons == null)
			buttons = "OK";

		add(new Label(msg));
		// "Yes.\tNo" makes buttons Yes and No, with Yes focused as the default because of its
		// trailing period; a null list gives a single OK.
		for (StringTokenizer st = new StringTokenizer(buttons, "\t"); st.hasMoreTokens(); )	{
			String button = st.nextToken();
			boolean isDefault = button.endsWith(".");
			if (isDefault)
				button = button.substring(0, button.length()-1);
			Button b = new Button(button);
			add(b);
			if (isDefault)
				defaultButton = b;
		}

		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension mySize = size();
		// Centers on the screen rather than over the owner frame.
		move((screenSize.width-mySize.width)/2, (screenSize.height-mySize.height)/2);

		if (defaultButton != null)
			defaultButton.requestFocus();
	}

	/** Show msg with an OK button, modal to the frame of comp. */
	public MessageBox(Component comp, String msg) {
		// Shows the box at once, and the pressed button's label is discarded.
		this(MyFrame.frameFor(comp), "", msg, null);
		go();
	}

	public boolean action(Event e, Object arg) {
		if (e.target instanceof Button) {
			// For a button, arg is its label, which go then returns.
			m_ret = arg.toString();
			dispose();
		}
		return true;
	}

	public String go() {
		show();
		return m_ret;
	}

	public boolean handleEvent(Event evt) {
		switch (evt.id) {
		case Event.WINDOW_DESTROY:
			dispose();
			break;

		}

		return super.handleEvent(evt);
	}

	public boolean keyUp(Event e, int key) {
		if (key == Event.ESCAPE) {
			dispose();
		}

		return super.keyUp(e, key);
	}

}
