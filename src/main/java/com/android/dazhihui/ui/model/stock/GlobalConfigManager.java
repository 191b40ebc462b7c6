/*
 * Keeps the index configuration in memory and refreshes it from INDEX_CONFIG_URL when the config
 * store has no usable copy or its copy is from an earlier day. getGlobalMenu returns the in-memory
 * object or starts loadGlobalMenuConfig. That method may send a request, and handleResponse parses
 * the reply, stamps the fetch time and saves it under "GlobalMenuConfigVo".
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;

public class GlobalConfigManager implements ResponseListener{
    public static GlobalConfigManager s_Instance;
    /**
     * Creates the instance on first use; later calls get the same object.
     */
    public static GlobalConfigManager getInstace(){
        if(s_Instance == null)
            s_Instance = new GlobalConfigManager();

        return s_Instance;
    }

    /**
     * Replies are matched by identity against this field, so only the most recently sent request
     * is processed.
     */
    private ParamRequest globalMenuConfigRequest;

    private GlobalMenuVo mGlobalMenuVo;

    public GlobalMenuVo getGlobalMenu(){
        // Only data is checked, not its indexdb list, so a reply with a data block but no indexdb
        // is still returned.
        if(mGlobalMenuVo != null && mGlobalMenuVo.data != null)
            return mGlobalMenuVo;

        loadGlobalMenuConfig();

        // The call that triggers loading always gets null, even when the store filled the field;
        // callers see the object on a later call.
        return null;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response)
    {
        if (request == globalMenuConfigRequest)
        {
            try
            {
                String result = new String(((RawResponse) response).getData());
                // Empty replies keep the current value and skip saving.
                if (TextUtils.isEmpty(result))
                    return;

                mGlobalMenuVo = new Gson().fromJson(result, GlobalMenuVo.class);

                if(mGlobalMenuVo != null && mGlobalMenuVo.header != null){
                    // The stored time becomes the local fetch moment, which isSameDay later
                    // compares against today.
                    mGlobalMenuVo.header.time = System.currentTimeMillis();
                    DzhApplication.getInstance().getConfigManager().saveObject("GlobalMenuConfigVo", mGlobalMenuVo);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A timeout changes nothing, so the field keeps whatever the store load left, possibly null,
     * and a later getGlobalMenu call loads again.
     */
    @Override
    public void handleTimeout(NetRequest request)
    {

    }

    @Override
    public void netException(NetRequest request, Exception e)
    {

    }

    /**
     * 从本地加载全球指数配置数据。
     */
    public void loadGlobalMenuConfig(){
        // A stored entry missing header or data is treated as absent and triggers a request.
        mGlobalMenuVo = DzhApplication.getInstance().getConfigManager().readObject("GlobalMenuConfigVo", new TypeToken<GlobalMenuVo>() {});
        if(mGlobalMenuVo == null || mGlobalMenuVo.header == null || mGlobalMenuVo.data == null){
            mGlobalMenuVo = null;
        }

        if(mGlobalMenuVo == null || !mGlobalMenuVo.isSameDay()){
            sendGlobalMenuConfigRequest();
        }
    }


    /**
     * 发送指数配置文件请求。
     */
    public void sendGlobalMenuConfigRequest(){
        globalMenuConfigRequest = new ParamRequest();

        globalMenuConfigRequest.setUrl(UrlConstants.INDEX_CONFIG_URL);

        globalMenuConfigRequest.setListener(this);

        NetworkManager.getInstance().sendRequest(globalMenuConfigRequest);
    }
}
