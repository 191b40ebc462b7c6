/*
 * Queries a trading list for a six-digit code typed by the user, shows the rows in a
 * TableLayoutGroup, and lets a tapped row open OrderConfirmEntrust after a confirmation dialog.
 * requestData sends packet 12518 for the current startIndex and pageSize, and handleResponse fills
 * the table at startIndex and saves the raw rows for showConfirmDialog. A background RefreshThread
 * posts refreshTick to the UI thread every 500 ms. refreshTick re-sends a request that failed with
 * a network error and, after 24 ticks (about 12 seconds), reloads from the first row. The input
 * button, the paging listener and the timer share startIndex, pageSize and inputCode, so each sets
 * them before calling requestData.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ThreeMarketTableNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;

    public TableLayoutGroup tableLayout;

    /**
     * Created in init, started at the end of init and set to null in onDestroy; refreshTick checks
     * it for null before reading its counters.
     */
    private RefreshThread refreshThread;
    /**
     * Set in onDestroy; it ends the RefreshThread loop and also stops ticks already posted to the
     * UI thread from calling refreshTick.
     */
    private boolean destroyed;
    private String[] headerNames;
    /**
     * Set together with selectedRow by the row-click listener just before showConfirmDialog reads
     * both.
     */
    private int selectedRowIndex;
    private String[] fieldCodes;
    private TableLayoutGroup.TableRow2 selectedRow;
    /**
     * First row of the next request; handleResponse also uses it as the position for refreshData
     * and saveRowData, so it must still hold the requested value when the reply arrives.
     */
    public int startIndex = 0;
    /**
     * Starts at 20; load-more sets it to 10 and pull-down sets it back to 20, while the button and
     * timeout reloads keep whatever value the last paging call left.
     */
    private int pageSize = 20;
    protected int rowCount = 0;//一次请求的记录条数
    /**
     * Taken from field 1289 of the latest reply; -1 means no total was given, in which case
     * hasMorePages decides whether load-more asks again.
     */
    protected int totalCount = -1;
    private TradeRequest request = null;
    private String queryType = "";// 查询类型
    private String stockCode = "";
    private String stockName = null;
    public int pageIndex;
    private LinearLayout liCode;
    private EditText inputCodeEdt;//输入代码
    private Button inputCodeBtn;
    private String inputCode = "";
    /**
     * Only updated when totalCount is -1; a full page counts as a sign of more rows, so 20 rows
     * for pageSize 20 sets it true and 7 rows sets it false.
     */
    private boolean hasMorePages;

    /**
     * awaitingResponse is true from requestData until handleResponse completes; if a network error
     * comes in meanwhile, netException turns it into pendingRefresh and the next tick re-sends the
     * same page without the dialog.
     */
    private boolean pendingRefresh = false;
    private boolean awaitingResponse = false;

    /**
     * Posted to the UI thread by RefreshThread every 500 ms, because the reload below clears the
     * table and may show the loading dialog.
     */
    public void refreshTick() {
        if (pendingRefresh) {
            requestData(false);
            // Cleared after requestData, which has already set awaitingResponse again for the
            // retried request.
            pendingRefresh = false;
        }
        if (tableLayout != null) {
            tableLayout.postInvalidate();
        }
        // Runs only once a 6-digit code has been entered; it restarts from row 0 with the loading
        // dialog and then resets the thread's counter, so the next reload is another 24 ticks
        // away.
        if (refreshThread != null && refreshThread.timeoutReached && inputCode.length() == 6) {
            startIndex = 0;
            tableLayout.clearData();
            tableLayout.resetScroll();
            tableLayout.postInvalidate();
            requestData(true);
            refreshThread.secondsSinceQuery = 0;
            refreshThread.timeoutReached = false;
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        int tag = (Integer) view.getTag();
        if (tag == 0) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace newLookFace) {
        super.changeLookFace(newLookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        title.style = 40;
        title.title = stockName;
        title.listener = this;
    }

    @Override
    public void getTitle(DzhHeader head) {
        this.header = head;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        super.handleResponse(request, response);
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        // this.request is replaced on every requestData call, so replies to older requests are
        // ignored and only the latest query fills the table.
        if (CryptoPacket.checkConnected(cryptoPacket, this) && request == this.request) {
            TradePacket resPack = TradePacket.fromBytes(cryptoPacket.getPayload());
            if (!resPack.isSuccess()) {
                this.promptTrade(resPack.getErrorMessage());
                return;
            }
            this.totalCount = resPack.getInt("1289");
            this.rowCount = resPack.getRowCount();
            if (totalCount == -1) {
                if (rowCount == pageSize) {
                    hasMorePages = true;
                } else {
                    hasMorePages = false;
                }
            }
            // An empty reply shows the "no record" background only while the table has no rows; an
            // empty load-more page leaves the existing rows and background as they are.
            if (this.rowCount == 0 && tableLayout.getDataModel().size() <= 0) {
                tableLayout.setBackgroundResource(R.drawable.norecord);
                return;
            } else {
                tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
            }
            List<TableLayoutGroup.TableRow2> dataModel =new ArrayList<TableLayoutGroup.TableRow2>();
            if (this.rowCount > 0) {
                for (int i = 0; i < rowCount; i++) {
                    TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                    String[] value = new String[headerNames.length];
                    int[] color = new int[headerNames.length];
                    for (int j = 0; j < headerNames.length; j++) {
                        try {
                            // Each cell is row i, field fieldCodes[j]; a lookup that throws is
                            // shown as "-", and TradeUtils.formatValue then formats the text
                            // according to its field code.
                            value[j] = resPack.getString(i, fieldCodes[j]).trim();
                        } catch (Exception e) {
                            value[j] = "-";
                        }
                        value[j] = TradeUtils.formatValue(fieldCodes[j], value[j]);
                        color[j] = this.getResources().getColor(R.color.list_header_text_color);

                    }
                    row.data = value;
                    row.colors = color;
                    dataModel.add(row);
                }
                // Saving the raw packet under startIndex lets showConfirmDialog read, through
                // getRowData, fields the table does not display, such as 1026.
                saveRowData(resPack, startIndex);
                tableLayout.refreshData(dataModel, startIndex);
            }
        }
        awaitingResponse = false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The thread is created here and started at the end of init.
        this.refreshThread = new RefreshThread();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            queryType = bundle.getString("type");
            stockCode = bundle.getString("scode");
            stockName = bundle.getString("name");
        }
        if (queryType == null) {
            queryType = "";
        }
        if (stockCode == null) {
            stockCode = "";
        }
        this.setContentView(R.layout.three_market_table_new);
        this.header = (DzhHeader) this.findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        tableLayout = (TableLayoutGroup) this.findViewById(R.id.entrustable_tableLayout);
        // Index 0 holds the column titles and index 1 the matching field codes; handleResponse and
        // showConfirmDialog index both arrays with the same column number.
        String[][] tableColumnInfo = StockRequestFields.lookupCodeLists("12519");
        headerNames = tableColumnInfo[0];
        fieldCodes = tableColumnInfo[1];
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));

        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setHeaderDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));

        tableLayout.setStockNameColor(getResources().
                getColor(R.color.list_header_text_color));
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int lastVisible) {
                //加载更多
                if (totalCount == -1) {
                    if (hasMorePages) {//有多页
                        pageSize = 10;
                        startIndex = lastVisible;
                        requestData(false);
                    } else {
                        //没有更多数据
                        tableLayout.finishLoading();
                    }
                } else {
                    if (lastVisible >= totalCount) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        startIndex = lastVisible;
                        requestData(false);
                    }
                }
            }

            @Override
            public void loadingUp() {
                //下拉刷新
                pageSize = 20;
                startIndex = 0;
                requestData(false);

            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 selectedRow, int selectedRowIndex) {
                ThreeMarketTableNew.this.selectedRowIndex = selectedRowIndex;
                ThreeMarketTableNew.this.selectedRow = selectedRow;
                ThreeMarketTableNew.this.showConfirmDialog();
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 selectedRow, int selectedColumnIndex, int selectedRowIndex) {

            }

            @Override
            public void onTableHeaderClick(int columnandsort) {

            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 info) {
            }
        });
        liCode = (LinearLayout) findViewById(R.id.InputCode);
        inputCodeEdt = (EditText) findViewById(R.id.InputCodeEdt);
        inputCodeBtn = (Button) findViewById(R.id.InputCodeBtn);
        inputCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCode = inputCodeEdt.getText().toString();
                // The code must be exactly 6 characters; a valid code clears the table and resets
                // the timer counter, so the periodic reload counts from this query.
                if (inputCode.length() != 6) {
                    ThreeMarketTableNew.this.promptTrade("股票代码必须为6位");
                } else {
                    startIndex = 0;
                    pageIndex = 0;
                    tableLayout.clearData();
                    tableLayout.resetScroll();
                    tableLayout.postInvalidate();
                    refreshThread.secondsSinceQuery = 0;
                    requestData(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputCodeEdt.getWindowToken(), 0);
                }
            }
        });
        this.refreshThread.start();
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        // Only a failure that arrives while a request is outstanding is turned into a retry; the
        // retry happens on the next refreshTick.
        if (awaitingResponse) {
            pendingRefresh = true;
            awaitingResponse = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        this.refreshThread = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key still goes on to the default handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            this.startScreen(SearchStockScreen.class);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events reaching the activity itself are never consumed here.
        return false;
    }

    /**
     * Reads the saved raw row: field 1026 picks the screenId (81, 83, 85, 87, 89 give 5; 82, 84,
     * 86, 88, 90 give 4; anything else gives 0), and 1036, 1347 and 1041 are passed on as scode,
     * snum and sPrice. An empty 1026 or an out-of-range index returns without showing a dialog.
     */
    public void showConfirmDialog() {
        Hashtable<String, String> hashtable = this.getRowData(selectedRowIndex);
        final String wtlb = Functions.nullToEmpty(hashtable.get("1026"));
        final String code = Functions.nullToEmpty(hashtable.get("1036"));
        final String num = Functions.nullToEmpty(hashtable.get("1347"));
        final String price = Functions.nullToEmpty(hashtable.get("1041"));
        final int screenId;
        if (wtlb.equals("81") || wtlb.equals("83") || wtlb.equals("85") || wtlb.equals("87") || wtlb.equals("89")) {
            screenId = 5;
        } else if (wtlb.equals("82") || wtlb.equals("84") || wtlb.equals("86") || wtlb.equals("88") || wtlb.equals("90")) {
            screenId = 4;
        } else {
            screenId = 0;
        }
        if (wtlb.equals("") || selectedRowIndex < 0 || selectedRowIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }
        final String[] rowValues = selectedRow.data;
        if (rowValues == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        final HashMap<String, String> map = new HashMap<String, String>();
        // The dialog body has one "title:\tvalue" line per column and uses the formatted values
        // shown in the table, not the raw ones.
        for (int i = 0, length = fieldCodes.length; i < length; i++) {
            sb.append(headerNames[i]);
            sb.append(":\t");
            sb.append(rowValues[i]);
            sb.append("\n");
            map.put(fieldCodes[i], rowValues[i]);
        }
        this.promptTrade(getString(R.string.ThreeTradeMenu_DJSBHQ) + "确认信息", sb.toString(), "确认", "取消", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                Bundle bundle = new Bundle();
                bundle.putString("scode", code);
                bundle.putString("snum", num);
                bundle.putString("sPrice", price);
                bundle.putInt("screenId", screenId);
                ThreeMarketTableNew.this.startScreen(OrderConfirmEntrust.class, bundle);
            }
        }, null, null);
    }

    /**
     * Does nothing until a code has been entered. show is passed to sendRequest: the button and
     * timeout reloads pass true, while paging and retries pass false.
     */
    public void requestData(boolean show) {
        if (inputCode == null || inputCode.equals("")) {
            return;
        }
        final TradePacket packet = TradeUtils.createPacket("12518");
        packet.putInt("1206", startIndex);
        packet.putInt("1277", pageSize);
        packet.putString("1036", inputCode);
        final CryptoPacket cPack = new CryptoPacket(packet.getBytes());
        CryptoPacket[] cPackArray = {cPack};
        request = new TradeRequest(cPackArray);
        registRequestListener(request);
        sendRequest(request, show);
        awaitingResponse = true;
    }

    class RefreshThread extends Thread {
        public int tickCount = 0;
        public boolean idleFlag = false;
        public int secondsSinceQuery = 0;
        public boolean timeoutReached = false;

        @Override
        public void run() {
            // Each pass posts one tick and sleeps 500 ms, so secondsSinceQuery counts half-second
            // ticks and reaches 24 after about 12 seconds.
            while (!ThreeMarketTableNew.this.destroyed) {
                if (secondsSinceQuery == 24) {
                    timeoutReached = true;
                }
                ThreeMarketTableNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            refreshTick();
                        }
                    }
                });
                try {
                    // An interruption is only logged; the loop keeps running until destroyed is
                    // set.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.log("ThreeMarketTableNew", e.toString());
                }
                tickCount++;
                secondsSinceQuery++;
            }
        }
    }
}
