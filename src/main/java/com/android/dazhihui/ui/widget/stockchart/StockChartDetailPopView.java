/*
 * Draws a grid of label and value pairs for the security held by the container, three pairs per
 * row. toggle and refresh both call fill, which reads the StockVo from the holder. Convertible
 * bonds and extend rank 140 take labels, values and colors from a ChartDetailSource; any other
 * security needs an ExtendedFieldFiller, which is handed a fixed label array to fill. onMeasure
 * sizes the height from the label count, and onDraw walks the same arrays. Until setHolder is
 * called, fill returns false and the view never opens.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.chartdetail.ChartDetailFactory;
import com.android.dazhihui.ui.screen.stock.chartdetail.ChartDetailSource;
import com.android.dazhihui.ui.screen.stock.fillers.ExtendedFieldFiller;
import com.android.dazhihui.ui.screen.stock.fillers.InfoFiller;
import com.android.dazhihui.ui.screen.stock.fillers.InfoFillerFactory;
import com.android.dazhihui.util.Functions;

/**
 * 个股页头部“盘口”展开的详情字段（StockChartDetaisView 画的盘口按钮，箭头随 setDetailPopShow）：
 * 可转债与 REITs 的字段由 ChartDetailFactory 给出，其余证券由 InfoFillerFactory 选的填充器按槽位填，
 * 槽位的标签为该填充器的标签表（现有 ExtendedFieldFiller 的 stock_chart_details_hide_stock）。
 * 每行三项，标签在左、值在右。
 */
public class StockChartDetailPopView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rowHeight;
    private StockChartContainer holder;
    private String[] labels;
    private String[] values;
    private int[] colors;

    public StockChartDetailPopView(Context context) {
        this(context, null);
    }

    public StockChartDetailPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.dip25);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font12));
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    public String[] getLabels() {
        return labels;
    }

    public String[] getValues() {
        return values;
    }

    /** 点盘口：收起，或按当前证券填好字段后展开；没有字段表的证券不展开。 */
    public void toggle(StockChartDetaisView button) {
        // The && short-circuits, so fill runs only when opening; closing never refills. A failed
        // fill keeps the view GONE, and the button is told it is closed.
        boolean show = getVisibility() != VISIBLE && fill();
        setVisibility(show ? VISIBLE : GONE);
        button.setDetailPopShow(show);
    }

    /** 展开时随行情刷新字段。 */
    public void refresh() {
        // When fill returns false, the old arrays stay and nothing is redrawn; the row count may
        // change, hence the relayout.
        if (getVisibility() == VISIBLE && fill()) {
            requestLayout();
            invalidate();
        }
    }

    private boolean fill() {
        StockVo vo = holder == null ? null : holder.getDataModel();
        // Without a model or its 2939 data there is nothing to show, and labels, values and colors
        // keep their previous contents.
        if (vo == null || vo.getmData2939() == null) {
            return false;
        }
        if (Functions.isConvertibleBond(vo) || vo.getStockExtendRank() == 140) {
            ChartDetailSource detail = new ChartDetailFactory().createDetail(vo);
            labels = detail.getLabelNames();
            values = detail.getLabelValues();
            colors = detail.getLabelTypes();
            // An empty source keeps the view hidden. values and colors must be at least as long as
            // labels, because onDraw indexes all three by the same i.
            return labels.length > 0;
        }
        InfoFiller filler = InfoFillerFactory.create(vo);
        if (!(filler instanceof ExtendedFieldFiller)) {
            return false;
        }
        // values and colors are sized to the labels so onDraw can read them in step; a color left
        // at 0 falls back to the default in onDraw.
        labels = getResources().getStringArray(R.array.stock_chart_details_hide_stock);
        values = new String[labels.length];
        colors = new int[labels.length];
        filler.fill(vo, labels, values, colors);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ceiling division: 7 labels give (7+2)/3 = 3 rows. Null labels give zero height.
        int rows = labels == null ? 0 : (labels.length + 2) / 3;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * rowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels == null) {
            return;
        }
        int column = getWidth() / 3;
        // The baseline sits two thirds down each row; with a 30px row it is at 20px.
        int baseline = rowHeight * 2 / 3;
        for (int i = 0; i < labels.length; i++) {
            int left = (i % 3) * column;
            int y = (i / 3) * rowHeight + baseline;
            paint.setColor(0xff888888);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(labels[i], left + 6, y, paint);
            // A color of 0 means none was set, so light grey is used.
            paint.setColor(colors[i] != 0 ? colors[i] : 0xffc0c0c0);
            paint.setTextAlign(Paint.Align.RIGHT);
            // Values are right-aligned 6px inside their column edge. A null value shows as "--".
            canvas.drawText(values[i] == null ? "--" : values[i], left + column - 6, y, paint);
        }
    }
}
