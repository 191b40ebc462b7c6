/*
 * Runs the user through the list of prompt steps shown after a trade login: one confirmation
 * dialog per step, with the end of the flow reported to a TradeFlowCallback. dispatchSavedResult
 * first consumes any saved login tip, then dispatchStep reads the step's tip and work code from
 * TradeLoginInfoScreen.items and picks a dialog builder. The builders put their dialog in the
 * static mConfirmDialog, and its buttons start another screen, send a trade request or end the
 * flow. Per-step countdown seconds come from fetchRiskData, which parses them on a worker thread.
 * While a count runs, startCountdown and CountdownHandler grey the buttons and listeners ignore
 * clicks. Replies to sendRiskRequest and sendSignRequest reach handleResponse, which matches them
 * to the stored request objects.
 */
package com.android.dazhihui.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.SmsVerifyController;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.MyWebVeiw;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeDialogManager implements ResponseListener,
        SmsVerifyController.SmsVerifyCallback {

    /**
     * These are the confirm and cancel labels of the latest dialog. CountdownHandler reads
     * buttonTextEn on every tick to rebuild the confirm label, so it must hold the confirm text
     * before a countdown starts.
     */
    private String buttonTextEn, buttonTextDeny;
    /**
     * Tick length in milliseconds. The countdown runnable reposts itself with this delay and
     * subtracts it from mSecond after each tick.
     */
    private int mRunnableInterval = 1000;
    /**
     * Fragment used to start the sign screens for a result. showSignPrompt and showSignWebPrompt
     * set it; launchElectronicSign and showSignReminder return early when it is null.
     */
    private ScreenFragment mCallback;
    /**
     * Set when showJumpDialog opens the browser; in this class only resetSelection clears it.
     */
    public static boolean browserOpened;
    /** 交易流程 */
    private TradeFlowCallback mTradeCallback;
    /**
     * Read by onCodeSent to pick a follow-up action; both SMS callbacks reset it to null.
     */
    private String mSmsVerifyAction = null;

    /**
     * The callback is kept for the life of the manager and receives onDone, onCancelled and
     * onMessage from the dialogs and replies.
     */
    public TradeDialogManager(TradeFlowCallback callback) {
        mTradeCallback = callback;
    }

    public static int mStockIndex = -1;
    public static int mFormulaIndex = -1;


    /** 重置状态 */
    public static void resetSelection() {
        // These are static, so the reset affects every instance at once.
        mStockIndex = -1;
        mFormulaIndex = -1;
        browserOpened = false;
    }

    /** 各步骤弹窗的倒计时秒数 */
    public static volatile String[] items;
    /** 含各步骤倒计时秒数的 JSON 数据 */
    private static String tradeResult;

    /**
     * Static, so one dialog reference is shared by every instance, by ConfirmClickListener and by
     * SignRequestCallback. Each show method replaces it, and dismissDialog and the countdown
     * guards act on whichever dialog was built last.
     */
    static ConfirmDialog mConfirmDialog;
    private CountdownHandler mHandler;
    /**
     * Milliseconds left in the current countdown, shared by all dialogs. Listeners block clicks
     * while it is non-negative, but only for dialogs built with a positive second. A value left
     * over from an earlier dialog therefore never blocks a dialog without a countdown.
     */
    int mSecond;
    /**
     * Created by the first startCountdown and kept afterwards. It posts through whatever handler
     * mHandler holds when it runs, so a later dialog's handler takes over the ticks.
     */
    private Runnable mRunnable;

    /**
     * True while a step dialog is pending. dispatchStep and dispatchSavedResult set it, and the
     * button listeners clear it before acting.
     */
    public boolean mShowing = false;

    /**
     * Kept so that handleResponse can recognise the reply to this request by reference.
     */
    private TradeRequest mRequest;

    /**
     * Sends trade function "12362" with field "1322" set to AppropriatenessMenu.riskType, where
     * null becomes an empty string. The reply is handled by the mRequest branch of handleResponse.
     */
    private void sendRiskRequest() {
        String riskType = Functions.nullToEmpty(AppropriatenessMenu.riskType);
        TradePacket tp = TradeUtils.createPacket("12362");
        tp.put("1322", riskType);
        CryptoPacket request = new CryptoPacket(tp.toBytes());
        CryptoPacket[] requests = new CryptoPacket[] { request };
        mRequest = new TradeRequest(requests);
        mRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(mRequest);
    }

    private TradeRequest mTempRequest;
    /**
     * Latest sign request from sendSignRequest. Its tag, "0" or "1", tells handleResponse which
     * reply handling to use.
     */
    private TradeRequest mRequestNew;

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The cast expects the replies to this class's trade requests to be TradeResponse2; any
        // other response type throws ClassCastException here.
        CryptoPacket packet = ((TradeResponse2) response).getTradePack();
        // Nothing at all is handled when checkConnected returns false for the current activity.
        if (CryptoPacket.checkConnected(packet, AppContext.getInstance()
                .getCurrentActivity())) {
            TradePacket tradePacket = TradePacket.fromBytes(packet.getPayload());
            // Replies are matched by identity. A reply to a request that a newer one of the same
            // kind has since replaced falls through every branch and is dropped.
            if (request == mRequest) {
                // A failed reply forwards its error message and then still goes on to the row
                // check and field "1208" below.
                if (!tradePacket.isSuccess())
                    forwardMessage(tradePacket.getErrorMessage());
                // An empty reply ends here with no message and no callback.
                if (tradePacket.getRowCount() == 0)
                    return;
                forwardMessage(tradePacket.getString(0, "1208"));
            } else if (request == mRequestNew) {
                if (!tradePacket.isSuccess()) {
                    forwardMessage(tradePacket.getErrorMessage());
                    return;
                }
                if (tradePacket.getRowCount() == 0)
                    return;
                // The tag is the type passed to sendSignRequest. Trace: the confirm button of
                // showSignPrompt sends ("0", 0). A tag "0" reply whose field "1863" is 1 then
                // sends ("1", 8). A tag "1" reply whose "1863" is 0 opens the electronic sign
                // screen with that reply's row.
                String funcNo = (String) request.getTag();
                int count = tradePacket.getRowCount();
                if (funcNo.equals("1")) {
                    if (count > 0) {
                        Hashtable<String, String>[] contents = tradePacket.getRows();
                        // mSignedResult is replaced only when the reply holds exactly one row.
                        // Otherwise it keeps its earlier value, and that value is what
                        // launchElectronicSign then receives.
                        if (contents != null && contents.length == 1) {
                            mSignedResult = contents[0];
                        }
                    }
                    int result = tradePacket.getInt(0, "1863");
                    String p1 = tradePacket.getString(0, "1864");
                    String p2 = tradePacket.getString(0, "1865");
                    if (result == 0)
                        launchElectronicSign(mSignedResult);
                } else if (funcNo.equals("0")) {
                    if (count > 0) {
                        Hashtable<String, String>[] contents = tradePacket.getRows();
                        if (contents != null && contents.length == 1) {
                            mUnsignedResult = contents[0];
                        }
                    }
                    // For a tag "0" reply, field "1863" equal to 0 shows the sign reminder and 1
                    // sends the tag "1" request; any other value does nothing.
                    int result = tradePacket.getInt(0, "1863");
                    String p1 = tradePacket.getString(0, "1864");
                    String p2 = tradePacket.getString(0, "1865");
                    if (result == 0) {
                        // Whatever text p2 holds, the reminder always shows this fixed message. p2
                        // is shown only when it already equals that message.
                        showSignReminder(funcNo, !"您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！".equals(p2)
                                ? "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！"
                                : p2);
                    } else if (result == 1)
                        sendSignRequest("1", 8);
                }
            } else if (request == mTempRequest) {
                if (!tradePacket.isSuccess()) {
                    mTradeCallback.onCancelled();
                    return;
                }
                if (tradePacket.getRowCount() == 0) {
                    mTradeCallback.onCancelled();
                    return;
                }
                String message = tradePacket.getString(0, "1083");
                String url = tradePacket.getString(0, "6227");
                showSignWebPrompt(mCallback, message, url, true);
            }
        }
    }

    /** 记录当前券商、测评状态下的账号；该账号已记录过时返回 false */
    private boolean recordSessionAllowed() {
        // flag is the return value and becomes false once an entry with the same broker, status
        // and account is found. mark records that some entry for this broker and status exists, so
        // no new entry is appended.
        boolean flag = true;
        boolean mark = false;
        String actNo = TradeUtils.getAccount();
        // Entries in UserSession.accountList have the form broker:evalStatus:account and are
        // separated by commas, each appended entry followed by a comma.
        String session = TradeConstants.brokerId + ":" + TradeUtils.evalStatus
                + ":" + actNo;
        if (UserSession.accountList == null) {
            UserSession.accountList = new String();
        } else {
            // Example: list "B:1:A," with broker B, status 1 and account C matches the entry on
            // broker and status. The list becomes "B:1:C," and the method returns true; a second
            // call with account C then returns false. Entries that do not split into exactly three
            // parts are skipped.
            String[] sArr = UserSession.accountList.split(",");
            if (sArr != null && sArr.length > 0) {
                for (int i = 0; i < sArr.length; i++) {
                    String[] instance = sArr[i].split(":");
                    if (instance != null && instance.length == 3) {
                        if (instance[0].equals(TradeConstants.brokerId)) {
                            if (instance[1].equals("" + TradeUtils.evalStatus)) {
                                if (instance[2].equals(actNo)) {
                                    flag = false;
                                } else {
                                    UserSession.accountList = UserSession.accountList
                                            .replace(sArr[i], session);
                                }
                                mark = true;
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
        if (!mark) {
            // Reached when no entry matched on broker and status. This includes the first call,
            // where a null list has just become an empty string.
            UserSession.accountList += session + ",";
        }
        // The account list is saved on every call, whatever the result.
        UserSession.getInstance().save(60);
        return flag;
    }

    public void stopCountdown() {
        // This needs mHandler to be set, which the dialog builders do only when their second is
        // positive.
        mHandler.removeCallbacks(mRunnable);
    }

    /** 开户公告、特殊公告 */
    private void showTradeNoticeDialog(final Activity activity, String tip) {
        // Tip parts are separated by the '\002' character. A limit of -1 keeps trailing empty
        // parts, so each part stays at its position. A tip with no separator is shown whole, and
        // its part 1 counts as empty, so the cancel button is added.
        String[] content = tip.split("" + '\002', -1);
        String message = content.length > 1 ? content[0] : tip;
        String num = content.length > 1 ? content[1] : "";
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setTitle("提示");
        mConfirmDialog.setContentText(message);

        String cancelName = "知道了";
        String buttonName;
        // Under flag 8662 both labels come from string resources and part 2 is ignored. Otherwise
        // a part 2 of "2" selects one confirm label and anything else the other.
        int flag = AppConfig.getFlag();
        if (flag == 8662) {
            buttonName = activity.getResources().getString(R.string.confirm);
            cancelName = activity.getResources().getString(R.string.cancel);
        } else {
            if (content.length >= 3 && content[2].equals("2")) {
                buttonName = "去开通";
            } else {
                buttonName = "立即完善";
            }
        }
        mConfirmDialog.setConfirmButton(buttonName, new ConfirmListener() {

            @Override
            public void onListener() {
                // The confirm path opens the trade screen and does not call mTradeCallback, so the
                // flow ends here without onCancelled.
                TradeUtils.openTrade(activity, 1, null, null, 33);
                mShowing = false;
            }
        });
        if (!"1".equals(num)) {//1不显示取消按钮
            mConfirmDialog.setCancelButton(cancelName,
                    new ConfirmListener() {

                        @Override
                        public void onListener() {
                            mShowing = false;
                            mTradeCallback.onCancelled();
                        }
                    });
        }
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /** 去风险测评 */
    private void launchRiskEvaluation(Activity activity) {
        TradeUtils.startRiskEvaluation(activity, 2);
    }

    /** 是否有对话框 */
    public boolean isDialogPending() {
        return mShowing;
    }

    public void showEvaluationDialog(final Activity activity, String tip, final int second) {
        // Only part 0 of the tip is shown; the other parts are ignored.
        String[] content = tip.split("" + '\002', -1);
        final String message = content[0];
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(message);
        mConfirmDialog.setTitle("信息提示");

        // When the local risk test is supported, the two buttons swap roles: confirm starts the
        // local evaluation and cancel sends the risk request. Otherwise confirm sends the request
        // and cancel ends the flow with onCancelled. Both listeners use the value captured when
        // the dialog was built.
        boolean testBylocal = AppConfig.isSupportRiskTest();

        if (testBylocal) {
            buttonTextEn = "自行测评";
            buttonTextDeny = "认可测评";
        } else {
            buttonTextEn = "认可测评";
            buttonTextDeny = "取消";
        }

        mConfirmDialog.setConfirmButton(buttonTextEn,
                new ConfirmListener() {

                    @Override
                    public void onListener() {
                        // A click during the countdown only calls setSuppressDismiss(true) and
                        // returns. Example: second 3 sets mSecond to 3000, and the ticks show 3,
                        // 2, 1 and 0. After the 0 tick mSecond is -1000, so clicks go through.
                        if (mSecond >= 0 && second > 0) {
                            mConfirmDialog.setSuppressDismiss(true);
                            return;
                        }
                        mShowing = false;
                        if (testBylocal) {
                            launchRiskEvaluation(activity);
                        } else {
                            sendRiskRequest();
                        }
                    }
                });
        mConfirmDialog.setCancelButton(buttonTextDeny,
                new ConfirmListener() {

                    @Override
                    public void onListener() {
                        if (mSecond >= 0 && second > 0) {
                            mConfirmDialog.setSuppressDismiss(true);
                            return;
                        }
                        mShowing = false;
                        if (testBylocal) {
                            sendRiskRequest();
                        } else {
                            mTradeCallback.onCancelled();
                        }
                    }
                });
        // The handler is bound to this dialog before startCountdown because the shared runnable
        // posts through mHandler. With second 0 no countdown starts, and the guards above pass at
        // once.
        if (second > 0) {
            mHandler = new CountdownHandler(mConfirmDialog);
            startCountdown(second);
        }
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    public void showSignDialog(final Activity activity, String tip,
                                   final int second) {
        String[] content = tip.split("" + '\002', -1);
        final String message = content[0];
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(message);
        mConfirmDialog.setTitle("信息提示");
        // The branch that leads to the risk-level dialog needs part 1 equal to "8" and flag 8631.
        // Every other tip falls to the order branch below.
        if (content.length > 1 && content[1].equals("8")
                && AppConfig.getFlag() == 8631) {
            buttonTextEn = "前往签署";
            buttonTextDeny = "不签署";
            mConfirmDialog.setConfirmButton(buttonTextEn, new ConfirmListener() {

                @Override
                public void onListener() {
                    if (mSecond >= 0 && second > 0) {
                        mConfirmDialog.setSuppressDismiss(true);
                        return;
                    }
                    mShowing = false;
                    // A five-part tip passes parts 1 to 4 directly; shorter or longer tips go
                    // through the padded copy below.
                    if (content.length == 5) {
                        AppropriatenessFlow.getInstance().showRiskLevelDialog(activity, Functions.nullToEmpty(content[1]),
                                Functions.nullToEmpty(content[2]), Functions.nullToEmpty(content[3]), Functions.nullToEmpty(content[4]));//风险选择
                    } else {
                        String[] temporContent = new String[4];
                        for (int i = 0; i < 4; i++) {
                            temporContent[i] = "";
                        }
                        // This copies content.length - 1 parts into a 4-slot array. Example: a tip
                        // with 3 parts fills slots 0 and 1, and the other slots stay "". Parts
                        // beyond the fifth are dropped.
                        System.arraycopy(content, 1, temporContent, 0, Math.min(content.length - 1, 4));
                        AppropriatenessFlow.getInstance().showRiskLevelDialog(activity, Functions.nullToEmpty(temporContent[0]),
                                Functions.nullToEmpty(temporContent[1]), Functions.nullToEmpty(temporContent[2]), Functions.nullToEmpty(temporContent[3]));
                    }

                    // The step flow is ended with onCancelled right after the hand-off, so no
                    // later step is dispatched from here.
                    mTradeCallback.onCancelled();
                }
            });
            mConfirmDialog.setCancelButton(buttonTextDeny, new ConfirmListener() {

                @Override
                public void onListener() {
                    if (mSecond >= 0 && second > 0) {
                        mConfirmDialog.setSuppressDismiss(true);
                        return;
                    }
                    mShowing = false;
                    mTradeCallback.onCancelled();
                }
            });
        } else {
            buttonTextEn = "确定";
            buttonTextDeny = "取消";
            // Flag 8682 only changes the confirm label; below, it also removes the cancel button.
            if (AppConfig.getFlag() == 8682) {
                buttonTextEn = "确认";
            }
            mConfirmDialog.setConfirmButton(buttonTextEn,
                    new ConfirmListener() {

                        @Override
                        public void onListener() {
                            if (mSecond >= 0 && second > 0) {
                                mConfirmDialog.setSuppressDismiss(true);
                                return;
                            }
                            mShowing = false;
                            // This is the same split as the branch above: parts 1 to 4 directly
                            // when there are exactly five parts, or else a copy padded with empty
                            // strings.
                            if (content.length == 5) {
                                AppropriatenessFlow.getInstance().startOrder(Functions.nullToEmpty(content[1]),
                                        Functions.nullToEmpty(content[2]), Functions.nullToEmpty(content[3]), Functions.nullToEmpty(content[4]), null);//进入委托流程
                                mTradeCallback.onCancelled();
                            } else {
                                String[] temporContent = new String[4];
                                for (int i = 0; i < 4; i++) {
                                    temporContent[i] = "";
                                }
                                System.arraycopy(content, 1, temporContent, 0, Math.min(content.length - 1, 4));
                                AppropriatenessFlow.getInstance().startOrder(Functions.nullToEmpty(temporContent[0]),
                                        Functions.nullToEmpty(temporContent[1]), Functions.nullToEmpty(temporContent[2]), Functions.nullToEmpty(temporContent[3]), null);//进入委托流程
                                mTradeCallback.onCancelled();
                            }
                        }
                    });
            // Flags 8665 and 8682 get no cancel button, so confirm is the only way forward.
            if (AppConfig.getFlag() != 8665 && AppConfig.getFlag() != 8682) {
                mConfirmDialog.setCancelButton(buttonTextDeny,
                        new ConfirmListener() {

                            @Override
                            public void onListener() {
                                if (mSecond >= 0 && second > 0) {
                                    mConfirmDialog.setSuppressDismiss(true);
                                    return;
                                }
                                mShowing = false;
                                mTradeCallback.onCancelled();
                            }
                        });
            }
        }
        if (second > 0) {
            mHandler = new CountdownHandler(mConfirmDialog);
            startCountdown(second);
        }
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /**
     * 按索引处理登录后的提示步骤，索引超出步骤数时结束流程。
     *
     * @param index
     *            步骤索引
     */
    public void dispatchStep(int index, final Activity activity,
                                 final ScreenFragment callback) {
        // When index passes the last step, the flow finishes with onDone. This is the only onDone
        // call in the class, and it is skipped when no TradeFlowCallback was given.
        if (index >= TradeLoginInfoScreen.items.length) {
            if (mTradeCallback != null)
                mTradeCallback.onDone();
            return;
        }

        // Each step row holds its tip in column 0 and its work code in column 1.
        String work = TradeLoginInfoScreen.items[index][1];
        String tip = TradeLoginInfoScreen.items[index][0];

        // Set before the dialog is built, so isDialogPending reports true at once. The items read
        // below is this class's countdown array, indexed like the step rows; an empty entry also
        // gives 0 seconds.
        mShowing = true;
        // The static items array is filled on a background thread by fetchRiskData. Calling this
        // before that thread finishes sees the array it replaces (null before the first).
        final int second = Functions
                .parseInt(TextUtils.isEmpty(items[index]) ? "0" : items[index]);

        // Work codes "0" to "11" and "13" each pick a dialog, while "12" and any unknown code end
        // the flow with onCancelled. Example: code "4" shows a single confirm button, and with no
        // action callback its click calls onCancelled.
        if (work.equals("0")) {
            showConfirmAction(activity, tip, second, new ActionCallback() {

                @Override
                public void onAction() {
                    clearTradeSession(activity);
                }
            });
        } else if (work.equals("1")) {
            showActionDialog(activity, tip, second, "修改密码", new ActionCallback() {

                @Override
                public void onAction() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(activity, AccountPass.class);
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        } else if (work.equals("2")) {
            // Code "2" shows the evaluation result when the login screen has already prompted.
            // Otherwise, with the local risk test, it shows an action dialog whose label depends
            // on flag 8638 and evalStatus; without the test it shows a plain confirm that ends the
            // flow.
            if (TradeLoginInfoScreen.isPrompted) {
                showEvaluationResult(activity, tip, second);
            } else {
                String funcName;
                if (AppConfig.isSupportRiskTest()) {
                    if (AppConfig.getFlag() == 8638) {
                        if (TradeUtils.evalStatus == 1) {
                            buttonTextEn = "马上重新评估";
                        } else {
                            buttonTextEn = "现在测评";
                        }
                    } else {
                        buttonTextEn = "风险测评";
                    }
                    funcName = buttonTextEn;
                    showActionDialog(activity, tip, second, funcName, new ActionCallback() {

                        @Override
                        public void onAction() {
                            launchRiskEvaluation(activity);
                        }
                    });
                } else {
                    showConfirmAction(activity, tip, second, null);
                }
            }
        } else if (work.equals("3")) {
            showEvaluationDialog(activity, tip, second);
        } else if (work.equals("4")) {
            showConfirmAction(activity, tip, second, null);
        } else if (work.equals("5")) {
            showSignPrompt(activity, callback, tip, second);
        } else if (work.equals("6")) {
            showActionDialog(activity, tip, second, "风险测评",
                    new ActionCallback() {

                        @Override
                        public void onAction() {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // With the new appropriateness setting the evaluation starts through
                            // TradeUtils. Otherwise RiskEvaluationNew is started with type 1 in
                            // its bundle.
                            if (AppConfig.isNewAppropriateness()) {
                                TradeUtils.startRiskEvaluation((Activity)activity, 2);
                            } else {
                                intent.setClass(activity, RiskEvaluationNew.class);
                                bundle.putInt("type", 1);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }

                        }
                    });
        } else if (work.equals("7")) {
            showRecheckDialog(activity, tip, second);
        } else if (work.equals("8")) {
            // If part 2 of the tip, once trimmed, equals "1", cancel in the re-evaluation dialog
            // clears the trade session instead of only ending the flow.
            String[] content = tip.split("" + '\002', -1);
            if (content.length > 2 && content[2].trim().equals("1")) {
                showRiskReevaluationDialog(activity, tip, second, true);
            } else {
                showRiskReevaluationDialog(activity, tip, second, false);
            }
        } else if (work.equals("9")) {
            showSignDialog(activity, tip, second);
        } else if (work.equals("10")) {
            // Flag 8634 uses the dialog whose cancel ends the flow with onCancelled. The other
            // prompt's cancel clears the trade session instead.
            if (AppConfig.getFlag() == 8634)
                showNewAccountDialog(activity, tip);
            else {
                showOpenAccountPrompt(activity, tip);
            }
        } else if (work.equals("11")) {
            showDialWarning(activity, tip);
        } else if (work.equals("13")) {
            String[] content = tip.split("" + '\002', -1);
            // A notice whose part 2 is "2" is always shown. Under flag 8628, other notices are
            // shown once per broker, evaluation status and account; later calls end the flow
            // instead.
            if (content.length >= 3 && content[2].equals("2")) {
                showTradeNoticeDialog(activity, tip);
            } else {
                if (AppConfig.getFlag() == 8628) {
                    if (recordSessionAllowed()) {
                        showTradeNoticeDialog(activity, tip);
                    } else {
                        mTradeCallback.onCancelled();
                    }
                } else {
                    showTradeNoticeDialog(activity, tip);
                }
            }
        } else {
            mTradeCallback.onCancelled();
        }
    }

    /**
     * Confirm starts the risk evaluation with argument 8, and cancel ends the flow with
     * onCancelled.
     */
    private void showNewAccountDialog(final Activity activity, String tip) {
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setTitle("新开户自主回访");
        mConfirmDialog.setContentText(tip);
        mConfirmDialog.setConfirmButton("现在就去", new ConfirmListener() {

            @Override
            public void onListener() {
                mShowing = false;
                TradeUtils.startRiskEvaluation(activity, 8);
            }
        });
        mConfirmDialog.setCancelButton("以后再说", new ConfirmListener() {

            @Override
            public void onListener() {
                mShowing = false;
                mTradeCallback.onCancelled();
            }
        });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /**
     * 以网页内容显示提示，确定后继续处理当前索引的步骤
     *
     * @param index
     *            步骤索引
     * @param url
     *            网页地址
     * @param tip
     *            标题
     */
    public void showWebDialog(final Activity activity, final int index,
            final String url, String tip, final ScreenFragment callback) {
        // The page at url is loaded into the custom view. Confirm then dispatches the same index,
        // so the step this notice held back runs next.
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_webview, null);
        MyWebVeiw myView = (MyWebVeiw) layout.findViewById(R.id.webview);
        myView.loadUrl(url);

        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setCustomView(layout);
        mConfirmDialog.setTitle(tip);

        buttonTextEn = "确定";
        mConfirmDialog.setConfirmButton("确定", new ConfirmListener() {

            @Override
            public void onListener() {
                mShowing = false;
                dispatchStep(index, activity, callback);
            }
        });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    private void launchSecurityVerify(Activity activity) {
        TradeUtils.startRiskEvaluation(activity, 2);
    }

    /** 清除交易登录信息 */
    private void clearTradeSession(Activity activity) {
        TradeUtils.resetLoginState();
        TradeManager.getInstance().logout();
        TradeUtils.exitTrade(activity);
    }

    /** 显示提示信息 */
    private void showOpenAccountPrompt(final Activity activity, String tip) {
        // Same buttons as showNewAccountDialog, except that cancel clears the trade session
        // instead of calling onCancelled.
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setTitle("新开户自主回访");
        mConfirmDialog.setContentText(tip);
        mConfirmDialog.setConfirmButton("办理", new ConfirmListener() {

            @Override
            public void onListener() {
                mShowing = false;
                TradeUtils.startRiskEvaluation((Activity) activity, 8);
            }
        });
        mConfirmDialog.setCancelButton("取消", new ConfirmListener() {

            @Override
            public void onListener() {
                mShowing = false;
                clearTradeSession(activity);
            }
        });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    @Override
    public void onFailed(String tip) {
        // A failed SMS verification drops the pending action and ends the flow.
        mSmsVerifyAction = null;
        mShowing = false;
        mTradeCallback.onCancelled();
    }

    /**
     * Confirm is added only with the local risk test, and cancel only when the flag is not 8638,
     * so which buttons appear depends on both settings. Cancel clears the trade session.
     */
    public void showEvaluationResult(final Activity activity, String tip, final int second) {
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(tip);
        mConfirmDialog.setTitle("信息提示");
        buttonTextEn = "现在测评";
        if (AppConfig.getFlag() == 8638) {
            if (TradeUtils.evalStatus == 1) {
                buttonTextEn = "马上重新评估";
            }
        }
        buttonTextDeny = "退出委托";
        if (AppConfig.isSupportRiskTest()) {
            mConfirmDialog.setConfirmButton(buttonTextEn, new ConfirmListener() {

                @Override
                public void onListener() {
                    if (mSecond >= 0 && second > 0) {
                        mConfirmDialog.setSuppressDismiss(true);
                        return;
                    }
                    mShowing = false;
                    launchSecurityVerify(activity);
                }
            });
        }
        if (AppConfig.getFlag() != 8638) {
            mConfirmDialog.setCancelButton(buttonTextDeny, new ConfirmListener() {

                @Override
                public void onListener() {
                    if (mSecond >= 0 && second > 0) {
                        mConfirmDialog.setSuppressDismiss(true);
                        return;
                    }
                    mShowing = false;
                    clearTradeSession(activity);
                }
            });
        }
        if (second > 0) {
            mHandler = new CountdownHandler(mConfirmDialog);
            startCountdown(second);
        }
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /** 以 1026=8 重新发送电子签名请求 */
    public void retryWithStep8() {
        // This sends the same request that a tag "0" reply with field "1863" equal to 1 triggers,
        // and its reply takes the tag "1" path in handleResponse.
        sendSignRequest("1", 8);
    }

    @Override
    public void onCodeSent(String phone, String account) {
        mShowing = false;
        // Pending action "3" sends the risk request, and "7" starts the appropriateness flow with
        // business type "1". In every case the action is then cleared and the flow ends with
        // onCancelled.
        if (!TextUtils.isEmpty(mSmsVerifyAction)) {
            if (mSmsVerifyAction.equals("3")) {
                sendRiskRequest();
            } else if (mSmsVerifyAction.equals("7")) {
                AppropriatenessFlow.getInstance().startByBusinessType("1");
            }
        }
        mSmsVerifyAction = null;
        mTradeCallback.onCancelled();
    }

    /** 显示窗口 */
    public void showLoading(Activity activity) {
        // Only a BaseActivity supplies a loading dialog; null and other activities are ignored.
        // The dialog is made non-cancelable while shown, and dismissLoading makes it cancelable
        // again.
        if (activity != null && activity instanceof BaseActivity) {
            Dialog loadingDialog = ((BaseActivity) activity).getLoadingDialog();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    /** 关闭窗口 */
    public void dismissLoading(Activity activity) {
        if (activity != null && activity instanceof BaseActivity) {
            Dialog loadingDialog = ((BaseActivity) activity).getLoadingDialog();
            loadingDialog.setCancelable(true);
            loadingDialog.dismiss();
        }
    }

    /** 先处理登录返回的提示信息，再处理当前步骤 */
    public void dispatchSavedResult(Activity activity, int index,
            ScreenFragment callback) {
        // Clearing the saved tip means it is handled at most once. Split on '\002', part 0 selects
        // the dialog, part 1 is a message, part 2 a page address or link, and part 3 the title.
        // Example: "3\002text\002addr\002head" shows the jump dialog with message text, link addr
        // and title head.
        String rawTip = TradeLoginInfoScreen.tipText;
        if (!TextUtils.isEmpty(rawTip)) {
            TradeLoginInfoScreen.tipText = null;
            String[] content = rawTip.split("" + '\002', -1);
            String adjust = content.length > 0 ? content[0] : "";
            String link = content.length > 1 ? content[1] : "";
            String id = content.length > 2 ? content[2] : "";
            String tip = content.length > 3 ? content[3] : "";
            if (adjust.equals("1")) {
                // For codes "1" to "3" the step is not shown yet. A button of the notice dialog
                // dispatches it afterwards.
                mShowing = true;
                showWebDialog(activity, index, id, tip, callback);
            } else if (adjust.equals("2")) {
                mShowing = true;
                showRedirectDialog(activity, index, link, tip, callback);
            } else if (adjust.equals("3")) {
                mShowing = true;
                showJumpDialog(activity, index, link, id, tip, callback);
            } else {
                // Any other code, including an empty part 0, goes straight to the step.
                dispatchStep(index, activity, callback);
            }
        } else {
            dispatchStep(index, activity, callback);
        }
    }

    public void showRedirectDialog(final Activity activity, final int index,
            final String message, final String tip, final ScreenFragment callback) {
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(message);
        mConfirmDialog.setTitle(tip);

        buttonTextEn = "确定";
        // Confirm is the only button, and it dispatches the held step.
        mConfirmDialog.setConfirmButton("确定", new ConfirmListener() {

            @Override
            public void onListener() {
                mShowing = false;
                dispatchStep(index, activity, callback);
            }
        });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    public void showJumpDialog(final Activity activity, final int index,
            final String message, final String url, final String tip,
            final ScreenFragment callback) {
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(message);
        mConfirmDialog.setTitle(tip);

        buttonTextEn = "跳转";
        buttonTextDeny = "取消";
        mConfirmDialog.setConfirmButton("跳转", new ConfirmListener() {

            @Override
            public void onListener() {
                // An empty address shows a toast and asks the dialog to stay. A non-empty one sets
                // browserOpened and opens BrowserActivity. Neither path dispatches the step; only
                // cancel does.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(activity, "跳转链接不存在", Toast.LENGTH_SHORT).show();
                    mShowing = false;
                    mConfirmDialog.setSuppressDismiss(true);
                } else {
                    mShowing = false;
                    browserOpened = true;
                    Intent intent = new Intent(activity, BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("nexturl", url);
                    bundle.putString("names", AppConfig.getQsName());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
        mConfirmDialog.setCancelButton(buttonTextDeny,
                new ConfirmListener() {

                    @Override
                    public void onListener() {
                        mShowing = false;
                        dispatchStep(index, activity, callback);
                    }
                });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /** 启动倒计时 */
    public void startCountdown(int second) {
        // Example: second 2 sets mSecond to 2000. The first run posts message 2 and reposts after
        // 1000 ms; messages 1 and 0 follow, leaving mSecond at -1000. CountdownHandler stops on
        // message 0, or the next run stops itself.
        this.mSecond = second * 1000;
        // The runnable is created once and kept because stopCountdown removes callbacks by this
        // same instance.
        if (mRunnable == null) {
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    if (mSecond >= 0) {
                        mHandler.sendEmptyMessage(mSecond / 1000);
                        mHandler.postDelayed(this, mRunnableInterval);
                        mSecond -= mRunnableInterval;
                    } else {
                        stopCountdown();
                    }
                }
            };
        }
        // A zero delay makes the first tick, which shows the full count, run as soon as the
        // handler's looper reaches it.
        mHandler.postDelayed(mRunnable, 0);
    }

    /** 在后台线程中解析各步骤的倒计时秒数 */
    public static void fetchRiskData(String result, final boolean isFirst) {
        // Kept in a static field that the worker thread reads when it runs.
        tradeResult = result;
        // Without step tips nothing is parsed, and items keeps its earlier array.
        if (TradeLoginInfoScreen.hasStepTips()) {
            new Thread() {

                @Override
                public void run() {
                    // Runs on a worker thread; the array is filled here and replaces the static one
                    // once, when complete. A step whose JSON entry has neither "null" nor "second"
                    // is left null, and dispatchStep reads that null as 0.
                    String[] seconds = new String[TradeLoginInfoScreen.items.length];

                    if (!TextUtils.isEmpty(tradeResult)) {
                        try {
                            JSONObject json = new JSONObject(tradeResult);
                            JSONArray jArray = json.getJSONObject("data")
                                    .getJSONArray("11100");
                            // With isFirst, every count moves up one slot and slot 0 is "0".
                            // Example: 3 steps and 3 JSON entries give an array of 4, with slots 1
                            // to 3 from the entries; with 2 entries the array keeps length 3.
                            if (isFirst) {
                                if (jArray.length() >= TradeLoginInfoScreen.items.length) {
                                    seconds = new String[jArray.length() + 1];
                                }
                            } else {
                                // Without isFirst, counts keep their positions, and the array
                                // grows only when the JSON has more entries than there are steps.
                                if (jArray.length() > TradeLoginInfoScreen.items.length) {
                                    seconds = new String[jArray.length()];
                                }
                            }
                            if (isFirst) {
                                seconds[0] = "0";
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject inner = jArray.getJSONObject(i);
                                    // An entry with a "null" key counts as 0 even if it also has
                                    // "second".
                                    if (inner.has("null")) {
                                        seconds[i + 1] = "0";
                                    } else if (inner.has("second"))
                                        seconds[i + 1] = inner
                                                .getString("second");
                                }
                            } else {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject inner = jArray.getJSONObject(i);
                                    if (inner.has("null")) {
                                        seconds[i] = "0";
                                    } else if (inner.has("second"))
                                        seconds[i] = inner.getString("second");
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged. The slots filled so far are still
                            // published below.
                            Functions.logException(e);
                        }
                    }
                    // Also published when tradeResult is empty; every slot is then null, so no
                    // step gets a countdown.
                    items = seconds;
                }
            }.start();
        }
    }

    /** 只有确定按钮的提示框，无回调时取消流程 */
    public void showConfirmAction(Activity activity, String tip, final int second,
            final ActionCallback callback) {
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(tip);
        mConfirmDialog.setTitle("信息提示");

        buttonTextEn = "确定";
        mConfirmDialog.setConfirmButton("确定", new ConfirmListener() {

            @Override
            public void onListener() {
                if (mSecond >= 0 && second > 0) {
                    mConfirmDialog.setSuppressDismiss(true);
                    return;
                }
                mShowing = false;
                // With an action callback, the click runs it and leaves what follows to that
                // action. Without one, the flow ends with onCancelled if a TradeFlowCallback
                // exists.
                if (callback != null) {
                    callback.onAction();
                } else if (mTradeCallback != null) {
                    mTradeCallback.onCancelled();
                }
            }
        });
        if (second > 0) {
            mHandler = new CountdownHandler(mConfirmDialog);
            startCountdown(second);
        }
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /** 带操作按钮和取消按钮的提示框 */
    public void showActionDialog(Activity activity, String tip, final int second,
            String buttonText, final ActionCallback callback) {
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(tip);
        mConfirmDialog.setTitle("信息提示");
        buttonTextEn = buttonText;
        buttonTextDeny = "取消";
        // Under flag 8638 the cancel label depends on evalStatus: 0 gives one label and any other
        // value gives the other. Other flags use the plain cancel label.
        if (AppConfig.getFlag() == 8638) {
            if (TradeUtils.evalStatus == 0) {
                buttonTextDeny = "稍后测评";
            } else {
                buttonTextDeny = "已知晓";
            }
        } else {
            buttonTextDeny = "取消";
        }
        mConfirmDialog.setConfirmButton(buttonTextEn, new ConfirmListener() {

            @Override
            public void onListener() {
                if (mSecond >= 0 && second > 0) {
                    mConfirmDialog.setSuppressDismiss(true);
                    return;
                }
                mShowing = false;
                // Confirm runs only the callback and never calls mTradeCallback, so the action
                // decides what follows.
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
        mConfirmDialog.setCancelButton(buttonTextDeny, new ConfirmListener() {

            @Override
            public void onListener() {
                if (mSecond >= 0 && second > 0) {
                    mConfirmDialog.setSuppressDismiss(true);
                    return;
                }
                mShowing = false;
                mTradeCallback.onCancelled();
            }
        });
        if (second > 0) {
            mHandler = new CountdownHandler(mConfirmDialog);
            startCountdown(second);
        }
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /** 签署提示，确定后发送电子签名请求 */
    public void showSignPrompt(Activity activity, ScreenFragment callback, String tip,
                               final int second) {
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(tip);
        mConfirmDialog.setTitle("信息提示");
        buttonTextEn = "签署";
        buttonTextDeny = "取消";

        // Kept for launchElectronicSign and showSignReminder, which start the sign screens from
        // this fragment when the sign replies arrive.
        mCallback = callback;
        mConfirmDialog.setConfirmButton("签署", new ConfirmListener() {

            @Override
            public void onListener() {
                if (mSecond >= 0 && second > 0) {
                    mConfirmDialog.setSuppressDismiss(true);
                    return;
                }
                mShowing = false;
                // Starts the tag "0" sign request, and handleResponse continues the chain from its
                // reply.
                sendSignRequest("0", 0);
            }
        });
        mConfirmDialog.setCancelButton(buttonTextDeny,
                new ConfirmListener() {

                    @Override
                    public void onListener() {
                        if (mSecond >= 0 && second > 0) {
                            mConfirmDialog.setSuppressDismiss(true);
                            return;
                        }
                        mShowing = false;
                        mTradeCallback.onCancelled();
                    }
                });
        if (second > 0) {
            mHandler = new CountdownHandler(mConfirmDialog);
            startCountdown(second);
        }
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /** 需要重新测评 */
    public void showRiskReevaluationDialog(final Activity activity, String tip,
            final int second, final boolean isCheck) {
        String[] content = tip.split("" + '\002', -1);
        // The text dialog is used when part 0 has text or the flag is not 8638. Flag 8638 with an
        // empty part 0 shows part 1 as a web page instead.
        if (!TextUtils.isEmpty(content[0])
                || AppConfig.getFlag() != 8638) {
            mConfirmDialog = new ConfirmDialog();
            mConfirmDialog.setContentText(content[0]);
            mConfirmDialog.setTitle("信息提示");
            if (AppConfig.getFlag() == 8682) {
                buttonTextEn = "去测评";
            } else {
                buttonTextEn = "跳转";
            }
            buttonTextDeny = "取消";
            mConfirmDialog.setConfirmButton(buttonTextEn,
                    new ConfirmListener() {

                        @Override
                        public void onListener() {
                            if (mSecond >= 0 && second > 0) {
                                mConfirmDialog.setSuppressDismiss(true);
                                return;
                            }
                            // An empty part 1 gives a toast and then ends the same way as cancel.
                            // A non-empty one is opened in BrowserActivity without calling
                            // mTradeCallback.
                            if (TextUtils.isEmpty(content[1])) {
                                Toast.makeText(activity, "跳转链接不存在",
                                        Toast.LENGTH_SHORT).show();
                                mShowing = false;
                                if (isCheck) {
                                    clearTradeSession(activity);
                                } else {
                                    mTradeCallback.onCancelled();
                                }
                            } else {
                                mShowing = false;
                                Intent intent = new Intent(activity,
                                        BrowserActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("nexturl", content[1]);
                                bundle.putString("names", AppConfig.getQsName());
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        }
                    });
            mConfirmDialog.setCancelButton(buttonTextDeny,
                    new ConfirmListener() {

                        @Override
                        public void onListener() {
                            if (mSecond >= 0 && second > 0) {
                                mConfirmDialog.setSuppressDismiss(true);
                                return;
                            }
                            mShowing = false;
                            if (isCheck) {
                                clearTradeSession(activity);
                            } else {
                                mTradeCallback.onCancelled();
                            }
                        }
                    });
            if (second > 0) {
                mHandler = new CountdownHandler(mConfirmDialog);
                startCountdown(second);
            }
            mConfirmDialog.setCancelable(false);
            mConfirmDialog.showIn(activity);
        } else {
            // This branch starts no countdown, so its buttons act at once even when second is
            // positive.
            LayoutInflater inflater = activity.getLayoutInflater();
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.dialog_webview, null);
            MyWebVeiw myView = (MyWebVeiw) layout.findViewById(R.id.webview);
            myView.loadUrl(content[1]);

            mConfirmDialog = new ConfirmDialog();
            mConfirmDialog.setCustomView(layout);
            mConfirmDialog.setTitle("信息提示");

            mConfirmDialog.setConfirmButton("马上重新评估",
                    new ConfirmListener() {

                        @Override
                        public void onListener() {
                            mShowing = false;
                            TradeUtils.startRiskEvaluation((Activity) activity, 2);
                        }
                    });
            mConfirmDialog.setCancelButton("已知并确认", new ConfirmListener() {

                @Override
                public void onListener() {
                    mShowing = false;
                    if (isCheck) {
                        clearTradeSession(activity);
                    } else {
                        mTradeCallback.onCancelled();
                    }
                }
            });

            mConfirmDialog.setCancelable(false);
            mConfirmDialog.showIn(activity);
        }
    }

    /** 重测确认 */
    public void showRecheckDialog(final Activity activity, String tip,
            final int second) {
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setContentText(tip);
        mConfirmDialog.setTitle("信息提示");
        buttonTextDeny = "确认";
        // Flag 8617 gets only a confirm button. Its handler, ConfirmClickListener, runs the same
        // countdown guard and then queries the risk result.
        if (AppConfig.getFlag() == 8617) {
            mConfirmDialog.setConfirmButton("确认", new ConfirmClickListener(this, second, activity));
        } else if (AppConfig.getFlag() == 8679 || !AppConfig.isSupportRiskTest()) {
            buttonTextEn = "拒绝";
            mConfirmDialog.setConfirmButton("拒绝", new ConfirmListener() {

                @Override
                public void onListener() {
                    if (mSecond >= 0 && second > 0) {
                        mConfirmDialog.setSuppressDismiss(true);
                        return;
                    }
                    mShowing = false;
                    AppropriatenessFlow.getInstance().startByBusinessType("2");
                    mTradeCallback.onCancelled();
                }
            });
            mConfirmDialog.setCancelButton(buttonTextDeny, new ConfirmListener() {

                @Override
                public void onListener() {
                    if (mSecond >= 0 && second > 0) {
                        mConfirmDialog.setSuppressDismiss(true);
                        return;
                    }
                    mShowing = false;
                    AppropriatenessFlow.getInstance().startByBusinessType("1");
                    mTradeCallback.onCancelled();
                }
            });
        } else {
            buttonTextEn = "重新测评";

            if (AppConfig.getFlag() == 8627) {
                buttonTextEn = "不确认";
            }

            // Flag 8627 relabels confirm and makes it only end the flow. Flag 8635 takes the
            // cancel label from string resources and relabels confirm.
            if (AppConfig.getFlag() == 8635) {
                buttonTextDeny = activity.getResources().getString(R.string.confirm);
                buttonTextEn = "去测评";
            }

            mConfirmDialog.setConfirmButton(buttonTextEn,
                    new ConfirmListener() {

                        @Override
                        public void onListener() {
                            if (mSecond >= 0 && second > 0) {
                                mConfirmDialog.setSuppressDismiss(true);
                                return;
                            }
                            mShowing = false;
                            // The flag is read again at click time. Under 8627 confirm only calls
                            // onCancelled; otherwise it starts business type "2" and the risk
                            // evaluation and leaves the flow open.
                            if (AppConfig.getFlag() == 8627) {
                                mTradeCallback.onCancelled();
                            } else {
                                AppropriatenessFlow.getInstance().startByBusinessType("2");
                                TradeUtils.startRiskEvaluation((Activity) activity, 2);
                            }
                        }
                    });
            mConfirmDialog.setCancelButton(buttonTextDeny,
                    new ConfirmListener() {

                        @Override
                        public void onListener() {
                            if (mSecond >= 0 && second > 0) {
                                mConfirmDialog.setSuppressDismiss(true);
                                return;
                            }
                            mShowing = false;
                            AppropriatenessFlow.getInstance().startByBusinessType("1");
                            mTradeCallback.onCancelled();
                        }
                    });
        }
        if (second > 0) {
            mHandler = new CountdownHandler(mConfirmDialog);
            startCountdown(second);
        }
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /** 拨号提示，确定后拨打提示中的号码 */
    private void showDialWarning(final Activity activity, String tip) {
        String[] content = tip.split("" + '\002', -1);
        // The message is part 0 only when the tip has at least two parts, and the number is part 1
        // only when it has at least three. Otherwise each is empty.
        final String message = content.length > 1 ? content[0] : "";
        final String num = content.length > 2 ? content[1] : "";
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setTitle("温馨提示");
        mConfirmDialog.setContentText(message);
        mConfirmDialog.setConfirmButton("拨打", new ConfirmListener() {

            @Override
            public void onListener() {
                mShowing = false;
                // The cast requires the activity to be a BaseActivity, which holds the permission
                // helper used below.
                dialPhoneNumber((BaseActivity) activity, num);
            }
        });
        mConfirmDialog.setCancelButton("取消", new ConfirmListener() {

            @Override
            public void onListener() {
                // Cancel only clears mShowing. mTradeCallback is not told, so the flow neither
                // continues nor ends here.
                mShowing = false;
            }
        });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(activity);
    }

    /** 拨打电话 */
    private void dialPhoneNumber(final BaseActivity activity,
            final String phoneNumber) {
        // 定义一个回调
        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted(boolean alreadyGranted, int reqCode) {
                // ACTION_CALL places the call directly, which is why CALL_PHONE must be granted
                // first.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                activity.startActivity(phoneIntent);
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                // On denial it calls createRationaleDialog on the activity's helper with the
                // denied permissions.
                activity.getPermissionUtil().createRationaleDialog(deniedPermission, true);
            }
        };

        // Each call stores a new requester holding this callback on the activity before requesting
        // the permission.
        activity.setPermissionUtil(new PermissionRequester(activity, new String[]{Manifest.permission.CALL_PHONE}, callback));
        activity.getPermissionUtil().requestPermissions();
    }

    private void showSignWebPrompt(final ScreenFragment callback, final String message,
            final String url, final boolean clearAtCancel) {
        // Storing the fragment in mCallback means later sign replies also use it. Confirm starts
        // BrowserActivity for request code 2 with type 100 and the message as its name.
        mCallback = callback;
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setTitle("信息提示");
        mConfirmDialog.setContentText(message);
        mConfirmDialog.setConfirmButton("确定", new ConfirmListener() {

            @Override
            public void onListener() {
                Intent intent = new Intent(mCallback.getActivity(),
                        BrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", url);
                bundle.putString("names", message);
                bundle.putInt("type", 100);
                intent.putExtras(bundle);
                mCallback.startActivityForResult(intent, 2);
                mShowing = false;
            }
        });
        mConfirmDialog.setCancelButton("取消", new ConfirmListener() {

            @Override
            public void onListener() {
                mShowing = false;
                // With clearAtCancel true, cancel clears the trade session through the fragment's
                // activity; with false it only ends the flow.
                if (clearAtCancel) {
                    clearTradeSession(mCallback.getActivity());
                } else {
                    mTradeCallback.onCancelled();
                }
            }
        });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(mCallback.getActivity());
    }

    /**
     * 发送电子签名请求（12376）
     *
     * @param type
     *            请求标记，返回时据此区分处理
     * @param clear
     *            1026 字段的值
     */
    public void sendSignRequest(String type, int clear) {
        // Sends trade function "12376" with field "1026" set to clear, and the type becomes the
        // request tag. mRequestNew is replaced here, so replies to earlier sign requests no longer
        // match.
        TradePacket tp = TradeUtils.createPacket("12376");
        tp.putInt("1026", clear);
        CryptoPacket request = new CryptoPacket(tp.toBytes());
        CryptoPacket[] requests = new CryptoPacket[] { request };
        mRequestNew = new TradeRequest(requests);
        mRequestNew.setListener(this);
        mRequestNew.setTag(type);
        NetworkManager.getInstance().sendRequest(mRequestNew);
    }

    /**
     * Single rows of the latest tag "1" and tag "0" sign replies.
     */
    Hashtable<String, String> mSignedResult;
    Hashtable<String, String> mUnsignedResult;

    private void launchElectronicSign(Hashtable<String, String> request) {
        // Field "1863" equal to "1" or field "1871" equal to "0" ends the method with a message
        // sent through onMessage and opens no screen. Otherwise the row's fields are copied into
        // the bundle, with missing ones as empty strings.
        String result = Functions.nullToEmpty(request.get("1863"));
        if (result.equals("1")) {
            forwardMessage("\t\t已签署");
            return;
        }
        String txFlag = Functions.nullToEmpty(request.get("1871"));
        if (txFlag.equals("0")) {
            forwardMessage("不允许签约");
            return;
        }
        String accountType = Functions.nullToEmpty(request.get("1021"));
        Functions.nullToEmpty(request.get("1862"));
        Functions.nullToEmpty(request.get("1043"));
        String signType = Functions.nullToEmpty(request.get("1819"));
        String fundCode = Functions.nullToEmpty(request.get("1090"));
        String fundCompany = Functions.nullToEmpty(request.get("1115"));
        String protocolText = Functions.nullToEmpty(request.get("1864"));
        String promptText = Functions.nullToEmpty(request.get("1865"));
        Functions.nullToEmpty(request.get("1866"));
        String protocolFile = Functions.nullToEmpty(request.get("1867"));
        String arg = Functions.nullToEmpty(request.get("1800"));
        String limits = Functions.nullToEmpty(request.get("6007"));
        String capital = Functions.nullToEmpty(request.get("6008"));
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 12376);
        bundle.putString("id_fundcode", fundCode);
        bundle.putString("id_fundcompany", fundCompany);
        bundle.putString("id_document", protocolFile);
        bundle.putString("id_callARG", arg);
        bundle.putString("id_protocol", protocolText);
        bundle.putString("id_prompttext", promptText);
        bundle.putString("id_signtype", signType);
        bundle.putString("id_accounttype", accountType);
        bundle.putString("id_limits", limits);
        bundle.putString("id_captial", capital);

        // The bundle is built before this check, but without a fragment nothing is started and no
        // message is sent.
        if (mCallback == null) {
            return;
        }

        Intent intent = new Intent(mCallback.getActivity(), CashBaoElectronSign.class);
        intent.putExtras(bundle);
        mCallback.startActivityForResult(intent, 0);
    }

    /**
     * Returns without a fragment because the reminder is shown in that fragment's activity.
     */
    private void showSignReminder(final String type, String message) {
        if (mCallback == null) {
            return;
        }
        mConfirmDialog = new ConfirmDialog();
        mConfirmDialog.setTitle("提示");
        mConfirmDialog.setContentText(message);
        mConfirmDialog.setConfirmButton("马上签署", new ConfirmListener() {

            @Override
            public void onListener() {
                // The type picks which stored row goes to launchElectronicSign. handleResponse
                // passes "0", so the unsigned row is used.
                if (type.equals("8")) {
                    launchElectronicSign(mSignedResult);
                }
                else if (type.equals("0")){
                    launchElectronicSign(mUnsignedResult);
                }
            }
        });
        mConfirmDialog.setCancelButton("稍后签署", new ConfirmListener() {

            @Override
            public void onListener() {
                // Cancel ends the flow with onCancelled when a callback exists. Neither button
                // here clears mShowing.
                if (mTradeCallback != null) {
                    mTradeCallback.onCancelled();
                }
            }
        });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.showIn(mCallback.getActivity());
    }


    public void forwardMessage(String text) {
        // Requires a TradeFlowCallback. Trade reply errors, field "1208" texts and the sign checks
        // report their text through onMessage here.
        mTradeCallback.onMessage(text);
    }

    /** 若当前有弹窗，则关闭当前弹窗 */
    public void dismissDialog(){
        // Acts only while a step dialog is pending, and closes whichever dialog is held in the
        // shared field.
        if(mShowing){
            mShowing = false;
            if(mConfirmDialog != null){
                mConfirmDialog.dismiss();
            }
        }
    }

    @Override
    public void netException(NetRequest request, Exception exp) {
    }

    @Override
    public void handleTimeout(NetRequest request) {
    }

    /**
     * Action that the confirm buttons of showConfirmAction and showActionDialog run after the
     * countdown, in place of ending the flow.
     */
    public interface ActionCallback {

        void onAction();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * ticks run on the thread that built the dialog. Each dialog with a countdown gets a new
     * handler holding that dialog.
     */
    private class CountdownHandler extends Handler {

        ConfirmDialog mDialog = null;

        public CountdownHandler(ConfirmDialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks for a hidden dialog are ignored, but the runnable keeps posting until mSecond
            // drops below zero.
            if (mDialog != null && !mDialog.isHidden()) {
                int s = msg.what;
                // A positive count shows "label（s）" and turns both buttons grey. A count of 0
                // restores the plain label, turns both buttons blue and stops the runnable.
                // Example: label L with 3 seconds shows L（3）, L（2）, L（1）, then L.
                if (s > 0) {
                    mDialog.setConfirmText(buttonTextEn + "（" + s + "）");
                    mDialog.setConfirmButtonColor(mDialog.getResources().getColor(R.color.dialog_gray));
                    mDialog.setCancelColor(mDialog.getResources().getColor(R.color.dialog_gray));
                } else {
                    mDialog.setConfirmText(buttonTextEn);
                    mDialog.setConfirmButtonColor(mDialog.getResources().getColor(R.color.dialog_blue));
                    mDialog.setCancelColor(mDialog.getResources().getColor(R.color.dialog_blue));
                    stopCountdown();
                }
            }
        }

    }

    /**
     * Receives the end of the flow: onDone after the last step, onCancelled when a button or SMS
     * failure ends it early, and onMessage for texts from trade replies and sign checks.
     */
    public interface TradeFlowCallback {

        void onDone();

        void onMessage(String message);

        void onCancelled();
    }
}
