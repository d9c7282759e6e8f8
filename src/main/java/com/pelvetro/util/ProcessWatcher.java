/*
 * Tracks launched child processes so they can all be ended together. Each instance adds itself to
 * a shared Vector and starts a daemon thread that waits for its process to exit, then removes it.
 * destroyAll destroys every tracked process and waits for the list to drain.
 */
package com.pelvetro.util;

import java.util.Vector;

public class ProcessWatcher implements Runnable
{
	private static Vector	monitors	= new Vector();

	private Thread				thread;
	private Process			process;

	public ProcessWatcher (Process process)
	{
		this.process = process;

		monitors.addElement(this);
		thread = new Thread(this, "ProcessMonitor");
		thread.setDaemon(true);
		thread.start();
	}

	public static void destroyAll ()
	{
		// Iterates a copy because watcher threads remove themselves from monitors while this loop
		// runs.
		Vector v = (Vector) monitors.clone();

		for (int i = 0; i < v.size(); ++i)
		{
			try
			{
				ProcessWatcher tmw = (ProcessWatcher) v.elementAt(i);

				tmw.process.destroy();
			}
			catch (Exception e)
			{
			}
		}

		// Give them 10 seconds maximum
		long start = System.currentTimeMillis();

		// Polls every 250 ms; processes still listed after the time limit are only reported by
		// count.
		while (monitors.size() > 0 && System.currentTimeMillis() - start < 10000)
		{
			MiscUtil.sleepMillis(250);
		}

		int nRemaining = monitors.size();

		if (nRemaining > 0)
		{
			System.out.println("WARNING: ProcessMonitor: " + nRemaining);
		}
	}

	public void run ()
	{
		try
		{
			process.waitFor();
		}
		catch (Exception e)
		{
		}

		monitors.removeElement(this);
	}
}
