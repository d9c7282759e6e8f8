/*
 * Keeps the last hundred lines written to System.out and System.err in a ring buffer and draws
 * them in an AWT panel, with error lines in blue. The constructor wraps each original stream in a
 * ConsoleOutputStream, which splits the bytes into lines and calls println. println stores the
 * line, may append it to the log file, and schedules a repaint. paint and setScrollPos choose
 * which part of the buffer is drawn, and toStrings copies the buffer out; all of them lock
 * m_lines.
 */
package com.pelvetro.util;

import com.pelvetro.io.FileStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.io.PrintStream;

public class Console extends Panel
{
	private long m_boot = System.currentTimeMillis();

	private String[] m_lines;
	private boolean[] m_err;
	/**
	 * m_nHead indexes the oldest line and m_nNum counts the stored lines, so line i (oldest first)
	 * lives at (m_nHead + i) % MAXLINES.
	 */
	private int m_nHead, m_nNum;
	private int m_nScroll;

	private ConsoleOutputStream m_cout, m_cerr;

	private String m_logfile = null;
	private boolean m_bLogOut, m_bLogErr;
	/**
	 * Counts logged lines. The first logged line gets "****" in place of a number; later lines get
	 * the count modulo 10000, zero-padded to four digits.
	 */
	private int m_nLineNumber = 0;

	public static final int MAXLINES = 100;

	public Console()
	{
		m_lines = new String[MAXLINES];
		m_err = new boolean[MAXLINES];
		m_nHead = m_nNum = m_nScroll = 0;

		// These streams capture System.out and System.err before they are replaced below, so
		// forwarding reaches the original console; replacing first would make them forward into
		// themselves.
		m_cout = new ConsoleOutputStream(this, System.out);
		m_cerr = new ConsoleOutputStream(this, System.err);

		// Replace sysout and syserr
		setSystemOutErr(
			new PrintStream(
				FileStore.wrapStream(m_cout), true),
			new PrintStream(
				FileStore.wrapStream(m_cerr), true));
	}

	public String getLogFile()
	{
		return m_logfile;
	}

	private void logLine(String s)
	{
		String sLogFile = getLogFile();

		if (sLogFile != null)
		{
			int nNum = m_nLineNumber % 10000;
			String sNum = m_nLineNumber > 0 ? MiscUtil.padZeros(nNum, 4) : "****";

			// Elapsed time since construction as hours:minutes:seconds; for example, 3725 seconds
			// gives 01:02:05.
			long msDiff = System.currentTimeMillis() - m_boot;
			long diff = msDiff / 1000;

			String sTime =
				MiscUtil.padZeros(diff / 3600, 2) + ":" +
				MiscUtil.padZeros((diff / 60) % 60, 2) + ":" +
				MiscUtil.padZeros(diff % 60, 2);

			Log.toFile(sLogFile, sNum + " " + sTime + " - " + s, false);
			++m_nLineNumber;
		}
	}

	public void paint(Graphics g)
	{
		synchronized (m_lines)
		{
			g.setFont(new Font("Courier", Font.PLAIN, 12));

			FontMetrics fm = g.getFontMetrics();
			int nlineheight = fm.getHeight() + fm.getLeading();
			int numperpage = size().height / nlineheight;

			int x = 2;
			int y = fm.getHeight();

			int numcount = Math.min(m_nNum, MAXLINES);
			int istart = Math.max(0, (numcount - numperpage) * m_nScroll / (MAXLINES - 1));
			int iend = Math.min(m_nNum, istart + numperpage);

			for (int i = istart; i < iend; ++i)
			{
				int idex = (i + m_nHead) % MAXLINES;
				String s = m_lines[idex];

				if (s != null)
				{
					g.setColor(m_err[idex] ? Color.blue : Color.black);
					g.drawString(s.replace('\t', ' '), x, y);
					y += nlineheight;
				}
			}
		}
	}

	public void println(ConsoleOutputStream cos, String s)
	{
		// Whether a line is logged depends on which of the two streams produced it, and logging
		// runs outside the buffer lock.
		if (
			(cos == m_cout && m_bLogOut) ||
			(cos == m_cerr && m_bLogErr))
		{
			logLine(s);
		}

		synchronized (m_lines)
		{
			// Appends after the newest line. Once the buffer is full this index equals m_nHead, so
			// the oldest line is overwritten and the head advances by one.
			int idex = (m_nHead + m_nNum) % MAXLINES;
			m_lines[idex] = s;
			m_err[idex] = (cos == m_cerr);

			if (m_nNum < MAXLINES)
			{
				++m_nNum;
			}
			else
			{
				m_nHead = (m_nHead + 1) % MAXLINES;
			}
		}

		repaint(100);
	}

	public void setFowarding(boolean bOut, boolean bErr)
	{
		m_cout.setForward(bOut);
		m_cerr.setForward(bErr);
	}

	public void setLogFile(String s)
	{
		m_logfile = s;
		FileStore.prepareFile(m_logfile);
	}

	public void setLogging(boolean bOut, boolean bErr)
	{
		m_bLogOut = bOut;
		m_bLogErr = bErr;
	}

	public void setScrollPos(int n)
	{
		// Restrict to 0-99
		m_nScroll = Math.max(0, Math.min(MAXLINES - 1, n));
		repaint();
	}

	private void setSystemOutErr(PrintStream out, PrintStream err)
	{
		System.setOut(out);
		System.setErr(err);
	}

	private String zeroPad(int n, int size)
	{
		String s = "00" + n;
		return s.substring(s.length() - size);
	}

	private String zeroPad(long n, int size)
	{
		String s = "000" + n;
		return s.substring(s.length() - size);
	}

	public String[] toStrings()
	{
		synchronized (m_lines)
		{
			String[] sdata = new String[m_nNum];

			for (int i = 0; i < m_nNum; ++i)
			{
				// Copies oldest first, so the result reads in the order the lines were written.
				sdata[i] = m_lines[(i + m_nHead) % MAXLINES];
			}

			return sdata;
		}
	}
}
