/*
 * An options-exercise entry screen: the user enters an 8-character contract code or taps a row in
 * the paged contract table, and the screen fetches the contract's name and price, then the
 * quantity available to exercise, and sends an entrust order after a confirmation dialog. Each of
 * the four request kinds goes through the base activity's sendRequest, and its reply comes back
 * through handleResponse, which tells them apart by comparing the request against the stored
 * request fields. Text watchers chain the lookups: a full code triggers queryCode, its reply fills
 * the price field, and that price change triggers queryAvailable while availableStale is set. A
 * background RefreshThread counts half-second ticks until onDestroy sets stopped.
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
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsWarrant extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    /**
     * Sleep interval in milliseconds for each RefreshThread pass.
     */
    private static final int TIMEOUT = 500;

    private DzhHeader header;
    private EditText codeEdit;
    private EditText nameEdit;
    private EditText priceEdit;
    private TextView availableView;
    private EditText countEdit;
    private ImageView subtractImg;
    private ImageView addImg;
    private Button clearButton;
    private Button confirmButton;

    private TableLayoutGroup tableLayout;
    private String[] headerColumns;
    private String[] columnKeys;

    /**
     * Holds the code field's text only while it is exactly 8 characters long, and is null
     * otherwise; submitEntrust and queryCode treat null as an incomplete code.
     */
    private String code;
    /**
     * pageSize and offset are read by queryList when it builds the request. loadingUp resets them
     * to 20 and 0, and loadingDown uses 10 and the table's next page index.
     */
    private int pageSize = 20;
    private int offset = 0;
    /**
     * Set from the list reply. A value of -1 means the reply gave no total, so paging falls back
     * to hasMore, which is true when the last page came back full.
     */
    private int totalCount = -1;
    private boolean hasMore;

    /**
     * Each field holds only the latest request of its kind. handleResponse matches replies by
     * identity, so a reply to a request that has since been replaced matches no branch and is
     * dropped.
     */
    private TradeRequest listRequest;
    private TradeRequest availableRequest;
    private TradeRequest codeQueryRequest;
    private TradeRequest entrustRequest;

    /**
     * Set when the code changes or a table row is picked, and cleared only by a successful
     * available-quantity reply. While it is set, a price edit queries the available quantity at
     * once.
     */
    private boolean availableStale;
    /**
     * Volatile because onDestroy writes it on the UI thread while RefreshThread reads it in its
     * loop.
     */
    private volatile boolean stopped = false;
    private StockOptionsWarrant.RefreshThread refreshThread;

    /**
     * Clearing codeEdit fires the code watcher, which also resets code to null and sets
     * availableStale.
     */
    private void clearAll() {
        codeEdit.setText("");
        nameEdit.setText("");
        priceEdit.setText("");
        availableView.setText("");
        countEdit.setText("");
    }

    /**
     * Leaves the code field untouched. The code watcher calls this for every code length except 8.
     */
    private void clearFields() {
        nameEdit.setText("");
        priceEdit.setText("");
        availableView.setText("");
        countEdit.setText("");
    }

    /**
     * Must run after setContentView and before setupTable and setupListeners, which use these
     * fields.
     */
    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        codeEdit = (EditText) findViewById(R.id.et_code);
        nameEdit = (EditText) findViewById(R.id.et_name);
        priceEdit = (EditText) findViewById(R.id.et_price);
        availableView = (TextView) findViewById(R.id.tv_ava_count);
        countEdit = (EditText) findViewById(R.id.et_count);
        subtractImg = (ImageView) findViewById(R.id.count_subtract_img);
        addImg = (ImageView) findViewById(R.id.count_add_img);
        clearButton = (Button) findViewById(R.id.btn_clear);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        tableLayout = (TableLayoutGroup) findViewById(R.id.tableLayout_warrant);
    }

    /**
     * Sets up the header, caps code input at 8 characters, starts RefreshThread, and configures
     * the table's columns, styling, paging and row clicks.
     */
    private void setupTable() {
        header.setup(this, this);
        codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        refreshThread = new StockOptionsWarrant.RefreshThread();
        // A newly built thread has pending false, so the thread is started here.
        if (!refreshThread.pending) {
            refreshThread.start();
        }
        headerColumns = StockOptionsColumns.columnTitles;
        columnKeys = StockOptionsColumns.columnIds;
        // The row-building loop in handleResponse and the row-click handler index headerColumns
        // and columnKeys by the same position, so after this call both arrays must match in length
        // and order.
        StockOptionsColumns.rearrangeColumns(headerColumns, columnKeys);
        tableLayout.setHeaderColumn(headerColumns);
        tableLayout.setPullDownLoading(false);
        tableLayout.setLoadingDown(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        // Integer division comes first, so for example a content height of 503 gives 503/5 = 100,
        // then 100*4 = 400.
        tableLayout.setContentRowHeight(tableLayout.getContentHeight() / 5 * 4);
        tableLayout.setLeftPadding(25);
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

            @Override
            public void loadingDown(int nextPage) {
                if (StockOptionsWarrant.this.totalCount == -1) {
                    if (StockOptionsWarrant.this.hasMore) {
                        StockOptionsWarrant.this.pageSize = 10;
                        StockOptionsWarrant.this.offset = nextPage;
                        StockOptionsWarrant.this.queryList();
                    } else {
                        StockOptionsWarrant.this.tableLayout.finishLoading();
                    }
                } else if (nextPage >= StockOptionsWarrant.this.totalCount) {
                    StockOptionsWarrant.this.tableLayout.finishLoading();
                } else {
                    StockOptionsWarrant.this.pageSize = 10;
                    StockOptionsWarrant.this.offset = nextPage;
                    StockOptionsWarrant.this.queryList();
                }
            }

            @Override
            public void loadingUp() {
                // Pull-up reloads the first 20 rows from the start.
                StockOptionsWarrant.this.pageSize = 20;
                StockOptionsWarrant.this.offset = 0;
                StockOptionsWarrant.this.queryList();
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int colIndex) {
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
                List<TableLayoutGroup.TableRow2> models = tableLayout.getDataModel();
                // Ignores indices outside the current data model.
                if (rowIndex >= 0 && rowIndex < models.size()) {
                    String code = "";
                    // Copies the cell from the column keyed "2285", the same key the outgoing
                    // requests use for code. If no column has that key, the code field is set to
                    // an empty string.
                    for (int i = 0; i < StockOptionsWarrant.this.columnKeys.length; ++i) {
                        if (StockOptionsWarrant.this.columnKeys[i].equals("2285")) {
                            code = row.data[i];
                            break;
                        }
                    }
                    // An 8-character value here fires the code watcher, which sets code and calls
                    // queryCode.
                    codeEdit.setText(code);
                    // Makes the next price change, usually the one the code lookup's reply causes,
                    // query the available quantity.
                    availableStale = true;
                }
            }

            @Override
            public void onTableHeaderClick(int colNum) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
            }
        });
    }

    private void submitEntrust() {
        // The checks run in order: no full code, then no looked-up name, then any empty code,
        // price or count field. Each shows its own toast and stops.
        if (code == null) {
            showShortToast("  合约代码必须为完整的8位。");
            return;
        }
        if (code != null && nameEdit.getText().toString().equals("")) {
            showShortToast("  请输入正确的合约编码。");
            return;
        } else if (codeEdit.getText().toString().equals("") ||
                priceEdit.getText().toString().equals("") ||
                countEdit.getText().toString().equals("")) {
            showShortToast("  合约代码、价格、数量必须填写。");
            return;
        }

        DialogModel tableList = DialogModel.create();
        tableList.add("合约编号:", code);
        tableList.add("合约名称:", nameEdit.getText().toString());
        tableList.add("行权价格:", priceEdit.getText().toString());
        tableList.add("委托数量:", countEdit.getText().toString());
        String msg = "";
        // Adds a warning when the count exceeds the shown available quantity. For example, a count
        // of 5 against 3 available appends the warning before the final question.
        if (!availableView.getText().toString().equals("") &&
                Float.parseFloat(countEdit.getText().toString()) > Float.parseFloat(availableView.getText().toString())) {
            msg = msg + "\t\t委托数量大于可行权量，交易可能不成功。";
        }

        msg = msg + "\t\t是否交易?";
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("交易确认");
        confirmDialog.setListData(tableList.getTableList());
        confirmDialog.setContentText(msg);
        // The order is sent only from the confirm button; cancel has no listener.
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                StockOptionsWarrant.this.showShortToast("  委托请求提交中，请稍等……");
                StockOptionsWarrant.this.sendEntrust();
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(this);
    }

    private void setupListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The LengthFilter(8) set in setupTable caps the input, so a length of 8 means a
                // complete code. The keyboard is hidden once the lookup is sent.
                if (s.length() == 8) {
                    code = s.toString();
                    queryCode();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                } else {
                    // Any shorter code invalidates the looked-up name, price, available quantity
                    // and count.
                    code = null;
                    availableStale = true;
                    clearFields();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty price restarts the tick count and disarms the thread.
                if (priceEdit.getText().toString().length() == 0) {
                    refreshThread.ticks = 0;
                    refreshThread.pending = false;
                }

                // Acts only while the code is complete. A stale quantity is queried right away;
                // otherwise the tick count restarts and the thread is marked pending.
                if (codeEdit.getText().toString().length() == 8) {
                    if (availableStale) {
                        queryAvailable();
                    } else {
                        refreshThread.ticks = 0;
                        refreshThread.pending = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        subtractImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!nameEdit.getText().toString().equals("")) {
                    if (!countEdit.getText().toString().equals("")) {
                        int intCount = DrawUtils.parseIntSafe(countEdit.getText().toString());
                        // Stops at zero: a count of 1 becomes 0, and a count of 0 stays unchanged.
                        if (intCount < 1) {
                            return;
                        }
                        --intCount;
                        countEdit.setText(intCount + "");
                    }
                }
            }
        });
        addImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both count buttons act only when the name field is non-empty, which the code
                // lookup's reply fills. An empty count starts at 1.
                if (!nameEdit.getText().toString().equals("")) {
                    if (!countEdit.getText().toString().equals("")) {
                        int intCount = DrawUtils.parseIntSafe(countEdit.getText().toString());
                        ++intCount;
                        countEdit.setText(intCount + "");
                    } else {
                        countEdit.setText("1");
                    }
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StockOptionsWarrant.this.clearAll();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StockOptionsWarrant.this.submitEntrust();
            }
        });
    }

    private void sendEntrust() {
        // Sends nothing when no accounts are loaded. Otherwise it uses the first account row,
        // putting element 1 in "1019" and element 0 in "1021".
        if (TradeUtils.accounts == null) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12562");
        tradePacket.setString("1019", TradeUtils.accounts[0][1]);
        tradePacket.setString("1021", TradeUtils.accounts[0][0]);
        tradePacket.setString("2285", code);
        tradePacket.setString("1041", priceEdit.getText().toString());
        tradePacket.setString("1040", countEdit.getText().toString());
        CryptoPacket packets[] = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.toBytes());
        // Kept in a field so handleResponse can recognise the order's reply.
        entrustRequest = new TradeRequest(packets);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    public void queryList() {
        // Asks for the whole list, with empty "2285" and "2286" set to "0", paged by the current
        // offset and pageSize fields.
        TradePacket tradePacket = TradeUtils.createPacket("12580");
        tradePacket.setString("2285", "");
        tradePacket.setString("2286", "0");
        tradePacket.setInt("1206", offset);
        tradePacket.setInt("1277", pageSize);
        CryptoPacket packets[] = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.toBytes());
        listRequest = new TradeRequest(packets);
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    public void queryAvailable() {
        // Returns unless the code field holds a full 8 characters. It sends the current price text
        // with the first account's fields.
        if (codeEdit.getText().toString().length() != 8) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12570");
        tradePacket.setString("1026", "7");
        tradePacket.setString("1021", TradeUtils.accounts[0][0]);
        tradePacket.setString("1019", TradeUtils.accounts[0][1]);
        tradePacket.setString("2285", code);
        tradePacket.setString("1041", priceEdit.getText().toString());
        tradePacket.setString("1213", "");
        tradePacket.setString("2287", "");
        CryptoPacket packets[] = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.toBytes());
        availableRequest = new TradeRequest(packets);
        registRequestListener(availableRequest);
        sendRequest(availableRequest, true);
    }

    public void queryCode() {
        // Returns without sending if there is no full code or no account list. The reply fills
        // name and price.
        if (code == null || TradeUtils.accounts == null) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12566");
        tradePacket.setString("2285", code);
        tradePacket.setString("1021", TradeUtils.accounts[0][0]);
        CryptoPacket packets[] = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.toBytes());
        codeQueryRequest = new TradeRequest(packets);
        registRequestListener(codeQueryRequest);
        sendRequest(codeQueryRequest, true);
    }

    @Override
    public boolean OnChildClick(View v) {
        // The header passes its button index as an Integer tag; index 0 closes the screen. It
        // always returns false.
        int id = ((Integer) v.getTag()).intValue();
        if (id == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "行权";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Runs the base handling first. A missing trade pack is reported only for an entrust,
        // because the order's outcome is then unknown.
        super.handleResponse(request, response);
        TradeResponse2 response2 = (TradeResponse2) response;
        CryptoPacket p = response2.getTradePack();
        if (p == null) {
            if (request == entrustRequest) {
                promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }

        if (request == listRequest) {
            TradePacket tradePacket = TradePacket.fromBytes(p.getPayload());
            if (!tradePacket.isSuccess()) {
                Toast toast = Toast.makeText(this, tradePacket.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(17, 0, 0);
                toast.show();
                return;
            } else {
                int count = tradePacket.getRowCount();
                // Overwritten on every successful list reply, so loadingDown always sees the
                // latest total.
                totalCount = tradePacket.getInt("1289");
                if (totalCount == -1) {
                    // Example: pageSize 10 with 10 rows sets hasMore; 7 rows clears it.
                    if (count == pageSize) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
                // The no-record background is shown only when the reply is empty and the table
                // already has no rows.
                if (count == 0 && tableLayout.getDataModel().size() == 0) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                    return;
                } else {
                    tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    List<TableLayoutGroup.TableRow2> dataModel = new ArrayList();
                    if (count > 0) {
                        for (int i = 0; i < count; ++i) {
                            TableLayoutGroup.TableRow2 header = new TableLayoutGroup.TableRow2();
                            String data[] = new String[headerColumns.length];
                            int color[] = new int[headerColumns.length];
                            for (int j = 0; j < headerColumns.length; ++j) {
                                try {
                                    // A missing or failing field becomes "-" before formatting.
                                    data[j] = tradePacket.getString(i, columnKeys[j]).trim();
                                } catch (Exception e) {
                                    data[j] = "-";
                                }
                                data[j] = TradeUtils.formatValue(columnKeys[j], data[j]);
                                color[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            header.data = data;
                            header.colors = color;
                            dataModel.add(header);
                        }
                        // Both calls get the offset field that queryList sent as "1206".
                        saveRowData(tradePacket, offset);
                        tableLayout.refreshData(dataModel, offset);
                    }
                }
            }
        } else if (request == availableRequest) {
            TradePacket tradePacket = TradePacket.fromBytes(p.getPayload());
            if (!tradePacket.isSuccess()) {
                promptTrade(tradePacket.getMessage());
                return;
            } else {
                // A reply with no rows shows the available quantity as 0.
                if (tradePacket.getRowCount() == 0) {
                    availableView.setText("0");
                } else {
                    availableView.setText(tradePacket.getString(0, "1462"));
                }

                availableStale = false;
            }
        } else if (request == codeQueryRequest) {
            TradePacket tradePacket = TradePacket.fromBytes(p.getPayload());
            if (!tradePacket.isSuccess()) {
                promptTrade(tradePacket.getMessage());
                return;
            } else {
                if (tradePacket.getRowCount() == 0) {
                    return;
                }

                // Filling the name enables the count buttons and passes submitEntrust's name
                // check. Setting the price fires the price watcher, which queries the available
                // quantity while availableStale is set.
                nameEdit.setText(tradePacket.getString(0, "1037"));
                priceEdit.setText(tradePacket.getString(0, "2294"));
            }
        } else if (request == entrustRequest) {
            TradePacket tradePacket = TradePacket.fromBytes(p.getPayload());

            // Clears the form before any result is shown; this also resets code through the code
            // watcher.
            clearAll();

            if (!tradePacket.isSuccess()) {
                promptTrade(tradePacket.getMessage());
            } else {
                promptTrade("  委托请求提交成功，委托号为：" + tradePacket.getString(0, "1042"));
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Goes through runOnUiThread so the prompt is shown on the UI thread.
        promptTradeOnUi("请求异常，请检查网络。");
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be set before binding views. The first list page (offset 0, size 20) is
        // requested last, once the table and listeners are ready.
        setContentView(R.layout.stockoptions_warrant);
        bindViews();
        setupTable();
        setupListeners();
        queryList();
    }

    @Override
    public void onOptionMenuSelect(int id) {
    }

    @Override
    protected void onDestroy() {
        // Setting stopped before the interrupt ensures that the loop sees it after the interrupted
        // sleep returns.
        stopped = true;
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        super.onDestroy();
    }

    private void promptTradeOnUi(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                StockOptionsWarrant.this.promptTrade(msg);
            }
        });
    }

    /**
     * An inner class, so it reads the activity's stopped flag. The UI thread writes its ticks and
     * pending fields from the price watcher.
     */
    class RefreshThread extends Thread {

        /**
         * Reset to 0 by the price watcher and increased once per pass.
         */
        public int ticks = 0;
        /**
         * Set when a price changes while the available quantity is not stale; cleared when the
         * price is emptied.
         */
        public boolean pending = false;

        @Override
        public void run() {
            // Loops until stopped is set, which onDestroy does, so the thread keeps
            // waking every TIMEOUT ms for as long as the screen lives. Each pass adds one to
            // ticks, so ticks counts roughly half-seconds since it was last reset to 0.
            while (!StockOptionsWarrant.this.stopped) {
                if (pending) {
                    int elapsed = ticks;
                }
                // An interrupt during the sleep is logged and ends the wait early; the loop
                // condition then decides whether to continue.
                try {
                    Thread.sleep(StockOptionsWarrant.TIMEOUT);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                }
                ticks++;
            }
        }
    }
}
