package com.pelvetro.dns;

/**
 * This interface implements a DnsReply callback.
 *
 */
public interface IDnsReply {

    /**
     * A query has finished.
     * @param query The query that was sent
     * @param reply The answer, or null when no server answered (timeout or failure)
     */
    void dnsReply(DnsQuery query, DnsReply reply);
}
