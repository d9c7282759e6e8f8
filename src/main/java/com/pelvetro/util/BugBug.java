package com.pelvetro.util;

/**
 * Debug hook called after image work; does nothing.
 */
public class BugBug
{
	private BugBug()
	{
	}

	public static void imageWork(int w, int h)
	{
	}
}
