/*
 * Holds a header with a vs string and a list of DataBean rows. Each row has code, name and DSymbol
 * strings, three doubles and an int.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class NewStockInfo {
    private HeaderBean header;
    /**
     * data is null until setData runs. The list passed in is kept as given, so later changes to
     * that list show through getData.
     */
    private List<DataBean> data;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Both nested classes are static, so they can be created without a NewStockInfo instance.
     */
    public static class HeaderBean {
        private String vs;

        public String getVs() {
            return vs;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }
    }

    public static class DataBean {
        private String code;
        private String name;
        private String DSymbol;
        /**
         * The doubles start at 0.0 and kcb at 0, so an unset number cannot be told apart from a
         * real zero.
         */
        private double fxj;
        private double fxsl;
        private double sgsx;
        private int kcb;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDSymbol() {
            return DSymbol;
        }

        public void setDSymbol(String DSymbol) {
            this.DSymbol = DSymbol;
        }

        public double getFxj() {
            return fxj;
        }

        public void setFxj(double fxj) {
            this.fxj = fxj;
        }

        public double getFxsl() {
            return fxsl;
        }

        public void setFxsl(double fxsl) {
            this.fxsl = fxsl;
        }

        public double getSgsx() {
            return sgsx;
        }

        public void setSgsx(double sgsx) {
            this.sgsx = sgsx;
        }

        public int getKcb() {
            return kcb;
        }

        public void setKcb(int kcb) {
            this.kcb = kcb;
        }
    }
}
