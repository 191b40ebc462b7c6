/*
 * Frames outgoing trade messages and parses incoming byte streams into packets, keeping the
 * session state in static fields shared by every instance. encode and decode are mirror images:
 * each packet is a 22-byte header (4-byte checksum, compressed flag, type, key id, sequence
 * number, body length, payload length) followed by the payload. Type 12 packets also carry an
 * inner block that is digest-checked and passed through CipherUtil using the packet's sequence
 * number. initSessionKey, setKey and reset manage the key material, and decode carries partial
 * input across calls in pendingData.
 */
package com.android.dazhihui.packet.secure;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.trade.protocol.CipherUtil;
import com.android.dazhihui.trade.core.protocol.Checksum;
import com.android.dazhihui.trade.protocol.Decompressor;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.Md5;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SecurePacket
{
  public static String keyPrefix = null;
  public static String keySuffix = null;
  public static byte[] encryptedKey = null;
  private static String keyTag;
  /**
   * Incremented once per type-12 packet encoded, so successive encrypted packets get 0, 1, 2 and
   * so on until reset sets it back to zero.
   */
  private static int sequenceCounter = 0;
  private static byte[] derivedKey = null;
  /**
   * Unconsumed bytes from the previous decode call, prepended to the next chunk so a packet split
   * across reads can still be parsed.
   */
  private static byte[] pendingData;
  private static int currentKeyId = 0;
  private int bodyLength;
  private int compressed;
  private int keyId;
  private byte[] payload;
  private int sequenceNo;
  private int type;

  static
  {
    new Random();
  }

  private SecurePacket()
  {
  }

  public SecurePacket(int type, byte[] payload)
  {
    this.type = type;
    this.payload = payload;
  }

  public SecurePacket(byte[] payload)
  {
    this(12, payload);
  }

  /**
   * Packets of other types are written as given, keeping their own sequenceNo; a SecurePacket
   * built by a constructor starts at 0. Every packet gets the key id last seen by decode or
   * setKey.
   */
  public static byte[] encode(SecurePacket[] packets, TradePackRequest request)
  {
    DataBuffer buffer = new DataBuffer();
    for (int i = 0; i < packets.length; ++i)
    {
      SecurePacket packet = packets[i];
      if (packet.type == 12)
      {
        byte[] body = packet.payload;
        DataBuffer inner = new DataBuffer();
        // Reserves 20 bytes: the first 16 receive the digest below and the rest stay as skipped
        // bytes, matching the 16-byte read plus readInt in decode.
        inner.skip(20);
        inner.writeInt(sequenceCounter);
        inner.writeByte(0);
        int length = body.length;
        inner.writeInt(length);
        inner.writeInt(length);
        inner.writeBytes(body);
        // pad to a multiple of 16 bytes
        int total = length + 33;
        // For example, a 10-byte body gives total 43; 43 % 16 is 11, so (1 + 2) * 16 - 43 = 5
        // bytes are skipped, bringing the block to 48.
        if (total % 16 != 0)
          inner.skip((1 + total / 16) * 16 - total);
        // Computed only on the first type-12 encode and cached until reset, so changes to the key
        // strings or keyTag made after that point do not alter it.
        if (derivedKey == null)
          derivedKey = Md5.digest((keyPrefix + keySuffix + getKeyTag()).getBytes());
        // The digest covers everything after the reserved 20 bytes, including the padding. decode
        // recomputes it the same way after decryption.
        inner.writeBytesAt(0, Md5.hmacMd5Alt(inner.copyFrom(20)));
        packet.sequenceNo = sequenceCounter;
        packet.payload = CipherUtil.encrypt(inner.toByteArray(), packet.sequenceNo);
        ++sequenceCounter;
      }
      request.setIndex(packet.sequenceNo);
      packet.keyId = currentKeyId;
      packet.bodyLength = packet.payload.length;
      int packetStart = buffer.getPosition();
      buffer.skip(4);
      buffer.writeByte(packet.compressed);
      buffer.writeByte(packet.type);
      buffer.writeInt(packet.keyId);
      buffer.writeInt(packet.sequenceNo);
      buffer.writeInt(packet.bodyLength);
      buffer.writeInt(packet.payload.length);
      buffer.writeBytes(packet.payload);
      // The checksum covers the header fields after the checksum slot plus the payload. It is then
      // written back into the 4 bytes skipped at packetStart.
      int checksum = Checksum.compute(buffer.copyBytes(packetStart + 4, buffer.getPosition() - packetStart - 4));
      buffer.writeIntAt(packetStart, checksum);
    }
    return buffer.toByteArray();
  }

  /**
   * Walks only the length of first, so second must be at least that long. Any bytes beyond that
   * length in second are ignored.
   */
  public static boolean compareBytes(byte[] first, byte[] second)
  {
    for (int i = 0; i < first.length; ++i)
    {
      if (first[i] != second[i])
        return false;
    }
    return true;
  }

  /**
   * Only keySuffix is RSA-encrypted into encryptedKey. Both strings are kept if already set, so
   * repeated calls reuse them until reset.
   */
  public static void initSessionKey(PublicKey publicKey)
  {
  	Cipher cipher = null;
    try {
		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	} catch (NoSuchAlgorithmException e1) {
		e1.printStackTrace();
	} catch (NoSuchPaddingException e1) {
		e1.printStackTrace();
	}
    try {
		cipher.init(1, publicKey);
	} catch (InvalidKeyException e1) {
		e1.printStackTrace();
	}
    if (keyPrefix == null)
      keyPrefix = randomString(16, 0);
    if (keySuffix == null)
      keySuffix = randomString(16, 0);
    try {
		encryptedKey = cipher.doFinal(keySuffix.getBytes());
	} catch (IllegalBlockSizeException e) {
		e.printStackTrace();
	} catch (BadPaddingException e) {
		e.printStackTrace();
	}
  }

  public static boolean checkConnected(SecurePacket packet, Context context)
  {
    boolean connected = false;
    if (packet == null)
    {
      Toast toast = Toast.makeText(context, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
    else
      connected = true;
    return connected;
  }

  /**
   * Returns null when the input is incomplete, has a negative length, fails the checksum, or fails
   * the inner digest or length check. It returns an array only when every packet in the buffered
   * data parses.
   */
  public static SecurePacket[] decode(byte[] data)
  {
    DataBuffer buffer = new DataBuffer();
    byte[] pending = pendingData;
    if ((pending != null) && (pending.length != 0))
    {
      buffer.writeBytes(pending);
      buffer.writeBytes(data);
    }
    else
      buffer.writeBytes(data);
    buffer.setPosition(0);
    Vector packets = new Vector(1);
    do
    {
      int start = buffer.getPosition();
      // Fewer than 22 bytes means the fixed header is not complete yet. Empty input also ends here
      // and is stored as pending.
      if (!buffer.canRead(22))
      {
        // keep the incomplete header until more data arrives
        pendingData = buffer.copyFrom(start);
        return null;
      }
      SecurePacket packet = new SecurePacket();
      int checksum = buffer.readInt();
      int checkedStart = buffer.getPosition();
      packet.compressed = buffer.readByte();
      packet.type = buffer.readByte();
      packet.keyId = buffer.readInt();
      packet.sequenceNo = buffer.readInt();
      packet.bodyLength = buffer.readInt();
      int length = buffer.readInt();
      if ((length < 0) || (packet.bodyLength < 0))
      {
        pendingData = null;
        return null;
      }
      if (!buffer.canRead(length))
      {
        // keep the incomplete packet until more data arrives
        pendingData = buffer.copyFrom(start);
        return null;
      }
      pendingData = null;
      packet.payload = buffer.readBytes(length);
      // The checksum is recomputed over the same span encode covered: the bytes after the checksum
      // through the end of the payload.
      if (Checksum.compute(buffer.copyBytes(checkedStart, buffer.getPosition() - checkedStart)) != checksum)
      {
        pendingData = null;
        return null;
      }
      // Records the server's key id so the next encode stamps outgoing packets with it.
      currentKeyId = packet.keyId;
      if (packet.compressed != 0)
        packet.payload = Decompressor.decompress(packet.payload, packet.bodyLength);
      // Outer decompression happens before decryption, which reverses the order in which encode
      // builds the packet.
      if (packet.type == 12)
      {
        packet.payload = CipherUtil.decrypt(packet.payload, packet.sequenceNo);
        DataBuffer inner = new DataBuffer(packet.payload);
        byte[] digest = inner.readBytes(16);
        inner.readInt();
        if (!compareBytes(digest, Md5.hmacMd5Alt(inner.copyFrom(20))))
          return null;
        inner.readInt();
        int innerCompressed = inner.readByte();
        int originalLength = inner.readInt();
        int innerLength = inner.readInt();
        if ((originalLength < 0) || (innerLength < 0) || !inner.canRead(innerLength))
          return null;
        byte[] body = inner.readBytes(innerLength);
        packet.payload = body;
        if (innerCompressed != 0)
          packet.payload = Decompressor.decompress(body, originalLength);
      }
      packets.addElement(packet);
    }
    while (buffer.hasRemaining());
    int size = packets.size();
    SecurePacket[] result = new SecurePacket[size];
    for (int i = 0; i < size; ++i)
      result[i] = ((SecurePacket)packets.elementAt(i));
    return result;
  }

  public static void clearPending()
  {
    pendingData = null;
  }

  public static byte[] getDerivedKey()
  {
    return derivedKey;
  }

  public static String getKeyTag()
  {
    return keyTag;
  }

  /**
   * Clears all session-wide static state so the next initSessionKey and encode start a new key and
   * a sequence from zero.
   */
  public static void reset()
  {
    currentKeyId = 0;
    derivedKey = null;
    keyPrefix = null;
    keySuffix = null;
    encryptedKey = null;
    keyTag = null;
    sequenceCounter = 0;
    Md5.resetAltKey();
    CipherUtil.resetState();
  }

  /**
   * In mode 0 each character is a letter or a digit with equal chance. A letter is uppercase (base
   * 65) or lowercase (base 97) with equal chance. Mode 1 yields digits only, and any other mode
   * returns an empty string.
   */
  public static String randomString(int length, int mode)
  {
    Random random = new SecureRandom();
    String result = "";
    for (int i = 0; i < length; ++i)
    {
      if (mode == 0)
      {
        String kind;
        if (random.nextInt(2) % 2 == 0)
          kind = "char";
        else
          kind = "num";
        if ("char".equalsIgnoreCase(kind))
        {
          int base = random.nextInt(2) % 2 == 0 ? 65 : 97;
          char c = (char)(base + random.nextInt(26));
          result = result + c;
        }
        else if ("num".equalsIgnoreCase(kind))
        {
          result = result + String.valueOf(random.nextInt(10));
        }
      }
      else if (mode == 1)
      {
        result = result + String.valueOf(random.nextInt(10));
      }
    }
    return result;
  }

  /**
   * keyTag feeds into derivedKey only if it is set before the first type-12 encode after a reset.
   */
  public static void setKey(int keyId, String tag)
  {
    currentKeyId = keyId;
    keyTag = tag;
  }

  public byte[] getPayload()
  {
    return this.payload;
  }

  public int getSequenceNo()
  {
    return this.sequenceNo;
  }

  public int getType()
  {
    return this.type;
  }
}
