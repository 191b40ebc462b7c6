/*
 * Queries and shows margin-trading records for one category taken from the launching intent's
 * "category" extra. init wires views, then setupByCategory picks the title, column labels and
 * field keys and the display (a TableLayoutGroup in show mode 0, otherwise a ListView fed by
 * QueryAdapter), then bindListeners, then requestData sends the first page. requestData builds a
 * TradePacket with paging and per-category fields. handleResponse accepts only the reply to the
 * latest request and appends its rows. Paging state (pageStart, pageSize, totalCount, hasMore,
 * rows) is shared between the loaders, the response handler and resetList.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class MarginQuery extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Entries of the currency spinner shown for category 12412; requestData maps the selected
     * position back into this array to get the currency code it sends.
     */
    public static final String[] currencyNames = {"\u4eba\u6c11\u5e01", "\u7f8e\u5143", "\u6e2f\u5e01"};
    private EditText etCode;
    private Button btnCodeSearch;
    private String[] columnTitles;
    /**
     * Category code read from the intent extras; it stays 0 when no extras are present, in which
     * case no branch in setupByCategory matches and no field is added to the request.
     */
    private int category;
    /** The list show mode this category is shown in: categories that the list adapter has no row layout for stay in table mode (0). */
    private int showMode;
    /**
     * Only meaningful while totalCount is -1: set when the last reply filled a whole page, and
     * read by both the table loader and the list scroll listener to decide whether to ask for
     * another page.
     */
    private boolean hasMore;
    private String title;
    private String[] columnNames;
    private String[] columnKeys;
    /**
     * Parallel to rows: one ARGB text colour per row; the adapter treats opaque red (-65536) as
     * the buy-icon case.
     */
    private Vector<Integer> rowColors;
    /**
     * Rows of the list display, one String array per record ordered like columnKeys; the adapter
     * reads this field directly, so resetList can replace the Vector without touching the adapter.
     */
    private Vector<String[]> rows;
    private QueryAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Start date parts, with the month kept 1-based; the date dialog is opened with month - 1
     * because DatePickerDialog months are 0-based.
     */
    private int startYear;
    private int startMonth;
    private DzhHeader header;
    private int startDay;
    private LinearLayout llDate;
    /**
     * Start date as an eight-digit yyyyMMdd string, sent in field 1022 by requestData; only
     * assigned for the date-range categories.
     */
    private String startDateText;
    private LinearLayout llStartDate;
    private int endYear;
    private LinearLayout llEndDate;
    private int endMonth;
    private LinearLayout llTable;
    private int endDay;
    private LinearLayout llBz;
    private String endDateText;
    private Spinner spBz;
    /**
     * Offset of the next table-mode page; list mode uses rows.size() instead.
     */
    private int pageStart;
    private TableLayoutGroup oldTable;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private Button btnQuery;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private ListView listView;
    private ImageView imgNothing;
    private ImageView imgBuyOrSell;
    private RelativeLayout rlCodeSearch;
    /**
     * Four header labels for list mode; each *Titles array fills tv1..tv4, so it needs at least
     * four entries.
     */
    private final String[] entrustTitles = {"\u59D4\u6258\u65F6\u95F4", "\u4EF7\u683C/\u5747\u4EF7", "\u6570\u91CF/\u6210\u4EA4", "\u72B6\u6001"};
    private final String[] dealTitles = {"\u6210\u4EA4\u65F6\u95F4", "\u6210\u4EA4\u4EF7", "\u6210\u4EA4\u91CF", "\u6210\u4EA4\u91D1\u989D"};
    private final String[] historyEntrustTitles = {"\u59D4\u6258\u65E5\u671F", "\u4EF7\u683C/\u5747\u4EF7", "\u6570\u91CF/\u6210\u4EA4", "\u72B6\u6001"};
    private final String[] historyDealTitles = {"\u6210\u4EA4\u65E5\u671F", "\u6210\u4EA4\u4EF7", "\u6210\u4EA4\u91CF", "\u6210\u4EA4\u91D1\u989D"};
    private final String[] allotTitles = {"\u914D\u53F7\u65E5\u671F", "\u8BC1\u5238", "\u8D77\u59CB\u914D\u53F7", "\u914D\u53F7\u6570\u91CF"};
    private final String[] winTitles = {"\u4E2D\u7B7E\u65E5\u671F", "\u8BC1\u5238\u540D\u79F0", "\u8BC1\u5238\u4EE3\u7801", "\u4E2D\u7B7E\u80A1\u6570"};
    /**
     * Display names parallel to entrustCodes; each *Keys array must have the same length as its
     * *Codes array.
     */
    private final String[] entrustKeys = {"\u8BC1\u5238\u540D\u79F0", "\u59D4\u6258\u65F6\u95F4", "\u4EF7\u683C", "\u5747\u4EF7", "\u6570\u91CF", "\u6210\u4EA4", "\u72B6\u6001"};
    /**
     * Response field codes read for each list row in this order; the row layout reads indexes
     * 0..6, so this array's length must match that layout.
     */
    private final String[] entrustCodes = {"1037", "1039", "1041", "1048", "1040", "1047", "1043"};
    private final String[] dealKeys = {"\u8BC1\u5238\u540D\u79F0", "\u6210\u4EA4\u65F6\u95F4", "\u6210\u4EA4\u4EF7", "\u6210\u4EA4\u91CF", "\u6210\u4EA4\u91D1\u989D"};
    private final String[] dealCodes = {"1037", "1046", "1048", "1047", "1049"};
    private final String[] historyEntrustKeys = {"\u8BC1\u5238\u540D\u79F0", "\u59D4\u6258\u65E5\u671F", "\u4EF7\u683C", "\u5747\u4EF7", "\u6570\u91CF", "\u6210\u4EA4", "\u72B6\u6001"};
    private final String[] historyEntrustCodes = {"1037", "1038", "1041", "1048", "1040", "1047", "1043"};
    private final String[] historyDealKeys = {"\u8BC1\u5238\u540D\u79F0", "\u6210\u4EA4\u65E5\u671F", "\u6210\u4EA4\u4EF7", "\u6210\u4EA4\u91CF", "\u6210\u4EA4\u91D1\u989D"};
    private final String[] historyDealCodes = {"1037", "1045", "1048", "1047", "1049"};
    private final String[] allotFullTitles = {"\u914D\u53F7\u65E5\u671F", "\u8BC1\u5238\u540D\u79F0", "\u8BC1\u5238\u4EE3\u7801", "\u8D77\u59CB\u914D\u53F7", "\u914D\u53F7\u6570\u91CF"};
    private final String[] allotCodes = {"1045", "1037", "1036", "1057", "1058"};
    private final String[] winKeys = {"\u4E2D\u7B7E\u65E5\u671F", "\u8BC1\u5238\u540D\u79F0", "\u8BC1\u5238\u4EE3\u7801", "\u4E2D\u7B7E\u6570\u91CF"};
    private final String[] winCodes = {"1279", "1037", "1036", "1047"};
    /**
     * Server-reported total of records from field 1289; -1 means no total, in which case paging
     * relies on hasMore.
     */
    private int totalCount = -1;
    /**
     * Rows per table-mode request: 20 for a first or refreshed page, 10 for each later page.
     */
    private int pageSize = 20;
    /**
     * Latest request sent; handleResponse drops any reply whose request is not this one, so a
     * stale page can't land after a new query.
     */
    private TradeRequest request = null;

    public MarginQuery() {
        Calendar.getInstance();
    }

    /**
     * Cached views for the seven-column row layout used by categories 12138 and 12144.
     */
    private class WtViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        TextView tv7;
        ImageView buySellIcon;

        private WtViewHolder() {
        }
    }

    /**
     * Cached views for the five-column row layout used by categories 12138's sibling 12142 and by
     * 12146.
     */
    private class CjViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        ImageView buySellIcon;

        private CjViewHolder() {
        }
    }

    /**
     * Cached views for the four-column row layout used by category 12522.
     */
    private class ZqViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;

        private ZqViewHolder() {
        }
    }

    /**
     * Cached views for the five-column row layout used by category 12510.
     */
    private class XpsViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;

        private XpsViewHolder() {
        }
    }

    /**
     * List-mode adapter over the activity's rows and rowColors; it picks a row layout by the
     * activity's current category and also owns the loading footer that the activity adds and
     * removes.
     */
    class QueryAdapter extends BaseAdapter {
        /**
         * Server total set on each reply; the scroll listener compares rows.size() with it to
         * decide whether to load more.
         */
        private int total = 0;
        /**
         * Inflated at construction with the activity's inflater, so that inflater must be assigned
         * before the adapter is created.
         */
        private View footerView = MarginQuery.this.inflater.inflate(R.layout.trade_list_footer, null);

        public View getFooterView() {
            return this.footerView;
        }

        public QueryAdapter(int category) {
        }

        public int getCount() {
            return MarginQuery.this.rows.size();
        }

        public Object getItem(int position) {
            return MarginQuery.this.rows.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Each category branch inflates its own layout once and caches a holder in the view's tag;
         * recycled views keep the same layout because the category does not change while the
         * screen is open.
         */
        public View getView(int position, View arg1, ViewGroup arg2) {
            View convertView = arg1;
            // Reads row indexes 0..6, which matches the seven entrust codes used in list mode for
            // these categories.
            if (MarginQuery.this.category == 12138 || MarginQuery.this.category == 12144) {
                WtViewHolder hold;
                if (convertView == null) {
                    convertView = MarginQuery.this.inflater.inflate(R.layout.trade_query_wt_item, null);
                    hold = new WtViewHolder();
                    hold.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
                    hold.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
                    hold.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
                    hold.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
                    hold.tv5 = (TextView) convertView.findViewById(R.id.tv_5);
                    hold.tv6 = (TextView) convertView.findViewById(R.id.tv_6);
                    hold.tv7 = (TextView) convertView.findViewById(R.id.tv_7);
                    hold.buySellIcon = (ImageView) convertView.findViewById(R.id.img_buyorsell);
                    convertView.setTag(hold);
                } else {
                    hold = (WtViewHolder) convertView.getTag();
                }
                hold.tv1.setText(MarginQuery.this.rows.get(position)[0]);
                hold.tv2.setText(MarginQuery.this.rows.get(position)[1]);
                hold.tv3.setText(MarginQuery.this.rows.get(position)[2]);
                hold.tv4.setText(MarginQuery.this.rows.get(position)[3]);
                hold.tv5.setText(MarginQuery.this.rows.get(position)[4]);
                hold.tv6.setText(MarginQuery.this.rows.get(position)[5]);
                hold.tv7.setText(MarginQuery.this.rows.get(position)[6]);
                hold.tv1.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold.tv2.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold.tv3.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold.tv4.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold.tv5.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold.tv6.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold.tv7.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                // Row colour chooses the icon: opaque red (-65536) gets wt_buy_small, any other
                // colour wt_sell_small.
                if (MarginQuery.this.rowColors.get(position).intValue() == -65536) {
                    hold.buySellIcon.setBackgroundResource(R.drawable.wt_buy_small);
                } else {
                    hold.buySellIcon.setBackgroundResource(R.drawable.wt_sell_small);
                }
            } else if (MarginQuery.this.category == 12142 || MarginQuery.this.category == 12146) {
                CjViewHolder hold2;
                if (convertView == null) {
                    convertView = MarginQuery.this.inflater.inflate(R.layout.trade_query_cj_item, null);
                    hold2 = new CjViewHolder();
                    hold2.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
                    hold2.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
                    hold2.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
                    hold2.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
                    hold2.tv5 = (TextView) convertView.findViewById(R.id.tv_5);
                    hold2.buySellIcon = (ImageView) convertView.findViewById(R.id.img_buyorsell);
                    convertView.setTag(hold2);
                } else {
                    hold2 = (CjViewHolder) convertView.getTag();
                }
                hold2.tv1.setText(MarginQuery.this.rows.get(position)[0]);
                hold2.tv2.setText(MarginQuery.this.rows.get(position)[1]);
                hold2.tv3.setText(MarginQuery.this.rows.get(position)[2]);
                hold2.tv4.setText(MarginQuery.this.rows.get(position)[3]);
                hold2.tv5.setText(MarginQuery.this.rows.get(position)[4]);
                hold2.tv1.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold2.tv2.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold2.tv3.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold2.tv4.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                hold2.tv5.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
                if (MarginQuery.this.rowColors.get(position).intValue() == -65536) {
                    hold2.buySellIcon.setBackgroundResource(R.drawable.wt_buy_small);
                } else {
                    hold2.buySellIcon.setBackgroundResource(R.drawable.wt_sell_small);
                }
            } else if (MarginQuery.this.category == 12510) {
                XpsViewHolder hold3;
                if (convertView == null) {
                    convertView = MarginQuery.this.inflater.inflate(R.layout.trade_query_xgps_item, null);
                    hold3 = new XpsViewHolder();
                    hold3.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
                    hold3.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
                    hold3.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
                    hold3.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
                    hold3.tv5 = (TextView) convertView.findViewById(R.id.tv_5);
                    convertView.setTag(hold3);
                } else {
                    hold3 = (XpsViewHolder) convertView.getTag();
                }
                hold3.tv1.setText(MarginQuery.this.rows.get(position)[0]);
                hold3.tv2.setText(MarginQuery.this.rows.get(position)[1]);
                hold3.tv3.setText(MarginQuery.this.rows.get(position)[2]);
                hold3.tv4.setText(MarginQuery.this.rows.get(position)[3]);
                hold3.tv5.setText(MarginQuery.this.rows.get(position)[4]);
            } else if (MarginQuery.this.category == 12522) {
                ZqViewHolder hold4;
                if (convertView == null) {
                    convertView = MarginQuery.this.inflater.inflate(R.layout.trade_query_xgzq_item, null);
                    hold4 = new ZqViewHolder();
                    hold4.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
                    hold4.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
                    hold4.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
                    hold4.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
                    convertView.setTag(hold4);
                } else {
                    hold4 = (ZqViewHolder) convertView.getTag();
                }
                hold4.tv1.setText(MarginQuery.this.rows.get(position)[0]);
                hold4.tv2.setText(MarginQuery.this.rows.get(position)[1]);
                hold4.tv3.setText(MarginQuery.this.rows.get(position)[2]);
                hold4.tv4.setText(MarginQuery.this.rows.get(position)[3]);
            }
            return convertView;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getTotal() {
            return this.total;
        }
    }

    /**
     * One listener shared by the query button, both date rows and the code-search button, told
     * apart by view id.
     */
    class ClickHandler implements View.OnClickListener {
        ClickHandler() {
        }

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_query) {
                MarginQuery.this.resetList();
                MarginQuery.this.requestData(true);
            } else if (id == R.id.btn_codesearch) {
                // A code shorter than six characters shows a toast and sends nothing; a valid code
                // clears the list first so the single result replaces old rows.
                if (MarginQuery.this.etCode.getText().toString().length() < 6) {
                    MarginQuery.this.showShortToast("\u8BF7\u8F93\u5165\u5B8C\u6574\u76846\u4F4D\u4EE3\u7801\uFF01");
                    return;
                }
                MarginQuery.this.resetList();
                MarginQuery.this.queryByCode(MarginQuery.this.etCode.getText().toString());
            } else if (id == R.id.ll_start_date) {
                // Passes month - 1 because the stored month is 1-based and the dialog expects a
                // 0-based month.
                new DatePickerDialog(MarginQuery.this, 3, MarginQuery.this.startDateListener, MarginQuery.this.startYear, MarginQuery.this.startMonth - 1, MarginQuery.this.startDay).show();
            } else if (id == R.id.ll_end_date) {
                new DatePickerDialog(MarginQuery.this, 3, MarginQuery.this.endDateListener, MarginQuery.this.endYear, MarginQuery.this.endMonth - 1, MarginQuery.this.endDay).show();
            }
        }
    }

    /**
     * Stores the picked start date, shows it as year-month-day without zero padding, and rebuilds
     * startDateText for the next query; the new range is only sent when the query button is
     * pressed.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            MarginQuery.this.startYear = year;
            MarginQuery.this.startMonth = monthOfYear + 1;
            MarginQuery.this.startDay = dayOfMonth;
            MarginQuery.this.tvStartDate.setText(new StringBuilder().append(MarginQuery.this.startYear).append("-").append(MarginQuery.this.startMonth).append("-").append(MarginQuery.this.startDay));
            // Packs the date as year*10000 + month*100 + day, so month 3 and day 5 give a string
            // ending in "0305", the same eight-digit form parsed in setupByCategory.
            MarginQuery.this.startDateText = new StringBuilder().append((MarginQuery.this.startYear * 10000) + (MarginQuery.this.startMonth * 100) + MarginQuery.this.startDay).toString();
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            MarginQuery.this.endYear = year;
            MarginQuery.this.endMonth = monthOfYear + 1;
            MarginQuery.this.endDay = dayOfMonth;
            MarginQuery.this.tvEndDate.setText(new StringBuilder().append(MarginQuery.this.endYear).append("-").append(MarginQuery.this.endMonth).append("-").append(MarginQuery.this.endDay));
            MarginQuery.this.endDateText = new StringBuilder().append((MarginQuery.this.endYear * 10000) + (MarginQuery.this.endMonth * 100) + MarginQuery.this.endDay).toString();
        }
    };

    /**
     * Must run first in init: setupByCategory and bindListeners dereference every view looked up
     * here.
     */
    private void bindViews() {
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.llDate = (LinearLayout) findViewById(R.id.ll_date);
        this.llStartDate = (LinearLayout) findViewById(R.id.ll_start_date);
        this.llEndDate = (LinearLayout) findViewById(R.id.ll_end_date);
        this.llTable = (LinearLayout) findViewById(R.id.ll_table);
        this.llBz = (LinearLayout) findViewById(R.id.ll_bz);
        this.spBz = (Spinner) findViewById(R.id.sp_bz);
        this.oldTable = (TableLayoutGroup) findViewById(R.id.ll_old_table);
        this.tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        this.tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        this.btnQuery = (Button) findViewById(R.id.btn_query);
        this.tv1 = (TextView) findViewById(R.id.tv_1);
        this.tv2 = (TextView) findViewById(R.id.tv_2);
        this.tv3 = (TextView) findViewById(R.id.tv_3);
        this.tv4 = (TextView) findViewById(R.id.tv_4);
        this.listView = (ListView) findViewById(R.id.lv);
        this.imgNothing = (ImageView) findViewById(R.id.img_nothing);
        this.imgBuyOrSell = (ImageView) findViewById(R.id.img_buyorsell);
        this.rlCodeSearch = (RelativeLayout) findViewById(R.id.rl_codesearch);
        this.etCode = (EditText) findViewById(R.id.et_code);
        this.btnCodeSearch = (Button) findViewById(R.id.btn_codesearch);
    }

    /**
     * Reads the category, then sets title, columns and display mode, shows the date, currency and
     * code-search controls that apply, and prepares either the table or the list with its paging
     * hooks.
     */
    private void setupByCategory() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.category = bundle.getInt("category");
        }
        int i = this.category;
        // Only these six categories have a row layout in QueryAdapter; each of them reads four
        // column titles and a fixed code array in list mode, or falls back to server-provided
        // columns when the configured mode is 0.
        this.showMode = (i == 12138 || i == 12142 || i == 12144 || i == 12146 || i == 12510 || i == 12522) ? AppConfig.getListShowMode() : 0;
        if (i == 12138) {
            this.title = "\u5f53\u65e5\u59d4\u6258";
            this.imgBuyOrSell.setVisibility(4);
            this.columnTitles = this.entrustTitles;
            this.columnNames = this.entrustKeys;
            if (this.showMode == 0) {
                // In table mode the columns come from a lookup keyed by the next request code:
                // element 0 holds the header names and element 1 the matching field keys.
                String[][] lookupCodeLists = StockRequestFields.lookupCodeLists("12139");
                this.columnNames = lookupCodeLists[0];
                this.columnKeys = lookupCodeLists[1];
            } else {
                this.columnKeys = this.entrustCodes;
            }
        } else if (i == 12142) {
            this.title = "\u5f53\u65e5\u6210\u4ea4";
            this.imgBuyOrSell.setVisibility(4);
            this.columnTitles = this.dealTitles;
            this.columnNames = this.dealKeys;
            if (this.showMode == 0) {
                String[][] lookupCodeLists2 = StockRequestFields.lookupCodeLists("12143");
                this.columnNames = lookupCodeLists2[0];
                this.columnKeys = lookupCodeLists2[1];
            } else {
                this.columnKeys = this.dealCodes;
            }
        } else if (i == 12144) {
            this.title = "\u5386\u53f2\u59d4\u6258";
            this.imgBuyOrSell.setVisibility(4);
            this.columnTitles = this.historyEntrustTitles;
            this.columnNames = this.historyEntrustKeys;
            if (this.showMode == 0) {
                String[][] lookupCodeLists3 = StockRequestFields.lookupCodeLists("12145");
                this.columnNames = lookupCodeLists3[0];
                this.columnKeys = lookupCodeLists3[1];
            } else {
                this.columnKeys = this.historyEntrustCodes;
            }
        } else if (i == 12146) {
            this.title = "\u5386\u53f2\u6210\u4ea4";
            this.imgBuyOrSell.setVisibility(4);
            this.columnTitles = this.historyDealTitles;
            this.columnNames = this.historyDealKeys;
            if (this.showMode == 0) {
                String[][] lookupCodeLists4 = StockRequestFields.lookupCodeLists("12147");
                this.columnNames = lookupCodeLists4[0];
                this.columnKeys = lookupCodeLists4[1];
            } else {
                this.columnKeys = this.historyDealCodes;
            }
        } else if (i == 12510) {
            this.title = "\u65b0\u80a1\u914d\u53f7";
            this.imgBuyOrSell.setVisibility(8);
            this.columnTitles = this.allotTitles;
            this.columnNames = this.allotFullTitles;
            if (this.showMode == 0) {
                String[][] lookupCodeLists5 = StockRequestFields.lookupCodeLists("12511");
                this.columnNames = lookupCodeLists5[0];
                this.columnKeys = lookupCodeLists5[1];
            } else {
                this.columnKeys = this.allotCodes;
            }
        } else if (i == 12522) {
            this.title = "\u65b0\u80a1\u4e2d\u7b7e";
            this.imgBuyOrSell.setVisibility(8);
            this.columnTitles = this.winTitles;
            this.columnNames = this.winKeys;
            if (this.showMode == 0) {
                String[][] lookupCodeLists6 = StockRequestFields.lookupCodeLists("12523");
                this.columnNames = lookupCodeLists6[0];
                this.columnKeys = lookupCodeLists6[1];
            } else {
                this.columnKeys = this.winCodes;
            }
        } else if (i == 12126) {
            this.title = "\u672a\u507f\u8fd8\u878d\u8d44\u8d1f\u503a";
            this.imgBuyOrSell.setVisibility(8);
            String[][] lookupCodeLists7 = StockRequestFields.lookupCodeLists("12127");
            this.columnNames = lookupCodeLists7[0];
            this.columnKeys = lookupCodeLists7[1];
        } else if (i == 12322) {
            this.title = "\u5df2\u507f\u8fd8\u878d\u8d44\u8d1f\u503a";
            this.imgBuyOrSell.setVisibility(8);
            String[][] lookupCodeLists8 = StockRequestFields.lookupCodeLists("12323");
            this.columnNames = lookupCodeLists8[0];
            this.columnKeys = lookupCodeLists8[1];
        } else if (i == 12028) {
            this.title = "\u672a\u507f\u8fd8\u878d\u8d44\u8d1f\u503a";
            this.imgBuyOrSell.setVisibility(8);
            String[][] lookupCodeLists9 = StockRequestFields.lookupCodeLists("12029");
            this.columnNames = lookupCodeLists9[0];
            this.columnKeys = lookupCodeLists9[1];
        } else if (i == 12324) {
            this.title = "\u5df2\u507f\u8fd8\u878d\u5238\u8d1f\u503a";
            this.imgBuyOrSell.setVisibility(8);
            String[][] lookupCodeLists10 = StockRequestFields.lookupCodeLists("12325");
            this.columnNames = lookupCodeLists10[0];
            this.columnKeys = lookupCodeLists10[1];
        } else if (i == 12148) {
            this.title = "\u8d44\u91d1\u6d41\u6c34";
            this.imgBuyOrSell.setVisibility(8);
            String[][] lookupCodeLists11 = StockRequestFields.lookupCodeLists("12149");
            this.columnNames = lookupCodeLists11[0];
            this.columnKeys = lookupCodeLists11[1];
        } else if (i == 12152) {
            this.title = "\u62c5\u4fdd\u54c1\u8bc1\u5238\u67e5\u8be2";
            this.imgBuyOrSell.setVisibility(8);
            String[][] lookupCodeLists12 = StockRequestFields.lookupCodeLists("12153");
            this.columnNames = lookupCodeLists12[0];
            this.columnKeys = lookupCodeLists12[1];
        } else if (i == 12154) {
            this.title = "\u878d\u5238\u5238\u6e90\u67e5\u8be2";
            this.imgBuyOrSell.setVisibility(8);
            String[][] lookupCodeLists13 = StockRequestFields.lookupCodeLists("12155");
            this.columnNames = lookupCodeLists13[0];
            this.columnKeys = lookupCodeLists13[1];
        } else if (i == 12412) {
            this.title = "\u4ea4\u5272\u5355";
            this.imgBuyOrSell.setVisibility(8);
            String[][] lookupCodeLists14 = StockRequestFields.lookupCodeLists("12413");
            this.columnNames = lookupCodeLists14[0];
            this.columnKeys = lookupCodeLists14[1];
        }
        // Called only after the branches above have set title, which createTitleObj hands to the
        // header.
        this.header.setup(this, this);
        // Exactly the categories whose requestData branch sends fields 1022 and 1023, so every
        // request that reads startDateText and endDateText has them set here.
        if (this.category == 12146 || this.category == 12144 || this.category == 12510 || this.category == 12522 || this.category == 12148 || this.category == 12412 || this.category == 12322 || this.category == 12324) {
            this.llDate.setVisibility(0);
            // Both date strings are parsed as yyyyMMdd by fixed substrings, so they must be
            // exactly eight digits.
            this.startDateText = TradeUtils.getDate(-6);
            this.startYear = Integer.parseInt(this.startDateText.substring(0, 4));
            this.startMonth = Integer.parseInt(this.startDateText.substring(4, 6));
            this.startDay = Integer.parseInt(this.startDateText.substring(6, 8));
            this.tvStartDate.setText(this.startYear + "-" + this.startMonth + "-" + this.startDay);
            this.endDateText = TradeUtils.getCurrentDate();
            this.endYear = Integer.parseInt(this.endDateText.substring(0, 4));
            this.endMonth = Integer.parseInt(this.endDateText.substring(4, 6));
            this.endDay = Integer.parseInt(this.endDateText.substring(6, 8));
            this.tvEndDate.setText(this.endYear + "-" + this.endMonth + "-" + this.endDay);
        } else {
            this.llDate.setVisibility(8);
        }
        // Currency choice is shown only when TradeConstants.tag is "1"; requestData reads the
        // spinner under the same test and otherwise sends "9".
        if (this.category == 12412) {
            if (TradeConstants.tag.equals("0")) {
                this.llBz.setVisibility(8);
            } else if (TradeConstants.tag.equals("1")) {
                this.llBz.setVisibility(0);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, currencyNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.spBz.setAdapter(adapter);
            }
        }
        // Only these two categories support a search by security code, which goes through
        // queryByCode.
        if (this.category == 12154 || this.category == 12152) {
            this.rlCodeSearch.setVisibility(0);
        }
        // Table mode hides the list container and configures the TableLayoutGroup header, styling
        // and paging callbacks.
        if (this.showMode == 0) {
            this.oldTable.setVisibility(0);
            this.llTable.setVisibility(8);
            // A category with no column setup gets a single empty column so the header and the
            // per-row loop still have arrays to work on.
            if (this.columnNames == null || this.columnKeys == null) {
                this.columnNames = new String[]{""};
                this.columnKeys = new String[]{""};
            }
            this.oldTable.setHeaderColumn(this.columnNames);
            this.oldTable.setPullDownLoading(false);
            this.oldTable.setColumnClickable(null);
            this.oldTable.setContinuousLoading(true);
            this.oldTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
            this.oldTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.oldTable.setDrawHeaderSeparateLine(false);
            this.oldTable.setHeaderTextColor(getResources().getColor(R.color.gray));
            this.oldTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
            this.oldTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
            this.oldTable.setLeftPadding(25);
            this.oldTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.oldTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.oldTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
            this.oldTable.setFirstColumnColorDifferent(true);
            // Table paging: later pages ask for 10 rows from the table's current count, while a
            // pull-up reload restarts at 0 with 20 rows.
            this.oldTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
                public void loadingDown(int currentCount) {
                    // With no server total, hasMore decides; e.g. a first reply of 20 rows sets
                    // hasMore, so loadingDown at count 20 sends start 20, length 10, and a reply
                    // of 7 rows then clears it.
                    if (MarginQuery.this.totalCount == -1) {
                        if (MarginQuery.this.hasMore) {
                            MarginQuery.this.pageSize = 10;
                            MarginQuery.this.pageStart = currentCount;
                            MarginQuery.this.requestData(false);
                            return;
                        }
                        MarginQuery.this.oldTable.finishLoading();
                    } else if (currentCount >= MarginQuery.this.totalCount) {
                        MarginQuery.this.oldTable.finishLoading();
                    } else {
                        MarginQuery.this.pageSize = 10;
                        MarginQuery.this.pageStart = currentCount;
                        MarginQuery.this.requestData(false);
                    }
                }

                // Restarts paging from the first row; refreshData later receives pageStart 0 for
                // this reply.
                public void loadingUp() {
                    MarginQuery.this.pageSize = 20;
                    MarginQuery.this.pageStart = 0;
                    MarginQuery.this.requestData(false);
                }
            });
            // Row, column, header and plate clicks are deliberately left with empty handlers, so
            // table rows take no action on tap.
            this.oldTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                public void onTablePlateClick(TableLayoutGroup.TableRow2 tr) {
                }

                public void onTableRowClick(TableLayoutGroup.TableRow2 tr, int position) {
                }

                public void onTableColumnClick(TableLayoutGroup.TableRow2 tr, int index2, int row_index) {
                }

                public void onTableHeaderClick(int i) {
                }
            });
        } else {
            // List mode: the four header labels come from columnTitles and rows are drawn by
            // QueryAdapter, with the loading footer added before the adapter is set.
            this.oldTable.setVisibility(8);
            this.llTable.setVisibility(0);
            // Only the six list-capable categories set columnTitles, so others skip the header
            // labels.
            if (this.columnTitles != null) {
                this.tv1.setText(this.columnTitles[0]);
                this.tv2.setText(this.columnTitles[1]);
                this.tv3.setText(this.columnTitles[2]);
                this.tv4.setText(this.columnTitles[3]);
            }
            this.rows = new Vector<>();
            this.rowColors = new Vector<>();
            // Must precede the adapter's construction because the adapter inflates its footer with
            // this inflater.
            this.inflater = LayoutInflater.from(this);
            this.adapter = new QueryAdapter(this.category);
            this.listView.addFooterView(this.adapter.getFooterView());
            this.listView.setAdapter(this.adapter);
            this.imgNothing.setVisibility(8);
        }
    }

    /**
     * Runs after setupByCategory because it reads showMode to decide whether the list scroll
     * listener is needed.
     */
    private void bindListeners() {
        ClickHandler clickHandler = new ClickHandler();
        this.btnQuery.setOnClickListener(clickHandler);
        this.llStartDate.setOnClickListener(clickHandler);
        this.llEndDate.setOnClickListener(clickHandler);
        this.btnCodeSearch.setOnClickListener(clickHandler);
        // The scroll listener is registered only when showMode is exactly 1.
        if (this.showMode == 1) {
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Loads only once scrolling stops (state 0 is idle) and the last visible
                    // position is the last item, which counts the footer.
                    if (scrollState != 0) {
                        return;
                    }
                    // Without a server total it relies on hasMore; with one it loads while fewer
                    // rows are held than the adapter's total.
                    if (MarginQuery.this.totalCount == -1) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && MarginQuery.this.hasMore) {
                            MarginQuery.this.requestData(false);
                        }
                    } else if (view.getLastVisiblePosition() == view.getCount() - 1 && MarginQuery.this.rows.size() < MarginQuery.this.adapter.getTotal()) {
                        MarginQuery.this.requestData(false);
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /**
     * Clears shown results before a new query so the next reply starts from the first page.
     */
    private void resetList() {
        // Table mode resets paging to offset 0 and 20 rows and empties the table.
        if (this.showMode == 0) {
            this.pageStart = 0;
            this.pageSize = 20;
            this.oldTable.clearData();
            return;
        }
        // List mode starts empty again; requestData then uses rows.size() of 0 as the start
        // offset.
        this.rows = new Vector<>();
        this.rowColors = new Vector<>();
        // The footer may have been removed by an earlier reply that reached the end or returned
        // nothing, so it is added back here.
        if (this.listView.getFooterViewsCount() == 0) {
            this.listView.addFooterView(this.adapter.getFooterView());
        }
    }

    /**
     * Header child with tag 0 closes the screen; the tag must be an Integer or the cast fails.
     */
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    /**
     * Header style 40 with this activity as listener and the title chosen in setupByCategory.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig t) {
        t.style = 40;
        t.listener = this;
        t.title = this.title;
    }

    /**
     * Keeps the header instance handed back by DzhHeader so changeLookFace refreshes that one.
     */
    public void getTitle(DzhHeader h) {
        this.header = h;
    }

    /**
     * Applies the base look change, then makes the header redraw with the new look.
     */
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        this.header.refreshLookFace();
    }

    /**
     * Parses the reply to the current request and adds its records to the table or list, updating
     * the total and paging flags on the way.
     */
    public void handleResponse(NetRequest request2, NetResponse response) {
        super.handleResponse(request2, response);
        // Replies to any other request, including earlier pages overtaken by a new query, are
        // ignored.
        if (response != null && request2 == this.request) {
            CryptoPacket pk = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(pk, this)) {
                TradePacket tPacket = TradePacket.parse(pk.getPayload());
                // A failed packet shows its error message as a short toast centred on screen
                // (gravity 17) and changes no data.
                if (!tPacket.isSuccess()) {
                    Toast toast = Toast.makeText(this, tPacket.getErrorMessage(), 0);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                    return;
                }
                int count = tPacket.getCount();
                // Read on every reply, so a reply without the field switches paging back to the
                // hasMore rule.
                this.totalCount = tPacket.getInt("1289");
                // Without a total count, a full page means more rows may follow
                if (this.totalCount == -1) {
                    // Table mode compares with the current pageSize (20 or 10), list mode with the
                    // fixed 20 that requestData asks for in that mode.
                    if (this.showMode == 0) {
                        if (count == this.pageSize) {
                            this.hasMore = true;
                        } else {
                            this.hasMore = false;
                        }
                    } else if (count == 20) {
                        this.hasMore = true;
                    } else {
                        this.hasMore = false;
                    }
                }
                // Table mode builds TableRow2 rows of formatted text with a colour per cell and
                // hands them to the table.
                if (this.showMode == 0) {
                    int recordCount = tPacket.getCount();
                    // An empty reply with an empty table shows the norecord background; an empty
                    // reply after rows exist just restores the white background.
                    if (recordCount == 0 && this.oldTable.getDataModel().size() == 0) {
                        this.oldTable.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    this.oldTable.setBackgroundColor(getResources().getColor(R.color.white));
                    if (recordCount > 0) {
                        List<TableLayoutGroup.TableRow2> dataModel = new ArrayList<>();
                        for (int i = 0; i < recordCount; i++) {
                            TableLayoutGroup.TableRow2 tr = new TableLayoutGroup.TableRow2();
                            // One cell per column name, read by the parallel key at the same
                            // index, so columnNames and columnKeys must be the same length.
                            String[] strColumns = new String[this.columnNames.length];
                            int[] colors = new int[this.columnNames.length];
                            for (int j = 0; j < this.columnNames.length; j++) {
                                try {
                                    // If the value is absent and trim throws, the catch turns the
                                    // cell into "--".
                                    strColumns[j] = tPacket.getValue(i, this.columnKeys[j]).trim();
                                    if (strColumns[j] == null) {
                                        strColumns[j] = "--";
                                    }
                                } catch (Exception e) {
                                    strColumns[j] = "--";
                                }
                                // Colour from field 1026 of the record: "0" gives opaque red, any
                                // other value the bule_color resource, and an absent field opaque
                                // black.
                                int color = -16777216;
                                String buyorsell = tPacket.getValue(i, "1026");
                                if (buyorsell != null) {
                                    if (buyorsell.equals("0")) {
                                        color = -65536;
                                    } else {
                                        color = getResources().getColor(R.color.bule_color);
                                    }
                                }
                                // Each cell is passed through TradeUtils.formatValue with its
                                // field key after the raw value is read.
                                strColumns[j] = TradeUtils.formatValue(this.columnKeys[j], strColumns[j]);
                                colors[j] = color;
                            }
                            tr.data = strColumns;
                            tr.colors = colors;
                            dataModel.add(tr);
                        }
                        // pageStart tells the table where this batch belongs: 0 for a first page
                        // or reload, the loaded count for a following page.
                        this.oldTable.refreshData(dataModel, this.pageStart);
                    }
                } else {
                    // The total is stored on the adapter before anything else so the scroll
                    // listener compares against the latest value.
                    this.adapter.setTotal(this.totalCount);
                    // Nothing received and nothing held: the empty-state image is shown and the
                    // footer removed.
                    if (count == 0 && this.rows.size() == 0) {
                        this.imgNothing.setVisibility(0);
                        this.listView.removeFooterView(this.adapter.getFooterView());
                        return;
                    }
                    this.imgNothing.setVisibility(4);
                    // The footer goes once held plus incoming rows reach the total; e.g. total 45,
                    // 40 held and 5 received gives 45 ≥ 45.
                    if (this.rows.size() + count >= this.totalCount) {
                        this.listView.removeFooterView(this.adapter.getFooterView());
                    }
                    if (count > 0) {
                        for (int i2 = 0; i2 < count; i2++) {
                            String[] values = new String[this.columnKeys.length];
                            for (int j2 = 0; j2 < this.columnKeys.length; j2++) {
                                // A missing value becomes an empty string so the adapter never
                                // sets null text.
                                values[j2] = tPacket.getValue(i2, this.columnKeys[j2]) == null ? "" : tPacket.getValue(i2, this.columnKeys[j2]);
                            }
                            // Row colour for the list: opaque red when field 1026 is "0",
                            // otherwise bule_color, including when the field is missing.
                            int color2 = getResources().getColor(R.color.bule_color);
                            String buyorsell2 = tPacket.getValue(i2, "1026");
                            if (buyorsell2 != null && buyorsell2.equals("0")) {
                                color2 = -65536;
                            }
                            // For this category the fifth column is replaced by the product of
                            // columns 2 and 3, e.g. "10.5" × "300" gives "3150.00".
                            if (this.category == 12146) {
                                values[4] = multiplyAmount(values[2], values[3]).toString();
                            }
                            this.rows.add(values);
                            this.rowColors.add(new Integer(color2));
                        }
                    }
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Multiplies two decimal strings and keeps two decimals with rounding mode 0 (ROUND_UP, away
     * from zero), so 1.234 × 3 = 3.702 becomes 3.71.
     */
    public BigDecimal multiplyAmount(String prise, String qty) {
        return new BigDecimal(prise).multiply(new BigDecimal(qty)).setScale(2, 0);
    }

    /**
     * Order matters: views are bound before setupByCategory uses them, and listeners are bound
     * after showMode is known; the first page is requested with the loading indicator shown.
     */
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_query_layout);
        bindViews();
        setupByCategory();
        bindListeners();
        requestData(true);
    }

    /**
     * Sends a one-row request starting at offset 0 for the entered code; nothing is sent unless
     * the user is logged in.
     */
    private void queryByCode(String code) {
        if (TradeUtils.isLoggedIn()) {
            TradePacket outPt = TradeUtils.createPacket(this.category + "");
            // Both code-search categories put the code in field 1036; any other category sends the
            // bare packet.
            if (this.category == 12154) {
                outPt.putString("1036", code);
                outPt.putInt("1206", 0);
                outPt.putInt("1277", 1);
            } else if (this.category == 12152) {
                outPt.putString("1036", code);
                outPt.putInt("1206", 0);
                outPt.putInt("1277", 1);
            }
            // The built packet is wrapped in a single CryptoPacket, and the request is registered
            // so its reply reaches handleResponse.
            CryptoPacket[] pks = {new CryptoPacket(outPt.build())};
            this.request = new TradeRequest(pks);
            registRequestListener(this.request);
            sendRequest(this.request, true);
        }
    }

    /**
     * Sends one page for the current category, offset and length in fields 1206 and 1277, plus
     * each category's extra fields; it does nothing unless the user is logged in.
     */
    private void requestData(boolean isShowLoading) {
        int start;
        int length;
        if (TradeUtils.isLoggedIn()) {
            // Table mode takes offset and size from the loaders' state; list mode always appends
            // after the rows held, 20 at a time.
            if (this.showMode == 0) {
                start = this.pageStart;
                length = this.pageSize;
            } else {
                start = this.rows.size();
                length = 20;
            }
            TradePacket outPt = TradeUtils.createPacket(this.category + "");
            // A category not listed here sends the packet with no paging fields at all.
            switch (this.category) {
                case 12028:
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    outPt.putString("1019", "");
                    outPt.putString("1036", "");
                    break;
                case 12126:
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    outPt.putString("1028", "0");
                    break;
                case 12138:
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    outPt.putString("1036", "");
                    outPt.putString("1026", "2");
                    break;
                case 12142:
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    outPt.putString("1036", "");
                    outPt.putString("1026", "2");
                    outPt.putInt("1217", 1);
                    break;
                case 12144:
                // These four date-range categories send the same fields; the dates come from
                // setupByCategory or the date pickers.
                case 12146:
                case 12510:
                case 12522:
                    outPt.putString("1022", this.startDateText);
                    outPt.putString("1023", this.endDateText);
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    break;
                case 12148:
                    outPt.putString("1022", this.startDateText);
                    outPt.putString("1023", this.endDateText);
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    outPt.putInt("1028", 0);
                    break;
                case 12152:
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    break;
                case 12154:
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    break;
                case 12322:
                    outPt.putString("1022", this.startDateText);
                    outPt.putString("1023", this.endDateText);
                    outPt.putString("1036", "");
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    break;
                case 12324:
                    outPt.putString("1022", this.startDateText);
                    outPt.putString("1023", this.endDateText);
                    outPt.putString("1036", "");
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    break;
                // Currency "9" is sent unless TradeConstants.tag is "1", in which case the
                // selected spinner name is turned into a code by TradeUtils.getCurrencyCode.
                case 12412:
                    String currencyString = "9";
                    if ("1".equals(TradeConstants.tag)) {
                        currencyString = TradeUtils.getCurrencyCode(currencyNames[this.spBz.getSelectedItemPosition()]) + "";
                    }
                    outPt.putString("1022", this.startDateText);
                    outPt.putString("1023", this.endDateText);
                    outPt.putInt("1206", start);
                    outPt.putInt("1277", length);
                    outPt.putString("1028", currencyString);
                    break;
            }
            CryptoPacket[] pks = {new CryptoPacket(outPt.build())};
            this.request = new TradeRequest(pks);
            registRequestListener(this.request);
            // Replaces the stored request before sending, so any reply to a previous one is
            // dropped by handleResponse; paging calls pass false to skip the loading indicator.
            sendRequest(this.request, isShowLoading);
        }
    }
}
