/*
 * Shows the user's self-selected stocks in a grid, one StockMinuteWidget per cell, with four tabs
 * that choose what every widget draws. Period 0 puts widgets in minute mode; periods 1 to 3 turn
 * minute mode off and use the day, week or month K-line period. A period change, the end of a
 * scroll and onResume all lead to refreshMinuteWidgets, which sets the mode on each attached
 * cell's widget and starts it; onPause stops them. The stock list is read once in init and shared
 * by the adapter, the click listener and both widget walks. Tapping a cell opens a chart that
 * holds the whole list, or an option list for one special code.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.MySelfStockGridView;
import com.android.dazhihui.ui.widget.StockMinuteWidget;
import com.android.dazhihui.ui.widget.stockchart.KLineSettings;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.Vector;

public class SelfStockMoreMinuteActivity extends BaseActivity implements View.OnClickListener {
    protected StockGridAdapter adapter;
    /**
     * Selected tab, 0 to 3; it starts at 0, matching the minute tab that init marks selected.
     */
    private int currentPeriod = 0;
    private TextView dayTab;
    private View dayTabLayout;
    private MySelfStockGridView gridView;
    /**
     * Message 111 runs refreshMinuteWidgets in a later pass of this handler's looper, so
     * selectPeriod and onResume only queue the refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111) {
                SelfStockMoreMinuteActivity selfStockMoreMinuteActivity = SelfStockMoreMinuteActivity.this;
                selfStockMoreMinuteActivity.refreshMinuteWidgets(selfStockMoreMinuteActivity.gridView);
            }
        }
    };
    /**
     * Grid position to scroll to first, read from the "index" intent extra.
     */
    private int index = 0;
    private TextView minTab;
    private View minTabLayout;
    private TextView monthTab;
    private View monthTabLayout;
    /**
     * Stocks shown, one per grid cell, indexed by grid position.
     */
    private Vector<SelfStock> selfStocks;
    private View tabLayout;
    private View titleLayout;
    private TextView weekTab;
    private View weekTabLayout;

    /**
     * Returns at once if the period is already selected. Otherwise it marks only the matching tab
     * as selected and queues message 111, so the widgets switch to the new period.
     */
    private void selectPeriod(int period) {
        if (this.currentPeriod != period) {
            this.currentPeriod = period;
            switch (period) {
                case 0:
                    this.minTab.setSelected(true);
                    this.dayTab.setSelected(false);
                    this.weekTab.setSelected(false);
                    this.monthTab.setSelected(false);
                    break;
                case 1:
                    this.minTab.setSelected(false);
                    this.dayTab.setSelected(true);
                    this.weekTab.setSelected(false);
                    this.monthTab.setSelected(false);
                    break;
                case 2:
                    this.minTab.setSelected(false);
                    this.dayTab.setSelected(false);
                    this.weekTab.setSelected(true);
                    this.monthTab.setSelected(false);
                    break;
                case 3:
                    this.minTab.setSelected(false);
                    this.dayTab.setSelected(false);
                    this.weekTab.setSelected(false);
                    this.monthTab.setSelected(true);
                    break;
            }
            this.handler.sendEmptyMessage(111);
        }
    }

    @Override
    protected void changeLookFace(LookFace mode) {
        super.changeLookFace(mode);
        // A null mode changes nothing; any mode other than BLACK or WHITE only reaches the adapter
        // refresh below.
        if (mode != null) {
            switch (mode) {
                case BLACK:
                    View view = this.titleLayout;
                    if (view != null) {
                        view.setBackgroundResource(R.color.theme_black_head_bg_color);
                    }
                    this.gridView.setBackgroundColor(-15657958);
                    this.minTab.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    this.minTab.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);
                    this.dayTab.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    this.dayTab.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);
                    this.weekTab.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    this.weekTab.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);
                    this.monthTab.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    this.monthTab.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);
                    this.tabLayout.setBackgroundColor(-14999766);
                    break;
                case WHITE:
                    View view2 = this.titleLayout;
                    if (view2 != null) {
                        view2.setBackgroundResource(R.color.theme_white_head_bg_color);
                    }
                    this.gridView.setBackgroundColor(-986891);
                    this.minTab.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    this.minTab.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);
                    this.dayTab.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    this.dayTab.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);
                    this.weekTab.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    this.weekTab.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);
                    this.monthTab.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    this.monthTab.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);
                    this.tabLayout.setBackgroundColor(-1);
                    break;
            }
            // Rebinding the cells makes getView apply mLookFace to each widget, because the switch
            // above themes only the activity's own views.
            StockGridAdapter stockGridAdapter = this.adapter;
            if (stockGridAdapter != null) {
                stockGridAdapter.refresh();
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        SharedPrefsHelper.getInstance().putBoolean("first_click_duogutonglie", "first_click_duogutonglie", false);
        setContentView(R.layout.self_stock_more_minute_activity);
        this.titleLayout = findViewById(R.id.title_layout);
        View back = findViewById(R.id.title_back);
        ((TextView) findViewById(R.id.title_str)).setText("多股同列");
        back.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            this.index = intent.getIntExtra("index", 0);
        }
        // Read once here; the adapter, the click listener and the widget walks all index this
        // vector by grid position.
        this.selfStocks = SelfSelectedStockManager.getInstance().getSelfStockVec();
        this.minTabLayout = findViewById(R.id.tab_min_layout);
        this.minTabLayout.setOnClickListener(this);
        this.dayTabLayout = findViewById(R.id.tab_kline_day_layout);
        this.dayTabLayout.setOnClickListener(this);
        this.weekTabLayout = findViewById(R.id.tab_kline_week_layout);
        this.weekTabLayout.setOnClickListener(this);
        this.monthTabLayout = findViewById(R.id.tab_kline_month_layout);
        this.monthTabLayout.setOnClickListener(this);
        this.minTab = (TextView) findViewById(R.id.tab_min);
        this.minTab.setSelected(true);
        this.dayTab = (TextView) findViewById(R.id.tab_kline_day);
        this.weekTab = (TextView) findViewById(R.id.tab_kline_week);
        this.monthTab = (TextView) findViewById(R.id.tab_kline_month);
        this.tabLayout = findViewById(R.id.tab_layout);
        this.gridView = (MySelfStockGridView) findViewById(R.id.mgrid_view);
        this.adapter = new StockGridAdapter();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions outside the list are ignored.
                if (SelfStockMoreMinuteActivity.this.selfStocks != null && SelfStockMoreMinuteActivity.this.selfStocks.size() > position && position >= 0) {
                    // This one code opens the option list screen instead of a chart and passes its
                    // name and code as a StockVo of type 10.
                    if ("SH510050".equals(SelfStockMoreMinuteActivity.this.selfStocks.get(position).getStockCode())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_OPTION_TITLE", "上证50ETF期权");
                        bundle.putInt("option_type", 20296);
                        bundle.putInt("option_bs_type", 2);
                        bundle.putParcelable("stock_vo", new StockVo(SelfStockMoreMinuteActivity.this.selfStocks.get(position).getStockName(), SelfStockMoreMinuteActivity.this.selfStocks.get(position).getStockCode(), 10, false));
                        Intent intent = new Intent(SelfStockMoreMinuteActivity.this, OptionListNewActivity.class);
                        intent.putExtras(bundle);
                        SelfStockMoreMinuteActivity.this.startActivity(intent);
                        return;
                    }
                    // Every self stock is turned into a StockVo, so the chart screen gets the
                    // whole list and opens at the tapped position. For example, tapping the third
                    // of five cells opens index 2 of a five-item list.
                    Vector<StockVo> stocks = new Vector<>();
                    for (int i = 0; i < SelfStockMoreMinuteActivity.this.selfStocks.size(); i++) {
                        SelfStock stock = SelfStockMoreMinuteActivity.this.selfStocks.get(i);
                        stocks.add(new StockVo(stock.getName(), stock.getCode(), stock.getType(), stock.isLoan()));
                    }
                    Bundle bundle2 = new Bundle();
                    bundle2.putParcelable("stock_vo", stocks.get(position));
                    StockNavigator.openStockChart(SelfStockMoreMinuteActivity.this, stocks, position, bundle2);
                }
            }
        });
        // Scrolling brings new cells on screen, so the widgets are set up again once scrolling
        // stops.
        this.gridView.setmScrollIdleListener(new MySelfStockGridView.ScrollIdleListener() {
            @Override
            public void onScrollIdle() {
                SelfStockMoreMinuteActivity selfStockMoreMinuteActivity = SelfStockMoreMinuteActivity.this;
                selfStockMoreMinuteActivity.refreshMinuteWidgets(selfStockMoreMinuteActivity.gridView);
            }
        });
        // Scrolls to the stock given by "index"; the default 0 leaves the grid at the top.
        this.gridView.setSelection(this.index);
        changeLookFace(this.mLookFace);
        // currentPeriod already starts at 0, so this call returns without queueing message 111.
        // The widgets first start from the delayed message that onResume sends.
        selectPeriod(0);
    }

    @Override
    public void onClick(View v) {
        // Each tab selects its period and reports its own user action code. The action is reported
        // even when selectPeriod skips work because that tab is already selected.
        int id = v.getId();
        if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.tab_min_layout) {
            selectPeriod(0);
            Functions.reportUserAction("", 20451);
        } else if (id == R.id.tab_kline_day_layout) {
            selectPeriod(1);
            Functions.reportUserAction("", 20452);
        } else if (id == R.id.tab_kline_week_layout) {
            selectPeriod(2);
            Functions.reportUserAction("", 20453);
        } else if (id == R.id.tab_kline_month_layout) {
            selectPeriod(3);
            Functions.reportUserAction("", 20454);
        }
    }

    @Override
    protected void onPause() {
        // Stops every attached widget before the base class pauses; onResume restarts them through
        // message 111.
        stopMinuteWidgets(this.gridView);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs 200 ms later; cells that are not attached as children by then are
        // skipped by refreshMinuteWidgets.
        this.handler.sendEmptyMessageDelayed(111, 200);
    }

    /**
     * Runs indexes up to the grid's total item count but calls getChildAt, which returns null
     * beyond the attached children. So only on-screen cells are reached, and the null check skips
     * the rest. A missing or empty stock list does nothing. Period 0 sets minute mode with the day
     * period passed alongside; periods 1 to 3 pass the day, week or month K-line period.
     */
    public void refreshMinuteWidgets(MySelfStockGridView listView) {
        int size = listView.getTotalItemCount();
        Vector<SelfStock> vector = this.selfStocks;
        if (vector != null && vector.size() != 0) {
            for (int i = 0; i < size; i++) {
                View view = listView.getChildAt(i);
                if (view != null) {
                    StockMinuteWidget widget = (StockMinuteWidget) view.findViewById(R.id.minute_widget);
                    switch (this.currentPeriod) {
                        case 0:
                            widget.setMinuteMode(true, KLineSettings.KLinePeriod.PERIOD_DAY.getValue());
                            break;
                        case 1:
                            widget.setMinuteMode(false, KLineSettings.KLinePeriod.PERIOD_DAY.getValue());
                            break;
                        case 2:
                            widget.setMinuteMode(false, KLineSettings.KLinePeriod.PERIOD_WEEK.getValue());
                            break;
                        case 3:
                            widget.setMinuteMode(false, KLineSettings.KLinePeriod.PERIOD_MONTH.getValue());
                            break;
                    }
                    // Each widget is restarted right after its mode changes, so it requests the
                    // new period at once.
                    widget.start();
                }
            }
        }
    }

    /**
     * Walks the attached cells the same way refreshMinuteWidgets does but calls stop; it does
     * nothing when the stock list is missing or empty.
     */
    public void stopMinuteWidgets(MySelfStockGridView listView) {
        int size = listView.getTotalItemCount();
        Vector<SelfStock> vector = this.selfStocks;
        if (vector != null && vector.size() != 0) {
            for (int i = 0; i < size; i++) {
                View view = listView.getChildAt(i);
                if (view != null) {
                    ((StockMinuteWidget) view.findViewById(R.id.minute_widget)).stop();
                }
            }
        }
    }

    /**
     * Binds one StockMinuteWidget cell per self stock, reading selfStocks directly by position.
     */
    class StockGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A missing or empty list gives an empty grid.
            if (SelfStockMoreMinuteActivity.this.selfStocks == null || SelfStockMoreMinuteActivity.this.selfStocks.size() <= 0) {
                return 0;
            }
            return SelfStockMoreMinuteActivity.this.selfStocks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Called by changeLookFace so that each visible cell is rebound and re-themed.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and keep their widget in a ViewHolder tag; recycled rows
            // reuse it.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelfStockMoreMinuteActivity.this).inflate(R.layout.self_stock_more_grid_item, null);
                holder.widget = (StockMinuteWidget) convertView.findViewById(R.id.minute_widget);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (SelfStockMoreMinuteActivity.this.selfStocks != null && SelfStockMoreMinuteActivity.this.selfStocks.size() > position) {
                // Gives a recycled widget the stock for this position. start is not called here;
                // refreshMinuteWidgets does that.
                holder.widget.setStock(SelfStockMoreMinuteActivity.this.selfStocks.get(position).getCode(), SelfStockMoreMinuteActivity.this.selfStocks.get(position).getName(), SelfStockMoreMinuteActivity.this.selfStocks.get(position).type);
            }
            ViewGroup.LayoutParams layoutParams = holder.widget.getLayoutParams();
            // For example, with screen height 1920, title height 120 and dip4 12, the height is
            // (1920 - 120 - 48) / 3 = 584 px; integer division drops any remainder.
            if (layoutParams != null) {
                // Three rows fill the screen below the title bar.
                layoutParams.height = ((AppConfig.getInstance().getScreenHeight() - SelfStockMoreMinuteActivity.this.getResources().getDimensionPixelOffset(R.dimen.title_height)) - (SelfStockMoreMinuteActivity.this.getResources().getDimensionPixelOffset(R.dimen.dip4) * 4)) / 3;
            }
            // Applied on every bind, so cells follow the current look after changeLookFace calls
            // refresh.
            holder.widget.applyTheme(SelfStockMoreMinuteActivity.this.mLookFace);
            return convertView;
        }

        class ViewHolder {
            private StockMinuteWidget widget;
        }
    }
}
