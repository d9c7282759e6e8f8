/*
 * Holds string key/value pairs parsed from "key=value" tokens split by commas or a chosen
 * delimiter set. For example, "a=1,b=x=y,=z,c" gives a→"1" and b→"x=y": tokens without '=' or with
 * an empty key are dropped, and a repeated key keeps its last value.
 */
package com.pelvetro.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ParameterMap implements Cloneable
{
	public ParameterMap()
	{
	}

	public ParameterMap(String str)
	{
		this(str, ",");
	}

	public ParameterMap(String str, String delim)
	{
		if (str != null)
		{
			StringTokenizer st = new StringTokenizer(str, delim);

			while (st.hasMoreTokens())
			{
				parsePair(st.nextToken());
			}
		}
	}

	public ParameterMap(String[] ppairs)
	{
		int n = ppairs != null ? ppairs.length : 0;

		for (int i = 0; i < n; ++i)
		{
			parsePair(ppairs[i]);
		}
	}

	public synchronized Object clone()
	{
		ParameterMap nobj = new ParameterMap();

		// Copies the table, so puts on the clone do not reach the original; the String values
		// themselves are shared.
		nobj.table = (Hashtable)table.clone();
		return nobj;
	}

	public String get(String key)
	{
		return (String) table.get(key);
	}

	public long getLong(String key, long defaultVal)
	{
		try
		{
			// A missing key or a non-numeric value falls through to defaultVal.
			return Long.parseLong(get(key));
		}
		catch (Exception e)
		{
		}
		return defaultVal;
	}

	public String getString(String key, String defaultVal)
	{
		Object val = get(key);

		return val != null ? val.toString() : defaultVal;
	}

	public Enumeration keys()
	{
		return table.keys();
	}

	private void parsePair(String p)
	{
		// Find key-value separator
		int i = p.indexOf('=');

		if (i > 0)
		{
			put(p.substring(0, i), p.substring(i + 1));
		}
	}

	public void put(String key, String value)
	{
		table.put(key, value);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		for (Enumeration e = table.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();

			if (sb.length() > 0)
			{
				sb.append(",");
			}

			sb.append(key + "=" + table.get(key));
		}

		return sb.toString();
	}

	/**
	 * Initialized before any constructor body runs, even though it is declared last.
	 */
	private Hashtable	table	= new Hashtable(11);
}
