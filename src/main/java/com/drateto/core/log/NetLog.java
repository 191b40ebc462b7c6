/*
 * Static logging hub: a LogListener may receive request URLs, headers and messages, while
 * debugEnabled gates the building of curl-style debug strings. The tag-filtered methods pass a
 * message on only when its tag is in allowedTags; dispatchMessage passes every message. Console
 * output comes only from logException, which prints the stack trace.
 */
package com.drateto.core.log;

import com.drateto.core.network.ServerIpManager;

import java.util.List;

public class NetLog {

    private static LogListener listener;

    public static boolean debugEnabled;

    private static List allowedTags;

    public static void logException(Exception e) {
        e.printStackTrace();
    }

    public static void logTag(String tag, String log) {
        // No output is produced here; only the flag is read.
        boolean enabled = debugEnabled;
    }

    public static void logRequest(String[][] headers, String url) {
        if (listener != null) {
            listener.onRequest(url, headers);
        }
        // Each header is prepended, so the headers appear in reverse order: {{A,1},{B,2}} yields
        // -H "Accept-Encoding:gzip,deflate" -H "B:2" -H "A:1" "url". The encoding header is added
        // only when headers is non-null.
        if (debugEnabled) {
            String curlString = "\"" + url + "\"";
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    curlString = "-H \"" + headers[i][0] + ":" + headers[i][1] + "\" " + curlString;
                }
                curlString = "-H \"Accept-Encoding:gzip,deflate\" " + curlString;
            }
            logTag("DratetoNetwork", "发送开始发送链接:" + url + "\ncurl -X GET " + curlString + "\n" + "发送完毕");
        }
    }

    /**
     * An unset or empty allowedTags list allows no tag at all.
     */
    private static boolean isAllowed(String tag) {
        boolean when = false;
        if (allowedTags != null && allowedTags.size() > 0) {
            when = allowedTags.contains(tag);
        }
        return when;
    }

    public static void logCurl(String msg) {
        if (debugEnabled) {
            String version = ServerIpManager.getInstance().getServerAddress("auth", "v2");
            logTag("DratetoNetwork", "curl -X POST " + version + "/auth -d '" + msg + "'");
        }
    }

    public static void dispatchIfAllowed(String tag, String msg) {
        if (isAllowed(tag)) {
            if (listener != null) {
                listener.onLog(msg);
            }
        }
        boolean enabled = debugEnabled;
    }

    public static void logDebug(String msg) {
        boolean enabled = debugEnabled;
    }

    /**
     * Behaves the same way as dispatchIfAllowed.
     */
    public static void notifyIfAllowed(String tag, String msg) {
        if (isAllowed(tag)) {
            if (listener != null) {
                listener.onLog(msg);
            }
        }
        boolean enabled = debugEnabled;
    }

    public static void logWarning(String msg) {
        boolean enabled = debugEnabled;
    }

    public static void logVerbose(String tag, String msg) {
        boolean enabled = debugEnabled;
    }

    /**
     * Reaches the listener whatever the tag, unlike the two tag-filtered methods.
     */
    public static void dispatchMessage(String msg) {
        if (listener != null) {
            listener.onLog(msg);
        }
        if (debugEnabled) {
            logTag("DratetoNetwork", msg);
        }
    }

}
