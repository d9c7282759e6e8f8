package com.pelvetro.io.wmf;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian values of a metafile.
 */
public class WMFInputStream extends InputStream {

	private InputStream m_in;

	public WMFInputStream(InputStream in) {
		m_in = in;
	}

	public int read() throws IOException {
		return m_in.read();
	}

	/**
	 * Reads a byte, failing at the end of the data.
	 */
	private int readByte() throws IOException {
		int b = m_in.read();
		if (b < 0) {
			throw new EOFException("metafile truncated");
		}
		return b;
	}

	/**
	 * Reads an unsigned 16-bit value.
	 */
	public int readWord() throws IOException {
		int lo = readByte();
		return lo | (readByte() << 8);
	}

	/**
	 * Reads a signed 16-bit value.
	 */
	public int readShortInt() throws IOException {
		return (short)readWord();
	}

	/**
	 * Reads an unsigned 32-bit value.
	 */
	public long readDWord() throws IOException {
		long lo = readWord();
		return lo | ((long)readWord() << 16);
	}

	/**
	 * Skips n bytes, failing at the end of the data.
	 */
	public void skip(int n) throws IOException {
		for (int i=0; i<n; i++) {
			readByte();
		}
	}

	public void close() throws IOException {
		m_in.close();
	}
}
