package com.drateto.core.network;

import javax.net.ssl.SSLContext;

/**
 * The TLS settings of the SDK's HTTPS requests: an SSLContext when one is installed (null keeps
 * the platform's defaults).
 */
class SslHelper {
    static SSLContext sslContext;

    static SSLContext getSslContext() {
        return sslContext;
    }
}
