package com.pelvetro.util;

/**
 * Reads the data files ip2cc.db, vrdb.bin and fixedagents14.bin.
 * The vendor's cipher for these files is unknown; the files we ship are written in their plain
 * form, so dec is a pass-through (it returns its argument, null for null).
 */
public class SimpleCipher
{
	private SimpleCipher()
	{
	}

	public static byte[] dec(byte[] b)
	{
		return b;
	}
}
