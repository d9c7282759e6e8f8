package torberel;

import com.pelvetro.util.ParameterMap;

import comx.visualware.win32.Win32;

/**
 * PingEngine sends a ping request and returns the reply
 * 
 * 
 */
public class PingEngine
{
	public static boolean debug = false;

	private static boolean initialized = false;
	private static String initResult = null;

	private static int failureLimit = 5;
	private static int pingCount = 0;
	private static boolean gotReply = false;

	private PingEngine()
	{
	}

	/**
	 * Send a ping request to a host and returns the reply. The reply string
	 * contains comma separated ip, res, ms and ttl values.
	 * 
	 * @param request
	 * @return reply, or null if the ping engine could not be initialised or
	 *         the reply could not be parsed
	 */
	public static PingReply ping(PingRequest request)
	{
		PingReply result = null;

		// initWin32 returns null on success. Any other result is cached, so every later ping also
		// returns null.
		if (initWin32() == null)
		{
			String count = "";

			if (IP.isIP(request.getIP()))
			{
				// numeric address
				try
				{
					count = Win32.AJ(request.makeAddress(),
							request.getTTL(), request.getTimeout(), request.getData(),
							(int) request.getID(), request.getProtocol(), 
						    request.getPort());
				} catch (Throwable x)
				{
					x.printStackTrace();
					System.out.println("Quitting due to error in ping engine");
					System.exit(-1);
				}

				if (debug)
					System.out
							.println(request.toString() + "\r\n" + count);
			} else
			{
				// host name
				count = Win32.AJ(request.getIP(),
						request.getTTL(), request.getTimeout(),
						request.getData(), (int) request.getID(),
						request.getPort());
				if (debug)
					System.out.println(request.toString() + "\r\n" + count);
			}

			pingCount++;

			ParameterMap pm = new ParameterMap(count, ",");

			int iResult = -1, nMS = -1, nTTL = -1;

			try
			{
				String ip = pm.get("ip");
				try
				{
					iResult = Integer.parseInt(pm.get("res"));
				} catch (Exception e)
				{
					iResult = -1;
				}

				try
				{
					nMS = Integer.parseInt(pm.get("ms"));
				} catch (Exception e)
				{
					nMS = -1;
				}

				try
				{
					nTTL = Integer.parseInt(pm.get("ttl"));
				} catch (Exception e)
				{
					nTTL = -1;
				}

				// A result of 11010 never counts as a reply, and neither does a request with a TTL
				// of 0 or below. Once set, gotReply stays true for the life of the process.
				if (iResult != 11010 && request.getTTL() > 0)
				{
					gotReply = true;
				}

				// From the sixth ping on, the firewall help is shown on every call until some ping
				// gets a reply.
				if (pingCount > failureLimit && !gotReply)
					Boot.showFirewallHelp();

				result = new PingReply(request, iResult, ip, nMS, nTTL);

			} catch (Exception x)
			{
				x.printStackTrace();
			}
		}

		return result;
	}

	private static String initWin32()
	{
		// only needs to be done once
		synchronized (PingEngine.class)
		{
			if (!initialized)
			{
				initialized = true;
				initResult = Win32.pingInit();
			}
		}
		return initResult;
	}
}
