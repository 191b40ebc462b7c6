/*
 * Stand-in for the HTTP servers of the com.drateto quote SDK and for the media file host of the
 * app's download queue (app.download.DownloadManager). Listens on 127.0.0.1; port 0 picks a free
 * one. Built on the JDK's com.sun.net.httpserver.
 *   GET  /v1/service/echo            the server time ("t") and the "ex" parts the SDK reads.
 *   GET  /v1/service/ping            200 while the server is up.
 *   POST /vN/auth                    reads the Triple-DES request (device, app key, timestamp),
 *                                    issues a token and answers it, Triple-DES encrypted, with the
 *                                    market timetable (a plain sign-in stand-in: any app key).
 *   GET  /vN/service/hkParticipant   the HK broker table, only for a token it issued (else 401).
 *   GET  /vN/stocklist               the stocks whose code starts with, or whose name or pinyin
 *                                    contains, the Symbol header ("text[,count]"), for a token it
 *                                    issued; one record a stock: code, name, pinyin, subtype.
 *   GET  /media/NAME                 the file NAME of the media folder, with its Content-Length.
 */
package stubs.drateto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DratetoHttpServer {
    /** The SDK's Triple-DES key (its DesEncryptor), zero-padded to 24 bytes. */
    private static final byte[] KEY = keyBytes("DESEDE_KEY_PLACEHOLDER");
    private static final char FIELD = 0x0002;
    private static final char RECORD = 0x0003;

    private final Path mediaRoot;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The last auth request as the server read it. */
    public volatile JSONObject lastAuthRequest;
    /** The stocks the search serves: code, name, pinyin, subtype. */
    private static final String[][] STOCKS = {
            {"600000.sh", "浦发银行", "PFYH", "1"},
            {"600519.sh", "贵州茅台", "GZMT", "1"},
            {"000001.sz", "平安银行", "PAYH", "1"},
            {"000002.sz", "万科A", "WKA", "1"},
    };
    /** HK broker codes (joined by "_") and their names. */
    private final Map<String, String> hkParticipants = new LinkedHashMap<>();
    private HttpServer server;

    public DratetoHttpServer(Path mediaRoot) {
        this.mediaRoot = mediaRoot;
        hkParticipants.put("1000_1001", "本地经纪");
        hkParticipants.put("2000", "示例证券");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (path.equals("/v1/service/echo")) {
                String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                send(ex, 200, new JSONObject().put("t", now).put("ex", "0,0,0").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/service/ping")) {
                send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/v\\d+/auth") && "POST".equals(ex.getRequestMethod())) {
                auth(ex);
            } else if (path.matches("/v\\d+/stocklist")) {
                if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Token")))) {
                    send(ex, 401, new byte[0]);
                    return;
                }
                send(ex, 200, stockList(String.valueOf(ex.getRequestHeaders().getFirst("Symbol"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/v\\d+/service/hkParticipant")) {
                if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Token")))) {
                    send(ex, 401, new byte[0]);
                    return;
                }
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : hkParticipants.entrySet()) {
                    body.append(e.getKey()).append(FIELD).append(e.getValue()).append(RECORD);
                }
                send(ex, 200, body.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String stockList(String symbol) throws Exception {
        String[] parts = java.net.URLDecoder.decode(symbol, "UTF-8").split(",");
        String text = parts[0].toUpperCase();
        int count = parts.length > 1 ? Integer.parseInt(parts[1]) : Integer.MAX_VALUE;
        StringBuilder body = new StringBuilder();
        for (String[] stock : STOCKS) {
            if (count == 0) {
                break;
            }
            if (stock[0].startsWith(text.toLowerCase()) || stock[1].contains(parts[0]) || stock[2].contains(text)) {
                body.append(stock[0]).append(FIELD).append(stock[1]).append(FIELD).append(stock[2])
                        .append(FIELD).append(stock[3]).append(RECORD);
                count--;
            }
        }
        return body.toString();
    }

    private void auth(HttpExchange ex) throws Exception {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject request = new JSONObject(new String(des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8));
        if (request.optString("timestamp").isEmpty()) {
            send(ex, 400, new byte[0]);
            return;
        }
        lastAuthRequest = request;
        String token = "stub-" + UUID.randomUUID().toString().replace("-", "") + "0000000000";
        tokens.add(token);
        JSONObject session = new JSONObject()
                .put("token", token)
                .put("marketinfo", marketInfo())
                .put("service", new JSONObject());
        JSONObject reply = new JSONObject()
                .put("data", Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, session.toString().getBytes(StandardCharsets.UTF_8))))
                .put("isc", "n");
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The trading timetable of the Shanghai and Shenzhen markets (HHmm sessions). */
    private static JSONObject marketInfo() throws Exception {
        JSONArray sessions = new JSONArray()
                .put(new JSONObject().put("open", "0930").put("close", "1130"))
                .put(new JSONObject().put("open", "1300").put("close", "1500"));
        JSONObject market = new JSONObject().put("power", "2").put("float", "2").put("unit", "100").put("timezone", sessions);
        return new JSONObject().put("sh", market).put("sz", market);
    }

    private void media(HttpExchange ex, String name) throws IOException {
        Path file = mediaRoot == null ? null : mediaRoot.resolve(name).normalize();
        if (file == null || !file.startsWith(mediaRoot) || !Files.isRegularFile(file)) {
            send(ex, 404, new byte[0]);
            return;
        }
        send(ex, 200, Files.readAllBytes(file));
    }

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "DESede"));
        return c.doFinal(data);
    }

    private static byte[] keyBytes(String key) {
        byte[] bytes = new byte[24];
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(k, 0, bytes, 0, Math.min(24, k.length));
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
