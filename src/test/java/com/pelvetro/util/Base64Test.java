package com.pelvetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import torberel.AgentPublish;

public class Base64Test {
    @Test
    public void agentPublishRoundTripsThroughItsSlashSeparatedString() {
        String name = "Who???";
        // The name is chosen so that its standard Base64 contains a '/', and the round trip
        // therefore has the separator character inside a field.
        assertTrue(java.util.Base64.getEncoder().encodeToString(name.getBytes()).indexOf('/') >= 0);

        AgentPublish p = AgentPublish.fromString(new AgentPublish("http://127.0.0.1:8080/a?b=~~~", name, true).toString());
        assertEquals("http://127.0.0.1:8080/a?b=~~~", p.url);
        assertEquals(name, p.friendlyName);
        assertTrue(p.bPrivate);
    }

    @Test
    public void decodesStandardAlphabetAsInBasicAuthorization() {
        assertEquals("user:pass", new String(Base64.decode("dXNlcjpwYXNz")));

        // All 256 byte values make 85 full groups plus one byte. The encoding is 344 characters
        // ending in "==", so padding gets decoded too.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++)
            all[i] = (byte) i;
        assertArrayEquals(all, Base64.decode(java.util.Base64.getEncoder().encodeToString(all)));
    }
}
