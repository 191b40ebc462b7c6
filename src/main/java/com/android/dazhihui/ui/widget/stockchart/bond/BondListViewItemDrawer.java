/*
 * Draws a bond list table onto a canvas: a header row from headerData, then one row per item in
 * the attached BondListViewData, with each row's texts and colors filled by the formatter just
 * before that row is drawn. setListData attaches the rows. getHeight and getIndex use the row
 * count and a fixed row height to give a total height and the row under a tap. The twoLines flag
 * is fixed at construction and selects the taller row height and the two-line drawText overload.
 * updateDate passes the bond snapshot on to the formatter.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.ListPaintData;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListView.BondListViewColor;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListView.BondListViewSize;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListViewDrawer.BondListViewData;
import com.android.dazhihui.util.CanvasTextUtil;

/**
 * @param <Source> 明细数据源类型
 */
class BondListViewItemDrawer<Source> extends BaseBondListDrawer {
    //数据展示
    private final ListPaintData headerData;    //列表表头
    private final ListPaintData detailData;    //股票明细

    //内部辅助数据
    private final String[] detailLabels;    //明细标签

    //皮肤相关数据
    private final BondListViewColor skin;    //皮肤
    private final BondListViewSize size;    //尺寸

    //特定数据
    private final BondListDataFormatter<Source> dataFormatter;    //数据适配器

    private final boolean twoLines;//明细数据是否两行展示
    /**
     * Null until setListData; getHeight, getIndex and onDraw all treat null or zero items as an
     * empty list.
     */
    private BondListViewData<Source> listData;

    /**
     * 列表数据的绘制器
     *
     * @param dataFormatter 解析数据、生成显示文本
     */
    public BondListViewItemDrawer(BondBottomItemDrawerData data, BondListViewColor skin, BondListViewSize size, BondListDataFormatter<Source> dataFormatter) {
        this(data, skin, size, dataFormatter, false);
    }

    public BondListViewItemDrawer(BondBottomItemDrawerData data, BondListViewColor skin, BondListViewSize size, BondListDataFormatter<Source> dataFormatter, boolean twoLines) {
        headerData = data.getHeaderData();
        detailData = data.getDetailData();

        detailLabels = data.getDetailLabels();

        this.skin = skin;
        this.size = size;

        this.dataFormatter = dataFormatter;

        this.twoLines = twoLines;
    }

    @Override
    public void clear() {
        if (listData != null) {
            listData.clear();
        }

        // Once the reference is dropped, getHeight returns 0 and onDraw draws nothing until new
        // data is set.
        listData = null;
    }

    @Override
    public int getHeight() {
        if (listData == null || listData.getItemCount() == 0) {
            return 0;
        }

        // Example: headerHeight 40, itemHeight 60 and 3 items give 40 + 3 * 60 = 220.
        return size.headerHeight + listData.getItemCount() * (twoLines ? size.towLineItemHeight : size.itemHeight);
    }

    @Override
    public int getIndex(int x, int y) {
        if (y < area.top + size.headerHeight || listData == null || listData.getItemCount() == 0 || size.itemHeight == 0) {
            return -1;
        }

        // Rows start below the header; for top 0, header 40 and row height 60, y = 165 gives (165
        // - 40) / 60 = 2, the third row.
        int i = (y - (area.top + size.headerHeight)) / (twoLines ? size.towLineItemHeight : size.itemHeight);
        if (i >= listData.getItemCount()) {
            return -1;
        }

        return i;
    }

    public BondListViewData<Source> getListData() {
        return listData;
    }

    @Override
    public void onDraw(Canvas canvas, final Paint paint) {
        if (area.isEmpty() || listData == null || listData.getItemCount() == 0) {
            return;
        }

        //计算宽度
        headerData.calcWidth(area.width());

        //绘制标题——明细数据
        paint.setColor(skin.titleText);
        paint.setTextSize(size.headerTextSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);

        paint.setColor(skin.menuNormalTextColor);
        headerData.initTextColor(skin.titleText);
        headerData.drawText(canvas, paint, area.left, area.top, size.itemHeight, size.detailTextSpace);

        //计算宽度
        detailData.calcWidth(area.width());

        // Saved so that each row can switch to the regular face and then restore the caller's
        // typeface.
        final Typeface oldTypeface = paint.getTypeface();
        final float itemHeight = twoLines ? size.towLineItemHeight : size.itemHeight;
        int leftVerticalGap = 0;
        if (twoLines) {
            paint.setTextSize(size.detailTextSize);
            Rect textRect = CanvasTextUtil.measureTextBounds(paint, "-123456789.0%");
            leftVerticalGap = (size.towLineItemHeight - textRect.height() * 2 - size.twoLineTextVerticalGap) / 3;
        }
        //绘制股票明细列表
        for (int i = 0; i < listData.getItemCount(); i++) {
            // format overwrites detailData's shared arrays for item i, so it must run before that
            // row's drawText.
            dataFormatter.format(listData.getItemData(i), detailLabels, detailData.texts, detailData.colors);
            // Row tops step down from the header at a fixed height, the same arithmetic getIndex
            // and getHeight use.
            float top = area.top + size.headerHeight + i * itemHeight;

            boolean[] skips = detailData.skips;
            // When the first column is flagged to skip, its text is drawn as a centered label
            // inside a rounded badge at typeRectLeft. The text size is then reset because the
            // badge uses its own size.
            if (skips != null && skips[0]) {
                RectF typeRectVerticalCenter = CanvasTextUtil.drawRoundRect(canvas, paint, skin.typeBackgroundColor,
                        size.typeRectWidth, size.typeRectHeight, size.typeRectCorner,
                        area.left + size.typeRectLeft, top, itemHeight);
                CanvasTextUtil.drawCenteredText(canvas, paint, typeRectVerticalCenter, detailData.texts[0], skin.typeTextColor, this.size.typeTextSize);
                paint.setTextSize(size.detailTextSize);
            }
            TypefaceManager.getInstance().applyRegularTypeface(paint);
            if (twoLines) {
                detailData.drawText(canvas, paint, area.left, top, itemHeight, size.detailTextSpace, size.twoLineVerticalGap, size.twoLineTextVerticalGap);
            } else {
                detailData.drawText(canvas, paint, area.left, top, itemHeight, size.detailTextSpace);
            }
            paint.setTypeface(oldTypeface);
        }
    }

    public void setListData(BondListViewData<Source> data) {
        listData = data;
    }

    @Override
    public void updateDate(BondVo bondVo) {
        super.updateDate(bondVo);
        // Later format calls read the stock's price and decimal length from this snapshot.
        dataFormatter.setBondVo(bondVo);
    }
}
