/*
 * Computes an Adler-32 running checksum over a byte range, starting from a previous value so data
 * can be fed in pieces; the low 16 bits of the result hold the byte sum and the high 16 bits hold
 * the sum of those sums.
 */
package com.android.dazhihui.t.b.crypto.checksum;

final class Adler32Calculator {

    /**
     * Largest prime below 65536 and the Adler-32 modulus; both sums are reduced by it after every
     * chunk.
     */
    private static final int BASE = 65521;
    /**
     * Most bytes summed between two modulo reductions, so s2 stays small between reductions.
     */
    private static final int NMAX = 5552;

    Adler32Calculator() {
    }

    /**
     * Returns 1, the Adler-32 start value, when b is null. Example from adler 1 with the single
     * byte 97: s1 = 98, s2 = 98, so the result is 98 << 16 | 98 = 6422626.
     */
    long update(long adler, byte[] b, int index, int length) {
        if (b == null) {
            return 1;
        }
        long s1 = 65535 & adler;
        long s2 = (adler >> 16) & 65535;
        int pos = index;
        int left = length;
        while (left > 0) {
            int k = left < NMAX ? left : NMAX;
            left -= k;
            // Unrolled: sixteen bytes per pass
            while (k >= 16) {
                s1 += (long) (b[pos] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 1] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 2] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 3] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 4] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 5] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 6] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 7] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 8] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 9] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 10] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 11] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 12] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 13] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 14] & 255);
                s2 += s1;
                s1 += (long) (b[pos + 15] & 255);
                s2 += s1;
                pos += 16;
                k -= 16;
            }
            if (k != 0) {
                do {
                    s1 += (long) (b[pos++] & 255);
                    s2 += s1;
                    k--;
                } while (k != 0);
            }
            s1 %= BASE;
            s2 %= BASE;
        }
        return (s2 << 16) | s1;
    }
}
