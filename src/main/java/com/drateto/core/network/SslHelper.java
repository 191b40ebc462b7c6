package com.drateto.core.network;

import android.net.Uri;

import javax.net.ssl.SSLContext;

/**
 * The TLS settings of the SDK's HTTPS requests: an SSLContext when one is installed (null keeps
 * the platform's defaults) and the host check against the request's base URL.
 */
class SslHelper {
    static SSLContext sslContext;

    static SSLContext getSslContext() {
        return sslContext;
    }

    /** The host of a base URL such as "https://host:port/v1". */
    static String extractHost(String baseUrl) {
        return baseUrl == null ? null : Uri.parse(baseUrl).getHost();
    }

    static boolean matchesHost(String hostname, String host) {
        return hostname != null && hostname.equalsIgnoreCase(host);
    }
}
