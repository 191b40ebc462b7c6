/*
 * Builds the minute-chart panel for a bond quote and routes data, theme and cursor state between
 * its child views. A horizontal row splits the width 16:9 between a left column and the detail
 * panel. The left column stacks the price chart, a fixed-height time strip and an index panel that
 * carries a mode-switch icon. A full-size move-line overlay sits above the row and stays hidden
 * until a long press on the price chart. Every child reaches the `StockVo` through this
 * container's `holder`, so `setHolder` must run before clicks, cursor changes or `setScreenIndex`
 * have any effect.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.LoginStateListener;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.ChartHolder;
import com.android.dazhihui.ui.screen.chart.MinChartContainer2;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.util.Functions;

public class StockBondMinChartContainer<F extends Fragment & StockDetailListener> extends FrameLayout implements MinChartContainer2<F>, View.OnLongClickListener, View.OnClickListener {
    /**
     * Source of the `StockVo` and of chart-switch and detail callbacks; it stays null until
     * `setHolder` is called.
     */
    private StockBondContainer<F> holder;
    private StockBondMinIndexSwitchView<F> indexSwitchView;
    private StockBondMinDetailSwitchView<F> detailSwitchView;
    private ImageView modeSwitchImage;
    /**
     * Stays null until `changeLookFace` runs; the icon choices treat null like any non-`BLACK`
     * theme and pick the white drawables.
     */
    private LookFace displayLookFace;

    /**
     * Changed only in `setMoveViewVisibility`: it is `CURSOR` while the overlay is visible and
     * `NORMAL` otherwise.
     */
    private MinChartMoveMode displayModel = MinChartMoveMode.NORMAL;
    private int screenIndex;
    private StockBondMinPriceView priceView;
    private StockBondTimeView timeView;
    private StockBondMinMoveLineView moveLineView;

    /**
     * Called from every constructor, so each instance builds the same hierarchy before it is
     * attached.
     */
    private void initViews() {
        LinearLayout killingLayout = new LinearLayout(getContext());
        killingLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(killingLayout, new FrameLayout.LayoutParams(-1, -1));

        // Added after the row so it draws above both columns; it starts `GONE` until a long press
        // shows it.
        moveLineView = new StockBondMinMoveLineView(getContext());
        moveLineView.setVisibility(GONE);
        this.addView(this.moveLineView, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        // Weights 16 and 9 split the row width; for 250 px the left column gets 160 and the detail
        // panel 90. When the panel is `GONE`, the left column takes the whole row.
        killingLayout.addView(leftLayout, new LinearLayout.LayoutParams(0, -1, 16f));

        detailSwitchView = new StockBondMinDetailSwitchView(getContext());
        int detailViewH = getResources().getDimensionPixelOffset(R.dimen.dip4);
        detailSwitchView.setPadding(detailViewH, 0, detailViewH, 0);
        killingLayout.addView(detailSwitchView, new LinearLayout.LayoutParams(0, -1, 9f));

        priceView = new StockBondMinPriceView(getContext());
        // The price view takes two of the three weighted height shares after the fixed time strip.
        // For a 315 px column with a 15 px strip, that gives 200 px for price and 100 px for the
        // index panel.
        leftLayout.addView(priceView, new LinearLayout.LayoutParams(-1, 0, 2f));

        timeView = new StockBondTimeView(getContext());
        int timeViewH = getResources().getDimensionPixelOffset(R.dimen.dip15);
        leftLayout.addView(timeView, new LinearLayout.LayoutParams(-1, timeViewH));

        FrameLayout hsFrame = new FrameLayout(getContext());
        leftLayout.addView(hsFrame, new LinearLayout.LayoutParams(-1, 0, 1f));

        indexSwitchView = new StockBondMinIndexSwitchView<F>(getContext());
        hsFrame.addView(indexSwitchView, new FrameLayout.LayoutParams(-1, -1));

        modeSwitchImage = new ImageView(getContext());
        // `switchW` is reused for three dimensions: the left padding, the maximum height, then the
        // icon width. The icon is pinned to the right edge and centred vertically over the index
        // panel.
        int switchW = getResources().getDimensionPixelOffset(R.dimen.dip10);
        modeSwitchImage.setPadding(switchW, 0, 0, 0);
        switchW = getResources().getDimensionPixelOffset(R.dimen.dip55);
        modeSwitchImage.setMaxHeight(switchW);
        switchW = getResources().getDimensionPixelOffset(R.dimen.dip26);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(switchW, -1);
        layoutParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        hsFrame.addView(modeSwitchImage, layoutParam);
        // The starting icon matches the visible panel under the white theme; `changeLookFace` and
        // `onClick` replace it afterwards.
        modeSwitchImage.setImageResource(R.drawable.white_mode_right);

        // The children get this container as their holder so they can reach the data model and
        // cursor state through it.
        priceView.setHolder(this);
        indexSwitchView.setHolder(this);
        detailSwitchView.setHolder(this);
        moveLineView.setHolder(this);
        priceView.setOnLongClickListener(this);
        priceView.setOnClickListener(this);
        this.modeSwitchImage.setOnClickListener(this);
        indexSwitchView.initIndex();
    }

    public StockBondMinChartContainer(Context context) {
        super(context);
        initViews();
    }

    public StockBondMinChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StockBondMinChartContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void setDetailVisible(boolean visible) {
        detailSwitchView.resetDrawers();
    }

    @Override
    public void clearMinChartCursor() {
        // Resets the time strip to the model's deal time, replacing any time shown for a cursor
        // position.
        timeView.setDealTime(getDataModel().getDealTime());
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        displayLookFace = lookFace;
        // The arrow direction follows the panel's visibility (right when shown, left when hidden),
        // and `BLACK` picks the minute drawables.
        if (detailSwitchView.getVisibility() == View.VISIBLE) {
            if (displayLookFace == LookFace.BLACK) {
                modeSwitchImage.setImageResource(R.drawable.minute_mode_right);
            } else {
                modeSwitchImage.setImageResource(R.drawable.white_mode_right);
            }
        } else if (displayLookFace == LookFace.BLACK) {
            modeSwitchImage.setImageResource(R.drawable.minute_mode_left);
        } else {
            modeSwitchImage.setImageResource(R.drawable.white_mode_left);
        }
        // Each child applies the theme itself; the detail view also recolours its popup background
        // and divider.
        priceView.applyTheme(lookFace);
        timeView.applyTheme(lookFace);
        indexSwitchView.setTheme(lookFace);
        detailSwitchView.changeLookFace(lookFace);
        moveLineView.setTheme(lookFace);
    }

    public void invalidateDetailView() {
        detailSwitchView.invalidate();
    }

    @Override
    public StockVo getDataModel() {
        // Returns null before `setHolder`, and callers such as `setScreenIndex` stop at that null.
        return this.holder != null ? this.holder.getDataModel() : null;
    }

    @Override
    public LookFace getDisplayLookFace() {
        return this.displayLookFace;
    }

    @Override
    public MinChartMoveMode getDisplayModel() {
        return this.displayModel;
    }

    @Override
    public StockBondMinDetailSwitchView<F> getDetailSwitchView() {
        return this.detailSwitchView;
    }

    @Override
    public StockBondContainer<F> getHolder() {
        return this.holder;
    }

    @Override
    public StockBondMinIndexSwitchView<F> getIndexSwitchView() {
        return this.indexSwitchView;
    }

    @Override
    public int[] getMinChartTreadCurrentPrice() {
        return this.priceView.getCurrentPrices();
    }

    @Override
    public int getMinChartTreadPriceMaxValue() {
        return this.priceView.getMaxPrice();
    }

    @Override
    public int getMinChartTreadPriceMinValue() {
        return this.priceView.getMinPrice();
    }

    @Override
    public boolean isMinChartReady() {
        return false;
    }

    @Override
    public int getRightDistance() {
        return 0;
    }

    @Override
    public int getScreenIndex() {
        return this.screenIndex;
    }

    @Override
    public StockBondMinPriceView getTreadPriceView() {
        return this.priceView;
    }

    @Override
    public float getTreadPriceViewHeight() {
        return priceView.getHeight();
    }

    @Override
    public int getTreadPriceViewWidth() {
        return priceView.getWidth();
    }

    @Override
    public void onClick(View view) {
        // A tap on the price chart asks the holder for the K-line chart. A tap on the icon toggles
        // the detail panel, which changes the left column's width, so the overlay is redrawn with
        // the new layout.
        if (view == this.priceView) {
            holder.setSwitchType(ChartHolder.ChartSwitchType.KLINE_CHART);
        } else if (view == modeSwitchImage) {
            if (detailSwitchView.getVisibility() == View.VISIBLE) {
                detailSwitchView.setVisibility(View.GONE);
                if (displayLookFace == LookFace.BLACK) {
                    modeSwitchImage.setImageResource(R.drawable.minute_mode_left);
                } else {
                    modeSwitchImage.setImageResource(R.drawable.white_mode_left);
                }
                moveLineView.postInvalidate();
            } else {
                detailSwitchView.setVisibility(View.VISIBLE);
                if (displayLookFace == LookFace.BLACK) {
                    modeSwitchImage.setImageResource(R.drawable.minute_mode_right);
                } else {
                    modeSwitchImage.setImageResource(R.drawable.white_mode_right);
                }
                moveLineView.postInvalidate();
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only chart views get cursor mode: the overlay is shown, the view recalculates its screen
        // index, and returning true stops a click from following the long press.
        if (view instanceof BaseStockBondMinChartView) {
            setMoveViewVisibility(View.VISIBLE);
            ((BaseStockBondMinChartView)view).refreshScreenIndex();
            return true;
        }
        return false;
    }

    @Override
    public void refreshMinChart() {
    }

    public void setHolder(StockBondContainer<F> container) {
        holder = container;
    }

    @Override
    public void setMoveViewVisibility(int visibility) {
        moveLineView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            displayModel = MinChartMoveMode.CURSOR;
        } else {
            displayModel = MinChartMoveMode.NORMAL;
        }
        holder.setMinChartDetailViewVisible(visibility == View.VISIBLE);
    }

    @Override
    public void setScreenIndex(int index) {
        StockVo stockVo = getDataModel();
        if (stockVo == null) {
            return;
        }
        // For example, with 120 loaded points an index of 150 becomes 119. With no points loaded,
        // any non-negative index becomes -1.
        int dotCount = stockVo.getMinLength();
        // keep the index on the last available minute point
        if ((index >= dotCount) && ((index < stockVo.getMinTotalPoint()) || (index >= dotCount))) {
            index = dotCount - 1;
        }
        this.screenIndex = index;
        // Detail and index updates happen only while the cursor line is visible. In
        // normal mode only the index is stored.
        if (this.moveLineView.getVisibility() == View.VISIBLE) {
            Functions.invalidateView(this.moveLineView);
            this.holder.setMinChartDetailViewVisible(true);
            this.holder.updateMinChartDetail();
            this.indexSwitchView.setCurrentPosition(index);
        }
    }

    /**
     * Only the end of a login redraws the detail panel; the other states are ignored.
     */
    public void onLoginStateChanged(LoginStateListener.LoginState state) {
        if (state == LoginStateListener.LoginState.END_LOGIN) {
            this.detailSwitchView.invalidate();
        }
    }
}
