/*
 * Prints an exception to System.out, then opens a window showing its stack trace that disposes
 * itself when closed.
 */
package com.pelvetro.util;

import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class Err extends Frame
{
	public Err(Exception e)
	{
		super("Exception report");
		System.out.println("Exception: " + e);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		e.printStackTrace(ps);

		TextArea ta = new TextArea(bos.toString());
		ta.setEditable(false);
		add("Center", ta);

		pack();
		show();
	}

	/**
	 * Returning true marks every event as handled, not only the window-close event.
	 */
	public boolean handleEvent(Event e)
	{
		if (e.id == Event.WINDOW_DESTROY)
			dispose();

		return true;
	}
}
