/*
 * Lists reverse-repo varieties for the Shanghai or Shenzhen market and lets the user pick one.
 * requestData sends a protocol 2990 packet for the selected market. handleResponse decodes the
 * reply into NationalDebtStock rows, each with a term label, an annual rate and a computed income,
 * and StockAdapter shows them. A Handler requests page 0 again every 15 seconds while the activity
 * is resumed, and switching market clears the list and restarts that cycle. Picking a row either
 * opens TransactionLending or, when the activity was started with the "lend" extra, returns the
 * row to the caller and closes.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.NationalDebtStock;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NationalDebtTradingVariety extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener {
    private DzhHeader header;
    private View szView, shView;
    private TextView szText, shText, profitText;
    private LinearLayout szLayout, shLayout;
    private ListView listView;
    /**
     * Rows for the current market; they are rebuilt in full on each reply and read by position by
     * the adapter and the item click.
     */
    private List<NationalDebtStock> stocks = new ArrayList<NationalDebtStock>();
    /**
     * Always changed together with currentMarket, and onClick is the only place that switches the
     * pair.
     */
    private int marketCode = 52; // 目标市场 52上海 54深圳
    private int currentMarket = 3; // 当前所选市场 2深圳 3上海
    private StockAdapter adapter;
    private boolean isLending; // 为true时选中品种后将结果返回给调用方
    /**
     * Most recent request; every requestData call replaces it.
     */
    BatchRequest request;
    /**
     * Each message requests page 0 and then reschedules itself, forming a 15-second refresh loop
     * that onPause stops and onResume starts again.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestData(0, false);
            scheduleRefresh();
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.nationaldebt_tradingvariety);
        findViews();
        setListeners();
        // initData needs the views bound by findViews, and requestData runs last so the first list
        // loads without waiting for the timer.
        initData();
        requestData(0, false);
    }

    private void initData() {
        Intent tmp = getIntent();
        if (tmp != null) {
            isLending = tmp.getBooleanExtra("lend", false);
        }
        if (TradeUtils.isSpecialMode()) {
            // Special mode labels both markets as starting at one thousand and sets the profit
            // header to 10万, while calcIncome10 picks its base from currentMarket alone.
            SpannableStringBuilder shSsb = new SpannableStringBuilder("沪市 (1千起)");
            SpannableStringBuilder szSsb = new SpannableStringBuilder("深市 (1千起)");
            // 设置字体大小
            shSsb.setSpan(new RelativeSizeSpan(0.8f), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both strings have 8 characters, so the range 2 to 8 shrinks everything after the
            // market name to 80 percent.
            szSsb.setSpan(new RelativeSizeSpan(0.8f), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shText.setText(shSsb);
            szText.setText(szSsb);
            profitText.setText("10万收益(元)");
        } else {
            SpannableStringBuilder shSsb = new SpannableStringBuilder("沪市 (10万起)");
            SpannableStringBuilder szSsb = new SpannableStringBuilder("深市 (1千起)");
            // 设置字体大小
            shSsb.setSpan(new RelativeSizeSpan(0.8f), 2, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // "沪市 (10万起)" has 9 characters, which is why its span on the line above ends at 9
            // instead of 8.
            szSsb.setSpan(new RelativeSizeSpan(0.8f), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shText.setText(shSsb);
            szText.setText(szSsb);
        }
        adapter = new StockAdapter();
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        shLayout.setOnClickListener(this);
        szLayout.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle tmp = new Bundle();
                // Rows come straight from stocks because getItem returns null; the bundle carries
                // the row, currentMarket (2 or 3) and inletType 1.
                tmp.putSerializable("stock", stocks.get(position));
                tmp.putInt("type", currentMarket);
                tmp.putInt("inletType", 1);
                if (!isLending) {
                    startScreen(TransactionLending.class, tmp);
                } else {
                    Intent result = new Intent();
                    result.putExtras(tmp);
                    // In lending mode the same bundle goes back to the caller with result code 1,
                    // and the screen then closes.
                    setResult(1, result);
                    finish();
                }
            }
        });
    }

    private void scheduleRefresh() {
        // Removing any pending message first keeps only one timer running, even though several
        // paths reschedule.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, 1000 * 15);
    }

    private String formatTerm(String originTerm) {
        try {
            // The term is read from the last three characters, e.g. a name ending in "007" gives 7
            // and shows as "7天期", and "182" gives "182天期".
            String tmp = originTerm.substring(originTerm.length() - 3, originTerm.length());
            int days = Functions.toInt(tmp);
            // A zero day count keeps the full name; a name shorter than three characters makes
            // substring throw, and the catch keeps the full name too.
            if (days == 0) {
                return originTerm;
            }
            return days + "天期";
        } catch (Exception e) {
            return originTerm;
        }
    }

    private void findViews() {
        shView = findViewById(R.id.v_sh);
        szView = findViewById(R.id.v_sz);
        shText = (TextView) findViewById(R.id.tv_sh);
        szText = (TextView) findViewById(R.id.tv_sz);
        profitText = (TextView) findViewById(R.id.tv_profit);
        shLayout = (LinearLayout) findViewById(R.id.lay_sh);
        szLayout = (LinearLayout) findViewById(R.id.lay_sz);
        listView = (ListView) findViewById(R.id.listView);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
    }

    @Override
    public boolean OnChildClick(View v) {
        switch ((Integer) v.getTag()) {
            case 0://左侧按钮的点击事件
                finish();
                break;
            case 3://右侧按钮的点击事件
                // A manual refresh shows progress and restarts the 15-second countdown from now.
                requestData(0, true);
                scheduleRefresh();
                break;
            default:
                break;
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
        config.style = 8232;
        config.title = "选择交易品种";
        config.rightImage = this.getResources().getDrawable(R.drawable.icon_refresh);
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        // Tapping the market that is already selected returns early, so the list is not reloaded.
        if ((currentMarket == 3 && vid == R.id.lay_sh) || (currentMarket == 2 && vid == R.id.lay_sz)) {
            return;
        } else if (vid == R.id.lay_sh) {
            currentMarket = 3;
            marketCode = 52;
            shView.setVisibility(View.VISIBLE);
            szView.setVisibility(View.GONE);
            szText.setTextColor(Color.parseColor("#ff999999"));
            shText.setTextColor(Color.parseColor("#ff508cee"));
            profitText.setText("10万收益(元)");
        } else if (vid == R.id.lay_sz) {
            currentMarket = 2;
            marketCode = 54;
            shView.setVisibility(View.GONE);
            szView.setVisibility(View.VISIBLE);
            shText.setTextColor(Color.parseColor("#ff999999"));
            szText.setTextColor(Color.parseColor("#ff508cee"));
            profitText.setText("1千收益(元)");
        }
        // The old market's rows are cleared at once, so they never show under the new tab while
        // its request is pending.
        stocks.clear();
        adapter.notifyDataSetChanged();
        requestData(0, false);
        scheduleRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshHandler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleRefresh();
    }


    protected void requestData(int currentPage, boolean isShowProgress) {
        try {
            int pageSize = 30;
            // Field order: the short market code, the int 0x400000, the bytes 9 and 1, then the
            // short page number and the short page size of 30.
            PacketWriter packet = new PacketWriter(2990);
            packet.writeShort(marketCode);// 市场
            packet.writeInt(0x400000);
            packet.writeByte(9);
            packet.writeByte(1);
            packet.writeShort(currentPage);
            packet.writeShort(pageSize);

            request = new BatchRequest(packet);
            // The tag records page and market, e.g. "0,3" for page 0 of market 3, so a late reply
            // can be matched with the market it was sent for.
            request.setTag(currentPage + "," + currentMarket);
            registRequestListener(request);
            sendRequest(request, isShowProgress);
        } catch (Exception e) {
            Functions.logException(e);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (request instanceof BatchRequest) {
            ResponsePacket packet = (ResponsePacket) response;
            // A null response returns here, before the header's refresh indicator is stopped.
            if (packet == null) return;
            Stock3402Vo c = new Stock3402Vo();
            ResponsePacket.Payload exPrice = packet.getPayload();
            if (exPrice.protocol == 2990) {
                byte[] data = exPrice.data;
                if (data != null) {
                    PacketReader reader = new PacketReader(data);
                    // fileCode and fieldInt are passed to each record decode, one short is
                    // skipped, and priceType is then used as the number of records that follow.
                    int fileCode = reader.readUnsignedShort();
                    int fieldInt = reader.readInt();
                    reader.readUnsignedShort();
                    int priceType = reader.readUnsignedShort();
                    Object tag = request.getTag();
                    if (tag != null) {
                        String[] tagData = tag.toString().split(",");
                        int tagPage = Integer.valueOf(tagData[1]);
                        // A reply for a market no longer selected is dropped: a request tagged
                        // "0,3" whose reply arrives after switching to market 2 leaves the list
                        // untouched.
                        if (tagPage != currentMarket) return;
                    }
                    stocks.clear();
                    for (int i = 0; i < priceType; i++) {
                        // A single Stock3402Vo receives every record decode, and its values are
                        // copied into a new NationalDebtStock right after each decode.
                        c.decode(reader, fileCode, fieldInt);
                        NationalDebtStock stock = new NationalDebtStock();

                        stock.setStockName(c.name);
                        stock.setStockCode(Functions.formatStockCode(c.code));
                        stock.setShowName(formatTerm(c.name));
                        // The rate uses zx when it is nonzero, otherwise zshou when that is
                        // nonzero; when both are zero the rate stays null and the income is
                        // computed from "0".
                        if (c.zx == 0 && c.zshou != 0) {
                            stock.setAnnualRate(QuoteFormatter.formatPlainNumber(c.zshou, c.decLen));
                        } else if (c.zx != 0) {
                            stock.setAnnualRate(QuoteFormatter.formatPlainNumber(c.zx, c.decLen));
                        }
                        // sjzyts is passed as the number of days used in the income calculation.
                        stock.setIncome10(calcIncome10(stock.getAnnualRate() == null ? "0" : stock.getAnnualRate(), c.sjzyts));
                        stocks.add(stock);
                    }
                    adapter.notifyDataSetChanged();
                    reader.close();
                }
            }
            // Any reply carrying a payload stops the header's refresh indicator, even when its
            // rows were dropped for a market mismatch.
            if (header != null) {
                header.stopRefresh();
            }

        }
    }

    /**
     * Income is base × rate / 36500 × days, with the rate taken as a percent over a 365-day year.
     * Example: rate "2.5", market 3 and 7 days give 100000 × 2.5 = 250000, then /36500 =
     * 6.849315068493151, then × 7 ≈ 47.9452, shown as "47.945".
     */
    private String calcIncome10(String annualRate, int actual_occupy_day) {
        int baseMoney = 100000;
        if (currentMarket != 3) {
            baseMoney = 1000;
        }
        DecimalFormat formatter = new DecimalFormat("0.000");
        // annualRate must be a plain decimal string, since the BigDecimal constructor throws on
        // any other text and nothing here catches it.
        BigDecimal rate = new BigDecimal(annualRate);
        BigDecimal money = new BigDecimal(baseMoney);
        BigDecimal days = new BigDecimal(actual_occupy_day);
        BigDecimal dayMax = new BigDecimal(36500);
        // The division is rounded to 15 decimals because the exact quotient, e.g. 250000/36500,
        // does not terminate and would throw without a scale.
        BigDecimal income = money.multiply(rate).divide(dayMax, 15, BigDecimal.ROUND_HALF_UP).multiply(days);
        return formatter.format(income.doubleValue());
    }

    private class StockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle; a recycled view
            // carries its ViewHolder as the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(NationalDebtTradingVariety.this).inflate(R.layout.nationaldebt_variety_item, null);
                holder.rateView = (TextView) convertView.findViewById(R.id.tv_annual_income);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_stockName);
                holder.codeView = (TextView) convertView.findViewById(R.id.tv_stockCode);
                holder.incomeView = (TextView) convertView.findViewById(R.id.tv_income10);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(stocks.get(position).showName);
            holder.codeView.setText(stocks.get(position).stockCode);
            holder.rateView.setText(stocks.get(position).annualRate);
            holder.incomeView.setText(stocks.get(position).income10);
            return convertView;
        }

        /**
         * Caches the four text views of one row view.
         */
        private class ViewHolder {
            private TextView nameView, codeView, rateView, incomeView;
        }
    }
}
