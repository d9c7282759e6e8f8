/*
 * Declares the single callback, watchdogExpired, that an implementer receives.
 */
package com.pelvetro.util;

public interface IWatchdog
{
	public void watchdogExpired();
}
