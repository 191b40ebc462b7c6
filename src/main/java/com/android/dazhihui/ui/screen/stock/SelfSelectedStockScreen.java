/*
 * Shows the user's self-selected stocks as a sortable quote table with three display modes, each
 * tied to one request field code and one column layout. init wires the header, mode buttons and
 * table callbacks, then reloadTable sets up the columns for the chosen mode.
 * requestSelfStockQuotes sends the stock codes in pages of 50 through one reusable BatchRequest,
 * and handleResponse parses each reply into rows. Rows live in the shared rows list, keyed by the
 * stock code in extras[0], and findOrCreateRow reuses them across refreshes. sortColumn and
 * sortDirection drive a full re-sort on header clicks and the placement of each row as replies
 * arrive; the list is then pushed to the table with refreshData.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ColumnOffsetUtil;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SelfSelectedStockScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {
    private View headMenuLeft, headMenuRight, headMenuMore;
    private View modeStockView, modeDdeView, modeZjlView;
    private DzhHeader header;

    /**
     * Display mode: 101, 106 or 107, set by the mode_stock, mode_dde and mode_zjl buttons in
     * onClick. Whenever an intent is present, init overwrites it with the intent's "mode" extra,
     * so 107 only stands when getIntent returns null.
     */
    private int mode = 107;
    private TableLayoutGroup tableLayout;
    private BatchRequest selfStockRequest;

    /**
     * Field code written into every quote request and compared with the field of each reply.
     * reloadTable sets it per mode (33273, 34944 or 38032), and handleResponse picks its parser by
     * it.
     */
    private int sortFieldType = 33273;
    /**
     * 0 puts rows with larger values first and 1 puts smaller values first. A click on a new
     * header starts at 0, and a repeat click on the same header flips it.
     */
    private byte sortDirection;
    private String[] tableHeaders = null;
    /**
     * Index of the column the rows are sorted by. -1 means no sorting, and reloadTable restores it
     * on every mode change, so sortRows and insertRowSorted do nothing until a header is clicked.
     */
    private int sortColumn = -1;
    /**
     * Also guards sorting, since a column whose flag is false is never used as a sort key. Its
     * length per mode (16, 10 or 8) is one more than the highest data index that mode's reply
     * parser writes.
     */
    private boolean[] columnClickable;// 是否能被点击

    /**
     * Row model owned by the screen, updated in place by the reply parsers and passed whole to
     * tableLayout.refreshData; each row's extras[0] holds its stock code.
     */
    private List<TableLayoutGroup.TableRow2> rows = new LinkedList<TableLayoutGroup.TableRow2>();
    private ConfigManager userInfo = ConfigManager.getInstance();

    private SelfSelectedStockManager selfStockManager = SelfSelectedStockManager.getInstance();

    /**
     * updateModeButtons and reloadTable run last, after the intent's mode is read, so the first
     * column layout and sortFieldType match that mode before any quote request is built.
     */
    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.self_stock_activity);
        // 初始化控件
        // 查找控件
        headMenuLeft = findViewById(R.id.head_menu_left);
        headMenuLeft.setOnClickListener(this);
        headMenuRight = findViewById(R.id.head_menu_right);
        headMenuRight.setOnClickListener(this);
        headMenuMore = findViewById(R.id.head_menu_more);
        headMenuMore.setOnClickListener(this);
        modeStockView = findViewById(R.id.mode_stock);
        modeStockView.setOnClickListener(this);
        modeDdeView = findViewById(R.id.mode_dde);
        modeDdeView.setOnClickListener(this);
        modeZjlView = findViewById(R.id.mode_zjl);
        modeZjlView.setOnClickListener(this);
        // 注册回调
        header = (DzhHeader) findViewById(R.id.tablelayout_title);
        header.setOnHeaderButtonClickListener(this);
        header.setup(this, this);

        tableLayout = (TableLayoutGroup) findViewById(R.id.table_tableLayout);
        tableLayout.setContinuousLoading(true);
        // 添加监听
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            // A pull-up refresh sends a request only when self-selected stocks exist. With none,
            // loading is finished at once so the indicator does not wait for a reply that will
            // never come.
            public void loadingUp() {
                if (selfStockManager.getSelfStockVectorSize() > 0) {
                    header.startRefresh();// 开始更多刷新
                    requestSelfStockQuotes();
                } else {
                    tableLayout.finishLoading();
                }
            }

            // requestSelfStockQuotes asks for all self-selected stocks in one batch, so there is
            // nothing more to page in and loading ends immediately.
            public void loadingDown(int pageCount) {
                tableLayout.finishLoading();
            }
        });
        // 设置滚动监听
        tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
            public void onScrollYChange(int y0ffset, int X) {
            }

            @Override
            public int leadingColumnOffset(int Xoffset) {
                // The leading column offset during horizontal scrolling is delegated to
                // ColumnOffsetUtil, which is given this listener.
                return ColumnOffsetUtil.leadingColumnOffset(this, Xoffset);
            }
        });
        // 设置监听
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableHeaderClick(int headerIndex) {
                // 如果点击是当前排序列, 就以现有的排序状态反转排序
                if (sortColumn == headerIndex) {
                    sortDirection = (byte) (sortDirection == 0 ? 1 : 0);
                } else {
                    sortColumn = headerIndex;
                    sortDirection = 0;
                }
                // 绘制表头排序图标
                tableLayout.setSortColumn(headerIndex, sortDirection == 0 ? false : true);
                // Re-sorts the whole row list now; rows that arrive later are placed by
                // insertRowSorted using the same column and direction.
                sortRows();
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int column) {
                // The jump list is built from the table's current data model, so the chart screen
                // pages through stocks in the order the user sees, sort included. If the clicked
                // row is not found, the index stays 0 and the first stock opens.
                List<TableLayoutGroup.TableRow2> list = tableLayout.getDataModel();
                Vector<StockVo> stocks = new Vector<StockVo>();
                int positon = 0;
                for (int i = 0; i < list.size(); i++) {
                    TableLayoutGroup.TableRow2 selfStock = list.get(i);
                    if (selfStock == row) {
                        positon = i;
                    }
                    // 添加到跳转列表
                    StockVo stockVo = new StockVo(selfStock.data[0], (String) selfStock.extras[0], selfStock.stockType, selfStock.unusual);
                    stocks.add(stockVo);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stocks.get(positon));
                //跳转
                StockNavigator.openStockChart(SelfSelectedStockScreen.this, stocks, positon, bundle);
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int column, int offset) {
            }
        });

        // SHOW_MINE_STOCK_POP is taken from ConfigManager and, if 0 there, loaded from the
        // database. If it is 0 in both places it is set to 1 and saved, so this branch runs only
        // until the flag has been stored once.
        DzhDatabase database = DzhDatabase.getInstance();
        if (userInfo.getShowMineStockPop() == 0) {
            userInfo.setShowMineStockPop(database.getIntValue("SHOW_MINE_STOCK_POP"));
        }
        if (userInfo.getShowMineStockPop() == 0) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 100);
            userInfo.setShowMineStockPop(1);
            database.saveIntValue("SHOW_MINE_STOCK_POP", userInfo.getShowMineStockPop());
        }
        // The database handle is released once both reads and the possible write are done.
        database.releaseResources();
        Intent intent = getIntent();
        if (intent != null) {
            // Without a "mode" extra the screen starts in mode 101, not the field's initial 107.
            mode = intent.getIntExtra("mode", 101);
        }
        updateModeButtons();
        reloadTable();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 0x2028;
        config.title = context.getResources().getString(R.string.home_group_self_stock);
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Keeps the header instance handed back by DzhHeader in place of the one found in init, so
        // later startRefresh and stopRefresh calls act on it.
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // The view tag is cast to Integer. Tag 0 closes the screen, 3 opens search and 2
        // refreshes, the same actions as head_menu_left, head_menu_right and head_menu_more in
        // onClick. Every tag, known or not, returns true.
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                break;
            case 3:
                Intent intentSearch = new Intent(SelfSelectedStockScreen.this, SearchStockScreen.class);
                startActivity(intentSearch);
                break;
            case 2:
                header.setMoreRefresh(true);
                header.startRefresh();
                requestSelfStockQuotes();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 自选股这里需要重新刷新：别处（如搜索页）删去的股票不再列出
        boolean removed = false;
        // Rows are dropped when their code in extras[0] is no longer a self-selected stock. The
        // iterator's own remove lets the list shrink while it is being walked.
        for (Iterator<TableLayoutGroup.TableRow2> it = rows.iterator(); it.hasNext(); ) {
            if (!selfStockManager.isSelfStock((String) it.next().extras[0])) {
                it.remove();
                removed = true;
            }
        }
        // The table is redrawn only when something was removed. clearData runs before refreshData
        // so the old rows do not linger under the shorter list.
        if (removed) {
            tableLayout.clearData();
            tableLayout.refreshData(rows, 0);
        }
        // Quotes are requested again on every resume while any stocks remain. Stocks added while
        // the screen was hidden get rows because findOrCreateRow creates them from the reply.
        if (selfStockManager.getSelfStockVectorSize() > 0) {
            header.startRefresh();// 开始更多刷新
            requestSelfStockQuotes();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The mode buttons go through setMode, which rebuilds the table and requests quotes even
        // when the chosen mode is already active.
        switch (v.getId()) {
            case R.id.head_menu_left: {
                finish();
                break;
            }
            case R.id.head_menu_right: {
                Intent intent = new Intent(this, SearchStockScreen.class);
                this.startActivity(intent);
                break;
            }
            case R.id.head_menu_more: {
                header.setMoreRefresh(true);
                header.startRefresh();// 开始更多刷新
                requestSelfStockQuotes();
                break;
            }
            case R.id.mode_stock: {
                setMode(101);
                break;
            }
            case R.id.mode_dde: {
                setMode(106);
                break;
            }
            case R.id.mode_zjl: {
                setMode(107);
                break;
            }
        }
    }

    private void updateModeButtons() {
        // Exactly one of the three mode buttons ends up selected for modes 101, 106 and 107. Any
        // other mode leaves the buttons as they are, and nothing happens if the views have not
        // been found yet.
        if (modeStockView == null || modeDdeView == null || modeZjlView == null) {
            return;
        }
        switch (mode) {
            case 101: {
                modeStockView.setSelected(true);
                modeDdeView.setSelected(false);
                modeZjlView.setSelected(false);
                break;
            }
            case 106: {
                modeStockView.setSelected(false);
                modeDdeView.setSelected(true);
                modeZjlView.setSelected(false);
                break;
            }
            case 107: {
                modeStockView.setSelected(false);
                modeDdeView.setSelected(false);
                modeZjlView.setSelected(true);
                break;
            }
        }
    }

    private void setMode(int mode) {
        // reloadTable must run before requestSelfStockQuotes because it sets sortFieldType for the
        // new mode. Replies still carrying the old mode's field are then dropped by
        // handleResponse.
        this.mode = mode;
        updateModeButtons();
        reloadTable();
        requestSelfStockQuotes();
    }

    // 排序
    private void sortRows() {
        // Returns without sorting when no column is chosen or the chosen column is not sortable;
        // the bounds check keeps sortColumn a valid index into columnClickable.
        if (sortColumn < 0 || sortColumn >= columnClickable.length || !columnClickable[sortColumn]) {
            return;
        }
        // 冒泡排序
        for (int i = 0; i < rows.size() - 1; i++) {
            // Each position i is compared with every later row j, and the two are swapped whenever
            // j should come first. For direction 0 with values 5, 9, 7: i=0 swaps 5 and 9, giving
            // 9, 5, 7; i=1 swaps 5 and 7, giving 9, 7, 5.
            int size = i + 1;
            for (int j = size; j < rows.size(); j++) {
                String pi = rows.get(i).data[sortColumn];
                String pj = rows.get(j).data[sortColumn];
                // 转换成数字排序
                double pic = 0;
                double pjc = 0;
                try {
                    // Suffixed text is scaled before comparing: "1.5万" becomes 15000, "2亿" becomes
                    // 200000000 and "3.2%" becomes 3.2. Text that does not parse, such as "--",
                    // leaves the value at its initial 0 because the catch does nothing.
                    if (pi.endsWith("万")) {
                        pic = Double.parseDouble(pi.substring(0, pi.length() - 1)) * 10000;
                    } else if (pi.endsWith("亿")) {
                        pic = Double.parseDouble(pi.substring(0, pi.length() - 1)) * 100000000;
                    } else if (pi.endsWith("%")) {
                        pic = Double.parseDouble(pi.substring(0, pi.length() - 1));
                    } else {
                        pic = Double.parseDouble(pi);
                    }
                } catch (NumberFormatException ee) {
                }
                try {
                    if (pj.endsWith("万")) {
                        pjc = Double.parseDouble(pj.substring(0, pj.length() - 1)) * 10000;
                    } else if (pj.endsWith("亿")) {
                        pjc = Double.parseDouble(pj.substring(0, pj.length() - 1)) * 100000000;
                    } else if (pj.endsWith("%")) {
                        pjc = Double.parseDouble(pj.substring(0, pj.length() - 1));
                    } else {
                        pjc = Double.parseDouble(pj);
                    }
                } catch (NumberFormatException ee) {
                }
                // Direction 0 moves larger values forward and direction 1 moves smaller values
                // forward, the same rule insertRowSorted applies.
                if (sortDirection == 0) {
                    if (pic < pjc) {
                        TableLayoutGroup.TableRow2 row = rows.get(i);
                        rows.set(i, rows.get(j));
                        rows.set(j, row);
                    }
                } else {
                    if (pic > pjc) {
                        TableLayoutGroup.TableRow2 row = rows.get(i);
                        rows.set(i, rows.get(j));
                        rows.set(j, row);
                    }
                }
            }
        }
        // 刷新
        this.tableLayout.refreshData(rows, 0);
    }

    // 重载股票列表
    private void reloadTable() {
        // Each mode sets its request field, header strings and sortable-column flags, and resets
        // sortColumn to -1 so a mode change always starts unsorted. recordUserAction logs a
        // separate action code per mode. A mode other than 101, 106 or 107 keeps the previous
        // settings.
        switch (mode) {
            case 101: {
                Functions.recordUserAction("", 1001);
                sortFieldType = 33273;
                sortColumn = -1;
                columnClickable = new boolean[]{false, true, true, false, false, true, true, false, false, true, true, true, true, true, true, true};
                tableHeaders = getResources().getStringArray(R.array.cash_table_header);
                break;
            }
            case 106: {
                Functions.recordUserAction("", 1126);
                sortFieldType = 34944;
                sortColumn = -1;
                tableHeaders = getResources().getStringArray(R.array.level2_table_header);
                columnClickable = new boolean[]{false, true, true, true, true, true, true, true, true, true};
                break;
            }
            case 107: {
                Functions.recordUserAction("", 1125);
                sortFieldType = 38032;
                sortColumn = -1;
                tableHeaders = getResources().getStringArray(R.array.sv_table_header);
                columnClickable = new boolean[]{false, true, true, true, true, true, true, true};
                break;
            }
        }

        // Rows are discarded on every reload because their data arrays are sized to the previous
        // mode's column count; findOrCreateRow builds fresh ones from the new tableHeaders.
        rows.clear();// 清空表格
        tableLayout.clearData();// 清空表格的行并还原滚动条
        // 设置表头
        tableLayout.setHeaderColumn(tableHeaders);
        // 设置点击
        tableLayout.setColumnClickable(columnClickable);
        // 设置默认的列的升降顺序
        sortDirection = 0;
        // The second argument works out to false, the value the header click handler uses for
        // direction 0, which matches the reset just above.
        tableLayout.setSortColumn(sortColumn, 0 == 0 ? false : true);
    }

    //请求自选股数据
    public void requestSelfStockQuotes() {
        // Codes are sent 50 per packet. With 120 stocks, i takes 0, 50 and 100, so
        // getRealSelfStockCodeVector is called with (0, 49), (50, 99) and (100, 149), and all
        // three packets go out in one batch. With no stocks nothing is sent.
        int selftStockSize = this.selfStockManager.getSelfStockVectorSize();
        if (selftStockSize > 0) {
            List<PacketWriter> packetList = new ArrayList<>();
            // 分页请求---支持刷新请求最大50条数据
            for (int i = 0; i < selftStockSize; i += 50) {
                PacketWriter temp = new PacketWriter(2955);
                // Every packet starts with list type 107 and the current sortFieldType;
                // handleResponse checks both before parsing a reply.
                temp.writeShort(107);
                temp.writeShort(sortFieldType);// 请求字段
                temp.writeStringVector(this.selfStockManager.getRealSelfStockCodeVector(i, i + 50 - 1));
                packetList.add(temp);
            }
            // The BatchRequest is built and registered once, then reused; later calls only replace
            // its packet list. netException, handleTimeout and handleResponse recognise its
            // replies by comparing against this one instance.
            if (selfStockRequest == null) {
                selfStockRequest = new BatchRequest();
                selfStockRequest.setPageType(BatchRequest.PageType.BEFRORE_LOGIN);
                registRequestListener(selfStockRequest);
                setAutoRequest(selfStockRequest);
            }
            selfStockRequest.setPacketList(packetList);
            sendRequest(selfStockRequest);
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        // Only a failure of the quote request stops the header animation and shows the toast;
        // failures of other requests are ignored here.
        if (request == selfStockRequest) {
            header.stopRefresh();// 关闭刷新图标
            showShortToast(getString(R.string.request_data_exception));
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        ResponsePacket responsePacket = (ResponsePacket) response;
        if (responsePacket == null) {
            return;
        }
        // The refresh animation stops for any reply to the quote request before its payload is
        // checked, so a reply that is later dropped still ends it.
        if (request == selfStockRequest) {// 刷新自选股
            header.stopRefresh();// 关闭刷新动画
        }
        ResponsePacket.Payload payload = responsePacket.getPayload();
        if (payload != null) {
            // Only protocol 2955, the one every quote packet is written with, is parsed; any other
            // payload goes straight to the final redraw.
            switch (payload.protocol) {
                case 2955: {
                    int field = 0;
                    PacketReader reader = new PacketReader(payload.data);
                    // The reply header mirrors the request: list type, then field, then an action
                    // value and the number of stock records that follow.
                    int type = reader.readUnsignedShort();
                    field = reader.readUnsignedShort();
                    // Only list type 107 for the current mode's field is handled here; other
                    // replies end the handler without redrawing the table.
                    if (type != 107 || field != sortFieldType) {
                        return;
                    }
                    // action is read only to move the reader on to the record count.
                    int action = reader.readUnsignedShort();
                    int count = reader.readUnsignedShort();
                    // Records are read strictly in wire order, so every value, shown or not, must
                    // be read in this sequence for the next record to start at the right byte.
                    if (field == 33273) {// 基础行情
                        for (int i = 0; i < count; i++) {
                            String code = reader.readString();
                            // findOrCreateRow resets an existing row to "--" and the default
                            // colour before it is refilled, so any column this parser leaves unset
                            // shows "--" rather than an old value.
                            TableLayoutGroup.TableRow2 row = findOrCreateRow(code);
                            String[] data = row.data;
                            int[] colors = row.colors;
                            String name = reader.readString();
                            int color = 0xffff9c00;
                            data[0] = name;
                            colors[0] = color;
                            int decimal = reader.readByte();
                            int symbol = reader.readByte();
                            int preClose = reader.readInt();
                            int open = reader.readInt();
                            int lastPrice = reader.readInt();
                            int highest = reader.readInt();
                            int lowest = reader.readInt();
                            int totalAmount = reader.readInt();
                            // This two-byte value is skipped to keep the reader aligned with the
                            // next field.
                            reader.readUnsignedShort();
                            int totalVolume = reader.readInt();
                            int limit = reader.readUnsignedShort();
                            int turnoverRate = reader.readUnsignedShort();
                            int ls = reader.readSignedShort();
                            int religiousDrip = reader.readSignedShort();
                            int suspend = reader.readByte();
                            int buy = reader.readSignBitInt();
                            int sell = reader.readSignBitInt();
                            boolean unusual = false;
                            // Bit 15 of the field asks for a trailing flag byte, and the low bit
                            // of that byte marks the row unusual. 33273, 34944 and 38032 all have
                            // bit 15 set, so all three record layouts end with this byte.
                            if (((field >>> 15) & 0x01) != 0) {
                                if ((reader.readByte() & 0x01) == 1) {
                                    unusual = true;
                                }
                            }
                            // Volume arrives packed and is expanded by decodeShiftedLong. The
                            // amount for data[6] is expanded the same way and multiplied by 10000
                            // before formatVolume.
                            long pl = QuoteFormatter.decodeShiftedLong(totalVolume);
                            // This colour comes from comparing the last price with the previous
                            // close and is shared by columns 1 to 3.
                            int change = QuoteFormatter.diffColor(lastPrice, preClose);
                            data[1] = QuoteFormatter.formatPlainNumber(lastPrice, decimal);
                            String change2 = QuoteFormatter.formatDiff(lastPrice, preClose, decimal);
                            colors[1] = change;
                            data[2] = QuoteFormatter.
                                    formatRatio(lastPrice, preClose);
                            colors[2] = change;
                            data[3] = change2;
                            colors[3] = change;
                            data[4] = QuoteFormatter.
                                    formatPlainNumber(preClose, decimal);
                            int gap = 0xffffffff;
                            colors[4] = gap;
                            data[5] = Functions.formatVolume(pl);
                            colors[5] = 0xffffff00;
                            gap = 0xff00ffff;
                            data[6] = Functions.formatVolume(QuoteFormatter.decodeShiftedLong(totalAmount) * 10000L);
                            colors[6] = gap;
                            data[7] = QuoteFormatter.formatPlainNumber(highest, decimal);
                            colors[7] = QuoteFormatter.diffColor(highest, preClose);
                            data[8] = QuoteFormatter.formatPlainNumber(lowest, decimal);
                            colors[8] = QuoteFormatter.diffColor(lowest, preClose);
                            gap = 0xffffffff;
                            data[9] = QuoteFormatter
                                    .formatRateWithBase(highest - lowest, preClose);
                            colors[9] = gap;
                            data[10] = QuoteFormatter.
                                    formatRateString(ls, data[1]);
                            // Adding 10000 to both arguments makes diffColor compare ls with zero:
                            // ls = -25 gives diffColor(9975, 10000), the same colour a price below
                            // its previous close gets.
                            colors[10] = QuoteFormatter.diffColor(ls + 10000, 10000);
                            data[11] = QuoteFormatter.formatRateOrDash(turnoverRate);
                            colors[11] = 0xffffff00;
                            data[12] = QuoteFormatter.formatPlainNumber(limit, 2);
                            colors[12] = 0xffffffff;
                            data[13] = QuoteFormatter.
                                    formatFloat(religiousDrip / 100f, 2);
                            colors[13] = QuoteFormatter.signedColor(religiousDrip);
                            data[14] = QuoteFormatter.formatRateOrDash(buy);
                            colors[14] = 0xffffff00;
                            data[15] = QuoteFormatter.formatRateOrDash(sell);
                            colors[15] = 0xffffffff;
                            // The name colour changes only when suspend is exactly 1, while
                            // row.suspended becomes true for any positive value.
                            if (suspend == 1) {
                                colors[0] = 0xffffffff;
                            }
                            // codeType, stockType and unusual are kept on the row; onTableRowClick
                            // passes stockType and unusual into the StockVo it builds for the
                            // chart screen.
                            row.codeType = Functions.getCodeType(code);
                            row.stockType = symbol;
                            row.unusual = unusual;
                            if (suspend > 0) {
                                row.suspended = true;
                            } else {
                                row.suspended = false;
                            }
                            // 排序
                            insertRowSorted(row);
                        }
                    } else if (field == 34944) {
                        // This layout has no amount or turnover values. buy and sell are signed
                        // shorts and the next three are sign-bit ints, all shown with three
                        // decimals, followed by two single-byte counts shown with none.
                        for (int i = 0; i < count; i++) {
                            String code = reader.readString();
                            TableLayoutGroup.TableRow2 row = findOrCreateRow(code);
                            String[] data = row.data;// 记录
                            int[] colors = row.colors;// 和记录对应的颜色
                            String name = reader.readString();
                            int color = 0xffff9c00;
                            data[0] = name;
                            colors[0] = color;
                            int decimal = reader.readByte();
                            int symbol = reader.readByte();
                            int preClose = reader.readInt();
                            int open = reader.readInt();
                            int lastPrice = reader.readInt();
                            int highest = reader.readInt();
                            int lowest = reader.readInt();
                            int totalVolume = reader.readInt();
                            int suspend = reader.readByte();
                            int buy = reader.readSignedShort();
                            int sell = reader.readSignedShort();
                            int bright = reader.readSignBitInt();
                            int goodsDark = reader.readSignBitInt();
                            int goodness = reader.readSignBitInt();
                            int catfish = reader.readByte();
                            int guadan = reader.readByte();
                            data[1] = QuoteFormatter.
                                    formatPlainNumber(buy, 3);
                            data[2] = QuoteFormatter
                                    .formatPlainNumber(sell, 3);
                            data[3] = QuoteFormatter
                                    .formatPlainNumber(bright, 3);
                            data[4] = QuoteFormatter
                                    .formatPlainNumber(goodsDark, 3);
                            data[5] = QuoteFormatter
                                    .formatPlainNumber(goodness, 3);
                            data[6] = QuoteFormatter.
                                    formatPlainNumber(catfish, 0);
                            data[7] = QuoteFormatter.
                                    formatPlainNumber(guadan, 0);
                            // Columns 1 to 7 share one colour, and columns 8 and 9 take the colour
                            // from comparing the last price with the previous close.
                            int gap = 0xffc0c0c0;
                            for (int j = 1; j < 8; j++) {
                                colors[j] = gap;
                            }
                            gap = QuoteFormatter.diffColor(lastPrice, preClose);
                            data[8] = QuoteFormatter.formatPlainNumber(lastPrice, decimal);
                            colors[8] = gap;
                            data[9] = QuoteFormatter.formatRatio(lastPrice, preClose);
                            colors[9] = gap;
                            if (suspend == 1) {
                                colors[0] = 0xffffffff;
                            }
                            // The trailing flag byte is still the last read of the record here;
                            // the colour updates before it do not touch the reader.
                            boolean unusual = false;
                            if (((field >>> 15) & 0x01) != 0) {
                                if ((reader.readByte() & 0x01) == 1) {
                                    unusual = true;
                                }
                            }
                            row.codeType = Functions.getCodeType(code);
                            row.stockType = symbol;
                            row.unusual = unusual;
                            if (suspend > 0) {
                                row.suspended = true;
                            } else {
                                row.suspended = false;
                            }
                            // 排序
                            insertRowSorted(row);
                        }
                    } else if (field == 38032) {
                        for (int i = 0; i < count; i++) {
                            String code = reader.readString();
                            TableLayoutGroup.TableRow2 row = findOrCreateRow(code);
                            String[] data = row.data;
                            int[] colors = row.colors;
                            String name = reader.readString();
                            int color = 0xffff9c00;
                            data[0] = name;
                            colors[0] = color;
                            int decimal = reader.readByte();
                            int symbol = reader.readByte();
                            int preClose = reader.readInt();
                            int open = reader.readInt();
                            int lastPrice = reader.readInt();
                            int highest = reader.readInt();
                            int lowest = reader.readInt();
                            int totalVolume = reader.readInt();
                            long pl = QuoteFormatter.decodeShiftedLong(totalVolume);
                            // The bit tests decide which optional blocks are present. 38032 has
                            // bits 4, 10, 12 and 15 set, so limit, the four-int block, the
                            // eight-int block and the flag byte are all read for this field.
                            int limit = 0;
                            if (((field >>> 4) & 0x01) != 0) {
                                limit = reader.readUnsignedShort();
                            }
                            int suspend = reader.readByte();
                            if (((field >>> 10) & 0x01) != 0) {
                                // These four ints are read only to move past the block.
                                int buy = reader.readInt();
                                int buy1 = reader.readInt();
                                int buy2 = reader.readInt();
                                int sell = reader.readInt();
                            }
                            long buyLong = 0;
                            long sellLong = 0;
                            if (((field >>> 12) & 0x01) != 0) {
                                int buy = reader.readInt();
                                int sell = reader.readInt();
                                int bigBuy = reader.readInt();
                                int bigSell = reader.readInt();
                                int mediumBuy = reader.readInt();
                                int mediumSell = reader.readInt();
                                int smallBuy = reader.readInt();
                                int smallSell = reader.readInt();
                                // The buy and sell totals are decoded with decodeSignedLong and
                                // kept for the amount columns.
                                buyLong = QuoteFormatter.decodeSignedLong(buy);
                                sellLong = QuoteFormatter.decodeSignedLong(sell);
                                QuoteFormatter.decodeSignedLong(bigBuy);
                                QuoteFormatter.decodeSignedLong(bigSell);
                                long bg = QuoteFormatter.decodeSignedLong(mediumBuy);
                                long mg = QuoteFormatter.decodeSignedLong(mediumSell);
                                long sm = QuoteFormatter.decodeSignedLong(smallBuy);
                                long ss = QuoteFormatter.decodeSignedLong(smallSell);
                            }
                            // Without the eight-int block both totals stay 0, giving a net of 0.
                            // Example: buy 500 and sell 800 give a net of -300, and its absolute
                            // value 300 is formatted against the volume pl by formatPercentLong
                            // for column 2.
                            long netAmount = buyLong - sellLong;
                            long abs = Math.abs(netAmount);
                            String marketValueStr = QuoteFormatter.
                                    formatPercentLong(abs, pl);
                            if (suspend == 1) {
                                colors[0] = 0xffffffff;
                            }
                            // Columns are filled out of index order, and column 2 takes its colour
                            // from column 1, the net amount's sign colour.
                            data[1] = Functions.formatAmount(netAmount);
                            colors[1] = QuoteFormatter.signedColorLong(netAmount);
                            data[3] = Functions.formatAmount(buyLong);
                            colors[3] = 0xffff0000;
                            data[4] = Functions.formatAmount(sellLong);
                            colors[4] = 0xff4ca92a;
                            data[2] = marketValueStr;
                            colors[2] = colors[1];
                            data[5] = Functions.formatVolume(pl * 10000);
                            colors[5] = 0xff00ffff;
                            // Column 7 is "--" whenever the last price formats as "--". Otherwise
                            // limit becomes the ratio of 10000 + limit to 10000 and gets a "%"
                            // suffix, as column 6 does.
                            data[7] = QuoteFormatter.formatPlainNumber(lastPrice, decimal).equals("--") ? "--" : QuoteFormatter.formatRatio(10000 + limit, 10000);
                            if (!"--".equals(data[7])) {
                                data[7] = data[7] + "%";
                            }
                            colors[7] = 0xff00ffff;
                            data[6] = QuoteFormatter.formatRatio(lastPrice, preClose);
                            if (!"--".equals(data[6])) {
                                data[6] = data[6] + "%";
                            }
                            colors[6] = QuoteFormatter.diffColor(lastPrice, preClose);
                            boolean unusual = false;
                            if (((field >>> 15) & 0x01) != 0) {
                                if ((reader.readByte() & 0x01) == 1) {
                                    unusual = true;
                                }
                            }
                            row.codeType = Functions.getCodeType(code);
                            row.stockType = symbol;
                            row.unusual = unusual;
                            if (suspend > 0) {
                                row.suspended = true;
                            } else {
                                row.suspended = false;
                            }
                            // 排序
                            insertRowSorted(row);
                        }
                    }
                    reader.close();
                }
                break;
            }
            // The table is redrawn after any payload, parsed or not, but only while self-selected
            // stocks exist. insertRowSorted has already placed each updated row, so no full sort
            // runs here.
            if (selfStockManager.getSelfStockVectorSize() > 0) {
                tableLayout.refreshData(rows, 0);
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // As with network errors, only a timeout of the quote request stops the refresh animation;
        // no message is shown here.
        if (request == selfStockRequest) {
            header.stopRefresh();
        }
    }

    // 根据代码找到表格中的行,如果没有就生成新的行
    private TableLayoutGroup.TableRow2 findOrCreateRow(String code) {
        // Looks up a row by exact code match on extras[0] with a linear scan; the first match
        // wins. A new row is appended at the end with data and colors sized to the current
        // tableHeaders, so tableHeaders must already be set by reloadTable. New and existing rows
        // alike are reset to "--" and the default colour.
        TableLayoutGroup.TableRow2 row = null;
        for (TableLayoutGroup.TableRow2 r : rows) {
            if (code.equals((String) r.extras[0])) {
                row = r;
                break;
            }
        }
        if (row == null) {
            row = new TableLayoutGroup.TableRow2();
            row.extras = new Object[]{code};
            String[] data = new String[tableHeaders.length];
            int[] colors = new int[tableHeaders.length];
            row.data = data;
            row.colors = colors;
            rows.add(row);
        }
        Arrays.fill(row.data, "--");
        Arrays.fill(row.colors, 0xffffffff);
        return row;
    }

    // 插入行排序
    private void insertRowSorted(TableLayoutGroup.TableRow2 row) {
        // Moves one freshly filled row to its place under the current sort, assuming the other
        // rows are already in order. It goes before the first row that should follow it: direction
        // 0 with 9, 7, 5 and a new 6 puts it before 5. With no valid sort column the row stays
        // where it is. Values that do not parse count as 0, as in sortRows.
        if (sortColumn < 0 || sortColumn >= columnClickable.length || !columnClickable[sortColumn]) {
            return;
        }
        int oldIndex = rows.indexOf(row);// 原有序列下标
        // If the row is not in the list, indexOf returns -1 and the row is left as is.
        if (oldIndex < 0) {
            return;
        }
        // The row is taken out first so it is never compared with itself; if no other row
        // qualifies, it is appended at the end.
        rows.remove(oldIndex);
        for (int i = 0; i < rows.size(); i++) {
            String pi = rows.get(i).data[sortColumn];
            String pj = row.data[sortColumn];
            // 转换成数字排序
            double pic, pjc;
            try {
                if (pi.endsWith("万")) {
                    pic = Double.parseDouble(pi.substring(0, pi.length() - 1)) * 10000;
                } else if (pi.endsWith("亿")) {
                    pic = Double.parseDouble(pi.substring(0, pi.length() - 1)) * 100000000;
                } else if (pi.endsWith("%")) {
                    pic = Double.parseDouble(pi.substring(0, pi.length() - 1));
                } else {
                    pic = Double.parseDouble(pi);
                }
            } catch (NumberFormatException e) {
                pic = 0;
            }
            try {
                if (pj.endsWith("万")) {
                    pjc = Double.parseDouble(pj.substring(0, pj.length() - 1)) * 10000;
                } else if (pj.endsWith("亿")) {
                    pjc = Double.parseDouble(pj.substring(0, pj.length() - 1)) * 100000000;
                } else if (pj.endsWith("%")) {
                    pjc = Double.parseDouble(pj.substring(0, pj.length() - 1));
                } else {
                    pjc = Double.parseDouble(pj);
                }
            } catch (NumberFormatException e) {
                pjc = 0;
            }

            if (sortDirection == 0) {
                if (pic < pjc) {
                    rows.remove(row);
                    rows.add(i, row);
                    return;
                }
            } else {
                if (pic > pjc) {
                    rows.remove(row);
                    rows.add(i, row);
                    return;
                }
            }
        }
        rows.add(row);
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            switch (lookFace) {
                case WHITE:
                    if (tableLayout != null) {
                        tableLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));
                        tableLayout.changeLookFace(lookFace);
                    }
                    if (header != null) {
                        header.changeLookFace(lookFace);
                    }
                    break;

                case BLACK:
                    if (tableLayout != null) {
                        tableLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));
                        tableLayout.changeLookFace(lookFace);
                    }
                    if (header != null) {
                        header.changeLookFace(lookFace);
                    }
                    break;
            }
        }
    }

}
