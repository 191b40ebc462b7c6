/*
 * Models a nested response made of an error header plus named lists of text entries, where each
 * entry pairs a flag_id with an info string. Header and Data hang off TipJson, and every Data list
 * holds Content items. Nothing is computed, so each getter returns exactly what was set, and any
 * field never set stays null. Header, Data and Content are inner classes, not static nested ones,
 * so creating one in code needs an enclosing TipJson instance, as in tip.new Content().
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class TipJson {
    private Header header;
    private Data data;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }



    /**
     * Carries the numeric error and the vs string; error reads 0 and vs reads null if they are
     * never set.
     */
    public class Header{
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

    /**
     * Each getter returns the stored list itself, so changes made through it are seen by every
     * holder of this Data; callers must check for null before iterating, because a list that was
     * never set stays null.
     */
    public class Data{
        private List<Content> yshy1;//风险测评的协议
        private List<Content> hyzq;//业务开通的协议
        private List<Content> ggtkf;//购股提款风险暨预约协议
        private List<Content> sgtkh1;//衍生品合约申购提示知晓声夫一层
        private List<Content> sgtkh2;
        private List<Content> sgtkh3;
        private List<Content> mzsm1;//免责声明一层
        private List<Content> ysfwxy;//隐私服务协议
        private List<Content> FCTS;//封存提示
        private  List<Content> FXCPQR;//风险测评

        public List<Content> getYshy1() {

            return yshy1;
        }

        public void setYshy1(List<Content> yshy1) {
            this.yshy1 = yshy1;
        }

        public List<Content> getHyzq() {
            return hyzq;
        }

        public void setHyzq(List<Content> hyzq) {
            this.hyzq = hyzq;
        }

        public List<Content> getGgtkf() {
            return ggtkf;
        }

        public void setGgtkf(List<Content> ggtkf) {
            this.ggtkf = ggtkf;
        }

        public List<Content> getSgtkh1() {
            return sgtkh1;
        }

        public void setSgtkh1(List<Content> sgtkh1) {
            this.sgtkh1 = sgtkh1;
        }

        public List<Content> getSgtkh2() {
            return sgtkh2;
        }

        public void setSgtkh2(List<Content> sgtkh2) {
            this.sgtkh2 = sgtkh2;
        }

        public List<Content> getSgtkh3() {
            return sgtkh3;
        }

        public void setSgtkh3(List<Content> sgtkh3) {
            this.sgtkh3 = sgtkh3;
        }

        public List<Content> getMzsm1() {
            return mzsm1;
        }

        public void setMzsm1(List<Content> mzsm1) {
            this.mzsm1 = mzsm1;
        }

        public List<Content> getYsfwxy() {
            return ysfwxy;
        }

        public void setYsfwxy(List<Content> ysfwxy) {
            this.ysfwxy = ysfwxy;
        }

        public List<Content> getFCTS() {
            return FCTS;
        }

        public void setFCTS(List<Content> FCTS) {
            this.FCTS = FCTS;
        }

        public List<Content> getFXCPQR() {
            return FXCPQR;
        }

        public void setFXCPQR(List<Content> FXCPQR) {
            this.FXCPQR = FXCPQR;
        }
    }
    /**
     * Holds one entry: flag_id and info are plain strings with no default, null until set.
     */
    public class Content{
        private String flag_id;
        private String info;

        public String getFlag_id() {
            return flag_id;
        }

        public void setFlag_id(String flag_id) {
            this.flag_id = flag_id;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
