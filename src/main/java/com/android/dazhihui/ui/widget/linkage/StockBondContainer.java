/*
 * Builds one quote panel: a fixed-height header above a minute chart and a K-line chart that share
 * the space below it, with only one chart visible at a time through setSwitchType. The header
 * stacks a price row (price view plus a tappable related-stock cell) and a detail view in one
 * frame. The two set*DetailViewVisible methods swap which of these shows, then fill the detail
 * cells from the selected chart index. setHolder must run before setDataModel, because it creates
 * the StockBondRequestManager that receives the stock and drives requests. refreshHolder then
 * pushes the stock's data into the header views.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.LoginStateListener;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3404Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.ChartHolder;
import com.android.dazhihui.ui.screen.chart.MinChartContainer2;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.screen.stock.linkage.LinkageColorStyle;
import com.android.dazhihui.ui.screen.stock.linkage.StockBondRequestManager;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.Arrays;
import java.util.List;

/**
 * 正股行情面板容器View
 */
public class StockBondContainer<F extends Fragment & StockDetailListener> extends RelativeLayout implements ChartHolder<F>, View.OnClickListener {

    /**
     * Hosting fragment; handed to the request manager on setHolder and returned through getHolder.
     */
    private F holder;

    /**
     * Starts as MIN_CHART to match init, where only the K-line container is hidden; setSwitchType
     * compares against it to skip repeated switches.
     */
    private ChartSwitchType switchType = ChartSwitchType.MIN_CHART;
    /**
     * 0 hides the related-stock cell; 1 shows it and also makes refreshHolder fill it; any other
     * value shows the cell without filling it.
     */
    private int displayStyle;
    private StockVo dataModel;

    /**
     * Detail rows are created on first display and then reused; the K-line and minute charts keep
     * separate label sets.
     */
    private HeaderDetailView.DetailData kChartDetailData;
    private HeaderDetailView.DetailData minChartDetailData;

    /**
     * Created on the first style-1 refresh and reset, not reallocated, on later ones.
     */
    private StockRelatedPlateView.PlateInfo relatedPlateData;

    /**
     * Overlaps headerDetailView in the header frame; the detail-visibility setters always show
     * exactly one of the two.
     */
    private LinearLayout priceRowLayout;

    private HeaderDetailView headerDetailView;
    private HeaderPriceView headerPriceView;

    private FrameLayout relatedPlateContainer;
    private StockRelatedPlateView relatedPlateView;

    private StockBondMinChartContainer<F> minChartContainer;
    private StockBondKChartContainer<F> kChartContainer;

    /**
     * Rebuilt on every setHolder call and null before the first one, so methods that call it
     * without a check expect setHolder to have run.
     */
    private StockBondRequestManager<F, StockBondContainer<F>> stockBondRequestManager;

    public StockBondContainer(Context context) {
        super(context);

        init();
    }

    public StockBondContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public StockBondContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        Resources res = getResources();
        int dip5 = res.getDimensionPixelOffset(R.dimen.dip5);
        int dip6 = res.getDimensionPixelOffset(R.dimen.dip6);

        int edge = res.getDimensionPixelOffset(R.dimen.dip1);
        int dip2 = res.getDimensionPixelOffset(R.dimen.dip2);
        int dip8 = res.getDimensionPixelOffset(R.dimen.dip8); // 文字水平方向的内边距

        int height = res.getDimensionPixelOffset(R.dimen.dip42);

        // 标题栏容器
        FrameLayout header = new FrameLayout(getContext());
        // The header needs an id so both chart containers can be placed under it with
        // RelativeLayout.BELOW; its hash code serves as that id.
        header.setId(header.hashCode());
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        ViewGroup.LayoutParams layoutParams = null;

        // 1.
        // 分时容器
        minChartContainer = new StockBondMinChartContainer<>(getContext());
        minChartContainer.setHolder(this);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((LayoutParams) layoutParams).addRule(RelativeLayout.BELOW, header.getId());
        addView(minChartContainer, layoutParams);

        // K线容器
        kChartContainer = new StockBondKChartContainer<>(getContext());
        // Both chart containers fill the same area below the header; only the minute chart starts
        // visible, consistent with the default switchType.
        kChartContainer.setVisibility(GONE);
        kChartContainer.setHolder(this);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((LayoutParams) layoutParams).addRule(RelativeLayout.BELOW, header.getId());
        addView(kChartContainer, layoutParams);

        // 2.
        // 标题部分
        priceRowLayout = new LinearLayout(getContext());
        priceRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        header.addView(priceRowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        headerDetailView = new HeaderDetailView(getContext());
        headerDetailView.setVisibility(GONE);
        headerDetailView.setPadding(dip5, 0, 0, 0);
        // Added after the price row, so when visible it draws over the same header area; it stays
        // hidden until a detail setter shows it.
        header.addView(headerDetailView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // 价格数据
        headerPriceView = new HeaderPriceView(getContext());
        headerPriceView.setOnClickListener(this);
        headerPriceView.setColorStyle(LinkageColorStyle.getInstance());

        // Weights 16 and 9 split the row width 16:9 between price view and related cell; a 1000px
        // row gives 640px and 360px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 16.0f);
        params.topMargin = dip6;

        priceRowLayout.addView(headerPriceView, params);

        // 最相关
        // 分别为标示TextView和相关正股数据View两部分组成
        relatedPlateContainer = new FrameLayout(getContext());
        relatedPlateContainer.setOnClickListener(this);
        priceRowLayout.addView(relatedPlateContainer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 9.0f));

        // 最相关正股数据部分
        relatedPlateView = new StockRelatedPlateView(getContext());
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params2.topMargin = dip6;
        relatedPlateContainer.addView(relatedPlateView, params2);

        // 最相关标记
        TextView mod = new TextView(getContext());
        mod.setText("最相关");
        mod.setBackgroundResource(R.drawable.bg_bond_stock_related);
        mod.setTextColor(0xffffffff);
        mod.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        mod.setPadding(dip8, edge, dip8, dip2);

        // The tag is added after relatedPlateView, so it draws on top of it, pinned to the cell's
        // top-right corner 2dip in from both edges.
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.TOP | Gravity.RIGHT;
        params3.rightMargin = dip2;
        params3.topMargin = dip2;
        relatedPlateContainer.addView(mod, params3);
    }

    /**
     * 更新K线图详情数据
     */
    @Override
    public void updateChart() {
        // Does nothing while the detail view is hidden, so callers must show it first. Otherwise
        // it resets every cell to the name color, title text color and '--', then lets
        // fillKChartDetail overwrite the cells it can derive. Cells it cannot derive keep '--'.
        if (headerDetailView.getVisibility() == VISIBLE) {
            // 获取选中K线位置
            int sp = kChartContainer.getScreenIndex();

            // 标题名称
            if (kChartDetailData == null) {
                kChartDetailData = new HeaderDetailView.DetailData(new String[]{ "开", "高", "低", "收", "量", });
            }

            // 标题颜色
            LinkageColorStyle colorStyle = LinkageColorStyle.getInstance();
            int nameColor = colorStyle.getNameColor();
            Arrays.fill(kChartDetailData.nameColors, nameColor);

            int valueColor = colorStyle.getTitleTextColor();
            Arrays.fill(kChartDetailData.valueColors, valueColor);

            Arrays.fill(kChartDetailData.values, "--");
            // 更换数值
            fillKChartDetail(sp);

            // 更新视图上的数值
            headerDetailView.setDisplayData(kChartDetailData);
        }
    }

    /**
     * 取消当前的请求
     */
    public void requestData() {
        // Only cancels the manager's pending requests and issues none; needs the manager created
        // by setHolder.
        stockBondRequestManager.cancelRequests();
    }

    public void pauseMinChart() {
        minChartContainer.invalidateDetailView();
    }

    public void resumeRequests() {
        // Resuming only asks for the volume ratio; it also needs a manager from setHolder.
        stockBondRequestManager.requestVolumeRatio();
    }

    public void refreshData() {
        // Re-enables the minute-chart detail and K-line animation before rebinding the header
        // data.
        minChartContainer.setDetailVisible(true);
        kChartContainer.setAnimated(true);

        // 刷新数据
        refreshHolder();
    }

    /**
     * 更新分时图的详情视图
     */
    public void updateMinChartDetail() {
        // Same guard as updateChart. The minute chart's trend price view fills the five labelled
        // cells for the dragged index, and the result is pushed to the header.
        if (headerDetailView.getVisibility() == VISIBLE) {
            // 获取拖动的分时位置
            int sp = minChartContainer.getScreenIndex();

            if (minChartDetailData == null) {
                minChartDetailData = new HeaderDetailView.DetailData(new String[]{ "时", "价", "均价", "涨幅", "量", });
            }

            minChartContainer.getTreadPriceView().fillHeaderDetail(sp, minChartDetailData);
            // 更新详情视图的数值
            headerDetailView.setDisplayData(minChartDetailData);
        }
    }

    @Override
    public StockVo getDataModel() {
        return dataModel;
    }

    public void setDataModel(StockVo dataModel) {
        // Calls made before setHolder are dropped, not stored, so the stock must be set again
        // after the holder is attached.
        if (holder == null || stockBondRequestManager == null) {
            return;
        }

        // 同一股票，不用更新后续数据，避免重复请求
        if (dataModel == this.dataModel) {
            return;
        }

        // Reaching here means a different instance: the check above compares references, so an
        // equal but distinct StockVo is sent to the manager again.
        this.dataModel = dataModel;
        stockBondRequestManager.setStockVo(dataModel);
    }

    @Override
    public F getHolder() {
        return holder;
    }

    @Override
    public MinChartContainer2<F> getMinChartContainer() {
        return minChartContainer;
    }

    public StockBondRequestManager<F, StockBondContainer<F>> getStockBondRequestManager() {
        return stockBondRequestManager;
    }

    @Override
    public ChartSwitchType getSwitchType() {
        return switchType;
    }

    @Override
    public void setSwitchType(ChartSwitchType switchType) {
        // Only a real change toggles visibility and notifies the manager; passing the current type
        // does nothing.
        if (switchType != this.switchType) {
            this.switchType = switchType;

            // 分时与K线切换显示
            if (switchType == ChartSwitchType.MIN_CHART) {
                minChartContainer.setVisibility(VISIBLE);
                kChartContainer.setVisibility(GONE);
            } else {
                minChartContainer.setVisibility(GONE);
                kChartContainer.setVisibility(VISIBLE);
            }

            // Before setHolder there is no manager, yet the visible chart still switches.
            if (stockBondRequestManager != null) {
                stockBondRequestManager.onSwitchChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == headerPriceView) {
            // 打开当前股票详情
            if (dataModel != null) {
                // Opens a copy built from the current model rather than the model itself.
                StockVo model = new StockVo(dataModel);
                StockNavigator.openStock(getContext(), model, null);
            }

        } else if (v == relatedPlateContainer) {
            // 打开最相关正股详情
            if (dataModel != null) {
                Stock3404Vo pVo = dataModel.getStock3404Vo();
                if (pVo != null) {
                    List<Stock3404Vo.Item> list = pVo.list;
                    if (list != null && !list.isEmpty()) {
                        // Opens only the first related item, the same one refreshHolder shows in
                        // the cell; a missing or empty list makes the tap do nothing.
                        Stock3404Vo.Item item = pVo.list.get(0);
                        // 构建个股信息
                        StockVo model = new StockVo(item.name, item.code, 0, false);
                        StockNavigator.openStock(getContext(), model, null);
                    }
                }
            }
        }
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;

        headerPriceView.setDisplayStyle(displayStyle);

        // Only 0 hides the related cell; every other value shows it.
        if (displayStyle == 0) {
            relatedPlateContainer.setVisibility(GONE);

        } else {
            relatedPlateContainer.setVisibility(VISIBLE);
        }
    }

    public void setHolder(F holder) {
        // 已有请求管理器时更换holder，先取消旧请求
        if (this.holder != holder && stockBondRequestManager != null) {
            stockBondRequestManager.cancelRequests();
        }

        this.holder = holder;
        stockBondRequestManager = new StockBondRequestManager<F, StockBondContainer<F>>(holder, this);
        if (dataModel != null) {
            stockBondRequestManager.setStockVo(dataModel);
        }
    }

    @Override
    public void setKChartDetailViewVisible(boolean visible) {
        // K线详情
        if (visible) {
            // Visibility must change before updateChart, which returns early while the detail view
            // is hidden.
            headerDetailView.setVisibility(VISIBLE);
            priceRowLayout.setVisibility(GONE);
            updateChart();

        } else {
            headerDetailView.setVisibility(GONE);
            priceRowLayout.setVisibility(VISIBLE);
        }
    }

    public void setMinChartDetailViewVisible(boolean visible) {
        // 分时详情
        if (visible) {
            // Same order as the K-line case: the detail view is shown first so
            // updateMinChartDetail passes its visibility check.
            headerDetailView.setVisibility(VISIBLE);
            priceRowLayout.setVisibility(GONE);

            updateMinChartDetail();

        } else {
            headerDetailView.setVisibility(GONE);
            priceRowLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public StockBondKChartContainer<F> getKChartContainer() {
        return kChartContainer;
    }

	@Override
	public void refreshHolder(){
        int displayStyle = this.displayStyle;

		HeaderPriceView priceView = headerPriceView;
		// Runs for every display style: binds the current stock into the price view's data and
		// schedules a redraw.
		priceView.getDisplayData().bindStock(dataModel);
		priceView.postInvalidate();

		// 刷新最相关信息
		if(displayStyle == 1){
			StockRelatedPlateView plateView = relatedPlateView;
			StockRelatedPlateView.PlateInfo data = relatedPlateData;

			if(data == null){
				relatedPlateData = new StockRelatedPlateView.PlateInfo();
			}else{
				data.reset();
			}

			// 取第一个相关正股
			StockVo vo = this.dataModel;
			Stock3404Vo pVo = vo.getStock3404Vo();

			// 相关正股信息就绪
			if(pVo != null){
				List<Stock3404Vo.Item> list = pVo.list;

				if(list != null && !list.isEmpty()){
					Stock3404Vo.Item item = pVo.list.get(0);

					data = relatedPlateData;
					data.name = item.name;
					data.code = item.code;

					// 实时涨幅
					data.price = QuoteFormatter.formatRatioPercent(item.price, item.close);
					LinkageColorStyle colorStyle = LinkageColorStyle.getInstance();
					relatedPlateData.priceColor = colorStyle.colorOf(item.price - item.close);
					// 名称颜色
					relatedPlateData.nameColor = colorStyle.getFallingColor();
				}
			}

			plateView.setDisplayData(relatedPlateData);

		}
	}

    public void setLookFace(LookFace lookFace) {
        // Only WHITE gets the white background, and every other face gets the black one. Both
        // chart containers are themed as well.
        if (lookFace == LookFace.WHITE) {
            relatedPlateView.setBackgroundResource(R.color.bond_related_plate_background_white);
        } else {
            relatedPlateView.setBackgroundResource(R.color.bond_related_plate_background_black);
        }
        minChartContainer.changeLookFace(lookFace);
        kChartContainer.setColorTheme(lookFace);
    }

    /**
     * 更新K线图详情数据序列
     */
    private void fillKChartDetail(int index) {
        // Each K-line row holds open, high, low and close in columns 1 to 4; volume comes from a
        // separate array at the same index.
        StockVo stock = getDataModel();
        long[] kvol = stock != null ? stock.getKVolData() : null;
        int[][] codeInfo;

        final int col_open = 1;
        final int col_high = 2;
        final int col_low = 3;
        final int col_close = 4; // 收盘价

        if (stock != null) {
            codeInfo = stock.getKData();
        } else {
            codeInfo = null;
        }

        // 选中K线数据就绪，避免空
        if (codeInfo != null && index < codeInfo.length && index >= 0) {
            // A missing series or an index outside 0..length-1 leaves every cell at the '--'
            // preset by updateChart.
            int digit = dataModel.getmDecimalLen();

            int temp;
            // Reference price for coloring: the first bar uses the issue price. Later bars pass
            // Integer.MAX_VALUE, which calcChangeRate never reads because it compares them with
            // the previous close.
            if (index == 0) { // 第一根K线取发行价作比较
                temp = dataModel.getIssuePrice();

            } else {
                temp = Integer.MAX_VALUE;
            }

            // 根据标题名称，依次填充数据
            for (int i = 0, len = kChartDetailData.names.length; i < len; i++) {
                String name = kChartDetailData.names[i];

                switch (name) {
                    case "开":
                        kChartDetailData.values[i] = NumberFormatter.format(codeInfo[index][col_open], digit);
                        kChartDetailData.valueColors[i] = calcChangeRate(index, col_open, temp, codeInfo);
                        break;
                    case "高":
                        kChartDetailData.values[i] = NumberFormatter.format(codeInfo[index][col_high], digit);
                        kChartDetailData.valueColors[i] = calcChangeRate(index, col_high, temp, codeInfo);
                        break;
                    case "低":
                        kChartDetailData.values[i] = NumberFormatter.format(codeInfo[index][col_low], digit);
                        kChartDetailData.valueColors[i] = calcChangeRate(index, col_low, temp, codeInfo);
                        break;
                    case "收":
                        kChartDetailData.values[i] = NumberFormatter.format(codeInfo[index][col_close], digit);
                        kChartDetailData.valueColors[i] = calcChangeRate(index, col_close, temp, codeInfo);
                        break;
                    case "量":
                        // Without volume data the cell keeps '--'; its color always stays the
                        // default value color.
                        if (kvol != null) {
                            kChartDetailData.values[i] = Functions.formatVolume(String.valueOf(kvol[index]));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 计算K线详情数值的颜色
     */
    private int calcChangeRate(int index, int column, int temp, int[][] codeInfo) {
        // 第一根K线：无发行价时与开盘价比较，否则与发行价比较
        if (index == 0) {
            // For the first bar, Integer.MAX_VALUE as reference means none, so the value is
            // compared with that bar's own open (column 1). For later bars, e.g. the high of bar 3
            // is colored against bar 2's close, codeInfo[2][4].
            if (temp == Integer.MAX_VALUE) {
                return QuoteFormatter.diffColor(codeInfo[index][column], codeInfo[index][1]);
            }
            return QuoteFormatter.diffColor(codeInfo[index][column], temp);
        }

        // 与前一根K线的收盘价比较
        return QuoteFormatter.diffColor(codeInfo[index][column], codeInfo[index - 1][4]);
    }

	public void onLoginStateChanged(LoginStateListener.LoginState state) {
		// Forwards the login change to the minute chart and asks the manager for level-2 data
		// again; needs setHolder to have run.
		minChartContainer.onLoginStateChanged(state);
		stockBondRequestManager.requestAutoLevel2();
	}
}
