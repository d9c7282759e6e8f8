package com.pelvetro.io.wmf;

import java.io.IOException;

/**
 * The standard metafile header (META_HEADER) that follows the placeable header.
 */
public class WMFHeader {

	public int type;
	public int headerSize;			// in words
	public int version;
	public long size;				// in words
	public int numObjects;			// entries of the object table
	public long maxRecord;			// in words

	WMFHeader(WMFInputStream in) throws IOException {
		type		= in.readWord();
		headerSize	= in.readWord();
		version		= in.readWord();
		size		= in.readDWord();
		numObjects	= in.readWord();
		maxRecord	= in.readDWord();
		in.readWord();
		in.skip(headerSize * 2 - 18);
	}
}
