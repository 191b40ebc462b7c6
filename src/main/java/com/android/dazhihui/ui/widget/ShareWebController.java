/*
 * Bridges page scripts in a web view to the app: the @JavascriptInterface methods do native work
 * and answer by loading javascript:...Result('...') URLs on the UI thread, since bridge calls
 * arrive off it. The account-info flow decrypts the page's request with a bundled RSA public key,
 * builds an account JSON, AES-encrypts it with a key built partly from the request, RSA-encrypts
 * the envelope and returns it. When the user is not logged in, the request is parked in
 * pendingInfo and replayed from onResult after login. Share calls store three fields that the
 * popup's click handler later forwards.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.trade.EarmarkedEitor;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AesCipher;
import com.android.dazhihui.util.RsaUtil;
import com.android.dazhihui.util.StatusBarUtil;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView与页面脚本的交互类
 */
public class ShareWebController implements View.OnClickListener, TradeManager.TradeCallback {
    /**
     * Host activity, used for assets, UI-thread posting, starting screens and as the context for
     * redirects.
     */
    Activity activity;// 调用者
    MyWebView webView;

    /**
     * Filled by evokeDZHShare and read by onClick; they stay empty until a share call arrives, and
     * a malformed share call leaves the previous values in place.
     */
    String shareUrl = "";//分享url
    String shareTitle = "";//分享title
    String shareIntroduction = "";//分享简介

    public ShareWebController(Activity activity, MyWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
    /**
     * 生成AES-128随机密钥的16进制字符串
     */
    private String generateRandomKey(){
        // Produces a fresh random 128-bit AES key rendered as 32 lowercase hex characters; only
        // the first 8 are used as the random part of the envelope key.
        KeyGenerator keygen = null;
        try {
            keygen = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        keygen.init(128);
        return bytesToHex(keygen.generateKey().getEncoded());
    }
    /**
     * Drops trailing characters one at a time until the text fits 16 bytes in the default charset
     * (UTF-8 on Android); six 3-byte Chinese characters (18 bytes) lose one and leave 15 bytes, so
     * the result can be shorter than 16.
     */
    public static String truncateToBytes16(String text) {
        while (text.getBytes().length > 16) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Non-empty while a page request waits for login to finish; onResult replays it.
     */
    String pendingInfo = "";//暂存的info，等待登录成功之后再回调

    /**
     * 0为账号登录，否则为交易数据请求
     */
    int loginMode = 0;

    /**
     * 解密页面传来的info，构建加密的账号信息并回传给页面
     * @param info
     */
    private void requestLoginInfo(String info){
        //1、获取keyEncryptString，ServerTime
        String decrypted_ = "";
        // Cleared on entry so each parked request is answered once, even if another login result
        // arrives later.
        pendingInfo = "";
        String keyEncryptString = "";
        String ServerTime = "";

        /**
         * 服务器公钥
         */
        String public_pem = "";
        // Joins the PEM asset's lines without separators, then decrypts the trimmed request with
        // it; any failure is only logged and the later steps run on with whatever values were set.
        try {
            InputStream inputStream = activity.getAssets().open("public_2048KeyMark.pem");
            StringBuilder builder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            public_pem = builder.toString();
            //info用公钥解密
            decrypted_ = RsaUtil.decryptRsa(info.trim().getBytes(), public_pem);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String keyRandomString = "";
        // AES的密钥和向量：keyEncryptString加上8位随机字符串
        String markKey = "";
        // The decrypted request must be JSON with keyEncryptString and serverTime. markKey is
        // keyEncryptString plus 8 random hex characters: an 8-character keyEncryptString gives
        // exactly 16 characters, while a 10-character one gives 18, of which padTo16 keeps the
        // first 16.
        try {
            JSONObject infoJson = new JSONObject(decrypted_);
            keyEncryptString = infoJson.getString("keyEncryptString");
            ServerTime = infoJson.getString("serverTime");

            //2、生成8位随机字符串
            keyRandomString = generateRandomKey();
            keyRandomString = keyRandomString.substring(0,8);
            markKey = keyEncryptString + keyRandomString;

        } catch (JSONException e) {
            e.printStackTrace();
        }



        //3、获取APP信息，构建json
        String MPN = "";
        // MPN is the first entry of UserSession.userInfo, or empty when that array is null or
        // empty; it also fills opStation and purchaserMobile in the second payload.
        String[] _mpnList = UserSession.userInfo;
        if (_mpnList != null && _mpnList.length > 0){
            MPN = _mpnList[0];
        }
        JSONObject appInfoJson = new JSONObject();
        try {
            // Mode 0 sends the stored account and password; any other value sends the
            // trading-request fields and later selects the other page callback. Null static values
            // become empty strings.
            if(loginMode==0) {//账号登录
                appInfoJson.put("MPN", MPN);
                appInfoJson.put("ACCOUNT", TradeConstants.account==null?"":TradeConstants.account);
                appInfoJson.put("PASSWORD", TradeConstants.password==null?"":TradeConstants.password);
            }else{//后续交易登录
                appInfoJson.put("accessToken", "");
                appInfoJson.put("fundAccount", TradeConstants.account==null?"":TradeConstants.account);
                // Reads row 0, column 1 of UserSession.tradeAccounts when that array is non-null.
                appInfoJson.put("branchNo", UserSession.tradeAccounts==null?"":UserSession.tradeAccounts[0][1]);//营业部代码
                appInfoJson.put("opStation", MPN);
                appInfoJson.put("clientId", EarmarkedEitor.extraInfo);
                appInfoJson.put("purchaser", TradeConstants.purchaser==null?"":TradeConstants.purchaser);
                appInfoJson.put("purchaserId", "");
                appInfoJson.put("purchaserMobile", MPN);
                appInfoJson.put("opEntrustWay", "8");
                appInfoJson.put("pushid", "");
                appInfoJson.put("riskNo", AppropriatenessMenu.riskType==null?"":AppropriatenessMenu.riskType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String markInfo = null;
        try {
            // markKey serves as both key and IV; aesEncrypt fits each to 16 bytes.
            markInfo = aesEncrypt(appInfoJson.toString(), markKey, markKey);
            aesDecrypt(markInfo, markKey, markKey).trim();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //设置加密Json字符串markJson
        JSONObject markJson = new JSONObject();
        try {
            markJson.put("markInfo", markInfo);
            markJson.put("ServerTime", ServerTime);
            markJson.put("keyRandomString", keyRandomString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Removes every backslash from the serialized JSON, so an escaped slash such as \/ in the
        // Base64 ciphertext reaches the page as a plain /.
        String sendmarkString = markJson.toString().replace("\\","");
        //markJson用公钥加密后回传给页面
        String encry_="";
        try {
            encry_ = com.android.dazhihui.util.RsaUtil.encryptRsa(sendmarkString, public_pem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String result = encry_;
        // WebView calls must run on the UI thread; loginMode, read again here, picks which page
        // function receives the result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loginMode==0) {
                    webView.loadUrl(String.format("javascript:getDZHAppLoginAccountInfoResult('%s')", result));
                }else{
                    webView.loadUrl(String.format("javascript:getDZHAppDataInfoResult('%s')",result));
                }
            }
        });

    }

    /**
     * 获取用户账号信息，未登录时先登录，登录成功后再回传给页面
     *
     * @param info
     */
    @JavascriptInterface
    public void getDZHAppLoginAccountInfo(String info) {
        // Set before anything else so that a replay through onResult also builds the account
        // payload.
        this.loginMode = 0;
        // Not logged in: park the request, give the login screen its arguments and register this
        // controller as the callback before starting login, so onResult can replay it. Logged in:
        // answer at once on the calling thread.
        if(!TradeUtils.isLoggedIn()){
            pendingInfo = info;
            Bundle bundle = new Bundle();
            bundle.putString("gotoFlag", "login_deal_close");
            TradeManager.getInstance().setArguments(bundle);
            TradeManager.getInstance().setCallback(this);
            TradeUtils.startLogin(activity, 0);
        }else{// 用户是在线登录状态的
            requestLoginInfo(info);
        }
    }

    View popupLayout;
    // 分享弹出窗口
    PopupWindow sharePopup = null;
    /**
     * 显示或关闭分享弹窗
     */
    public void toggleSharePopup() {
        // Built once and reused; later calls only show or hide it.
        if (sharePopup == null) {
            sharePopup = new PopupWindow(activity);
            sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Focusable and outside-touchable with a background set lets a tap outside or the back
            // key dismiss the popup.
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            LinearLayout inflate = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popupwindow_share_new, null, false);
            popupLayout = inflate;
            TextView shareWeixing = (TextView) inflate.findViewById(R.id.shareWeixing);

            // 添加朋友圈
            final TextView sharePengyou = (TextView) inflate.findViewById(R.id.sharePengyou);
            TextView shareWeiBo = (TextView) inflate.findViewById(R.id.shareWeiBo);
            TextView share_sms = (TextView) inflate.findViewById(R.id.share_friend);
            TextView cancelView = (TextView) inflate.findViewById(R.id.cancelView);

            shareWeiBo.setVisibility(View.GONE);
            share_sms.setVisibility(View.GONE);
            shareWeixing.setOnClickListener(this);
            // 添加朋友圈
            sharePengyou.setOnClickListener(this);
            shareWeiBo.setOnClickListener(this);
            cancelView.setOnClickListener(this);
            sharePopup.setContentView(inflate);
            sharePopup.setWidth(-1);
            sharePopup.setHeight(-2);
            sharePopup.setBackgroundDrawable(new ColorDrawable(Color.RED));
        }
        // A call while the popup is showing dismisses it; otherwise it is shown at the bottom
        // centre of the web view's window.
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            sharePopup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 分享参数，参数为3对数据
     *
     * @param info 包含shareUrl、shareTitle、shareIntroduction的json
     */
    @JavascriptInterface
    public void evokeDZHShare(String info) {
        try {
            // optString yields an empty string for a missing key; if parsing throws, the earlier
            // share values stay and the popup is still toggled, so a call while it is open closes
            // it.
            JSONObject infoJson = new JSONObject(info);
            shareUrl = infoJson.optString("shareUrl");
            shareTitle = infoJson.optString("shareTitle");
            shareIntroduction = infoJson.optString("shareIntroduction");
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleSharePopup();
            }
        });

        AesCipher.setListener(new AesCipher.CipherCallback() {
        });
    }



    /**
     * 通知页面后关闭当前的web页面
     */
    @JavascriptInterface
    public void closeDZHWebView() {
        // The result call reaches the page before finish(), within the same UI-thread task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:closeDZHWebViewResult('%s')", "1"));
                activity.finish();
            }
        });

    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void evokeDZHAlipayPayment(String info) {
        // Hands the raw info string to RedirectUtil in a bundle under key info, with a numeric
        // service code; the work itself happens there. The next method does the same with another
        // code.
        Bundle bundle = new Bundle();
        bundle.putString("info",info);
        RedirectUtil.resolveIntent(new RedirectServiceData(5035, null, activity, webView, bundle));
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void evokeDZHWeixinPayment(String info) {
        Bundle bundle = new Bundle();
        bundle.putString("info",info);
        RedirectUtil.resolveIntent(new RedirectServiceData(5036, null, activity, webView, bundle));
    }

    /**
     * 在新的浏览器页面打开指定url
     */
    @JavascriptInterface
    public void evokeDZHCommonWebView(String nexturl, boolean ISSHOWTITLE) {
        // Opens a new BrowserActivity for the URL with the title flag and visible refresh turned
        // off, then reports 1 to the page without waiting for that screen.
        Bundle bundle = new Bundle();
        bundle.putString("nexturl", nexturl);
        bundle.putBoolean("ISSHOWTITLE", ISSHOWTITLE);
        bundle.putBoolean("isNeedVisibleRefresh", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, BrowserActivity.class);
        activity.startActivity(intent);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:evokeDZHCommonWebViewResult('%s')", "1"));
            }
        });
    }

    /**
     * 刷新h5页面
     */
    @JavascriptInterface
    public void refreshPage() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both share targets send the same title, introduction and URL through a redirect and then
        // dismiss the popup; they differ only in the friend flag.
        if (v.getId() == R.id.shareWeixing) {// 分享到微信
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", shareTitle);// 标题
            bundle.putString("content", shareIntroduction);//分享简介
            bundle.putString("url", shareUrl);
            bundle.putBoolean("friend", false);// 是否分享到朋友圈
            bundle.putBoolean("current", true);
            intent.putExtras(bundle);
            RedirectUtil.resolveIntent(new RedirectServiceData(activity, intent, 5037));
            sharePopup.dismiss();
        } else if (v.getId() == R.id.sharePengyou) {// 分享到朋友圈
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", shareTitle);// 标题
            bundle.putString("content", shareIntroduction);//分享简介
            bundle.putString("url", shareUrl);
            bundle.putBoolean("friend", true);// 是否分享到朋友圈
            bundle.putBoolean("current", true);
            intent.putExtras(bundle);
            RedirectUtil.resolveIntent(new RedirectServiceData(activity, intent, 5037));
            sharePopup.dismiss();
        } else if (v.getId() == R.id.cancelView) {// 取消分享
            // The popup is showing whenever cancel can be tapped, so toggling dismisses it.
            toggleSharePopup();
            return;
        }
    }

    /**
     * 打开股票分时界面
     */
    @JavascriptInterface
    public void jumpDZHMinuteView(String info){

        // An empty or null code skips navigation, but the page is told 1 either way.
        if(!TextUtils.isEmpty(info)){
            StockVo vo = new StockVo("", info, 1, false);
            Bundle bundle = new Bundle();
            bundle.putString("code", info);
            StockNavigator.openStock(activity, vo, bundle);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:getDZHDownLoadURLResult('%s')", "1"));
            }
        });

    }

    @JavascriptInterface
    public void setDZHAppStatusBarColor(String color) {
        // "0" turns light status-bar mode off; any other value, null included, turns it on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.setStatusBarLightMode(activity,!"0".equals(color));
            }
        });
    }

    @JavascriptInterface
    public void setDZHAppStatusBarBackgroundColor(String color) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB; an invalid or null
                // string throws, is logged, and leaves the status bar unchanged.
                int parsedColor;
                try {
                    parsedColor = Color.parseColor(color);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                StatusBarUtil.setStatusBarColor(activity, parsedColor,0);
            }
        });
    }

    /**
     * AES-CBC with PKCS5 padding, returned as Base64. padTo16 fits key and IV to 16 bytes; the
     * 16-character checks then return null for any key or IV holding multi-byte characters, since
     * those reach 16 bytes in fewer than 16 characters.
     */
    public static String aesEncrypt(String sSrc, String sKey, String iv) throws Exception {
        if (sKey == null) {
            return null;
        }
        if (iv == null) {
            return null;
        }
        sKey = padTo16(sKey);
        iv = padTo16(iv);

        if (sKey.length() != 16) {
            return null;
        }
        if (iv.length() != 16) {
            return null;
        }

        byte[] raw = sSrc.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes("utf-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
        IvParameterSpec newiv = new IvParameterSpec(iv.getBytes("utf-8"));
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, newiv);
        byte[] encrypted = cipher.doFinal(raw);
        String encrypted2 = org.apache.commons.codec.binary.Base64.encodeBase64String(encrypted);// 密文编码为字符串
        return encrypted2;
    }

    /**
     * Truncates to at most 16 bytes, then appends spaces up to 16 bytes: "abc" becomes abc
     * followed by 13 spaces. Byte counts use the default charset.
     */
    public static String padTo16(String sSrc) throws UnsupportedEncodingException {
        int numberOfBytes = sSrc.getBytes().length;//判断key占用的字节数
        if (sSrc != null && numberOfBytes > 16) {//如果key字节数大于16需要截取
            sSrc = truncateToBytes16(sSrc);
        }
        String newString = "";
        int numberOfBCBytes_ = sSrc.getBytes().length;//获得应该补上的数量
        int number2 = 16 - numberOfBCBytes_;
        for (int num = 0; num < number2; num++) {
            newString += " ";
        }
        return sSrc + newString;
    }

    /**
     * Integer.toHexString sign-extends a byte, so 0x9c gives ffffff9c and only its last two
     * characters are kept, while 0x0a gives a and gets a leading zero; every byte becomes exactly
     * two hex characters.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        for (int i = 0; i < bytes.length; i++) {
            String binar = Integer.toHexString(bytes[i]);
            if (binar.length() > 3) {
                md5str.append(binar.substring(6));
            } else if (binar.length() < 2) {
                md5str.append("0" + binar);
            } else {
                md5str.append(binar);
            }
        }
        return md5str.toString();
    }


    /**
     * Mirrors aesEncrypt with the same key and IV fitting: Base64 decode, then AES-CBC decrypt;
     * any failure returns null instead of throwing, and the plaintext is decoded with the default
     * charset.
     */
    public static String aesDecrypt(String sSrc, String sKey, String iv) throws Exception {
        if (sKey == null) {
            return null;
        }
        if (iv == null) {
            return null;
        }
        try {

            sKey = padTo16(sKey);
            iv = padTo16(iv);

            if (sKey.length() != 16) {
                return null;
            }
            if (iv.length() != 16) {
                return null;
            }
            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            IvParameterSpec newiv = new IvParameterSpec(iv.getBytes("utf-8"));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, newiv);
            byte[] base64Decode = org.apache.commons.codec.binary.Base64.decodeBase64(sSrc);// 解码密文

            byte[] original = cipher.doFinal(base64Decode);
            String originalString = new String(original);
            return originalString;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called by TradeManager after login; replays the parked request if one is waiting, otherwise
     * does nothing.
     */
    @Override
    public void onResult(String data) {
        if(!TextUtils.isEmpty(pendingInfo)){
            requestLoginInfo(pendingInfo);
        }
    }
}
