package com.android.dazhihui.ui.widget.stockchart.bond;

/**
 * 买卖盘口及逐笔view接口
 */
public interface IBondDetailSwitchView {

  /**
   * 更新数据 切换mode
   */
  void updateView(BondDetailSwitchViewMode mode);

  /**
   * 获取当前mode
   *
   * @return 当前mode
   */
  BondDetailSwitchViewMode getDetailMode();

  /**
   * 设置当前detail切换监听
   *
   * @param listener 监听
   */
  void setOnDetailModeChangeListener(BondDetailSwitchViewModeChangeListener listener);

  /**
   * Row source for the detail lists: the display labels and the formatted values for each index.
   */
  interface IBondDetailSwitchViewData<Source> {
    /**
     * 获取item数量
     *
     * @return item数量
     */
    int getItemCount();

    /**
     * 获取某个item位置上的名字, 主要使用如买盘1 买盘2 买盘3
     *
     * @param index position
     * @return 显示的文字
     */
    default String[] getItemDisplay(int index) {
        return BondDetailSwitchViewDefaultsKt.$default$getItemDisplay(this, index);
    }

    /**
     * 获取item数据
     *
     * @param index position
     * @return 数据
     */
    Source getItemSource(int index);

    /**
     * item数据对应的颜色
     *
     * @return 颜色
     */
    int[] getColors();

    /**
     * 格式数据
     *
     * @param source item数据
     * @return 格式后的string
     */
    String[] format(Source source);
  }

  /**
   * Data that is a window of a larger list; the positions are indexes into the full list.
   */
  interface IRefreshData<Source> extends IBondDetailSwitchViewData<Source> {
    /**
     * 获取在总数据第一位
     *
     * @return index
     */
    int getFirstPositionInTotal();

    /**
     * 获取在总数据第最后一位
     *
     * @return index
     */
    int getEndPositionInTotal();
  }

  interface IRefreshable {
    /**
     * 刷新完成
     */
    void onRefreshComplete();

    /**
     * 获取下拉刷新监听
     */
    BondDetailSwitchViewPullDownListener getOnPullDownListener();
  }

  /**
   * 整个detail view 状态
   */
  enum BondDetailSwitchViewMode {
    /** 买卖盘口 */
    DELEGATE,
    /** 分笔 */
    QUOTE,
    /** 逐笔 */
    DEAL
  }

  interface BondDetailSwitchViewModeChangeListener {

    /**
     * 状态切换
     */
    void onDetailModeChange(BondDetailSwitchViewMode lastMode, BondDetailSwitchViewMode current);
  }

  interface BondDetailSwitchViewPullDownListener {

    /**
     * The callee calls onRefreshComplete on the given view when loading ends.
     */
    void onBondDetailSwitchViewPullDown(IRefreshable view);
  }
}
