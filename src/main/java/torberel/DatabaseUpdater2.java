/*
 * Checks in the background, at most once a day, whether a data update is listed at the
 * product-updates URL, and keeps the result in static flags. startUpdateCheck starts a thread that
 * executes run. run reads comma-separated lines of the form "lower-upper,date,…". Each usable line
 * overwrites expiryTime, updateAvailable and newerBuildAvailable, so the last such line wins.
 * After reading, run posts an event to every registered Component. resetAndNotify clears the
 * update flag and notifies the same listeners, and getDaysRemaining turns expiryTime into whole
 * days.
 */
package torberel;

import java.awt.Component;
import java.awt.Event;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class DatabaseUpdater2 implements Runnable
{
	/**
	 * nextCheckTime is the earliest time another check may start; expiryTime is the date from the
	 * last update line read.
	 */
	private static long    nextCheckTime = 0, expiryTime = 0;
	private static Thread  checkThread;
	private static boolean newerBuildAvailable, updateAvailable;
	private static Vector  listeners = new Vector();


	public static synchronized void startUpdateCheck()
	{
		// Do one check per day...
		if(nextCheckTime < System.currentTimeMillis())
		{
			// 86400000 ms is 24 hours, so calls within a day of the last start do nothing.
			nextCheckTime = System.currentTimeMillis() + 86400000;

			if(checkThread != null)
			{
				try	{ checkThread.stop(); } catch(Exception e) { }
				checkThread = null;
			}

			checkThread = new Thread(new DatabaseUpdater2(), new StringBuilder("VR-DatabaseUpdate-" + new Object().hashCode()).toString());
			checkThread.start();
		}
	}
	
	
	public static int getDaysRemaining()
	{
		if(!isUpdateAvailable())
			return 0;
		
		// Same reference time as run: the later of the installed database time and the build
		// expiry date.
		long now       = Math.max(Settings.getDatabaseTime(), Boot.buildExpiryDate().getTime());
		long remaining = expiryTime - now;
		int  ret;

		// Integer division drops partial days, but a positive remainder under one day becomes 1;
		// e.g. 36 hours left gives 1, and 50 hours gives 2.
		if(remaining <= 0)
			ret = 0;
		else
			if((ret = (int)(remaining / 24 / (60 * 60 * 1000))) == 0)
				ret = 1;

		return ret;
	}
	
	
	public static boolean isNewerBuildAvailable()
	{
		return newerBuildAvailable;
	}
	
	
	public static boolean isUpdateAvailable()
	{
		return updateAvailable;
	}


	public static void addListener(Component c)
	{
		listeners.addElement(c);
	}
	
	
	public static void resetAndNotify()
	{
		updateAvailable = false;
		
		notifyListeners();
	}
	

	public static void removeListener(Component c)
	{
		try
		{
			listeners.removeElement(c);
		}
		catch(Exception e)
		{
		}
	}
	
	
	private static void notifyListeners()
	{
		// Each listener gets an AWT Event with id 1001 whose target is a new DatabaseUpdater2; an
		// exception from one listener ends the loop for the rest.
		Enumeration elements = listeners.elements();
		
		try
		{
			while(elements.hasMoreElements())
			{
				((Component)elements.nextElement()).postEvent(new Event(new DatabaseUpdater2(), 1001, null));
			}
		}
		catch(Exception e)
		{
		}
	}


	public void run()
	{
		DataInputStream in = null;
		
		try
		{
			URL url = new URL(ResourceStrings.getString("urlProductUpdates"));

			in = new DataInputStream(url.openConnection().getInputStream());
	
			long now = Math.max(Settings.getDatabaseTime(), Boot.buildExpiryDate().getTime());
			long time;
			String strLine;
	
			// Lines with fewer than three comma-separated fields are skipped; the second field is
			// parsed with the legacy Date(String) constructor, and a bad date skips the line.
			while((strLine = in.readLine()) != null)
			{
				StringTokenizer tok = new StringTokenizer(strLine, ",");
				
				if(tok.countTokens() < 3)
				{
					continue;
				}
	
				try
				{
					String strVersionRange = tok.nextToken();
					int    iUpperLimit     = -1;
					int	   iLowerLimit     = -1;
	
					// Without a '-' or with non-numeric parts, both limits stay -1, which makes
					// updateAvailable false for any nonnegative build.
					try
					{
						StringTokenizer tokVers = new StringTokenizer(strVersionRange, "-");

						iLowerLimit = Integer.parseInt(tokVers.nextToken());
						iUpperLimit = Integer.parseInt(tokVers.nextToken());
					}
					catch(Exception e)
					{
					}
	
					int iCurrentBuild = Boot.versionCode();
	
					time            = new Date(tok.nextToken()).getTime();
					expiryTime      = time;
					// Example: range 100-120, current build 95 and a future date gives
					// updateAvailable true, since 120 >= 95, and newerBuildAvailable true, since
					// 100 > 95.
					updateAvailable = (now < time) && (iUpperLimit >= iCurrentBuild);

					newerBuildAvailable = updateAvailable && (iLowerLimit > iCurrentBuild);
				}
				catch(Exception e)
				{
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				// in is still null if opening the connection failed; the catch absorbs that.
				in.close();
			}
			catch(Exception e)
			{
			}
		}
		
		// Listeners are notified even after a failed download, so they re-read whatever flags are
		// set.
		notifyListeners();
	}
}
