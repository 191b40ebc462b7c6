/*
 * Frames trade packets for sending and parses received bytes back into packets, keeping all key
 * and counter state in static fields shared by every caller. encodePackets wraps the payload of
 * each type 12 or 172 packet in an inner header with a digest or MAC, pads it to a 16-byte
 * boundary and encrypts it, then writes a 22-byte outer header whose leading checksum covers the
 * rest. decodePackets reverses this, holding a partial packet in pending across calls, checking
 * the checksum, inflating, decrypting and checking the inner digest. setSessionKey, setUserSession
 * and rsaEncryptSecret fill the shared state before encoding, and reset clears it.
 */
package com.android.dazhihui.trade.protocol;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.core.protocol.Checksum;
import com.android.dazhihui.trade.net.protocol.secure.KeyStore;
import com.android.dazhihui.trade.net.protocol.secure.MacUtil;
import com.android.dazhihui.util.Functions;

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

public class CryptoPacket {
    /**
     * One generator shared by randomBytes and nextRandomId.
     */
    private static final Random random = new Random();
    /**
     * Key for the legacy type 12 path; while it is null, encoding and decoding of such packets
     * return null.
     */
    public static byte[] sessionKey;
    /**
     * Goes up once per encodePackets call, not once per packet, and is written into the legacy
     * inner header; setSessionKey seeds it.
     */
    private static int sendSeq;
    /**
     * Written into nonce-mode and type 172 inner headers and used as that packet's nonce, then
     * advanced by one; packet types 14, 0, 174 and 160 set it back to 1.
     */
    private static int nonceCounter = 0;
    /**
     * Copied into every outgoing header and taken from each received packet that passes its
     * checksum.
     */
    private static int currentSessionNo;
    private int sessionNo;
    public static byte[] aesKeyEncrypted;
    private byte[] payload;
    private int nonce;
    private int type;
    private int compressFlag;
    private int rawLength;
    public static String prefix;
    public static String secret;

    private CryptoPacket() {
    }

    /**
     * Each byte is a value from 0 to 255 cast to byte, so values above 127 become negative.
     */
    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) (Math.abs(random.nextInt()) % 256);
        }
        return bytes;
    }

    /**
     * Type 12 unless the new protocol is active, in which case the packet is encoded as type 172.
     */
    public CryptoPacket(byte[] data) {
        this(12, data);
        if (TradeUtils.isNewProtocol()) {
            this.type = 172;
        }
    }

    /**
     * For a nonnegative draw the result lies in 10000000..19999999: 123456789 % 10000000 =
     * 3456789, plus 10000000 gives 13456789.
     */
    public static int nextRandomId() {
        int result = Math.abs(random.nextInt());
        if (result >= 10000000) {
            result %= 10000000;
        }
        if (result <= 10000000) {
            result += 10000000;
        }
        return result;
    }

    public int getType() {
        return this.type;
    }

    public CryptoPacket(int type, byte[] data) {
        this.type = type;
        this.payload = data;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public int getNonce() {
        return this.nonce;
    }

    public CryptoPacket setNonce(int nonce) {
        this.nonce = nonce;
        return this;
    }

    /**
     * Cuts the encoded string to length bytes or leaves the tail unwritten, so "abc" with length 5
     * gives three bytes and two zeros.
     */
    public static byte[] toPaddedBytes(String value, int length) {
        byte[] tmp = DataBuffer.encodeUtf8(value);
        byte[] result = new byte[length];
        System.arraycopy(tmp, 0, result, 0, Math.min(tmp.length, length));
        return result;
    }

    /**
     * Packet types other than 12 and 172 keep their payload as given. Each packet gets a 4-byte
     * checksum slot, compress flag, type, session number, nonce, raw length, payload length and
     * payload. Any missing key or encryption error returns null for the whole batch.
     */
    public static byte[] encodePackets(CryptoPacket[] packets, TradeRequest request) {
        DataBuffer out = new DataBuffer();
        int i = 0;
        sendSeq++;
        while (i < packets.length) {
            CryptoPacket packet = packets[i];
            if (packet.type == 12) {
                byte[] payload;
                if (TradeUtils.nonceMode) {
                    payload = packet.payload;
                    DataBuffer content = new DataBuffer();
                    // Reserves 20 bytes at the front; the decoder compares the first 16 against a
                    // MAC of everything from offset 20 onward.
                    content.skip(20);
                    content.writeInt(nonceCounter);
                    content.writeByte(0);
                    content.writeInt(payload.length);
                    content.writeInt(payload.length);
                    content.writeBytes(payload);
                    // 33 header bytes precede the payload, so a 100-byte payload gives 133 % 16 =
                    // 5 and 11 padding bytes, 144 in all; a remainder of 0 would give 16 and adds
                    // nothing.
                    int blockPadding = 16 - ((payload.length + 33) % 16);
                    if (16 - ((payload.length + 33) % 16) != 16) {
                        content.skip(blockPadding);
                    }
                    if (derivedKey == null) {
                        // Built once from prefix, secret and user id and then cached; reset clears
                        // it.
                        derivedKey = Md5.digest((prefix + secret + getUserId()).getBytes());
                    }
                    content.writeBytesAt(0, Md5.hmacMd5(content.copyFrom(20)));
                    packet.nonce = nonceCounter;
                    packet.payload = CipherUtil.encryptWithNonce(content.toByteArray(), packet.nonce);

                    nonceCounter++;
                } else {
                    payload = packet.payload;
                    DataBuffer content = new DataBuffer();
                    // 16 digest bytes, then sequence, flag and two lengths: 29 bytes, which is 13
                    // modulo 16, hence the 13 below; a 100-byte payload gets 15 padding bytes, 144
                    // in all.
                    content.skip(16);
                    content.writeInt(sendSeq);
                    content.writeByte(0);
                    content.writeInt(payload.length);
                    content.writeInt(payload.length);
                    content.writeBytes(payload);
                    int blockPadding = 16 - ((payload.length + 13) % 16);
                    if (16 - ((payload.length + 13) % 16) != 16) {
                        content.skip(blockPadding);
                    }
                    // The MD5 is taken over everything after the 16-byte slot, padding included.
                    content.writeBytesAt(0, Md5.digest(content.copyFrom(16)));
                    if (sessionKey == null) {
                        return null;
                    }
                    try {
                        packet.payload = CipherUtil.encryptWithKey(content.toByteArray(), sessionKey);
                    } catch (Exception e) {
                        Functions.logException(e);
                        return null;
                    }
                }
            } else if (packet.type == 172) {
                byte[] payload = packet.payload;
                DataBuffer content = new DataBuffer();
                // 32-byte MAC slot plus 13 header bytes gives the 45 below; a 100-byte payload
                // gets 15 padding bytes, 160 in all.
                content.skip(32);
                content.writeInt(nonceCounter);
                content.writeByte(0);
                content.writeInt(payload.length);
                content.writeInt(payload.length);
                content.writeBytes(payload);
                int blockPadding = 16 - ((payload.length + 45) % 16);
                if (16 - ((payload.length + 45) % 16) != 16) {
                    content.skip(blockPadding);
                }
                if (KeyStore.getKey() == null) {
                    return null;
                }
                try {
                    content.writeBytesAt(0, MacUtil.mac(content.copyFrom(32), KeyStore.getKey()));
                    packet.nonce = nonceCounter;
                    packet.payload = KeyStore.encrypt(content.toByteArray(), packet.nonce);
                    nonceCounter++;
                } catch (Exception e) {
                    Functions.logException(e);
                    return null;
                }
            } else if (packet.type == 14 || packet.type == 0 || packet.type == 174 || packet.type == 160) {
                // These types are sent unencrypted and restart the nonce count for the next
                // encrypted packet.
                nonceCounter = 1;
            }
            // Called for each packet, so the request ends up holding the last packet's nonce.
            request.setNonce(packet.nonce);
            packet.sessionNo = currentSessionNo;
            // Raw length equals the sent length; packets built by the public constructors have
            // compress flag 0.
            packet.rawLength = packet.payload.length;
            int start = out.getPosition();
            out.skip(4);
            out.writeByte(packet.compressFlag);
            out.writeByte(packet.type);
            out.writeInt(packet.sessionNo);
            out.writeInt(packet.nonce);
            out.writeInt(packet.rawLength);
            out.writeInt(packet.payload.length);
            out.writeBytes(packet.payload);
            Checksum.compute(out.copyFrom(4));
            // The checksum covers the 18 header bytes after its own slot plus the payload, and is
            // written back into the slot at start.
            out.writeIntAt(start, Checksum.compute(out.copyBytes(start + 4, out.getPosition() - start - 4)));
            i++;
        }
        return out.toByteArray();
    }

    /**
     * Bytes of an incomplete packet left over from the last call, put in front of the next input.
     */
    private static byte[] pending = null;

    /**
     * Returns null when more data is needed, or when the checksum, key or inner digest check
     * fails; otherwise it returns every packet found in the buffered bytes.
     */
    public static CryptoPacket[] decodePackets(byte[] data) {
        DataBuffer in = new DataBuffer();
        if (pending == null || pending.length == 0) {
            in.writeBytes(data);
        } else {
            in.writeBytes(pending);
            in.writeBytes(data);
        }
        in.setPosition(0);
        Vector result = new Vector(1);
        boolean isNotEnd;
        do {
            int pos = in.getPosition();
            // 22 is the outer header: 4-byte checksum, two flag bytes and four ints.
            if (!in.canRead(22)) {
                // Incomplete header: keep the bytes until more data arrives
                pending = in.copyFrom(pos);
                return null;
            }
            CryptoPacket packet = new CryptoPacket();
            int checksum = in.readInt();
            int position = in.getPosition();
            packet.compressFlag = in.readByte();
            packet.type = in.readByte();
            packet.sessionNo = in.readInt();
            packet.nonce = in.readInt();
            packet.rawLength = in.readInt();
            int length = in.readInt();
            if (!in.canRead(length)) {
                // Incomplete packet: keep the bytes until more data arrives
                pending = in.copyFrom(pos);
                return null;
            }
            pending = null;
            packet.payload = in.readBytes(length);
            // Covers the same range the encoder summed, from just after the checksum to the end of
            // the payload.
            if (Checksum.compute(in.copyBytes(position, in.getPosition() - position)) != checksum) {
                // 非法包
                pending = null;
                return null;
            }
            // Later outgoing packets echo this session number.
            currentSessionNo = packet.sessionNo;
            if (packet.compressFlag != 0) {
                packet.payload = Decompressor.decompress(packet.payload, packet.rawLength);
            }
            // The mask compares only the low eight bits, so a type read back as a negative byte
            // still matches 172.
            if (packet.type == 12 || (packet.type & 255) == 172) {
                if (TradeUtils.nonceMode) {
                    packet.payload = CipherUtil.decryptWithNonce(packet.payload, packet.nonce);
                } else if (TradeUtils.isNewProtocol()) {
                    packet.payload = KeyStore.decrypt(packet.payload, packet.nonce);
                } else if (sessionKey == null) {
                    return null;
                } else {
                    packet.payload = CipherUtil.decryptWithKey(packet.payload, sessionKey);
                }
                DataBuffer buffer3 = new DataBuffer(packet.payload);
                byte[] crcBytes = buffer3.readBytes(16);
                if (TradeUtils.nonceMode) {
                    // Moves past bytes 16 to 19 so the MAC check starts at offset 20, the same
                    // layout the encoder builds.
                    buffer3.readInt();
                    if (!bytesEqual(crcBytes, Md5.hmacMd5(buffer3.copyFrom(20)))) {
                        return null;
                    }
                } else if (TradeUtils.isNewProtocol()) {
                    // The new protocol uses a 32-byte MAC, so the first read of 16 bytes is redone
                    // and reading resumes at 32.
                    crcBytes = buffer3.readBytesAt(0, 32);
                    buffer3.setPosition(32);
                    if (!bytesEqual(crcBytes, MacUtil.mac(buffer3.copyFrom(32), KeyStore.getKey()))) {
                        return null;
                    }
                } else if (!bytesEqual(crcBytes, Md5.digest(buffer3.copyFrom(16)))) {
                    return null;
                }
                // Skips the sequence or nonce counter, then reads the flag and two lengths; only
                // encZipLen payload bytes are kept and any padding is dropped.
                buffer3.readInt();
                int flag = buffer3.readByte();
                int decZipLen = buffer3.readInt();
                int encZipLen = buffer3.readInt();
                packet.payload = buffer3.readBytes(encZipLen);
                if (flag != 0) {
                    packet.payload = Decompressor.decompress(packet.payload, decZipLen);
                }
            }
            result.addElement(packet);
            // Keeps parsing while bytes remain, so one read can yield several packets.
            isNotEnd = in.hasRemaining();
        } while (isNotEnd);
        CryptoPacket[] packets = new CryptoPacket[result.size()];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = (CryptoPacket) result.elementAt(i);
        }
        return packets;
    }

    public static void setSessionKey(byte[] key, int seq) {
        sessionKey = key;
        sendSeq = seq;
        // Records the account the key belongs to, which isSessionValid later compares with the
        // current account.
        accountId = AppConfig.getInstance().getAccountId();
    }

    public static void setUserSession(int seq, String uid) {
        currentSessionNo = seq;
        userId = uid;
    }

    public static void setSessionNo(int seq) {
        currentSessionNo = seq;
    }

    /**
     * Clears every shared field and the Md5, CipherUtil and KeyStore state; pending is cleared
     * only by clearPending.
     */
    public static void reset() {
        sessionKey = null;
        sendSeq = 0;
        currentSessionNo = 0;
        prefix = null;
        secret = null;
        aesKeyEncrypted = null;
        userId = null;
        nonceCounter = 0;
        derivedKey = null;
        Md5.resetKey();
        CipherUtil.resetState();
        KeyStore.reset();
    }

    public static String getUserId() {
        return userId;
    }

    public static void clearPending() {
        pending = null;
    }

    public static byte[] getDerivedKey() {
        return derivedKey;
    }

    public static boolean hasSessionKey() {
        return sessionKey != null;
    }

    public static boolean isSessionValid() {
        if (accountId != null && accountId.equals(AppConfig.getInstance().getAccountId())) {
            return true;
        }
        return false;
    }

    private static byte[] derivedKey;
    private static String userId;
    private static String accountId;

    /**
     * Compares only a.length bytes, so b must be at least that long or indexing fails.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null packet shows a short centered toast and returns false.
     */
    public static boolean checkConnected(CryptoPacket packet, Context context) {
        if (packet == null) {
            Toast toast = Toast.makeText(context, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Creates 16-character prefix and secret values only if absent, then encrypts the secret with
     * RSA PKCS#1 padding (mode 1 is Cipher.ENCRYPT_MODE) into aesKeyEncrypted. Each exception is
     * printed and not rethrown.
     */
    public static void rsaEncryptSecret(PublicKey publicKey) {
        Cipher c = null;
        try {
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            c.init(1, publicKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        if (prefix == null) {
            prefix = randomString(16, 0);
        }
        if (secret == null) {
            secret = randomString(16, 0);
        }
        try {
            aesKeyEncrypted = c.doFinal(secret.getBytes());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * With flag 0 each character is a letter or digit with equal chance, letters upper or lower
     * case equally; flag 1 gives digits only; any other flag returns an empty string.
     */
    public static String randomString(int length, int flag) {
        char ch;
        Random p = new SecureRandom();
        String str = "";
        for (int i = 0; i < length; i++) {
            if (flag == 0) {
                String charOrNum;
                if (p.nextInt(2) % 2 == 0) {
                    charOrNum = "char";
                } else {
                    charOrNum = "num";
                }
                if ("char".equalsIgnoreCase(charOrNum)) {
                    if (p.nextInt(2) % 2 == 0) {
                        ch = 'A';
                    } else {
                        ch = 'a';
                    }
                    str = str + ((char) (ch + p.nextInt(26)));
                } else if ("num".equalsIgnoreCase(charOrNum)) {
                    str = str + String.valueOf(p.nextInt(10));
                }
            } else if (flag == 1) {
                str = str + String.valueOf(p.nextInt(10));
            }
        }
        return str;
    }
}
