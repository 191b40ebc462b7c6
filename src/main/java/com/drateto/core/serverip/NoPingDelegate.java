package com.drateto.core.serverip;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.HttpMessage;
import com.drateto.core.auth.AuthController;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.request.RegisterRequest;
import com.drateto.core.response.BooleanResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Server choice for {@link com.drateto.core.config.PingMode#NO_PING}: the addresses are used in
 * the order the server gives them, with no ping round. Registration goes on at once: the stored
 * list completes it (event 5), a fresh auth list goes on to the market info (event 0).
 */
public class NoPingDelegate extends DefaultServerIpMode {

    @Override
    public void connectByType(String type) {
        if (ServerIpManager.getInstance().restoreServerIpsWithResult(type, true).isEmpty()) {
            // No stored sites: the default mode reports -1006.
            super.connectByType(type);
            return;
        }
        BooleanResponse response = new BooleanResponse();
        response.success = true;
        EventBus.getDefault().postWithType(new HttpMessage(5, true, response), RegisterRequest.class);
    }

    @Override
    public void parseServerIps(JSONObject jsonObj) throws JSONException {
        JSONObject jo = DeviceInfo.legacyFlag ? new JSONObject(ServerIpManager.extraServerIps) : jsonObj.getJSONObject("quote");
        boolean any = false;
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            JSONArray ja = jo.getJSONArray(key);
            String[] ips = new String[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                ips[i] = ja.getJSONObject(i).optString("ip", "");
            }
            if (key.equals("auth")) {
                ServerIpManager.getInstance().applyAuthServerIps(ips);
                continue;
            }
            ServerIpManager.getInstance().addServerIps(key, ips);
            any = true;
        }
        SettingsStore.getInstance().setAllServerIp(ServerIpManager.getInstance().getAllServerIps());
        if (any) {
            EventBus.getDefault().postWithType(new HttpMessage(0, true), AuthController.class);
        } else {
            EventBus.getDefault().postWithType(new HttpMessage(5, false, "auth返回站点为空"), RegisterRequest.class);
        }
    }
}
