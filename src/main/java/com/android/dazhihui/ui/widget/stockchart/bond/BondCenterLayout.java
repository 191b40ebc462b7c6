/*
 * Stacks the normal centre content and a full-size BondMoveView in one frame, with the move view
 * hidden at first. setContainer hands the container to both and links the left layout with the
 * move view and its move data. On every size change, both children are measured at exactly the new
 * size.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.screen.LookFace;

/**
 * 中间线图布局
 */

public class BondCenterLayout extends FrameLayout {

    public BondCenterLayout(Context context) {
        super(context);
        init();
    }

    public BondCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BondCenterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BondCenterContentLayout normalLayout;
    public BondMoveView moveView;

    private void init() {
        normalLayout = new BondCenterContentLayout(getContext());
        addView(normalLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moveView = new BondMoveView(getContext());
        // Hidden until shown elsewhere; the left layout holds a reference to it after
        // setContainer.
        moveView.setVisibility(View.GONE);
        addView(moveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContainer(BondContainer container) {
        normalLayout.setContainer(container);
        moveView.setContainer(container);
        normalLayout.leftLayout.setBondMoveView(moveView);
        moveView.setMoveData(normalLayout.leftLayout.getMoveData());
    }

    public void changeLookFace(LookFace lookFace) {
        normalLayout.changeLookFace(lookFace);
        moveView.changeLookFace(lookFace);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int widthMeasure = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightMeasure = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        // Measured directly so moveView gets the full size even while GONE, because the frame's
        // own measure pass skips GONE children.
        normalLayout.measure(widthMeasure, heightMeasure);
        moveView.measure(widthMeasure, heightMeasure);
    }
}
