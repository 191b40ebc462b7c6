/*
 * Runs a stock-options order screen that talks to the trade server through several TradeRequest
 * kinds: a position or covered-holding list, a quote lookup, an available-count query, and an
 * order or cancel submission. Each request is kept in its own field, and handleResponse picks a
 * branch by comparing the arriving request with those fields. A quote reply fills the quote and
 * info views, pre-fills the entry once, then sends the count query. A successful order reloads the
 * list from page 0. The static cachedAccount carries an 8-character code into the code input on
 * resume and is cleared on destroy.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsEntrust extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Side codes indexed by sideIndex and sent as field 1213 by requestOrderCount; index 0 gives
     * "4", and indexes 2 to 4 are the sides that isSpecialSide reports.
     */
    private String[] sideCodes;
    private TradeRequest countRequest;
    private DzhHeader header;
    private int pageSize;
    private String tradeType;
    private int pageIndex;
    private TableLayoutGroup resultTable;
    /**
     * Holds field 1289 of the most recent list response and starts at -1 before any list arrives.
     */
    private int nextKey;
    private TradeRequest listRequest;
    private int sideIndex;
    private String stockCode;
    private EditText stockCodeInput;
    private EditText priceInput;
    private EditText quantityInput;
    private TextView infoView1;
    private TextView infoView2;
    private TextView infoView3;
    private TextView infoView4;
    private TextView infoView5;
    private TextView infoView6;
    private TextView infoView7;
    private TextView infoView8;
    private TextView infoView9;
    private TextView infoView10;
    private TextView quoteView1;
    private TextView quoteView2;
    private TextView quoteView3;
    private TextView quoteView4;
    private TextView quoteView5;
    private TextView quoteView6;
    private TextView quoteView7;
    private TextView quoteView8;
    private TextView quoteView9;
    private TextView quoteView10;
    private TextView availableView;
    private EditText extraInput;
    private TradeRequest priceRequest;

    /**
     * Counts how many times the quote response has pre-filled the entry; any nonzero value blocks
     * further pre-filling, and nothing shown resets it, clearFields included.
     */
    private int priceFillCount;

    /**
     * Packet field keys read for each table column, paired by index with columnTitles; both must
     * be set before a list response with rows arrives, and columnKeys needs at least
     * columnTitles.length entries because the row loop sizes cells by columnTitles and reads
     * columnKeys[j].
     */
    private String[] columnKeys;
    private String[] columnTitles;
    private TradeRequest orderRequest;
    /**
     * Shared across instances because it is static; onResume copies it into the code input only
     * when it is exactly 8 characters, and onDestroy sets it back to null.
     */
    public static String cachedAccount;
    private boolean priceFilled;
    private TradeRequest cancelRequest;
    private String shareholderCode;

    public StockOptionsEntrust() {
        pageSize = 20;
        pageIndex = 0;
        nextKey = -1;
        sideIndex = 0;
        stockCode = "";
        priceFilled = false;
        columnTitles = null;
        columnKeys = null;
        sideCodes = new String[] { "4", "5", "3", "1", "2" };
        priceFillCount = 0;
    }

    /**
     * Empties every input, quote and info view and resets sideIndex to 0, so the next count query
     * sends side code "4" with the quantity text included.
     */
    private void clearFields() {
        stockCodeInput.setText("");
        priceInput.setText("");
        quantityInput.setText("");
        extraInput.setText("");

        availableView.setText("");

        quoteView1.setText("");
        quoteView2.setText("");
        quoteView3.setText("");
        quoteView4.setText("");
        quoteView5.setText("");
        quoteView6.setText("");
        quoteView7.setText("");
        quoteView8.setText("");
        quoteView9.setText("");
        quoteView10.setText("");

        infoView1.setText("");
        infoView2.setText("");
        infoView3.setText("");
        infoView4.setText("");
        infoView5.setText("");
        infoView6.setText("");
        infoView7.setText("");
        infoView8.setText("");
        infoView9.setText("");
        infoView10.setText("");

        sideIndex = 0;
    }

    /**
     * True for sideIndex 2, 3 or 4 (codes "3", "1", "2"); for these the count query sends an empty
     * field 1041 and the quote response skips pre-filling.
     */
    private boolean isSpecialSide() {
        return sideIndex != 0 && 1 != sideIndex;
    }

    /**
     * Builds and sends the list request for the current tradeType; only the three closing types
     * and "备兑开仓" send anything, and any other type returns with no request. The request is stored
     * in listRequest so handleResponse can route its reply.
     */
    private void requestPositionList() {
        String sideCode;
        if (tradeType.equals("卖出平仓")) {
            sideCode = "0";
        } else if (tradeType.equals("买入平仓")) {
            sideCode = "1";
        } else if (tradeType.equals("备兑平仓")) {
            sideCode = "2";
        } else if (tradeType.equals("备兑开仓")) {
            sideCode = "";
        } else {
            return;
        }

        TradePacket tradePacket;
        // The covered-open list uses packet 12586 with the first account pair from
        // TradeUtils.accounts and a fixed 1026 of "2"; the closing types use 12580 with the mapped
        // side code in 2286, so sideCode is never read for "备兑开仓". Both page with pageIndex and
        // pageSize (20 by default).
        if (tradeType.equals("备兑开仓")) {
            tradePacket = TradeUtils.createPacket("12586");
            tradePacket.setString("1021", TradeUtils.accounts[0][0]);
            tradePacket.setString("1019", TradeUtils.accounts[0][1]);
            tradePacket.setString("2287", "");
            tradePacket.setString("1026", "2");
            tradePacket.setInt("1206", pageIndex);
            tradePacket.setInt("1277", pageSize);
        } else {
            tradePacket = TradeUtils.createPacket("12580");
            tradePacket.setString("2285", "");
            tradePacket.setString("2286", sideCode);
            tradePacket.setInt("1206", pageIndex);
            tradePacket.setInt("1277", pageSize);
        }

        CryptoPacket[] requests = { new CryptoPacket(tradePacket.toBytes()) };
        registRequestListener(listRequest = new TradeRequest(requests));
        this.sendRequest(listRequest, true);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public boolean OnChildClick(View view) {
        // The tag must be an Integer, because a view with no tag throws on unboxing; tag 0 closes
        // the screen and every tag returns false.
        switch ((Integer) view.getTag()) {
            case 0:
                finish();
                break;
        }

        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = tradeType;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();

        // A null trade pack means no usable reply; only an order or cancel gets a prompt asking
        // the user to check today's orders, and replies to other requests are dropped silently.
        if (tradePack == null) {
            if (request == cancelRequest || request == orderRequest) {
                promptTrade("  网络连接异常，请查询今日委托，检查本次委托是否成功提交。");
            }
            return;
        } else if (request == listRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());

            // A failed list reply shows the server message in a centred short toast and leaves the
            // table as it was.
            if (!tradePacket.isOk()) {
                Toast toast = Toast.makeText(this, tradePacket.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            int size = tradePacket.getRowCount();
            nextKey = tradePacket.getInt("1289");
            if (nextKey == -1) {
                int defaultSize = pageSize;
            }

            // The no-record background appears only when this page is empty and the table holds no
            // rows yet; an empty later page keeps the earlier rows and calls nothing on the table.
            if (size == 0 && resultTable.getDataModel().size() == 0) {
                resultTable.setBackgroundResource(R.drawable.norecord);
                return;
            }

            resultTable.setBackgroundColor(getResources().getColor(R.color.white));

            List<TableLayoutGroup.TableRow2> table = new ArrayList();
            TableLayoutGroup.TableRow2 tableRow;

            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    tableRow = new TableLayoutGroup.TableRow2();
                    tableRow.data = new String[columnTitles.length];
                    tableRow.colors = new int[columnTitles.length];

                    for (int j = 0; j < columnTitles.length; j++) {
                        try {
                            // A cell that cannot be read becomes "-" before formatting, so one bad
                            // field does not abort the row; formatValue then formats each cell by
                            // its column's key.
                            tableRow.data[j] = tradePacket.getString(i, columnKeys[j]).trim();
                        } catch (Exception e) {
                            tableRow.data[j] = "-";
                        }

                        tableRow.data[j] = TradeUtils.formatValue(columnKeys[j], tableRow.data[j]);
                        tableRow.colors[j] = getResources().getColor(R.color.list_header_text_color);
                    }
                    table.add(tableRow);
                }

                // Raw rows are saved under pageIndex before the table is refreshed at that same
                // index.
                this.saveRowData(tradePacket, pageIndex);
                resultTable.refreshData(table, pageIndex);
            }
        } else if (request == priceRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());

            // Error replies and replies with no row are ignored, and the quote views keep their
            // old text.
            if (!tradePacket.isOk()) {
                return;
            }

            if (tradePacket.getRowCount() == 0) {
                return;
            }

            // Field 1178, once normalised into priceStr2, is the reference that every quote view
            // is coloured against; field 1181, once normalised, becomes the fallback entrust price
            // for the pre-fill below.
            String priceStr1 = tradePacket.getString(0, "1181");
            String priceStr2 = tradePacket.getString(0, "1178");

            StockOptionsColumns.decimalDigits(priceStr1);
            String entrustPrice = TradeUtils.normalizePrice(priceStr1);
            priceStr2 = TradeUtils.normalizePrice(priceStr2);

            QuoteFormatter.compareDecimalStringsColor(entrustPrice, priceStr2);

            priceInput.setText(tradePacket.getString(0, "1037"));

            // The ten quote views take fields in pairs (1156/1167, 1157/1168, 1158/1169,
            // 1160/1170, 1161/1171), each coloured by comparing its value with priceStr2.
            priceStr1 = tradePacket.getString(0, "1156");
            quoteView1.setText(priceStr1);
            quoteView1.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1167");
            quoteView2.setText(priceStr1);
            quoteView2.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1157");
            quoteView3.setText(priceStr1);
            quoteView3.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1168");
            quoteView4.setText(priceStr1);
            quoteView4.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1158");
            quoteView5.setText(priceStr1);
            quoteView5.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1169");
            quoteView6.setText(priceStr1);
            quoteView6.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1160");
            quoteView7.setText(priceStr1);
            quoteView7.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1170");
            quoteView8.setText(priceStr1);
            quoteView8.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1161");
            quoteView9.setText(priceStr1);
            quoteView9.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            priceStr1 = tradePacket.getString(0, "1171");
            quoteView10.setText(priceStr1);
            quoteView10.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceStr1, priceStr2));

            // Fields 1151 to 1155 and 1162 to 1166 go to the ten info views as plain text, all
            // drawn in white.
            priceStr1 = tradePacket.getString(0, "1151");
            infoView1.setText(priceStr1);
            priceStr1 = tradePacket.getString(0, "1152");
            infoView2.setText(priceStr1);
            priceStr1 = tradePacket.getString(0, "1153");
            infoView3.setText(priceStr1);
            priceStr1 = tradePacket.getString(0, "1154");
            infoView4.setText(priceStr1);
            priceStr1 = tradePacket.getString(0, "1155");
            infoView5.setText(priceStr1);

            priceStr1 = tradePacket.getString(0, "1162");
            infoView6.setText(priceStr1);
            priceStr1 = tradePacket.getString(0, "1163");
            infoView7.setText(priceStr1);
            priceStr1 = tradePacket.getString(0, "1164");
            infoView8.setText(priceStr1);
            priceStr1 = tradePacket.getString(0, "1165");
            infoView9.setText(priceStr1);
            priceStr1 = tradePacket.getString(0, "1166");
            infoView10.setText(priceStr1);

            infoView1.setTextColor(Color.WHITE);
            infoView2.setTextColor(Color.WHITE);
            infoView3.setTextColor(Color.WHITE);
            infoView4.setTextColor(Color.WHITE);
            infoView5.setTextColor(Color.WHITE);
            infoView6.setTextColor(Color.WHITE);
            infoView7.setTextColor(Color.WHITE);
            infoView8.setTextColor(Color.WHITE);
            infoView9.setTextColor(Color.WHITE);
            infoView10.setTextColor(Color.WHITE);

            // The price field is pre-filled only once
            if(priceFilled || isSpecialSide() || priceFillCount != 0){
                return;
            }

            priceStr1 = tradePacket.getString(0, "1156");
            String priceStr4 = tradePacket.getString(0, "1167");
            String priceStr3;

            // Closing types start from field 1156, opening types start from field 1167, and any
            // other type starts from "0.00".
            if (tradeType.equals("卖出平仓") || tradeType.equals("买入平仓") || tradeType.equals("备兑平仓")) {
                priceStr3 = priceStr1;
            } else if (tradeType.equals("卖出开仓") || tradeType.equals("买入开仓") || tradeType.equals("备兑开仓")) {
                priceStr3 = priceStr4;
            } else {
                priceStr3 = "0.00";
            }

            // Fallback order: a nonzero first choice wins; otherwise a nonempty, nonzero
            // normalised 1181 is kept; otherwise a nonzero normalised 1178; otherwise "0.00".
            // Example: a closing type with 1156 "0", normalised 1181 "0" and normalised 1178 "2.5"
            // gives "2.5". A nonempty value that is not a number makes parseDouble throw.
            if (priceStr3 != null && !priceStr3.equals("") && Double.parseDouble(priceStr3) != 0) {
                entrustPrice = priceStr3;
            } else if (entrustPrice == null || entrustPrice.equals("") || Double.parseDouble(entrustPrice) == 0) {
                if (priceStr2 != null && !priceStr2.equals("") && Double.parseDouble(priceStr2) != 0) {
                    entrustPrice = priceStr2;
                } else {
                    entrustPrice = "0.00";
                }
            }

            // The chosen value is written to quantityInput before requestOrderCount, which reads
            // that input for field 1041.
            quantityInput.setText(entrustPrice);
            requestOrderCount();
            priceFillCount++;
        } else if (request == countRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            int count = 0;

            if (!tradePacket.isOk()) {
                return;
            }

            count = tradePacket.getRowCount();

            // With no rows the available count shows "0"; otherwise it shows field 1462 of the
            // first row.
            if (count == 0) {
                availableView.setText("0");
            } else {
                availableView.setText(tradePacket.getString(0, "1462"));
            }
        } else if (request == orderRequest || request == cancelRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            // The fields are cleared whatever the outcome, which also resets sideIndex to 0.
            clearFields();

            if (tradePacket.isOk()) {
                // On success the prompt shows field 1042 of the first row. For the four types that
                // have a list, the table is emptied and reloaded from page 0.
                promptTrade("  委托请求提交成功，委托号为：" + tradePacket.getString(0, "1042"));

                if (tradeType.equals("卖出平仓") || tradeType.equals("买入平仓") || tradeType.equals("备兑平仓") || tradeType.equals("备兑开仓")) {
                    pageIndex = 0;
                    resultTable.clearData();
                    resultTable.clearData();
                    resultTable.postInvalidate();
                    requestPositionList();
                }
            } else {
                promptTrade(tradePacket.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static value keeps a later instance from picking up this screen's code.
        cachedAccount = null;
    }

    @Override
    public void onOptionMenuSelect(int menuID) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cachedAccount != null && cachedAccount.length() == 8) {
            stockCodeInput.setText(cachedAccount);
        }
    }

    /**
     * Sends the count query only when the code input holds exactly 8 characters and
     * shareholderCode is set; otherwise nothing is sent and availableView keeps its text. The code
     * that is sent is also stored in stockCode.
     */
    public void requestOrderCount() {
        if (stockCodeInput.getText().toString().length() != 8) {
            return;
        }

        if (shareholderCode != null) {
            TradePacket tradePacket = TradeUtils.createPacket("12570");
            tradePacket.setString("1026", shareholderCode);
            tradePacket.setString("1021", TradeUtils.accounts[0][0]);
            tradePacket.setString("1019", TradeUtils.accounts[0][1]);
            stockCode = stockCodeInput.getText().toString();
            tradePacket.setString("2285", stockCode);
            tradePacket.setString("1041", isSpecialSide() ? "" : quantityInput.getText().toString());
            tradePacket.setString("1213", sideCodes[sideIndex]);
            tradePacket.setString("2287", "");

            CryptoPacket[] requests = { new CryptoPacket(tradePacket.toBytes()) };
            registRequestListener(countRequest = new TradeRequest(requests));
            this.sendRequest(countRequest, false);
        }
    }
}
