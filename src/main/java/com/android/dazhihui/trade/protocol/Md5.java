/*
 * Computes MD5 digests in plain Java and HMAC-MD5 codes through javax.crypto.Mac. digest() builds
 * a fresh instance and calls init, update and finish in that order. update buffers input into
 * 64-byte blocks and runs transform on each full block; finish appends padding and the bit length,
 * and encode writes the four state words as the 16-byte result. Each HMAC method caches one static
 * Mac keyed from CryptoPacket's or SecurePacket's derived key, and that Mac stays in use until the
 * matching reset method clears it.
 */
package com.android.dazhihui.trade.protocol;

import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.util.Functions;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Md5 {
  /**
   * Holds four chaining words, a bit count in two words, a one-block input buffer and the 16-byte
   * output.
   */
  private Md5() {
    state = new long[4];
    count = new long[2];
    buffer = new byte[64];
    digest = new byte[16];
  }
  
  /**
   * Each call uses its own instance, so concurrent calls share nothing; an empty array still
   * yields a full 16-byte digest produced by the padding alone.
   */
  public static byte[] digest(byte[] buff) {
    Md5 ctx = new Md5();
    ctx.init();
    ctx.update(buff, buff.length);
    ctx.finish();
    return ctx.digest;
  }

  // State structure for partial updates
  private long[] state;
  private long[] count;
  private byte[] buffer;
  private byte[] digest;

  ////////////////////////////////////////////////////// PRIMITIVE OPERATIONS

  // 32-bit left rotation; the result is the sign-extended int
  private long rotl(long x, long n) {
    // Values live in longs whose bits above 31 may hold carries or bits set by ~. Every path to
    // the output passes through this int cast or through encode's byte masks, so only the low 32
    // bits ever count.
    int v = (int) x;
    return v >>> (int) (32L - n) | v << (int) n;
  }

  // MD5 auxiliary functions

  private long auxF(long x, long y, long z) {
    // Takes y's bit where x has a 1 and z's bit where x has a 0.
    return (x & y) | (~x & z);
  }

  private long auxG(long x, long y, long z) {
    return (x & z) | (y & ~z);
  }

  private long auxH(long x, long y, long z) {
    return x ^ y ^ z;
  }

  private long auxI(long x, long y, long z) {
    return y ^ (x | ~z);
  }

  ////////////////////////////////////////// INTERMEDIATE OPERATIONS

  private long roundF(long a, long b, long c, long d, long x, long s, long ti) {
    // One step adds the auxiliary function, the message word and the constant to a, rotates by s,
    // then adds b; the caller stores the result in the register it passed as a.
    return b + rotl(a + auxF(b, c, d) + x + ti, s);
  }

  private long roundG(long a, long b, long c, long d, long x, long s, long ti) {
    return b + rotl(a + auxG(b, c, d) + x + ti, s);
  }

  private long roundH(long a, long b, long c, long d, long x, long s, long ti) {
    return b + rotl(a + auxH(b, c, d) + x + ti, s);
  }

  /**
   * The round-4 step: this seven-argument overload is distinct from the three-argument auxI it
   * calls.
   */
  private long auxI(long a, long b, long c, long d, long x, long s, long ti) {
    return b + rotl(a + auxI(b, c, d) + x + ti, s);
  }

  //////////////////////////////////////////////////////////// MAIN OPERATIONS

  private void init() {
    // The bit count starts at zero and the four chaining words get MD5's fixed starting values;
    // digest() calls this before update.
    count[0] = 0;
    count[1] = 0;

    state[0] = (long) 0x67452301L;
    state[1] = (long) 0xefcdab89L;
    state[2] = (long) 0x98badcfeL;
    state[3] = (long) 0x10325476L;
  }

  private void copy(byte[] dst, byte[] src, int dstOffset, int srcOffset,
      int len) {
    for (int i = 0; i < len; i++)
      dst[dstOffset + i] = src[srcOffset + i];
  }

  private void update(byte[] input, int inputLen) {
    int i, index, partLen;
    byte[] block = new byte[64];

    // Compute number of bytes mod 64
    index = (int) (count[0] >>> 3) & 0x3F;

    // Update number of bits
    if ((count[0] += inputLen << 3) < (inputLen << 3))
      count[1]++;
    count[1] += inputLen >>> 29;

    partLen = 64 - index;

    // Transform as many times as possible.
    if (inputLen >= partLen) {
      copy(buffer, input, index, 0, partLen);
      transform(buffer);

      // Whole 64-byte blocks go from input through a scratch block without touching buffer.
      for (i = partLen; i + 63 < inputLen; i += 64) {
        copy(block, input, 0, i, 64);
        transform(block);
      }

      index = 0;
    }
    else
      i = 0;

    // Buffer remaining input
    copy(buffer, input, index, i, inputLen - i);
  }

  private void finish() {
    byte[] bits = new byte[8];
    int index, padLen;

    // Save number of bits
    encode(bits, count, 8);

    // Pad out to 56 mod 64.
    index = (int) (count[0] >>> 3) & 0x3f;
    // Padding brings the byte count to 56 mod 64 so the 8 length bytes end a block. A 3-byte input
    // gets padLen 53 and one block; a 60-byte input gets padLen 60 and two blocks.
    padLen = (index < 56) ? (56 - index) : (120 - index);
    update(padding, padLen);

    // Append length
    update(bits, 8);

    // Store state in digest
    encode(digest, state, 16);
  }

  /**
   * Writes little-endian words, low byte first; len is a byte count, 16 for the state and 8 for
   * the two count words. The shifts and masks also drop any bits above 31.
   */
  private void encode(byte[] out, long[] in, int len) {
    for (int i = 0, j = 0; j < len; i++, j += 4) {
      out[j] = (byte) (in[i] & 0xffL);
      out[j + 1] = (byte) ((in[i] >>> 8) & 0xffL);
      out[j + 2] = (byte) ((in[i] >>> 16) & 0xffL);
      out[j + 3] = (byte) ((in[i] >>> 24) & 0xffL);
    }
  }

  /**
   * Maps a signed byte into 0..255; for example (byte) 0xFF, which is -1, becomes 255.
   */
  private long toUnsigned(byte b) {
    return 0 > b ? b & 0xff : b;
  }

  /**
   * The reverse of encode: it packs four bytes per word, lowest first, giving values from 0 to
   * 2^32-1.
   */
  private void decode(long[] out, byte[] in, int len) {
    for (int i = 0, j = 0; i < len; j++, i += 4)
      out[j] = toUnsigned(in[i]) | (toUnsigned(in[i + 1]) << 8)
          | (toUnsigned(in[i + 2]) << 16) | (toUnsigned(in[i + 3]) << 24);
  }

  private void transform(byte[] block) {
    // Works on copies of the chaining words; the 64 steps run in four rounds with fixed word
    // orders, shift amounts and constants.
    long a = state[0], b = state[1], c = state[2], d = state[3];
    long[] x = new long[16];

    decode(x, block, 64);

    // Round 1
    a = roundF(a, b, c, d, x[0], 7L, 0xD76AA478L); // 1
    d = roundF(d, a, b, c, x[1], 12L, 0xE8C7B756L); // 2
    c = roundF(c, d, a, b, x[2], 17L, 0x242070DBL); // 3
    b = roundF(b, c, d, a, x[3], 22L, 0xC1BDCEEEL); // 4
    a = roundF(a, b, c, d, x[4], 7L, 0xF57C0FAFL); // 5
    d = roundF(d, a, b, c, x[5], 12L, 0x4787C62AL); // 6
    c = roundF(c, d, a, b, x[6], 17L, 0xA8304613L); // 7
    b = roundF(b, c, d, a, x[7], 22L, 0xFD469501L); // 8
    a = roundF(a, b, c, d, x[8], 7L, 0x698098D8L); // 9
    d = roundF(d, a, b, c, x[9], 12L, 0x8B44F7AFL); // 10
    c = roundF(c, d, a, b, x[10], 17L, 0xFFFF5BB1L); // 11
    b = roundF(b, c, d, a, x[11], 22L, 0x895CD7BEL); // 12
    a = roundF(a, b, c, d, x[12], 7L, 0x6B901122L); // 13
    d = roundF(d, a, b, c, x[13], 12L, 0xFD987193L); // 14
    c = roundF(c, d, a, b, x[14], 17L, 0xA679438EL); // 15
    b = roundF(b, c, d, a, x[15], 22L, 0x49B40821L); // 16

    // Round 2
    a = roundG(a, b, c, d, x[1], 5L, 0xF61E2562L); // 17
    d = roundG(d, a, b, c, x[6], 9L, 0xC040B340L); // 18
    c = roundG(c, d, a, b, x[11], 14L, 0x265E5A51L); // 19
    b = roundG(b, c, d, a, x[0], 20L, 0xE9B6C7AAL); // 20
    a = roundG(a, b, c, d, x[5], 5L, 0xD62F105DL); // 21
    d = roundG(d, a, b, c, x[10], 9L, 0x02441453L); // 22
    c = roundG(c, d, a, b, x[15], 14L, 0xD8A1E681L); // 23
    b = roundG(b, c, d, a, x[4], 20L, 0xE7D3FBC8L); // 24
    a = roundG(a, b, c, d, x[9], 5L, 0x21E1CDE6L); // 25
    d = roundG(d, a, b, c, x[14], 9L, 0xC33707D6L); // 26
    c = roundG(c, d, a, b, x[3], 14L, 0xF4D50D87L); // 27
    b = roundG(b, c, d, a, x[8], 20L, 0x455A14EDL); // 28
    a = roundG(a, b, c, d, x[13], 5L, 0xA9E3E905L); // 29
    d = roundG(d, a, b, c, x[2], 9L, 0xFCEFA3F8L); // 30
    c = roundG(c, d, a, b, x[7], 14L, 0x676F02D9L); // 31
    b = roundG(b, c, d, a, x[12], 20L, 0x8D2A4C8AL); // 32

    // Round 3
    a = roundH(a, b, c, d, x[5], 4L, 0xFFFA3942L); // 33
    d = roundH(d, a, b, c, x[8], 11L, 0x8771F681L); // 34
    c = roundH(c, d, a, b, x[11], 16L, 0x6D9D6122L); // 35
    b = roundH(b, c, d, a, x[14], 23L, 0xFDE5380CL); // 36
    a = roundH(a, b, c, d, x[1], 4L, 0xA4BEEA44L); // 37
    d = roundH(d, a, b, c, x[4], 11L, 0x4BDECFA9L); // 38
    c = roundH(c, d, a, b, x[7], 16L, 0xF6BB4B60L); // 39
    b = roundH(b, c, d, a, x[10], 23L, 0xBEBFBC70L); // 40
    a = roundH(a, b, c, d, x[13], 4L, 0x289B7EC6L); // 41
    d = roundH(d, a, b, c, x[0], 11L, 0xEAA127FAL); // 42
    c = roundH(c, d, a, b, x[3], 16L, 0xD4EF3085L); // 43
    b = roundH(b, c, d, a, x[6], 23L, 0x04881D05L); // 44
    a = roundH(a, b, c, d, x[9], 4L, 0xD9D4D039L); // 45
    d = roundH(d, a, b, c, x[12], 11L, 0xE6DB99E5L); // 46
    c = roundH(c, d, a, b, x[15], 16L, 0x1FA27CF8L); // 47
    b = roundH(b, c, d, a, x[2], 23L, 0xC4AC5665L); // 48

    // Round 4
    a = auxI(a, b, c, d, x[0], 6L, 0xF4292244L); // 49
    d = auxI(d, a, b, c, x[7], 10L, 0x432AFF97L); // 50
    c = auxI(c, d, a, b, x[14], 15L, 0xAB9423A7L); // 51
    b = auxI(b, c, d, a, x[5], 21L, 0xFC93A039L); // 52
    a = auxI(a, b, c, d, x[12], 6L, 0x655B59C3L); // 53
    d = auxI(d, a, b, c, x[3], 10L, 0x8F0CCC92L); // 54
    c = auxI(c, d, a, b, x[10], 15L, 0xFFEFF47DL); // 55
    b = auxI(b, c, d, a, x[1], 21L, 0x85845DD1L); // 56
    a = auxI(a, b, c, d, x[8], 6L, 0x6FA87E4FL); // 57
    d = auxI(d, a, b, c, x[15], 10L, 0xFE2CE6E0L); // 58
    c = auxI(c, d, a, b, x[6], 15L, 0xA3014314L); // 59
    b = auxI(b, c, d, a, x[13], 21L, 0x4E0811A1L); // 60
    a = auxI(a, b, c, d, x[4], 6L, 0xF7537E82L); // 61
    d = auxI(d, a, b, c, x[11], 10L, 0xBD3AF235L); // 62
    c = auxI(c, d, a, b, x[2], 15L, 0x2AD7D2BBL); // 63
    b = auxI(b, c, d, a, x[9], 21L, 0xEB86D391L); // 64

    // Adding this block's result into the previous state chains each block to all earlier ones.
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
  }

  // Padding used for Md5 block division
  private static final byte padding[] = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0 };

  //////////////////////////////////////////////////////// MD5 HMAC Auth Code

  private static Mac keyedMac;
  private static Mac altKeyedMac;

  public static byte[] hmacMd5(byte[] data) {
    // The key spec is rebuilt on every call but used only when no Mac is cached, so a changed
    // CryptoPacket key takes effect only after resetKey.
    SecretKeySpec kspec = new SecretKeySpec(CryptoPacket.getDerivedKey(), "HmacMD5");
    if (keyedMac == null) {
      try {
        keyedMac = Mac.getInstance("HmacMD5");
      } catch (NoSuchAlgorithmException e) {
        Functions.logException(e);
      }
      try {
        keyedMac.init(kspec);
      } catch (InvalidKeyException e) {
        Functions.logException(e);
      }
    }
    // doFinal returns the code and resets the Mac for the next message with the same key.
    keyedMac.update(data);
    return keyedMac.doFinal();
  }
  
  /**
   * Makes the next hmacMd5 call create and initialize a new Mac.
   */
  public static void resetKey() {
    keyedMac = null;
  }

  public static synchronized byte[] hmacMd5Alt(byte[] data) {
    // Same caching as hmacMd5, but with the SecurePacket key and a separate Mac. The sender's
    // encode and the connection reader's check both use this one Mac, so calls take turns.
    SecretKeySpec kspec = new SecretKeySpec(SecurePacket.getDerivedKey(), "HmacMD5");
    if (altKeyedMac == null) {
      try {
        altKeyedMac = Mac.getInstance("HmacMD5");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
      try {
        altKeyedMac.init(kspec);
      } catch (InvalidKeyException e) {
        e.printStackTrace();
      }
    }
    altKeyedMac.update(data);
    return altKeyedMac.doFinal();
  }

  /**
   * Makes the next hmacMd5Alt call build a fresh Mac from SecurePacket.getDerivedKey(); being
   * synchronized with it, a reset never lands between that method's update and doFinal.
   */
  public static synchronized void resetAltKey() {
    altKeyedMac = null;
  }
}
