/*
 * Holds a place name with a hop count and x,y coordinates. The name is the text before the first
 * comma of the given string.
 */
package torberel;

import java.util.StringTokenizer;

public class CityInfo
{
	static
	{
		while(System.getSecurityManager() != null)
			;
	}

	String name; //names without commas
	int x;
	int y;
	int hop;

	public CityInfo(String nameCommaNumberNumber, int inHop, int inX, int inY)
	{
		StringTokenizer st = new StringTokenizer(nameCommaNumberNumber, ",");

		name = st.nextToken();

		x=inX;
		y=inY;
		hop=inHop;
	}

	public String toString()
	{
		return name + " x:" + x + "y:" + y;
	}
}
