/*
 * Derives one 48-bit Ethernet address for the machine, computed once when the class loads and
 * returned by addr(). On Windows it parses the output of ipconfig /all and falls back to a native
 * query; elsewhere it parses ifconfig -a. Each token that parses as six hex groups is checked by
 * isAddressUsable, and the smallest usable value wins. A result of 0 means nothing usable was
 * found.
 */
package com.pelvetro.util;

import com.pelvetro.io.StreamReader;

import comx.visualware.win32.Win32;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
    Retrieves Ethernet address
 */
public class Ethernet
{
    private long MAC;

    // Must be initialized before self, whose construction uses it
    private static Hashtable rejectedAddresses = new Hashtable();

    private static Ethernet self = new Ethernet();

    private Ethernet()
    {
        this.MAC = init();
    }

    /*-----------------------------------------------------------------------*//**
        returns the rightmost 6 bytes of a long
     */

    public static long addr()
    {
        // Returns 0 when neither the command output nor the fallback produced a usable address.
        return self.MAC;
    }

    private static long
    fromExec(String cmdline)
    {
        long ma = 0;

        try {
            // Any failure to start or read the command leaves the result at 0.
            Process p = Runtime.getRuntime().exec(cmdline);

            // The child's error stream goes to a StreamReader along with System.err, apart from
            // the standard output parsed below.
            new StreamReader(p.getErrorStream(), System.err);

            ma = fromInputStream(p.getInputStream());
            p.destroy();
        }
        catch (Exception x) {
        }

        return ma;
    }

    private static long
    fromInputStream(InputStream is) throws IOException
    {
        long ma = 0;

        DataInputStream dis = new DataInputStream(is);
        String line;
        boolean bNDISFound = false;

        // Blank lines are skipped before the flag is updated, so a line containing "ndis" also
        // excludes the next non-blank line from scanning.
        while ((line = dis.readLine()) != null) {
            if (line.trim().length() <= 0)
                continue;

            if (!bNDISFound) {
                StringTokenizer st = new StringTokenizer(line, "\r\n ");

                while (st.hasMoreTokens()) {
                    long candidate = isAddr(st.nextToken());

                    // Among several usable addresses the numerically smallest wins, so the choice
                    // does not depend on the order in which the tool lists interfaces.
                    if (candidate != 0 &&
                            isAddressUsable(candidate) &&
                            (ma == 0 || candidate < ma)) {
                        ma = candidate;
                    }
                }
            }

            bNDISFound = isNDIS(line);
        }

        return ma;
    }

    private static long
    init()
    {
        long ma;

        if (PlatformInfo.isWindows()) {
            ma = fromExec(MiscUtil.findSystemFile("ipconfig.exe") + " /all");

            // Fallback to Win32 API
            if (ma == 0) {
                long api = Win32.getEthernetAddress();

                if (isAddressUsable(api))
                    ma = api;
            }
        }
        else {
            ma = fromExec("ifconfig -a");
        }

        return ma;
    }

    private static long
    isAddr(String addr)
    {
        try {
            long aa = 0;
            StringTokenizer st = new StringTokenizer(addr, ":-");

            // Accepts exactly six groups of one or two hex digits split by ':' or '-'.
            // "00-1a-2B-3c-4D-5e" gives 0x001A2B3C4D5E, while "001a.2b3c.4d5e" or seven groups
            // give 0.
            if (st.countTokens() != 6)
                return 0;

            for (int i = 0; i < 6; ++i) {
                String part = st.nextToken();
                int partlen = part.length();
                int nPart;

                if (partlen == 1 || partlen == 2) {
                    nPart = Integer.parseInt(part, 16);
                }
                else {
                    nPart = -1;
                }

                if (nPart < 0 || nPart >= 256) {
                    return 0;
                }
                else {
                    // Shifts in one byte per group, most significant first.
                    aa = aa * 256 + nPart;
                }
            }

            return aa;
        }
        catch (Exception e) {
            return 0;
        }
    }

    private static boolean
    isAddressUsable(long MAC)
    {
        // Long.toHexString drops leading zeros, so the substring and suffix tests see the address
        // without its high zero digits.
        String s = Long.toHexString(MAC).toUpperCase();

        // MAC >> 24 keeps the top three of the six bytes, so those two tests compare the first
        // three bytes against fixed values.
        boolean bUsable = (-1 == s.indexOf("44455354")) &&
                          (-1 == s.indexOf("4C4F4F50")) &&
                          (-1 == s.indexOf("74890932")) &&
                          (-1 == s.indexOf("FFFD01"))   &&
                          (-1 == s.indexOf("0222F0"))   &&
                              ((MAC >> 24) != 0x00005057) &&
                              ((MAC >> 24) != 0x0000ff00) &&
                              !s.endsWith("3030")         &&
                              !isSuspect(MAC)             &&
                               rejectedAddresses.get(s) == null;

        // Each rejected value is recorded in the static table, which lasts as long as the class.
        if (!bUsable)
            rejectedAddresses.put(s, s);

        return bUsable;
    }

    private static boolean
    isNDIS(String line)
    {
        if (line.toLowerCase().indexOf("ndis") >= 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /*-----------------------------------------------------------------------*//**
        Flags an address whose lowest six hex digits repeat their
        neighbour three or more times.
     */

    private static boolean
    isSuspect(long MAC)
    {
        int nOldD, nD, nSame = 0;

        nD = -1;

        // Walks the lowest six hex digits from the right and counts equal adjacent pairs, not
        // runs. 0x...112233 has three pairs (33, 22, 11) and is suspect; 0x...123456 has none. nD
        // starts at -1, so the first digit never matches.
        for (int i = 0; i < 6; ++i, MAC >>= 4) {
            nOldD = nD;
            nD = (int)MAC & 0xf;

            if (nD == nOldD)
                ++nSame;
        }

        if (nSame >= 3)
            return true;

        return false;
    }

}
