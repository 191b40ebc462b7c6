/*
 * Holds a Data block of four lists of DetailData entries, each a flag_id and an info string, with
 * only getters and setters.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class CybAndSanBan {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Inner, non-static class, so creating one in code needs an enclosing CybAndSanBan. Each list
     * is null until set.
     */
    public class Data {
        private List<DetailData> cyblm;
        private List<DetailData> cybzs;
        private List<DetailData> xsblm;
        private List<DetailData> xsbzs;

        public List<DetailData> getCyblm() {
            return cyblm;
        }

        public List<DetailData> getCybzs() {
            return cybzs;
        }

        public List<DetailData> getXsblm() {
            return xsblm;
        }

        public List<DetailData> getXsbzs() {
            return xsbzs;
        }

        public void setCyblm(List<DetailData> cyblm) {
            this.cyblm = cyblm;
        }

        public void setCybzs(List<DetailData> cybzs) {
            this.cybzs = cybzs;
        }

        public void setXsblm(List<DetailData> xsblm) {
            this.xsblm = xsblm;
        }

        public void setXsbzs(List<DetailData> xsbzs) {
            this.xsbzs = xsbzs;
        }
    }


    /**
     * Has the same two fields as BohaiJJKH.Content but is a separate type, so a list of one cannot
     * be assigned to the other.
     */
    public class DetailData {
        private String flag_id;
        private String info;

        public String getFlag_id() {
            return flag_id;
        }

        public String getInfo() {
            return info;
        }

        public void setFlag_id(String flag_id) {
            this.flag_id = flag_id;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }


}
