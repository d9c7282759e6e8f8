/*
 * Reads a placeable metafile header from the stream as soon as it is constructed and exposes its
 * bounding box; the width and height are the frame that WMFItems maps record coordinates into.
 */
package com.pelvetro.io.wmf;

import java.io.IOException;

/**
 * Read it as 'Wmf Placeable Header' .
 */
public class WMFPlaceHeader {

	private transient WMFInputStream m_in;

	private long key;
	private int handle;
	private int left, top, right, bottom;
	private int metaPerInch;				// Meta's per inch

	public WMFPlaceHeader(WMFInputStream in) {
		m_in = in;
		readHeader();
	}
	
	/**
	 * Width and height are differences of the bounds, so they are negative if the bounds are
	 * reversed.
	 */
	public int getHeight()
	{
		return bottom - top;
	}
	
	public int getWidth() 
	{
		return right - left;
	}
	
	/**
     * Read the header data from the stream
     */
    private void readHeader() {
        int res = 0;
        try {
			// Reads a four-byte key, a handle word, left, top, right and bottom as signed shorts,
			// and a units-per-inch word, then skips six bytes, 22 bytes in all.
			key = m_in.readDWord();
			handle	= m_in.readWord();
			left	= m_in.readShortInt();		
			top		= m_in.readShortInt();		
			right	= m_in.readShortInt();		
			bottom	= m_in.readShortInt();		
			metaPerInch = m_in.readWord();
			m_in.skip(6); // skip the remaining header bytes
        } catch (IOException e) {
            System.out.println("Error reading Placeholder header");
        }
    }
	
	public String toString() {
		String str = "Key \t\t" + key + "\n";
		str +=	"Handle \t\t" + handle + "\n";
		str +=	"Left \t\t" + left + "\n";
		str +=	"Top \t\t" + top + "\n";
		str +=	"Right \t\t" + right + "\n";
		str +=	"Bottom \t\t" + bottom + "\n";
		str +=	"MetaPerInch \t" + metaPerInch;
		return str;
	}	
}
