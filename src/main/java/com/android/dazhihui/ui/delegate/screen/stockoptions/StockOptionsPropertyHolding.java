/*
 * Shows a stock-options funds screen: a two-column summary grid of labelled values, with a paged
 * list table below it. init wires three currency tabs, builds the grid with buildTable, then calls
 * requestSummary. Each tab click sets tabIndex and asks for the summary again, sending that index
 * in field "1028". A summary response fills the value labels, and refreshTable then sends one list
 * request for that summary. List responses become rows in dataTable, the table's loading callbacks
 * page through requestList with pageOffset and pageSize, and tapping a row opens a text screen
 * built from that row's cells.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeTextNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockOptionsPropertyHolding extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Row count of the last successful summary response; showDetail does nothing while it is zero.
     */
    protected int holdingCount;
    /**
     * Parallel with defaultNames: buildTable reads both arrays by the same index, so defaultNames
     * must be at least as long as this array.
     */
    private String[] defaultCodes;
    private String[] defaultNames;
    /**
     * Summary field codes with "1028" removed; codes[j] is read from the response into
     * valueLabels[j].
     */
    String[] codes;
    String[] labelNames;
    TextView[] valueLabels;
    private int selectedColor;
    private int normalColor;
    private DzhHeader header;
    private Button rmbButton;
    private ImageView rmbIndicator;
    private Button dollarButton;
    private ImageView dollarIndicator;
    private Button hkButton;
    private ImageView hkIndicator;
    private TableLayoutGroup dataTable;
    private TableLayout firstTable;
    /**
     * Rows in the latest list response; zero together with an empty data model shows the no-record
     * background.
     */
    private int listCount;
    /**
     * Starts from the configured page size, but the loading callbacks overwrite it with 10 when
     * paging down and with 20 when reloading from the top.
     */
    private int pageSize = ConfigManager.getInstance().getPageSize();
    private int pageOffset = 0;
    /**
     * Consulted only while totalRecords is -1, that is, when the server reports no total.
     */
    private boolean hasMoreData;
    /**
     * Parallel with columnCodes: cell j of each list row is read from columnCodes[j] and shown
     * under columnTitles[j]. init reorders both arrays together.
     */
    private String[] columnTitles = StockOptionsColumns.headerTitles;
    private String[] columnCodes = StockOptionsColumns.headerIds;
    /**
     * The latest requests are kept so that handleResponse can match responses by identity. A
     * response to an older, replaced request matches neither and is ignored.
     */
    private TradeRequest summaryRequest;
    private TradeRequest listRequest;
    private TableLayout secondTable;
    TextView[] leftLabels;
    /**
     * -1 means the total is unknown, so paging falls back to hasMoreData.
     */
    protected int totalRecords;
    private int selectedRowIndex;
    private TableLayoutGroup.TableRow2 selectedRow;
    private int tabIndex;
    /**
     * refreshPending and refreshCount together let refreshTable send exactly one list request
     * after each successful summary.
     */
    private boolean refreshPending;
    private int refreshCount;

    public StockOptionsPropertyHolding() {
        // Uses the shared column arrays when they exist, and otherwise falls back to the built-in
        // five labels and codes.
        String[] tmpA = StockOptionsColumns.names;
        defaultNames = tmpA == null ? new String[]{"现金资产", "可用资金", "可用保证金", "资金余额", "已用保证金"} : tmpA;

        String[] tmpB = StockOptionsColumns.codes;
        defaultCodes = tmpB == null ? new String[]{"1642", "1078", "1474", "1077", "1834"} : tmpB;
        holdingCount = 0;
        totalRecords = -1;
        tabIndex = 0;
        refreshPending = false;
        refreshCount = 0;
    }

    /**
     * Splits the summary fields over two TableLayouts. It needs firstTable and secondTable to be
     * assigned first, which init does before calling it.
     */
    private void buildTable() {
        int length = defaultCodes.length;
        // The arrays are sized one short when "1028" is among the codes, and full length otherwise.
        int reducedLength = Arrays.asList(defaultCodes).contains("1028") ? length - 1 : length;
        this.codes = new String[reducedLength];
        this.labelNames = new String[reducedLength];

        int tableIndex = 0;
        int skippedIndex = -1;
        int kept = 0;
        // Copies every code except "1028" in order, so when "1028" occurs once, kept ends equal to
        // reducedLength.
        for (int index = 0; index < length; ++index) {
            if ("1028".equals(defaultCodes[index])) {
                skippedIndex = index;
            } else {
                this.codes[kept] = defaultCodes[index];
                this.labelNames[kept] = defaultNames[index];
                ++kept;
            }
        }

        // When "1028" is present, the label arrays match the shortened codes. When it is absent,
        // length stays full, matching the full-length codes.
        if (skippedIndex != -1) {
            length = reducedLength;
        }

        this.valueLabels = new TextView[length];
        this.leftLabels = new TextView[length];

        // Each summary slot gets a new label view and value view. The grid code below sets their
        // padding again and switches the gravity to left.
        for (int index = 0; index < length; ++index) {
            TextView label = new TextView(this);
            label.setTextColor(-16777216);
            label.setTextSize(14.0F);
            label.setGravity(1);
            label.setPadding(10, 5, 10, 5);
            this.leftLabels[index] = label;
            TextView value = new TextView(this);
            value.setTextColor(-16777216);
            value.setTextSize(14.0F);
            value.setGravity(1);
            value.setPadding(10, 5, 10, 5);
            this.valueLabels[index] = value;
        }

        // Cells are laid out in pairs: even positions go to the first table, odd ones to the second.
        int rows;
        TableRow[] firstRows;
        TableRow[] secondRows;
        // Example: with the five default codes and no "1028", length is 5, so rows is 3, firstRows
        // has 3 slots and secondRows has 2. Cells 0, 2 and 4 go to the first table, and cells 1
        // and 3 go to the second.
        if (length % 2 == 0) {
            rows = length / 2;
            firstRows = new TableRow[rows];
            secondRows = new TableRow[rows];
        } else {
            rows = length / 2 + 1;
            firstRows = new TableRow[rows];
            secondRows = new TableRow[rows - 1];
        }

        for (int row = 0; row < rows; ++row) {
            for (int column = 0; column < 2; ++column) {
                if (column == 0) {
                    int cell = row * 2 + column;
                    // This is reached only for an odd length, in the last row. For length 5 the
                    // first column never reaches it, since cells 0, 2 and 4 are all below 5.
                    if (cell >= length) {
                        break;
                    }

                    firstRows[row] = new TableRow(this);
                    TextView firstLabel = this.leftLabels[cell];
                    firstLabel.setPadding(10, 5, 10, 5);
                    firstLabel.setGravity(Gravity.LEFT);
                    TextView firstValue = this.valueLabels[cell];
                    firstValue.setPadding(10, 5, 10, 5);
                    firstValue.setGravity(Gravity.LEFT);
                    if (firstLabel != null) {
                        firstRows[row].addView(firstLabel);
                        firstLabel.setText(labelNames[cell]);
                    }

                    if (firstValue != null) {
                        firstRows[row].addView(firstValue);
                        firstValue.setText("--");
                    }
                } else {
                    int cell = row * 2 + column;
                    // For length 5, row 2 column 1 gives cell 5, so the loop stops here and
                    // secondRows, which has only 2 slots, is never indexed at 2.
                    if (cell >= length) {
                        break;
                    }

                    secondRows[row] = new TableRow(this);
                    TextView secondLabel = this.leftLabels[cell];
                    secondLabel.setPadding(10, 5, 10, 5);
                    secondLabel.setGravity(Gravity.LEFT);
                    TextView secondValue = this.valueLabels[cell];
                    secondValue.setPadding(10, 5, 10, 5);
                    secondValue.setGravity(Gravity.LEFT);
                    if (secondLabel != null) {
                        secondRows[row].addView(secondLabel);
                        secondLabel.setText(labelNames[cell]);
                    }

                    if (secondValue != null) {
                        secondRows[row].addView(secondValue);
                        secondValue.setText("--");
                    }
                }
            }
        }

        // Every first-table row exists. A second-table row is added only when that index exists in
        // secondRows and was filled.
        for (; tableIndex < rows; ++tableIndex) {
            firstTable.addView(firstRows[tableIndex]);
            if (tableIndex < secondRows.length && secondRows[tableIndex] != null) {
                secondTable.addView(secondRows[tableIndex]);
            }
        }
    }

    private void refreshTable() {
        // Only the first call after a successful summary sends the list request, because
        // requestSummary resets refreshCount to 0 and handleResponse sets refreshPending. Later
        // calls only redraw the table.
        if (refreshCount == 0 && refreshPending) {
            requestList(false);
            refreshPending = false;
            ++refreshCount;
        }

        dataTable.postInvalidate();
    }

    /**
     * Needs selectedRow, which is set in onTableRowClick. Cell i is paired with columnTitles[i] as
     * a "\n title: value" line, a null cell shows as "-", and the text is passed under key "str".
     */
    public void showDetail() {
        if (holdingCount != 0) {
            String[] row = selectedRow.data;
            StringBuffer st = new StringBuffer();

            int i;
            for (i = 0; i < row.length; ++i) {
                String dataText = row[i];
                if (dataText == null) {
                    dataText = "-";
                }

                st.append("\n");
                st.append(columnTitles[i]);
                st.append(": ");
                st.append(dataText);
            }

            Bundle bundle = new Bundle();
            bundle.putString("str", st.toString());
            startScreen(TradeTextNew.class, bundle);
        }
    }

    /**
     * Resetting refreshCount here lets the next successful summary trigger a new list request.
     * When the user is not logged in, nothing is sent.
     */
    public void requestSummary() {
        if (TradeUtils.isLoggedIn()) {
            refreshCount = 0;
            TradePacket prepacket = TradeUtils.createPacket("12578");
            prepacket.setField("1028", "" + tabIndex);
            CryptoPacket[] packet = new CryptoPacket[]{new CryptoPacket(prepacket.toBytes())};
            summaryRequest = new TradeRequest(packet);
            registRequestListener(summaryRequest);
            sendRequest(summaryRequest, true);
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // A tag of 0 closes the screen. Any other tag is ignored, and the click is always reported
        // as handled.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace theme) {
        super.changeLookFace(theme);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleObj) {
        titleObj.style = 40;
        titleObj.title = "资金股份";
    }

    @Override
    public void getTitle(DzhHeader header) {

    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Only responses to the current summaryRequest or listRequest are acted on, and only when
        // the connection check on the packet passes.
        super.handleResponse(request, response);
        TradeResponse2 resp = (TradeResponse2) response;
        CryptoPacket packet = resp.getTradePack();
        if (CryptoPacket.checkConnected(packet, this)) {
            if (request == summaryRequest) {
                TradePacket resPacket = TradePacket.parse(packet.getPayload());
                // On failure, the error is shown and every value resets to "--". refreshPending
                // stays unset, so no list request follows.
                if (!resPacket.isSuccess()) {
                    promptTrade(resPacket.getErrorMessage());

                    TextView[] labels = this.valueLabels;
                    int count = labels.length;
                    for (int index = 0; index < count; ++index) {
                        TextView tv = labels[index];
                        tv.setText("--");
                    }
                    return;
                }

                holdingCount = resPacket.getRowCount();
                if (holdingCount > 0) {

                    // Prefer the row flagged with "1415" = "1", otherwise the first row.
                    int rowIndex;
                    // Example: with three rows where row 1 has "1415" equal to "1", rowIndex is 1.
                    // If no row is flagged, the loop ends at 3 and is reset to 0 just below.
                    for (rowIndex = 0; rowIndex < holdingCount; ++rowIndex) {
                        String s = resPacket.getField(rowIndex, "1415");
                        if (s != null && s.equals("1")) {
                            break;
                        }
                    }
                    if (rowIndex >= holdingCount) {
                        rowIndex = 0;
                    }

                    // buildTable makes codes and valueLabels the same length in both of its
                    // branches, so every code has a label to fill.
                    int count = codes.length;
                    for (int j = 0; j < count; ++j) {
                        String data = resPacket.getField(rowIndex, codes[j]);
                        valueLabels[j].setTextColor(Color.BLACK);
                        valueLabels[j].setText(data);
                    }
                } else {
                    TextView[] labels = this.valueLabels;
                    int count = labels.length;
                    for (int iter = 0; iter < count; ++iter) {
                        TextView tvLabel = labels[iter];
                        tvLabel.setText("--");
                    }
                }

                // An empty success still sets the flag, so the list is requested whenever a
                // summary succeeds.
                refreshPending = true;
                refreshTable();
            }

            if (request == listRequest) {
                TradePacket resPacket = TradePacket.parse(packet.getPayload());
                if (!resPacket.isSuccess()) {
                    promptTrade(resPacket.getErrorMessage());
                    return;
                }
                listCount = resPacket.getRowCount();
                // The no-record background appears only if this response is empty and no rows are
                // left from earlier pages. Otherwise the table shows white.
                if (listCount == 0 && dataTable.getDataModel().size() == 0) {
                    dataTable.setBackgroundResource(R.drawable.norecord);
                } else {
                    dataTable.setBackgroundColor(getResources().getColor(R.color.white));
                    if (listCount > 0) {
                        // The total comes from field "1289". If it is -1, a full page is taken to
                        // mean more pages may follow: 10 rows with pageSize 10 sets hasMoreData,
                        // and 7 rows clears it.
                        totalRecords = resPacket.getInt("1289");
                        if (totalRecords == -1) {
                            if (listCount == pageSize) {
                                hasMoreData = true;
                            } else {
                                hasMoreData = false;
                            }
                        }

                        List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                        for (int i = 0; i < listCount; ++i) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] cells = new String[columnTitles.length];
                            int[] colors = new int[columnTitles.length];

                            for (int j = 0; j < columnTitles.length; ++j) {
                                // A field that cannot be read, or whose read throws, becomes "--",
                                // so later steps never see an exception from a missing field.
                                try {
                                    cells[j] = resPacket.getField(i, columnCodes[j]).trim();
                                    if (cells[j] == null) {
                                        cells[j] = "--";
                                    }
                                } catch (Exception err) {
                                    cells[j] = "--";
                                }

                                // Numeric values in columns "1064" and "1233" are parsed and
                                // passed to colorForValue. Values that fail to parse are logged,
                                // and the row is still built.
                                if (columnCodes[j].equals("1064") || columnCodes[j].equals("1233")) {
                                    if (!cells[j].equals("--")) {
                                        try {
                                            colorForValue(Double.parseDouble(cells[j]));
                                        } catch (NumberFormatException e) {
                                            Functions.logException(e);
                                        }
                                    }
                                }

                                // The display text is formatted per column code after the raw
                                // value has been checked, so the numeric parse above sees the
                                // unformatted string.
                                cells[j] = TradeUtils.formatValue(columnCodes[j], cells[j]);
                            }

                            // Every cell in the row gets the same header text color.
                            for (int k = 0; k < columnTitles.length; ++k) {
                                colors[k] = getResources().getColor(R.color.list_header_text_color);
                            }

                            row.data = cells;
                            row.colors = colors;
                            // Field "2285" from the same response row is stored as the row's code.
                            row.code = resPacket.getField(i, "2285");
                            rows.add(row);
                        }

                        // pageOffset is both the key for the saved packet and the position where
                        // dataTable places these rows.
                        saveRowData(resPacket, pageOffset);
                        dataTable.refreshData(rows, pageOffset);
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (request == listRequest) {
            dataTable.finishLoading();
        }

        if (this == AppContext.getInstance().getTopActivity()) {
            promptNetError(1);
        }
    }

    /**
     * Order matters here. The two summary tables must be found before buildTable, buildTable must
     * create valueLabels before requestSummary can get a response that writes them, and the
     * columns are reordered before they become headers.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fundstock_layout);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setOnHeaderButtonClickListener(this);
        header.setup(this, this);
        rmbButton = (Button) findViewById(R.id.funkstock_rmb_button);
        rmbIndicator = (ImageView) findViewById(R.id.funkstock_rmb_indicator);
        dollarButton = (Button) findViewById(R.id.funkstock_doller_button);
        dollarIndicator = (ImageView) findViewById(R.id.funkstock_doller_indicator);
        hkButton = (Button) findViewById(R.id.funkstock_hk_button);
        hkIndicator = (ImageView) findViewById(R.id.funkstock_hk_indicator);
        Resources res = getResources();
        selectedColor = res.getColor(R.color.sub_title_text_selected_color);
        normalColor = res.getColor(R.color.sub_title_text_color);
        rmbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // tabIndex is set before requestSummary so that the request carries the new tab.
                // The buttons are restyled after the request is sent.
                tabIndex = 0;
                requestSummary();
                rmbButton.setTextColor(selectedColor);
                rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
                dollarButton.setTextColor(normalColor);
                dollarIndicator.setBackgroundColor(-1);
                hkButton.setTextColor(normalColor);
                hkIndicator.setBackgroundColor(-1);
            }
        });
        dollarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                tabIndex = 1;
                requestSummary();
                dollarButton.setTextColor(selectedColor);
                rmbButton.setTextColor(normalColor);
                hkButton.setTextColor(normalColor);
                rmbIndicator.setBackgroundColor(-1);
                dollarIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
                hkIndicator.setBackgroundColor(-1);
            }
        });
        hkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                tabIndex = 2;
                requestSummary();
                hkButton.setTextColor(selectedColor);
                rmbButton.setTextColor(normalColor);
                dollarButton.setTextColor(normalColor);
                rmbIndicator.setBackgroundColor(-1);
                dollarIndicator.setBackgroundColor(-1);
                hkIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
            }
        });
        StockOptionsColumns.rearrangeColumns(columnTitles, columnCodes);
        dataTable = (TableLayoutGroup) findViewById(R.id.funkstock_tableLayout);
        dataTable.setHeaderColumn(columnTitles);
        dataTable.setPullDownLoading(false);
        dataTable.setColumnClickable(null);
        dataTable.setContinuousLoading(true);
        dataTable.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        dataTable.setDrawHeaderSeparateLine(false);
        dataTable.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        dataTable.setHeaderHeight(56);
        dataTable.setContentRowHeight(96);
        dataTable.setLeftPadding(25);
        dataTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        dataTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        dataTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        dataTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int page) {
                // The page value is treated as a record offset. Example: with totalRecords 25,
                // page 20 requests offset 20 and size 10, while page 30 just ends loading. If the
                // total is unknown, paging goes on only while hasMoreData holds.
                if (totalRecords == -1) {
                    if (hasMoreData) {
                        pageSize = 10;
                        pageOffset = page;
                        requestList(false);
                    } else {
                        dataTable.finishLoading();
                    }
                } else if (page >= totalRecords) {
                    dataTable.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = page;
                    requestList(false);
                }

            }

            @Override
            public void loadingUp() {
                // Pulling up reloads from offset 0 with 20 rows.
                pageSize = 20;
                pageOffset = 0;
                requestList(false);
            }
        });
        dataTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 tr, int newSortId, int rowIndex) {

            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 tr, int rowIndex) {
                // The row and its index are stored before onRowClicked, because showDetail reads
                // selectedRow.
                selectedRow = tr;
                selectedRowIndex = rowIndex;
                onRowClicked();
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 tr) {

            }

            @Override
            public void onTableHeaderClick(int column) {

            }
        });

        // The starting tab styling matches tabIndex 0, which the constructor sets.
        rmbButton.setTextColor(selectedColor);
        dollarButton.setTextColor(normalColor);
        hkButton.setTextColor(normalColor);
        rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
        dollarIndicator.setBackgroundColor(-1);
        hkIndicator.setBackgroundColor(-1);
        firstTable = (TableLayout) findViewById(R.id.auto_table);
        secondTable = (TableLayout) findViewById(R.id.auto_table2);
        buildTable();
        requestSummary();
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (request == listRequest) {
            dataTable.finishLoading();
        }

        if (this == AppContext.getInstance().getTopActivity()) {
            promptNetError(9);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens stock search, and the event is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(SearchStockScreen.class);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the message in a warning dialog whose single confirm button has no listener.
     */
    @Override
    public void promptTrade(String msg) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setConfirmButton(getString(R.string.confirm), null);
        dialog.showIn(this);
    }

    public void onRowClicked() {
        showDetail();
    }

    /**
     * Sends request "12580" with empty "2285" and "2286", the offset in "1206" and the size in
     * "1277". Replacing listRequest means only the latest list response is handled. Nothing is
     * sent when the user is not logged in.
     */
    public void requestList(boolean isBackground) {
        if (TradeUtils.isLoggedIn()) {
            TradePacket prepacket = TradeUtils.createPacket("12580");
            prepacket.setField("2285", "");
            prepacket.setField("2286", "");
            prepacket.setIntField("1206", pageOffset);
            prepacket.setIntField("1277", pageSize);
            CryptoPacket[] packet = new CryptoPacket[]{new CryptoPacket(prepacket.toBytes())};
            listRequest = new TradeRequest(packet);
            registRequestListener(listRequest);
            sendRequest(listRequest, isBackground);
        }
    }

    /**
     * Returns one of three colors chosen by the sign of the value: positive, negative or zero.
     */
    private int colorForValue(double value) {
        return value > 0.0D ? -56541 : (value < 0.0D ? -12934322 : -8553091);
    }
}
