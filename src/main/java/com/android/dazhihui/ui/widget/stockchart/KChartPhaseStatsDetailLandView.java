/*
 * Computes summary statistics for a span of K-line bars and paints them as a two-part landscape
 * panel. A caller supplies a StockFilter through setHolder and then calls updateStats with start
 * and end positions. updateStats reaches the StockVo and its K-line arrays through the holder's
 * chart container, builds twelve display strings with matching colors, and stores them in the
 * fields only after every slot is filled. onDraw reads those fields: the left half shows dates,
 * the previous and final close, and the enlarged change amount and percent, while the right half
 * lays out six label/value pairs in three columns. setTheme swaps the color fields and requests a
 * redraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.ui.screen.LookFace;

public class KChartPhaseStatsDetailLandView extends View {
    private StockVo dataModel;
    private StockFilter holder;
    /**
     * Loaded from resources in the constructor; onDraw indexes labels[0] to labels[5], so the
     * array must hold at least six entries.
     */
    private String[] labelNames;
    /**
     * Set to the same array as labelNames on each updateStats call that gets past the holder
     * checks, which happens before values is first assigned, so onDraw never sees values without
     * labels.
     */
    private String[] labels;
    private int labelColor = -4932146;
    private int smallGap;
    private int marginLeft;
    private int largeTextSize;
    private int itemGap;
    private int smallTextSize;
    private int mediumTextSize;
    private int highlightColor = 0xfff9c201;
    private int valueColor = 0xff222222;

    /**
     * Twelve slots: 0 start date, 1 end date, 2 previous close, 3 end close, 4 change, 5 change
     * percent, 6 high, 7 low, 8 average close, 9 turnover, 10 volume, 11 amount. It stays null
     * until the first complete updateStats, and onDraw draws nothing while it is null.
     */
    private String[] values; // 具体值
    private int[] valueColors;

    private Paint paint;
    private Rect labelBounds, textBounds;

    public KChartPhaseStatsDetailLandView(Context context) {
        this(context, null);
    }

    public KChartPhaseStatsDetailLandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChartPhaseStatsDetailLandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBounds = new Rect();
        textBounds = new Rect();

        Resources res = context.getResources();
        smallGap = res.getDimensionPixelOffset(R.dimen.dip4);
        marginLeft = res.getDimensionPixelOffset(R.dimen.dip5);
        labelNames = getResources().getStringArray(R.array.klinephasestats_label);
        largeTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
        itemGap = res.getDimensionPixelSize(R.dimen.dip5);
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.font10);
        mediumTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
        // Runs last, so the theme colors replace the field initializer defaults.
        setTheme(AppConfig.getInstance().getLookFace());
    }

    public void setHolder(StockFilter holder) {
        this.holder = holder;
    }

    /**
     * 开始索引、结束索引相对于可视窗口的索引
     * 刷新统计数据的值以及颜色
     */
    public void updateStats(int startPosition, int endPosition) {
        // A missing holder, container or data model returns without invalidating, so whatever was
        // drawn before stays.
        if (holder == null) return;
        if (holder.getChartContainer() == null) return;
        StockVo dataModel = holder.getChartContainer().getDataModel();
        if (dataModel == null) return;
        dataModel.getCCTag();
        // The offset turns window-relative positions into absolute indexes into the K-line arrays.
        int nOff = dataModel.getKLineOffset();
        int[][] kData = dataModel.getKData();
        long[] kVolData = dataModel.getKVolData();
        long[] kAmountData = dataModel.getKAmountData();
        int iDecimal = dataModel.getmDecimalLen();
        labels = labelNames;

        long avgData[][] = holder.getChartContainer().getKChartContainer().getAvgPrice();
        // With no average or K data, the view is redrawn with its previous values, since the
        // fields are not touched.
        if (avgData == null || kData == null) {
            invalidate();
            return;
        }
        String[] values = new String[12];
        int[] valueColors = new int[12];

        // Example: with nOff 20 and avgData of length 100, a start of 85 becomes 105 and is then
        // clamped to 99.
        startPosition = startPosition + nOff;
        endPosition = endPosition + nOff;

        // The clamp uses the avgData length; kData can be shorter, which the range check below
        // still catches.
        if(startPosition > avgData.length - 1){
            startPosition = avgData.length - 1;
        }
        if(endPosition > avgData.length - 1){
            endPosition = avgData.length - 1;
        }

        // Bail out without invalidating when the range is still outside kData. An early return
        // here, or on a short date below, leaves the previously drawn values in place.
        if(startPosition < 0 || endPosition < 0
                || startPosition >= kData.length || endPosition >= kData.length){
            return;
        }

        // Column 0 holds the bar's date as an integer; an 8-digit value is split after digits 4
        // and 6 and joined with hyphens.
        String date = String.valueOf(kData[startPosition][0]);
        if(date.length() <= 2) return;
        if(date.length() == 8) {
            date = new StringBuffer().append(date.substring(0, 4)).append("-").append(date.substring(4, 6)).append("-").append(date.substring(6, date.length())).toString();
        }
        // For period values of 5 or less, the raw value goes through Functions.formatDateTime
        // instead, and a result of 9 characters or fewer aborts the update.
        if(holder.getChartContainer().getKChartContainer().getKLinePeriodValue() <= 5){
            date = Functions.formatDateTime(kData[startPosition][0]);
            if(date.length() <= 9) return;
        }

        values[0] = date; // 开始日期
        valueColors[0] = highlightColor;

        date = String.valueOf(kData[endPosition][0]);
        if(date.length() <= 2) return;
        if(date.length() == 8) {
            date = new StringBuffer().append(date.substring(0, 4)).append("-").append(date.substring(4, 6)).append("-").append(date.substring(6, date.length())).toString();
        }
        if(holder.getChartContainer().getKChartContainer().getKLinePeriodValue() <= 5){
            date = Functions.formatDateTime(kData[endPosition][0]);
            if(date.length() <= 9) return;
        }

        // 计算涨跌额、涨跌幅
        int lastClose;
        // The reference close is the close of the bar just before the range; when the range begins
        // at the first bar, column 1 of that bar is used instead.
        if(startPosition > 0){
            lastClose = kData[startPosition - 1][4];
        }else{
            lastClose = kData[startPosition][1];
        }
        // Example: an end close of 1050 against a reference of 1000 gives a raw change of 50,
        // later formatted with iDecimal places.
        int net = kData[endPosition][4] - lastClose; // 涨跌额
        values[1] = date; // 结束日期
        valueColors[1] = highlightColor;
        values[2] = NumberFormatter.formatPrice(lastClose, iDecimal); // 昨收
        valueColors[2] = valueColor;

        values[3] = NumberFormatter.formatPrice(kData[endPosition][4], iDecimal); // 收盘--用户点击时间段，期间的收盘
        valueColors[3] = valueColor;

        // 涨跌额、涨跌幅:--期间的第一个收盘跟用户点击的时间段最后一个收盘
        int color = QuoteFormatter.diffColor(kData[endPosition][4], lastClose);
        values[4] = NumberFormatter.formatPrice(net, iDecimal); // 涨跌额
        valueColors[4] = color;
        values[5] = NumberFormatter.formatChangePercent(kData[endPosition][4], lastClose); // 涨跌幅
        valueColors[5] = color;

        // ----------------- 点击周期期间最高价

        long maxHigh = Integer.MIN_VALUE;
        long minLow = Integer.MAX_VALUE;
        long totalVol = 0;
        long totalAmount = 0;
        long totalClose = 0;
        int avgPrice = 0;

        // 期间所有的数据都要计算
        for(int i = startPosition; i <= endPosition; i++){
            if(kData[i][2] > maxHigh){
                maxHigh = kData[i][2];
            }
            if(kData[i][3] < minLow){
                minLow = kData[i][3];
            }
            totalVol = totalVol + kVolData[i];
            totalAmount = totalAmount + kAmountData[i]; // 最小单位：万元

            totalClose = totalClose + kData[i][4];
        }
        // Example: closes 1000, 1011 and 1020 sum to 3031, and 3031 / 3 truncates to 1010.
        avgPrice = (int)(totalClose/(endPosition - startPosition + 1));

        values[6] = NumberFormatter.formatPrice((int)maxHigh, iDecimal); // 最高--期间最大值
        valueColors[6] = valueColor;

        values[7] = NumberFormatter.formatPrice((int)minLow, iDecimal); // 最低--期间最小值
        valueColors[7] = valueColor;

        values[8] = NumberFormatter.formatPrice(avgPrice, iDecimal); // 平均价
        valueColors[8] = valueColor;

        long totalShare = 0;
        // The total share count comes from slot 6 of getmData2939(); when that array is null or
        // the value is 0, turnover shows "--".
        if(dataModel.getmData2939() == null){
            totalShare = 0;
        }else{
            totalShare = NumberFormatter.toLong(dataModel.getmData2939()[6]);
        }

        if(totalShare != 0){
            values[9] = QuoteFormatter.formatRatioLong(totalVol + totalShare, totalShare); // 换手率
            valueColors[9] = valueColor;
        }else{
            values[9] = "--";
            valueColors[9] = valueColor;
        }

        // Generic number formatting is the default; it is replaced by
        // FormatModeManager.formatVolume when either data-model check holds.
        values[10] =  Functions.formatNumber(String.valueOf(totalVol));
        if(Functions.usesFormatHelper(dataModel)){
            values[10] = FormatModeManager.formatVolume(String.valueOf(totalVol), true); // 成交量
        }else if(Functions.usesFormatMode(dataModel)){
            values[10] = FormatModeManager.formatVolume(String.valueOf(totalVol), true); // 成交量
        }
        valueColors[10] = valueColor;

        if(totalAmount != 0){
            // Per the unit comment above, amounts are summed in units of ten thousand, so
            // appending four zeros scales the string: a total of 35 becomes "350000".
            values[11] = Functions.formatNumber(String.valueOf(totalAmount) + "0000"); //成交额
        }else{
            values[11] = "--";
        }
        valueColors[11] = valueColor;

        // Only a run that reaches this point replaces what onDraw shows.
        this.values = values;
        this.valueColors = valueColors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((holder == null) || (values == null) || holder.getChartContainer() == null) {
            return;
        }

        dataModel = holder.getChartContainer().getDataModel();
        if (dataModel == null) return;
        int width = getWidth();
        int height = getHeight();
        // Example: width 800 and marginLeft 10 give halfWidth 400 and two left-half columns of 195
        // each.
        int halfWidth = width / 2;
        int contentWidth = (halfWidth - marginLeft) / 2;
        // The two left-half rows share the height left after three small gaps, and this value caps
        // the height of the enlarged numbers.
        int rowHeight = (height - 3 * smallGap) / 2;

        canvas.save();
        paint.setTextSize(largeTextSize);
        paint.getTextBounds(values[0], 0, values[0].length(), textBounds);
        // 开始
        paint.setColor(valueColors[0]);
        float x = marginLeft;
        // Subtracting the negative ascent puts the baseline so the glyph tops start smallGap below
        // the top padding.
        float y = smallGap + getPaddingTop() - paint.getFontMetrics().ascent;
        canvas.drawText(values[0], x, y, paint);

        // The previous close follows the start date, offset by the date's width measured at the
        // large size.
        x = x + textBounds.width() + itemGap;
        paint.setColor(valueColors[2]);
        // 昨收
        canvas.drawText(values[2], x, y, paint);

        // 结束
        paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
        paint.setColor(valueColors[1]);
        x = marginLeft + contentWidth;
        y = smallGap + getPaddingTop() - paint.getFontMetrics().ascent;
        canvas.drawText(values[1], x, y, paint);
        x = x + textBounds.width() + itemGap;
        paint.setColor(valueColors[3]);
        // 收盘
        canvas.drawText(values[3], x, y, paint);

        //第二行
        String netChangeLabel = "涨跌额：";

        paint.setTextSize(smallTextSize);
        paint.getTextBounds(netChangeLabel, 0, netChangeLabel.length(), textBounds);
        paint.setColor(labelColor);
        x = marginLeft;
        // The baseline is computed so the label's glyphs end smallGap above the bottom edge.
        y = height - smallGap - textBounds.height() - paint.getFontMetrics().ascent - paint.getFontMetrics().descent;
        canvas.drawText(netChangeLabel, x, y, paint);

        x = x + textBounds.width() + smallTextSize / 2;

        // Enlarged numbers start at twice the small size and shrink in steps of 2 px, for example
        // 20 px labels give 40, then 38, 36 and so on.
        int bigNumTextSize = smallTextSize * 2;
        paint.setTextSize(bigNumTextSize);
        paint.getTextBounds(values[4], 0, values[4].length(), textBounds);
        // This loop stops once the text fits, or once the size can shrink no further.
        while ((x + textBounds.width() > contentWidth || textBounds.height() > rowHeight) && bigNumTextSize > 2) {
            bigNumTextSize -= 2;
            paint.setTextSize(bigNumTextSize);
            paint.getTextBounds(values[4], 0, values[4].length(), textBounds);
        }
        paint.setColor(valueColors[4]);
        y = height - smallGap - textBounds.height() - paint.getFontMetrics().ascent - paint.getFontMetrics().descent;
        canvas.drawText(values[4], x, y, paint);

        // 涨跌幅
        paint.setTextSize(smallTextSize);
        String netChangePercentLabel = "涨跌幅：";
        paint.getTextBounds(netChangePercentLabel, 0, netChangePercentLabel.length(), textBounds);
        paint.setColor(labelColor);
        x = marginLeft + contentWidth;
        y = height - smallGap - textBounds.height() - paint.getFontMetrics().ascent - paint.getFontMetrics().descent;
        canvas.drawText(netChangePercentLabel, x, y, paint);

        x = x + textBounds.width() + smallTextSize / 2;

        bigNumTextSize = smallTextSize * 2;
        paint.setTextSize(bigNumTextSize);
        paint.getTextBounds(values[5], 0, values[5].length(), textBounds);
        // The percent starts in the second column, so its bound is both columns' width measured
        // from the left edge.
        while ((x + textBounds.width() > (contentWidth * 2) || textBounds.height() > rowHeight) && bigNumTextSize > 2) {
            bigNumTextSize -= 2;
            paint.setTextSize(bigNumTextSize);
            paint.getTextBounds(values[5], 0, values[5].length(), textBounds);
        }
        paint.setColor(valueColors[5]);
        y = height - smallGap - textBounds.height() - paint.getFontMetrics().ascent - paint.getFontMetrics().descent;
        canvas.drawText(values[5], x, y, paint);

        paint.setTextSize(mediumTextSize);
        paint.getTextBounds("最高", 0, 2, labelBounds);
        labelBounds.height();

        // Three equal gaps around two rows of medium text, for example a height of 90 with 30 px
        // text gives gaps of 10.
        int rowGapHeight = (height - 2 * mediumTextSize) / 3;
        x = halfWidth + marginLeft;
        // 第一栏
        int statsContentWidth = (halfWidth - marginLeft * 2) / 3;

        paint.setColor(labelColor);
        // Each stat column's first row starts one gap down; the ascent is truncated to whole
        // pixels.
        y = rowGapHeight - (int) paint.getFontMetrics().ascent;
        canvas.drawText(labels[0], x, y, paint);
        paint.getTextBounds(labels[0], 0, labels[0].length(), labelBounds);
        paint.setColor(valueColors[6]);
        canvas.drawText(values[6], x + labelBounds.width() + itemGap, y, paint);

        // 第二栏
        y = y + rowGapHeight + labelBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[1], x, y, paint);
        paint.getTextBounds(labels[1], 0, labels[1].length(), labelBounds);
        paint.setColor(valueColors[7]);
        canvas.drawText(values[7], x + labelBounds.width() + itemGap, y, paint);

        // The next column reuses the same two row positions, pairing labels 2 and 3 with the
        // average and turnover.
        x = x + statsContentWidth;
        y = rowGapHeight - (int) paint.getFontMetrics().ascent;
        paint.setColor(labelColor);
        canvas.drawText(labels[2], x, y, paint);
        paint.getTextBounds(labels[2], 0, labels[2].length(), labelBounds);
        paint.setColor(valueColors[8]);
        canvas.drawText(values[8], x + labelBounds.width() + itemGap, y, paint);

        y = y + rowGapHeight + labelBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[3], x, y, paint);
        paint.getTextBounds(labels[3], 0, labels[3].length(), labelBounds);
        paint.setColor(valueColors[9]);
        canvas.drawText(values[9], x + labelBounds.width() + itemGap, y, paint);
        // The last column pairs labels 4 and 5 with volume and amount.
        x = x + statsContentWidth;

        y = rowGapHeight - (int) paint.getFontMetrics().ascent;
        paint.setColor(labelColor);
        canvas.drawText(labels[4], x, y, paint);
        paint.getTextBounds(labels[4], 0, labels[4].length(), labelBounds);
        paint.setColor(valueColors[10]);
        canvas.drawText(values[10], x + labelBounds.width() + itemGap, y, paint);

        y = y + rowGapHeight + labelBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[5], x, y, paint);
        paint.getTextBounds(labels[5], 0, labels[5].length(), labelBounds);
        paint.setColor(valueColors[11]);
        canvas.drawText(values[11], x  + labelBounds.width() + itemGap, y, paint);

        // Pairs with the save before the first draw call.
        canvas.restore();
    }

    public void setTheme(LookFace look) {
        // Only WHITE gets the light palette; every other LookFace value falls through to the dark
        // one.
        if (look == LookFace.WHITE) {
            labelColor = 0xff666666;
            highlightColor = 0xff3e6ac5;
            valueColor = 0xff222222;
        } else {
            labelColor = 0xffb4bdce;
            highlightColor = 0xfff9c201;
            valueColor = 0xffedf2f6;
        }
        // postInvalidate queues the redraw instead of invalidate, so this can also be called off
        // the UI thread.
        postInvalidate();
    }
}
