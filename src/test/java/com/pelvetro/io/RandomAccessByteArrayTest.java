package com.pelvetro.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The line reading GeoObject's binary search over sorted place lines rests on.
 */
public class RandomAccessByteArrayTest {
    private final byte[] data = "aa,1\r\nbb,2\r\ncc,3".getBytes();

    @Test
    public void seekIntoALineThenReadLineSkipsToTheNextLine() {
        RandomAccessByteArray raba = new RandomAccessByteArray(data);
        // Offset 2 is inside "aa,1". readLine returns the rest of that line and steps past the
        // CRLF to offset 6, so after a seek the first line read is a partial one.
        raba.seek(2);
        assertEquals(",1", raba.readLine());
        assertEquals(6, raba.getFilePointer());
        assertEquals("bb,2", raba.readLine());
    }

    @Test
    public void lastLineWithoutBreakIsReadThenNull() {
        RandomAccessByteArray raba = new RandomAccessByteArray(data);
        // Offset 12 starts the last line, which has no break. It is still returned, and null
        // follows at the end.
        raba.seek(12);
        assertEquals("cc,3", raba.readLine());
        assertNull(raba.readLine());
    }
}
