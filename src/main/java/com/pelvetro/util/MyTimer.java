/*
 * Calls parent.timerExpired about every millis milliseconds on a daemon thread until kill is
 * called. The same run method serves two roles: the first thread to enter loops and waits, and
 * each thread it starts makes one callback. No new callback thread starts while an earlier
 * callback is still running.
 */
package com.pelvetro.util;

public class MyTimer implements Runnable
{
	private Thread			m_thread;
	private IMyTimer		m_parent;
	private long 			m_millis;
	private boolean			m_bCallParent;
	private boolean			m_bRunning = true;
	private int				nInCallback;

	public MyTimer(IMyTimer parent, long millis)
	{
		this(parent, millis, null);
	}

	public MyTimer(IMyTimer parent, long millis, String name)
	{
		m_parent = parent;
		m_millis = millis;

		m_thread = new Thread(this, name != null ? name : "Timer for " + m_parent);
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public synchronized void kill()
	{
		m_bRunning = false;

		if (m_thread != null)
		{
			m_thread = null;
			// notify wakes the waiting loop, so it sees m_bRunning as false without waiting out
			// the period.
			notify();
		}
		m_parent = null;
	}

	public void run()
	{
		if (!m_bCallParent)
		{
			// Threads started after this point run the callback
			m_bCallParent = true;

			while (m_bRunning)
			{
				if (m_millis > 0)
				{
					try
					{
						synchronized (this)
						{
							wait(m_millis);
						}
					}
					catch (Exception e)
					{
					}
				}
				if (m_bRunning && nInCallback == 0)
				{
					new Thread(this, "Timer callback").start();
				}
			}
		}
		else
		{
			++nInCallback;

			try
			{
				m_parent.timerExpired(this);
			}
			catch (Exception e)
			{
			}

			--nInCallback;
		}
	}
}
