/*
 * Sends one HTTP POST described by a RequestConfig and reports the outcome to the request's
 * callback. run() builds the URL, seeds a PushMessage from the request, and takes an
 * IpConnectionLimiter slot for its target; it then opens and configures the connection and writes
 * the body. On status 200 the headers and body are copied into the message and onMessageArrived is
 * called. Other statuses go through dispatchCode, and exceptions through handleException, which
 * both mostly end in notifyFail and onMessageSent. The finally block always releases the limiter
 * slot for the same target that was acquired.
 */
package com.drateto.core.network;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.util.IpConnectionLimiter;
import com.drateto.core.util.MarketCodeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpPostTask implements Runnable {
    private RequestConfig request;

    public HttpPostTask(RequestConfig config) {
        request = config;
    }

    // ======================== 构建请求URL ========================

    private String buildUrl() {
        String finalUrl;
        // Only the exact "/logs/" path gets DeviceInfo.deviceKey appended; every other path is
        // joined to baseUrl unchanged.
        if (request.path.equals("/logs/")) {
            finalUrl = request.baseUrl + request.path + DeviceInfo.deviceKey;
        }else {
            finalUrl = request.baseUrl + request.path;
        }
        return finalUrl;
    }

    // ======================== 构造连接 ========================

    private void configureConnection(HttpURLConnection conn) throws ProtocolException {
        // Each header row is a [name, value] pair. Rows are applied first, so the fixed
        // Accept-Encoding set next replaces a caller-supplied value of the same name.
        if (request.headers != null) {
            for (int i = 0; i < request.headers.length; i++) {
                conn.setRequestProperty(request.headers[i][0], request.headers[i][1]);
            }
        }
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Five-second connect and read limits; a read that exceeds them surfaces as
        // SocketTimeoutException and is reported as -1001.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);

        if (1 == request.retryCount) {
            conn.setRequestProperty("Content-type", "multipart/form-data");
        }
    }

    // ======================== 写请求Body ========================

    private void writeBody(HttpURLConnection connection) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
            // retryCount 0 sends params as a form-encoded string; any other value sends the raw
            // payload bytes unchanged.
            if (0 == request.retryCount) {
                StringBuilder builder = new StringBuilder();
                Enumeration<?> e = request.params.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String value = request.params.get(key);
                    builder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                }
                // Drops the trailing "&", so {a=1, b=2} becomes "a=1&b=2". Keys and values are
                // form-encoded (UTF-8).
                builder.setLength(builder.length() - 1);
                byte[] bytes = builder.toString().getBytes("UTF-8");
                bufferedOutputStream.write(bytes);
            } else {
                bufferedOutputStream.write(request.payload);
            }
            bufferedOutputStream.flush();
        } catch (Exception e) {
            // Write failures are only logged, so the request still proceeds and any failure shows
            // up at getResponseCode or later.
            NetLog.logException(e);
        } finally {
            closeQuietly(bufferedOutputStream);
        }
    }

    // ======================== 读取响应Header ========================

    private void readHeaders(HttpURLConnection connection, PushMessage response) {
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                final String key = entry.getKey();
                if (TextUtils.isEmpty(key) || entry.getValue() == null || entry.getValue().size() <= 0) {
                    continue;
                }
                // Names are lowercased and only the first value is kept. The entry with a null
                // name, which carries the status line, is skipped by the isEmpty check.
                response.properties.put(key.toLowerCase(), entry.getValue().get(0));
            }

            //按主机缓存响应头 n 的值
            if (DeviceInfo.legacyFlag) {
                String instance = response.properties.get("n");
                if (instance != null) {
                    String host = connection.getURL().getProtocol() + "://" + connection.getURL().getAuthority() + "/";
                    DeviceInfo.extras.putString(host, instance);
                }
            }
        }
    }

    // ======================== 读取Body响应 ========================

    private void readResponse(PushMessage d, final String finalUrl, HttpURLConnection connection) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        String encoding = connection.getContentEncoding();
        int read;
        byte[] buffer;
        int responseSize = request.headers.length;
        is = connection.getInputStream();
        GZIPInputStream gzipInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            // Only a gzip Content-Encoding (any case) is unwrapped; any other encoding is copied
            // as raw bytes.
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                gzipInputStream = new GZIPInputStream(is, 8 * 1024);
                buffer = new byte[1024];
                while ((read = gzipInputStream.read(buffer)) != -1) {
                    responseSize += read;
                    output.write(buffer, 0, read);
                }
            } else {
                bufferedInputStream = new BufferedInputStream(is);
                buffer = new byte[1024];
                while ((read = bufferedInputStream.read(buffer)) != -1) {
                    responseSize += read;
                    output.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
            // Rethrown after logging, so run() logs it again and handleException reports it
            // through onMessageSent instead of onMessageArrived.
            throw e;
        } finally {
            closeQuietly(gzipInputStream, bufferedInputStream, output);
        }
        SumAccumulator.getInstance().addToSubtotal(String.valueOf(responseSize));
        // 2 按UTF-8文本重组Data，3 保留原始字节
        switch (request.responseType) {
            case 2:
                d.code = new String(output.toByteArray(), "UTF-8");
                logResponse(finalUrl, connection, d);
                break;
            case 3:
                d.payload = output.toByteArray();
                break;
            default:
                break;
        }

        // Called only after all streams are closed. Type 2 bodies are in d.code, and type 3 bodies
        // are in d.payload.
        request.callback.onMessageArrived(d);
    }

    // ======================== 生成响应对象 ========================

    private PushMessage newResponse() {
        PushMessage response = new PushMessage();
        response.source = describe();
        response.handler = request.trace;
        response.extra = request.path;
        response.groupId = request.extraA;
        response.remark = request.permission;
        response.subject = request.extraB;
        response.content = request.source;

        if (!TextUtils.isEmpty(request.baseUrl)) {
            // Every occurrence of "/" + pathPrefix is removed; for example, a baseUrl ending in
            // "/v1" with pathPrefix "v1" loses that segment. The result keys both acquire and
            // release in run().
            response.target = request.baseUrl.replace("/" + request.pathPrefix, "").intern();
        }
        return response;
    }

    // ======================== ssl验证 ========================
    private void applySsl(HttpURLConnection conn) {
        if (conn instanceof HttpsURLConnection) {
            SSLContext sslContext = SslHelper.getSslContext();
            if (sslContext != null) {
                SSLSocketFactory factory = sslContext.getSocketFactory();
                HttpsURLConnection sconn = (HttpsURLConnection) conn;
                // The host is checked by the connection's default verifier.
                sconn.setSSLSocketFactory(factory);
            }
        }
    }

    // ======================== 统一错误处理 ========================

    private void handleException(Exception e, PushMessage d) {
        String msg = "其他异常";
        int code = -1;
        // SocketTimeoutException, ConnectException, MalformedURLException and ProtocolException
        // are all IOExceptions, so they must be tested before the generic IOException branch or
        // they would all map to -1004.
        if (e instanceof MalformedURLException || e instanceof ProtocolException) {
            code = -1002;
            msg = "无法连结到主机";
        } else if (e instanceof SocketTimeoutException) {
            code = -1001;
            msg = "请求超时";
        } else if (e instanceof ConnectException) {
            code = -1007;
            msg = "连接超时";
        } else if (e instanceof NullPointerException) {
            code = -6;
            msg = "空指针异常";
        } else if (e instanceof IOException) {
            code = -1004;
            msg = "IO异常";
        }
        notifyFail(code, msg, d);
    }

    // ======================== http错误码处理 ========================

    private void dispatchCode(int responseCode, PushMessage d) {
        switch (responseCode) {
            // A 404 is delivered as an arrived message with type 404 and no body, not as a
            // failure.
            case 404:
                d.type = responseCode;
                request.callback.onMessageArrived(d);
                break;

            case 307:
                notifyFail(responseCode, "超过最大连线数", d);
                break;

            case 401:
                notifyFail(responseCode, "session失效", d);
                break;

            case 500:
                notifyFail(responseCode, "业务异常", d);
                break;

            case 502:
                notifyFail(responseCode, "网关错误", d);
                break;

            case 400:
                // For a futures permission, a 400 is passed to onMessageArrived with d.type left
                // as set by newResponse; otherwise it fails like any unlisted status.
                if (MarketCodeUtils.isFutures(request.permission)){
                    request.callback.onMessageArrived(d);
                }else{
                    notifyFail(responseCode, "请求失败", d);
                }
                break;

            default:
                notifyFail(responseCode, "请求失败", d);
                break;
        }
    }

    // ======================== 统一失败回调 ========================

    private void notifyFail(int code, String msg, PushMessage d) {
        NetLog.notifyIfAllowed("DratetoHttpPost", "requestFail: [code, msg, httpData]=" + code + msg);
        d.type = code;
        d.topic = msg;
        // Failures use onMessageSent, and successes use onMessageArrived, so callers tell them
        // apart by which method fires and by d.type.
        request.callback.onMessageSent(d);
    }

    private void logResponse(String finalUrl, HttpURLConnection connection, PushMessage d) throws IOException {
        String api = null;

        // Takes the last path segment for the log. split drops trailing empty strings, so a URL
        // ending in "/" logs the segment before the slash.
        if (finalUrl.contains("/")) {
            String[] apis = finalUrl.split("/");
            if (apis != null && apis.length > 0) {
                api = apis[apis.length - 1];
            }
        }

        if (api == null)
            api = "";
        NetLog.notifyIfAllowed("Auth", connection.getResponseCode() + " " + request.baseUrl + request.path + ":回传资料 " + api + " == " + d.code);
    }

    // 以下方法和主流程无关，仅为封装功能 ---------------------------------------------
    private void closeQuietly(Closeable... objs) {
        try {
            for (Closeable obj : objs) {
                if (obj != null) {
                    obj.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ======================== 对象信息 ========================

    public String describe() {
        return toString();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // http.keepAlive is a process-wide JVM property, so this setting also applies to other
        // HttpURLConnections opened afterwards.
        System.setProperty("http.keepAlive", request.keepAlive ? "true" : "false");

        final String finalUrl = buildUrl();
        NetLog.dispatchMessage("post==" + finalUrl);

        final PushMessage d = newResponse();
        // Acquired before the try so that the finally block's release always pairs with it, even
        // when opening the connection throws.
        IpConnectionLimiter.acquire(d.target);
        NetLog.logRequest(request.headers, finalUrl);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(finalUrl).openConnection();

            applySsl(connection);

            // ① 构造连接
            configureConnection(connection);

            // ② 写请求Body
            writeBody(connection);

            // This call also sends the request. A POST whose body write failed typically throws
            // here and is mapped by handleException.
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {

                d.type = responseCode;

                // ③ 读取Header
                readHeaders(connection, d);

                // ④ 读取Body
                readResponse(d, finalUrl, connection);

            } else {
                // ⑤ 错误码处理
                dispatchCode(responseCode, d);
            }
        } catch (Exception e) {
            NetLog.logException(e);
            handleException(e, d);
        } finally {
            // With keepAlive on, the connection is left open so the socket can be reused;
            // disconnect is only called when keepAlive is off.
            if (!request.keepAlive && connection != null) {
                connection.disconnect();
            }
            IpConnectionLimiter.release(d.target);
        }
    }
}
