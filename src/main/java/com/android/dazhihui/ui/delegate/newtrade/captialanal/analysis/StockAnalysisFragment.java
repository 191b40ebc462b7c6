/*
 * Shows a list of per-stock trading results for a chosen date range and one of two tabs, loading
 * rows from a trade server. A period change, a tab click, show() or refreshIfEmpty() each lead to
 * a results wipe and then a new request built from the current beginDate, endDate and tabIndex.
 * handleResponse() accepts only the reply to the latest stored request, appends its rows to the
 * shared items list, sums the profit column and colours it. The inner adapter renders items
 * directly, so the list must be cleared before each request or old rows would stay.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.CaptialAnalMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialStockItem;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.CaptialPeriodSelector;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StockAnalysisFragment extends DelegateFragment implements View.OnClickListener, CaptialPeriodSelector.PeriodSelectorListener {
    private View rootView = null;
    private LinearLayout profitLayout;
    private LinearLayout lossLayout;
    private TextView tipText;
    private TextView profitTab;
    private TextView lossTab;
    private TextView profitTotalText;
    private CaptialPeriodSelector periodSelector;
    private ListView listView;
    private LayoutInflater inflater;
    private AnalysisAdapter adapter;



    /**
     * Index from the period selector; refreshDateRange() handles values 0 to 4, and any other
     * value leaves beginDate at its previous value.
     */
    private int period = 0;

    private String beginDate;
    private String endDate;
    /**
     * Shared by the adapter, the click handler and handleResponse(); it is only filled by
     * handleResponse() and only emptied by clearResults().
     */
    private List<CaptialStockItem> items = new ArrayList<>();
    /**
     * Either 0 or 1, set by selectTab() and sent as the last field of every request.
     */
    private int tabIndex = 0;

    class AnalysisAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: the five TextViews are looked up once per inflated row and reused
            // when the ListView recycles convertView.
            AnalysisItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stock_analysis_item, null);
                holder = new AnalysisItemHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_stock_name);
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_stock_code);
                holder.profitText = (TextView) convertView.findViewById(R.id.tv_ykje);
                holder.feeText = (TextView) convertView.findViewById(R.id.tv_jyfy);
                holder.daysText = (TextView) convertView.findViewById(R.id.tv_cgts);
                convertView.setTag(holder);
            } else {
                holder = (AnalysisItemHolder) convertView.getTag();

            }
            holder.nameText.setText(items.get(position).name);
            holder.codeText.setText(items.get(position).code);
            String profitText = items.get(position).profit;
            holder.profitText.setText(profitText);
            holder.feeText.setText(items.get(position).fee);
            holder.daysText.setText(items.get(position).holdDays);
            int textColor;
            // Non-negative profit colours both profit and fee red, negative blue; for example a
            // profit of "-12.5" parses to -12.5 and turns blue.
            if (Functions.parseFloat(profitText) >= 0) {
                textColor = getResources().getColor(R.color.captial_stock_red);
            } else {
                textColor = getResources().getColor(R.color.captial_stock_blue);
            }
            holder.profitText.setTextColor(textColor);
            holder.feeText.setTextColor(textColor);
            return convertView;
        }
    }

    class AnalysisItemHolder{
        TextView nameText;
        TextView codeText;
        TextView profitText;
        TextView feeText;
        TextView daysText;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // bindViews() must run before bindListeners() and initList(), since both use the fields it
        // fills.
        rootView = inflater.inflate(R.layout.stock_analsis_layout, container, false);
        bindViews();
        bindListeners();
        initList();
        return rootView;
    }

    /**
     * Resets the list to empty with its normal background and the total to blank red, so a new
     * request starts from a clean view.
     */
    private void clearResults() {
        if (listView != null) {
            listView.setBackgroundResource(R.color.captial_analysis_bg);
        }
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        profitTotalText.setText("");
        profitTotalText.setTextColor(getResources().getColor(R.color.captial_stock_red));
    }

    private void bindViews() {
        profitLayout = rootView.findViewById(R.id.ll_zyk);
        lossLayout = rootView.findViewById(R.id.ll_sxyk);
        tipText = rootView.findViewById(R.id.tv_tip);
        profitTab = rootView.findViewById(R.id.tv_zyk);
        lossTab = rootView.findViewById(R.id.tv_sxyk);
        profitTotalText = rootView.findViewById(R.id.tv_ykzj);
        periodSelector = rootView.findViewById(R.id.period_selector);
        listView =  rootView.findViewById(R.id.listview);
    }

    private void initList() {
        // The inflater must be set before the adapter is attached, because getView() uses it for
        // every new row.
        inflater = LayoutInflater.from(getContext());
        adapter = new AnalysisAdapter();
        listView.setAdapter(adapter);
        // Triggers the first load as soon as the list exists.
        refreshDateRange();
    }

    private void bindListeners() {
        profitLayout.setOnClickListener(this);
        lossLayout.setOnClickListener(this);
        periodSelector.setCaptialPeriodSelectorListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click on a position the cleared list no longer holds.
                if (items == null || position >= items.size()) {
                    return;
                }
                ((StockDetailHost) getParentFragment()).showStockDetail(items.get(position), tabIndex, period);
            }
        });
    }

    /**
     * Both calendars start at the current trade date, read as year, month and day digits at
     * offsets 0–4, 4–6 and 6–8, with the month made zero-based for Calendar.
     */
    private void refreshDateRange() {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        Calendar calendarBegin = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        String currentDate = TradeUtils.getCurrentDate();
        calendarBegin.set(Calendar.YEAR, Integer.parseInt(currentDate.substring(0, 4)));
        calendarBegin.set(Calendar.MONTH, Integer.parseInt(currentDate.substring(4, 6)) - 1);
        calendarBegin.set(Calendar.DATE, Integer.parseInt(currentDate.substring(6, 8)));

        calendarEnd.set(Calendar.YEAR, Integer.parseInt(currentDate.substring(0, 4)));
        calendarEnd.set(Calendar.MONTH, Integer.parseInt(currentDate.substring(4, 6)) - 1);
        calendarEnd.set(Calendar.DATE, Integer.parseInt(currentDate.substring(6, 8)));
        // The begin date is the first day of a month counted back from the current one: 0 stays in
        // this month, 1 goes back one, 2 back two, 3 back five, 4 back eleven. For example in
        // month 3, case 3 gives month 10 of the previous year, day 1, since Calendar.add rolls the
        // year over.
        switch (period) {
            case 0:
                calendarBegin.add(Calendar.MONTH, 0);
                calendarBegin.set(Calendar.DAY_OF_MONTH, 1);
                beginDate = sdf.format(calendarBegin.getTime());
                break;
            case 1:
                calendarBegin.add(Calendar.MONTH, -1);
                calendarBegin.set(Calendar.DAY_OF_MONTH, 1);
                beginDate = sdf.format(calendarBegin.getTime());
                break;
            case 2:
                calendarBegin.add(Calendar.MONTH, -2);
                calendarBegin.set(Calendar.DAY_OF_MONTH, 1);
                beginDate = sdf.format(calendarBegin.getTime());
                break;
            case 3:
                calendarBegin.add(Calendar.MONTH, -5);
                calendarBegin.set(Calendar.DAY_OF_MONTH, 1);
                beginDate = sdf.format(calendarBegin.getTime());
                break;
            case 4:
                calendarBegin.add(Calendar.MONTH, -11);
                calendarBegin.set(Calendar.DAY_OF_MONTH, 1);
                beginDate = sdf.format(calendarBegin.getTime());
                break;
        }
        // The end date is always the last day of the current month, so in month 2 of a leap year
        // it becomes day 29.
        calendarEnd.set(Calendar.DATE, calendarEnd.getActualMaximum(Calendar.DATE));
        endDate = sdf.format(calendarEnd.getTime());
        String today = TradeUtils.getCurrentDate();
        // Cuts beginDate with the same offsets as the trade date, so it needs at least 6
        // characters, and today needs at least 6 as well.
        String sdate = beginDate.substring(4, 6) + "" +
                beginDate.substring(6) + "" + today.substring(4, 6) + "" + today.substring(6) + "";
        ((CaptialAnalMainScreen)getActivity()).updateDateText("", sdate);
        // Clearing comes before the request because handleResponse() appends to items instead of
        // replacing them.
        clearResults();
        requestAnalysis();
    }

    /**
     * Highlights the chosen tab, greys the other and swaps the tip text, then reloads, since
     * tabIndex is part of the request.
     */
    private void selectTab(int index) {
        tabIndex = index;
        switch (index) {
            case 0:
                profitTab.setTextColor(getResources().getColor(R.color.captial_stock_blue));
                profitTab.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                lossTab.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                lossTab.setBackgroundResource(R.color.captial_analysis_bg);
                tipText.setText(getResources().getString(R.string.stock_analysis_zyk_tip));
                break;
            case 1:
                profitTab.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                profitTab.setBackgroundResource(R.color.captial_analysis_bg);
                lossTab.setTextColor(getResources().getColor(R.color.captial_stock_blue));
                lossTab.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                tipText.setText(getResources().getString(R.string.stock_analysis_sxyk_tip));
                break;
            default:
                break;
        }
        clearResults();
        requestAnalysis();
    }

     private TradePackRequest request =  null;


    /**
     * Packs the date range and tabIndex into a secure packet and keeps it in request, so
     * handleResponse() can tell this reply from any older one. The listener is registered before
     * sending so the reply is not missed.
     */
    public void requestAnalysis() {
        TradePacket tp = TradeUtils.create("");
        tp.putString("", beginDate);
        tp.putString("", endDate);
        tp.putString("", "");
        tp.putString("", "");
        tp.putInt("", tabIndex);
        SecurePacket[] securePackets = {new SecurePacket(tp.toBytes())};
        request = new TradePackRequest(securePackets);
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public void onPeriodChanged(int period) {
        // The new period is stored first because refreshDateRange() reads the field.
        this.period = period;
        refreshDateRange();
    }


    @Override
    public void handleResponse(NetRequest baseRequest, NetResponse response) {
        super.handleResponse(baseRequest, response);
        TradeResponse tradeResponse = (TradeResponse) response;

        SecurePacket packet = tradeResponse.getPack();
        // When the connection check fails the reply is dropped and the cleared list stays empty.
        if(!SecurePacket.checkConnected(packet, getActivity())) {
            return;
        }
        DataBuffer.decodeGbk(packet.getPayload());
        TradePacket tp = TradePacket.parse(packet.getPayload());
        // Replies to any request other than the latest stored one are ignored, so a slow older
        // reply cannot add rows to a newer result.
        if (baseRequest == request) {
            // On a server error only the message is shown; items stay as clearResults() left them.
            if (!tp.isSuccess()) {
                showToast(tp.getMessage());
                return;
            }


            int recordNum = tp.getRowCount();
            // 设置无记录提示
            if (recordNum == 0) {
                listView.setBackgroundResource(R.drawable.norecord);
            } else {
                listView.setBackgroundResource(R.color.captial_analysis_bg);
            }

            String totalProfit = "";
            for (int i = 0; i < recordNum; i++) {
                CaptialStockItem item = new CaptialStockItem();
                item.code = tp.getString(i,"");//证券代码
                String name = "";
                // A null name from the packet becomes an empty string so the row's TextView never
                // gets null.
                if (tp.getString(i,"") != null) {
                    name = tp.getString(i,"");
                }
                item.name = name; // 证券名称
                String profit = tp.getString(i,"");
                item.profit = profit;
                item.fee = tp.getString(i,"");
                item.holdDays = tp.getString(i,"");
                item.profitRate = Functions.parseNumber(tp.getString(i, ""));
                items.add(item);
                // The running total is rebuilt as a string after each row through
                // Functions.addValues, starting from an empty string before the first row.
                totalProfit = Functions.addValues(item.profit, totalProfit).toString();
            }
            // The adapter is notified once after all rows are added rather than per row.
            adapter.notifyDataSetChanged();
            profitTotalText.setText("" + totalProfit);
            float totalAmount = Functions.parseFloat(totalProfit);
            // A total that parses as zero or above is red, a negative one blue, the same rule the
            // rows use.
            if (totalAmount >= 0) {
                profitTotalText.setTextColor(getResources().getColor(R.color.captial_stock_red));
            } else {
                profitTotalText.setTextColor(getResources().getColor(R.color.captial_stock_blue));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_zyk:
                // A click on the tab already selected returns early, so no duplicate request is
                // sent.
                if (tabIndex == 0) {
                    return;
                }
                selectTab(0);
                break;
            case R.id.ll_sxyk:
                if (tabIndex == 1) {
                    return;
                }
                selectTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // rootView is null until onCreateView() runs, and refreshDateRange() needs the bound
        // views, so showing before creation does nothing.
        if (rootView != null) {
            refreshDateRange();
        }
    }

    @Override
    public void refreshIfEmpty() {
        // Reloads only when there are no rows, so a filled list keeps its data.
        if (items == null || items.size() == 0) {
            refreshDateRange();
        }
    }
}
