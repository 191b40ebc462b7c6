/*
 * Lets the user book a transfer from the cash account to a bank on a chosen date. init builds the
 * form, seeds the date fields and immediately sends the bank-list query. handleResponse fills the
 * parallel bankNames and bankCodes arrays from the reply and stores the packet in tradeData. The
 * submit button stays blocked until that happens. After validation and a confirm dialog,
 * submitTransfer sends the transfer packet, and its reply is shown as a message. The year, month
 * and day fields are shared between init, the date picker listener and onCreateDialog.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 现金宝预约转账页面
 */
public class CashBaoAppointment extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

    /**
     * Holds the last successful, non-empty bank-list reply; the submit handler treats null as
     * "bank list still loading" and refuses to continue.
     */
    protected TradePacket tradeData;

    /**
     * Bank codes in the same row order as bankNames, so a spinner position indexes both.
     */
    private String[] bankCodes;

    private DzhHeader header;// 标题栏

    private TradeRequest queryRequest;// 查询银行列表

    private TradeRequest transferRequest;// 转账发送请求

    private Button submitButton;// 申请按钮

    private Spinner bankSpinner;// 银行名称

    private EditText amountEdit;// 转账金额

    private EditText dateEdit;// 保留日期

    // 日期选择对话框
    private int year, month, day;

    /**
     * Stores the picked date back into the shared fields so a reopened picker starts from it, then
     * rewrites the date text.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int y, int m, int d) {
            year = y;
            month = m;
            day = d;
            updateDateText();
        }
    };

    // 银行列表数据源
    private ArrayList<String> bankNames;
    private ArrayAdapter<String> bankAdapter;

    /**
     * 更新日期文本
     */
    private void updateDateText() {
        // Builds the year followed by two-digit month and day; month is 0-based from the picker,
        // hence the +1, so month index 2 and day 5 append "03" and "05".
        dateEdit.setText(new StringBuilder().append(padTwoDigits(year)).append(padTwoDigits(month + 1)).append(padTwoDigits(day)));
    }

    /**
     * 为了日期格式统一，不足两位时前面补0
     */
    private static String padTwoDigits(int i) {
        // Values from 0 to 9 gain a leading zero, so 7 becomes "07" and 12 stays "12".
        if (i >= 10)
            return String.valueOf(i);
        else
            return "0" + String.valueOf(i);

    }

    /**
     * 转账申请
     */
    public void submitTransfer() {
        // The packet takes the amount, the date text and the selected bank code; the amount string
        // is sent unchanged under two keys.
        TradePacket trade = TradeUtils.createPacket("12312");
        trade.set("1192", amountEdit.getText().toString());
        trade.set("1287", dateEdit.getText().toString());
        trade.set("1737", amountEdit.getText().toString());
        // ArrayAdapter item ids equal positions, so this is the selected row used to index
        // bankCodes.
        int pos = (byte) bankSpinner.getSelectedItemId();
        final String bankKey = bankCodes[pos];
        trade.set("1186", bankKey);
        CryptoPacket[] cp = new CryptoPacket[1];
        cp[0] = new CryptoPacket(trade.getData());
        transferRequest = new TradeRequest(cp);
        // Registering before sending lets handleResponse match the reply by comparing it with
        // transferRequest.
        registRequestListener(transferRequest);
        sendRequest(transferRequest, true);

    }

    @Override
    public boolean OnChildClick(View v) {
        // Header children carry an Integer tag; only tag 0 closes the page, and every click is
        // reported as handled.
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();

        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleObj) {
        titleObj.style = 40;
        titleObj.title = getResources().getString(R.string.CashBaoMenu_YYQK);
        titleObj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader titleObj) {
        header = titleObj;
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        CryptoPacket cp = ((TradeResponse2) aResponse).getTradePack();
        // Replies are only processed when checkConnected accepts the packet; both branches then
        // match on request identity.
        if (CryptoPacket.checkConnected(cp, this)) {
            if (aRequest == queryRequest) {
                TradePacket trade = TradePacket.parse(cp.getPayload());
                if (trade.isOk()) {

                    // An empty list leaves tradeData null, so submission stays blocked with the
                    // loading prompt.
                    int count = trade.getRowCount();
                    if (count > 0) {
                        tradeData = trade;
                        String[] names = new String[count];
                        String[] defaultKeys = new String[count];
                        bankCodes = new String[count];
                        // Missing names and codes become empty strings, and a missing default flag
                        // becomes "0", so the later equals checks cannot hit null.
                        for (int i = 0; i < count; i++) {
                            names[i] = trade.getString(i, "1187");
                            if (names[i] == null)
                                names[i] = "";

                            bankCodes[i] = trade.getString(i, "1186");
                            if (bankCodes[i] == null)
                                bankCodes[i] = "";

                            defaultKeys[i] = trade.getString(i, "1415");
                            if (defaultKeys[i] == null)
                                defaultKeys[i] = "0";
                            bankNames.add(names[i]);
                        }
                        // The adapter wraps bankNames directly, so notifying it after the appends
                        // refreshes the spinner.
                        bankAdapter.notifyDataSetChanged();
                        // With several banks, the first row flagged "1" becomes the selection;
                        // otherwise the spinner keeps position 0.
                        if (count > 1) {
                            for (int i = 0; i < count; i++) {
                                if (defaultKeys[i].equals("1")) {
                                    bankSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    String s = trade.getMessage();
                    promptTrade(s);
                }
            } else if (aRequest == transferRequest) {
                TradePacket trade = TradePacket.parse(cp.getPayload());
                if (trade.isOk()) {
                    // On success the first row's message is shown, or an empty one when that field
                    // is missing.
                    String msg = trade.getString(0, "1208");
                    if (msg == null)
                        msg = "";
                    showMessage(msg, true);
                } else {
                    String s = trade.getMessage();
                    promptTrade(s);
                }
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {

        setContentView(R.layout.trade_cash_appointment);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        bankSpinner = (Spinner) findViewById(R.id.cash_xzyh_sp);

        bankNames = new ArrayList<String>();
        // The adapter is backed by the live bankNames list, which handleResponse fills later.
        bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNames);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setPrompt("选择银行");
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        amountEdit = (EditText) findViewById(R.id.cash_zzje_et);
        dateEdit = (EditText) findViewById(R.id.cash_blrq_et);
        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        // For flags 8647 and 8654 the default text is TradeUtils.getDate(1), and the picker fields
        // are moved one day ahead; other flags start from the current date.
        if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8654) {
            dateEdit.setText(TradeUtils.getDate(1));
            c.add(Calendar.DAY_OF_YEAR, 1);
        } else {
            dateEdit.setText(TradeUtils.getCurrentDate());
        }
        // Seeds the shared fields that onCreateDialog uses as the picker's initial date.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        dateEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Activity.showDialog builds the dialog through onCreateDialog on first use and
                // reuses it afterwards, so the initial date and min date are fixed at that first
                // call.
                showDialog(1);
            }
        });

        submitButton = (Button) findViewById(R.id.cash_sq_bt);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards against submitting before the bank list arrives, since bankCodes and the
                // spinner would still be empty.
                if (tradeData == null) {
                    promptTrade("　　数据请求中……");
                    return;
                }
                String amount = amountEdit.getText().toString();

                if (amount == null || amount.length() == 0) {
                    showInputError(1);
                    return;
                }

                String time = dateEdit.getText().toString();
                if (time == null || time.length() == 0) {
                    showInputError(2);
                    return;
                }

                // Flag 8654 rejects dates before TradeUtils.getDate(1) with error 4; all other
                // flags reject dates before today with error 3. Both are plain string comparisons,
                // which follow date order only when both strings use the same fixed-width digit
                // format.
                if (AppConfig.getFlag() == 8654) {
                    if (time.compareTo(TradeUtils.getDate(1)) < 0) {
                        showInputError(4);
                    } else {
                        DialogModel model = DialogModel.create();
                        model.add("银行名称:", bankSpinner.getSelectedItem().toString());
                        model.add("转账金额:", amountEdit.getText().toString());
                        model.add("预约转出日期:", dateEdit.getText().toString());
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle(getResources().getString(R.string.CashBaoMenu_YYQK));
                        dialog.setListData(model.getTableList());
                        dialog.setContentText("是否确认转账");
                        // The transfer is only sent from the confirm button; cancel just closes
                        // the dialog.
                        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onListener() {
                                submitTransfer();
                            }
                        });

                        dialog.setCancelButton(getString(R.string.cancel), null);
                        dialog.showIn(CashBaoAppointment.this);
                    }
                } else {
                    if (time.compareTo(TradeUtils.getCurrentDate()) < 0) {
                        showInputError(3);
                    } else {
                        DialogModel model = DialogModel.create();
                        model.add("银行名称:", bankSpinner.getSelectedItem().toString());
                        model.add("转账金额:", amountEdit.getText().toString());
                        model.add("预约转出日期:", dateEdit.getText().toString());
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle(getResources().getString(R.string.CashBaoMenu_YYQK));
                        dialog.setListData(model.getTableList());
                        dialog.setContentText("是否确认转账");
                        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onListener() {
                                submitTransfer();
                            }
                        });

                        dialog.setCancelButton(getString(R.string.cancel), null);
                        dialog.showIn(CashBaoAppointment.this);
                    }
                }
            }
        });

        // Started last, after the adapter and views exist, because the reply writes into them.
        requestBankList();
    }

    /**
     * 输入错误提示
     */
    public void showInputError(int type) {
        // Maps a validation code to its prompt: 1 empty amount, 2 empty date, 3 date before today,
        // 4 date before the next-day limit; other codes show nothing.
        if (type == 1) {
            promptTrade("　　请输入转账金额！");
        } else if (type == 2) {
            promptTrade("　　请选择预约转出日期！");
        } else if (type == 3) {
            promptTrade("　　预约转出日期大于等于当日！");
        } else if (type == 4) {
            promptTrade("　　请选择下一交易日的交易时间进行下单，否则为无效委托！");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 日期选择对话框
        DatePickerDialog dateDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, day);
        dateDialog.setTitle("请选择保留日期");
        // Only flag 8647 sets a minimum date on the picker.
        if (AppConfig.getFlag() == 8647) {
            // 最早可选日期为一天之后
            Date today = new Date();
            long todayTimeStamp = today.getTime();
            // Now plus 86400 seconds, truncated to whole seconds, so the earliest selectable day
            // is tomorrow.
            long tomorrowSeconds = todayTimeStamp / 1000 + 60 * 60 * 24;
            today.setTime(tomorrowSeconds * 1000);
            dateDialog.getDatePicker().setMinDate(today.getTime());
        }
        return dateDialog;
    }

    /**
     * 获取可用银行列表
     */
    public void requestBankList() {
        // The query carries no fields beyond the function code; its reply drives the bank spinner.
        TradePacket trade = TradeUtils.createPacket("12092");
        CryptoPacket[] cp = new CryptoPacket[1];
        cp[0] = new CryptoPacket(trade.getData());
        queryRequest = new TradeRequest(cp);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

}
