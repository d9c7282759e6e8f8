/*
 * Appends text to log files through static methods. Every method except toFileNoLock holds one
 * shared lock while writing, so concurrent writers do not interleave within a write. appendToFile
 * writes a timestamped line to a file named with the current date, toFile appends text to a named
 * file, and mapYYYYMMDD fills date tokens into a name. Write failures are caught and at most
 * reported on System.out.
 */
package com.pelvetro.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

public class Log
{
	private static Object	lock = new Object();

	/**
	 * Gates only the String form of appendToFile; the StringBuffer form always writes.
	 */
	public static boolean			bDebugging		= false;
	private static String			lineSeparator	= System.getProperty("line.separator");

	private Log()
	{
	}

	public static void appendToFile(String fileName, String logger)
	{
		if (bDebugging)
		{
			appendToFile(fileName, new StringBuffer(logger));
		}
	}

	public static void appendToFile(String fileName, StringBuffer logger)
	{
		synchronized (lock)
		{
			RandomAccessFile raf	=	null;

			try
			{
				// Adds "-year-month-day" and ".txt" to the name, so each day's entries go to a new
				// file.
				raf = new RandomAccessFile(fileName + getDateModifier() + ".txt", "rw");

				// Seeking to the end makes the "rw" file append instead of overwriting from the
				// start.
				raf.seek(raf.length());
				raf.writeBytes(new Date(System.currentTimeMillis()) + " -- " + logger.toString() + lineSeparator);
			}
			catch (IOException ioe)
			{
				System.out.println(ioe.getMessage());
			}
			finally
			{
				if (raf != null)
				{
					try
					{
						raf.close();
					}
					catch (Exception e)
					{
						// Nothing
					}
				}
			}
		}
	}

	private static String getDateModifier()
	{
		Date d = Calendar.getInstance().getTime();
		// Month and day are not zero-padded here, unlike in mapYYYYMMDD, so the suffix length
		// varies.
		String ret = new String("-" + (1900 + d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDate()));

		return ret;
	}


	/**
	 * Replaces only the first YYYY, MM and DD in s with the current year, month and day,
	 * zero-padded to 4, 2 and 2 digits; a string without these tokens comes back unchanged.
	 */
	public static String mapYYYYMMDD(String s)
	{
		Date d = new Date();
		String ret = s;

		ret = replace(ret, "YYYY", 1900 + d.getYear(), 4);
		ret = replace(ret, "MM", d.getMonth() + 1, 2);
		ret = replace(ret, "DD", d.getDate(), 2);

		return ret;
	}

	/**
	 * The year parameter carries whichever value is being substituted, not only the year.
	 */
	private static String replace(String s, String key, int year, int fill)
	{
		int index = s.indexOf(key);

		if (index < 0)
		{
			return s;
		}
		else
		{
			String sValue = s.substring(0, index) + MiscUtil.padZeros(year, fill) + s.substring(index + key.length());

			return sValue;
		}
	}

	public static void toFile(String fileName, String logger)
	{
		toFile(fileName, logger, true);
	}

	public static void toFile(String fileName, String logger, boolean msg)
	{
		// Adds one line separator here, and the StringBuffer overload it calls adds none, so each
		// String form ends an entry with exactly one separator.
		toFile(fileName, new StringBuffer(logger + lineSeparator), msg);
	}

	public static void toFile(String fileName, StringBuffer logger)
	{
		synchronized (lock)
		{
			FileOutputStream fos = null;

			try
			{
				fos = new FileOutputStream(fileName, true);
				fos.write(MiscUtil.toRawByteArray(logger.toString() + lineSeparator));
				fos.close();
			}
			catch (Exception e)
			{
				System.out.println("Log.toFile() " + fileName + ": " + e);
			}
			finally
			{
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	public static void toFile(String fileName, StringBuffer logger, boolean msg)
	{
		synchronized (lock)
		{
			FileOutputStream	fos	=	null;

			try
			{
				fos = new FileOutputStream(fileName, true);

				fos.write(MiscUtil.toRawByteArray(logger.toString()));
				fos.close();
			}
			catch (Exception e)
			{
				// Passing msg as false keeps failures silent; Console's logging uses false.
				if (msg)
				{
					System.out.println(fileName + ": " + e);
				}
			}
			finally
			{
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	public static void toFileNoLock(String fileName, StringBuffer logger)
	{
		FileOutputStream fos	=	null;

		try
		{
			fos = new FileOutputStream(fileName, true);

			fos.write(MiscUtil.toRawByteArray(logger.toString() + lineSeparator));
			fos.close();
			// Clearing fos after a successful close means the later close runs only when the write
			// failed.
			fos = null;
		}
		catch (Exception e)
		{
			System.out.println("Log.toFileNoLock() " + fileName + ": " + e);
		}

		if (fos != null)
		{
			try
			{
				fos.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
