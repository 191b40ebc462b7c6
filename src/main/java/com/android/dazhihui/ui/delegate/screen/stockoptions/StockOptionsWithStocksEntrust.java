/*
 * An Android screen that locks or unlocks securities for options trading, chosen by the "category"
 * intent extra. init builds the views and table and sends the first page request. Typing six
 * digits, or tapping a table row, sets stockCode and asks for the name; the name response triggers
 * the available-quantity request. Confirm shows a dialog and then sends the entrust; its response
 * clears the inputs and reloads the list from the top. Every response comes back through
 * handleResponse, which routes it by comparing the request object with the stored request fields;
 * the market and type references picked while building the list request are reused by the later
 * requests.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtils;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsWithStocksEntrust extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private EditText codeEdit;
    private EditText nameEdit;
    private TextView availableLabel;
    private EditText availableCountEdit;
    private TextView countLabel;
    private EditText countEdit;
    private Button clearButton;
    private Button confirmButton;
    private ImageView subtractImage;
    private ImageView addImage;
    private TableLayoutGroup table;
    /**
     * "1" for the lock category and "2" for unlock, sent as field 1026 in the list and entrust
     * requests.
     */
    private String entrustType;
    private String category;
    /**
     * pageSize is 20 for the first or refreshed page and 10 for each further page; startPosition
     * is the row offset that both the request and table.refreshData use.
     */
    private int pageSize = 20;
    private int startPosition = 0;
    /**
     * Set from field 1289 of each list response; -1 means no total came back, and then
     * hasMorePages guesses more rows exist when a full page arrived.
     */
    private int totalRows = -1;
    private boolean hasMorePages;
    private String[] headerNames;
    private String[] headerFieldIds;
    /**
     * Non-null only while the code field holds exactly six characters; confirmEntrust uses null to
     * reject the order.
     */
    private String stockCode;
    /**
     * Set only by requestStockList when flagValue is "1"; while either is null, the entrust and
     * count requests leave out fields 1755 and 2321.
     */
    private String stockMarketRef;
    private String stockTypeRef;
    /**
     * Kept so handleResponse can tell by identity which reply belongs to which request; each send
     * replaces the previous object.
     */
    private TradeRequest listRequest;
    private TradeRequest nameRequest;
    private TradeRequest submitCheckRequest;
    private TradeRequest maxCountRequest;
    private TradeRequest entrustRequest;

    /** 清空全部输入框(股票代码/名称/可用数量/委托数量) */
    private void clearInputs() {
        codeEdit.setText("");
        nameEdit.setText("");
        availableCountEdit.setText("");
        countEdit.setText("");
    }

    /** 清空仅名称和数量字段(代码变化时保留代码) */
    private void clearAmountFields() {
        nameEdit.setText("");
        availableCountEdit.setText("");
        countEdit.setText("");
    }

    /**
     * Must run before setupTable and setListeners, which use these views.
     */
    private void findViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        codeEdit = (EditText) findViewById(R.id.et_code);
        nameEdit = (EditText) findViewById(R.id.et_name);
        availableLabel = (TextView) findViewById(R.id.tv_ava_num);
        availableCountEdit = (EditText) findViewById(R.id.et_ava_count);
        countLabel = (TextView) findViewById(R.id.tv_num);
        countEdit = (EditText) findViewById(R.id.et_count);
        subtractImage = (ImageView) findViewById(R.id.count_subtract_img);
        addImage = (ImageView) findViewById(R.id.count_add_img);
        clearButton = (Button) findViewById(R.id.btn_clear);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        table = (TableLayoutGroup) findViewById(R.id.tableLayout);
    }

    private void setupTable() {
        Bundle extras = getIntent().getExtras();
        // A missing extra becomes "", which then falls into the finish() branch below.
        category = extras.getString("category");
        if (category == null) category = "";

        header.setup(this, this);

        if (category.equals("证券锁定")) {
            entrustType = "1";
            availableLabel.setText("可锁定数");
            countLabel.setText("锁定数量");
        } else if (category.equals("证券解锁")) {
            entrustType = "2";
            availableLabel.setText("可解锁数");
            countLabel.setText("解锁数量");
        } else {
            finish();
        }

        // setListeners runs later and sets a six-character filter, which replaces this one.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        headerNames = StockOptionsColumns.headerTitles;
        headerFieldIds = StockOptionsColumns.headerIds;
        // The shared static arrays are reordered in place, and headerNames/headerFieldIds refer to
        // those same arrays, so the table header and the response parsing both use the new column
        // order.
        StockOptionsColumns.rearrangeColumns(headerNames, headerFieldIds);
        table.setHeaderColumn(headerNames);
        table.setPullDownLoading(false);
        table.setLoadingDown(false);
        table.setColumnClickable(null);
        table.setContinuousLoading(true);
        table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        table.setDrawHeaderSeparateLine(false);
        table.setHeaderTextColor(getResources().getColor(R.color.gray));
        table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        // getContentHeight is the height of one content row (as CapitalHoldActivity reads it), so
        // rows become four fifths of it, as in the sibling entrust screens.
        table.setContentRowHeight(table.getContentHeight() / 5 * 4);
        table.setLeftPadding(25);
        table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        table.setFirstColumnColorDifferent(true);

        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int dataSize) {
                // Example: no total given and the first page returned 20 of 20 rows, so the next
                // request asks for 10 rows from offset 20; with totalRows 35, a table of 30 rows
                // asks from offset 30, and one of 35 stops loading.
                if (totalRows == -1) {
                    if (hasMorePages) {
                        pageSize = 10;
                        startPosition = dataSize;
                        requestStockList();
                    } else {
                        table.finishLoading();
                    }
                } else if (dataSize >= totalRows) {
                    table.finishLoading();
                } else {
                    pageSize = 10;
                    startPosition = dataSize;
                    requestStockList();
                }
            }

            @Override
            public void loadingUp() {
                // Pulling up restarts from offset 0 with a 20-row page.
                pageSize = 20;
                startPosition = 0;
                requestStockList();
            }
        });

        table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow, int clickCol, int clickRow) {
            }

            @Override
            public void onTableHeaderClick(int clickCol) {
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow, int clickRow) {
                // Fill the code field from the stock id column (2287)
                if (clickRow >= 0 && clickRow < table.getDataModel().size()) {
                    String stockIdS = "";
                    String[] ids = headerFieldIds;
                    int len = ids.length;
                    for (int i = 0; i < len; i++) {
                        if (ids[i].equals("2287")) {
                            stockIdS = tableRow.data[i];
                            break;
                        }
                    }
                    codeEdit.setText(stockIdS);
                }
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow) {
            }
        });
    }

    private void confirmEntrust() {
        // Validate stock code
        if (stockCode == null) {
            showShortToast("  股票代码必须为完整的6位。");
            return;
        }
        if (stockCode != null && nameEdit.getText().toString().equals("")) {
            showShortToast("  请输入正确的股票代码。");
            return;
        }
        if (codeEdit.getText().toString().equals("") || countEdit.getText().toString().equals("")) {
            showShortToast("  股票代码、数量必须填写。");
            return;
        }
        // Build confirmation table
        DialogModel dialogModel = DialogModel.create();
        dialogModel.add("证券标的:", stockCode);
        dialogModel.add("证券名称:", nameEdit.getText().toString());
        dialogModel.add("委托数量:", countEdit.getText().toString());
        // Build dialog message
        String dialogMsg = "";
        // With an available count of 300 and a quantity of 500, a warning goes before the
        // question; an empty available field gives only the question. Both fields are read as
        // floats here.
        if (availableCountEdit.getText().toString().equals("")) {
            dialogMsg = "";
        } else if (Float.parseFloat(countEdit.getText().toString()) > Float.parseFloat(availableCountEdit.getText().toString())) {
            dialogMsg = dialogMsg + "\t\t委托数量大于最大委托，交易可能不成功。";
        }
        dialogMsg = dialogMsg + "\t\t是否交易?";
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("交易确认");
        dialog.setListData(dialogModel.getTableList());
        dialog.setContentText(dialogMsg);
        // The entrust goes out only when the user confirms; cancel does nothing.
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                showShortToast("  委托请求提交中，请稍等……");
                sendEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(this);
    }

    private void setListeners() {
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six characters trigger the name lookup and hide the keyboard; any other
                // length resets the code and clears the other fields.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    requestStockName();
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                } else {
                    stockCode = null;
                    clearAmountFields();
                }
            }
        });

        subtractImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps apply only after a name has been looked up.
                if (!nameEdit.getText().toString().equals("")) {
                    if (!countEdit.getText().toString().equals("")) {
                        int count = DrawUtils.parseIntSafe(countEdit.getText().toString());
                        // Steps down by 100 only from 100 or more, so 150 becomes 50 and 80 stays
                        // 80.
                        if (count >= 100) {
                            countEdit.setText((count - 100) + "");
                        }
                    }
                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nameEdit.getText().toString().equals("")) {
                    if (!countEdit.getText().toString().equals("")) {
                        int count = DrawUtils.parseIntSafe(countEdit.getText().toString());
                        // An empty quantity starts at 100; otherwise 100 is added, e.g. 200
                        // becomes 300.
                        countEdit.setText((count + 100) + "");
                    } else {
                        countEdit.setText("100");
                    }
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEntrust();
            }
        });
    }

    private void sendEntrust() {
        // Without loaded accounts nothing is sent; otherwise the first account row supplies fields
        // 1021 and 1019.
        if (TradeUtils.accounts == null) return;
        TradePacket packet = TradeUtils.createPacket("12582");
        packet.setString("1026", entrustType);
        packet.setString("1021", TradeUtils.accounts[0][0]);
        packet.setString("1019", TradeUtils.accounts[0][1]);
        packet.setString("2287", stockCode);
        packet.setString("1040", countEdit.getText().toString());
        // Add the 1755/2321 reference fields once they are known
        if (stockMarketRef != null && stockTypeRef != null) {
            packet.setString("1755", stockMarketRef);
            packet.setString("2321", stockTypeRef);
        }
        CryptoPacket[] packets = {new CryptoPacket(packet.getBytes())};
        entrustRequest = new TradeRequest(packets);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    public void requestStockList() {
        if (TradeUtils.accounts == null) return;
        TradePacket packet = TradeUtils.createPacket("12586");
        packet.setString("1021", TradeUtils.accounts[0][0]);
        packet.setString("1019", TradeUtils.accounts[0][1]);
        packet.setString("2287", "");
        packet.setString("1026", entrustType);
        // Offset and size come from the paging state that the loading listener or the entrust
        // response set just before.
        packet.setInt("1206", startPosition);
        packet.setInt("1277", pageSize);
        // Pick the row of the current account, preferring one flagged "1"
        if (StockOptionsColumns.flagValue.equals("1") && StockOptionsColumns.rows != null) {
            String accountId = TradeUtils.accounts[0][0];
            int rowCount = StockOptionsColumns.rows.size();
            int foundIndex = -1;
            int firstMatch = -1;
            for (int i = 0; i < rowCount; i++) {
                StockOptionsColumns.StockOptionRow row = StockOptionsColumns.rows.get(i);
                // Example: with rows for accounts [A flag 0, B, A flag 1] and account A, index 2
                // is chosen; without a flagged A row the first A (index 0) is used; with no A row
                // at all, row 0 is used.
                if (accountId.equals(row.code)) {
                    if (row.flag != null && row.flag.equals("1")) {
                        foundIndex = i;
                        break;
                    }
                    if (firstMatch == -1) {
                        firstMatch = i;
                    }
                }
            }
            if (foundIndex != -1) {
                firstMatch = foundIndex;
            } else if (firstMatch == -1) {
                firstMatch = 0;
            }
            stockMarketRef = StockOptionsColumns.rows.get(firstMatch).market;
            // The row's name field, not its code, goes to stockTypeRef and field 2321.
            stockTypeRef = StockOptionsColumns.rows.get(firstMatch).name;
            packet.setString("1755", stockMarketRef);
            packet.setString("2321", stockTypeRef);
        }
        CryptoPacket[] packets = {new CryptoPacket(packet.getBytes())};
        listRequest = new TradeRequest(packets);
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    public void requestStockName() {
        // Runs only with a full code; the reply fills the name and then asks for the available
        // count.
        if (stockCode == null || TradeUtils.accounts == null) return;
        TradePacket packet = TradeUtils.createPacket("11102");
        packet.setString("1003", "0");
        packet.setString("1036", stockCode);
        packet.setString("2315", "");
        CryptoPacket[] packets = {new CryptoPacket(packet.getBytes())};
        nameRequest = new TradeRequest(packets);
        registRequestListener(nameRequest);
        sendRequest(nameRequest, true);
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 closes the screen; the click counts as handled whatever the tag.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleOut) {
        titleOut.style = 40;
        // The header shows the category text that chose lock or unlock.
        titleOut.title = category;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        CryptoPacket cryptoPacket = tradeResponse.getTradePack();
        // Nothing is processed unless checkConnected accepts the packet; each branch then parses
        // its own payload.
        if (CryptoPacket.checkConnected(cryptoPacket, this)) {
            if (request == listRequest) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isOk()) {
                    Toast toast = Toast.makeText(this, packet.getMessage(), Toast.LENGTH_SHORT);
                    // 17 is the value of Gravity.CENTER, so the error toast appears mid-screen.
                    toast.setGravity(17, 0, 0);
                    toast.show();
                    return;
                }
                int rowCount = packet.getRowCount();
                totalRows = packet.getInt("1289");
                if (totalRows == -1) {
                    // Example: pageSize 10 and 10 rows back means more may follow; 7 rows ends
                    // loading at the next pull.
                    hasMorePages = rowCount == pageSize;
                }
                // The no-record background appears only when this reply is empty and the table
                // holds no rows, so an empty later page leaves earlier rows in place.
                if (rowCount == 0 && table.getDataModel().size() == 0) {
                    table.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                table.setBackgroundColor(getResources().getColor(R.color.white));
                List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                if (rowCount > 0) {
                    for (int i = 0; i < rowCount; i++) {
                        TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                        // Each cell is read by the column's field id in header order; a failed
                        // read becomes "-" before TradeUtils.formatValue runs on it.
                        String[] rowData = new String[headerNames.length];
                        int[] colors = new int[headerNames.length];
                        for (int col = 0; col < headerNames.length; col++) {
                            try {
                                rowData[col] = packet.getString(i, headerFieldIds[col]).trim();
                            } catch (Exception e) {
                                rowData[col] = "-";
                            }
                            rowData[col] = TradeUtils.formatValue(headerFieldIds[col], rowData[col]);
                            colors[col] = getResources().getColor(R.color.list_header_text_color);
                        }
                        tableRow.data = rowData;
                        tableRow.colors = colors;
                        // The row keeps its 2287 value separately from the displayed cells.
                        tableRow.code = packet.getString(i, "2287");
                        rows.add(tableRow);
                    }
                    saveRowData(packet, startPosition);
                    // Rows are placed from startPosition, so a page from offset 0 replaces the
                    // list and later pages extend it.
                    table.refreshData(rows, startPosition);
                }
            }
            if (request == nameRequest) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isOk()) return;
                // An empty reply leaves the name blank, so confirmEntrust and the +/- buttons stay
                // blocked and no count is requested.
                if (packet.getRowCount() != 0) {
                    nameEdit.setText(packet.getString(0, "1037"));
                    requestAvailableCount();
                }
            }
            if (request == submitCheckRequest) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isOk()) {
                    promptTrade(packet.getMessage());
                    return;
                }
                if (packet.getRowCount() == 0) return;
                nameEdit.setText(packet.getString(0, "1037"));
            }
            if (request == maxCountRequest) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isOk()) {
                    promptTrade(packet.getMessage());
                    return;
                }
                // An empty reply shows 0 as the available quantity.
                if (packet.getRowCount() == 0) {
                    availableCountEdit.setText("0");
                } else {
                    availableCountEdit.setText(packet.getString(0, "1462"));
                }
            }
            if (request == entrustRequest) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                // The inputs are cleared whether or not the entrust succeeded.
                clearInputs();
                if (packet.isOk()) {
                    promptTrade("  委托请求提交成功，委托号为：" + packet.getString(0, "1042"));
                    table.clearData();
                    // After a success the list reloads from offset 0 with the current pageSize,
                    // which is 10 once more pages were loaded.
                    startPosition = 0;
                    table.clearData();
                    table.postInvalidate();
                    requestStockList();
                } else {
                    promptTrade(packet.getMessage());
                }
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The order matters: views must exist before the table setup and listeners, and the first
        // list request needs entrustType from setupTable.
        setContentView(R.layout.stockoptions_stocks_entrust);
        findViews();
        setupTable();
        setListeners();
        requestStockList();
    }

    @Override
    public void onOptionMenuSelect(int itemId) {
    }

    public void requestAvailableCount() {
        // Reads the code from the field instead of stockCode; field 1026 is "8" for the lock
        // category and "9" otherwise.
        String code = codeEdit.getText().toString();
        if (code.length() != 6 || TradeUtils.accounts == null) return;
        TradePacket packet = TradeUtils.createPacket("12570");
        packet.setString("1026", category.equals("证券锁定") ? "8" : "9");
        packet.setString("1021", TradeUtils.accounts[0][0]);
        packet.setString("1019", TradeUtils.accounts[0][1]);
        packet.setString("2285", "");
        packet.setString("1041", "");
        packet.setString("1213", "");
        packet.setString("2287", code);
        // Add the 1755/2321 reference fields once they are known
        if (stockMarketRef != null && stockTypeRef != null) {
            packet.setString("1755", stockMarketRef);
            packet.setString("2321", stockTypeRef);
        }
        CryptoPacket[] packets = {new CryptoPacket(packet.getBytes())};
        maxCountRequest = new TradeRequest(packets);
        registRequestListener(maxCountRequest);
        sendRequest(maxCountRequest, true);
    }
}
