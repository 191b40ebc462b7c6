/*
 * Holds one list row's cell texts together with per-column gravity, weights and optional fixed
 * widths, and draws the row onto a Canvas column by column. calcWidth must run with the row width
 * before drawing, because each draw advances x by itemWidths, and those start at zero. Columns and
 * texts are counted separately: a column whose spans flag is set takes two texts, drawn inline as
 * "a/b" by the first drawText or stacked on two lines by the second. Every draw shrinks the
 * paint's text size until the text fits its cell, then sets the size back to the entry value
 * truncated to an int. Instances come only from Builder, which fills in default arrays.
 */
package com.android.dazhihui.ui.model.stock;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;

import com.android.dazhihui.util.CanvasTextUtil;

import java.util.Arrays;

public class ListPaintData {
    /** must not be null */
    public final String[] texts;
    /** must not be null */
    public final int[] gravity;
    /** must not be null */
    public final int[] itemWidths;
    /** must not be null */
    public final int[] weights;

    /**
     * Indexed by column. A skipped column still uses up its width and its one or two texts, but
     * nothing is drawn in it.
     */
    public final boolean[] skips;
    /**
     * Indexed by text position k, not by column. When spans[k] is set, texts k and k+1 (and colors
     * k and k+1) share a single column.
     */
    public final boolean[] spans;
    public final String separator;

    /** 如果该字段为null，则不设置文字颜色 */
    public final int[] colors;

    /** fixedWidth <= 0 表示不固定宽度 */
    private final int[] fixedWidths;

    /**
     * Sum of weights, used as the divisor in calcWidth. It includes the weights of columns that
     * have a fixed width.
     */
    private final int totalWeight;

    /**
     * Walks column i and text index k together and stops when either runs out. For example, with 3
     * columns, 4 texts and spans[1] set, column 0 draws text 0, column 1 draws "text1/text2", and
     * column 2 draws text 3.
     */
    public void drawText(Canvas canvas, Paint paint, float startX, float startY, float rectHeight, float textPadding) {

        for (int i = 0, k = 0; i < itemWidths.length && k < texts.length; i++) {
            // The texts must be used up even here, so that later columns stay paired with the
            // right text index.
            if (skips != null && skips[i]) {// 跳过这一列
                if (spans != null && spans[k]) {
                    k += 2;
                } else {
                    k++;
                }
            } else {
                Align align = getGravity(i);
                final int width = itemWidths[i];

                // spans is read at k, not at i. If colors is null, both parts keep the paint's
                // current colour; otherwise colors[k] paints the first part and colors[k+1] the
                // "/"-prefixed second part.
                if (spans != null && spans[k]) {// 双字符串
                    String text1 = texts[k];
                    String text2 = "/" + texts[k + 1];
                    if (colors == null) {
                        drawDoubleText(canvas, paint, align, text1, text2, startX, startY, width, rectHeight,
                                textPadding);
                    } else {
                        drawDoubleText(canvas, paint, align, text1, text2, startX, startY, width, rectHeight,
                                textPadding, colors[k], colors[k + 1]);
                    }
                    k += 2;
                } else {
                    String text = texts[k];
                    // The colour is set even when the text is empty. It is not restored, so it
                    // carries over to later cells that have no colour of their own.
                    if (colors != null) {
                        paint.setColor(colors[k]);
                    }
                    if (!TextUtils.isEmpty(text)) {
                        drawSingleText(canvas, paint, align, text, startX, startY, width, rectHeight, textPadding);
                    }
                    k++;
                }
            }
            // Runs for skipped and drawn columns alike, so each column starts at the sum of the
            // widths before it.
            startX += itemWidths[i];
        }
    }

    /**
     * Same column and text walk as the first drawText. The difference is that a spanned column
     * stacks its two texts vertically, with no "/" prefix. lineSpacing and reduceHeight feed both
     * the two-line size fit and the vertical layout.
     */
    public void drawText(Canvas canvas, Paint paint, float startX, float startY, float rectHeight, float textPadding,
            float lineSpacing, float reduceHeight) {
        for (int i = 0, k = 0; i < itemWidths.length && k < texts.length; i++) {
            if (skips != null && skips[i]) {// 跳过这一列
                if (spans != null && spans[k]) {
                    k += 2;
                } else {
                    k++;
                }
            } else {
                Align align = getGravity(i);
                final int width = itemWidths[i];

                if (spans != null && spans[k]) {// 双字符串
                    String text1 = texts[k];
                    String text2 = texts[k + 1];
                    if (colors == null) {
                        drawDoubleText2(canvas, paint, align, text1, text2, startX, startY, width, rectHeight,
                                textPadding, lineSpacing, reduceHeight);
                    } else {
                        drawDoubleText2(canvas, paint, align, text1, text2, startX, startY, width, rectHeight,
                                textPadding, colors[k], colors[k + 1], lineSpacing, reduceHeight);
                    }
                    k += 2;
                } else {
                    String text = texts[k];
                    if (colors != null) {
                        paint.setColor(colors[k]);
                    }
                    if (!TextUtils.isEmpty(text)) {
                        drawSingleText(canvas, paint, align, text, startX, startY, width, rectHeight, textPadding);
                    }
                    k++;
                }
            }
            startX += itemWidths[i];
        }
    }

    /**
     * Maps Gravity bits to Paint.Align, testing LEFT before RIGHT. A zero entry, which is
     * Builder's default, falls through to CENTER. Gravity.START contains the LEFT bits, so it maps
     * to LEFT.
     */
    public Align getGravity(int index) {
        final int g = gravity[index];
        Align align;
        if ((g & Gravity.LEFT) == Gravity.LEFT) {
            align = Align.LEFT;
        } else if ((g & Gravity.RIGHT) == Gravity.RIGHT) {
            align = Align.RIGHT;
        } else {
            align = Align.CENTER;
        }
        return align;
    }

    /**
     * Fills every entry, including the second text of each span pair. It has no effect when colors
     * is null.
     */
    public void initTextColor(int defaultColor) {
        if (colors != null) {
            Arrays.fill(colors, defaultColor);
        }

    }

    protected boolean shouldDraw(int index) {
        if (skips == null) {
            return true;
        }
        // Indices past the end of skips count as drawn.
        return index >= skips.length || !skips[index];
    }

    /**
     * Fixed widths are taken off the total first, and the rest is split by weight among the other
     * columns. Example: totalWidth 300, fixedWidths {0,60,0} and weights {2,0,1} give usedWidth
     * 240, so the widths are 160, 60 and 80. The float result is cast down to an int, so leftover
     * pixels are dropped.
     */
    public void calcWidth(int totalWidth) {
        int reduce = 0;
        if (fixedWidths != null) {
            for (int w : fixedWidths) {
                if (w > 0) {
                    reduce += w;
                }
            }
        }

        final int usedWidth = totalWidth - reduce;
        for (int i = 0; i < itemWidths.length; i++) {
            // A non-null fixedWidths must be at least as long as itemWidths. A value of zero or
            // less means the column has no fixed width.
            if (fixedWidths == null || fixedWidths[i] <= 0) {
                itemWidths[i] = (int) (1.0f * usedWidth * weights[i] / totalWeight);
            } else {// 有固定宽度， 宽度就是固定宽度
                itemWidths[i] = fixedWidths[i];
            }
        }
    }

    /**
     * 在一行内绘制两段文字，两段文字分别使用各自的颜色
     * 
     * @param canvas
     *            画布
     * @param paint
     *            画笔
     * @param startX
     *            起始x坐标
     * @param startY
     *            起始y坐标
     * @param rectHeight
     *            区域高度
     * @param textPadding
     *            文字间距
     */
    private void drawDoubleText(Canvas canvas, Paint paint, Align align, String text1, String text2, float startX,
            float startY, int width, float rectHeight, float textPadding, int colorText, int colorNumber) {

        paint.setTextAlign(align);
        String text = text1 + text2;
        // Saved as an int, because autoFitTextSize changes the paint in place. It is written back
        // at the end.
        int textSize = (int) paint.getTextSize();
        autoFitTextSize(paint, text, width - textPadding, rectHeight);
        Rect bound = CanvasTextUtil.measureTextBounds(paint, text);

        // Turns the text bounds into a baseline that centres the text vertically. Example:
        // rectHeight 40, bound height 20 and top -16 give y = startY + 10 + 16.
        float y = startY + (rectHeight - bound.height()) / 2 - bound.top;
        float textWidth = paint.measureText(text, 0, text.length());
        // Advance width of the first part, used to place the second part straight after it.
        float w = paint.measureText(text1, 0, text1.length());

        if (align == Align.LEFT) {
            paint.setColor(colorText);
            canvas.drawText(text1, startX, y, paint);
            paint.setColor(colorNumber);
            canvas.drawText(text2, startX + w, y, paint);
        } else if (align == Align.CENTER) {
            paint.setColor(colorText);
            // With CENTER alignment, each drawText call centres on its x. So l is the left edge of
            // the whole combined text, and each part is drawn at its own midpoint measured from l.
            float l = startX + (width - textWidth) / 2;
            canvas.drawText(text1, l + w / 2, y, paint);
            paint.setColor(colorNumber);
            canvas.drawText(text2, l + w + CanvasTextUtil.measureTextBounds(paint, text2).width() / 2.0f, y, paint);
        } else {
            paint.setColor(colorNumber);
            // Right edge minus padding. The second part is anchored there and the first part ends
            // where the second begins.
            float l = startX + width - textPadding;
            canvas.drawText(text2, l, y, paint);
            float w2 = paint.measureText(text2, 0, text2.length());
            paint.setColor(colorText);
            canvas.drawText(text1, l - w2, y, paint);
        }
        paint.setTextSize(textSize);
    }

    /**
     * Same layout as the coloured version, but widths come from glyph bounds instead of advance
     * widths, and the paint keeps whatever colour it already has.
     */
    private void drawDoubleText(Canvas canvas, Paint paint, Align align, String text1, String text2, float startX,
            float startY, int width, float rectHeight, float textPadding) {

        paint.setTextAlign(align);
        String text = text1 + text2;
        int textSize = (int) paint.getTextSize();
        autoFitTextSize(paint, text, width - textPadding, rectHeight);
        Rect bound = CanvasTextUtil.measureTextBounds(paint, text);
        int textWidth = bound.width();

        float y = startY + (rectHeight - bound.height()) / 2 - bound.top;
        int w = CanvasTextUtil.measureTextBounds(paint, text1).width();

        if (align == Align.LEFT) {
            canvas.drawText(text1, startX, y, paint);
            canvas.drawText(text2, startX + w, y, paint);
        } else if (align == Align.CENTER) {
            float l = startX + (width - textWidth) / 2.0f;
            canvas.drawText(text1, w / 2.0f + l, y, paint);
            canvas.drawText(text2, l + w + CanvasTextUtil.measureTextBounds(paint, text2).width() / 2.0f, y, paint);
        } else {
            float l = startX + width - textPadding;
            canvas.drawText(text2, l, y, paint);
            canvas.drawText(text1, l - CanvasTextUtil.measureTextBounds(paint, text2).width(), y, paint);
        }
        paint.setTextSize(textSize);
    }

    private void drawDoubleText2(Canvas canvas, Paint paint, Align align, String text1, String text2, float startX, float startY,
            int width, float rectHeight, float textPadding, int color1, int color2, float lineSpacing,
            float reduceHeight) {
        paint.setTextAlign(align);
        paint.setTextAlign(align);
        int textSize = (int) paint.getTextSize();
        // Shrinks the size until both lines fit the width, and until their two heights plus
        // spacing and reduceHeight fit the height.
        autoFitTextSize2(paint, text1, text2, width - textPadding, rectHeight, lineSpacing, reduceHeight);

        Rect bound1 = CanvasTextUtil.measureTextBounds(paint, text1);
        int height1 = bound1.height();
        float top1 = bound1.top;

        Rect bound2 = CanvasTextUtil.measureTextBounds(paint, text2);
        float top2 = bound2.top;
        int height2 = bound2.height();

        // The taller line's height is used for both rows. cell is the equal gap left above,
        // between and below them. Example: rectHeight 100, maxHeight 20, reduceHeight 4 and
        // lineSpacing 3 give cell = 50/3.
        int maxHeight = Math.max(height1, height2);

        // 两行文字之间及上下的留白
        float cell = (rectHeight - maxHeight * 2 - reduceHeight - lineSpacing * 2) / 3;

        paint.setTextAlign(align);
        float startX2 = startX;

        // The x anchor follows the alignment: startX for LEFT, the right edge minus padding for
        // RIGHT, and the column middle for CENTER.
        if (align != Align.LEFT) {
            if (align == Align.RIGHT) {
                startX2 += width - textPadding;
            } else {
                startX2 += width / 2.0f;
            }
        }

        paint.setColor(color1);
        // The first line's top is placed at y + cell, moved down by offset to centre it within
        // maxHeight. The second line sits one maxHeight, one more cell and reduceHeight below
        // that.
        float y = startY + lineSpacing;
        float offset = (maxHeight - height1) / 2.0f;
        canvas.drawText(text1, startX2, y + cell + offset - top1, paint);
        paint.setColor(color2);
        canvas.drawText(text2, startX2, y + 2 * cell + maxHeight + reduceHeight + offset - top2, paint);
        paint.setTextSize(textSize);
    }

    /**
     * Same two-line layout as the coloured overload, but both lines keep the paint's current
     * colour.
     */
    private void drawDoubleText2(Canvas canvas, Paint paint, Align align, String text1, String text2, float startX, float startY,
            int width, float rectHeight, float textPadding, float lineSpacing, float reduceHeight) {
        paint.setTextAlign(align);
        int textSize = (int) paint.getTextSize();
        autoFitTextSize2(paint, text1, text2, width - textPadding, rectHeight, lineSpacing, reduceHeight);

        Rect bound1 = CanvasTextUtil.measureTextBounds(paint, text1);
        int height1 = bound1.height();
        float top1 = bound1.top;

        Rect bound2 = CanvasTextUtil.measureTextBounds(paint, text2);
        float top2 = bound2.top;
        int height2 = bound2.height();

        int maxHeight = Math.max(height1, height2);

        // 两行文字之间及上下的留白
        float cell = (rectHeight - maxHeight * 2 - reduceHeight - lineSpacing * 2) / 3;

        paint.setTextAlign(align);
        float startX2 = startX;

        if (align != Align.LEFT) {
            if (align == Align.RIGHT) {
                startX2 += width - textPadding;
            } else {
                startX2 += width / 2.0f;
            }
        }

        float y = startY + lineSpacing;
        float offset = (maxHeight - height1) / 2.0f;
        canvas.drawText(text1, startX2, y + cell + offset - top1, paint);
        canvas.drawText(text2, startX2, y + 2 * cell + reduceHeight + maxHeight + offset - top2, paint);
        paint.setTextSize(textSize);
    }

    /**
     * Fits the text to the cell, then draws it vertically centred. The CENTER case uses the
     * midpoint of the full width, with no padding taken off.
     */
    private void drawSingleText(Canvas canvas, Paint paint, Align align, String text, float startX, float startY,
            float width, float rectHeight, float textPadding) {

        paint.setTextAlign(align);
        int textSize = (int) paint.getTextSize();
        autoFitTextSize(paint, text, width - textPadding, rectHeight);

        if (align == Align.LEFT) {
            Rect bound = CanvasTextUtil.measureTextBounds(paint, text);
            canvas.drawText(text, startX, startY + (rectHeight - bound.height()) / 2 - bound.top, paint);
        } else if (align == Align.CENTER) {
            Rect bound = CanvasTextUtil.measureTextBounds(paint, text);
            canvas.drawText(text, startX + width / 2, startY + (rectHeight - bound.height()) / 2 - bound.top, paint);
        } else {
            Rect bound = CanvasTextUtil.measureTextBounds(paint, text);
            canvas.drawText(text, startX + width - textPadding, startY + (rectHeight - bound.height()) / 2 - bound.top,
                    paint);
        }
        paint.setTextSize(textSize);
    }

    /**
     * Lowers the size one unit at a time until the bounds fit both limits. When the next size
     * would be zero the loop stops, so the paint is left at the last size it tried, for example 1.
     * The caller is expected to restore the original size.
     */
    private void autoFitTextSize(Paint paint, String text, float widthLimit, float heightLimit) {
        float textSize = paint.getTextSize();
        Rect bounds = CanvasTextUtil.measureTextBounds(paint, text);

        while (bounds.width() > widthLimit || bounds.height() > heightLimit) {
            textSize--;
            if (textSize <= 0) {
                break;
            }
            paint.setTextSize(textSize);
            bounds = CanvasTextUtil.measureTextBounds(paint, text);
        }
    }

    /**
     * 调整文本大小
     * 
     * @param paint
     *            画笔
     */
    private void autoFitTextSize2(Paint paint, String text1, String text2, float widthLimit, float heightLimit,
            float lineSpacing, float textY) {
        float textSize = paint.getTextSize();

        Rect bounds1 = CanvasTextUtil.measureTextBounds(paint, text1);
        int textWidth1 = bounds1.width();
        int textHeight1 = bounds1.height();

        Rect bounds2 = CanvasTextUtil.measureTextBounds(paint, text2);
        int textWidth2 = bounds2.width();
        int textHeight2 = bounds2.height();

        while (Math.max(textWidth1, textWidth2) > widthLimit
                || Math.max(textHeight1, textHeight2) * 2 + lineSpacing * 2 + textY > heightLimit) {
            textSize--;
            if (textSize <= 0) {
                break;
            }
            paint.setTextSize(textSize);

            bounds1 = CanvasTextUtil.measureTextBounds(paint, text1);
            textWidth1 = bounds1.width();
            textHeight1 = bounds1.height();

            bounds2 = CanvasTextUtil.measureTextBounds(paint, text2);
            textWidth2 = bounds2.width();
            textHeight2 = bounds2.height();
        }
    }

    /**
     * Keeps the given array references as they are. itemWidths is newly made, one zero per gravity
     * entry, so calcWidth has to fill it before any drawing.
     */
    private ListPaintData(String[] texts, int[] gravity, int[] weights, int[] fixedWidths, boolean[] intents,
            boolean[] sticks, int[] colors, String split) {
        super();
        this.texts = texts;
        this.gravity = gravity;
        this.itemWidths = new int[gravity.length];
        this.weights = weights;

        this.skips = intents;
        this.spans = sticks;
        this.colors = colors;
        this.fixedWidths = fixedWidths;
        this.separator = split;

        int total = 0;
        for (int i : weights) {
            total += i;
        }
        totalWeight = total;
    }

    /**
     * displayLength counts columns and sizes gravity, weights, skips and fixedWidths. actualLength
     * counts texts and sizes texts, spans and colors. For example, 3 columns with one spanned
     * column need Builder(3, 4).
     */
    public static class Builder {
        private String[] texts;
        private int[] gravity;
        private int[] weights;

        private boolean[] skips;
        private boolean[] spans;
        private int[] colors;

        private int[] fixedWidths;
        public String separator = "/";
        private final int actualLength;
        private final int displayLength;

        public Builder(int length) {
            actualLength = displayLength = length;
        }

        public Builder(int displayLength, int actualLength) {
            this.displayLength = displayLength;
            this.actualLength = actualLength;
        }

        /**
         * Missing arrays get defaults: empty texts, zero gravity (centre), weights of 1, and an
         * all-zero colors array. The all-zero array means drawing uses colour value 0 until
         * initTextColor or setColors supplies colours. fixedWidths, skips and spans stay null,
         * which means none are set.
         */
        public ListPaintData build() {
            if (texts == null) {
                texts = new String[actualLength];
            }
            if (gravity == null) {
                gravity = new int[displayLength];
            }
            if (weights == null) {
                weights = new int[displayLength];
                Arrays.fill(weights, 1);
            }
            if (colors == null) {
                colors = new int[actualLength];
            }
            return new ListPaintData(texts, gravity, weights, fixedWidths, skips, spans, colors, separator);
        }

        public Builder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        /**
         * Creates the array the first time it is called. column must be below displayLength.
         */
        public Builder setFixedWidth(int column, int width) {
            if (fixedWidths == null) {
                fixedWidths = new int[displayLength];
            }
            fixedWidths[column] = width;
            return this;
        }

        public Builder setFixedWidths(int[] fixedWidths) {

            this.fixedWidths = fixedWidths;
            return this;
        }

        /**
         * null is accepted, and build then falls back to centred columns.
         */
        public Builder setGravity(int[] gravity) {
            if (gravity != null && gravity.length != displayLength) {
                throw new RuntimeException("setGravity error");
            }
            this.gravity = gravity;
            return this;
        }

        /**
         * Null or empty values are ignored. This setter returns void, so it cannot be chained.
         */
        public void setSeparator(String separator) {
            if (!TextUtils.isEmpty(separator)) {
                this.separator = separator;
            }
        }

        public Builder setSkipColumns(int... columns) {
            if (columns != null && columns.length > 0) {
                if (skips == null) {
                    skips = new boolean[displayLength];
                }
                for (int column : columns) {
                    skips[column] = true;
                }
            }
            return this;
        }

        public Builder setSkips(boolean[] intents) {
            this.skips = intents;
            return this;
        }

        /**
         * The indices are text positions, each the first of a pair, not column numbers. That is
         * why the array is sized by actualLength.
         */
        public Builder setSpanColumns(int... columns) {
            if (columns != null && columns.length > 0) {
                if (spans == null) {
                    spans = new boolean[actualLength];
                }
                for (int column : columns) {
                    spans[column] = true;
                }
            }
            return this;
        }

        public Builder setSpans(boolean[] sticks) {
            this.spans = sticks;
            return this;
        }

        public Builder setTexts(String[] texts) {
            if (texts.length != actualLength) {
                throw new RuntimeException("setTexts error");
            }
            this.texts = texts;
            return this;
        }

        /**
         * Rejecting a zero sum keeps totalWeight nonzero for the division in calcWidth.
         */
        public Builder setWeights(int[] weights) {
            if (weights.length != displayLength) {
                throw new RuntimeException("setWeights error");
            }
            this.weights = weights;
            int total = 0;
            for (int w : weights) {
                total += w;
            }
            if (total == 0) {
                throw new RuntimeException("setWeights error ");
            }
            return this;
        }

    }

}
