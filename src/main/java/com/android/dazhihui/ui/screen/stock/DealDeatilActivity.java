/*
 * Shows a stock's tick-by-tick trade list under a header carrying its latest price, change and
 * change rate. onResume picks one of two data paths. In the first, KLineRequest2 fetches a quote
 * and a push listener receives TickDetailData, which showTradeListFromQuote turns into rows. In
 * the second, an init packet's reply sets precision, volume unit and reference price, then starts
 * either a live detail poll or history paging, plus a 3-second header refresh. handleResponse
 * routes each reply by comparing it against the stored request fields, and startIndex, pageOffset,
 * cursor and pageStack carry paging position between clicks and replies.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.OneByeOneView;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;
import com.android.dazhihui.util.Functions;
import com.drateto.core.QuoteItem;
import com.drateto.core.bean.TickDetailData;
import com.drateto.core.bean.TickDetailItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.callback.ItemCallback;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.request.KLineRequest2;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.ResponseCallback2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DealDeatilActivity extends AdvertBaseActivity implements View.OnClickListener {
    /**
     * Current header-refresh request; handleResponse matches replies to it by identity, so
     * replacing it makes older replies fall through.
     */
    BatchRequest autoRequest;
    /**
     * Latest price as a scaled integer (price times 10^decimal length); 0 means unknown and
     * suppresses the header update.
     */
    private int basePrice;
    private StockChartHeaderTitleView chartHeader;
    /**
     * Position the server returned with the last page; the down button starts the next history
     * page from it.
     */
    private int cursor;
    private LinearLayout bottomLayout;
    private BatchRequest detailRequest;
    private TextView downButton;
    BatchRequest initRequest;
    /**
     * Signed page size written as a short: -44 while paging history, 44 in live detail mode.
     */
    private int pageOffset;
    private BatchRequest pageRequest;
    private boolean pagingUp;
    /**
     * Cursors of the pages seen so far, seeded with -1; its depth decides whether the up button is
     * enabled and which cursor going up re-requests.
     */
    private ArrayList<int[]> pageStack;
    /**
     * Reference price as a scaled integer; trade rows are coloured against it and the header
     * change is computed from it.
     */
    private int priceUnit;
    /**
     * Multiplier from the init reply, applied to paged volumes only when Functions.needsVolumeUnit
     * is true.
     */
    private int volumeUnit;
    private ImageView backImage;
    private OneByeOneView tradeListView;
    private ImageView searchButton;
    /**
     * Number of decimals used to format prices, taken from the init reply or from the stock.
     */
    private int precision;

    private StockVo stock;
    /**
     * Start position sent with page and detail requests; -1 is the value used for the first
     * history page.
     */
    private int startIndex;
    private View titleLayout;
    private TextView upButton;
    private final ItemCallback quoteListener;
    private Handler timerHandler;

    public DealDeatilActivity() {
        super();
        pageStack = new ArrayList<int[]>();
        startIndex = -1;
        // Defaults match history-paging mode until the init reply picks a mode.
        pageOffset = -44;
        // Push callback for the quote-feed path; empty or missing tick lists are dropped without
        // touching the list.
        quoteListener = new ItemCallback() {
            @Override
            public void onItem(String code, TickDetailData tickDetailData) {
                List<TickDetailItem> tickDetailItems = tickDetailData.tickDetailItems;
                if (tickDetailItems == null || tickDetailItems.size() == 0) {
                    return;
                }
                showTradeListFromQuote(tickDetailItems);
            }
        };
        // Message 0 re-runs the header refresh and message 2 re-runs the live detail request; both
        // methods post their own message again, so each loops every 3000 ms until onStop removes
        // them.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        DealDeatilActivity.this.startAutoRefresh();
                        break;
                    }
                    case 2: {
                        DealDeatilActivity.this.requestTradeDetail();
                        break;
                    }
                }
            }
        };
    }

    private void bindClickListeners() {
        searchButton.setOnClickListener(DealDeatilActivity.this);
        backImage.setOnClickListener(DealDeatilActivity.this);
        upButton.setOnClickListener(DealDeatilActivity.this);
        downButton.setOnClickListener(DealDeatilActivity.this);
    }

    /**
     * Prices arrive as strings and are scaled to integers by multiplying by getDecimalPattern,
     * e.g. prevClose "12.34" with two decimals times "100" gives 1234. A missing or non-positive
     * value leaves the field 0, so updateHeaderInfo draws nothing.
     */
    private void requestStockQuote() {
        final KLineRequest2 request = new KLineRequest2();
        final String code = stock.getCode();
        request.requestQuote(Functions.toDratetoCode(code), new ResponseCallback2<QuoteResponse>() {
            @Override
            public void onResponse(QuoteResponse quoteResponse) {
                ArrayList<QuoteItem> result = quoteResponse.quotes;

                if (result == null || result.size() == 0) {
                    return;
                }
                QuoteItem item = result.get(0);
                precision = stock.getmDecimalLen();
                if (!TextUtils.isEmpty(item.prevClose) && Functions.parseFloat(item.prevClose) > 0) {
                    priceUnit = Functions.multiply(item.prevClose, getDecimalPattern()).intValue();
                } else {
                    priceUnit = 0;
                }
                if (!TextUtils.isEmpty(item.lastPrice) && Functions.parseFloat(item.lastPrice) > 0) {
                    basePrice = Functions.multiply(item.lastPrice, getDecimalPattern()).intValue();
                } else {
                    basePrice = 0;
                }
                updateHeaderInfo();
                // Starts ticks for the quoted item; tick batches then arrive through
                // quoteListener.
                QuotePusher.resubscribeAll().pushTicks(item);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(DealDeatilActivity.this, errorInfo.getErrCode() + errorInfo.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Registered on every onResume call of this path; onPause removes it under the same
        // condition.
        com.drateto.core.network.NetworkManager.getInstance().addPushListener(quoteListener);
    }

    /**
     * Creates a fresh request object on each call, so handleTimeout and netException can resend it
     * and only the newest one is matched.
     */
    private void requestInitData() {
        this.initRequest = new BatchRequest();
        final PacketWriter writer = new PacketWriter(2939);
        writer.writeString(this.stock.getCode());
        this.initRequest.addPacket(writer);
        registRequestListener(this.initRequest);
        sendRequest(this.initRequest);
    }

    /**
     * Sends one header refresh and schedules the next.
     */
    private void startAutoRefresh() {
        this.autoRequest = new BatchRequest();
        final PacketWriter writer = new PacketWriter(2940);
        writer.writeString(this.stock.getCode());
        this.autoRequest.addPacket(writer);
        registRequestListener(this.autoRequest);
        setAutoRequest(this.autoRequest);
        sendRequest(this.autoRequest);
        // Clearing message 0 first keeps a single loop alive even though both the init reply and
        // the timer call this method.
        this.timerHandler.removeMessages(0);
        this.timerHandler.sendEmptyMessageDelayed(0, 3000L);
    }

    /**
     * Fetches one history page starting at startIndex, with pageOffset giving direction and size;
     * the reply goes to showPagedDetail.
     */
    private void requestHistoryPage() {
        this.pageRequest = new BatchRequest();
        final PacketWriter writer = new PacketWriter(2941);
        writer.writeString(this.stock.getCode());
        writer.writeInt(this.startIndex);
        writer.writeShort(this.pageOffset);
        this.pageRequest.addPacket(writer);
        registRequestListener(this.pageRequest);
        sendRequest(this.pageRequest);
    }

    /**
     * Same packet layout as the history request under a different id, but it reschedules itself
     * every 3 s, so live mode keeps polling the same window.
     */
    private void requestTradeDetail() {
        this.detailRequest = new BatchRequest();
        final PacketWriter writer = new PacketWriter(2971);
        writer.writeString(this.stock.getCode());
        writer.writeInt(this.startIndex);
        writer.writeShort(this.pageOffset);
        this.detailRequest.addPacket(writer);
        registRequestListener(this.detailRequest);
        sendRequest(this.detailRequest);
        this.timerHandler.removeMessages(2);
        this.timerHandler.sendEmptyMessageDelayed(2, 3000L);
    }

    /**
     * Does nothing until both prices are non-zero. A positive non-zero rate gains a "+" and "%",
     * e.g. "1.25" becomes "+1.25%". A negative rate or "0.00" only gains "%", e.g. "-0.50%", and
     * "--" is left as is.
     */
    private void updateHeaderInfo() {
        if (this.priceUnit != 0 && this.basePrice != 0) {
            final String price = NumberFormatter.formatPrice(this.basePrice, precision);
            String change;
            if (this.basePrice == this.priceUnit) {
                change = "0.00";
            } else {
                change = NumberFormatter.formatChange(this.basePrice, this.priceUnit, precision);
            }
            String rate = NumberFormatter.formatChangeRate(this.basePrice, this.priceUnit);
            if (!rate.equals("--")) {
                if (!rate.contains("-") && !rate.equals("0.00")) {
                    if (!rate.equals("-")) {
                        rate = "+" + rate + "%";
                    }
                } else {
                    rate = rate + "%";
                }
            }
            this.chartHeader.setPriceInfo(price, rate, change);
        }
    }

    private void bindViews() {
        (this.chartHeader = findViewById(R.id.stockchart_info)).setShowPrice(true);
        this.titleLayout = this.findViewById(R.id.titleLayout);
        this.tradeListView = findViewById(R.id.onebyone);
        (this.searchButton = findViewById(R.id.stockchart_search_btn)).setImageResource(R.drawable.icon_refresh);
        backImage = findViewById(R.id.stockchart_back_img);
        upButton = findViewById(R.id.tv_up);
        downButton = findViewById(R.id.tv_down);
        bottomLayout = findViewById(R.id.linear_bottom);
    }

    /**
     * Builds 10 to the power of the stock's decimal length as a string, e.g. 3 decimals give
     * "1000".
     */
    private String getDecimalPattern() {
        final StringBuilder builder = new StringBuilder("1");
        for (int i = 0; i < this.stock.getmDecimalLen(); ++i) {
            builder.append("0");
        }
        return builder.toString();
    }

    /**
     * The stock is read from the "name" extra and used without a null check, so the intent must
     * carry it. bottomLayout holds the paging buttons and is hidden for stocks that
     * StockFilter.hidesPageButtons selects.
     */
    private void loadStockFromIntent() {
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.stock = (StockVo) bundle.getParcelable("name");
        }
        chartHeader.setStockInfo(stock.getName(), stock.getCode());
        chartHeader.setHasRong(stock.isLoanable());
        if (StockFilter.hidesPageButtons(stock)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints the title bar with one colour for the white theme and another for any other theme; a
     * null face keeps the current colour.
     */
    @Override
    protected void changeLookFace(final LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            if (lookFace == LookFace.WHITE) {
                this.titleLayout.setBackgroundColor(-14072189);
            } else {
                this.titleLayout.setBackgroundColor(-13749961);
            }
        }
    }

    /**
     * Replies whose request matches none of the four stored fields, including stale ones whose
     * field was replaced, are ignored after the base class sees them.
     */
    @Override
    public void handleResponse(final NetRequest networkCallback, final NetResponse netResponse) {
        super.handleResponse(networkCallback, netResponse);
        final ResponsePacket.Payload payload = ((ResponsePacket) netResponse).getPayload();
        if (payload == null || payload.data == null) {
            return;
        }
        if (networkCallback == this.detailRequest) {
            this.showTradeDetail(payload.data);
        } else if (networkCallback == this.pageRequest) {
            this.showPagedDetail(payload.data);
        } else if (networkCallback == this.initRequest) {
            // The init reply skips two strings, then reads a type byte, precision, a short and
            // five ints. Only the type, precision, the first and the last int are used.
            final PacketReader reader = new PacketReader(payload.data);
            reader.readString();
            reader.readString();
            final int[] array = new int[8];
            array[0] = reader.readByte();
            array[1] = reader.readByte();
            array[2] = reader.readUnsignedShort();
            array[3] = reader.readInt();
            array[4] = reader.readInt();
            array[5] = reader.readInt();
            array[6] = reader.readInt();
            array[7] = reader.readInt();
            this.precision = array[1];
            // The two reads around volumeUnit only advance the reader past fields this screen
            // ignores; the read order must match the reply layout.
            reader.readByte();
            this.volumeUnit = reader.readInt();
            reader.readByte();
            reader.readUnsignedShort();
            this.priceUnit = array[3];
            // for these types the last field, when set, replaces the reference price
            if ((array[0] == 7 || array[0] == 8 || array[0] == 17 || array[0] == 5) && array[7] != 0) {
                this.priceUnit = array[7];
            }
            reader.close();
            // The mode decision is repeated here and in the refresh click: live detail starts at 0
            // with +44, and history starts at -1 with -44 and a stack reset to [-1].
            if (StockFilter.usesLiveDetail(this.stock)) {
                this.startIndex = 0;
                this.pageOffset = 44;
                this.requestTradeDetail();
            } else {
                this.startIndex = -1;
                this.pageStack.clear();
                this.pageStack.add(new int[]{
                        -1
                });
                this.pageOffset = -44;
                this.requestHistoryPage();
            }
            // The header refresh is started on every init reply, in both modes.
            this.startAutoRefresh();
        } else if (networkCallback == this.autoRequest) {
            // Only the first byte and basePrice are kept. A first byte of 1 means three extra ints
            // follow, and the trailing pairs are read only to consume the reply.
            final PacketReader reader2 = new PacketReader(payload.data);
            final int byte1 = reader2.readByte();
            this.basePrice = reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            if (byte1 == 1) {
                reader2.readInt();
                reader2.readInt();
                reader2.readInt();
            }
            reader2.readUnsignedShort();
            for (int n = reader2.readUnsignedShort(), i = 0; i < n; ++i) {
                final int[] array2 = new int[2];
                final int int1 = reader2.readInt();
                array2[0] = int1;
                array2[1] = reader2.readInt();
            }
            reader2.close();
            updateHeaderInfo();
        }
    }

    @Override
    public void handleTimeout(final NetRequest networkCallback) {
        super.handleTimeout(networkCallback);
        if (this.initRequest == networkCallback) {
            this.requestInitData();
        }
    }

    @Override
    protected void init(final Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.deal_deatil_activity);
        bindViews();
        bindClickListeners();
        loadStockFromIntent();
    }

    @Override
    public void netException(final NetRequest networkCallback, final Exception ex) {
        super.netException(networkCallback, ex);
        if (this.initRequest == networkCallback) {
            this.requestInitData();
        }
    }

    /**
     * Trace of history paging: after a refresh the stack is [-1], and the reply pushes its cursor
     * c1, giving [-1, c1] with up disabled. Down requests from c1, and the reply pushes c2, giving
     * [-1, c1, c2]. Up then requests from stack[size-3] = -1 with pagingUp set, and that reply
     * pops c2, restoring [-1, c1].
     */
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.stockchart_back_img) {
            finish();
        } else if (id == R.id.stockchart_search_btn) {
            if (StockFilter.usesLiveDetail(stock)) {
                startIndex = 0;
                pageOffset = 44;
                requestTradeDetail();
            } else {
                startIndex = -1;
                pageStack.clear();
                pageStack.add(new int[]{
                        -1
                });
                pageOffset = -44;
                requestHistoryPage();
            }
        } else if (id == R.id.tv_up) {
            this.pagingUp = true;
            if (this.pageStack.size() < 3) {
                return;
            }
            this.startIndex = this.pageStack.get(this.pageStack.size() - 3)[0];
            this.pageOffset = -44;
            this.requestHistoryPage();
        } else if (id == R.id.tv_down) {
            // Continues from the cursor of the page on screen; pagingUp stays false, so the reply
            // pushes its cursor.
            this.startIndex = this.cursor;
            this.pageOffset = -44;
            this.requestHistoryPage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (StockFilter.hidesPageButtons(stock) && stock.getMarketType() == 0 && getResources().getBoolean(R.bool.isSupportSzy)) {
            com.drateto.core.network.NetworkManager.getInstance().removePushListener(quoteListener);
            String code = Functions.toDratetoCode(stock.getCode());
            QuotePusher.resubscribeAll().pushTickSymbols(new String[]{code});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stocks that meet this condition get quotes from the drateto feed; all others use the
        // packet requests.
        if (StockFilter.hidesPageButtons(stock) && stock.getMarketType() == 0 && getResources().getBoolean(R.bool.isSupportSzy)) {
            requestStockQuote();
        } else {
            this.requestInitData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.timerHandler.removeMessages(0);
        this.timerHandler.removeMessages(1);
        this.timerHandler.removeMessages(2);
    }

    /**
     * Paged reply layout: a skipped byte, the cursor, a row count, then three ints per row (time,
     * signed price, volume). A reply from an up click pops the stack, and any other pushes the new
     * cursor. Up is enabled only when more than two entries remain, and down is disabled when
     * fewer than 44 rows arrive, which marks the last page.
     */
    private void showPagedDetail(final byte[] array) {
        if (array == null || array.length == 0) {
            return;
        }
        final PacketReader reader = new PacketReader(array);
        reader.readByte();
        final int n = (this.cursor = reader.readInt());
        if (this.pagingUp) {
            this.pageStack.remove(this.pageStack.size() - 1);
            this.pagingUp = false;
        } else {
            this.pageStack.add(new int[]{
                    n
            });
        }
        if (this.pageStack.size() <= 2) {
            this.upButton.setTextColor(-6710887);
            this.upButton.setEnabled(false);
        } else {
            this.upButton.setTextColor(-13421773);
            this.upButton.setEnabled(true);
        }
        final int unsignedShort = reader.readUnsignedShort();
        if (unsignedShort < 44) {
            this.downButton.setTextColor(-6710887);
            this.downButton.setEnabled(false);
        } else {
            if (unsignedShort == 0) {
                this.showShortToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e");
                return;
            }
            this.downButton.setTextColor(-13421773);
            this.downButton.setEnabled(true);
        }
        final ArrayList<int[]> list = new ArrayList<int[]>();
        for (int i = 0; i < unsignedShort; ++i) {
            final int[] array2 = new int[7];
            final int int1 = reader.readInt();
            final int n2 = reader.readInt();
            // the sign bit carries the trade direction, the rest the price
            final int n3 = n2 >> 31;
            final int n4 = n2 & Integer.MAX_VALUE;
            final int int2 = reader.readInt();
            array2[0] = int1;
            array2[1] = n4;
            array2[2] = int2;
            if (Functions.needsVolumeUnit(this.stock)) {
                array2[2] = int2 * this.volumeUnit;
            }
            // Slot 3 holds a colour derived from the price against the reference, and slot 4 holds
            // one colour for sign 0 and another for a set sign bit.
            array2[3] = NumberFormatter.getPriceColor(n4, this.priceUnit);
            if (n3 == 0) {
                array2[4] = -11753174;
            } else {
                array2[4] = -1099463;
            }
            list.add(array2);
        }
        this.tradeListView.setData(list, this.precision, this.stock);
        reader.close();
    }

    /**
     * Rows are built in the same int[7] layout as the packet paths. Price and volume strings are
     * both scaled by getDecimalPattern, and the price colour is based on stock.getCp() rather than
     * priceUnit. Status "S" takes the colour that packet rows use for sign 0, slots 5 and 6 are
     * set to 0 and 1, and runOnUiThread moves the list update onto the main thread whatever thread
     * delivers the push.
     */
    private void showTradeListFromQuote(final List<TickDetailItem> list) {

        if (list == null || list.isEmpty()) {
            return;
        }

        final String decimalPattern = getDecimalPattern();
        final ArrayList<int[]> result = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            TickDetailItem item = list.get(i);

            final int[] array2 = new int[7];
            array2[0] = new BigDecimal(item.getTransactionTime()).intValue();
            array2[1] = Functions.multiply(item.getTransactionPrice(), decimalPattern).intValue();
            array2[2] = Functions.multiply(item.getSingleVolume(), decimalPattern).intValue();
            array2[3] = NumberFormatter.getPriceColor(array2[1], stock.getCp());
            if (item.getTransactionStatus().equals("S")) {
                array2[4] = -11753174;
            } else {
                array2[4] = -1099463;
            }
            array2[5] = 0;
            array2[6] = 1;

            result.add(array2);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DealDeatilActivity.this.tradeListView.setData(result, DealDeatilActivity.this.precision, DealDeatilActivity.this.stock);
            }
        });
    }

    /**
     * Live detail reply: a cursor then a row count, with no leading byte. Volumes are divided by
     * 100 with integer truncation, e.g. 12345 becomes 123. Paging state and buttons are left
     * untouched.
     */
    private void showTradeDetail(final byte[] array) {
        if (array == null || array.length == 0) {
            return;
        }
        final PacketReader reader = new PacketReader(array);
        this.cursor = reader.readInt();
        final int unsignedShort = reader.readUnsignedShort();
        final ArrayList<int[]> list = new ArrayList<int[]>();
        for (int i = 0; i < unsignedShort; ++i) {
            final int[] array2 = new int[7];
            final int int1 = reader.readInt();
            final int n = reader.readInt();
            final int n2 = n >> 31;
            final int n3 = n & Integer.MAX_VALUE;
            final int int2 = reader.readInt();
            array2[0] = int1;
            array2[1] = n3;
            array2[2] = int2 / 100;
            array2[3] = NumberFormatter.getPriceColor(n3, this.priceUnit);
            if (n2 == 0) {
                array2[4] = -11753174;
            } else {
                array2[4] = -1099463;
            }
            list.add(array2);
        }
        this.tradeListView.setData(list, this.precision, this.stock);
        reader.close();
    }
}
