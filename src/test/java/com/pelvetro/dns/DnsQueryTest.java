package com.pelvetro.dns;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import org.junit.Test;

public class DnsQueryTest {

    /**
     * The question in wire form: labels of 7 and 4 bytes, a 0 root, type 15 (MX) and class 1 (IN).
     */
    private static final byte[] QUESTION = { 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 4, 't', 'e', 's', 't', 0, 0, 15, 0, 1 };

    private String[] m_answer;
    private DnsReply m_reply;

    /**
     * The server's answer to an MX query for example.test: mail.example.test
     * (preference 10) and its address in the additional section.
     */
    private static byte[] answer(byte[] query, int rcode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The reply carries the query's id.
        out.write(query, 0, 2);
        // 0x81 sets response and recursion desired; 0x80 adds recursion available to the rcode.
        // The counts are 1 question, 1 answer, 0 authority and 1 additional.
        out.write(new byte[] { (byte) 0x81, (byte) (0x80 | rcode), 0, 1, 0, 1, 0, 0, 0, 1 }, 0, 10);
        out.write(query, 12, query.length - 12);
        // Offset of the "mail" label: the answer's name pointer, type, class, TTL and length take
        // 12 bytes, and the preference 2 more.
        int mail = out.size() + 12 + 2;
        // The name points to offset 12, the question name. TTL 0x0E10 is 3600 s; the data length 9
        // is the preference 2, the label 5 and the pointer 2.
        out.write(new byte[] { (byte) 0xC0, 12, 0, 15, 0, 1, 0, 0, 0x0E, 0x10, 0, 9,
                0, 10, 4, 'm', 'a', 'i', 'l', (byte) 0xC0, 12 }, 0, 21);
        // An A record for mail.example.test, named through the pointer computed above.
        out.write(new byte[] { (byte) 0xC0, (byte) mail, 0, 1, 0, 1, 0, 0, 0x0E, 0x10, 0, 4,
                127, 0, 0, 25 }, 0, 16);
        return out.toByteArray();
    }

    @Test
    public void mxQueryAndReply() throws Exception {
        InetAddress ns = InetAddress.getByName("127.0.0.1");
        DnsQuery q = new DnsQuery(new InetAddress[] { ns }, "example.test", DNS.T_MX, new IDnsReply() {
            public void dnsReply(DnsQuery query, DnsReply reply) {
                m_reply = reply;
                m_answer = reply.parseAnswer(DNS.T_MX);
            }
        });
        byte[] by = q.getBytes();
        assertEquals(12 + QUESTION.length, by.length);
        assertEquals(q.qid(), DnsReply.get(by, 0, 2));
        assertEquals(0x0100, DnsReply.get(by, 2, 2));       // query, recursion desired
        assertEquals(1, DnsReply.get(by, 4, 2));
        // The six bytes read as one number, so 0 means no answer, authority or additional records.
        assertEquals(0, DnsReply.get(by, 6, 6));
        for (int i = 0; i < QUESTION.length; i++) {
            assertEquals("question byte " + i, QUESTION[i], by[12 + i]);
        }

        DnsReply reply = new DnsReply(ns, answer(by, 0));
        assertTrue(q.validate(reply));
        assertFalse(reply.isTryNext());
        q.notifyParent(reply);
        assertSame(reply, m_reply);
        // The MX answer joins type, preference, host, and the host's address taken from the
        // additional section.
        assertArrayEquals(new String[] { "MX,10,mail.example.test,127.0.0.25" }, m_answer);
        assertFalse(q.isRunning());
    }

    @Test
    public void repliesThatAreNotTheAnswer() throws Exception {
        InetAddress ns = InetAddress.getByName("127.0.0.1");
        DnsQuery q = new DnsQuery(new InetAddress[] { ns }, "example.test", DNS.T_MX, null);
        byte[] wrongId = answer(q.getBytes(), 0);
        wrongId[1] ^= 1;
        assertFalse(q.validate(new DnsReply(ns, wrongId)));

        byte[] notResponse = answer(q.getBytes(), 0);
        // Clears the response bit.
        notResponse[2] &= 0x7f;
        assertFalse(q.validate(new DnsReply(ns, notResponse)));

        byte[] otherName = answer(q.getBytes(), 0);
        // Offset 13 is the first letter of the name, after the length byte at 12.
        otherName[13] = 'f';
        assertFalse(q.validate(new DnsReply(ns, otherName)));

        // The name match ignores case. The id bytes are copied so that only the case differs.
        DnsReply upper = new DnsReply(ns, answer(new DnsQuery(null, "EXAMPLE.test", DNS.T_MX, null).getBytes(), 0));
        byte[] upperBytes = upper.m_by;
        upperBytes[0] = q.getBytes()[0];
        upperBytes[1] = q.getBytes()[1];
        assertTrue(q.validate(upper));

        // rcode 5 is still a valid reply to this query, but it sends the query on to the next
        // server.
        DnsReply refused = new DnsReply(ns, answer(q.getBytes(), 5));
        assertTrue(q.validate(refused));
        assertTrue(refused.isTryNext());
    }

    @Test
    public void retriesEachServerThenStops() throws Exception {
        InetAddress a = InetAddress.getByName("127.0.0.1");
        InetAddress b = InetAddress.getByName("127.0.0.2");
        DnsQuery q = new DnsQuery(new InetAddress[] { a, b }, "example.test", DNS.T_MX, null);
        // Each server is waited on 2000 ms, and the list is run through twice.
        long t = 1000000L;
        assertEquals(a, q.poke(t));
        assertNull(q.poke(t + 1000));                  // still waiting for a
        assertEquals(b, q.poke(t + 2000));
        q.resetNextTime();                             // b said "try next"
        assertEquals(a, q.poke(t + 2001));
        assertEquals(b, q.poke(t + 4001));
        assertTrue(q.isRunning());
        assertNull(q.poke(t + 6001));                  // every server asked twice
        assertFalse(q.isRunning());

        DnsQuery killed = new DnsQuery(new InetAddress[] { a }, "example.test", DNS.T_MX, null);
        killed.kill();
        assertFalse(killed.isRunning());
        assertNull(killed.poke(t));

        // The last label is 65 characters, over the 63 a DNS label can hold, so the query never
        // runs.
        assertFalse(new DnsQuery(null, "a.b" + new String(new char[64]).replace('\0', 'x'), DNS.T_A, null).isRunning());
    }
}
