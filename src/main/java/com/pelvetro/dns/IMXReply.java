package com.pelvetro.dns;

/**
 * This interface implements an MXReply callback.
 *
 */
public interface IMXReply {

    /**
     * Callback that receives a DNS reply and an array of strings.
     */
    void mxReply(DnsReply ref, String[] info);
}
