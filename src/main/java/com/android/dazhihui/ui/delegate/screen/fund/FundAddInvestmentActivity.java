/*
 * Collects a fund code, an investment cycle, start and end dates and an amount, and submits them
 * as a new fixed investment plan through encrypted trade packets. Typing a six-character code
 * looks up the fund's company and name. Submitting checks the form, shows a confirmation dialog,
 * then sends a request carrying the company code; its reply either offers to open a fund-company
 * account, shows fund details, or moves on. When the new appropriateness setting is on, the shared
 * AppropriatenessFlow singleton runs its checks and calls back into onResult or
 * onResultWithChannel, which send the final plan packet; otherwise the plan is sent directly.
 * Replies are matched in handleResponse against the stored request fields by identity, and a
 * custom keyboard replaces the system one for the code field.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.BirthdayPickerPopup;
import com.android.dazhihui.trade.config.DateLists;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.OnePickerPopup;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ReferrerSearchLayout;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

public class FundAddInvestmentActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, AppropriatenessFlow.ChannelResultListener {
    /**
     * Set true whenever the cycle panel is animated down to zero height and false when it is
     * animated open, so each arrow click flips between the two; it starts false.
     */
    boolean cycleExpanded;
    private LinearLayout cycleLayout;
    private View divider;
    private RelativeLayout rootLayout;
    private DzhHeader header;
    private Button addButton;
    private EditText fundCodeInput;
    private ImageView cycleArrow;
    private TextView fundNameText;
    private TextView startDateText;
    private TextView endDateText;
    private ImageView startDateIcon;
    private ImageView endDateIcon;
    private EditText amountInput;
    /**
     * Each request field holds the latest request of its kind. handleResponse compares replies to
     * these fields by reference, so a reply to a request that has since been replaced matches no
     * branch and is dropped.
     */
    private TradeRequest fundCompanyRequest;
    private TradeRequest submitRequest;
    private String fundCompanyName;
    /**
     * Set from the fund lookup reply and emptied whenever the code field is not six characters
     * long. confirmPlan refuses to send anything while it is empty.
     */
    private String fundCompanyCode;
    private LinearLayout referrerLayout;
    private ReferrerSearchLayout referrerSearchLayout;
    private TradeRequest purchaseRequest;
    private String intentFundCode;
    private SoftKeyboard keyboardHelper;
    TradeRequest referrerRequest;

    private TextView singleDayTab;
    private TextView singleWeekTab;
    private TextView cycleSingleDayLabel;
    private TextView singleMonthTab;
    /**
     * Written by the cycle tabs: "3" for single day, "1" weekly, "2" for the two-week tab, "0"
     * monthly. submitOrder sends it with investDay, which holds a weekday number, a day of month
     * or an empty string.
     */
    private String investPeriodType;
    private String investDay;
    /**
     * Created on first need and reused on later showings.
     */
    private LofFundDetailsDialog riskDialog;

    public FundAddInvestmentActivity() {
        this.cycleExpanded = false;
        // One listener serves the arrow, both date icons, the add button and the four cycle tabs,
        // branching on the view id; bindListeners attaches it to each of them.
        this.cycleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.img_circle) {
                    if (!FundAddInvestmentActivity.this.cycleExpanded) {
                        FundAddInvestmentActivity.this.cycleExpanded = true;
                        FundAddInvestmentActivity.this.cycleArrow.setImageResource(R.drawable.down);
                        FundAddInvestmentActivity.this.animateViewHeight(FundAddInvestmentActivity.this.cycleLayout, false);
                        FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
                    } else {
                        FundAddInvestmentActivity.this.cycleExpanded = false;
                        FundAddInvestmentActivity.this.cycleArrow.setImageResource(R.drawable.up);
                        FundAddInvestmentActivity.this.animateViewHeight(FundAddInvestmentActivity.this.cycleLayout, true);
                        FundAddInvestmentActivity.this.divider.setVisibility(View.VISIBLE);
                    }
                } else if (id == R.id.tv_singleDay) {
                    // A single-day choice needs no picker, so the day code is cleared and the
                    // panel closes at once.
                    FundAddInvestmentActivity.this.cycleText.setText("单日");
                    FundAddInvestmentActivity.this.cycleExpanded = true;
                    investPeriodType = "3";
                    investDay = "";
                    cycleArrow.setImageResource(R.drawable.down);
                    animateViewHeight(cycleLayout, false);
                    divider.setVisibility(View.GONE);
                } else if (id == R.id.tv_singleWeek) {
                    final OnePickerPopup picker = new OnePickerPopup(FundAddInvestmentActivity.this);
                    picker.setTitle("每周");
                    // Each picker callback closes the panel and stores both the visible text and
                    // the codes. The picked item goes through weekToCode, so any item other than
                    // 周一 to 周五 leaves investDay empty.
                    picker.setItems(DateLists.getWeekdays());
                    picker.setOnPickListener(new OnePickerPopup.OnPickListener() {
                        @Override
                        public void onPicked(String selectedItem, int index) {
                            FundAddInvestmentActivity.this.animateViewHeight(FundAddInvestmentActivity.this.cycleLayout, false);
                            FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
                            FundAddInvestmentActivity.this.cycleExpanded = true;
                            FundAddInvestmentActivity.this.cycleArrow.setImageResource(R.drawable.down);
                            FundAddInvestmentActivity.this.cycleText.setText(selectedItem + "/每周");
                            investPeriodType = "1";
                            investDay = weekToCode(selectedItem);
                        }
                    });
                    picker.show(FundAddInvestmentActivity.this.cycleArrow);
                } else if (id == R.id.tv_doubleWeek) {
                    final OnePickerPopup picker = new OnePickerPopup(FundAddInvestmentActivity.this);
                    picker.setTitle("双周");
                    picker.setItems(DateLists.getWeekdays());
                    picker.setOnPickListener(new OnePickerPopup.OnPickListener() {
                        @Override
                        public void onPicked(String selectedItem, int index) {
                            FundAddInvestmentActivity.this.animateViewHeight(FundAddInvestmentActivity.this.cycleLayout, false);
                            FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
                            FundAddInvestmentActivity.this.cycleExpanded = true;
                            FundAddInvestmentActivity.this.cycleArrow.setImageResource(R.drawable.down);
                            FundAddInvestmentActivity.this.cycleText.setText(selectedItem + "/双周");
                            investPeriodType = "2";
                            investDay = weekToCode(selectedItem);
                        }
                    });
                    picker.show(FundAddInvestmentActivity.this.cycleArrow);
                } else if (id == R.id.tv_singleMonth) {
                    final OnePickerPopup picker = new OnePickerPopup(FundAddInvestmentActivity.this);
                    picker.setTitle("每月");
                    // The picked day of month is stored as it is, with no conversion.
                    picker.setItems(DateLists.getNumbers30());
                    picker.setOnPickListener(new OnePickerPopup.OnPickListener() {
                        @Override
                        public void onPicked(String selectedItem, int index) {
                            FundAddInvestmentActivity.this.animateViewHeight(FundAddInvestmentActivity.this.cycleLayout, false);
                            FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
                            FundAddInvestmentActivity.this.cycleExpanded = true;
                            FundAddInvestmentActivity.this.cycleArrow.setImageResource(R.drawable.down);
                            FundAddInvestmentActivity.this.cycleText.setText("每月/" + selectedItem + "号");
                            investPeriodType = "0";
                            investDay = selectedItem;
                        }
                    });
                    picker.show(FundAddInvestmentActivity.this.cycleArrow);
                } else if (id == R.id.img_startDate) {
                    // The chosen string is shown unchanged. submitPlan and submitOrder later parse
                    // it with toDateNumber, so it must be in dash-separated year-month-day form.
                    BirthdayPickerPopup picker = new BirthdayPickerPopup(FundAddInvestmentActivity.this);
                    picker.setDateListener(new BirthdayPickerPopup.DateSelectListener() {
                        @Override
                        public void onDateSelected(String date) {
                            FundAddInvestmentActivity.this.startDateText.setText(date);
                        }
                    });
                    picker.showAt(FundAddInvestmentActivity.this.startDateIcon);
                } else if (id == R.id.img_endDate) {
                    BirthdayPickerPopup picker = new BirthdayPickerPopup(FundAddInvestmentActivity.this);
                    picker.setDateListener(new BirthdayPickerPopup.DateSelectListener() {
                        @Override
                        public void onDateSelected(String date) {
                            FundAddInvestmentActivity.this.endDateText.setText(date);
                        }
                    });
                    picker.showAt(FundAddInvestmentActivity.this.endDateIcon);
                } else if (id == R.id.btn_add) {
                    FundAddInvestmentActivity.this.submitPlan();
                }
            }
        };
    }

    /**
     * The visible cycle text also serves as the "cycle chosen" check in submitPlan;
     * investPeriodType itself is never checked there.
     */
    private TextView cycleText;
    View.OnClickListener cycleClickListener;

    /**
     * Runs after a successful submission. Emptying the code field fires the text watcher, which
     * also clears the fund name and the company code and name. The referrer selection is reset
     * only under the same 8646 flag check that shows it in initData.
     */
    private void clearForm() {
        fundCodeInput.setText("");
        cycleText.setText("");
        startDateText.setText("");
        endDateText.setText("");
        amountInput.setText("");
        investDay = "";
        investPeriodType = "";
        if (AppConfig.getFlag() == 8646) {
            referrerSearchLayout.reset();
        }
    }

    /**
     * Must run before bindListeners and initData, which use every field found here.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);

        fundCodeInput = (EditText) findViewById(R.id.et_fundCode);
        cycleText = (TextView) findViewById(R.id.tv_circle);
        cycleArrow = (ImageView) findViewById(R.id.img_circle);
        fundNameText = (TextView) findViewById(R.id.tv_fundName);
        startDateText = (TextView) findViewById(R.id.tv_startDate);
        endDateText = (TextView) findViewById(R.id.tv_endDate);
        startDateIcon = (ImageView) findViewById(R.id.img_startDate);
        endDateIcon = (ImageView) findViewById(R.id.img_endDate);
        amountInput = (EditText) findViewById(R.id.et_input);
        referrerLayout = (LinearLayout) findViewById(R.id.referrer_layout);
        referrerSearchLayout = (ReferrerSearchLayout) findViewById(R.id.referrer_search_layout);
        referrerSearchLayout.init();
        referrerSearchLayout.setArrow(getResources().getDrawable(R.drawable.down));

        singleDayTab = (TextView) findViewById(R.id.tv_singleDay);
        singleWeekTab = (TextView) findViewById(R.id.tv_singleWeek);
        cycleSingleDayLabel = (TextView) findViewById(R.id.tv_doubleWeek);
        singleMonthTab = (TextView) findViewById(R.id.tv_singleMonth);
        cycleLayout = (LinearLayout) findViewById(R.id.linear_circle);
        divider = findViewById(R.id.divider1);
        addButton = (Button) findViewById(R.id.btn_add);
    }

    /**
     * Runs after bindListeners, so a six-character code passed in the "codes" extra fires the
     * watcher and starts the fund lookup straight away. Under flag 8646 the referrer section is
     * shown and the referrer list is requested.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentFundCode = bundle.getString("codes");
        }
        if (!TextUtils.isEmpty(intentFundCode)) {
            fundCodeInput.setText(intentFundCode);
        }
        if (AppConfig.getFlag() == 8646) {
            referrerLayout.setVisibility(View.VISIBLE);
            referrerSearchLayout.setScrollView(rootLayout, addButton);
            queryReferrer();
        }
    }

    private void initKeyboard() {
        // Done before the SoftKeyboard is built, so the system keyboard stays away from the code
        // field.
        disableSoftKeyboard(fundCodeInput);
        keyboardHelper = new SoftKeyboard(this, this, fundCodeInput, null);
        keyboardHelper.hide();

        fundCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the touch, so the field's own touch handling never runs.
                // The custom keyboard is shown and the cursor is placed from the touch's x
                // position instead.
                keyboardHelper.show();
                keyboardHelper.attachTo(fundCodeInput);
                fundCodeInput.requestFocus();
                keyboardHelper.setCursorFromX(event.getX());
                return true;
            }
        });

        fundCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Gaining focus attaches and shows the custom keyboard, and its dismiss callback
                // hides it again; losing focus hides it.
                if (focused) {
                    keyboardHelper.attachTo(fundCodeInput);
                    keyboardHelper.show();
                    keyboardHelper.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            keyboardHelper.hide();
                        }
                    });
                } else {
                    keyboardHelper.hide();
                }
            }
        });
    }

    /**
     * Checks run in this order and the first failure shows a toast and stops: code, cycle, both
     * dates, date order, amount. Nothing is sent until the user confirms the dialog.
     */
    private void submitPlan() {
        if (TextUtils.isEmpty(fundCodeInput.getText().toString())) {
            showShortToast("基金代码不能为空");
            return;
        }
        if (TextUtils.isEmpty(cycleText.getText().toString())) {
            showShortToast("定投周期不能为空");
            return;
        }
        if (TextUtils.isEmpty(startDateText.getText().toString()) || TextUtils.isEmpty(endDateText.getText().toString())) {
            showShortToast("开始与结束时间不能为空");
            return;
        }
        // For four-digit years both strings have eight digits, so String.compareTo orders them the
        // same way as the dates. Equal dates pass.
        if (toDateNumber(startDateText.getText().toString()).compareTo(toDateNumber(endDateText.getText().toString())) > 0) {
            showShortToast("开始日期不能大于结束日期");
            return;
        }
        if (TextUtils.isEmpty(amountInput.getText().toString())) {
            showShortToast("定投金额不能为空");
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("基金代码:", fundCodeInput.getText().toString());
        model.add("定投周期:", cycleText.getText().toString());
        model.add("开始时间:", startDateText.getText().toString());
        model.add("结束时间:", endDateText.getText().toString());
        model.add("定投金额:", amountInput.getText().toString());
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("确认定投计划");
        confirmDialog.setListData(model.getTableList());
        confirmDialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                FundAddInvestmentActivity.this.confirmPlan();
            }
        });
        confirmDialog.setCancelButton("取消", null);
        confirmDialog.showIn(this);
    }

    /**
     * The text watcher is added here, before initData fills the field, so an intent-supplied code
     * also triggers the lookup.
     */
    private void bindListeners() {
        cycleArrow.setOnClickListener(cycleClickListener);
        startDateIcon.setOnClickListener(cycleClickListener);
        endDateIcon.setOnClickListener(cycleClickListener);
        addButton.setOnClickListener(cycleClickListener);
        singleDayTab.setOnClickListener(cycleClickListener);
        singleWeekTab.setOnClickListener(cycleClickListener);
        cycleSingleDayLabel.setOnClickListener(cycleClickListener);
        singleMonthTab.setOnClickListener(cycleClickListener);

        fundCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String code = editable.toString();
                // Exactly six characters starts a lookup and hides the custom keyboard if it is
                // up. Any other length clears the name and the company fields, so a shorter or
                // longer code can never be submitted with stale company data.
                if (code.length() == 6) {
                    queryFundCompany(code);
                    if (isKeyboardShowing()) {
                        hideKeyboard();
                    }
                } else {
                    fundNameText.setText("");
                    fundCompanyCode = "";
                    fundCompanyName = "";
                }
            }
        });
    }

    /**
     * First network step after the user confirms. It returns silently when not logged in, refuses
     * without a resolved company code, and sends request 11924 with that code. The reply is
     * handled in the purchaseRequest branch of handleResponse.
     */
    private void confirmPlan() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(fundCompanyCode)) {
            promptTrade("未获取到基金公司代码！");
            return;
        }
        TradePacket packet = TradeUtils.createPacket("11924");
        packet.put("1011", "0");
        packet.put("1115", fundCompanyCode);
        CryptoPacket[] cryptoPackets = {new CryptoPacket(packet.toBytes())};
        purchaseRequest = new TradeRequest(cryptoPackets);
        registRequestListener(purchaseRequest);
        sendRequest(purchaseRequest, true);
    }

    /**
     * Does nothing when not logged in. A failed reply is ignored in handleResponse, which leaves
     * the referrer list empty.
     */
    private void queryReferrer() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("22036");
        packet.putInt("1026", 2);
        CryptoPacket[] cryptoPackets = {new CryptoPacket(packet.toBytes())};
        referrerRequest = new TradeRequest(cryptoPackets);
        registRequestListener(referrerRequest);
        sendRequest(referrerRequest, false);
    }

    /**
     * Null-safe because keyboardHelper is only created in initKeyboard. hideKeyboard has no such
     * guard, and its callers check this first.
     */
    public boolean isKeyboardShowing() {
        return keyboardHelper != null && keyboardHelper.isVisible();
    }

    @Override
    public boolean OnChildClick(View view) {
        // Assumes the clicked header child carries an Integer tag. Only the back tag is acted on,
        // and false is returned in every case.
        if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace mode) {
        super.changeLookFace(mode);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // The title, style and listener are read by DzhHeader when it builds the title bar.
        config.style = 40;
        config.title = "定投计划";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader titleView) {
        // Replaces the header reference with the view DzhHeader hands back.
        header = titleView;
    }

    /**
     * Goes on only when CryptoPacket.checkConnected accepts the reply. The payload is then parsed
     * and routed by which stored request it answers.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        CryptoPacket packet = tradeResponse.getTradePack();
        if (CryptoPacket.checkConnected(packet, this)) {
            TradePacket tradePacket = TradePacket.parse(packet.getPayload());
            if (request == fundCompanyRequest) {
                if (!tradePacket.isSuccess()) {
                    promptTrade(tradePacket.getErrorMsg());
                } else {
                    // Company code and fund name come from the first record. The company code is
                    // what later lets confirmPlan proceed.
                    fundCompanyCode = Functions.toStr(tradePacket.getField(0, "1115"));
                    fundNameText.setText(Functions.toStr(tradePacket.getField(0, "1091")));
                }
            } else if (request == submitRequest) {
                if (tradePacket.isSuccess()) {
                    // The form is cleared only when the user taps the success dialog's button.
                    showMessageDialog("新增定投成功，委托编号" + Functions.toStr(tradePacket.getField(0, "1042")), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            FundAddInvestmentActivity.this.clearForm();
                        }
                    });
                } else {
                    promptTrade(tradePacket.getErrorMsg());
                }
            } else if (request == referrerRequest) {
                if (!tradePacket.isSuccess()) {
                    return;
                }
                // The pipe is escaped because split takes a regex, and a bare "|" would match the
                // empty string and split between every character. For example "A|B" gives two
                // entries, A and B.
                String[] valArray = tradePacket.getField(0, "1083").split("\\|");
                referrerSearchLayout.setData(valArray);
            } else if (request == purchaseRequest) {
                if (!tradePacket.isSuccess()) {
                    promptTrade(tradePacket.getErrorMsg());
                    return;
                }
                if (tradePacket.isSuccess() && tradePacket.getRecordCount() > 0) {
                    // A value of "0" in the first record's field 1944 leads to the account-opening
                    // prompt. Any other value goes on to the LOF details or straight to
                    // goNextStep.
                    String s = tradePacket.getField(0, "1944");
                    if ("0".equals(s)) {
                        promptTrade(getResources().getString(R.string.warn), "您购买的基金尚未开通基金公司账号，是否开通？", "开户", getString(R.string.cancel),
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onListener() {
                                        // Company name and code are read from the reply only when
                                        // the user taps 开户, and overwrite the values from the fund
                                        // lookup.
                                        fundCompanyName = Functions.toStr(tradePacket.getField(0, "1089"));
                                        fundCompanyCode = Functions.toStr(tradePacket.getField(0, "1115"));
                                        // && binds tighter than ||, so this needs the new
                                        // appropriateness setting plus either flag 8606, or flag
                                        // 8635 together with RiskEvaluationNew.marketType equal to
                                        // 1.
                                        if (AppConfig.isNewAppropriateness()
                                                && (AppConfig.getFlag() == 8606
                                                || AppConfig.getFlag() == 8635 && RiskEvaluationNew.marketType == 1)) {
                                            // Started with channel "25"; onResultWithChannel
                                            // answers that channel by opening the same TipActivity
                                            // screen as the else branch.
                                            AppropriatenessFlow.getInstance().start(FundAddInvestmentActivity.this, FundAddInvestmentActivity.this, null, null, null,
                                                    "25", "18", "0");
                                        } else {
                                            // Without the flow, the account-opening screen is
                                            // opened directly with the company code and name; a
                                            // null name is sent as an empty string.
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("type", 6);
                                            bundle.putBoolean("directopen", true);
                                            bundle.putString("fundcompanycode", fundCompanyCode);
                                            bundle.putString("fundcompanyname", fundCompanyName == null ? "" : fundCompanyName);
                                            startScreen(TipActivity.class, bundle);
                                        }
                                    }
                                }, null, null);
                    } else if (AppConfig.isSupportLofFundDetails()) {
                        // When LOF fund details are supported, the plan goes on only after the
                        // user accepts the details dialog.
                        if (riskDialog == null) {
                            riskDialog = new LofFundDetailsDialog(this);
                        }
                        riskDialog.showDetailsDialog(fundNameText.getText().toString(), fundCodeInput.getText().toString(), () -> {
                            // Records the fund, company and channel fields with the flow before
                            // goNextStep resets and restarts it with "1" as the channel type.
                            AppropriatenessFlow.getInstance().startWithFields(fundCodeInput.getText().toString(), fundNameText.getText().toString(),
                                    "2", "31", fundCompanyCode, TradeConstants.channelCode, TradeConstants.typeCode);
                            goNextStep("1");
                        });
                    } else {
                        // A null channel type is passed when neither the account prompt nor the
                        // details dialog applies.
                        goNextStep(null);
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Adds nothing to the base timeout handling.
        super.handleTimeout(request);
    }

    /**
     * Order matters: views first, then listeners, then intent data so the watcher sees the passed
     * code, then the keyboard.
     */
    @Override
    protected void init(Bundle state) {
        super.init(state);
        setContentView(R.layout.fund_add_investment_activity);
        initViews();
        bindListeners();
        initData();
        initKeyboard();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the custom keyboard; only a second one leaves the screen.
        if (isKeyboardShowing()) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the referrer list's scroll position, under the same flag as its setup.
        if (AppConfig.getFlag() == 8646) {
            referrerSearchLayout.resetScroll();
        }
        // When the flow reports that it is navigating and this activity is its current listener,
        // returning here moves the flow to its next step.
        if (AppConfig.isNewAppropriateness()
                && AppropriatenessFlow.getInstance().isCurrentListener((AppropriatenessFlow.FlowListener) this)
                && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    public void hideKeyboard() {
        keyboardHelper.hide();
    }

    /**
     * With the new appropriateness setting, the flow is reset and restarted for this fund on
     * channel "2". Its result arrives through onResultWithChannel, which sends the plan. Otherwise
     * the plan is sent right away with no extra field.
     */
    private void goNextStep(String riskLevel) {
        if (AppConfig.isNewAppropriateness()) {
            AppropriatenessFlow.getInstance().reset();
            String fundCode = fundCodeInput.getText().toString();
            AppropriatenessFlow.getInstance().start(this, this, fundCode, null, null,
                    "2", "31", "0");
            AppropriatenessFlow.getInstance().setChannelType(riskLevel);
        } else {
            submitOrder(null);
        }
    }

    // Turns a "yyyy-MM-dd" date into its yyyyMMdd number as text
    private String toDateNumber(String dateText) {
        // Expects three dash-separated parts; text with fewer parts throws
        // ArrayIndexOutOfBoundsException. Month 3 and day 5 add 300 and 5, so the result is the
        // year's digits followed by 0305.
        String[] parts = dateText.split("-");
        return String.valueOf(Functions.toInt(parts[0]) * 10000 + Functions.toInt(parts[1]) * 100 + Functions.toInt(parts[2]));
    }

    /**
     * Maps 周一 to 周五 to "1" to "5". Anything else, including an empty string, gives an empty code.
     */
    private String weekToCode(String weekday) {
        return weekday.equals("周一") ? "1" : weekday.equals("周二") ? "2" : weekday.equals("周三") ? "3" :
                weekday.equals("周四") ? "4" : weekday.equals("周五") ? "5" : "";
    }

    /**
     * Only field 1090 carries the fund code; the other fields are sent empty. The reply sets
     * fundCompanyCode and the fund name shown on screen.
     */
    private void queryFundCompany(String fundCode) {
        TradePacket packet = TradeUtils.createPacket("11916");
        packet.put("1090", fundCode);
        packet.put("1321", "");
        packet.put("1395", "");
        packet.put("1115", "");
        packet.put("1412", "");
        CryptoPacket[] cryptoPackets = {new CryptoPacket(packet.toBytes())};
        fundCompanyRequest = new TradeRequest(cryptoPackets);
        registRequestListener(fundCompanyRequest);
        sendRequest(fundCompanyRequest, true);
    }

    /**
     * Builds the final plan packet from the current form and fields, so the form must not change
     * between confirmation and this call. The company code comes from the last successful lookup
     * or from the account-opening reply.
     */
    private void submitOrder(String needLicense) {
        TradePacket packet = TradeUtils.createPacket("12082");
        packet.put("1115", fundCompanyCode);
        packet.put("1090", fundCodeInput.getText().toString());
        packet.put("1093", amountInput.getText().toString());
        packet.put("1022", toDateNumber(startDateText.getText().toString()));
        packet.put("1023", toDateNumber(endDateText.getText().toString()));
        packet.put("1397", investDay);
        packet.put("1398", investPeriodType);
        // Field 6225 is added only when a flow result is passed in. The direct path passes null
        // and leaves it out.
        if (needLicense != null) {
            packet.put("6225", needLicense);
        }
        if (AppConfig.getFlag() == 8646) {
            // The referrer information goes out only under flag 8646, matching where the referrer
            // section is shown.
            packet.put("1273", referrerSearchLayout.getReferrerInformation());
        }
        CryptoPacket[] cryptoPackets = {new CryptoPacket(packet.toBytes())};
        submitRequest = new TradeRequest(cryptoPackets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    @Override
    public void onFailure() {
        // The flow stops with this message, and no plan packet is sent.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onError(String errorMessage) {
        // A null message is dropped without any prompt.
        if (errorMessage != null) {
            promptTrade(errorMessage);
        }
    }

    @Override
    public void onResult(String result) {
        // The flow result is sent as field 6225 of the plan packet.
        submitOrder(result);
    }

    // Keeps the system keyboard hidden so the custom keyboard is used for the fund code
    private void disableSoftKeyboard(EditText editText) {
        // On API level 10 and below, input type TYPE_NULL stops the system keyboard. Newer levels
        // hide it window-wide and also turn off showing on focus.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // The method is looked up by reflection. If it cannot be found or called, the
                // error is only logged and the window-level hiding stays in effect.
                Method method = EditText.class.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                Functions.logError(e);
            }
        }
    }

    /**
     * Animates the view's layout height over 500 ms: from 0 up to the height when expanding, and
     * from the height down to 0 otherwise.
     */
    private void animateViewHeight(final View view, boolean expand) {
        if (view != null) {
            ValueAnimator animator = null;
            int height = view.getMeasuredHeight();
            // A view that has not been measured is measured unconstrained and its height doubled.
            // For example, a measured 40 px gives an 80 px animation range.
            if (height == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight() * 2;
            }
            if (expand) {
                animator = ValueAnimator.ofInt(new int[]{0, height});
            } else {
                animator = ValueAnimator.ofInt(new int[]{height, 0});
            }
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated value into the layout params and sets them
                    // again so the new height takes effect.
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = Functions.toInt(animation.getAnimatedValue().toString());
                    view.setLayoutParams(params);
                }
            });
            animator.start();
        }
    }

    /**
     * Channel "25" comes from the account-opening start and opens the account screen. Channel "2"
     * comes from goNextStep and sends the plan with the result. Any other channel does nothing.
     */
    @Override
    public void onResultWithChannel(String result, String channel) {
        if (channel.equals("25")) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putBoolean("directopen", true);
            bundle.putString("fundcompanycode", fundCompanyCode);
            bundle.putString("fundcompanyname", fundCompanyName == null ? "" : fundCompanyName);
            startScreen(TipActivity.class, bundle);
        } else if (channel.equals("2")) {
            submitOrder(result);
        }
    }
}
