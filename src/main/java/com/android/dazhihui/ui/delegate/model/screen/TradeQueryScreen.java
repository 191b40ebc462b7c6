/*
 * Shows a trade query table above which a filter header is built according to the rangeType of the
 * QueryConfig returned by createConfig. initColumns picks the header: a start/end date picker, a
 * calendar-range picker, a quick week/one-month/three-month tab strip, a code search box, a
 * contract-selection bottom bar, or no filter. startDate, endDate and searchCode hold the current
 * filter, and the click listeners, text watchers and activity results write them. addRequestParams
 * copies them into each outgoing TradePacket and then hands it to finishRequest. onRowClick sends
 * a tapped row either to onDetailRow or to a shared popup built by showDetailPopup.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.bank.BankInfoHolder;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

public class TradeQueryScreen extends TableListScreen {
    /**
     * Request-form end date, yyyyMMdd, so string comparison orders it the same way as time. It
     * stays empty for direct, code-search and contract types, which never send dates.
     */
    private String endDate = "";
    /**
     * endYear, endMonth and endDay mirror endDate as numbers, with a 1-based month. They seed the
     * end DatePickerDialog and are only kept in step by the history paths and resetDates.
     */
    private int endDay;
    private LinearLayout endDateLayout;
    private TextView endDateView;
    private int endMonth;
    private int endYear;
    private ImageView clearImage;
    private Button codeSearchButton;
    private String threeMonthText;
    /**
     * Created on the first showDetailPopup call and reused afterwards, together with valueViews.
     */
    private SelfPopwindow detailPopup;
    /**
     * Request-form start date, yyyyMMdd. The btn_query check compares it against endDate as a
     * plain string.
     */
    private String startDate = "";
    private int startYear;
    private int startMonth;
    private int startDay;
    /**
     * Code sent with code-search requests (types 4 and 6). An empty value means no code filter.
     */
    private String searchCode = "";
    private String weekText;
    private String oneMonthText;
    private EditText codeInput;
    private DropDownEditTextView currencySpinner;
    private Button queryButton;
    private ImageView dateImage;
    private ImageView calendarImage;
    private LinearLayout startDateLayout;
    private TextView startDateView;
    private TextView weekView;
    private TextView oneMonthView;
    private TextView threeMonthView;
    private LinearLayout currencyLayout;
    private TextView dateShowView;
    private LinearLayout dateLayout;
    private LinearLayout bankLayout;
    public DropDownEditTextView bankSpinner;
    private RelativeLayout searchLayout;
    /**
     * Value cells of the detail popup, one per header name present when the popup was first built.
     * Later calls only rewrite their text.
     */
    private CustomTextView[] valueViews;
    /**
     * Set once in initColumns. Nearly every method branches on its rangeType, so none of them may
     * run before initColumns.
     */
    protected QueryConfig queryConfig = null;
    /**
     * Chooses the hint in initCodeSearch: 0 and 1 pick specific hints, and any other value,
     * including the default -1, falls back to a generic one.
     */
    private int searchType = -1;
    /**
     * weekOffset, oneMonthOffset and threeMonthOffset come from setRangeLabels. A value of 0 means
     * the tab uses its built-in offset of -6, -30 or -90.
     */
    private int weekOffset = 0;
    private int oneMonthOffset = 0;
    private int threeMonthOffset = 0;
    /**
     * Quick tab currently applied: 0 is week, 1 is one month, 2 is three months, and -1 is none or
     * a custom calendar range. A click on the tab already active is ignored.
     */
    int rangeIndex = -1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // One listener serves the clear icon, the history query button, both date rows, the
            // code search button and both calendar icons. Ids from other layouts simply fall
            // through.
            int id = v.getId();
            if (id == R.id.del_iv) {
                // Setting the text to empty also runs the watcher added in
                // bindCodeSearchListeners. Its empty-text branch resets the list and clears
                // searchCode, so this branch does not request data itself.
                TradeQueryScreen.this.codeInput.setText("");
                TradeQueryScreen.this.codeInput.clearFocus();
                // Making the parent focusable lets focus leave the input after clearFocus before
                // the keyboard is hidden.
                TradeQueryScreen.this.searchLayout.setFocusable(true);
                TradeQueryScreen.this.searchLayout.setFocusableInTouchMode(true);
                TradeQueryScreen.this.clearImage.setVisibility(View.GONE);
                ((InputMethodManager) TradeQueryScreen.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TradeQueryScreen.this.getActivity().getWindow().getDecorView().getWindowToken(), 0);
            } else if (id == R.id.btn_query) {
                // Both dates are 8-digit yyyyMMdd strings, so a lexicographic compareTo gives the
                // chronological order.
                if (TradeQueryScreen.this.startDate.compareTo(TradeQueryScreen.this.endDate) > 0) {
                    TradeQueryScreen.this.showMessage("　　起始日期不能比结束日期晚。");
                    return;
                }
                // The checks run in order and each one that fails returns early. Under flag 8678,
                // only the listed categories are limited to 32 days between start and end.
                if (AppConfig.getFlag() == 8678) {
                    switch (TradeQueryScreen.this.category) {
                        case 1:
                        case 11148:
                        case 12024:
                        case 12510:
                        case 12522:
                            if (Functions.daysBetween(TradeQueryScreen.this.startDate, TradeQueryScreen.this.endDate) > 32) {
                                TradeQueryScreen.this.showMessage("查询的日期间隔不能超过32天");
                                return;
                            }
                            break;
                    }
                }
                // Under flag 8625 a start before the fixed cutoff asks for confirmation, and only
                // confirming calls refreshData. Because it returns, the 100-day check below is
                // skipped in that case.
                if (AppConfig.getFlag() == 8625 && TradeQueryScreen.this.startDate.compareTo("20070101") < 0) {
                    TradeQueryScreen.this.promptTrade("提示", "查询起始时间过早，记录不存在可能导致查询不成功！", TradeQueryScreen.this.getString(R.string.confirm), TradeQueryScreen.this.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                        public void onListener() {
                            TradeQueryScreen.this.refreshData();
                        }
                    }, null, null);
                    return;
                }
                // Same confirm-then-refresh pattern when the span exceeds 100 days. Cancelling
                // leaves the list as it was.
                if (AppConfig.getFlag() == 8625 && Functions.daysBetween(TradeQueryScreen.this.startDate, TradeQueryScreen.this.endDate) > 100) {
                    TradeQueryScreen.this.promptTrade("提示", "查询的日期间隔超过100天，结果可能显示不全！", TradeQueryScreen.this.getString(R.string.confirm), TradeQueryScreen.this.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                        public void onListener() {
                            TradeQueryScreen.this.refreshData();
                        }
                    }, null, null);
                    return;
                }
                TradeQueryScreen.this.refreshData();
            } else if (id == R.id.ll_start_date) {
                // DatePickerDialog takes a 0-based month while startMonth is 1-based, hence the
                // -1. The chosen date comes back through startDateListener.
                new DatePickerDialog(TradeQueryScreen.this.getActivity(), 3, TradeQueryScreen.this.startDateListener, TradeQueryScreen.this.startYear, TradeQueryScreen.this.startMonth - 1, TradeQueryScreen.this.startDay).show();
            } else if (id == R.id.ll_end_date) {
                new DatePickerDialog(TradeQueryScreen.this.getActivity(), 3, TradeQueryScreen.this.endDateListener, TradeQueryScreen.this.endYear, TradeQueryScreen.this.endMonth - 1, TradeQueryScreen.this.endDay).show();
            } else if (id == R.id.btn_codesearch) {
                // Type 6 codes must be 5 characters (its input is also capped at 5), and every
                // other code type needs 6. A shorter code shows the matching toast and sends
                // nothing.
                if (TradeQueryScreen.this.queryConfig.rangeType == 6) {
                    if (TradeQueryScreen.this.codeInput.getText().toString().length() < 5) {
                        TradeQueryScreen.this.showCodeLengthToast(1);
                        return;
                    }
                } else if (TradeQueryScreen.this.codeInput.getText().toString().length() < 6) {
                    TradeQueryScreen.this.showCodeLengthToast(0);
                    return;
                }
                // The list is reset and pageSize set to 1 before the request, so results for the
                // new code replace rather than extend the old ones.
                TradeQueryScreen.this.resetList();
                TradeQueryScreen.this.searchCode = TradeQueryScreen.this.codeInput.getText().toString();
                TradeQueryScreen.this.pageSize = 1;
                TradeQueryScreen.this.requestData(true);
            } else if (id == R.id.img_calendar) {
                // Both calendar icons open HistoryDateSelecteActivity with the current range in
                // short form under request code 1. The picked range returns through
                // onActivityResult.
                Intent calendar = new Intent();
                calendar.putExtra("parm_sDate", DataUtils.formatDateShort(TradeQueryScreen.this.startDate));
                calendar.putExtra("parm_eDate", DataUtils.formatDateShort(TradeQueryScreen.this.endDate));
                calendar.setClass(TradeQueryScreen.this.getActivity(), HistoryDateSelecteActivity.class);
                TradeQueryScreen.this.startActivityForResult(calendar, 1);
            } else if (id == R.id.img_date) {
                Intent intent = new Intent();
                intent.setClass(TradeQueryScreen.this.getActivity(), HistoryDateSelecteActivity.class);
                intent.putExtra("parm_sDate", DataUtils.formatDateShort(TradeQueryScreen.this.startDate));
                intent.putExtra("parm_eDate", DataUtils.formatDateShort(TradeQueryScreen.this.endDate));
                TradeQueryScreen.this.startActivityForResult(intent, 1);
            }
        }
    };
    /**
     * Keeps the picker fields, the visible label and the request string in step for the start
     * date. Nothing is requested until the query button is pressed.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            TradeQueryScreen.this.startYear = year;
            // The picker reports a 0-based month. It is stored 1-based so that the label and the
            // request string read naturally.
            TradeQueryScreen.this.startMonth = monthOfYear + 1;
            TradeQueryScreen.this.startDay = dayOfMonth;
            TradeQueryScreen.this.startDateView.setText(TradeQueryScreen.this.startYear + "-" + TradeQueryScreen.this.startMonth + "-" + TradeQueryScreen.this.startDay);
            // year*10000 + month*100 + day packs the date as yyyyMMdd. For example month 3 and day
            // 5 add 305, which becomes the "0305" part of the string.
            TradeQueryScreen.this.startDate = "" + ((TradeQueryScreen.this.startYear * 10000) + (TradeQueryScreen.this.startMonth * 100) + TradeQueryScreen.this.startDay);
        }
    };
    /**
     * Mirror of startDateListener for the end date, packing the same year*10000 + month*100 + day
     * form into endDate.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            TradeQueryScreen.this.endYear = year;
            TradeQueryScreen.this.endMonth = monthOfYear + 1;
            TradeQueryScreen.this.endDay = dayOfMonth;
            TradeQueryScreen.this.endDateView.setText(TradeQueryScreen.this.endYear + "-" + TradeQueryScreen.this.endMonth + "-" + TradeQueryScreen.this.endDay);
            TradeQueryScreen.this.endDate = "" + ((TradeQueryScreen.this.endYear * 10000) + (TradeQueryScreen.this.endMonth * 100) + TradeQueryScreen.this.endDay);
        }
    };

    /**
     * Re-applies the bank spinner's own data list and current selection. onFragmentChanged posts
     * it half a second after the screen is hidden.
     */
    final Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (TradeQueryScreen.this.bankSpinner != null) {
                TradeQueryScreen.this.bankSpinner.setDataList(TradeQueryScreen.this.bankSpinner.getDataList(), TradeQueryScreen.this.bankSpinner.getSelectedItemPosition(), false);
            }
        }
    };

    /**
     * Filled in by createConfig. rangeType picks the filter header and request fields. startOffset
     * and endOffset are passed to TradeUtils.getDate for the initial range of the history and
     * calendar types and for resetDates.
     */
    public static class QueryConfig {
        public int endOffset = 0;
        /**
         * Values handled here are 1–9 and 16–18. Any other value builds no filter header in
         * initColumns, and onVisible then just reloads.
         */
        public int rangeType;
        public int startOffset = 0;
    }

    /**
     * Handles the three quick tabs. Each tab sets startDate from its offset and endDate from
     * getDate(0), redraws the range label, highlights itself while clearing the other two, records
     * rangeIndex and refreshes.
     */
    class QuickRangeListener implements View.OnClickListener {
        QuickRangeListener() {
        }

        @SuppressLint({"ResourceAsColor"})
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.three_month) {
                // The guard makes a repeated tap on the active tab a no-op that also skips the
                // fundTabPosition update at the end. onVisible sets rangeIndex to -1 first so that
                // its programmatic click is not swallowed.
                if (TradeQueryScreen.this.rangeIndex != 2) {
                    // A custom offset from setRangeLabels replaces the default only when it is
                    // non-zero, so an explicit 0 cannot be chosen as a start offset.
                    if (TradeQueryScreen.this.threeMonthOffset != 0) {
                        TradeQueryScreen.this.startDate = TradeUtils.getDate(TradeQueryScreen.this.threeMonthOffset);
                    } else {
                        TradeQueryScreen.this.startDate = TradeUtils.getDate(-90);
                    }
                    TradeQueryScreen.this.endDate = TradeUtils.getDate(0);
                    TradeQueryScreen.this.refreshDateLabel();
                    TradeQueryScreen.this.threeMonthView.setBackgroundResource(R.drawable.card_item_history_date_right);
                    TradeQueryScreen.this.threeMonthView.setTextColor(-1);
                    TradeQueryScreen.this.weekView.setBackgroundResource(0);
                    TradeQueryScreen.this.weekView.setTextColor(R.color.card_item_date_bg);
                    TradeQueryScreen.this.oneMonthView.setBackgroundResource(0);
                    TradeQueryScreen.this.oneMonthView.setTextColor(R.color.card_item_date_bg);
                    // The index is stored before refreshData, so the fundTabPosition written below
                    // matches the tab that was just applied.
                    TradeQueryScreen.this.rangeIndex = 2;
                    TradeQueryScreen.this.refreshData();
                } else {
                    return;
                }
            } else if (id == R.id.one_month) {
                if (TradeQueryScreen.this.rangeIndex != 1) {
                    if (TradeQueryScreen.this.oneMonthOffset != 0) {
                        TradeQueryScreen.this.startDate = TradeUtils.getDate(TradeQueryScreen.this.oneMonthOffset);
                    } else {
                        TradeQueryScreen.this.startDate = TradeUtils.getDate(-30);
                    }
                    TradeQueryScreen.this.endDate = TradeUtils.getDate(0);
                    TradeQueryScreen.this.refreshDateLabel();
                    TradeQueryScreen.this.oneMonthView.setBackgroundResource(R.drawable.card_item_history_date_selector);
                    TradeQueryScreen.this.oneMonthView.setTextColor(-1);
                    TradeQueryScreen.this.weekView.setBackgroundResource(0);
                    TradeQueryScreen.this.weekView.setTextColor(R.color.card_item_date_bg);
                    TradeQueryScreen.this.threeMonthView.setBackgroundResource(0);
                    TradeQueryScreen.this.threeMonthView.setTextColor(R.color.card_item_date_bg);
                    TradeQueryScreen.this.rangeIndex = 1;
                    TradeQueryScreen.this.refreshData();
                } else {
                    return;
                }
            } else if (id == R.id.week) {
                if (TradeQueryScreen.this.rangeIndex != 0) {
                    if (TradeQueryScreen.this.weekOffset != 0) {
                        TradeQueryScreen.this.startDate = TradeUtils.getDate(TradeQueryScreen.this.weekOffset);
                    } else {
                        // -6 is the same default that initQuickRangeQuery uses for its initial
                        // range, which starts with the week tab highlighted.
                        TradeQueryScreen.this.startDate = TradeUtils.getDate(-6);
                    }
                    TradeQueryScreen.this.endDate = TradeUtils.getDate(0);
                    TradeQueryScreen.this.refreshDateLabel();
                    TradeQueryScreen.this.weekView.setBackgroundResource(R.drawable.card_item_history_date_left);
                    TradeQueryScreen.this.weekView.setTextColor(-1);
                    TradeQueryScreen.this.oneMonthView.setBackgroundResource(0);
                    TradeQueryScreen.this.oneMonthView.setTextColor(R.color.card_item_date_bg);
                    TradeQueryScreen.this.threeMonthView.setBackgroundResource(0);
                    TradeQueryScreen.this.threeMonthView.setTextColor(R.color.card_item_date_bg);
                    TradeQueryScreen.this.rangeIndex = 0;
                    TradeQueryScreen.this.refreshData();
                } else {
                    return;
                }
            }
            // The chosen tab is copied into the hosting FundNewFragmentActivity. onVisible reads
            // fundTabPosition to restore the tab when the screen becomes visible again.
            if (TradeQueryScreen.this.getActivity() instanceof FundNewFragmentActivity) {
                ((FundNewFragmentActivity) TradeQueryScreen.this.getActivity()).fundTabPosition = TradeQueryScreen.this.rangeIndex;
            }
        }
    }

    /**
     * Used for rangeType 7. It adds a bottom bar whose buttons check or uncheck every table row
     * and then call confirmContractChoice().
     */
    private void initContractChoice() {
        // The direct-query content goes in first, so contract choice shows the same table area as
        // types 2 and 3, plus the bottom bar.
        initDirectQuery();
        LinearLayout bottomView = (LinearLayout) this.layoutInflater.inflate(R.layout.margin_contract_choice, null);
        setBottomView(bottomView);
        bottomView.findViewById(R.id.chooseAll).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TradeQueryScreen.this.tableLayout.setAllChecked(true);
            }
        });
        bottomView.findViewById(R.id.reverseAll).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TradeQueryScreen.this.tableLayout.setAllChecked(false);
            }
        });
        bottomView.findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TradeQueryScreen.this.confirmContractChoice();
            }
        });
    }

    /**
     * Used for types 2 and 3 and by initContractChoice. It adds a layout with no filter controls,
     * so these types send no dates or codes.
     */
    private void initDirectQuery() {
        addContentView((RelativeLayout) this.layoutInflater.inflate(R.layout.trade_base_direct_query_layout, null));
    }

    /**
     * Builds the quick-range header for types 16–18. Type 17 adds a currency spinner, type 18 a
     * bank spinner, and all three get the tab strip and a calendar icon for custom ranges.
     */
    private void initQuickRangeQuery() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_trade_search_layout, null);
        addContentView(layout);
        this.currencyLayout = (LinearLayout) layout.findViewById(R.id.ll_bz);
        // The three currency labels map by name through TradeUtils.getCurrencyCode in
        // addRequestParams. Index 0 is selected without firing the change listener.
        if (this.queryConfig.rangeType == 17) {
            this.currencySpinner = (DropDownEditTextView) layout.findViewById(R.id.sp_bz);
            this.currencyLayout.setVisibility(View.VISIBLE);
            this.currencySpinner.setEditable(false);
            ArrayList<String> list = new ArrayList<>();
            list.add("人民币");
            list.add("美元");
            list.add("港币");
            this.currencySpinner.setDataList(list, 0, false);
            this.currencySpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                public void onItemChange(String item, int index) {
                    // In the base class onPreRequest only acts for types 4 and 6, so for type 17 a
                    // currency change resets the list and requests with the new currency.
                    TradeQueryScreen.this.onPreRequest();
                    TradeQueryScreen.this.resetList();
                    TradeQueryScreen.this.requestData(true);
                }
            });
        } else if (this.queryConfig.rangeType == 18) {
            this.bankLayout = (LinearLayout) layout.findViewById(R.id.page_two_ll);
            this.bankLayout.setVisibility(View.VISIBLE);
            RelativeLayout selectDateLayout = (RelativeLayout) layout.findViewById(R.id.rl_selectDate);
            // For type 18 the date picker row is shown only when BankInfoHolder.defaultState is
            // "1". Otherwise the screen queries the current day only, as onVisible sets it.
            if (BankInfoHolder.defaultState.equals("1")) {
                selectDateLayout.setVisibility(View.VISIBLE);
            } else {
                selectDateLayout.setVisibility(View.GONE);
            }
            this.bankSpinner = (DropDownEditTextView) layout.findViewById(R.id.page_three_bankname);
            this.bankSpinner.setEditable(false);
            this.bankSpinner.initDropDown();
            this.bankSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                public void onItemChange(String item, int index) {
                    // Selection is applied before resetList and requestData. How the spinner's
                    // bank value reaches the request is left to other hooks, since
                    // addRequestParams adds nothing for type 18.
                    TradeQueryScreen.this.bankSpinner.setSelection(index, false);
                    TradeQueryScreen.this.resetList();
                    TradeQueryScreen.this.requestData(true);
                }
            });
        } else {
            this.currencyLayout.setVisibility(View.GONE);
        }
        this.weekView = (TextView) layout.findViewById(R.id.week);
        this.oneMonthView = (TextView) layout.findViewById(R.id.one_month);
        this.threeMonthView = (TextView) layout.findViewById(R.id.three_month);
        QuickRangeListener listener = new QuickRangeListener();
        this.weekView.setOnClickListener(listener);
        this.oneMonthView.setOnClickListener(listener);
        this.threeMonthView.setOnClickListener(listener);
        this.dateImage = (ImageView) layout.findViewById(R.id.img_date);
        this.dateImage.setOnClickListener(this.clickListener);
        this.dateLayout = (LinearLayout) layout.findViewById(R.id.ll_date);
        this.dateShowView = (TextView) layout.findViewById(R.id.date_show_tv);
        // The initial range matches the week tab's default, and the week tab is drawn as selected.
        // rangeIndex is still -1, so the first tap on week is not ignored.
        this.startDate = TradeUtils.getDate(-6);
        this.endDate = TradeUtils.getDate(0);
        this.weekView.setBackgroundResource(R.drawable.card_item_history_date_left);
        this.weekView.setTextColor(-1);
        // Type 18 without defaultState "1" hides the range label. Every other quick type shows it
        // from the dates just set.
        if (this.queryConfig.rangeType != 18 || BankInfoHolder.defaultState.equals("1")) {
            refreshDateLabel();
        } else {
            this.dateLayout.setVisibility(View.GONE);
        }
        // Labels from setRangeLabels replace the layout's own tab texts only when non-empty. Their
        // offsets are not applied until a tab is clicked.
        setTextIfNotEmpty(this.weekText, this.weekView);
        setTextIfNotEmpty(this.oneMonthText, this.oneMonthView);
        setTextIfNotEmpty(this.threeMonthText, this.threeMonthView);
    }

    /**
     * Builds the explicit start/end picker header for types 1, 5 and 8. The dates start from the
     * config offsets and a query runs only when the query button passes its checks.
     */
    private void initHistoryQuery() {
        RelativeLayout historyLayout = (RelativeLayout) this.layoutInflater.inflate(R.layout.trade_base_history_query_layout, null);
        addContentView(historyLayout);
        this.currencyLayout = (LinearLayout) historyLayout.findViewById(R.id.ll_bz);
        if (this.queryConfig.rangeType == 5) {
            this.currencySpinner = (DropDownEditTextView) historyLayout.findViewById(R.id.sp_bz);
            this.currencyLayout.setVisibility(View.VISIBLE);
            this.currencySpinner.setEditable(false);
            ArrayList<String> list = new ArrayList<>();
            list.add("人民币");
            list.add("美元");
            list.add("港币");
            // Type 5 has no change listener on its currency spinner. The selected currency is read
            // by addRequestParams on the next query.
            this.currencySpinner.setDataList(list, 0, false);
        } else {
            this.currencyLayout.setVisibility(View.GONE);
        }
        this.startDateLayout = (LinearLayout) historyLayout.findViewById(R.id.ll_start_date);
        this.endDateLayout = (LinearLayout) historyLayout.findViewById(R.id.ll_end_date);
        this.queryButton = (Button) historyLayout.findViewById(R.id.btn_query);
        this.startDateView = (TextView) historyLayout.findViewById(R.id.tv_start_date);
        this.endDateView = (TextView) historyLayout.findViewById(R.id.tv_end_date);
        // getDate must return at least 8 characters in yyyyMMdd order, because the fixed
        // substrings split it into year, month and day. Integer.parseInt drops leading zeros, so
        // the label shows a month like 3, not 03.
        this.startDate = TradeUtils.getDate(this.queryConfig.startOffset);
        this.startYear = Integer.parseInt(this.startDate.substring(0, 4));
        this.startMonth = Integer.parseInt(this.startDate.substring(4, 6));
        this.startDay = Integer.parseInt(this.startDate.substring(6, 8));
        this.startDateView.setText(this.startYear + "-" + this.startMonth + "-" + this.startDay);
        this.endDate = TradeUtils.getDate(this.queryConfig.endOffset);
        this.endYear = Integer.parseInt(this.endDate.substring(0, 4));
        this.endMonth = Integer.parseInt(this.endDate.substring(4, 6));
        this.endDay = Integer.parseInt(this.endDate.substring(6, 8));
        this.endDateView.setText(this.endYear + "-" + this.endMonth + "-" + this.endDay);
        // Only the button and the two date rows are wired. The dates themselves change solely
        // through the picker listeners.
        this.queryButton.setOnClickListener(this.clickListener);
        this.startDateLayout.setOnClickListener(this.clickListener);
        this.endDateLayout.setOnClickListener(this.clickListener);
    }

    /**
     * Builds the calendar header for type 9. It shows the config range in 年月日 form and opens
     * HistoryDateSelecteActivity from its icon instead of inline pickers.
     */
    private void initCalendarQuery() {
        LinearLayout layout_refresh_select_date = (LinearLayout) this.layoutInflater.inflate(R.layout.fund_auto_historic_investment, null);
        addContentView(layout_refresh_select_date);
        this.startDateView = (TextView) layout_refresh_select_date.findViewById(R.id.tv_startDate);
        this.endDateView = (TextView) layout_refresh_select_date.findViewById(R.id.tv_endDate);
        this.startDate = TradeUtils.getDate(this.queryConfig.startOffset);
        this.startYear = Integer.parseInt(this.startDate.substring(0, 4));
        this.startMonth = Integer.parseInt(this.startDate.substring(4, 6));
        this.startDay = Integer.parseInt(this.startDate.substring(6, 8));
        this.startDateView.setText(this.startYear + "年" + this.startMonth + "月" + this.startDay + "日");
        this.endDate = TradeUtils.getDate(this.queryConfig.endOffset);
        this.endYear = Integer.parseInt(this.endDate.substring(0, 4));
        this.endMonth = Integer.parseInt(this.endDate.substring(4, 6));
        this.endDay = Integer.parseInt(this.endDate.substring(6, 8));
        this.endDateView.setText(this.endYear + "年" + this.endMonth + "月" + this.endDay + "日");
        this.calendarImage = (ImageView) layout_refresh_select_date.findViewById(R.id.img_calendar);
        this.calendarImage.setOnClickListener(this.clickListener);
    }

    /**
     * Builds the code search header for types 4 and 6. A complete code triggers a search
     * automatically, through the button or through the keyboard action.
     */
    private void initCodeSearch() {
        RelativeLayout layout_table = (RelativeLayout) this.layoutInflater.inflate(R.layout.trade_base_subject_query_layout, null);
        addContentView(layout_table);
        this.searchLayout = (RelativeLayout) layout_table.findViewById(R.id.search_rl);
        this.codeInput = (EditText) layout_table.findViewById(R.id.et_code);
        this.clearImage = (ImageView) layout_table.findViewById(R.id.del_iv);
        this.codeSearchButton = (Button) layout_table.findViewById(R.id.btn_codesearch);
        this.clearImage.setOnClickListener(this.clickListener);
        this.codeSearchButton.setOnClickListener(this.clickListener);
        if (this.queryConfig.rangeType == 6) {
            // Type 6 input is capped at 5 digits. This is why its auto-search in afterTextChanged
            // fires at length 5 and the explicit checks demand 5.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(5)};
            this.codeInput.setFilters(filters);
            this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (this.queryConfig.rangeType == 4) {
            this.codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // after the input type: setting it rewrites the text, which must not reach the watcher
        bindCodeSearchListeners();
        // The hint depends on searchType, which must already be set by setSearchType before
        // initColumns runs.
        if (this.searchType == 0) {
            this.codeInput.setHint("请输入证券代码");
        } else if (this.searchType == 1) {
            this.codeInput.setHint("请输入基金代码");
        } else {
            this.codeInput.setHint("请输入代码");
        }
    }

    /**
     * Adds the keyboard action and text listeners to codeInput. Both paths reuse the length rule
     * and the reset-then-request order of the code search button.
     */
    private void bindCodeSearchListeners() {
        this.codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only action id 3 is handled. Every path returns false, so the keyboard still
                // performs its default handling.
                if (actionId != 3) {
                    return false;
                }
                // An empty box on submit clears the code filter and reloads with
                // requestData(false), without the length toast.
                if (TradeQueryScreen.this.codeInput.getText().toString().length() == 0) {
                    TradeQueryScreen.this.resetList();
                    TradeQueryScreen.this.searchCode = "";
                    TradeQueryScreen.this.requestData(false);
                    return false;
                }
                if (TradeQueryScreen.this.queryConfig.rangeType == 6) {
                    if (TradeQueryScreen.this.codeInput.getText().toString().length() < 5) {
                        TradeQueryScreen.this.showCodeLengthToast(1);
                        return false;
                    }
                } else if (TradeQueryScreen.this.codeInput.getText().toString().length() < 6) {
                    TradeQueryScreen.this.showCodeLengthToast(0);
                    return false;
                }
                TradeQueryScreen.this.resetList();
                TradeQueryScreen.this.searchCode = TradeQueryScreen.this.codeInput.getText().toString();
                TradeQueryScreen.this.pageSize = 1;
                TradeQueryScreen.this.requestData(true);
                return false;
            }
        });
        // afterTextChanged can run the empty branch and a search in one pass. The two length
        // branches are exclusive with it, since a complete code is never empty.
        this.codeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String ticker = s.toString();
                // The clear icon's visibility is also toggled in onTextChanged. Both paths keep it
                // shown exactly when the box has text.
                if (ticker.length() > 0) {
                    TradeQueryScreen.this.clearImage.setVisibility(View.VISIBLE);
                } else {
                    TradeQueryScreen.this.clearImage.setVisibility(View.GONE);
                    TradeQueryScreen.this.resetList();
                    TradeQueryScreen.this.searchCode = "";
                    TradeQueryScreen.this.requestData(false);
                }
                if (TradeQueryScreen.this.queryConfig.rangeType == 6) {
                    // An exact match only: typing to the full length searches at once, while a
                    // shorter or pasted longer value waits for the button or keyboard action.
                    if (ticker.length() == 5) {
                        TradeQueryScreen.this.resetList();
                        TradeQueryScreen.this.searchCode = ticker;
                        TradeQueryScreen.this.pageSize = 1;
                        TradeQueryScreen.this.requestData(true);
                    }
                } else if (ticker.length() == 6) {
                    TradeQueryScreen.this.resetList();
                    TradeQueryScreen.this.searchCode = ticker;
                    TradeQueryScreen.this.pageSize = 1;
                    TradeQueryScreen.this.requestData(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs before afterTextChanged on each edit, so the icon tracks the text even when
            // afterTextChanged changes nothing else.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    TradeQueryScreen.this.clearImage.setVisibility(View.GONE);
                } else {
                    TradeQueryScreen.this.clearImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reformats the yyyyMMdd startDate and endDate into the 年月日 range label and makes the label
     * row visible. Both strings must already be set.
     */
    private void refreshDateLabel() {
        int startYear = Integer.parseInt(this.startDate.substring(0, 4));
        int startMonth = Integer.parseInt(this.startDate.substring(4, 6));
        int startDay = Integer.parseInt(this.startDate.substring(6, 8));
        int endYear = Integer.parseInt(this.endDate.substring(0, 4));
        int endMonth = Integer.parseInt(this.endDate.substring(4, 6));
        int endDay = Integer.parseInt(this.endDate.substring(6, 8));
        this.dateShowView.setText(startYear + "年" + startMonth + "月" + startDay + "日——" + endYear + "年" + endMonth + "月" + endDay + "日");
        this.dateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the range is not one of the quick tabs: a calendar pick, or the saved custom or
     * current-day range in onVisible. It shows the range and draws all three tabs as unselected.
     */
    @SuppressLint({"ResourceAsColor"})
    private void resetDateSelection() {
        int startYear = Integer.parseInt(this.startDate.substring(0, 4));
        int startMonth = Integer.parseInt(this.startDate.substring(4, 6));
        int startDay = Integer.parseInt(this.startDate.substring(6, 8));
        int endYear = Integer.parseInt(this.endDate.substring(0, 4));
        int endMonth = Integer.parseInt(this.endDate.substring(4, 6));
        int endDay = Integer.parseInt(this.endDate.substring(6, 8));
        this.dateShowView.setText(startYear + "年" + startMonth + "月" + startDay + "日——" + endYear + "年" + endMonth + "月" + endDay + "日");
        this.dateLayout.setVisibility(View.VISIBLE);
        this.weekView.setBackgroundResource(0);
        this.weekView.setTextColor(R.color.fundtxtcolor);
        this.oneMonthView.setBackgroundResource(0);
        this.oneMonthView.setTextColor(R.color.fundtxtcolor);
        this.threeMonthView.setBackgroundResource(0);
        this.threeMonthView.setTextColor(R.color.fundtxtcolor);
        // fundTabPosition -1 together with the saved dates lets onVisible restore this custom
        // range later instead of clicking a tab.
        if (getActivity() instanceof FundNewFragmentActivity) {
            ((FundNewFragmentActivity) getActivity()).fundTabPosition = -1;
            ((FundNewFragmentActivity) getActivity()).queryStartDate = this.startDate;
            ((FundNewFragmentActivity) getActivity()).queryEndDate = this.endDate;
        }
    }

    // Each concrete screen supplies its own query configuration.
    public QueryConfig createConfig(QueryConfig config) {
        // The base body throws a NullPointerException, so initColumns only succeeds when a
        // subclass overrides this and returns a config with rangeType set.
        throw null;
    }

    /**
     * Last step of addRequestParams. The base version returns the packet with only the fields
     * added above.
     */
    public TradePacket finishRequest(TradePacket request) {
        return request;
    }

    /**
     * Receives row taps for the types that onRowClick does not send to showDetailPopup. The base
     * version does nothing.
     */
    public void onDetailRow(TableLayoutGroup.TableRow2 row, int index, String[] colorRow, String[] rawData) {
    }

    @Override
    public void onPreRequest() {
        // Only the code-search types have codeInput. Clearing it also runs the text watcher's
        // empty-text branch before searchCode is set to empty here.
        if (this.queryConfig.rangeType == 4 || this.queryConfig.rangeType == 6) {
            this.codeInput.setText("");
            this.searchCode = "";
        }
    }

    @Override
    public void initColumns() {
        // The config is built before any header, since every init method below reads
        // queryConfig.rangeType.
        this.queryConfig = createConfig(new QueryConfig());
        switch (this.queryConfig.rangeType) {
            case 1:
            case 5:
            case 8:
                initHistoryQuery();
                return;
            case 2:
            case 3:
                initDirectQuery();
                return;
            case 4:
            case 6:
                initCodeSearch();
                return;
            case 7:
                initContractChoice();
                return;
            case 9:
                initCalendarQuery();
                return;
            case 16:
            case 17:
            case 18:
                initQuickRangeQuery();
                return;
            // rangeType 0 or any value not listed adds no header. Such screens then reach the
            // default branches of onVisible, addRequestParams and onRowClick.
            default:
                return;
        }
    }

    @Override
    public void onVisible() {
        // Quick-range types pick their dates from fundTabPosition. Every other type simply
        // reloads.
        switch (this.queryConfig.rangeType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                requestData(true);
                break;
            case 16:
            case 17:
            case 18:
                // Type 18 without defaultState "1" always queries the current day and shows it as
                // a custom range, ignoring the saved tab.
                if (this.queryConfig.rangeType == 18 && !BankInfoHolder.defaultState.equals("1")) {
                    this.startDate = TradeUtils.getCurrentDate();
                    this.endDate = TradeUtils.getCurrentDate();
                    resetDateSelection();
                    refreshData();
                    return;
                }
                // Reset so the programmatic click below passes QuickRangeListener's same-tab guard
                // even if that tab was active before.
                this.rangeIndex = -1;
                if (this.fundTabPosition == 0) {
                    this.weekView.callOnClick();
                } else if (this.fundTabPosition == 1) {
                    this.oneMonthView.callOnClick();
                } else if (this.fundTabPosition == 2) {
                    this.threeMonthView.callOnClick();
                } else if (this.fundTabPosition == -1) {
                    this.startDate = this.queryStartDate;
                    this.endDate = this.queryEndDate;
                    resetDateSelection();
                    refreshData();
                }
                break;
            default:
                requestData(true);
                break;
        }
    }

    /**
     * Returns null until initColumns has run.
     */
    public QueryConfig getQueryConfig() {
        return this.queryConfig;
    }

    /**
     * Applies only when startDateView exists, that is for history and calendar headers. It
     * restores the config offsets and writes both labels in y-m-d form without requesting data.
     */
    public void resetDates() {
        if (this.startDateView != null) {
            this.startDate = TradeUtils.getDate(this.queryConfig.startOffset);
            this.startYear = Integer.parseInt(this.startDate.substring(0, 4));
            this.startMonth = Integer.parseInt(this.startDate.substring(4, 6));
            this.startDay = Integer.parseInt(this.startDate.substring(6, 8));
            this.startDateView.setText(this.startYear + "-" + this.startMonth + "-" + this.startDay);
            this.endDate = TradeUtils.getDate(this.queryConfig.endOffset);
            this.endYear = Integer.parseInt(this.endDate.substring(0, 4));
            this.endMonth = Integer.parseInt(this.endDate.substring(4, 6));
            this.endDay = Integer.parseInt(this.endDate.substring(6, 8));
            this.endDateView.setText(this.endYear + "-" + this.endMonth + "-" + this.endDay);
        }
    }

    @Override
    @SuppressLint({"ResourceAsColor"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is what this screen treats as a picked range. Other codes, including a
        // cancelled picker, leave the dates as they were.
        if (resultCode == 1) {
            this.rangeIndex = -1;
            // The extras must hold startdate and enddate as strings with three "-" separated
            // parts. The first three parts are used as year, month and day.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String sDate = bundle.getString("startdate");
                String eDate = bundle.getString("enddate");
                String[] sArr = sDate.split("-");
                String[] eArr = eDate.split("-");
                // Quick-range types show the range through resetDateSelection below. The other
                // types write it into their own start and end labels.
                if (!(this.queryConfig.rangeType == 16 || this.queryConfig.rangeType == 17 || this.queryConfig.rangeType == 18)) {
                    this.startDateView.setText(sArr[0] + "年" + sArr[1] + "月" + sArr[2] + "日");
                    this.endDateView.setText(eArr[0] + "年" + eArr[1] + "月" + eArr[2] + "日");
                }
                // Both dates are converted before refreshData, so the request built in
                // addRequestParams already carries the new range.
                this.startDate = toRequestDate(sDate);
                this.endDate = toRequestDate(eDate);
                // The host activity is registered with AppContext again before the refresh that
                // follows the return from the picker.
                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                    AppContext.getInstance().attachActivity((BaseActivity) getActivity());
                }
                refreshData();
                // This runs after refreshData and also clears the tab highlight and stores the
                // custom range on a FundNewFragmentActivity host.
                if (this.queryConfig.rangeType == 16 || this.queryConfig.rangeType == 17 || this.queryConfig.rangeType == 18) {
                    resetDateSelection();
                }
            }
        }
    }

    @Override
    public void onFragmentChanged(boolean show) {
        super.onFragmentChanged(show);
        // Only a hidden screen with a bank spinner schedules the delayed refreshHandler message.
        // Showing the screen posts nothing.
        if (!show && this.bankSpinner != null) {
            this.refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    // Turns a "y-m-d" date into the yyyyMMdd form used by requests.
    private String toRequestDate(String date) {
        // Each part is weighted into yyyyMMdd. For "Y-3-15" the month adds 300 and the day 15,
        // giving Y*10000 + 315, the same packing the picker listeners use.
        String[] darray = date.split("-");
        return String.valueOf((Functions.parseIntSafe(darray[0]) * 10000) + (Functions.parseIntSafe(darray[1]) * 100) + Functions.parseIntSafe(darray[2]));
    }

    /**
     * Only affects the hint chosen in initCodeSearch, so it must be called before initColumns.
     */
    protected void setSearchType(int type) {
        this.searchType = type;
    }

    public void showCodeLengthToast(int type) {
        // Any type other than 0 or 1 returns without showing anything.
        Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // The toast is created with empty text and filled per type, so the two messages share
        // position and duration.
        toast.setGravity(Gravity.CENTER, 0, 0);
        switch (type) {
            case 0:
                toast.setText("请输入完整的6位代码！");
                break;
            case 1:
                toast.setText("请输入完整的5位代码！");
                break;
            default:
                return;
        }
        toast.show();
    }

    @Override
    public void onTableReady(TableLayoutGroup tableLayout) {
        // Row check boxes are enabled only for contract choice, whose bottom bar checks or
        // unchecks all rows.
        if (this.queryConfig.rangeType == 7) {
            this.tableLayout.setCanCheck(true);
        }
    }

    @Override
    public TradePacket addRequestParams(TradePacket request) {
        // Date fields go only to types that keep a date range: history 1, 5 and 8, calendar 9 and
        // quick 16–18.
        if (this.queryConfig.rangeType == 1 || this.queryConfig.rangeType == 5 || this.queryConfig.rangeType == 8 || this.queryConfig.rangeType == 9 || this.queryConfig.rangeType == 16 || this.queryConfig.rangeType == 17 || this.queryConfig.rangeType == 18) {
            request.putString("1022", this.startDate);
            request.putString("1023", this.endDate);
        }
        if (this.queryConfig.rangeType == 4 || this.queryConfig.rangeType == 6) {
            // Function 11916 takes the code under a different key than the other code-search
            // requests.
            if (request.getFunctionId().equals(String.valueOf(11916))) {
                request.putString("1090", this.searchCode);
            } else {
                request.putString("1036", this.searchCode);
            }
        }
        // Types 5 and 17 are the only ones that build currencySpinner, in initHistoryQuery and
        // initQuickRangeQuery.
        if (this.queryConfig.rangeType == 5 || this.queryConfig.rangeType == 17) {
            request.putValue("1028", TradeUtils.getCurrencyCode(this.currencySpinner.getCurrentItem()));
        }
        // Contract choice sends both keys with empty values.
        if (this.queryConfig.rangeType == 7) {
            request.putString("1206", "");
            request.putString("1277", "");
        }
        // Subclasses add or override fields in finishRequest after the range-based fields, so
        // their values win on a shared key.
        return finishRequest(request);
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] colorRow, String[] rawData) {
        // Chooses between the subclass hook onDetailRow and the shared popup. Type 7 rows do
        // nothing on tap, because the rows are used for checking.
        switch (this.queryConfig.rangeType) {
            case 3:
            case 8:
            case 9:
                onDetailRow(row, index, colorRow, rawData);
                return;
            case 6:
                // Type 6 depends on AppConfig.isSupportGgtVersionNew: true goes to the subclass
                // hook, and false goes to the shared popup.
                if (AppConfig.isSupportGgtVersionNew()) {
                    onDetailRow(row, index, colorRow, rawData);
                    return;
                } else {
                    showDetailPopup(row, index, colorRow, rawData);
                    return;
                }
            case 7:
                return;
            case 16:
                onDetailRow(row, index, colorRow, rawData);
                return;
            case 1:
            case 2:
            case 4:
            case 5:
            case 17:
                // For these types only category 6 uses onDetailRow. Every other category gets the
                // shared popup.
                if (this.category == 6) {
                    onDetailRow(row, index, colorRow, rawData);
                    return;
                } else {
                    showDetailPopup(row, index, colorRow, rawData);
                    return;
                }
            // Covers 9's neighbours not listed above and any unlisted type, such as 18.
            default:
                showDetailPopup(row, index, colorRow, rawData);
                return;
        }
    }

    /**
     * Stores labels and offsets only. initQuickRangeQuery applies the labels, so this has to be
     * called before initColumns for them to show.
     */
    public void setRangeLabels(String weekText, String oneMonthText, String threeMonthText, int weekOffSet, int oneMonthOffSet, int threeMonthOffSet) {
        this.weekText = weekText;
        this.oneMonthText = oneMonthText;
        this.threeMonthText = threeMonthText;
        this.weekOffset = weekOffSet;
        this.oneMonthOffset = oneMonthOffSet;
        this.threeMonthOffset = threeMonthOffSet;
    }

    public void showDetailPopup(TableLayoutGroup.TableRow2 row2, int row, String[] colorCol, String[] rawDate) {
        // Header names and field codes are read by the same index, so both arrays must have
        // matching order and length.
        String[] headNames = this.defaultHeaderNames;
        String[] fieldCodes = this.defaultFieldCodes;
        Hashtable rowData = getRowData(row);
        // A missing or empty row shows nothing and leaves the popup unbuilt or unchanged.
        if (rowData != null && rowData.size() > 0) {
            int itemNum = headNames.length;
            // The label and value rows are built only once. Later taps reuse valueViews, so the
            // header count must stay the same as on the first build.
            if (this.detailPopup == null) {
                LinearLayout rootView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.auto_table);
                TableRow[] keyRows = new TableRow[itemNum];
                CustomTextView[] keyViews = new CustomTextView[itemNum];
                // Each value cell starts as "--" and is overwritten for every field on each tap
                // below.
                this.valueViews = new CustomTextView[itemNum];
                for (int i = 0; i < headNames.length; i++) {
                    keyRows[i] = new TableRow(getActivity());
                    keyRows[i].setGravity(Gravity.CENTER);
                    keyViews[i] = new CustomTextView(getActivity());
                    keyViews[i].setWidth(0);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(-2, -2, 1.0f);
                    keyViews[i].setLayoutParams(lp);
                    keyViews[i].setTextColor(-10192715);
                    keyViews[i].setGravity(Gravity.LEFT);
                    keyViews[i].setMaxSize(50);
                    keyViews[i].setPadding(50, 5, 10, 5);
                    keyRows[i].addView(keyViews[i]);
                    keyViews[i].setText(headNames[i]);
                    this.valueViews[i] = new CustomTextView(getActivity());
                    this.valueViews[i].setWidth(0);
                    TableRow.LayoutParams lp1 = new TableRow.LayoutParams(-2, -2, 1.0f);
                    this.valueViews[i].setLayoutParams(lp1);
                    this.valueViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                    this.valueViews[i].setGravity(Gravity.LEFT);
                    this.valueViews[i].setMaxSize(50);
                    this.valueViews[i].setPadding(50, 5, 50, 5);
                    keyRows[i].addView(this.valueViews[i]);
                    this.valueViews[i].setText("--");
                    tableLayout.addView(keyRows[i]);
                }
                this.detailPopup = new SelfPopwindow(getActivity());
                this.detailPopup.setContent(rootView);
                this.detailPopup.setTitle("详情");
            }
            for (int i = 0; i < itemNum; i++) {
                // Values that are null, empty or only whitespace show "--". The others pass
                // through TradeUtils.formatValue with their field code.
                if (!TextUtils.isEmpty(Functions.nullToEmpty((String) rowData.get(fieldCodes[i])).trim())) {
                    this.valueViews[i].setText(TradeUtils.formatValue(fieldCodes[i], (String) rowData.get(fieldCodes[i])));
                } else {
                    this.valueViews[i].setText("--");
                }
            }
            this.detailPopup.showAt(getActivity().getWindow().getDecorView());
        }
    }

    /**
     * Leaves the layout's own text in place when the given label is null or empty.
     */
    private void setTextIfNotEmpty(String text, TextView textView) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    /**
     * Called by the contract-choice confirm button. The base version does nothing.
     */
    public void confirmContractChoice() {
    }

    /** 子类在需要时重新加载数据的钩子。 */
    public void refreshIfNeeded() {
    }
}
