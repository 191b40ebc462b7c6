/*
 * Draws the five-day price panel. drawContent lays out a dotted grid of five day columns and four
 * bands. onDraw then draws a price line and an average line for each day with minute data, plus
 * price and percent labels on the top, middle and bottom lines. In non-NORMAL display modes, a
 * drag turns its x position into a day and minute, stores them in the public selected indexes and
 * passes them to the container; lifting the finger hides the crosshair after 1.5 s. drawContent
 * sets dayWidth and paddingLeft, which onDraw and selectByX both read, so the grid must be laid
 * out before any selection.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class FiveDayTreadPriceView extends StockChartBaseView {

    /**
     * -1 in either index means nothing is selected; hideRunnable sets both back to -1.
     */
    public int selectedMinIndex = -1;
    public int selectedDayIndex = -1;
    private StockVo stock;
    private int midLabelColor;
    private int avgColor;
    private int priceColor;
    private float lineWidth;
    private int fontSize;
    private StockVo.FiveDayData dayData;
    private int paddingLeft;
    private int viewWidth;
    private int dayWidth;
    private FiveDayChartContainer holder;
    /**
     * Last touch x, kept so refreshSelection can repeat the selection without a new touch event.
     */
    private int touchX;
    /**
     * Copied from the container on every onDraw and returned by the getters, so they describe the
     * range of the last draw.
     */
    private int maxPrice;
    private int minPrice;
    /**
     * Both paths are reused for every day and reset before that day's points are added.
     */
    private Path pricePath = new Path();
    private Path avgPath = new Path();

    /**
     * Runs 1500 ms after a finger lift unless a later down or move cancels it; it hides the
     * crosshair view, clears both indexes and redraws.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            holder.setMoveViewVisibility(View.GONE);
            selectedMinIndex = -1;
            selectedDayIndex = -1;
            postInvalidate();
        }
    };

    public FiveDayTreadPriceView(Context context) {
        super(context);
    }

    /**
     * Selects again at the last touch x, for example after the model changes, so the crosshair
     * follows new data.
     */
    public void refreshSelection() {
        selectByX(touchX);
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (holder == null) return;
        stock = holder.getDataModel();
        if (stock == null) return;
        // Both ends of the range come from the container, so all five days share one vertical
        // scale.
        maxPrice = holder.getFiveDayChartMaxShowPrice();
        minPrice = holder.getFiveDayChartMinShowPrice();
        if (stock != null) {
            canvas.save();
            float oldStrokeWidth = paint.getStrokeWidth();
            int diffPrice = maxPrice - minPrice;
            boolean hasMinData = false;
            for (int j = 0; j < stock.getFiveDayDatas().length; j++) {
                dayData = stock.getFiveDayDatas()[j];
                if (dayData == null || dayData.mMinData == null) continue;
                if (dayData.mMinData.length <= 0) continue;
                hasMinData = true;
                avgPath.reset();
                pricePath.reset();
                for (int i = 0; i < dayData.mMinData.length; i++) {
                    // x depends on the row index, not on how many rows were drawn, so a null row
                    // leaves a gap instead of shifting later points; dayWidth 99, day 2, row 60 of
                    // 240 gives paddingLeft + 198 + 24.25.
                    float currx = paddingLeft + dayWidth * j + (dayWidth - 2) * 1f * i / dayData.mMinData.length;
                    if (dayData.mMinData[i] == null) continue;
                    float currPricey = priceToY(dayData.mMinData[i][1] - minPrice, diffPrice);
                    float currAvgy = priceToY(dayData.mMinData[i][2] - minPrice, diffPrice);
                    // Each day starts a new subpath, so the lines never join across days. The first
                    // non-null row starts the path.
                    if (pricePath.isEmpty()) {
                        pricePath.moveTo(currx, currPricey);
                        avgPath.moveTo(currx, currAvgy);
                    } else {
                        pricePath.lineTo(currx, currPricey + 2);
                        avgPath.lineTo(currx, currAvgy + 2);
                    }
                }
                // The average line is drawn first, so the price line stays on top where the two
                // overlap.
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);
                paint.setColor(avgColor);
                canvas.drawPath(avgPath, paint);

                paint.setColor(priceColor);
                canvas.drawPath(pricePath, paint);
            }
            paint.setStrokeWidth(oldStrokeWidth);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);
            if (hasMinData) {
                int cp = stock.getFiveCp();
                paint.setTextSize(fontSize);
                // Three labels from top to bottom: diffPrice * i / 2 gives maxPrice, the midpoint
                // and minPrice, so max 1100 and min 900 give 1100, 1000 and 900.
                for (int i = 0; i < 3; i++) {
                    int price = maxPrice - diffPrice * i / 2;
                    if (price >= 0) {
                        // y steps over the height less one text line, so the top label starts 2 px
                        // down and the bottom one ends near the bottom edge.
                        int y = 2 + (getHeight() - fontSize - 5) * i / 2;
                        String nrFeigai = NumberFormatter.formatPrice(price, stock.getmDecimalLen());
                        // Distance from the base price cp as a percent with one decimal; with cp
                        // 1000 the top row reads 10.0% and the bottom row -10.0%, and only the
                        // bottom row gets the minus sign.
                        String val = String.format("%.1f", Math.abs(price - cp) * 100f / cp) + "%";
                        if (i == 2) {
                            val = "-" + val;
                        }
                        // For type 0 the decimal point and its mDecimalLen digits are cut off, so
                        // "12.34" with two decimals becomes "12".
                        if (stock.getType() == 0) {
                            nrFeigai = nrFeigai.substring(0, nrFeigai.length() - stock.getmDecimalLen() - 1);
                        }
                        if (i < 1) {
                            paint.setColor(0xffef3939);
                        } else if (i == 1) {
                            paint.setColor(midLabelColor);
                        } else {
                            paint.setColor(0xff4ca927);
                        }
                        paint.setTextAlign(Paint.Align.LEFT);
                        // Drawing at y - ascent puts the top of the text at y.
                        canvas.drawText(nrFeigai, 2, y - paint.getFontMetrics().ascent, paint);
                        // Only the top and bottom rows get a right-aligned percent at the right
                        // edge.
                        if (i != 1) {
                            paint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(val, viewWidth - 2, y - paint.getFontMetrics().ascent, paint);
                        }
                    }
                }
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchX is recorded even in NORMAL mode, where the event goes on to the base class.
        touchX = (int) event.getX();
        if (holder.getDisplayModel() == FiveDayChartContainer.DisplayMode.NORMAL) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // DOWN falls through to MOVE, so both keep the parent from intercepting, cancel a
            // pending hide and select at the touch point.
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                removeCallbacks(hideRunnable);
                selectByX(touchX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hiding is delayed rather than done at once, so a new touch within 1.5 s keeps
                // the crosshair up.
                postDelayed(hideRunnable, 1500);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setHolder(FiveDayChartContainer holder) {
        this.holder = holder;
    }

    private float priceToY(int value, int diffPrice) {
        int height = getHeight();
        float yyy = height - (value < 0 ? 0 : value)
                * (height - 2) * 1.0f
                / diffPrice - 2;
        return yyy > 0 ? yyy : 0;
    }

    @Override
    protected void init() {
        // applyTheme sets a width by screen tier, and the lines below then overwrite it: at 1080
        // px wide with a non-WHITE face, init leaves 3.2, while a later applyTheme call gives 3.6.
        // A screen width of 0 keeps the dipOneHalf value.
        super.init();
        applyTheme(AppConfig.getInstance().getLookFace());
        fontSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        lineWidth = getResources().getDimension(R.dimen.dipOneHalf);
        getResources().getDimensionPixelOffset(R.dimen.dip10);
        if (AppConfig.getInstance().getScreenWidth() >= 1080) {
            lineWidth = 4F;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) lineWidth = 3.2F;
        } else if (AppConfig.getInstance().getScreenWidth() >= 720) {
            lineWidth = 2.6F;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) lineWidth = 2.2F;
        } else if (AppConfig.getInstance().getScreenWidth() != 0) {
            lineWidth = 1.7F;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) lineWidth = 1.55F;
        }
    }

    public FiveDayTreadPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveDayTreadPriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void selectByX(int x) {
        stock = holder.getDataModel();
        if (stock == null) return;
        int i = -1, j = -1;
        // Integer division picks the day column, so dayWidth must already be non-zero from
        // drawContent; the result is capped at the last day but not raised above zero here.
        j = (x - paddingLeft) / dayWidth;
        j = j > stock.getFiveDayDatas().length - 1 ? stock.getFiveDayDatas().length - 1 : j;
        i = selectedMinIndex;
        // first and last day that carry minute data
        int begin = stock.getFiveDayDatas().length - 1;
        for (int index = 0; index < stock.getFiveDayDatas().length; index++) {
            if (stock.getFiveDayDatas()[index] != null && stock.getFiveDayDatas()[index].mMinData != null) {
                begin = index;
                break;
            }
        }
        int last = 0;
        for (int index = stock.getFiveDayDatas().length - 1; index >= 0; index--) {
            if (stock.getFiveDayDatas()[index] != null && stock.getFiveDayDatas()[index].mMinData != null) {
                last = index;
                break;
            }
        }
        if (last < begin) return;
        // A touch left of the first day with data snaps to its first minute; a touch right of the
        // last such day snaps to that day's minLen - 1.
        if (j < begin) {
            j = begin;
            i = 0;
        } else if (j > last) {
            if (stock.getFiveDayDatas()[last] != null) {
                i = stock.getFiveDayDatas()[last].minLen - 1;
            }
            j = last;
        } else if (stock.getFiveDayDatas()[j] != null && stock.getFiveDayDatas()[j].mMinData != null) {
            i = stock.getFiveDayDatas()[j].mMinData.length;
            i = (x - paddingLeft - dayWidth * j) * i / dayWidth;
            i = i > stock.getFiveDayDatas()[j].mMinData.length - 1 ? stock.getFiveDayDatas()[j].mMinData.length - 1 : i;
            i = i > stock.getFiveDayDatas()[j].minLen - 1 ? stock.getFiveDayDatas()[j].minLen - 1 : i;
            i = i < 0 ? 0 : i;

        }
        // An unchanged pair ends here, so the container is only told when the selection moves.
        if (i == selectedMinIndex && j == selectedDayIndex) return;
        selectedMinIndex = i;
        selectedDayIndex = j;
        holder.setScreenPosition(j, i);
    }

    public void applyTheme(LookFace simpleTheme) {
        // Colours follow the argument, but the line-width tiers below follow the app-wide look
        // face.
        if (simpleTheme == LookFace.BLACK) {
            bgColor = getResources().getColor(R.color.minute_bg_line_color);
            midLabelColor = getResources().getColor(R.color.white);
            avgColor = getResources().getColor(R.color.minute_default_jj_color);
            priceColor = getResources().getColor(R.color.minute_default_xj_color);
        } else {
            midLabelColor = getResources().getColor(R.color.minute_white_top_text);
            avgColor = getResources().getColor(R.color.minute_white_jj_color);
            priceColor = getResources().getColor(R.color.minute_white_xj_color);
            bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
        }

        if (AppConfig.getInstance().getScreenWidth() >= 1080) {
            lineWidth = 4F;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) lineWidth = 3.6F;
        } else if (AppConfig.getInstance().getScreenWidth() >= 720) {
            lineWidth = 2.6F;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) lineWidth = 2.2F;
        } else if (AppConfig.getInstance().getScreenWidth() != 0) {
            lineWidth = 1.7F;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) lineWidth = 1.55F;
        }

        // Passes the current size to the base class's updateColors, then requests a redraw.
        updateColors(getWidth(), getHeight());
        postInvalidate();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // viewWidth, paddingLeft and dayWidth set here are the values onDraw and selectByX depend
        // on.
        viewWidth = getWidth();
        paddingLeft = getPaddingLeft();
        paddingLeft = paddingLeft < 2 ? 2 : paddingLeft;

        int h = getHeight();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        canvas.save();
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.STROKE);
        float oldStrokeWidth = paint.getStrokeWidth();
        int dip1 = getResources().getDimensionPixelSize(R.dimen.dip1);
        paint.setStrokeWidth(dip1);
        canvas.drawRect(paddingLeft, top, viewWidth - right, h - bottom, paint);
        int avgWidth = (viewWidth - paddingLeft - right) / 5;
        // Four equal bands: the lines at one and three quarters are dotted, and the half line is
        // solid at two thirds of the current stroke width.
        int avgHeight = (h - top - bottom) / 4;
        dayWidth = avgWidth;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 3; i++) {
            int y = top + (i + 1) * avgHeight;
            if (i == 1) {
                paint.setStrokeWidth(oldStrokeWidth * 2 / 3);
                canvas.drawLine(paddingLeft, top + avgHeight * 2, viewWidth - right, top + avgHeight * 2, paint);
            } else {
                paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
                // Each dot is a 1 px dash, repeated every 6 px.
                for (int x = paddingLeft + 6; x < viewWidth - right; x += 6) {
                    canvas.drawLine(x, y, x + 1, y, paint);
                }
            }
        }
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        // Four dotted verticals separate the five day columns.
        for (int i = 0; i < 4; i++) {
            int x = paddingLeft + (i + 1) * avgWidth;
            for (int j = top + 6; j < h - bottom; j += 6) {
                canvas.drawLine(x, j, x, j + 1, paint);
            }
        }
        paint.setStrokeWidth(oldStrokeWidth);
        canvas.restore();
    }
}
