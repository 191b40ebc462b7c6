package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter> implements com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, TradeQueryView {
    public static final String[] returnTypeNames = {"自动顺序还券", "指定合约还券"};
    public static final String[] repayLabels = {"还款总额", "还款利息"};
    private MinChartCallback entrustHelper;
    private StockVo selectedStock;
    private int entrustType;
    private String codeText;
    private String bourseCode;
    private String marketType;
    private int marketType2;
    private long featureFlags;
    private int colorStyle;
    private int prevClosePrice;
    private boolean checkAppropriate = true;
    private String defaultPrice;
    private String[] columnNames = new String[]{"\u540d\u79f0", "\u5e02\u503c", "\u76c8\u4e8f", "\u6536\u76ca\u7387", "\u6301\u4ed3", "\u53ef\u7528", "\u6210\u672c", "\u73b0\u4ef7"};
    private String[] columnCodes = new String[]{"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    private String[] exchangeCodes = new String[]{"1036", "1065", "1019", "1021"};
    private ImageView arrowIcon;
    private Button accentButton;
    private View rootView;
    private DropDownEditTextView dropSecurity;
    private DropDownEditTextView codeDropDown2;
    private LinearLayout codeLayout;
    private DropDownEditTextView codeDropDown;
    private FrameLayout buySellContainer;
    private Vector<Integer> colorList;
    private BuySellFiveWidget buySellWidget;
    private EntrustCcAdapter tableAdapter;
    private EditText priceEdit;
    private TextView availableText;
    private TextView holdingText;
    private Vector<String[]> rowData;
    private LinearLayout countLayout;
    private View contentView2;
    private View contentView3;
    private TextView buySellTabText;
    private ImageView priceDownButton;
    private ImageView priceUpImage;
    private LinearLayout panelRepay;
    private boolean autoSubmit = true;
    private boolean dataLoaded;
    private String lastCode = null;
    private Vector<String[]> extraRowList;
    private boolean fillSkipped;
    private boolean autoRefresh = true;
    public String stockCode;
    private View interestFrame;
    private TradeRequest lendingRequest = null;
    private TradeRequest holdingRequest = null;
    private TradeRequest entrustRequest = null;
    private TradeRequest minChartRequest = null;
    private TradeRequest accountRequest = null;
    private TableLayoutGroup tableGroup;
    private TableLayoutGroup lendingTable;
    private String marketType3;
    private String codeText3;
    private String[] columnCodes2;
    private String pendingNameText;
    private String pendingCodeText;
    private String pendingRateText;
    private TradeStockFuzzyQueryView fuzzyQueryView;
    private String extraCode;
    private String[] headerNames;
    private String branchCode;
    public static String savedStockCode;
    private TextView extraText2;
    private Button contractButton;
    private TextView extraText7;
    private String extraField;
    private int clickFlag;

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class sees every response first; the rest only runs while the fragment is still
        // attached, so views and resources can be used safely.
        super.handleResponse(request, response);
        if (response != null && isAdded()) {
            if (response instanceof ResponsePacket) {
                ResponsePacket response2 = (ResponsePacket) response;
                ResponsePacket.Payload data = response2.getPayload();
                if (data != null) {
                    // Quote packet for the selected code. Fields must be read in the exact order
                    // the packet lays them out. The skipped reads only move the cursor, and
                    // removing any of them would shift every later field.
                    if (data.protocol == 2939) {
                        // 2939 行情协议
                        if (data.data != null && data.data.length > 0) {
                            PacketReader in = new PacketReader(data.data);
                            this.codeText = in.readString();
                            this.bourseCode = in.readString();
                            this.marketType2 = in.readByte();
                            this.colorStyle = in.readByte();
                            in.readUnsignedShort();
                            // Prices come as scaled integers. colorStyle is used below as the
                            // decimal count that turns them into text.
                            this.prevClosePrice = in.readInt();
                            int ztPrice = in.readInt();
                            int dtPrice = in.readInt();
                            in.readInt();
                            in.readInt();
                            in.readByte();
                            in.readInt();
                            in.readByte();
                            // Everything from here on is an optional tail. If the packet ends
                            // early, the read throws, the reader is closed, and the code after the
                            // catch still builds the stock from the fields already read.
                            try {
                                in.readUnsignedShort();
                                in.readInt();
                                in.readString();
                                in.readUnsignedShort();
                                in.readByte();
                                // Hide the limit layout first. It only comes back when bit 20 of
                                // the flags says so, and a short packet leaves it hidden.
                                updateLimitLayout(false);
                                if (AppConfig.supportsStockFlags() || AppConfig.showsLimitLayout()) {
                                    this.featureFlags = in.readLong();
                                    // Bits are counted from zero. For example, flags 0x90000 has
                                    // bits 16 and 19 set, which meets this test. 0x190000 also
                                    // sets bit 20, which turns the limit layout on as well.
                                    long flag = (this.featureFlags >>> 19) & 1;
                                    long flag2 = (this.featureFlags >>> 16) & 1;
                                    // The accent button and security drop-down are hidden only
                                    // when both bits are set and the appropriateness check is
                                    // still enabled.
                                    if (flag == 1 && flag2 == 1 && this.checkAppropriate) {
                                        this.accentButton.setText("限");
                                        this.accentButton.setVisibility(View.GONE);
                                        this.dropSecurity.setVisibility(View.GONE);
                                    }
                                    if (AppConfig.showsLimitLayout() && ((this.featureFlags >> 20) & 1) > 0) {
                                        updateLimitLayout(true);
                                    }
                                }
                            } catch (Exception e) {
                                in.close();
                            }
                            // The server name replaces the typed name when the field is empty, or
                            // when fillSkipped asks for the quote to drive the display.
                            if (TextUtils.isEmpty(this.fuzzyQueryView.getStockName()) || this.fillSkipped) {
                                this.fuzzyQueryView.setStockName(this.bourseCode);
                            }
                            this.selectedStock = new StockVo(this.bourseCode, this.codeText, 1, false);
                            this.selectedStock.setCp(this.prevClosePrice);
                            this.selectedStock.setUnit(this.colorStyle);
                            this.selectedStock.setMarket(this.marketType);
                            // colorStyle sets both the unit and the decimal length of the stock,
                            // so prices formatted from it stay consistent.
                            this.selectedStock.setmDecimalLen(this.colorStyle);
                            this.selectedStock.setZtTradeValue(ztPrice);
                            this.selectedStock.setDtTradeValue(dtPrice);
                            this.selectedStock.setType(this.marketType2);
                            if (this.entrustHelper != null) {
                                // The chart helper is optional, so the chart is updated only when
                                // a helper exists.
                                this.entrustHelper.setChartStock(this.selectedStock);
                            }
                            // In this mode the two text fields show the limit-up and limit-down
                            // prices rather than account values.
                            if (this.fillSkipped) {
                                this.availableText.setText(formatNumber(ztPrice, this.colorStyle));
                                this.holdingText.setText(formatNumber(dtPrice, this.colorStyle));
                            }
                            // From here the quote counts as loaded, even if the optional tail
                            // failed.
                            this.dataLoaded = true;
                            // Price arrow style depends on the entrust kind. Repay and return
                            // types pick by stock kind and price-step mode, types 2 and 4 get red
                            // arrows, and all others get blue. colorStyle 3 selects the alternate
                            // drawables.
                            if (isRepayOrReturnType()) {
                                if (AppConfig.isMarginPriceStyle() && Functions.checkStockType(this.marketType2)) {
                                    if (TradeUtils.isPriceStepMode()) {
                                        updatePriceArrows(35);
                                    } else {
                                        if (isRepayCashType()) {
                                            updatePriceButtonBackgrounds();
                                        } else {
                                            // Market "3" uses the same arrow style as price-step
                                            // mode. Every other market uses style 31.
                                            if (marketType != null && marketType.equals("3")) {
                                                updatePriceArrows(35);
                                            } else {
                                                updatePriceArrows(31);
                                            }
                                        }
                                    }
                                } else if (Functions.isBondStock(marketType2, marketType)) {
                                    if (TradeUtils.isPriceStepMode()) {
                                        updatePriceArrows(31);
                                    } else {
                                        updatePriceButtonBackgrounds();
                                    }
                                } else {
                                    updatePriceButtonBackgrounds();
                                }
                            } else if (this.entrustType == 2 || this.entrustType == 4) {
                                if (this.colorStyle == 3) {
                                    this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
                                    this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red2);
                                } else {
                                    this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
                                    this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
                                }
                            } else if (this.colorStyle == 3) {
                                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                                this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue2);
                            } else {
                                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
                                this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
                            }
                            in.close();
                            // The follow-up request only goes out after a full quote, so the
                            // order-book packet below always has selectedStock set.
                            sendStockQuoteRequest();
                        } else {
                            // An empty quote packet does not touch the stored fields. It only
                            // resumes the chart.
                            if (this.entrustHelper != null) {
                                this.entrustHelper.resumeChart();
                            }
                        }
                    } else if (data.protocol == 2940) {
                        // 2940 行情协议 五档买卖档
                        if (data.data != null && data.data.length > 0) {
                            PacketReader in2 = new PacketReader(data.data);
                            // Mode 1 packets carry three extra integers before the trailing
                            // counts, and they must be skipped to stay aligned.
                            int mode = in2.readByte();
                            int currentSale = in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            if (mode == 1) {
                                in2.readInt();
                                in2.readInt();
                                in2.readInt();
                            }
                            in2.readUnsignedShort();
                            // The deal list holds pairs of integers. For example, length 3 reads 6
                            // values into deals[0..5].
                            int length = in2.readUnsignedShort();
                            int[] deals = new int[length * 2];
                            for (int i = 0; i < length; i++) {
                                deals[i * 2] = in2.readInt();
                                deals[(i * 2) + 1] = in2.readInt();
                            }
                            // Without a stock code the order book is dropped. This check comes
                            // after the pairs are read, so the packet is fully consumed.
                            if (this.stockCode == null) {
                                return;
                            }
                            if (this.selectedStock != null) {
                                this.selectedStock.set2940DealsData(deals);
                                this.buySellWidget.setTechnology(Functions.getTechnologyFlag(this.featureFlags));
                                this.buySellWidget.setStock(this.selectedStock);
                            }
                            // When fillSkipped is false, the price field is not auto-filled. Only
                            // bond-type repay or return entries in price-step mode reformat the
                            // existing price, and only while autoRefresh is on.
                            if (!this.fillSkipped) {
                                if (isRepayOrReturnType() && (Functions.isBondStock(this.marketType2, this.marketType) || Functions.isBondRelated(this.marketType2, this.marketType)) && TradeUtils.isPriceStepMode() && this.autoRefresh) {
                                    formatPriceFields();
                                }
                                in2.close();
                                return;
                            }
                            // The current price, formatted with the same decimal count, is the
                            // fallback when the best bid or ask shows "--".
                            this.defaultPrice = formatNumber(currentSale, this.colorStyle);
                            // A preset price wins once. It is written only into an empty, enabled
                            // field, and autoSubmit is then cleared so later packets leave the
                            // price alone.
                            if (this.extraCode != null) {
                                if (this.priceEdit.isEnabled() && this.priceEdit.getText().toString().length() == 0) {
                                    this.priceEdit.setText(this.extraCode);
                                }
                                this.extraCode = null;
                                this.autoSubmit = false;
                                in2.close();
                                return;
                            }
                            if (!this.autoSubmit) {
                                in2.close();
                                return;
                            }
                            // No name and colorStyle -1 means no usable quote has arrived, so
                            // there is nothing to format.
                            if (TextUtils.isEmpty(this.bourseCode) && this.colorStyle == -1) {
                                in2.close();
                                return;
                            }
                            // Any price the user has already typed, other than a lone ".", is
                            // kept, and auto-filling stops for good.
                            if (this.priceEdit.isEnabled() && this.priceEdit.getText().toString().length() > 0 && !this.priceEdit.getText().toString().equals(".")) {
                                this.autoSubmit = false;
                                in2.close();
                                return;
                            }
                            // Types 1 and 5 fill from the best bid, and all other types fill from
                            // the best ask. The fallback order is best price, then current price,
                            // then previous close. A "--" result leaves the field empty.
                            if (this.entrustType == 1 || this.entrustType == 5) {
                                if (this.buySellWidget.getBuyPriceOne().equals("--") && this.defaultPrice.equals("--")) {
                                    // The fallback prices are written only when canTradeAtPrice
                                    // returns false for this market.
                                    if (!canTradeAtPrice(marketType2, this.marketType)) {
                                        String defPrice = formatNumber(this.prevClosePrice, this.colorStyle);
                                        this.priceEdit.setText(defPrice.equals("--") ? "" : defPrice);
                                    }
                                } else if (this.buySellWidget.getBuyPriceOne().equals("--")) {
                                    if (!canTradeAtPrice(marketType2, this.marketType)) {
                                        this.priceEdit.setText(this.defaultPrice.equals("--") ? "" : this.defaultPrice);
                                    }
                                } else {
                                    String buyOne = this.buySellWidget.getBuyPriceOne();
                                    this.priceEdit.setText(buyOne.equals("--") ? "" : buyOne);
                                }
                            } else if (this.buySellWidget.getSellPriceOne().equals("--") && this.defaultPrice.equals("--")) {
                                if (!canTradeAtPrice(marketType2, this.marketType)) {
                                    String defPrice2 = formatNumber(this.prevClosePrice, this.colorStyle);
                                    this.priceEdit.setText(defPrice2.equals("--") ? "" : defPrice2);
                                    Functions.debugLog("买入价格1" + defPrice2);
                                }
                            } else if (this.buySellWidget.getSellPriceOne().equals("--")) {
                                if (!canTradeAtPrice(marketType2, this.marketType)) {
                                    this.priceEdit.setText(this.defaultPrice.equals("--") ? "" : this.defaultPrice);
                                    Functions.debugLog("买入价格2" + this.defaultPrice);
                                }
                            } else {
                                String sellOne = this.buySellWidget.getSellPriceOne();
                                this.priceEdit.setText(sellOne.equals("--") ? "" : sellOne);
                                Functions.debugLog("买入价格3" + sellOne);
                            }
                            // Auto-filling stops as soon as a price is in the field. An empty
                            // result leaves it on, so the next order-book packet tries again.
                            if (!TextUtils.isEmpty(this.priceEdit.getText().toString())) {
                                this.autoSubmit = false;
                            }
                            in2.close();
                        }
                    } else if (data.protocol == 3360) {
                        // 3360 行情协议
                        Bond3360 bond = Bond3360.parse3360(response2);
                        // The three bond fields are updated only on a successful parse. The amount
                        // display and default price are still refreshed when parsing fails, using
                        // whatever values were stored before.
                        if (bond != null) {
                            this.pendingCodeText = bond.item.getDetail("计价方式");
                            this.pendingRateText = bond.item.getDetail("每百元应计利息");
                            this.pendingNameText = bond.item.getDetail("匹配最新价");
                        }
                        refreshAmountDisplay();
                        fillDefaultPrice();
                    }
                }
            }

            // Holdings reply. Requests are matched by identity, so each stored request field must
            // hold the exact object that was sent.
            if (request == this.entrustRequest) {
                TradeResponse2 tradeResp = (TradeResponse2) response;
                //从Response里解出交易返回数据包
                CryptoPacket tradePack = tradeResp.getTradePack();

                if (CryptoPacket.checkConnected(tradePack, getActivity())) {
                    TradePacket packet = TradePacket.parse(tradePack.getPayload());
                    if (!packet.isSuccess()) {
                        // Gravity 17 is center. A failed reply shows its message and leaves the
                        // current table unchanged.
                        Toast toast = Toast.makeText(getActivity(), packet.getMessage(), 0);
                        toast.setGravity(17, 0, 0);
                        toast.show();
                        return;
                    }
                    int count = packet.getRowCount();
                    packet.getHeaderValue("1289");
                    // No rows now and none before: the empty-state arrow is shown. A saved
                    // six-digit code is restored into the search box, or else a fresh quote is
                    // requested.
                    if (count == 0 && this.rowData.size() == 0) {
                        this.arrowIcon.setVisibility(0);
                        if (MarginEntrustScreen.savedStockCode != null && MarginEntrustScreen.savedStockCode.length() == 6) {
                            this.fuzzyQueryView.setStockCode(MarginEntrustScreen.savedStockCode);
                            this.fuzzyQueryView.setEtSelection(6);
                        } else {
                            requestPriceQuote(true);
                        }
                        return;
                    }
                    this.arrowIcon.setVisibility(View.INVISIBLE);
                    if (count > 0) {
                        // The three lists are cleared together and refilled row by row, so index i
                        // refers to the same holding in rowData and extraRowList.
                        this.colorList.removeAllElements();
                        this.rowData.removeAllElements();
                        this.extraRowList.removeAllElements();
                        for (int j = 0; j < count; j++) {
                            String[] row = new String[this.columnCodes.length];
                            String[] extraRow = new String[this.exchangeCodes.length];
                            for (int i2 = 0; i2 < this.columnCodes.length; i2++) {
                                // Column 1320 gets a "%" suffix. Missing values become empty
                                // strings, never null, and do not get the suffix.
                                if (this.columnCodes[i2].equals("1320")) {
                                    row[i2] = packet.getValue(j, this.columnCodes[i2]) == null ? "" : packet.getValue(j, this.columnCodes[i2]) + "%";
                                } else {
                                    row[i2] = packet.getValue(j, this.columnCodes[i2]) == null ? "" : packet.getValue(j, this.columnCodes[i2]);
                                }
                            }
                            for (int i2 = 0; i2 < this.exchangeCodes.length; i2++) {
                                extraRow[i2] = packet.getValue(j, this.exchangeCodes[i2]) == null ? "" : packet.getValue(j, this.exchangeCodes[i2]);
                            }
                            this.extraRowList.add(extraRow);
                            this.rowData.add(row);
                        }
                        if (request == this.entrustRequest) {
                            int market_value = 1;
                            int i3 = 0;
                            while (true) {
                                if (i3 >= this.columnCodes.length) {
                                    break;
                                } else if ("1065".equals(this.columnCodes)) {
                                    market_value = i3;
                                    break;
                                } else {
                                    i3++;
                                }
                            }
                            final int final_market_value = market_value;
                            // 按市值降序排列
                            Collections.sort(this.extraRowList, (o1, o2) -> {
                                if (o1 == null || o1.length < 2) {
                                    return -1;
                                } else if (o2 == null || o2.length < 2) {
                                    return 1;
                                }

                                return (int) (Double.valueOf(o2[1]) - Double.valueOf(o1[1]));
                            });
                            Collections.sort(this.rowData, (o1, o2) -> {
                                if (o1 == null || o1.length < 2) {
                                    return -1;
                                } else if (o2 == null || o2.length < 2) {
                                    return 1;
                                }

                                return (int) (Double.valueOf(o2[final_market_value]) - Double.valueOf(o1[final_market_value]));
                            });
                            int profit_index = 2;
                            int i4 = 0;
                            while (true) {
                                if (i4 >= this.columnCodes.length) {
                                    break;
                                } else if ("1064".equals(this.columnCodes)) {
                                    profit_index = i4;
                                    break;
                                } else {
                                    i4++;
                                }
                            }
                            // The text colour follows the sign of profit. Empty or "--" counts as
                            // 0 and is shown black (-16777216 is opaque black), gains are red
                            // (-65536 is opaque red), and losses use the market-down colour.
                            for (int i5 = 0; i5 < this.rowData.size(); i5++) {
                                String profitText = this.rowData.get(i5)[profit_index];
                                if (TextUtils.isEmpty(profitText) || profitText.equals("--")) {
                                    profitText = "0";
                                }
                                double profit = DataUtils.parseDoubleSafe(profitText);
                                Integer color = profit == 0.0d ? -16777216 : profit > 0.0d ? -65536 : Integer.valueOf(getResources().getColor(R.color.market_down_color));
                                this.colorList.add(color);
                            }
                        }
                        // colorList is built in the same order as rowData, one colour per row, so
                        // the adapter can pair them by index.
                        this.tableAdapter.setData(this.rowData, this.colorList);
                    }
                    // Every non-failing branch ends the same way: restore a saved six-digit code,
                    // or else request a quote.
                    if (MarginEntrustScreen.savedStockCode != null && MarginEntrustScreen.savedStockCode.length() == 6) {
                        this.fuzzyQueryView.setStockCode(MarginEntrustScreen.savedStockCode);
                        this.fuzzyQueryView.setEtSelection(6);
                    } else {
                        requestPriceQuote(true);
                    }
                }
                return;
            }

            // These three requests share one table, so a reply to any of them repaints tableGroup.
            if (request == this.minChartRequest || request == this.lendingRequest || request == this.holdingRequest) {
                //从Response里解出交易返回数据包
                TradeResponse2 tradeResp = (TradeResponse2) response;
                CryptoPacket tradePack = tradeResp.getTradePack();
                TradePacket packet = TradePacket.parse(tradePack.getPayload());
                if (!packet.isSuccess()) {
                    showMessage(packet.getMessage());
                    return;
                }
                int count = packet.getRowCount();
                // The no-record background shows only when the reply is empty and the table
                // already holds no rows. An empty reply never clears rows already shown.
                if (count == 0 && this.tableGroup.getDataModel().size() <= 0) {
                    this.tableGroup.setBackgroundResource(R.drawable.norecord);
                } else {

                    if (isAdded()) {
                        this.tableGroup.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    List<TableLayoutGroup.TableRow2> rowDate = new ArrayList<>();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            TableLayoutGroup.TableRow2 rd = new TableLayoutGroup.TableRow2();
                            String[] showRow = new String[columnNames.length];
                            int[] colors = new int[columnNames.length];
                            for (int j = 0; j < columnNames.length; j++) {
                                try {
                                    // A missing field throws on trim and is shown as "--". The
                                    // cell is then passed through the field formatter for its
                                    // column code.
                                    showRow[j] = packet.getValue(i, columnCodes[j]).trim();
                                    if (showRow[j] == null) {
                                        showRow[j] = "--";
                                    }
                                } catch (Exception e) {
                                    showRow[j] = "--";
                                }
                                // Field 1026 sets the row colour: "0" is red, any other value
                                // blue, and a missing field black. Every cell in the row gets the
                                // same colour.
                                String sellOrBuy = packet.getValue(i, "1026");
                                int color = -16777216;
                                if (sellOrBuy == null) {
                                    color = -16777216;
                                } else if (sellOrBuy.equals("0")) {
                                    color = -65536;
                                } else {
                                    color = getResources().getColor(R.color.bule_color);
                                }
                                showRow[j] = TradeUtils.formatValue(columnCodes[j], showRow[j]);
                                colors[j] = color;
                            }
                            rd.data = showRow;
                            rd.colors = colors;

                            // Code and name fall back to empty strings so that row lookups never
                            // see null.
                            rd.code = packet.getValueOrDefault(i, "1036", "");
                            rd.name = packet.getValueOrDefault(i, "1037", "");
                            rowDate.add(rd);
                        }
                        // Header handling runs before the rows are pushed, with start index 0
                        // meaning the rows replace the table from the top.
                        onTablePacketLoaded(packet, 0);
                        this.tableGroup.refreshData(rowDate, 0);
                    }
                }
                if (MarginEntrustScreen.savedStockCode != null && MarginEntrustScreen.savedStockCode.length() == 6) {
                    this.fuzzyQueryView.setStockCode(MarginEntrustScreen.savedStockCode);
                    this.fuzzyQueryView.setEtSelection(6);
                } else {
                    requestPriceQuote(true);
                }
                return;
            }
            // Account reply. It fills lendingTable using headerNames and columnCodes2, which must
            // have at least as many entries as headerNames.
            if (request == this.accountRequest) {
                //从Response里解出交易返回数据包
                TradeResponse2 tradeResp = (TradeResponse2) response;
                CryptoPacket tradePack2 = tradeResp.getTradePack();
                TradePacket packet = TradePacket.parse(tradePack2.getPayload());
                if (!packet.isSuccess()) {
                    showMessage(packet.getMessage());
                    return;
                }
                int count = packet.getRowCount();
                // Same rule as above: an empty reply only shows the no-record background when the
                // lending table has no rows yet.
                if (count == 0 && this.lendingTable.getDataModel().size() <= 0) {
                    this.lendingTable.setBackgroundResource(R.drawable.norecord);
                } else {

                    if (isAdded()) {
                        this.lendingTable.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    List<TableLayoutGroup.TableRow2> rowDate = new ArrayList<>();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            TableLayoutGroup.TableRow2 rd = new TableLayoutGroup.TableRow2();
                            String[] showRow = new String[this.headerNames.length];
                            int[] colors = new int[this.headerNames.length];
                            for (int j = 0; j < this.headerNames.length; j++) {
                                try {
                                    // Cells are keyed by columnCodes2 at the same index as the
                                    // header, so the two arrays must stay in step.
                                    showRow[j] = packet.getValue(i, this.columnCodes2[j]).trim();
                                    if (showRow[j] == null) {
                                        showRow[j] = "--";
                                    }
                                } catch (Exception e) {
                                    showRow[j] = "--";
                                }
                                String sellOrBuy = packet.getValue(i, "1026");
                                int color = -16777216;
                                if (sellOrBuy == null) {
                                    color = -16777216;
                                } else if (sellOrBuy.equals("0")) {
                                    color = -65536;
                                } else {
                                    color = getResources().getColor(R.color.bule_color);
                                }
                                showRow[j] = TradeUtils.formatValue(this.columnCodes2[j], showRow[j]);
                                colors[j] = color;
                            }
                            rd.data = showRow;
                            rd.colors = colors;
                            rd.code = packet.getValueOrDefault(i, "1036", "");
                            rd.name = packet.getValueOrDefault(i, "1037", "");
                            rowDate.add(rd);
                        }
                        onTablePacketLoaded(packet, 0);
                        this.lendingTable.refreshData(rowDate, 0);
                    }
                }
            }
        }
    }

    //定时器线程
    class PriceHeartbeatThread extends Thread {
        public int priceTicks = 0;
        public boolean kRefreshEnabled = false;
        public int countCounter = 0;
        public boolean fRefreshEnabled = false;

        @Override
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            while (!isDestroyed) {
                // The test is for equality, so submitRepay runs when the tick count reaches 4,
                // which is about 2 seconds after the counter was last set to 0, and only while
                // kRefreshEnabled is on.
                if (this.kRefreshEnabled && this.priceTicks == 4) {
                    submitRepay();
                }
                if (this.fRefreshEnabled) {
                    // The quote refresh runs when countCounter reaches 10, which is about 5
                    // seconds of ticks, and only while fRefreshEnabled is on.
                    if (this.countCounter == 10) {
                        requestPriceQuote(false);
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.logError("EntrustNew", e.toString());
                }
                // Both counters advance once per tick whether or not anything fired.
                this.priceTicks++;
                this.countCounter++;
            }
        }
    }
}
