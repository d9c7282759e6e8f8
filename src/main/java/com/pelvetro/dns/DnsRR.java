/*
 * Views one resource record inside a DNS reply buffer, sharing the buffer with its parent
 * DnsReply. The record starts at a given offset with its owner name, followed by 2-byte type,
 * 2-byte class, 4-byte TTL, 2-byte data length and then the data. DnsReply.parseRR builds one per
 * record and uses length() to step to the next.
 */
package com.pelvetro.dns;

import java.net.InetAddress;

/**
 * This class implements a DnsRR object.
 *
 */
public class DnsRR extends DnsReply {

    //********************************************
    //  Constants
    //********************************************

    public static final int RR_AN  = 1;
    /**
     * Section selectors: answer, authority and additional. RR_ANY (255) matches every section.
     */
    public static final int RR_NS  = 2;   
    public static final int RR_AR  = 3;
    public static final int RR_ANY = 255;

    //********************************************
    //  Instance Variables
    //********************************************

    private int m_nBase;
    private int m_nRR;
    private int m_nType    = -1;
    private int m_nClass   = -1;
    private int m_nTTL     = -1;
    private int m_nDataPos;
    private int m_nDataLen;

    //********************************************
    //  Constructor
    //********************************************

    public DnsRR( InetAddress ns, byte[] by, int base, int nRR) {

        super( ns, by);
        m_nBase = base;
        m_nRR   = nRR;
        init();
    }

    //********************************************
    //  getData
    //********************************************

    public byte[] getData() {
        byte[] by = new byte[m_nDataLen];
        System.arraycopy( m_by, m_nDataPos, by, 0, m_nDataLen);
        return by;
    }

    //********************************************
    //  getName
    //********************************************

    public String getName() {
        return super.nameAt(m_nBase);
    }

    //********************************************
    //  getType
    //********************************************

    public int getType() {
        return m_nType;
    }

    //********************************************
    //  init
    //********************************************

    private void init() {
        // For example, an owner name at base 40 that ends in a 2-byte pointer gives pos 42: type
        // at 42, class at 44, TTL at 46, data length at 50 and data from 52.
        int pos = skipName(m_nBase);
        m_nType    = get( pos + 0, 2);
        m_nClass   = get( pos + 2, 2);
        m_nTTL     = get( pos + 4, 4);
        m_nDataLen = get( pos + 8, 2);
        m_nDataPos = pos + 10;
    }

    //********************************************
    //  length
    //********************************************

    public int length() {
        // Total bytes from the owner name through the end of the data, which is how far parseRR
        // advances.
        return m_nDataPos + m_nDataLen - m_nBase;
    }

    //********************************************
    //  nameAt
    //********************************************

    /**
     * Get a fully qualified name at an offset within the record data.
     **/
    @Override
    public String nameAt(int pos) {
        // Offsets here are relative to the record data, so an MX exchange name is at 2, after its
        // 2-byte preference. getName uses the base version so it can read the owner name at its
        // absolute offset.
        return super.nameAt( m_nDataPos + pos);
    }


}
