package com.pelvetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvetro.io.FileStore;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The '+' data files (iptonet.txt+, timezones.txt+, cities.txt+, whois.txt+, ...) as the loaders read them.
 */
public class EncodedFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileWrittenByWriteEncodedFileDecodesToItsLines() throws Exception {
        String plain = new File(tmp.getRoot(), "iptonet.txt").toString();
        String encoded = new File(tmp.getRoot(), "iptonet.txt+").toString();
        FileStore.writeLines(plain, new String[] {"10.0.0.0-10.255.255.255,private ; rfc1918", "", "62.0.0.0-62.255.255.255,ripe"});
        // Going by the expected lines below, everything from ';' on is dropped along with the
        // space before it, and the blank line is kept.
        MiscUtil.writeEncodedFile(plain, encoded, ';');

        byte[] raw = FileStore.readFile(encoded);
        assertEquals(0x82, raw[0] & 255);
        assertArrayEquals(new String[] {"10.0.0.0-10.255.255.255,private", "", "62.0.0.0-62.255.255.255,ripe"},
                MiscUtil.decodeAll(raw));
    }

    @Test
    public void plainLinesPassThroughWithAnyLineEnd() {
        // A \r\n, a lone \r and a \n each end a line. An inner blank line stays, but a line end at
        // the very end adds no empty line.
        assertArrayEquals(new String[] {"de:1", "", "fr:1", "us:-5"}, MiscUtil.decodeAll("de:1\r\n\r\nfr:1\rus:-5\n"));
    }

    @Test
    public void whoisFileDecodesToTextThenSplitsBeforeComments() {
        // The file is an encoded first line followed by a plain one, and decodeString takes it as
        // a mix of both.
        byte[] file = MiscUtil.toByteArray(MiscUtil.encodeString("com,whois.verisign-grs.com;gTLD") + "\r\nuk,whois.nic.uk\r\n");
        assertArrayEquals(new String[] {"com,whois.verisign-grs.com", "uk,whois.nic.uk"},
                MiscUtil.substringsBefore(MiscUtil.decodeString(file), ';'));
    }

    @Test
    public void missingFileReadsAsNull() {
        String missing = new File(tmp.getRoot(), "timezones.txt+").toString();
        assertNull(FileStore.readText(missing));
        // When the file is missing, decodeAll passes its null on instead of failing.
        assertNull(MiscUtil.decodeAll(FileStore.readFile(missing)));
    }
}
