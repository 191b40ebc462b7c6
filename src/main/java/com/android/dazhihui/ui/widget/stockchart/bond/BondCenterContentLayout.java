/*
 * Splits the centre area horizontally into a BondLeftLayout and a vertical column holding a
 * BondDetailSwitchView. Both start with zero width, so their weights alone decide the split: 2:1
 * in portrait and 4:1 in landscape. The weights are reapplied on every size change and
 * configuration change. Container and theme calls go to both children.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.screen.LookFace;

/**
 * 中间内容布局
 */

public class BondCenterContentLayout extends LinearLayout {

    /**
     * For example, 900 px wide in portrait gives 600 px left and 300 px right; in landscape, 1500
     * px gives 1200 and 300.
     */
    private static final int WEIGHT_PORTRAIT_LEFT = 2;
    private static final int WEIGHT_PORTRAIT_RIGHT = 1;
    private static final int WEIGHT_LANDSCAPE_LEFT = 4;
    private static final int WEIGHT_LANDSCAPE_RIGHT = 1;

    public BondCenterContentLayout(Context context) {
        super(context);
        init();
    }

    public BondCenterContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BondCenterContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BondLeftLayout leftLayout;
    public LinearLayout rightLayout;
    public BondDetailSwitchView<BondContainer> detailSwitchView;

    private void init() {
        setOrientation(HORIZONTAL);
        leftLayout = new BondLeftLayout(getContext());
        // Starts with the portrait weights; resetWeight corrects them once the size or
        // configuration is known.
        addView(leftLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, WEIGHT_PORTRAIT_LEFT));
        rightLayout = new LinearLayout(getContext());
        rightLayout.setOrientation(VERTICAL);
        addView(rightLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, WEIGHT_PORTRAIT_RIGHT));
        detailSwitchView = new BondDetailSwitchView<>(getContext());
        rightLayout.addView(detailSwitchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void resetWeight() {
        // Any orientation other than landscape, including undefined, uses the portrait weights.
        int orientation = getResources().getConfiguration().orientation;
        LayoutParams leftParams = (LayoutParams) leftLayout.getLayoutParams();
        LayoutParams rightParams = (LayoutParams) rightLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftParams.weight = WEIGHT_LANDSCAPE_LEFT;
            rightParams.weight = WEIGHT_LANDSCAPE_RIGHT;
        } else {
            leftParams.weight = WEIGHT_PORTRAIT_LEFT;
            rightParams.weight = WEIGHT_PORTRAIT_RIGHT;
        }
        // Setting the params again requests a new layout, so the changed weights take effect.
        leftLayout.setLayoutParams(leftParams);
        rightLayout.setLayoutParams(rightParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetWeight();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetWeight();
    }

    public void setContainer(BondContainer container) {
        leftLayout.setContainer(container);
        detailSwitchView.setContainer(container);
    }

    public void changeLookFace(LookFace lookFace) {
        leftLayout.changeLookFace(lookFace);
        detailSwitchView.changeLookFace(lookFace);
    }
}
