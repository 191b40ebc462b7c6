/*
 * Stand-in for the strategy-trading service (HTTPS, 127.0.0.1:9443: the app's STRATEGY_SERVER
 * setting), which ui/strategy and the trade menu call through util/HttpUtil. It keeps the
 * agreements each trade account signed (/v1/agreement-def/getTrace, saveTrace), lists the
 * strategies of stubs/data/http/strategy/defs.json (/v1/strategy-def/defs) and the new-share
 * robot's executions of stubs/data/http/strategy/exerecords.json for the account and dates asked
 * (/v1/newstock/appointment/exerecords). Every request must carry the sign header that
 * RequestUtils.signParams makes of its parameters (else code 100001; a missing parameter 100002).
 * Answers {"code": "0", "result": ...}. Built on the JDK's HttpsServer with the self-signed key of
 * stubs/data/https/server.p12 (127.0.0.1); clients trust it through stubs/data/https/trust.p12.
 */
package stubs.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StrategyServer {
    public static final int PORT = 9443;
    /** Key store of the server key, and the trust store that holds its certificate. */
    public static final Path KEY_STORE = Paths.get("stubs/data/https/server.p12");
    public static final Path TRUST_STORE = Paths.get("stubs/data/https/trust.p12");
    public static final String STORE_PASSWORD = "stubpass";
    private static final Path DATA = Paths.get("stubs/data/http/strategy");

    /** Trade accounts that signed agreement {account + "/" + agreement id}. */
    private final Set<String> signed = Collections.synchronizedSet(new HashSet<String>());
    private HttpsServer server;

    /** Lets this JVM trust the stand-in's certificate (the app uses the platform's trust store). */
    public static void trustItHere() {
        System.setProperty("javax.net.ssl.trustStore", TRUST_STORE.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void start(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The sign RequestUtils.signParams makes: MD5 (upper case) of "k:v," over the non-empty values in key order, then "key:SIGN_KEY_PLACEHOLDER". */
    static String sign(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        keys.sort(String.CASE_INSENSITIVE_ORDER);
        StringBuilder text = new StringBuilder();
        for (String k : keys) {
            String v = params.get(k);
            if (!k.isEmpty() && v != null && !v.isEmpty()) {
                text.append(k).append(':').append(v).append(',');
            }
        }
        text.append("key:SIGN_KEY_PLACEHOLDER");
        return DigestUtils.md5Hex(text.toString()).toUpperCase();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new TreeMap<>();
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonElement json = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.equals("/agreement/1.html")) {
            body = Files.readAllBytes(DATA.resolve("agreement-1.html"));
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/v1/")) {
            Map<String, String> params = params(ex);
            body = answer(path, params, ex.getRequestHeaders().getFirst("sign")).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = ("{\"error\":\"not found: " + path + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static JsonObject reply(String code, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    JsonObject answer(String path, Map<String, String> params, String sign) throws IOException {
        if (sign == null || !sign.equals(sign(params))) {
            return reply("100001", null);
        }
        String account = params.get("userAcct");
        switch (path) {
            case "/v1/agreement-def/getTrace": {
                if (account == null || !params.containsKey("agreementId")) {
                    return reply("100002", null);
                }
                String id = params.get("agreementId");
                JsonObject r = new JsonObject();
                r.addProperty("sign", signed.contains(account + "/" + id));
                r.addProperty("id", Integer.parseInt(id));
                r.addProperty("link", "https://127.0.0.1:" + getPort() + "/agreement/" + id + ".html");
                return reply("0", r);
            }
            case "/v1/agreement-def/saveTrace": {
                if (account == null || !params.containsKey("agreementId")) {
                    return reply("100002", null);
                }
                signed.add(account + "/" + params.get("agreementId"));
                return reply("0", new com.google.gson.JsonPrimitive(true));
            }
            case "/v1/strategy-def/defs":
                return reply("0", JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("defs.json")), StandardCharsets.UTF_8)));
            case "/v1/newstock/appointment/exerecords": {
                String start = params.get("startDate");
                String end = params.get("endDate");
                if (account == null || start == null || end == null) {
                    return reply("100002", null);
                }
                // startDate comes as yyyy-MM-dd, endDate as yyyyMMdd
                start = start.replace("-", "");
                end = end.replace("-", "");
                JsonArray all = JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("exerecords.json")), StandardCharsets.UTF_8)).getAsJsonArray();
                JsonArray found = new JsonArray();
                for (JsonElement e : all) {
                    JsonObject r = e.getAsJsonObject();
                    String day = r.get("applyTime").getAsString().replace("-", "");
                    if (account.equals(r.get("userAcct").getAsString()) && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                        found.add(r);
                    }
                }
                return reply("0", found);
            }
            default:
                return reply("100002", null);
        }
    }

    public static void main(String[] args) throws Exception {
        StrategyServer s = new StrategyServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("strategy stand-in on https://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
