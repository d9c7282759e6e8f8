package com.pelvetro.io;

/**
 * Read-only RandomAccessFile over a byte array (one char per byte).
 */
public class RandomAccessByteArray {
    private byte[] m_bytes;
    private int m_pos;

    public RandomAccessByteArray(byte[] bytes) {
        m_bytes = bytes;
    }

    public int length() {
        return m_bytes.length;
    }

    public void seek(int pos) {
        m_pos = Math.max(0, Math.min(pos, m_bytes.length));
    }

    public int getFilePointer() {
        return m_pos;
    }

    /**
     * Reads up to "\n", "\r" or "\r\n" (not included).
     * @return the line, or null at the end of the array
     */
    public String readLine() {
        int n = m_bytes.length;
        if (m_pos >= n)
            return null;
        int begin = m_pos;
        while (m_pos < n && m_bytes[m_pos] != '\n' && m_bytes[m_pos] != '\r')
            ++m_pos;
        String s = new String(m_bytes, 0, begin, m_pos - begin);
        if (m_pos < n && m_bytes[m_pos++] == '\r' && m_pos < n && m_bytes[m_pos] == '\n')
            ++m_pos;
        return s;
    }
}
