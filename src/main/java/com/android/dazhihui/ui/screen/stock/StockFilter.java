/*
 * Hosts the chart container for one security and offers static predicates that turn features on by
 * the security's type, its market and the level2 switch in NetworkManager. The security comes from
 * a Bundle through setBundle or updateFromBundle, and both parse it with readStock. The bundle is
 * saved under "chart_args" so the security survives recreation. The lifecycle drives the
 * container: onCreateView hands it this fragment and the stock, onResume starts it, onPause stops
 * it and onDestroyView releases it. Bond detail callbacks and fast-deal clicks arrive here and go
 * to the container or to the trade order screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.stockchart.FastDealMenu;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.bond.TabSelection;
import com.android.dazhihui.util.Functions;

/**
 * 个股图表页：按证券类别决定行情页面的取数与显示方式，并持有图表容器 StockChartContainer。
 */
public class StockFilter extends BaseFragment implements IBondDetailSwitchView.BondDetailSwitchViewModeChangeListener,
        IBondDetailSwitchView.BondDetailSwitchViewPullDownListener {

    /** 图表页按证券类别的版式：沪深个股、港股、其他（指数、基金、期货等）。 */
    public enum ScrollType {
        NONE, STOCKH, OTHERS
    }

    private Bundle bundle;
    private StockVo stockVo;
    private StockChartContainer chartContainer;
    /** 手指按在图上（十字光标）时为 true。 */
    private boolean chartTouching;
    /** 债券图上次选的交易方式与走势（换一只债券时沿用）。 */
    private final TabSelection tabSelection = new TabSelection();

    public StockFilter() {
    }

    /** 沪深 A 股在 level2 行情开通时，买卖盘合计与均价取 level2 的数据。 */
    public static boolean hasLevel2Limit(StockVo stockVo) {
        // usesLiveDetail, isTenRangeStock, hidesPageButtons and isLotVolumeStock all return this
        // method's result, so changing it changes all four. It needs a non-null stock, level2
        // turned on, the stock type and a SH or SZ market.
        if (stockVo == null || !NetworkManager.getInstance().isLevel2Enabled()) {
            return false;
        }
        int market = stockVo.getMarketType();
        return stockVo.getType() == Functions.TYPE_STOCK
                && (market == Functions.MARKET_SH || market == Functions.MARKET_SZ);
    }

    /** 成交明细取逐笔（2971，从头向后、定时刷新）的证券：level2 行情下的沪深 A 股（推断）。 */
    public static boolean usesLiveDetail(StockVo stockVo) {
        return hasLevel2Limit(stockVo);
    }

    /**
     * 一笔成交的开平性质（期货、期权）：持仓增量等于现手为双开(1)、等于负现手为双平(2)；
     * 持仓增加时外盘多开(3)、内盘空开(4)；减少时外盘空平(5)、内盘多平(6)；不变时外盘多换(7)、
     * 内盘空换(8)。direction 0 为外盘（主买），1 为内盘（主卖）。
     */
    public static int calcImpact(int openInterest, int lastOpenInterest, int volume, int price, int direction) {
        // Exact matches are tested first. With last 1000, now 1050 and volume 50, delta equals
        // volume and the result is 1, not 3 or 4. With volume 30 and the same delta, an outer
        // trade gives 3. A volume of 0 skips the first two tests, and delta 0 on the inner side
        // gives 8.
        int delta = openInterest - lastOpenInterest;
        boolean outer = direction == 0;
        if (volume > 0 && delta == volume) {
            return 1;
        } else if (volume > 0 && delta == -volume) {
            return 2;
        } else if (delta > 0) {
            return outer ? 3 : 4;
        } else if (delta < 0) {
            return outer ? 5 : 6;
        }
        return outer ? 7 : 8;
    }

    /** 十档行情的证券：level2 行情下的沪深 A 股（推断）。 */
    public static boolean isTenRangeStock(StockVo stockVo) {
        return hasLevel2Limit(stockVo);
    }

    /** 十档行情的指数：level2 行情下的沪深指数（推断）。 */
    public static boolean isTenRangeIndex(StockVo stockVo) {
        // Same checks as hasLevel2Limit, but for the index type.
        if (stockVo == null || !NetworkManager.getInstance().isLevel2Enabled()) {
            return false;
        }
        int market = stockVo.getMarketType();
        return stockVo.getType() == Functions.TYPE_INDEX
                && (market == Functions.MARKET_SH || market == Functions.MARKET_SZ);
    }

    /** 港股 level2 行情：本工程只有沪深的 level2 开关，港股无 level2。 */
    public static boolean hasHkLevel2(StockVo stockVo) {
        return false;
    }

    /** 逐笔明细不分页，成交明细页不显示翻页按钮。 */
    public static boolean hidesPageButtons(StockVo stockVo) {
        return usesLiveDetail(stockVo);
    }

    /** 明细成交量以股给出、显示时折成手的证券：同上（推断）。 */
    public static boolean isLotVolumeStock(StockVo stockVo) {
        return usesLiveDetail(stockVo);
    }

    /** 科创板证券（投票权差异等字段取自 StockVo）。 */
    public static boolean matchesFilter(StockVo stockVo) {
        return Functions.isStarBoard(stockVo);
    }

    /** 启动参数："stock_vo"（StockVo），或 "code"、"name"。 */
    public void setBundle(Bundle bundle) {
        // Stores the raw bundle even when readStock returns null. Unlike updateFromBundle it does
        // not push the stock to the container; onCreateView does that from stockVo.
        this.bundle = bundle;
        this.stockVo = readStock(bundle);
    }

    /** 同一页面打开另一只证券。 */
    public void updateFromBundle(Bundle bundle) {
        StockVo vo = readStock(bundle);
        // A bundle that yields no stock leaves the current stock and the saved bundle unchanged.
        if (vo == null) {
            return;
        }
        this.bundle = bundle;
        this.stockVo = vo;
        if (chartContainer != null) {
            chartContainer.setStock(vo);
        }
    }

    private static StockVo readStock(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // "stock_vo" takes priority. Otherwise a code is required, the name defaults to "" and the
        // type defaults to TYPE_STOCK; a bundle with only "code" gives an unnamed stock of stock
        // type.
        StockVo vo = bundle.getParcelable("stock_vo");
        if (vo == null) {
            String code = bundle.getString("code");
            if (code == null) {
                return null;
            }
            String name = bundle.getString("name");
            vo = new StockVo(name == null ? "" : name, code, bundle.getInt("type", Functions.TYPE_STOCK), false);
        }
        return vo;
    }

    public StockChartContainer getChartContainer() {
        return chartContainer;
    }

    public StockVo getStockVo() {
        return stockVo;
    }

    public TabSelection getTabSelection() {
        return tabSelection;
    }

    /** 债券图换了交易方式：按新的方式重新取数。 */
    public void refreshViews() {
        if (chartContainer != null) {
            chartContainer.requestBondChart();
        }
    }

    /** 债券明细换了页（成交 / 报价等）：按新的页取数。 */
    @Override
    public void onDetailModeChange(IBondDetailSwitchView.BondDetailSwitchViewMode lastMode,
            IBondDetailSwitchView.BondDetailSwitchViewMode current) {
        refreshViews();
    }

    @Override
    public void onBondDetailSwitchViewPullDown(IBondDetailSwitchView.IRefreshable view) {
        if (chartContainer != null) {
            chartContainer.requestBondHistory(view);
        }
    }

    /**
     * 闪电交易面板（FastDealMenu）的点击：买入、卖出、撤单与去交易打开该证券的委托页（未登录时先到交易登录），
     * 取消或点面板空白处收起面板。
     */
    public void onFastDealClick(View v) {
        int id = v.getId();
        if (id == R.id.fastmenu_buy || id == R.id.fastmenu_sell || id == R.id.fastmenu_cancel
                || id == R.id.fast_gototrade_id) {
            if (stockVo == null || getActivity() == null) {
                return;
            }
            // Sell gives 1, cancel gives 2, and buy or go-to-trade gives 0.
            int tab = id == R.id.fastmenu_sell ? 1 : (id == R.id.fastmenu_cancel ? 2 : 0);
            String code = stockVo.getCode();
            // Drops the first two characters when the code is longer than two, so "AB1234" passes
            // "1234". Codes of two characters or fewer pass unchanged.
            TradeUtils.openOrder(getActivity(), 1, code.length() > 2 ? code.substring(2) : code, null, tab);
        } else if (id == R.id.fast_menu_cancel || v instanceof FastDealMenu) {
            View menu = v;
            // Walks up the parents until it finds a FastDealMenu or runs out. The cancel button
            // inside the panel can then hide the whole panel, and a click on the panel itself
            // stops at once.
            while (menu != null && !(menu instanceof FastDealMenu)) {
                menu = menu.getParent() instanceof View ? (View) menu.getParent() : null;
            }
            if (menu != null) {
                menu.setVisibility(View.GONE);
            }
        }
    }

    /** 十档加速开关打开、关闭：按新的开关重新取分时与盘口。 */
    public void startTenSpeedRequest() {
        // Restarts only while resumed, so a toggle while paused does not start requests that
        // onPause would not stop.
        if (chartContainer != null && isResumed()) {
            chartContainer.start();
        }
    }

    public void stopTenSpeedRequest() {
        startTenSpeedRequest();
    }

    public void setChartTouching(boolean touching) {
        this.chartTouching = touching;
    }

    public boolean isChartTouching() {
        return chartTouching;
    }

    /** 图进出十字光标：重画图上方的价格与详情。 */
    public void onCursorModeChanged() {
        if (chartContainer != null) {
            chartContainer.refreshHeader();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores from saved state only when setBundle has not already supplied a stock. A
        // missing "chart_args" reaches readStock as null, which leaves stockVo null.
        if (savedInstanceState != null && stockVo == null) {
            setBundle(savedInstanceState.getBundle("chart_args"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw bundle rather than the parsed stock, so restoring goes through readStock
        // again.
        if (bundle != null) {
            outState.putBundle("chart_args", bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_chart_fragment, container, false);
        chartContainer = (StockChartContainer) view.findViewById(R.id.stock_chart_container);
        chartContainer.setHolder(this);
        // stockVo is null when no usable bundle was given. The container then gets no stock until
        // updateFromBundle supplies one.
        if (stockVo != null) {
            chartContainer.setStock(stockVo);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chartContainer != null) {
            chartContainer.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (chartContainer != null) {
            chartContainer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chartContainer != null) {
            chartContainer.stop();
        }
    }
}
