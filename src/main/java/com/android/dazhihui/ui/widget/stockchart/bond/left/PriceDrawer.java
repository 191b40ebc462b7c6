/*
 * Draws a bond's intraday price line, average-price line and an optional gradient fill into the
 * drawer's area, then places the session time labels under them. onDraw checks the data first.
 * drawGraph scales each point into the three paths, then passes the same start x, point count and
 * width to updateTimeView, so labels line up with the points. drawText then runs with the same
 * paint. The paths and gradient are fields reused from frame to frame, and the label array is
 * reused while the number of sessions stays the same.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.left;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.android.dazhihui.ui.model.stock.DealTime;
import com.android.dazhihui.ui.model.stock.bond.BaseLeftData;
import com.android.dazhihui.ui.widget.stockchart.bond.BondTimeView;
import com.android.dazhihui.ui.widget.stockchart.bond.PriceColor;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class PriceDrawer extends BasePriceDrawer {
    /**
     * Labels handed to the time view, one per session start plus one for the final close; kept
     * between draws so the objects are not reallocated.
     */
    private BondTimeView.DisplayItem[] items;
    /**
     * Built on the first draw that needs the shadow and reused on every later draw.
     */
    private LinearGradient linearGradient;
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mShadow = new Path();
    private final Path mPricePath = new Path();
    private final Path mAvgPath = new Path();

    public PriceDrawer(Context ctx, QueryScope queryScope,
                       InteractionType operate, BondTimeView boardView, PriceColor skin) {
        super(ctx, queryScope, operate, boardView, skin);
    }

    private void drawGraph(Canvas canvas, Paint paint, BaseLeftData pricedata) {


        // Type 1 selects the price scale; every y below is scaled against max - min.
        long max = pricedata.getMax(1);
        long min = pricedata.getMin(1);

        canvas.save();

        int width = area.width();
        // An area that starts at 0 is moved in to 1.
        int startX = area.left == 0 ? 1 : area.left;

        mPricePath.reset();
        mAvgPath.reset();
        mShadow.reset();

        float temp = 0.0f;
        // The fill polygon starts at the bottom-left corner, rises to the first price, follows the
        // later price points and drops to the bottom at the last x; close() joins it back to the
        // start.
        mShadow.moveTo(startX, area.bottom - 1);
        mShadow.lineTo(startX, getTopPaddingByRatio(pricedata.getPrice(0, 0) - min, max - min));

        int itemCount = pricedata.getItemCount();
        int totalcount = pricedata.getTotalCount();

        // Each of the totalcount slots gets an equal share of the width, and point i sits at the
        // end of slot i, so the first point is one unit in from startX. E.g. width 241, startX 1
        // and totalcount 240 give unitW 1.0 and x = 2 for i = 0.
        float unitW = ((width - startX) * 1.0f / totalcount);
        for (int i = 0; i < itemCount; i++) {
            float x = startX + unitW * (i + 1);
            temp = getTopPaddingByRatio((pricedata.getPrice(i, 0) - min), max - min);
            // The first point only moves the pen; each later point is drawn 2 px below its
            // computed y.
            if (i == 0) {
                mPricePath.moveTo(x, temp);
            } else {
                mPricePath.lineTo(x, temp + 2.0f);
                mShadow.lineTo(x, temp + 2.0f);
            }

            temp = getTopPaddingByRatio((pricedata.getAverage(i) - min), max - min);
            if (i == 0) {
                mAvgPath.moveTo(x, temp);
            } else {
                mAvgPath.lineTo(x, temp + 2.0f);
            }

            if (i == itemCount - 1) {
                mShadow.lineTo(x, area.bottom - 1);
            }
        }

        if (needDrawShadow) {
            mShadow.close();
            if (null == linearGradient) {
                linearGradient = new LinearGradient(startX, area.bottom - 1,
                        startX, getTopPaddingByRatio(max - min, max - min), skin
                        .getAverageShaderEndColor(), skin
                        .getAverageShaderStartColor(), Shader.TileMode.MIRROR);
            }
            mShadowPaint.setShader(linearGradient);
            canvas.drawPath(mShadow, mShadowPaint);
        }

        // The caller's paint is changed here and is left in stroke style with the average-price
        // colour.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mLineWidth);

        paint.setColor(skin.getPriceColor(0));
        canvas.drawPath(mPricePath, paint);//股价

        paint.setColor(skin.getAveragePriceColor());
        canvas.drawPath(mAvgPath, paint);//均价

        canvas.restore();

        // Passes width - startX, the same span used for unitW, so label positions match point
        // positions.
        updateTimeView(startX, totalcount, width - startX, pricedata);
    }

    /**
     * start and end are HHMM integers; the result is the number of interval-sized points between
     * them, truncated. E.g. 930 to 1130 with interval 1 gives (2 * 60 + 0) / 1 = 120.
     */
    private int getPoint(int start, int end, int interval) {
        final int startH = start / 100;
        final int startM = start % 100;
        final int endH = end / 100;
        final int endM = end % 100;
        int point = ((endH - startH) * 60 + (endM - startM)) / interval;
        return point;
    }

    /**
     * Maps y in 0..range to a position within the area height: 0 gives height - 2 and range gives
     * 0. With height 102 and range 100, y = 50 gives 102 - 50 - 2 = 50. Negative y is clamped to
     * 0, and so is a negative result. If range is 0, the float division yields NaN or infinity and
     * the final comparison returns 0.
     */
    private float getTopPaddingByRatio(long y, long range) {
        // 需要对y进行一次处理,避免出现底部坐标大于用户定义传入的坐标值
        final int bottom = area.height();
        y = y < 0 ? 0 : y;
        float result = bottom - y * 1.0f * (bottom - 2) / range - 2.0f;
        return result > 0.0f ? result : 0.0f;
    }

    private void updateTimeView(int startX, int uCount, int totalWidth,
                                BaseLeftData pricedata) {
        // Without a time view there is nothing to update.
        if (null == this.bondTimeView) {
            return;
        }

        DealTime dt = pricedata.getDealTime();
        if (dt == null || dt.timeNum == 0) {
            this.items = null;
            this.bondTimeView.setDisplay(null);
            return;
        }

        // Reallocates only when the session count changes; the length is sessions + 1 because the
        // last close gets its own label.
        if (this.items == null || this.items.length != dt.dealTimes.length + 1) {
            this.items = new BondTimeView.DisplayItem[dt.dealTimes.length + 1];
            for (int i = 0; i < items.length; i++) {
                items[i] = new BondTimeView.DisplayItem();
            }
        }
        int uTotal = 0;
        float x = 0;
        for (int i = 0; i < dt.dealTimes.length; i++) {
            if (i == 0) {
                this.items[i].align = Paint.Align.LEFT;
                this.items[i].text = NumberFormatter.format(dt.dealTimes[0][0]);
                x = area.left;
            } else {
                this.items[i].align = Paint.Align.CENTER;
                // When interval is 0, the boundary labels keep whatever text and x they already
                // had.
                if (dt.interval == 0) {
                    continue;
                }
                // Counts the points in all earlier sessions, plus 1 to match drawGraph's (i + 1)
                // offset. E.g. sessions 930-1130 and 1300-1500 with interval 1 give uTotal = 121
                // for i = 1; with startX 1, totalWidth 482 and uCount 241, x = 1 + 482 * 121 / 241
                // = 243.
                uTotal = 0;
                for (int j = 0; j < i; j++) {
                    uTotal += getPoint(dt.dealTimes[j][0], dt.dealTimes[j][1],
                            dt.interval);
                }
                // Boundary text pairs the previous session's end with this session's start.
                this.items[i].text = NumberFormatter.format(dt.dealTimes[i - 1][1]) + "/" + NumberFormatter.format(dt.dealTimes[i][0]);
                uTotal = uTotal + 1;
                x = startX + totalWidth * 1.0f * uTotal / uCount;
            }
            this.items[i].x = x;
        }
        // The last label shows the final session's end, right-aligned at the area's right edge.
        int index = this.items.length - 1;
        this.items[index].align = Paint.Align.RIGHT;
        this.items[index].text = NumberFormatter.format(dt.dealTimes[dt.dealTimes.length - 1][1]);
        this.items[index].x = area.right;

        bondTimeView.setDisplay(this.items);
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        // max >= min still lets a zero range through; getTopPaddingByRatio maps such points to 0.
        if (!area.isEmpty() && leftData != null && leftData.getItemCount() != 0
                && leftData.getMax(1) >= leftData.getMin(1)) {
            drawGraph(canvas, paint, this.leftData);
            drawText(canvas, paint, leftData);
            return;
        }
        // With nothing drawable, the time labels are cleared so stale times are not shown.
        if (bondTimeView != null) {
            bondTimeView.setDisplay(null);
        }
    }

    @Override
    public void setBondDealData(BaseLeftData leftData) {
        this.leftData = leftData;
    }

    @Override
    public void clear() {
        // Makes the next onDraw take the clearing branch.
        this.leftData = null;
    }
}
