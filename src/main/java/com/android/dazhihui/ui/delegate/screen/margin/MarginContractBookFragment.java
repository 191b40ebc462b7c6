/*
 * Lets the user book a securities-lending contract from a header form above a table. Typing a
 * six-character contract code starts a chain of trade requests, each sent from the previous reply
 * in handleResponse: contract details (11102), then periods and rates (22104), then the booking
 * value (12124). The period and rate lists, the selected index and the contract's market, category
 * and account fields are shared by those replies, the day picker and the final 22042 submission.
 * The submission runs only after checkBeforeSubmit passes and the user confirms a dialog. Quote
 * requests 2939/2940 poll the contract price, and each price reply queues the next poll through
 * refreshHandler five seconds later. clearContractInfo resets the form and lists whenever the code
 * changes.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.OnePickerPopup;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 融券合约预约界面
 */
public class MarginContractBookFragment extends TableListScreen implements View.OnClickListener {

    /**
     * Holds the inflated contract_book_fragment layout; every view lookup in findViews
     * and the day picker anchor go through it, so it must be set in initColumns before either
     * runs.
     */
    private View rootView2;

    /**
     * Header form views, bound by findViews from rootView2; contractInput drives the whole request
     * chain through its text watcher.
     */
    private EditText contractInput;// 合约编号
    private TextView nameText;// 合约名称
    private EditText daysInput;// 合约期限
    private EditText numInput;// 委托数量
    private ImageView dropDownIcon;// 下拉
    private TextView priceText;// 合约价格
    private TextView rateText;// 合约利率
    private TextView bookValueText;// 预约价值
    private Button confirmButton;// 确认申请按钮
    private OnePickerPopup daysPicker;// 选择期限

    /**
     * Set from the 11102 reply (marketCode) and from the TradeUtils.accounts scan (stockType),
     * then sent with 12124 and 22042; clearContractInfo does not reset them, so they keep the
     * previous contract's values until the next 11102 reply.
     */
    private String stockType;
    private String marketCode;
    /**
     * Set only when the input reaches six characters; clearContractInfo leaves it alone, so it
     * keeps the last full code while the input is shorter.
     */
    private String contractCode;// 合约编号
    /**
     * Decimal count for the 2940 price, read from the 2939 reply; it stays 0 until the first 2939
     * reply.
     */
    private int priceDecimals;// 保留位数

    /**
     * Parallel lists: entry i of periodCodes pairs with entry i of rateValues, both appended row
     * by row from the 22104 reply.
     */
    private ArrayList<String> periodCodes = new ArrayList<String>();// 期限代码
    private ArrayList<String> rateValues = new ArrayList<String>();// 对应费率
    /**
     * Taken from field 1021 of the 11102 reply and sent as field 1003 in the booking.
     */
    private String shareholderAccount;
    /**
     * Each request field holds only the latest request of its kind; handleResponse tells replies
     * apart by comparing the request object with these, so a reply to an older request of the same
     * kind matches none and is ignored.
     */
    private TradeRequest orderRequest;
    /**
     * Index into periodCodes and rateValues, set by the day picker or by the period matched in the
     * rate list reply; it is reset to 0 when the lists are cleared.
     */
    private int selectedDayIndex;
    private TradeRequest rateListRequest;
    private TradeRequest bookValueRequest = null;
    private TradeRequest contractInfoRequest = null;
    /**
     * True once a 2939 reply has supplied priceDecimals; after that, price polling sends only
     * 2940. clearContractInfo resets it so a new contract fetches its decimals again.
     */
    private boolean hasPriceConfig = false;

    /**
     * Checks in order a six-character code, non-empty period and rate lists, a known category and
     * market, and a non-empty quantity; the first failure shows its message and returns false.
     */
    private boolean checkBeforeSubmit() {
        if (TextUtils.isEmpty(contractCode) || contractCode.length() != 6) {
            showMessage("请输入合约编号");
            return false;
        }

        if (rateValues.size() == 0 || periodCodes.size() == 0) {
            showMessage("未获取到合约期限和费率");
            return false;
        }
        if (TextUtils.isEmpty(stockType) || TextUtils.isEmpty(marketCode)) {
            showMessage("未获取到股东账号和股东类别");
            return false;
        }
        String num = numInput.getText().toString();
        if (TextUtils.isEmpty(num)) {
            showMessage("请输入预约数量");
            return false;
        }
        return true;
    }

    /**
     * 合约编号改变，清除表头部相关数据
     */
    private void clearContractInfo() {
        nameText.setText("");
        priceText.setText("--");
        rateText.setText("--");
        bookValueText.setText("--");
        // The day text is cleared as well, which is why onRowClick writes the row's days only
        // after setting the contract code.
        daysInput.setText("");
        numInput.setText("");
        periodCodes.clear();
        rateValues.clear();
        selectedDayIndex = 0;
        // Cancels any queued price poll for the old contract.
        refreshHandler.removeMessages(1);
        hasPriceConfig = false;
    }

    /**
     * 获取合约编号、价格、利率、数量等控件
     */
    private void findViews() {
        priceText = (TextView) rootView2.findViewById(R.id.tv_price);
        rateText = (TextView) rootView2.findViewById(R.id.contract_rate_value);
        TextView modeText = (TextView) rootView2.findViewById(R.id.tv_mode_value);
        bookValueText = (TextView) rootView2.findViewById(R.id.tv_book_value);

        nameText = (TextView) rootView2.findViewById(R.id.tv_name);
        contractInput = (EditText) rootView2.findViewById(R.id.et_contract);
        daysInput = (EditText) rootView2.findViewById(R.id.et_days);
        numInput = (EditText) rootView2.findViewById(R.id.et_num);
        dropDownIcon = (ImageView) rootView2.findViewById(R.id.img_down);
        confirmButton = (Button) rootView2.findViewById(R.id.btn_confirm);
    }

    /**
     * 选择合约期限弹框
     */
    private void setupDayPicker() {
        daysPicker = new OnePickerPopup(getActivity());
        daysPicker.setTitle("合约期限");
        daysPicker.setOnPickListener(new OnePickerPopup.OnPickListener() {
            @Override
            public void onPicked(String text, int position) {
                selectedDayIndex = position;
                daysInput.setText(String.format(getContext().getResources().getString(R.string.contract_days), text));
                String rate = rateValues.get(position);
                // The picker lists periodCodes, so position indexes both lists; e.g. rate "0.086"
                // times 100 gives 8.6, setScale(2) makes 8.60, shown as "8.60%".
                String result = Functions.multiply(rate, "100").setScale(2).toString() + "%";
                rateText.setText(result);
            }
        });
    }

    /**
     * 合约申请信息的弹框
     */
    private void showApplyConfirm() {
        // The dialog shows the values as currently displayed in the form; only the confirm button
        // leads to submitBooking, and cancel does nothing.
        String message = "借入合约:" + contractInput.getText().toString() + "\n";
        message += "合约期限:" + daysInput.getText().toString() + "\n";
        message += "合约利率:" + rateText.getText().toString() + "\n";
        message += "预约数量:" + numInput.getText().toString() + "\n";

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("申请确认");
        dialog.setContentText(message);
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitBooking();
            }
        });
        dialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {

            }
        });
        dialog.showIn(getActivity());
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        dropDownIcon.setOnClickListener(this);
        daysInput.setOnClickListener(this);
        contractInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit clears the header first; reaching exactly six characters also records
                // the code and sends 11102, which starts the 11102, 22104, 12124 chain, while any
                // other length just leaves the form cleared.
                if (s.toString().length() == 6) {
                    clearContractInfo();
                    contractCode = s.toString();
                    requestContractInfo();
                } else {
                    clearContractInfo();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 检查合约编号，绑定相关表头数据
     */
    private void requestContractInfo() {
        String securitiesCode = contractCode;
        if (securitiesCode == null) {
            return;
        }
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Sends 11102 with the code in field 1036; the reply is matched through
        // contractInfoRequest in handleResponse.
        TradePacket tradePacket = TradeUtils.createPacket("11102");
        tradePacket.put("1003", "0");
        tradePacket.put("1036", securitiesCode);
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getData());
        CryptoPacket[] cryptoPackets = { cryptoPacket };
        contractInfoRequest = new TradeRequest(cryptoPackets);
        registRequestListener(contractInfoRequest);
        sendRequest(contractInfoRequest, true);
    }

    /**
     * 融券预约价值
     */
    private void requestBookValue() {
        TradePacket tradePacket = TradeUtils.createPacket("12124");
        tradePacket.put("1552", "1");
        tradePacket.put("1021", marketCode);
        tradePacket.put("1019", stockType);
        tradePacket.put("1036", contractCode);
        // Uses the price as displayed in priceText, so it carries whatever the 11102 reply or the
        // latest price poll last wrote there.
        tradePacket.put("1041", priceText.getText().toString());
        tradePacket.put("1026", "84");
        tradePacket.put("6207", "2");
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getData());
        CryptoPacket[] cryptoPackets = { cryptoPacket };
        bookValueRequest = new TradeRequest(cryptoPackets);
        registRequestListener(bookValueRequest);
        sendRequest(bookValueRequest, false);
    }

    /**
     * 合约申请
     */
    private void submitBooking() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Sends 22042 with the account, market, category, code, quantity and the selected period's
        // rate and code; the reply is matched through orderRequest.
        TradePacket tradePacket = TradeUtils.createPacket("22042");
        tradePacket.put("1003", shareholderAccount);
        tradePacket.put("1021", marketCode);
        tradePacket.put("1019", stockType);
        tradePacket.put("1036", contractCode);
        tradePacket.put("1040", numInput.getText().toString());// 委托数量
        // selectedDayIndex must be below the list sizes; checkBeforeSubmit only checks that the
        // lists are non-empty.
        tradePacket.put("2577", rateValues.get(selectedDayIndex));// 期限费率
        tradePacket.put("2578", periodCodes.get(selectedDayIndex));// 标识期限
        tradePacket.put("2579", "1");
        tradePacket.put("1515", "");
        tradePacket.put("1396", "1");
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getData());
        CryptoPacket[] cryptoPackets = { cryptoPacket };
        orderRequest = new TradeRequest(cryptoPackets);
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
    }

    /**
     * 请求合约期限、费率
     */
    private void requestRateList() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Sends 22104 for the current code; the reply fills the period and rate lists and then
        // triggers requestBookValue.
        TradePacket tradePacket = TradeUtils.createPacket("22104");
        tradePacket.put("1036", contractCode);
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getData());
        CryptoPacket[] cryptoPackets = { cryptoPacket };
        rateListRequest = new TradeRequest(cryptoPackets);
        registRequestListener(rateListRequest);
        sendRequest(rateListRequest, true);
    }

    @Override
    public void initColumns() {
        // The order matters: findViews, bindListeners and the picker anchor all read views through
        // rootView2, so the layout must be inflated and added first.
        rootView2 = layoutInflater.inflate(R.layout.contract_book_fragment, null);
        addContentView(rootView2);
        findViews();
        bindListeners();
        setupDayPicker();
    }

    @Override
    public void onVisible() {
        requestData(true);
    }

    public void requestPrice(boolean isShow) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        String securitiesCode = contractCode;
        if (securitiesCode == null) {
            return;
        }
        // The quote code is built from the contract code and the market code taken from the 11102
        // reply.
        String securities = Functions.makeStockCode(securitiesCode, marketCode);

        PacketWriter[] writers;
        // The first poll for a contract batches 2939 (price settings) with 2940 (price); later
        // polls send 2940 alone once hasPriceConfig is set.
        if (!hasPriceConfig) {
            writers = new PacketWriter[] { new PacketWriter(2939), new PacketWriter(2940), };
            writers[0].writeString(securities);
            writers[1].writeString(securities);
        } else {
            writers = new PacketWriter[] { new PacketWriter(2940), };
            writers[0].writeString(securities);
        }
        BatchRequest request = new BatchRequest(writers);
        registRequestListener(request);
        sendRequest(request, isShow);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Quote replies return early; only trade replies reach the cast to TradeResponse2 below.
        if (response instanceof ResponsePacket) {
            ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
            if (payload != null) {
                int op = payload.protocol;
                // 2939 reply: two strings and a byte are skipped, and the next byte is the price's
                // decimal count.
                if (op == 2939) {
                    byte[] storedData = payload.data;
                    if (storedData != null && storedData.length > 0) {
                        PacketReader packetReader = new PacketReader(storedData);
                        packetReader.readString();
                        packetReader.readString();
                        packetReader.readByte();
                        // 取价格保留小数位
                        priceDecimals = packetReader.readByte();
                        hasPriceConfig = true;
                    }
                    return;
                } else if (op == 2940) {
                    byte[] storedData = payload.data;
                    if (storedData != null && storedData.length > 0) {
                        // 2940 reply: a byte is skipped, then the price is read as an int that
                        // formatPrice scales by priceDecimals.
                        PacketReader packetReader = new PacketReader(storedData);
                        packetReader.readByte();
                        int price = packetReader.readInt();
                        priceText.setText(NumberFormatter.formatPrice(price, priceDecimals));
                        // Each price reply queues the next poll, so polling goes on for as long as
                        // replies keep arriving and no clear or destroy removes the message.
                        refreshHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    return;
                }
            }
        }
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getCryptoPacket();
        if (cryptoPacket != null) {
            // Only a reply that passes checkConnected is parsed; otherwise nothing further happens
            // for this reply.
            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
                if (request == orderRequest) {
                    if (!tradePacket.isOk()) {
                        String error = tradePacket.getMessage();
                        showMessage(error);
                    } else {
                        // On success, clearing the contract input fires the watcher, which resets
                        // the header, before the order number is shown and the table reloaded.
                        String orderNo = tradePacket.getString(0, "1042");
                        contractInput.setText("");
                        showMessage("委托编号：" + orderNo);
                        refreshData();
                    }
                } else if (request == rateListRequest) {
                    if (!tradePacket.isOk()) {
                        String error = tradePacket.getMessage();
                        showMessage(error);
                    } else {
                        // Clears nothing before appending, so the lists rely on clearContractInfo
                        // having emptied them when the code changed.
                        int number = tradePacket.getRowCount();
                        if (number > 0) {
                            for (int i = 0; i < number; i++) {
                                String rate = tradePacket.getString(i, "2577");
                                String period = tradePacket.getString(i, "2578");
                                periodCodes.add(period);
                                rateValues.add(rate);
                            }
                            // If a period is already shown, e.g. written by onRowClick, the text
                            // before the first 天 is compared with each period code, so "30天" gives
                            // "30". A match selects that index and rate, and with duplicate
                            // periods the last matching row wins; with no match the first period
                            // and its rate are selected.
                            String day = daysInput.getText().toString();
                            if (!TextUtils.isEmpty(day)) {
                                String[] date = day.split("天"); // 合约日期
                                boolean isHaveDay = false;
                                for (int i = 0; i < rateValues.size(); i++) {
                                    if (date[0].equals(periodCodes.get(i))) {
                                        String temp = Functions.multiply(rateValues.get(i), "100").setScale(2).toString() + "%";
                                        rateText.setText(temp);
                                        selectedDayIndex = i;
                                        isHaveDay = true;
                                    }
                                }
                                if (!isHaveDay) {
                                    daysInput.setText(String.format(getContext().getResources()
                                            .getString(R.string.contract_days), periodCodes.get(0)));
                                    String rate = Functions.multiply(rateValues.get(0), "100").setScale(2).toString() + "%";
                                    rateText.setText(rate);
                                    selectedDayIndex = 0;
                                }
                            }
                        }
                        // Sent even when the reply has no rows, so the booking value is requested
                        // in either case.
                        requestBookValue();
                    }
                } else if (request == bookValueRequest) {
                    if (!tradePacket.isOk()) {
                        String error = tradePacket.getMessage();
                        showMessage(error);
                    } else {
                        // Only the first row's field 1462 is shown; a reply with no rows leaves
                        // "--" in place.
                        if (tradePacket.getRowCount() > 0) {
                            String value = tradePacket.getString(0, "1462");// 融券预约价值
                            bookValueText.setText(value);
                        }
                    }

                } else if (request == contractInfoRequest) {
                    // A failed reply, or one with an empty code, returns silently, leaving the
                    // header cleared and ending the chain before 22104.
                    if (!tradePacket.isOk()) {
                        return;
                    } else {
                        String num = tradePacket.getString(0, "1036");
                        if (num.equals("")) {
                            return;
                        }
                    }

                    String name = tradePacket.getString(0, "1037"); // 融券合同名称
                    nameText.setText(name);

                    shareholderAccount = tradePacket.getString(0, "1021");// 股东账号
                    marketCode = tradePacket.getString(0, "1021");
                    // Scans TradeUtils.accounts from the end for rows whose column 0 equals
                    // marketCode and takes column 1 as stockType. A row with "1" in column 2 stops
                    // the scan; otherwise the earliest matching row's value is the one kept.
                    for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        if (TradeUtils.accounts[i][0].equals(marketCode)) {
                            String details = TradeUtils.accounts[i][2];
                            if (details != null && details.equals("1")) {
                                stockType = TradeUtils.accounts[i][1];
                                break;
                            } else {
                                stockType = TradeUtils.accounts[i][1];
                            }

                        }
                    }

                    String price1 = tradePacket.getString(0, "1178");// 合约价格1
                    String price2 = tradePacket.getString(0, "1181");// 合约价格2
                    String fail1 = tradePacket.getString(0, "1172");
                    String fail2 = tradePacket.getString(0, "1173");
                    // Colours the price by price2 minus price1: above zero the profit colour,
                    // below zero the loss colour, zero the neutral colour; price2 is then shown
                    // with three decimals.
                    String temp = Functions.subtract(price2, price1).toString();
                    if (Functions.toFloat(temp) > 0) {
                        priceText.setTextColor(getResources().getColor(R.color.futures_profit_color));
                    } else if (Functions.toFloat(temp) < 0) {
                        priceText.setTextColor(getResources().getColor(R.color.futures_loss_color));
                    } else {
                        priceText.setTextColor(getResources().getColor(R.color.futures_zero_color));
                    }
                    String p = NumberFormatter.formatFloat(Float.parseFloat(price2), 3);
                    priceText.setText(p);
                    // The header is filled, so the chain moves on to the period and rate list.
                    requestRateList();
                }
            }
        } else {
            // A reply without a crypto packet is reported as a failed connection.
            showMessage("　　连接失败，请重试!");
            return;
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The picker opens only once the rate list has arrived; before that the click is ignored.
        if (id == R.id.img_down || id == R.id.et_days) {
            if (periodCodes.size() > 0) {
                daysPicker.setItems(periodCodes);
                daysPicker.show(rootView2);
            }
        } else if (id == R.id.btn_confirm) {
            // The confirmation dialog appears only if every submit check passes.
            if (checkBeforeSubmit()) {
                showApplyConfirm();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued polls so none fire after the screen is gone.
        refreshHandler.removeMessages(1);
        refreshHandler = null;
    }

    /**
     * Message 1 is the price-poll tick queued by each 2940 reply and removed by clearContractInfo
     * and onDestroy.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    requestPrice(false);
                    break;
            }
        }

    };

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] header, String[] content) {
        // Loads a table row into the form. Setting contractInput fires the watcher, which clears
        // the header, including daysInput, and starts the request chain for a six-character code.
        // So the name and days are written after it, and the later rate list reply selects the
        // row's period from daysInput.
        Hashtable itemData = getRowData(position);

        String securitiesCode = Functions.nonNull((String) itemData.get("1036"));
        String contractName = Functions.nonNull((String) itemData.get("1037"));
        String contractDays = Functions.nonNull((String) itemData.get("2373"));
        // Rows without a code are ignored.
        if (!TextUtils.isEmpty(securitiesCode)) {
            clearContractInfo();
            contractInput.setText(securitiesCode);
            nameText.setText(contractName);
            daysInput.setText(String.format(getContext().getResources().getString(R.string.contract_days),
                    contractDays));
            // Places the cursor after the code so further typing continues from the end.
            contractInput.setSelection(securitiesCode.length());
        }
    }
}
