/*
 * Shows offer repurchase holdings as a query table under a header with the held amount and, unless
 * the app flag is 8661 or 8635, the expected interest. The constructor picks per flag whether
 * interest is shown and which field feeds the repurchase amount; initColumns inflates the header
 * and onResume reloads the data. onResponseReceived sums each row's amount, computes each row's
 * interest from its dates and rate, adds it to the adapter's texts and writes both totals to the
 * header. Three buttons in each row's extra view lead to the advance screen, the continue screen
 * or a detail popup that is built once and reused.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.t.b.listener.ActionListener;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class OfferRepurchaseHoldFragment extends TableListScreen {
    /**
     * Whether the interest layout is shown and per-row interest is computed in onResponseReceived.
     */
    private boolean showProfit;
    private TextView totalNumView;
    private LinearLayout profitLayout;
    private TextView curNumView;
    private SelfPopwindow detailPopup;
    private CustomTextView[] detailValueViews;
    /**
     * Parses the yyyyMMdd dates in fields 1038, 1598 and 1287 when interest is computed.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Field code read for the repurchase amount handed to the advance screen; the continue screen
     * does not use it.
     */
    private String amountKey;

    public OfferRepurchaseHoldFragment() {
        this.showProfit = true;
        this.amountKey = "1044";
        // Both flags hide interest and switch the amount field to 1040; every other flag keeps the
        // defaults set above.
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8635) {
            this.showProfit = false;
            this.amountKey = "1040";
        }
    }

    private void bindViews(View mainView) {
        if (mainView == null) {
            return;
        }
        TextView curNumLabel = (TextView) mainView.findViewById(R.id.cur_num_tv0);
        this.curNumView = (TextView) mainView.findViewById(R.id.cur_num_tv);
        this.profitLayout = (LinearLayout) mainView.findViewById(R.id.yqsy_ll);
        this.totalNumView = (TextView) mainView.findViewById(R.id.total_num_tv);
        if (!this.showProfit) {
            // 8 is View.GONE, so the interest row takes no space in the header.
            this.profitLayout.setVisibility(8);
        }
    }

    @Override
    public void initColumns() {
        LinearLayout mainView = (LinearLayout) this.layoutInflater.inflate(R.layout.offerrepurchase_hold_layout, null);
        addContentView(mainView);
        bindViews(mainView);
        onScreenSelected(ViewMode.ORIGINAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list and totals are rebuilt after returning from the
        // screens this one opens.
        refreshData();
    }

    /**
     * Opens the continue screen with the row's fields; unlike the advance path it always reads the
     * amount from 1044 and the rate only from 1684, with no fallback.
     */
    private void openContinueActivity(DataRow dataRow) {
        Hashtable<String, String> detail = dataRow.getData();
        Bundle bundle = new Bundle();
        bundle.putString("title", "续作");
        bundle.putString("name_Mark", detail.get("1037"));
        bundle.putString("code_mark", detail.get("1036"));
        bundle.putString("account", detail.get("1019"));
        bundle.putString("account_type", detail.get("1021"));
        bundle.putString("num", detail.get("1221"));
        bundle.putString("callback", detail.get("1800"));
        bundle.putString("mark_rate", detail.get("1684"));
        bundle.putString("mark_start_date", detail.get("1038"));
        bundle.putString("mark_end_date", detail.get("1598"));
        bundle.putString("repurchase_amount", detail.get("1044"));
        startScreen(OfferrepurchaseContinueActivity.class, bundle);
    }

    /**
     * Shows a popup listing every default header with its value from the row; a null or empty row
     * shows nothing. The popup and its value views are built on the first call and kept, so later
     * calls only refresh the values, which relies on the default headers and field codes keeping
     * the same length.
     */
    private void showDetailPopup(DataRow dataRow) {
        Hashtable<String, String> detail = dataRow.getData();
        if (detail != null && detail.size() > 0) {
            int len = this.defaultHeaderNames.length;
            if (this.detailPopup == null) {
                int i = 0;
                LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) layout.findViewById(R.id.auto_table);
                TableRow[] rows = new TableRow[len];
                CustomTextView[] keyTvs = new CustomTextView[len];
                this.detailValueViews = new CustomTextView[len];
                while (i < this.defaultHeaderNames.length) {
                    rows[i] = new TableRow(getActivity());
                    // 17 is Gravity.CENTER; the cells below use 3, Gravity.LEFT.
                    rows[i].setGravity(17);
                    keyTvs[i] = new CustomTextView(getActivity());
                    // Zero width with weight 1.0 makes the key and value cells split the row
                    // evenly.
                    keyTvs[i].setWidth(0);
                    keyTvs[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0f));
                    keyTvs[i].setTextColor(-10192715);
                    keyTvs[i].setGravity(3);
                    keyTvs[i].setMaxSize(50);
                    keyTvs[i].setPadding(50, 5, 10, 5);
                    rows[i].addView(keyTvs[i]);
                    keyTvs[i].setText(this.defaultHeaderNames[i]);
                    this.detailValueViews[i] = new CustomTextView(getActivity());
                    this.detailValueViews[i].setWidth(0);
                    this.detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0f));
                    this.detailValueViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                    this.detailValueViews[i].setGravity(3);
                    this.detailValueViews[i].setMaxSize(50);
                    this.detailValueViews[i].setPadding(50, 5, 50, 5);
                    rows[i].addView(this.detailValueViews[i]);
                    this.detailValueViews[i].setText("--");
                    tableLayout.addView(rows[i]);
                    i++;
                }
                this.detailPopup = new SelfPopwindow(getActivity());
                this.detailPopup.setContent(layout);
                this.detailPopup.setTitle("详情");
            }
            for (int i2 = 0; i2 < len; i2++) {
                // A missing, empty or blank value shows "--"; otherwise the value is formatted
                // according to its field code.
                if (!TextUtils.isEmpty(Functions.toSafeString(detail.get(this.defaultFieldCodes[i2])).trim())) {
                    this.detailValueViews[i2].setText(TradeUtils.formatValue(this.defaultFieldCodes[i2], detail.get(this.defaultFieldCodes[i2])));
                } else {
                    this.detailValueViews[i2].setText("--");
                }
            }
            this.detailPopup.showAt(getActivity().getWindow().getDecorView());
        }
    }

    @Override
    public void onAdapterReady(QueryListAdapter adapt) {
        adapt.setQueryType(7);
        // For every flag but 8661, rows get coloured text keyed by field 1048 plus an icon.
        if (AppConfig.getFlag() != 8661) {
            adapt.setColorEnabled(true);
            adapt.setExtraKey("1048");
            adapt.setTextColor(getResources().getColor(R.color.bjhg_right));
            adapt.setIconResId(R.drawable.advance_value);
        }
        ActionListener listener = new ActionListener() {
            @Override
            public void onItemEvent(DataRow rows, int id) {
                // The ids match those passed to setDetailListener below, so each of the three
                // buttons reaches exactly one branch.
                if (id == R.id.tv_advance) {
                    OfferRepurchaseHoldFragment.this.onScreenSelected(rows);
                } else if (id == R.id.tv_continue) {
                    OfferRepurchaseHoldFragment.this.openContinueActivity(rows);
                } else if (id == R.id.tv_detail) {
                    OfferRepurchaseHoldFragment.this.showDetailPopup(rows);
                }
            }

            @Override
            public void onViewEvent(View view, DataRow rows) {
                Hashtable<String, String> detail = rows.getData();
                String orderState = Functions.toSafeString(detail.get("1688"));
                // The continue button stays visible only when field 1688 is "1" or "3"; any other
                // state hides it.
                if (!orderState.equals("1") && !orderState.equals("3")) {
                    view.findViewById(R.id.tv_continue).setVisibility(8);
                }
            }
        };
        adapt.setDetailListener(R.layout.offerrepurchase_hold_extra_view, listener, R.id.tv_advance, R.id.tv_continue, R.id.tv_detail);
    }

    /**
     * Opens the advance screen with the row's fields; this private overload takes a DataRow and is
     * called from the advance button.
     */
    private void onScreenSelected(DataRow rows) {
        String mark_start_date;
        Hashtable<String, String> detail = rows.getData();
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_TQGH));
        bundle.putString("name_Mark", detail.get("1037"));
        bundle.putString("code_mark", detail.get("1036"));
        // Despite its name this local holds the rate: field 1684, or 1696 when 1684 is absent.
        mark_start_date = detail.get("1684") == null ? detail.get("1696") : detail.get("1684");
        bundle.putString("mark_rate", mark_start_date);
        bundle.putString("mark_start_date", detail.get("1038"));
        bundle.putString("mark_end_date", detail.get("1598"));
        // Uses the flag-dependent amount field chosen in the constructor.
        bundle.putString("repurchase_amount", detail.get(this.amountKey));
        bundle.putString("num", detail.get("1221"));
        bundle.putString("callback", detail.get("1800"));
        bundle.putString("account", detail.get("1019"));
        bundle.putString("tradeid", detail.get("1042"));
        bundle.putString("cjdate", detail.get("1046"));
        bundle.putString("cjid", detail.get("1050"));
        bundle.putString("tradenum", detail.get("1040"));
        bundle.putString("owtdate", detail.get("1039"));
        bundle.putString("xiweiid", detail.get("1059"));
        startScreen(OfferRepurchaseAdvanceActivity.class, bundle);
    }

    // Sums the held amounts and, when enabled, the expected interest of every row.
    @Override
    public void onResponseReceived(TradePacket rows, NetRequest r) {
        // The running interest sum starts at 0.00; mode 4 is ROUND_HALF_UP.
        BigDecimal totalInt = new BigDecimal(0.0d).setScale(2, 4);
        int all_num = 0;
        int count = rows.getRowCount();
        int i = 0;
        while (i < count) {
            // The amount is cast to int, so a fractional part is dropped, e.g. 1000.5 counts as
            // 1000; the held total counts every row whether or not interest is shown.
            int it = (int) Functions.parseNumber(rows.getValue(i, "1044"));
            all_num += it;
            if (this.showProfit) {
                String mark_end_date = rows.getValue(i, "1598");
                String mark_start_date = rows.getValue(i, "1038");
                String finish_date = rows.getValue(i, "1287");
                String cost_rate = rows.getValue(i, "1683");
                String functype = rows.getValue(i, "1696");
                try {
                    Date start = this.dateFormat.parse(mark_start_date);
                    int diff_days = 0;
                    // With a finish date that is neither empty nor "0", days run from start to
                    // finish and a positive span switches the rate to field 1696; otherwise days
                    // run from start to the end date at the cost rate in 1683.
                    if (!TextUtils.isEmpty(finish_date) && !finish_date.equals("0")) {
                        diff_days = DataUtils.daysBetween(start, this.dateFormat.parse(finish_date));
                        if (diff_days > 0) {
                            cost_rate = Functions.toSafeString(functype);
                        }
                    } else {
                        diff_days = DataUtils.daysBetween(start, this.dateFormat.parse(mark_end_date));
                    }
                    // One interest string is appended per row that parses, so a row whose date or
                    // rate fails to parse adds nothing and the texts list can be shorter than the row
                    // count.
                    BigDecimal interest = calcInterest(cost_rate, it, diff_days);
                    totalInt = totalInt.add(interest);
                    this.adapter.getTexts().add(interest.toString());
                } catch (ParseException | NumberFormatException e) {
                    // A bad date or rate skips only that row's interest; its amount was already
                    // added to the held total.
                    e.printStackTrace();
                }
            }
            i++;
        }
        this.curNumView.setText(String.valueOf(all_num));
        if (this.showProfit) {
            // A positive sum is shown red with a plus sign; a zero or negative sum shows a black
            // 0.00.
            double total = DataUtils.parseDoubleSafe(totalInt.toString());
            if (total > 0.0d) {
                this.totalNumView.setTextColor(getResources().getColor(R.color.red));
                this.totalNumView.setText("+" + total);
                return;
            }
            this.totalNumView.setTextColor(getResources().getColor(R.color.black));
            this.totalNumView.setText("0.00");
        }
    }

    // rate * amount * days / 365, kept to two decimals
    private BigDecimal calcInterest(String rate, int money, int days) {
        // A rate string that is not a number throws NumberFormatException, which
        // onResponseReceived catches.
        BigDecimal ratebd = new BigDecimal(rate);
        BigDecimal moneybd = new BigDecimal(money);
        BigDecimal daysbd = new BigDecimal(days);
        // divide(x, 2) keeps the product's scale, which equals the rate string's scale, and rounds
        // up (2 is ROUND_CEILING); setScale then rounds half up to two places. E.g. rate 0.035,
        // amount 10000, 30 days: 10500.000 / 365 = 28.767..., rounded up to 28.768, then 28.77. A
        // rate written with no decimals has its quotient rounded up to a whole number first.
        BigDecimal result = ratebd.multiply(moneybd).multiply(daysbd).divide(new BigDecimal(365), 2);
        return result.setScale(2, 4);
    }

    /**
     * Nothing to do here; onResume does the reload.
     */
    @Override
    public void onVisible() {
    }

    /**
     * Rows respond through the buttons in their extra view, so a plain row click does nothing.
     */
    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 tableRow2, int pos, String[] headers, String[] fields) {
    }
}
