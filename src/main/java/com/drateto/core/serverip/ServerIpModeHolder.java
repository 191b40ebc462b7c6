/*
 * A single ServerIpMode for the whole process that forwards every call to a replaceable delegate,
 * which is a DefaultServerIpMode until setDelegate installs another. getInstance creates the
 * holder lazily with double-checked locking on the class, so all callers share one holder and
 * therefore one delegate. Any state, such as the round flags, lives in the delegate and not here.
 */
package com.drateto.core.serverip;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerIpModeHolder implements ServerIpMode {

    private ServerIpMode delegate;

    private static ServerIpModeHolder instance;

    public static ServerIpModeHolder getInstance() {
        if (instance == null) {
            synchronized (ServerIpModeHolder.class) {
                if (instance == null) {
                    instance = new ServerIpModeHolder();
                }
            }
        }

        return instance;
    }

    private ServerIpModeHolder() {
        delegate = new DefaultServerIpMode();
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }

    /**
     * After a swap, calls no longer see the old mode's state, such as its ping-round flags. A null
     * delegate makes each later forwarded call throw NullPointerException.
     */
    public void setDelegate(ServerIpMode delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable runnable) {
        delegate.execute(runnable);
    }

    @Override
    public void connectByType(String type) {
        delegate.connectByType(type);
    }

    @Override
    public void onServerIpSuccess(String category, String host) {
        delegate.onServerIpSuccess(category, host);
    }

    @Override
    public void onServerIpError(String category, String ip) {
        delegate.onServerIpError(category, ip);
    }

    @Override
    public void parseServerIps(JSONObject jsonObj) throws JSONException {
        delegate.parseServerIps(jsonObj);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void cancel(Runnable runnable) {
        delegate.cancel(runnable);
    }

    @Override
    public void changeServerIp(String type, String ip) {
        delegate.changeServerIp(type, ip);
    }

    @Override
    public String getLegacyVersion() {
        return delegate.getLegacyVersion();
    }

    @Override
    public void changeTcpServerIp(String type, String ip) {
        delegate.changeTcpServerIp(type, ip);
    }

    @Override
    public String getAppServerPath() {
        return delegate.getAppServerPath();
    }

    @Override
    public boolean requestIpsOnce() {
        return delegate.requestIpsOnce();
    }
}
