/*
 * Contract for a computed chart parameter. calc fills max, min, label distance, axis labels, title
 * texts and paint data of type T, which the getters then return. support tells whether the data
 * allows the calculation, and needReset tells whether the results are stale.
 */
package com.android.dazhihui.ui.model.stock;

public interface LocalMinParam<T> {
    /**
     * 计算最大值，最小值，距离，坐标值等栏目
     */
    void calc();

    /**
     * 清空计算结果
     */
    void clean();

    /**
     * 执行计算
     */
    void doParam();

    /**
     * 坐标间距
     */
    int getDistance();

    /**
     * 获取坐标数组
     */
    String[] getLabelArray();

    int getMax();

    int getMin();

    T getPaintData();

    /**
     * 获取标题栏显示文本信息
     */
    String[] getTitleTextArray();

    boolean needReset();

    void setCurrentIndex(int index);

    void setDecision(SupportDecision decision);

    /**
     * 数据信息是否支持该方法
     */
    boolean support();
}
