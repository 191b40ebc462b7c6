/*
 * Keeps one RSA key pair for the whole process, generated on first use. It stores the server's
 * public key and its version as string values in DzhDatabase. getPublicKey supplies the client key
 * to send. setServerKey must have stored a key before encrypt can return anything but null.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.protocol.RsaCipher;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * RSA 密钥对：客户端的公钥随 2972/125 发给服务器，服务器回的公钥（及版本）保存下来，
 * 登录时的密码、验证码用服务器公钥加密。
 */
public class RsaHelper {
    private static final String KEY_SERVER_KEY = "RSA_SERVER_KEY";
    /**
     * Static and shared by every instance. Both constructors do nothing, so every instance uses
     * the same pair.
     */
    private static KeyPair keyPair;

    public RsaHelper() {
    }

    public RsaHelper(Context context) {
        this();
    }

    /**
     * Synchronized so that calls racing on first use create only one pair. If generation fails,
     * the field stays null and the next call tries again.
     */
    private static synchronized KeyPair getKeyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
        return keyPair;
    }

    /** 客户端公钥（X.509 编码） */
    public byte[] getPublicKey() {
        KeyPair pair = getKeyPair();
        // Returns an empty array when the key pair could not be generated.
        return pair == null ? new byte[0] : pair.getPublic().getEncoded();
    }

    /** 保存服务器回的公钥（Base64 的 X.509 编码）和它的版本 */
    public void setServerKey(String key, String version) {
        DzhDatabase.getInstance().saveStringValue(KEY_SERVER_KEY, key);
        // The version is stored under RSA_SERVER_KEY_VERSION. Nothing in this class reads it back.
        DzhDatabase.getInstance().saveStringValue(KEY_SERVER_KEY + "_VERSION", version);
    }

    public boolean hasServerKey() {
        return !TextUtils.isEmpty(DzhDatabase.getInstance().getStringValue(KEY_SERVER_KEY));
    }

    /** 用服务器公钥加密；还没有服务器公钥或加密失败时返回 null */
    public byte[] encrypt(byte[] data) {
        String key = DzhDatabase.getInstance().getStringValue(KEY_SERVER_KEY);
        // Returns null until setServerKey has saved a non-empty key.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return RsaCipher.encryptWithPublicKey(data, key, true);
        } catch (Exception e) {
            Functions.logException(e);
            return null;
        }
    }
}
