/*
 * Talks to the advisor server in two steps. requestAccessToken fetches an MD5 key and an RSA
 * public key, and commitDiagnose uses them to sign and encrypt a holdings submission. Both replies
 * reach the one shared instance, and handleResponse tells them apart by comparing against the last
 * request of each kind. The keys stay null until a token reply has been parsed, so a commit must
 * follow it. A reply with error "200" shows a toast and closes the current activity.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.ByteEncoder;
import com.android.dazhihui.trade.protocol.RsaCipher;
import com.android.dazhihui.trade.protocol.TradeUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来请求TOKEN和TOKEN KEY
 */

public class DiagnoseRequester implements ResponseListener {
    /**
     * Created on the first getInstance call and kept afterwards, so keys fetched once serve every
     * later commit.
     */
    private static DiagnoseRequester instance;
    private HttpRequest tokenRequest;
    private HttpRequest commitRequest;

    /**
     * Read from the string resource once, when the instance is built.
     */
    private String baseUrl = DzhApplication.getInstance().getString(R.string.ADVISOR_SERVER);

    /*
     * 以下字段仅DiagnoseRequester可写
     */
    private String md5Key;
    private String pubKey;
    private String appSign;

    /**
     * Hashes key + timestamp + key with MD5 and returns uppercase hex; if hashing throws, an empty
     * string is returned.
     */
    private String sign(String key, String timestamp) {
        String secureKey = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            String str = key + timestamp + key;
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            secureKey = TradeUtils.toHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secureKey.toUpperCase();
    }

    public static DiagnoseRequester getInstance() {
        if (instance == null) {
            instance = new DiagnoseRequester();
        }
        return instance;
    }

    private String timestamp() {
        // Whole seconds since the epoch: for example 1234567 ms gives "1234".
        long time = System.currentTimeMillis() / 1000;
        return time + "";
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Replies are matched by identity with the stored requests; a reply to a request since
        // replaced by a newer one matches neither branch and is ignored.
        RawResponse res = (RawResponse) response;
        if (request == tokenRequest) {
            try {
                // The body text goes through ByteEncoder.encode before JSON parsing; its data
                // object supplies md5Key and pubKey.
                byte[] encodeMap = ByteEncoder.encode(new String(res.getData(), "UTF-8"));
                String encodeRes = new String(encodeMap, "UTF-8");
                JSONObject json = new JSONObject(encodeRes);
                JSONObject obj = json.getJSONObject("data");
                this.md5Key = obj.getString("md5Key");
                this.pubKey = obj.getString("pubKey");
                this.appSign = TradeUtils.getAppSign();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (request == commitRequest) {
            try {
                JSONObject json = new JSONObject(new String(res.getData(), "UTF-8"));
                JSONObject header = json.getJSONObject("header");
                String errorCode = header.getString("error");
                // Any other error value is dropped without a message.
                if (errorCode.equals("200")) {
                    AppContext.getInstance().getCurrentActivity().showShortToast("已成功发送至投顾！");
                    AppContext.getInstance().getCurrentActivity().finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Timeouts and network errors are ignored, so a failed token request leaves the keys unset
     * until requestAccessToken is called again.
     */
    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    public void netException(NetRequest request, Exception e) {
    }

    public void requestAccessToken() {
        // Replacing tokenRequest means only the reply to the newest token request is parsed.
        this.tokenRequest = new HttpRequest();
        String url = baseUrl + "/Api/getAccessTokenKey";
        this.tokenRequest.setUrl(url);
        this.tokenRequest.setListener(this); // 设置异步请求回调监听
        JSONObject jo = new JSONObject();
        tokenRequest.addHeader("Content-Type", "application/json");
        try {
            jo.put("token", "YOUR_TOKEN");
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            tokenRequest.setEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().sendRequest(this.tokenRequest); // 添加到请求队列
    }

    public void commitDiagnose(ArrayList<HoldingOrder> holdingOrders, String advisorId) {
        // 签名与提交使用同一时间戳
        String timestamp = timestamp();
        String checkSign = sign(md5Key, timestamp);

        JSONObject json = new JSONObject();
        JSONObject headerObj = new JSONObject();
        try {
            json.put("appSign", this.appSign);
            json.put("advisorId", advisorId);

            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
            // Gson turns the holdings list into a JSON string that is stored as a string value, so
            // it travels as nested text, not as an array.
            json.put("positionJson", jsonParser.toJson(holdingOrders).toString());

            json.put("configName", "配置一");

            json.put("timestamp", timestamp);
            json.put("sign", checkSign);
            // The whole signed body is RSA-encrypted with pubKey and sent as hex in a single data
            // field; if building it throws a JSONException, headerObj has no data field and the
            // request is still sent.
            headerObj.put("data", encrypt(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.commitRequest = new HttpRequest();
        String url = this.baseUrl + "/Api/commitHelpDiagnose";
        this.commitRequest.setUrl(url);
        this.commitRequest.setListener(this); // 设置异步请求回调监听
        commitRequest.addHeader("Content-Type", "application/json");

        try {
            StringEntity entity = new StringEntity(headerObj.toString(), "UTF-8");
            commitRequest.setEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkManager.getInstance().sendRequest(this.commitRequest); // 添加到请求队列
    }

    private String encrypt(String plainText) {
        String encryptedHex = "";
        try {
            // Returns the hex form of the RSA output, or an empty string if encryption throws.
            byte[] encrypted = RsaCipher.encryptWithPublicKey(plainText.getBytes("UTF-8"), this.pubKey, true);//rsa
            encryptedHex = TradeUtils.toHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedHex;
    }


}
