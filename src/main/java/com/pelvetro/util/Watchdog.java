package com.pelvetro.util;

/**
 * One-shot timeout: start(ms) arms it (again), stop() disarms it; on expiry
 * target.watchdogExpired() is called on the watchdog's own thread, which may re-arm it.
 */
public class Watchdog implements Runnable
{
	private IWatchdog	m_target;
	private String		m_name;
	private Thread		m_thread;
	private boolean		m_bArmed;
	private long		m_expireAt;

	public Watchdog(IWatchdog target)
	{
		this(target, null);
	}

	public Watchdog(IWatchdog target, String name)
	{
		m_target = target;
		m_name = name;
	}

	public synchronized void start(long millis)
	{
		m_bArmed = true;
		m_expireAt = System.currentTimeMillis() + millis;

		if (m_thread == null)
		{
			m_thread = new Thread(this, m_name != null ? m_name : "Watchdog for " + m_target);
			m_thread.setDaemon(true);
			m_thread.start();
		}
		else
		{
			notify();
		}
	}

	public synchronized void stop()
	{
		m_bArmed = false;
		notify();
	}

	public void run()
	{
		while (true)
		{
			synchronized (this)
			{
				long wait;
				while (m_bArmed && (wait = m_expireAt - System.currentTimeMillis()) > 0)
				{
					try
					{
						wait(wait);
					}
					catch (InterruptedException e)
					{
					}
				}
				if (!m_bArmed)
				{
					// stopped (or expired and not re-armed): the thread ends, start() makes a new one
					m_thread = null;
					return;
				}
				m_bArmed = false;
			}

			try
			{
				m_target.watchdogExpired();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
