/*
 * Holds one block of tabular data: a list of time-stamped rows (ShuJuData), a list of column
 * attribute records (ShuXingData) and a count. A row is identified only by its ShiJian value.
 * update lets a row overwrite the values of a stored row in place.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

public class DataContent {

    public String Obj;
    /**
     * 数据
     */
    public List<ShuJuData> ShuJu;
    /**
     * 属性
     */
    public List<ShuXingData> ShuXing;
    /**
     * 总个数
     */
    public int ZongGeShu;

    public static class ShuJuData {
        /**
         * 时间
         */
        public long ShiJian;
        public List<Float> JieGuo;

        /**
         * JieGuo is ignored here, so two rows with the same ShiJian are equal even when their
         * values differ. List.indexOf and hash sets therefore treat them as the same row.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || ShuJuData.class != o.getClass()) return false;

            ShuJuData that = (ShuJuData) o;

            return ShiJian == that.ShiJian;

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit time into 32 bits the same way Long.hashCode does, which keeps it
            // consistent with equals on ShiJian alone.
            return (int) (ShiJian ^ (ShiJian >>> 32));
        }

        /**
         * Replaces this row's values with the other row's values and leaves ShiJian as it is. A
         * null argument, or a null or empty value list, leaves the current values untouched.
         */
        public void update(ShuJuData shuJuData) {
            if (shuJuData == null) {
                return;
            }
            List<Float> jieGuo = shuJuData.JieGuo;
            if (jieGuo == null || jieGuo.size() == 0) {
                return;
            }
            // The values are copied element by element into this row's own list, not by taking the
            // source's list reference.
            if (JieGuo == null) {
                JieGuo = new ArrayList<>();
            } else {
                JieGuo.clear();
            }
            JieGuo.addAll(shuJuData.JieGuo);
        }
    }

    public static class ShuXingData {
        /**
         * 名称
         */
        public String MingCheng;
        /**
         * 类型
         */
        public int LeiXing;
        /**
         * 属性
         */
        public int ShuXing;
        /**
         * 对齐
         */
        public int DuiQi;
        /**
         * 扩展属性
         */
        public int KuoZhanShuXing;
        /**
         * 颜色
         */
        public long YanSe;
        /**
         * 层次
         */
        public int CengCi;
        /**
         * 宽度
         */
        public long KuanDu;
        /**
         * 精度
         */
        public long JingDu;
        /**
         * 变量位置
         */
        public int BianLiangWeiZhi;
        public int YouXiaoWeiZhi;
        /**
         * 移动
         */
        public int YiDong;
    }

}
