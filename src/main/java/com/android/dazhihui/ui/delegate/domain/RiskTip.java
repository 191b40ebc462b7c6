/*
 * Holds a header with an error number and a vs string, and a data part with a list of INFO entries
 * made of lb, rb, info, flag and value strings. All three nested classes are inner, not static, so
 * each one needs an enclosing RiskTip to be created.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * 风险评测后的风险等级显示
 */
public class RiskTip {
    /**
     * The field names match the lower-case nested class names, so the accessors write
     * RiskTip.header and RiskTip.data to name the types.
     */
    private header header;
    private data data;

    public RiskTip.header getHeader() {
        return header;
    }

    public void setHeader(RiskTip.header header) {
        this.header = header;
    }

    public RiskTip.data getData() {
        return data;
    }

    public void setData(RiskTip.data data) {
        this.data = data;
    }
    public  class header{
        private int error;
        private String vs;

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        public String getVs() {
            return vs;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }
    }

    public class data{
        /**
         * The field INFO and its element type INFO share a name; RiskTip.INFO in the accessors
         * names the class.
         */
        private List<INFO> INFO;

        public List<RiskTip.INFO> getINFO() {
            return INFO;
        }

        public void setINFO(List<RiskTip.INFO> INFO) {
            this.INFO = INFO;
        }
    }

    public class INFO{
        private String lb;
        private String rb;
        private String info;
        private String flag;
        private String value;

        public String getLb() {
            return lb;
        }

        public void setLb(String lb) {
            this.lb = lb;
        }

        public String getRb() {
            return rb;
        }

        public void setRb(String rb) {
            this.rb = rb;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
