/*
 * Static helpers that build URLs for embedded web pages from session and trade data. fetchToken
 * takes the MD5 of the formatted current date and time as a key source, encrypts a JSON user
 * payload with it, and on a background thread exchanges it at requestUrl for a token.
 * buildOrOpenUrl then AES-CBC encrypts the token and fund account under aesKey and aesIv,
 * hex-encodes the result and adds an MD5 check value. It either returns that URL or opens it in
 * BrowserActivity. The other getters Base64-encode user JSON into a query parameter or AES-ECB
 * encrypt the customer number, and the remaining methods are small string, number and date
 * utilities.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import com.drateto.core.util.Md5Util;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetHttpClient;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AesCipher;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QueryParams;

import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class FundWebHelper {
    /**
     * Prefix to which buildOrOpenUrl appends the hex token. It is fixed by the static block below.
     */
    public static String webBaseUrl = "";
    public static String aesKey = "";
    public static String aesIv = "";
    public static String requestUrl = "";

    static {
        // Runs once, when the class loads. Changing test mode afterwards does not change these
        // fields.
        if (com.android.dazhihui.util.AppConfig.isTestMode()) {
            requestUrl = "";
            aesKey = "";
            aesIv = "";
            webBaseUrl = "http://203.0.113.10:8411/sdx/index.html?ENCRYTP_TOKEN=";
        } else {
            requestUrl = "";
            aesKey = "";
            aesIv = "";
            webBaseUrl = "https://mhall.broker-one.example/sdx/index.html?ENCRYTP_TOKEN=";
        }
    }

    /**
     * onUrl is called on the worker thread started by fetchToken, not on the main thread.
     */
    public interface TokenCallback {
        void onUrl(String url);
    }

    public static void fetchToken(final TokenCallback callback) {
        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        String dateText = dateFormat.format(currentTime);
        SimpleDateFormat timeFormat = new SimpleDateFormat("");
        final String timeText = timeFormat.format(currentTime);
        // The first 16 characters of this MD5 hex string become the AES key. timeText is also sent
        // as a request parameter.
        final String secretKey = Md5Util.md5String(dateText + timeText);
        String marketExt = "";
        String accountNo = "";

        String[][] accounts = UserSession.tradeAccounts;
        // Column 2 of the first trade account is used as the account number when it is present.
        // Otherwise accountNo stays empty.
        if (accounts != null && accounts.length > 0 && !TextUtils.isEmpty(accounts[0][2])) {
            accountNo = UserSession.tradeAccounts[0][2];
        }

        try {
            // marketExt is placed before the certificate number in idType. It stays empty when
            // certType is empty.
            if (!TextUtils.isEmpty(TradeConstants.certType)) {
                if (TradeConstants.certType.equals("")) {
                    marketExt = RiskEvaluationNew.marketType + "";
                    marketExt = marketExt.equals("0") ? "07" : "";
                } else if (TradeConstants.certType.equals("")) {
                    marketExt = RiskEvaluationNew.marketType + "";
                    marketExt = marketExt.equals("0") ? "08" : "";
                } else {
                    // For other certificate types marketExt joins marketType and certType
                    // directly.
                    marketExt = "" + RiskEvaluationNew.marketType + TradeConstants.certType;
                }
            }

            String payload = "{\"userNm\":\"" + TradeConstants.userName + "" + "\",\"idType\":\"" + marketExt + "" + TradeConstants.certNumber + "\",\"userId\":\"" + TradeConstants.userId + "" + "\",\"userAct\":\"" + accountNo + "" + "\"}";

            // Pad the payload with spaces up to a multiple of 16 bytes
            int length = payload.getBytes().length % 16;
            // NoPadding accepts only whole 16-byte blocks. A 70-byte payload has remainder 6 and
            // gets 10 spaces, giving 80 bytes. Each space adds exactly one byte.
            if (length > 0) {
                for (int i = 0; i < 16 - length; i++) {
                    payload = payload + " ";
                }
            }

            // The ciphertext is Base64 encoded so it can be sent as the secret query parameter.
            final String encryptedPayload = org.apache.commons.codec.binary.Base64.encodeBase64String(AesCipher.aesCrypt(payload.getBytes(), secretKey.substring(0, 16), "AES/CBC/NoPadding", true));

            // fetchToken returns at once. The result reaches the caller only through the callback
            // or the opened browser screen.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        QueryParams params = new QueryParams();
                        params.putParam("", timeText);
                        params.putParam("secret", encryptedPayload);
                        String response = NetHttpClient.getRequest(FundWebHelper.requestUrl, params.getParams());
                        if (response != null) {
                            JSONObject json = new JSONObject(response);
                            // Success needs Code equal to the text 0 and a Token that is neither
                            // empty nor the text null. Anything else shows a toast.
                            if (json.getString("Code").equals("0")) {
                                String data = json.getString("Data");
                                JSONObject dataJson = new JSONObject(data);
                                String token = dataJson.getString("Token");
                                if (!TextUtils.isEmpty(token) && !token.equals("null")) {
                                    // A null callback opens the page directly; otherwise only the
                                    // built URL is handed back.
                                    if (callback == null) {
                                        FundWebHelper.buildOrOpenUrl(token, false);
                                    } else {
                                        callback.onUrl(FundWebHelper.buildOrOpenUrl(token, true));
                                    }
                                } else {
                                    // prepare gives this worker thread a message queue so the
                                    // Toast can be created off the main thread.
                                    Looper.prepare();
                                    Toast.makeText(DzhApplication.getInstance().getApplicationContext(), "", 0).show();
                                    Looper.loop();
                                }
                            } else {
                                Looper.prepare();
                                Toast.makeText(DzhApplication.getInstance().getApplicationContext(), "", 0).show();
                                Looper.loop();
                            }
                        }
                    } catch (Exception e) {
                        // JSON parse errors and network exceptions from the worker thread end here
                        // and are only logged.
                        Functions.logException(e);
                    }
                }
            }).start();
        } catch (Exception e) {
            Functions.logException(e);
        }
    }

    /**
     * Returns the URL when returnUrlOnly is true. Otherwise it opens the URL in the current
     * activity if there is one and it is not finishing, and returns null. Any exception also
     * returns null.
     */
    private static String buildOrOpenUrl(String token, boolean returnUrlOnly) {
        try {
            String payload = "{\"accessToken\":\"" + token + "\",\"acctCode\":\"" + TradeConstants.fundAccount + "" + "\"}";
            // The key is the ASCII bytes of aesKey. The IV uses the default charset bytes of aesIv
            // inside encryptAesCbc.
            byte[] encrypted = encryptAesCbc(aesKey.getBytes("ASCII"), payload, aesIv);
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < encrypted.length; i++) {
                // "& 255" maps the signed byte to 0..255, so negative bytes still give two digits.
                // For example, -1 becomes 255, then ff, then FF, and 10 becomes a, then 0A.
                String hexByte = Integer.toHexString(encrypted[i] & 255);
                if (hexByte.length() == 1) {
                    hexByte = "0" + hexByte;
                }
                hex.append(hexByte.toUpperCase());
            }
            String encryptedToken = hex.toString();
            // The MD5 of the uppercase hex string is sent as VALIDATE_TOKEN next to the token
            // itself.
            String validateToken = Md5Util.md5String(encryptedToken);
            String returnUrl = "https://mnews.app-maker.example/wap/news/news/qs/closeWEB_AX.html";
            String targetUrl = webBaseUrl + encryptedToken + "&VALIDATE_TOKEN=" + validateToken + "&returnUrl=" + returnUrl;
            Bundle bundle = new Bundle();
            // BrowserActivity receives the URL under the nexturl key. The bundle is only used when
            // the page is opened here.
            bundle.putString("nexturl", targetUrl);
            if (returnUrlOnly) {
                return targetUrl;
            }
            if (AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                AppContext.getInstance().getCurrentActivity().startScreen(BrowserActivity.class, bundle);
            }
        } catch (Exception e) {
            Functions.logException(e);
        }
        return null;
    }

    /**
     * Base64-encodes a JSON object with the first account number and a fixed channel code, then
     * appends it to the test or production page URL.
     */
    public static String getRiskUrl() {
        String mobileCode = "";
        if (UserSession.userInfo != null && UserSession.userInfo.length > 0 && !TextUtils.isEmpty(UserSession.userInfo[0])) {
            mobileCode = UserSession.userInfo[0];
        }

        String countryCode = AppConfig.getInstance().getCountryCode();
        String accountNo = "";
        String[][] accounts = UserSession.tradeAccounts;
        if (accounts != null && accounts.length > 0 && !TextUtils.isEmpty(accounts[0][2])) {
            accountNo = UserSession.tradeAccounts[0][2];
        }

        String paramData = "{mobilecode:" + mobileCode + "" + countryCode + ",account:" + accountNo + "}";
        String encoded = org.apache.commons.codec.binary.Base64.encodeBase64String(("{\"accountNo\":\"" + accountNo + "" + "\",\"channelCode\":\"DZHSJ\",\"returnUrl\":\"\"" + "}").getBytes());

        String baseUrl = com.android.dazhihui.util.AppConfig.isTestMode()
                ? "http://203.0.113.11:8888/newService/html/moblieRisk.html?paramData="
                : "https://t.broker-two.example/newService/html/moblieRisk.html?paramData=";

        return baseUrl + encoded;
    }

    /**
     * The mobilecode value joins the first userInfo entry with the country code. The result is
     * Base64 encoded into the params query value.
     */
    public static String getHomepageUrl() {
        String mobileCode = "";
        if (UserSession.userInfo != null && UserSession.userInfo.length > 0 && !TextUtils.isEmpty(UserSession.userInfo[0])) {
            mobileCode = UserSession.userInfo[0];
        }

        String countryCode = AppConfig.getInstance().getCountryCode();
        String payload = "{\"mobilecode\":\"" + mobileCode + "" + countryCode
                + "\",\"account\":\"" + Functions.safeString(TradeConstants.userId)
                + "\",\"fundAccount\":\"" + Functions.safeString(TradeConstants.fundAccount)
                + "\"}";

        String encoded = org.apache.commons.codec.binary.Base64.encodeBase64String(payload.getBytes());
        String baseUrl = com.android.dazhihui.util.AppConfig.isTestMode()
                ? "http://203.0.113.12:82/cgiws/portal/src/com/homepage.html?hideFlag=1&czqd=DZHSJ&params="
                : "https://z.broker-two.example/cgiws/portal/src/com/homepage.html?hideFlag=1&czqd=DZHSJ&params=";

        return baseUrl + encoded;
    }

    /**
     * Encrypts customerNo plus today's date text under a key built from the date text and a fixed
     * suffix, and hex-encodes the result into custno. Any exception returns an empty string.
     */
    public static String getCustNoUrl() {
        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        String dateText = dateFormat.format(currentTime);
        String result;

        try {
            byte[] encrypted = encryptAesEcb(TradeConstants.customerNo + dateText, dateText + "YOUR_KEY_SUFFIX", "AES/ECB/PKCS5Padding");
            result = "https://business.broker-three.example/mst/web/view.mst?custno=" + bytesToHex(encrypted);
        } catch (Exception e) {
            Functions.logException(e);
            result = "";
        }

        return result;
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE. PKCS5 padding accepts data of any length, unlike the
     * NoPadding call in fetchToken.
     */
    private static byte[] encryptAesCbc(byte[] keyBytes, String data, String iv) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(1, secretKey, new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data.getBytes());
    }

    /**
     * The caller chooses the transformation. A null key is logged and returns null, and the data
     * is encoded as UTF-8 before encryption.
     */
    public static byte[] encryptAesEcb(String data, String keyString, String transformation) throws Exception {
        if (keyString == null) {
            Functions.log("密钥不能为空");
            return null;
        }

        // padKey makes the key exactly 16 bytes, which is an AES-128 key.
        Key key = new SecretKeySpec(padKey(keyString), "AES");
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(1, key);
        return cipher.doFinal(data.getBytes("utf-8"));
    }

    // Fits the key into 16 bytes, filling short keys from the pad table
    private static byte[] padKey(String keyString) throws Exception {
        // Keys of 16 or more bytes are cut to their first 16 bytes and never read the table. A
        // shorter key fills every remaining slot with the single table entry at index 16 minus its
        // character count. For example, a 10-character ASCII key puts the entry at index 6 into
        // slots 10 to 15.
        int offset = 16 - keyString.length();
        byte[] keyBytes = keyString.getBytes("utf-8");
        byte[] result = new byte[16];
        byte[] padBytes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

        for (int i = 0; i < result.length; i++) {
            if (keyBytes.length > i) {
                result[i] = keyBytes[i];
            } else {
                result[i] = padBytes[offset];
            }
        }

        return result;
    }

    /**
     * Writes two uppercase hex digits per byte, so the output is twice as long as the input.
     */
    public static String bytesToHex(byte[] data) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            String hexByte = Integer.toHexString(data[i] & 255);
            if (hexByte.length() == 1) {
                hexByte = "0" + hexByte;
            }
            hex.append(hexByte.toUpperCase());
        }
        return hex.toString();
    }

    /**
     * Maps the four codes 00, 01, 10 and 11 to fixed labels. Any other value, including null, is
     * returned unchanged.
     */
    public static String translateCode(String code) {
        if ("00".equals(code)) {
            code = "";
        } else if ("01".equals(code)) {
            code = "";
        } else if ("10".equals(code)) {
            code = "";
        } else if ("11".equals(code)) {
            code = "";
        }
        return code;
    }

    public static boolean isDigitChar(char c) {
        return c >= '0' && c <= '9';
    }

    public static String formatTwoDigits(int value) {
        // Values below 10 get a leading zero: 7 gives 07, while 12 stays 12.
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    /**
     * Keeps only ASCII digits and parses them, so a1b2 gives 12. Null returns 0. Text with no
     * digits, or with more digits than fit in an int, makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int parseDigits(String text) {
        if (text == null) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (isDigitChar(chars[i])) {
                digits.append(chars[i]);
            }
        }
        return Integer.valueOf(digits.toString()).intValue();
    }

    public static String shiftDate(String dateText, int field) {
        SimpleDateFormat formatter = new SimpleDateFormat("");
        try {
            Date date = formatter.parse(dateText);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Field 5 is Calendar.DATE, so the second argument is a day offset. An offset of -1
            // moves the date back one day, and a parse failure is logged and returns an empty
            // string.
            calendar.add(5, field);
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            Functions.logException(e);
            return "";
        }
    }

    /**
     * Returns the targetIndex column of the first row whose searchIndex column equals key. With no
     * match it returns key itself, or an empty string when key is null.
     */
    public static String lookupColumn(String[][] items, String key, int searchIndex, int targetIndex) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][searchIndex].equals(key)) {
                return items[i][targetIndex];
            }
        }
        return key == null ? "" : key;
    }
}
