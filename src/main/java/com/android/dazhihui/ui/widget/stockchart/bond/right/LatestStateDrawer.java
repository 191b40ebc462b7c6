/*
 * Draws a status strip, menuHeight tall, across the top of its area. A fixed label sits on the
 * left, and a rounded badge follows when the data supplies a non-empty deal state; getState()
 * picks the badge colour. onDraw records the badge's horizontal span in stateLeft/stateRight, and
 * handleClick hit-tests taps against that span to open a detail popup. A tap can only reach the
 * badge after at least one draw, and setLatestPriceData only takes effect on the next draw.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondView;
import com.android.dazhihui.ui.widget.stockchart.bond.IViewData;
import com.android.dazhihui.util.BondDetailPopup;
import com.android.dazhihui.util.CanvasTextUtil;
import com.android.dazhihui.util.Functions;

public class LatestStateDrawer extends BaseBondDrawer {
    /**
     * Label drawn at the left of the strip; its measured width fixes where the badge starts.
     */
    private static final String LABEL_LATEST_PRICE = "\u6700\u65b0\u62a5\u4ef7";

    /**
     * Data contract for the strip: getDealState gives the badge text, getState its colour and
     * getDetailItem the popup content.
     */
    public interface IBondLatestQuoteStateData extends IViewData<BondVo> {
        /**
         * State codes read by onDraw; any value other than trading or fusing is painted with the
         * closed colour.
         */
        int STATE_CLOSED = 3;
        int STATE_FUSING = 2;
        int STATE_TRADING = 1;

        String getDealState();

        BondDetailItem getDetailItem();

        int getState();
    }

    /**
     * Reused on every draw to hold the badge bounds, so drawing allocates no new rectangle.
     */
    private final RectF roundCornerRect;
    private final BondDetailSwitchViewSize size;
    private final BondSwitchDetailColor skin;

    private IBondLatestQuoteStateData latestPriceData;
    /**
     * Horizontal span of the badge from the last draw, truncated to int; both are -1 when no badge
     * was drawn.
     */
    private int stateLeft;
    private int stateRight;

    public LatestStateDrawer(BondDetailSwitchViewSize size, BondSwitchDetailColor skin) {
        this.roundCornerRect = new RectF();
        this.size = size;
        this.skin = skin;
    }

    @Override
    public boolean handleClick(View view, int x, int y) {
        // A tap counts when y lies anywhere in the drawer's area and x lies within the badge span;
        // after a draw with no badge the span is -1..-1, so no tap at x >= 0 matches.
        if (this.area.top > y || y > this.area.bottom || x < this.stateLeft || x > this.stateRight) {
            return super.handleClick(view, x, y);
        }
        // The popup is anchored at the badge's horizontal centre and at the bottom edge of the
        // strip.
        BondDetailPopup.show(view, this.latestPriceData.getDetailItem(), ((IBondView) view).getDisplayLookFace(), (this.stateLeft + this.stateRight) / 2, this.area.top + this.size.menuHeight);
        return true;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        String state = null;
        Functions.debugLog("DebugBondView", "LatestStateDrawer onDraw");
        paint.setColor(this.skin.backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // Only the top menuHeight of the area is filled with the background.
        canvas.drawRect((float) this.area.left, (float) this.area.top, (float) this.area.right, (float) (this.area.top + this.size.menuHeight), paint);
        paint.setTextSize(this.size.latestPriceTextSize);
        paint.setColor(this.skin.normalTextColor);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = CanvasTextUtil.measureTextBounds(paint, LABEL_LATEST_PRICE);
        // The baseline centres the glyph box in the strip, using top + (menuHeight - h) / 2 -
        // bounds.top. bounds.top is negative, so with menuHeight 40, h 20 and bounds.top -16 the
        // baseline lands at top + 26.
        canvas.drawText(LABEL_LATEST_PRICE, (float) (this.area.left + this.size.latestPriceLeft), (((float) this.area.top) + (((float) (this.size.menuHeight - bounds.height())) / 2.0f)) - ((float) bounds.top), paint);
        // The badge starts after the label's left offset plus its text width, then the
        // latestPriceRight gap.
        this.roundCornerRect.left = ((float) (this.area.left + this.size.latestPriceLeft)) + ((float) bounds.width());
        this.roundCornerRect.left = this.roundCornerRect.left + ((float) this.size.latestPriceRight);
        if (this.latestPriceData != null) {
            state = this.latestPriceData.getDealState();
        }
        // A null or empty state, which includes having no data, leaves only the label and resets
        // the span so clicks miss.
        if (TextUtils.isEmpty(state)) {
            this.stateRight = -1;
            this.stateLeft = -1;
            return;
        }
        paint.setTextSize(this.size.stateTextSize);
        // fit the state text into the space between the label and the right edge
        CanvasTextUtil.shrinkTextToWidth(paint, state, ((this.area.right - this.size.stateRight) - this.roundCornerRect.left) - (this.size.stateTextPadding * 2));
        bounds = CanvasTextUtil.measureTextBounds(paint, state);
        // The width is the text width plus padding on both sides, raised to at least
        // stateRectWidth and capped at area.right - stateRight. For example, left 100, text 30 and
        // padding 6 give 42, which is raised to 50 and ends at 150; with a cap of 140 the badge
        // ends at 140.
        this.roundCornerRect.right = Math.min(this.roundCornerRect.left + ((float) Math.max(bounds.width() + (this.size.stateTextPadding * 2), this.size.stateRectWidth)), (float) (this.area.right - this.size.stateRight));
        // The badge is centred vertically in the strip.
        this.roundCornerRect.top = ((float) this.area.top) + (((float) (this.size.menuHeight - this.size.stateRectHeight)) / 2.0f);
        this.roundCornerRect.bottom = this.roundCornerRect.top + ((float) this.size.stateRectHeight);
        int backgroundColor;
        // latestPriceData is non-null here, because a non-empty state could only come from it.
        switch (this.latestPriceData.getState()) {
            case IBondLatestQuoteStateData.STATE_TRADING:
                backgroundColor = this.skin.stateTradingBackground;
                break;
            case IBondLatestQuoteStateData.STATE_FUSING:
                backgroundColor = this.skin.stateFusingBackground;
                break;
            default:
                backgroundColor = this.skin.stateClosedBackground;
                break;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(this.roundCornerRect, (float) this.size.typeRectCorner, (float) this.size.typeRectCorner, paint);
        // The span is stored after the badge is drawn, for handleClick to use.
        this.stateLeft = (int) this.roundCornerRect.left;
        this.stateRight = (int) this.roundCornerRect.right;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0.0f);
        paint.setColor(this.skin.stateTextColor);
        // The bounds are measured again with the final paint settings before the text is centred
        // in the badge.
        bounds = CanvasTextUtil.measureTextBounds(paint, state);
        // Horizontal centring comes from CENTER alignment at centerX; vertical centring uses the
        // same formula as the label.
        canvas.drawText(state, this.roundCornerRect.centerX(), (this.roundCornerRect.top + (((float) (this.roundCornerRect.height() - ((float) bounds.height()))) / 2.0f)) - ((float) bounds.top), paint);
    }

    /**
     * The data is only stored here; nothing is redrawn until the next onDraw.
     */
    public void setLatestPriceData(IBondLatestQuoteStateData latestPriceData) {
        this.latestPriceData = latestPriceData;
    }
}
