/*
 * Runs a buy-or-sell order screen, in buy mode when screenId is 4 and in sell mode otherwise, that
 * takes a stock code, a contract number, a quantity and a price and sends them as an encrypted
 * trade packet once the user confirms. Picking or typing a code sends a stock-info request and a
 * query for today's orders. The stock-info reply selects the matching account, fills in prices and
 * then asks for quote data, whose replies fill the latest, previous-close and limit prices. Every
 * edit of the price box asks the server for the available quantity. All replies arrive in
 * handleResponse, which sorts them by response type, by quote protocol number or by which stored
 * request object they answer, while requestId holds the last trade request sent so that
 * netException and onKeyDown can react to it.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Also serves as the header's click and title provider and as the listener of the code query view,
 * so back clicks, code selection, typed codes and code clearing all enter through this class.
 */
public class OrderConfirmEntrust extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
        DzhHeader.TitleListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
    private DzhHeader header;
    /**
     * The value 4 selects buy mode everywhere below: labels, button background and the transaction
     * codes 48, 85 and 90. Any other value, including 0 when the extra is missing, selects sell
     * mode with 49, 86 and 89.
     */
    private int screenId;
    private TextView latestPriceText;
    private TextView availableAmountText;
    private TextView priceEdit;
    private TextView limitUpText;
    private TextView limitDownText;
    private TextView prevCloseText;
    private ImageView numReduceBtn;
    private ImageView numAddBtn;
    private EditText contractNumEdit;
    private ImageView priceReduceBtn;
    private ImageView priceAddBtn;
    private DropDownEditTextView accountSpinner; // 用于选择账号名称
    /**
     * Row of TradeUtils.accounts read again at send time. Index 0 goes into field 1021 and index 1
     * into field 1019 of the amount and order packets.
     */
    private String[] accountInfo;
    private TradeStockFuzzyQueryView codeQueryView; // 显示股票名称
    /**
     * The first two characters of a selected code. When it is not empty it is placed in front of
     * stockCode to build the quote market code, and it is sent in field 1003 of the stock-info
     * packet.
     */
    private String marketPrefix; // 市场代码前缀
    protected int entrustCount = 0; // 委托记录条数
    private String stockCode = ""; // 股票代码
    private int priceColor = -1; // 当前价格和最新价对比结果
    /**
     * Fallback price for the available-quantity request when the price box is empty. It is set
     * either from the dynamic quote's latest price or from field 1181 of the stock-info reply.
     */
    private String lastPrice = ""; // 最新价
    /**
     * The four init values come from intent extras. initPrice is applied at most once, after the
     * first price fill, and is then set to null.
     */
    private String initCode = null;
    private String initContractNum = null;
    private String initPrice = null;
    private String initAccount = null;
    private String operateName = "";
    private String availableName = "";
    private String title = null;
    /**
     * Id of the last trade request sent (12124, 11102 or 12526), or -1 when none is pending. It is
     * reset on any reply or network error, and the back key is intercepted only while it is 12526.
     */
    private int requestId = -1;
    private EditText numberEdit;
    private String priceText;
    private String accountType;
    private TableLayoutGroup tableLayout; // 委托查询列表
    private String[] headers;
    private String[] fieldKeys;
    /**
     * Decimal places for the price step buttons: 3 gives a step of 0.001 and any other value a
     * step of 0.01. It comes from the static quote when useQuoteData is set, otherwise from header
     * field 3801 of the stock-info reply.
     */
    private int priceDecimals = 2;
    private int selectedIndex; // 选中表格的记录下标
    private TableLayoutGroup.TableRow2 selectedRow; // 选中的表格行
    private String quoteCode;
    private String quoteName;
    /**
     * Scale read from the static quote. It is used to turn the raw integers of the dynamic quote
     * into text through formatPrice.
     */
    private int decimals;
    /**
     * Previous close as a raw scaled integer from the static quote. Each depth price is compared
     * with it to pick a colour.
     */
    private int prevClose;
    private String dynamicPrice; // 行情最新价
    private String defaultPrice = "";
    /**
     * Becomes true once a static quote (protocol 2939) has been read, after which requestQuote
     * asks only for the dynamic quote. Only clearAll sets it back to false.
     */
    private boolean hasStaticQuote = false;
    /**
     * True only when the app flag is 8661. Price decimals, previous close and latest price then
     * come from quote replies instead of the stock-info reply, and the trade-type checks in
     * handleResponse are skipped.
     */
    private boolean useQuoteData = false;
    private boolean isBjsType = false;
    /**
     * Set by fillFromSelectedRow and cleared after the next stock-info or dynamic-quote reply, so
     * only one round of replies leaves an empty price box unfilled.
     */
    private boolean skipDefaultPrice = false; // 为true时，获取委托价格，暂时不做默认填充

    /**
     * The last request of each kind. handleResponse matches a reply to these by identity, so a
     * reply whose request object has since been replaced by a newer one of the same kind matches
     * no branch.
     */
    private TradeRequest stockInfoRequest = null;
    private TradeRequest amountRequest = null;
    BatchRequest quoteRequest;
    private TradeRequest entrustRequest = null;
    private TradeRequest queryRequest = null;
    /**
     * Set after the today's-orders query is sent and cleared at the end of handleResponse or in
     * netException.
     */
    private boolean isQuerying = false;

    /**
     * Clears the form after a submit, after the order reply or from the clear button. Unlike
     * clearAll it keeps marketPrefix, decimals, prevClose, dynamicPrice and hasStaticQuote.
     */
    private void resetForm() {
        skipDefaultPrice = false;
        codeQueryView.clearCode();
        priceEdit.setText("");
        numberEdit.setText("");
        availableAmountText.setText("--");
        contractNumEdit.setText("");
        latestPriceText.setText("");
        prevCloseText.setText("");
        limitUpText.setText("");
        limitDownText.setText("");
        tableLayout.clearData();
        tableLayout.clearData();
        tableLayout.postInvalidate();
        stockCode = "";
        // The no-record background stands in for the emptied order table until the next query
        // fills it.
        tableLayout.setBackgroundResource(R.drawable.norecord);
    }

    /**
     * Full reset run when the code is cleared. Besides the form it drops the market prefix and all
     * static quote data, so the next stock starts again with both quote protocols.
     */
    private void clearAll() {
        skipDefaultPrice = false;
        stockCode = "";
        marketPrefix = "";
        priceEdit.setText("");
        numberEdit.setText("");
        availableAmountText.setText("--");
        contractNumEdit.setText("");
        latestPriceText.setText("");
        prevCloseText.setText("");
        limitUpText.setText("");
        limitDownText.setText("");
        tableLayout.clearData();
        tableLayout.clearData();
        tableLayout.postInvalidate();
        hasStaticQuote = false;
        dynamicPrice = null;
        decimals = 0;
        prevClose = 0;
        tableLayout.setBackgroundResource(R.drawable.norecord);
        // Reverses the label swap made while reading a static quote, putting "股转A" back in place
        // of "京A" when the screen is of the Beijing type, the exchange is supported and the user
        // has no Beijing account.
        if (isBjsType && AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount()) {
            accountSpinner.replaceItem("京A", "股转A");
        }
    }

    /**
     * The spinner position is used directly as an index into TradeUtils.accounts. This works
     * because init builds the spinner list from that array in the same order. With no accounts it
     * returns three empty strings, so packet building still gets values.
     */
    private String[] getSelectedAccount() {
        int position = this.accountSpinner.getSelectedItemPosition();
        if (TradeUtils.accounts.length == 0) {
            return new String[]{"", "", ""};
        }
        return TradeUtils.accounts[position];
    }

    /**
     * Lists account, name, code, quantity and price for review. Only the confirm button leads to
     * submitEntrust; cancel just closes the dialog.
     */
    private void showConfirmDialog() {
        DialogModel model = DialogModel.create();
        model.add("股东账号:", accountSpinner.getCurrentItem());
        model.add("股票名称:", codeQueryView.getStockName());
        model.add("股票代码:", codeQueryView.getmEtCode().getText().toString());
        model.add("委托数量:", numberEdit.getText().toString());
        model.add("委托价格:", priceEdit.getText().toString());
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle((operateName + "确认"));
        confirmDialog.setListData(model.getTableList());
        // The body text is empty unless the quantity exceeds the available quantity shown.
        confirmDialog.setContentText(buildWarningMessage());
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitEntrust();
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(this);
    }

    /**
     * Parses the box texts with parseDoubleSafe and treats empty text as 0, but only quantity
     * against available quantity decides the warning. For a buy, quantity 2000 against an
     * available 1500 gives "买入的数量大于最大可买，\n交易可能不会成功。". An empty quantity reads as 0 and gives an
     * empty string.
     */
    private String buildWarningMessage() {
        StringBuffer str = new StringBuffer();

        String dealPrice = this.priceEdit.getText().toString();
        String dealNumber = this.numberEdit.getText().toString();
        String dealBalance = this.availableAmountText.getText().toString();
        String maxIn = this.limitUpText.getText().toString();
        String maxOut = this.limitDownText.getText().toString();

        double maxPrice = !dealPrice.equals("") ? DrawUtils.parseDoubleSafe(dealPrice) : 0;
        double maxNumber = !dealNumber.equals("") ? DrawUtils.parseDoubleSafe(dealNumber) : 0.0;
        double tradeAmount = !dealBalance.equals("") ? DrawUtils.parseDoubleSafe(dealBalance) : 0.0;
        double priceIn = !maxIn.equals("") ? DrawUtils.parseDoubleSafe(maxIn) : 0;
        double priceOut = !maxOut.equals("") ? DrawUtils.parseDoubleSafe(maxOut) : 0;

        boolean warn = false;
        {
            if (maxNumber > tradeAmount) {
                warn = true;
                str.append(operateName + "的数量大于最大" + availableName + "，\n");
            }
        }

        if (warn) {
            str.append("交易可能不会成功。");
        }
        return str.toString();
    }

    /**
     * Shows a non-cancelable notice whose text depends on isBjsType. Confirming clears the code,
     * so the rejected stock does not stay in the form.
     */
    private void showDisableTradeTypeDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        if (isBjsType) {
            confirmDialog.setContentText(getResources().getString(R.string.bjs_disable_other_trade_type_tip));
        } else {
            confirmDialog.setContentText(getResources().getString(R.string.threeban_disable_other_trade_type_tip));
        }
        confirmDialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                codeQueryView.clearCode();
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(this);
    }

    /**
     * Asks for the available quantity at the price in the box, or at lastPrice when the box is
     * empty. The reply's field 1462 is shown in availableAmountText. It is called from the price
     * watcher whenever the code box holds six characters.
     */
    public void requestAvailableAmount() {
        requestId = 12124;
        accountInfo = getSelectedAccount();
        String price = (priceEdit.getText().toString().length() > 0) ? (priceEdit.getText().toString()) : lastPrice; // 如果价格一栏空白，就取最新价

        String tran = (screenId == 4) ? ("48") : ("49"); // 买入48，卖出49
        TradePacket packet = TradeUtils.createPacket("12124");
        packet.set("1026", tran);
        packet.set("1021", accountInfo[0]);
        packet.set("1019", accountInfo[1]);
        packet.set("1036", stockCode);
        packet.set("1041", price);

        CryptoPacket[] pk = {new CryptoPacket(packet.getData())};
        // The request must be stored in amountRequest before it is sent, because handleResponse
        // routes the reply by comparing against this field.
        registRequestListener(amountRequest = new TradeRequest(pk));
        sendRequest(amountRequest, false);
    }

    /**
     * accountType is cleared first because the stock-info reply sets it again and the later quote
     * checks read it. A null market prefix is sent as empty text.
     */
    public void requestStockInfo() {
        if (stockCode == null)
            return;
        accountType = null;
        requestId = 11102;
        TradePacket packet = TradeUtils.createPacket("11102");
        packet.set("1003", Functions.nonNull(marketPrefix));
        packet.set("1036", stockCode);
        CryptoPacket[] pk = {new CryptoPacket(packet.getData())};
        registRequestListener(stockInfoRequest = new TradeRequest(pk));
        sendRequest(stockInfoRequest, false);
    }

    /**
     * Sends the order using the code as typed in the code box rather than stockCode, with the
     * loading indicator on. requestId 12526 makes a network error tell the user to check today's
     * orders, and it blocks the back key until a reply or error arrives.
     */
    public void submitEntrust() {
        requestId = 12526;
        accountInfo = getSelectedAccount();
        String code = codeQueryView.getmEtCode().getText().toString();
        String price = priceEdit.getText().toString();
        String num = numberEdit.getText().toString();
        String contractNum = contractNumEdit.getText().toString();

        // 85 is used for buy and 86 for sell, matching screenId the same way as the 48/49 pair in
        // requestAvailableAmount.
        String tran = screenId == 4 ? ("85") : ("86");
        TradePacket packet = TradeUtils.createPacket("12526");
        packet.set("1026", tran);
        packet.set("1021", accountInfo[0]);
        packet.set("1019", accountInfo[1]);
        packet.set("1036", code);
        packet.set("1041", price);
        packet.set("1040", num);
        packet.set("1059", "");
        packet.set("1347", contractNum);
        packet.set("2324", "");
        packet.set("2325", "");
        packet.set("1024", "");

        CryptoPacket[] pk = {new CryptoPacket(packet.getData())};
        registRequestListener(entrustRequest = new TradeRequest(pk));
        sendRequest(entrustRequest, true);
        // The form is cleared right after sending, before any reply, and cleared again when the
        // reply arrives.
        resetForm();
    }

    @Override
    public boolean OnChildClick(View v) {
        // The view tag must hold an Integer, otherwise the cast fails. Tag 0 closes the screen,
        // and false is returned for every tag.
        int index = (Integer) v.getTag();
        if (index == 0) {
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
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Reads title, so init must assign title before header.setup runs. init does this by
        // choosing the title before setContentView.
        String titleText = title;
        config.style = 40;
        config.title = titleText;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // requestId is cleared before anything else, so any reply, even one for a different
        // request, ends the back-key block and changes which message a later network error shows.
        requestId = -1;
        super.handleResponse(request, response);
        if (response == null) {
            return;
        }
        if (response instanceof ResponsePacket) { // 行情返回
            ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
            if (payload != null) {
                // Static quote. Fields are read in a fixed order and the discarded reads only move
                // the reader forward, so the read sequence must match the packet layout exactly or
                // every later field shifts.
                if (payload.protocol == 2939) {
                    byte[] b = payload.data;
                    if (b != null && b.length > 0) {
                        PacketReader reader = new PacketReader(b);
                        quoteCode = reader.readString(); // 证券代码
                        quoteName = reader.readString(); // 证券名称
                        reader.readByte();
                        decimals = reader.readByte(); // 小数位数
                        reader.readShort();
                        prevClose = reader.readInt(); // 昨收价格
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readByte();
                        reader.readInt();
                        int bjsFlag = reader.readByte();
                        reader.close();
                        // Swaps the account label to "京A" when the quote marks the stock with
                        // bjsFlag 3 or a code beginning "BJ", but only on a Beijing-type screen
                        // where the exchange is supported and the user has no Beijing account.
                        if ((bjsFlag == 3 || quoteCode.startsWith("BJ")) && AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount() && isBjsType) {
                            accountSpinner.replaceItem("股转A", "京A");
                        }
                        codeQueryView.setStockName(quoteName);
                        if (useQuoteData) {
                            priceDecimals = decimals;
                            prevCloseText.setText(formatPrice(prevClose, this.priceDecimals)); // 前收盘
                        }
                        hasStaticQuote = true;

                        // For every flag other than the one that enables useQuoteData, these
                        // checks reject the stock. They rely on accountType from the stock-info
                        // reply, which has already arrived because requestQuote is only sent from
                        // that reply's handler.
                        if (AppConfig.getFlag() != 8661) {
                            // A normal screen rejects account type "23", bjsFlag 3 or a "BJ" code.
                            // A Beijing-type screen rejects a code beginning "SO" only when none
                            // of those three marks is present.
                            if (!isBjsType && (Functions.nonNull(accountType).equals("23") || (bjsFlag == 3 || quoteCode.startsWith("BJ")))) {
                                showDisableTradeTypeDialog();
                            } else if (isBjsType && (!Functions.nonNull(accountType).equals("23") && !quoteCode.startsWith("BJ") && quoteCode.startsWith("SO") && bjsFlag != 3)) {
                                showDisableTradeTypeDialog();
                            }
                        }
                    }
                } else if (payload.protocol == 2940) {
                    // Dynamic quote: a type byte, latest price, limit up and limit down, then a
                    // depth list of price and volume pairs. Type 1 carries three extra ints before
                    // the list, which must be skipped to stay aligned.
                    byte[] b = payload.data;
                    if (b != null && b.length > 0) {
                        PacketReader reader = new PacketReader(b);
                        int type = reader.readByte();
                        int price = reader.readInt();
                        reader.readInt();

                        int limitUp = reader.readInt();
                        int limitDown = reader.readInt();

                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();

                        if (type == 1) {
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                        }

                        reader.readShort();
                        int count = reader.readShort();

                        String buyPrice[] = new String[count];
                        String buyList[] = new String[count];
                        int[] color = new int[count];

                        for (int i = 0; i < count; i += 1) {
                            int p = reader.readInt();// 价格
                            int vol = reader.readInt();// 委托数量

                            buyPrice[i] = formatPrice(p, this.decimals);
                            buyList[i] = "" + vol;

                            // A price above the raw previous close is shown in red, an equal price
                            // in gray and a lower price in the green colour resource. Both values
                            // are raw integers, so the comparison does not depend on scale.
                            if (p > prevClose) { // 根据和昨日收盘价价格的比较来结定字体呈现什么颜色
                                color[i] = 0xffff0000;
                            } else if (p == prevClose) {
                                color[i] = 0xff888888;
                            } else {
                                color[i] = getResources().getColor(R.color.dzh_green);
                            }
                        }
                        reader.close();

                        // Checked only after the reader is closed, so the depth list is always
                        // fully consumed even when the result is dropped.
                        if (stockCode == null) {
                            return;
                        }

                        String bestSell = "";
                        String bestBuy = "";
                        // 给买入卖出赋值
                        for (int i = 0; i < count / 2; i++) {
                            if (i == 0) {
                                bestSell = buyPrice[count / 2 - 1 - i];
                                bestBuy = buyPrice[count / 2 + i];
                            }
                        }
                        dynamicPrice = formatPrice(price, this.decimals); // 动态最新价
                        limitUpText.setText(formatPrice(limitUp, this.decimals)); // 涨停
                        limitDownText.setText(formatPrice(limitDown, this.decimals)); // 跌停
                        // The limit colours are compared against the previous-close text. That
                        // text comes from the static quote when useQuoteData is set, otherwise
                        // from field 1178 of the stock-info reply.
                        priceColor = QuoteFormatter.compareDecimalStringsColor(limitUpText.getText().toString(), prevCloseText.getText()
                                .toString());
                        limitUpText.setTextColor(priceColor);
                        priceColor = QuoteFormatter.compareDecimalStringsColor(limitDownText.getText().toString(), prevCloseText.getText()
                                .toString());
                        limitDownText.setTextColor(priceColor);
                        if (useQuoteData) {
                            priceColor = QuoteFormatter.compareDecimalStringsColor(dynamicPrice, prevCloseText.getText().toString());// 最新价
                            latestPriceText.setTextColor(priceColor);
                            latestPriceText.setText(dynamicPrice); // 动态最新价
                            prevCloseText.setTextColor(priceColor);
                            lastPrice = dynamicPrice;
                            // The default price depends on the operation name and the best bid and
                            // ask. It is written only into an empty box when no row selection
                            // asked for skipping.
                            defaultPrice = TradeUtils.getDefaultPrice(operateName, bestBuy, bestSell, lastPrice, formatPrice(prevClose, decimals));
                            if (!skipDefaultPrice && priceEdit.getText().toString().length() == 0) {// 得到正常价格
                                priceEdit.setText(defaultPrice);
                            }

                            // initPrice is used only if the box is still empty after the default
                            // fill, and is dropped either way, so it applies at most once.
                            if (initPrice != null) {
                                if (priceEdit.getText().toString().length() == 0) {
                                    priceEdit.setText(initPrice);
                                }
                                initPrice = null;
                            }
                        }
                        // Clearing the flag here limits a row selection's skip to a single dynamic
                        // quote.
                        skipDefaultPrice = false;
                    }
                }
            }
        }

        if (response instanceof TradeResponse2) {
            TradeResponse2 tradeResponse = (TradeResponse2) response;
            CryptoPacket cryptoPacket = tradeResponse.getPacket();
            // Replies that fail checkConnected are dropped entirely and never reach the request
            // branches below.
            if (CryptoPacket.checkConnected(cryptoPacket, this)) {
                byte[] dzhbuff = cryptoPacket.getPayload();
                String decrypData = DataBuffer.decodeString(dzhbuff);
                if (request == stockInfoRequest) {
                    TradePacket tPacket = TradePacket.parse(cryptoPacket.getPayload());
                    if (tPacket.isOk()) {
                        // An empty reply or an empty code field ends handling without a quote
                        // request, so no price data is shown for that code.
                        if (tPacket.getRowCount() == 0) {
                            skipDefaultPrice = false;
                            return;
                        }
                        if (tPacket.getString(0, "1036").equals("")) {
                            skipDefaultPrice = false;
                            return;
                        }
                        String s = tPacket.getString(0, "1021");
                        // For flags other than 8661, and only when the newer market rules are
                        // enabled, an account type not allowed by Functions.isAllowedAccountType
                        // stops handling with the notice. accountType stays unchanged and no quote
                        // is requested.
                        if (AppConfig.getFlag() != 8661 && AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && !Functions.isAllowedAccountType(s)) {
                            showDisableTradeTypeDialog();
                            return;
                        }
                        // Account selection prefers the first account whose type equals s and
                        // whose flag column is "1". Each non-flagged match is selected along the
                        // way, but if none is flagged the second loop selects the first matching
                        // account instead. For example, matches at rows 1 and 3 with only row 3
                        // flagged end on row 3; with neither flagged they end on row 1.
                        boolean tag = false;
                        accountType = s;
                        int n = TradeUtils.accounts.length;
                        for (int i = 0; i < n; i++) {
                            if (TradeUtils.accounts[i][0].equals(s)) { // 匹配股东类型
                                String flag = TradeUtils.accounts[i][2];
                                if (flag != null && flag.equals("1")) {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                                    tag = true;
                                    break;
                                } else {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                                    continue;
                                }
                            }
                        }
                        if (!tag) {
                            for (int index = 0; index < n; index++) {
                                if (TradeUtils.accounts[index][0].equals(s)) {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), index, false);
                                    break;
                                }
                            }
                        }

                        s = tPacket.getString(0, "1021");
                        // An account number passed in at start overrides the type-based choice
                        // whenever it matches column 1 of some account.
                        if (initAccount != null && !initAccount.equals("")) { // 匹配股东代码
                            for (int index = 0; index < TradeUtils.accounts.length; index++) {
                                if (initAccount.equals(TradeUtils.accounts[index][1])) {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), index, false);
                                    break;
                                }
                            }
                        }

                        s = tPacket.getString(0, "1037");
                        codeQueryView.setStockName(s);

                        // Without quote data, prices come from this reply. Header field 3801 sets
                        // the decimals and falls back to 2 when it is missing or not a number; for
                        // example "3" gives three decimals and a 0.001 price step.
                        if (!useQuoteData) {
                            int m = 2;
                            String mark = tPacket.getHeaderField("3801");
                            if (mark != null) {
                                try {
                                    m = Integer.parseInt(mark);
                                } catch (Exception e) {
                                    m = 2;
                                }
                            }
                            priceDecimals = m;
                            String tempfloor = TradeUtils.formatPrice(tPacket.getString(0, "1181"),
                                    priceDecimals);
                            String tempceil = TradeUtils.formatPrice(tPacket.getString(0,
                                    "1178"), priceDecimals);
                            String floor = TradeUtils.normalizePrice(tempfloor);
                            String ceil = TradeUtils.normalizePrice(tempceil);

                            // Both the latest and previous-close labels get the same colour,
                            // picked by comparing field 1181 against field 1178.
                            priceColor = QuoteFormatter.compareDecimalStringsColor(floor, ceil);
                            lastPrice = floor;
                            latestPriceText.setText(floor);
                            latestPriceText.setTextColor(priceColor);
                            prevCloseText.setText(ceil);
                            prevCloseText.setTextColor(priceColor);

                            String tempmax = TradeUtils.formatPrice(tPacket.getString(0, "1156"),
                                    priceDecimals);
                            String tempmin = TradeUtils.formatPrice(tPacket.getString(0, "1167"),
                                    priceDecimals);

                            // Fields 1156 and 1167 take the place of the quote's best bid and ask
                            // when the default price is computed.
                            defaultPrice = TradeUtils.getDefaultPrice(operateName, tempmax, tempmin, floor, ceil);

                            if (!skipDefaultPrice && priceEdit.getText().toString().length() == 0) {// 得到正常价格
                                priceEdit.setText(defaultPrice);
                            }

                            if (initPrice != null) {
                                if (priceEdit.getText().toString().length() == 0) {
                                    priceEdit.setText(initPrice);
                                }
                                initPrice = null;
                            }

                            // A quote request follows either way. The quote-data branch returns
                            // before the flag reset below, leaving skipDefaultPrice for the
                            // dynamic quote handler to clear.
                            requestQuote(false);
                        } else {
                            requestQuote(false);
                            return;
                        }
                    } else {
                        skipDefaultPrice = false;
                    }
                    skipDefaultPrice = false;
                } else if (request == amountRequest) {
                    TradePacket tPacket = TradePacket.parse(cryptoPacket.getPayload());
                    // A failed or empty reply shows "--" rather than leaving the previous stock's
                    // amount on screen.
                    if (!tPacket.isOk()) {
                        availableAmountText.setText("--");
                        return;
                    }
                    if (tPacket.getRowCount() == 0) {
                        availableAmountText.setText("--");
                    } else {
                        String s = Functions.nonNull(tPacket.getString(0, "1462"));
                        if (TextUtils.isEmpty(s)) {
                            s = "--";
                        }
                        availableAmountText.setText(s);
                    }
                } else if (request == entrustRequest) { //提交委托
                    TradePacket tPacket = TradePacket.parse(cryptoPacket
                            .getPayload());
                    // The form is cleared whether the order succeeded or not. On success the
                    // contract number comes from field 1042 of the first row.
                    resetForm();
                    if (!tPacket.isOk()) {
                        promptTrade(tPacket.getMessage());
                        return;
                    }
                    promptTrade((("委托请求提交成功。合同号为：" + tPacket
                            .getString(0, "1042"))));
                } else if (request == queryRequest) {
                    // 委托查询
                    TradePacket tPacket = TradePacket.parse(cryptoPacket
                            .getPayload());
                    if (!tPacket.isOk()) {
                        return;
                    }
                    tPacket.getField("1289");
                    entrustCount = tPacket.getRowCount();
                    // No-record is shown only when the reply is empty and the table also holds no
                    // rows. An empty reply while rows exist leaves the table untouched.
                    if (entrustCount == 0 && tableLayout.getDataModel().size() <= 0) {
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);

                    List<TableLayoutGroup.TableRow2> dataModelList = new ArrayList();
                    // 设置列表数据
                    if (entrustCount > 0) {
                        for (int i = 0; i < entrustCount; i++) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String text[] = new String[headers.length];
                            int color[] = new int[headers.length];
                            // Columns follow headers and fieldKeys by index. A field that cannot
                            // be read becomes "-" before TradeUtils.formatValue formats it.
                            for (int j = 0; j < headers.length; j++) {
                                try {
                                    text[j] = tPacket.getString(i, fieldKeys[j]).trim();
                                } catch (Exception e) {
                                    text[j] = "-";
                                }
                                text[j] = TradeUtils.formatValue(fieldKeys[j], text[j]);

                                color[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.data = text;
                            row.colors = color;
                            dataModelList.add(row);
                        }

                        int temp = 0;
                        // The packet is kept from offset 0 along with the rows;
                        // fillFromSelectedRow later reads rows back by index through getRowData.
                        saveRowData(tPacket, temp);
                        tableLayout.refreshData(dataModelList, temp);
                    }
                }
            }
        }
        // Reached only when no branch above returned early, so an early return leaves isQuerying
        // as it was.
        isQuerying = false;
    }

    @Override
    public void init(Bundle bundle) {
        // Reads the intent extras, chooses buy or sell labels and title, builds the account
        // spinner and the order table, and wires every button. getIntent().getExtras() must not be
        // null. The title must be set before header.setup, and stockCode is seeded from initCode
        // at the end so that the step buttons work at once.
        if (AppConfig.getFlag() == 8661) {
            useQuoteData = true;
        }
        Bundle b = getIntent().getExtras();
        screenId = b.getInt("screenId");
        initCode = b.getString("scode");
        initAccount = b.getString("saccount");
        initContractNum = b.getString("snum");
        initPrice = b.getString("sPrice"); // 当前价格
        isBjsType = b.getBoolean("bjs_type");
        if (screenId == 4) {
            operateName = "买入";
            availableName = "可买";
            title = getResources().getString(R.string.ThreeTradeMenu_CJQRMR);
        } else {
            operateName = "卖出";
            availableName = "可卖";
            title = getResources().getString(R.string.ThreeTradeMenu_CJQRMC);
        }
        setContentView(R.layout.order_confirm_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        TextView tv = (TextView) findViewById(R.id.operate_num_text);
        TextView tv_amount = (TextView) findViewById(R.id.trade_amount_tv);
        tv.setText(operateName + "数量");
        tv_amount.setText(availableName + "数量");
        // The spinner is built in the order of TradeUtils.accounts, so a spinner position is also
        // a row index into that array, which getSelectedAccount relies on.
        ArrayList<String> spinnerData = new ArrayList();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                spinnerData.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        // 帐号下拉列表
        accountSpinner = (DropDownEditTextView) findViewById(R.id.account_spinner1);
        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setEditable(false);
        accountSpinner.setDataList(spinnerData,0,true);
        Button operateBtn = (Button) this.findViewById(R.id.operate_btn);
        if (operateName != null) {
            operateBtn.setText(operateName);
        }

        if (screenId == 4) {
            operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
        } else {
            operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
        }
        codeQueryView = (TradeStockFuzzyQueryView) findViewById(R.id.fuzzy_query_code);
        codeQueryView.getmEtCode().setBackgroundResource(R.color.transparent);
        codeQueryView.setTradeStockFuzzyQueryListener(this);
        operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three boxes must be filled and the code must be exactly six characters
                // before the confirmation dialog is shown.
                if (codeQueryView.getmEtCode().getText().length() == 0 || contractNumEdit.getText().length() == 0 || numberEdit.getText().length() == 0) {
                    showShortToast("　　股票代码、成交约定号、数量都必须填写。");
                    return;
                }
                if (codeQueryView.getmEtCode().getText().length() != 6) {
                    showShortToast("　　股票代码须为完整 6 位。");
                    return;
                } else {
                    showConfirmDialog();
                }
            }
        });
        numberEdit = (EditText) findViewById(R.id.stock_operate_et);
        availableAmountText = (TextView) findViewById(R.id.trade_amount_text);
        priceEdit = (EditText) findViewById(R.id.trade_price_text);
        latestPriceText = (TextView) findViewById(R.id.price_now_text);
        prevCloseText = (TextView) findViewById(R.id.price_before_text); // 昨收
        limitUpText = (TextView) findViewById(R.id.price_rise_text); // 涨停
        limitDownText = (TextView) findViewById(R.id.price_drop_text); // 跌停
        priceReduceBtn = (ImageView) findViewById(R.id.price_reduce_btn);
        priceAddBtn = (ImageView) findViewById(R.id.price_add_btn);

        numReduceBtn = (ImageView) findViewById(R.id.num_reduce_btn);
        numAddBtn = (ImageView) findViewById(R.id.num_add_btn);

        contractNumEdit = (EditText) findViewById(R.id.contract_num_et);

        // Flag 8624 hides this layout block; nothing else here depends on it.
        if (AppConfig.getFlag() == 8624) {
            findViewById(R.id.tradebuy_layout02).setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.clear_btn))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        resetForm();
                    }
                });

        numReduceBtn.setOnClickListener(new View.OnClickListener() {// 减数量

            @Override
            public void onClick(View v) {
                // The quantity buttons act only for a six-character stockCode with a known stock
                // name.
                if (stockCode.length() != 6)
                    return;
                if (Functions.nonNull(codeQueryView.getStockName()).length() > 0) {
                    if (numberEdit.getText().toString() != null
                            && !numberEdit.getText().toString().equals("")) {
                        int num = DrawUtils.parseIntSafe(numberEdit.getText()
                                .toString());
                        // Codes beginning 83, 43, 82 or 87 step by 1000, all others by 100.
                        // Decrease happens only when the quantity is at least one step, so it
                        // never goes negative: 1500 becomes 500, while 800 with a step of 1000
                        // stays unchanged.
                        if (stockCode.substring(0, 2).equals("83") ||
                                stockCode.substring(0, 2).equals("43") ||
                                stockCode.substring(0, 2).equals("82") ||
                                stockCode.substring(0, 2).equals("87")
                                ) {
                            if (num >= 1000) {
                                numberEdit.setText("" + (num - 1000));
                            }
                        } else {
                            if (num >= 100) {
                                numberEdit.setText("" + (num - 100));
                            }
                        }
                    }
                }
            }
        });

        numAddBtn.setOnClickListener(new View.OnClickListener() {// 加数量

            @Override
            public void onClick(View v) {
                if (stockCode.length() != 6)
                    return;
                if (Functions.nonNull(codeQueryView.getStockName()).length() > 0) {
                    if (numberEdit.getText().toString() != null
                            && !numberEdit.getText().toString().equals("")) {
                        int num = DrawUtils.parseIntSafe(numberEdit.getText()
                                .toString());
                        if (stockCode.substring(0, 2).equals("83") ||
                                stockCode.substring(0, 2).equals("43") ||
                                stockCode.substring(0, 2).equals("82") ||
                                stockCode.substring(0, 2).equals("87")) {
                            numberEdit.setText("" + (num + 1000));
                        } else {
                            numberEdit.setText("" + (num + 100));
                        }
                    } else {
                        if (stockCode.substring(0, 2).equals("83") ||
                                stockCode.substring(0, 2).equals("43") ||
                                stockCode.substring(0, 2).equals("82") ||
                                stockCode.substring(0, 2).equals("87")) {
                            numberEdit.setText("1000");
                        } else
                            numberEdit.setText("100");
                    }
                }
            }
        });

        priceReduceBtn.setOnClickListener(new View.OnClickListener() {// 价格减少

            @Override
            public void onClick(View v) {
                if (stockCode.length() != 6)
                    return;
                if (Functions.nonNull(codeQueryView.getStockName()).length() > 0) {
                    if (priceEdit.getText().toString() != null
                            && !priceEdit.getText().toString().equals("")) {
                        double num = DrawUtils.parseDoubleSafe(priceEdit.getText()
                                .toString());
                        // Lowers the price by one tick only when it is above 0. With 2 decimals,
                        // 10.00 becomes 9.99; with 3 decimals, 1.000 becomes 0.999.
                        if (num > 0) {
                            switch (priceDecimals) {
                                case 2:
                                    priceEdit.setText(DrawUtils.formatNumber(
                                            (num - 0.01), "0.00"));
                                    break;
                                case 3:
                                    priceEdit.setText(DrawUtils.formatNumber(
                                            (num - 0.001), "0.000"));
                                    break;
                                default:
                                    priceEdit.setText(DrawUtils.formatNumber(
                                            (num - 0.01), "0.00"));
                                    break;
                            }

                        }
                    }
                } else {
                    return;
                }
            }
        });

        priceAddBtn.setOnClickListener(new View.OnClickListener() {// 价格增加

            @Override
            public void onClick(View v) {
                if (stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(codeQueryView.getStockName()).length() > 0) {
                    if (priceEdit.getText().toString() != null
                            && !priceEdit.getText().toString().equals("")) {
                        double num = DrawUtils.parseDoubleSafe(priceEdit.getText()
                                .toString());
                        switch (priceDecimals) {
                            case 2:
                                priceEdit.setText(DrawUtils.formatNumber(
                                        (num + 0.01), "0.00"));// 保留两位小数，不足两位补零
                                break;
                            case 3:
                                priceEdit.setText(DrawUtils.formatNumber(
                                        (num + 0.001), "0.000"));
                                break;
                            default:
                                priceEdit.setText(DrawUtils.formatNumber(
                                        (num + 0.01), "0.00"));
                                break;
                        }
                    } else {
                        // An empty price box starts at 0.01 whatever the decimal setting.
                        priceEdit.setText("0.01");
                    }
                }
            }
        });

        // Fires on every change, including setText calls from replies, shortcut taps, step buttons
        // and resets. So each change sends a new available-quantity request while the code box
        // holds six characters.
        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                priceText = priceEdit.getText().toString();
                if (codeQueryView.getmEtCode().getText().toString().length() == 6) {
                    requestAvailableAmount();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        limitUpText.setFocusable(false);
        limitDownText.setFocusable(false);

        // The contract number box accepts at most 8 characters.
        contractNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

        final LinearLayout zuixinLayout = (LinearLayout) this
                .findViewById(R.id.zuixin_1);
        final LinearLayout zuoshouLayout = (LinearLayout) this
                .findViewById(R.id.zuoshou_1);
        final LinearLayout zhangtingLayout = (LinearLayout) this
                .findViewById(R.id.zhangting_1);
        final LinearLayout dietingLayout = (LinearLayout) this
                .findViewById(R.id.dieting_1);

        // The four shortcut rows copy the latest price, previous close, limit up or limit down
        // into the price box, and through the watcher they refresh the available quantity.
        zuixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceEdit.setText(latestPriceText.getText().toString());
            }
        });

        zuoshouLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                priceEdit.setText(prevCloseText.getText().toString());

            }
        });

        zhangtingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                priceEdit.setText(limitUpText.getText().toString());
            }
        });

        dietingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceEdit.setText(limitDownText.getText().toString());

            }
        });

        // 当日委托
        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        // Row 0 of the lookup result gives the column titles and row 1 the packet field keys,
        // taken in the same order.
        String[][] tempString = StockRequestFields.lookupCodeLists("12519");
        headers = (tempString[0]);
        fieldKeys = (tempString[1]);

        tableLayout.setHeaderColumn(headers);
        tableLayout.setBackgroundResource(R.drawable.norecord);
        tableLayout.setPullDownLoading(false); // 下拉刷新
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        // 表格设置
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);
        // A row tap records the index and row and copies that order into the form through
        // fillFromSelectedRow.
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int index) {
                selectedIndex = index;
                selectedRow = row;
                fillFromSelectedRow();
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int index,
                                           int position) {

            }

            @Override
            public void onTableHeaderClick(int position) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
            }

        });

        // A code passed in is shown and also stored in stockCode, so that the step buttons work
        // before any selection.
        if (initCode != null) {
            codeQueryView.setStockCode(initCode);
            stockCode = initCode;
        }

        if (initContractNum != null) {
            contractNumEdit.setText(initContractNum);
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        switch (requestId) {
            case 12124:
            case 11102:
                showPrompt("网络中断，请设置网络连接");
                break;
            case 12526:
                showPrompt("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
        }
        if (isQuerying) {
            isQuerying = false;
        }
        requestId = -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The search key opens the stock search screen and is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startScreen(SearchStockScreen.class);
        }
        // While an order is pending, back shows a notice and skips super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && requestId == 12526) {
            showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the selected order's price (field 1041), field 1347 into the contract number box, and
     * code (field 1036) into the form. It does nothing when the last query returned no rows.
     * skipDefaultPrice is set first, so the next replies do not fill the price box with a default.
     */
    public void fillFromSelectedRow() {
        if (entrustCount == 0)
            return;
        Hashtable<String, String> row = getRowData(selectedIndex);

        String price = Functions.nonNull(row.get("1041"));
        String amount = Functions.nonNull(row.get("1347"));
        String code = Functions.nonNull(row.get("1036"));

        skipDefaultPrice = true;
        codeQueryView.setStockCode(code);
        priceEdit.setText(price);
        contractNumEdit.setText(amount);
    }

    @Override
    public void onCodeCleared() {
        clearAll();
        com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.getInstance().reset();
    }

    /**
     * Posts through runOnUiThread so that callers such as netException can use it from any thread.
     */
    private void showPrompt(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTrade(message);
            }
        });
    }

    @Override
    public void onStockSelected(StockSelection stk, boolean fjpack) {
        stockCode = Functions.getCode(stk.getCode());
        if (stk.getCode().length() > 2) {
            marketPrefix = stk.getCode().substring(0, 2);
        }
        requestTodayEntrusts(false);
        requestStockInfo();
    }

    @Override
    public void onCodeTextChanged(CharSequence stk) {
    }

    @Override
    public void onQueryCode(String code) {
        stockCode = code;
        requestTodayEntrusts(false);
        requestStockInfo();
    }

    /**
     * Does nothing when quotes are disabled or no stock name is known yet, which is why it is
     * called only after the stock-info reply sets the name. The market code is marketPrefix plus
     * stockCode, or comes from Functions.getMarketCode when the prefix is empty: prefix "XY" with
     * code "123456" gives "XY123456". The first call per stock batches static and dynamic quotes;
     * later calls ask only for the dynamic one.
     */
    public void requestQuote(boolean flag) {
        if (!TradeUtils.isQuoteEnabled()) {
            return;
        }
        if (stockCode == null || codeQueryView.getStockName().equals("")) {
            return;
        }
        String market = (Functions.nonNull(marketPrefix).length() > 0) ? (marketPrefix + stockCode) : (Functions.getMarketCode(stockCode, accountType));

        PacketWriter[] pks = null;
        if (!hasStaticQuote) {
            pks = new PacketWriter[2];
            pks[0] = new PacketWriter(2939);
            pks[0].writeString(market);
            pks[1] = new PacketWriter(2940);
            pks[1].writeString(market);
        } else {
            pks = new PacketWriter[1];
            pks[0] = new PacketWriter(2940);
            pks[0].writeString(market);
        }
        registRequestListener(quoteRequest = new BatchRequest(pks));
        sendRequest(quoteRequest, flag);
    }

    /**
     * Queries today's orders for stockCode, using 90 for buy and 89 for sell, and sets isQuerying
     * after sending. The reply fills the order table.
     */
    public void requestTodayEntrusts(boolean showLoading) {
        if (stockCode == null) {
            return;
        }
        String tran = "";
        tran = (screenId == 4) ? "90" : "89";

        TradePacket packet = TradeUtils.createPacket("12518");
        packet.set("1036", stockCode);
        packet.set("1206", "");
        packet.set("1277", "");
        packet.set("1026", tran);
        CryptoPacket[] pk = {new CryptoPacket(packet.getData())};
        registRequestListener(queryRequest = new TradeRequest(pk));
        sendRequest(queryRequest, showLoading);
        isQuerying = true;
    }

    /**
     * Turns a raw scaled integer into decimal text and shows 0 as "--". The absolute value is
     * padded with leading zeros until it is longer than the scale, then a point is put before the
     * last scale digits: 1234 with scale 2 gives "12.34", and 5 with scale 2 pads to "005" and
     * gives "0.05". The sign of a negative value is not kept, and scale 0 returns the digits as
     * they are.
     */
    public String formatPrice(int num, int scale) {
        if (num == 0) {
            return "--";
        }
        String res = String.valueOf(Math.abs(num));
        while (res.length() <= scale) {
            res = "0" + res;
        }
        if (scale == 0) {
            return res;
        }
        return res.substring(0, res.length() - scale) + "."
                + res.substring(res.length() - scale);
    }
}
