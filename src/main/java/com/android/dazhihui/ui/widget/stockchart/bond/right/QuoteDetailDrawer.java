/*
 * Draws a scrollable list of quote items on a canvas: a fixed title row with three centred
 * headers, then for each item a rounded tag box, a time, and two stacked rows, each with a
 * left-aligned price and a right-aligned value. When itemHeight is positive, exitDrawing runs
 * autoFitTextSize, which measures the widest strings among the visible items, shrinks the detail
 * text size until both rows fit the area width, and stores the column positions that drawTitle and
 * drawItem then read. getItemHeight decides how many items share the height below the title, and
 * getIndex maps a touch back to an item through the same itemHeight and scroll offset. Tapping an
 * item opens a quote detail dialog when both the item and the container's stock data are present.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.model.stock.bond.RightQuoteDetailData;
import com.android.dazhihui.ui.screen.dialog.BondDialogsKt;
import com.android.dazhihui.ui.widget.stockchart.bond.BondDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondContainer;
import com.android.dazhihui.util.CanvasTextUtil;

import java.util.Arrays;

/**
 * C must be a ViewGroup that also implements IBondContainer, which is what lets the click handler
 * cast the container to read its bond data.
 */
public class QuoteDetailDrawer<C extends ViewGroup & IBondContainer<C>> extends BaseRefreshableDrawer<BondDetailSwitchView<C>, BondQuoteItem> {

    private static final String TITLE_TIME = "时间";
    private static final String TITLE_DEAL = "报买/报卖";
    private static final String TITLE_VOLUME = "量";
    /**
     * The order here matches headerWidth indices 0 to 2, and headerWidth[2] is used to centre the
     * volume header.
     */
    private static final String[] HEADERS = new String[]{TITLE_TIME, TITLE_DEAL, TITLE_VOLUME};

    private final BondDetailSwitchViewSize size;
    private final BondSwitchDetailColor skin;
    /**
     * Upper bound on how many items share the content height; getItemHeight may use fewer when the
     * items would be too short.
     */
    private final int displayItemCount;
    /**
     * Reset for every item; its top and height anchor the vertical centring of both text rows in
     * drawItem.
     */
    private final RectF typeRect = new RectF();

    /**
     * Stays 0 until getItemHeight runs, and exitDrawing and getIndex treat that as nothing laid
     * out yet.
     */
    private float itemHeight;
    private final int[] headerWidth = new int[3];
    /**
     * Indices follow the item display strings: 0 time, 1 long buy, 2 long sell, 3 short buy, 4
     * short sell.
     */
    private final int[] contentWidth = new int[5];
    /**
     * May end below size.detailTextSize after fitting; drawItem draws the time and all four values
     * at this size.
     */
    private int detailTextSize;

    private int priceStartX;
    private int timeCenterX;
    private int priceCenterX;
    private int volumeCenterX;

    public final RightQuoteDetailData quoteDetailData;

    public QuoteDetailDrawer(final BondDetailSwitchView<C> component, RightQuoteDetailData data, BondDetailSwitchViewSize size, BondSwitchDetailColor skin, int displayItemCount) {
        super(component, data);
        this.quoteDetailData = data;
        this.size = size;
        this.skin = skin;
        this.displayItemCount = displayItemCount;
        // The handler ignores its own component argument and uses the constructor's component for
        // the container, activity and look.
        this.setItemClickListener((componentCopy, itemPosition) -> {
            BondQuoteItem item = this.quoteDetailData.getItemSourceData(itemPosition);
            ViewGroup container = component.getContainer();
            BondVo bondVo = null;
            if (container != null) {
                bondVo = ((IBondContainer<?>) container).getBondData();
            }
            StockVo stockVo = null;
            if (bondVo != null) {
                stockVo = bondVo.stockVo;
            }
            // Returns true only when the dialog is shown, so a tap with no item or no stock data
            // reports that it was not handled.
            if (item != null && stockVo != null) {
                BondDialogsKt.showQuoteDetail(component.getViewAttachedActivity(), item, component.getDisplayLookFace(), stockVo.getCp(), stockVo.getmDecimalLen());
                return true;
            }
            return false;
        });
    }

    /**
     * Each call starts from the configured sizes, so the text can grow back when the widths
     * shrink.
     */
    private void autoFitTextSize(Paint paint) {
        Arrays.fill(headerWidth, 0);
        Arrays.fill(contentWidth, 0);
        paint.setTextSize(size.titleTextSize);
        for (int i = 0; i < HEADERS.length; i++) {
            Rect bound = CanvasTextUtil.measureTextBounds(paint, HEADERS[i]);
            headerWidth[i] = bound.width();
        }
        detailTextSize = size.detailTextSize;
        paint.setTextSize(detailTextSize);
        // The time column is measured from a fixed five-character sample, not from the item times.
        Rect validTimeBound = CanvasTextUtil.measureTextBounds(paint, "00:00");
        contentWidth[0] = validTimeBound.width();
        // With no items only the header widths and the time width are set; the other content
        // widths stay 0 and nothing is shrunk.
        if (displayData.getItemCount() > 0) {
            int realOnCreateStart = this.firstVisibleItem;
            int realOnCreateStop = this.lastVisibleItem;
            String tempLongBuy = "";
            String tempLongSell = "";
            String tempShortBuy = "";
            String tempShortSell = "";
            // Only the visible range is scanned, and the widest string per column is kept so the
            // shrink loops remeasure just those strings.
            for (int i = realOnCreateStart; i <= realOnCreateStop; i++) {
                String[] itemDisplay = displayData.getItemDisplay(i);
                String longBuyDisplay = itemDisplay[1];
                String shortBuyDisplay = itemDisplay[3];
                String longSellDisplay = itemDisplay[2];
                String shortSellDisplay = itemDisplay[4];
                Rect bound = CanvasTextUtil.measureTextBounds(paint, longBuyDisplay);
                if (bound.width() > contentWidth[1]) {
                    contentWidth[1] = bound.width();
                    tempLongBuy = longBuyDisplay;
                }
                bound = CanvasTextUtil.measureTextBounds(paint, shortBuyDisplay);
                if (bound.width() > contentWidth[3]) {
                    contentWidth[3] = bound.width();
                    tempShortBuy = shortBuyDisplay;
                }
                bound = CanvasTextUtil.measureTextBounds(paint, longSellDisplay);
                if (bound.width() > contentWidth[2]) {
                    contentWidth[2] = bound.width();
                    tempLongSell = longSellDisplay;
                }
                bound = CanvasTextUtil.measureTextBounds(paint, shortSellDisplay);
                if (bound.width() > contentWidth[4]) {
                    contentWidth[4] = bound.width();
                    tempShortSell = shortSellDisplay;
                }
            }
            // Row one needs the tag box, the time, both long columns, two gaps and the right
            // padding to fit the area width.
            while ((size.typeRectLeft + size.typeRectWidth + size.typeRectRight + getColumnWidth(0) + size.textSpace + getColumnWidth(1) + size.textSpace + getColumnWidth(2) + size.viewRightPadding) > area.width()) {
                // Shrinking stops once the decremented size is no longer above a third of the
                // configured size, e.g. configured 30 stops when the size reaches 10.
                if (--detailTextSize > size.detailTextSize / 3) {
                    paint.setTextSize(detailTextSize);
                    Rect timeBound = CanvasTextUtil.measureTextBounds(paint, "00:00");
                    contentWidth[0] = timeBound.width();
                    Rect longBuyBound = CanvasTextUtil.measureTextBounds(paint, tempLongBuy);
                    contentWidth[1] = longBuyBound.width();
                    Rect longSellBound = CanvasTextUtil.measureTextBounds(paint, tempLongSell);
                    contentWidth[2] = longSellBound.width();
                } else {
                    break;
                }
            }

            // Row two continues from the size row one left, so the smaller text fits both rows.
            while ((size.typeRectLeft + size.typeRectWidth + size.typeRectRight + getColumnWidth(0) + size.textSpace + getColumnWidth(3) + size.textSpace + getColumnWidth(4) + size.viewRightPadding) > area.width()) {
                if (--detailTextSize > size.detailTextSize / 3) {
                    paint.setTextSize(detailTextSize);
                    Rect validTimeBoundTemp = CanvasTextUtil.measureTextBounds(paint, "00:00");
                    contentWidth[0] = validTimeBoundTemp.width();
                    Rect shortBuyBound = CanvasTextUtil.measureTextBounds(paint, tempShortBuy);
                    contentWidth[3] = shortBuyBound.width();
                    Rect shortSellBound = CanvasTextUtil.measureTextBounds(paint, tempShortSell);
                    contentWidth[4] = shortSellBound.width();
                } else {
                    break;
                }
            }
        }
        int fixPartWidth = getColumnWidth(0);
        // Each value column takes the wider of its two rows. Example: area 0..400, tag parts
        // 10+40+10, time 50, gaps 10, long 80, short 60, padding 10 leave namePartWidth 120;
        // priceStartX is 180 and priceCenterX is 220.
        int longPartWidth = Math.max(getColumnWidth(1), getColumnWidth(3));
        int shortPartWidth = Math.max(getColumnWidth(2), getColumnWidth(4));
        // Leftover width, split in half so the long column is pushed right by half the spare
        // space.
        int namePartWidth = area.width() - (size.typeRectLeft + size.typeRectWidth + size.typeRectRight + fixPartWidth + size.textSpace + longPartWidth + size.textSpace + shortPartWidth + size.viewRightPadding);

        // The sum includes area.left, so with the example above this is (0+60+50)/2 = 55.
        timeCenterX = (area.left + size.typeRectLeft + size.typeRectWidth + size.typeRectRight + fixPartWidth) / 2;
        priceCenterX = area.left + size.typeRectLeft + size.typeRectWidth + size.typeRectRight + fixPartWidth + size.textSpace + namePartWidth / 2 + longPartWidth / 2;
        // Centred on whichever is wider, the short column or the volume header, measured from the
        // right edge.
        volumeCenterX = area.right - Math.max(shortPartWidth, headerWidth[2]) / 2;

        priceStartX = area.left + size.typeRectLeft + size.typeRectWidth + size.typeRectRight + fixPartWidth + size.textSpace + namePartWidth / 2;
    }

    private void drawTitle(Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size.titleTextSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(skin.titleText);
        paint.setStrokeWidth(0);

        Rect timeBounds = CanvasTextUtil.measureTextBounds(paint, TITLE_TIME);
        // Subtracting bounds.top, which lies above the baseline, centres the glyphs in the title
        // height.
        canvas.drawText(TITLE_TIME, timeCenterX, area.top + (size.titleHeight - timeBounds.height()) / 2f - timeBounds.top, paint);

        Rect priceBounds = CanvasTextUtil.measureTextBounds(paint, TITLE_DEAL);
        canvas.drawText(TITLE_DEAL, priceCenterX, area.top + (size.titleHeight - priceBounds.height()) / 2f - priceBounds.top, paint);

        Rect volumeBounds = CanvasTextUtil.measureTextBounds(paint, TITLE_VOLUME);
        canvas.drawText(TITLE_VOLUME, volumeCenterX, area.top + (size.titleHeight - volumeBounds.height()) / 2f - volumeBounds.top, paint);
    }

    private int getColumnWidth(int column) {
        return contentWidth[column];
    }

    @Override
    protected void drawFixedPart(Canvas canvas, Paint paint) {
        drawTitle(canvas, paint);
    }

    @Override
    protected void drawItem(Canvas canvas, Paint paint, int index, float top, float height) {
        int[] warnColors = displayData.getColors();
        // After this fill every colour used below equals skin.titleText.
        Arrays.fill(warnColors, skin.titleText);
        // Index 5 holds the tag text drawn in the box.
        String[] displayStrings = displayData.getItemDisplay(index);
        String tag = displayStrings[5];
        String time = displayStrings[0];
        String longBuy = displayStrings[1];
        String longSell = displayStrings[2];
        String shortBuy = displayStrings[3];
        String shortSell = displayStrings[4];

        //draw type background
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size.typeTextSize);
        paint.setColor(skin.typeRectBackground);
        // The box's left edge comes from size.typeRectLeft alone, not offset by area.left.
        typeRect.set(size.typeRectLeft, top, size.typeRectLeft + size.typeRectWidth, top + size.typeRectHeight);
        canvas.drawRoundRect(typeRect, size.typeRectCorner, size.typeRectCorner, paint);

        //draw type text
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        Rect typeBound = CanvasTextUtil.measureTextBounds(paint, tag);
        paint.setColor(skin.typeText);
        canvas.drawText(tag, typeRect.centerX(), typeRect.top + (typeRect.height() - typeBound.height()) / 2f - typeBound.top, paint);

        //draw time
        paint.setTextSize(detailTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect timeBound = CanvasTextUtil.measureTextBounds(paint, time);
        paint.setColor(skin.titleText);
        // The time starts at the tag box's right edge plus the typeRectRight gap.
        canvas.drawText(time, typeRect.right + size.typeRectRight, typeRect.top + (typeRect.height() - timeBound.height()) / 2f - timeBound.top, paint);

        //draw long buy price
        Rect buyPriceBound = CanvasTextUtil.measureTextBounds(paint, longBuy);
        paint.setColor(warnColors[1]);
        // priceStartX is the left edge of the long column computed in autoFitTextSize.
        canvas.drawText(longBuy, priceStartX, typeRect.top + (typeRect.height() - buyPriceBound.height()) / 2f - buyPriceBound.top, paint);

        //draw long sell volume
        paint.setTextAlign(Paint.Align.RIGHT);
        Rect sellVolumeBound = CanvasTextUtil.measureTextBounds(paint, longSell);
        paint.setColor(warnColors[2]);
        // Right-aligned, so the values end at the right padding whatever their width.
        canvas.drawText(longSell, area.right - size.viewRightPadding, typeRect.top + (typeRect.height() - sellVolumeBound.height()) / 2f - sellVolumeBound.top, paint);

        //计算item真实高度
        Rect bound = CanvasTextUtil.measureTextBounds(paint, time + longBuy + longSell + shortBuy + shortSell);
        int partHeight = Math.max(size.typeRectHeight, bound.height());
        //计算item中心相对居中的Y轴坐标(正数为往下偏移，负数为往上偏移)
        //原始中心位置为整个item的中心位置，如果内容小于type高度，则以type的中心位置为中心
        float itemCenterAdjust = (height - partHeight * 2) / 4f;
        // Text shorter than the box loses half the difference and the result is clamped at 0; e.g.
        // box 40 and text 30 turn 5 into 0.
        if (bound.height() < size.typeRectHeight) {
            itemCenterAdjust -= (size.typeRectHeight - bound.height()) / 2f;
            itemCenterAdjust = itemCenterAdjust < 0 ? 0 : itemCenterAdjust;//修正小于0处理
        }

        paint.setTextAlign(Paint.Align.LEFT);
        Rect shortBuyPriceBound = CanvasTextUtil.measureTextBounds(paint, shortBuy);
        paint.setColor(warnColors[3]);
        // Row two sits one partHeight below the box top, plus the adjustment.
        canvas.drawText(shortBuy, priceStartX, typeRect.top + partHeight + itemCenterAdjust + (typeRect.height() - shortBuyPriceBound.height()) / 2f - shortBuyPriceBound.top, paint);

        //draw short sell volume
        paint.setTextAlign(Paint.Align.RIGHT);
        Rect shortSellVolumeBound = CanvasTextUtil.measureTextBounds(paint, shortSell);
        paint.setColor(warnColors[4]);
        canvas.drawText(shortSell, area.right - size.viewRightPadding, typeRect.top + partHeight + itemCenterAdjust + (typeRect.height() - shortSellVolumeBound.height()) / 2f - shortSellVolumeBound.top, paint);
    }

    @Override
    protected void drawLoading(Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(skin.loadingText);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        Rect bounds = CanvasTextUtil.measureTextBounds(paint, "loading....");
        // The band's top moves with scrollY, so a negative scrollY from a pull lowers the text.
        canvas.drawText("loading....", area.centerX(), area.top + fixedHeight - loadingHeight - scrollY + (loadingHeight - bounds.height()) / 2f - bounds.top, paint);
    }

    @Override
    protected boolean exitDrawing(Canvas canvas, Paint paint) {
        // Returning true skips the layout while no item height is known; otherwise fonts and
        // column positions are recomputed first.
        if (itemHeight <= 0) {
            return true;
        } else {
            autoFitTextSize(paint);
            return false;
        }
    }

    @Override
    public int getIndex(int x, int y) {
        if (y < area.top + size.titleHeight || itemHeight == 0 || quoteDetailData == null || quoteDetailData.getItemCount() == 0) {
            return -1;
        }
        // Example: top 0, title 40, itemHeight 100, scrollY 150 and y 90 give (90-40+150)/100 = 2.
        int position = (int) ((y - area.top - size.titleHeight + scrollY) / itemHeight);
        // Positions past the last item, e.g. below a short list, count as no item.
        if (position >= quoteDetailData.getItemCount()) {
            return -1;
        }
        return position;
    }

    @Override
    public float getItemHeight() {
        float contentHeight = area.height() - size.titleHeight;
        int minPanes = 1;
        int realPanes = displayItemCount;

        // Items are dropped until each is at least twice the tag height, down to one. Example:
        // content 400, five items, tag height 50 gives 80, then four give 100 and stop.
        while (((contentHeight * 1.0F / realPanes) < (2 * size.typeRectHeight)) && realPanes > minPanes) {
            realPanes -= 1;
            contentHeight = area.height() - size.titleHeight;
        }

        itemHeight = contentHeight * 1.0F / realPanes;
        return itemHeight;
    }

    @Override
    protected float getLoadingHeight() {
        // The loading band is twice the title height.
        return 2 * size.titleHeight;
    }

    @Override
    protected float initFixedHeight() {
        // Only the title row stays fixed while the items scroll.
        return size.titleHeight;
    }
}
