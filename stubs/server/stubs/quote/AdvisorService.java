/*
 * Stand-in for the trade assistant's advisor service (DiagnoseRequester, setting ADVISOR_SERVER),
 * served by HttpStub under /Api/. getAccessTokenKey issues a signing key (md5Key) and the RSA public
 * key (X.509, base64) the app encrypts with, for a request that carries a token; the reply is the
 * JSON base64-encoded, as the app reads it. commitHelpDiagnose takes the encrypted request (hex of
 * RSA/PKCS#1 blocks), deciphers it, checks its sign (upper-case hex MD5 of md5Key + timestamp +
 * md5Key) against a key it issued, and keeps the positions sent for the advisor; header.error is
 * 200 when accepted.
 */
package stubs.quote;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class AdvisorService {
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    /** The accepted requests: {advisorId, positionJson}. */
    private final List<String[]> diagnoses = new ArrayList<>();

    public AdvisorService() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer for {@code path} (under /Api/), null when there is none. */
    String answer(String path, byte[] body) {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            request = new JsonObject();
        }
        switch (path) {
            case "/Api/getAccessTokenKey":
                return Base64.getEncoder().encodeToString(token(request).getBytes(StandardCharsets.UTF_8));
            case "/Api/commitHelpDiagnose":
                return header(commit(request) ? "200" : "403").toString();
            default:
                return null;
        }
    }

    private String token(JsonObject request) {
        if (!request.has("token") || request.get("token").getAsString().isEmpty()) {
            return header("401").toString();
        }
        byte[] key = new byte[16];
        random.nextBytes(key);
        String md5Key = hex(key);
        issued.add(md5Key);
        JsonObject data = new JsonObject();
        data.addProperty("md5Key", md5Key);
        data.addProperty("pubKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        JsonObject reply = header("200");
        reply.add("data", data);
        return reply.toString();
    }

    private boolean commit(JsonObject request) {
        JsonObject data;
        try {
            data = JsonParser.parseString(decrypt(request.get("data").getAsString())).getAsJsonObject();
        } catch (Exception e) {
            return false;
        }
        String timestamp = data.has("timestamp") ? data.get("timestamp").getAsString() : "";
        String sign = data.has("sign") ? data.get("sign").getAsString() : "";
        for (String key : issued) {
            if (sign.equals(hex(md5(key + timestamp + key)).toUpperCase())) {
                synchronized (diagnoses) {
                    diagnoses.add(new String[]{data.has("advisorId") ? data.get("advisorId").getAsString() : "",
                            data.has("positionJson") ? data.get("positionJson").getAsString() : ""});
                }
                return true;
            }
        }
        return false;
    }

    /** The requests accepted so far: {advisorId, positionJson}. */
    public List<String[]> getDiagnoses() {
        synchronized (diagnoses) {
            return new ArrayList<>(diagnoses);
        }
    }

    private String decrypt(String hexData) throws Exception {
        byte[] all = new byte[hexData.length() / 2];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) Integer.parseInt(hexData.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 0; at < all.length; at += 128) {
            out.write(cipher.doFinal(all, at, Math.min(128, all.length - at)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject header(String error) {
        JsonObject header = new JsonObject();
        header.addProperty("error", error);
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        return reply;
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
