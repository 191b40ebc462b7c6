/*
 * Shows the current account's new-stock appointment execution records for a chosen date range,
 * fetched from the strategy server and listed in a ListView. onCreateView wires the views,
 * listeners and adapter, and onResume makes the first request. After that, each time the fragment
 * becomes visible the request is repeated. The preset tabs and the date picker rewrite the shared
 * startDate and endDate strings (yyyyMMdd) and then call refreshRecords. Each HTTP reply is posted
 * through RecordHandler so that parseRecords fills the shared records list, which RecordAdapter
 * reads, on the thread that created the handler.
 */
package com.android.dazhihui.ui.strategy.robot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.strategy.callback.ResultCallback;
import com.android.dazhihui.ui.strategy.model.StrategyRecord;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.HttpUtil;
import com.android.dazhihui.util.RequestUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentRecordFragment extends DelegateFragment {
    /**
     * Stays true until onResume sends the first request; setUserVisibleHint checks it so it never
     * requests before onCreateView has built the views.
     */
    private boolean firstLoad = true;
    private RecordHandler handler;
    /**
     * Both bounds are yyyyMMdd strings; showDateRange, showSelectedDateRange and the start/end
     * comparison all depend on that fixed eight-digit layout.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * 0 means the week tab, 1 one month, 2 three months and -1 a custom range or none. It starts
     * at -1 even though initAdapter highlights the week tab, so the first tap on the week tab
     * still reloads.
     */
    private int selectedRange = -1;
    private View rootView;
    private TextView oneMonthView;
    private TextView threeMonthView;
    private TextView weekView;
    private TextView dateShowView;
    private ImageView dateImageView;
    private LinearLayout dateLayout;
    /**
     * Written by refreshRecords and parseRecords and read by RecordAdapter for every row.
     */
    private List<StrategyRecord> records;
    private ListView listView;
    private RecordAdapter adapter;
    private ImageView noRecordView;

    private void initViews() {
        // These are the same offsets the week tab uses, so the initial range matches the tab that
        // initAdapter highlights.
        this.startDate = TradeUtils.getDate(-6);
        this.endDate = TradeUtils.getDate(0);
        this.weekView = (TextView) this.rootView.findViewById(R.id.week);
        this.oneMonthView = (TextView) this.rootView.findViewById(R.id.one_month);
        this.threeMonthView = (TextView) this.rootView.findViewById(R.id.three_month);
        this.dateImageView = (ImageView) this.rootView.findViewById(R.id.img_date);
        this.dateLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_date);
        this.dateShowView = (TextView) this.rootView.findViewById(R.id.date_show_tv);
        this.listView = (ListView) this.rootView.findViewById(R.id.listview);
        this.noRecordView = (ImageView) this.rootView.findViewById(R.id.norecord_iv);
    }

    private void initAdapter() {
        // Built here, during onCreateView, so it exists before onResume sends the first request
        // whose callback posts to it.
        this.handler = new RecordHandler(this);
        this.records = new ArrayList<>();
        this.adapter = new RecordAdapter();
        this.listView.setAdapter(this.adapter);
        this.weekView.setBackgroundResource(R.drawable.card_item_history_date_left);
        // -1 is the opaque white ARGB value, so the selected tab shows white text.
        this.weekView.setTextColor(-1);
        showDateRange();
    }

    private void refreshRecords() {
        // Emptying the list and notifying first removes the old rows at once, instead of leaving
        // them on screen while the new request is in flight.
        this.records.clear();
        this.adapter.notifyDataSetChanged();
        requestRecords();
    }

    private void bindListeners() {
        DateRangeClickListener listener = new DateRangeClickListener();
        this.weekView.setOnClickListener(listener);
        this.oneMonthView.setOnClickListener(listener);
        this.threeMonthView.setOnClickListener(listener);
        this.dateImageView.setOnClickListener(this.dateClickListener);
    }

    private void requestRecords() {
        // Every parameter has to be in the map before sortParamEntries runs, because the signature
        // is computed only from the sorted entries taken at that point.
        Map<String, String> map = RequestUtils.buildCommonParams();
        map.put("userAcct", TradeManager.getInstance().getCurrentAccount().getAccount());
        // The stored yyyyMMdd start date is reformatted to yyyy-MM-dd for the server.
        map.put("startDate", RequestUtils.convertDateFormat(this.startDate, "yyyyMMdd", "yyyy-MM-dd"));
        map.put("endDate", this.endDate);
        List<Map.Entry<String, String>> infoIds = RequestUtils.sortParamEntries(map);
        Map<String, String> headers = new HashMap<>();
        // The signature of the sorted parameters travels in the "sign" header, not among the query
        // parameters.
        headers.put("sign", RequestUtils.signParams(infoIds));
        HttpUtil.sendHttpsRequest(getString(R.string.STRATEGY_SERVER) + "/v1/newstock/appointment/exerecords", map, headers, "GET", new ResultCallback() {
            @Override
            public void onResult(String result) {
                // The callback does not touch any view; it only wraps the raw response as a what-0
                // message for RecordHandler.
                Message message = Message.obtain();
                message.what = 0;
                message.obj = result;
                AppointmentRecordFragment.this.handler.sendMessage(message);
            }
        });
    }

    private void showDateRange() {
        // The digits are read at fixed positions 0-4, 4-6 and 6-8, so the date must have at least
        // eight characters. parseInt also drops leading zeros; for example, month digits "03"
        // become 3.
        int sY = Integer.parseInt(this.startDate.substring(0, 4));
        int sM = Integer.parseInt(this.startDate.substring(4, 6));
        int sD = Integer.parseInt(this.startDate.substring(6, 8));
        int eY = Integer.parseInt(this.endDate.substring(0, 4));
        int eM = Integer.parseInt(this.endDate.substring(4, 6));
        int eD = Integer.parseInt(this.endDate.substring(6, 8));
        this.dateShowView.setText(sY + "年" + sM + "月" + sD + "日——" + eY + "年" + eM + "月" + eD + "日");
        this.dateLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint({"ResourceAsColor"})
    private void showSelectedDateRange() {
        // This uses the same fixed-position parse as showDateRange, but writes the dashed form
        // used after a custom date pick.
        int sY = Integer.parseInt(this.startDate.substring(0, 4));
        int sM = Integer.parseInt(this.startDate.substring(4, 6));
        int sD = Integer.parseInt(this.startDate.substring(6, 8));
        int eY = Integer.parseInt(this.endDate.substring(0, 4));
        int eM = Integer.parseInt(this.endDate.substring(4, 6));
        int eD = Integer.parseInt(this.endDate.substring(6, 8));
        this.dateShowView.setText(sY + "-" + sM + "-" + sD + "——" + eY + "-" + eM + "-" + eD);
        this.dateLayout.setVisibility(View.VISIBLE);
        // A custom range matches no preset, so all three tabs lose their background and highlight.
        this.weekView.setBackgroundResource(0);
        this.weekView.setTextColor(R.color.fundtxtcolor);
        this.oneMonthView.setBackgroundResource(0);
        this.oneMonthView.setTextColor(R.color.fundtxtcolor);
        this.threeMonthView.setBackgroundResource(0);
        this.threeMonthView.setTextColor(R.color.fundtxtcolor);
    }

    @SuppressLint({"ResourceAsColor"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the date picker is handled; the request code is not checked.
        if (resultCode == 1) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // toDateInt must return a yyyyMMdd-style string here, because the range is later
                // split by position and compared as text.
                this.startDate = DataUtils.toDateInt(extras.getString("startdate"));
                this.endDate = DataUtils.toDateInt(extras.getString("enddate"));
                // A custom range deselects every preset tab
                this.selectedRange = -1;
                // The request is asynchronous, so updating the label right after starting it still
                // happens before the reply arrives.
                refreshRecords();
                showSelectedDateRange();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout.strategy_paybill_detail_layout, null);
        initViews();
        bindListeners();
        initAdapter();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag makes only the first resume load data; later loads come from setUserVisibleHint
        // or from range changes.
        if (this.firstLoad) {
            this.firstLoad = false;
            requestRecords();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first resume, firstLoad is still true, so a visibility hint given before the
        // views exist sends no request.
        if (isVisibleToUser && !this.firstLoad) {
            requestRecords();
        }
    }

    /**
     * An empty or null body is ignored, and so is any parse exception, leaving the current list as
     * it was.
     */
    private void parseRecords(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject responseJson = new JSONObject(json);
                String code = responseJson.optString("code", "");
                // Only the code string "0" counts as success; any other code is turned into a user
                // message at the end.
                if (code.equals("0")) {
                    JSONArray results = responseJson.optJSONArray("result");
                    // With no result rows, only the visibility changes: the placeholder image
                    // shows and the list hides, while the previous records stay in memory
                    // unrendered.
                    if (results == null || results.length() <= 0) {
                        this.noRecordView.setVisibility(View.VISIBLE);
                        this.listView.setVisibility(View.GONE);
                        return;
                    }
                    this.noRecordView.setVisibility(View.GONE);
                    this.listView.setVisibility(View.VISIBLE);
                    // The clear is needed here because requests sent from setUserVisibleHint and
                    // onResume do not go through refreshRecords; without it, each reload would
                    // append duplicates.
                    this.records.clear();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject record = results.getJSONObject(i);
                        StrategyRecord item = new StrategyRecord();
                        // Each missing field becomes an empty string, which the adapter later
                        // shows as a dash.
                        item.setApplyTime(record.optString("applyTime", ""));
                        item.setApplyTimeFrame(record.optString("applyTimeFrame", ""));
                        item.setPrice(record.optString("price", ""));
                        item.setQuantity(record.optString("quantity", ""));
                        item.setStockCode(record.optString("stockCode", ""));
                        item.setStockName(record.optString("stockName", ""));
                        item.setTitle(record.optString("title", ""));
                        item.setTriggerStatus(record.optString("triggerStatus", ""));
                        item.setUserAcct(record.optString("userAcct", ""));
                        this.records.add(item);
                    }
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                // This is reached only when the code is not "0"; RequestUtils maps the code to the
                // text shown.
                showMessage(RequestUtils.getErrorMessage(code));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Delivers network responses to the fragment on the main thread without leaking it
    private static class RecordHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while a request is still pending;
         * replies for a collected fragment are dropped.
         */
        private final WeakReference<AppointmentRecordFragment> ref;

        public RecordHandler(AppointmentRecordFragment act) {
            this.ref = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            AppointmentRecordFragment act = this.ref.get();
            // Only what 0, the value requestRecords uses, is handled; any other message is
            // ignored.
            if (act != null && msg.what == 0) {
                act.parseRecords((String) msg.obj);
            }
        }
    }

    class DateRangeClickListener implements View.OnClickListener {
        DateRangeClickListener() {
        }

        @Override
        @SuppressLint({"ResourceAsColor"})
        public void onClick(View view) {
            // Each preset branch returns early if its tab is already selected, so repeated taps
            // send no request. Otherwise it sets the range, shows the label, gives the tapped tab
            // its drawable and white text, resets the other two tabs, records its index and
            // reloads.
            int id = view.getId();
            if (id != R.id.week) {
                if (id == R.id.one_month) {
                    if (AppointmentRecordFragment.this.selectedRange != 1) {
                        // The one-month preset counts back 30 from today; the three-month branch
                        // below uses 90.
                        AppointmentRecordFragment.this.startDate = TradeUtils.getDate(-30);
                        AppointmentRecordFragment.this.endDate = TradeUtils.getDate(0);
                        AppointmentRecordFragment.this.showDateRange();
                        AppointmentRecordFragment.this.oneMonthView.setBackgroundResource(R.drawable.card_item_history_date_selector);
                        AppointmentRecordFragment.this.oneMonthView.setTextColor(-1);
                        AppointmentRecordFragment.this.weekView.setBackgroundResource(0);
                        AppointmentRecordFragment.this.weekView.setTextColor(R.color.fundtxtcolor);
                        AppointmentRecordFragment.this.threeMonthView.setBackgroundResource(0);
                        AppointmentRecordFragment.this.threeMonthView.setTextColor(R.color.fundtxtcolor);
                        AppointmentRecordFragment.this.selectedRange = 1;
                        AppointmentRecordFragment.this.refreshRecords();
                    } else {
                        return;
                    }
                } else if (id != R.id.three_month) {
                    // Clicks from any view other than the three tabs are ignored.
                    return;
                } else {
                    if (AppointmentRecordFragment.this.selectedRange != 2) {
                        AppointmentRecordFragment.this.startDate = TradeUtils.getDate(-90);
                        AppointmentRecordFragment.this.endDate = TradeUtils.getDate(0);
                        AppointmentRecordFragment.this.showDateRange();
                        AppointmentRecordFragment.this.threeMonthView.setBackgroundResource(R.drawable.card_item_history_date_right);
                        AppointmentRecordFragment.this.threeMonthView.setTextColor(-1);
                        AppointmentRecordFragment.this.weekView.setBackgroundResource(0);
                        AppointmentRecordFragment.this.weekView.setTextColor(R.color.fundtxtcolor);
                        AppointmentRecordFragment.this.oneMonthView.setBackgroundResource(0);
                        AppointmentRecordFragment.this.oneMonthView.setTextColor(R.color.fundtxtcolor);
                        AppointmentRecordFragment.this.selectedRange = 2;
                        AppointmentRecordFragment.this.refreshRecords();
                    } else {
                        return;
                    }
                }
            } else if (AppointmentRecordFragment.this.selectedRange != 0) {
                // The week preset uses the same offsets, -6 and 0, that initViews sets at startup.
                AppointmentRecordFragment.this.startDate = TradeUtils.getDate(-6);
                AppointmentRecordFragment.this.endDate = TradeUtils.getDate(0);
                AppointmentRecordFragment.this.showDateRange();
                AppointmentRecordFragment.this.weekView.setBackgroundResource(R.drawable.card_item_history_date_left);
                AppointmentRecordFragment.this.weekView.setTextColor(-1);
                AppointmentRecordFragment.this.oneMonthView.setBackgroundResource(0);
                AppointmentRecordFragment.this.oneMonthView.setTextColor(R.color.fundtxtcolor);
                AppointmentRecordFragment.this.threeMonthView.setBackgroundResource(0);
                AppointmentRecordFragment.this.threeMonthView.setTextColor(R.color.fundtxtcolor);
                AppointmentRecordFragment.this.selectedRange = 0;
                AppointmentRecordFragment.this.refreshRecords();
            }
        }
    }

    class RecordAdapter extends BaseAdapter {
        ViewHolder holder;

        RecordAdapter() {
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero rows, so the ListView asks for no views before
            // data arrives.
            if (AppointmentRecordFragment.this.records == null || AppointmentRecordFragment.this.records.size() <= 0) {
                return 0;
            }
            return AppointmentRecordFragment.this.records.size();
        }

        @Override
        public Object getItem(int position) {
            if (AppointmentRecordFragment.this.records == null || AppointmentRecordFragment.this.records.size() <= 0) {
                return null;
            }
            // Positions come from the ListView within getCount, so no bounds check is done beyond
            // the emptiness guard.
            return AppointmentRecordFragment.this.records.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (AppointmentRecordFragment.this.records == null || AppointmentRecordFragment.this.records.size() <= 0) {
                return 0;
            }
            // The row position doubles as the item id; the ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows follow the ViewHolder pattern: views are looked up once when a row is inflated
            // and are reused through the tag. The shared holder field is reassigned on every call,
            // so it only points to the row being bound at that moment.
            if (convertView == null) {
                this.holder = new ViewHolder();
                convertView = LayoutInflater.from(AppointmentRecordFragment.this.getActivity()).inflate(R.layout.strategy_detail_item, (ViewGroup) null);
                this.holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                this.holder.checkEntrustButton = (Button) convertView.findViewById(R.id.check_entrust_btn);
                this.holder.stockNameView = (TextView) convertView.findViewById(R.id.stockname_tv);
                this.holder.conditionView = (TextView) convertView.findViewById(R.id.condition_tv);
                this.holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
                this.holder.purchaseNumView = (TextView) convertView.findViewById(R.id.purchase_num_tv);
                this.holder.purchaseDateView = (TextView) convertView.findViewById(R.id.purchase_date_tv);
                this.holder.stateView = (TextView) convertView.findViewById(R.id.state_tv);
                convertView.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) convertView.getTag();
            }
            StrategyRecord record = (StrategyRecord) AppointmentRecordFragment.this.records.get(position);
            // dashIfEmpty stands in for blank fields, which parseRecords stores as empty strings
            // when the server omits them.
            this.holder.titleView.setText(DataUtils.dashIfEmpty(record.getTitle()));
            this.holder.stockNameView.setText(DataUtils.dashIfEmpty(record.getStockName()) + " " + DataUtils.dashIfEmpty(record.getStockCode()));
            this.holder.conditionView.setText(DataUtils.dashIfEmpty(record.getApplyTimeFrame()));
            this.holder.priceView.setText(DataUtils.dashIfEmpty(record.getPrice()));
            this.holder.purchaseNumView.setText(DataUtils.dashIfEmpty(record.getQuantity()));
            this.holder.purchaseDateView.setText(DataUtils.dashIfEmpty(record.getApplyTime()));
            // The raw triggerStatus code is turned into display text by RequestUtils instead of
            // being shown directly.
            this.holder.stateView.setText(RequestUtils.getTriggerResult(record.getTriggerStatus()));
            // A fresh listener is attached on every bind, so a recycled row never keeps a stale
            // one. It opens the same screen with the same extras whatever the row.
            this.holder.checkEntrustButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("mark_type", 5);
                    bundle.putString("name_Mark", AppointmentRecordFragment.this.getResources().getString(R.string.shot_search));
                    bundle.putBoolean("gotoFlag", true);
                    AppointmentRecordFragment.this.startScreen(NewStockFragmentActivity.class, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            Button checkEntrustButton;

            TextView conditionView;
            TextView priceView;
            TextView purchaseDateView;
            TextView purchaseNumView;
            TextView stateView;
            TextView stockNameView;
            TextView titleView;

            ViewHolder() {
            }
        }
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_query) {
                // For equal-length yyyyMMdd strings, text order equals date order, so a start date
                // later than the end date is rejected before any request.
                if (AppointmentRecordFragment.this.startDate.compareTo(AppointmentRecordFragment.this.endDate) > 0) {
                    AppointmentRecordFragment.this.showMessage("　　起始日期不能比结束日期晚。");
                    return;
                }
                AppointmentRecordFragment.this.refreshRecords();
            } else if (id == R.id.img_date) {
                Intent intent = new Intent();
                intent.setClass(AppointmentRecordFragment.this.getActivity(), HistoryDateSelecteActivity.class);
                // The current bounds are passed in short form so the picker opens on the range
                // already shown.
                intent.putExtra("parm_sDate", DataUtils.formatDateShort(AppointmentRecordFragment.this.startDate));
                intent.putExtra("parm_eDate", DataUtils.formatDateShort(AppointmentRecordFragment.this.endDate));
                // The picker's reply arrives in onActivityResult, which checks only for result
                // code 1.
                AppointmentRecordFragment.this.startActivityForResult(intent, 1);
            }
        }
    };
}
