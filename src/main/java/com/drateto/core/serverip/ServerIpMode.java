package com.drateto.core.serverip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the SDK picks its servers: the versions and path of the server-list request, the list from
 * the auth reply, the ping rounds after a success or an error, and the switch away from a failed
 * address ({@link DefaultServerIpMode}; {@link ServerIpModeHolder} hands each call on).
 */
public interface ServerIpMode {
    String getVersion();

    void execute(Runnable runnable);

    void connectByType(String type);

    void onServerIpSuccess(String category, String host);

    void onServerIpError(String category, String ip);

    void parseServerIps(JSONObject jsonObj) throws JSONException;

    void reset();

    void cancel(Runnable runnable);

    void changeServerIp(String type, String ip);

    String getLegacyVersion();

    void changeTcpServerIp(String type, String ip);

    String getAppServerPath();

    boolean requestIpsOnce();
}
