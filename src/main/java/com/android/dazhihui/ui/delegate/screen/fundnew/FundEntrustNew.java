/*
 * Runs a fund subscription or purchase order screen. The user types a six-digit fund code and an
 * amount; the screen looks up the fund's name, value, risk level, fee types and holdings, then
 * sends the order through a chain of dialogs. AppConfig.isSupportFundNewInterface picks between
 * two server interfaces: the old one looks up with request 11916 and submits with 11900, and the
 * new one looks up with 12692 followed by 12124 and submits with 12694. Each outgoing request is
 * kept in its own field so handleResponse can tell the replies apart by identity, and
 * pendingRequestId holds the last request code so timeout, network-error and back-key handling can
 * choose a message. Before a submit, an account check (11924 or 12898) decides whether a
 * fund-company account must be opened first, and the appropriateness flow may then run and call
 * back onResultWithChannel with a tag for the submit.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.m.ChargeTypeMenu;
import com.android.dazhihui.ui.delegate.screen.fundnew.m.MenuItem;
import com.android.dazhihui.ui.delegate.screen.fundnew.m.MenuItemClickListener;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ReferrerSearchLayout;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the header's click and title listener and as the appropriateness flow's channel
 * listener. The header is used both through getTitle and through a direct findViewById in init.
 */
public class FundEntrustNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, AppropriatenessFlow.ChannelResultListener {
    /**
     * Shown and filled only when AppConfig.getFlag() is 8646; the same flag adds its referrer text
     * as field 1273 to each 11900 submit.
     */
    private ReferrerSearchLayout referrerLayout;
    private DzhHeader header;
    private EditText fundCodeEdit;
    private EditText amountEdit;
    /**
     * Holds field 1078 from the holding (11104) or 12124 reply, not a typed price; the "all"
     * button copies this text into the amount field.
     */
    private TextView priceText;
    private TextView fundNameText;
    private TextView netValueText;
    private TextView riskLevelText;
    /**
     * Filled from field 1092 of the 11906 reply, or "0.00" when that reply has no rows.
     */
    private TextView holdNumText;
    private ImageView productImage;
    /**
     * Starts hidden and becomes visible only after a successful old-interface (11916) lookup;
     * resetForm and the code watcher hide it again.
     */
    private LinearLayout detailLayout;
    /**
     * Copies priceText into the amount field; see its click listener in init.
     */
    private TextView allButton;
    /**
     * Its label is set by applyEntrustType, so it must be bound before that method runs.
     */
    private Button submitButton;
    /**
     * 0 基金认购
     * 1 基金申购
     */
    private int screenType;
    /**
     * 1 认购，2 申购
     */
    private String entrustType;
    /**
     * 认购为65，申购为66
     */
    private String businessCode;
    /**
     * Set only inside the account-opening dialog callbacks, from field 1089 of the account check
     * reply, and passed on to TipActivity.
     */
    private String fundCompanyName;
    /**
     * 合同序号
     */
    private String contractNo;
    /**
     * Custom keyboard attached to the fund code field. setupPriceInput replaces it with a new
     * instance each time it runs, including after a configuration change.
     */
    private SoftKeyboard inputPopup;
    /**
     * Sent as field 1026 of the 12694 submit: "100" for subscription and "101" for purchase, as
     * set by applyEntrustType.
     */
    private String submitCode;// 委托代码
    /**
     * Comma-split field 1255 of a lookup reply. An entry at index i pairs with chargeTypeNames[i]
     * when the menu items are built.
     */
    private String[] chargeTypeCodes;// 收费方式代码集
    private String[] chargeTypeNames;// 收费方式名称集
    /**
     * Captured from the form on a first send so that a resend after a server confirmation prompt
     * can still use them, because resetForm has cleared the form by then.
     */
    private String sentFundCode;// 发起委托基金代码
    private String sentAmount;// 发起委托金额
    /**
     * Filled only by the 11916 reply; the 12692 reply sets the arrays but adds no items. It is
     * cleared by resetForm and whenever the code is not six characters long.
     */
    private List<MenuItem> chargeTypeList = new ArrayList<>();
    /**
     * Its key is sent as field 1255 on submits while the picker is enabled; a null selection sends
     * an empty string.
     */
    private MenuItem selectedChargeType;
    /**
     * Together with this, "0" tells submitEntrust to capture the form as a first send, and any
     * other value resends the saved code and amount with field 1515 set to "1".
     */
    private String confirmFlag = "0"; // 客户信息确认  0=未确认，1=已确认
    private TextView chargeTypeText; // 收费方式
    /**
     * When the code in an 11916 reply equals this value, the screen type passed in by the intent
     * is kept; otherwise the reply's field 1338 decides it.
     */
    private String intentCodes;// 传输过来的基金代码
    /**
     * Code of the last request sent, or -1 after any reply, timeout or network error. The value
     * 11900 covers the two account checks as well as the old submit, so a timeout on any of them
     * shows the "check your orders" message. Requests that do not set it leave the earlier value
     * in place.
     */
    private int pendingRequestId = -1;
    /**
     * Set to false in init when AppConfig.getGtFlag() is 10 or AppConfig.getFlag() is 8634. When
     * false, chargeTypeText is never bound, which is why every use of it is guarded by this flag
     * or a null check.
     */
    private boolean chargeTypeEnabled = true; // false表示没有收费方式选择框
    /**
     * The last six-character code typed; the lookup requests send it as field 1090 or 6002.
     */
    private String fundCode = "";
    /**
     * Sent as field 1396 of 12694. It goes up by one on each confirmed resend and goes back to 1
     * whenever the code field is edited to another length.
     */
    private int sequenceNo = 1;// 委托序号 默认为1
    /**
     * Every request field is reassigned on each send, so handleResponse only matches the most
     * recent request of each kind.
     */
    private TradeRequest riskRequest = null;
    private TradeRequest openAccountRequest, submitRequest;
    private TradeRequest positionRequest, holdNumRequest;
    private TradeRequest fundInfoRequest, priceRequest;
    private TradeRequest submitFeeRequest;
    private TradeRequest ratingRequest, quotaRequest;
    private String fundCompanyCode;// 基金公司代码
    TradeRequest referrerRequest;
    /**
     * Created on first use and reused for later LOF detail prompts.
     */
    private LofFundDetailsDialog verifyDialog;
    /**
     * This class only sets it to 0, in init and finish; onResume acts on it when it is 1, for
     * flags 8647 and 8646.
     */
    public static int returnFlag;
    public static int closeFlag;
    public static int resultFlag;

    /**
     * Screen type 0 selects subscription and any other value selects purchase. The method sets the
     * title, entrustType (sent as 1395 in 12692), businessCode (sent as 1026 in 12124), submitCode
     * and the button label. It runs in init after the header and button are bound, and again
     * whenever a lookup reply or the product picker changes screenType.
     */
    private void applyEntrustType() {
        if (this.screenType == 0) {
            this.header.setTitle("基金认购");
            this.entrustType = "1";
            this.businessCode = "65";
            this.submitCode = "100";
            this.submitButton.setText("认购");
            return;
        }
        this.header.setTitle("基金申购");
        this.entrustType = "2";
        this.businessCode = "66";
        this.submitCode = "101";
        this.submitButton.setText("申购");
    }

    /**
     * Clears the inputs and the looked-up values. Clearing a non-empty code also fires the code
     * watcher, which resets sequenceNo, contractNo, confirmFlag, the charge type and the
     * appropriateness flow. submitByFee therefore saves and restores contractNo and sequenceNo
     * around its call to this method.
     */
    private void resetForm() {
        this.fundCodeEdit.setText("");
        this.amountEdit.setText("");
        this.priceText.setText("");
        this.fundNameText.setText("");
        this.netValueText.setText("");
        this.riskLevelText.setText("");
        this.holdNumText.setText("");
        // 8 is View.GONE.
        this.detailLayout.setVisibility(8);
        this.chargeTypeList.clear();
        // chargeTypeText exists only when charge types are enabled, so it is touched only inside
        // this check.
        if (this.chargeTypeEnabled) {
            this.selectedChargeType = null;
            this.chargeTypeText.setEnabled(false);
        }
        // The referrer layout is used only for this flag, so only then is there anything to reset.
        if (AppConfig.getFlag() == 8646) {
            this.referrerLayout.reset();
        }
    }

    private void clearAmount() {
        this.amountEdit.setText("");
    }

    /**
     * Forgets the code and amount saved for a resend, so a later confirmed resend would send empty
     * values.
     */
    private void clearSession() {
        this.sentFundCode = "";
        this.sentAmount = "";
    }

    /**
     * Extra risk statement shown for flag 8623 after the server returns a confirmation prompt.
     * Confirming resends the pending order: the new interface raises sequenceNo and calls
     * submitByFee, and the old one sets confirmFlag to "1" and calls submitEntrust.
     */
    private void showRiskWarning() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.tishixinxi));
        dialog.setContentText("本投资者， 认真阅读了产品或服务合同的相关提示后，已充分了解 该产品或服务的特征和风险，经审慎考虑，仍坚持投资 该产品，并愿意承担该项投资可能引起的损失和其他后 果。");
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (AppConfig.isSupportFundNewInterface()) {
                    FundEntrustNew.this.sequenceNo++;
                    FundEntrustNew.this.submitByFee(null);
                } else {
                    FundEntrustNew.this.confirmFlag = "1";
                    FundEntrustNew.this.submitEntrust(null);
                }
                // Runs after the resend request is built, so it does not affect the amount already
                // sent.
                FundEntrustNew.this.clearAmount();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Cancelling drops back to first-send mode, so the next submit captures the form
                // again.
                confirmFlag = "0";
            }
        });
        dialog.showIn(this);
    }

    /**
     * Wires the custom keyboard to the fund code field rather than the system keyboard. The
     * field's touch listener shows the keyboard and the focus listener keeps it hidden until the
     * field is touched.
     */
    private void setupPriceInput() {
        disableSoftKeyboard(this.fundCodeEdit);
        // The keyboard is created hidden and attached to the code field.
        inputPopup = new SoftKeyboard(this, this, this.fundCodeEdit, null);
        this.inputPopup.hide();
        // Returning true consumes the touch, so the EditText's own touch handling does not run;
        // the cursor is placed from the touch x position instead.
        this.fundCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                inputPopup.hide();
                inputPopup.attachTo(fundCodeEdit);
                fundCodeEdit.requestFocus();
                inputPopup.show();
                inputPopup.setCursorFromX(motionEvent.getX());
                return true;
            }
        });
        this.fundCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
                // On gaining focus the keyboard is attached but stays hidden, and dismissing it
                // only hides it; on losing focus it is hidden.
                if (z) {
                    inputPopup.attachTo(fundCodeEdit);
                    inputPopup.hide();
                    inputPopup.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            inputPopup.hide();
                        }
                    });
                    return;
                }
                inputPopup.hide();
            }
        });
    }


    /**
     * Builds the order summary from the current field texts. Confirming starts the fund-company
     * account check: submitOrder (12898) for the new interface or queryFundAccount (11924) for the
     * old one. The submit request itself is sent only after that reply comes back.
     */
    private void showConfirmDialog() {
        String title, message;
        DialogModel model = DialogModel.create();
        model.add("基金名称", this.fundNameText.getText().toString());
        model.add("基金代码", this.fundCodeEdit.getText().toString());
        if (this.screenType == 0) {
            model.add("认购金额", this.amountEdit.getText().toString());
            title = "认购提示";
            message = "是否认购?";
        } else {
            model.add("申购金额", this.amountEdit.getText().toString());
            title = "申购提示";
            message = "是否申购?";
        }
        model.add("风险等级", this.riskLevelText.getText().toString());
        model.add("当前净值", this.netValueText.getText().toString());
        // The charge type row is added only when the picker exists.
        if (this.chargeTypeText != null) {
            model.add("收费方式", this.chargeTypeText.getText().toString());
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setListData(model.getTableList());
        dialog.setContentText(message);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (AppConfig.isSupportFundNewInterface()) {
                    FundEntrustNew.this.submitOrder();
                } else {
                    FundEntrustNew.this.queryFundAccount();
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(this);
    }

    /**
     * Old-interface account check. It needs the company code from the 11916 reply; without one the
     * user is prompted and nothing is sent. The reply is handled in the quotaRequest branch of
     * handleResponse.
     */
    private void queryFundAccount() {
        if (TradeUtils.isLoggedIn()) {
            if (TextUtils.isEmpty(this.fundCompanyCode)) {
                promptTrade("未获取到基金公司代码！");
            } else {
                // 11900 is recorded instead of 11924, so a timeout here shows the same "check your
                // orders" message as a submit.
                this.pendingRequestId = 11900;
                TradePacket tradePacket = TradeUtils.createPacket("11924");
                tradePacket.putString("1011", "0");
                tradePacket.putString("1115", this.fundCompanyCode);
                CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
                this.quotaRequest = new TradeRequest(mpacks);
                registRequestListener(this.quotaRequest);
                sendRequest(this.quotaRequest, true);
            }
        }
    }

    /**
     * Sends 11104 with fields 1028 and 1234 set to "0". The reply picks a row and writes its field
     * 1078 into priceText.
     */
    private void queryHolding() {
        if (TradeUtils.isLoggedIn()) {
            // This is the last request sent after an 11916 reply, so pendingRequestId ends as
            // 11104 while both follow-up queries are outstanding.
            this.pendingRequestId = 11104;
            TradePacket tradePacket = TradeUtils.createPacket("11104");
            tradePacket.putString("1028", "0");
            tradePacket.putString("1234", "0");
            CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
            this.positionRequest = new TradeRequest(mpacks);
            registRequestListener(this.positionRequest);
            sendRequest(this.positionRequest, false);
        }
    }

    /**
     * Second step of the new-interface lookup, sent from the 12692 reply. It sends businessCode
     * and the fund code, and the reply fills priceText from field 1078.
     */
    private void queryFundInfo() {
        if (TradeUtils.isLoggedIn()) {
            this.pendingRequestId = 12124;
            TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12124));
            tradePacket.putString("1026", this.businessCode);
            tradePacket.putString("1021", "");
            tradePacket.putString("1019", "");
            tradePacket.putString("1036", "");
            tradePacket.putString("1041", "");
            tradePacket.putString("6002", this.fundCode);
            tradePacket.putString("2315", "2");
            CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
            this.priceRequest = new TradeRequest(mpacks);
            registRequestListener(this.priceRequest);
            sendRequest(this.priceRequest, false);
        }
    }

    /**
     * The reply fills holdNumText, and "0.00" is shown when no row comes back.
     */
    private void queryHoldNum() {
        if (TradeUtils.isLoggedIn()) {
            this.pendingRequestId = 11906;
            TradePacket tradePacket = TradeUtils.createPacket("11906");
            // Sends the same three fields as the 11916 lookup.
            tradePacket.putString("1090", this.fundCode);
            tradePacket.putString("1206", "0");
            tradePacket.putString("1277", "1");
            CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
            this.holdNumRequest = new TradeRequest(mpacks);
            registRequestListener(this.holdNumRequest);
            sendRequest(this.holdNumRequest, true);
        }
    }

    /**
     * Old-interface fund lookup. The reply fills the name, net value, risk level, company code and
     * charge types, then starts queryHoldNum and queryHolding.
     */
    private void queryFundValue() {
        if (TradeUtils.isLoggedIn()) {
            this.pendingRequestId = 11916;
            TradePacket tradePacket = TradeUtils.createPacket("11916");
            tradePacket.putString("1090", this.fundCode);
            tradePacket.putString("1206", "0");
            tradePacket.putString("1277", "1");
            CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
            this.ratingRequest = new TradeRequest(mpacks);
            registRequestListener(this.ratingRequest);
            sendRequest(this.ratingRequest, true);
        }
    }

    /**
     * First step of the new-interface lookup. The reply fills the name, contractNo from 1250, the
     * company code from 6003 and the charge type arrays, then always chains queryFundInfo, even on
     * failure.
     */
    private void queryFundProfile() {
        if (TradeUtils.isLoggedIn()) {
            this.pendingRequestId = 12692;
            TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12692));
            // Paging fields are sent as ints here, while the other requests send them as strings.
            tradePacket.putInt("1206", 0);
            tradePacket.putInt("1277", 1);
            tradePacket.putString("6002", this.fundCode);
            tradePacket.putString("1395", this.entrustType);
            tradePacket.putString("2315", "2");
            CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
            this.fundInfoRequest = new TradeRequest(mpacks);
            registRequestListener(this.fundInfoRequest);
            sendRequest(this.fundInfoRequest, true);
        }
    }

    /**
     * Fetches referrer choices for flag 8646. The reply's field 1083 is split on "|".
     * pendingRequestId is not set here, so a timeout keeps whatever code was there before.
     */
    private void queryReferrer() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("22036");
        tradePacket.putInt("1026", 2);
        CryptoPacket[] mpack = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
        referrerRequest = new TradeRequest(mpack);
        registRequestListener(referrerRequest);
        sendRequest(this.referrerRequest, false);
    }

    /**
     * Product notice for flag 8661. Confirming leads to the stored tip for screen types 0 and 1
     * and otherwise straight to the order summary.
     */
    private void showProductWarning() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getResources().getString(R.string.tishixinxi));
        dialog.setContentText("购买产品前，请您通过国元证券官网阅读基金合同、招募说明书、风险揭示书、产品公告等文件，并确认知悉产品的资料概要及存在的风险。");
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (AppConfig.getFlag() == 8661 && (screenType == 0 || screenType == 1)) {
                    showTipThenConfirm();
                } else {
                    showConfirmDialog();
                }
            }
        });
        dialog.showIn(this);
    }

    /**
     * Reads the TIP_JSON preference and shows the first entry of data.jjts in its first element,
     * using flag_id as the title and info as the body. An empty preference or a parse error leaves
     * no dialog, so the order goes no further; only confirming moves on to showConfirmDialog.
     */
    private void showTipThenConfirm() {
        String str = AppPreferences.getInstance(this).getString("TIP_JSON");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject fundfreeByCompanycode = new JSONArray(str).getJSONObject(0).getJSONObject("data").getJSONArray("jjts").getJSONObject(0);
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(fundfreeByCompanycode.getString("flag_id"));
                dialog.setContentText(fundfreeByCompanycode.getString("info"));
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        showConfirmDialog();
                    }
                });
                dialog.setCancelButton(getResources().getString(R.string.cancel), null);
                // Non-cancelable, so the user must choose confirm or cancel.
                dialog.setCancelable(false);
                dialog.showIn(this);
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
    }

    /**
     * Used by onBackPressed so that back closes the custom keyboard before leaving the screen.
     */
    public boolean isInputPopupShowing() {
        return this.inputPopup != null && this.inputPopup.isVisible();
    }

    /**
     * New-interface account check. It sends the company code as 6110 and needs it to be non-empty,
     * as in queryFundAccount. The openAccountRequest branch of handleResponse then either offers
     * account opening or goes on to the appropriateness flow or submitByFee.
     */
    public void submitOrder() {
        if (TradeUtils.isLoggedIn()) {
            if (TextUtils.isEmpty(this.fundCompanyCode)) {
                promptTrade("未获取到基金公司代码！");
            } else {
                this.pendingRequestId = 11900;
                TradePacket tradePacket = TradeUtils.createPacket("12898");
                tradePacket.putString("1011", "");
                tradePacket.putString("6110", this.fundCompanyCode);
                tradePacket.putString("2315", "2");
                CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
                this.openAccountRequest = new TradeRequest(mpacks);
                registRequestListener(this.openAccountRequest);
                sendRequest(this.openAccountRequest, true);
            }
        }
    }

    /**
     * Sent from init for flag 8647. The reply's field 1863 is stored in FundMenu.riskReserve, and
     * "0" shows the field 1208 message with a choice between risk evaluation and closing the
     * screen.
     */
    public void queryRiskStatus() {
        TradePacket tradePacket = TradeUtils.createPacket("12796");
        tradePacket.putString("1026", "3");
        CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
        this.riskRequest = new TradeRequest(mpacks);
        registRequestListener(this.riskRequest);
        sendRequest(this.riskRequest, true);
    }

    /**
     * Only the back tag is handled; the method always returns false.
     */
    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    /**
     * The title starts as subscription, and applyEntrustType replaces it once screenType is known.
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "基金认购";
        titleConfig.listener = this;
    }

    /**
     * Clears the shared returnFlag on every finish.
     */
    @Override
    public void finish() {
        super.finish();
        returnFlag = 0;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * Routes each reply by comparing the request with the stored request fields. Several branches
     * chain further requests, so a lookup fans out as 11916 to 11906 and 11104, or as 12692 to
     * 12124.
     */
    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        // Cleared first, so once any reply arrives the back key and timeout handling no longer
        // treat a submit as pending.
        this.pendingRequestId = -1;
        CryptoPacket cryptoPacket = ((TradeResponse2) netResponse).getTradePack();
        // With no payload, only the two submit requests warn the user, because the order may have
        // reached the server anyway.
        if (cryptoPacket == null) {
            if (netRequest == this.submitRequest || netRequest == this.submitFeeRequest) {
                promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }
        if (netRequest == this.riskRequest) {
            if (CryptoPacket.checkConnected(cryptoPacket, this)) {
                TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
                if (!tradeResp.isSuccess()) {
                    // 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER.
                    Toast toast = Toast.makeText(this, tradeResp.getErrorMessage(), 0);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                    return;
                }
                String riskFlag = tradeResp.getString(0, "1863");
                FundMenu.riskReserve = riskFlag;
                if (riskFlag != null && riskFlag.equals("0")) {
                    showOpenAccountDialog(Functions.nonNull(tradeResp.getString(0, "1208")));
                }
            }
        } else if (netRequest == this.ratingRequest) {
            // Reply to the old-interface 11916 lookup. Whatever the outcome, it ends by requesting
            // the holding count and the holding row.
            TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (tradeResp.isSuccess() && tradeResp.getRowCount() > 0) {
                this.fundNameText.setText(tradeResp.getString(0, "1091"));
                this.detailLayout.setVisibility(0);
                this.netValueText.setText(Functions.nonNull(tradeResp.getString(0, "1094")));
                String strsxfj = Functions.nonNull(tradeResp.getString(0, "1323"));//查询风险等级评分
                String strsxfje = Functions.nonNull(tradeResp.getString(0, "1336"));//查询风险等级
                // For flags outside this list, the level text in 1336 carries a two-character code
                // at its start; for the listed flags, the colour comes from the score in 1323 and
                // the text is shown whole.
                if (AppConfig.getFlag() != 8646 && AppConfig.getFlag() != 8661 && AppConfig.getFlag() != 8642 && AppConfig.getFlag() != 8628 && AppConfig.getFlag() != 8624 && AppConfig.getFlag() != 8635
                        && AppConfig.getFlag() != 8650 && AppConfig.getFlag() != 8657 && AppConfig.getFlag() != 8606) {
                    // Example: "R4-abc)" has length 7; the prefix "R4" gets the same colour as R3,
                    // and substring(3, 6) shows "abc". A value of length 3 or less blanks the
                    // text.
                    if (strsxfje.length() > 3) {
                        String aString = strsxfje.substring(0, 2);
                        if (aString.equals("R1")) {
                            this.riskLevelText.setTextColor(-10300749);     // 低
                        } else if (aString.equals("R2")) {
                            this.riskLevelText.setTextColor(-10300749);     // 低
                        } else if (aString.equals("R3")) {
                            this.riskLevelText.setTextColor(-487886);       // 中
                        } else if (aString.equals("R4")) {
                            this.riskLevelText.setTextColor(-487886);       // 中
                        } else if (aString.equals("R5")) {
                            this.riskLevelText.setTextColor(-65536);        // 高
                        }
                        this.riskLevelText.setText(strsxfje.substring(3, strsxfje.length() - 1));
                    } else {
                        this.riskLevelText.setText("");
                    }
                } else if (TextUtils.isEmpty(strsxfje)) {
                    this.riskLevelText.setVisibility(8);
                    this.riskLevelText.setText("");
                } else {
                    // Scores pair up as 1 and 2, 3 and 4, and 5 and 6 for the three colours; any
                    // other score leaves the current colour.
                    if (strsxfj.equals("1")) {
                        this.riskLevelText.setTextColor(-10300749);     // 低
                    } else if (strsxfj.equals("2")) {
                        this.riskLevelText.setTextColor(-10300749);     // 低
                    } else if (strsxfj.equals("3")) {
                        this.riskLevelText.setTextColor(-487886);       // 中
                    } else if (strsxfj.equals("4")) {
                        this.riskLevelText.setTextColor(-487886);       // 中
                    } else if (strsxfj.equals("5")) {
                        this.riskLevelText.setTextColor(-65536);        // 高
                    } else if (strsxfj.equals("6")) {
                        this.riskLevelText.setTextColor(-65536);        // 高
                    }
                    this.riskLevelText.setVisibility(0);
                    this.riskLevelText.setText(strsxfje);
                }
                //判断风险等级
                if (strsxfj != null && !strsxfj.equals("")) {
                    Integer.parseInt(strsxfj);
                }

                //判断基金代码
                if (!TextUtils.equals(this.intentCodes, tradeResp.getString(0, "1090"))) {
                    String aString = Functions.nonNull(tradeResp.getString(0, "1338"));
                    if (aString.equals("01")) {
                        this.screenType = 0;
                    } else if (aString.equals("10")) {
                        this.screenType = 1;
                    } else if (aString.equals("11")) {
                        this.screenType = 1;
                    }
                    applyEntrustType();
                }
                // Needed later by both account checks; an empty value makes them stop with a
                // prompt.
                this.fundCompanyCode = Functions.nonNull(tradeResp.getString(0, "1115"));//查询的基金公司代码
                if (this.chargeTypeEnabled) {
                    // Example: 1255 "A,B" with 1256 "X,Y" adds two items, X keyed A and Y keyed B.
                    // The list is appended to here, so it relies on having been cleared when the
                    // code changed.
                    String bStrong = tradeResp.getString(0, "1255");
                    String bMiddle = tradeResp.getString(0, "1256");
                    this.chargeTypeCodes = !TextUtils.isEmpty(bStrong) ? bStrong.split(",") : new String[0];
                    this.chargeTypeNames = !TextUtils.isEmpty(bMiddle) ? bMiddle.split(",") : new String[0];
                    for (int i = 0; i < this.chargeTypeCodes.length; i++) {
                        MenuItem menuItem = new MenuItem();
                        menuItem.setLabel(this.chargeTypeNames[i]);
                        menuItem.setKey(this.chargeTypeCodes[i]);
                        this.chargeTypeList.add(menuItem);
                    }
                    // The picker becomes usable only after a successful lookup; the watcher and
                    // resetForm disable it again.
                    this.chargeTypeText.setEnabled(true);
                }
            }
            // Both follow-up queries are sent even when the lookup failed or returned no rows.
            queryHoldNum();
            queryHolding();
        } else if (netRequest == this.positionRequest) {
            // Picks the first row whose field 1415 is "1". Example: rows with 1415 "0" and "1"
            // give row 1; if no row matches, the loop resets i to 0 and row 0 is used.
            TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (tradeResp.isSuccess() && tradeResp.getRowCount() > 0) {
                int i = 0;
                while (true) {
                    if (i >= tradeResp.getRowCount()) {
                        i = 0;
                        break;
                    }
                    String aString = tradeResp.getString(i, "1415");
                    if (aString != null && aString.equals("1")) {
                        break;
                    }
                    i++;
                }
                this.priceText.setText(tradeResp.getString(i, "1078"));
                return;
            }
        } else if (netRequest == this.openAccountRequest) {
            // Reply to the new-interface account check. A failure is shown and stops the order
            // here.
            final TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (!tradeResp.isSuccess()) {
                promptTrade(tradeResp.getErrorMessage());
                return;
            }
            if (tradeResp.isSuccess() && tradeResp.getRowCount() > 0) {
                // "0" in 1944 leads to the offer to open a fund-company account; the order is not
                // submitted on this path.
                if ("0".equals(tradeResp.getString(0, "1944"))) {
                    promptTrade(getResources().getString(R.string.warn), "您购买的基金尚未开通基金公司账号，是否开通？", "开户", getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // The reply's company name and code replace the stored ones before an
                            // opening screen is started.
                            fundCompanyName = Functions.nonNull(tradeResp.getString(0, "1089"));//查询的基金公司名称
                            fundCompanyCode = Functions.nonNull(tradeResp.getString(0, "1115"));//查询的基金公司代码
                            // && binds tighter than ||, so this holds for flag 8606, or for flag
                            // 8635 when RiskEvaluationNew.marketType is 1. Both cases also need
                            // the new appropriateness mode. Channel "25" later brings
                            // onResultWithChannel to the account-opening screen.
                            if (AppConfig.isNewAppropriateness() && (AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8635 && RiskEvaluationNew.marketType == 1)) {
                                AppropriatenessFlow.getInstance().start(FundEntrustNew.this, FundEntrustNew.this, null, null, null, "25", "18", "0");
                            } else if (AppConfig.getFlag() == 8634) {
                                TradeUtils.openFundAccount(FundEntrustNew.this, "2");
                            } else {
                                // Default account opening: TipActivity with type 6, direct-open
                                // mode and the company from the reply.
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 6);
                                bundle.putBoolean("directopen", true);
                                bundle.putString("fundcompanycode", fundCompanyCode);
                                bundle.putString("fundcompanyname", fundCompanyName == null ? "" : fundCompanyName);
                                startScreen(TipActivity.class, bundle);
                            }
                        }
                    }, null, null);
                } else if (AppConfig.isNewAppropriateness()) {
                    if (AppConfig.getFlag() == 8675) {
                        String[] tip2 = AppropriatenessFlow.getInstance().readTipInfo(this);
                        if (tip2 != null && tip2.length >= 2) {
                            showAccountOpenChoice(tip2, null);
                        }
                    } else {
                        AppropriatenessFlow.getInstance().start(this, this, this.fundCodeEdit.getText().toString(), null, null, "4", this.screenType == 0 ? "4" : "3", "0");
                    }
                } else {
                    // Without appropriateness checks, the order is sent at once with no tag.
                    submitByFee(null);
                }
            }
        } else if (netRequest == this.quotaRequest) {
            // Reply to the old-interface account check; it works like the branch above but has no
            // 8634 case in its dialog.
            final TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (!tradeResp.isSuccess()) {
                promptTrade(tradeResp.getErrorMessage());
                return;
            }
            if (tradeResp.isSuccess() && tradeResp.getRowCount() > 0) {
                if ("0".equals(tradeResp.getString(0, "1944"))) {
                    promptTrade(getResources().getString(R.string.warn), "您购买的基金尚未开通基金公司账号，是否开通？", "开户", getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            fundCompanyName = Functions.nonNull(tradeResp.getString(0, "1089"));
                            fundCompanyCode = Functions.nonNull(tradeResp.getString(0, "1115"));
                            if (AppConfig.isNewAppropriateness() && (AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8635 && RiskEvaluationNew.marketType == 1)) {
                                AppropriatenessFlow.getInstance().start(FundEntrustNew.this, FundEntrustNew.this, null, null, null, "25", "18", "0");
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 6);
                                bundle.putBoolean("directopen", true);
                                bundle.putString("fundcompanycode", fundCompanyCode);
                                bundle.putString("fundcompanyname", fundCompanyName == null ? "" : fundCompanyName);
                                startScreen(TipActivity.class, bundle);
                            }
                        }
                    }, null, null);
                } else if (AppConfig.isSupportGeneralEntrustLofFundDetails()) {
                    String companyCode = Functions.nonNull(tradeResp.getString(0, "1115"));
                    if (verifyDialog == null) {
                        verifyDialog = new LofFundDetailsDialog(FundEntrustNew.this);
                    }
                    verifyDialog.showDetailsDialog(fundNameText.getText().toString(), fundCodeEdit.getText().toString(),
                            () -> {
                                AppropriatenessFlow.getInstance().startWithFields(fundCodeEdit.getText().toString(), fundNameText.getText().toString(), "2", screenType == 0 ? "4" : "3", companyCode,
                                        TradeConstants.fundAccount, TradeConstants.tradeAccount);
                                proceedWithVerify("1");
                            });
                } else {
                    proceedWithVerify(null);
                }
            }
        } else if (netRequest == this.submitRequest) {
            // Reply to an 11900 submit. Field 1208 means the server wants confirmation: confirming
            // resends the saved order with confirmFlag "1", and flag 8623 shows the risk statement
            // first. If reading 1208 throws, the catch falls through to the success message.
            TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (tradeResp.isSuccess()) {
                try {
                    String strqueren = tradeResp.getString(0, "1208");
                    if (strqueren != null) {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle(getString(R.string.tishixinxi));
                        dialog.setContentText(strqueren);
                        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                if (AppConfig.getFlag() == 8623) {
                                    showRiskWarning();
                                } else {
                                    confirmFlag = "1";
                                    submitEntrust(null);
                                    clearAmount();
                                }
                            }
                        });
                        dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                confirmFlag = "0";
                            }
                        });
                        dialog.showIn(this);
                        return;
                    }
                } catch (Exception e) {
                }
                clearSession();
                // The success message carries the contract number from 1042; the saved code and
                // amount are cleared around it, so a later confirm cannot resend them.
                showMessage("委托请求提交成功。合同号为：" + Functions.nonNull(tradeResp.getString(0, "1042")), true);
                clearSession();
            } else {
                // A rejected order clears the saved values and the form, then shows the server's
                // error.
                clearSession();
                resetForm();
                promptTrade(tradeResp.getErrorMessage());
            }
        } else if (netRequest == this.fundInfoRequest) {
            // Reply to the new-interface 12692 lookup. Unlike the 11916 reply, it does not add
            // items to chargeTypeList or reveal detailLayout.
            TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (tradeResp.isSuccess() && tradeResp.getRowCount() > 0) {
                this.fundNameText.setText(Functions.nonNull(tradeResp.getString(0, "2363")));
                // Kept for the 12694 submit, which sends it as field 1041.
                this.contractNo = Functions.nonNull(tradeResp.getString(0, "1250"));
                this.fundCompanyCode = Functions.nonNull(tradeResp.getString(0, "6003"));
                if (this.chargeTypeEnabled) {
                    String bStrong = tradeResp.getString(0, "1255");
                    String bMiddle = tradeResp.getString(0, "1256");
                    this.chargeTypeCodes = bStrong != null ? bStrong.split(",") : new String[0];
                    this.chargeTypeNames = bMiddle != null ? bMiddle.split(",") : new String[0];
                    this.chargeTypeText.setEnabled(true);
                }
            }
            // Always chains the 12124 query, which fills priceText.
            queryFundInfo();
        } else if (netRequest == this.priceRequest) {
            TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (tradeResp.isSuccess() && tradeResp.getRowCount() > 0) {
                this.priceText.setText(Functions.nonNull(tradeResp.getString(0, "1078")));
            }
        } else if (netRequest == this.submitFeeRequest) {
            // Reply to a 12694 submit. A prompt in 1208 asks the user to confirm; confirming
            // raises sequenceNo and resends the saved order. The success message with 1042 appears
            // only when there is no prompt.
            TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (tradeResp.isSuccess()) {
                try {
                    String aString = tradeResp.getString(0, "1208");
                    // This holds the contract number 1042, and aString holds the confirmation
                    // prompt 1208.
                    String entrustNo = Functions.nonNull(tradeResp.getString(0, "1042"));
                    // The contract number is read before the prompt check, but it is shown only
                    // when there is no prompt.
                    if (aString != null) {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle(getString(R.string.tishixinxi));
                        dialog.setContentText(aString);
                        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                if (AppConfig.getFlag() == 8623) {
                                    showRiskWarning();
                                } else {
                                    sequenceNo++;
                                    submitByFee(null);
                                    clearAmount();
                                }
                            }
                        });
                        // Cancelling keeps sequenceNo and the saved values, but the form has
                        // already been cleared by submitByFee.
                        dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                            }
                        });
                        dialog.showIn(this);
                        return;
                    }
                    promptTrade("委托请求提交成功。合同号为：" + entrustNo);
                } catch (Exception e2) {
                }
            } else {
                // A rejected order clears the saved values and the form, then shows the server's
                // error.
                clearSession();
                resetForm();
                promptTrade(tradeResp.getErrorMessage());
            }
        } else if (netRequest == this.holdNumRequest) {
            TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (tradeResp.isSuccess() && tradeResp.getRowCount() > 0) {
                this.holdNumText.setText(tradeResp.getString(0, "1092"));
            } else {
                this.holdNumText.setText("0.00");
            }
        } else if (netRequest == this.referrerRequest) {
            // Example: 1083 "a|b|c" gives three referrer entries; the bar is escaped because split
            // takes a regex.
            TradePacket tradeResp = TradePacket.parse(cryptoPacket.getPayload());
            if (tradeResp.isSuccess()) {
                String aString = tradeResp.getString(0, "1083");
                if (!TextUtils.isEmpty(aString)) {
                    this.referrerLayout.setData(aString.split("\\|"));
                }
            }
        }
    }

    /**
     * Chooses the message from pendingRequestId rather than from the request. The account checks
     * and submits (11900, 12694) ask the user to check the orders, the lookups report a network
     * problem, and any other code shows nothing. The id is then reset to -1.
     */
    @Override
    public void handleTimeout(NetRequest netRequest) {
        getLoadingDialog().dismiss();
        switch (this.pendingRequestId) {
            case 11104:
                showErrorOnUi("网络中断，请设置网络连接");
                break;
            case 11900:
                showErrorOnUi("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
            case 11916:
            case 12124:
            case 12692:
                showErrorOnUi("网络中断，请设置网络连接");
                break;
            case 12694:
                showErrorOnUi("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
            default:
                break;
        }
        this.pendingRequestId = -1;
    }

    /**
     * Reads the screen type and an optional fund code from the intent, decides whether charge
     * types are used before the layout is bound, binds the views, then applies the entrust type.
     * Setting the intent code fires the code watcher, so a six-character code starts its lookup
     * during init.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.screenType = bundle.getInt("screenId");
            this.intentCodes = bundle.getString("codes");
        }
        // Decided before the views are bound, so chargeTypeText stays null when either check
        // disables charge types.
        if (AppConfig.getGtFlag() == 10) {
            this.chargeTypeEnabled = false;
        }
        if (AppConfig.getFlag() == 8634) {
            this.chargeTypeEnabled = false;
        }
        setContentView(R.layout.trade_fundentrust_new);
        TextView textView = (TextView) findViewById(R.id.fe_name2);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.fundCodeEdit = (EditText) findViewById(R.id.fe_tx1);
        this.amountEdit = (EditText) findViewById(R.id.fe_tx2);
        this.priceText = (TextView) findViewById(R.id.fe_tx3);
        this.fundNameText = (TextView) findViewById(R.id.fe_tx4);
        this.netValueText = (TextView) findViewById(R.id.tv_value);
        this.riskLevelText = (TextView) findViewById(R.id.tv_level);
        this.holdNumText = (TextView) findViewById(R.id.tv_holdnum);
        this.detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        this.productImage = (ImageView) findViewById(R.id.img_goto_product);
        // Opens the product list with request code 1; onActivityResult acts only on result code 2,
        // which carries the picked fund code and screen type.
        this.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FundEntrustNew.this, FundProductInfoActivity.class);
                intent.putExtra("flag", true);
                startActivityForResult(intent, 1);
            }
        });
        this.allButton = (TextView) findViewById(R.id.tv_all);
        // Copies the priceText value into the amount. An empty value or "--" gives "0" instead;
        // the cursor is moved to the end of the text.
        this.allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String priceText = FundEntrustNew.this.priceText.getText().toString();
                FundEntrustNew.this.amountEdit.requestFocus();
                if (priceText.isEmpty() || "--".equals(priceText)) {
                    FundEntrustNew.this.amountEdit.setText("0");
                    FundEntrustNew.this.amountEdit.setSelection(1);
                    return;
                }
                FundEntrustNew.this.amountEdit.setText(priceText);
                FundEntrustNew.this.amountEdit.setSelection(priceText.length());
            }
        });
        this.referrerLayout = (ReferrerSearchLayout) findViewById(R.id.referrer_search_layout);
        this.referrerLayout.init();
        this.referrerLayout.setArrow(getResources().getDrawable(R.drawable.down));
        // The referrer tab is made visible only for flag 8646, further down in init.
        final LinearLayout tab = (LinearLayout) findViewById(R.id.tab_referrer_search);
        final TableRow normalRow = (TableRow) findViewById(R.id.tab_canUseMoney);
        TableRow chargeTypeLayout = (TableRow) findViewById(R.id.FundEntrust_chargeTypeLayout);
        if (!this.chargeTypeEnabled) {
            chargeTypeLayout.setVisibility(View.GONE);
        } else {
            this.chargeTypeText = (TextView) findViewById(R.id.charge_type);
            this.chargeTypeText.setEnabled(false);
            // Builds a new menu over chargeTypeList on each click and re-binds every item's
            // listener to that menu.
            this.chargeTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChargeTypeMenu chargeTypeMenu = new ChargeTypeMenu();
                    for (MenuItem menuItem : chargeTypeList) {
                        // Choosing an item changes the label and the charge type sent as 1255.
                        menuItem.setListener(new MenuItemClickListener(chargeTypeMenu, menuItem) {
                            @Override
                            public void handleClick(View view, MenuItem menuItem) {
                                chargeTypeText.setText(menuItem.getLabel());
                                FundEntrustNew.this.selectedChargeType = menuItem;
                            }
                        });
                    }
                    chargeTypeMenu.setItems(FundEntrustNew.this.chargeTypeList);
                    chargeTypeMenu.show(FundEntrustNew.this.getSupportFragmentManager(), "BottomMenuFragment");
                }
            });
        }
        if (AppConfig.getFlag() == 8651) {
            normalRow.setVisibility(View.GONE);
        }
        // Both are display-only values filled from replies.
        this.priceText.setFocusable(false);
        this.fundNameText.setFocusable(false);
        // Exactly six characters start a lookup; any other length clears everything looked up for
        // the previous code. Example: typing "00001" clears the form state, and the sixth digit in
        // "000011" sends 12692 or 11916.
        this.fundCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    confirmFlag = "0";
                    fundCode = s.toString();
                    if (AppConfig.isSupportFundNewInterface()) {
                        queryFundProfile();
                    } else {
                        queryFundValue();
                    }
                    return;
                }
                // Also resets the appropriateness flow, so a flow started for the old code cannot
                // carry over to a new one.
                chargeTypeList.clear();
                AppropriatenessFlow.getInstance().reset();
                priceText.setText("");
                fundNameText.setText("");
                netValueText.setText("");
                riskLevelText.setText("");
                holdNumText.setText("");
                detailLayout.setVisibility(View.GONE);
                sequenceNo = 1;
                contractNo = "";
                if (chargeTypeEnabled) {
                    selectedChargeType = null;
                    // The label goes back to the default fee type text while the arrays are
                    // emptied.
                    chargeTypeText.setText("前端收费");
                    chargeTypeNames = new String[0];
                    chargeTypeCodes = new String[0];
                    chargeTypeText.setEnabled(false);
                }
                confirmFlag = "0";
            }
        });
        this.submitButton = (Button) findViewById(R.id.fe_btn);
        // Both the code and the amount must be non-empty. Flag 8661 inserts the product notice or
        // the stored tip before the summary; other flags go straight to the summary.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fundCode = fundCodeEdit.getText().toString();
                String amount = amountEdit.getText().toString();
                if (fundCode.length() == 0 || amount.length() == 0) {
                    showShortToast("　　基金代码和" + (screenType == 0 ? "认购" : "申购") + "金额都必须填写。");
                } else if (AppConfig.getFlag() == 8661) {
                    if (screenType == 0 || screenType == 1) {
                        showProductWarning();
                    } else {
                        showTipThenConfirm();
                    }
                } else {
                    showConfirmDialog();
                }
            }
        });
        // Must run before the intent code is set, so the first lookup already uses the right
        // entrustType and businessCode.
        applyEntrustType();
        if (!TextUtils.isEmpty(this.intentCodes)) {
            this.fundCodeEdit.setText(this.intentCodes);
        }
        setupPriceInput();
        // Flag 8647 checks the risk status on entry; flag 8646 shows the referrer tab and loads
        // its choices.
        if (AppConfig.getFlag() == 8647) {
            returnFlag = 0;
            queryRiskStatus();
        } else if (AppConfig.getFlag() == 8646) {
            returnFlag = 0;
            tab.setVisibility(View.VISIBLE);
            this.referrerLayout.setScrollView(findViewById(R.id.root), this.submitButton);
            queryReferrer();
        }
    }

    /**
     * Only a pending account check or submit warns, because those are the requests that may have
     * changed server state.
     */
    @Override
    public void netException(NetRequest netRequest, Exception exception) {
        getLoadingDialog().dismiss();
        if (this.pendingRequestId == 11900 || this.pendingRequestId == 12694) {
            showErrorOnUi("请求超时，请查看委托查询，确认是否成功提交 ");
        }
        this.pendingRequestId = -1;
    }

    /**
     * The product picker returns the fund code and screen type, defaulting to 0. resetForm runs
     * before setText, so the new code's lookup starts from a cleared form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 2 && requestCode == 1) {
            String fundCode = intent.getStringExtra("fund_code");
            this.screenType = intent.getIntExtra("screenId", 0);
            applyEntrustType();
            resetForm();
            this.fundCodeEdit.setText(fundCode);
        }
    }

    /**
     * Back first closes the custom keyboard if it is showing, and only a second back leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (isInputPopupShowing()) {
            hideInputPopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both branches rebuild the keyboard for the new configuration and leave it hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.inputPopup.isVisible()) {
            setupPriceInput();
            this.inputPopup.hide();
            return;
        }
        setupPriceInput();
    }

    /**
     * 4 is KeyEvent.KEYCODE_BACK. While an account check or submit is pending, back is swallowed
     * and a message explains that the order was sent.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i != 4 || (this.pendingRequestId != 11900 && this.pendingRequestId != 12694)) {
            return super.onKeyDown(i, keyEvent);
        }
        showMessage("委托请求已发送，请查看委托查询，确认是否成功提交", true);
        return false;
    }

    /**
     * For flag 8647 a returnFlag of 1 closes the screen; for flag 8646 it skips the rest.
     * Otherwise an appropriateness flow that this screen started and left mid-way resumes here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.getFlag() == 8647) {
            if (returnFlag == 1) {
                finish();
                return;
            }
        } else if (AppConfig.getFlag() == 8646) {
            this.referrerLayout.resetScroll();
            if (returnFlag == 1) {
                return;
            }
        }
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener((AppropriatenessFlow.FlowListener) this) && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    /**
     * Hands over to the appropriateness flow with the channel type given in channelType, or submits
     * directly when the flow is off. For flag 8675 nothing happens unless the stored tip has a
     * title and a message.
     */
    private void proceedWithVerify(String channelType) {
        // Flag 8675 goes through showAccountOpenChoice, which starts the flow only if the user
        // confirms.
        if (AppConfig.isNewAppropriateness()) {
            if (AppConfig.getFlag() == 8675) {
                String[] tip = AppropriatenessFlow.getInstance().readTipInfo(this);
                if (tip != null && tip.length >= 2) {
                    showAccountOpenChoice(tip, channelType);
                    return;
                }
                return;
            }
            AppropriatenessFlow.getInstance().start(this, this, this.fundCodeEdit.getText().toString(), null, null, "2", this.screenType == 0 ? "4" : "3", "0");
            // The channel type is set after start, for the flow to report back through
            // onResultWithChannel.
            AppropriatenessFlow.getInstance().setChannelType(channelType);
            return;
        }
        // Without appropriateness checks, the old submit is sent directly with no tag.
        submitEntrust(null);
    }

    /**
     * Posts promptTrade to the UI thread, so the timeout and exception callbacks can call it from
     * any thread.
     */
    private void showErrorOnUi(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTrade(message);
            }
        });
    }

    /**
     * 11900委托请求
     * @param tag
     */
    private void submitEntrust(String tag) {
        if (TradeUtils.isLoggedIn()) {
            this.pendingRequestId = 11900;
            TradePacket tradePacket;
            // A value other than "0" means this is a resend after a server prompt: the form was
            // cleared after the first send, so the saved code and amount are sent with 1515 set to
            // "1".
            if (!"0".equals(this.confirmFlag)) {
                tradePacket = TradeUtils.createPacket("11900");
                tradePacket.putInt("1088", this.screenType);
                tradePacket.putString("1090", this.sentFundCode);
                tradePacket.putString("1093", this.sentAmount);
                tradePacket.putString("1515", "1");
                tradePacket.putString("1092", "");
                tradePacket.putString("1097", "");
                if (this.chargeTypeEnabled && this.chargeTypeText.isEnabled()) {
                    tradePacket.putString("1255", this.selectedChargeType != null ? this.selectedChargeType.getKey() : "");
                }
                if (AppConfig.getFlag() == 8646) {
                    tradePacket.putString("1273", this.referrerLayout.getReferrerInformation());
                }
            } else {
                // First send: the form values are saved, then sent with 1396 "1" and the current
                // confirmFlag. Only this path adds the appropriateness tag as 6225.
                this.sentFundCode = this.fundCodeEdit.getText().toString();
                this.sentAmount = this.amountEdit.getText().toString();
                tradePacket = TradeUtils.createPacket("11900");
                tradePacket.putInt("1088", this.screenType);
                tradePacket.putString("1090", this.sentFundCode);
                tradePacket.putString("1093", this.sentAmount);
                tradePacket.putString("1396", "1");
                tradePacket.putString("1515", this.confirmFlag);
                tradePacket.putString("1092", "");
                tradePacket.putString("1097", "");
                if (this.chargeTypeEnabled && this.chargeTypeText.isEnabled()) {
                    tradePacket.putString("1255", this.selectedChargeType != null ? this.selectedChargeType.getKey() : "");
                }
                if (tag != null) {
                    tradePacket.putString("6225", tag);
                }
                if (AppConfig.getFlag() == 8646) {
                    tradePacket.putString("1273", this.referrerLayout.getReferrerInformation());
                }
            }

            CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
            this.submitRequest = new TradeRequest(mpacks);
            registRequestListener(this.submitRequest);
            sendRequest(this.submitRequest, true);
            // Clearing the form also fires the code watcher, which sets confirmFlag back to "0". A
            // later prompt therefore needs another confirm to resend.
            resetForm();
        }
    }

    /**
     * New-interface submit (12694) with the saved code as 6002, the amount as 1040, submitCode as
     * 1026, the contract from the lookup as 1041 and sequenceNo as 1396. Example: the first send
     * uses sequence 1; if the server prompts and the user confirms, the same code, amount and
     * contract go out with sequence 2.
     */
    private void submitByFee(String str) {
        if (TradeUtils.isLoggedIn()) {
            this.pendingRequestId = 12694;
            // Sequence 1 is a first send, so the form values are saved for a confirmed resend.
            if (this.sequenceNo == 1) {
                this.sentFundCode = this.fundCodeEdit.getText().toString();
                this.sentAmount = this.amountEdit.getText().toString();
            }
            TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12694));
            // On a resend these are the values saved at sequence 1, not the now-empty form fields.
            tradePacket.putString("6002", this.sentFundCode);
            tradePacket.putString("1040", this.sentAmount);
            tradePacket.putString("1026", this.submitCode);
            tradePacket.putString("1021", "");
            tradePacket.putString("1019", "");
            tradePacket.putString("1041", this.contractNo);
            tradePacket.putInt("1396", this.sequenceNo);
            tradePacket.putString("2315", "2");
            if (this.chargeTypeEnabled && this.chargeTypeText.isEnabled()) {
                tradePacket.putString("1255", this.selectedChargeType != null ? this.selectedChargeType.getKey() : "");
            }
            // The appropriateness result is attached as 6225 only when the flow supplied one.
            if (str != null) {
                tradePacket.putString("6225", str);
            }
            CryptoPacket[] mpacks = new CryptoPacket[]{new CryptoPacket(tradePacket.build())};
            this.submitFeeRequest = new TradeRequest(mpacks);
            registRequestListener(this.submitFeeRequest);
            sendRequest(this.submitFeeRequest, true);
            String sentContractNo = this.contractNo;
            int sentSequenceNo = this.sequenceNo;
            resetForm();
            // Clearing the code resets these through the watcher, but a confirmed resend needs them.
            this.contractNo = sentContractNo;
            this.sequenceNo = sentSequenceNo;
        }
    }

    /**
     * Non-cancelable. Confirming starts risk evaluation and cancelling closes the screen, so the
     * user cannot stay on the order form without choosing.
     */
    public void showOpenAccountDialog(String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                TradeUtils.startRiskEvaluation(FundEntrustNew.this, 2);
            }
        });
        dialog.setCancelButton(getResources().getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.showIn(this);
    }

    /**
     * Called when the appropriateness check fails on a network or interface error; only a prompt
     * is shown and the form is kept.
     */
    @Override
    public void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    public void hideInputPopup() {
        this.inputPopup.hide();
    }

    /**
     * An appropriateness error shows its message when there is one, and always discards the
     * pending order and the form.
     */
    @Override
    public void onError(String message) {
        if (message != null) {
            promptTrade(message);
        }
        clearSession();
        resetForm();
    }

    @Override
    public void onResult(String json) {
    }

    /**
     * Keeps the system keyboard away from the fund code field. Up to API 10 the input type is set
     * to 0; later versions hide the window's soft input and call setSoftInputShownOnFocus(false)
     * by reflection. A reflection failure is only logged.
     */
    private void disableSoftKeyboard(EditText editText) {
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(0);
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Method method = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(editText, new Object[]{Boolean.valueOf(false)});
        } catch (Exception e) {
            Functions.logException(e);
        }
    }

    /**
     * tip must hold at least a title and a message. Confirming starts the flow with channel
     * channelType, and cancelling clears the form.
     */
    private void showAccountOpenChoice(String[] tip, final String channelType) {
        // An AgreementDialog is used through the ConfirmDialog interface.
        ConfirmDialog dialog = new AgreementDialog();
        dialog.setTitle(tip[0]);
        dialog.setContentText(tip[1]);
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                AppropriatenessFlow.getInstance().start(FundEntrustNew.this, FundEntrustNew.this, FundEntrustNew.this.fundCodeEdit.getText().toString(), null, null, "2", FundEntrustNew.this.screenType == 0 ? "4" : "3", "0");
                AppropriatenessFlow.getInstance().setChannelType(channelType);
            }
        });
        dialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                resetForm();
            }
        });
        dialog.showIn(this);
    }

    /**
     * "2" and "4" submit through the interface in use and pass the flow's result as the 6225 tag.
     * "25" opens the fund-company account screen with the stored company. Any other channel is
     * ignored.
     */
    @Override
    public void onResultWithChannel(String result, String channelType) {
        if (channelType == "2" || channelType == "4") {
            if (AppConfig.isSupportFundNewInterface()) {
                submitByFee(result);
            } else {
                submitEntrust(result);
            }
        } else if (channelType == "25") {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putBoolean("directopen", true);
            bundle.putString("fundcompanycode", this.fundCompanyCode);
            bundle.putString("fundcompanyname", this.fundCompanyName == null ? "" : this.fundCompanyName);
            startScreen(TipActivity.class, bundle);
        }
    }
}
