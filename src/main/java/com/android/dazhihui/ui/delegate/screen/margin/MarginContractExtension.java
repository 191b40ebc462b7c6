/*
 * Lists margin contracts for a chosen date range in a checkable, paged table, and submits
 * extension requests for the rows the user checks. onCreateView wires the views and sends the
 * first query. handleResponse matches each reply to the request object that produced it and fills
 * the table one page at a time, using pageOffset, pageSize and the positionStr cursor. The extend
 * button collects the checked rows into selectedContracts and selectedCount, then leads the user
 * through one or more confirmation dialogs and, on some paths, the appropriateness flow.
 * submitExtension finally sends those contract ids, and a successful reply reloads the list from
 * the first page.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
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
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The appropriateness flow reports back through onResult, onError and onFailure, and onResume lets
 * it continue after it has navigated away from this screen.
 */
public class MarginContractExtension extends LazyFragment implements AppropriatenessFlow.FlowListener {
    private Button queryButton;
    private Button extendButton;
    private Button chooseAllButton;
    private Button reverseAllButton;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private TextView startDateText;
    private TextView endDateText;
    /**
     * Used only while totalCount is -1 (no total reported by the server); it is true when the last
     * page came back full.
     */
    private boolean hasMore;
    /**
     * Read from the launching intent's extras under "sdxjym". The confirm dialog's direct path
     * passes it to submitExtension as the check result.
     */
    private String extraCode;
    /**
     * Rebuilt on every extend click from the checked rows, in table order. submitExtension reads
     * its first selectedCount entries, so the list and the count must be filled together.
     */
    private List<String> selectedContracts = new ArrayList<>();
    /**
     * -1 means the total is unknown. Each query reply overwrites it with field "1289", and
     * loadingDown uses it to decide whether another page exists.
     */
    protected int totalCount = -1;
    // Column header names and the matching field codes
    private String[] headers;
    private String[] columnCodes;
    /**
     * Set by the row-click listener just before showRowDetail runs. showRowDetail reads the row's
     * display cells from selectedRow, not from the index.
     */
    private int selectedIndex;
    private TableLayoutGroup.TableRow2 selectedRow;
    /**
     * The six date parts hold 1-based months, as shown in the date texts. The date pickers are
     * opened with month - 1 and add 1 back.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Each request is kept so handleResponse can tell replies apart by identity. Sending a new one
     * replaces the field, so a late reply to an older request matches no branch.
     */
    private TradeRequest extendRequest;
    private TradeRequest queryRequest;
    private TradeRequest tipRequest;
    protected TableLayoutGroup tableLayout;
    /**
     * Eight-digit yyyymmdd strings sent as query fields "1022" and "1023". Because both strings
     * have the same length, plain string comparison follows date order.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Cache for the tip text; it stays empty until the tip request succeeds.
     */
    private String tipMessage = "";
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The query button refuses a start date later than the end date. Otherwise it clears
            // the table and reloads from offset 0.
            if (id == R.id.btn_query) {
                if (MarginContractExtension.this.startDate.compareTo(MarginContractExtension.this.endDate) > 0) {
                    MarginContractExtension.this.showMessage("　　起始日期不能比结束日期晚。");
                } else {
                    MarginContractExtension.this.onRefresh();
                }
            } else if (id != R.id.btn_zq && id != R.id.confirmButton) {
                if (id == R.id.ll_start_date) {
                    // DatePickerDialog takes a zero-based month, hence startMonth - 1; the
                    // listener adds 1 back.
                    new DatePickerDialog(MarginContractExtension.this.getActivity(), 3, MarginContractExtension.this.startDateListener, MarginContractExtension.this.startYear, MarginContractExtension.this.startMonth - 1, MarginContractExtension.this.startDay).show();
                } else if (id == R.id.ll_end_date) {
                    new DatePickerDialog(MarginContractExtension.this.getActivity(), 3, MarginContractExtension.this.endDateListener, MarginContractExtension.this.endYear, MarginContractExtension.this.endMonth - 1, MarginContractExtension.this.endDay).show();
                } else if (id == R.id.chooseAll) {
                    MarginContractExtension.this.tableLayout.setAllChecked(true);
                } else if (id == R.id.reverseAll) {
                    MarginContractExtension.this.tableLayout.reverseAllChecked();
                }
            } else {
                // The count and the id list are reset first, so repeated clicks do not add to the
                // previous selection.
                MarginContractExtension.this.selectedCount = 0;
                MarginContractExtension.this.selectedContracts.clear();
                final DialogModel dialog = DialogModel.create();
                // Sum of the "1921" values of the checked rows; only the flag 8624 summary text
                // uses it. Missing values become empty text before parsing.
                double totalzgxlx = 0.0d;
                // Walks every loaded row, including rows from earlier pages, and keeps only the
                // checked ones.
                for (int i = 0; i < MarginContractExtension.this.tableLayout.getDataModel().size(); i++) {
                    if (MarginContractExtension.this.tableLayout.isRowChecked(i)) {
                        Hashtable tempHashtable = MarginContractExtension.this.getRowData(i);
                        totalzgxlx += DataUtils.parseDoubleSafe(Functions.nullToEmpty((String) tempHashtable.get("1921")));
                        dialog.add("证券名称:", (String) tempHashtable.get("1037"));
                        // The row with the repayment deadline ("1621") is left out of the
                        // confirmation list under flag 8662.
                        if (AppConfig.getFlag() != 8662) {
                            dialog.add("归还截止日期:", (String) tempHashtable.get("1621"));
                        }
                        // Both branches add the contract number. Only flag 8628, with a non-empty
                        // "6188" value, also adds the post-extension due date row.
                        if (AppConfig.getFlag() != 8628 || TextUtils.isEmpty(Functions.nullToEmpty((String) tempHashtable.get("6188")))) {
                            dialog.add("合约编号:", (String) tempHashtable.get("1911"));
                        } else {
                            dialog.add("合约编号:", (String) tempHashtable.get("1911"));
                            dialog.add("展期后负债到期日期:", (String) tempHashtable.get("6188"));
                        }
                        // The contract id from field "1800" is stored at the same position as the
                        // running selectedCount. submitExtension sends these ids one per row.
                        MarginContractExtension.this.selectedContracts.add(Functions.nullToEmpty((String) tempHashtable.get("1800")));
                        MarginContractExtension marginContractExtension = MarginContractExtension.this;
                        marginContractExtension.selectedCount++;
                    }
                }
                // Under flag 8624 the summary reads, for example, with two checked rows whose
                // interest values are 1.5 and 2.0: 共计2笔…共计3.5元. Under any other flag it stays
                // empty.
                String str = "";
                if (AppConfig.getFlag() == 8624) {
                    str = "共计" + MarginContractExtension.this.selectedCount + "笔合约需要申请展期，" + "未归还利息共计" + totalzgxlx + "元，请确认！";
                }
                // The empty check runs after the loop, so nothing is shown or sent when no row is
                // checked; a toast asks the user to choose contracts.
                if (MarginContractExtension.this.selectedCount == 0) {
                    MarginContractExtension.this.showToast("请选择您要展期的合约");
                    return;
                }
                // Flags 8646 and 8626 skip the warm-tip dialog and go straight to the list
                // confirmation in the else branch.
                if (AppConfig.getFlag() != 8646 && AppConfig.getFlag() != 8626) {
                    // A final copy of the summary text, so the anonymous confirm listener below
                    // can use it.
                    final String s = str;
                    Resources resources = MarginContractExtension.this.getResources();
                    // The warm-tip text comes from one of three string resources, chosen by flag.
                    String tips = AppConfig.getFlag() == 8628 ? resources.getString(R.string.margin_contract_tip1)
                            : AppConfig.getFlag() == 8624 ? resources.getString(R.string.nanjing_margin_contract_tip1)
                            : resources.getString(R.string.margin_contract_tip);
                    // Flag 8660 also skips the warm tip and shows the list confirmation at once.
                    if (AppConfig.getFlag() == 8660) {
                        MarginContractExtension.this.showConfirmDialog(dialog.getTableList(), str);
                    } else {
                        // Two-step confirmation: confirming the tip closes it and opens the
                        // contract list dialog, while cancelling closes it without sending
                        // anything.
                        final ConfirmDialog con_dialog = new ConfirmDialog();
                        con_dialog.setTitle("温馨提示");
                        con_dialog.setContentText(tips);
                        con_dialog.setConfirmButton(MarginContractExtension.this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                con_dialog.dismiss();
                                MarginContractExtension.this.showConfirmDialog(dialog.getTableList(), s);
                            }
                        });
                        con_dialog.setCancelButton(MarginContractExtension.this.getString(R.string.cancel), null);
                        con_dialog.showIn(MarginContractExtension.this.getActivity());
                    }
                } else {
                    MarginContractExtension.this.showConfirmDialog(dialog.getTableList(), str);
                }
            }
        }
    };
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            // The picker's zero-based month is stored 1-based, matching the values that initView
            // parsed.
            MarginContractExtension.this.startYear = year;
            MarginContractExtension.this.startMonth = month + 1;
            MarginContractExtension.this.startDay = day;
            // The displayed text is not zero-padded, unlike startDate.
            MarginContractExtension.this.startDateText.setText(MarginContractExtension.this.startYear + "-" + MarginContractExtension.this.startMonth + "-" + MarginContractExtension.this.startDay);
            // year*10000 + month*100 + day keeps eight digits for four-digit years. For example,
            // month 3 and day 5 contribute 305, which fills the last four digits as 0305.
            MarginContractExtension.this.startDate = "" + ((MarginContractExtension.this.startYear * 10000) + (MarginContractExtension.this.startMonth * 100) + MarginContractExtension.this.startDay);
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            MarginContractExtension.this.endYear = year;
            MarginContractExtension.this.endMonth = month + 1;
            MarginContractExtension.this.endDay = day;
            MarginContractExtension.this.endDateText.setText(MarginContractExtension.this.endYear + "-" + MarginContractExtension.this.endMonth + "-" + MarginContractExtension.this.endDay);
            // Same encoding as startDate, so the query button can compare the two as strings.
            MarginContractExtension.this.endDate = "" + ((MarginContractExtension.this.endYear * 10000) + (MarginContractExtension.this.endMonth * 100) + MarginContractExtension.this.endDay);
        }
    };
    /**
     * The first page asks for 20 rows and later pages for 10. pageOffset is the table index where
     * the next page starts.
     */
    public int pageSize = 20;
    private int pageOffset = 0;
    /**
     * Paging cursor sent as "1972". It is taken from each non-empty reply and cleared by
     * onUserInvisible, so a reload starts without it.
     */
    private String positionStr;
    private int selectedCount = 0;

    /**
     * Clears the table and every paging value. onRefresh relies on this so the next query starts
     * at offset 0 with 20 rows and an empty cursor.
     */
    public void onUserInvisible() {
        this.tableLayout.clearData();
        this.pageOffset = 0;
        this.pageSize = 20;
        this.positionStr = null;
        this.tableLayout.postInvalidate();
    }

    /**
     * Full reload with the progress indication on. It is used by the query button and after a
     * successful extension.
     */
    public void onRefresh() {
        onUserInvisible();
        requestData(true);
    }

    /**
     * Does nothing when the user is not logged in. The first call fetches the tip with function
     * "12992" and shows it when the reply arrives; later calls show the cached text without a
     * request.
     */
    public void requestTipInfo() {
        if (TradeUtils.isLoggedIn()) {
            if (TextUtils.isEmpty(this.tipMessage)) {
                TradePacket packet = TradeUtils.createPacket("12992");
                packet.setString("1026", "1");
                packet.setString("1206", "");
                packet.setString("1277", "");
                packet.setString("2315", "0");
                CryptoPacket[] params = new CryptoPacket[1];
                params[0] = new CryptoPacket(packet.getBytes());
                this.tipRequest = new TradeRequest(params);
                registRequestListener(this.tipRequest);
                // Sent with false as the second argument, the parameter that requestData names
                // showDialog.
                sendRequest(this.tipRequest, false);
                return;
            }
            showMessage(this.tipMessage);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Row index for the loop in the extend branch.
        int i = 0;
        super.handleResponse(request, response);
        if (response != null) {
            if (request == this.queryRequest) {
                CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
                // Query replies are parsed only after checkConnected accepts the packet; otherwise
                // nothing here changes.
                if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                    TradePacket pack = TradePacket.parse(cryptoPacket.getPayload());
                    if (pack.isOk()) {
                        this.totalCount = pack.getInt("1289");
                        // Rows are added to the table only when the mobile mode is 0. In any other
                        // mode a successful reply updates totalCount and nothing else.
                        if (AppConfig.getMobileMode() == 0) {
                            int size = pack.getRowCount();
                            // The no-record background appears only when this reply is empty and
                            // the table has no rows from earlier pages. An empty later page leaves
                            // the loaded rows as they are.
                            if (size == 0 && this.tableLayout.getDataModel().size() == 0) {
                                this.tableLayout.setBackgroundResource(R.drawable.norecord);
                                return;
                            }
                            this.tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                            if (this.totalCount == -1) {
                                // Example: with pageSize 20, a reply of 20 rows sets hasMore to
                                // true and a reply of 13 sets it to false. It is used only when no
                                // total was reported.
                                this.hasMore = size == this.pageSize;
                            }
                            if (size > 0) {
                                // The next cursor comes from the last row when isFlagOverride is
                                // on and from the first row otherwise.
                                if (AppConfig.isFlagOverride()) {
                                    this.positionStr = pack.getString(size - 1, "1972");
                                } else {
                                    this.positionStr = pack.getString(0, "1972");
                                }
                                List<TableLayoutGroup.TableRow2> tableRowList = new ArrayList<>();
                                int i2 = 0;
                                while (i2 < size) {
                                    TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                                    // One cell and one colour per header column, read from the
                                    // reply using the matching column code.
                                    String[] content = new String[this.headers.length];
                                    int[] color = new int[this.headers.length];
                                    int i3 = 0;
                                    while (i3 < this.headers.length) {
                                        String res = null;
                                        // Any exception while reading a cell, including a null
                                        // value reaching trim, turns that cell into "--".
                                        try {
                                            res = pack.getString(i2, this.columnCodes[i3]);
                                            content[i3] = res.trim();
                                            if (content[i3] == null) {
                                                content[i3] = "--";
                                            }
                                        } catch (Exception e) {
                                            content[i3] = "--";
                                        }
                                        // The colour depends only on the row's "1026" value: black
                                        // (0xFF000000) when absent, red (0xFFFF0000) for "0",
                                        // otherwise the bule_color resource. So every cell in a
                                        // row gets the same colour.
                                        int linecolor = -16777216;
                                        String type = pack.getString(i2, "1026");
                                        if (type == null) {
                                            linecolor = -16777216;
                                        } else if (type.equals("0")) {
                                            linecolor = -65536;
                                        } else {
                                            linecolor = getResources().getColor(R.color.bule_color);
                                        }
                                        // Formatting runs after the fallback, so "--" cells also
                                        // pass through TradeUtils.formatValue.
                                        content[i3] = TradeUtils.formatValue(this.columnCodes[i3], content[i3]);
                                        color[i3] = linecolor;
                                        i3++;
                                    }
                                    row.data = content;
                                    row.colors = color;
                                    tableRowList.add(row);
                                    i2++;
                                }
                                // The raw reply is stored under the current pageOffset before the
                                // rows are shown. The extend click later reads checked rows
                                // through getRowData by table index, including fields such as
                                // "1800" that are not display columns.
                                saveRowData(pack, this.pageOffset);
                                this.tableLayout.refreshData(tableRowList, this.pageOffset);
                                return;
                            }
                        }
                        return;
                    }
                    // A query the server rejects shows the server's message and leaves the table
                    // as it is.
                    showMessage(pack.getMessage());
                }
            } else if (request == this.extendRequest) {
                // Unlike the query branch, the extend reply is parsed without the checkConnected
                // step.
                TradePacket pack = TradePacket.parse(((TradeResponse2) response).getTradePack().getPayload());
                if (pack.isOk()) {
                    // The message starts with "1273" from the first row, then adds "6147" from
                    // each row whose "6146" is 0. For example, three rows with one zero give the
                    // header line plus one line.
                    String content2 = pack.getString(0, "1273") + "\n";
                    while (i < pack.getRowCount()) {
                        if (pack.getInt(i, "6146") == 0) {
                            content2 = content2 + pack.getString(i, "6147") + "\n";
                        }
                        i++;
                    }
                    showMessage(content2);
                    // Reloads the list from the first page so extended contracts show their new
                    // state. The id list is cleared once the refresh has been requested.
                    onRefresh();
                    this.selectedContracts.clear();
                    return;
                }
                // Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER, so the
                // server's error appears mid-screen.
                Toast toast = Toast.makeText(getActivity(), pack.getMessage(), 0);
                toast.setGravity(17, 0, 0);
                toast.show();
            } else if (request == this.tipRequest) {
                TradePacket pack = TradePacket.parse(((TradeResponse2) response).getTradePack().getPayload());
                if (pack.isOk()) {
                    // Cached, so later requestTipInfo calls show it without another request.
                    this.tipMessage = pack.getString(0, "1208");
                    showMessage(this.tipMessage);
                    return;
                }
                Toast toast = Toast.makeText(getActivity(), pack.getMessage(), 0);
                toast.setGravity(17, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest response) {
        super.handleTimeout(response);
        showToast("网络请求超时");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Flag 8628 uses its own layout; findViews expects the same ids in both layouts.
        if (AppConfig.getFlag() == 8628) {
            view = inflater.inflate(R.layout.margin_contract_extension_entrust_datong, null);
        } else {
            view = inflater.inflate(R.layout.margin_contract_extension_entrust, null);
        }
        findViews(view);
        initView();
        requestData(true);
        super.onViewReady();
        return view;
    }

    /**
     * Sets the default date range and the table columns, and attaches every listener.
     */
    private void initView() {
        // The extras may be absent, in which case extraCode stays null.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            this.extraCode = bundle.getString("sdxjym");
        }
        // TradeUtils.getDate is called with 0 for the start (-10 under flag 8659) and 30 for the
        // end. Its result is cut as yyyymmdd, so substring or parseInt throws if it is shorter or
        // not numeric.
        this.startDate = TradeUtils.getDate(0);
        if (AppConfig.getFlag() == 8659) {
            this.startDate = TradeUtils.getDate(-10);
        }
        this.startYear = Integer.parseInt(this.startDate.substring(0, 4));
        this.startMonth = Integer.parseInt(this.startDate.substring(4, 6));
        this.startDay = Integer.parseInt(this.startDate.substring(6, 8));
        this.startDateText.setText(this.startYear + "-" + this.startMonth + "-" + this.startDay);
        this.endDate = TradeUtils.getDate(30);
        this.endYear = Integer.parseInt(this.endDate.substring(0, 4));
        this.endMonth = Integer.parseInt(this.endDate.substring(4, 6));
        this.endDay = Integer.parseInt(this.endDate.substring(6, 8));
        this.endDateText.setText(this.endYear + "-" + this.endMonth + "-" + this.endDay);
        // Headers and codes come from the same lookup for "12953". If either is missing, one blank
        // column keeps both arrays the same length, which the row loop and showRowDetail need.
        String[][] COLUMN = StockRequestFields.lookupCodeLists("12953");
        this.headers = COLUMN[0];
        this.columnCodes = COLUMN[1];
        if (this.headers == null || this.columnCodes == null) {
            this.headers = new String[]{""};
            this.columnCodes = new String[]{""};
        }
        // Rows must be checkable for isRowChecked, setAllChecked and reverseAllChecked in the
        // click listener to work.
        this.tableLayout.setCanCheck(true);
        this.tableLayout.setHeaderColumn(this.headers);
        this.tableLayout.setPullDownLoading(false);
        this.tableLayout.setColumnClickable(null);
        this.tableLayout.setContinuousLoading(false);
        this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setDrawHeaderSeparateLine(false);
        this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.tableLayout.setLeftPadding(25);
        this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        this.tableLayout.setFirstColumnColorDifferent(true);
        // Only row clicks are handled; clicks on headers, columns and plates do nothing.
        this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow, int clickIndex) {
                MarginContractExtension.this.selectedIndex = clickIndex;
                MarginContractExtension.this.selectedRow = tableRow;
                MarginContractExtension.this.showRowDetail(clickIndex);
            }

            @Override
            public void onTableHeaderClick(int clickIndex) {
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow, int rowIndex, int clickIndex) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow) {
            }
        });
        this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingUp() {
                // Pulling up goes back to a 20-row first page at offset 0. The cursor and the
                // table contents are left as they are.
                MarginContractExtension.this.pageSize = 20;
                MarginContractExtension.this.pageOffset = 0;
                MarginContractExtension.this.requestData(false);
            }

            @Override
            public void loadingDown(int offset) {
                // With no reported total, another 10 rows are requested at the table's offset only
                // if the last page was full; otherwise loading ends.
                if (MarginContractExtension.this.totalCount == -1) {
                    if (MarginContractExtension.this.hasMore) {
                        MarginContractExtension.this.pageSize = 10;
                        MarginContractExtension.this.pageOffset = offset;
                        MarginContractExtension.this.requestData(false);
                        return;
                    }
                    MarginContractExtension.this.tableLayout.finishLoading();
                    return;
                } else if (offset >= MarginContractExtension.this.totalCount) {
                    MarginContractExtension.this.tableLayout.finishLoading();
                } else {
                    // With a known total and offset below it, the next 10 rows are requested from
                    // that offset.
                    MarginContractExtension.this.pageSize = 10;
                    MarginContractExtension.this.pageOffset = offset;
                }
                MarginContractExtension.this.requestData(false);
            }
        });
        // Every button shares one listener, which tells them apart by view id.
        this.queryButton.setOnClickListener(this.clickListener);
        this.extendButton.setOnClickListener(this.clickListener);
        this.startDateLayout.setOnClickListener(this.clickListener);
        this.endDateLayout.setOnClickListener(this.clickListener);
        this.chooseAllButton.setOnClickListener(this.clickListener);
        this.reverseAllButton.setOnClickListener(this.clickListener);
    }

    /**
     * Outside mobile mode 0 the index bounds check is skipped. The dialog lists every column as
     * header: value, taken from the clicked row's display cells.
     */
    private void showRowDetail(int position) {
        if (AppConfig.getMobileMode() != 0 || (this.selectedIndex >= 0 && this.selectedIndex < this.tableLayout.getDataModel().size())) {
            String[] selectStr = this.selectedRow.data;
            if (selectStr != null) {
                DialogModel dialog = DialogModel.create();
                int len = this.columnCodes.length;
                for (int i = 0; i < len; i++) {
                    dialog.add(this.headers[i] + ":", selectStr[i]);
                }
                final ConfirmDialog con_dialog = new ConfirmDialog();
                con_dialog.setTitle("详细信息");
                con_dialog.setListData(dialog.getTableList());
                con_dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        con_dialog.dismiss();
                    }
                });
                con_dialog.setCancelButton(getString(R.string.cancel), null);
                con_dialog.showIn(getActivity());
            }
        }
    }

    /**
     * Under margin flag 10 or flag 8662, the date range layout is hidden (8 is View.GONE) and
     * confirmButton triggers the extension. Otherwise btn_zq triggers it and confirmButton is
     * hidden. requestData clears the dates under the same condition.
     */
    private void findViews(View view) {
        this.tableLayout = (TableLayoutGroup) view.findViewById(R.id.tableLayout);
        this.startDateLayout = (LinearLayout) view.findViewById(R.id.ll_start_date);
        this.endDateLayout = (LinearLayout) view.findViewById(R.id.ll_end_date);
        this.queryButton = (Button) view.findViewById(R.id.btn_query);
        this.startDateText = (TextView) view.findViewById(R.id.tv_start_date);
        this.endDateText = (TextView) view.findViewById(R.id.tv_end_date);
        this.chooseAllButton = (Button) view.findViewById(R.id.chooseAll);
        this.reverseAllButton = (Button) view.findViewById(R.id.reverseAll);
        if (AppConfig.getMarginGtFlag() == 10 || AppConfig.getFlag() == 8662) {
            this.extendButton = (Button) view.findViewById(R.id.confirmButton);
            ((LinearLayout) view.findViewById(R.id.contractExtension_DateLayout)).setVisibility(8);
        } else {
            this.extendButton = (Button) view.findViewById(R.id.btn_zq);
            ((Button) view.findViewById(R.id.confirmButton)).setVisibility(8);
        }
    }

    /**
     * Last confirmation before sending. Flag 8646 goes on to the risk tip. The new appropriateness
     * flow is used when enabled and the flag is not 8660, and its onResult callback submits. Any
     * other case submits at once with extraCode.
     */
    private void showConfirmDialog(ArrayList<String[]> list, String s) {
        final ConfirmDialog con_dialog = new ConfirmDialog();
        con_dialog.setTitle("合约展期确认");
        con_dialog.setListData(list);
        con_dialog.setContentText(s);
        con_dialog.setConfirmButton("确认展期", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (AppConfig.getFlag() == 8646) {
                    MarginContractExtension.this.showRiskTipDialog();
                } else {
                    if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() != 8660) {
                        // The shared flow is reset before it starts, so it begins from a clean
                        // state with this fragment as its listener.
                        AppropriatenessFlow.getInstance().reset();
                        AppropriatenessFlow.getInstance().start(MarginContractExtension.this.getActivity(), MarginContractExtension.this, "", null, null, "9", "7", "0");
                    } else {
                        MarginContractExtension.this.submitExtension(MarginContractExtension.this.extraCode);
                    }
                    // Only non-8646 paths close this dialog here; under 8646 it stays open beneath
                    // the risk dialog.
                    con_dialog.dismiss();
                }
            }
        });
        con_dialog.setCancelButton(getString(R.string.cancel), null);
        con_dialog.showIn(getActivity());
    }

    /**
     * Reads the JSON array saved under "TIP_JSON" and takes the text and title from the first
     * content entry under the first element's data. Any exception from missing or malformed data
     * is logged, and the default texts are kept.
     */
    private void showRiskTipDialog() {
        String tip = AppPreferences.getInstance(getActivity()).getString("TIP_JSON");
        String info = "";
        String title = "合约展期风险提示";
        List<TipJson> tip_json = null;
        try {
            tip_json = (List) new Gson().fromJson(tip, new TypeToken<List<TipJson>>() {
            }.getType());
            if (tip_json != null && tip_json.size() > 0) {
                TipJson.Content content = (TipJson.Content) ((TipJson) tip_json.get(0)).getData().getHyzq().get(0);
                info = content.getInfo();
                title = content.getFlag_id();
            }
        } catch (Exception e) {
            Functions.logException(e);
        }
        // An AgreementDialog is used through the ConfirmDialog interface, set up the same way as
        // the other dialogs.
        final ConfirmDialog confirmDialog = new AgreementDialog();
        // The title is read from the same nested path inside the try, and keeps the default text
        // when that data is missing.
        confirmDialog.setTitle(title);
        confirmDialog.setContentText(info);
        confirmDialog.setCancelButton("取消", null);
        confirmDialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (AppConfig.isNewAppropriateness()) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance().start(MarginContractExtension.this.getActivity(), MarginContractExtension.this, "", null, null, "9", "7", "0");
                } else {
                    // Without the new flow this path submits with null, so field "6225" is left
                    // out, unlike the showConfirmDialog path, which passes extraCode.
                    MarginContractExtension.this.submitExtension(null);
                }
            }
        });
        confirmDialog.showIn(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this) && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    @Override
    public void onError(String err) {
        // A null error text is ignored.
        if (err != null) {
            showMessage(err);
        }
    }

    @Override
    public void onResult(String timestamp) {
        submitExtension(timestamp);
    }

    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
        AppropriatenessFlow.getInstance().reset();
    }

    /**
     * Builds one table packet for function "18404" with a row per selected contract. For example,
     * two selections give rows 0 and 1, each carrying its "1800" id with "1552" set to "1" and
     * "2315" set to "0". getTableBytes is used here, while the single-record requests use
     * getBytes.
     */
    private void submitExtension(String checkResult) {
        TradePacket packet = TradeUtils.createPacket("18404");
        if (checkResult != null) {
            packet.setString("6225", checkResult);
        }
        packet.setRowCount(this.selectedCount);
        for (int i = 0; i < this.selectedCount; i++) {
            packet.beginRow(i);
            packet.setRowString("1800", (String) this.selectedContracts.get(i));
            packet.setRowString("1552", "1");
            packet.setRowString("2315", "0");
            packet.endRow(i);
        }
        packet.endRows(this.selectedCount);
        CryptoPacket[] params = new CryptoPacket[1];
        params[0] = new CryptoPacket(packet.getTableBytes());
        this.extendRequest = new TradeRequest(params);
        registRequestListener(this.extendRequest);
        // Sent with the progress indication on. handleResponse shows the result and reloads the
        // list.
        sendRequest(this.extendRequest, true);
    }

    /**
     * Does nothing when the user is not logged in. Each call replaces queryRequest, so only the
     * reply to the newest query fills the table.
     */
    public void requestData(boolean showDialog) {
        if (TradeUtils.isLoggedIn()) {
            // This layout has no date pickers, so the dates are sent empty.
            if (AppConfig.getMarginGtFlag() == 10 || AppConfig.getFlag() == 8662) {
                this.startDate = "";
                this.endDate = "";
            }
            TradePacket packet = TradeUtils.createPacket("12952");
            packet.setString("1022", this.startDate);
            packet.setString("1023", this.endDate);
            packet.setInt("1206", this.pageOffset);
            packet.setInt("1277", this.pageSize);
            packet.setString("1972", this.positionStr != null ? this.positionStr : "");
            // Flags 8628 and 8662 add field "1010" set to 1.
            if (AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8662) {
                packet.setInt("1010", 1);
            }
            CryptoPacket[] params = new CryptoPacket[1];
            params[0] = new CryptoPacket(packet.getBytes());
            this.queryRequest = new TradeRequest(params);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, showDialog);
        }
    }
}
