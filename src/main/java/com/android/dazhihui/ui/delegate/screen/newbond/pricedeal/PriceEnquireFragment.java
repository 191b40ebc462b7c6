/*
 * Runs the bond inquiry order screen: the user picks an account, enters a bond code, direction,
 * price, quantity and anonymity, attaches counterparties, confirms and submits. A code entry sends
 * a name lookup, whose reply selects the account, may fill a default price and starts quote
 * polling; RefreshThread wakes every 500 ms and fires the available-quantity and quote requests
 * when its counters hit their thresholds. Every reply enters handleResponse, which routes market
 * packets by protocol number and trade packets by comparing the request object with the stored
 * request fields. Flag 8661 switches to local counterparty entry, a quote-derived default price
 * and fund or holding queries for the available amount.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.pricedeal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.trade.config.JsonDictionary;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newbond.AccountSelectView;
import com.android.dazhihui.ui.delegate.screen.newbond.BondRecord;
import com.android.dazhihui.ui.delegate.screen.newbond.BondRecordStore;
import com.android.dazhihui.ui.delegate.screen.newbond.BondUtils;
import com.android.dazhihui.ui.delegate.screen.newbond.DealObjectDialog;
import com.android.dazhihui.ui.delegate.screen.newbond.DealObjectListFragment;
import com.android.dazhihui.ui.delegate.screen.newbond.DealObjectSelectDialog;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.view.AmountAdjustView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 债券询价委托页。
 */
public class PriceEnquireFragment extends DelegateFragment implements View.OnClickListener,
        DealObjectSelectDialog.SelectCallback, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {

    /** 定时刷新可委托数量与行情。 */
    class RefreshThread extends Thread {
        // 自动刷新可委托定时器
        public int autoRefreshTicks;
        /**
         * Enables a one-shot available-quantity request at tick 4, about 2 s after the counter is
         * reset; because the check is an equality, the counter running past 4 keeps it silent
         * until a text change resets it to 0.
         */
        public boolean availableRefreshEnabled;
        // 自动刷新行情定时器
        public int quoteTicks;
        /**
         * Enables quote polling at tick 10, about 5 s; requestQuote resets quoteTicks to 0, so
         * polling repeats while this stays true and requestQuote gets past its early returns.
         */
        public boolean quoteRefreshEnabled;

        /**
         * Both timers start disabled; nothing is requested until handleStockInfo or the price
         * watcher switches a flag on.
         */
        RefreshThread() {
            autoRefreshTicks = 0;
            availableRefreshEnabled = false;
            quoteTicks = 0;
            quoteRefreshEnabled = false;
        }

        /**
         * Runs on this background thread, so requestAvailable and requestQuote are called off the
         * UI thread from here.
         */
        @Override
        public void run() {
            // Reads the fragment's threadStopped flag each pass; onDestroy sets it, and the loop
            // ends after at most one more sleep.
            while (!threadStopped) {
                if (availableRefreshEnabled && autoRefreshTicks == 4) {
                    requestAvailable();
                }
                if (quoteRefreshEnabled && quoteTicks == 10) {
                    requestQuote(false);
                }
                try {
                    // Each pass is one 500 ms tick: 4 ticks give about 2 s and 10 ticks about 5 s.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Functions.log("EntrustNew", ex.toString());
                }
                // Counters advance after the sleep, so a reset to 0 on the UI side is followed by
                // a full 4 or 10 ticks before a request.
                autoRefreshTicks++;
                quoteTicks++;
            }
        }
    }

    /**
     * 1 while a submit is in flight and -1 otherwise; timeout and network error handlers show the
     * "check your orders" warning only for 1.
     */
    private int tradeState = -1;
    /**
     * Set in initLists when flag 8661 is on; it moves the default price to the quote reply and
     * skips releasing the query view on holding clicks.
     */
    private boolean specialMarket = false;

    /**
     * True until a default price is written into the price field; resetInput sets it back. While
     * true, any price entry with a known name triggers an immediate available-quantity request.
     */
    private boolean priceNeedsInit = true;

    /* 线程循环标记 */
    private boolean threadStopped = true;
    /**
     * Created and started in initLists; other methods write its timer fields directly to schedule
     * requests.
     */
    private RefreshThread refreshThread;

    private View rootView;
    private RecyclerView rv_deal_object;
    /**
     * Holds the counterparties that submitEntrust joins into the order and showConfirm lists.
     */
    private DealObjectAdapter2 dealObjectAdapter;
    private ImageView iv_add_deal_object;


    private AccountSelectView account_spinner1;
    private TradeStockFuzzyQueryView tradestock_fuzzyquery;
    private RadioGroup radioGroup;
    private View anchor_view;
    private AmountAdjustView adjust_price_view;
    private AmountAdjustView adjust_amount_view;
    private TextView tv_operable_amount;
    private TextView tv_amount_money;
    private RadioGroup rg_anonymous;
    private Button operate_btn;

    /* 持仓查询列表 */
    private Vector<Integer> colors;
    /**
     * Rows in hold_Sequence column order for the holding table; colors holds one text color per
     * row at the same index.
     */
    private Vector<String[]> datas;
    /**
     * Rows in holdItemFields order, read by the item click: index 0 gives the code and index 3 the
     * account type.
     */
    private Vector<String[]> hold_stock_item_data;
    private EntrustCcAdapter adapter;
    private RecyclerView rv_holding;
    private ImageView img_nothing;
    /**
     * 持仓查询上字段
     */
    private String[] holdItemFields = new String[]{"1036", "1065", "1019", "1021"};
    /**
     * 持仓查询请求
     */
    private TradeRequest accountInfoRequest;


    /**
     * Replaces the whole counterparty list with the dialog's selection rather than appending to
     * it.
     */
    @Override
    public void onSelected(List<BondRecord> bondRecords) {
        dealObjectAdapter.setNewInstance(bondRecords);
    }

    /**
     * 交易账户
     */
    private String branchCode;
    private String shareholderCode;
    /**
     * 交易股票代码
     */
    public String stockCode;
    /**
     * Two-character market prefix, taken from a search selection or from a holding row's account
     * type; sent with the name request and prepended to the quote symbol.
     */
    private String stockPrefix;
    /**
     * productType, priceDecimals and priceScale come from the 2939 reply; priceDecimals sets where
     * formatPrice puts the point.
     */
    private int productType;
    private int priceDecimals;
    private int priceScale;
    /**
     * Last deal price from the 2940 reply, already formatted with priceDecimals.
     */
    private String lastPrice;
    /**
     * Unit text from the lot-unit reply, used to pick the quantity step and unit label.
     */
    private String lotUnit;
    /**
     * 可委托数量
     */
    private String operableAmount;

    /**
     * Tapping a holding row loads its bond into the code field; position indexes
     * hold_stock_item_data for code and account type and datas for the name.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String stockCode = (String) hold_stock_item_data.get(position)[0];
            // Only full 6-character codes are taken, the same length validateInput and the request
            // methods demand.
            if (stockCode == null || stockCode.length() != 6) {
                return;
            }
            // Clears the previous bond's price, amount and cached state first so they do not carry
            // over to the new code.
            resetInput();
            stockPrefix = TradeUtils.getMarketPrefix(Functions.parseAccountType(hold_stock_item_data.get(position)[3]));
            //初始化界面
            if (!specialMarket) {
                tradestock_fuzzyquery.release();
            }
            tradestock_fuzzyquery.setStockCode(stockCode);//设置股票代码
            tradestock_fuzzyquery.setHoldingStockName(Functions.nonNull(datas.get(position)[0]));//设置股票名称
            tradestock_fuzzyquery.setEtSelection(stockCode.length());//光标移到最后面
        }
    };

    /**
     * Two reply families arrive here: market packets carry a protocol number, trade packets are
     * matched by request identity.
     */
    @Override
    public void handleResponse(NetRequest kRequest, NetResponse kResponse) {
        super.handleResponse(kRequest, kResponse);
        if (kResponse instanceof ResponsePacket) {
            ResponsePacket.Payload rsp = ((ResponsePacket) kResponse).getPayload();
            if (rsp != null) {
                switch (rsp.protocol) {
                    case 2939:
                        //债券名称请求响应
                        parseStockName(rsp);
                        break;
                    case 2940:
                        //行情请求响应
                        handleQuotePrice(rsp);
                        break;
                }
            }
        }

        if (kResponse instanceof TradeResponse2) { // 交易返回
            CryptoPacket tradePack = ((TradeResponse2) kResponse).getTradePack();
            // A reply that fails the connection check is dropped without touching the screen.
            boolean result = CryptoPacket.checkConnected(tradePack, getContext());
            if (!result) {
                return;
            }
            TradePacket trdPackRsp = TradePacket.parse(tradePack.getPayload());
            // Matching is by reference, so only the latest instance in each request field is
            // recognised; a reply to an older, replaced request matches nothing and is ignored.
            if (kRequest == accountInfoRequest) {
                //持仓信息
                handleHoldingList(trdPackRsp);
            } else if (kRequest == stockNameRequest) {
                handleStockInfo(trdPackRsp);
            } else if (kRequest == this.availableRequest) {
                //可委托数量
                requestHolding();
                handleAvailable(trdPackRsp);

            } else if (kRequest == submitRequest) {
                //委托
                handleSubmitResult(trdPackRsp);

            } else if (kRequest == fundRequest) {
                //可用资金
                handleFund(trdPackRsp);
            } else if (kRequest == holdingStockRequest) {
                //交易单位
                handleLotUnit(trdPackRsp);
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Any timeout dismisses the loading dialog; only a timed-out submit gets the warning, and
        // the state is always cleared.
        getLoadingDialog().dismiss();
        if (this.tradeState == 1) {
            //委托超时
            this.showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        this.tradeState = -1;
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (this.tradeState == 1) {
            // Same rule as the timeout path: warn only when a submit was in flight, then clear
            // tradeState.
            this.showMessageOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
        }
        this.tradeState = -1;
    }

    /**
     * Set once the 2939 name reply is parsed; after that requestQuote sends only the 2940 quote
     * packet.
     */
    private boolean nameLoaded = false;
    /**
     * Text of the price used as the default price, from the name reply or from the quote reply
     * under flag 8661.
     */
    private String lastPriceText = "";

    /**
     * Default holding table columns; initLists replaces them from the dictionary when table
     * "22201" exists.
     */
    private String[] hold_Sequence = new String[]{"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};

    @Override
    public void onClick(View v) {
        // The order button confirms only after validateInput passes; the plus icon adds
        // counterparties.
        if (v.getId() == R.id.operate_btn) {
            //委托
            if (validateInput()) {
                showConfirm();
            }
        } else if (v.getId() == R.id.iv_add_deal_object) {
            // With flag 8661, counterparties are added locally, capped at 20. Otherwise they are
            // chosen in a dialog that returns them through onSelected.
            if (AppConfig.getFlag() == 8661) {
                // The limit is checked before the dialog opens, so the dialog can add past 20
                // while it stays open.
                if (dealObjectAdapter.getData().size() >= 20) {
                    ToastUtils.showShort("交易对手最多添加20个");
                    return;
                }
                DealObjectDialog dialog = DealObjectDialog.newInstance();
                dialog.setListener(new DealObjectDialog.OnDealListener() {

                    @Override
                    public void onItemAdded(BondRecord bondRecord) {
                        // Appends straight into the adapter's backing list and redraws all rows.
                        dealObjectAdapter.getData().add(bondRecord);
                        dealObjectAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSubmitted() {

                    }
                });
                dialog.show(getFragmentManager(), "MatchAddDealObjectDialog");
            } else {
                //选择交易对手方
                DealObjectSelectDialog dialog = DealObjectSelectDialog.newInstance(true, "");
                dialog.show(getFragmentManager(), "selectDealObjectDialog");
                // The callback is set after show; the selection comes back through onSelected.
                dialog.setSelectCallback(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are looked up first, setupViews and setListeners configure them,
        // and initLists then starts the refresh thread and attaches adapters.
        rootView = inflater.inflate(R.layout.fragment_price_enquire, container, false);

        iv_add_deal_object = rootView.findViewById(R.id.iv_add_deal_object);
        rv_deal_object = rootView.findViewById(R.id.rv_deal_object);

        tradestock_fuzzyquery = rootView.findViewById(R.id.tradestock_fuzzyquery);
        account_spinner1 = rootView.findViewById(R.id.account_spinner1);
        TextView tv_stock_name = rootView.findViewById(R.id.tv_stock_name);
        radioGroup = rootView.findViewById(R.id.rg_entrust_direction);

        RadioButton rb_buy = rootView.findViewById(R.id.rb_buy);
        RadioButton rb_sell = rootView.findViewById(R.id.rb_sell);
        anchor_view = rootView.findViewById(R.id.anchor_view);
        adjust_price_view = rootView.findViewById(R.id.adjust_price_view);
        adjust_amount_view = rootView.findViewById(R.id.adjust_amount_view);
        tv_operable_amount = rootView.findViewById(R.id.tv_operable_amount);
        tv_amount_money = rootView.findViewById(R.id.tv_amount_money);
        Group group_operable_amount = rootView.findViewById(R.id.group_operable_amount);
        rg_anonymous = rootView.findViewById(R.id.rg_anonymous);
        operate_btn = rootView.findViewById(R.id.operate_btn);
        rv_holding = rootView.findViewById(R.id.rv_holding);
        img_nothing = rootView.findViewById(R.id.img_nothing);
        setupViews();
        setListeners();
        initLists();

        return rootView;
    }


    /**
     * Passing null gives the adapter an empty list, which validateInput then rejects.
     */
    private void clearDealObjects() {
        dealObjectAdapter.setNewInstance(null);
    }

    /**
     * Shows each counterparty as dealer code and main type joined by "|"; the delete icon is
     * registered as a child click and handled in initLists.
     */
    private static class DealObjectAdapter2 extends BaseQuickAdapter<BondRecord, BaseViewHolder> {

        public DealObjectAdapter2(List<BondRecord> data) {
            super(R.layout.item_object_list, data);
            addChildClickViewIds(R.id.iv_delete);
        }

        @Override
        protected void convert(BaseViewHolder helper, BondRecord bondRecord) {
            helper.setText(R.id.tv_content, bondRecord.getDealerCode() + "|" + bondRecord.getMainType());
        }
    }

    /**
     * Stopping is cooperative: the flag ends the loop after its current sleep, and the reference
     * is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        threadStopped = true;
        refreshThread = null;
    }

    /**
     * Only hiding the fragment reloads the holding list; showing it does nothing here.
     */
    @Override
    public void onFragmentChanged(boolean show) {
        String message = "onFragmentChanged: " + show;
        if (!show) {
            requestAccountInfo();
        }
    }

    /**
     * Returns quietly if initLists has not created the lists yet; otherwise empties the table
     * before reloading so stale rows never show.
     */
    @Override
    public void show() {
        if (colors == null || datas == null || hold_stock_item_data == null) {
            return;
        }
        colors.removeAllElements();
        datas.removeAllElements();
        hold_stock_item_data.removeAllElements();
        adapter.setData(datas, colors);
        requestAccountInfo();
    }


    @Override
    public void onCodeTextChanged(CharSequence s) {

    }

    /**
     * Clearing the code also resets the appropriateness flow, so the next bond starts that check
     * over.
     */
    @Override
    public void onCodeCleared() {
        resetInput();
        AppropriatenessFlow.getInstance().reset();
    }

    /**
     * A typed code is stored and looked up by name; the prefix stays whatever the last selection
     * or click set.
     */
    @Override
    public void onQueryCode(String code) {
        stockCode = code;
        requestStockName();
    }

    /**
     * 持仓查询
     */
    private void handleHoldingList(TradePacket tp) {
        // Kept before the status check; refreshSellable later scans its rows for the current code.
        this.lastResponse = tp;
        if (!tp.isOk()) {
            showMessage(tp.getMessage());
            return;
        }
        int nItemCount = tp.getRowCount(); //查到的条目数
        hold_stock_item_data.clear();
        datas.clear(); //设置返回的 数据
        colors.clear();
        if (nItemCount == 0) { //如果为空
            adapter.setData(datas, colors);
            img_nothing.setVisibility(View.VISIBLE); //  没有数据的时候显示这个图标
            // A 5-character code is written back into the query view after a reload, whether or
            // not rows came back.
            if (this.stockCode != null && this.stockCode.length() == 5) {
                tradestock_fuzzyquery.setStockCode(this.stockCode);
            }
            return;
        }

        img_nothing.setVisibility(View.GONE);
        for (int i = 0; i < nItemCount; i++) {
            String[] result = new String[hold_Sequence.length];
            String[] show_Result = new String[holdItemFields.length];
            for (int j = 0; j < hold_Sequence.length; j++) {
                // The "1320" column gets a percent sign; a missing value stays empty with no sign.
                if (hold_Sequence[j].equals("1320")) {
                    result[j] = tp.getString(i, this.hold_Sequence[j]) != null ? tp.getString(i, this.hold_Sequence[j]) + "%" : "";
                } else {
                    result[j] = tp.getString(i, this.hold_Sequence[j]) != null ? tp.getString(i, this.hold_Sequence[j]) : "";
                }
            }
            for (int j = 0; j < holdItemFields.length; j++) {
                show_Result[j] = tp.getString(i, this.holdItemFields[j]) != null ? tp.getString(i, this.holdItemFields[j]) : "";
            }
            hold_stock_item_data.add(show_Result); // 表示第一个 显示的字段
            datas.add(result);
        }

        // 持仓排序
        int sortcolumn = 1; // 按持仓现额排序
        // Finds the "1065" column in the current hold_Sequence and keeps 1 if absent; with the
        // default sequence it is index 1.
        for (int i = 0; i < this.hold_Sequence.length; i++) {
            if ("1065".equals(this.hold_Sequence[i])) {
                sortcolumn = i;
                break;
            }
        }
        // hold_stock_item_data is sorted on index 1, which is "1065" in holdItemFields. datas is sorted
        // on the "1065" column of hold_Sequence. The item click reads both lists at the same
        // position.
        Collections.sort(hold_stock_item_data, (s1, s2) -> {
            // Both sorts put larger numbers first; rows that are null or shorter than two entries
            // are ordered ahead of any row compared with them.
            if (s1 == null || s1.length < 2) {
                return -1;
            }
            if (s2 == null || s2.length < 2) {
                return 1;
            }
            return Double.compare(DataUtils.parseDoubleSafe(s2[1]), DataUtils.parseDoubleSafe(s1[1]));
        });
        final int sortColumn = sortcolumn;
        Collections.sort(datas, (s1, s2) -> {
            if (s1 == null || s1.length < 2) {
                return -1;
            }
            if (s2 == null || s2.length < 2) {
                return 1;
            }
            return Double.compare(DataUtils.parseDoubleSafe(s2[sortColumn]), DataUtils.parseDoubleSafe(s1[sortColumn]));
        });
        // Finds the "1064" column for coloring, keeping 2 if absent, which is its index in the
        // default sequence.
        int profitloss = 2;
        for (int i = 0; i < this.hold_Sequence.length; i++) {
            if ("1064".equals(this.hold_Sequence[i])) {
                profitloss = i;
                break;
            }
        }
        for (int i = 0; i < datas.size(); i++) {
            String stringProfitloss = datas.get(i)[profitloss];
            // Empty or "--" counts as zero, so such rows are drawn black.
            if (TextUtils.isEmpty(stringProfitloss) || stringProfitloss.equals("--")) {
                stringProfitloss = "0";
            }
            double douZero = DataUtils.parseDoubleSafe(stringProfitloss);
            //根据数据判断颜色来显示
            int color = douZero == 0 ? Color.BLACK : (douZero > 0 ? Color.RED : getResources().getColor(R.color.market_down_color));
            colors.add(new Integer(color));
        }
        adapter.setData(datas, colors); //显示到表格中
        if (this.stockCode != null && this.stockCode.length() == 5) {
            tradestock_fuzzyquery.setStockCode(this.stockCode);
        }
    }

    private TradePacket lastResponse;

    /**
     * Builds the lists, adapters and refresh thread; it must run after the views are found because
     * it attaches adapters to them.
     */
    private void initLists() {
        if (AppConfig.getFlag() == 8661) {
            specialMarket = true;
        }
        // The thread is created and started only when threadStopped is still true, so a second
        // call keeps the running loop. The flag is cleared after start so the loop keeps running.
        if (threadStopped) {
            refreshThread = new RefreshThread();
            refreshThread.start();
            threadStopped = false;
        }

        // 持仓列表
        List<String[]> tableFeilds = JsonDictionary.getInstance().getTableFields("22201");
        // When the dictionary defines the table, its first entry becomes the column order, and the
        // sort and color columns are then looked up in it by name.
        if (tableFeilds != null) {
            hold_Sequence = tableFeilds.get(0);
            String[] showFields = tableFeilds.get(1);
        }
        colors = new Vector<>();
        datas = new Vector<>();
        hold_stock_item_data = new Vector<>();
        adapter = new EntrustCcAdapter(getActivity());
        adapter.setData(datas, colors);
        rv_holding.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_holding.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);

        //交易对手
        rv_deal_object.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Starts with no counterparties; data arrives through onSelected or the local dialog.
        dealObjectAdapter = new DealObjectAdapter2(null);
        rv_deal_object.setAdapter(dealObjectAdapter);
        dealObjectAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The delete icon removes that entry from the list submitEntrust will send.
                adapter.getData().remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
    }

    private void setupViews() {


        // Price takes 4 decimals; quantity starts at 1000 with step 10 until handleLotUnit changes
        // them for the bond's unit.
        tv_amount_money.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        account_spinner1.setPopupWidth(SizeUtils.dp2px(180));


        tradestock_fuzzyquery.getmEtCode().setHint("请输入债券代码");
        tradestock_fuzzyquery.setEtFrame(R.drawable.shape_empty);
        tradestock_fuzzyquery.setTradeStockFuzzyQueryListener(this);
        tradestock_fuzzyquery.setAnchorView(anchor_view);
        adjust_price_view.setDecimalNum(4);
        adjust_price_view.setExactMode(false);
        adjust_price_view.setControlBackground(Color.parseColor("#EEEEEE"));
        adjust_price_view.getEdAmount().setHint("请输入委托价格");
        adjust_price_view.getEdAmount().setHintTextColor(Color.parseColor("#BFBFBF"));
        adjust_price_view.setEtFrame(R.drawable.shape_empty);

        adjust_amount_view.setStepRange(10);
        adjust_amount_view.setStartNum(1000);
        adjust_amount_view.setExactMode(false);
        adjust_amount_view.setControlBackground(Color.parseColor("#EEEEEE"));

        adjust_amount_view.getEdAmount().setHint("请输入委托数量");
        adjust_amount_view.getEdAmount().setHintTextColor(Color.parseColor("#BFBFBF"));
        adjust_amount_view.setEtFrame(R.drawable.shape_empty);

        //股票账户选择
        ArrayList<String> beanList = new ArrayList<>();
        // Each entry is "type name + account" built from TradeUtils.accounts in array order; with
        // no accounts the list is empty.
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                beanList.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        account_spinner1.setVisibility(View.VISIBLE);
        account_spinner1.setOnItemChangeListener(new AccountSelectView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                // The position indexes TradeUtils.accounts directly, because the list
                // was built from that array in the same order.
                branchCode = TradeUtils.accounts[position][0];
                shareholderCode = TradeUtils.accounts[position][1];
            }
        });
        // Preselects the first account.
        account_spinner1.setData(beanList, 0, true);
    }

    private void setListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing direction drops the old available amount and queries again, because buy
                // and sell figures differ.
                operableAmount = "";
                requestAvailable();
                if (checkedId == R.id.rb_buy) {// 买入
                    operate_btn.setBackgroundResource(R.drawable.wt_button_buy);
                    operate_btn.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
                    operate_btn.setText("买入询价");
                } else if (checkedId == R.id.rb_sell) { // 卖出
                    operate_btn.setBackgroundResource(R.drawable.wt_button_sell);
                    operate_btn.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
                    operate_btn.setText("卖出询价");
                }
            }
        });

        operate_btn.setOnClickListener(this);
        iv_add_deal_object.setOnClickListener(this);


        adjust_price_view.setTextChangedListener(new AmountAdjustView.AmountTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The total is shown only when both price and quantity are present and neither is
                // a bare ".", which BigDecimal would reject.
                if (s.length() != 0 && !s.toString().equals(".") && adjust_amount_view.getEdAmount().length() != 0 && !adjust_amount_view.getText().equals(".")) {
                    String amount = multiplyAmount(s.toString(), adjust_amount_view.getText()).toString();
                    tv_amount_money.setVisibility(View.VISIBLE);
                    tv_amount_money.setText("¥" + amount);
                } else {
                    tv_amount_money.setVisibility(View.INVISIBLE);
                }
                // Before a default price exists, entering a price with a known name queries at
                // once; afterwards, for buys, each keystroke resets the tick to 0, so the query
                // fires about 2 s after typing stops.
                if (priceNeedsInit && s.length() > 0 && Functions.nonNull(tradestock_fuzzyquery.getStockName()).length() > 0) {
                    requestAvailable();
                } else if (getDirection() == 0) { //买入
                    if (s.length() > 0 && Functions.nonNull(tradestock_fuzzyquery.getStockName()).length() > 0) {
                        refreshThread.autoRefreshTicks = 0;
                        refreshThread.availableRefreshEnabled = true;
                    }
                }
            }
        });


        adjust_amount_view.setTextChangedListener(new AmountAdjustView.AmountTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0 && !s.toString().equals(".") && adjust_price_view.getEdAmount().length() != 0 && !adjust_price_view.getText().equals(".")) {
                    String amount = multiplyAmount(adjust_price_view.getText(), s.toString()).toString();
                    tv_amount_money.setVisibility(View.VISIBLE);
                    tv_amount_money.setText("¥" + amount);
                } else {
                    tv_amount_money.setVisibility(View.INVISIBLE);
                }
                // Under the security policy, each non-empty quantity edit is reported to the key
                // file updater.
                if (AppConfig.isSecurityPolicy() && !TextUtils.isEmpty(s.toString())) {
                    KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                }
            }

        });


    }

    /**
     * Both strings must already be valid decimals, which the watchers check; the product is
     * rounded half up to 2 places, e.g. 100.125 × 3 = 300.375 gives 300.38.
     */
    private BigDecimal multiplyAmount(String s, String s1) {
        BigDecimal price = new BigDecimal(s);
        BigDecimal size = new BigDecimal(s1);
        return price.multiply(size).setScale(2, BigDecimal.ROUND_HALF_UP);
    }


    @Override
    public void refreshData() {
        // A manual refresh reloads the holding list only.
        super.refreshData();
        requestAccountInfo();
    }


    @Override
    public void onStockSelected(StockSelection stockSelection, boolean needClear) {//搜索控件选择成功
        if (needClear) {
            resetInput(); //重置数据
        }
        // The market prefix is stripped for the code, while the first two characters, when the
        // code is longer than 2, become stockPrefix for later requests.
        stockCode = Functions.stripMarketPrefix(stockSelection.getCode()); //获取股票代码
        if (stockSelection.getCode().length() > 2) {
            stockPrefix = stockSelection.getCode().substring(0, 2);
        }
        requestStockName(); //去请求债券名称
    }


    private void handleLotUnit(TradePacket trdPack) {
        // Display maps "张" to "百面" and "手" to "千面"; any other unit is shown as received.
        lotUnit = Functions.nonNull(trdPack.getString(0, "6203"));
        String unitText = lotUnit;
        if (TextUtils.equals("张", lotUnit)) {
            unitText = "百面";
        } else if (TextUtils.equals("手", lotUnit)) {
            unitText = "千面";
        }
        int nItemCount = trdPack.getRowCount();
        if (nItemCount > 0) {
            // Shows the available amount with the unit, e.g. "可买：500千面", or "--" when no amount is
            // cached yet.
            tv_operable_amount.setText(String.format("%s%s%s", getDirection() == 0 ? "可买：" : "可卖：", TextUtils.isEmpty(operableAmount) ? "--" : operableAmount, unitText));
            // For bond or fund types, "手" steps by 1 from 100 and "张" by 10 from 1000; other units
            // keep the current steps.
            if (Functions.isBondType(productType) || Functions.isFundType(productType)) {
                if (TextUtils.equals("手", lotUnit)) {
                    adjust_amount_view.setStartNum(100);
                    adjust_amount_view.setStepRange(1);
                } else if (TextUtils.equals("张", lotUnit)) {
                    adjust_amount_view.setStartNum(1000);
                    adjust_amount_view.setStepRange(10);
                }
            }
        }
    }

    /**
     * Fields must be read in the reply's fixed order; only name, productType, priceDecimals and
     * priceScale are kept, and the rest are read to move past them.
     */
    private void parseStockName(ResponsePacket.Payload rsp) {
        byte[] data = rsp.data;
        if (data == null || data.length <= 0) {
            return;
        }
        PacketReader reader = new PacketReader(data);
        reader.readString(); // 证券代码
        String stockName = reader.readString(); // 证券名称
        productType = reader.readByte();
        priceDecimals = reader.readByte();
        reader.readUnsignedShort();
        priceScale = reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readByte();
        reader.readInt();
        reader.readByte();
        reader.readUnsignedShort();
        reader.readInt();
        reader.readString();
        reader.readUnsignedShort();
        reader.readByte();
        reader.close();
        tradestock_fuzzyquery.setStockName(stockName);
        // From now on requestQuote sends only the quote packet.
        nameLoaded = true;
    }

    private void handleStockInfo(TradePacket trdPack) {
        // A failed lookup clears the shown name; an empty result or blank code leaves the screen
        // unchanged.
        if (!trdPack.isOk()) {
            tradestock_fuzzyquery.setStockName("");
            return;
        }
        if (trdPack.getRowCount() == 0) {
            return;
        }
        if (trdPack.getString(0, "1036").equals("")) {
            return;
        }
        // Picks the account whose type matches the reply: the first same-type account flagged "1"
        // wins, otherwise the second loop settles on the first same-type account.
        branchCode = trdPack.getString(0, "1021");
        int length = TradeUtils.accounts.length;
        // 优先选中标记为 "1" 的同类型账户
        boolean matched = false;
        for (int i = 0; i < length; i++) {
            if (TradeUtils.accounts[i][0].equals(branchCode)) {
                String accountFlag = TradeUtils.accounts[i][2];
                if (accountFlag != null && accountFlag.equals("1")) {
                    account_spinner1.setData(account_spinner1.getDataList(), i, true);
                    matched = true;
                    break;
                }
                account_spinner1.setData(account_spinner1.getDataList(), i, true);
            }
        }
        if (!matched) {
            for (int i = 0; i < length; i++) {
                if (TradeUtils.accounts[i][0].equals(branchCode)) {
                    account_spinner1.setData(account_spinner1.getDataList(), i, true);
                    break;
                }
            }
        }
        String stockName = trdPack.getString(0, "1037");
        // The reply's name is used only when none is shown yet, so a name from the 2939 reply is
        // not overwritten.
        if (stockName != null && TextUtils.isEmpty(tradestock_fuzzyquery.getStockName())) {
            tradestock_fuzzyquery.setStockName(stockName);
        }
        if (!specialMarket) {
            // Outside flag 8661, once a default price has been set the method returns here, so the
            // quote request and polling below are not started again.
            if (!priceNeedsInit) {
                return;
            }
            if (adjust_price_view.getText().length() == 0) {
                // The default price is chosen by TradeUtils.getDefaultPrice from the normalised
                // "1181" and "1178" values, formatted to 4 decimals.
                String price1181 = TradeUtils.formatDecimal(trdPack.getString(0, "1181"), 4);
                String price1178 = TradeUtils.formatDecimal(trdPack.getString(0, "1178"), 4);
                String normalized1181 = TradeUtils.normalizePrice(price1181);
                String normalized1178 = TradeUtils.normalizePrice(price1178);
                lastPriceText = normalized1181;
                TradeUtils.formatDecimal(trdPack.getString(0, "1156"), 4);
                TradeUtils.formatDecimal(trdPack.getString(0, "1167"), 4);
                String initPrice = TradeUtils.getDefaultPrice(null, null, null, normalized1181, normalized1178);
                adjust_price_view.setText(DrawUtils.formatNumberString(initPrice, "0.0000"));
                priceNeedsInit = false;
            }
        }
        // Asks for a quote now and restarts the 5-second polling window.
        requestQuote(false);
        refreshThread.quoteTicks = 0;
        refreshThread.quoteRefreshEnabled = true;
    }

    private void handleFund(TradePacket trdPack) {

        // Picks the first row whose "1415" is "1", or row 0 when none is, and shows its "1078"
        // value, with "--" when missing.
        if (!trdPack.isOk()) {
            return;
        }

        int rows = trdPack.getRowCount();
        if (rows > 0) {
            int fund_index = 0;
            for (int i = 0; i < rows; i++) {
                String value = trdPack.getString(i, "1415");
                if (value != null && value.equals("1")) {
                    fund_index = i;
                    break;
                }
            }

            String value = trdPack.getStringOrDefault(fund_index, "1078", "--"); //可用
            //资金账户
            if (getDirection() == 0) {
                tv_operable_amount.setText(String.format("可用资金：%s", value));
            }

        }

    }

    private void handleAvailable(TradePacket trdPack) {
        // A failed query leaves the placeholder text for the current direction.
        if (!trdPack.isOk()) {
            updateOperableText();
            return;
        }
        int size = trdPack.getRowCount();
        if (size > 0) {
            // Cached so handleLotUnit can redisplay it with the unit label.
            operableAmount = trdPack.getStringOrDefault(0, "1462", "--");
            tv_operable_amount.setText(String.format("%s%s", getDirection() == 0 ? "可买：" : "可卖：", operableAmount));
        }
    }

    private void showMessageOnUi(final String s) {
        // Posts to the UI thread so timeout and network error callbacks can show messages.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(s);
            }
        });
    }

    private int getDirection() {
        // Returns 0 for buy, 1 for sell, and 0 when nothing is checked.
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
            return 0;
        }

        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_sell) {
            return 1;
        }

        return 0;
    }

    /**
     * 更新 可操作 输入框
     */
    private void updateOperableText() {
        // Shows the "--" placeholder for the current direction.
        if (getDirection() == 0) {
            tv_operable_amount.setText("可买:--");
        } else {
            tv_operable_amount.setText("可卖:--");
        }
    }

    private boolean validateInput() {
        // Checks run in order and stop at the first failure with a toast: 6-character code,
        // account, price not empty or ".", quantity, at least one counterparty.
        if (TextUtils.isEmpty(stockCode) || stockCode.length() != 6) {
            ToastUtils.showShort("股票代码须为完整 6 位。");
            return false;
        }

        if (TextUtils.isEmpty(shareholderCode)) {
            ToastUtils.showShort("没有匹配的股东账号，无法交易。");
            return false;
        }

        if (adjust_price_view.getText().length() == 0 || adjust_price_view.getText().equals(".")) {
            ToastUtils.showShort("请输入委托价格");
            return false;
        }

        if (adjust_amount_view.getText().length() == 0) {
            ToastUtils.showShort("请输入委托数量");
            return false;
        }

        if (dealObjectAdapter.getData().isEmpty()) {
            ToastUtils.showShort("未选择对手方");
            return false;
        }
        return true;
    }

    private void refreshSellable() {
        // Looks up the current code in the last holding reply and caches its "1061" value; if no
        // row matches, the previous value stays.
        if (lastResponse == null) {
            return;
        }

        for (int i = 0; i < lastResponse.getRowCount(); i++) {
            String stockCodeResponse = lastResponse.getString(i, "1036");
            if (TextUtils.equals(stockCode, stockCodeResponse)) {
                operableAmount = lastResponse.getStringOrDefault(i, "1061", "--");
                break;
            }
        }

        if (getDirection() == 1) {
            // Only sell mode shows it, with "0" when nothing is cached.
            tv_operable_amount.setText(String.format("可卖：%s", TextUtils.isEmpty(operableAmount) ? "0" : operableAmount));
        }
    }


    /**
     * 显示确认对话框
     */
    private void showConfirm() {
        // Lists the account, code, name, direction, price, quantity and anonymity with the
        // counterparties; confirming calls submitEntrust.
        DialogModel dialogModel = DialogModel.create();
        dialogModel.add("股东账号:", (String) account_spinner1.getDataList().get(account_spinner1.getSelectedItemPosition()));
        dialogModel.add("股票代码:", tradestock_fuzzyquery.getmEtCode().getText().toString());
        dialogModel.add("股票名称:", tradestock_fuzzyquery.getStockName());
        dialogModel.add("委托方向:", (getDirection() == 0 ? "买入" : "卖出"));
        dialogModel.add("委托价格:", adjust_price_view.getText());
        dialogModel.add("委托数量:", adjust_amount_view.getText());
        dialogModel.add("是否匿名:", getAnonymousFlag() == 1 ? "是" : "否");
        DealObjectListFragment fragment = new DealObjectListFragment();
        fragment.setTitle("确认");
        fragment.setListData(dialogModel.getTableList());
        fragment.setDealObjects(dealObjectAdapter.getData());
        fragment.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitEntrust();
            }
        });
        fragment.setCancelButton(getString(R.string.cancel), null);
        fragment.showIn(getActivity());

    }

    private int getAnonymousFlag() {
        // Returns 1 for anonymous, 2 for named, and 1 when neither is checked.
        if (rg_anonymous.getCheckedRadioButtonId() == R.id.rb_anonymous) {
            return 1;//匿名
        }

        if (rg_anonymous.getCheckedRadioButtonId() == R.id.rb_unanonymous) {
            return 2;//不匿名
        }
        return 1;
    }


    /**
     * 提交委托交易请求
     */
    private TradeRequest submitRequest = null;

    private void submitEntrust() {
        // Marks the submit as in flight before sending so the timeout and error handlers can warn;
        // the code comes from the text field, not the stockCode field.
        if (shareholderCode == null) {//股东代码
            return;
        }
        tradeState = 1;
        String stockCode = tradestock_fuzzyquery.getmEtCode().getText().toString();
        String price = adjust_price_view.getText();
        String amount = adjust_amount_view.getText();
        TradePacket trdPack = BondUtils.buildRequest("22176");
        trdPack.setInt("1026", getDirection() == 0 ? 0 : 1);    //委托方向 0buy 1sell
        trdPack.setString("1021", branchCode);
        trdPack.setString("1019", shareholderCode);    //股东代码
        trdPack.setString("1036", stockCode);    // 证劵代码
        trdPack.setString("1041", price);    // 委托价格
        trdPack.setString("1040", amount);    // 委托数量
        trdPack.setInt("6746", getAnonymousFlag()); // 是否匿名 1 匿名、2 非匿名
        // The counterparties' dealer, trader, main codes and main types are each joined into one
        // field, in adapter order.
        trdPack.setString("6747", BondRecordStore.joinDealerCodes(dealObjectAdapter.getData()));
        trdPack.setString("1389", BondRecordStore.joinTraderCodes(dealObjectAdapter.getData()));
        trdPack.setString("6748", BondRecordStore.joinMainCodes(dealObjectAdapter.getData()));
        trdPack.setString("6749", BondRecordStore.joinMainTypes(dealObjectAdapter.getData()));
        CryptoPacket[] trdItemArray = new CryptoPacket[1];
        trdItemArray[0] = new CryptoPacket(trdPack.toBytes());

        this.submitRequest = new TradeRequest(trdItemArray);
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    private void handleSubmitResult(TradePacket trdPack) {
        // Whatever the outcome, the code and counterparties are cleared and the holding list
        // reloads; a success shows the contract number from "1042".
        tradeState = -1;
        clearAll();
        requestAccountInfo();
        if (trdPack.isOk()) {
            String message = "委托请求提交成功。合同号为：" + trdPack.getString(0, "1042");
            showMessage(message);
        } else {
            String errorMessage = trdPack.getMessage();
            showMessage(errorMessage);
        }
    }

    /**
     * 重置
     */
    private void resetInput() {
        // Clears every per-bond value so the next code starts fresh: default price pending, name
        // lookup needed, quote polling off.
        stockCode = "";
        stockPrefix = null;
        adjust_price_view.setText("");
        adjust_amount_view.setText("");
        nameLoaded = false;
        lastPrice = null;
        priceDecimals = 0;
        priceScale = 0;
        updateOperableText();
        lotUnit = "";
        operableAmount = "";
        priceNeedsInit = true;
        // Stops quote polling until handleStockInfo turns it on for the next bond.
        refreshThread.quoteRefreshEnabled = false;
    }


    /**
     * 清空 所有
     */
    public void clearAll() {
        // Clears the code field and the counterparty list but keeps account, direction and
        // anonymity.
        this.tradestock_fuzzyquery.clearCode();
        clearDealObjects();
    }

    /**
     * 请求持仓信息
     */
    private void requestAccountInfo() {
        // Blank filters ask for all holdings; the reply fills the holding table through
        // handleHoldingList.
        TradePacket trdPack = TradeUtils.createPacket(String.valueOf(22200));
        trdPack.setString("1019", "");                // 证券账户
        trdPack.setString("1036", "");                // 证券代码
        trdPack.setString("1972", "");
        trdPack.setString("1206", "");
        trdPack.setString("1277", "");
        CryptoPacket[] trdItemArray = new CryptoPacket[1];
        trdItemArray[0] = new CryptoPacket(trdPack.toBytes());
        this.accountInfoRequest = new TradeRequest(trdItemArray);
        this.registRequestListener(this.accountInfoRequest);
        this.sendRequest(this.accountInfoRequest, true);
    }

    public void selectBuy() {
        // If buy was not already checked, the direction listener runs and queries the available
        // amount.
        radioGroup.check(R.id.rb_buy);
    }

    /**
     * 查询名称
     */
    private TradeRequest stockNameRequest = null;

    private void requestStockName() {
        // Does nothing without a code; a missing prefix is sent as an empty string.
        if (this.stockCode == null || this.stockCode.equals("")) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("11102");
        packet.setString("1003", Functions.nonNull(stockPrefix));
        packet.setString("1036", this.stockCode);
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(packet.toBytes());
        this.stockNameRequest = new TradeRequest(packets);
        registRequestListener(this.stockNameRequest);
        sendRequest(this.stockNameRequest, false);
    }

    /**
     * 交易持仓查询请求
     */
    public void requestHolding() {
        // Needs a login, a 6-character code and both account values; the reply is handled as the
        // lot unit through holdingStockRequest.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (this.stockCode == null || this.stockCode.length() != 6 || this.shareholderCode == null || this.branchCode == null) {
            return;
        }
        TradePacket trdPack = TradeUtils.createPacket("22028");
        trdPack.setString("1021", this.branchCode);
        trdPack.setString("1036", this.stockCode);
        trdPack.setString("1026", "1");
        trdPack.setString("9006", "");
        trdPack.setString("2315", "");
        CryptoPacket[] trdItemArray = new CryptoPacket[1];
        trdItemArray[0] = new CryptoPacket(trdPack.toBytes());
        this.holdingStockRequest = new TradeRequest(trdItemArray);
        this.registRequestListener(this.holdingStockRequest);
        this.sendRequest(this.holdingStockRequest, false);
    }

    /**
     * 行情请求
     */
    BatchRequest quoteRequest;

    /**
     * 请求名称与行情
     */
    public void requestQuote(boolean showProgress) {
        // Needs a login and a code; the symbol is prefix plus code, or built from the code and
        // account type when no prefix is known.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (this.stockCode == null) {
            return;
        }
        String symbol = "";
        if (Functions.nonNull(stockPrefix).length() > 0) {
            symbol = stockPrefix + this.stockCode;
        } else {
            symbol = Functions.buildMarketCode(this.stockCode, this.branchCode);
        }
        PacketWriter[] packets;
        // Until the name is parsed, the name packet goes with the quote so both replies arrive
        // together.
        if (!nameLoaded) {
            packets = new PacketWriter[2];
            packets[0] = new PacketWriter(2939);
            packets[0].writeString(symbol);
            packets[1] = new PacketWriter(2940);
            packets[1].writeString(symbol);
        } else {
            packets = new PacketWriter[1];
            packets[0] = new PacketWriter(2940);
            packets[0].writeString(symbol);
        }
        this.quoteRequest = new BatchRequest(packets);
        this.registRequestListener(this.quoteRequest);
        this.sendRequest(this.quoteRequest, showProgress);
        // Restarts the 5-second polling window from this request.
        RefreshThread thread = this.refreshThread;
        if (thread != null) {
            thread.quoteTicks = 0;
        }
    }

    /**
     * Only the second field, the deal price, is kept; a first byte of 1 means three extra fields
     * follow and must be read past.
     */
    private void handleQuotePrice(ResponsePacket.Payload rsp) {
        byte[] data = rsp.data;
        if (data == null || data.length <= 0) {
            return;
        }
        PacketReader reader = new PacketReader(data);

        int marketInfo = reader.readByte();
        int dealPrice = reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        if (marketInfo == 1) {
            reader.readInt();
            reader.readInt();
            reader.readInt();
        }
        reader.readUnsignedShort();
        reader.close();
        if (this.stockCode == null) {
            return;
        }
        // Stored even when the default price is already set, so lastPrice tracks every quote.
        this.lastPrice = formatPrice(dealPrice, this.priceDecimals);         //最新成交价


        if (!priceNeedsInit) {
            return;
        }
        // Under flag 8661, an empty price field gets lastPrice divided by priceScale formatted
        // with the same decimals, via TradeUtils.divide, and lastPriceText becomes lastPrice.
        if (specialMarket) {
            if (adjust_price_view.getText().length() == 0) {
                String rate = TradeUtils.divide(lastPriceText = lastPrice, formatPrice(priceScale, priceDecimals));
                adjust_price_view.setText(DrawUtils.formatNumberString(rate, "0.0000"));
                priceNeedsInit = false;
            }
        }
    }

    /**
     * 交易单位查询请求
     */
    private TradeRequest holdingStockRequest;

    /**
     * 可委托数量查询请求
     */
    private TradeRequest availableRequest;

    /**
     * Without a 6-character code or an account it only posts the bare label to the UI thread,
     * since the refresh thread also calls this.
     */
    public void requestAvailable() {
        if (this.stockCode == null || this.stockCode.length() != 6 || this.shareholderCode == null) {
            Activity activity = this.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PriceEnquireFragment.this.tv_operable_amount.setText(PriceEnquireFragment.this.getDirection() == 0 ? "可买：" : "可卖：");
                }
            });
            return;
        }
        RefreshThread thread = this.refreshThread;
        if (thread != null) {
            // Clears the pending trigger so the thread does not repeat the same query.
            thread.availableRefreshEnabled = false;
        }
        String price = "";
        if (this.adjust_price_view.getText().length() > 0) {
            price = this.adjust_price_view.getText();
        }
        // Under flag 8661, buy reads available funds and sell reads the cached holding then asks
        // for the lot unit; otherwise one query goes out with direction 9 for buy or 10 for sell.
        if (AppConfig.getFlag() == 8661) {
            if (getDirection() == 0) {
                TradePacket trdPack = TradeUtils.createPacket("11104");
                trdPack.setString("1028", "0");
                trdPack.setString("1234", "1");
                trdPack.setString("6098", "1");
                CryptoPacket[] trdItemArray = new CryptoPacket[1];
                trdItemArray[0] = new CryptoPacket(trdPack.toBytes());
                this.fundRequest = new TradeRequest(trdItemArray);
                this.registRequestListener(this.fundRequest);
                this.sendRequest(this.fundRequest, false);
            } else {
                // 卖出
                refreshSellable();
                requestHolding();
            }
        } else {
            TradePacket trdPack = TradeUtils.createPacket(String.valueOf(22202));
            trdPack.setInt("1026", getDirection() == 0 ? 9 : 10);
            trdPack.setString("1021", this.branchCode);
            trdPack.setString("1019", this.shareholderCode);    //股东代码
            trdPack.setString("1036", this.stockCode);    // 证券代码
            trdPack.setString("1041", price);    // 委托价格
            CryptoPacket[] trdItemArray = new CryptoPacket[1];
            trdItemArray[0] = new CryptoPacket(trdPack.toBytes());
            this.availableRequest = new TradeRequest(trdItemArray);
            this.registRequestListener(this.availableRequest);
            this.sendRequest(this.availableRequest, false);
        }
    }

    /**
     * 可用资金查询
     */
    private TradeRequest fundRequest = null;

    /**
     * Inserts the point priceDecimals digits from the right, e.g. 10250 with 2 gives "102.50"; 0
     * gives "--".
     */
    public String formatPrice(int price, int priceDecimals) {
        if (price == 0) {
            return "--";
        }
        String mStr = String.valueOf(Math.abs(price));
        // Pads until at least one digit sits before the point: 5 with 2 decimals becomes "005" and
        // then "0.05".
        while (mStr.length() <= priceDecimals) {
            mStr = "0" + mStr;
        }
        // With no decimals the digits are returned as they are; Math.abs drops the sign, so -125
        // with 2 gives "1.25".
        if (priceDecimals == 0) {
            return mStr;
        } else {
            return mStr.substring(0, mStr.length() - priceDecimals) + "." + mStr.substring(mStr.length() - priceDecimals);
        }
    }

}
