/*
 * Keeps the hgtIndex menu configuration in memory, backed by the app's config store, and refetches
 * it when the store has no usable copy or its copy was stamped on an earlier calendar day.
 * getGlobalMenu serves the in-memory list or starts loadGGTMenuConfig. That method may call
 * sendGGTMenuConfigRequest, whose reply handleResponse parses, stamps and saves under the key
 * "GGTMenuVo".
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

import java.util.List;

public class GGTConfigManager implements ResponseListener{
    public static GGTConfigManager s_Instance;
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static GGTConfigManager getInstace(){
        if(s_Instance == null)
            s_Instance = new GGTConfigManager();

        return s_Instance;
    }

    /**
     * Only replies to this exact request object are handled, so sending a new request makes
     * replies to the older one be ignored.
     */
    private ParamRequest mGGTMenuConfigRequest;

    private GGTMenuVo mGGTMenuVo;

    public List<GGTMenuVo.MenuItem> getGlobalMenu(){
        if(mGGTMenuVo != null && mGGTMenuVo.data != null && mGGTMenuVo.data.hgtIndex != null)
            return mGGTMenuVo.data.hgtIndex;

        // Returns null even if the load has just filled mGGTMenuVo from the store; the list is
        // only returned on a later call.
        loadGGTMenuConfig();

        return null;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response)
    {
        if (request == mGGTMenuConfigRequest)
        {
            try
            {
                String result = new String(((RawResponse) response).getData());
                // An empty body leaves the previous in-memory value untouched.
                if (TextUtils.isEmpty(result))
                    return;

                mGGTMenuVo = new Gson().fromJson(result, GGTMenuVo.class);

                // A reply parsed without a header stays in memory but is not saved, so the next
                // store read replaces it.
                if(mGGTMenuVo != null && mGGTMenuVo.header != null){
                    // Using the local clock here makes isSameDay measure the fetch date, not any
                    // time sent by the server.
                    mGGTMenuVo.header.time = System.currentTimeMillis();
                    DzhApplication.getInstance().getConfigManager().saveObject("GGTMenuVo", mGGTMenuVo);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request)
    {

    }

    @Override
    public void netException(NetRequest request, Exception e)
    {

    }

    /**
     * 从本地缓存加载菜单配置，缓存无效或不是当天的数据时重新请求。
     */
    public void loadGGTMenuConfig(){
        mGGTMenuVo = DzhApplication.getInstance().getConfigManager().readObject("GGTMenuVo", new TypeToken<GGTMenuVo>() {});
        // Entries lacking header or data are dropped, which also keeps isSameDay from reading a
        // null header.
        if(mGGTMenuVo == null || mGGTMenuVo.header == null || mGGTMenuVo.data == null){
            mGGTMenuVo = null;
        }

        if(mGGTMenuVo == null || !mGGTMenuVo.isSameDay()){
            sendGGTMenuConfigRequest();
        }
    }

    /**
     * 发送菜单配置请求。
     */
    public void sendGGTMenuConfigRequest(){
        mGGTMenuConfigRequest = new ParamRequest();

        mGGTMenuConfigRequest.setUrl(UrlConstants.HK_STOCKS_URL);

        mGGTMenuConfigRequest.setListener(this);

        NetworkManager.getInstance().sendRequest(mGGTMenuConfigRequest);
    }
}
