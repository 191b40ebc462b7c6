/*
 * Lets the user create a new recurring fund investment plan or edit an existing one. The screen
 * reads the fund and any existing plan from the launching intent and fills the period, day and
 * end-condition widgets. It then sends a query whose reply sets the minimum-amount hint.
 * Confirming shows a summary dialog and then sends an account-status query; its reply either
 * offers account opening or leads, through an optional details dialog and appropriateness check,
 * to the submit packet. All three replies arrive in handleResponse, which tells them apart by
 * comparing the request object with the queryRequest, addRequest and confirmRequest fields.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.DateLists;
import com.android.dazhihui.trade.config.EventBusHelper;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.OnePickerPopup;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomMaxWidthTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金定投——添加定投页面
 */
public class FundAutoAddActivity extends DelegateBaseActivity implements DzhHeader.OnChildClickListener,
        DzhHeader.TitleCreator, View.OnClickListener, AppropriatenessFlow.ChannelResultListener {
    private DzhHeader header; //标题栏
    private RelativeLayout topMsgLayout; //顶部基金信息
    private TextView fundCodeView; //基金代码
    private TextView stateView; //基金状态
    private CustomMaxWidthTextView fundNameView; //基金名称
    private EditText moneyInput; // 定投金额设置
    private TextView rateView; //定投周期
    private TextView dateView; //定投日
    private TextView conditionView; //期满设置
    private Button confirmButton; //确认添加
    private View dividerLine;
    private View dividerLine1;

    private String fundCode;
    private String fundName;
    private String fundCompanyId;
    private String fundCompanyName;
    /**
     * Also the index into the period picker list, since getPeriodTypeList puts 每周 at 0 and 每月 at
     * 1; submitAddRequest sends 0 as "1" and 1 as "0" in field "1398".
     */
    private int periodType = 0;//0代表每周，1代表每月
    /**
     * Zero-based position in the current day list; it is submitted and returned as dayIndex + 1,
     * so index 2 means the third weekday in weekly mode and the 3rd of the month in monthly mode.
     */
    private int dayIndex = 0;
    /**
     * Only set to true, inside the period picker listener; while true, a click on the date view
     * reloads the day list instead of restoring the selection.
     */
    private boolean dayListChanged = false;//每次变化period参数时，监听更新dayList显示内容
    /**
     * 0 is a cumulative amount limit, 1 a cumulative success count and 2 an end date, as mapped in
     * describeEndCondition, submitAddRequest and the edit-result model; other values add no
     * end-condition fields.
     */
    private int endConditionType;
    /**
     * showConfirmDialog refuses to continue while this is empty; it is filled by onActivityResult
     * or, in edit mode, by describeEndCondition.
     */
    private String endConditionValue;
    /**
     * Read from the "type" extra; with no extras bundle it stays 0, so the screen behaves as add
     * mode.
     */
    private int editMode; //0为新增，1为修改
    private String entrustNumber; //委托号
    private String planId; //计划ID

    private OnePickerPopup periodPicker; //定投周期选择弹出框
    private OnePickerPopup dayPicker; //定投日期弹出框

    private LofFundDetailsDialog checkDialog; //风险提示
    /**
     * handleResponse matches replies by reference against these fields, so each must hold the
     * request of its kind that was sent last.
     */
    private TradeRequest queryRequest;
    private TradeRequest addRequest;
    private TradeRequest confirmRequest;

    private void bindViews() {
        header = findViewById(R.id.dzh_header);
        topMsgLayout = findViewById(R.id.rl_top_msg);
        dividerLine = findViewById(R.id.divide_line);
        dividerLine1 = findViewById(R.id.divide_line1);
        fundNameView = findViewById(R.id.tv_fundName);
        fundCodeView = findViewById(R.id.tv_fundCode);
        stateView = findViewById(R.id.tv_state);
        moneyInput = findViewById(R.id.et_money_amount);
        rateView = findViewById(R.id.tv_rate);
        dateView = findViewById(R.id.tv_date);
        conditionView = findViewById(R.id.tv_condition);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    //处理各控件点击事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_rate) {
            // Syncs the picker's selection to the stored period before showing it.
            periodPicker.setSelectedIndex(periodType);
            periodPicker.show(confirmButton);
        } else if (id == R.id.tv_date) {
            List<String> dayList;
            if (periodType == 0) {
                dayList = DateLists.getWeekdays();
            } else {
                dayList = getDayOfMonthList();
            }
            // After a period change the items themselves must switch between weekdays and days 1
            // to 28; otherwise only the selection is restored from dayIndex.
            if (dayListChanged) {
                dayPicker.setItems(dayList);
            } else {
                dayPicker.setSelectedIndex(dayIndex);
            }
            dayPicker.show(confirmButton);
        } else if (id == R.id.tv_condition) {
            Intent i = new Intent();
            i.setClass(this, SettingReachActivity.class);
            // Request code 1 is not checked on return; onActivityResult only tests for result code
            // 1.
            startActivityForResult(i, 1);
        } else if (id == R.id.btn_confirm) {
            showConfirmDialog();
        }
    }

    /**
     * Produces "1日" through "28日", so list index i is day i + 1. The cap of 28 means every entry
     * exists in every month.
     */
    public static List<String> getDayOfMonthList() {
        List<String> myList = new ArrayList<>();
        // 每月最多设置为28天。
        for (int i = 1; i <= 28; i++) {
            myList.add(i + "日");
        }
        return myList;
    }

    private List<String> getPeriodTypeList() {
        List<String> list = new ArrayList<>();
        list.add("每周");
        list.add("每月");
        return list;
    }

    //初始化标题
    private void initHeader() {
        header.setup(this, this);
    }

    //初始化定投周期弹框
    private void initPickers() {
        // The popups are built once and reused; later calls only recompute the day list.
        if (null == periodPicker) {
            periodPicker = new OnePickerPopup(this);
            List<String> mDataList = getPeriodTypeList();
            periodPicker.setItems(mDataList);
            periodPicker.setOnPickListener(new OnePickerPopup.OnPickListener() {
                @Override
                public void onPicked(String selectedItem, int selectedIndex) {
                    // Picking the current period again does nothing. A different period resets
                    // dayIndex to 0 and shows the first entry of the new list, so the day text
                    // always belongs to the chosen period.
                    if (periodType != selectedIndex) {
                        dayIndex = 0;
                        dayListChanged = true;
                        periodType = selectedIndex;
                        rateView.setText(selectedItem);
                        if (periodType == 0) {
                            dateView.setText("周一");
                        } else {
                            dateView.setText("1日");
                        }
                    }
                }
            });
        }

        //设置定投日期弹出框
        List<String> mdateList;
        // init calls this before readIntentData, so periodType is still 0 here and the day picker
        // starts with the weekday list; applyPeriod swaps the items for monthly plans.
        if (periodType == 0) {
            mdateList = DateLists.getWeekdays();
        } else {
            mdateList = getDayOfMonthList();
        }
        if (null == dayPicker) {
            dayPicker = new OnePickerPopup(this);
            dayPicker.setItems(mdateList);
            dayPicker.setOnPickListener(new OnePickerPopup.OnPickListener() {
                @Override
                public void onPicked(String selectedItem, int selectedIndex) {
                    // Only updates state and text when the index actually changes.
                    if (dayIndex != selectedIndex) {
                        dayIndex = selectedIndex;
                        dateView.setText(selectedItem);
                    }
                }
            });
        }
    }

    //点击确认按钮时弹出框
    private void showConfirmDialog() {
        // Only emptiness is checked here: the amount must be entered and an end condition chosen
        // before the summary is shown.
        if (TextUtils.isEmpty(moneyInput.getText().toString())) {
            promptTrade("请输入定投金额");
            return;
        }
        if (TextUtils.isEmpty(endConditionValue)) {
            promptTrade("请设置期满条件");
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("基金名称:", fundName);
        model.add("定投金额:", moneyInput.getText().toString());
        // Shows day then period, for example "周三/每周".
        model.add("定投周期:", dateView.getText().toString() + "/" + rateView.getText().toString());
        model.add("期满设置:", conditionView.getText().toString());
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("定投计划确认");
        dialog.setListData(model.getTableList());
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Confirming starts the chain: account query, then the optional details and
                // appropriateness steps, then submission.
                requestCompanyInfo();
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIn(this);
    }

    //绑定点击事件
    private void bindClickListeners() {
        rateView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        conditionView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void requestCompanyInfo() {
        // Returns without any prompt when not logged in.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(fundCompanyId)) {
            promptTrade("未获取到基金公司代码！");
            return;
        }
        // Asks for the account status of fundCompanyId; the confirmRequest branch of
        // handleResponse reads columns "1944", "1089" and "1115" from row 0 of the reply.
        TradePacket tradePacket = TradeUtils.createPacket("11924".toString());
        tradePacket.setField("1011", "0");
        tradePacket.setField("1115", fundCompanyId);
        CryptoPacket[] tradePackets = {new CryptoPacket(tradePacket.getData())};
        confirmRequest = new TradeRequest(tradePackets);
        registRequestListener(confirmRequest);
        sendRequest(confirmRequest, true);
    }

    //读取上一页面的基金信息
    private void readIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        editMode = bundle.getInt("type");
        if (editMode == 1) {
            //修改定投模式
            FundAutoModel model = bundle.getParcelable("data");
            entrustNumber = model.getEntrustNumber();
            planId = model.getPlanId();
            fundCode = model.getFundCode();
            fundName = model.getFundName();
            fundCompanyId = model.getFundCompanyId();
            moneyInput.setText(model.getAmount());
            // Puts the cursor after the prefilled amount.
            moneyInput.setSelection(model.getAmount().length());
            applyPeriod(model.getPeriod(), model.getDay());
            conditionView.setText(describeEndCondition(model));
            confirmButton.setText("确认修改");
            // The fund header and its dividers are hidden in edit mode, so fundNameView stays
            // empty there.
            topMsgLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            dividerLine1.setVisibility(View.GONE);
        } else {
            // Add mode: nullToEmpty turns missing extras into empty strings, so the state line can
            // read "期//" when nothing is passed.
            fundName = Functions.nullToEmpty(bundle.getString("productName"));
            fundNameView.setText(fundName);
            fundCode = Functions.nullToEmpty(bundle.getString("productCode"));
            fundCompanyId = Functions.nullToEmpty(bundle.getString("productCompanyId"));
            fundCodeView.setText(fundCode);
            stateView.setText(Functions.nullToEmpty(bundle.getString("productStatus"))
                    + "期/" + Functions.nullToEmpty(bundle.getString("productLevel"))
                    + "/" + Functions.nullToEmpty(bundle.getString("productChargeWays")));
        }
    }

    @Override
    //重新接收从设置定投条件页面得到的参数并显示给前端
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries three extras: "data" is the display text, "position" the condition
        // type and "content" the condition value.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String result = bundle.getString("data");
                conditionView.setText(result);
                endConditionType = bundle.getInt("position");
                endConditionValue = bundle.getString("content");
            }
        }
    }

    @Override
    //标题栏相关
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "基金定投";
        config.listener = this;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the back tag finishes the screen; the method returns false in every case.
        if ((Integer) v.getTag() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.fund_auto_add_activity);
        // Order matters: views are bound before listeners and pickers, the pickers exist before
        // readIntentData because applyPeriod uses them, and fundCode is read before
        // requestFundDetail sends it.
        bindViews();
        bindClickListeners();
        initPickers();
        readIntentData();
        initHeader();
        requestFundDetail(fundCode);
    }

    //进入先从上一页传入一些基金信息，根据上页所传字符内容修改参数,通过周或月获取到传入的weekday/monthday
    private void applyPeriod(String period, String weekday) {
        // Accepts "周" or "月"; any other period leaves the weekly defaults in place.
        if ("周".equals(period)) {
            periodPicker.setSelectedIndex(0);
            periodType = 0;
            rateView.setText("每周");
            // The stored day is 1-based: "3" gives index 2 and the text 周三. The switch covers
            // indexes 0 to 4 only; any other index leaves the date text unchanged.
            int index = Functions.parseInt(weekday) - 1;
            //切换下方周日显示
            dayPicker.setSelectedIndex(index);
            dayIndex = index;
            switch (index) {
                case 0:
                    dateView.setText("周一");
                    break;
                case 1:
                    dateView.setText("周二");
                    break;
                case 2:
                    dateView.setText("周三");
                    break;
                case 3:
                    dateView.setText("周四");
                    break;
                case 4:
                    dateView.setText("周五");
                    break;
            }
        } else if ("月".equals(period)) {
            periodPicker.setSelectedIndex(1);
            periodType = 1;
            rateView.setText("每月");
            // Monthly mode replaces the picker items with days 1 to 28; for example, "15" gives
            // index 14 and the text "15日".
            int index = Functions.parseInt(weekday) - 1;
            //切换下方日期显示
            dayPicker.setSelectedIndex(index);
            dayPicker.setItems(getDayOfMonthList());
            dayIndex = index;
            dateView.setText(weekday + "日");
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket response2 = ((TradeResponse2) response).getTradePack();
        // A reply is parsed only if checkConnected accepts the packet.
        if (CryptoPacket.checkConnected(response2, this)) {
            final TradePacket packet = TradePacket.parse(response2.getPayload());
            if (request == queryRequest) { //初始化查询基金参数
                if (packet.isOk()) {
                    // Row 0, column "1251" fills the hint; a value of 100 shows "最低100元起".
                    String min_balance = Functions.nullToEmpty(packet.getString(0, "1251"));
                    moneyInput.setHint("最低" + min_balance + "元起");
                } else {
                    promptTrade(packet.getMessage());
                }
            } else if (request == addRequest) { //定投添加结果
                if (packet.isOk()) {
                    // The entrust number comes from column "1042", and only the prefix changes
                    // between add and edit mode.
                    String result = "新增定投成功，委托编号" + Functions.nullToEmpty(packet.getString(0, "1042"));
                    if (editMode == 1) {
                        result = "修改定投成功，委托编号" + Functions.nullToEmpty(packet.getString(0, "1042"));
                    }
                    showMessageDialog(result, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // Edit mode returns a rebuilt model to the caller with result code 1.
                            // Add mode posts an enabled FundAutoFlag event and finishes.
                            if (editMode == 1) {
                                //返回定投修改界面
                                Intent i = new Intent();
                                Bundle bundle = new Bundle();
                                FundAutoModel model = new FundAutoModel();
                                model.setAmount(moneyInput.getText().toString());
                                if (periodType == 0) {
                                    model.setPeriod("周");
                                } else {
                                    model.setPeriod("月");
                                }
                                // Uses the same 1-based day that submitAddRequest sent in "1397".
                                model.setDay((dayIndex + 1) + "");
                                // 保存终止条件
                                if (endConditionType == 0) {
                                    model.setEndConditionName("累计金额上限");
                                    model.setMaxAmount(endConditionValue);
                                } else if (endConditionType == 1) {
                                    model.setEndConditionName("累计成功次数");
                                    model.setMaxTimes(endConditionValue);
                                } else if (endConditionType == 2) {
                                    model.setEndConditionName("设定结束日期");
                                    model.setEndDate(endConditionValue);
                                }
                                bundle.putParcelable("data", model);
                                i.putExtras(bundle);
                                setResult(1, i);
                                finish();
                            } else {
                                FundAutoFlag event = new FundAutoFlag();
                                event.setEnabled(true);
                                EventBusHelper.post(event);
                                finish();
                            }
                        }
                    });
                } else {
                    promptTrade(packet.getMessage());
                }
            } else if (request == confirmRequest) { //查询基金公司账户开通情况
                // A failed reply shows the server message and stops the chain.
                if (!packet.isOk()) {
                    promptTrade(packet.getMessage());
                    return;
                }
                if (packet.isOk() && packet.getRowCount() > 0) {
                    if ("0".equals(packet.getString(0, "1944"))) {//未开通
                        promptTrade(getResources().getString(R.string.warn), "您购买的基金尚未开通基金公司账号，是否开通？", "开户",
                                getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onListener() {
                                        // The company name and id from the reply overwrite the
                                        // fields before TipActivity opens with type 6 and
                                        // directopen set; onResultWithChannel reuses them for
                                        // channel "25".
                                        fundCompanyName = Functions.nullToEmpty(packet.getString(0, "1089"));
                                        fundCompanyId = Functions.nullToEmpty(packet.getString(0, "1115"));
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 6);
                                        bundle.putBoolean("directopen", true);
                                        bundle.putString("fundcompanycode", fundCompanyId);
                                        bundle.putString("fundcompanyname",
                                                fundCompanyName == null ? "" : fundCompanyName);
                                        startScreen(TipActivity.class, bundle);
                                    }
                                }, null, null);
                    } else {
                        // When LOF details are supported, continuing from the details dialog
                        // starts the appropriateness flow with the fund fields and then calls
                        // checkAppropriateness("1"). The return skips the direct call below.
                        if (AppConfig.isSupportLofFundDetails()) {
                            // This local shadows the field and is the value captured by the
                            // lambda.
                            String fundCompanyId = Functions.nullToEmpty(packet.getString(0, "1115"));
                            if (checkDialog == null) {
                                checkDialog = new LofFundDetailsDialog(this);
                            }
                            checkDialog.showDetailsDialog(fundNameView.getText().toString(), fundCode, () -> {
                                AppropriatenessFlow.getInstance().startWithFields(fundCode, fundNameView.getText().toString(),
                                        "2", "31", fundCompanyId, TradeConstants.APPROPRIATENESS_MODE,
                                        TradeConstants.APPROPRIATENESS_SOURCE);
                                checkAppropriateness("1");
                            });
                            return;
                        }
                        checkAppropriateness(null);
                    }
                }
            }
        }
    }

    //新增定投且启用新版适当性时先做适当性检查，否则直接提交
    private void checkAppropriateness(String askTime1) {
        // The new appropriateness flow runs only in add mode; this activity is passed as the
        // listener, so the outcome arrives in onResultWithChannel. Otherwise the plan is submitted
        // at once without field "6225".
        if (AppConfig.isNewAppropriateness() && editMode == 0) {
            AppropriatenessFlow.getInstance().start(this, this, fundCode, null, null, "2", "31", "0");
            AppropriatenessFlow.getInstance().setChannelType(askTime1);
        } else {
            submitAddRequest(null);
        }
    }

    // 期满终止时间显示设置
    private String formatDate(String date) {
        // An eight-character value such as 12345678 becomes 1234-56-78; shorter strings are
        // returned as they are, and characters past the eighth are dropped.
        if (date.length() < 8) {
            return date;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(date.substring(0, 4)).append("-").append(date.substring(4, 6)).append("-")
                .append(date.substring(6, 8));
        return sb.toString();
    }

    // 修改定投计划时带上修改标记以及原定投计划的委托号和计划ID。
    private void submitAddRequest(String askTime2) {
        // "1022" carries today's date from TradeUtils.getDate(0); "1023" stays empty unless the
        // end condition is a date.
        TradePacket tradePacket = TradeUtils.createPacket("12082".toString());
        tradePacket.setField("1115", fundCompanyId);
        tradePacket.setField("1090", fundCode);
        tradePacket.setField("1093", moneyInput.getText().toString());
        tradePacket.setField("1022", TradeUtils.getDate(0));
        tradePacket.setField("1023", "");
        // Edit mode adds the flag "1411" = "1" together with the original entrust number and plan
        // id.
        if (editMode == 1) {
            tradePacket.setField("1411", "1");
            tradePacket.setField("1042", entrustNumber);
            tradePacket.setField("1028", planId);
        }
        if (periodType == 0) {
            tradePacket.setField("1398", "1");
        } else {
            tradePacket.setField("1398", "0");
        }
        tradePacket.setField("1397", (dayIndex + 1) + "");
        // 保存终止条件
        if (endConditionType == 0) {
            tradePacket.setField("6317", "1");
            tradePacket.setField("6318", endConditionValue);
        } else if (endConditionType == 1) {
            tradePacket.setField("6317", "2");
            tradePacket.setField("6319", endConditionValue);
        } else if (endConditionType == 2) {
            tradePacket.setField("6317", "0");
            tradePacket.setField("1023", endConditionValue);
        }
        // askTime2 is the appropriateness result and is only added when it is non-null.
        if (askTime2 != null) {
            tradePacket.setField("6225", askTime2);
        }
        CryptoPacket[] tradePackets = {new CryptoPacket(tradePacket.getData())};
        addRequest = new TradeRequest(tradePackets);
        registRequestListener(addRequest);
        sendRequest(addRequest, true);
    }

    //获取基金信息的最小金额
    private void requestFundDetail(String fundCode) {
        // Only the fund code is filled; in add mode it is an empty string when the launching
        // intent did not pass one.
        TradePacket tradePacket = TradeUtils.createPacket("11916".toString());
        tradePacket.setField("1090", fundCode);
        tradePacket.setField("1321", "");
        tradePacket.setField("1395", "");
        tradePacket.setField("1115", "");
        tradePacket.setField("1412", "");
        CryptoPacket[] tradePackets = {new CryptoPacket(tradePacket.getData())};
        queryRequest = new TradeRequest(tradePackets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    // 期满设置：remark说明描述。
    private String describeEndCondition(FundAutoModel model) {
        // An unrecognised condition name returns an empty remark and leaves endConditionType and
        // endConditionValue as they were, so confirmation still asks for a condition.
        String remark = "";
        String condition = model.getEndConditionName();
        if ("设定结束日期".equals(condition)) {
            endConditionType = 2;
            endConditionValue = model.getEndDate();
            remark = "至" + formatDate(endConditionValue) + "期满终止计划";
        } else if ("累计金额上限".equals(condition)) {
            endConditionType = 0;
            endConditionValue = model.getMaxAmount();
            remark = "累计定投" + endConditionValue + "元，终止计划";
        } else if ("累计成功次数".equals(condition)) {
            endConditionType = 1;
            endConditionValue = model.getMaxTimes();
            remark = "累计定投" + endConditionValue + "期，终止计划";
        }
        return remark;
    }

    @Override
    public void onResultWithChannel(String result, String channel) {
        // Channels "2" and "4" submit the plan with the result as field "6225"; channel "25" opens
        // the same account-opening screen as the no-account branch; other channels do nothing.
        if (channel == "2" || channel == "4") {
            submitAddRequest(result);
        } else if (channel == "25") {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putBoolean("directopen", true);
            bundle.putString("fundcompanycode", fundCompanyId);
            bundle.putString("fundcompanyname", fundCompanyName == null ? "" : fundCompanyName);
            startScreen(TipActivity.class, bundle);
        }
    }

    @Override
    public void onError(String msg) {
        // Empty error messages are not shown.
        if (!TextUtils.isEmpty(msg)) {
            promptTrade(msg);
        }
    }

    @Override
    public void onResult(String msg) {

    }

    @Override
    public void onFailure() {
        // Any flow failure only shows this message; nothing is submitted.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

}
