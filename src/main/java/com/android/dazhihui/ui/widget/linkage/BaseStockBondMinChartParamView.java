/*
 * Draws one minute-chart indicator panel, either MACD, KDJ, RSI, CCL or the 3345 series, from the
 * StockVo held by holder. Each draw method fetches that model and lets prepareData recalculate the
 * LocalMinParam when needed. It then fills the shared color arrays through setIndexColors and
 * resets the reusable Path objects through updateIndexFromX. Lines are plotted in a clipped area
 * below a legend row of getDefaultTextSize height, with scaleX placing points and scaleY placing
 * values, and drawTitlesAndLabels adds the colored legend and three axis labels. onDraw frees the
 * paths and colors once no indicator is supported.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.model.stock.LocalMinParam;
import com.android.dazhihui.ui.model.stock.Stock3345Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.ChartDataListener;
import com.android.dazhihui.ui.screen.chart.IndexSwitchView;

public abstract class BaseStockBondMinChartParamView<F extends Fragment & ChartDataListener> extends BaseStockBondMinChartView<F> {

    public BaseStockBondMinChartParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStockBondMinChartParamView(Context context) {
        super(context);
    }

    public BaseStockBondMinChartParamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绘制图例
     */
    private void drawLegend(Canvas canvas, Rect rect, Paint paint, String[] legendArray, int[] lineColors) {
        // Shrinks the text one unit at a time until every entry, joined with two spaces, fits
        // before rect.right - 2. It then draws each entry in its own color, moving x by the
        // entry's measured width, so lineColors needs at least as many entries as legendArray.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(getDefaultTextSize());
        paint.setStyle(Paint.Style.FILL);
        StringBuilder sb = new StringBuilder();
        for (String legand : legendArray) {
            sb.append(legand).append("  ");
        }
        String allStr = sb.toString();
        float textSize = paint.getTextSize();
        // Example: with left 2 and right 302, text measuring 330 at size 30 drops to 27, where it
        // measures about 297, and 297 + 2 is below 300.
        while (paint.measureText(allStr) + rect.left > rect.right - 2) {
            textSize -= 1;
            paint.setTextSize(textSize);
        }
        int x = rect.left;
        for (int i = 0; i < legendArray.length; i++) {
            paint.setColor(lineColors[i]);
            String legand = legendArray[i] + "  ";
            // The baseline top - ascent puts the top of the text at rect.top.
            canvas.drawText(legand, x, rect.top - paint.ascent(), paint);
            x += paint.measureText(legand);
        }
    }

    /**
     * Plots DIFF and DEA, columns 2 and 3 of each paint-data row, as lines, and column 4 as a
     * vertical bar from the zero line; only this plot takes getMyRightMargin off the width.
     */
    private void drawMacdBars(Canvas canvas, LocalMinParam<int[][]> param, int distance) {
        int[][] plotData = param.getPaintData();
        int width = getWidth() - getMyRightMargin();
        int height = getHeight();
        int left = getPaddingLeft();
        // The plot starts below a legend row of height distance plus a 3 px gap, and the clip
        // reaches 3 px beyond both the top and the bottom.
        int top = getPaddingTop() + 3 + distance;
        int right = getPaddingRight();
        int bottom = getPaddingBottom() + 3;
        int length = stockData.getMinLength();
        int count = getPointCount(stockData);

        canvas.save();
        canvas.clipRect(left, top - 3, width - right, height - bottom + 3);

        int innerWidth = width - (left + right);
        int innerHeight = height - (top + bottom);

        paint.setStyle(Paint.Style.STROKE);
        // Two paths, one for DIFF and one for DEA, are reset so the previous frame's points are
        // gone.
        updateIndexFromX(2);
        Path diffPath = linePaths[0];
        Path deaPath = linePaths[1];

        final int low = param.getMin();
        final int high = param.getMax();
        // Screen y of value 0 is the base of every bar; with high 100, low -100 and innerHeight
        // 200 it falls at top + 100.
        final int y_0 = scaleY(top, innerHeight, 0, high, low);

        for (int j = 0; j < length; j++) {
            int x = scaleX(j, left, innerWidth, count);
            //画线
            int DIFF = scaleY(top, innerHeight, plotData[j][2], high, low);
            int DEA = scaleY(top, innerHeight, plotData[j][3], high, low);
            if (j == 0) {
                diffPath.moveTo(x, DIFF);
                deaPath.moveTo(x, DEA);
            } else {
                diffPath.lineTo(x, DIFF);
                deaPath.lineTo(x, DEA);
            }
            //画柱
            int MACD = scaleY(top, innerHeight, plotData[j][4], high, low);
            // Positive bars are red; zero and negative bars use the other color.
            if (plotData[j][4] > 0) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(0xff4CA927);
            }
            canvas.drawLine(x, y_0, x, MACD, paint);
        }
        // The stroke width is put back after the 3 px lines because paint is shared with the rest
        // of the drawing.
        final float defaultStrokeW = paint.getStrokeWidth();
        paint.setStrokeWidth(3f);
        paint.setColor(lineColors[0]);
        canvas.drawPath(diffPath, paint);
        paint.setColor(lineColors[1]);
        canvas.drawPath(deaPath, paint);
        paint.setStrokeWidth(defaultStrokeW);

        canvas.restore();
    }

    /**
     * 回收引用缓存
     */
    private void releaseBuffers() {
        // Only lineColors is tested, but all four buffers are dropped together; setIndexColors and
        // updateIndexFromX create them again on the next indicator draw.
        if (lineColors != null) {
            lineColors = null;
            titleColors = null;
            labelColors = null;
            linePaths = null;
        }
    }

    protected boolean hasKdjData() {
        StockVo stockVo = (holder != null) ? holder.getDataModel() : null;
        return stockVo != null && stockVo.getLocalMinParam().getKdjData().support();
    }

    protected void drawKdj(Canvas canvas) {
        // holder is used without a null check here, so it must be set before this runs, unlike in
        // hasKdjData.
        final StockVo stockVo = holder.getDataModel();
        if (stockVo == null) {
            return;
        }
        LocalMinParam<int[][]> param = stockVo.getLocalMinParam().getKdjData();
        if (!prepareData(param)) {
            return;
        }
        final int distance = getDefaultTextSize();
        drawKdjLines(canvas, stockVo, param, param.getDistance(), distance);
    }

    protected boolean hasStock3345Data() {
        StockVo stockVo = (holder != null) ? holder.getDataModel() : null;
        return stockVo != null && stockVo.getStock3345Vo().support();
    }

    protected void drawStock3345(Canvas canvas) {
        final StockVo stockVo = holder.getDataModel();
        // stockData is assigned before the null check, so it also becomes null when there is no
        // model.
        this.stockData = stockVo;
        if (stockVo == null) {
            return;
        }
        Stock3345Vo param = stockVo.getStock3345Vo();
        setIndexColors(IndexSwitchView.IndexType.LB);
        int[] legendColor = titleColors;
        int left = (int) paint.getStrokeWidth();
        int top = 0;
        String[] legendArray = param.getTitle(currentPosition);
        int distance = this.getDefaultTextSize();
        // The legend is drawn even when there are no series points to plot.
        if (legendColor != null) {
            top += left;
            titleRect.set(left, top, getWidth() - left, top + distance);
            drawLegend(canvas, titleRect, paint, legendArray, legendColor);
        }
        // With no points or a negative maximum, only the legend is drawn.
        if (param.getCount() == 0 || param.getMax() < 0) {
            return;
        }
        drawStock3345Line(canvas, param, this.getDefaultTextSize());
        distance = getHeight();
        int[] colors = labelColors;
        String[] labels = param.getLabels();
        if (colors != null) {
            // The labels fill the area below the legend row and are right aligned.
            titleRect.set(left, left + this.getDefaultTextSize(), getWidth() - left, distance - left);
            drawAxisLabels(canvas, titleRect, paint, labels, colors, false);
        }
    }

    /**
     * Used by both KDJ and RSI: columns 0, 1 and 2 of each paint-data row become three lines in
     * lineColors order. The distance argument is replaced by the view height before the labels are
     * drawn.
     */
    private void drawKdjLines(Canvas canvas, StockVo stockVo, LocalMinParam<int[][]> param, int distance, int def) {
        setIndexColors(IndexSwitchView.IndexType.KDJ);
        param.setCurrentIndex(currentPosition);
        int[][] plotData = param.getPaintData();
        int width = getWidth();
        int height = getHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop() + 3 + def;
        int right = getPaddingRight();
        int bottom = getPaddingBottom() + 3;
        int length = stockVo.getMinLength();
        int count = getPointCount(stockVo);

        canvas.save();
        canvas.clipRect(left, top - 3, width - right, height - bottom + 3);

        int innerWidth = width - (left + right);
        int innerHeight = height - (top + bottom);

        updateIndexFromX(3);
        final Path k_path = linePaths[0];
        final Path d_path = linePaths[1];
        final Path j_path = linePaths[2];

        int low = param.getMin();//最小值
        int high = param.getMax();//最大值

        for (int j = 0; j < length; j++) {
            //画线
            int x = scaleX(j, left, innerWidth, count);
            int y_k = scaleY(top, innerHeight, plotData[j][0], high, low);
            int y_d = scaleY(top, innerHeight, plotData[j][1], high, low);
            int y_j = scaleY(top, innerHeight, plotData[j][2], high, low);
            // The first point starts each path; every later point adds a segment to it.
            if (j == 0) {
                k_path.moveTo(x, y_k);
                d_path.moveTo(x, y_d);
                j_path.moveTo(x, y_j);
            } else {
                k_path.lineTo(x, y_k);
                d_path.lineTo(x, y_d);
                j_path.lineTo(x, y_j);
            }
        }

        // The caller's paint style is saved and restored around the stroked lines.
        Paint.Style so = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        final float defaultStrokeW = paint.getStrokeWidth();
        paint.setStrokeWidth(3f);
        paint.setColor(lineColors[0]);
        canvas.drawPath(k_path, paint);
        paint.setColor(lineColors[1]);
        canvas.drawPath(d_path, paint);
        paint.setColor(lineColors[2]);
        canvas.drawPath(j_path, paint);
        paint.setStrokeWidth(defaultStrokeW);
        paint.setStyle(so);

        canvas.restore();

        distance = getHeight();

        drawTitlesAndLabels(0, distance, canvas, param.getLabelArray(), param.getTitleTextArray());
    }

    /**
     * 绘制三行文本，isbool 为 true 时左对齐，否则右对齐
     */
    private void drawAxisLabels(Canvas canvas, Rect rect, Paint paint, String[] array, int[] colors, boolean isbool) {
        // Draws exactly three entries, so array and colors each need at least three elements.
        int def = this.getDefaultTextSize();
        //获取屏幕文本高度
        paint.setTextSize(Math.min(def, rect.height() / 4));
        paint.setStyle(Paint.Style.FILL);
        // The bounds of the digits give the text height used to space the rows.
        paint.getTextBounds("1234567890", 0, 10, textBoundsRect);
        int textHeight = textBoundsRect.height();
        // Example: for a rect 120 high with digits 12 high, dis = (120 - 18) / 2 = 51, so the rows
        // start at top, top + 51 and top + 102.
        int dis = (int) ((rect.bottom - rect.top) - textHeight * 1.5) / 2;
        int x;
        if (isbool) {//文本位于区域左边
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < 3; i++) {
                paint.setColor(colors[i]);
                int y = rect.top + dis * i;
                x = rect.left;
                canvas.drawText(array[i], x, y - paint.ascent(), paint);
            }
        } else {//文本位于区域右边
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < 3; i++) {
                paint.setColor(colors[i]);
                int y = rect.top + dis * i;
                x = rect.right;
                canvas.drawText(array[i], x, y - paint.ascent(), paint);
            }
        }
    }

    /**
     * 绘制标题与坐标文本
     */
    private void drawTitlesAndLabels(int top, int distance, Canvas canvas, String[] labels, String[] title) {
        int def = this.getDefaultTextSize();
        int[] indexColor = labelColors;
        // Each label needs its own color; the label area starts one legend row below the top.
        if (indexColor != null && labels != null && labels.length > 0 && indexColor.length >= labels.length) {//第一个文本
            int left = (int) paint.getStrokeWidth();
            titleRect.set(left, top + left + def, getWidth() - left, distance - left);
            drawAxisLabels(canvas, titleRect, paint, labels, indexColor, true);
        }
        indexColor = titleColors;
        //数组不为空，大小满足，执行绘制标题文本
        if (indexColor != null && title != null && title.length > 0) {
            if (indexColor.length >= title.length) {
                int left = (int) paint.getStrokeWidth();
                top += left;
                titleRect.set(left, top, getWidth() - left, top + def);
                drawLegend(canvas, titleRect, paint, title, indexColor);
            }
        }
    }

    protected boolean hasMacdData() {
        StockVo stockVo = (holder != null ? holder.getDataModel() : null);
        return (stockVo != null) && (stockVo.getLocalMinParam().getMacdData().support());
    }

    protected void drawMacd(Canvas canvas) {
        stockData = (holder != null) ? holder.getDataModel() : null;
        if (stockData == null || !hasMacdData()) {
            return;
        }
        // stockData is refreshed from the holder before drawing.
        final LocalMinParam<int[][]> param = stockData.getLocalMinParam().getMacdData();
        if (!prepareData(param)) {
            return;
        }
        setIndexColors(IndexSwitchView.IndexType.MACD);
        param.setCurrentIndex(currentPosition);
        drawMacdBars(canvas, param, getDefaultTextSize());

        //绘制标题
        drawTitlesAndLabels(0, this.getHeight(), canvas, param.getLabelArray(), param.getTitleTextArray());
    }

    protected boolean hasRsiData() {
        StockVo stockVo = (holder != null ? holder.getDataModel() : null);
        return (stockVo != null) && (stockVo.getLocalMinParam().getRsiData().support());
    }

    protected void drawRsi(Canvas canvas) {
        final StockVo stockVo = holder.getDataModel();
        stockData = stockVo;
        if (stockVo == null) {
            return;
        }
        int distance = 1000;
        LocalMinParam<int[][]> param = stockVo.getLocalMinParam().getRsiData();
        if (!prepareData(param)) {
            return;
        }
        drawKdjLines(canvas, stockVo, param, distance, this.getDefaultTextSize());
    }

    protected boolean hasCclData() {
        final StockVo stockVo = (holder != null ? holder.getDataModel() : null);
        return (stockVo != null) && (stockVo.getLocalMinParam().getCclData().support());
    }

    protected void drawCcl(Canvas canvas) {
        final StockVo stockVo = holder.getDataModel();
        stockData = stockVo;
        if (stockVo == null) {
            return;
        }
        final LocalMinParam<int[][]> param = stockVo.getLocalMinParam().getCclData();
        if (!prepareData(param)) {
            return;
        }
        setIndexColors(IndexSwitchView.IndexType.CCL);
        param.setCurrentIndex(currentPosition);
        drawCclLine(canvas, param, this.getDefaultTextSize());
        //绘制标题
        int distance = getHeight();
        drawTitlesAndLabels(0, distance, canvas, param.getLabelArray(), param.getTitleTextArray());
    }


    private boolean prepareData(LocalMinParam<int[][]> param) {
        // Recalculates when there is no paint data yet, when the distance is zero or when the
        // param asks for a reset, then reports whether paint data exists after that.
        if (param.getPaintData() == null || param.getDistance() == 0
                || param.needReset()) {
            param.calc();
        }
        return param.getPaintData() != null;
    }


    private int getPointCount(StockVo stockVo) {
        return stockVo.getMinTotalPoint();
    }

    /**
     * Leaves linePaths holding value reset paths in slots 0 to value-1 and nulls later slots; the
     * array only ever grows. Example: after KDJ fills 3 slots, CCL with 1 resets slot 0 and nulls
     * slots 1 and 2, and the next KDJ call reuses the array and creates new paths there. Zero or
     * less drops the array.
     */
    private void updateIndexFromX(int value) {
        if (value > 0) {
            if (linePaths == null || linePaths.length < value) {
                linePaths = new Path[value];
            }
            for (int i = 0; i < value; i++) {
                if (linePaths[i] == null) {
                    linePaths[i] = new Path();
                } else {
                    final Path path = linePaths[i];
                    path.reset();
                }
            }
            //把多余的引用值改为空
            if (value < linePaths.length) {
                for (int i = value; i < linePaths.length; i++) {
                    if (linePaths[i] != null) {
                        linePaths[i] = null;
                    }
                }
            }
        } else {
            linePaths = null;
        }
    }

    /**
     * Allocates each array only when it is null, so the arrays last across draws until
     * releaseBuffers runs. Values follow the theme: BLACK gets light lines and labels, and any
     * other theme gets dark ones.
     */
    private void setIndexColors(IndexSwitchView.IndexType type) {
        if (lineColors == null) {
            int length = 3;
            lineColors = new int[length];
        }
        if (titleColors == null) {
            titleColors = new int[lineColors.length + 1];
        }
        if (labelColors == null) {
            labelColors = new int[3];
        }
        if (theme == LookFace.BLACK) {
            lineColors[0] = 0xffE4E9FE;//白
            lineColors[1] = 0xffFF9100;//橙
            lineColors[2] = 0xff3A9DFF;//蓝 k,d,j都是白橙蓝
            labelColors[0] = 0xffE4E9FE;// 白
            labelColors[1] = 0xffE4E9FE;// 白
            labelColors[2] = 0xffE4E9FE;// 白
        } else {
            lineColors[0] = 0xff333333;//深灰
            lineColors[1] = 0xffFF9100;//橙
            lineColors[2] = 0xff1C65F7;//蓝
            labelColors[0] = 0xff333333;// textColor
            labelColors[1] = 0xff333333;// textColor
            labelColors[2] = 0xff333333;// textColor
        }
        // titleColors becomes the label color followed by the three line colors, so the first
        // title entry takes the label color and the others follow lineColors.
        titleColors[0] = labelColors[0];
        System.arraycopy(lineColors, 0, titleColors, 1, lineColors.length);
    }

    /**
     * One reusable path per plotted line, kept by updateIndexFromX.
     */
    private Path[] linePaths;
    private int[] lineColors;
    private int[] titleColors;
    private int[] labelColors;

    /**
     * Only drawMacdBars subtracts this from the width; subclasses can override it to keep space
     * free on the right.
     */
    protected int getMyRightMargin() {
        return 0;
    }

    /**
     * Plots column 4 of each paint-data row as a single line.
     */
    private void drawCclLine(Canvas canvas, LocalMinParam<int[][]> param, int distance) {
        int[][] plotData = param.getPaintData();
        int width = getWidth();
        int height = getHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop() + 3 + distance;
        int right = getPaddingRight();
        int bottom = getPaddingBottom() + 3;
        int length = stockData.getMinLength();
        int count = getPointCount(stockData);

        canvas.save();
        canvas.clipRect(left, top - 3, width - right, height - bottom + 3);

        int innerWidth = width - (left + right);
        int innerHeight = height - (top + bottom);

        updateIndexFromX(1);
        final Path path = linePaths[0];

        int high = param.getMax();
        int low = param.getMin();

        int in = 0;
        int scaleY = 0;
        for (int j = 0; j < length; j++) {
            int ccl = plotData[j][4];
            int x = scaleX(j, left, innerWidth, count);
            scaleY = scaleY(top, innerHeight, ccl, high, low);
            if (j == 0) {
                path.moveTo(x, scaleY);
            } else {
                // After the first point, a zero keeps the previous y, so the line stays flat there
                // instead of dropping. Example: values 5, 0 and 7 are drawn at the y of 5, the y
                // of 5 again, then the y of 7.
                if (ccl == 0) {
                    scaleY = in;
                }
                path.lineTo(x, scaleY);
            }
            in = scaleY;
        }

        Paint.Style so = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);

        final float defaultStrokeW = paint.getStrokeWidth();
        paint.setStrokeWidth(3f);

        paint.setColor(lineColors[0]);
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(defaultStrokeW);
        paint.setStyle(so);
        canvas.restore();
    }

    /**
     * Works like the CCL line, except that values come from getValueByIndex, the floor is fixed at
     * 0, and negative values rather than zeros keep the previous y.
     */
    private void drawStock3345Line(Canvas canvas, Stock3345Vo param, int distance) {
        int width = this.getWidth();
        int height = this.getHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop() + 3 + distance;
        int right = getPaddingRight();
        int bottom = getPaddingBottom() + 3;
        int length = stockData.getMinLength();
        int count = getPointCount(stockData);

        canvas.save();
        canvas.clipRect(left, top - 3, width - right, height - bottom + 3);

        int innerWidth = width - (left + right);
        int innerHeight = height - (top + bottom);

        updateIndexFromX(1);
        final Path path = linePaths[0];

        int high = param.getMax();
        int in = 0;
        int scaleY = 0;
        for (int j = 0; j < length; j++) {
            int ccl = param.getValueByIndex(j);
            int x = scaleX(j, left, innerWidth, count);
            scaleY = scaleY(top, innerHeight, ccl, high, 0);
            if (j == 0) {
                path.moveTo(x, scaleY);
            } else {
                if (ccl < 0) {
                    scaleY = in;
                }
                path.lineTo(x, scaleY);
            }
            in = scaleY;
        }

        Paint.Style so = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        final float defaultStrokeW = paint.getStrokeWidth();
        paint.setStrokeWidth(3f);

        paint.setColor(lineColors[0]);
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(defaultStrokeW);
        paint.setStyle(so);
        canvas.restore();
    }

    /**
     * Spreads count points across innerWidth, with the first point one step in from left. Example:
     * left 10, innerWidth 300 and count 240 put index 0 at 11 and index 239 at 310.
     */
    private int scaleX(int index, int left, int innerWidth, int count) {
        return (int) (left + 1F * innerWidth * (index + 1) / count);
    }

    /**
     * Puts high at top and low at top + height and clamps values outside that range; equal bounds
     * put everything at the bottom. Example: top 20, height 100, high 50, low -50 and value 0 give
     * 20 + 50 * 100 / 100 = 70.
     */
    private int scaleY(int top, int height, long value, int high, int low) {
        if (high == low) {//重合时处于底部
            return top + height;
        } else if (value >= high) {//超出顶部边界
            return top;
        } else if (value <= low) {//在底部范围内
            return top + height;
        }
        return (int) (top + (high - value) * 1.0F * height / (high - low));
    }

    /**
     * Height of the legend row above each plot, and the largest text size the axis labels may use.
     */
    abstract int getDefaultTextSize();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After the superclass has drawn, the buffers are freed when the model supports no
        // indicator; these checks also handle a null holder.
        if (!hasMacdData() && !hasKdjData() && !hasRsiData() && !hasCclData() && !hasStock3345Data()) {
            releaseBuffers();
        }
    }

    /**
     * Only BLACK is treated differently; any other value, null included, picks the dark-on-light
     * colors.
     */
    protected LookFace theme;
    /**
     * 绘制文本
     */
    private final Rect textBoundsRect = new Rect();
    /**
     * Both rects are reused on every draw instead of being allocated inside onDraw; titleRect is
     * set again before each legend or label block.
     */
    private final Rect titleRect = new Rect();
}
