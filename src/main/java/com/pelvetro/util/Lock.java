package com.pelvetro.util;

/**
 * Plain monitor object, used with synchronized (...) only.
 */
public class Lock
{
	public Lock()
	{
	}
}
