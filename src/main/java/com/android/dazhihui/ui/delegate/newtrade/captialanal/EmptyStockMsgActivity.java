/*
 * Shows the summary of a stock position that has been fully closed and lists the trades behind it.
 * init binds the views, then fillAccountInfo reads an EmptyAccountData from the intent extras to
 * fill the summary and store the dates and stock code, and only then does requestData send a trade
 * query built from those stored values. handleResponse accepts only the reply to the latest
 * request and turns each returned row into an EmptyStockRecord. showRecords sorts the records
 * newest first and gives each a tip label, and RecordAdapter draws one list row per record.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.packet.PacketLog;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.EmptyStockRecord;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmptyStockMsgActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;// 通用头部
    private TextView tradeCostView;
    private TextView cumIncomeView;
    private TextView cumInputView;
    private TextView holdDaysView;
    private TextView profitAndLossView;
    private TextView profitAndLossScaleView;
    private ListView listView;
    private RecordAdapter adapter;
    /**
     * Holds the most recent query; handleResponse compares replies against it by identity, so
     * replies to an earlier request are ignored.
     */
    private TradeRequest request = null;
    /**
     * These three values are set by fillAccountInfo and read by requestData, so they must be
     * filled before any request is sent.
     */
    private String beginBuyDate;
    private String emptyPosDate;
    private String stockCode;
    /**
     * Made visible when the query returns zero rows and hidden again when rows arrive.
     */
    private ImageView emptyImage;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.empty_stock_msg);
        bindViews();
        fillAccountInfo();
        requestData();
    }


    private void fillAccountInfo() {
        // The adapter is attached here, before any request is sent, so showRecords always has an
        // adapter to update.
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        Bundle bundle = getIntent().getExtras();
        EmptyAccountData account = bundle.getParcelable("");

        beginBuyDate = account.getBeginBuyDate();
        emptyPosDate = account.getEmptyPosDate();
        // The profit text is parsed only to choose a color; the text itself is shown unchanged.
        float harvest = Functions.parseFloat(account.getProfitAndLoss());
        profitAndLossView.setText(account.getProfitAndLoss());
        profitAndLossScaleView.setText(account.getProfitAndLossScale());
        // A gain, a loss and exactly zero each get their own color, and both profit views always
        // share the same color.
        if (harvest > 0)// 盈利
        {
            profitAndLossView.setTextColor(0xFFF62828);
            profitAndLossScaleView.setTextColor(0xFFF62828);
        } else if (harvest < 0) {
            profitAndLossView.setTextColor(0xFF07AA1A);
            profitAndLossScaleView.setTextColor(0xFF07AA1A);
        } else {
            profitAndLossView.setTextColor(0xFF333333);
            profitAndLossScaleView.setTextColor(0xFF333333);
        }
        holdDaysView.setText(account.getHoldPosDays());
        cumInputView.setText(account.getCumInput());
        tradeCostView.setText(account.getTradeCost());
        cumIncomeView.setText(account.getCumIncome());
        stockCode = account.getStockCode();
        account.getStockName();

        header.setup(this, this);
    }


    /**
     * 请求数据
     */
    private void requestData() {
        // Builds the query from the stored begin-buy date, empty-position date and stock code plus
        // two fixed fields, then wraps the packet bytes in a single CryptoPacket.
        TradePacket tp = TradeUtils.createPacket("");
        tp.put("", beginBuyDate); // 买入开始日期
        tp.put("", emptyPosDate);
        tp.put("", stockCode); // 股票代码
        tp.put("", "");
        tp.put("", "");
        CryptoPacket[] comm = {new CryptoPacket(tp.toBytes())};
        request = new TradeRequest(comm);
        // The listener is registered before sending so that the reply reaches handleResponse.
        registRequestListener(request);
        sendRequest(request, true);
    }

    /**
     * Null, empty or strings shorter than 8 characters are returned unchanged. Otherwise the first
     * 8 characters are split into 4, 2 and 2 and joined with the separator literals, and any
     * characters after the eighth are dropped.
     */
    private String formatDate(String originalDate) {
        if (TextUtils.isEmpty(originalDate)) {
            return originalDate;
        }
        if (originalDate.length() < 8) {
            return originalDate;
        }
        String year = originalDate.substring(0, 4);
        String month = originalDate.substring(4, 6);
        String date = originalDate.substring(6, 8);
        return year + "" + month + "" + date;
    }

    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.header);
        tradeCostView = (TextView) findViewById(R.id.tv_tradeCost);
        cumIncomeView = (TextView) findViewById(R.id.tv_calmIncome);
        cumInputView = (TextView) findViewById(R.id.tv_calmInput);
        holdDaysView = (TextView) findViewById(R.id.tv_holdPosDays);
        profitAndLossView = (TextView) findViewById(R.id.tv_profitAndLoss);
        profitAndLossScaleView = (TextView) findViewById(R.id.tv_profitAndLossScale);
        listView = (ListView) findViewById(R.id.listView);
        emptyImage = (ImageView) findViewById(R.id.norecord);
    }

    @Override
    public boolean OnChildClick(View view) {
        // The header passes which title item was clicked as the view tag. Tag 0 closes the screen,
        // tag 3 sends the same query again, and any other tag does nothing; the click is always
        // reported as handled.
        int id = (Integer) view.getTag();
        switch (id) {
            case 0: {
                finish();
            }
            break;
            case 3: {
                requestData();
            }
            break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void createTitleObj(Context combinContent,
                               DzhHeader.TitleConfig config) {
        // Registers this activity as the header listener and puts the refresh drawable on the
        // right side.
        config.style = 8312;
        config.listener = this;
        config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public void getTitle(DzhHeader title) {
        // Keeps the header instance that is passed back through this callback.
        header = title;
    }
    private  void showRecords(List<EmptyStockRecord> list) {
        // Sorts the caller's list in place, so the list passed in ends up reordered as well.
        Collections.sort(list, dateComparator);
        List<EmptyStockRecord> stockRecords = new ArrayList<EmptyStockRecord>();
        for (int i = 0; i < list.size(); i++) {
            EmptyStockRecord record = list.get(i);
            String s = record.type;
            // qc is worked out again for each record from that record's own quantity. One type
            // branch takes the parsed quantity and every other case uses 0.
            int qc;
            if (s.equals("")) {
                Functions.parseInt(list.get(i).quantity);
                qc = 0;
            } else if (s.equals("")) {
                qc = Functions.parseInt(list.get(i).quantity);
            } else {
                qc = 0;
            }
            // Only the first matching branch sets the tip. Some branches check whether balance
            // equals quantity, and others check whether it equals qc plus quantity, which is
            // compared as the string that Functions.add returns.
            if (s.equals("")) {
                record.tip = "";
            } else if (s.equals("") && record.balance.equals(record.quantity)) {
                record.tip = "";
            } else if (s.equals("") && !record.balance.equals(record.quantity)) {
                record.tip = "";
            } else if (s.equals("") && record.balance.equals(
                    Functions.add("" + qc, record.quantity).toString())) {
                record.tip = "";
            } else if (s.equals("") && !record.balance.equals(
                    Functions.add("" + qc, record.quantity).toString())) {
                record.tip = "";
            } else if (s.equals("")) {
                record.tip = "";
            } else if (s.equals("")) {
                record.tip = "";
            }
            stockRecords.add(record);
        }
        adapter.setRecords(stockRecords);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
       // The base class sees every response first, and only TradeResponse2 replies are handled
       // below.
       super.handleResponse(request,response);
        if(!(response instanceof TradeResponse2)){
            return;
        }
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        CryptoPacket data = tradeResponse.getTradePack();
        // Rows are read only if checkConnected accepts the packet, and the raw payload is logged
        // before it is parsed.
        if(CryptoPacket.checkConnected(data,this)){
            PacketLog.print(data.getPayload());
            TradePacket tradePacket =TradePacket.parse(data.getPayload());
            if(request == this.request){
                // A failed reply shows the server's message and leaves the current list as it is.
                if(!tradePacket.isSuccess()){
                    showShortToast(tradePacket.getMessage());
                    return ;
                }
                int stockNum = tradePacket.getRowCount();
                // With zero rows only the empty image is shown. The adapter is not cleared, so
                // rows from an earlier reply stay visible.
                if(stockNum == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                    return;
                }
                emptyImage.setVisibility(View.GONE);
                List<EmptyStockRecord> list = new ArrayList<EmptyStockRecord>();
                for(int i = 0; i < stockNum; i++){
                    EmptyStockRecord record = new EmptyStockRecord();
                    Functions.nonNull(tradePacket.getString(i,""));
                    String transactCode = Functions.nonNull(tradePacket.getString(i,""));
                    String date = Functions.nonNull(tradePacket.getString(i,""));
                    String price = Functions.nonNull(tradePacket.getString(i,""));
                    String quantity = Functions.nonNull(tradePacket.getString(i,""));
                    String balance = Functions.nonNull(tradePacket.getString(i,""));
                    String occurBance = Functions.nonNull(tradePacket.getString(i,""));
                    Functions.nonNull(tradePacket.getString(i,""));
                    String netBuyCode = "";
                    // For transaction codes outside the two checked literals the amount is read
                    // from the packet. Otherwise it is quantity times price cut to an int by
                    // intValue, so a quantity of 100 at a price of 12.345 gives an amount of 1234.
                    if(!transactCode.equals("")&&!transactCode.equals("")){
                        netBuyCode = Functions.nonNull(tradePacket.getString(i,""));
                    }else{
                        int netBuyPrice = Functions.multiply(quantity, price).intValue();
                        netBuyCode = "" + netBuyPrice;
                        Functions.divide(netBuyCode, occurBance).toString();
                    }
                    // The packet values are copied into the record unchanged, and the amount is
                    // set to the value chosen above.
                    record.date = date;
                    record.type = transactCode;
                    record.quantity = quantity;
                    record.price = price;
                    record.balance = balance;
                    record.occurBalance = occurBance;
                    record.amount = netBuyCode;
                    list.add(record);
                }
                showRecords(list);
            }
        }
    }

    /**
     * 时间排序规则
     **/
    public static final Comparator<EmptyStockRecord> dateComparator = new Comparator<EmptyStockRecord>() {

        @Override
        public int compare(EmptyStockRecord lhs, EmptyStockRecord rhs) {
            // A null record or null date on the left sorts first, and one on the right sorts
            // after. Otherwise dates compare as numbers in descending order: for left 5 and right
            // 3, 3 - 5 = -2, so 5 comes first.
            if (lhs == null || lhs.date == null) {
                return -1;
            } else if (rhs == null || rhs.date == null) {
                return 1;
            }
            double lDate = Double.valueOf(lhs.date);
            double rDate = Double.valueOf(rhs.date);
            return (int) (rDate - lDate);
        }
    };


    /**
     * Shows the list that showRecords passes in, keeping that list itself rather than a copy.
     */
    class RecordAdapter extends BaseAdapter {

        private List<EmptyStockRecord> records = new ArrayList<EmptyStockRecord>();

        public void setRecords(List<EmptyStockRecord> records) {
            // Replaces the whole list and redraws the ListView. It never merges with the old rows.
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its cached ViewHolder when there is one, and inflates a
            // new row and caches its views in the tag only when convertView is null.
            ViewHolder viewHolder = null;
            LayoutInflater inflater = getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.empty_stock_msg_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tipView = (TextView) convertView.findViewById(R.id.tv_tip);
                viewHolder.tradeDateView = (TextView) convertView.findViewById(R.id.tv_tradeDate);
                viewHolder.tradePriceView = (TextView) convertView.findViewById(R.id.tv_tradePrice);
                viewHolder.tradeNumView = (TextView) convertView.findViewById(R.id.tv_tradeNum);
                viewHolder.tradeVolumeView = (TextView) convertView.findViewById(R.id.tv_tradeVolume);
                viewHolder.profitAndLossView = (TextView) convertView.findViewById(R.id.tv_getProAndLoss);
                viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.linear_detail);
                viewHolder.detailTipView = (TextView) convertView.findViewById(R.id.tv_detailTip);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The range check keeps a stale position from reading past the current list after
            // setRecords has swapped it.
            if (records != null && records.size() > position) {
                EmptyStockRecord record = records.get(position);
                // The row's profit comes from parsing the activity's summary profit text, so every
                // row of this kind shows the overall figure rather than a value of its own.
                float profitLoss = Functions.parseFloat(EmptyStockMsgActivity.this.profitAndLossView.getText().toString());
                viewHolder.tipView.setText(record.tip);
                // The first tip also shows the overall profit, colored the same way as the
                // summary. The next three tips show the quantity in the detail layout. Any other
                // tip hides the detail layout and shows a single line instead.
                if (record.tip.equals("")) {
                    viewHolder.profitAndLossView.setText(EmptyStockMsgActivity.this.profitAndLossView.getText().toString());
                    if (profitLoss > 0) {
                        viewHolder.profitAndLossView.setTextColor(0xFFF62828);
                    } else if (profitLoss < 0) {
                        viewHolder.profitAndLossView.setTextColor(0xFF07AA1A);
                    } else {
                        viewHolder.profitAndLossView.setTextColor(0xFF333333);
                    }
                    viewHolder.tradeNumView.setText(record.quantity + "");
                    viewHolder.detailLayout.setVisibility(View.VISIBLE);
                    viewHolder.detailTipView.setVisibility(View.GONE);
                } else if (record.tip.equals("")) {
                    viewHolder.tradeNumView.setText(record.quantity + "");
                    viewHolder.detailLayout.setVisibility(View.VISIBLE);
                    viewHolder.detailTipView.setVisibility(View.GONE);
                } else if (record.tip.equals("")) {
                    viewHolder.tradeNumView.setText(record.quantity);
                    viewHolder.detailLayout.setVisibility(View.VISIBLE);
                    viewHolder.detailTipView.setVisibility(View.GONE);
                } else if (record.tip.equals("")) {
                    viewHolder.tradeNumView.setText(record.quantity);
                    viewHolder.detailLayout.setVisibility(View.VISIBLE);
                    viewHolder.detailTipView.setVisibility(View.GONE);
                } else {
                    viewHolder.detailLayout.setVisibility(View.GONE);
                    viewHolder.detailTipView.setVisibility(View.VISIBLE);
                    // The single line is the formatted date plus the tip, followed by the amount
                    // or the quantity depending on what the tip contains. If the tip matches
                    // neither check, the line keeps its earlier text.
                    if (record.tip.contains("")) {
                        viewHolder.detailTipView
                                .setText(formatDate(record.date) + record.tip + record.amount + "");
                    } else if (record.tip.contains("")) {
                        viewHolder.detailTipView
                                .setText(formatDate(record.date) + record.tip + record.quantity + "");
                    }
                }
                // Date, price and amount are written on every row, whichever tip branch ran above.
                viewHolder.tradeDateView.setText(formatDate(record.date));
                viewHolder.tradePriceView.setText(record.price);
                viewHolder.tradeVolumeView.setText(record.amount);
            }

            return convertView;
        }

    }

    /**
     * Caches each row's child views in the row's tag, so a recycled row can be rebound without
     * calling findViewById again.
     */
    private class ViewHolder { // 每行对应的所有内容
        TextView tipView;
        TextView tradeDateView;
        TextView tradePriceView;
        TextView tradeNumView;
        TextView tradeVolumeView;
        TextView profitAndLossView;
        LinearLayout detailLayout;
        TextView detailTipView;
    }


}
