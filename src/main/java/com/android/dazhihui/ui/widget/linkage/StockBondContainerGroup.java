/*
 * Stacks two StockBondContainer panels of equal height and relays theme, lifecycle, login and
 * refresh calls to both. The upper panel shows the underlying stock without the related cell, and
 * the lower one shows the bond with it. setHolder must come first, because it wires the fragment
 * into both panels and builds the Stock2978Linkage over them. updateData then reads both stocks
 * from the fragment and lets the linkage check whether they changed.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.LoginStateListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.ChartDataListener;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.ui.screen.stock.linkage.Stock2978Linkage;
import com.android.dazhihui.util.Functions;

/**
 * 正股与债股行情容器
 */
public class StockBondContainerGroup<F extends Fragment & StockDetailListener> extends LinearLayout {

    private F holder;
    private StockBondContainer<F> upperContainer;
    private StockBondContainer<F> lowerContainer;
    /**
     * Created in setHolder; every method that uses it without a check needs setHolder to have run.
     */
    private Stock2978Linkage<F> linkageManager;
    /**
     * Kept only for getCurrentLookFace; the panels get the value directly in setLookFace.
     */
    private LookFace lookFace;

    public StockBondContainerGroup(Context context) {
        super(context);

        init();
    }

    public StockBondContainerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public StockBondContainerGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // 正股部分画面处理
        upperContainer = new StockBondContainer<F>(getContext());
        // Height 0 with weight 1 on both panels gives each one half of the group's height.
        addView(upperContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        upperContainer.setDisplayStyle(0);

        // 债股部分画面处理
        lowerContainer = new StockBondContainer<F>(getContext());
        addView(lowerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        lowerContainer.setDisplayStyle(1);
    }

    public void setLookFace(LookFace lookFace) {
        this.lookFace = lookFace;
        upperContainer.setLookFace(lookFace);
        lowerContainer.setLookFace(lookFace);
    }

    public void updateState(StockFilter.ScrollType type, boolean toScrollRight) {
    }

    public void onWindowResume(boolean toScrollRight) {
        Functions.log("StockBond", "onWindowResume");

        // The linkage is notified first, then each panel's manager. The null checks skip panels
        // whose setHolder has not run.
        linkageManager.onVisibilityChanged(toScrollRight);

		if (upperContainer.getStockBondRequestManager() != null) {
			upperContainer.getStockBondRequestManager().onVisibilityChanged(toScrollRight);
		}
		if (lowerContainer.getStockBondRequestManager() != null) {
			lowerContainer.getStockBondRequestManager().onVisibilityChanged(toScrollRight);
		}
    }

    public void onWindowPause() {
        upperContainer.pauseMinChart();
        lowerContainer.pauseMinChart();
    }

    public void onVisibilityChanged(boolean toScrollRight) {
    }

    public void setCurrentPageIndex(int currentPage) {
    }

    public void updateData() {
        // Without a holder nothing is read, and neither panel nor the linkage is touched.
        if (holder == null) {
            return;
        }

        // 设置正股
        StockVo keyVo = ((StockDetailListener) holder).getStockVo();
        upperContainer.setDataModel(keyVo);

        // 设置债股
        keyVo = ((ChartDataListener) holder).getCurrentStock();
        // The holder must also implement ChartDataListener, or the cast above throws
        // ClassCastException; it supplies the bond for the lower panel.
        lowerContainer.setDataModel(keyVo);

        // Runs after both panels have their stocks, so the linkage sees the updated pair.
        linkageManager.checkStockChanged();
    }

    public void resumeRequests() {
        upperContainer.resumeRequests();
        lowerContainer.resumeRequests();
    }

	/**
     * 更新页面
     */
    public void refreshData() {
        upperContainer.refreshData();
        lowerContainer.refreshData();
    }

    public void resetData() {
        // requestData only cancels each panel's pending requests.
        upperContainer.requestData();
        lowerContainer.requestData();
    }

    public void updateStockData(LoginStateListener.LoginState loginState) {
        upperContainer.onLoginStateChanged(loginState);
        lowerContainer.onLoginStateChanged(loginState);
    }

    public void onHidden() {
    }

    public void onDestroy() {
    }

    /**
     * 获取当前界面模式
     */
    public LookFace getCurrentLookFace() {
        return lookFace;
    }

    public void setHolder(F holder) {
        this.holder = holder;
        upperContainer.setHolder(holder);
        // Each panel builds a fresh request manager here, before the linkage is built over both
        // panels.
        lowerContainer.setHolder(this.holder);

        linkageManager = new Stock2978Linkage<F>(holder, upperContainer, lowerContainer);
    }
}
