package com.pelvetro.util;

import java.io.ByteArrayOutputStream;

/**
 * Base64 for values embedded in saved and sent strings.
 * encode uses the URL-safe alphabet ('-' and '_' instead of '+' and '/'), because the callers
 * join encoded values with '/', ',', ';' and '|'. decode accepts both alphabets (HTTP Basic
 * authorization uses the standard one), stops at '=' padding, skips any other character and
 * never throws.
 */
public class Base64
{
	private Base64()
	{
	}

	public static String encode(byte[] b)
	{
		return java.util.Base64.getUrlEncoder().encodeToString(b);
	}

	public static byte[] decode(String s)
	{
		if (s == null)
		{
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 3 / 4);
		int bits = 0;
		int nBits = 0;

		for (int i = 0; i < s.length(); ++i)
		{
			char c = s.charAt(i);
			if (c == '=')
			{
				break;
			}
			int v = valueOf(c);
			if (v < 0)
			{
				continue;
			}
			bits = (bits << 6) | v;
			nBits += 6;
			if (nBits >= 8)
			{
				nBits -= 8;
				out.write(bits >> nBits);
				bits &= (1 << nBits) - 1;
			}
		}
		return out.toByteArray();
	}

	private static int valueOf(char c)
	{
		if (c >= 'A' && c <= 'Z')
			return c - 'A';
		if (c >= 'a' && c <= 'z')
			return c - 'a' + 26;
		if (c >= '0' && c <= '9')
			return c - '0' + 52;
		if (c == '+' || c == '-')
			return 62;
		if (c == '/' || c == '_')
			return 63;
		return -1;
	}
}
