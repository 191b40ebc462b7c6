/*
 * Draws a stock header line: the name and formatted code in the left third of the width, and
 * price, change and change percent in the remaining two thirds, coloured by a ColorPicker. Data
 * goes into the PriceData from getDisplayData through bindStock. onDraw draws nothing until a
 * picker is set and the name is non-empty. Style 0 puts the code beside the name and style 1
 * stacks them; both shorten the name with "..." and shrink the price text until each part fits its
 * area.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.Stock3344Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.CanvasTextUtil;
import com.android.dazhihui.util.Functions;

/**
 * 股票价格信息的显示
 */
public class HeaderPriceView extends View {

    public static class PriceData {
        private String name;
        private String code;
        private String price;

        private String changeValue;
        private String changePercent;

        /**
         * Copies the display strings out of the stock, putting "--" in place of an empty code,
         * price, change or percent. A null stock clears every field, and the empty name then makes
         * onDraw skip drawing. The name itself gets no default.
         */
        public void bindStock(StockVo stock) {
            if (stock == null) {
                this.name = null;
                this.code = null;
                this.price = null;
                this.changeValue = null;
                this.changePercent = null;
                return;
            }
            this.name = stock.getName();
            this.code = Functions.formatStockCode(stock.getCode());
            if (TextUtils.isEmpty(this.code)) {
                this.code = "--";
            }
            this.price = stock.getCurrentValue();
            if (TextUtils.isEmpty(this.price)) {
                this.price = "--";
            }
            String zf = stock.getZfValue();
            String zfBfb = stock.getZf();
            Stock3344Vo stock3344 = stock.getStock3344Vo();
            String suspension = stock3344 == null ? null : stock3344.getSuspension();
            // A non-empty suspension text takes the change slot and the temporary suspension time
            // takes the percent slot, so a suspended stock shows its status instead of figures.
            if (!TextUtils.isEmpty(suspension)) {
                this.changeValue = suspension;
                this.changePercent = stock3344.getTemporarySuspensionTime();
                if (this.changePercent == null) {
                    this.changePercent = "";
                }
            } else {
                this.changeValue = zf;
                this.changePercent = zfBfb;
                if (TextUtils.isEmpty(this.changeValue)) {
                    this.changeValue = "--";
                }
                if (TextUtils.isEmpty(this.changePercent)) {
                    this.changePercent = "--";
                }
            }
        }
    }

    /**
     * colorOf receives the change text parsed as a float and gives the colour of the whole price
     * row; defaultColor is used for the name and code.
     */
    public interface ColorPicker {
        /**
         * @param value the value of change range
         */
        int colorOf(float value);

        int defaultColor();
    }

    /**
     * A single instance for the view's lifetime. getDisplayData hands out this same object, so
     * binding into it changes what the next draw shows.
     */
    private final PriceData displayData = new PriceData();

    // 0 为默认样式, 1 为紧致样式(名称和代码分两行)
    private int displayStyle = 0;

    private Paint paint;

    private ColorPicker colorStyle;

    private DimenConfig dimens;

    public HeaderPriceView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public HeaderPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public HeaderPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // display_style defaults to 0 when the XML does not set it, and the array is recycled
            // right after reading.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HeaderPriceView, 0, 0);
            displayStyle = ta.getInt(R.styleable.HeaderPriceView_display_style, 0);
            ta.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimens = new DimenConfig(getContext());
    }

    public PriceData getDisplayData() {
        return displayData;
    }

    public void setColorStyle(ColorPicker colorPicker) {
        this.colorStyle = colorPicker;
    }

    /**
     * Does not invalidate, so the new style applies on the next draw. Values other than 0 and 1
     * draw nothing.
     */
    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    /**
     * Draws price, change and percent from startX to the right. Each is centred vertically by its
     * own bounds and separated by columnGap, all in one colour.
     */
    private void drawRow(Canvas canvas, String price, String change, String zf, int priceTextSize, final int height, int startX, int columnGap) {
        this.paint.setTextSize(priceTextSize);
        // Text that does not parse, such as "--" or a suspension message, becomes 0, so the picker
        // is asked for the colour of no change.
        final float price1 = parseValue(change);
        this.paint.setColor(this.colorStyle.colorOf(price1));

        Rect rect = CanvasTextUtil.measureTextBounds(paint, price);
        final int w1 = rect.width();
        canvas.drawText(price, startX, (height - rect.height()) / 2f - rect.top, paint);
        startX += w1 + columnGap;

        rect = CanvasTextUtil.measureTextBounds(paint, change);
        final int w2 = rect.width();
        canvas.drawText(change, startX, (height - rect.height()) / 2f - rect.top, paint);
        startX += w2 + columnGap;

        rect = CanvasTextUtil.measureTextBounds(paint, zf);
        canvas.drawText(zf, startX, (height - rect.height()) / 2f - rect.top, paint);
    }

    private float parseValue(String text) {
        float v = 0f;
        try {
            v = Float.parseFloat(text);
        } catch (Exception ignore) {
        }
        return v;
    }

    // 省略字符串, 返回名称和代码放不下时省略后的名称
    private String ellipsizeText(String name, String code, int nameTextSize, int codeTextSize,
                                 int nameWidth, int codeWidth, Typeface nameTypeface, final int displayWidth) {
        // Each pass drops two characters and appends "..." while the name, nameGap and code
        // overflow displayWidth, then remeasures both in their own styles. "ABCDEFG" becomes
        // "ABCDE...", then "ABC...", then "A...", where the two-character floor stops it. A name
        // that fits on the first check comes back unchanged.
        String shownText = name;
        while (nameWidth + codeWidth + dimens.nameGap > displayWidth) {
            if (name.length() <= 2) break;
            name = name.substring(0, name.length() - 2);
            shownText = name + "...";

            paint.setTypeface(nameTypeface);
            paint.setFakeBoldText(true);
            paint.setTextSize(nameTextSize);
            Rect shownTextRect = CanvasTextUtil.measureTextBounds(paint, shownText);
            nameWidth = shownTextRect.width();
            TypefaceManager.getInstance().applyBoldTypeface(paint);
            paint.setFakeBoldText(false);
            paint.setTextSize(codeTextSize);
            codeWidth = CanvasTextUtil.measureTextBounds(paint, code).width();
        }
        return shownText;
    }

    // 只有省略 并不需要 跟codeTextWith进行本身的二次测量
    private String ellipsizeSingle(String name, int nameTextSize, int nameWidth, Typeface nameTypeface, final int displayWidth) {
        // The same cutting as ellipsizeText, but judged on the name's width alone, for the stacked
        // style where the code has its own line.
        String shownText = name;
        while (nameWidth > displayWidth) {
            if (name.length() <= 2) break;
            name = name.substring(0, name.length() - 2);
            shownText = name + "...";

            paint.setTypeface(nameTypeface);
            paint.setFakeBoldText(true);
            paint.setTextSize(nameTextSize);
            Rect shownTextRect = CanvasTextUtil.measureTextBounds(paint, shownText);
            nameWidth = shownTextRect.width();
        }
        return shownText;
    }

    private void drawDefault(Canvas canvas) {
        String name = displayData.name;
        String code = displayData.code;
        String price = displayData.price;
        String change = displayData.changeValue;
        String zf = displayData.changePercent;

        int nameTextSize = dimens.largeTextSize;
        int codeTextSize = dimens.smallTextSize;
        int priceTextSize = dimens.priceTextSize;

        // Captured before the bold code typeface is applied, so the name can later be drawn in the
        // original typeface.
        Typeface typeface = paint.getTypeface();

        final int height = getHeight();

        // ------------------------- 计算名称和代码
        paint.setFakeBoldText(true);
        paint.setTextSize(nameTextSize);
        Rect nameTextRect = CanvasTextUtil.measureTextBounds(paint, name);
        TypefaceManager.getInstance().applyBoldTypeface(paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(codeTextSize);
        Rect codeTextRect = CanvasTextUtil.measureTextBounds(paint, code);

        // The name and code share the left third, and the price row starts after it.
        int widthLimit = getWidth() / 3;

        name = ellipsizeText(name, code, nameTextSize, codeTextSize, nameTextRect.width(), codeTextRect.width(), typeface, widthLimit);

        // ---------------------------计算股价
        paint.setTextSize(priceTextSize);
        int price_w = CanvasTextUtil.measureTextBounds(paint, price).width();
        int change_w = CanvasTextUtil.measureTextBounds(paint, change).width();
        int zf_w = CanvasTextUtil.measureTextBounds(paint, zf).width();

        int priceWidthLimit = getWidth() * 2 / 3;
        // The three widths, three columnGaps and valueGap must fit in two thirds of the width.
        // Each pass measures at the current size and then lowers it, so drawRow gets one pixel
        // below the last size measured. Reaching zero returns before anything, including the name,
        // is drawn.
        while (price_w + change_w + zf_w + 3 * dimens.columnGap + dimens.valueGap > priceWidthLimit) {
            paint.setTextSize(priceTextSize);

            price_w = CanvasTextUtil.measureTextBounds(paint, price).width();
            change_w = CanvasTextUtil.measureTextBounds(paint, change).width();
            zf_w = CanvasTextUtil.measureTextBounds(paint, zf).width();

            if (--priceTextSize <= 0) return;
        }

        // --------------------------- 绘制名称和代码
        paint.setTypeface(typeface);
        paint.setFakeBoldText(true);
        paint.setTextSize(nameTextSize);
        paint.setColor(colorStyle.defaultColor());
        Rect shownRect = CanvasTextUtil.measureTextBounds(paint, name);
        int shownWidth = shownRect.width();
        int shownHeight = shownRect.height();
        canvas.drawText(name, dimens.startPadding, (height - shownHeight) / 2f - shownRect.top, paint);

        // The code starts after the possibly shortened name plus nameGap, and keeps the default
        // colour set for the name.
        int extraWidth = dimens.startPadding + shownWidth + dimens.nameGap;

        TypefaceManager.getInstance().applyBoldTypeface(paint); // 将字体加粗
        paint.setFakeBoldText(false);
        paint.setTextSize(codeTextSize);
        shownRect = CanvasTextUtil.measureTextBounds(paint, code);
        canvas.drawText(code, extraWidth, (height - shownRect.height()) / 2f - shownRect.top, paint);

        // The price row starts valueGap past the left third.
        drawRow(canvas, price, change, zf, priceTextSize, height, widthLimit + dimens.valueGap, dimens.columnGap);
    }

    private void drawCompact(Canvas canvas) {
        String name = displayData.name;
        String code = displayData.code;
        String price = displayData.price;
        String change = displayData.changeValue;
        String zf = displayData.changePercent;

        int nameTextSize = dimens.largeTextSize;
        int codeTextSize = dimens.smallTextSize;
        int priceTextSize = dimens.priceTextSize;

        Typeface typeface = paint.getTypeface();

        final int height = getHeight();

        // ------------------------- 计算名称和代码
        paint.setFakeBoldText(true);
        paint.setTextSize(nameTextSize);
        Rect nameTextRect = CanvasTextUtil.measureTextBounds(paint, name);
        final int name_w = nameTextRect.width();
        int name_h = nameTextRect.height();
        TypefaceManager.getInstance().applyBoldTypeface(paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(codeTextSize);
        Rect codeTextRect = CanvasTextUtil.measureTextBounds(paint, code);
        int code_h = codeTextRect.height();

        int widthLimit = getWidth() / 3;

        // Shrinks the name and code sizes together, one pixel per pass, while the stacked heights
        // plus lineGap exceed the left-column width. Like the price loop, it measures before
        // decrementing and returns without drawing if either size runs out.
        while (dimens.lineGap + name_h + code_h > widthLimit) {
            paint.setTypeface(typeface);

            paint.setFakeBoldText(true);
            paint.setTextSize(nameTextSize);
            name_h = CanvasTextUtil.measureTextBounds(paint, name).height();

            --nameTextSize;
            TypefaceManager.getInstance().applyBoldTypeface(paint);
            paint.setFakeBoldText(false);
            paint.setTextSize(codeTextSize);
            code_h = CanvasTextUtil.measureTextBounds(paint, code).height();

            --codeTextSize;

            if (nameTextSize <= 0 || codeTextSize < 0) return;
        }

        // name_w was measured at the starting name size, so the cut is judged against that width.
        name = ellipsizeSingle(name, nameTextSize, name_w, typeface, widthLimit);

        paint.setTextSize(priceTextSize);
        int price_w = CanvasTextUtil.measureTextBounds(paint, price).width();
        int change_w = CanvasTextUtil.measureTextBounds(paint, change).width();
        Rect zfRect = CanvasTextUtil.measureTextBounds(paint, zf);
        int zf_w = zfRect.width();

        int priceWidthLimit = getWidth() * 2 / 3;
        // As in the default style, nothing is drawn if the size reaches zero.
        while (price_w + change_w + zf_w + 3 * dimens.columnGapLarge + dimens.endGap > priceWidthLimit) {

            paint.setTextSize(priceTextSize);

            price_w = CanvasTextUtil.measureTextBounds(paint, price).width();
            change_w = CanvasTextUtil.measureTextBounds(paint, change).width();
            zfRect = CanvasTextUtil.measureTextBounds(paint, zf);
            zf_w = zfRect.width();

            if (--priceTextSize <= 0) return;
        }
        // --------------------------- 绘制名称和代码
        paint.setTypeface(typeface);
        paint.setFakeBoldText(true);
        paint.setTextSize(nameTextSize);
        paint.setColor(colorStyle.defaultColor());
        CanvasTextUtil.measureTextBounds(paint, name);
        // Centres the two-line block vertically and offsets the baseline by the top of the percent
        // text's bounds at the price size. With height 100, name height 20 and code height 14, the
        // block starts (100 - 34) / 2 = 33 px down.
        canvas.drawText(name, dimens.startPadding, (height - name_h - code_h) / 2f - zfRect.top, paint);

        TypefaceManager.getInstance().applyBoldTypeface(paint); // 将字体加粗
        paint.setFakeBoldText(false);
        paint.setTextSize(codeTextSize);
        CanvasTextUtil.measureTextBounds(paint, code);
        // The code's baseline sits one name height plus lineGap below the name's.
        canvas.drawText(code, dimens.startPadding, (height - name_h - code_h) / 2f + name_h + dimens.lineGap - zfRect.top, paint);

        // 绘制价格信息
        final int columnWidth = widthLimit + dimens.columnGapLarge;
        final int columnGap = dimens.columnGapLarge;
        drawRow(canvas, price, change, zf, priceTextSize, height, columnWidth, columnGap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a picker there is no colour for any text, so nothing is drawn.
        if (colorStyle == null) return;
        if (TextUtils.isEmpty(displayData.name)) return; // 名称为空, 就不进行任何的显示

        if (displayStyle == 0) drawDefault(canvas);
        else if (displayStyle == 1) drawCompact(canvas);

    }

    /**
     * Pixel sizes are read once when the view is built. The default style uses columnGap and
     * valueGap, and the stacked style uses columnGapLarge and endGap.
     */
    private static class DimenConfig {
        final int largeTextSize;
        final int smallTextSize;
        final int priceTextSize;
        final int startPadding;
        final int nameGap;
        final int lineGap;
        final int columnGap;
        final int valueGap;

        final int columnGapLarge;
        final int endGap;

        DimenConfig(Context context) {
            Resources r = context.getResources();

            largeTextSize = r.getDimensionPixelSize(R.dimen.font16);
            smallTextSize = r.getDimensionPixelSize(R.dimen.font12);
            priceTextSize = r.getDimensionPixelSize(R.dimen.font17);
            startPadding = r.getDimensionPixelSize(R.dimen.dip12);
            nameGap = r.getDimensionPixelSize(R.dimen.dip5);
            lineGap = r.getDimensionPixelSize(R.dimen.dip1);
            columnGap = r.getDimensionPixelSize(R.dimen.dip20);
            valueGap = r.getDimensionPixelSize(R.dimen.dip15);

            columnGapLarge = r.getDimensionPixelSize(R.dimen.dip7);
            endGap = r.getDimensionPixelSize(R.dimen.dip8);
        }
    }
}
