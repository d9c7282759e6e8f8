/*
 * Static helpers for Swing and AWT screens: grid-bag placement driven by a compact layout string,
 * band and thick-line drawing, number formatting, slider and combo box updates, listener dispatch,
 * and lookup of components by RowLayoutManager position. The methods share no state beyond two
 * read-only tables mapping layout-string digits to fill and anchor values. The three add methods
 * all build their constraints through createConstraints.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JSlider;

public class UiUtil {
	/**
	 * Indexed by the digit after f: 0 none, 1 horizontal, 2 vertical, 3 both.
	 */
	private static int fillModes[] = { GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, GridBagConstraints.BOTH };
	/**
	 * Indexed by the digit after a: 1 to 9 run in reading order from northwest to southeast, 0 and
	 * 5 both give CENTER, and any other index throws.
	 */
	private static int anchorValues[] = { GridBagConstraints.CENTER, GridBagConstraints.NORTHWEST, GridBagConstraints.NORTH, GridBagConstraints.NORTHEAST, GridBagConstraints.WEST, 
		GridBagConstraints.CENTER, GridBagConstraints.EAST, GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTH, GridBagConstraints.SOUTHEAST };

	public static void addComponent(Container holder, Component child, int row, int col, String layout) {
		holder.add(child, createConstraints(row, col, layout));
	}
	
	public static void addComponentAt(Container holder, Component child, int row, int col, int index, String layout) {
		holder.add(child, createConstraints(row, col, layout), index);
	}

	public static void addGridComponent(Container holder, Component child, int row, int col, String layout) {
		holder.add(child, createConstraints(row, col, layout));
	}
	
	// layout is a sequence of key letters, each followed by a number
	private static GridBagConstraints createConstraints(int row, int col, String layout) {
		GridBagConstraints con = new GridBagConstraints();
		
		// row goes to gridx and col to gridy; the anchor defaults to WEST unless the layout sets
		// a.
		con.gridx = row;
		con.gridy = col;
		con.anchor = GridBagConstraints.WEST;
		
		if(layout != null) {
			// Returning delimiters makes each key letter its own token followed by its number, so
			// "w2f1i4" gives gridwidth 2, HORIZONTAL fill and insets of 4 on all sides. A key with
			// no number after it, or a number with no key, throws. Because i replaces the whole
			// Insets, it must come before l, t, r or b, or their values are lost.
			StringTokenizer st = new StringTokenizer(layout, "whafxypiltrb", true);
			while(st.hasMoreTokens()) {
				String key = st.nextToken();
				int val = Integer.parseInt(st.nextToken());
				
				if(key.equals("w")) con.gridwidth = val;
				else if(key.equals("h")) con.gridheight = val;
				else if(key.equals("a")) con.anchor = anchorValues[val];
				else if(key.equals("f")) con.fill = fillModes[val];
				else if(key.equals("x")) con.weightx = val;
				else if(key.equals("y")) con.weighty = val;
				else if(key.equals("i")) con.insets = new Insets(val, val, val, val);
				else if(key.equals("l")) con.insets.left = val;
				else if(key.equals("t")) con.insets.top = val;
				else if(key.equals("r")) con.insets.right = val;
				else if(key.equals("b")) con.insets.bottom = val;
				else if(key.equals("p")) { con.ipadx = val; con.ipady = val; }
			}
			
			return con;
		} else return con;
	}
	
	public static void drawThickPolyline(int xArray[], int yArray[], int width, java.awt.Graphics g) {
		GraphicsX.setStrokeWidth(g, width);
		g.drawPolyline(xArray, yArray, xArray.length);
		// Resets the stroke to width 1, not to whatever width was set before the call.
		GraphicsX.setStrokeWidth(g, 1f);
	}
	
	public static Polygon createBandPolygon(int xArray[], int yArray[], int width, int xOffset, int yOffset) {
		Polygon poly = new Polygon();
		
		// Walks the points shifted down by width, then back in reverse shifted up, closing a band
		// 2*width tall; (0,10),(5,20) with width 2 and zero offsets give
		// (0,12),(5,22),(5,18),(0,8).
		for(int i=0; i<xArray.length; i++)
			poly.addPoint(xArray[i] + xOffset, yArray[i] + width + yOffset);
			
		for(int i=xArray.length-1; i>=0; i--)
			poly.addPoint(xArray[i] + xOffset, yArray[i] - width + yOffset);

		return poly;
	}

	/**
	 * Formats a value with the specified number of significant digits.
	 *
	 * @param val
	 *			The value to format.
	 * @param nSigDigits
	 *			The number of significant digits.
	 * @return A formatted string with the specified number of significant digits.
	 */
	public static String formatSignificant(Value val, int nSigDigits) {	
		double value = val.toDouble();
		int digits = nSigDigits;
		
		// Zero is handled first because its logarithm is negative infinity.
		if (value==0.0) return "0";
		double LOG10 = Math.log(10.0);
		double log = Math.log(value)/LOG10;
		// base is the place value of the last kept digit: for 1234.5 and 3 digits, ceil(log10) is
		// 4, base is 10 and rounded is 1230.0, returned as "1230".
		double base = Math.pow(10.0, (int)Math.ceil(log)-digits);
		double rounded = Math.rint(value/base)*base;
		String str = "" + rounded;
		String extra = "";
		// The exponent of scientific notation is set aside so trimming works on the mantissa
		// alone, then reattached.
		if (str.indexOf("E")!=-1) { 
			extra = str.substring(str.indexOf("E"));
			str = str.substring(0, str.indexOf("E"));
		}
		if (str.endsWith(".0")) {
			return str.substring(0, str.length()-2)+extra;
		} if (str.indexOf(".")!=-1 && (str.length() == digits+1)) {
			return str + extra;
		} if (str.length() == digits && str.indexOf(".") == -1) {
			return str + extra;
		} if (str.indexOf(".")!=-1 && (str.length() > digits+1)) {
			// Zeros after "0." are not significant and are skipped before counting, so 0.012345
			// with 3 digits gives "0.0123".
			int lead = str.startsWith("0.") ? 2 : 0;
			while (lead > 0 && lead < str.length() && str.charAt(lead) == '0') lead++;
			return str.substring(0, Math.min(str.length(), lead > 0 ? lead+digits : digits+1)) + extra;
		} else {
			return str + extra;
		}
				
	}
	
	public static void setSliderValueSilently(JSlider sl, int val) {
		// Listeners are detached around setValue so none gets the resulting ChangeEvent, then
		// re-added in their original order.
		javax.swing.event.ChangeListener[] cls = sl.getChangeListeners();
		
		for(int i=0; i<cls.length; i++) {
			sl.removeChangeListener(cls[i]);
		}
		
		sl.setValue(val);
		
		for(int i=0; i<cls.length; i++) {
			sl.addChangeListener(cls[i]);
		}
	}
	
	/**
	 * Adds thousands separators as appropriate to a string that is used
	 * to hold a number.
	 */
	public static String addThousandsSeparators(String s) {
		// Strings that do not parse as numbers come back unchanged.
		try { Double.parseDouble(s); } catch (Exception e) { return s; }
		String newStr = "";
		int length = s.length();
		
		// length becomes the index of the last integer digit, and any fractional part becomes the
		// starting suffix.
		length--;
		if (s.indexOf(".") != -1) {
			length = s.indexOf(".")-1;
			newStr += s.substring(s.indexOf("."));
		}
		
		char[] array = s.toCharArray();
		int commaCount = 0;
		
		// Digits are prepended right to left with a comma before every third one except at index
		// 0, so "1234567.89" becomes "1,234,567.89".
		for (int i=length; i>=0; i--) {
			newStr = array[i] + newStr;
			if (commaCount == 2) {
				if (i != 0) newStr = "," + newStr;
			}
			commaCount = (commaCount + 1) % 3;
		}
		
		return newStr;
	}

	public static void postAction(Vector listeners, ActionEvent e) {
		Enumeration el = listeners.elements();
		
		while(el.hasMoreElements()) {
			// Each listener runs even if an earlier one throws; the exception is printed and
			// dispatch continues.
			try {
				((ActionListener)el.nextElement()).actionPerformed(e);
			} catch(Exception f) {
				System.out.println("Util: Exception in posting action:");
				f.printStackTrace();
			}
		}
	}
	
	public static Object[] findNextComponent(Container holder, Component c[], Integer i) {
		if(!(holder.getLayout() instanceof RowLayoutManager))
			return null;
		
		RowLayoutManager rl = (RowLayoutManager)holder.getLayout();
		int minIx = Integer.MAX_VALUE;
		Component minc = null;
		
		// Picks the smallest xy strictly greater than i: xy values 3, 7, 5 with i=4 pick 5. On a
		// tie the earlier entry wins, and components without constraints are ignored.
		for(int ii=0; ii<c.length; ii++) {
			RowLayoutConstraints rc = rl.getConstraints(c[ii]);
			
			if(rc != null && rc.xy > i.intValue() && rc.xy < minIx) {
				minc = c[ii];
				minIx = rc.xy;
			}
		}
		
		if(minc == null) return null;
		return new Object[] { minc, new Integer(minIx) };
	}
	
	public static Component findComponentAtXy(Container holder, int i) {
		if(!(holder.getLayout() instanceof RowLayoutManager))
			return null;

		RowLayoutManager rl = (RowLayoutManager)holder.getLayout();
		Component[] c = holder.getComponents();
		
		for(int ii=0; ii<c.length; ii++) {
			RowLayoutConstraints rc = rl.getConstraints(c[ii]);
			// Returns the first component whose xy equals i exactly.
			if(rc != null && rc.xy == i) return c[ii];
		}
		
		return null;
	}
	
	public static boolean containsValue(int[] array, int val) {
		return containsValue(array, val, array.length);
	}
	
	public static int indexOfValue(int[] array, int val) {
		for(int i=0; i<array.length; i++)
			if(array[i] == val) return i;
		
		return -1;
	}

	public static String[] splitTokens(String s, String dem) {
		StringTokenizer st = new StringTokenizer(s, dem);
		// Adjacent delimiters give no empty tokens, so "a,,b" split on "," yields two entries.
		String[] s2 = new String[st.countTokens()];
		
		for(int i=0; i<s2.length; i++)
			s2[i] = (st.hasMoreTokens() ? st.nextToken() : "");
		
		return s2;
	}
	
	public static float truncateFloat(float val, int places) {
		double d = Math.pow(10d, places);
		// The int cast truncates toward zero: 3.789 with 2 places gives 3.78. Products beyond int
		// range clamp to the int limits.
		return (float)((int)((double)val*d)/d);
	}

	public static boolean containsValue(int[] array, int val, int len) {
		// Only the first len entries are searched, and never past the array's end.
		for(int i=0; i<array.length; i++) {
			if(i >= len) return false;
			if(array[i] == val) return true;
		}
		return false;
	}

	public static Object[] copyToArray(Vector v, Object[] o) {
		// Holding the Vector's lock keeps its size and elements stable against other synchronized
		// Vector calls; o needs room for v.size() elements.
		synchronized(v) {
			for(int i=0, s=v.size(); i<s; i++) {
				o[i] = v.elementAt(i);
			}
			return o;
		}
	}
	
	public static Object[] toArray(Vector v, Class c) {
		synchronized(v) {
			// The lock is reentrant, so allocation and copy see the same size; the result's
			// runtime type is an array of c.
			return copyToArray(v, (Object[])Array.newInstance(c, v.size()));
		}
	}
	
	public static Object resizeArray(Object[] o, int size) {
		Object[] r = new Object[size < 0 ? 0 : size];
		// Copies the first min(size, o.length) elements; extra slots stay null, and the result is
		// always a new Object[].
		System.arraycopy(o, 0, r, 0, size <= o.length ? size : o.length);
		return r;
	}
	
	public static int[] resizeArray(int[] o, int size) {
		int[] r = new int[size < 0 ? 0 : size];
		System.arraycopy(o, 0, r, 0, size <= o.length ? size : o.length);
		return r;
	}

	public static String describeGeoObject(GeoObject o) {
		// A null object gives the localized not-found text instead of calling getDescription.
		if(o == null) return ResourceStrings.getString("geonotfound");
		String desc = o.getDescription();
		return "" + desc;
	}
	
	public static void prependComboItem(String s, javax.swing.JComboBox combo) {
		// Items are copied out, the combo cleared, the new item added, then the old items restored
		// in order, leaving s first.
		Object[] o = new Object[combo.getItemCount()];
		
		for(int i=0; i<o.length; i++)
			o[i] = combo.getItemAt(i);
		
		combo.removeAllItems();
		addComboItem(s, combo);
		
		for(int i=0; i<o.length; i++)
			combo.addItem(o[i]);
	}

	public static void addComboItem(String s, javax.swing.JComboBox combo) {
		combo.addItem(new Util$JComboItem(s));
	}
}
