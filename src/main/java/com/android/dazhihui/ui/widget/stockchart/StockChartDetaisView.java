/*
 * Draws a compact quote-detail strip: a toggle button with an up or down arrow at the right edge,
 * and two or three columns of label/value pairs to its left. Each draw pulls the current StockVo
 * from the holder container. It then picks a label array and fills the shared six-slot values
 * buffer by security kind: plate, index, fund, hot stock or kechuang, convertible bond, or a
 * default branch. setTheme, setScreenType and setDetailPopShow change colors, font size, spacing
 * and the arrow used by the next draw. formatAmount and formatLargeValue turn digit strings into
 * 万, 亿 or 万亿 units.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockChartDetails;

import java.util.Arrays;

public class StockChartDetaisView extends View {
    private String[] convertibleBondLabels;
    private StockChartContainer holder;
    /**
     * Reset to subMenuFontWidth at the start of every draw, then shrunk until four text lines fit
     * the height.
     */
    private int labelTextSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Resources resources;
    private final Rect textBounds = new Rect();
    private StockVo dataModel;
    private final String[] hotLabels;
    private final String[] hotLargeLabels;
    private final String[] plateLabels;
    private final String[] fundLabels;
    private final String[] indexLabels;
    private final String[] hkDetailsLabels;
    private final String[] hkDetailsLargeLabels;
    private final String[] kechuangLabels;
    /**
     * Gap between text lines; onDraw works with half of it (headerTextSpacing), and halves that
     * again per row step.
     */
    private int textSpacing;
    /**
     * Starts as the generic details array but is replaced on every draw by the array matching the
     * security kind.
     */
    private String[] labels;
    private final int columnPadding;// 横向列边距
    private final int largePadding;// 纵向标签边距
    private final int smallPadding;// 标签与值纵向间距
    /**
     * Shared buffer reused by every draw; it is reset to "--" before filling, so any slot a branch
     * leaves unset shows dashes.
     */
    private final String[] values = new String[6];
    private final int edgeMargin;// 边距
    private final Drawable upDrawable;
    private final Drawable downDrawable;
    private final int subMenuFontWidth;// 字体大小
    private int fontSize;
    private int labelColor = 0xff888888;
    private int valueColor;// 值颜色
    private final Drawable btBgDrawable;
    /**
     * Chooses the arrow drawn under the button: down when false, up when true.
     */
    private boolean detailPopShow = false;

    /**
     * 构造函数 创建一个新的StockChartDetaisView
     *
     * @param context
     */
    public StockChartDetaisView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数 创建一个新的StockChartDetaisView
     *
     * @param context
     * @param attrs
     */
    public StockChartDetaisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数 创建一个新的StockChartDetaisView
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public StockChartDetaisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        int tlineText = resources.getDimensionPixelSize(R.dimen.tlineInc);
        int tlineMin = resources.getDimensionPixelSize(R.dimen.tlineMin);
        edgeMargin = resources.getDimensionPixelOffset(R.dimen.dip10);//边距
        btBgDrawable = getResources().getDrawable(R.drawable.stockchart_detais_bt_bg);
        upDrawable = getResources().getDrawable(R.drawable.stockchart_detail_up);
        downDrawable = getResources().getDrawable(R.drawable.stockchart_detail_down);
        subMenuFontWidth = resources.getDimensionPixelSize(R.dimen.subMenuFontWidth);
        int tlinePrice = resources.getDimensionPixelSize(R.dimen.tlinePrice);
        // Large screens get wider spacing and the 15 font; setScreenType later uses dip30 rather
        // than dip55 for large screens, so spacing depends on which path set it last.
        if (AppConfig.getInstance().getScreenSize() == ScreenSize.LARGE) {//大屏手机
            textSpacing = resources.getDimensionPixelOffset(R.dimen.dip55);
            fontSize = resources.getDimensionPixelSize(R.dimen.font15);
        } else {
            textSpacing = resources.getDimensionPixelOffset(R.dimen.dip8);
            fontSize = resources.getDimensionPixelSize(R.dimen.font10);
        }
        String[] minCtrlLabels = resources.getStringArray(R.array.minutectrl_label);
        int deltaSizes = resources.getDimensionPixelSize(R.dimen.dip1);
        hotLabels = resources.getStringArray(R.array.stock_details_array_hot);
        hotLargeLabels = resources.getStringArray(R.array.stock_details_array_hot_large);
        plateLabels = resources.getStringArray(R.array.minute_detail_array_plate);
        fundLabels = resources.getStringArray(R.array.minute_detail_array_fund);
        indexLabels = resources.getStringArray(R.array.minute_detail_array_index);
        labels = resources.getStringArray(R.array.stock_details_array);
        hkDetailsLabels = resources.getStringArray(R.array.stock_hk_details_array);// 港股详情
        hkDetailsLargeLabels = resources.getStringArray(R.array.stock_hk_details_array_large);// 港股详情
        final String[] hkStockDetailsArray = resources.getStringArray(R.array.stock_hk_stock_details_array);// 港股，股详情
        kechuangLabels = resources.getStringArray(R.array.stock_chart_details_top_kechuang);
        // 横向列边距
        columnPadding = resources.getDimensionPixelSize(R.dimen.dip15);
        // 纵向标签边距
        largePadding = resources.getDimensionPixelSize(R.dimen.dip25);
        // 标签与值得纵向间距
        smallPadding = resources.getDimensionPixelSize(R.dimen.dip2);
        // Runs last so both colors are set before the first draw; it also posts an invalidate.
        setTheme(AppConfig.getInstance().getLookFace());
    }

    /**
     * 根据主题设置标签与值的颜色
     *
     * @param theme
     *            主题
     */
    public void setTheme(final LookFace theme) {
        // Only BLACK gets the lighter text pair; every other theme falls to the darker colors.
        if (theme == LookFace.BLACK) {
            valueColor = 0xffc0c0c0;
            labelColor = 0xff82878f;
        } else {
            valueColor = 0xff222222;
            labelColor = 0xff666666;
        }
        postInvalidate();
    }

    /**
     * 清除dataModel对象
     */
    public void clearDataModel() {
        dataModel = null;
        postInvalidate();
    }

    /**
     * 绘制StockChartDetaisView
     *
     * @param canvas
     *            画布对象
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no holder, or no model from it, nothing is drawn at all, not even the button.
        if (holder == null) {
            return;
        }
        // The model is re-read from the holder on every pass.
        dataModel = holder.getDataModel();
        if (dataModel == null) {
            return;
        }
        final int headerTextSpacing = textSpacing / 2;

        final int width = getWidth();
        final int height = getHeight();

        // Example with fontSize 30 and smallPadding 4: vh = 26 and halfVH = 13. That gives vw =
        // 120 + 26*4/7 = 134 for the button height and padding = 60 for its width.
        int vh = fontSize - smallPadding;// 值的长度
        int halfVH = vh / 2;// 减半
        int vw = fontSize * 4 + vh * 4 / 7;// 与图标的宽度
        int padding = fontSize * 2;// 边框

        labelTextSize = subMenuFontWidth;
        // 绘制背景及按钮
        btBgDrawable.setBounds(width - edgeMargin - padding, (height - vw) / 2, width - edgeMargin, (height + vw) / 2);
        btBgDrawable.draw(canvas);
        paint.setTextSize(fontSize);
        paint.setColor(0xff3e6ac5);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The two characters are stacked inside the button. Subtracting the negative ascent pushes
        // each baseline down by the glyph height, so the tops land at fontSize/2 and fontSize*2
        // below the box top.
        canvas.drawText("盘", width - edgeMargin - padding / 2 - fontSize / 2, (height - vw) / 2
                + fontSize / 2 - paint.getFontMetrics().ascent, paint);
        canvas.drawText("口", width - edgeMargin - padding / 2 - fontSize / 2, (height - vw) / 2 + fontSize * 2
                - paint.getFontMetrics().ascent, paint);
        if (!detailPopShow) {
            // The arrow is vh wide, centered under the characters; its bottom sits fontSize/2
            // above the box bottom.
            downDrawable.setBounds(width - edgeMargin - padding / 2 - halfVH, (height - vw) / 2 + fontSize * 3
                            + fontSize / 2, width - edgeMargin - padding / 2 + halfVH, (height + vw - fontSize)
                            / 2);
            downDrawable.draw(canvas);

        } else {
            upDrawable.setBounds(width - edgeMargin - padding / 2 - halfVH, (height - vw) / 2 + fontSize * 3
                            + fontSize / 2, width - edgeMargin - padding / 2 + halfVH, (height + vw - fontSize)
                            / 2);
            upDrawable.draw(canvas);
        }

        paint.setTypeface(Typeface.DEFAULT);
        // 当值后面的标签不够时减小字体尺寸
        paint.setTextSize(labelTextSize);
        // The pixel height of this sample text serves as the line height for the fit check and for
        // every row step below.
        paint.getTextBounds("最高", 0, 2, textBounds);
        int textHeight = textBounds.height();
        // Shrinks the label font one pixel at a time, no lower than 1px, until four text lines plus
        // 2.5 header gaps fit the view height.
        while (labelTextSize > 1 && height - textHeight * 4 - headerTextSpacing * 5 / 2 < 0) {
            paint.setTextSize(--labelTextSize);
            paint.getTextBounds("最高", 0, 2, textBounds);
            textHeight = textBounds.height();
        }
        paint.setTextSize(labelTextSize);
        // Clears leftovers from the previous draw, since values is shared across draws.
        Arrays.fill(values, "--");

        final int totalSum = dataModel.getApi2206Data().sumValue;
        final String kechuangCirculation = QuoteFormatter.formatIntOrDash(dataModel.getApi2206Data().sumCirculationValue);
        final String totalValue = QuoteFormatter.formatIntOrDash(totalSum);

        // Non-index securities use these model strings as-is; the index branch below replaces
        // both.
        String stockMarketValue = dataModel.getTotalMarketValue(); // 股票总市值
        String stockCirculationValue = dataModel.getCirculationValue();// 股票总流通值
        if (Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {// 指数
            // 总市值
            if (totalValue != null) {
                // A raw string of 9 or more digits is scaled by dropping 8 digits. Types other
                // than 0 with 5 to 8 digits get "亿" and type 0 gets "万亿", so the unit in the raw
                // number depends on the type. A zero (formatIntOrDash's "--") shows "--".
                if (totalValue.length() >= 9) {
                    // Example: "123456789" keeps its first digit plus the next two, giving
                    // "1.23万亿".
                    stockMarketValue = formatLargeValue(totalValue) + "万亿";
                } else if (totalValue.length() >= 5) {
                    if (dataModel.getType() != 0) {
                        stockMarketValue = Functions.formatShortNumber(totalValue) + "亿";
                    } else {
                        stockMarketValue = Functions.formatShortNumber(totalValue) + "万亿";
                    }
                } else if (!totalValue.equals("--")) {
                    stockMarketValue = totalValue + "万";
                } else {
                    stockMarketValue = "--";
                }
            } else {
                stockMarketValue = "--";
            }

            // 流通市值
            if (kechuangCirculation != null) {
                // Follows the same length rules as the total market value above.
                if (kechuangCirculation.length() >= 9) {
                    stockCirculationValue = formatLargeValue(kechuangCirculation) + "万亿";
                } else if (kechuangCirculation.length() >= 5) {
                    if (dataModel.getType() != 0) {
                        stockCirculationValue = Functions.formatShortNumber(kechuangCirculation) + "亿";
                    } else {
                        stockCirculationValue = Functions.formatShortNumber(kechuangCirculation) + "万亿";
                    }
                } else if (kechuangCirculation.equals("--")) {
                    stockCirculationValue = "--";
                } else {
                    stockCirculationValue = kechuangCirculation + "万";
                }
            } else {
                stockCirculationValue = "--";
            }
        }

        // Either 4 or 6; it picks two or three columns and divides the width for cellWidth.
        int valuesCount;// 顶部行数数据(top)
        // 个股股票//个股指数//盘口的转换
        if (Functions.isPlateCode(dataModel.getCode())) {
            labels = plateLabels;
            values[0] = QuoteFormatter.formatPlainNumber(dataModel.getmOp(), dataModel.getmDecimalLen());
            values[1] = QuoteFormatter.formatPlainNumber(dataModel.getCp(), dataModel.getmDecimalLen());
            // The decoded amount is multiplied as a long before formatting; formatAmount then
            // picks its unit from the digit count.
            values[2] = formatAmount(QuoteFormatter.formatLongOrDash(QuoteFormatter.decodeShiftedLong(dataModel.getmTotalAmount()) * 10000L));
            values[3] = formatAmount(QuoteFormatter.formatLongOrDash(dataModel.getmVol()));
            valuesCount = 4;
        } else if (Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {// 指数
            labels = indexLabels;
            values[0] = formatAmount(QuoteFormatter.formatLongOrDash(QuoteFormatter.decodeShiftedLong(dataModel.getmTotalAmount()) * 10000L));
            values[1] = formatAmount(QuoteFormatter.formatLongOrDash(dataModel.getmVol()));
            values[2] = stockMarketValue;// 总市值
            values[3] = stockCirculationValue;// 流通值
            valuesCount = 4;
        } else if (Functions.isFund(dataModel.getType())
                && (dataModel.getType() != 10 && dataModel.getType() != 42)) {// 基金
            labels = fundLabels;
            values[0] = formatAmount(QuoteFormatter.formatLongOrDash(QuoteFormatter.decodeShiftedLong(dataModel.getmTotalAmount()) * 10000L));
            values[1] = dataModel.getApi2994Data().hideProfit;
            values[2] = dataModel.getApi2994Data().premiumPrice + "%";
            values[3] = dataModel.getApi2994Data().priceLeverage;
            valuesCount = 4;
        } else if (Functions.isHotStock(dataModel.getType(), dataModel.getMarketType())
                || (dataModel.getType() == 10 || dataModel.getType() == 42)) {
            // Non-large screens get six values; large screens get four.
            if (AppConfig.getInstance().getScreenSize() != ScreenSize.LARGE) {
                // 判断是科创板
                if (Functions.isKechuangStatus(dataModel.getStockExtendedStatus()) || dataModel.isKStock) {
                    labels = kechuangLabels;
                    StockChartDetails.fillValues(dataModel, labels, values);
                    valuesCount = 6;
                } else {
                    labels = hotLabels;
                    values[0] = NumberFormatter.formatDecimalValue(dataModel.getmUp(), dataModel.getmDecimalLen());
                    values[1] = NumberFormatter.formatDecimalValue(dataModel.getmDp(), dataModel.getmDecimalLen());
                    String s = QuoteFormatter.formatLongOrDash(dataModel.getmVol());
                    // A volume of 5 or more digits is shortened and suffixed with 万.
                    if (s.length() >= 5) {
                        s = Functions.formatShortNumber(s) + "万";
                    }
                    values[2] = s;// 成交量
                    values[3] = "--";
                    // Slot 3 stays "--" unless the 2939 data exists. When it does, element 6 of
                    // that array is decoded and passed both alone and added to mVol.
                    if (dataModel.getmData2939() != null) {
                        values[3] = NumberFormatter.formatVolumeSum(dataModel.getmVol()
                                + NumberFormatter.decodeLongValue(dataModel.getmData2939()[6]),
                                NumberFormatter.decodeLongValue(dataModel.getmData2939()[6]));// 流通盘
                    }

                    // 总市值
                    values[4] = dataModel.getTotalMarketValue();

                    // 量比
                    values[5] = NumberFormatter.formatDecimalValue(dataModel.getmLb(), 2);
                    valuesCount = 6;
                }
            } else {
                labels = hotLargeLabels;
                values[0] = NumberFormatter.formatDecimalValue(dataModel.getmUp(), dataModel.getmDecimalLen());
                values[1] = NumberFormatter.formatDecimalValue(dataModel.getmDp(), dataModel.getmDecimalLen());
                values[2] = "--";
                // Without the 2939 data, both slot 2 and slot 3 keep "--".
                if (dataModel.getmData2939() != null) {
                    values[2] = NumberFormatter.formatVolumeSum(dataModel.getmVol()
                            + NumberFormatter.decodeLongValue(dataModel.getmData2939()[6]),
                            NumberFormatter.decodeLongValue(dataModel.getmData2939()[6]));// 流通盘
                    values[3] = dataModel.getTotalMarketValue();
                }
                valuesCount = 4;
            }
        } else if (Functions.isConvertibleBond(dataModel)) {// 可转换债券
            // Loaded only the first time a convertible bond is drawn, then reused.
            if (convertibleBondLabels == null) {// 懒汉模式初始化convertible bond
                convertibleBondLabels = resources.getStringArray(R.array.stock_chart_details_top_convertible_bond);
            }
            labels = convertibleBondLabels;
            StockChartDetails.fillValues(dataModel, labels, values);
            valuesCount = 6;
        } else {// 港股
            // Only NORMAL gets six values; every other screen size takes the four-value layout.
            if (AppConfig.getInstance().getScreenSize() == ScreenSize.NORMAL) {
                labels = hkDetailsLabels;
                values[0] = NumberFormatter.formatDecimalValue(dataModel.getmUp(), dataModel.getmDecimalLen());
                values[1] = NumberFormatter.formatDecimalValue(dataModel.getmDp(), dataModel.getmDecimalLen());
                values[2] = NumberFormatter.formatDecimalValue(dataModel.getmOp(), dataModel.getmDecimalLen());
                values[3] = NumberFormatter.formatDecimalValue(dataModel.getCp(), dataModel.getmDecimalLen());
                values[4] = NumberFormatter.formatDecimalValue(dataModel.getmJj(), dataModel.getmDecimalLen());
                values[5] = NumberFormatter.formatSignedDiff(dataModel.getmUp() - dataModel.getmDp(), dataModel.getCp());
                valuesCount = 6;// 港股6行数据
            } else {
                labels = hkDetailsLargeLabels;
                values[0] = NumberFormatter.formatDecimalValue(dataModel.getmUp(), dataModel.getmDecimalLen());
                values[1] = NumberFormatter.formatDecimalValue(dataModel.getmDp(), dataModel.getmDecimalLen());
                values[2] = NumberFormatter.formatDecimalValue(dataModel.getmOp(), dataModel.getmDecimalLen());
                values[3] = NumberFormatter.formatDecimalValue(dataModel.getCp(), dataModel.getmDecimalLen());
                valuesCount = 4;// 港股4行数据
            }
        }

        // The chosen label array and the model go through Functions.adjustLabels before any text
        // is drawn.
        Functions.adjustLabels(labels, dataModel);

        // Example: width 720, edgeMargin 20, padding 60 and columnPadding 30 leave 590. That is
        // 196 per column for six values or 295 for four.
        int cellWidth = (width - edgeMargin * 2 - padding - columnPadding) / (valuesCount / 2);// item列宽度
        if (AppConfig.getInstance().getScreenSize() == ScreenSize.LARGE) {
            // This size overrides the shrunken labelTextSize for the text itself, while the row
            // step still uses textBounds measured at the shrunken size.
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));
        } else {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_smallest));
        }
        paint.setColor(labelColor);
        // The first baseline sits a quarter of textSpacing below the top, plus the ascent depth.
        int baseline = headerTextSpacing / 2 - (int) paint.getFontMetrics().ascent;// 基线
        int offsetX = columnPadding;// 第一列x坐标
        //第一列
        canvas.drawText(labels[0], offsetX, baseline, paint);
        // Each column draws four rows (label, value, label, value), each a quarter of textSpacing
        // plus the text height below the previous one.
        baseline += headerTextSpacing / 2 + textBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[0], offsetX, baseline, paint);
        baseline += headerTextSpacing / 2 + textBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[1], offsetX, baseline, paint);
        baseline += headerTextSpacing / 2 + textBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[1], offsetX, baseline, paint);

        // 第二列
        offsetX += cellWidth;
        // The second column restarts at the top baseline, cellWidth to the right.
        baseline = headerTextSpacing / 2 - (int) paint.getFontMetrics().ascent;
        paint.setColor(labelColor);
        canvas.drawText(labels[2], offsetX, baseline, paint);
        baseline += headerTextSpacing / 2 + textBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[2], offsetX, baseline, paint);
        baseline += headerTextSpacing / 2 + textBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[3], offsetX, baseline, paint);
        baseline += headerTextSpacing / 2 + textBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[3], offsetX, baseline, paint);

        // 第三列,如果是6行数据
        if (valuesCount != 4) {
            offsetX += cellWidth;
            baseline = headerTextSpacing / 2 - (int) paint.getFontMetrics().ascent;
            paint.setColor(labelColor);
            canvas.drawText(labels[4], offsetX, baseline, paint);
            baseline += headerTextSpacing / 2 + textBounds.height();
            paint.setColor(valueColor);
            canvas.drawText(values[4], offsetX, baseline, paint);
            baseline += headerTextSpacing / 2 + textBounds.height();
            paint.setColor(labelColor);
            canvas.drawText(labels[5], offsetX, baseline, paint);
            baseline += headerTextSpacing / 2 + textBounds.height();
            paint.setColor(valueColor);
            canvas.drawText(values[5], offsetX, baseline, paint);
        }
    }

    public void setDataModel(StockVo dataModel) {
        this.dataModel = dataModel;
        postInvalidate();
    }

    public void setDetailPopShow(boolean detailPopShow) {
        // Redraws only when the flag actually changes.
        if (this.detailPopShow != detailPopShow) {
            this.detailPopShow = detailPopShow;
            postInvalidate();
        }
    }

    /**
     * Until this is set, onDraw draws nothing; no redraw is requested here.
     */
    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    /**
     * No invalidate is posted, so the new font and spacing show on the next draw.
     */
    public void setScreenType(final ScreenSize screenType) {
        if (screenType == ScreenSize.LARGE) {
            textSpacing = getResources().getDimensionPixelOffset(R.dimen.dip30);
            fontSize = getResources().getDimensionPixelSize(R.dimen.font15);
        } else {
            textSpacing = getResources().getDimensionPixelOffset(R.dimen.dip8);
            fontSize = getResources().getDimensionPixelSize(R.dimen.font10);
        }
    }

    // 去掉末尾8位并保留两位小数
    private String formatLargeValue(final String s) {
        // Callers pass only strings of 9 or more characters. The last 8 digits are dropped and the
        // first two of them kept as decimals, truncated, not rounded.
        final int len = s.length();
        final StringBuffer sb = new StringBuffer(s);
        sb.delete(len - 8, len);
        final int sblen = sb.length();
        sb.append(".").append(s.substring(sblen, sblen + 2));
        return sb.toString();
    }

    /*
     * 成交额成交量的单位格式化
     * @param s 需要格式化的字符串
     */
    private String formatAmount(String s) {
        // The unit comes from the string length: 5 to 8 digits use 万, 9 to 12 use 亿, 13 to 14 use
        // 万亿. The decimals shrink from two to one to none as the integer part grows. Decimals are
        // truncated, never rounded. Shorter strings, "--" and strings of 15 or more characters
        // return unchanged.
        String value = "";
        final int len = s.length();
        final StringBuffer sb = new StringBuffer(s);
        // "12345" drops its last 4 digits to "1", then appends ".23", giving "1.23万".
        if (len >= 5 && len < 7) {
            sb.delete(len - 4, len);
            final int sblen = sb.length();
            sb.append(".").append(s.substring(sblen, sblen + 2));
            value = sb.toString() + "万";
        } else if (len >= 7 && len < 8) {
            sb.delete(len - 4, len);
            final int sblen = sb.length();
            sb.append(".").append(s.charAt(sblen));
            value = sb.toString() + "万";
        } else if (len >= 8 && len < 9) {
            sb.delete(len - 4, len);
            final int sblen = sb.length();
            value = sb.toString() + "万";
        } else if (len >= 9 && len < 11) {
            sb.delete(len - 8, len);
            final int sblen = sb.length();
            sb.append(".").append(s.substring(sblen, sblen + 2));
            value = sb.toString() + "亿";
        } else if (len >= 11 && len < 12) {
            sb.delete(len - 8, len);
            final int sblen = sb.length();
            sb.append(".").append(s.charAt(sblen));
            value = sb.toString() + "亿";
        } else if (len >= 12 && len < 13) {
            sb.delete(len - 8, len);
            value = sb.toString() + "亿";
        } else if (len >= 13 && len < 15) {
            sb.delete(len - 12, len);
            final int sblen = sb.length();
            sb.append(".").append(s.substring(sblen, sblen + 2));
            value = sb.toString() + "万亿";
        } else {
            value = s;
        }
        return value;
    }
}
