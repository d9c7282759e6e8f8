package com.pelvetro.util;

import java.util.Vector;

public class MyVector extends Vector
{
	public MyVector()
	{
	}

	public MyVector(Object[] a)
	{
		super(a.length);
		for (int i = 0; i < a.length; ++i)
		{
			addElement(a[i]);
		}
	}

	public synchronized String[] toStrings()
	{
		return (String[]) render(String.class);
	}

	/**
	 * Returns the elements as an array whose component type is elem.
	 */
	public synchronized Object render(Class elem)
	{
		return MiscUtil.vectorToArray(this, elem);
	}

	/**
	 * Removes and returns the last element, or null if there is none.
	 */
	public synchronized Object pop()
	{
		int n = size();
		if (n == 0)
		{
			return null;
		}
		Object o = elementAt(n - 1);
		removeElementAt(n - 1);
		return o;
	}

	public void addIf(boolean b, Object o)
	{
		if (b)
		{
			addElement(o);
		}
	}
}
