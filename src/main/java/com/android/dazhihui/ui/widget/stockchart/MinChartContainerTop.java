/*
 * Draws the strip above the minute chart. On every draw it reads the stock model and display mode
 * from the MinChartContainer given to setHolder, so setHolder must be called before the view is
 * first drawn. In CURSOR mode it asks the container's trend price view for the values at the
 * touched screen index and lays them out as label/value pairs in two rows. In NORMAL mode it picks
 * one of four label sets (plate, index, fund or ordinary stock), fills four value strings, and
 * draws them in two label columns split at the midpoint of the space left of the arrow. Numbers
 * are shortened with 万, 亿 and 万亿 units by formatWithUnit and formatLargeNumber, and applyTheme,
 * also run by the constructor, sets the colors and arrow image the drawing uses.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.Arrays;

public class MinChartContainerTop extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable arrowDrawable;
    private Bitmap arrowBitmap;
    private MinChartContainer minChartContainer;
    private int textColor;
    private int numberColor;
    /**
     * Replaces numberColor for the second-row values when the ordinary-stock branch of NORMAL mode
     * sets isHide.
     */
    private int numberColorHs;
    private int textSize;
    /**
     * Left inset of the NORMAL-mode labels; half of it is the gap left before each right-aligned
     * value.
     */
    private int padding;
    private int subMenuFontSize;
    /**
     * Inset on both sides in CURSOR mode and, multiplied by ten, the gap between a label and its
     * value.
     */
    private int unitSpace;
    /**
     * Side of the square the arrow drawable is fitted into; it also fixes where the right value
     * column ends, whether or not the arrow is drawn.
     */
    private int arrowSize;
    private Rect textBounds;
    private StockVo stockVo;
    /**
     * Cursor-mode labels indexed by item position; the entry at index 4 is also borrowed for item
     * 3 when the data has only four items.
     */
    private String[] labels;
    /**
     * Label sets for NORMAL mode; whichever one is picked must hold at least four entries, and its
     * third entry at least three characters, because onDraw measures those directly.
     */
    private String[] stockLabels;
    private String[] plateLabels;
    private String[] fundLabels;
    private String[] indexLabels;

    public MinChartContainerTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinChartContainerTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.textBounds = new Rect();
        Resources res = context.getResources();
        res.getDimensionPixelSize(R.dimen.tlineInc);
        this.textSize = res.getDimensionPixelSize(R.dimen.tlineMin);
        this.padding = res.getDimensionPixelOffset(R.dimen.dip8);
        this.arrowDrawable = getResources().getDrawable(R.drawable.minute_pop_arrow);
        this.arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res, R.drawable.minute_pop_arrow));
        this.subMenuFontSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.labels = res.getStringArray(R.array.minutectrl_label);
        this.unitSpace = res.getDimensionPixelSize(R.dimen.dip1);
        this.stockLabels = res.getStringArray(R.array.minute_detail_array_stock);
        this.plateLabels = res.getStringArray(R.array.minute_detail_array_plate);
        this.fundLabels = res.getStringArray(R.array.minute_detail_array_fund);
        this.indexLabels = res.getStringArray(R.array.minute_detail_array_index);
        this.arrowSize = res.getDimensionPixelSize(R.dimen.dip18);
        applyTheme(AppConfig.getInstance().getLookFace());
    }

    /**
     * Drops the last eight digits and appends the next two as decimals, truncating rather than
     * rounding, so "123456789" gives "1.23". Input needs at least eight characters for the delete
     * to succeed; the callers only pass strings of nine or more and append 万亿 themselves.
     */
    private String formatLargeNumber(String numberValue) {
        int length = numberValue.length();
        StringBuffer sb = new StringBuffer(numberValue);
        sb.delete(length - 8, length);
        int length1 = sb.length();
        sb.append(".").append(numberValue.substring(length1, length1 + 2));
        return sb.toString();
    }

    /**
     * onDraw reads the data model, display mode and trend view from this container without a null
     * check, so this must be set before the first draw.
     */
    public void setHolder(MinChartContainer container) {
        this.minChartContainer = container;
    }

    /**
     * Shortens a digit string by its length, truncating: 5–6 characters give two decimals of 万
     * ("12345" → "1.23万"), 7 give one ("1234567" → "123.4万"), and 8 give none ("1234万"). Lengths
     * 9–10, 11 and 12 follow the same pattern with 亿 ("123456789" → "1.23亿"), and 13–14 give two
     * decimals of 万亿. Shorter or longer input, such as the "--" placeholder, comes back unchanged.
     */
    private String formatWithUnit(String input) {
        String outStr;
        int length = input.length();
        StringBuffer tmpSb = new StringBuffer(input);
        if (length >= 5 && length < 7) {
            tmpSb.delete(length - 4, length);
            int length1 = tmpSb.length();
            tmpSb.append(".").append(input.substring(length1, length1 + 2));
            outStr = tmpSb.toString();
            return outStr + "万";
        } else if (length >= 7 && length < 8) {
            tmpSb.delete(length - 4, length);
            int length2 = tmpSb.length();
            tmpSb.append(".").append(input.substring(length2, length2 + 1));
            outStr = tmpSb.toString();
            return outStr + "万";
        } else if (length >= 8 && length < 9) {
            tmpSb.delete(length - 4, length);
            tmpSb.length();
            outStr = tmpSb.toString();
            return outStr + "万";
        } else if (length >= 9 && length < 11) {
            tmpSb.delete(length - 8, length);
            int length3 = tmpSb.length();
            tmpSb.append(".").append(input.substring(length3, length3 + 2));
            outStr = tmpSb.toString();
            return outStr + "亿";
        } else if (length >= 11 && length < 12) {
            tmpSb.delete(length - 8, length);
            int length4 = tmpSb.length();
            tmpSb.append(".").append(input.substring(length4, length4 + 1));
            outStr = tmpSb.toString();
            return outStr + "亿";
        } else if (length >= 12 && length < 13) {
            tmpSb.delete(length - 8, length);
            outStr = tmpSb.toString();
            return outStr + "亿";
        } else if (length < 13 || length >= 15) {
            return input;
        } else {
            tmpSb.delete(length - 12, length);
            int length5 = tmpSb.length();
            tmpSb.append(".").append(input.substring(length5, length5 + 2));
            outStr = tmpSb.toString();
            return outStr + "万亿";
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The model is reread on every draw, so changes in the container appear at the next
        // invalidate; nothing is drawn until it has data.
        this.stockVo = this.minChartContainer.getDataModel();
        if (this.stockVo == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int decimalLen = 2;
        if (this.stockVo != null) {
            decimalLen = this.stockVo.getmDecimalLen();
        }
        MinChartContainer.DisplayMode displayMode = this.minChartContainer.getDisplayModel();
        if (displayMode == MinChartContainer.DisplayMode.CURSOR) {
            // A negative screen index means there is no cursor position, so the strip stays blank.
            int index = this.minChartContainer.getScreenIndex();
            if (index < 0) {
                return;
            }
            // Each row of data holds a value in [0] and the color to draw it in [1].
            int[][] data = this.minChartContainer.getTreadPriceView().updateIndexFromTouch(index);
            if (data == null) {
                return;
            }
            // Items are split into two rows of data.length / 2 + 1 columns each: with five items,
            // three go on the first row and two on the second; with four items, three and one.
            int itemWidth = (width - (this.unitSpace * 2)) / ((data.length / 2) + 1);
            // The height minus two text lines is cut into three equal gaps, so the first row
            // starts one gap down and the second two gaps plus a text line down; for a height of
            // 100 and a font size of 20 the tops are 20 and 60.
            int itemHeight = (height - (this.subMenuFontSize * 2)) / 3;
            int startTop = itemHeight;
            this.paint.setTextSize((float) this.subMenuFontSize);
            this.paint.setTextAlign(Align.LEFT);
            // Ascent is negative, so drawing at startTop - ascent puts the top of the text at
            // startTop.
            int offset = (int) this.paint.getFontMetrics().ascent;
            for (int columnCount = 0; columnCount < data.length; columnCount++) {
                int itemLeft;
                // the second half of the items goes to the second row
                if (columnCount >= (data.length / 2) + 1) {
                    // Second-row items restart from the left edge, counted from the first
                    // second-row index.
                    itemLeft = this.unitSpace + ((columnCount - ((data.length / 2) + 1)) * itemWidth);
                    startTop = (itemHeight * 2) + this.subMenuFontSize;
                } else {
                    itemLeft = this.unitSpace + (columnCount * itemWidth);
                }
                this.paint.setColor(this.textColor);
                String label = this.labels[columnCount];
                String value = "";
                if (columnCount == 0) {
                    value = NumberFormatter.formatLong((long) data[0][0]);
                } else if (columnCount == 1) {
                    value = NumberFormatter.formatDecimal(data[1][0], this.stockVo.getmDecimalLen());
                } else if (columnCount == 2) {
                    value = NumberFormatter.formatChange((long) data[2][0], (long) this.stockVo.getCp());
                } else if (columnCount == 3) {
                    // With four items the fourth is shown like item 4, as a volume under the label
                    // at index 4; otherwise it is formatted as a decimal with the model's decimal
                    // length.
                    if (data.length == 4) {
                        value = String.valueOf(data[3][0]);
                        // Extended-status stocks go through the volume formatter, special-volume
                        // stocks through the code formatter, and all others keep the raw integer
                        // string.
                        if (Functions.isExtendedStatus(this.stockVo.getStockExtendedStatus())) {
                            value = FormatModeManager.formatVolume(value, true);
                        } else if (Functions.isSpecialVolumeStock(this.stockVo)) {
                            value = FormatHelper.formatCode(value, true);
                        }
                        label = this.labels[4];
                    } else {
                        value = NumberFormatter.formatDecimal(data[3][0], this.stockVo.getmDecimalLen());
                    }
                } else if (columnCount == 4) {
                    value = String.valueOf(data[4][0]);
                    if (Functions.isExtendedStatus(this.stockVo.getStockExtendedStatus())) {
                        value = FormatModeManager.formatVolume(value, true);
                    } else if (Functions.isSpecialVolumeStock(this.stockVo)) {
                        value = FormatHelper.formatCode(value, true);
                    }
                }
                canvas.drawText(label, (float) itemLeft, (float) (startTop - offset), this.paint);
                this.paint.getTextBounds(label, 0, label.length(), this.textBounds);
                // The value takes the color carried by its data row and starts ten unit spaces
                // past the end of its label.
                this.paint.setColor(data[columnCount][1]);
                canvas.drawText(value, (float) ((itemLeft + this.textBounds.width()) + (this.unitSpace * 10)), (float) (startTop - offset), this.paint);
            }
        } else if (displayMode == MinChartContainer.DisplayMode.NORMAL) {
            // Set only by the ordinary-stock branch; it switches the second-row values to
            // numberColorHs.
            boolean isHide = false;
            String[] subLables;
            // Every slot starts as "--", so a branch that cannot fill a field still draws a
            // placeholder.
            String[] values = new String[4];
            Arrays.fill(values, "--");
            String circulationCapital = this.stockVo.getTotalMarketValue();
            String circulationCapital2 = this.stockVo.getCirculationValue();
            // The summed value and summed circulation value become digit strings, or a dash,
            // before the length rules below choose a unit suffix.
            int sumValue = this.stockVo.getApi2206Data().sumValue;
            String money2 = QuoteFormatter.formatIntOrDash(this.stockVo.getApi2206Data().sumCirculationValue);
            String money = QuoteFormatter.formatIntOrDash(sumValue);
            if (Functions.isIndex(this.stockVo.getType(), this.stockVo.getMarketType())) {
                subLables = this.indexLabels;
                // For indexes the market value is rebuilt from the summed value. Nine or more
                // characters get formatLargeNumber plus 万亿; five to eight get shortenNumber plus
                // 亿, or 万亿 when the type is 0. "0" becomes "--" and anything shorter gets 万.
                if (money != null) {
                    if (money.length() >= 9) {
                        circulationCapital = formatLargeNumber(money) + "万亿";
                    } else if (money.length() >= 5) {
                        if (this.stockVo.getType() != 0) {
                            circulationCapital = Functions.shortenNumber(money) + "亿";
                        } else {
                            circulationCapital = Functions.shortenNumber(money) + "万亿";
                        }
                    } else if (money.equals("0")) {
                        circulationCapital = "--";
                    } else {
                        circulationCapital = money + "万";
                    }
                } else {
                    circulationCapital = "--";
                }
                // The circulation sum follows the same length rules as the market value above.
                if (money2 != null) {
                    if (money2.length() >= 9) {
                        money2 = formatLargeNumber(money2) + "万亿";
                    } else {
                        if (money2.length() >= 5) {
                            if (this.stockVo.getType() != 0) {
                                money2 = Functions.shortenNumber(money2) + "亿";
                            } else {
                                money2 = Functions.shortenNumber(money2) + "万亿";
                            }
                        } else if (money2.equals("0")) {
                            money2 = "--";
                        } else {
                            money2 = money2 + "万";
                        }
                    }
                } else {
                    money2 = "--";
                }
                // Plate codes take the index path too, but they swap in the plate labels and show
                // the open price, the getCp() value, the total amount and the volume instead.
                if (Functions.isPlateCode(this.stockVo.getCode())) {
                    subLables = this.plateLabels;
                    values[0] = NumberFormatter.formatPrice(this.stockVo.getmOp(), this.stockVo.getmDecimalLen());
                    values[1] = NumberFormatter.formatPrice(this.stockVo.getCp(), decimalLen);
                    // The decoded total amount is multiplied by 10000 before shortening, so a
                    // decoded 12345 becomes 123450000 and is drawn as "1.23亿".
                    values[2] = formatWithUnit(QuoteFormatter.formatLongOrDash(QuoteFormatter.decodeShiftedLong(this.stockVo.getmTotalAmount()) * 10000L));
                    values[3] = formatWithUnit(QuoteFormatter.formatLongOrDash(this.stockVo.getmVol()));
                } else {
                    values[0] = formatWithUnit(QuoteFormatter.formatLongOrDash(QuoteFormatter.decodeShiftedLong(this.stockVo.getmTotalAmount()) * 10000L));
                    values[1] = formatWithUnit(QuoteFormatter.formatLongOrDash(this.stockVo.getmVol()));
                    values[2] = circulationCapital;
                    values[3] = money2;
                }
            } else if (Functions.isFundType(this.stockVo.getType())) {
                // Funds show the total amount plus three fields from the 2994 data, the second of
                // which gains a percent sign.
                subLables = this.fundLabels;
                values[0] = formatWithUnit(QuoteFormatter.formatLongOrDash(QuoteFormatter.decodeShiftedLong(this.stockVo.getmTotalAmount()) * 10000L));
                values[1] = this.stockVo.getApi2994Data().hideProfit;
                values[2] = this.stockVo.getApi2994Data().premiumPrice + "%";
                values[3] = this.stockVo.getApi2994Data().priceLeverage;
            } else {
                // Ordinary stocks show market value, volume, circulation value and a change
                // figure, and they draw their second row in numberColorHs.
                long volume = this.stockVo.getmVol();
                subLables = this.stockLabels;
                values[0] = circulationCapital != null ? circulationCapital : "--";
                String volumeText = QuoteFormatter.formatLongOrDash(volume);
                // Volumes of five or more characters are shortened and given 万; "--" and short
                // numbers are left as they are.
                if (volumeText.length() >= 5) {
                    volumeText = Functions.shortenNumber(volumeText) + "万";
                }
                values[1] = volumeText;
                values[2] = circulationCapital2 != null ? circulationCapital2 : "--";
                String change;
                if (this.stockVo.getmData2939() != null) {
                    // Entry 6 of the 2939 data is taken as a base volume. formatChange receives
                    // the current volume added to that base, together with the base itself, and
                    // any leading plus sign is then stripped.
                    long baseVolume = NumberFormatter.toLong(this.stockVo.getmData2939()[6]);
                    change = NumberFormatter.formatChange(this.stockVo.getmVol() + baseVolume, baseVolume);
                    if (change.startsWith("+")) {
                        change = change.substring(1);
                    }
                } else {
                    change = "--";
                }
                values[3] = change;
                isHide = true;
            }
            // Guarantees that the equality check further down never sees null.
            if (circulationCapital == null) {
                circulationCapital = "--";
            }
            int arrowTop = (height - this.arrowBitmap.getHeight()) / 2;
            // arrowLeft marks the right edge of the text area even when the arrow is not drawn.
            int arrowLeft = width - this.padding / 2 - this.arrowSize;
            // The arrow is skipped for plate codes and for one specific code.
            if (!Functions.isPlateCode(this.stockVo.getCode()) && !"SZ399006".equals(this.stockVo.getCode())) {
                this.arrowDrawable.setBounds(arrowLeft, (height - this.arrowSize) / 2, arrowLeft + this.arrowSize, ((height - this.arrowSize) / 2) + this.arrowSize);
                this.arrowDrawable.draw(canvas);
            }
            // The midpoint between the left edge and the arrow divides the left and right label
            // columns.
            int prices = arrowLeft / 2;
            // height is reused from here on as the vertical gap: the height minus two text lines,
            // split into three. For a height of 90 with 30px text the gap is 10, so labels start
            // at 10 and 48.
            height = (height - (this.textSize * 2)) / 3;
            this.paint.setAlpha(100);
            this.paint.setStyle(Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize - 3);
            // Widths are measured at the reduced size before drawing; the left column reserves
            // room for the wider of the first label and the first three characters of the third
            // label.
            paint.getTextBounds(subLables[0], 0, subLables[0].length(), textBounds);
            int w1 = textBounds.width();
            paint.getTextBounds(values[0], 0, values[0].length(), textBounds);
            int w2 = textBounds.width();
            paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
            int upCount = textBounds.width();
            paint.getTextBounds(subLables[2], 0, 3, textBounds);
            int leftPrices = textBounds.width();
            paint.getTextBounds(values[2], 0, values[2].length(), textBounds);
            int width3 = textBounds.width();
            paint.getTextBounds(values[3], 0, values[3].length(), textBounds);
            int w4 = textBounds.width();
            paint.setTextSize(textSize - 3);
            paint.setTextAlign(Align.LEFT);
            paint.setColor(textColor);
            int offset = (int) paint.getFontMetrics().ascent;
            canvas.drawText(subLables[0], (float) padding, (float) (height - offset), paint);
            canvas.drawText(subLables[1], (float) padding, (float) (((height + textSize) - 2) + height - offset), paint);
            paint.setColor(numberColor);
            paint.setTextAlign(Align.RIGHT);
            // shrink the left values until they fit beside their labels
            int leftSpace = prices - (padding * 2) - Math.max(w1, leftPrices);
            int leftTextSize = (int) paint.getTextSize();
            // The loop runs only when there is some room at all. leftSpace stays fixed while each
            // pass lowers the size by one pixel and remeasures both left values, so the loop ends
            // once the wider value fits.
            while (leftSpace > 0 && leftSpace < Math.max(w2, upCount)) {
                leftTextSize--;
                paint.setTextSize((float) leftTextSize);
                paint.getTextBounds(values[0], 0, values[0].length(), textBounds);
                w2 = textBounds.width();
                paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
                upCount = textBounds.width();
            }
            // Values are right-aligned half a padding before the midpoint, so they grow leftward
            // toward their labels.
            canvas.drawText(values[0], (float) (prices - (padding / 2)), (float) (height - offset), paint);
            if (isHide) {
                paint.setColor(numberColorHs);
            }
            canvas.drawText(values[1], (float) (prices - (padding / 2)), (float) ((height + textSize) + height - offset), paint);
            paint.setTextAlign(Align.LEFT);
            if (!circulationCapital.equals("--") || !values[1].equals("--")) {
                Math.max(w2, upCount);
                int halfPadding = padding / 2;
            }
            paint.setColor(textColor);
            paint.setTextAlign(Align.LEFT);
            // Resetting the size keeps any shrinking done for the left column from carrying into
            // the right column.
            paint.setTextSize((float) (textSize - 3));
            paint.getTextBounds(subLables[2], 0, subLables[2].length(), textBounds);
            width = textBounds.width();
            paint.getTextBounds(subLables[3], 0, subLables[3].length(), textBounds);
            upCount = textBounds.width();
            canvas.drawText(subLables[2], (float) (prices + padding), (float) (height - offset), paint);
            canvas.drawText(subLables[3], (float) (prices + padding), (float) (((height + textSize) - 2) + height - offset), paint);
            paint.setColor(numberColor);
            paint.setTextAlign(Align.RIGHT);
            // shrink the right values until they fit beside their labels
            int rightTextSize = (int) paint.getTextSize();
            // The right column's space runs from the midpoint to the arrow, minus two paddings and
            // the wider right label.
            int rightSpace = arrowLeft - (padding * 2) - prices - Math.max(width, upCount);
            while (rightSpace > 0 && rightSpace < Math.max(width3, w4)) {
                rightTextSize--;
                paint.setTextSize((float) rightTextSize);
                paint.getTextBounds(values[2], 0, values[2].length(), textBounds);
                width3 = textBounds.width();
                paint.getTextBounds(values[3], 0, values[3].length(), textBounds);
                w4 = textBounds.width();
            }
            canvas.drawText(values[2], (float) (arrowLeft - (padding / 2)), (float) (height - offset), paint);
            if (isHide) {
                paint.setColor(numberColorHs);
            }
            canvas.drawText(values[3], (float) (arrowLeft - (padding / 2)), (float) (((height + textSize) - 2) + height - offset), paint);
        }
    }

    /**
     * BLACK selects the default arrow and colors, and every other theme selects the white
     * variants; postInvalidate queues a redraw and may be called off the UI thread.
     */
    public void applyTheme(LookFace theme) {
        if (theme == LookFace.BLACK) {
            this.arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.minute_pop_arrow));
            this.textColor = getResources().getColor(R.color.minute_default_top_text);
            this.numberColor = getResources().getColor(R.color.minute_default_top_number);
            this.numberColorHs = getResources().getColor(R.color.minute_default_top_number_hs);
            this.arrowDrawable = getResources().getDrawable(R.drawable.minute_pop_arrow);
        } else {
            this.arrowDrawable = getResources().getDrawable(R.drawable.minute_pop_arrow_white);
            this.arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.minute_pop_arrow_white));
            this.textColor = getResources().getColor(R.color.minute_white_top_text);
            this.numberColor = getResources().getColor(R.color.minute_white_top_number);
            this.numberColorHs = getResources().getColor(R.color.minute_white_top_number_hs);
        }
        postInvalidate();
    }
}
