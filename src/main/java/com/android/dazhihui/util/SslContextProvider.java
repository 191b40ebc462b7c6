/*
 * Builds a TLS context that presents the client certificate and key stored in the PKCS#12 asset
 * client.p12, leaving trust decisions to the platform default. Any failure, such as a missing
 * asset or a wrong password, is printed and null is returned.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SslContextProvider {
    public static SSLContext createSslContext() {
        SSLContext context = null;
        try {
            KeyStore clientKS = KeyStore.getInstance("PKCS12");
            InputStream is = DzhApplication.getInstance().getApplicationContext().getResources().getAssets().open("client.p12");
            // The same password opens both the keystore and its private key.
            clientKS.load(is, "KEYSTORE_PASSWORD".toCharArray());
            is.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(clientKS, "KEYSTORE_PASSWORD".toCharArray());
            context = SSLContext.getInstance("TLS");
            // A null trust manager array selects the default trust managers.
            context.init(kmf.getKeyManagers(), null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }
}
