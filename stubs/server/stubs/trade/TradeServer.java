/*
 * Stand-in for the broker's trade server (the app reaches it at 127.0.0.1:12346 through
 * assets/tradeserver_list.txt, the 1000/10001 reply of the quote stand-in, or the
 * max911_wt_address setting). It speaks the app's CryptoPacket frame: little-endian
 * [int checksum][u8 zip][u8 type][int sessionNo][int nonce][int rawLen][int len][payload], the
 * checksum being CRC-32 of the bytes after it. Type 13 is the handshake: the request carries the
 * mobile account and 16 client-random bytes; the reply is [bool ok][16 server random][16 check]
 * [int token], the session key being MD5(serverRandom + communication password + clientRandom)
 * and the check AES-128/ECB(serverRandom, key). Type 12 carries the \u0001 message text inside
 * [MD5 of the rest][int seq][u8 zip][int origLen][int len][data][zero pad to 16], ciphered with
 * AES-128/ECB/NoPadding under the session key; data longer than 2 KB is sent zlib-compressed.
 * Type 15 carries the message text in plain, before any key (outside a trade login only).
 * The older SecurePacket frames (TradePackRequest, on the same connection) are type 12 too: their
 * payload is [HMAC-MD5 of the rest from byte 20][4 zero bytes][int seq][u8 zip][int origLen]
 * [int len][data][zero pad to 16], ciphered with AES-128/CTR, the frame's sequence number as counter
 * block; both are keyed by MD5(keyPrefix + keySuffix + keyTag). Nothing in the app sets those parts
 * (SecurePacket.initSessionKey and setKey have no caller, and no message carries them), so the app
 * keys these frames as the unset parts give, MD5 of "nullnullnull", and so does the stand-in. A
 * type-12 frame that fails the session key's check is read as such a frame.
 * The business (accounts, funds, positions, orders) is TradeBook's.
 * Run: java -cp ... stubs.trade.TradeServer [port]
 */
package stubs.trade;

import stubs.quote.QuoteData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TradeServer {
    public static final int PORT = 12346;
    private static final int ZIP_OVER = 2048;

    private final TradeBook book;
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;
    private volatile boolean running;
    private int nextToken = 1000;

    public TradeServer(TradeBook book) {
        this.book = book;
    }

    public TradeBook getBook() {
        return book;
    }

    public void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        Thread t = new Thread(this::acceptLoop, "trade-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "trade-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: its session key and its logged-in trade account. */
    static class Session {
        byte[] key;
        int token;
        TradeBook.Login login;
    }

    private void serve(Socket socket) {
        Session session = new Session();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[22];
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int checksum = h.getInt();
                int zip = h.get() & 0xff;
                int type = h.get() & 0xff;
                h.getInt();
                int nonce = h.getInt();
                int rawLen = h.getInt();
                int len = h.getInt();
                if (len < 0 || len > (1 << 24)) {
                    return;
                }
                byte[] payload = new byte[len];
                in.readFully(payload);
                byte[] checked = new byte[18 + len];
                System.arraycopy(head, 4, checked, 0, 18);
                System.arraycopy(payload, 0, checked, 18, len);
                if (crc(checked) != checksum) {
                    // A frame that fails its checksum is dropped, and so is the connection.
                    return;
                }
                if (zip != 0) {
                    payload = inflate(payload, rawLen);
                }
                byte[] reply;
                if (type == 13) {
                    reply = frame(13, session.token, nonce, handshake(session, payload));
                } else if (type == 12) {
                    byte[] plain = session.key == null ? null : open(payload, session.key);
                    if (plain == null) {
                        plain = openSecure(payload, nonce);
                        if (plain == null) {
                            return;
                        }
                        String answer = book.handle(session, new String(plain, book.charset()));
                        reply = frame(12, session.token, nonce, sealSecure(book.encode(answer), nonce));
                    } else {
                        String text = new String(plain, book.charset());
                        String answer = book.handle(session, text);
                        reply = frame(12, session.token, nonce, seal(book.encode(answer), session.key));
                    }
                } else if (type == 15 && session.login == null) {
                    // the message text in plain, before any key (the code request of the phone
                    // number change): answered in plain, outside a trade login only
                    String answer = book.handle(session, new String(payload, book.charset()));
                    reply = frame(15, session.token, nonce, book.encode(answer));
                } else if (type == 172) {
                    // the phone login's frames: AES-128/CTR under the session key with the nonce
                    // as counter block, HMAC-SHA256 in front; answered as type 12 is
                    if (session.key == null) {
                        return;
                    }
                    byte[] plain = open172(payload, session.key, nonce);
                    if (plain == null) {
                        return;
                    }
                    String answer = book.handle(session, new String(plain, book.charset()));
                    reply = frame(172, session.token, nonce, seal(book.encode(answer), session.key));
                } else {
                    return;
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /** Handshake body: 20-byte version, int 0, 20-byte account, 16 client random, int seed. */
    private byte[] handshake(Session session, byte[] body) {
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        byte[] version = new byte[20];
        b.get(version);
        b.getInt();
        byte[] accountBytes = new byte[20];
        b.get(accountBytes);
        byte[] clientRandom = new byte[16];
        b.get(clientRandom);
        String account = cString(accountBytes);
        // No mobile yet (the phone login's key exchange): a session keyed by an empty password, in
        // which only the functions before a login are served.
        String commPassword = account.isEmpty() ? "" : book.commPassword(account);
        ByteBuffer r = ByteBuffer.allocate(1 + 16 + 16 + 4).order(ByteOrder.LITTLE_ENDIAN);
        byte[] serverRandom = new byte[16];
        random.nextBytes(serverRandom);
        if (commPassword == null) {
            r.put((byte) 0).put(serverRandom).put(new byte[16]).putInt(0);
            return r.array();
        }
        byte[] pw = commPassword.getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[16 + pw.length + 16];
        System.arraycopy(serverRandom, 0, all, 0, 16);
        System.arraycopy(pw, 0, all, 16, pw.length);
        System.arraycopy(clientRandom, 0, all, 16 + pw.length, 16);
        session.key = md5(all);
        session.token = ++nextToken;
        session.login = null;
        r.put((byte) 1).put(serverRandom).put(aes(Cipher.ENCRYPT_MODE, serverRandom, session.key)).putInt(session.token);
        return r.array();
    }

    private static String cString(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    /** Deciphers a type-12 payload and checks its MD5; null when the check fails. */
    static byte[] open(byte[] payload, byte[] key) {
        if (payload.length % 16 != 0 || payload.length < 32) {
            return null;
        }
        byte[] plain = aes(Cipher.DECRYPT_MODE, payload, key);
        byte[] digest = Arrays.copyOfRange(plain, 0, 16);
        if (!Arrays.equals(digest, md5(Arrays.copyOfRange(plain, 16, plain.length)))) {
            return null;
        }
        return body(plain, 16);
    }

    /** Deciphers a type-172 payload ([32 MAC][int seq][u8 zip][int origLen][int len][data][pad]); null when its MAC fails. */
    static byte[] open172(byte[] payload, byte[] key, int nonce) {
        if (payload.length < 45) {
            return null;
        }
        byte[] plain;
        byte[] mac;
        try {
            byte[] iv = new byte[16];
            ByteBuffer.wrap(iv).putInt(12, nonce);
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
            plain = c.doFinal(payload);
            javax.crypto.Mac hmac = javax.crypto.Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(key, "HmacSHA256"));
            mac = hmac.doFinal(Arrays.copyOfRange(plain, 32, plain.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (!Arrays.equals(mac, Arrays.copyOfRange(plain, 0, 32))) {
            return null;
        }
        return body(plain, 32);
    }

    static final byte[] SECURE_KEY = md5("nullnullnull".getBytes(StandardCharsets.UTF_8));

    private static byte[] ctr(byte[] data, byte[] key, int nonce) {
        try {
            byte[] iv = new byte[16];
            ByteBuffer.wrap(iv).putInt(12, nonce);
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmacMd5(byte[] data) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(SECURE_KEY, "HmacMD5"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deciphers a SecurePacket type-12 payload; null when its HMAC fails. */
    static byte[] openSecure(byte[] payload, int seq) {
        if (payload.length < 33) {
            return null;
        }
        byte[] plain = ctr(payload, SECURE_KEY, seq);
        if (!Arrays.equals(Arrays.copyOfRange(plain, 0, 16), hmacMd5(Arrays.copyOfRange(plain, 20, plain.length)))) {
            return null;
        }
        return body(plain, 20);
    }

    /** Builds the SecurePacket type-12 payload for {@code data}, ciphered under {@code seq}. */
    static byte[] sealSecure(byte[] data, int seq) {
        int size = 33 + data.length;
        size += (16 - size % 16) % 16;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.position(20);
        b.putInt(seq).put((byte) 0).putInt(data.length).putInt(data.length).put(data);
        byte[] plain = b.array();
        System.arraycopy(hmacMd5(Arrays.copyOfRange(plain, 20, plain.length)), 0, plain, 0, 16);
        return ctr(plain, SECURE_KEY, seq);
    }

    /** The data of a deciphered payload from {@code at}: [int seq][u8 zip][int origLen][int len][data]; null when it does not fit. */
    private static byte[] body(byte[] plain, int at) {
        ByteBuffer b = ByteBuffer.wrap(plain, at, plain.length - at).order(ByteOrder.LITTLE_ENDIAN);
        b.getInt();
        int zip = b.get();
        int origLen = b.getInt();
        int len = b.getInt();
        if (len < 0 || len > b.remaining()) {
            return null;
        }
        byte[] data = new byte[len];
        b.get(data);
        return zip != 0 ? inflate(data, origLen) : data;
    }

    /** Builds the ciphered type-12 payload for {@code data}. */
    static byte[] seal(byte[] data, byte[] key) {
        int zip = 0;
        int origLen = data.length;
        if (data.length > ZIP_OVER) {
            data = deflate(data);
            zip = 1;
        }
        int size = 16 + 13 + data.length;
        size += (16 - size % 16) % 16;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.position(16);
        b.putInt(0).put((byte) zip).putInt(origLen).putInt(data.length).put(data);
        byte[] plain = b.array();
        System.arraycopy(md5(Arrays.copyOfRange(plain, 16, plain.length)), 0, plain, 0, 16);
        return aes(Cipher.ENCRYPT_MODE, plain, key);
    }

    static byte[] frame(int type, int sessionNo, int nonce, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(22 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0).put((byte) 0).put((byte) type).putInt(sessionNo).putInt(nonce)
                .putInt(payload.length).putInt(payload.length).put(payload);
        byte[] out = b.array();
        int crc = crc(Arrays.copyOfRange(out, 4, out.length));
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(0, crc);
        return out;
    }

    static int crc(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data, 0, data.length);
        return (int) c.getValue();
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] deflate(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    static byte[] inflate(byte[] data, int size) {
        try {
            Inflater i = new Inflater();
            i.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 16));
            byte[] buf = new byte[4096];
            while (!i.finished()) {
                int n = i.inflate(buf);
                if (n == 0 && (i.needsInput() || i.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
            i.end();
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        TradeServer s = new TradeServer(new TradeBook(QuoteData.load()));
        s.start(port);
        System.out.println("trade stand-in on 127.0.0.1:" + s.getPort() + " (mobile "
                + TradeBook.TEST_MOBILE + "/" + TradeBook.TEST_COMM_PASSWORD + ", trade account "
                + TradeBook.TEST_ACCOUNT + "/" + TradeBook.TEST_PASSWORD + ")");
        Thread.currentThread().join();
    }
}
