/*
 * Shows a two-row readout of the K-line bar under the cursor: date, open, high, low, close and
 * volume, plus amount, change and a derived ratio for a stock, or change and two bar-to-bar
 * differences for an index. updateData reads the holder's data model and cursor, formats every
 * value into the values and valueColors arrays, and requests a redraw. onDraw only lays out those
 * prepared strings, so updateData must run after each cursor or data change. setHolder must be
 * called before either method.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.QuoteFormatter;

/**
 * K线展示的控制台层
 */

public class KlineDetailView extends View {

    private KlineView klineView;

    private Paint paint; // 画笔
    private int textSize; // 字体大小
    private Rect textBounds = new Rect();
    /**
     * Parallel to valueColors and currentLabels: slot i of each describes the same item.
     */
    private String[] values; // 数据值
    private int[] valueColors; // 数据值对应的颜色
    private String[] labels1; // 标签1
    private String[] labels2; // 标签2
    private String[] currentLabels; // 当前标签
    /**
     * Colour for labels and neutral values, set by setThemeColor.
     */
    private int textColor = Color.WHITE;

    public KlineDetailView(Context context) {
        super(context);
        initViews();
    }

    // 初始化视图
    private void initViews() {
        // The white theme is applied first so textColor is set before any value is coloured.
        setThemeColor(LookFace.WHITE);
        // 获取字体大小
        textSize = getResources().getDimensionPixelSize(R.dimen.minutewords_text_small);
        // 获取控制台标签
        labels1 = getResources().getStringArray(R.array.captial_analysis_klinectrl_label1);
        labels2 = getResources().getStringArray(R.array.captial_analysis_klinectrl_label2);
        // 初始化画笔画板
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
    }

    // 刷新数据
    public void updateData() {
        // 获取数据模型
        StockVo dataModel = klineView.getDataModel();
        // Nothing happens without a data model; otherwise the view is redrawn even when no bar is
        // selected.
        if (dataModel != null) {
            int mCC = dataModel.getCCTag(); // 获取个股还是指数
            int kdataOffset = dataModel.getKLineOffset(); // 展示的K数据起始位置
            int[][] kData = dataModel.getKData();
            long[] kdVolata = dataModel.getKVolData();
            int decimalLen = dataModel.getmDecimalLen();
            // 默认为个股
            int count = labels1.length;
            // Stocks (CC tag 0) fill slots 0 to 8 and indices (tag 1) fill slots 0 to 9, so the
            // stock and index label arrays must hold at least 9 and 10 entries.
            currentLabels = labels1;
            if (mCC == 1) { // 指数
                count = labels2.length;
                currentLabels = labels2;
            }
            // 获取均价数据
            long[][] avgPrice = klineView.getAvgPrice();
            // 获取事件数据
            int index = klineView.getScreenIndex();
            // 参数合法性判断
            if (index != -1 && avgPrice != null && kData != null) {
                // Fresh arrays are made for each selection; the early returns below leave their
                // slots null, which onDraw shows as blank text.
                values = new String[count];
                valueColors = new int[count];
                index = index + kdataOffset;
                // The cursor index is shifted by the model's offset into absolute data rows and
                // clamped to the last average row.
                if (index > avgPrice.length - 1) {
                    index = avgPrice.length - 1;
                }
                if (index < 0 || index >= kData.length) {
                    return;
                }
                values[0] = String.valueOf(kData[index][0]);//日期
                // The first two characters of the stored date are dropped, e.g. 12345678 is shown
                // as 345678; shorter values abort the update.
                if (values[0].length() > 2) {
                    values[0] = values[0].substring(2, values[0].length());
                } else {
                    return;
                }
                values[1] = NumberFormatter.formatDecimal(kData[index][1], decimalLen);//开
                values[2] = NumberFormatter.formatDecimal(kData[index][2], decimalLen);//高
                values[3] = NumberFormatter.formatDecimal(kData[index][3], decimalLen);//低
                values[4] = NumberFormatter.formatDecimal(kData[index][4], decimalLen);//收
                values[5] = formatVolume(kdVolata[index]);//量
                // 设置colors
                valueColors[0] = textColor;//日期色
                // Open, high, low and close are coloured against the previous bar's close, through
                // getValueColor.
                valueColors[1] = getValueColor(index, 1);//开
                valueColors[2] = getValueColor(index, 2);//高
                valueColors[3] = getValueColor(index, 3);//低
                valueColors[4] = getValueColor(index, 4);//收
                valueColors[5] = textColor;//量
                if (mCC == 0) {//个股
                    if (kData[index][6] == 0) {
                        values[6] = "-";
                    } else {
                        // The amount is scaled by appending six zeros as text, e.g. 35 becomes
                        // "35000000"; onDraw later shortens it, and a zero amount shows "-".
                        values[6] = String.valueOf(kData[index][6]) + "000000";//金额
                    }
                    valueColors[6] = textColor;//金额色
                    //根据收盘价，计算涨幅
                    if (index > 0) {
                        // Change against the previous close; the first bar has no predecessor, so
                        // it gets an empty value in a transparent colour.
                        values[7] = QuoteFormatter.formatRatioPercent(kData[index][4], kData[index - 1][4]);
                        valueColors[7] = QuoteFormatter.diffColor(kData[index][4], kData[index - 1][4]);
                    } else {
                        values[7] = "";
                        valueColors[7] = Color.TRANSPARENT;
                    }
                    // Element 6 of the model's extra quote array feeds this ratio together with
                    // the bar's volume; when the array is null or the element is 0 the slot shows
                    // "-".
                    long mData2939Amount = dataModel.getmData2939() == null ? 0 : NumberFormatter.toLong(dataModel.getmData2939()[6]);
                    if (mData2939Amount != 0) {//排除异常
                        values[8] = QuoteFormatter.formatRatioPercentLong(kdVolata[index] + mData2939Amount, mData2939Amount);
                        valueColors[8] = textColor;
                    } else {
                        values[8] = "-";
                        valueColors[8] = textColor;
                    }
                } else {//指数
                    if (index > 0) {
                        values[6] = QuoteFormatter.formatDiff(kData[index][4], kData[index - 1][4], decimalLen);
                        valueColors[6] = QuoteFormatter.diffColor(kData[index][4], kData[index - 1][4]);
                    } else {
                        values[6] = "";
                        valueColors[6] = Color.TRANSPARENT;
                    }
                    values[7] = String.valueOf(kData[index][7]);
                    valueColors[7] = textColor;
                    // Differences from the previous bar in column 7 and in volume; the first bar
                    // shows 0 with the colour for 0.
                    values[8] = String.valueOf(index == 0 ? 0 : (kData[index][7] - kData[index - 1][7]));//与前一根K线的差值
                    valueColors[8] = QuoteFormatter.signedColor(index == 0 ? 0 : (kData[index][7] - kData[index - 1][7]));
                    values[9] = String.valueOf(index == 0 ? 0 : (kdVolata[index] - kdVolata[index - 1]));//成交量差值
                    valueColors[9] = QuoteFormatter.signedColor((int) (index == 0 ? 0 : (kdVolata[index] - kdVolata[index - 1])));
                }
            }
            invalidate();
        }
    }

    /**
     * 绘制控制台
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until updateData has filled the arrays and a bar is selected.
        int currentIndex = klineView.getScreenIndex();
        if (values == null || valueColors == null || currentLabels == null ||
                currentIndex == -1) {
            return;
        }
        // The white theme is applied again on every draw, so textColor never stays white here.
        setThemeColor(LookFace.WHITE);
        canvas.save();
        // 获取当前股票类型
        int cc = klineView.getDataModel().getCCTag();
        // 控件区域
        int selfWidth = getWidth();
        int selfHeight = getHeight();
        // 绘制的横坐标
        int k = 0;
        // 控制台文字显示部分
        int labelW = selfWidth / (0 + 2 * (values.length / 2 + 1));
        // 起始Y坐标
        int startY = (selfHeight - textSize * 2) / 3;
        // Items 0 to n/2 fill the first row, each in a slot of 2 * labelW; e.g. with 9 values and
        // a 500 px width, 5 items get labelW 50 and the 4 second-row items get labelW 500 / 8 =
        // 62.
        for (int i = 0; i < values.length; i++) {
            // Stops at the shortest of the three arrays, so fewer labels than values simply
            // truncates the row.
            if (values.length < i + 1 || currentLabels.length < i + 1
                    || valueColors.length < i + 1) {
                break;
            }
            if (values[i] == null) {
                values[i] = "";
            }
            // 换行判断
            if (i == (values.length / 2 + 1)) {
                // The second row starts one text height plus the top gap lower, and its slot width
                // is recomputed for the remaining items.
                startY += textSize + startY;
                labelW = selfWidth / (2 * (values.length - values.length / 2 - 1));
                k = 0;
            }
            // 5,6 项目不同 -- 量，金额 比较特殊处理
            if ((i == 5) || (i == 6 && cc == 0)) {
                // Volume is drawn as already formatted, and a stock's amount string is shortened
                // to 万 or 亿 units.
                paint.setColor(textColor);
                String sb = currentLabels[i] + ":";
                canvas.drawText(sb, k, startY - paint.getFontMetrics().ascent, paint);
                paint.getTextBounds(sb, 0, sb.length(), textBounds);
                paint.setColor(valueColors[i]);
                // 7 to 9 digits use 万, more use 亿, e.g. "35000000" becomes 3500万 and "1234000000"
                // becomes 12.34亿.
                if (values[i].length() >= 7 && i != 5) {
                    if (values[i].length() < 10) {
                        canvas.drawText(abbreviateValue(values[i]) + "万", k + textBounds.width() + 2, startY - paint.getFontMetrics().ascent, paint);
                    } else {
                        canvas.drawText(abbreviateValue(values[i]) + "亿", k + textBounds.width() + 2, startY - paint.getFontMetrics().ascent, paint);
                    }
                } else {
                    canvas.drawText(values[i], k + textBounds.width() + 2, startY - paint.getFontMetrics().ascent, paint);
                }
                k += (2 * labelW);
                continue;
            }
            // 其它项目处理
            paint.setColor(textColor);
            String sb = currentLabels[i] + ":";
            String sb2 = currentLabels[i] + ":";
            canvas.drawText(sb2, k, startY - paint.getFontMetrics().ascent, paint);
            paint.getTextBounds(sb, 0, sb.length(), textBounds);
            paint.setColor(valueColors[i]);
            // The date gets a wider 2.2 * labelW slot, and every other item gets 2 * labelW.
            int l = (i == 0) ? (6 * labelW / 5 + labelW) : (2 * labelW);
            canvas.drawText(values[i], k + textBounds.width() + 2, startY - paint.getFontMetrics().ascent, paint);
            k += l;
        }
        canvas.restore();
    }

    public void setHolder(KlineView view) {
        this.klineView = view;
    }

    public KlineDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public KlineDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 格式化交易量
     *
     * @param source 交易量
     */
    private String formatVolume(long source) {
        // Picks the unit and decimals by magnitude: under 10,000 no unit, up to 10^8 in 万 with 2,
        // 1 or 0 decimals, and above that in 亿 with 2, 1 or 0 decimals for up to 10, 11 or more
        // digits; e.g. 1234567 becomes 123.4567 shown with one decimal plus 万.
        String result;
        String org = String.valueOf(source);
        if (source < 10000) {
            result = QuoteFormatter.formatDouble((double) source, 0);
        } else if (source >= 10000 && source < 1000000) {
            result = QuoteFormatter.formatDouble(source / 10000d, 2) + "万";
        } else if (source >= 1000000 && source < 10000000) {
            result = QuoteFormatter.formatDouble(source / 10000d, 1) + "万";
        } else if (source >= 10000000 && source < 100000000) {
            result = QuoteFormatter.formatDouble(source / 10000d, 0) + "万";
        } else if (source >= 100000000 && org.length() < 11) {
            result = QuoteFormatter.formatDouble(source / 100000000d, 2) + "亿";
        } else if (org.length() >= 11 && org.length() < 12) {
            result = QuoteFormatter.formatDouble(source / 100000000d, 1) + "亿";
        } else {
            result = QuoteFormatter.formatDouble(source / 100000000d, 0) + "亿";
        }
        return result;
    }

    /**
     * 获取数据对应的文字颜色
     *
     * @param currentIndex 当前的索引
     * @param column       当前列
     */
    private int getValueColor(int currentIndex, int column) {
        // Compares against the previous bar's close; the first bar has none, so it is compared
        // with its own open.
        StockVo vo = klineView.getDataModel();
        int[][] kData = vo.getKData();
        if (currentIndex == 0) {
            return QuoteFormatter.diffColor(kData[currentIndex][column], kData[currentIndex][1]);
        } else {
            return QuoteFormatter.diffColor(kData[currentIndex][column], kData[currentIndex - 1][4]);
        }
    }

    /**
     * 缩略数值
     *
     * @param value 原数值
     */
    private String abbreviateValue(String value) {
        // Inserts a decimal point 4 digits from the end for values under 10 digits, otherwise 8
        // digits from the end. It then keeps the first 5 characters and drops a trailing point,
        // e.g. "3500.0000" becomes "3500".
        StringBuffer sb;
        value = value.trim();
        int l = value.length();
        value = l < 10 ? (new StringBuffer().append(value.substring(0, l - 4)).append(".")
                .append(value.substring(l - 4, l))).toString() : (new StringBuffer()
                .append(value.substring(0, l - 8)).append(".").append(value.substring(l - 8, l))).toString();

        sb = new StringBuffer();
        sb.append(value.substring(0, 5));
        value = sb.toString();
        sb = value.charAt(4) == '.' ? (new StringBuffer().append(value.substring(0, 4))) : sb;
        return sb.toString();
    }

    private void setThemeColor(LookFace value) {
        // The white theme uses a fixed colour constant for text; any other theme uses white.
        if (value == LookFace.WHITE) {
            textColor = -10066330;
        } else {
            textColor = Color.WHITE;
        }
    }
}
