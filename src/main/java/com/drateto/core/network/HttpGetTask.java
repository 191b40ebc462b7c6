/*
 * Performs one HTTP GET for a RequestConfig on whichever thread runs it and reports the outcome
 * through the request's callback. run builds the URL from baseUrl and path, rewrites headers for
 * most paths, creates a PushMessage carrying request metadata, holds an IpConnectionLimiter slot
 * for the target, then connects with TLS, header and timeout settings applied. A 200 reads the
 * body, gzipped or not, into the message and calls onMessageArrived. Other codes and exceptions
 * are mapped to a numeric type and a text topic, and most of them go to onMessageSent. The task
 * writes back into the shared RequestConfig: headers, permission and the timing fields.
 */
package com.drateto.core.network;

import android.os.Process;
import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.log.NetLog;
import com.drateto.core.util.IpConnectionLimiter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpGetTask implements Runnable {
    private final String tag = HttpGetTask.class.getSimpleName();
    private boolean running;
    private RequestConfig request;

    public HttpGetTask(RequestConfig request) {
        this.request = request;
    }

    /**
     * Clamps DeviceInfo.readTimeout into 5000–60000 ms and uses it as both connect and read
     * timeout for non-ping requests, e.g. 70000 gives 60000 and 3000 gives 5000; it is read when
     * the task is constructed, so later changes to DeviceInfo do not affect this task.
     */
    private int connectTimeout = Math.max(5000, Math.min(DeviceInfo.readTimeout, 60000));
    /**
     * Same clamp for ping requests, into 2000–5000 ms from DeviceInfo.retryInterval, e.g. 1000
     * gives 2000.
     */
    private int pingTimeout = Math.max(2000, Math.min(DeviceInfo.retryInterval, 5000));

    /**
     * Maps a non-200 status: 404 still reaches onMessageArrived with type set to the code, and so
     * does 400 on any path but ping; 307, 401, 500 and 502 fail with their own topic text; any
     * other code, including other 2xx codes such as 204, fails with the generic text.
     */
    private void handleResponseCode(int respCode, PushMessage response) {
        switch (respCode) {
            case 404: {
                response.type = respCode;
                request.callback.onMessageArrived(response);
            }
            break;

            case 400: {
                // a 400 counts as failure only for ping; other services still deliver the response
                if ("/v1/service/ping".equals(request.path)) {
                    failRequest(respCode, "请求失败", response);
                } else {
                    response.type = respCode;
                    request.callback.onMessageArrived(response);
                }
            }
            break;
            case 307: {
                failRequest(307, "超过最大连线数", response);
            }
            break;


            case 401: {
                failRequest(401, "session失效", response);
            }
            break;

            case 500: {
                failRequest(500, "业务异常", response);
            }
            break;

            case 502: {
                failRequest(502, "网关错误", response);
            }
            break;
            default: {
                failRequest(respCode, "请求失败", response);
            }
        }
    }

    /**
     * Every failure path ends here: the code goes into type, the description into topic, and the
     * message goes through onMessageSent rather than onMessageArrived.
     */
    private void failRequest(int respCode, String description, PushMessage response) {
        NetLog.dispatchIfAllowed(tag, "DratetoHttpGet:requestFail:= " + respCode + " " + description + " " + response.target + response.extra);
        response.type = respCode;
        response.topic = description;
        request.callback.onMessageSent(response);
    }

    private void readBody(PushMessage response, String url, HttpURLConnection conn) throws IOException {
        GZIPInputStream gin = null;
        BufferedInputStream bis = null;
        String contentEncoding = conn.getContentEncoding();
        // The tally starts from the number of header rows and adds each decoded byte count, so a
        // 10-row request with a 500-byte body reports 510.
        int size = request.headers.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream is = conn.getInputStream();
        try {
            // Only a gzip Content-Encoding, matched case-insensitively, is decompressed; any other
            // body is copied as received.
            if (null != contentEncoding && contentEncoding.equalsIgnoreCase("gzip")) {
                gin = new GZIPInputStream(is, 8192);
                byte[] buffer = new byte[1024];
                for (int len = 0; (len = gin.read(buffer)) != -1; ) {
                    size += len;
                    out.write(buffer, 0, len);
                }
            } else {
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                for (int len = 0; (len = bis.read(buffer)) != -1; ) {
                    size += len;
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            // Logged and rethrown so that run's handler turns it into a failure callback; the
            // streams are still closed in finally.
            NetLog.logException(e);
            throw e;
        } finally {
            // Closing the wrapper streams also closes the connection input stream they wrap.
            closeQuietly(gin, bis, out);
        }

        SumAccumulator.getInstance().addToSubtotal(size + "");
        // responseType 2 stores the body as a UTF-8 string in code and may log it, and 3 stores
        // the raw bytes in payload; any other value leaves both unset, but the callback below
        // still fires.
        if (2 == request.responseType) {
            response.code = new String(out.toByteArray(), "UTF-8");
            logResponse(url, conn, response);
        } else if (3 == request.responseType) {
            response.payload = out.toByteArray();
        }
        request.callback.onMessageArrived(response);
    }

    /**
     * Picks an error code from the exception type; the timeout and connect checks must stay above
     * the plain IOException branch because SocketTimeoutException and ConnectException are
     * IOException subclasses, and MalformedURLException is caught by the first branch for the same
     * reason. Anything unmatched gets -1.
     */
    private void handleException(Exception e, PushMessage response) {
        String msg = "其他异常";
        int errorcode = -1;
        if (e instanceof MalformedURLException || e instanceof java.net.ProtocolException) {
            errorcode = -1002;
            msg = "无法连结到主机";
        } else if (e instanceof java.net.SocketTimeoutException) {
            errorcode = -1001;
            msg = "请求超时";
        } else if (e instanceof java.net.ConnectException) {
            errorcode = -1007;
            msg = "连接超时";
        } else if (e instanceof NullPointerException) {
            errorcode = -6;
            msg = "空指针异常";
        } else if (e instanceof IOException) {
            errorcode = -1004;
            msg = "IO异常";
        }
        failRequest(errorcode, msg, response);
    }


    public void setRunning(boolean running) {
        this.running = running;
    }

    public RequestConfig getRequest() {
        return request;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Copies the request's header rows as they are, then forces Accept-Encoding, per-path
     * timeouts, GET and no caching; it must run after openConnection and before connect, since
     * HttpURLConnection rejects these settings once connected.
     */
    private void applyRequestSettings(HttpURLConnection conn) throws java.net.ProtocolException {
        if (request.headers != null) {
            for (int i = 0; i < request.headers.length; i++) {
                conn.setRequestProperty(request.headers[i][0], request.headers[i][1]);
            }
        }
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

        // Ping uses the shorter pingTimeout for both connect and read, and every other path uses
        // connectTimeout.
        if (request.path.equals("/v1/service/ping")) {
            NetLog.logDebug("PING_TIMEOUT:" + pingTimeout);
            conn.setConnectTimeout(pingTimeout);
            conn.setReadTimeout(pingTimeout);
        } else {
            NetLog.logDebug("TIMEOUT:" + connectTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(connectTimeout);
        }
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);

    }

    /**
     * Stores each response header under its lowercased name, keeping only its first value; entries
     * with an empty or null key, such as the status line that HttpURLConnection reports under
     * null, or with no values are skipped.
     */
    private void copyHeaders(HttpURLConnection conn, PushMessage response) {
        Map<String, List<String>> headers = conn.getHeaderFields();
        if (headers == null || headers.isEmpty()) return;

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key) || (entry.getValue() == null) || (entry.getValue().size() <= 0))
                continue;
            response.properties.put(key.toLowerCase(), entry.getValue().get(0));
            NetLog.logTag("header", "header:" + key.toLowerCase() + ":" + entry.getValue().toString());
        }
    }

    /**
     * Closes each non-null argument in order; an IOException is printed and ends the loop.
     */
    private void closeQuietly(Closeable... objects) {
        try {
            for (Closeable obj : objects) {
                if (obj != null) obj.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When no row is named hid, returns a new array with the same rows plus a final hid row
     * holding DeviceInfo.deviceKey, replaces the Token value with DeviceInfo.appName and rewrites
     * the permis value; when hid is already present, the array comes back unchanged. Because run
     * stores the result back into request.headers, a second run of the same config finds hid and
     * skips all rewriting.
     */
    private String[][] buildHeaders(RequestConfig request) {
        boolean isHidExist = false;
        String[][] arr;
        for (int i = 0; i < request.headers.length; i++) {
            if (request.headers[i][0].equals("hid")) {
                isHidExist = true;
            }
        }
        if (!isHidExist) {
            arr = new String[request.headers.length + 1][2];
            arr[arr.length - 1][0] = "hid";
            arr[arr.length - 1][1] = DeviceInfo.deviceKey;
            for (int i = 0; i < arr.length - 1; i++) {
                arr[i][0] = request.headers[i][0];
                if (request.headers[i][0].equals("Token")) {
                    arr[i][1] = DeviceInfo.appName;
                } else if (request.headers[i][0].equals("permis")) {
                    // The original permis value is kept in request.permission, which
                    // createResponse copies into remark.
                    request.permission = request.headers[i][1];
                    // Values ending in SHINDEX depend on account state: a non-guest with
                    // DeviceInfo.enabled gets OLSHL2 when the enabled set holds olshl2 and OLL1
                    // otherwise; failing that, a token of 2 gives SHL2 and anything else gives L1.
                    if (request.permission.endsWith("shindex".toUpperCase())) {
                        if (!MarketLevelManager.getInstance().isGuest() && DeviceInfo.enabled) {
                            if (MarketLevelManager.getInstance().getEnabledSet().contains("olshl2")) {
                                arr[i][1] = "ol".toUpperCase() + "sh".toUpperCase() + "l2".toUpperCase();
                            } else {
                                arr[i][1] = "ol".toUpperCase() + "l1".toUpperCase();
                            }
                        } else if ("2".equals(DeviceInfo.getToken())) {
                            arr[i][1] = "sh".toUpperCase() + "l2".toUpperCase();
                        } else {
                            arr[i][1] = "l1".toUpperCase();
                        }
                    } else if (request.permission.startsWith("ol".toUpperCase()) && (request.permission.endsWith("l1".toUpperCase()) || request.permission.endsWith("szopt".toUpperCase()) || request.permission.endsWith("shopt".toUpperCase()))) {
                        // A value starting with OL and ending in L1, SZOPT or SHOPT, e.g. OLSZOPT,
                        // becomes OLL1; after that, L1 or SZOPT endings become L1, SHSZV endings
                        // become SHSZV, and anything else passes through unchanged.
                        arr[i][1] = "ol".toUpperCase() + "l1".toUpperCase();
                    } else if (request.permission.endsWith("l1".toUpperCase()) || request.permission.endsWith("szopt".toUpperCase())) {
                        arr[i][1] = "l1".toUpperCase();
                    } else if (request.permission.endsWith("shszv".toUpperCase())) {
                        arr[i][1] = "shszv".toUpperCase();
                    } else {
                        arr[i][1] = request.permission;
                    }
                } else {
                    arr[i][1] = request.headers[i][1];
                }
            }
        } else {
            arr = request.headers;
        }
        return arr;
    }

    /**
     * Installs the helper's socket factory (the host is checked by the connection's default
     * verifier); leaves the connection untouched when no context is available.
     */
    private void configureSsl(HttpURLConnection conn) {
        if (conn instanceof HttpsURLConnection) {
            SSLContext sslContext = SslHelper.getSslContext();
            if (sslContext == null) return;
            final SSLSocketFactory sslFactory = sslContext.getSocketFactory();
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(sslFactory);
        }
    }

    private String getRequestUrl() {
        return request.baseUrl + request.path;
    }

    /**
     * Builds the message that this run's callback receives, copying request metadata into it; run
     * calls it after buildHeaders so that remark sees the permission extracted there.
     */
    private PushMessage createResponse() {
        PushMessage response = new PushMessage();
        response.source = describe();
        response.handler = request.trace;
        response.remark = request.permission;
        response.extra = request.path;
        response.groupId = request.extraA;
        response.subject = request.extraB;
        response.content = request.source;
        if (!TextUtils.isEmpty(request.baseUrl)) {
            response.target = request.baseUrl.replace("/" + request.pathPrefix, "").intern();
        }
        return response;
    }

    private void logResponse(String url, HttpURLConnection conn, PushMessage response) throws IOException {
        // Logs the decoded body only when debug logging is on or the path is echo; echo goes to
        // notifyIfAllowed and every other path goes to dispatchMessage.
        if (NetLog.debugEnabled || "/v1/service/echo".equals(request.path)) {
            String requestToken = null;
            if (url.contains("/")) {
                String[] tmps = url.split("/");
                if (tmps.length > 0) {
                    requestToken = tmps[tmps.length - 1];
                }
            }
            if (requestToken == null) requestToken = "";
            if ("/v1/service/echo".equals(request.path)) {
                NetLog.notifyIfAllowed("Echo", conn.getResponseCode() + " " + request.baseUrl + request.path + ":" + "回传资料 " + requestToken + " == " + response.code);
            } else {
                NetLog.dispatchMessage(conn.getResponseCode() + " " + request.baseUrl + request.path + ":" + "回传资料 " + requestToken + " == " + response.code);
            }
        }
    }

    /**
     * Formats the current time in GMT+08 to millisecond precision and parses it back in the same
     * zone, which yields the current epoch milliseconds; returns 0 if either step throws.
     */
    private long currentTimestamp() {
        long serverTime = 0;
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            serverTime = sdf.parse(sdf.format(new Date())).getTime();
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return serverTime;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // System.setProperty changes http.keepAlive for the whole process, not only for this
        // connection.
        System.setProperty("http.keepAlive", request.keepAlive ? "true" : "false");

        String url = getRequestUrl();
        NetLog.dispatchMessage("get==" + url);
        PushMessage response;

        // Header rebuilding is skipped for ping, echo and marketinfo, whose headers are sent as
        // configured.
        if (!request.path.equals("/v1/service/ping") && !request.path.equals("/v1/service/echo") && !request.path.equals("/service/marketinfo")) {
            request.headers = buildHeaders(request);
        }

        // Created after buildHeaders so that remark picks up the extracted permission.
        response = createResponse();

        // Paired with the release in the finally below, so once the try is entered every outcome
        // of connect, read or failure releases the same target key.
        IpConnectionLimiter.acquire(response.target);

        NetLog.logRequest(request.headers, url);
        request.requestStartTime = currentTimestamp();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            configureSsl(conn);
            applyRequestSettings(conn);
            conn.connect();

            int respCode = conn.getResponseCode();
            // Elapsed wall time since run began, in milliseconds; the exception path sets it
            // again.
            response.timestamp = System.currentTimeMillis() - startTime;
            request.connectTime = currentTimestamp();
            // A ping only needs the status, so its headers and body are not read.
            if ("/v1/service/ping".equals(request.path) && (respCode == 200)) {
                response.type = respCode;
                request.callback.onMessageArrived(response);
            } else if (respCode == 200) {
                // Request succeeded
                response.type = 200;
                copyHeaders(conn, response);
                readBody(response, url, conn);
            } else {
                handleResponseCode(respCode, response);
            }

        } catch (Exception e) {
            // Any exception, including one rethrown from readBody, ends as a failure callback
            // built by handleException.
            NetLog.logException(e);
            response.timestamp = System.currentTimeMillis() - startTime;
            NetLog.notifyIfAllowed(tag, "DratetoHttpGet:run: [eeeee]=" + e);
            handleException(e, response);
        } finally {
            if (conn != null) conn.disconnect();

            IpConnectionLimiter.release(response.target);
        }
    }

    public String describe() {
        return this.toString();
    }
}
