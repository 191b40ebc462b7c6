/*
 * Draws a vertically scrolling list of trade ticks, one row each, as a rounded type badge followed
 * by time, price and volume text. A tap on a row opens a detail dialog for that tick, passing the
 * bond's stock data when it is available. getItemHeight must produce a positive row height before
 * anything is drawn, since exitDrawing skips drawing until then. Before each draw, autoFitTextSize
 * and measureTextSize shrink the shared detailTextSize until the widest visible values fit. They
 * also set itemWidth and priceStartX, which drawItem reads. getIndex maps a touch back to a row
 * from the same itemHeight and scrollY.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondDealItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.model.stock.bond.RightDealDetailData;
import com.android.dazhihui.ui.screen.dialog.BondDialogsKt;
import com.android.dazhihui.ui.widget.stockchart.bond.BondDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondContainer;
import com.android.dazhihui.util.CanvasTextUtil;

import java.util.Arrays;

/**
 * 交易详情图表绘画者（分笔数据）
 */

public class DealDetailDrawer<C extends ViewGroup & IBondContainer<C>>
        extends BaseRefreshableDrawer<BondDetailSwitchView<C>, BondDealItem> {

    public final RightDealDetailData dealDetailData;
    private final BondDetailSwitchViewSize size;
    private final BondSwitchDetailColor skin;

    /**
     * Number of rows getItemHeight tries first. It lowers the count when rows would be shorter
     * than the badge.
     */
    private final int displayItemCount = 10;

    /**
     * Reused for every row's badge, so drawItem allocates no rectangle per row.
     */
    private final RectF typeRect = new RectF();

    /**
     * Pixel widths at detailTextSize of the time, price and volume columns, in that order,
     * refilled by autoFitTextSize on each draw.
     */
    private final int[] itemWidth = new int[3];

    private float itemHeight;
    private int priceStartX;
    private int timeCenterX;
    private int priceCenterX;
    private int volumeCenterX;
    private int detailTextSize;


    public DealDetailDrawer(BondDetailSwitchView<C> view, RightDealDetailData dealDetailData, BondDetailSwitchViewSize size, BondSwitchDetailColor skin) {

        super(view, dealDetailData);
        this.dealDetailData = dealDetailData;
        this.size = size;
        this.skin = skin;

        // Returns false when the index has no item, so the tap is not consumed. A missing
        // container or bond passes a null stockVo to the dialog instead of blocking it.
        setItemClickListener((v, index) -> {
            BondDealItem itemSource = dealDetailData.getItemSource(index);
            if (itemSource != null) {
                ViewGroup container = view.getContainer();
                BondVo bondData = container != null ? ((IBondContainer) container).getBondData() : null;
                StockVo stockVo = bondData != null ? bondData.stockVo : null;
                BondDialogsKt.showDealDetail(view.getViewAttachedActivity(), itemSource, view.getDisplayLookFace(), stockVo);
                return true;
            }
            return false;
        });
    }

    @Override
    protected float initFixedHeight() {
        return 0;
    }

    @Override
    protected float getLoadingHeight() {
        return size.titleHeight * 2;
    }

    @Override
    protected boolean exitDrawing(Canvas canvas, Paint paint) {
        // itemHeight stays 0 until getItemHeight has run against a non-empty area, so nothing is
        // drawn before a row height exists.
        if (itemHeight <= 0) {
            return true;
        }
        autoFitTextSize(paint);
        return false;
    }

    @Override
    protected void drawItem(Canvas canvas, Paint paint, int index, float top, float bottom) {
        // Filling with skin.timeText means the price and volume below are drawn in the same color
        // as the time.
        int[] colors = displayData.getColors();
        Arrays.fill(colors, skin.timeText);
        String[] displayDatas = displayData.getItemDisplay(index);
        String type = displayDatas[3];
        String time = displayDatas[0];
        String price = displayDatas[1];
        String num = displayDatas[2];
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size.typeTextSize);
        paint.setColor(skin.typeRectBackground);
        typeRect.set(size.typeRectLeft, top, size.typeRectLeft + size.typeRectWidth, top + size.typeRectHeight);
        canvas.drawRoundRect(typeRect, size.typeRectCorner, size.typeRectCorner, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        final Rect typeTextBounds = CanvasTextUtil.measureTextBounds(paint, type);
        paint.setColor(skin.typeText);
        // Centers the glyphs in the badge: bounds.top is negative above the baseline, so
        // subtracting it moves the baseline down. Height 40, text height 20 and top -16 put the
        // baseline at rect top + 26. The row's bottom is unused, and every text in the row is
        // centered on this badge.
        canvas.drawText(type, typeRect.centerX(), typeRect.top + (typeRect.height() - typeTextBounds.height()) / 2 - typeTextBounds.top, paint);
        paint.setTextSize(detailTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        final Rect timeTextBounds = CanvasTextUtil.measureTextBounds(paint, time);
        paint.setColor(skin.timeText);
        canvas.drawText(time, typeRect.right + size.typeRectRight, typeRect.top + (typeRect.height() - timeTextBounds.height()) / 2 - timeTextBounds.top, paint);
        final Rect priceTextBounds = CanvasTextUtil.measureTextBounds(paint, price);
        paint.setColor(colors[1]);
        // The price is left-aligned at priceStartX, which autoFitTextSize places in the middle of
        // the leftover width.
        canvas.drawText(price, priceStartX, typeRect.top + (typeRect.height() - priceTextBounds.height()) / 2 - priceTextBounds.top, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        final Rect numTextBounds = CanvasTextUtil.measureTextBounds(paint, num);
        paint.setColor(colors[2]);
        // The volume is right-aligned against the right padding, so its column grows leftward.
        canvas.drawText(num, area.right - size.viewRightPadding, typeRect.top + (typeRect.height() - numTextBounds.height()) / 2 - numTextBounds.top, paint);
    }

    @Override
    protected void drawLoading(Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(skin.loadingText);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        final Rect textBounds = CanvasTextUtil.measureTextBounds(paint, "loading....");
        // The text is centered in a band loadingHeight tall that ends at area.top + fixedHeight,
        // and it moves with scrollY like the rows.
        float y = area.top + fixedHeight - loadingHeight;
        canvas.drawText("loading....", area.centerX(), y - scrollY + (loadingHeight - textBounds.height()) / 2 - textBounds.top, paint);
    }


    /**
     * 测量出适合左中右中最大的字号
     */
    private void autoFitTextSize(Paint paint) {

        // Clears the previous draw's widths, so an empty list lays out with zero-width columns.
        Arrays.fill(itemWidth, 0);

        detailTextSize = size.detailTextSize;
        paint.setTextSize(detailTextSize);

        String longestPrice = "";
        String longestNum = "";
        if (displayData.getItemCount() > 0) {
            // The time column is sized from the five-character template rather than from real
            // values.
            itemWidth[0] = CanvasTextUtil.measureTextBounds(paint, "00:00").width();
            // Only the visible range, both ends included, decides the font size, so it can change
            // as the list scrolls.
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                String[] displayDatas = displayData.getItemDisplay(i);
                String price = displayDatas[1];
                int w = CanvasTextUtil.measureTextBounds(paint, price).width();
                if (w > itemWidth[1]) {
                    itemWidth[1] = w;
                    longestPrice = price;
                }
                String num = displayDatas[2];
                w = CanvasTextUtil.measureTextBounds(paint, num).width();
                if (w > itemWidth[2]) {
                    itemWidth[2] = w;
                    longestNum = num;
                }
            }
            // Only the single widest price and volume strings are re-measured while shrinking,
            // which keeps the loop cheap.
            measureTextSize(paint, "00:00", longestPrice, longestNum);
        }
        // Space left over after the badge, the three columns, the two gaps and the right padding.
        // Width 400 with 10, 40, 8, 50, 10, 60, 10, 70 and 12 leaves 130.
        int centerW = area.width() - size.typeRectLeft - size.typeRectWidth
                - size.typeRectRight - itemWidth[0] - size.textSpace
                - itemWidth[1] - size.textSpace - itemWidth[2] - size.viewRightPadding;
        timeCenterX = (area.left + size.typeRectLeft + size.typeRectWidth + size.typeRectRight + itemWidth[0]) / 2;
        priceCenterX = area.left + size.typeRectLeft + size.typeRectWidth + size.typeRectRight + itemWidth[0]
                + size.textSpace + centerW / 2 + itemWidth[1] / 2;
        volumeCenterX = area.right - itemWidth[2] / 2;
        // The price column starts after half the leftover space. In the example that is left + 10
        // + 40 + 8 + 50 + 10 + 65 = left + 183.
        priceStartX = area.left + size.typeRectLeft + size.typeRectWidth + size.typeRectRight + itemWidth[0]
                + size.textSpace + centerW / 2;
    }

    /**
     * 字号测量
     */
    private void measureTextSize(Paint paint, String time, String price, String volume) {
        // Shrinks the font one unit at a time until the full row fits the area width. It stops
        // before the size reaches 0, leaving detailTextSize at 0 and the paint at the last
        // positive size.
        while (size.typeRectLeft + size.typeRectWidth + size.typeRectRight + itemWidth[0] + size.textSpace
                + itemWidth[1] + size.textSpace + itemWidth[2] + size.viewRightPadding > area.width()) {
            if (--detailTextSize <= 0) {
                break;
            }
            paint.setTextSize(detailTextSize);
            itemWidth[0] = CanvasTextUtil.measureTextBounds(paint, time).width();
            itemWidth[1] = CanvasTextUtil.measureTextBounds(paint, price).width();
            itemWidth[2] = CanvasTextUtil.measureTextBounds(paint, volume).width();
        }
    }

    @Override
    public float getItemHeight() {
        float minHeight = size.typeRectHeight;
        int itemNum = displayItemCount;
        // Starts at displayItemCount rows and drops one at a time until a row is at least as tall
        // as the badge, or one row is left. With height 300 and badge 40, 10 rows give 30, then
        // 33.3 and 37.5, and 7 give 42.9. A zero-height area ends at one row of height 0.
        do {
            float measureHeight = area.height() / (itemNum * 1.0f);
            if (measureHeight < minHeight && itemNum > 1) {
                --itemNum;
            } else {
                itemHeight = measureHeight;
                break;
            }
        } while (true);
        return itemHeight;
    }

    @Override
    public int getIndex(int x, int y) {
        // Rejects touches above the title height, and touches made before any row height or data
        // exists.
        if (y < size.titleHeight || itemHeight == 0 || dealDetailData == null || dealDetailData.getItemCount() == 0) {
            return -1;
        }
        // Adds scrollY so touches map to scrolled content. With y 250, area.top 0, scrollY 100 and
        // itemHeight 50, the index is 7. Indexes past the last item give -1.
        int index = (int) ((y - area.top + scrollY) / itemHeight);
        return index >= dealDetailData.getItemCount() ? -1 : index;
    }
}
