/*
 * Draws ten order-book rows from the StockVo reached through the holder. Each row shows a level
 * label, the price coloured against the previous close, and the volume. getLevel maps a row to an
 * entry of StockVo.getMinFiveRange, and both onDraw and the touch path use it, so drawing and
 * picking agree on which level each row means. When a touch lifts inside the view, it picks the
 * row under the finger. If a listener is set and that level has a price, the formatted price and a
 * default quantity are pushed to the listener.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * 分时图右侧的五档盘口：卖五至卖一在上，买一至买五在下（2940 的报价档位，StockVo.getMinFiveRange）。
 * 点一档的价格交给快速交易（MinChartSwitchListener）：填入委托价与可用数量。
 */
public class MinChartDetailSwitchView extends View {

    /** 盘口点价的接收方（个股页底部的快速交易栏）。 */
    public interface MinChartSwitchListener {
        void fillDefaultQuantity();

        void setInputPrice(String price);
    }

    private static final String[] SELL_LABELS = {"卖5", "卖4", "卖3", "卖2", "卖1"};
    private static final String[] BUY_LABELS = {"买1", "买2", "买3", "买4", "买5"};

    /** 分时指标（DDX 等）算出的逐分钟买卖量，由 MinChartIndexSwitchView 交来。 */
    public int[][] bsVolData;

    private MinChartContainer holder;
    private MinChartSwitchListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MinChartDetailSwitchView(Context context) {
        this(context, null);
    }

    public MinChartDetailSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHolder(MinChartContainer holder) {
        this.holder = holder;
    }

    public void setMinChartSwitchListener(MinChartSwitchListener listener) {
        this.listener = listener;
    }

    /** 第 row 行（0 为卖五，9 为买五）的 [价, 量]；该档无报价时为 null。 */
    public int[] getLevel(int row) {
        StockVo stock = holder == null ? null : holder.getDataModel();
        int[][] range = stock == null ? null : stock.getMinFiveRange();
        if (range == null || row < 0 || row > 9) {
            return null;
        }
        // 2940 报价前一半为卖盘（卖五至卖一），后一半为买盘（买一至买五）
        int half = range.length / 2;
        // With a 10-entry range, half is 5: rows 0 to 4 map to indexes 0 to 4 and rows 5 to 9 map
        // to 5 to 9. With a 6-entry range, half is 3, so row 0 gives index -2 and is rejected;
        // levels the range lacks read as null.
        int index = row < 5 ? half - 5 + row : half + row - 5;
        // Each side's index must stay inside its own half of the range; otherwise the row has no
        // level.
        return index >= 0 && index < range.length && (row < 5 ? index < half : index >= half) ? range[index] : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        StockVo stock = holder == null ? null : holder.getDataModel();
        if (stock == null) {
            return;
        }
        // Ten equal rows. With a height of 400, each row is 40 px and the baseline sits at
        // 40*(row+1)-10, a quarter of a row above the row's bottom.
        int rowHeight = getHeight() / 10;
        // 三列（档位、价格、量）共用一行：字号按行高与列宽取小者
        paint.setTextSize(Math.max(8, Math.min(rowHeight * 2 / 3, getWidth() / 9)));
        for (int row = 0; row < 10; row++) {
            int y = rowHeight * (row + 1) - rowHeight / 4;
            String label = row < 5 ? SELL_LABELS[row] : BUY_LABELS[row - 5];
            int[] level = getLevel(row);
            paint.setColor(0xff888888);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, 2, y, paint);
            String price = level == null ? "--" : NumberFormatter.formatPrice(level[0], stock.getmDecimalLen());
            // Volume shows "--" when the level is missing or its price is 0, so an empty level
            // never shows a count.
            String volume = level == null || level[0] == 0 ? "--" : String.valueOf(level[1]);
            // A missing level counts as flat, which selects the neutral colour.
            int trend = level == null ? 0 : level[0] - stock.getCp();
            paint.setColor(trend > 0 ? 0xffdd0000 : (trend < 0 ? 0xff0db800 : 0xff989898));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(price, getWidth() / 2f, y, paint);
            paint.setColor(0xff989898);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(volume, getWidth() - 2, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getHeight() > 0) {
            // Maps the touch height to a row; for example, y = 130 in a 400-px view gives row 3.
            // Rows outside 0 to 9 get null from getLevel and do nothing.
            pick((int) (event.getY() * 10 / getHeight()));
        }
        // Every event is consumed, including ACTION_DOWN, which the view must accept for the later
        // ACTION_UP to reach it.
        return true;
    }

    /** 点第 row 档：有报价时把价格填入快速交易的委托价，并带出可用数量。 */
    public void pick(int row) {
        int[] level = getLevel(row);
        StockVo stock = holder == null ? null : holder.getDataModel();
        // Does nothing without a listener, a level, a non-zero price or a model.
        if (listener == null || level == null || level[0] == 0 || stock == null) {
            return;
        }
        // The price is non-zero here, so formatPrice never hands "--" to the order form.
        listener.setInputPrice(NumberFormatter.formatPrice(level[0], stock.getmDecimalLen()));
        listener.fillDefaultQuantity();
    }
}
