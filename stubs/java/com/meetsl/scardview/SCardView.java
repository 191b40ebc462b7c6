/*
 * Stand-in for com.meetsl.scardview.SCardView (a card view with directed shadows; no registry
 * here serves it): a FrameLayout drawn as a rounded card in the colour it is given.
 */
package com.meetsl.scardview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SCardView extends FrameLayout {

    private final GradientDrawable card = new GradientDrawable();

    public SCardView(Context context) {
        this(context, null);
    }

    public SCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        card.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        card.setColor(0xFFFFFFFF);
        setBackground(card);
    }

    public void setCardBackgroundColor(int color) {
        card.setColor(color);
        invalidate();
    }
}
