/*
 * Draws a header with buy and sell titles above at most MAX_DISPLAY_ITEMS quote rows. Each row is
 * a rounded badge holding the trade type, followed by the buy and sell price and volume formatted
 * from a BondQuoteItem. The header and body column layouts share WEIGHT and the same fixed
 * first-column width, so their columns line up. setData supplies the rows and updateDate passes
 * the bond to the formatter. onDraw computes itemHeight, which getIndex and the click listener
 * then use to open a quote detail dialog for the tapped row.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.ListPaintData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.dialog.BondDialogsKt;
import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondListDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.BondDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListDataFormatter;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.IListData;
import com.android.dazhihui.ui.widget.stockchart.bond.IViewData;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.CanvasTextUtil;
import com.android.dazhihui.util.Functions;

import java.util.Arrays;

/**
 * 盘口报价数据绘图者
 */

public class LatestQuoteDrawer<C extends ViewGroup & IBondContainer<C>> extends BaseBondListDrawer {

    /**
     * Field titles handed to the formatter in this order; the formatter fills
     * detailPaintData.texts and colors from them.
     */
    private static final String[] DETAILS = {
            "交易类型", "报买价", "买量", "报卖价", "卖量"
    };

    private final ListPaintData headerPaintData;
    private final ListPaintData detailPaintData;
    private final BondSwitchDetailColor skin;
    private final BondDetailSwitchViewSize size;
    private final BondListDataFormatter<BondQuoteItem> dataFormatter;

    /**
     * The first column gets no weight because its width is fixed to the badge width. The other two
     * columns split the rest equally.
     */
    private static final int[] WEIGHT = {0, 1, 1};
    private static final String TITLE_BUY = "报买";
    private static final String TITLE_SELL = "报卖";

    public static final int MAX_DISPLAY_ITEMS = 4;

    private ILatestQuoteData latestPriceData;
    private float itemHeight;

    public LatestQuoteDrawer(BondDetailSwitchView<C> view, BondDetailSwitchViewSize size, BondSwitchDetailColor skin) {
        this.size = size;
        this.skin = skin;
        // Left margin, badge width and right gap together, the same span DealDetailDrawer reserves
        // before its time column.
        int typeWidth = size.typeRectLeft + size.typeRectWidth + size.typeRectRight;
        headerPaintData = new ListPaintData.Builder(3)
                .setTexts(new String[]{"", TITLE_BUY, TITLE_SELL})
                .setGravity(new int[]{0, 3, 3})
                .setWeights(WEIGHT)
                .setFixedWidth(0, typeWidth)
                .build();
        detailPaintData = new ListPaintData.Builder(3, 5)
                .setGravity(new int[]{0, 3, 3})
                .setWeights(WEIGHT)
                .setSkipColumns(0)
                .setSpanColumns(1, 3)
                .setFixedWidth(0, typeWidth)
                .build();

        // Opens the dialog only when both the row item and the bond's stock data exist. Otherwise
        // it returns false and the tap is not consumed.
        setItemClickListener((v, index) -> {
            BondQuoteItem item = latestPriceData.getItemData(index);
            ViewGroup container = view.getContainer();
            BondVo bondData = container != null ? ((IBondContainer) container).getBondData() : null;
            StockVo stockVo = bondData != null ? bondData.stockVo : null;
            if (item != null && stockVo != null) {
                BondDialogsKt.showQuoteDetail(view.getViewAttachedActivity(), item, view.getDisplayLookFace(), stockVo.getCp(), stockVo.getmDecimalLen());
                return true;
            }
            return false;
        });
        dataFormatter = new BondQuoteFormatter(skin);
    }

    @Override
    public int getIndex(int x, int y) {
        // Returns -1 for taps on the header, and for taps before data arrives or before onDraw has
        // set itemHeight.
        if (latestPriceData == null || itemHeight == 0 || y < area.top + size.titleHeight) {
            return -1;
        }
        // Row 0 starts right under the header. With titleHeight 30, itemHeight 40 and y 115 below
        // area.top, the index is 85 / 40 = 2.
        int index = (int) ((y - area.top - size.titleHeight) / itemHeight);
        return index >= latestPriceData.getItemCount() ? -1 : index;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {

        if (area.isEmpty()) {
            return;
        }
        // Returns before drawing even the header when there are no items.
        int count = latestPriceData != null ? latestPriceData.getItemCount() : 0;
        if (count == 0) {
            return;
        }
        Functions.log("DebugBondView", "LatestQuoteDrawer onDraw");

        // Splits the height below the header into MAX_DISPLAY_ITEMS rows, but never below
        // stateRectHeight. With height 190, header 30 and stateRectHeight 45, rows are 45 tall,
        // and the next line allows min(4, count, 3.55) rows, truncated to 3.
        itemHeight = Math.max(size.stateRectHeight, (area.height() - size.titleHeight) / MAX_DISPLAY_ITEMS);
        final int displayItemCount = (int) Math.min(Math.min(MAX_DISPLAY_ITEMS, count),
                (area.height() - size.titleHeight) / itemHeight);

        headerPaintData.calcWidth(area.width());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0f);
        paint.setTextSize(size.titleTextSize);
        paint.setColor(skin.normalTextColor);
        headerPaintData.initTextColor(skin.normalTextColor);
        headerPaintData.drawText(canvas, paint, area.left, area.top, size.titleHeight, size.textSpace);

        detailPaintData.calcWidth(area.width());
        for (int i = 0; i < displayItemCount; i++) {
            float top = area.top + size.titleHeight + i * itemHeight;
            // Overwrites the shared texts and colors arrays for each row before they are drawn, so
            // no values carry over from the previous row.
            dataFormatter.format(latestPriceData.getItemData(i), DETAILS,
                    detailPaintData.texts, detailPaintData.colors);

            // Draws the badge latestItemVerticalPadding below the row top, then centers texts[0],
            // the first DETAILS field, inside it in the badge text color and size.
            CanvasTextUtil.drawCenteredText(canvas, paint,
                    CanvasTextUtil.drawRoundRect(canvas, paint,
                            skin.typeRectBackground, size.typeRectWidth, size.typeRectHeight, size.typeRectCorner,
                            area.left + size.typeRectLeft, top + size.latestItemVerticalPadding,
                            itemHeight / 2 - size.latestItemVerticalPadding),
                    detailPaintData.texts[0], skin.typeText, size.typeTextSize);
            paint.setTextSize(size.detailTextSize);
            detailPaintData.drawText(canvas, paint, area.left, top, itemHeight, size.textSpace,
                    size.latestItemVerticalPadding, size.latestItemTextVerticalPadding);
        }
    }

    public void setData(ILatestQuoteData latestPriceData) {
        this.latestPriceData = latestPriceData;
    }

    @Override
    public void updateDate(BondVo bondVo) {
        // Also hands the bond to the formatter, so prices use its current stock data.
        super.updateDate(bondVo);
        dataFormatter.setBondVo(bondVo);
    }

    private static class BondQuoteFormatter extends BondListDataFormatter<BondQuoteItem> {

        private final BondSwitchDetailColor skin;

        BondQuoteFormatter(BondSwitchDetailColor skin) {
            this.skin = skin;
        }

        @Override
        public void format(BondQuoteItem data, String[] titles, String[] texts, int[] colors) {
            // Every field starts as "--" in the normal color, so a null item shows placeholders.
            // Colors may be null.
            int defColor = skin.normalTextColor;
            Arrays.fill(texts, "--");
            if (colors != null) {
                Arrays.fill(colors, defColor);
            }
            if (data == null) {
                return;
            }
            BondVo bondVo = getBondVo();
            StockVo stockVo = bondVo != null ? bondVo.stockVo : null;
            // Without stock data, 0 is passed for both the reference price and the decimal length.
            BondFieldFormatter.fillQuoteDetails(data, titles, texts, colors,
                    stockVo != null ? stockVo.getCp() : 0, stockVo != null ? stockVo.getmDecimalLen() : 0);
        }
    }

    /**
     * Row data source for this drawer, combining indexed item access with the bond data it belongs
     * to.
     */
    public interface ILatestQuoteData extends IListData<BondQuoteItem>, IViewData<BondVo> {
        int MAX_DISPLAY_COUNT = 5;
    }
}
