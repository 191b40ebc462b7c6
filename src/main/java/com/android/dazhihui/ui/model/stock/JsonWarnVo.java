/*
 * Groups the warning models as static nested classes with public fields: AddWarnVo holds a
 * new-warning request, CurrentWarnResponse wraps a list of CurrentWarnVo entries, and each entry
 * mirrors one stored warning with SN, VA, Pre and the same seven thresholds.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;

/**
 * 预警 model
 */
public class JsonWarnVo {

    /**
     * 新增预警 请求对象
     */
    public static class AddWarnVo {
        public String SC;    // 股票代码
        public int VA = 0;     // 预警间距和
        /**
         * Each threshold starts at -1 while VA starts at 0, so an untouched request carries -1 in
         * every threshold field.
         */
        public float PG = -1; // 快速拉升
        public float PS = -1; // 快速下跌
        public float Inc = -1;// 快速向上突破
        public float Dec = -1;// 快速向下突破
        public float Exc = -1;// 快速涨速
        public float HS = -1; // 快速换手
        public float FS = -1;// 快速放量

        @Override
        public String toString() {
            // Every value is wrapped in single quotes, numbers included.
            return "AddWarnVo{" +
                    "SC='" + SC + '\'' +
                    ", VA='" + VA + '\'' +
                    ", PG='" + PG + '\'' +
                    ", PS='" + PS + '\'' +
                    ", Inc='" + Inc + '\'' +
                    ", Dec='" + Dec + '\'' +
                    ", Exc='" + Exc + '\'' +
                    ", HS='" + HS + '\'' +
                    ", FS='" + FS + '\'' +
                    '}';
        }
    }

    /**
     * 当前预警 / 查询库
     */
    public static class CurrentWarnResponse{
        /**
         * Stays null until assigned, since no empty list is created.
         */
        public ArrayList<CurrentWarnVo> StkLists;
    }

    /**
     * 查询预警库的 一条预 警信息
     */
    public static class CurrentWarnVo {
        public String SC;
        public String SN;
        public int VA;
        public int Pre;
        /**
         * Unlike AddWarnVo, these thresholds take Java's default of 0.0 when not set.
         */
        public float PG;    // 快速拉升
        public float PS;    // 快速下跌
        public float Inc; // 快速向上突破
        public float Dec; // 快速向下突破
        public float Exc; // 快速涨速
        public float HS;    // 快速换手
        public float FS;    // 快速放量

        @Override
        public String toString() {
            return "CurrentWarnVo{" +
                    "SC='" + SC + '\'' +
                    ", SN='" + SN + '\'' +
                    ", VA='" + VA + '\'' +
                    ", Pre='" + Pre + '\'' +
                    ", PG=" + PG +
                    ", PS='" + PS + '\'' +
                    ", Inc='" + Inc + '\'' +
                    ", Dec='" + Dec + '\'' +
                    ", Exc='" + Exc + '\'' +
                    ", HS='" + HS + '\'' +
                    ", FS='" + FS + '\'' +
                    '}';
        }
    }
}
