/*
 * Handles one after-hours fixed-price buy or sell order. A six-character code starts the 11102
 * lookup, whose reply sets the market and holder account and sends a three-part quote batch. Each
 * quote reply is merged into one MarketQuote and pushed through QuoteObservable to
 * MarketQuoteView. The 2940 reply also writes the latest price into the price field and starts the
 * available-quantity query. Confirm checks the inputs, shows a dialog and submits the order with
 * the field texts; success clears the quantity and requeries the available amount. clearData
 * resets the per-security state whenever the code stops being six characters.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 盘后固定价格交易的买入 / 卖出页（科创板 TechnologyCommonStock，创业板 ChuangPanhouCommonStock）。
 * "type" 0 买入、1 卖出；"category" 为 true 时是创业板。委托价是收盘价：代码输入满 6 位后查证券信息
 * (11102)，再取行情 (2939 静态、2940 实时、2941 最近五笔成交) 填入 MarketQuoteView，并查可买 / 可卖
 * 数量 (11110)；确认后以收盘价报 11116。
 */
public class EntrustFragment extends DelegateFragment implements View.OnClickListener {
    private View rootView;
    private EditText codeEdit;
    private EditText priceEdit;
    private EditText numberEdit;
    private TextView nameText;
    private TextView accountText;
    private TextView availableText;
    private Button confirmButton;
    private MarketQuoteView marketView;
    /**
     * MarketQuoteView is its only observer, and onDestroyView removes it.
     */
    private final QuoteObservable quoteObservable = new QuoteObservable();

    /** 0 买入，1 卖出。 */
    private int type = 0;
    /** 创业板盘后（ChuangPanhouCommonStock）。 */
    private boolean chuangBoard = false;
    /**
     * Set only when the code field holds exactly six characters. While it is null, no security is
     * selected: queryAvailable, onClick, refresh and the quote handling all check for that.
     */
    private String stockCode;
    /**
     * Filled from the 11102 reply. Until then it stays empty, which blocks both refresh and
     * confirm.
     */
    private String marketCode = "";
    private String holderAccount = "";
    /**
     * Decimal places taken from the 2939 reply and used to format the latest price into the price
     * field. clearData does not reset it, so it keeps the last security's value until a new 2939
     * reply arrives.
     */
    private int decimals = 2;
    /**
     * Previous close from the 2939 reply, kept as the raw integer the quote packets carry.
     */
    private int preClose;
    /**
     * Created on the first quote reply and dropped by clearData, so each new security starts from
     * an empty quote.
     */
    private MarketQuote marketQuote;

    /**
     * handleResponse tells replies apart by comparing the request against these fields. A newer
     * request replaces the field, so a late reply to an older request of the same kind matches
     * nothing and is ignored.
     */
    private TradeRequest stockRequest;
    private TradeRequest availableRequest;
    private TradeRequest entrustRequest;
    private BatchRequest quoteRequest;

    /** 把行情推给 MarketQuoteView（它是 Observer）。 */
    static class QuoteObservable extends Observable {
        /**
         * setChanged has to come first; without it notifyObservers sends nothing.
         */
        void publish(Object data) {
            setChanged();
            notifyObservers(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.technology_entrust_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the page stays in buy mode (type 0) with chuangBoard false.
            type = bundle.getInt("type", 0);
            chuangBoard = bundle.getBoolean("category", false);
        }
        codeEdit = (EditText) rootView.findViewById(R.id.et_code);
        priceEdit = (EditText) rootView.findViewById(R.id.et_price);
        numberEdit = (EditText) rootView.findViewById(R.id.et_number);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        accountText = (TextView) rootView.findViewById(R.id.tv_account);
        availableText = (TextView) rootView.findViewById(R.id.tv_ava_count);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setText(type == 0 ? "买入" : "卖出");
        confirmButton.setOnClickListener(this);

        marketView = new MarketQuoteView(getActivity());
        ((FrameLayout) rootView.findViewById(R.id.fl_market)).addView(marketView);
        // The view is registered before the first clearData, so the null published there already
        // reaches it.
        quoteObservable.addObserver(marketView);
        // 点行情里的价格，把它填到委托价里
        marketView.bindPriceClick(type, priceEdit);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reaching six characters starts a lookup, and so does retyping the same code. Any
                // other length after a selection clears everything; for example, deleting one
                // digit of 600000 drops the quote, the account and the price.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    queryStock();
                } else if (stockCode != null) {
                    clearData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Puts the labels into their placeholder state.
        clearData();
        return rootView;
    }

    /** 换 tab 前清掉输入的证券。 */
    public void clearStockQuery() {
        // This can run before onCreateView, hence the null check. Emptying the text also fires the
        // watcher, which calls clearData if a code was selected.
        if (codeEdit != null) {
            codeEdit.setText("");
        }
        clearData();
    }

    private void clearData() {
        stockCode = null;
        marketCode = "";
        holderAccount = "";
        preClose = 0;
        marketQuote = null;
        // The state fields are reset before this check, so they are cleared even when no view
        // exists yet.
        if (rootView == null) {
            return;
        }
        nameText.setText("");
        accountText.setText("股东账号：--");
        priceEdit.setText("");
        numberEdit.setText("");
        availableText.setText((type == 0 ? "可买：" : "可卖：") + "--");
        quoteObservable.publish(null);
        marketView.clearData();
    }

    /** 右上角刷新：重取行情和可买 / 可卖数量。 */
    @Override
    public void refresh() {
        // Does nothing until the 11102 reply has set marketCode.
        if (stockCode != null && !TextUtils.isEmpty(marketCode)) {
            requestQuote();
            queryAvailable();
        }
    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void queryStock() {
        // Returns without any message when not logged in; the same holds for the other trade
        // requests.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // 1036 carries the code and 1003 is sent empty. The reply goes to handleResponse, which
        // then requests the quote.
        TradePacket packet = TradeUtils.createPacket("11102");
        packet.put("1003", "");
        packet.put("1036", stockCode);
        stockRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())});
        stockRequest.setTradePacket(packet);
        registRequestListener(stockRequest);
        sendRequest(stockRequest, true);
    }

    private void queryAvailable() {
        if (!TradeUtils.isLoggedIn() || stockCode == null) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("11110");
        // 1026 carries the direction as "0" or "1". 1041 carries the current price text: the
        // latest price right after a 2940 reply, and whatever is in the field on later calls from
        // refresh or after an order.
        packet.put("1026", String.valueOf(type));
        packet.put("1021", marketCode);
        packet.put("1019", holderAccount);
        packet.put("1036", stockCode);
        packet.put("1041", priceEdit.getText().toString());
        availableRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())});
        registRequestListener(availableRequest);
        sendRequest(availableRequest, false);
    }

    private void requestQuote() {
        // All three writers go out in one batch. handleQuote tells their replies apart by
        // payload.protocol.
        String code = Functions.toFullCode(stockCode, marketCode);
        PacketWriter[] writers = new PacketWriter[3];
        writers[0] = new PacketWriter(2939);
        writers[0].writeString(code);
        writers[1] = new PacketWriter(2940);
        writers[1].writeString(code);
        // 最新的五笔成交
        writers[2] = new PacketWriter(2941);
        writers[2].writeString(code);
        writers[2].writeInt(-1);
        writers[2].writeShort(-5);
        quoteRequest = new BatchRequest(writers);
        registRequestListener(quoteRequest);
        sendRequest(quoteRequest, false);
    }

    private void submitEntrust() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("11116");
        packet.put("1026", String.valueOf(type));
        packet.put("1021", marketCode);
        packet.put("1019", holderAccount);
        packet.put("1036", stockCode);
        packet.put("1041", priceEdit.getText().toString());
        // The quantity is sent as typed; onClick only checks that it is not empty.
        packet.put("1040", numberEdit.getText().toString());
        entrustRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())});
        entrustRequest.setTradePacket(packet);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_confirm) {
            return;
        }
        // A six-character code alone is not enough: the 11102 reply must have filled marketCode.
        if (stockCode == null || TextUtils.isEmpty(marketCode)) {
            showMessage("请输入证券代码。");
            return;
        }
        String price = priceEdit.getText().toString();
        // "--" counts as no price, the same as an empty field.
        if (TextUtils.isEmpty(price) || "--".equals(price)) {
            showMessage("没有收盘价，不能盘后定价委托。");
            return;
        }
        String number = numberEdit.getText().toString();
        if (TextUtils.isEmpty(number)) {
            showMessage("请输入委托数量。");
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("股东账号:", holderAccount);
        model.add("证券代码:", stockCode);
        model.add("证券名称:", nameText.getText().toString());
        model.add("委托价格:", price);
        model.add("委托数量:", number);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle((chuangBoard ? "创业板" : "科创板") + (type == 0 ? "盘后定价买入" : "盘后定价卖出"));
        dialog.setListData(model.getTableList());
        // The order is sent only from the dialog's confirm button; cancel just closes the dialog.
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response == null) {
            return;
        }
        // Quote replies are dropped once clearData has reset stockCode, so a late reply cannot
        // repaint a cleared screen.
        if (request == quoteRequest) {
            if (response instanceof ResponsePacket && stockCode != null) {
                handleQuote(((ResponsePacket) response).getPayload());
            }
            return;
        }
        if (!(response instanceof TradeResponse2)) {
            return;
        }
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        // When checkConnected returns false, the reply is not processed any further.
        if (!CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
            return;
        }
        TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
        if (request == stockRequest) {
            // A failed or empty lookup shows the server message and leaves marketCode empty, so
            // confirm and refresh stay blocked.
            if (!packet.isSuccess() || packet.getRowCount() == 0) {
                showMessage(packet.getMessage());
                return;
            }
            marketCode = Functions.nonNull(packet.getValue(0, "1021"));
            holderAccount = Functions.nonNull(packet.getValue(0, "1019"));
            // When the reply carries no holder account, one is taken from the local account table
            // for the reply's market.
            if (TextUtils.isEmpty(holderAccount)) {
                holderAccount = findHolder(marketCode);
            }
            nameText.setText(Functions.nonNull(packet.getValue(0, "1037")));
            accountText.setText("股东账号：" + holderAccount);
            requestQuote();
        } else if (request == availableRequest) {
            // A failed or empty reply shows "--" instead of an error message.
            String count = packet.isSuccess() && packet.getRowCount() > 0
                    ? Functions.nonNull(packet.getValue(0, "1061")) : "";
            availableText.setText((type == 0 ? "可买：" : "可卖：") + (TextUtils.isEmpty(count) ? "--" : count));
        } else if (request == entrustRequest) {
            if (!packet.isSuccess()) {
                showMessage(packet.getMessage());
                return;
            }
            // Only the quantity is cleared, so the code and price stay for another order. The
            // available amount is then requeried.
            showMessage("委托请求提交成功。合同号为：" + packet.getValue(0, "1042"));
            numberEdit.setText("");
            queryAvailable();
        }
    }

    /** 股东账号表里这个市场的账号，主账号（第三列为 "1"）优先。 */
    private String findHolder(String market) {
        // The last row for the market wins, unless a row whose third column is "1" comes first,
        // which stops the loop. For example, rows {m, A1, 0}, {m, A2, 1}, {m, A3, 0} give A2;
        // without the "1" row they give A3. No matching market gives "".
        String holder = "";
        String[][] accounts = TradeUtils.accounts;
        if (accounts != null) {
            for (String[] account : accounts) {
                if (account[0].equals(market)) {
                    holder = account[1];
                    if ("1".equals(account[2])) {
                        break;
                    }
                }
            }
        }
        return holder;
    }

    private void handleQuote(ResponsePacket.Payload payload) {
        if (payload == null || payload.data == null || payload.data.length == 0) {
            return;
        }
        // Created by whichever reply comes first, so the three replies can arrive in any order and
        // still update one object.
        if (marketQuote == null) {
            marketQuote = new MarketQuote();
            marketQuote.setRealtime(true);
        }
        PacketReader reader = new PacketReader(payload.data);
        if (payload.protocol == 2939) {
            // The fields before decimals and preClose are read only to move the reader forward.
            reader.readString();
            reader.readString();
            reader.readByte();
            decimals = reader.readByte();
            reader.readUnsignedShort();
            preClose = reader.readInt();
            marketQuote.setDecimals(decimals);
            // MarketQuote 以 price 为比较基准（昨收），close 为显示的收盘价
            marketQuote.setPrice(preClose);
        } else if (payload.protocol == 2940) {
            // When this first byte is 1, three more ints follow the six skipped ones and are
            // skipped as well.
            int extra = reader.readByte();
            int latest = reader.readInt();
            int open = reader.readInt();
            int high = reader.readInt();
            for (int i = 0; i < 6; i++) {
                reader.readInt();
            }
            if (extra == 1) {
                reader.readInt();
                reader.readInt();
                reader.readInt();
            }
            reader.readUnsignedShort();
            int count = reader.readUnsignedShort();
            int[][] book = new int[count][2];
            for (int i = 0; i < count; i++) {
                book[i][0] = reader.readInt();
                book[i][1] = reader.readInt();
            }
            // 前一半是卖盘（卖五到卖一），后一半是买盘（买一到买五）
            int half = count / 2;
            marketQuote.setClose(latest);
            marketQuote.setOpen(open);
            marketQuote.setHigh(high);
            // With count 10, half is 5: book[4] is sell one and book[5] is buy one, and the second
            // int of each is shown. With count 0 or 1, half is 0 and both values are null.
            marketQuote.setSell(half > 0 ? String.valueOf(book[half - 1][1]) : null);
            marketQuote.setBuy(half > 0 ? String.valueOf(book[half][1]) : null);
            // 盘后定价按收盘价成交
            priceEdit.setText(NumberFormatter.formatPrice(latest, decimals));
            // Every 2940 reply, including one caused by refresh, overwrites the price field. The
            // available-quantity query then runs with that new price.
            queryAvailable();
        } else if (payload.protocol == 2941) {
            reader.readByte();
            reader.readInt();
            int count = reader.readUnsignedShort();
            List<int[]> levels = new ArrayList<int[]>();
            for (int i = 0; i < count; i++) {
                // Each entry keeps time, volume and a 1/0 flag taken from the price's top bit; the
                // price itself is not stored.
                int time = reader.readInt();
                int price = reader.readInt();
                int volume = reader.readInt();
                // 价格最高位置 1 是主动买
                levels.add(new int[]{time, volume, (price & 0x80000000) != 0 ? 1 : 0});
            }
            marketQuote.setLevels(levels);
        }
        reader.close();
        // Every reply publishes the whole merged quote, so the view is redrawn once for each of
        // the three replies.
        quoteObservable.publish(marketQuote);
    }

    @Override
    public void onDestroyView() {
        // Once the view is destroyed, later publishes reach no observer.
        quoteObservable.deleteObservers();
        super.onDestroyView();
    }
}
