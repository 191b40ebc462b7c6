/*
 * Keeps one shared set of listeners that want to hear about a new login token. The token itself is
 * not stored here: getToken reads it from UserManager on every call. Each listener is added at
 * most once. notifyTokenChanged copies the list under the instance lock and calls each listener
 * outside it, so a listener may add or remove listeners while being notified.
 */
package com.android.dazhihui;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录令牌（2972 登录回包里的 token，存在 UserManager）变化时通知关心它的一方，
 * 比如指标 WebSocket 要用新令牌重连。
 */
public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();
    private final List<TokenListener> listeners = new ArrayList<>();

    public interface TokenListener {
        void onTokenChanged(String newToken);
    }

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return UserManager.getInstance().getToken();
    }

    public synchronized void addTokenListener(TokenListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeTokenListener(TokenListener listener) {
        listeners.remove(listener);
    }

    void notifyTokenChanged(String token) {
        List<TokenListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (TokenListener listener : copy) {
            listener.onTokenChanged(token);
        }
    }
}
