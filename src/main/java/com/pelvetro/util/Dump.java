package com.pelvetro.util;

/**
 * Debug hex dump to System.out.
 */
public class Dump
{
	private static final String HEX = "0123456789abcdef";

	private Dump()
	{
	}

	public static void dump(String label, byte[] b)
	{
		int n = (b != null) ? b.length : 0;
		StringBuffer sb = new StringBuffer();
		sb.append(label).append(" (").append(n).append(" bytes)\n");

		for (int pos = 0; pos < n; pos += 16)
		{
			sb.append(MiscUtil.padZeros(Integer.toHexString(pos), 4)).append(": ");
			for (int i = pos; i < pos + 16; ++i)
			{
				if (i < n)
					sb.append(HEX.charAt((b[i] >> 4) & 15)).append(HEX.charAt(b[i] & 15)).append(' ');
				else
					sb.append("   ");
			}
			sb.append(' ');
			for (int i = pos; i < n && i < pos + 16; ++i)
			{
				char c = (char) (b[i] & 255);
				sb.append(c >= ' ' && c < 127 ? c : '.');
			}
			sb.append('\n');
		}

		synchronized (System.out)
		{
			System.out.print(sb.toString());
		}
	}
}
