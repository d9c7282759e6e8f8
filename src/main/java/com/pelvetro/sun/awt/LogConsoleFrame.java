/*
 * Builds a console window in which a Console display sits beside a vertical scroll bar, with a
 * command field and two buttons in a row below. Scroll bar changes are forwarded to the console's
 * scroll position. Actions from the field and the buttons all go through one actionPerformed,
 * which picks a branch by comparing the event source. Typed commands go to the controller's
 * onPrimaryText, the log button sends the console's log file to onSecondaryText, and the directory
 * button hands the save directory to directoryOpener. Closing the window hides it rather than
 * disposing it.
 */
package com.pelvetro.sun.awt;

import com.pelvetro.util.Console;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.TextCallback;

import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

/**
 * Console window with a command field and buttons to view the log file
 * and the save directory.
 */
public class LogConsoleFrame extends JFrame
		implements AdjustmentListener, ActionListener {

	private Console    console     = null;
	private TextCallback     controller;
	private JTextField commandField = null;
	private JButton    viewLogButton = null;
	private JButton    viewDirButton = null;
	private JScrollBar scrollBar     = null;
	private String     saveDirectory = null;
	private MessageListener directoryOpener = null;

	public LogConsoleFrame (TextCallback controller, String logFile, 
		String saveDirectory, MessageListener directoryOpener) {
		super ("Java Console");

		// The layout steps below add console, scrollBar, commandField and both buttons, so these
		// must be created here first, while every field is still null.
		initComponents ();

		// Set up directory opener
		this.directoryOpener = directoryOpener;
		
		// Set callback to the passed class
		this.controller = controller;
		
		// Set directory
		this.saveDirectory = saveDirectory;


		setBackground (Color.white);

		// Command console
		getContentPane ().setLayout (new GridBagLayout ());

		JPanel p = new JPanel (new GridBagLayout ());
		MiscUtil.gbAdd (p, console, 0, 0, "x1y1f3");
		MiscUtil.gbAdd (p, scrollBar, 1, 0, "y1f2");
		MiscUtil.gbAdd (getContentPane (), p, 0, 0, "w4x1y1f3l5t5r5b5");

		MiscUtil.gbAdd (getContentPane (), new JLabel ("Command:"), 0, 1, 
			"l5b5");
		MiscUtil.gbAdd (getContentPane (), commandField, 1, 1, "x1f1r5b5");
		MiscUtil.gbAdd (getContentPane (), viewLogButton, 2, 1, "r5b5");
		MiscUtil.gbAdd (getContentPane (), viewDirButton, 3, 1, "r5b5");

		scrollBar.addAdjustmentListener (this);
		commandField.addActionListener (this);
		viewLogButton.addActionListener (this);
		viewDirButton.addActionListener (this);

		// Gives the console the bar's starting value, 99, before any adjustment event has fired,
		// so both begin at the same position.
		console.setScrollPos (scrollBar.getValue ());
		console.setLogFile (logFile);
		console.setBackground (Color.white);
		pack ();
		// Calling resize after pack replaces the packed size with a fixed 400 by 300 window.
		resize (400, 300);
	}

	/**
	 * Init components
	 */
	private void initComponents () {
		console  = new Console ();
		commandField = new JTextField (20);
		viewLogButton = new JButton ("View Log File");
		viewDirButton = new JButton ("View Save Directory");
		// Value 99, visible amount 1, minimum 0, maximum 100: the highest value the bar can reach
		// is 100 - 1 = 99, so it starts at its far end.
		scrollBar = new JScrollBar (JScrollBar.VERTICAL, 99, 1, 0, 100);
	}

	@Override
	public void show () {
		super.show ();
		commandField.requestFocus ();
	}

	/**
	 * Matches the source by identity against the three components; a source that matches none of
	 * them is ignored.
	 */
	public void actionPerformed (ActionEvent e) {
		if (e.getSource () == commandField) {
			controller.onPrimaryText (commandField.getText ());
			// The sent text stays in the field but is selected, so pressing Enter resends it and
			// typing replaces it.
			commandField.selectAll ();
			return;
		}
		if (e.getSource () == viewLogButton) {
			controller.onSecondaryText (console.getLogFile ());
			return;
		}
		if (e.getSource () == viewDirButton) {
			// Check that the directory is already defined
			if (saveDirectory == null) 
				return;
			directoryOpener.onMessage (saveDirectory);
		}
	}

	/**
	 * The console keeps no link to the bar, so every new bar value has to be pushed to it here.
	 */
	public void adjustmentValueChanged (AdjustmentEvent e) {
		if (e.getSource () == scrollBar) {
			int value = scrollBar.getValue ();
			console.setScrollPos (value);
			return;
		}
	}

	// Forwarder to console

	public void setForwarding (boolean f, boolean console) {
		// The parameter named console hides the field, which is why the field is reached through
		// this.
		this.console.setFowarding (f, console);
	}

	public void setLogging (boolean f, boolean console) {
		this.console.setLogging (f, console);
	}

	// Old-style AWT event handling

	@Override
	public boolean action (Event e, Object arg) {

		// The old-style AWT event path also sends the log file for the log button, and it returns
		// true for every event it gets.
		if (e.target == viewLogButton) {
			controller.onSecondaryText (console.getLogFile ());
		}

		return true;
	}

	@Override
	public boolean handleEvent (Event e) {
		// A window-destroy event is consumed whatever its target, but the frame only hides when it
		// is the target itself; any other event goes to the superclass.
		if (e.id == Event.WINDOW_DESTROY) {

			if (e.target == this) {
				hide ();
			}

			return true;
		}
		return super.handleEvent (e);
	}
}
