/*
 * Loads one stock's day bars with one batched request and draws them through child views that all
 * read their shared state back from this holder. load resets the period offsets and sends both
 * packets. handleResponse fills the StockVo from the static reply. From the bar reply it builds
 * the bar arrays, the visible offset, the first and last bar of the shaded period and the
 * averages, then calls refreshView. Zoom and scroll change the bar width or offset and clamp it
 * again, and a long press switches to cursor mode until setMoveViewVisibility is called with GONE.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.KChartParamData;
import com.android.dazhihui.ui.model.stock.StockStatic;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.kline.KParam;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

import java.util.ArrayList;

/**
 * The day K-line of one stock in the capital analysis's stock detail, with the analysed period
 * shaded: the candles (KlineLineView) under their moving averages (KlineAverageView), the volume
 * (KlineParamView) under its caption, the period band (KlinePeriodView), and on a long press the
 * cursor (KlineMoveLineView) with the values under it (KlineDetailView). KlineContentLayout zooms
 * and scrolls it. It holds what the views share: the stock (2939 and 2944 from the quote server),
 * the averages (KChartParamData), the bar width, the first visible bar and the cursor.
 */
public class KlineView extends LinearLayout implements ResponseListener, View.OnLongClickListener {
    public enum DisplayMode {
        NORMAL,
        CURSOR
    }

    /**
     * Number of bars asked for in the bar request; handleResponse starts the visible offset at the
     * last screenful of what arrives.
     */
    private static final int BARS = 150;
    private static final int[] AVG_COLORS = {0xFFFF9900, 0xFF3399FF, 0xFFCC33CC, 0xFF33CC66, 0xFF996633, 0xFF666666};

    private final KlineContentLayout contentLayout;
    private final KlineLineView lineView;
    private final KlineAverageView averageView;
    private final KlineParamView paramView;
    private final TextView paramTitleView;
    private final KlinePeriodView periodView;
    private final KlineMoveLineView moveLineView;
    private final KlineDetailView detailView;
    private final KChartParamData paramData = new KChartParamData();
    private final ArrayList<String[]> wtFlagData = new ArrayList<>();
    private StockVo dataModel;
    private BatchRequest request;
    private String startDate;
    private String endDate;
    /**
     * -1 means no bar of the period has been found; screenIndex uses -1 for no cursor position.
     */
    private int startDateOffset = -1;
    private int endDateOffset = -1;
    private int screenIndex = -1;
    private int kLineWidth;
    private DisplayMode displayModel = DisplayMode.NORMAL;

    public KlineView(Context context) {
        this(context, null);
    }

    public KlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Set before anything else because getKLineSize divides by it.
        kLineWidth = getDefaultKLineWidth();
        int averageHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
        lineView = new KlineLineView(context);
        averageView = new KlineAverageView(context);
        paramView = new KlineParamView(context, true);
        paramTitleView = new TextView(context);
        periodView = new KlinePeriodView(context, null);
        moveLineView = new KlineMoveLineView(context);
        detailView = new KlineDetailView(context);
        // Each child gets this view as its holder and reads bars, offsets, colours and sizes
        // through it.
        lineView.setHolder(this);
        averageView.setHolder(this);
        paramView.setHolder(this);
        periodView.setHolder(this);
        moveLineView.setHolder(this);
        detailView.setHolder(this);
        // These views overlap the averages strip at the top of the frame, so they are given its
        // height.
        lineView.setAverageViewHeight(averageHeight);
        periodView.setAverageViewHeight(averageHeight);
        moveLineView.setAverageViewHeight(averageHeight);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dip200)));
        paramTitleView.setTextColor(getKlineRightPartColor());
        column.addView(paramTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, averageHeight));
        column.addView(paramView, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dip80)));
        // The frame draws children in the order they are added. The averages strip, period band,
        // cursor and detail strip therefore draw over the column of candles and volume, with the
        // detail strip on top.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(column);
        frame.addView(averageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, averageHeight));
        frame.addView(periodView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(moveLineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(detailView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dip40)));
        contentLayout = new KlineContentLayout(context);
        contentLayout.setHolder(this);
        contentLayout.addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only the candle area starts cursor mode.
        lineView.setOnLongClickListener(this);
        // Starts in NORMAL mode; refreshView returns at once while dataModel is still null.
        setMoveViewVisibility(GONE);
    }

    /**
     * Shows the day K-line of {@code code} (with its market prefix), the bars from {@code start}
     * to {@code end} (yyyyMMdd) shaded.
     */
    public void load(String code, String name, String start, String end) {
        dataModel = new StockVo(name, code, 1, false);
        startDate = start;
        endDate = end;
        // Cleared so the previous stock's period band is not reused. They stay -1 if no bar falls
        // inside the new range.
        startDateOffset = -1;
        endDateOffset = -1;
        setMoveViewVisibility(GONE);
        PacketWriter info = new PacketWriter(2939);
        info.writeString(code);
        PacketWriter kline = new PacketWriter(2944);
        kline.writeString(code);
        kline.writeByte(7);
        kline.writeInt(0);
        kline.writeShort(BARS);
        kline.writeByte(0x02);
        // Both packets go out in one batch; handleResponse tells their replies apart by protocol.
        request = new BatchRequest(new PacketWriter[]{info, kline});
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    @Override
    public void handleResponse(NetRequest req, NetResponse response) {
        // Replies to an earlier request are dropped because each load replaces request. Empty
        // payloads are ignored too.
        if (req != request || !(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload == null || payload.data == null || payload.data.length == 0) {
            return;
        }
        PacketReader in = new PacketReader(payload.data);
        if (payload.protocol == 2939) {
            StockStatic ss = StockStatic.parse2939(in);
            dataModel.setmData2939(ss.data2939);
            // Fields 0, 1 and 3 of the parsed static data go to setType, setmDecimalLen and setCp.
            dataModel.setType(ss.data2939[0]);
            dataModel.setmDecimalLen(ss.data2939[1]);
            dataModel.setCp(ss.data2939[3]);
        } else if (payload.protocol == 2944) {
            int detailTag = in.readByte();
            // The header byte decides whether each bar carries an eighth value; when it doesn't,
            // column 7 stays 0.
            int length = in.readUnsignedShort();
            // 每根 K 线：[日期, 开, 高, 低, 收, 量/10000, 额/100, (持仓)]
            int[][] kData = new int[length][8];
            long[] volData = new long[length];
            long[] amountData = new long[length];
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < 5; j++) {
                    kData[i][j] = in.readInt();
                }
                // Volume and amount are kept whole in their own arrays. The int columns hold them
                // divided by 10000 and 100, so a volume of 2,500,000 stores 250.
                volData[i] = NumberFormatter.decodeLong(in.readInt());
                amountData[i] = NumberFormatter.decodeLong(in.readInt());
                kData[i][5] = (int) (volData[i] / 10000L);
                kData[i][6] = (int) (amountData[i] / 100L);
                if (detailTag == 1) {
                    kData[i][7] = in.readInt();
                }
            }
            dataModel.setKData(kData);
            dataModel.setKVolData(volData);
            dataModel.setKAmountData(amountData);
            // Starts at the last screenful: with 150 bars and 40 fitting, offset 110 shows bars
            // 110 to 149.
            dataModel.setKLineOffset(Math.max(0, length - getKLineSize()));
            for (int i = 0; i < length; i++) {
                // Dates compare as eight-digit strings, so string order matches date order. Start
                // takes the first bar on or after startDate. End is overwritten on each match and
                // ends as the last index on or before endDate.
                if (startDateOffset == -1 && String.valueOf(kData[i][0]).compareTo(startDate) >= 0) {
                    startDateOffset = i;
                }
                if (String.valueOf(kData[i][0]).compareTo(endDate) <= 0) {
                    endDateOffset = i;
                }
            }
            // The averages are rebuilt from the new bars, then the volume parameter is prepared,
            // before the views redraw.
            paramData.onDataChange(dataModel);
            paramData.doAvg();
            paramData.prepareData(KParam.VOL);
            refreshView();
        }
        in.close();
    }

    @Override
    public void handleTimeout(NetRequest req) {
    }

    @Override
    public void netException(NetRequest req, Exception e) {
    }

    /** A long press shows the cursor and the values under it. */
    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed while no bars are loaded.
        if (dataModel == null || dataModel.getKData() == null) {
            return false;
        }
        setMoveViewVisibility(VISIBLE);
        return true;
    }

    /** VISIBLE puts the cursor up (CURSOR mode); GONE takes it away (NORMAL mode). */
    public void setMoveViewVisibility(int visibility) {
        displayModel = visibility == VISIBLE ? DisplayMode.CURSOR : DisplayMode.NORMAL;
        if (visibility != VISIBLE) {
            // Leaving cursor mode clears the cursor position to -1.
            screenIndex = -1;
        }
        moveLineView.setVisibility(visibility);
        detailView.setVisibility(visibility);
        refreshView();
    }

    public void refreshView() {
        if (dataModel == null || dataModel.getKData() == null) {
            return;
        }
        // Value range, volume maximum and detail values are updated first, and only then is every
        // child invalidated.
        lineView.updateValueRange();
        paramView.refreshMaxVolume();
        detailView.updateData();
        lineView.invalidate();
        averageView.invalidate();
        paramView.invalidate();
        periodView.invalidate();
        moveLineView.invalidate();
        detailView.invalidate();
    }

    public void zoomIn() {
        // Each step widens the bars by 2px, up to four times the default. scrollKLine(0) then
        // clamps the offset again for the new number of bars that fit.
        kLineWidth = Math.min(kLineWidth + 2, getDefaultKLineWidth() * 4);
        scrollKLine(0);
    }

    public void zoomOut() {
        // Bars are never narrower than 3px, which keeps the divisor in getKLineSize positive.
        kLineWidth = Math.max(kLineWidth - 2, 3);
        scrollKLine(0);
    }

    /** Moves the bars {@code bars} to the right (earlier ones come in), within the data. */
    public void scrollKLine(int bars) {
        if (dataModel == null || dataModel.getKData() == null) {
            return;
        }
        // With 150 bars and 40 fitting, last is 110. An offset of 110 scrolled by 20 becomes 90;
        // scrolled by -20 it stays 110.
        int last = Math.max(0, dataModel.getKData().length - getKLineSize());
        dataModel.setKLineOffset(Math.max(0, Math.min(last, dataModel.getKLineOffset() - bars)));
        refreshView();
    }

    /** The volume caption: each title's label and value, in its colour order. */
    public void setParamTitles(String[][] titles, int[] colors) {
        StringBuilder sb = new StringBuilder();
        for (String[] title : titles) {
            // Each title becomes label, then value, then two spaces. {"VOL","120"} and
            // {"MA5","98"} give "VOL120  MA598" once the trailing spaces are trimmed.
            sb.append(title[0]).append(title[1]).append("  ");
        }
        paramTitleView.setText(sb.toString().trim());
    }

    public StockVo getDataModel() {
        return dataModel;
    }

    /** How many bars fit beside the price axis. */
    public int getKLineSize() {
        // Before layout, while the view's width is still 0, the screen width is used instead.
        int width = lineView.getWidth() > 0 ? lineView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Room is the width less padding and 80dip. At 1080px with no padding, 80dip = 240px and
        // 24px bars, this gives 840 / 24 = 35; max(1, …) keeps at least one bar.
        int room = width - lineView.getPaddingLeft() - lineView.getPaddingRight() - getResources().getDimensionPixelSize(R.dimen.dip80);
        return Math.max(1, room / kLineWidth);
    }

    public int getKLineWidth() {
        return kLineWidth;
    }

    public int getDefaultKLineWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dip8);
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public void setScreenIndex(int index) {
        screenIndex = index;
    }

    public DisplayMode getDisplayModel() {
        return displayModel;
    }

    /** The lower pane shows the volume. */
    public int getIndexModel() {
        return 0;
    }

    /** The trades marked on the bars: {date, 1 buy / 2 sell / 3 other, 1 selected}. */
    public ArrayList<String[]> getWtFlagData() {
        return wtFlagData;
    }

    public int getStartDateOffset() {
        return startDateOffset;
    }

    public int getEndDateOffset() {
        return endDateOffset;
    }

    public long[][] getAvgPrice() {
        return paramData.getAvgPrice();
    }

    public int[] getMAs() {
        return paramData.getMaParams();
    }

    public long[][] getAvgVol() {
        return paramData.getAvgVol();
    }

    public int[] getAvgs() {
        return paramData.getVolParams();
    }

    public int[] getAvgsColors() {
        return AVG_COLORS;
    }

    public int getUpColor() {
        return getResources().getColor(R.color.captial_stock_red);
    }

    public int getDownColor() {
        return 0xFF07AA1A;
    }

    public int getKlineRightPartColor() {
        return getResources().getColor(R.color.captial_stock_gray);
    }

    public int getMoveLineColor() {
        return getResources().getColor(R.color.captial_stock_blue);
    }

    public int getKLineViewHeight() {
        return lineView.getHeight();
    }

    public int getMiddleLayoutHeight() {
        return paramTitleView.getHeight();
    }

    public int getParamViewVol() {
        return paramView.getHeight();
    }

    public int getParamsViewHeight() {
        return paramView.getHeight();
    }

    public long getKLineViewMaxValue() {
        return lineView.getMaxValue();
    }

    public long getKLineViewMinValue() {
        return lineView.getMinValue();
    }
}
