/*
 * Shows one market's bonds as a sortable, paged table, fetching rows with protocol 3328 packets
 * and re-sending the current page on a timer. On attach, setupTable runs unless the adapter
 * already reports auto sending. It picks the headers and sort column from the market's header
 * config, then requestPage sends a one-off request for a start index and registers a periodic one
 * for the same index. Replies reach handleResponse and are decoded into rows placed at that index.
 * Callers must set the market, child index and sort fields before attach, because setupTable reads
 * them and does nothing without a market.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock3328Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockRequestAdapter;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HeaderConfigFactory;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Serves as its own response listener, cell renderer and table click listener, so all three
 * callback paths share the fields below.
 */
public class StockBondBottomGroup extends FrameLayout implements ResponseListener, TableLayoutGroup.OnDrawCellCallBack, TableLayoutGroup.TableClickListener {
    private OnItemClickListener itemClickListener;
    private MarketVo marketVo;

    public interface OnItemClickListener {
        void onItemClick(int position, String bondCode, String stockCode, TableLayoutGroup.TableRow2 row);
    }

    /**
     * Keyed by child index. refreshTableIfNeeded reads a missing key as true, so each index starts
     * out pending.
     */
    private final SparseBooleanArray pendingRefresh = new SparseBooleanArray();

    private int[] columnIds;
    private String[] columnTitles;
    private TableLayoutGroup table;
    /**
     * Position in columnIds of the sorted column; sequenceId holds the id stored at that position.
     */
    protected int sortColumnIndex = 0;
    /**
     * Column id sent as the sort field. Zero means none was chosen, so setupTable falls back to
     * the config's default column.
     */
    private int sequenceId = 0;
    private float textSize;
    private float smallTextSize;
    /**
     * Zero is written to requests as order flag 1 and any other value as 0; the table's sort
     * argument is sortType != 0.
     */
    private byte sortType = 0;
    /**
     * Copied from the market in setupTable. Ids 106 and 107 suppress both the one-off and the
     * periodic request.
     */
    private int marketId = 0;
    /**
     * Only ever assigned false, so continuous loading is always switched on and every response
     * updates the load-more flag.
     */
    private boolean continuousLoad = false;
    private int childIndex = 0;
    /**
     * Taken from the header config and written as the last field of each request.
     */
    private long sequenceKey;
    /**
     * Holds both the one-off and the periodic request; onDetachedFromWindow stops it.
     */
    private final RequestAdapter requestAdapter = new StockRequestAdapter(this);

    public StockBondBottomGroup(Context context) {
        super(context);
        createTable();
    }

    public StockBondBottomGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        createTable();
    }

    public StockBondBottomGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createTable();
    }

    /**
     * Every constructor calls this, so table is set once construction ends. -1 and -2 are
     * MATCH_PARENT width and WRAP_CONTENT height.
     */
    private void createTable() {
        table = new TableLayoutGroup(getContext());
        table.setPullDownLoading(false);
        addView(table, new FrameLayout.LayoutParams(-1, -2));
    }

    // Only the first data load of each child index scrolls the table to the sort column.
    private void refreshTableIfNeeded() {
        if (pendingRefresh.get(childIndex, true) && columnIds != null) {
            TableLayoutGroup tableLayoutGroup = table;
            if (tableLayoutGroup != null) {
                tableLayoutGroup.scrollToColumn(sortColumnIndex);
            }
        }
        // The flag is cleared even when no scroll ran, for example while columnIds is still null,
        // so that index will not scroll on later loads.
        pendingRefresh.put(childIndex, false);
    }

    /**
     * Only WHITE and BLACK change anything. Both reset the header separator and header resource to
     * 0, set that theme's list background and pass the theme on to the table; other values are
     * ignored.
     */
    public void applyTheme(LookFace theme) {
        Resources res = getContext().getResources();
        switch (theme) {
            case WHITE:
                if (table != null) {
                    table.setHeaderSeparatorColorRes(0);
                    table.setBackgroundColor(ResourcesCompat.getColor(res, R.color.theme_white_market_list_bg, null));
                    table.setHeaderResId(0);
                    table.changeLookFace(LookFace.WHITE);
                    return;
                }
                return;
            case BLACK:
                if (table != null) {
                    table.setHeaderSeparatorColorRes(0);
                    table.setHeaderResId(0);
                    table.setBackgroundColor(ResourcesCompat.getColor(res, R.color.theme_black_market_list_bg, null));
                    table.changeLookFace(LookFace.BLACK);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void sendRequest(NetRequest request) {
        requestAdapter.sendRequest(request);
    }

    private void registerListener(NetRequest request) {
        requestAdapter.registRequestListener(request);
    }

    private void setAutoRequest(NetRequest request) {
        requestAdapter.setAutoRequest(request);
    }

    private void setAutoRequestPeriod(long period) {
        requestAdapter.setAutoRequestPeriod(period);
    }

    /**
     * Builds the same packet as sendBondRequest, but hands it to the adapter as the periodic
     * request, so the page at index keeps being re-fetched. Only the log tag differs.
     */
    private void setAutoRefresh(int index) {
        if (this.marketVo != null && this.marketId != 106 && this.marketId != 107) {
            try {
                PacketWriter out = new PacketWriter(3328);
                out.writeShort(index);
                out.writeShort(5);
                out.writeInt(this.sequenceId);
                out.writeInt(this.sortType == 0 ? 1 : 0);
                out.writeLong(this.sequenceKey);
                out.setTag("市场-自动包-子市场名=" + this.marketVo.getName() + "PROTOCOL_3328 ");
                BaseRequest request = new BatchRequest(out);
                // The response handler reads this tag as the row offset for refreshData and for
                // the load-more check.
                request.setTag(Integer.valueOf(index));
                registerListener(request);
                setAutoRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Column ids must be loaded before the sort column is searched, and before requestPage runs,
     * because each request carries sequenceId.
     */
    public void setupTable() {
        if (this.marketVo != null) {
            requestAdapter.startAutoRequestPeriod();
            this.textSize = getResources().getDimension(R.dimen.dip15);
            this.smallTextSize = getResources().getDimension(R.dimen.font_smallest);
            this.table.setLayerType(1, (Paint) null);
            this.continuousLoad = false;
            this.marketId = this.marketVo.getId();
            // The lookup tries the market name, then the name written twice, then the default
            // info.
            HeaderConfigFactory.MarketInfo headerConfig = com.android.dazhihui.util.HeaderConfigFactory.getMarketInfo(this.marketVo.getName());
            if (headerConfig == null) {
                headerConfig = com.android.dazhihui.util.HeaderConfigFactory.getMarketInfo(this.marketVo.getName() + this.marketVo.getName());
            }
            if (headerConfig == null) {
                headerConfig = com.android.dazhihui.util.HeaderConfigFactory.getDefaultMarketInfo();
            }
            this.sequenceKey = headerConfig.getSequenceKey();
            String[] titles = headerConfig.getHeaderNames();
            this.columnTitles = new String[titles.length];
            System.arraycopy(titles, 0, this.columnTitles, 0, titles.length);
            boolean[] tempArray = headerConfig.getColumnClickable();
            boolean[] columnClickable = new boolean[tempArray.length];
            System.arraycopy(tempArray, 0, columnClickable, 0, tempArray.length);
            this.columnIds = headerConfig.getSequenceIds();
            boolean exist = false;
            // Keeps a sequenceId set from outside if it matches a column id; with ids {10,20,30}
            // and sequenceId 20, sortColumnIndex becomes 1.
            if (!(this.columnIds == null || this.sequenceId == 0)) {
                int k = 0;
                while (true) {
                    if (k >= this.columnIds.length) {
                        break;
                    } else if (this.sequenceId == this.columnIds[k]) {
                        this.sortColumnIndex = k;
                        exist = true;
                        break;
                    } else {
                        k++;
                    }
                }
            }
            if (!exist) {
                int f = headerConfig.getDefaultSortColumn();
                this.sortColumnIndex = f;
                // columnIdAt returns 0 for an out-of-range default column, so sequenceId can
                // remain 0.
                this.sequenceId = columnIdAt(f);
            }
            this.table.clearData();
            // This passes true every time, since continuousLoad was set false above.
            this.table.setContinuousLoading(!this.continuousLoad);
            this.table.setFirstColomnMaxWidth(0.4f);
            this.table.setColumnClickable(columnClickable);
            this.table.setColumnDrawable(new boolean[]{false, true, true});
            this.table.setHeaderColumn(this.columnTitles);
            this.table.setColumnAlign(Paint.Align.CENTER);
            this.table.setFirstColumnHeadAlign(Paint.Align.CENTER);
            this.table.setSortColumn(this.sortColumnIndex, this.sortType == 0 ? false : true);
            this.table.setOnDrawContentCellCallBack(this);
            this.table.setOnTableLayoutClickListener(this);
            this.table.setPullDownLoading(false);
            this.table.setContentRowHeight(getResources().getDimensionPixelOffset(R.dimen.dip50));
            // Two requests go out: one at the configured list start index, then one at the table's
            // first visible row through refreshPage.
            requestPage(AppConfig.getInstance().getListStartIndex());
            refreshPage();
        }
    }

    /**
     * Returns 0 for null ids or any out-of-range index; with three ids, index 5 gives 0.
     */
    private int columnIdAt(int index) {
        if (this.columnIds == null || index < 0 || index >= this.columnIds.length) {
            return 0;
        }
        return this.columnIds[index];
    }

    /**
     * Only protocol 3328 payloads are handled. A response that is not a ResponsePacket fails the
     * cast; the exception is caught and printed.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        try {
            ResponsePacket responsePacket = (ResponsePacket) response;
            if (responsePacket != null) {
                ResponsePacket.Payload payload = responsePacket.getPayload();
                if (payload.protocol == 3328) {
                    handleBondResponse(request, payload);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the count and total from the header, then reads count rows one after another from
     * the same reader.
     */
    private void handleBondResponse(NetRequest request, ResponsePacket.Payload payload) {
        int i;
        Stock3328Vo vo = new Stock3328Vo(null);
        byte[] data = payload.data;
        if (data != null && this.table != null) {
            PacketReader in = new PacketReader(data);
            vo.decodeHeader(in);
            final int count = vo.getCount();
            int total = vo.getTotal();
            if (!this.continuousLoad) {
                // Load-more stays on while offset plus rows received is below total: tag 0, count
                // 20, total 55 gives true, while tag 40, count 15 reaches 55 and gives false.
                this.table.setLoadingDown(request.getTag() != null && ((Integer) request.getTag()).intValue() + count < total);
            }
            List<TableLayoutGroup.TableRow2> tmpList = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                String[] strArr = this.columnTitles;
                // Sized by the column titles, so getData fills one text and one color per header.
                final String[] contentList = new String[strArr.length];
                final int[] contentColors = new int[strArr.length];
                vo.parseContent(in);
                vo.getData(this.columnTitles, contentList, contentColors);
                final TableLayoutGroup.TableRow2 tableRow2 = new TableLayoutGroup.TableRow2();
                tableRow2.data = contentList;
                tableRow2.colors = contentColors;
                tableRow2.stockType = 12;
                tableRow2.codeType = Functions.getCodeType(vo.getBondCode());
                // Bond code at 0 and stock code at 1; the click handlers and onTablePlateClick
                // read them by these positions.
                tableRow2.extras = new Object[]{vo.getBondCode(), vo.getStockCode()};
                tmpList.add(tableRow2);
            }
            in.close();
            if (request.getTag() != null) {
                // Row offset at which the rows are placed; an untagged request puts them at 0.
                i = ((Integer) request.getTag()).intValue();
            } else {
                i = 0;
            }
            this.table.refreshData(tmpList, i);
            refreshTableIfNeeded();
        }
    }

    /**
     * The period comes from the config in seconds, so 3 becomes 3000 ms; zero or less falls back
     * to 5000 ms. It is set before either request is issued.
     */
    protected void requestPage(int index) {
        long period;
        int refreshFrequency = ConfigManager.getInstance().getRefreshInterval();
        if (refreshFrequency > 0) {
            period = ((long) refreshFrequency) * 1000;
        } else {
            period = 5000;
        }
        setAutoRequestPeriod(period);
        sendBondRequest(index);
        setAutoRefresh(index);
    }

    /**
     * Re-requests from the first visible row, so the rows on screen are the ones fetched and
     * refreshed.
     */
    public void refreshPage() {
        if (this.table != null) {
            requestPage(this.table.getContentVisibleBeginPosition());
        } else {
            requestPage(0);
        }
    }

    /**
     * Packet fields in order: start index, the short 5, sort column id, order flag and sequence
     * key.
     */
    protected void sendBondRequest(int index) {
        if (this.marketId != 106 && this.marketId != 107 && this.marketVo != null) {
            try {
                PacketWriter out = new PacketWriter(3328);
                out.writeShort(index);
                out.writeShort(5);
                out.writeInt(this.sequenceId);
                out.writeInt(this.sortType == 0 ? 1 : 0);
                out.writeLong(this.sequenceKey);
                out.setTag("市场-子市场名=" + this.marketVo.getName() + "PROTOCOL_3328 ");
                BaseRequest request = new BatchRequest(out);
                request.setTag(Integer.valueOf(index));
                registerListener(request);
                sendRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Network errors and timeouts are ignored; the table keeps whatever rows it has.
     */
    @Override
    public void netException(NetRequest request, Exception e) {
    }

    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup runs only if the adapter reports it is not auto sending.
        if (!requestAdapter.isAutoSend()) {
            setupTable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        requestAdapter.stop();
    }

    @Override
    public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int column, int col) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(column, (String) row.extras[0], (String) row.extras[1], row);
        }
    }

    @Override
    public void onTableRowClick(TableLayoutGroup.TableRow2 row, int column) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(column, (String) row.extras[0], (String) row.extras[1], row);
        }
    }

    @Override
    public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
        // The clicked row goes first, then every row in the table, so the clicked bond appears
        // twice; the chart opens at position 0. The first entry always passes false for the
        // unusual flag.
        Vector<StockVo> vos = new Vector<>();
        vos.add(new StockVo(row.data[0], (String) row.extras[0], row.stockType, false));
        for (TableLayoutGroup.TableRow2 r2 : this.table.getDataModel()) {
            vos.add(new StockVo(r2.data[0], (String) r2.extras[0], r2.stockType, r2.unusual));
        }
        Bundle options = new Bundle();
        options.putParcelable("stock_vo", vos.get(0));
        StockNavigator.openStockChart(AppContext.getInstance().getCurrentActivity(), vos, 0, options);
    }

    @Override
    public void onTableHeaderClick(int column) {
        // Clicking the sorted column again toggles sortType, 0 to 1 or back; a new column takes
        // its id and resets sortType to 0. The table is then cleared and reloaded from the visible
        // position.
        int columnId = columnIdAt(column);
        if (this.sequenceId == columnId) {
            this.sortType = this.sortType == 0 ? (byte) 1 : 0;
        } else {
            this.sequenceId = columnId;
            this.sortType = 0;
        }
        this.table.setSortColumn(column, this.sortType != 0);
        this.table.clearData();
        refreshPage();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * These setters take effect on the next setupTable or request. A sequence id that is not among
     * the config's ids is replaced by the default.
     */
    public void setSortType(byte sortType) {
        this.sortType = sortType;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public void setMarketVo(MarketVo marketVo) {
        this.marketVo = marketVo;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    // Cells holding "top#bottom" are drawn as two right-aligned lines.
    @Override
    public void drawCell(Canvas m_Canvas, Paint paint, Rect rect, String str, int color) {
        // Save and restore pair up around each call. Cells without '#' draw nothing here.
        m_Canvas.save();
        if (str.contains("#")) {
            String[] strs = str.split("#", -1);
            String topText = strs[0];
            // The negative limit keeps trailing empty strings, so a value like "abc#" still
            // yields two elements here.
            String bottomText = strs[1];
            // The anchor is three quarters of the width, measured before the 10 px inset: left 100
            // and width 200 put both lines right-aligned at x 250.
            int m_X = (rect.width() * 3) / 4;
            int m_X2 = rect.left + m_X;
            rect.left += 10;
            rect.top += 10;
            rect.right -= 10;
            rect.bottom -= 10;
            paint.setFakeBoldText(false);
            paint.setColor(color);
            paint.setTextSize(this.textSize);
            // Spreads leftover height into thirds: an inset height of 100 with textSize 40 and
            // smallTextSize 24 gives 12, so the top line sits at top+12 and the bottom line at
            // top+64. Both lines use textSize; smallTextSize only enters this padding.
            int paddingHeight = (int) (rect.height() - this.textSize - this.smallTextSize) / 3;
            this.table.drawText(topText, m_X2, rect.top + paddingHeight, Paint.Align.RIGHT, m_Canvas, paint);
            paint.setTextSize(this.textSize);
            this.table.drawText(bottomText, m_X2, rect.top + (paddingHeight * 2) + ((int) this.textSize), Paint.Align.RIGHT, m_Canvas, paint);
        }
        m_Canvas.restore();
    }
}
