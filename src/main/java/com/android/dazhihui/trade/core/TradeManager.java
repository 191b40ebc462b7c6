/*
 * A single process-wide manager for the trade side. It builds and sends the login, business,
 * notice and trade-data requests, and it acts as their ResponseListener. It routes each reply,
 * error or timeout by comparing the request with the one it kept in a field. The trade login runs
 * in two steps: startHandshake derives and installs a session key, then login sends the account,
 * and onLoginReply records the account and tells the login-state and account listeners. Replies to
 * protocol 1000 or 10001 set the session id and the trade server address. It also holds shared
 * values for screens and weak references to registered activities, so they can be finished
 * together.
 */
package com.android.dazhihui.trade.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.RequestHandler;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CipherUtil;
import com.android.dazhihui.trade.net.protocol.secure.KeyStore;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.Md5;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.moneybox.MoneyBoxState;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeManager implements ResponseListener {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TradeManager instance;
    private ParamRequest ajaxRequest;
    /**
     * Held through weak references so registered activities can still be collected; cleared
     * entries are pruned by registerActivity, unregisterActivity and finishActivities.
     */
    private List<WeakReference<BaseActivity>> activities;
    private Bundle arguments;
    private TradeCallback callback;
    private BatchRequest futureRequest;
    private Handler handler;
    private TradeListener listener;
    private BatchRequest loginRequest;
    /**
     * The tracker told when a protocol 1000 or 10001 reply arrives; the field is nulled once the
     * tracker is told or cancelled, so it is notified at most once.
     */
    private RequestTracker pendingState;
    private String requestKey;
    private String tradeAccount;
    private TradeRequest tradeRequest;
    private String tradeUrl;
    private String userId;
    private String extraInfo;
    private String channelId = null;
    private String encryptedData = null;
    private String sessionKey = null;
    private String pageTitle = null;
    private String sessionId = null;
    /**
     * -1 means no session type; the value is set from the login reply and reset by clearSession.
     */
    private int sessionType = -1;
    private String targetUrl;
    private String accountUrl = "";
    private String branchName = null;
    private String fundAccount;
    private String tradeToken;
    private int tradeType = -1;
    /**
     * Failure counts per request key, stored as decimal strings; a login reply that brings a
     * server address clears them, and so does reset.
     */
    private Map<String, String> requestCounts = new HashMap<>();

    public interface RequestTracker {
        void cancel();

        void onRequestStarted();
    }

    // Counts failures per request key and asks the network layer to retry.
    private void incrementRetryCount() {
        // Example: a key holding "2" becomes "3", and an absent key starts at "1"; because the
        // count is stored as text, each increment parses it back first.
        String count = this.requestCounts.get(this.requestKey);
        if (count != null) {
            int parseInt = Integer.parseInt(count);
            this.requestCounts.put(this.requestKey, String.valueOf(parseInt + 1));
        } else {
            this.requestCounts.put(this.requestKey, "1");
        }
        // Message 0 goes to the main-looper handler built in the constructor, which attempts a
        // reconnect.
        this.handler.sendEmptyMessage(0);
    }

    public void cancelPending() {
        // The field is nulled after the cancel, so a later login reply does not also call
        // onRequestStarted on the same tracker.
        RequestTracker requestTracker = this.pendingState;
        if (requestTracker != null) {
            requestTracker.cancel();
            this.pendingState = null;
        }
    }

    public boolean isTradeAvailable() {
        // With the flag override on, only the trade-enabled flag counts; otherwise the user must
        // also be logged in to trade.
        return !AppConfig.isFlagOverride() ? TradeUtils.isLoggedIn() && TradeUtils.tradeEnabled : TradeUtils.tradeEnabled;
    }

    public void cancelAllRequests() {
        NetworkManager.getInstance().cancelAll();
    }

    public void setArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    /**
     * Builds the browser URL from the configured base and query parameters, then starts
     * BrowserActivity from the current activity with the URL in the "nexturl" extra. userId and
     * encryptedData come from the trade-data reply in handleResponse, so this runs after that
     * reply has been read.
     */
    private void openBrowser(String targetUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getWindUrl());
        sb.append("?");
        // The phone parameter is added only when userInfo has at least two entries and the first
        // is 11 characters long; without it the query begins with "&", for example
        // "base?&fund_account=...".
        if (UserSession.userInfo != null && UserSession.userInfo.length >= 2 && UserSession.userInfo[0].length() == 11) {
            sb.append("mobile_phone");
            sb.append("=");
            sb.append(UserSession.userInfo[0]);
        }
        sb.append("&fund_account");
        sb.append("=");
        sb.append(Functions.safeString(TradeConstants.accountNumber));
        sb.append("&user_id");
        sb.append("=");
        sb.append(this.userId);
        sb.append("&channel_from");
        sb.append("=");
        sb.append("");
        // If encoding throws, the exception is printed and the browser still opens with the URL as
        // built up to that point.
        try {
            sb.append("&encrypt_data");
            sb.append("=");
            sb.append(DataUtils.urlEncode(this.encryptedData));
            sb.append("&target_url");
            sb.append("=");
            sb.append(DataUtils.urlEncode(targetUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("nexturl", sb.toString());
        intent.setClass(AppContext.getInstance().getCurrentActivity(), BrowserActivity.class);
        intent.putExtras(bundle);
        AppContext.getInstance().getCurrentActivity().startActivity(intent);
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public void setTradeUrl(String tradeUrl) {
        this.tradeUrl = tradeUrl;
    }

    /**
     * The tracker is stored but cancelled at once when there is no connection, so it is never left
     * waiting for a login reply that cannot come.
     */
    public void setPendingState(RequestTracker requestTracker) {
        this.pendingState = requestTracker;
        if (!NetworkManager.getInstance().isConnected()) {
            RequestTracker requestTracker2 = this.pendingState;
            if (requestTracker2 != null) {
                requestTracker2.cancel();
                this.pendingState = null;
            }
        }
    }

    public void setCallback(TradeCallback tradeCallback) {
        this.callback = tradeCallback;
    }

    public void setListener(TradeListener tradeListener) {
        this.listener = tradeListener;
    }

    public interface TradeCallback {
        void onResult(String str);
    }

    /**
     * Walks the list once, dropping null or cleared references and stopping at a match. The i--
     * keeps the index on the element that moved into the removed slot. An activity is therefore
     * added at most once.
     */
    public void registerActivity(BaseActivity baseActivity) {
        boolean notRegistered = true;
        int i = 0;
        while (true) {
            if (i >= this.activities.size()) {
                break;
            }
            WeakReference<BaseActivity> weakReference = this.activities.get(i);
            if (weakReference == null || weakReference.get() == null) {
                this.activities.remove(i);
                i--;
            } else if (weakReference.get() == baseActivity) {
                notRegistered = false;
                break;
            }
            i++;
        }
        if (notRegistered) {
            this.activities.add(new WeakReference<>(baseActivity));
        }
    }

    /**
     * Removes every entry for the activity and every cleared reference; the i-- after each removal
     * keeps the following element from being skipped.
     */
    public void unregisterActivity(BaseActivity baseActivity) {
        int i = 0;
        while (i < this.activities.size()) {
            WeakReference<BaseActivity> weakReference = this.activities.get(i);
            if (weakReference != null && weakReference.get() != null) {
                if (weakReference.get() == baseActivity) {
                    this.activities.remove(i);
                    i--;
                }
            } else {
                this.activities.remove(i);
                i--;
            }
            i++;
        }
    }

    public String getAccountUrl() {
        return this.accountUrl;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public Bundle getArguments() {
        return this.arguments;
    }

    public String getBranchName() {
        return this.branchName;
    }

    /**
     * With the flag override on, the packet is built with type 1, otherwise with the one-argument
     * constructor; both carry an empty UTF-8 body. The request is only built here: no listener is
     * set and nothing is sent.
     */
    public BatchRequest buildQueryRequest() {
        CryptoPacket[] cryptoPacketArr;
        if (AppConfig.isFlagOverride()) {
            cryptoPacketArr = new CryptoPacket[]{new CryptoPacket(1, DataBuffer.encodeUtf8(""))};
        } else {
            cryptoPacketArr = new CryptoPacket[]{new CryptoPacket(DataBuffer.encodeUtf8(""))};
        }
        return new TradeRequest(cryptoPacketArr);
    }

    /**
     * A single protocol-1003 packet whose body is the short value 24.
     */
    public BatchRequest buildBusinessRequest() {
        PacketWriter[] packetWriterArr = new PacketWriter[1];
        packetWriterArr[0] = new PacketWriter(1003);
        packetWriterArr[0].writeShort(24);
        return new BatchRequest(packetWriterArr);
    }

    public void clearSession() {
        this.sessionId = null;
        this.sessionType = -1;
    }

    public TradeCallback getCallback() {
        return this.callback;
    }

    /**
     * Sent with keepOpen and a 20-second timeout. A reply goes through handleResponse, while
     * errors and timeouts are forwarded to the listener of the next handler given here.
     */
    public void sendRequestWithTimeout(RequestHandler requestHandler) {
        this.futureRequest = buildBusinessRequest();
        this.futureRequest.setKeepOpen(true);
        this.futureRequest.setTimeout(20000L);
        this.futureRequest.setListener(this);
        this.futureRequest.setNextHandler(requestHandler);
        NetworkManager.getInstance().sendRequest(this.futureRequest);
    }

    public interface TradeListener {
        void onTradeFailure();

        void onTradeSuccess();
    }

    public String getRequestKey() {
        return this.requestKey;
    }

    public TradeListener getListener() {
        return this.listener;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void clearRequestCounts() {
        this.requestCounts.clear();
    }

    public Map<String, String> getRequestCounts() {
        return this.requestCounts;
    }

    public void onPageLoaded(String str) {
    }

    public void onPageError(String str) {
    }

    public void onRequestFinished(String str) {
    }

    public void onRequestCancelled(String str) {
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTradeAccount() {
        return this.tradeAccount;
    }

    public String getTradeUrl() {
        return this.tradeUrl;
    }

    /**
     * Uses protocol 1000, or 10001 when the new trade flag is supported; handleResponse reads the
     * session and server address from replies to either. The body is the version name, device id,
     * channel, VIP byte and a trailing zero byte. The request is kept in loginRequest with
     * keepOpen and a 20-second timeout; this method builds it but does not send it.
     */
    public BatchRequest buildLoginRequest() {
        PacketWriter packetWriter = new PacketWriter(1000);
        if (AppConfig.isSupportNewTradeFlag()) {
            packetWriter = new PacketWriter(10001);
        }
        packetWriter.writeString(com.android.dazhihui.AppConfig.getInstance().getVersionName());
        packetWriter.writeString(com.android.dazhihui.AppConfig.getInstance().getDeviceId());
        packetWriter.writeString(com.android.dazhihui.AppConfig.getInstance().getChannel());
        packetWriter.writeByte(UserManager.getInstance().isVip());
        packetWriter.writeByte(0);
        this.loginRequest = new BatchRequest(packetWriter, BatchRequest.PageType.BEFRORE_LOGIN);
        this.loginRequest.setKeepOpen(true);
        this.loginRequest.setTimeout(20000L);
        this.loginRequest.setListener(this);
        return this.loginRequest;
    }

    public void setFundAccount(String fundAccount) {
        this.fundAccount = fundAccount;
    }

    public void setTradeAccount(String tradeAccount) {
        this.tradeAccount = tradeAccount;
    }

    public void setTradeToken(String tradeToken) {
        this.tradeToken = tradeToken;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public String getFundAccount() {
        return this.fundAccount;
    }

    public String getTradeToken() {
        return this.tradeToken;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    // Sends trade function 22036; its reply opens the browser with the target URL kept as tag.
    private void requestTradeData(String url) {
        // Does nothing when not logged in; startTrade sends the user to the login screen first in
        // that case.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("22036");
        this.tradeRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tradePacket.getPayload())});
        // The tag carries the target URL to handleResponse, which passes it to openBrowser.
        this.tradeRequest.setTag(url);
        this.tradeRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.tradeRequest);
        // The loading dialog is shown after sending; handleResponse, netException and
        // handleTimeout each dismiss it for this request.
        AppContext.getInstance().getCurrentActivity().getLoadingDialog().show();
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Both values become empty strings, not null.
     */
    public void resetTradeState() {
        this.targetUrl = "";
        this.tradeToken = "";
    }

    public String getPageTitle() {
        return this.pageTitle;
    }

    public int getTradeType() {
        return this.tradeType;
    }

    private TradeManager() {
        this.activities = new ArrayList<>();
        this.requestKey = "";
        this.arguments = null;
        this.tradeRequest = null;
        this.loginRequest = null;
        this.ajaxRequest = null;
        this.futureRequest = null;
        // The handler runs on the main looper, so incrementRetryCount can post from any thread and
        // the reconnect still runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                // Reconnects only while the network reports a connection; when it is down, nothing
                // is retried here.
                if (NetworkManager.getInstance().isConnected()) {
                    NetworkManager.getInstance().reconnect();
                }
            }
        };
    }

    /**
     * Sends a notice request to a fixed URL. Its errors and timeouts go to the next handler's
     * listener, and a RawResponse reply is passed to the next handler with null.
     */
    public void sendRequest(RequestHandler requestHandler) {
        this.ajaxRequest = new ParamRequest();
        this.ajaxRequest.setUrl(UrlConstants.NOTICE_URL);
        this.ajaxRequest.setListener(this);
        this.ajaxRequest.setNextHandler(requestHandler);
        NetworkManager.getInstance().sendRequest(this.ajaxRequest);
    }

    public static TradeManager getInstance() {
        if (instance == null) {
            instance = new TradeManager();
        }
        return instance;
    }

    /**
     * Routing order matters: the login and handshake requests come first, then the business and
     * notice requests, then the trade-data request. Any other request counts as a failure of the
     * current request key and triggers a reconnect attempt.
     */
    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void netException(NetRequest netRequest, Exception exc) {
        if (netRequest == this.loginTradeRequest || netRequest == this.handshakeRequest) {
            // Clearing the flag makes isLoginPending report false again; the handshake and the
            // login each report to their own listener.
            this.loginPending = false;
            LoginListener l = netRequest == this.handshakeRequest ? this.handshakeListener : this.loginListener;
            if (l != null) {
                l.onNetworkFailure();
            }
            return;
        }
        if (netRequest == this.futureRequest || this.ajaxRequest == netRequest) {
            // getNextHandler is dereferenced without a check, so these two requests need a next
            // handler, which sendRequest and sendRequestWithTimeout always set.
            if (netRequest.getNextHandler().getRequestListener() != null) {
                netRequest.getNextHandler().getRequestListener().netException(netRequest, exc);
                return;
            }
            return;
        }
        if (netRequest == this.tradeRequest) {
            // For the trade-data request only the dialog is dismissed; the user sees no message
            // here.
            if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
                AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
            }
        } else {
            incrementRetryCount();
        }
    }

    /**
     * Routes exactly like netException, except that handleTimeout is what gets forwarded to the
     * next handler's listener.
     */
    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void handleTimeout(NetRequest netRequest) {
        if (netRequest == this.loginTradeRequest || netRequest == this.handshakeRequest) {
            this.loginPending = false;
            LoginListener l = netRequest == this.handshakeRequest ? this.handshakeListener : this.loginListener;
            if (l != null) {
                l.onNetworkFailure();
            }
            return;
        }
        if (netRequest == this.futureRequest || this.ajaxRequest == netRequest) {
            if (netRequest.getNextHandler().getRequestListener() != null) {
                netRequest.getNextHandler().getRequestListener().handleTimeout(netRequest);
                return;
            }
            return;
        }
        if (netRequest == this.tradeRequest) {
            if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
                AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
            }
        } else {
            incrementRetryCount();
        }
    }

    /**
     * The handshake and login replies return early. Other replies can pass through both the
     * RawResponse or trade-data branch and the ResponsePacket branch below, because the first
     * branch returns only on a refused trade-data reply.
     */
    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        if (netRequest == this.handshakeRequest) {
            CryptoPacket pack = ((TradeResponse2) netResponse).getTradePack();
            if (pack != null) {
                // The tag set in startHandshake says whether a login should follow;
                // Boolean.TRUE.equals treats a missing tag as false. A reply without a trade pack
                // is dropped, and no listener hears of it.
                onHandshakeReply(pack, Boolean.TRUE.equals(netRequest.getTag()));
            }
            return;
        }
        if (netRequest == this.loginTradeRequest) {
            // The flag is cleared before parsing, so a reply with no trade pack still ends the
            // pending state, although no listener is called.
            this.loginPending = false;
            CryptoPacket pack = ((TradeResponse2) netResponse).getTradePack();
            if (pack != null) {
                onLoginReply(TradePacket.parse(pack.getPayload()));
            }
            return;
        }
        if (netResponse instanceof RawResponse) {
            new String(((RawResponse) netResponse).getData());
            // A raw reply is handed to the next handler with a null value.
            netRequest.passToNext(null);
        } else if (netRequest == this.tradeRequest) {
            if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
                AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
            }
            CryptoPacket tradePack = ((TradeResponse2) netResponse).getTradePack();
            // When checkConnected fails, nothing else happens for this reply.
            if (CryptoPacket.checkConnected(tradePack, AppContext.getInstance().getCurrentActivity())) {
                TradePacket fromPayload = TradePacket.fromPayload(tradePack.getPayload());
                if (!fromPayload.isSuccess()) {
                    Toast makeText = Toast.makeText(AppContext.getInstance().getCurrentActivity(), fromPayload.getErrorMessage(), Toast.LENGTH_SHORT);
                    makeText.setGravity(Gravity.CENTER, 0, 0);
                    makeText.show();
                    return;
                }
                // Fields 1083 and 6227 of row 0 become the user_id and encrypt_data parameters of
                // openBrowser, with safeString applied to both.
                this.userId = Functions.safeString(fromPayload.getValue(0, "1083"));
                this.encryptedData = Functions.safeString(fromPayload.getValue(0, "6227"));
                openBrowser(netRequest.getTag().toString());
            }
        }
        // Only protocols 1000 and 10001, the codes the login request uses, are read further.
        if (netResponse instanceof ResponsePacket) {
            ResponsePacket.Payload payload = ((ResponsePacket) netResponse).getPayload();
            if (payload == null || payload.data == null) {
                return;
            }
            int i = payload.protocol;
            if (i != 1000 && i != 10001) {
                return;
            }
            // Login reply: first string array holds the session, second the trade server address.
            PacketReader packetReader = new PacketReader(payload.data);
            String[] sessionInfo = packetReader.readStringArray();
            // The first entry is split: part 0 is the session id and part 1, when present, is the
            // session type. For example, parts ["abc","3"] give sessionId "abc" and sessionType 3.
            // An empty or missing array clears both.
            if (sessionInfo != null && sessionInfo.length > 0 && sessionInfo[0].length() > 0) {
                String[] parts = Functions.splitString(sessionInfo[0]);
                this.sessionId = parts[0];
                this.sessionType = parts[1] != null ? Integer.parseInt(parts[1]) : -1;
            } else {
                this.sessionId = null;
                this.sessionType = -1;
            }
            String[] serverAddresses = packetReader.readStringArray();
            packetReader.close();
            // overrideFlag stays 1 unless a third address part is present and is not "1"; the
            // override setting and the trade flag change only when that third part is non-empty.
            int overrideFlag = 1;
            if (serverAddresses != null && serverAddresses.length > 0 && serverAddresses[0].length() > 0) {
                // One address is chosen from the list and split into host, port and an optional
                // trade flag. For example, parts ["host","8080","0"] set the host, set the port to
                // 8080 and turn the flag override off.
                String serverAddress = Functions.pickServer(serverAddresses, (int[]) null);
                String addressText = "" + serverAddress;
                String[] addressParts = Functions.splitString(serverAddress);
                com.android.dazhihui.AppConfig.getInstance().setTradeServerHost(addressParts[0]);
                com.android.dazhihui.AppConfig.getInstance().setTradeServerPort(Integer.parseInt(addressParts[1]));
                NetworkManager.getInstance().setLoginPending(false);
                if (addressParts.length > 2) {
                    if (!TextUtils.isEmpty(addressParts[2])) {
                        if (!"1".equals(addressParts[2])) {
                            overrideFlag = 0;
                        }
                        AppConfig.setFlagOverride(overrideFlag != 0);
                        com.android.dazhihui.AppConfig.getInstance().setTradeFlag(addressParts[2]);
                    }
                }
                // A usable address resets all retry counts, so failures counted before this login
                // do not carry over.
                clearRequestCounts();
            }
            // The pending tracker is told even when no address came back.
            RequestTracker requestTracker = this.pendingState;
            if (requestTracker != null) {
                requestTracker.onRequestStarted();
                this.pendingState = null;
            }
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public int getSessionType() {
        return this.sessionType;
    }

    /**
     * Finishes every live registered activity, then clears the whole list, cleared references
     * included.
     */
    public void finishActivities(boolean shouldFinish) {
        if (shouldFinish) {
            for (int i = 0; i < this.activities.size(); i++) {
                WeakReference<BaseActivity> weakReference = this.activities.get(i);
                if (weakReference != null && weakReference.get() != null) {
                    weakReference.get().finish();
                }
            }
            this.activities.clear();
        }
    }

    /**
     * Clears the money-box status, the retry counts, the session id and type and the trade type,
     * and resets the trade data manager; the login state is left as it is.
     */
    public void reset() {
        MoneyBoxState.status = 0;
        clearRequestCounts();
        clearSession();
        this.tradeType = -1;
        TradeDataManager.getInstance().reset();
    }

    public void finishActivitiesIfNeeded(boolean shouldFinish) {
        if (shouldFinish) {
            finishActivities(true);
        }
    }

    /**
     * An empty requestedUrl falls back to the web URL for urlType. When not logged in, the
     * requested URL (not the fallback) goes into pendingUrl and the login screen opens with the
     * gotoFlag argument. Otherwise the trade-data request is sent.
     */
    public void startTrade(int urlType, String requestedUrl) {
        String url = TextUtils.isEmpty(requestedUrl) ? AppConfig.getWebUrlByType(urlType) : requestedUrl;
        if (!TradeUtils.isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("gotoFlag", "bussiness_mall");
            TradeUtils.pendingUrl = requestedUrl;
            getInstance().setArguments(bundle);
            TradeUtils.startLogin(AppContext.getInstance().getCurrentActivity());
            return;
        }
        requestTradeData(url);
    }

    public static final String KEY_FROM_LOGIN = "isfromlogin";

    /** Outcome of a trade login for the screen that sent it. */
    public interface LoginListener {
        void onLoginSuccess();

        void onNetworkFailure();

        void onAccountChangeEvent(AccountChangeEvent event);
    }

    /** Told when the trade login state changes (login, logout, session over). */
    public interface LoginStateListener {
        void onLoginStateChanged();
    }

    /** Why a login was refused. */
    public enum AccountChangeEvent {
        PASSWORDS_ERROR,
        LOGIN_FAILED
    }

    private TradeRequest loginTradeRequest;
    private LoginListener loginListener;
    private TradeAccount loginAccount;
    /**
     * Listeners are held weakly; entries whose listener was collected are dropped when setLoggedIn
     * walks the list.
     */
    private final List<WeakReference<LoginStateListener>> stateListeners = new ArrayList<>();

    /**
     * Entries whose listener was collected are dropped when a successful login reply walks the
     * list.
     */
    private final List<WeakReference<AccountChangeListener>> accountListeners = new ArrayList<>();

    /** Told when a login changes the trade account in use. */
    public void addAccountChangeListener(AccountChangeListener l) {
        accountListeners.add(new WeakReference<>(l));
    }

    public void addLoginStateListener(LoginStateListener l) {
        stateListeners.add(new WeakReference<>(l));
    }

    /** Sets the trade login state and tells the listeners. */
    public void setLoggedIn(boolean loggedIn) {
        TradeUtils.setLoggedIn(loggedIn);
        // Logging out also clears the trade session, before any listener is told.
        if (!loggedIn) {
            TradeSession.getInstance().clear();
        }
        // Iterates over a copy, so removing cleared references, or a listener that registers
        // another one, does not disturb the loop.
        for (WeakReference<LoginStateListener> ref : new ArrayList<>(stateListeners)) {
            LoginStateListener l = ref.get();
            if (l == null) {
                stateListeners.remove(ref);
            } else {
                l.onLoginStateChanged();
            }
        }
    }

    public void logout() {
        setLoggedIn(false);
    }

    /** The trade login state: 1 logged in, 0 not. */
    public int getState() {
        return TradeUtils.isLoggedIn() ? 1 : 0;
    }

    /** Tells the login-state listeners the state again (after the trade state was reset). */
    public void refreshState() {
        // Sets the same value again, which still calls every live listener even when nothing
        // changed.
        setLoggedIn(TradeUtils.isLoggedIn());
    }

    /** Ends the trade login and forgets the session key, so the next login shakes hands again. */
    public void clear() {
        setLoggedIn(false);
        CryptoPacket.reset();
    }

    /**
     * Set by setBackgroundFlag and consumed by handleBackgroundTimeout.
     */
    private boolean backgroundFlag;

    /** The app went to the background while a trade login was open. */
    public void setBackgroundFlag(boolean flag) {
        this.backgroundFlag = flag;
    }

    /** The trade session timed out (BackgroundTimer): the login ends and the key is dropped. */
    public void onSessionTimeout() {
        clear();
    }

    /** Back from the background after the session timed out there: the login ends. */
    public void handleBackgroundTimeout() {
        // The flag is cleared before clear(), so a second return from the background does not end
        // the login again.
        if (backgroundFlag) {
            backgroundFlag = false;
            clear();
        }
    }

    /**
     * The trade accounts used on this device (UserSession.tradeAccounts rows: type, branch code,
     * account, login type code, branch name); null when there are none.
     */
    public ArrayList<TradeAccount> getAccounts() {
        String[][] rows = UserSession.tradeAccounts;
        if (rows == null || rows.length == 0) {
            return null;
        }
        ArrayList<TradeAccount> list = new ArrayList<>();
        for (String[] row : rows) {
            TradeAccount a = new TradeAccount();
            // A missing or non-numeric type becomes 0. For example, row ["2","01","123"] gives
            // type 2, branch code "01", account "123" and a null type code and branch name.
            a.setAccountType(row.length > 0 && row[0] != null && row[0].matches("\\d+") ? Integer.parseInt(row[0]) : 0);
            a.setDepartCode(row.length > 1 ? row[1] : null);
            a.setAccount(row.length > 2 ? row[2] : null);
            a.setTypeCode(row.length > 3 ? row[3] : null);
            a.setDepartName(row.length > 4 ? row[4] : null);
            list.add(a);
        }
        return list;
    }

    public TradeAccount getLoginAccount() {
        return loginAccount;
    }

    /** Forgets the trade accounts used on this device (the rows {@link #getAccounts} reads). */
    public void clearAccounts() {
        UserSession.tradeAccounts = null;
    }

    /** Keeps the trade accounts used on this device (UserSession item 39) in the database. */
    public void save() {
        UserSession.getInstance().save(39);
    }

    /** The account of the open trade login; null while no login is open. */
    public TradeAccount getCurrentAccount() {
        return TradeUtils.isLoggedIn() ? loginAccount : null;
    }

    /**
     * Sends the trade login (11100): 1016 account, 1030 password, 1021 login type code, 1003
     * branch code, 2002 the mobile user. The reply is taken in {@link #onLoginReply}.
     */
    public void login(LoginListener listener, TradeAccount account) {
        // The listener and account are kept for onLoginReply, and for requireLogin, which logs the
        // same account in again.
        this.loginListener = listener;
        this.loginAccount = account;
        TradePacket packet = TradeUtils.createPacket(TradeUtils.LOGIN_FUNCTION);
        packet.put("1016", account.getAccount());
        packet.put("1030", account.getPassword());
        packet.put("1021", account.getTypeCode());
        packet.put("1003", account.getDepartCode());
        packet.put("2002", account.getUserId());
        // The verification type and code (1207 and 1365) are added only when a verification type
        // is set.
        if (!TextUtils.isEmpty(account.getVerifyType())) {
            packet.put("1207", account.getVerifyType());
            packet.put("1365", account.getVerifyCode());
        }
        this.loginTradeRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        this.loginTradeRequest.setListener(this);
        // Set just before sending; it is cleared by the login reply, a network error or a timeout.
        this.loginPending = true;
        NetworkManager.getInstance().sendRequest(this.loginTradeRequest);
    }

    private boolean loginPending;

    /** A login has been sent and its answer has not come yet. */
    public boolean isLoginPending() {
        return loginPending;
    }

    private TradeRequest handshakeRequest;
    private LoginListener handshakeListener;
    /**
     * The sixteen random bytes of the current handshake, which onHandshakeReply needs again to
     * derive the key; a second handshake sent before the reply replaces them.
     */
    private byte[] clientRandom;

    /**
     * The type-13 handshake with the trade server: 20-byte version, int 0, 20-byte mobile
     * account, 16 random bytes and a seed. The reply gives the server random, its check and the
     * token; the session key is MD5(server random + communication password + client random). With
     * {@code submitLogin} the login of {@link #getLoginAccount()} follows.
     */
    public void startHandshake(LoginListener listener, boolean submitLogin) {
        // a phone login may come before any trade login: the trade server is found first (as TradeLogin does)
        if (AppSession.getInstance().getServerList() == null) {
            AppSession.getInstance().requestServerList(AppConfig.getServerHost(), null, null);
        }
        // The connection and the CryptoPacket state are reset before the new exchange begins.
        NetworkManager.getInstance().resetConnection();
        CryptoPacket.reset();
        this.handshakeListener = listener;
        this.clientRandom = CryptoPacket.randomBytes(16);
        // Without userInfo the mobile field is empty; like the version, it is padded to 20 bytes.
        String mobile = UserSession.userInfo == null ? "" : UserSession.userInfo[0];
        DataBuffer body = new DataBuffer();
        body.writeBytes(CryptoPacket.toPaddedBytes(TradeUtils.encodeVersion(com.android.dazhihui.AppConfig.getInstance().getVersionName()), 20));
        body.writeInt(0);
        body.writeBytes(CryptoPacket.toPaddedBytes(mobile, 20));
        body.writeBytes(this.clientRandom);
        body.writeInt(TradeConstants.bytesToInt(TradeConstants.getSeedBytes(CryptoPacket.nextRandomId())));
        this.handshakeRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(13, body.toByteArray())});
        // The tag tells onHandshakeReply whether to send the login afterwards.
        this.handshakeRequest.setTag(Boolean.valueOf(submitLogin));
        this.handshakeRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.handshakeRequest);
    }

    /** The SM-crypto build shakes hands the same way here. */
    public void startSmHandshake(LoginListener listener, boolean submitLogin) {
        startHandshake(listener, submitLogin);
    }

    /**
     * Reads the ok flag, the 16-byte server random, the 16-byte check and the int token in that
     * order, derives the key from them, and installs the key only if the check matches.
     */
    private void onHandshakeReply(CryptoPacket pack, boolean submitLogin) {
        LoginListener l = this.handshakeListener;
        DataBuffer body = new DataBuffer(pack.getPayload());
        boolean ok = body.readBoolean();
        byte[] serverRandom = body.readBytes(16);
        byte[] check = body.readBytes(16);
        int token = body.readInt();
        // The password is userInfo[1], or empty when userInfo has fewer than two entries; getBytes
        // uses the platform default charset.
        String password = UserSession.userInfo == null || UserSession.userInfo.length < 2 ? "" : UserSession.userInfo[1];
        byte[] pw = password.getBytes();
        // The digest input is the server random, the password bytes and the client random, in that
        // order; for a six-byte password that makes 16 + 6 + 16 = 38 bytes.
        byte[] all = new byte[serverRandom.length + pw.length + clientRandom.length];
        System.arraycopy(serverRandom, 0, all, 0, serverRandom.length);
        System.arraycopy(pw, 0, all, serverRandom.length, pw.length);
        System.arraycopy(clientRandom, 0, all, serverRandom.length + pw.length, clientRandom.length);
        byte[] key = Md5.digest(all);
        // The handshake is accepted only when the server set ok and the check, decrypted with the
        // derived key, equals the server random; on failure no key is installed and the listener
        // gets LOGIN_FAILED.
        if (!ok || !CryptoPacket.bytesEqual(serverRandom, CipherUtil.decryptWithKey(check, key))) {
            if (l != null) {
                l.onAccountChangeEvent(AccountChangeEvent.LOGIN_FAILED);
            }
            return;
        }
        CryptoPacket.setSessionKey(key, token);
        // the phone login's frames (type 172) are keyed by the same exchange
        KeyStore.setKey(key);
        // With submitLogin, the stored account logs in through this handshake's listener; with
        // submitLogin set but no account stored, no listener is called. Without submitLogin, only
        // a ConnectListener is told of success, so other listeners hear nothing after a plain
        // handshake.
        if (submitLogin && loginAccount != null && l != null) {
            login(l, loginAccount);
        } else if (!submitLogin && l instanceof ConnectListener) {
            l.onLoginSuccess();
        }
    }

    /** Keeps the account at the head of UserSession.tradeAccounts, once. */
    private void rememberAccount(TradeAccount a) {
        // The new row goes first, and older rows with the same type and account are dropped, so
        // each account appears once. For example, saved rows [A, B] with B matching become [new B,
        // A]. The result is then saved as item 39.
        String[] row = {String.valueOf(a.getAccountType()), a.getDepartCode(), a.getAccount(), a.getTypeCode(), a.getDepartName()};
        List<String[]> rows = new ArrayList<>();
        rows.add(row);
        if (UserSession.tradeAccounts != null) {
            for (String[] r : UserSession.tradeAccounts) {
                if (!(row[0].equals(r[0]) && row[2] != null && row[2].equals(r[2]))) {
                    rows.add(r);
                }
            }
        }
        UserSession.tradeAccounts = rows.toArray(new String[0][]);
        UserSession.getInstance().save(39);
    }

    /** A refused login reports PASSWORDS_ERROR when the account exists, else LOGIN_FAILED. */
    private void onLoginReply(TradePacket reply) {
        LoginListener l = this.loginListener;
        if (reply.isSuccess()) {
            // On success the reply is applied with the account's type and the account moves to the
            // head of the saved list. The login-state listeners hear of the change first, then the
            // login listener, then the account listeners.
            TradeUtils.applyLogin(reply, loginAccount.getAccountType());
            rememberAccount(loginAccount);
            TradeSession.current = TradeSession.getInstance();
            TradeSession.customerCode = loginAccount.getAccount();
            setLoggedIn(true);
            if (l != null) {
                l.onLoginSuccess();
            }
            for (WeakReference<AccountChangeListener> ref : new ArrayList<>(accountListeners)) {
                AccountChangeListener a = ref.get();
                if (a == null) {
                    accountListeners.remove(ref);
                } else {
                    a.onAccountChanged();
                }
            }
        } else {
            // The refusal message is shown only when there is a current activity.
            if (AppContext.getInstance().getCurrentActivity() != null) {
                Toast toast = Toast.makeText(AppContext.getInstance().getCurrentActivity(), reply.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (l != null) {
                // The event is PASSWORDS_ERROR when the refusal message contains the text checked
                // here, else LOGIN_FAILED.
                l.onAccountChangeEvent(reply.getMessage().contains("密码")
                        ? AccountChangeEvent.PASSWORDS_ERROR : AccountChangeEvent.LOGIN_FAILED);
            }
        }
    }

    /** Told how a connection ({@link #connect}) or a renewed login ends. */
    public interface AccountCallback {
        void onSuccess();

        void onFailure();
    }

    /** {@link #getStatus} once the handshake has set the session key. */
    public static final int STATUS_CONNECTED = 5;

    private AccountCallback accountCallback;

    /** Hands the end of a handshake (and login) to an {@link AccountCallback}. */
    private static class ConnectListener implements LoginListener {
        private final AccountCallback callback;

        ConnectListener(AccountCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onNetworkFailure() {
            if (callback != null) {
                callback.onFailure();
            }
        }

        /**
         * Any refusal is reported as a failure, so the callback cannot tell a refused login from a
         * network error.
         */
        @Override
        public void onAccountChangeEvent(AccountChangeEvent event) {
            onNetworkFailure();
        }
    }

    /** Shakes hands with the trade server; with {@code submitLogin} the last account logs in again. */
    public void connect(AccountCallback callback, boolean submitLogin) {
        // Through ConnectListener, a plain handshake ends in onSuccess; with submitLogin, success
        // waits for the login reply.
        startHandshake(new ConnectListener(callback), submitLogin);
    }

    /** The request that a renewed login ({@link #requireLogin}) sends again; null for none. */
    public void setAccountCallback(AccountCallback callback) {
        this.accountCallback = callback;
    }

    /**
     * An identity comparison; null never matches.
     */
    public boolean isCallbackRegistered(AccountCallback callback) {
        return callback != null && callback == this.accountCallback;
    }

    public int getStatus() {
        return CryptoPacket.hasSessionKey() ? STATUS_CONNECTED : 0;
    }

    /**
     * The session key is gone while the trade login is open: shake hands and log the last account
     * in again, then the waiting request goes again; without an account the login ends.
     */
    public void requireLogin() {
        // The callback is taken and the field cleared first, so each stored callback is used for
        // at most one renewal.
        AccountCallback callback = this.accountCallback;
        this.accountCallback = null;
        // Without a stored account the login ends and the callback hears onFailure; otherwise a
        // handshake with submitLogin reuses loginAccount, including its stored password.
        if (loginAccount == null) {
            logout();
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        connect(callback, true);
    }

    /** The new share that the subscription screen opens with, handed on by the screen that opens it. */
    private String newStockCode;
    private String newStockName;
    private String newStockPrice;

    public String getNewStockCode() {
        return newStockCode;
    }

    public void setNewStockCode(String code) {
        this.newStockCode = code;
    }

    public String getNewStockName() {
        return newStockName;
    }

    public void setNewStockName(String name) {
        this.newStockName = name;
    }

    public String getNewStockPrice() {
        return newStockPrice;
    }

    public void setNewStockPrice(String price) {
        this.newStockPrice = price;
    }
}
