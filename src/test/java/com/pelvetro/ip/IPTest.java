package com.pelvetro.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.SimpleCipher;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IPTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesDottedQuadsAndRejectsMalformed() {
        assertEquals(0xC0A80101L, IP.toNum("192.168.1.1"));
        assertEquals("192.168.1.1", IP.toIP(0xC0A80101L));
        // Malformed input gives 0, the same value as 0.0.0.0.
        assertEquals(0, IP.toNum("256.1.1.1"));
        assertEquals(0, IP.toNum("1.2.3"));
        assertEquals(0, IP.toNum("a.b.c.d"));
        // Missing octets are taken as 0, so "10.1" reads as 10.1.0.0.
        assertEquals(0x0A010000L, IP.toNumPartial("10.1"));
    }

    @Test
    public void cidrContainsItsRangeOnly() {
        CIDR c = new CIDR("10.20.0.0/16");
        assertTrue(c.isIn("10.20.255.1"));
        assertFalse(c.isIn("10.21.0.1"));
        assertEquals("10.20.0.0 - 10.20.255.255", c.getDesc());
        // A bare address matches only itself.
        assertTrue(IP.isInCidr("127.0.0.1", "127.0.0.1"));
        assertFalse(IP.isInCidr("127.0.0.1", "127.0.0.2"));
        assertTrue(IP.isInCidr("0.0.0.0/0", "8.8.8.8"));
        assertFalse(IP.isInCidr("10.0.0.0/33", "10.0.0.1"));
        // The address falls in both ranges, and "lan" comes back.
        assertEquals("lan", CIDR.lookup(new String[] {"192.168.0.0/16,lan", "0.0.0.0/0,wan"}, "192.168.7.7"));
    }

    @Test
    public void ipMapFromEncodedLinesFindsTheRegistry() {
        // Encoded and plain lines are both read. The text after ';' does not stop the match, and a
        // line that is not a range is skipped.
        String[] file = {
            MiscUtil.encodeString("10.0.0.0-10.255.255.255,private"),
            "62.0.0.0-62.255.255.255,ripe ; europe",
            "not a range",
        };
        IPMap map = new IPMap(MiscUtil.decodeAll(file), IP.TS);
        assertEquals(IP.T_PRIVATE, map.find(IP.toNum("10.1.2.3")));
        assertEquals(IP.T_RIPE, map.find(IP.toNum("62.200.0.1")));
        // -1 means no range holds the address.
        assertEquals(-1, map.find(IP.toNum("8.8.8.8")));
    }

    // as GeoLocator.loadDatabase reads ip2cc.db
    @Test
    public void ip2ccLoadsThroughSimpleCipherAndAMissingFileGivesAnEmptyTable() {
        String db = new File(tmp.getRoot(), "ip2cc.db").toString();
        FileStore.writeLines(db, new String[] {"1.0.0.0|256|au", "2.0.0.0|65536|fr"});
        IP2CC ip2cc = new IP2CC(SimpleCipher.dec(FileStore.loadBytes(db)));
        assertEquals("au", ip2cc.find(IP.toNum("1.0.0.255")));
        assertEquals("fr", ip2cc.find(IP.toNum("2.0.255.0")));
        assertNull(ip2cc.find(IP.toNum("1.0.1.0")));

        // A missing file gives an empty table, not an exception.
        IP2CC none = new IP2CC(SimpleCipher.dec(FileStore.loadBytes(new File(tmp.getRoot(), "absent.db").toString())));
        assertEquals(0, none.numLoaded());
    }
}
