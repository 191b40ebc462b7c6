/*
 * Draws a vertically scrollable list of order-book style rows, each with a label on the left, a
 * price in the centre and a volume on the right, read from a RangeDisplayData that the BondVo
 * fills. onDrawAreaChange must run before drawing: it sets the row height, the full content height
 * and the starting scroll, and resets the shrinkable text size. drawContent refills the data on
 * every draw, shrinks textSize until every row fits, then draws the rows, a divider and the
 * selected-row outline. getIndex and onItemClick turn a touch into a row index, store it as the
 * selection and report that row's price and top to the listener.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.ui.model.stock.RangeDisplayData;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.util.CanvasTextUtil;

public class TenRangeDetailDrawer extends BaseScrollDrawer {

    /**
     * Receives the tapped row's price, the row's top in view pixels after scrolling, and this
     * drawer.
     */
    public interface ItemClickListener {
        void onClickRangeItem(String price, int top, TenRangeDetailDrawer which);
    }

    /**
     * At most this many rows share the visible height; rows past it are reached by scrolling.
     */
    private static final int DISPLAY_COUNT = 20;
    /**
     * Shown in place of an empty price or volume.
     */
    private static final String EMPTY = "--";

    private final BondVo bondVo;
    private final BondSwitchDetailColor skin;
    private final BondDetailSwitchViewSize size;

    private final ItemClickListener listener;

    /**
     * Row count the current itemHeight was computed for; a change triggers re-centring of the
     * scroll.
     */
    private int displayCount;
    private int itemHeight;

    private RangeDisplayData displayData;
    private int textSize; // 由于区域宽度变化而改变，若value无法放下， 被调整

    public TenRangeDetailDrawer(Context context, BondVo bondVo, BondDetailSwitchViewSize size, BondSwitchDetailColor skin, ItemClickListener listener) {
        super(context);
        this.skin = skin;
        this.size = size;
        this.bondVo = bondVo;
        this.listener = listener;

        this.displayData = getDisplayData();
    }

    private int getDisplayCount() {
        // Example: 10 labels gives 10, 24 labels gives 20.
        return Math.min(displayData.labels.length, DISPLAY_COUNT);
    }

    private RangeDisplayData getDisplayData() {
        // Chooses the ten-range layout for a ten-range stock or index, and the five-range layout
        // otherwise, including when bondVo is null.
        if(bondVo == null){
            return new RangeDisplayData(RangeDisplayData.FIVE_RANGE);
        }
        if(StockFilter.isTenRangeStock(bondVo.stockVo) || StockFilter.isTenRangeIndex(bondVo.stockVo)){
            return new RangeDisplayData(RangeDisplayData.TEN_RANGE);
        }
        return new RangeDisplayData(RangeDisplayData.FIVE_RANGE);
    }

    @Override
    protected float initFixedHeight() {
        return 0;
    }

    @Override
    protected float calcDesireHeight() {
        return desireHeight;
    }

    @Override
    protected void onDrawAreaChange() {
        textSize = size.rangeTextSize;

        // Example: 24 labels in a 400-pixel area gives displayCount 20, itemHeight 20 and
        // desireHeight 480, and when the count changes scrollY becomes (480 - 400) / 2 = 40,
        // centring the content; with 10 labels itemHeight is 40 and desireHeight stays 400.
        int displayCount = getDisplayCount();
        itemHeight = area.height() / displayCount;
        desireHeight = Math.max(itemHeight * displayData.labels.length, area.height());

        if(displayCount != this.displayCount) {
            this.displayCount = displayCount;
            this.scrollY = (desireHeight - area.height()) / 2.0f;
            // The data object is rebuilt only when the row count changes, but in every case it is
            // then cleared with the normal text colour and refilled from bondVo.
            displayData = getDisplayData();
        }

        displayData.clear(skin.normalTextColor);
        if(bondVo != null) {
            bondVo.fillRangeData(displayData);
        }
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        if (area.isEmpty()) {
            return;
        }
        // Refilled on every draw so the rows show the latest bond data, not only what was filled
        // when the area changed.
        if (bondVo != null) {
            bondVo.fillRangeData(displayData);
        }

        // 绘制分界线
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size.rangeDividerLineStroke);
        paint.setColor(skin.dividerColor);
        // The divider sits at the vertical middle of the full content and moves with scrollY like
        // the rows.
        canvas.drawLine(area.left, area.top + desireHeight / 2.0f - scrollY, area.right, area.top + desireHeight / 2.0f - scrollY, paint);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.setColor(skin.normalTextColor);
        int len = displayData.labels.length;

        // Each call can only lower textSize, so after the loop it fits the widest label, price and
        // volume of all rows; it is reset only in onDrawAreaChange.
        for (int i = 0; i < len; ++i) {
            measureText(paint, displayData.labels[i], displayData.prices[i], displayData.volumes[i]);
        }

        // A size shrunk to zero means nothing fits, so rows and selection are skipped.
        if (textSize <= 0) {
            return;
        }

        //绘制买卖价格
        for (int i = 0; i < len; ++i) {
            // Row i starts at area.top + itemHeight * i - scrollY; with itemHeight 20 and scrollY
            // 40, row 2 lands at area.top.
            drawText(canvas, paint, displayData.labels[i], displayData.prices[i], displayData.volumes[i], displayData.priceColors[i], area.top + itemHeight * i - scrollY);
        }

        //绘制选中区域
        int index = displayData.selectIndex;
        // A value of -1, set by clearLongClick, means no row is selected.
        if (index >= 0) {
            drawSelectedRect(canvas, paint, area.top + itemHeight * index - scrollY);
        }
    }

    /**
     * The label is drawn at the full rangeTextSize, while volume and price use the shrunk
     * textSize; each baseline is top + (itemHeight - bound height) / 2 - bound.top, which centres
     * the glyph bounds in the row because bound.top is negative above the baseline.
     */
    private void drawText(Canvas canvas, Paint paint, String action, String price, String volume, int priceColor, float top) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(skin.normalTextColor);
        paint.setTextSize(size.rangeTextSize);
        Rect bound = CanvasTextUtil.measureTextBounds(paint, action);
        canvas.drawText(action, size.rangeTextHorizontalPadding, (itemHeight - bound.height()) / 2.0f + top - bound.top, paint);

        volume = TextUtils.isEmpty(volume) ? EMPTY : volume;
        paint.setTextSize(textSize);
        paint.setColor(skin.normalTextColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        bound = CanvasTextUtil.measureTextBounds(paint, volume);
        canvas.drawText(volume, area.right - size.rangeTextHorizontalPadding, (itemHeight - bound.height()) / 2.0f + top - bound.top, paint);

        price = TextUtils.isEmpty(price) ? EMPTY : price;
        // The paint keeps textSize from the volume, so the price is drawn at the same size.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(priceColor);
        bound = CanvasTextUtil.measureTextBounds(paint, price);
        canvas.drawText(price, area.centerX(), top + (itemHeight - bound.height()) / 2.0f - bound.top, paint);
    }

    private void drawSelectedRect(Canvas canvas, Paint paint, float top) {
        // Outlines one row across the full area width with a 2-pixel stroke.
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(skin.rangeItemStrokeColor);
        canvas.drawRect(area.left, top, area.right, top + itemHeight, paint);
    }

    /**
     * 计算合适的字体大小
     */
    private void measureText(Paint paint, String action, String price, String volume) {
        volume = TextUtils.isEmpty(volume) ? EMPTY : volume;
        price = TextUtils.isEmpty(price) ? EMPTY : price;

        // The label is measured once at rangeTextSize, the size it is drawn at; both width checks
        // use half the area because the price is centred and half of it sits on each side.
        // Example: halfWidth 100, padding 10, label 30, space 5 and a 120-wide price gives 10 + 30
        // + 60 + 5 = 105 > 100, so textSize drops by 1 and is measured again.
        paint.setTextSize(size.rangeTextSize);
        float halfWidth = area.width() / 2.0f;
        int totalWidth = CanvasTextUtil.measureTextBounds(paint, action).width();

        paint.setTextSize(textSize);
        while (size.rangeTextHorizontalPadding + totalWidth + CanvasTextUtil.measureTextBounds(paint, price).width() / 2.0f
                + size.rangeTextSpace > halfWidth) {
            // Stops at zero so the loop ends even when nothing fits; drawContent then skips
            // drawing.
            if (--textSize <= 0) {
                break;
            }

            paint.setTextSize(textSize);
        }

        // Starts from the size left by the first loop, and shrinking further only keeps the first
        // check satisfied, so the result meets both.
        while (size.rangeTextHorizontalPadding +
                CanvasTextUtil.measureTextBounds(paint, volume).width() +
                CanvasTextUtil.measureTextBounds(paint, price).width() / 2.0f + size.rangeTextSpace > halfWidth) {
            if (--textSize <= 0) {
                break;
            }

            paint.setTextSize(textSize);
        }
    }

    public void clearLongClick() {
        // Drops the selection so no outline is drawn.
        displayData.selectIndex = -1;
    }

    @Override
    public boolean handleClick(View view, int x, int y) {
        return false;
    }

    @Override
    public int getIndex(int x, int y) {
        // Converts the touch y into content space before dividing; e.g. y = area.top + 45, scrollY
        // 40 and itemHeight 20 gives 85 / 20 = row 4.
        return (int) ((y + scrollY - area.top) / itemHeight);
    }

    @Override
    public boolean onItemClick(View view, int index) {
        // Without a listener the tap is not consumed and the selection is left unchanged.
        if(listener != null) {
            displayData.selectIndex = index;
            // The reported top uses the same formula as drawing, so it matches where the row
            // appears on screen.
            listener.onClickRangeItem(displayData.prices[index], (int) (area.top + itemHeight * index - scrollY), TenRangeDetailDrawer.this);
            return true;
        }
        return false;
    }
}
