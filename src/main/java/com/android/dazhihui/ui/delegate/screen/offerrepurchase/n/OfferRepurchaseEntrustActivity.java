/*
 * Builds the entry form for placing one offer-repurchase order. Product values arrive as a string
 * map in the launching intent; they fill the labels, select the shareholder account and trigger a
 * balance query. init runs initViews, readExtras and initUi in that order, because readExtras
 * writes into the views and account list that initViews found, and initUi reads the continue flag
 * and hold days that readExtras stored. The confirm button checks the input and shows a summary
 * dialog, and the order packet is sent only from that dialog's confirm. Every trade reply arrives
 * in handleResponse, which tells the replies apart by comparing the request object with the three
 * stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.android.dazhihui.trade.config.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.AppConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class OfferRepurchaseEntrustActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {
    /**
     * Caption for the entered value in the confirm dialog. The constructor sets it once, together
     * with the two mode flags.
     */
    private String amountLabel;
    private ArrayList<String[]> accountList;
    /**
     * amountMode and quantityMode are always opposite, so exactly one of them is true after
     * construction.
     */
    private boolean amountMode;
    private TextView availDayText;
    private String availableCredit;
    private TextView availableCreditView;
    private TradeRequest balanceRequest;
    private TextView balanceView;
    /**
     * Backs the end-date picker. It is only assigned in initUi when the continue flag is "1", and
     * showDatePicker overwrites it from the end-date text before use.
     */
    private Calendar endDate;
    private ImageView checkIcon;
    private boolean continueChecked;
    private RelativeLayout continueLayout;
    /**
     * Raw value under key 1688 of the product map. "1" makes the continue option visible and
     * checked at start.
     */
    private String continueFlag;
    private Button confirmButton;
    private String branchNo;
    private TextView dayText;
    private TextView desirableDayText;
    private LinearLayout dateLayout;
    private TextView endDateView;
    private EditText entrustEdit;
    private TextView expectedInterestLabel;
    private TextView expectedInterestView;
    private DzhHeader header;
    /**
     * Kept as a decimal string. fillFields turns an empty value into "0" so that BigDecimal and
     * parseIntSafe get a number.
     */
    private String holdDays;
    private TextView loanDayText;
    private TextView maturityRateView;
    private String minUnit;
    private boolean quantityMode;
    private String rate;
    private String rate2;
    /**
     * Balance query used when the gt flag is 20; balanceRequest is used otherwise. handleResponse
     * only matches the request object created by the latest query.
     */
    private TradeRequest altBalanceRequest;
    private RelativeLayout selectLayout;
    private DropDownEditTextView accountSpinner;
    private TextView productView;
    private View stepView;
    private String stockCode;
    private String stockName;
    /**
     * Holds the last order request so that its reply can be told apart from balance replies.
     */
    private TradeRequest submitRequest;
    private TextView tipView;
    private String titleText;
    private TextView tradeNameView;
    private String tradeName;
    private TextView wtjeView;

    /**
     * The mode is decided once per instance from the app flag. Flags 8661 and 8635 enter a
     * quantity. Every other flag enters an amount and also gets the live expected-interest
     * estimate that initUi sets up.
     */
    public OfferRepurchaseEntrustActivity() {
        amountLabel = "";
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8635) {
            amountLabel = "委托数量";
            quantityMode = true;
            amountMode = false;
        } else {
            amountLabel = "委托金额";
            quantityMode = false;
            amountMode = true;
        }
        balanceRequest = null;
        altBalanceRequest = null;
        submitRequest = null;
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        tradeNameView = (TextView) findViewById(R.id.trade_name_tv);
        productView = (TextView) findViewById(R.id.product_tv);
        maturityRateView = (TextView) findViewById(R.id.maturity_rate_tv);
        availableCreditView = (TextView) findViewById(R.id.available_credit_tv);
        accountSpinner = (DropDownEditTextView) findViewById(R.id.sp_account);
        balanceView = (TextView) findViewById(R.id.kyye_tv);
        expectedInterestLabel = (TextView) findViewById(R.id.yqsy_tv0);
        expectedInterestView = (TextView) findViewById(R.id.yqsy_tv);
        wtjeView = (TextView) findViewById(R.id.wtje_tv0);
        entrustEdit = (EditText) findViewById(R.id.entrust_et);
        continueLayout = (RelativeLayout) findViewById(R.id.continue_rl);
        selectLayout = (RelativeLayout) findViewById(R.id.select_rl);
        checkIcon = (ImageView) findViewById(R.id.check_iv);
        dateLayout = (LinearLayout) findViewById(R.id.date_ll);
        endDateView = (TextView) findViewById(R.id.end_date_tv);
        tipView = (TextView) findViewById(R.id.show_tip_tv);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        stepView = findViewById(R.id.stepView);
        dayText = (TextView) findViewById(R.id.tvDay);
        loanDayText = (TextView) findViewById(R.id.tvLoanDay);
        availDayText = (TextView) findViewById(R.id.tvAvaDay);
        desirableDayText = (TextView) findViewById(R.id.tvDesirableDay);
        accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
        accountSpinner.setEditable(false);
        // The helper fills the drop-down and returns the rows behind it. Index 0 of a row is
        // passed to TradeUtils.getMarketName and matched against product key 1021. Index 1 is
        // shown after it and sent as field 1019. Index 2 is compared with "1".
        accountList = OfferRepurchaseDropDownHelper.fillDropDown(accountSpinner);
    }

    /**
     * Returns the row for the current drop-down position. With no rows it returns three empty
     * strings, so callers can read indexes 0 and 1 without a null check.
     */
    private String[] selectedAccount() {
        int idx = accountSpinner.getSelectedItemPosition();
        if (accountList == null || accountList.size() == 0) {
            return new String[]{ "", "", "" };
        }
        return accountList.get(idx);
    }

    /**
     * Nothing is read when the intent has no extras. Otherwise the title falls back to the HGSB
     * menu string when name_Mark is absent. The balance query is sent after the account selection,
     * so it uses the account that matches the product's key 1021.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titleText = extras.getString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_HGSB));
            Map<String, String> product = (Map<String, String>) extras.getSerializable("product");
            fillFields(product);
            updateAccountSelection(product.get("1021"));
            queryBalance();
        }
    }

    /**
     * The picker starts on the date currently shown, parsed from its year-month-day text. For
     * example, "2025-3-7" sets year 2025, month index 2 and day 7, since Calendar months count
     * from zero. Text with fewer than three parts leaves endDate unchanged.
     */
    private void showDatePicker() {
        BirthdayPickerPopup picker = new BirthdayPickerPopup(this);
        picker.setTipText("设置日期");
        picker.setDimBackground(true);
        String dateStr = endDateView.getText().toString();
        if (!TextUtils.isEmpty(dateStr)) {
            String[] parts = dateStr.split("-");
            if (parts.length >= 3) {
                endDate.set(DataUtils.parseIntSafe(parts[0]), DataUtils.parseIntSafe(parts[1]) - 1, DataUtils.parseIntSafe(parts[2]));
            }
        }
        picker.setSelectedDate(endDate);
        // The first bound of the range comes from DataUtils.toCalendar with the product's hold
        // days; no second bound is passed.
        picker.setDateRange(DataUtils.toCalendar("", DataUtils.parseIntSafe(holdDays)), null);
        picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                picker.setWindowAlpha(1.0F);
            }
        });
        picker.setDateListener(new BirthdayPickerPopup.DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                // The chosen date string replaces the end-date text, and submitConfirm and
                // submitOrder read the date only from that text.
                endDateView.setText(date);
            }
        });
        picker.showAt(endDateView);
    }

    /**
     * Checks run in order: first an empty entry, then a missing end date, but only when continuing
     * is checked. Either failure shows a toast and stops. The dialog shows the rate through
     * formatRate, the same way as the maturity-rate label. The order is sent only from the confirm
     * listener; cancel just closes the dialog.
     */
    private void submitConfirm() {
        if (TextUtils.isEmpty(entrustEdit.getText().toString())) {
            if (quantityMode) {
                showShortToast("请输入委托数量");
            } else {
                showShortToast("请输入委托金额");
            }
            return;
        }
        if (continueChecked && TextUtils.isEmpty(endDateView.getText().toString())) {
            showShortToast("请设置终止日期");
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("股东账户:", accountSpinner.getCurrentItem());
        model.add("名称:", stockName + "(" + stockCode + ")");
        model.add("预到期利率:", formatRate("1683", rate));
        model.add(amountLabel + ":", entrustEdit.getText().toString());
        if (continueChecked) {
            model.add("是否续作:", "是");
            model.add("操作终止日期:", endDateView.getText().toString());
        } else {
            model.add("是否续作:", "否");
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("申报确认");
        dialog.setListData(model.getTableList());
        dialog.setContentText("你确认吗？");
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitOrder();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(this);
    }

    /**
     * Keeps the check icon and the end-date row in step with continueChecked; call it after every
     * change to that flag.
     */
    private void updateCheckView() {
        if (continueChecked) {
            checkIcon.setImageResource(R.drawable.check_select);
            dateLayout.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setImageResource(R.drawable.check_unselect);
            dateLayout.setVisibility(View.GONE);
        }
    }

    private void initUi() {
        header.setup(this, this);
        if (continueFlag.equals("1")) {
            continueLayout.setVisibility(View.VISIBLE);
            continueChecked = true;
            updateCheckView();
            // The default end date comes from DataUtils.toCalendar with 359. It is written without
            // zero padding, e.g. 2025-3-7, the same dash form that showDatePicker and submitOrder
            // split.
            endDate = DataUtils.toCalendar("", 359);
            endDateView.setText(endDate.get(Calendar.YEAR) + "-" + (endDate.get(Calendar.MONTH) + 1) + "-" + endDate.get(Calendar.DAY_OF_MONTH));
        } else {
            continueLayout.setVisibility(View.GONE);
            continueChecked = false;
        }
        continueLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (amountMode) {
            expectedInterestLabel.setVisibility(View.VISIBLE);
            expectedInterestView.setVisibility(View.VISIBLE);
            entrustEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recomputes the estimate on every edit as amount × rate × holdDays / 365. The
                    // division keeps the scale of the product and rounds with mode 2 (ceiling);
                    // setScale(2, 1) then truncates to cents. For example, amount 10000, rate 0.03
                    // and 7 days give 2100.00 / 365 = 5.753…, which rounds up to 5.76元.
                    String amountStr = entrustEdit.getText().toString();
                    if (!TextUtils.isEmpty(amountStr)) {
                        // expected interest = amount * rate * days / 365
                        try {
                            BigDecimal amount = new BigDecimal(amountStr);
                            BigDecimal rateBig = new BigDecimal(rate);
                            BigDecimal days = new BigDecimal(holdDays);
                            BigDecimal days365 = new BigDecimal(365);
                            BigDecimal result = amount.multiply(rateBig).multiply(days).divide(days365, 2);
                            expectedInterestView.setText(result.setScale(2, 1) + "元");
                        } catch (NumberFormatException e) {
                            expectedInterestView.setText("0.00元");
                        }
                    } else {
                        expectedInterestView.setText("0.00元");
                    }
                }
            });
        } else {
            expectedInterestLabel.setVisibility(View.GONE);
            expectedInterestView.setVisibility(View.GONE);
        }
        // Only the caption changes in quantity mode; the constructor already chose the dialog
        // label.
        if (quantityMode) {
            wtjeView.setText("委托数量：");
        }
    }

    /**
     * The request shape depends on the gt flag. Flag 20 sends packet 12124 with the index-0 and
     * index-1 account values, the product code and an empty 1041 field. Any other flag sends 12328
     * with only the index-0 value. Each request is registered before it is sent so that its reply
     * reaches handleResponse.
     */
    private void queryBalance() {
        String[] acc = selectedAccount();
        if (AppConfig.getGtFlag() == 20) {
            TradePacket pkt = TradeUtils.createPacket("12124");
            pkt.put("1026", "9");
            pkt.put("1021", acc[0]);
            pkt.put("1019", acc[1]);
            pkt.put("1036", stockCode);
            pkt.put("1041", "");
            CryptoPacket[] pkts = new CryptoPacket[]{ new CryptoPacket(pkt.toBytes()) };
            altBalanceRequest = new TradeRequest(pkts);
            registRequestListener(altBalanceRequest);
            sendRequest(altBalanceRequest, true);
        } else {
            TradePacket pkt = TradeUtils.createPacket(String.valueOf(12328));
            pkt.put("1021", acc[0]);
            CryptoPacket[] pkts = new CryptoPacket[]{ new CryptoPacket(pkt.toBytes()) };
            balanceRequest = new TradeRequest(pkts);
            registRequestListener(balanceRequest);
            sendRequest(balanceRequest, true);
        }
    }

    /**
     * Sends the account, product code, both rates, the raw entry text and the branch number. When
     * continuing, end-date text such as 2025-3-7 is split on dashes and passed to
     * DataUtils.formatDateParts with pattern yyyyMMdd, and field 1688 becomes "1". Otherwise the
     * date stays empty and 1688 is "0".
     */
    private void submitOrder() {
        String stopDate = "";
        String permission = "0";
        String[] acc = selectedAccount();
        if (continueChecked) {
            stopDate = DataUtils.formatDateParts(endDateView.getText().toString().split("-"), "yyyyMMdd");
            permission = "1";
        }
        TradePacket pkt = TradeUtils.createPacket(String.valueOf(12192));
        pkt.put("1021", acc[0]);
        pkt.put("1019", acc[1]);
        pkt.put("1036", stockCode);
        pkt.put("1683", rate);
        pkt.put("1684", rate2);
        pkt.put("1040", entrustEdit.getText().toString());
        pkt.put("1688", permission);
        pkt.put("6002", branchNo);
        putContinueParams(pkt, stopDate, permission);
        CryptoPacket[] pkts = new CryptoPacket[]{ new CryptoPacket(pkt.toBytes()) };
        submitRequest = new TradeRequest(pkts);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    /**
     * Inserts slashes into a compact date. The digit after the four-digit year decides the month
     * width. A 0 or 1 takes two digits, so "20240315" becomes 2024/03/15. Any other digit takes
     * one, so "2024915" becomes 2024/9/15. Strings shorter than six characters come back
     * unchanged.
     */
    private String formatDateString(String input) {
        if (input.length() < 6) {
            return input;
        }
        String year = input.substring(0, 4);
        String rest = "" + input.charAt(4);
        String month;
        String day;
        if (rest.equals("0") || rest.equals("1")) {
            month = input.substring(4, 6);
            day = input.substring(6);
        } else {
            month = input.substring(4, 5);
            day = input.substring(5);
        }
        return year + "/" + month + "/" + day;
    }

    private void resetInput() {
        entrustEdit.setText("");
        // In amount mode the text listener already writes 0.00元 when the entry is cleared; this
        // line also covers quantity mode.
        expectedInterestView.setText("0.00元");
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 closes the screen; the method returns false for every tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
        config.title = titleText;
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // The header passes itself back here, replacing the one that initViews found.
        this.header = header;
    }

    @Override
    protected void init(Bundle savedState) {
        super.init(savedState);
        setContentView(R.layout.offerrepurchase_entrust_layout);
        initViews();
        readExtras();
        initUi();
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The select row toggles continuing on and off, while a tap on the continue row can only
        // turn it on.
        if (id == R.id.select_rl) {
            if (continueChecked) {
                continueChecked = false;
            } else {
                continueChecked = true;
            }
            updateCheckView();
        } else if (id == R.id.continue_rl) {
            if (!continueChecked) {
                continueChecked = true;
                updateCheckView();
            }
        } else if (id == R.id.date_ll) {
            showDatePicker();
        } else if (id == R.id.confirm_btn) {
            submitConfirm();
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket pkt = ((TradeResponse2) response).getTradePack();
        // Stops when CryptoPacket.checkConnected returns false for the reply.
        if (!CryptoPacket.checkConnected(pkt, this)) {
            return;
        }
        TradePacket result = TradePacket.parse(pkt.getPayload());
        // A failed reply to any request, including a balance query, shows a non-cancelable alert
        // whose confirm clears the entry.
        if (!result.isSuccess()) {
            showAlertDialog(result.getErrorMessage(), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    resetInput();
                }
            }, false);
            return;
        }
        if (request == submitRequest) {
            // The contract number is field 1042 of the first result row.
            String message = "委托请求提交成功。合同号为：" + result.getString(0, "1042");
            showMessageDialog(message, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    resetInput();
                }
            });
        } else if (request == balanceRequest) {
            updateBalance(result);
        } else if (request == altBalanceRequest) {
            updateBalance(result);
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    /**
     * Field 1023 is always written. It gets the end date only when the flag is "1" and the date is
     * non-empty, and an empty string otherwise. nullToEmpty makes a null flag count as not "1".
     */
    private void putContinueParams(TradePacket pkt, String withdrawDate, String permissionFlag) {
        if (Functions.nullToEmpty(permissionFlag).equals("1") && !TextUtils.isEmpty(withdrawDate)) {
            pkt.put("1023", withdrawDate);
        } else {
            pkt.put("1023", "");
        }
    }

    /**
     * Builds the display list as market name plus account, then selects a row whose index-0 value
     * equals the code. A match with status "1" is selected and ends the search. Otherwise each
     * later match overrides the earlier one, so with no status-"1" match the last match wins. An
     * empty code or no rows leaves the drop-down as the helper filled it.
     */
    private void updateAccountSelection(String code) {
        if (TextUtils.isEmpty(code) || accountList == null || accountList.isEmpty()) {
            return;
        }
        int count = accountList.size();
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(TradeUtils.getMarketName(accountList.get(i)[0]) + " " + accountList.get(i)[1]);
        }
        for (int i = 0; i < count; i++) {
            if (accountList.get(i)[0] != null && accountList.get(i)[0].equals(code)) {
                String status = accountList.get(i)[2];
                // an account with status "1" ends the search
                if (status != null && status.equals("1")) {
                    accountSpinner.setDataList(items, i, true);
                    return;
                }
                accountSpinner.setDataList(items, i, true);
            }
        }
    }

    /**
     * Only fields 1683 and 1684 are formatted; any other id gives null. Flag 8635 appends % to the
     * raw value, while other flags go through DataUtils.formatPercent; both results pass through
     * dashIfEmpty.
     */
    public String formatRate(String fieldId, String value) {
        if (fieldId.equals("1683") || fieldId.equals("1684")) {
            if (8635 == AppConfig.getFlag()) {
                return DataUtils.dashIfEmpty(value) + "%";
            }
            return DataUtils.dashIfEmpty(DataUtils.formatPercent(value));
        }
        return null;
    }

    /**
     * Copies product values into string fields through nullToEmpty, so later concatenation never
     * shows "null", and fills the labels. A null map changes nothing.
     */
    private void fillFields(Map<String, String> product) {
        if (product != null) {
            stockCode = Functions.nullToEmpty(product.get("1036"));
            continueFlag = Functions.nullToEmpty(product.get("1688"));
            tradeName = Functions.nullToEmpty(product.get("1004"));
            stockName = Functions.nullToEmpty(product.get("1037"));
            rate = Functions.nullToEmpty(product.get("1683"));
            rate2 = Functions.nullToEmpty(product.get("1684"));
            holdDays = Functions.nullToEmpty(product.get("1686"));
            if (TextUtils.isEmpty(holdDays)) {
                holdDays = "0";
            }
            availableCredit = Functions.nullToEmpty(product.get("1687"));
            Functions.nullToEmpty(product.get("1688"));
            minUnit = Functions.nullToEmpty(product.get("1869"));
            if (AppConfig.getGtFlag() == 20) {
                Functions.nullToEmpty(product.get("1870"));
            } else {
                Functions.nullToEmpty(product.get("1383"));
            }
            Functions.nullToEmpty(product.get("1996"));
            Functions.nullToEmpty(product.get("6174"));
            branchNo = Functions.nullToEmpty(product.get("6002"));
            tradeNameView.setText(tradeName);
            productView.setText(stockName + "(" + stockCode + ")");
            // The label is formatted from the raw map value, while rate keeps the null-to-empty
            // copy used by the dialog and the order.
            maturityRateView.setText(formatRate("1683", product.get("1683")));
            availableCreditView.setText(availableCredit);
            String tip;
            // Hint and notice depend on mode. Quantity mode with flag 8635 speaks of lots, and
            // other quantity flags show a plain minimum. Amount mode adds 元 only when minUnit does
            // not already contain it, so a value of "100元" is not shown as "100元元".
            if (quantityMode) {
                if (8635 == AppConfig.getFlag()) {
                    entrustEdit.setHint("最少委托" + minUnit + "手，以" + minUnit + "手递增");
                    tip = getResources().getString(R.string.investment_notice_bohai);
                } else {
                    entrustEdit.setHint("最少买入" + minUnit);
                    tip = getResources().getString(R.string.investment_notice3);
                }
            } else {
                if (!TextUtils.isEmpty(minUnit) && minUnit.contains("元")) {
                    entrustEdit.setHint("最少买入" + minUnit);
                    tip = getResources().getString(R.string.investment_notice2);
                } else {
                    entrustEdit.setHint("最少买入" + minUnit + "元");
                    tip = getResources().getString(R.string.investment_notice);
                }
            }
            // String.format passes minUnit as both the first and the second argument of the notice
            // template.
            tipView.setText(String.format(tip, minUnit, minUnit));
            String remainDays = Functions.nullToEmpty(product.get("6210"));
            String buybackDate = Functions.nullToEmpty(product.get("6209"));
            // The step timeline appears only when both the 6210 and 6209 values are present. The
            // day count from 6208 falls back to "--". The first date is TradeUtils.getDate(0), run
            // through the same slash formatting.
            if (!TextUtils.isEmpty(remainDays) && !TextUtils.isEmpty(buybackDate)) {
                stepView.setVisibility(View.VISIBLE);
                String days = Functions.nullToEmpty(product.get("6208"));
                if (TextUtils.isEmpty(days)) {
                    days = "--";
                }
                dayText.setText(days + "天");
                loanDayText.setText(formatDateString(TradeUtils.getDate(0)));
                availDayText.setText(formatDateString(remainDays));
                desirableDayText.setText(formatDateString(buybackDate));
            } else {
                stepView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both balance replies are read the same way, from field 1078 of the first row; an empty reply
     * leaves the previous text in place.
     */
    private void updateBalance(TradePacket response) {
        if (response.count() > 0) {
            balanceView.setText(Functions.nullToEmpty(response.getString(0, "1078")));
        }
    }

    /** 提示框：只有确定键，确定后执行 listener；cancelable 为 false 时返回键不能关闭 */
    private void showAlertDialog(String msg, ConfirmDialog.ConfirmListener listener, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setConfirmButton(getString(R.string.confirm), listener);
        dialog.setCancelable(cancelable);
        dialog.showIn(this);
    }
}
