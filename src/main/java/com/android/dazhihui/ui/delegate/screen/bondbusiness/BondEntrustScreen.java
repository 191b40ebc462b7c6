/*
 * A bond order entry screen covering four modes (融资, 融券, 入库, 出库), chosen by the integer "type"
 * argument. Typing a six-character code sends a lookup request. Its response fills the account,
 * name and price fields and then sends a second request for the maximum quantity. That maximum
 * feeds the all, half, third and quarter buttons. Confirm shows a dialog, then sends one order
 * packet for the current mode and clears the code field, which through the text watcher also
 * clears the rest of the form.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class BondEntrustScreen extends DelegateFragment implements View.OnClickListener {
    private Button btn_all;
    private Button btn_half;
    private Button btn_third;
    private Button btn_fourth;
    private Button btn_confirm;
    private Button btn_cancel;
    private EditText et_code;
    private TextView tv_ava_count;
    private EditText et_num;
    private EditText et_price;
    private TextView tv_price;
    private TextView tv_num;
    private DropDownEditTextView sp_account;
    private TextView tv_count;
    private TextView tv_name;
    private LinearLayout ll_days;
    private TextView tv_day;
    /**
     * Set per mode in initViews and sent only with the maximum-quantity request.
     */
    private String bizCode;
    /**
     * Picks the first price field getPrice reads. It is false only in mode 2.
     */
    private boolean buyFlag;
    private View rootView;
    /**
     * Set by the account picker and overwritten by the lookup response. Sent with the quantity and
     * order requests, and reset to empty by clearForm.
     */
    private String marketCode = "";
    private String stockCode = "";
    /**
     * Stays null until a lookup succeeds. submitBuyOrder sends "0" in that case.
     */
    private String serialNo;
    /**
     * Column 0 is passed to getMarketName and matched against stockCode, column 1 is shown and
     * sent as marketCode, and a column 2 value of "1" marks the preferred row during lookup.
     */
    private String[][] accountList = TradeUtils.accounts;
    /**
     * Values 0 to 3 select the mode. Any other value leaves bizCode null and makes submitByType
     * send nothing.
     */
    private int type = 0;
    /**
     * The latest request of each kind is kept so handleResponse can match replies by identity. A
     * reply to a request that has since been replaced matches none of them and is ignored.
     */
    private TradeRequest queryRequest;
    private TradeRequest submitRequest = null;
    private TradeRequest bondRequest = null;
    private TradeRequest quoteRequest;

    private void clearCodeInput() {
        et_code.setText("");
    }

    /**
     * Leaves the code field and the account picker as they are.
     */
    private void clearForm() {
        et_num.setText("");
        et_price.setText("");
        tv_count.setText("--");
        marketCode = "";
        // Reset so a later buy order sends "0" unless a new lookup sets it again.
        serialNo = null;
        stockCode = "";
        tv_name.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_bond_entrust, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }

        sp_account = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        et_code = (EditText) rootView.findViewById(R.id.et_code);
        et_num = (EditText) rootView.findViewById(R.id.et_num);
        et_price = (EditText) rootView.findViewById(R.id.et_price);
        tv_ava_count = (TextView) rootView.findViewById(R.id.tv_ava_count);
        tv_price = (TextView) rootView.findViewById(R.id.tv_price);
        tv_num = (TextView) rootView.findViewById(R.id.tv_num);
        tv_count = (TextView) rootView.findViewById(R.id.tv_count);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        btn_all = (Button) rootView.findViewById(R.id.btn_all);
        btn_half = (Button) rootView.findViewById(R.id.btn_half);
        btn_third = (Button) rootView.findViewById(R.id.btn_third);
        btn_fourth = (Button) rootView.findViewById(R.id.btn_fourth);
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
        ll_days = (LinearLayout) rootView.findViewById(R.id.ll_days);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);

        // Mode to bizCode and submit path: 0 gives "80" and submitBuyOrder(2), 3 gives "81" and
        // submitBuyOrder(3), 1 gives "38" and submitBondOrder(0), 2 gives "39" and
        // submitBondOrder(1).
        if (type == 0) {
            buyFlag = true;
            bizCode = "80";
            tv_price.setText("融资价格");
            tv_num.setText("融资数量");
            tv_ava_count.setText("最大可融");
        } else if (type == 3) {
            buyFlag = true;
            bizCode = "81";
            tv_price.setText("融券价格");
            tv_num.setText("融券数量");
            tv_ava_count.setText("最大可融");
        } else if (type == 2) {
            buyFlag = false;
            bizCode = "39";
            tv_price.setText("出库价格");
            tv_num.setText("出库数量");
            tv_ava_count.setText("最大可出");
        } else if (type == 1) {
            buyFlag = true;
            bizCode = "38";
            tv_price.setText("入库价格");
            tv_num.setText("入库数量");
            tv_ava_count.setText("最大可入");
        }

        // The account can only be chosen from the list, never typed.
        sp_account.setEditable(false);
        sp_account.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String currentItem, int pos) {
                if (currentItem == null) {
                    return;
                }
                // The position indexes TradeUtils.accounts directly, so it assumes the list was
                // built from those rows in the same order.
                stockCode = TradeUtils.accounts[pos][0];
                marketCode = TradeUtils.accounts[pos][1];
            }
        });
        ArrayList<String> accountArr = new ArrayList<>();
        if (accountList != null) {
            for (int i = 0; i < accountList.length; i++) {
                accountArr.add(TradeUtils.getMarketName(accountList[i][0]) + " " + accountList[i][1]);
            }
        }
        // The first account is preselected, so stockCode and marketCode may already be set before
        // any lookup.
        sp_account.setDataList(accountArr, 0, true);
    }

    private void bindListeners() {
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 6位代码
                if (s.length() == 6) {
                    queryBondInfo(s.toString());
                } else {
                    clearForm();
                    ll_days.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_all.setOnClickListener(this);
        btn_half.setOnClickListener(this);
        btn_third.setOnClickListener(this);
        btn_fourth.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // "--" is the placeholder clearForm writes, so with no maximum loaded each fraction button
        // enters 0.
        if (v.getId() == R.id.btn_all) {
            String maxCount = tv_count.getText().toString();
            et_num.requestFocus();
            if (maxCount.isEmpty() || "--".equals(maxCount)) {
                et_num.setText("0");
                et_num.setSelection(1);
                return;
            }
            et_num.setText(maxCount);
            et_num.setSelection(maxCount.length());
        } else if (v.getId() == R.id.btn_half) {
            String maxCount = tv_count.getText().toString();
            et_num.requestFocus();
            if (maxCount.isEmpty() || "--".equals(maxCount)) {
                et_num.setText("0");
                et_num.setSelection(1);
                return;
            }
            long l = 0;
            if (!TextUtils.isEmpty(maxCount)) {
                l = Long.parseLong(maxCount);
            }
            // Divides and then rounds down to a multiple of 100. For example, a maximum of 1250
            // gives 625 and then 600, and any maximum below 200 gives 0.
            l = l / 2 / 100 * 100;
            et_num.setText(String.valueOf(l));
            et_num.setSelection(String.valueOf(l).length());
        } else if (v.getId() == R.id.btn_third) {
            String maxCount = tv_count.getText().toString();
            et_num.requestFocus();
            if (maxCount.isEmpty() || "--".equals(maxCount)) {
                et_num.setText("0");
                et_num.setSelection(1);
                return;
            }
            long l = 0;
            if (!TextUtils.isEmpty(maxCount)) {
                l = Long.parseLong(maxCount);
            }
            l = l / 3 / 100 * 100;
            et_num.setText(String.valueOf(l));
            et_num.setSelection(String.valueOf(l).length());
        } else if (v.getId() == R.id.btn_fourth) {
            String maxCount = tv_count.getText().toString();
            et_num.requestFocus();
            if (maxCount.isEmpty() || "--".equals(maxCount)) {
                et_num.setText("0");
                et_num.setSelection(1);
                return;
            }
            long l = 0;
            if (!TextUtils.isEmpty(maxCount)) {
                l = Long.parseLong(maxCount);
            }
            l = l / 4 / 100 * 100;
            et_num.setText(String.valueOf(l));
            et_num.setSelection(String.valueOf(l).length());
        } else if (v.getId() == R.id.btn_confirm) {
            // Only the code and the quantity are required here. The price is sent as typed, even
            // when empty.
            String code = et_code.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入证券代码。");
                return;
            }
            String num = et_num.getText().toString();
            if (TextUtils.isEmpty(num)) {
                showToast("请输入数量。");
                return;
            }
            String content = "股东账号:" + sp_account.getCurrentItem() + "\n" +
                    "证券代码:" + code + "\n" +
                    tv_price.getText() + ":" + et_price.getText().toString() + "\n" +
                    tv_num.getText() + ":" + num + "\n";
            // The order is sent only from the dialog's confirm callback. Cancelling the dialog
            // leaves the form unchanged.
            promptTrade("确认", content, getString(R.string.confirm), getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    submitByType();
                }
            }, null, null);
        } else if (v.getId() == R.id.btn_cancel) {
            // Clearing the code also clears the rest of the form through the text watcher.
            clearCodeInput();
        }
    }

    private void submitByType() {
        if (type == 0) {
            submitBuyOrder(2);
        } else if (type == 1) {
            submitBondOrder(0);
        } else if (type == 2) {
            submitBondOrder(1);
        } else if (type == 3) {
            submitBuyOrder(3);
        }
    }

    // 取第一个非空的价格字段，都为空时返回 "0"
    private String getPrice(TradePacket message) {
        String price;
        List<String> tzPriceArr = new ArrayList<>();
        // Only row 0 is read. The first key depends on buyFlag and the other two are the same in
        // every mode.
        tzPriceArr.add(buyFlag ? "1167" : "1156");
        tzPriceArr.add("1181");
        tzPriceArr.add("1178");
        for (int i = 0; i < 3; i++) {
            price = message.getString(0, tzPriceArr.get(i));
            if (!TextUtils.isEmpty(price)) {
                return price;
            }
        }
        return "0";
    }

    @Override
    public void handleResponse(final NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response == null) {
            return;
        }
        // The cast assumes every reply reaching this screen is a TradeResponse2.
        final CryptoPacket cpack = ((TradeResponse2) response).getTradePack();
        // When the connection check fails, the reply is dropped with no further handling here.
        boolean succ = CryptoPacket.checkConnected(cpack, getActivity());
        if (!succ) {
            return;
        }
        final TradePacket message = TradePacket.parse(cpack.getPayload());

        if (request == queryRequest) {
            if (!message.isSuccess()) {
                showToast(message.getMessage());
                return;
            }
            final int count = message.getRowCount();
            // With no rows, stockCode and marketCode keep their earlier values, which may come
            // from the account picker.
            if (count > 0) {
                stockCode = Functions.safeString(message.getString(0, "1021"));
                if (accountList != null) {
                    // The loop scans from the last account to the first, and each row whose column
                    // 0 equals stockCode sets marketCode. It stops at the first such row with
                    // column 2 "1". Otherwise the lowest-index match wins. For example, matches at
                    // rows 4 and 1 with no flag end on row 1, while a flag on row 4 ends the loop
                    // there.
                    for (int i = accountList.length - 1; i >= 0; i--) {
                        if (accountList[i][0].equals(stockCode)) {
                            String tmp = accountList[i][2];
                            if (tmp != null && tmp.equals("1")) {
                                marketCode = accountList[i][1];
                                break;
                            } else {
                                marketCode = accountList[i][1];
                            }
                        }
                    }
                }
            }
            // Moves the picker to the first entry whose text contains both the account and the
            // market name, keeping it in step with the lookup result.
            ArrayList<String> data = sp_account.getDataList();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).contains(marketCode) && data.get(i).contains(TradeUtils.getMarketName(stockCode))) {
                    sp_account.setDataList(sp_account.getDataList(), i, true);
                    break;
                }
            }
            tv_name.setText(Functions.safeString(message.getString(0, "1037")));
            serialNo = message.getString(0, "1021");
            et_price.setText(Functions.safeString(getPrice(message)));
            // Chains the maximum-quantity request, using the same price that was just shown.
            queryAvailableCount(marketCode, et_code.getText().toString(), getPrice(message));
        } else if (request == quoteRequest) {
            if (message.isSuccess() && message.getRowCount() > 0) {
                // This text is what the fraction buttons parse.
                tv_count.setText(Functions.safeString(message.getString(0, "1462")));
                // Only mode 3 shows the days row.
                if (type == 3) {
                    ll_days.setVisibility(View.VISIBLE);
                    tv_day.setText(Functions.safeString(message.getString(0, "6208")));
                }
            }
        } else if (request == submitRequest || request == bondRequest) {
            // Both order kinds share this branch and report success with the value from row 0.
            if (message.isSuccess()) {
                showMessage("委托请求提交成功。合同号为：" + message.getString(0, "1042"));
            } else {
                showMessage(message.getMessage());
            }
        }
    }

    // 按证券代码查询
    private void queryBondInfo(String code) {
        if (code == null) {
            return;
        }
        // When not logged in, typing a code does nothing.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket message = TradeUtils.createPacket("11102");
        message.setString("1003", "0");
        message.setString("1036", code);
        CryptoPacket[] array = {new CryptoPacket(message.toBytes())};
        // Stored before sending so the reply can be matched against it in handleResponse.
        queryRequest = new TradeRequest(array);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    // 查询最大可委托数量
    private void queryAvailableCount(String marketCode, String code, String tzPrice) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // With no marketCode, for example after a lookup with no matching account, no maximum is
        // requested and the count stays "--".
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(marketCode)) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12124");
        tradePacket.setString("1021", stockCode);
        tradePacket.setString("1019", marketCode);
        tradePacket.setString("1036", code);
        tradePacket.setString("1041", tzPrice);
        tradePacket.setString("1026", bizCode);
        tradePacket.setString("1221", "");
        tradePacket.setString("1028", "");
        CryptoPacket cpack2 = new CryptoPacket(tradePacket.toBytes());
        CryptoPacket[] array = {cpack2};
        quoteRequest = new TradeRequest(array);
        quoteRequest.setTradePacket(tradePacket);
        registRequestListener(quoteRequest);
        sendRequest(quoteRequest, true);
    }

    // 融资/融券委托
    private void submitBuyOrder(int type) {
        // The parameter shadows the type field. It is 2 or 3 here, not the screen mode.
        TradePacket tradePacket = TradeUtils.createPacket("11116");
        tradePacket.setInt("1026", type);
        tradePacket.setString("1021", stockCode);
        tradePacket.setString("1019", marketCode);
        tradePacket.setString("1003", serialNo == null ? "0" : serialNo);
        tradePacket.setString("1036", Functions.safeString(et_code.getText().toString()));
        tradePacket.setString("1041", Functions.safeString(et_price.getText().toString()));
        tradePacket.setString("1029", "1");
        tradePacket.setString("1040", Functions.safeString(et_num.getText().toString()));
        CryptoPacket cpack = new CryptoPacket(tradePacket.toBytes());
        CryptoPacket[] array = {cpack};
        submitRequest = new TradeRequest(array);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
        // Runs right after sending, so the form is already cleared when the reply arrives and the
        // reply only produces a message.
        clearCodeInput();
    }

    // 入库/出库委托
    private void submitBondOrder(int type) {
        // The parameter shadows the type field. It is 0 or 1 here, not the screen mode.
        TradePacket tradePacket = TradeUtils.createPacket("12462");
        tradePacket.setInt("1026", type);
        tradePacket.setString("1021", stockCode);
        tradePacket.setString("1019", marketCode);
        tradePacket.setString("1036", Functions.safeString(et_code.getText().toString()));
        tradePacket.setString("1041", Functions.safeString(et_price.getText().toString()));
        tradePacket.setString("1040", Functions.safeString(et_num.getText().toString()));
        CryptoPacket cpack = new CryptoPacket(tradePacket.toBytes());
        CryptoPacket[] array = {cpack};
        bondRequest = new TradeRequest(array);
        registRequestListener(bondRequest);
        sendRequest(bondRequest, true);
        clearCodeInput();
    }
}
