package com.pelvetro.util;

public interface IMyTimer
{
	public void timerExpired(MyTimer t);
}
