package com.pelvetro.crypt;

/**
 * This is the SHA algorithm.
 **/
public class SHA {

    //********************************************
    //  Constants
    //********************************************

    /**
     * Hex to character table.
     **/
    private static char HEX[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    //********************************************
    //  compute
    //********************************************

    /**
     * Compute the digest for a block of data.
     **/
    public static String compute(byte[] data) {
        /*
         * Initialize the rotating state.
         */
        int h0 = 0x67452301, h1 = 0xEFCDAB89, h2 = 0x98BADCFE, h3 = 0x10325476, h4 = 0xC3D2E1F0;

        /*
         * Now pad the data for a block size of 64 bytes, and for the final 8
         * bytes to represent the data length in bits.
         */
        byte[] pad = new byte[((data.length + 1 + 8 + 63) / 64) * 64 - data.length];
        // The 0x80 marker byte goes straight after the data, and the last 8 bytes hold the bit
        // length, so the pad is 1 to 64+8 bytes long. With 55 data bytes the pad is 9 (64 total);
        // with 56 it is 72 (128 total).
        pad[0] = (byte) 0x80;

        // The 8L makes the product a long, so inputs over 256 MB don't overflow int.
        long size = data.length * 8L;

        for (int i = 0; i < 8; i++) {
            // The length is written big-endian: the lowest byte goes into the last slot of the
            // pad.
            pad[pad.length - 1 - i] = (byte) ((size >> (i * 8)) & 0xFF);
        }

        int[] w = new int[80];

        // i advances inside the word loop, 64 bytes per pass. The total is always a multiple of
        // 64, so no pass reads past the pad.
        for (int i = 0, total = data.length + pad.length; i < total; ) {

            /*
             * Reload the input buffer 64 bytes at a time.
             */
            for (int j = 0; j < 16; j++) {
                int n = 0;
                for (int k = 0; k < 4; k++) {
                    // Bytes are read from data and then from pad, without joining them into one
                    // array. The & 0xFF stops a negative byte from sign-extending over the bits
                    // already shifted in.
                    n = (n << 8) | (i < data.length ? data[i] : pad[i - data.length]) & 0xFF;
                    i++;
                }
                w[j] = n;
            }

            /*
             * Expand the sixteen input words to eighty.
             */
            for (int j = 16; j < 80; j++) {
                int n = w[j - 3] ^ w[j - 8] ^ w[j - 14] ^ w[j - 16];
                // Rotate left by one bit.
                w[j] = (n << (1)) | (n >>> (32 - 1));
            }

            // Work on copies; the state words change only by the additions after all 80 rounds.
            int a = h0, b = h1, c = h2, d = h3, e = h4;

            for (int j = 0; j < 20; j++) {
                int n = ((a << (5)) | (a >>> (32 - 5))) + ((b & c) | ((~b) & d)) + e + w[j] + 0x5A827999;
                e = d;
                d = c;
                // Rotate left by 30 bits. The same round shape repeats in each 20-round group,
                // with its own mixing function and constant.
                c = (b << (30)) | (b >>> (32 - 30));
                b = a;
                a = n;
            }

            /*
             * Continue to update the state with the new info.
             */
            for (int j = 20; j < 40; j++) {
                int n = ((a << (5)) | (a >>> (32 - 5))) + (b ^ c ^ d) + e + w[j] + 0x6ED9EBA1;
                e = d;
                d = c;
                c = (b << (30)) | (b >>> (32 - 30));
                b = a;
                a = n;
            }

            /*
             * Continue to update the state with the new info.
             */
            for (int j = 40; j < 60; j++) {
                int n = ((a << (5)) | (a >>> (32 - 5))) + ((b & c) | (b & d) | (c & d)) + e + w[j] + 0x8F1BBCDC;
                e = d;
                d = c;
                c = (b << (30)) | (b >>> (32 - 30));
                b = a;
                a = n;
            }

            /*
             * Continue to update the state with the new info.
             */
            for (int j = 60; j < 80; j++) {
                int n = ((a << (5)) | (a >>> (32 - 5))) + (b ^ c ^ d) + e + w[j] + 0xCA62C1D6;
                e = d;
                d = c;
                c = (b << (30)) | (b >>> (32 - 30));
                b = a;
                a = n;
            }

            // int addition wraps modulo 2^32, which is the arithmetic the state words need.
            h0 += a;
            h1 += b;
            h2 += c;
            h3 += d;
            h4 += e;
        }

        /*
         * We now have the hash in the five state words. Copy to a string.
         */
        StringBuffer out = new StringBuffer(20 * 2);
        // Five words of 8 hex digits each give the 40-character uppercase result.
        appendHex(out, h0);
        appendHex(out, h1);
        appendHex(out, h2);
        appendHex(out, h3);
        appendHex(out, h4);
        return out.toString();
    }

    //********************************************
    //  compute
    //********************************************

    /**
     * Compute the digest for a string.
     **/
    public static String compute(String data) {
        return compute(com.pelvetro.util.MiscUtil.toByteArray(data));
    }

    //********************************************
    //  hex
    //********************************************

    /**
     * Convert an integer into an 8 digit hex string.
     **/
    private static String hex(int value) {
        String out = "";
        for (int i = 0; i < 8; i++) {
            int digit = (value >> (i * 4)) & 0xF;
            char ch = (char) ((digit < 10) ? '0' + digit : 'A' + (digit - 10));
            out = ch + out;
        }
        return out;
    }

    //********************************************
    //  appendHex
    //********************************************

    /**
     * Append a dword in hex format. For example:
     * <p/>
     * 0x12345678 -> "12345678"
     **/
    private static void appendHex(StringBuffer out, int value) {
        for (int i = 0; i < 8; i++) {
            // The unsigned shift yields the top nibble, 0..15, even for negative values, so the
            // HEX index stays in range.
            out.append(HEX[value >>> 28]);
            value <<= 4;
        }
    }


}
