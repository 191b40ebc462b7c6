/*
 * Runs a server-driven suitability check before a trade and turns each server verdict into a
 * dialog or a screen change. start() stores the caller's screen, listener and request codes, then
 * sends an assessment request. handleResponse() copies the reply into fields and, keyed mainly on
 * resultType and nextStep, shows a warning, match-result, signing, contract, call or tip dialog,
 * or opens another screen. Dialog buttons either end the run through listener.onError and reset(),
 * or call proceedNext(), which sends follow-up requests through sendFlow or hands the contract
 * number back through a listener or ValueCallback2. All state lives in one of two lazily created
 * shared instances, so each instance handles one run at a time, and agreement dialogs use itemRead
 * and a shared countdown to gate their confirm buttons.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.delegate.screen.trade.SignProtocol;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.PDFView;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.ItemConfirmDialog;
import com.android.dazhihui.ui.widget.MultiChoiceDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.SimpleAgreementDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.PermissionRequester.PermissionCallback;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network replies arrive through the ResponseListener methods and code-verification results
 * through the SmsVerifyCallback methods. The private constructor means instances come only from
 * getInstance() or getSecondInstance(), and each keeps its fields from one call to the next until
 * reset() or release() clears them.
 */
public class AppropriatenessFlow implements ResponseListener, SmsVerifyController.SmsVerifyCallback {
    /**
     * Replaced each time an agreement dialog with a countdown opens, so ticks always go to the
     * most recent such dialog. cancelCountdown() dereferences it, so a countdown must have been
     * started before that method is called.
     */
    private CountdownHandler countdownHandler;
    /**
     * handleResponse and the failure callbacks tell replies apart by comparing request identity
     * against this field. Each requestAssessment() replaces it, so a reply to an older assessment
     * request no longer matches.
     */
    private TradeRequest assessRequest;
    /**
     * Holds the latest follow-up request from sendFlow, requestTrade or sendTradeRequest. Its
     * Boolean tag tells handleResponse whether to use the background branch (tag true) or the
     * on-screen branch (tag false).
     */
    private TradeRequest contractRequest;
    private FlowListener listener;
    /**
     * Set true when the flow hands the user to another screen, such as evaluation, signing or a
     * browser. proceedNext() and reset() clear it, and callers read it through isNavigating().
     */
    private boolean navigating = false;
    /**
     * Read from the assessment reply. When it equals 1, a successful contract reply is delivered
     * straight to the caller, getDialogMessage() returns the message as a preset phone, and
     * matchesActiveTrade() is true for the current listener.
     */
    private int tradeMode;
    private Activity activity;
    /**
     * Set only by startWithCallback(). It runs when the user confirms the result dialog shown for
     * a background reply whose businessType is "8". reset() clears it.
     */
    private FlowCallback cancelCallback;
    private String customerName;
    private String customerAccount;
    private String productName;
    private String productCode;
    /**
     * Echoed back in every assessment request. It starts at "1", is overwritten by each assessment
     * reply, and reset() restores it to "1".
     */
    private String assessVersion = "1";
    /**
     * The five *Flag fields drive the icons in the risk warning rows. "0" shows the not-adapted
     * icon and colour, "1" shows the adapted ones, and any other non-empty value hides the icon.
     * An empty or null flag hides the whole row.
     */
    private String riskCapacityFlag;
    private String investTypeFlag;
    private String investHorizonFlag;
    private String lossLimitFlag;
    private String returnFlag;
    /**
     * The text shown in each warning row. An empty text hides its row even when the matching flag
     * is set.
     */
    private String investTypeText;
    private String investHorizonText;
    private String riskCapacityText;
    private String lossLimitText;
    private String returnText;
    private String productRiskLevel;
    private String productVariety;
    private String productInvestTerm;
    private String productReturn;
    /**
     * These three fields are parallel lists joined by the character with code 2. buildConfirmItems
     * and showItemAgreement split them so that item i takes its title, value and type from
     * position i of each list.
     */
    private String questionTitles;
    private String questionValues;
    private String questionFlags;
    private String contractNo;
    private SmsVerifyController orderSubmitter;
    /**
     * State of the acceptance checkbox in the unadapt and contract dialogs. Their confirm buttons
     * continue only when it is true. It is set to false as each of those dialogs opens, and set
     * true up front where no checkbox is needed.
     */
    private boolean agreed;
    /**
     * confirmItems and itemRead are parallel. itemRead[i] turns true once item i's agreement has
     * been confirmed, and the checkbox cannot be ticked while any entry is false.
     */
    private ArrayList<ConfirmItem> confirmItems;
    private boolean[] itemRead;
    /**
     * The last per-item agreement dialog that was opened. The confirm listeners read this field
     * when clicked, so opening another agreement replaces the dialog they keep open during a
     * countdown.
     */
    ConfirmDialog currentDialog;
    /**
     * Countdown seconds for each confirm item, joined by the character with code 2.
     * selectedValueAt() parses it, and reset() restores it to the empty string, which yields 0
     * seconds.
     */
    private String selectedValues = "";
    private ValueCallback2 valueCallback;
    /**
     * Created on the first countdown and reused afterwards. Each tick reads the current
     * countdownHandler and countdownMillis fields, so it follows whichever dialog started the
     * latest countdown.
     */
    private Runnable countdownTask;
    /**
     * When non-blank, the evaluate and sign buttons open a browser at this address instead of the
     * built-in screens.
     */
    private String redirectUrl;
    private String institutionCode;

    private String productId;
    /**
     * Null means no assessment reply has been stored. start() uses this to choose between a fresh
     * assessment request and resuming through proceedNext(). Values "0" to "3" select the next
     * action.
     */
    private String nextStep;
    /**
     * Added to the assessment request only when non-empty. reset() clears it, so it must be set
     * again before each run that needs it.
     */
    private String extraParam;
    /**
     * Values passed into start(), converted with nonNull so they are never null when put into the
     * assessment packet.
     */
    private String assessCode;
    private String assessField2;
    private String assessField3;
    private String productType;
    private String businessType;
    private String extraCode;
    /**
     * "1" lets handleTradeSupport continue to the trade or deliver the result, and "0" ends the
     * run with the not-supported error. Any other value makes handleTradeSupport do nothing.
     */
    private String tradeSupport;
    /**
     * Risk grade from the reply, read with fallback "0". Grades "1" to "5" map to follow-up
     * business types "3", "4", "5", "7" and "9" in handleResponse, proceedNext and
     * continueWithResult.
     */
    private String riskGrade;
    private String dialogTitle;
    private String dialogMessage;
    /**
     * The verdict code from the assessment reply that picks which dialog or screen handleResponse
     * shows. Unknown codes end the run with the not-supported error.
     */
    private int resultType;
    private String phoneNumber;
    /**
     * Sent with each sendFlow request only when it is non-null. reset() clears it.
     */
    private String channelType = null;
    /**
     * Remaining countdown in milliseconds. It goes below zero only after the tick that shows 0,
     * and the agreement confirm handlers test for that to decide whether the user may confirm.
     */
    private int countdownMillis;
    /**
     * Milliseconds between countdown ticks. Each tick subtracts this from countdownMillis.
     */
    private int countdownStep = 1000;
    /**
     * sInstance and sSecondInstance are independent, so two flows can run side by side without
     * sharing fields.
     */
    private static AppropriatenessFlow sInstance;
    private static AppropriatenessFlow sSecondInstance;

    private AppropriatenessFlow() {
    }

    /**
     * Handles replies to both request kinds. For an assessment reply it stores every field and
     * then branches on nextStep and resultType. For a contract reply it branches on the request's
     * Boolean tag: true shows at most a result dialog on the current activity, and false continues
     * the on-screen flow or delivers the contract number.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Assumes the reply is a TradeResponse2. Nothing below runs unless checkConnected accepts
        // the packet.
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(pack, AppContext.getInstance().getCurrentActivity())) {
            DataBuffer.decodeString(pack.getPayload());
            TradePacket packet = TradePacket.parse(pack.getPayload());
            // Uses the same condition under which showLoading() was called, so the loading dialog
            // is dismissed only where it was shown.
            if (listener != null && activity != null && !activity.isFinishing()) {
                hideLoading();
            }
            // Request identity routes the reply. A reply to a request that has since been replaced
            // matches neither branch and is ignored.
            if (request == assessRequest) {
                if (packet.isSuccess()) {
                    // Every value is trimmed or passed through nonNull where later code calls
                    // equals() on it. For example, nextStep.equals below would fail on null
                    // without the nonNull.
                    assessVersion = Functions.nonNull(packet.getString(0, "1396")).trim();
                    nextStep = Functions.nonNull(packet.getString(0, "1796")).trim();
                    tradeSupport = Functions.nonNull(packet.getString(0, "6226")).trim();
                    riskGrade = Functions.nonNull(packet.getString(0, "6221", "0")).trim();
                    productId = packet.getString(0, "1800");
                    dialogMessage = Functions.nonNull(packet.getString(0, "1208"));
                    riskCapacityFlag = packet.getString(0, "6212");
                    investTypeFlag = packet.getString(0, "6214");
                    investHorizonFlag = packet.getString(0, "6215");
                    lossLimitFlag = packet.getString(0, "6216");
                    returnFlag = packet.getString(0, "6223");
                    investTypeText = Functions.nonNull(packet.getString(0, "6080"));
                    investHorizonText = Functions.nonNull(packet.getString(0, "6079"));
                    riskCapacityText = Functions.nonNull(packet.getString(0, "1336"));
                    lossLimitText = Functions.nonNull(packet.getString(0, "6217"));
                    productReturn = Functions.nonNull(packet.getString(0, "6222"));
                    customerName = Functions.nonNull(packet.getString(0, "1018"));
                    customerAccount = Functions.nonNull(packet.getString(0, "1017"));
                    Functions.nonNull(packet.getString(0, "1322"));
                    returnText = Functions.nonNull(packet.getString(0, "6231"));
                    productName = Functions.nonNull(packet.getString(0, "2363"));
                    productCode = Functions.nonNull(packet.getString(0, "6002"));
                    institutionCode = Functions.nonNull(packet.getString(0, "6110"));
                    productRiskLevel = Functions.nonNull(packet.getString(0, "6213"));
                    productVariety = Functions.nonNull(packet.getString(0, "6229"));
                    productInvestTerm = Functions.nonNull(packet.getString(0, "6230"));
                    questionTitles = Functions.nonNull(packet.getString(0, "6219"));
                    questionValues = Functions.nonNull(packet.getString(0, "6220"));
                    questionFlags = Functions.nonNull(packet.getString(0, "6224"));
                    dialogTitle = Functions.nonNull(packet.getString(0, "1358"));
                    phoneNumber = Functions.nonNull(packet.getString(0, "1290"));
                    tradeMode = packet.getInt(0, "1010");
                    resultType = packet.getInt(0, "6040");
                    redirectUrl = packet.getString(0, "6227");
                    selectedValues = packet.getString(0, "6232");
                    // When nextStep is "3", the dialogs are skipped. With tradeMode 1 the trade
                    // goes on at once; otherwise the risk grade picks a follow-up request, for
                    // example riskGrade "2" sends business type "4". Unknown grades, including
                    // "0", fall back to handleTradeSupport.
                    if (nextStep.equals("3")) {
                        if (tradeMode == 1) {
                            handleTradeSupport();
                        } else if (riskGrade.equals("1")) {
                            sendFlow("3", false);
                        } else if (riskGrade.equals("2")) {
                            sendFlow("4", false);
                        } else if (riskGrade.equals("3")) {
                            sendFlow("5", false);
                        } else if (riskGrade.equals("4")) {
                            sendFlow("7", false);
                        } else if ("5".equals(riskGrade)) {
                            sendFlow("9", false);
                        }else {
                            handleTradeSupport();
                        }
                    } else if (resultType == 2 || resultType == 3 || resultType == 13 || resultType == 14) {
                        if (resultType == 2 && (AppConfig.getFlag() == 8617 || AppConfig.getFlag() == 8659)) {
                            showUnadaptDialog(false);
                        } else {
                            showRiskWarningDialog();
                        }
                    } else if (resultType == 1) {
                        if (AppConfig.getFlag() == 8661) {
                            showRiskWarningDialog();
                        } else if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() ==8659) {
                            showResultDialog(true);
                        } else {
                            showUnadaptDialog(true);
                        }
                    } else if (resultType == 5 || resultType == 7 || resultType == 0 || resultType == 10 || resultType == 12) {
                        showSignDialog();
                    } else if (resultType == 4) {
                        showTip("提示信息", dialogMessage, false);
                    } else if (resultType == 6 || resultType == 8 || resultType == 9) {
                        showTip("提示信息", dialogMessage, true);
                    } else if (resultType == 11) {
                        String title;
                        if (!TextUtils.isEmpty(dialogTitle)) {
                            title = dialogTitle;
                        } else {
                            title = "提示";
                        }
                        showContractDialog(title, dialogMessage, false);
                    } else if (resultType == 15) {
                        String title;
                        if (!TextUtils.isEmpty(dialogTitle)) {
                            title = dialogTitle;
                        } else {
                            title = "提示";
                        }
                        showContractDialog(title, dialogMessage, true);
                    } else if (resultType == 16) {
                        String title;
                        if (!TextUtils.isEmpty(dialogTitle)) {
                            title = dialogTitle;
                        } else {
                            title = "电子合同签署";
                        }
                        showContractDialog(title, dialogMessage, true);
                    } else if (resultType == 17) {
                        Bundle mBundle = new Bundle();
                        Intent mIntent = new Intent();
                        mBundle.putInt("type", 2);
                        mBundle.putBoolean("isPermission", true);
                        mIntent.setClass(activity, XwrZxsx.class);
                        mIntent.putExtras(mBundle);
                        activity.startActivity(mIntent);
                        navigating = true;
                    } else if (resultType == 18) {
                        String title;
                        if (!TextUtils.isEmpty(dialogTitle)) {
                            title = dialogTitle;
                        } else {
                            title = "提示信息";
                        }
                        showReauthDialog(title, dialogMessage);
                    } else if (resultType == 19) {
                        String title;
                        if (!TextUtils.isEmpty(dialogTitle)) {
                            title = dialogTitle;
                        } else {
                            title = "提示";
                        }
                        showOpenAccountDialog(title, dialogMessage);
                    } else if (resultType == 20) {
                        String title;
                        if (!TextUtils.isEmpty(dialogTitle)) {
                            title = dialogTitle;
                        } else {
                            title = "提示";
                        }
                        // Only the first agreement in the lists is shown, with the countdown
                        // seconds of item 0.
                        showItemAgreement(title, questionValues, Functions.nonNull(questionTitles), questionFlags, selectedValueAt(0));
                    } else if (resultType == 21) {
                        showCallDialog(true);
                    } else if (resultType == 22) {
                        showCallDialog(false);
                    } else if (resultType == 23) {
                        Bundle mBundle = new Bundle();
                        Intent mIntent = new Intent();
                        String str1026 = "6";
                        String title = "资金承诺书签署";
                        mBundle.putString("str1026", str1026);
                        mBundle.putString("title", title);
                        mBundle.putString("approriateness_code_mark", assessCode);
                        mIntent.setClass(activity, FundsCommitment.class);
                        mIntent.putExtras(mBundle);
                        activity.startActivity(mIntent);
                        navigating = true;
                    } else if (resultType == 25) {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle("提示信息");
                        dialog.setContentText(dialogMessage);
                        dialog.setCancelButton("取消", null);
                        dialog.setConfirmButton("确定", new ConfirmListener() {
                            @Override
                            public void onListener() {
                                Intent it = new Intent();
                                Bundle bd = new Bundle();
                                bd.putInt("type", 6);
                                it.setClass(activity, TipActivity.class);
                                it.putExtras(bd);
                                activity.startActivity(it);
                            }
                        });
                        dialog.showIn(activity);
                        navigating = true;
                    } else if (resultType == 26) {
                        if (TextUtils.isEmpty(dialogMessage)) {
                            proceedNext();
                        } else {
                            ConfirmDialog dialog = new ConfirmDialog();
                            String title;
                            if (!TextUtils.isEmpty(dialogTitle)) {
                                title = dialogTitle;
                            } else {
                                title = "提示信息";
                            }
                            dialog.setTitle(title);
                            dialog.setContentText(dialogMessage);
                            dialog.setCancelButton("取消", null);
                            dialog.setConfirmButton("确定", new ConfirmListener() {
                                @Override
                                public void onListener() {
                                    proceedNext();
                                }
                            });

                            dialog.showIn(activity);
                        }
                    } else if (resultType == 27) {
                        ConfirmDialog dialog = new ConfirmDialog();
                        String title;
                        if (!TextUtils.isEmpty(dialogTitle)) {
                            title = dialogTitle;
                        } else {
                            title = "提示信息";
                        }
                        dialog.setTitle(title);
                        dialog.setContentText(dialogMessage);
                        dialog.setCancelButton("取消", null);
                        dialog.setConfirmButton("确定", new ConfirmListener() {
                            @Override
                            public void onListener() {
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("type", 10);
                                RedirectUtil.resolveIntent(new RedirectServiceData(activity, null, mBundle, 0, 5027));
                            }
                        });
                        dialog.showIn(activity);
                        navigating = false;
                    } else if (resultType == -1) {
                        proceedNext();
                    } else {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.onError("该产品暂不支持交易");
                        }
                        reset();
                    }
                } else {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.onError(packet.getMessage());
                    }
                    reset();
                }
            } else if (request == contractRequest) {
                // Tag true marks requests sent by the background starters or with background set
                // in sendFlow. These replies never touch the listener; they only show a dialog on
                // whatever activity AppContext reports as current.
                if ((Boolean) contractRequest.getTag()) {
                    // For businessType "8", the server message is shown whether or not the request
                    // succeeded. The success text is read from the reply instead of the error
                    // message.
                    if (businessType != null && businessType.equals("8") && AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                        String msg = null;
                        if (!packet.isSuccess()) {
                            msg = packet.getMessage();
                        } else {
                            msg = packet.getString(0, "1208");
                        }

                        final ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle("提示");
                        dialog.setContentText(msg);
                        // This dialog cannot be cancelled, so the stored cancelCallback runs only
                        // when the user presses the button.
                        dialog.setCancelable(false);
                        dialog.setConfirmButton("确定", new ConfirmListener() {
                            @Override
                            public void onListener() {
                                if (cancelCallback != null) {
                                    cancelCallback.onAction();
                                }

                                dialog.dismiss();
                            }
                        });
                        dialog.showIn(AppContext.getInstance().getCurrentActivity());
                    } else if (!packet.isSuccess() && TradeLoginInfoScreen.findSignItem() != null && AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle("提示");
                        dialog.setContentText(packet.getMessage());
                        dialog.setConfirmButton("确定", null);
                        dialog.showIn(AppContext.getInstance().getCurrentActivity());
                    }
                } else if (packet.isSuccess()) {
                    // The contract number is replaced only when the reply carries a non-empty one,
                    // so a number from an earlier reply in the same run survives.
                    String cn = packet.getString(0, "6225");
                    if (!TextUtils.isEmpty(cn)) {
                        contractNo = cn;
                    }
                    // In trade mode 1 the contract number goes to the first receiver present:
                    // valueCallback first, then a ChannelResultListener, then the plain listener.
                    if (tradeMode == 1 && activity != null && !activity.isFinishing()) {
                        if (valueCallback != null) {
                            valueCallback.onValue(contractNo);
                        } else if (listener instanceof ChannelResultListener) {
                            ((ChannelResultListener) listener).onResultWithChannel(contractNo, productType);
                        } else {
                            listener.onResult(contractNo);
                        }
                    } else if (resultType == 13) {
                        handleTradeSupport();
                    } else if (nextStep.equals("0")) {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.onError(null);
                            reset();
                        }
                    } else if (nextStep.equals("2") || nextStep.equals("3")) {
                        handleTradeSupport();
                    } else if (nextStep.equals("1")) {
                        requestAssessment();
                    } else if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.onError(null);
                        reset();
                    }
                } else {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.onError(packet.getMessage());
                    }
                    reset();
                }
            }
        }
    }

    /**
     * Reports timeouts only for this flow's current requests. Any exception thrown by the
     * listener's onFailure is swallowed, so a timeout cannot propagate out of the network
     * callback. The run is not reset.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        if (request == contractRequest || request == assessRequest) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                hideLoading();
                try {
                    listener.onFailure();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same as handleTimeout, except that exceptions from onFailure are not caught here.
     */
    @Override
    public void netException(NetRequest request, Exception exception) {
        if (request == contractRequest || request == assessRequest) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                hideLoading();
                listener.onFailure();
            }
        }
    }

    /**
     * Rebuilds confirmItems from the three separated lists and resets itemRead to all false, one
     * entry per title. For example, titles "A␂B␂", flags "1" and values "x␂y" give A(type "1",
     * value "x") and B(type "0", value "y"), since missing types default to "0" and missing values
     * to "". Here ␂ is the code-2 character.
     */
    private void buildConfirmItems() {
        if (confirmItems == null) {
            confirmItems = new ArrayList<>();
        } else {
            confirmItems.clear();
        }
        // For contract verdicts 11 and 15, a missing list means there are no items to show.
        // showContractDialog pre-agrees in that same case.
        if ((resultType == 11 || resultType == 15) && (TextUtils.isEmpty(questionTitles) || TextUtils.isEmpty(questionValues) || TextUtils.isEmpty(questionFlags))) {
            return;
        }

        if (questionTitles != null && questionTitles.length() != 0) {
            String CHAR = String.valueOf((char) 2);
            // Drops a single trailing separator so that it does not create an empty last title.
            // The -1 split limit below keeps any other empty fields, so positions stay aligned
            // across the three lists.
            if (questionTitles.endsWith(CHAR)) {
                questionTitles = questionTitles.substring(0, questionTitles.length() - 1);
            }

            String[] confirmTitle = Functions.nonNull(questionTitles).split("\\" + CHAR, -1);
            String[] confirmTitleType = Functions.nonNull(questionFlags).split("\\" + CHAR, -1);
            String[] confirmTitleValue = Functions.nonNull(questionValues).split("\\" + CHAR, -1);
            itemRead = new boolean[confirmTitle.length];
            for (int i = 0; i < confirmTitle.length; i++) {
                itemRead[i] = false;
                String title = confirmTitle[i];
                String type = "0";
                if (i < confirmTitleType.length) {
                    type = confirmTitleType[i];
                }
                String value = "";
                if (i < confirmTitleValue.length) {
                    value = confirmTitleValue[i];
                }
                ConfirmItem item = new ConfirmItem(title, type, value);
                confirmItems.add(item);
            }
        }
    }

    /**
     * Creates the shared instance on first call, without any locking. Its fields persist between
     * screens until reset() or release() clears them.
     */
    public static AppropriatenessFlow getInstance() {
        if (sInstance == null) {
            sInstance = new AppropriatenessFlow();
        }
        return sInstance;
    }

    /**
     * A second, independent instance with its own fields and requests. Work started through one
     * instance is not seen by the other.
     */
    public static AppropriatenessFlow getSecondInstance() {
        if (sSecondInstance == null) {
            sSecondInstance = new AppropriatenessFlow();
        }
        return sSecondInstance;
    }

    /**
     * Under configuration flag 8626, product types "4" and "6" use evaluation type 7, and open
     * RiskEvaluationNew directly when an institution code is known. Every other case uses type 2.
     */
    private void openRiskEvaluation() {
        if (("4".equals(productType) || "6".equals(productType)) && AppConfig.getFlag() == 8626) {
            Bundle mBundle = new Bundle();
            Intent mIntent = new Intent();
            if (!TextUtils.isEmpty(institutionCode)) {
                mBundle.putString("otcinstitutioncode", institutionCode);
                mBundle.putInt("type", 7);
                mIntent.setClass(activity, RiskEvaluationNew.class);
                mIntent.putExtras(mBundle);
                activity.startActivity(mIntent);
            } else {
                TradeUtils.startRiskEvaluation(activity, 7);
            }
        } else {
            TradeUtils.startRiskEvaluation(activity, 2);
        }
    }

    /**
     * The result comes from AppConfig.isSupportRiskTest(). productType is dereferenced first, so
     * it must be non-null, which start() ensures through nonNull.
     */
    private boolean isRiskEvaluated() {
        if (productType.equals("6") && AppConfig.getFlag() == 8626) {
            return AppConfig.isSupportRiskTest();
        } else {
            return AppConfig.isSupportRiskTest();
        }
    }

    /**
     * matchesActiveTrade(listener) compares the listener with itself, so the first test reduces to
     * tradeMode == 1. In that mode, any product type except "28" goes through code verification
     * first; otherwise the contract number is delivered at once.
     */
    private void handleTradeSupport() {
        if (Functions.nonNull(tradeSupport).equals("1")) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                if (matchesActiveTrade(listener) && !"28".equals(productType)) {
                    startTradeRequest();
                } else if (listener instanceof ChannelResultListener) {
                    ((ChannelResultListener) listener).onResultWithChannel(contractNo, productType);
                } else {
                    listener.onResult(contractNo);
                }
            }
        } else if (Functions.nonNull(tradeSupport).equals("0")) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                listener.onError("该产品暂不支持交易");
            }
            reset();
        }
    }

    /**
     * The controller is created once and reports back to this object through onCodeSent() and
     * onFailed(). Product and contract number are refreshed on every call, so a reused controller
     * always carries the current run's values.
     */
    private void startTradeRequest() {
        if (orderSubmitter == null) {
            orderSubmitter = new SmsVerifyController();
            orderSubmitter.setListener(this);
        }
        orderSubmitter.setPresetPhone(getDialogMessage());
        orderSubmitter.setProductId(productId);
        orderSubmitter.setContractNo(contractNo);
        orderSubmitter.showDialog();
    }

    /**
     * Builds the assessment packet from the values stored by start() and the current
     * assessVersion, then sends it. The reply returns to handleResponse, which recognises it by
     * assessRequest identity.
     */
    private void requestAssessment() {
        TradePacket packet = TradeUtils.createPacket("22012");
        packet.put("1036", assessCode);
        packet.put("1021", assessField2);
        packet.put("1019", assessField3);
        packet.put("1396", assessVersion);
        packet.put("1738", productType);
        packet.put("1026", businessType);
        packet.put("2315", extraCode);
        packet.put("9006", "");
        if (!TextUtils.isEmpty(extraParam)) {
            packet.put("1333", extraParam);
        }
        CryptoPacket[] pks = new CryptoPacket[]{new CryptoPacket(packet.getBytes())};
        assessRequest = new TradeRequest(pks);
        assessRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(assessRequest);
        // The loading dialog is shown only when a live screen owns the flow, matching the
        // hideLoading condition in handleResponse.
        if (listener != null && activity != null && !activity.isFinishing()) {
            showLoading();
        }
    }

    /**
     * Builds the warning body from five optional rows, then picks the buttons by resultType: 3
     * allows only re-evaluation or exit, 13 re-evaluates or continues, 14 continues, and other
     * values open the match dialog. The method does nothing without an activity and a listener.
     */
    private void showRiskWarningDialog() {
        if (activity != null && listener != null) {
            LinearLayout ll_approriateness = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_risk_dialog1, null);
            TextView tv_tip = (TextView) ll_approriateness.findViewById(R.id.tv_tip);
            LinearLayout ll_fxcsnl = (LinearLayout) ll_approriateness.findViewById(R.id.ll_fxcsnl);
            TextView tv_fxcslx = (TextView) ll_approriateness.findViewById(R.id.tv_fxcslx);
            ImageView img_fxcslx = (ImageView) ll_approriateness.findViewById(R.id.img_fxcslx);
            LinearLayout ll_tzpz = (LinearLayout) ll_approriateness.findViewById(R.id.ll_tzpz);
            TextView tv_tzpz = (TextView) ll_approriateness.findViewById(R.id.tv_tzpz);
            ImageView img_tzpz = (ImageView) ll_approriateness.findViewById(R.id.img_tzpz);
            LinearLayout ll_tzqx = (LinearLayout) ll_approriateness.findViewById(R.id.ll_tzqx);
            TextView tv_tzqx = (TextView) ll_approriateness.findViewById(R.id.tv_tzqx);
            ImageView img_tzqx = (ImageView) ll_approriateness.findViewById(R.id.img_tzqx);
            LinearLayout ll_yqsy = (LinearLayout) ll_approriateness.findViewById(R.id.ll_yqsy);
            TextView ctv_yqsy = (TextView) ll_approriateness.findViewById(R.id.ctv_yqsy);
            TextView tv_yqsy = (TextView) ll_approriateness.findViewById(R.id.tv_yqsy);
            ImageView img_yqsy = (ImageView) ll_approriateness.findViewById(R.id.img_yqsy);
            LinearLayout ll_zdksl = (LinearLayout) ll_approriateness.findViewById(R.id.ll_zdksl);
            TextView tv_zdksl = (TextView) ll_approriateness.findViewById(R.id.tv_zdksl);
            ImageView img_zdksl = (ImageView) ll_approriateness.findViewById(R.id.img_zdksl);
            TextView tvYXKSName = (TextView) ll_approriateness.findViewById(R.id.tv_yxks_name);
            // Configuration flags only change labels here. Flag 8635 swaps in a two-line label
            // whose second line is set in a smaller font.
            if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8601) {
                ctv_yqsy.setText("期望收益");
            } else if (AppConfig.getFlag() == 8635) {
                ctv_yqsy.setVisibility(View.GONE);
                TextView bottomText = (TextView) ll_approriateness.findViewById(R.id.tv_yqsy_name_bohai);
                bottomText.setVisibility(View.VISIBLE);
                ll_yqsy.setGravity(Gravity.TOP);
                String str = "期望收益\n（可承受的最大投资损失）";
                SpannableString sp = new SpannableString(str);
                Resources resources = ll_approriateness.getResources();
                int orderSize = resources.getDimensionPixelOffset(R.dimen.font_smaller1);
                int signSize = resources.getDimensionPixelOffset(R.dimen.font12);
                // The first span covers characters 0 to 4: the four-character heading plus the
                // newline. The second span sizes the bracketed second line.
                sp.setSpan(new AbsoluteSizeSpan(orderSize), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(signSize), 5, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                bottomText.setText(sp);

            }
            tv_tip.setText(dialogMessage);

            // A row is shown only when both its text and its flag are non-empty. The same rule
            // repeats for each of the five rows.
            if (Functions.nonNull(riskCapacityText).length() == 0 || Functions.nonNull(riskCapacityFlag).equals("")) {
                ll_fxcsnl.setVisibility(View.GONE);
            } else {
                ll_fxcsnl.setVisibility(View.VISIBLE);
                tv_fxcslx.setText(riskCapacityText);
                if (Functions.nonNull(riskCapacityFlag).equals("0")) {
                    img_fxcslx.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.not_adapt));
                    tv_fxcslx.setTextColor(ll_approriateness.getResources().getColor(R.color.not_adapt));
                } else if (Functions.nonNull(riskCapacityFlag).equals("1")) {
                    img_fxcslx.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.adapt));
                    tv_fxcslx.setTextColor(ll_approriateness.getResources().getColor(R.color.adapt));
                } else {
                    img_fxcslx.setVisibility(View.GONE);
                }
            }
            if (Functions.nonNull(investTypeText).length() == 0 || Functions.nonNull(investTypeFlag).equals("")) {
                ll_tzpz.setVisibility(View.GONE);
            } else {
                ll_tzpz.setVisibility(View.VISIBLE);
                tv_tzpz.setText(investTypeText);

                if (Functions.nonNull(investTypeFlag).equals("0")) {
                    img_tzpz.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.not_adapt));
                    tv_tzpz.setTextColor(ll_approriateness.getResources().getColor(R.color.not_adapt));
                } else if (Functions.nonNull(investTypeFlag).equals("1")) {
                    img_tzpz.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.adapt));
                    tv_tzpz.setTextColor(ll_approriateness.getResources().getColor(R.color.adapt));
                } else {
                    img_tzpz.setVisibility(View.GONE);
                }
            }
            if (Functions.nonNull(investHorizonText).length() == 0 || Functions.nonNull(investHorizonFlag).equals("")) {
                ll_tzqx.setVisibility(View.GONE);
            } else {
                ll_tzqx.setVisibility(View.VISIBLE);
                tv_tzqx.setText(investHorizonText);

                if (Functions.nonNull(investHorizonFlag).equals("0")) {
                    img_tzqx.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.not_adapt));
                    tv_tzqx.setTextColor(ll_approriateness.getResources().getColor(R.color.not_adapt));
                } else if (Functions.nonNull(investHorizonFlag).equals("1")) {
                    img_tzqx.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.adapt));
                    tv_tzqx.setTextColor(ll_approriateness.getResources().getColor(R.color.adapt));
                } else {
                    img_tzqx.setVisibility(View.GONE);
                }
            }

            if (Functions.nonNull(returnText).length() == 0 || Functions.nonNull(returnFlag).equals("")) {
                ll_yqsy.setVisibility(View.GONE);
            } else {
                ll_yqsy.setVisibility(View.VISIBLE);
                tv_yqsy.setText(Functions.nonNull(returnText));

                if (Functions.nonNull(returnFlag).equals("0")) {
                    img_yqsy.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.not_adapt));
                    tv_yqsy.setTextColor(ll_approriateness.getResources().getColor(R.color.not_adapt));
                } else if (Functions.nonNull(returnFlag).equals("1")) {
                    img_yqsy.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.adapt));
                    tv_yqsy.setTextColor(ll_approriateness.getResources().getColor(R.color.adapt));
                } else {
                    img_yqsy.setVisibility(View.GONE);
                }
            }

            if (Functions.nonNull(lossLimitText).length() == 0 || Functions.nonNull(lossLimitFlag).equals("")) {
                ll_zdksl.setVisibility(View.GONE);
            } else {
                // Configuration flag 8634 only relabels this row. The adapted and not-adapted
                // styling is the same as in the other rows.
                if (AppConfig.getFlag() == 8634) {
                    tvYXKSName.setText("预期收益");
                }
                ll_zdksl.setVisibility(View.VISIBLE);
                NumberFormat nt = NumberFormat.getPercentInstance();
                nt.setMaximumFractionDigits(2);

                tv_zdksl.setText(Functions.nonNull(lossLimitText));

                if (Functions.nonNull(lossLimitFlag).equals("0")) {
                    img_zdksl.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.not_adapt));
                    tv_zdksl.setTextColor(ll_approriateness.getResources().getColor(R.color.not_adapt));
                } else if (Functions.nonNull(lossLimitFlag).equals("1")) {
                    img_zdksl.setImageDrawable(ll_approriateness.getResources().getDrawable(R.drawable.adapt));
                    tv_zdksl.setTextColor(ll_approriateness.getResources().getColor(R.color.adapt));
                } else {
                    img_zdksl.setVisibility(View.GONE);
                }
            }

            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("风险警示");
            dialog.setCustomView(ll_approriateness);

            // When neither risk testing nor a redirect URL is available, the only button ends the
            // run. Otherwise the user may re-evaluate, which marks the flow as navigating, or
            // cancel.
            if (resultType == 3) {
                if (!isRiskEvaluated() && Functions.nonNull(redirectUrl).trim().length() == 0) {
                    dialog.setConfirmButton("确定", new ConfirmListener() {
                        @Override
                        public void onListener() {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.onError(null);
                            }
                            reset();
                        }
                    });
                } else {
                    dialog.setConfirmButton("重新测评", new ConfirmListener() {
                        @Override
                        public void onListener() {
                            Bundle mBundle = new Bundle();
                            Intent mIntent = new Intent();
                            // A non-blank redirect URL takes precedence over the built-in
                            // evaluation screens.
                            if (Functions.nonNull(redirectUrl).trim().length() > 0 && activity != null) {
                                mBundle.putString("nexturl", redirectUrl);
                                mIntent.setClass(activity, BrowserActivity.class);
                                mIntent.putExtras(mBundle);
                                activity.startActivity(mIntent);
                                navigating = true;
                            } else {
                                navigating = true;
                                openRiskEvaluation();
                            }
                        }
                    });
                    dialog.setCancelButton("取消", new ConfirmListener() {
                        @Override
                        public void onListener() {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.onError(null);
                            }
                            reset();
                        }
                    });
                }
            } else if (resultType == 13) {
                if (!isRiskEvaluated() && Functions.nonNull(redirectUrl).trim().length() == 0) {

                    dialog.setConfirmButton("继续交易", new ConfirmListener() {
                        @Override
                        public void onListener() {
                            if (Functions.nonNull(tradeSupport).equals("1")) {
                                sendFlow("5", false);
                            } else {
                                if (listener != null && activity != null && !activity.isFinishing()) {
                                    listener.onError("该产品暂不支持交易");
                                }
                                reset();
                            }
                        }
                    });
                } else {
                    dialog.setConfirmButton("重新测评", new ConfirmListener() {
                        @Override
                        public void onListener() {
                            Bundle mBundle = new Bundle();
                            Intent mIntent = new Intent();
                            if (Functions.nonNull(redirectUrl).trim().length() > 0 && activity != null) {
                                mBundle.putString("nexturl", redirectUrl);
                                mIntent.setClass(activity, BrowserActivity.class);
                                mIntent.putExtras(mBundle);
                                activity.startActivity(mIntent);
                                navigating = true;
                            } else {
                                navigating = true;
                                openRiskEvaluation();
                            }
                        }
                    });
                    dialog.setCancelButton("继续交易", new ConfirmListener() {
                        @Override
                        public void onListener() {
                            if (Functions.nonNull(tradeSupport).equals("1")) {
                                sendFlow("5", false);
                            } else {
                                if (listener != null && activity != null && !activity.isFinishing()) {
                                    listener.onError("该产品暂不支持交易");
                                }
                                reset();
                            }
                        }
                    });
                }
            } else if (resultType == 14) {
                dialog.setConfirmButton("继续交易", new ConfirmListener() {
                    @Override
                    public void onListener() {
                        proceedNext();
                    }
                });
                dialog.setCancelButton("取消", new ConfirmListener() {
                    @Override
                    public void onListener() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.onError(null);
                        }
                        reset();
                    }
                });
            } else {
                String yesBtnText = "继续交易";
                if (AppConfig.getFlag() == 8618) {
                    yesBtnText = "继续";
                }
                dialog.setConfirmButton(yesBtnText, new ConfirmListener() {
                    @Override
                    public void onListener() {
                        if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8659) {
                            showResultDialog(resultType == 1 ? true : false);
                        } else {
                            showUnadaptDialog(resultType == 1 ? true : false);
                        }
                    }
                });
                dialog.setCancelButton("取消", new ConfirmListener() {
                    @Override
                    public void onListener() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.onError(null);
                        }
                        reset();
                    }
                });
            }
            // Back and outside touches cannot close the dialog, so the run ends only through one
            // of its buttons.
            dialog.setCancelable(false);
            dialog.showIn(activity);
        }
    }

    /**
     * Offers to sign or evaluate when the needed step is supported, and otherwise only informs the
     * user. In the inform-only case, a pending nextStep "1" ends the run and any other value
     * resumes through proceedNext.
     */
    private void showSignDialog() {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(Functions.nonNull(dialogMessage));
        // With a redirect URL, or when every required step is supported, offer to sign/evaluate; otherwise only confirm
        if (Functions.nonNull(redirectUrl).trim().length() != 0
                || ((resultType != 5 || AppConfig.supportsProtocolSign()) && (resultType != 7 || AppConfig.supportsExtraProtocolSign())
                && ((resultType != 0 && resultType != 10) || isRiskEvaluated()) && (resultType != 12 || AppConfig.isSupportElectionContractSign()))) {
            // Verdicts 0 and 10 ask for an evaluation; 5, 7 and 12 ask for a signature.
            String txtYes = "去测评";
            if (resultType == 0 || resultType == 10) {
                txtYes = "去测评";
            } else {
                txtYes = "去签署";
            }
            dialog.setConfirmButton(txtYes, new ConfirmListener() {
                @Override
                public void onListener() {
                    Bundle mBundle = new Bundle();
                    Intent mIntent = new Intent();
                    // The redirect URL wins over any built-in screen. Otherwise verdicts 5 and 7
                    // open the protocol screen with Protocol 0 or 1, and configuration flag 8627
                    // uses the configured sign URL in a browser instead.
                    if (Functions.nonNull(redirectUrl).trim().length() > 0 && activity != null) {
                        mBundle.putString("nexturl", redirectUrl);
                        mIntent.setClass(activity, BrowserActivity.class);
                        mIntent.putExtras(mBundle);
                        activity.startActivity(mIntent);
                        navigating = true;
                    } else if (resultType == 5) {
                        navigating = true;
                        if (AppConfig.getFlag() == 8627) {
                            mBundle.putString("nexturl", AppConfig.getSignUrl());
                            mIntent.setClass(activity, BrowserActivity.class);
                            mIntent.putExtras(mBundle);
                            activity.startActivity(mIntent);
                        } else {
                            mBundle.putInt("Protocol", 0);
                            mIntent.setClass(activity, SignProtocol.class);
                            mIntent.putExtras(mBundle);
                            activity.startActivity(mIntent);
                        }
                    } else if (resultType == 7) {
                        navigating = true;
                        if (AppConfig.getFlag() == 8627) {
                            mBundle.putString("nexturl", AppConfig.getSignUrl());
                            mIntent.setClass(activity, BrowserActivity.class);
                            mIntent.putExtras(mBundle);
                            activity.startActivity(mIntent);
                        } else {
                            mBundle.putInt("Protocol", 1);
                            mIntent.setClass(activity, SignProtocol.class);
                            mIntent.putExtras(mBundle);
                            activity.startActivity(mIntent);
                        }
                    } else if (resultType == 0 || resultType == 10) {
                        navigating = true;
                        openRiskEvaluation();
                    } else if (resultType == 12) {
                        if (AppConfig.getFlag() == 8646) {
                            mBundle.putString("title", "电子合同签署");
                            mBundle.putString("approriateness_code_mark", assessCode);
                            mIntent.setClass(activity, FundsCommitment.class);
                        } else {
                            mBundle.putInt("id_Mark", 12382);
                            mBundle.putString("name_Mark", "电子合同签署");
                            mBundle.putString("approriateness_code_mark", assessCode);
                            mIntent.setClass(activity, CashBaoQuirys.class);
                        }
                        mIntent.putExtras(mBundle);
                        activity.startActivity(mIntent);
                        navigating = true;
                    }
                }
            });
            dialog.setCancelButton("取消", new ConfirmListener() {
                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.onError(null);
                    }
                    reset();
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(activity);
        } else {
            dialog.setConfirmButton("确定", new ConfirmListener() {
                @Override
                public void onListener() {
                    if (nextStep.equals("1")) {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.onError(null);
                        }
                        reset();
                    } else {
                        proceedNext();
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(activity);
        }
    }

    /**
     * Resumes the run after a dialog or after the user returns from another screen. Without a risk
     * grade, with grade "0", or in trade mode 1, it acts on nextStep: "0" ends the run, "1"
     * re-assesses, and "2" or "3" checks trade support. Otherwise the grade picks a follow-up
     * request; for example, grade "3" sends business type "5". It does nothing while nextStep or
     * listener is null.
     */
    public void proceedNext() {
        navigating = false;
        if (nextStep != null) {
            if (listener == null) {
                return;
            }
            if (riskGrade == null || riskGrade.equals("0") || tradeMode == 1) {
                if (nextStep.equals("0")) {
                    // reset() leaves listener and activity in place, so the listener can still be
                    // told after the run data is cleared.
                    reset();
                    if (listener != null) {
                        listener.onError(null);
                    }
                } else if (nextStep.equals("1")) {
                    requestAssessment();
                } else if (nextStep.equals("2")) {
                    handleTradeSupport();
                } else if (nextStep.equals("3")) {
                    handleTradeSupport();
                }
            } else {
                if (riskGrade.equals("1")) {
                    sendFlow("3", false);
                } else if (riskGrade.equals("2")) {
                    sendFlow("4", false);
                } else if (riskGrade.equals("3")) {
                    sendFlow("5", false);
                } else if (riskGrade.equals("4")) {
                    sendFlow("7", false);
                } else if ("5".equals(riskGrade)) {
                    sendFlow("9", false);
                } else {
                    reset();
                    if (listener != null) {
                        listener.onError(null);
                    }
                }
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the message only in trade mode 1. startTradeRequest uses it as the preset phone for
     * code verification.
     */
    public String getDialogMessage() {
        return tradeMode == 1 ? dialogMessage : null;
    }

    public boolean isNavigating() {
        return navigating;
    }

    /**
     * Stops further ticks on the current handler. It requires countdownHandler to be non-null.
     */
    public void cancelCountdown() {
        countdownHandler.removeCallbacks(countdownTask);
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    /**
     * Clears per-run data so that the next start() sends a fresh assessment, because nextStep
     * becomes null. It keeps activity, listener, the request objects, the start() inputs,
     * tradeSupport, resultType, redirectUrl, dialogTitle, agreed and the countdown state.
     */
    public void reset() {
        valueCallback = null;
        navigating = false;
        cancelCallback = null;
        riskCapacityFlag = null;
        investTypeFlag = null;
        investHorizonFlag = null;
        lossLimitFlag = null;
        returnFlag = null;
        investTypeText = null;
        investHorizonText = null;
        riskCapacityText = null;
        lossLimitText = null;
        productReturn = null;
        customerName = null;
        customerAccount = null;
        returnText = null;
        productName = null;
        productCode = null;
        productRiskLevel = null;
        productVariety = null;
        productInvestTerm = null;
        questionTitles = null;
        questionValues = null;
        questionFlags = null;
        nextStep = null;
        riskGrade = null;
        dialogMessage = null;
        productId = null;
        contractNo = null;
        assessVersion = "1";
        selectedValues = "";
        phoneNumber = null;
        tradeMode = 0;
        confirmItems = null;
        itemRead = null;
        channelType = null;
        extraParam = null;
    }

    /**
     * Drops the references to the screen and the listener as well as the run data. After this the
     * flow no longer reports to anyone until start() is called again.
     */
    public void release() {
        activity = null;
        listener = null;
        reset();
    }

    /**
     * Identity comparison. start() uses it to keep a paused run only for the same listener.
     */
    public boolean isCurrentListener(FlowListener flowListener) {
        return flowListener == listener;
    }

    /**
     * The confirm button opens the fund-account screen without changing flow state. Cancel ends
     * the run only while a live screen owns it.
     */
    private void showOpenAccountDialog(String title, String mes) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(Functions.nonNull(title));
        dialog.setContentText(Functions.nonNull(mes));
        dialog.setConfirmButton("现在就去", new ConfirmListener() {
            @Override
            public void onListener() {
                TradeUtils.openFundAccount(activity, "1");
            }
        });
        dialog.setCancelable(false);
        dialog.setCancelButton("取消", new ConfirmListener() {
            @Override
            public void onListener() {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.onError(null);
                    reset();
                }
            }
        });
        dialog.showIn(activity);
    }

    /**
     * Reads the cached tip JSON. It expects an array whose first element holds data.fxts[0] with
     * flag_id and info, and returns them in that order. It returns null when the preference is
     * empty or any part is missing, and logs the parse error in that case.
     */
    public String[] readTipInfo(Context context) {
        AppPreferences pre = AppPreferences.getInstance(context);
        String tip_json_str = pre.getString("TIP_JSON");
        if (!TextUtils.isEmpty(tip_json_str)) {
            try {
                JSONArray tip_json_array = new JSONArray(tip_json_str);
                JSONObject tip_json_object = tip_json_array.getJSONObject(0);
                tip_json_object = tip_json_object.getJSONObject("data");
                tip_json_object = tip_json_object.getJSONArray("fxts").getJSONObject(0);
                String[] ecMessage = new String[2];
                ecMessage[0] = tip_json_object.getString("flag_id");
                ecMessage[1] = tip_json_object.getString("info");
                return ecMessage;
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
        return null;
    }

    /**
     * A null listener is ignored. A new listener discards any paused run, while the same listener
     * keeps it, so returning from an evaluation screen resumes with the stored nextStep instead of
     * assessing again.
     */
    public void start(Activity activity, FlowListener listener, String assessCode, String assessField2, String assessField3, String productType, String businessType, String extraCode) {
        if (listener == null) {
            return;
        }
        if (!isCurrentListener(listener)) {
            reset();
        }
        this.activity = activity;
        this.listener = listener;
        this.assessCode = Functions.nonNull(assessCode);
        this.assessField2 = Functions.nonNull(assessField2);
        this.assessField3 = Functions.nonNull(assessField3);
        this.productType = Functions.nonNull(productType);
        this.businessType = Functions.nonNull(businessType);
        this.extraCode = Functions.nonNull(extraCode);
        if (nextStep == null) {
            requestAssessment();
        } else {
            proceedNext();
        }
    }

    /**
     * Dialing marks the flow as navigating and asks for the call permission first. With showCancel
     * the second button ends the run. Otherwise it continues: it forces nextStep "2" and
     * tradeSupport "1", then shows the first agreement, or for product types "25" and "28" resumes
     * at once.
     */
    private void showCallDialog(boolean showCancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("温馨提示");
        dialog.setContentText(dialogMessage);
        dialog.setConfirmButton("拨打", new ConfirmListener() {
            @Override
            public void onListener() {
                navigating = true;
                // The stored activity must be a BaseActivity, because the permission helper lives
                // there.
                callPhone((BaseActivity) activity, phoneNumber);
            }
        });
        dialog.setCancelable(false);
        if (showCancel) {
            dialog.setCancelButton("取消", new ConfirmListener() {
                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.onError(null);
                    }
                    reset();
                }
            });
        } else {
            dialog.setCancelButton(!"25".equals(productType) && !"28".equals(productType) ? "继续交易" : "继续", new ConfirmListener() {
                @Override
                public void onListener() {
                    if (!"25".equals(productType) && !"28".equals(productType)) {
                        nextStep = "2";
                        tradeSupport = "1";
                        showItemAgreement(TextUtils.isEmpty(dialogTitle) ? "提示" : dialogTitle, questionValues,
                                Functions.nonNull(questionTitles), questionFlags, selectedValueAt(0));
                    } else {
                        nextStep = "2";
                        tradeSupport = "1";
                        proceedNext();
                    }
                }
            });
        }
        dialog.showIn(activity);
    }

    /**
     * Background start, used only when logged in. Dropping listener and activity makes the reply
     * take the tagged background branch and skips the loading dialog. extraCode is forced to "0".
     */
    public void startByBusinessType(String businessType) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        listener = null;
        activity = null;
        extraCode = "0";
        sendFlow(businessType, true);
    }

    /**
     * Each argument is put into the packet only when non-null. businessType is also stored so that
     * the background reply branch can test it for "8". The tag is always true, so the reply is
     * handled in the background branch.
     */
    private void requestTrade(String businessType, String productId, String extraField, String extraCode, String riskLevel) {
        TradePacket packet = TradeUtils.createPacket("22010");
        packet.put("9006", "");
        if (businessType != null) {
            this.businessType = businessType;
            packet.put("1026", businessType);
        }
        if (productId != null) {
            packet.put("1800", productId);
        }
        if (extraField != null) {
            packet.put("1552", extraField);
        }
        if (extraCode != null) {
            packet.put("2315", extraCode);
        }
        if (riskLevel != null) {
            packet.put("1864", riskLevel);
        }
        CryptoPacket[] pks = new CryptoPacket[]{new CryptoPacket(packet.getBytes())};
        contractRequest = new TradeRequest(pks);
        contractRequest.setListener(this);
        contractRequest.setTag(Boolean.valueOf(true));
        NetworkManager.getInstance().sendRequest(contractRequest);
    }

    /**
     * Finds the dialog entry whose flag matches the current trade type: "PTQRS" for 0, "LRQRS" for
     * 1. It then reads the same index from each parallel array. For example, flags [LRQRS, PTQRS]
     * with trade type 0 give index 1. Other trade types or no match return null, and parse errors
     * are logged before returning null.
     */
    public GGTOpenDialogTip.DialogInfo getRiskDialogInfo(Context context) {
        String tipJson = AppPreferences.getInstance(context).getString("TIP_JSON");
        if (TextUtils.isEmpty(tipJson)) {
            return null;
        }
        try {
            GGTOpenDialogTip dialogType = GGTOpenDialogTip.Util.getDialogType(tipJson, "FXBPPQRS");
            if (dialogType != null) {
                String[] flags = dialogType.getFlags();
                String flag = "";
                if (TradeUtils.tradeType == 0) {
                    flag = "PTQRS";
                } else if (TradeUtils.tradeType == 1) {
                    flag = "LRQRS";
                }
                int index = -1;
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i].equals(flag)) {
                        index = i;
                        break;
                    }
                }
                String[] values = dialogType.getValues();
                String[] infos = dialogType.getInfos();
                String[] lbs = dialogType.getLbs();
                String[] rbs = dialogType.getRbs();
                String[] configs = dialogType.getConfigs();
                if (index != -1) {
                    GGTOpenDialogTip.DialogInfo info = new GGTOpenDialogTip().new DialogInfo();
                    info.id = flags[index];
                    info.value = values[index];
                    info.msg = infos[index];
                    info.lbtn = lbs[index];
                    info.rbtn = rbs[index];
                    info.config = configs[index];
                    return info;
                }
                return null;
            }
        } catch (Exception e) {
            Functions.logException(e);
        }
        return null;
    }

    // Countdown seconds for the confirm item at the given index
    private int selectedValueAt(int index) {
        // No stored values means no countdown for any item.
        if (TextUtils.isEmpty(selectedValues)) {
            return 0;
        }
        String CHAR = String.valueOf((char) 2);
        // The string is split only when a separator appears after position 0. For "5␂3", index 1
        // gives 3 and index 2 gives 0, while a plain "10" gives 10 for every index. Here ␂ is the
        // code-2 character.
        if (selectedValues.indexOf(CHAR) > 0) {
            String[] values = selectedValues.split("\\" + CHAR);
            if (index < values.length) {
                return DataUtils.parseIntSafe(values[index]);
            }
            return 0;
        }
        return DataUtils.parseIntSafe(selectedValues);
    }

    /**
     * Re-authorising opens the credit screen and marks the flow as navigating. Skipping continues
     * the run through proceedNext.
     */
    private void showReauthDialog(String title, String mes) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(Functions.nonNull(title));
        dialog.setContentText(Functions.nonNull(mes));
        dialog.setConfirmButton("重新授信", new ConfirmListener() {
            @Override
            public void onListener() {
                Bundle mBundle = new Bundle();
                Intent mIntent = new Intent();
                mBundle.putInt("type", 2);
                mBundle.putBoolean("isPermission", true);
                mIntent.setClass(activity, XwrZxsx.class);
                mIntent.putExtras(mBundle);
                activity.startActivity(mIntent);
                navigating = true;
            }
        });
        dialog.setCancelable(false);
        dialog.setCancelButton("跳过授信", new ConfirmListener() {
            @Override
            public void onListener() {
                proceedNext();
            }
        });
        dialog.showIn(activity);
    }

    /**
     * The overall match text follows resultType, while isAdapt only picks the dialog title. The
     * confirm button proceeds without checking agreed or itemRead; reading the items is left to
     * ItemConfirmDialog.
     */
    private void showResultDialog(boolean isAdapt) {
        if (activity != null && listener != null) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.newadapter_dialog_layout, null);
            TextView tv_result = (TextView) layout.findViewById(R.id.tv_result);
            TextView tv_riskLevel = (TextView) layout.findViewById(R.id.tv_riskLevel);
            TextView tv_productLevel = (TextView) layout.findViewById(R.id.tv_productLevel);
            TextView tv_riskTolerance = (TextView) layout.findViewById(R.id.tv_riskTolerance);
            if (resultType != 1) {
                tv_result.setText("不匹配");
                tv_result.setTextColor(layout.getResources().getColor(R.color.approriateness_orange));
            } else {
                tv_result.setText("匹配");
                tv_result.setTextColor(layout.getResources().getColor(R.color.approriateness_blue));
            }
            // A missing riskCapacityFlag counts as not matched. This dialog is reached only after
            // an assessment response.
            if (!"1".equals(riskCapacityFlag)) {
                tv_riskLevel.setText("不匹配");
            } else {
                tv_riskLevel.setText("匹配");
            }
            tv_productLevel.setText(productRiskLevel);
            tv_riskTolerance.setText(riskCapacityText);
            buildConfirmItems();
            ItemConfirmDialog dialog = new ItemConfirmDialog();
            dialog.setTitle(isAdapt ? "适当性确认" : "不适当性确认");
            dialog.setCustomView(layout);
            dialog.setItems(activity, confirmItems);
            dialog.setCancelable(false);
            dialog.setCancelButton("取消", new ConfirmListener() {
                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.onError(null);
                    }
                    reset();
                }
            });
            // Product type "8" with business type "3", or product type "23", gets a plain continue
            // label instead of a buy label.
            String toBuyStr = "继续购买";
            if (("8".equals(productType) && "3".equals(businessType)) || "23".equals(productType)) {
                toBuyStr = "继续";
            }
            dialog.setConfirmButton(toBuyStr, new ConfirmListener() {
                @Override
                public void onListener() {
                    proceedNext();
                }
            });
            dialog.showIn(activity);
        }
    }

    /**
     * Shows a risk-level choice built from the cached tip entry and then starts a background order
     * on the shared first instance with the chosen level. It does nothing when no entry is found,
     * and shows the dialog only when the entry has values to choose from.
     */
    public void showRiskLevelDialog(final Activity activity, final String businessType, final String productId, final String extraField, final String extraCode) {
        GGTOpenDialogTip.DialogInfo info = getRiskDialogInfo(activity);
        if (info == null) {
            return;
        }
        final MultiChoiceDialog dialog = new MultiChoiceDialog();
        dialog.setKeepOnClick(true);
        int nameIndex = info.msg.indexOf("姓名/名称：");
        int accountIndex = info.msg.indexOf("资金账号：");
        StringBuilder builder = new StringBuilder(info.msg);
        if (nameIndex != -1) {
            nameIndex += 7;
            builder.insert(nameIndex, TradeUtils.userName);
        }
        // The account insertion point is shifted by the length of the inserted name, which assumes
        // the name label comes before the account label in the message.
        if (accountIndex != -1) {
            accountIndex += 6;
            builder.insert(accountIndex + TradeUtils.userName.length(), TradeUtils.capitalAccount);
        }
        dialog.setMessage(builder.toString());
        // The choices come from the entry's value, split on semicolons.
        String[] values = info.value.split(";");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }
        dialog.setValues(list);
        // Under configuration flag 8631, options are limited by trade type. Type 0 gets two
        // levels. Type 1 with menu risk level "1" or "2" gets three, level "3" gets two, and any
        // other level leaves the options unset.
        if (AppConfig.getFlag() == 8631) {
            int type = TradeUtils.tradeType;
            if (type == 0) {
                dialog.setOptions(new String[]{"中低风险", "中风险"});
            } else if (type == 1 && !TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
                if (!AppropriatenessMenu.riskLevel.equals("1") && !AppropriatenessMenu.riskLevel.equals("2")) {
                    if (AppropriatenessMenu.riskLevel.equals("3")) {
                        dialog.setOptions(new String[]{"中风险", "中高风险"});
                    }
                } else {
                    dialog.setOptions(new String[]{"中低风险", "中风险", "中高风险"});
                }
            }
        }
        dialog.setPositiveButton(info.lbtn, new ConfirmListener() {
            @Override
            public void onListener() {
                // With keep-on-click set, an empty choice shows a prompt and leaves the dialog
                // open. Only a real choice dismisses it and sends the order.
                if (dialog.getSelectedValue().equals("")) {
                    ConfirmDialog tip = new ConfirmDialog();
                    tip.setTitle("提示");
                    tip.setContentText("请选择风险等级");
                    tip.setConfirmButton("确定", null);
                    tip.showIn(activity);
                } else {
                    dialog.dismiss();
                    AppropriatenessFlow.getInstance().startOrder(businessType, productId, extraField, extraCode, dialog.getSelectedValue());
                }
            }
        });
        dialog.setNegativeButton(info.rbtn, new ConfirmListener() {
            @Override
            public void onListener() {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        if (!TextUtils.isEmpty(info.value)) {
            dialog.show(activity);
        }
    }

    /**
     * Verification failures reach the listener only while a live screen owns the flow. The run is
     * not reset, so it can be retried.
     */
    @Override
    public void onFailed(String message) {
        if (listener != null && activity != null && !activity.isFinishing()) {
            listener.onError(message);
        }
    }

    /**
     * Shows customer and product details with the match verdict and the agreement items.
     * Continuing requires the acceptance checkbox, which can be ticked only after every item has
     * been read. The method does nothing without an activity and a listener.
     */
    private void showUnadaptDialog(boolean isAdapt) {
        final TextView tv_product_variety_name;
        if (activity != null && listener != null) {
            final boolean isAgreed = false;
            agreed = isAgreed;
            RelativeLayout ll_approriateness = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_unadapt_layout, null);
            TextView tv_customer_name = (TextView) ll_approriateness.findViewById(R.id.tv_customer_name);
            LinearLayout ll_customer_name = (LinearLayout) ll_approriateness.findViewById(R.id.ll_customer_name);
            TextView tv_customer_account = (TextView) ll_approriateness.findViewById(R.id.tv_customer_account);
            LinearLayout ll_customer_account = (LinearLayout) ll_approriateness.findViewById(R.id.ll_customer_account);
            TextView tv_customer_risklevel = (TextView) ll_approriateness.findViewById(R.id.tv_customer_risklevel);
            LinearLayout ll_customer_risklevel = (LinearLayout) ll_approriateness.findViewById(R.id.ll_customer_risklevel);
            TextView tv_product_name = (TextView) ll_approriateness.findViewById(R.id.tv_product_name);
            TextView tv_product = (TextView) ll_approriateness.findViewById(R.id.tv_product);
            LinearLayout ll_product_name = (LinearLayout) ll_approriateness.findViewById(R.id.ll_product_name);
            TextView tv_product_code = (TextView) ll_approriateness.findViewById(R.id.tv_product_code);
            LinearLayout ll_product_code = (LinearLayout) ll_approriateness.findViewById(R.id.ll_product_code);
            TextView tv_product_variety = (TextView) ll_approriateness.findViewById(R.id.tv_product_variety);
            LinearLayout ll_product_variety = (LinearLayout) ll_approriateness.findViewById(R.id.ll_product_variety);
            TextView tv_product_risklevel = (TextView) ll_approriateness.findViewById(R.id.tv_product_risklevel);
            LinearLayout ll_product_risklevel = (LinearLayout) ll_approriateness.findViewById(R.id.ll_product_risklevel);
            TextView tv_product_invest_term = (TextView) ll_approriateness.findViewById(R.id.tv_product_invest_term);
            LinearLayout ll_product_invest_term = (LinearLayout) ll_approriateness.findViewById(R.id.ll_product_invest_term);
            TextView tv_yqsy = (TextView) ll_approriateness.findViewById(R.id.tv_yqsy);
            LinearLayout ll_product_yqsy = (LinearLayout) ll_approriateness.findViewById(R.id.ll_product_yqsy);
            // Configuration flags only change labels. Flag 8601 overrides the label set for flag
            // 8647, and flag 8635 also restyles two rows.
            if (AppConfig.getFlag() == 8647) {
                tv_yqsy.setText("收益特征：");
            }
            if (AppConfig.getFlag() == 8601) {
                tv_yqsy.setText("期望收益：");
            } else if (AppConfig.getFlag() == 8635) {
                tv_product_variety_name = (TextView) ll_approriateness.findViewById(R.id.tv__product_variety_name);
                tv_product_variety_name.setText("投资品种：");
                ll_product_yqsy.setGravity(Gravity.TOP);
                // Posting runs after layout, so getWidth() returns the measured width. Re-applying
                // that width keeps the longer two-line label from widening the column. The first
                // span covers the six characters up to and including the newline.
                ll_approriateness.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = tv_yqsy.getWidth();
                        Resources resources = ll_approriateness.getResources();
                        int orderSize = resources.getDimensionPixelOffset(R.dimen.font_medium);
                        int signSize = resources.getDimensionPixelOffset(R.dimen.font13);
                        String str = "期望收益：\n（可承受的最大投资损失）";
                        SpannableString sp = new SpannableString(str);
                        sp.setSpan(new AbsoluteSizeSpan(orderSize), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new AbsoluteSizeSpan(signSize), 6, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv_yqsy.setText(sp);
                        tv_yqsy.setWidth(width);
                    }
                });

            }
            TextView tv_product_yqsy = (TextView) ll_approriateness.findViewById(R.id.tv_product_yqsy);
            TextView tv_approriateness = (TextView) ll_approriateness.findViewById(R.id.tv_approriateness);
            LinearLayout ll_approriateness_dialog = (LinearLayout) ll_approriateness.findViewById(R.id.ll_approriateness);
            LinearLayout ll_qrs = (LinearLayout) ll_approriateness.findViewById(R.id.ll_qrs);
            final ImageView checkBox = (ImageView) ll_approriateness.findViewById(R.id.img_checkbox);
            final TextView tv_title = (TextView) ll_approriateness.findViewById(R.id.tv_title);
            final TextView tv_confirm = (TextView) ll_approriateness.findViewById(R.id.tv_confirm);

            if (AppConfig.getFlag() == 8617) {
                tv_title.setText("三、确认书：");
                tv_confirm.setText("我已阅读并接受上述《确认书》");
            }

            if ((("8".equals(productType) && "3".equals(businessType)) || "23".equals(productType))) {
                tv_product.setText("业务简称：");
            }

            // Each detail row is hidden when its trimmed value is blank.
            if (Functions.nonNull(customerName).trim().length() == 0) {
                ll_customer_name.setVisibility(View.GONE);
            } else {
                tv_customer_name.setText(Functions.nonNull(customerName));
            }
            if (Functions.nonNull(customerAccount).trim().length() == 0) {
                ll_customer_account.setVisibility(View.GONE);
            } else {
                tv_customer_account.setText(Functions.nonNull(customerAccount));
            }
            if (Functions.nonNull(riskCapacityText).trim().length() == 0) {
                ll_customer_risklevel.setVisibility(View.GONE);
            } else {
                tv_customer_risklevel.setText(Functions.nonNull(riskCapacityText));
            }
            if (Functions.nonNull(productName).trim().length() == 0) {
                ll_product_name.setVisibility(View.GONE);
            } else {
                tv_product_name.setText(Functions.nonNull(productName));
            }
            if (Functions.nonNull(productCode).trim().length() == 0) {
                ll_product_code.setVisibility(View.GONE);
            } else {
                tv_product_code.setText(Functions.nonNull(productCode));
            }
            if (Functions.nonNull(productVariety).trim().length() == 0) {
                ll_product_variety.setVisibility(View.GONE);
            } else {
                tv_product_variety.setText(Functions.nonNull(productVariety));
            }
            if (Functions.nonNull(productRiskLevel).trim().length() == 0) {
                ll_product_risklevel.setVisibility(View.GONE);
            } else {
                tv_product_risklevel.setText(Functions.nonNull(productRiskLevel));
            }

            if (Functions.nonNull(productInvestTerm).trim().length() == 0) {
                ll_product_invest_term.setVisibility(View.GONE);
            } else {
                tv_product_invest_term.setText(Functions.nonNull(productInvestTerm));
            }

            if (Functions.nonNull(productReturn).trim().length() == 0) {
                ll_product_yqsy.setVisibility(View.GONE);
            } else {
                tv_product_yqsy.setText(Functions.nonNull(productReturn));
            }

            if (TextUtils.isEmpty("" + resultType)) {
                ll_approriateness_dialog.setVisibility(View.GONE);
            } else {
                if (resultType == 1) {
                    tv_approriateness.setText("匹配");
                    Resources resources = ll_approriateness.getResources();
                    int color = resources.getColor(R.color.approriateness_blue);
                    tv_approriateness.setTextColor(color);
                } else {
                    tv_approriateness.setText("不匹配");
                    Resources resources = ll_approriateness.getResources();
                    int color = resources.getColor(R.color.approriateness_orange);
                    tv_approriateness.setTextColor(color);
                }
            }

            // A null itemRead counts as all read. Otherwise an unread item blocks the tick, and a
            // second tap unticks it.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean allRead = true;
                    if (itemRead != null) {
                        for (int i = 0; i < itemRead.length; i++) {
                            if (!itemRead[i]) {
                                allRead = false;
                                break;
                            }
                        }
                    }
                    if (allRead == false) {
                        Toast.makeText(activity, "请先仔细阅读确认书。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (agreed) {
                        checkBox.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                        agreed = false;
                    } else {
                        checkBox.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                        agreed = true;
                    }
                }
            });


            // Must run before the loop below. It rebuilds the items and resets itemRead, so
            // reading progress from an earlier dialog does not carry over.
            buildConfirmItems();

            for (int i = 0; i < confirmItems.size(); i++) {
                final ConfirmItem item = confirmItems.get(i);
                TextView tv_item_name = new TextView(activity);
                tv_item_name.setText(Functions.nonNull(confirmItems.get(i).title));
                tv_item_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_item_name.setTextColor(ll_approriateness.getResources().getColor(R.color.approriateness_blue));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 0);
                ll_qrs.addView(tv_item_name, params);

                final int index = i;
                tv_item_name.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Item type "1" loads a URL and "2" inline HTML in a web view, "5" shows a
                        // PDF, and anything else shows plain text. Items with an empty value do
                        // nothing when tapped.
                        if (item.itemType != null && (item.itemType.equals("1") || item.itemType.equals("2"))) {
                            if (item.itemValue != null && item.itemValue.length() > 0) {
                                showWebAgreement(view, checkBox, item.title, item.itemValue, index, item.itemType.equals("2"), selectedValueAt(index));
                            }
                        } else if (item.itemType != null && item.itemType.equals("5")) {
                            if (item.itemValue != null && item.itemValue.length() > 0) {
                                showPdfAgreement(view, checkBox, item.title, item.itemValue, index, selectedValueAt(index));
                            }
                        } else {
                            if (item.itemValue != null && item.itemValue.length() > 0) {
                                showTextAgreement(view, checkBox, item.title, item.itemValue, index, selectedValueAt(index));
                            }
                        }
                    }
                });
            }
            // Configuration flag 8659 names the single agreement in the checkbox text, or uses a
            // general label for several items.
            if (AppConfig.getFlag() == 8659) {
                if (confirmItems.size() == 1) {
                    tv_confirm.setText("我已阅读并接受上述《" + confirmItems.get(0).title + "》");
                } else if (confirmItems.size() > 1) {
                    tv_confirm.setText("我已阅读并接受上述《相关协议》");
                }
            }
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(isAdapt ? "适当性确认" : "不适当性确认");
            dialog.setCustomView(ll_approriateness);
            dialog.setCancelable(false);
            dialog.setCancelButton("取消", new ConfirmListener() {
                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.onError(null);
                    }
                    reset();
                }
            });
            String toBuyStr = "继续购买";
            if (("8".equals(productType) && "3".equals(businessType)) || "23".equals(productType)) {
                toBuyStr = "继续";
            }
            // Without agreement, the dialog is kept open and a toast asks the user to accept
            // first.
            dialog.setConfirmButton(toBuyStr, new ConfirmListener() {
                @Override
                public void onListener() {
                    if (agreed) {
                        proceedNext();
                    } else {
                        dialog.setNoAutoDismiss(true);
                        Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.showIn(activity);
        }
    }

    /**
     * Shows one agreement as plain text. Confirm marks the item read and greys its title when
     * there is no countdown or the countdown has passed zero; otherwise it keeps the dialog open.
     * For example, with 3 seconds the ticks show 3, 2, 1 and 0, and after that countdownMillis is
     * -1000 and confirm is accepted.
     */
    private void showTextAgreement(final View view, final ImageView checkBox, String title, String value, final int index, final int seconds) {
        currentDialog = new ConfirmDialog();
        currentDialog.setTitle(Functions.nonNull(title));
        currentDialog.setContentText(Functions.nonNull(value));
        currentDialog.setCancelable(false);
        currentDialog.setConfirmButton("确认", new ConfirmListener() {
            @Override
            public void onListener() {
                if (seconds <= 0 || countdownMillis < 0) {
                    itemRead[index] = true;
                    ((TextView) view).setTextColor(activity.getResources().getColor(R.color.gray));

                    // Configuration flag 8659 ticks the checkbox and sets agreed automatically
                    // once every item is read.
                    if (checkBox != null && AppConfig.getFlag() == 8659) {
                        boolean flag_read = true;
                        for (int i = 0; i < itemRead.length; i++) {
                            if (!itemRead[i]) {
                                flag_read = false;
                                break;
                            }
                        }
                        if (flag_read) {
                            checkBox.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                            agreed = true;
                        }
                    }
                } else {
                    currentDialog.setNoAutoDismiss(true);
                }
            }
        });
        // Only a counting dialog gets a cancel button, and that button stops the timer.
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(currentDialog);
            currentDialog.setCancelButton("取消", new ConfirmListener() {
                @Override
                public void onListener() {
                    cancelCountdown();
                }
            });
            startCountdown(seconds);
        }
        currentDialog.showIn(activity);
    }

    /**
     * Background start that sends seven values joined by "|" with a trailing "|". For example,
     * "C1|A|N|P|R|V|T|". A null argument appears as the text "null" because of string
     * concatenation. It runs only when logged in.
     */
    public void startWithFields(String contractNo, String customerAccount, String customerName, String productCode, String productRiskLevel, String productVariety, String productInvestTerm) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        listener = null;
        activity = null;
        String fin = contractNo + "|" + customerAccount + "|" + customerName + "|" + productCode + "|" + productRiskLevel + "|" + productVariety + "|" + productInvestTerm + "|";
        String tempProductType = "1";

        sendTradeRequest("10", fin, tempProductType);
    }

    /**
     * Confirm resumes the run. The optional cancel button ends it only while a live screen owns
     * the flow.
     */
    private void showTip(String title, String mes, boolean isCancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(Functions.nonNull(title));
        dialog.setContentText(Functions.nonNull(mes));
        dialog.setConfirmButton("确定", new ConfirmListener() {
            @Override
            public void onListener() {
                proceedNext();
            }
        });
        dialog.setCancelable(false);
        if (isCancel) {
            dialog.setCancelButton("取消", new ConfirmListener() {
                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.onError(null);
                        reset();
                    }
                }
            });
        }
        dialog.showIn(activity);
    }

    /**
     * Background start with an explicit risk level, used after the risk-level choice. It runs only
     * when logged in.
     */
    public void startOrder(String businessType, String productId, String extraField, String extraCode, String riskLevel) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        listener = null;
        activity = null;
        requestTrade(businessType, productId, extraField, extraCode, riskLevel);
    }

    /**
     * After code verification, the code and tip travel with the follow-up request under keys
     * "6225" and "1273". No callback is passed, so the result reaches the listener.
     */
    @Override
    public void onCodeSent(String code, String tip) {
        ExtraInfo info = new ExtraInfo();
        info.code = code;
        info.tip = tip;
        continueWithResult(null, info);
    }

    /**
     * Same as startOrder, but stores a callback that runs when the user confirms the businessType
     * "8" result dialog.
     */
    public void startWithCallback(String businessType, String productId, String extraField, String extraCode, String riskLevel, FlowCallback callback) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        listener = null;
        activity = null;
        cancelCallback = callback;
        requestTrade(businessType, productId, extraField, extraCode, riskLevel);
    }

    /**
     * Only a BaseActivity has a loading dialog. It cannot be cancelled while a request is in
     * flight, and hideLoading makes it cancellable again.
     */
    public void showLoading() {
        if (activity != null && activity instanceof BaseActivity) {
            Dialog myDialog = ((BaseActivity) activity).getLoadingDialog();
            myDialog.setCancelable(false);
            myDialog.show();
        }
    }

    /**
     * Like startByBusinessType, but the given product id is sent with the request.
     */
    public void startByProduct(String businessType, String productId) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        listener = null;
        activity = null;
        extraCode = "0";
        this.productId = productId;
        sendFlow(businessType, true);
    }

    /**
     * riskGrade must be non-null, which holds after an assessment reply and before reset(). Grades
     * "1" to "5" send the matching follow-up request with the extra info; for example, "4" sends
     * business type "7". Any other grade delivers the contract number directly.
     */
    public void continueWithResult(ValueCallback2 callback, ExtraInfo extra) {
        valueCallback = callback;
        if (riskGrade.equals("1")) {
            sendFlow("3", false, extra);
        } else if (riskGrade.equals("2")) {
            sendFlow("4", false, extra);
        } else if (riskGrade.equals("3")) {
            sendFlow("5", false, extra);
        } else if (riskGrade.equals("4")) {
            sendFlow("7", false, extra);
        } else if ("5".equals(riskGrade)) {
            sendFlow("9", false, extra);
        } else {
            if (valueCallback != null) {
                valueCallback.onValue(contractNo);
            } else if (listener != null && listener instanceof ChannelResultListener) {
                ((ChannelResultListener) listener).onResultWithChannel(contractNo, productType);
            } else if (listener != null) {
                listener.onResult(contractNo);
            }
        }
    }

    /**
     * Puts only the non-null arguments into the packet and always sends "0" for key "2315". The
     * tag is true, so the reply takes the background branch.
     */
    private void sendTradeRequest(String businessType, String fields, String mode) {
        TradePacket packet = TradeUtils.createPacket("22010");
        if (businessType != null) {
            packet.put("1026", businessType);
        }
        if (fields != null) {
            packet.put("1273", fields);
        }
        if (mode != null) {
            packet.put("1010", mode);
        }
        packet.put("2315", "0");
        CryptoPacket[] pks = new CryptoPacket[]{new CryptoPacket(packet.getBytes())};
        contractRequest = new TradeRequest(pks);
        contractRequest.setListener(this);
        contractRequest.setTag(Boolean.valueOf(true));
        NetworkManager.getInstance().sendRequest(contractRequest);
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    // The tag marks whether the response is handled without an owning screen
    public void sendFlow(String businessType, boolean background, ExtraInfo extra) {
        TradePacket packet = TradeUtils.createPacket("22010");
        packet.put("1026", businessType);
        packet.put("9006", "");
        packet.put("2315", extraCode);
        // A missing product id is sent as an empty value. Configuration flag 8679 also blanks it
        // for background requests.
        packet.put("1800", TextUtils.isEmpty(productId) ? "" : productId);
        if (background && AppConfig.getFlag() == 8679) {
            packet.put("1800", "");
        }
        if (channelType != null) {
            packet.put("1010", channelType);
        }
        if (extra != null) {
            if (extra.code != null) {
                packet.put("6225", extra.code);
            }
            if (extra.tip != null) {
                packet.put("1273", extra.tip);
            }
        }
        CryptoPacket[] pks = new CryptoPacket[]{new CryptoPacket(packet.getBytes())};
        contractRequest = new TradeRequest(pks);
        contractRequest.setListener(this);
        // The tag decides which branch of handleResponse handles the reply.
        contractRequest.setTag(Boolean.valueOf(background));
        NetworkManager.getInstance().sendRequest(contractRequest);
        if (listener != null && activity != null && !activity.isFinishing()) {
            showLoading();
        }
    }

    private void sendFlow(String businessType, boolean background) {
        sendFlow(businessType, background, null);
    }

    /**
     * onResult carries the contract number on success. onFailure reports a timeout or a network
     * error. onError carries a server message, or null when the user cancelled or the run stopped
     * without a message.
     */
    public interface FlowListener {
        void onResult(String contractNo);

        void onFailure();

        void onError(String message);
    }

    /**
     * When the listener implements this interface, results are delivered with the product type
     * instead of through onResult.
     */
    public interface ChannelResultListener extends FlowListener {
        void onResultWithChannel(String contractNo, String productType);
    }

    /**
     * Takes priority over the listener when set through continueWithResult. reset() clears it.
     */
    public interface ValueCallback2 {
        void onValue(String contractNo);
    }

    public interface FlowCallback {
        void onAction();
    }

    /**
     * Carries the verification code and tip into sendFlow. Null members are left out of the
     * packet.
     */
    static class ExtraInfo {
        String code;
        String tip;

        ExtraInfo() {
        }
    }

    /**
     * One agreement: its title, its type ("1" URL, "2" HTML, "5" PDF, other text) and its content.
     */
    public class ConfirmItem {
        public String title;
        public String itemType;
        public String itemValue;

        public ConfirmItem(String t, String ty, String va) {
            title = t;
            itemType = ty;
            itemValue = va;
        }
    }

    /**
     * Draws each countdown tick on its dialog. The no-argument Handler constructor binds it to the
     * Looper of the thread that creates it, which here is the thread opening the dialog.
     */
    class CountdownHandler extends Handler {

        com.android.dazhihui.ui.widget.ConfirmDialog dialog = null;

        public CountdownHandler(com.android.dazhihui.ui.widget.ConfirmDialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks arriving after the dialog is hidden are dropped.
            if (dialog == null || dialog.isHidden()) {
                return;
            }
            // msg.what holds the remaining seconds. Above zero, the button shows the number and is
            // greyed; at zero, it is restored and, for SimpleAgreementDialog, unlocked.
            if (msg.what > 0) {
                dialog.setConfirmText("确认（" + msg.what + "）");
                dialog.setConfirmButtonColor(dialog.getResources().getColor(R.color.dialog_gray));
            } else {
                if (dialog instanceof SimpleAgreementDialog) {
                    ((SimpleAgreementDialog) dialog).setConfirmLocked(false);
                }
                dialog.setConfirmText("确认");
                dialog.setConfirmButtonColor(dialog.getResources().getColor(R.color.dialog_blue));
            }
        }
    }

    /**
     * Shows only the first agreement in the lists. Confirm continues the run once any countdown
     * has finished. It returns without calling the listener when there is no screen or listener,
     * or when any of the three lists is empty.
     */
    private void showItemAgreement(String title, String values, String titles, String typeDesc, final int seconds) {
        if (activity == null || listener == null) {
            return;
        }
        if (TextUtils.isEmpty(values) || TextUtils.isEmpty(titles) || TextUtils.isEmpty(typeDesc)) {
            return;
        }
        String CHAR = String.valueOf((char) 2);
        String[] confirmTitle = Functions.nonNull(titles).split("\\" + CHAR, -1);
        String[] confirmTitleType = Functions.nonNull(typeDesc).split("\\" + CHAR, -1);
        String[] confirmTitleValue = Functions.nonNull(values).split("\\" + CHAR, -1);

        String mContent = confirmTitleValue[0];
        String ctTitle = confirmTitle[0];
        String ctType = confirmTitleType[0];

        SimpleAgreementDialog agreementDlg = new SimpleAgreementDialog();
        // Types "1" and "2" use a web view; every other type, "5" included, shows the content as
        // plain text.
        if (ctType.equals("1") || ctType.equals("2")) {
            LinearLayout ll_webview = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);
            MyWebVeiw wv = (MyWebVeiw) ll_webview.findViewById(R.id.webview);
            if (ctType.equals("2")) {
                wv.loadDataWithBaseURL(null, mContent, "text/html", "utf-8", null);
            } else {
                wv.loadUrl(mContent);
            }
            agreementDlg.setCustomView(ll_webview);
        } else {
            agreementDlg.setContentText(mContent);
        }
        agreementDlg.setTitle(title);

        // A locked confirm stays locked until the handler receives the zero tick.
        if (seconds > 0) {
            agreementDlg.setConfirmLocked(true);
        } else {
            agreementDlg.setConfirmLocked(false);
        }
        agreementDlg.setHintText("<font color='#FFC382'>我已阅读并同意</font><font color='#4992F7'>" + ctTitle + "</font>");
        agreementDlg.setConfirmButton("确定", new ConfirmListener() {
            @Override
            public void onListener() {
                // During the countdown, confirm keeps the dialog open. After the count has passed
                // zero, it continues the run.
                if (seconds > 0 && countdownMillis >= 0) {
                    agreementDlg.setSuppressDismiss(true);
                } else {
                    proceedNext();
                }

            }
        });
        agreementDlg.setCancelButton("取消", new ConfirmListener() {
            @Override
            public void onListener() {
                // The timer is stopped only while still counting. Cancel always ends the run.
                if (seconds > 0 && countdownMillis >= 0) {
                    cancelCountdown();
                }
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.onError(null);
                }
                reset();
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(agreementDlg);
            startCountdown(seconds);
        }
        agreementDlg.setCancelable(false);
        agreementDlg.showIn(activity);
    }

    /**
     * Shows the contract message with the agreement items and returns early without a screen or
     * listener. Configuration flag 8635 with verdict 16, or verdicts 11 and 15 with missing lists,
     * skip the checkbox and start pre-agreed. Verdicts 11 and 15 also use confirm and cancel
     * labels, and configuration flag 8650 relabels confirm for verdict 15.
     */
    private void showContractDialog(String title, String dialogMessage, boolean showCancel) {
        if (activity == null || listener == null) {
            return;
        }
        String confirm = "同意";
        String cancel = "不同意";
        final boolean isAgreed = false;
        agreed = isAgreed;
        RelativeLayout ll_approriateness = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_dzht_layout, null);

        LinearLayout cbTip = (LinearLayout) ll_approriateness.findViewById(R.id.ll_checkbox_confirm);
        if(AppConfig.getFlag() == 8635 && resultType == 16){
            cbTip.setVisibility(View.GONE);
            agreed = true;
            confirm = activity.getResources().getString(R.string.confirm);
            cancel = activity.getResources().getString(R.string.cancel);
        }
        if (resultType == 11 || resultType == 15) {
            if (TextUtils.isEmpty(questionTitles) || TextUtils.isEmpty(questionValues) || TextUtils.isEmpty(questionFlags)) {
                cbTip.setVisibility(View.GONE);
                agreed = true;
            }
            if (AppConfig.getFlag() == 8650 && resultType == 15) {
                confirm = "开通";
            } else {
                confirm = "确定";
            }
            cancel = "取消";
        }
        TextView tv_product_name = (TextView) ll_approriateness.findViewById(R.id.tv_content);
        LinearLayout ll_qrs = (LinearLayout) ll_approriateness.findViewById(R.id.ll_qrs);
        final ImageView checkBox = (ImageView) ll_approriateness.findViewById(R.id.img_checkbox);
        final TextView tv_confirm = (TextView) ll_approriateness.findViewById(R.id.tv_confirm);

        tv_product_name.setText(dialogMessage);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allRead = true;
                if (itemRead != null) {
                    for (int i = 0; i < itemRead.length; i++) {
                        if (!itemRead[i]) {
                            allRead = false;
                            break;
                        }
                    }
                }
                if (allRead == false) {
                    Toast.makeText(activity, "请先仔细阅读确认书。", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (agreed) {
                    checkBox.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                    agreed = false;
                } else {
                    checkBox.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                    agreed = true;
                }

            }
        });

        // Rebuilds items and resets itemRead before the item rows are added.
        buildConfirmItems();

        for (int i = 0; i < confirmItems.size(); i++) {
            final ConfirmItem item = confirmItems.get(i);
            TextView tv_item_name = new TextView(activity);
            tv_item_name.setText(Functions.nonNull(confirmItems.get(i).title));
            tv_item_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_item_name.setTextColor(ll_approriateness.getResources().getColor(R.color.approriateness_blue));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 5, 0, 0);
            ll_qrs.addView(tv_item_name, params);

            final int index = i;
            tv_item_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.itemType != null && (item.itemType.equals("1") || item.itemType.equals("2"))) {
                        if (item.itemValue != null && item.itemValue.length() > 0) {
                            showWebAgreement(view, checkBox, item.title, item.itemValue, index, item.itemType.equals("2"), selectedValueAt(index));
                        }
                    } else if (item.itemType != null && item.itemType.equals("5")) {
                        if (item.itemValue != null && item.itemValue.length() > 0) {
                            showPdfAgreement(view, checkBox, item.title, item.itemValue, index, selectedValueAt(index));
                        }
                    } else {
                        if (item.itemValue != null && item.itemValue.length() > 0) {
                            showTextAgreement(view, checkBox, item.title, item.itemValue, index, selectedValueAt(index));
                        }
                    }
                }
            });
        }
        if (AppConfig.getFlag() == 8659) {
            if (confirmItems.size() == 1) {
                tv_confirm.setText("我已阅读并接受上述《" + confirmItems.get(0).title + "》");
            } else if (confirmItems.size() > 1) {
                tv_confirm.setText("我已阅读并接受上述《相关协议》");
            }
        }

        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setCustomView(ll_approriateness);
        dialog.setCancelable(false);
        // A cancel button exists only when showCancel is true. Both variants end the run for the
        // verdicts that reach this method.
        if (showCancel) {
            if ((AppConfig.getFlag() == 8635 && resultType == 16)) {
                dialog.setCancelButton(cancel, new ConfirmListener() {
                    @Override
                    public void onListener() {
                        if (resultType == 24) {
                            proceedNext();
                        } else {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.onError(null);
                            }
                            reset();
                        }
                    }
                });
            } else {
                dialog.setCancelButton(cancel, new ConfirmListener() {
                    @Override
                    public void onListener() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.onError(null);
                        }
                        reset();
                    }
                });
            }
        }
        // For verdict 15, and for verdict 16 under configuration flag 8635, an agreed confirm
        // opens the redirect URL when one is present and otherwise continues. Other cases just
        // continue. Without agreement, the dialog stays open.
        if ((AppConfig.getFlag() == 8635 && resultType == 16) || resultType == 15) {
            dialog.setConfirmButton(confirm, new ConfirmListener() {
                @Override
                public void onListener() {
                    if (agreed) {
                        if (!TextUtils.isEmpty(redirectUrl) && activity != null) {
                            Bundle mBundle = new Bundle();
                            Intent mIntent = new Intent();
                            mBundle.putString("nexturl", redirectUrl);
                            mIntent.setClass(activity, BrowserActivity.class);
                            mIntent.putExtras(mBundle);
                            activity.startActivity(mIntent);
                            navigating = true;
                        } else {
                            proceedNext();
                        }
                    } else {
                        dialog.setNoAutoDismiss(true);
                        Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            dialog.setConfirmButton(confirm, new ConfirmListener() {
                @Override
                public void onListener() {
                    if (agreed) {
                        proceedNext();
                    } else {
                        dialog.setNoAutoDismiss(true);
                        Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        dialog.showIn(activity);
    }

    /**
     * Same read and countdown rules as showTextAgreement, with the agreement shown in a PDF view
     * loaded from the item's value.
     */
    private void showPdfAgreement(final View view, final ImageView checkBox, String title, String value, final int index, final int seconds) {
        LinearLayout ll_pdf = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_pdfview, null);
        PDFView pdf = (PDFView) ll_pdf.findViewById(R.id.mypdfview);
        pdf.setPdfUrl(value);
        currentDialog = new ConfirmDialog();
        currentDialog.setTitle(Functions.nonNull(title));
        currentDialog.setCustomView(ll_pdf);
        currentDialog.setCancelable(false);
        currentDialog.setConfirmButton("确认", new ConfirmListener() {
            @Override
            public void onListener() {
                if (seconds <= 0 || countdownMillis < 0) {
                    itemRead[index] = true;
                    ((TextView) view).setTextColor(activity.getResources().getColor(R.color.gray));

                    if (checkBox != null && AppConfig.getFlag() == 8659) {
                        boolean flag_read = true;
                        for (int i = 0; i < itemRead.length; i++) {
                            if (!itemRead[i]) {
                                flag_read = false;
                                break;
                            }
                        }
                        if (flag_read) {
                            checkBox.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                            agreed = true;
                        }
                    }
                } else {
                    currentDialog.setNoAutoDismiss(true);
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(currentDialog);
            currentDialog.setCancelButton("取消", new ConfirmListener() {
                @Override
                public void onListener() {
                    cancelCountdown();
                }
            });
            startCountdown(seconds);
        }
        currentDialog.showIn(activity);
    }

    /**
     * Same read and countdown rules as showTextAgreement. isHtml selects inline HTML; otherwise
     * the value is loaded as a URL.
     */
    private void showWebAgreement(final View view, final ImageView checkBox, String title, String value, final int index, boolean isHtml, final int seconds) {
        LinearLayout ll_webview = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);
        MyWebVeiw wv = (MyWebVeiw) ll_webview.findViewById(R.id.webview);
        if (isHtml) {
            wv.loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
        } else {
            wv.loadUrl(value);
        }
        currentDialog = new ConfirmDialog();
        currentDialog.setTitle(Functions.nonNull(title));
        currentDialog.setCustomView(ll_webview);
        currentDialog.setCancelable(false);
        currentDialog.setConfirmButton("确认", new ConfirmListener() {
            @Override
            public void onListener() {
                if (seconds <= 0 || countdownMillis < 0) {
                    itemRead[index] = true;
                    ((TextView) view).setTextColor(activity.getResources().getColor(R.color.gray));

                    if (checkBox != null && AppConfig.getFlag() == 8659) {
                        boolean flag_read = true;
                        for (int i = 0; i < itemRead.length; i++) {
                            if (!itemRead[i]) {
                                flag_read = false;
                                break;
                            }
                        }
                        if (flag_read) {
                            checkBox.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                            agreed = true;
                        }
                    }
                } else {
                    currentDialog.setNoAutoDismiss(true);
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(currentDialog);
            currentDialog.setCancelButton("取消", new ConfirmListener() {
                @Override
                public void onListener() {
                    cancelCountdown();
                }
            });
            startCountdown(seconds);
        }
        currentDialog.showIn(activity);
    }

    /**
     * Installs a CALL_PHONE permission requester on the activity. When permission is granted it
     * starts a call intent with the number; when it is denied it shows the requester's rationale
     * dialog.
     */
    private void callPhone(final BaseActivity activity, final String phone) {
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted(boolean isAllGranted, int permissionRequestCode) {
                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                activity.startActivity(call);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                activity.getPermissionUtil().createRationaleDialog(deniedPermissions, true);
            }
        };
        activity.setPermissionUtil(new PermissionRequester(activity, new String[]{Manifest.permission.CALL_PHONE}, callback));
        activity.getPermissionUtil().requestPermissions();
    }

    // Ticks once per countdownStep, sending the remaining seconds to the handler
    public void startCountdown(int seconds) {
        // For example, 5 seconds becomes 5000 ms, giving ticks 5 to 0 one second apart before the
        // task stops.
        countdownMillis = seconds * 1000;
        if (countdownTask == null) {
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    if (countdownMillis >= 0) {
                        countdownHandler.sendEmptyMessage(countdownMillis / 1000);
                        countdownHandler.postDelayed(this, countdownStep);
                        countdownMillis = countdownMillis - countdownStep;
                    } else {
                        cancelCountdown();
                    }
                }
            };
        }
        // The first tick is posted at once, so the starting number appears immediately.
        countdownHandler.postDelayed(countdownTask, 0);
    }

    /**
     * True only for the stored listener in trade mode 1.
     */
    public boolean matchesActiveTrade(FlowListener listener) {
        return this.listener == listener && tradeMode == 1;
    }

    /**
     * Makes the loading dialog cancellable again before dismissing it, undoing showLoading.
     */
    public void hideLoading() {
        if (activity != null && activity instanceof BaseActivity) {
            Dialog myDialog = ((BaseActivity) activity).getLoadingDialog();
            myDialog.setCancelable(true);
            myDialog.dismiss();
        }
    }
}
