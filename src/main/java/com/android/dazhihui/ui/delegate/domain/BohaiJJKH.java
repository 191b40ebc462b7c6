/*
 * Holds a response made of a Header, with an int error and a string vs, and a Data block of named
 * lists of Content entries, each a flag_id and an info string. There is no logic: callers read the
 * lists through getters, and any field stays null, or 0 for error, until it is set. Header, Data
 * and Content are inner, non-static classes, so creating one in code needs an enclosing BohaiJJKH
 * instance.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class BohaiJJKH {
    private Data data;
    private Header header;

    public Data getData() {
        return data;
    }
    public Header getHeader() {
        return header;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Inner class, so building one in code needs an outer BohaiJJKH, as in outer.new Header().
     */
    public class Header {
        private int error;
        private String vs;

        /**
         * Reads 0 when never set, so an unset error and an explicit 0 look the same.
         */
        public int getError() {
            return error;
        }

        public String getVs() {
            return vs;
        }

        public void setError(int error) {
            this.error = error;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }
    }


    /**
     * Eleven lists, each of which is null unless its setter was called. Code that reads them must
     * check for null before iterating.
     */
    public class Data {
        private List<Content> FCTS;
        private List<Content> FCTSJG;
        private List<Content> JJKH1;
        private List<Content> JJKH2;
        private List<Content> JJKH3;
        /**
         * The field is named zJJKH4 but its accessors are getJJKH4 and setJJKH4. Anything that
         * matches by field name sees zJJKH4, while accessor-based code sees JJKH4.
         */
        private List<Content> zJJKH4;
        private List<Content> jjkh;
        private List<Content> jjkh2;
        /**
         * The pJJKH5 to pJJKH7 accessors keep the lower-case p, as in getpJJKH5.
         */
        private List<Content> pJJKH5;
        private List<Content> pJJKH6;
        private List<Content> pJJKH7;

        public List<Content> getFCTS() {
            return FCTS;
        }

        public List<Content> getFCTSJG() {
            return FCTSJG;
        }

        public List<Content> getJJKH1() {
            return JJKH1;
        }

        public List<Content> getJJKH2() {
            return JJKH2;
        }

        public List<Content> getJJKH3() {
            return JJKH3;
        }

        /**
         * Returns zJJKH4, because there is no field named JJKH4.
         */
        public List<Content> getJJKH4() {
            return zJJKH4;
        }

        public List<Content> getJjkh() {
            return jjkh;
        }


        public List<Content> getJjkh2() {
            return jjkh2;
        }


        public List<Content> getpJJKH5() {
            return pJJKH5;
        }

        public List<Content> getpJJKH6() {
            return pJJKH6;
        }

        public List<Content> getpJJKH7() {
            return pJJKH7;
        }

        public void setFCTS(List<Content> FCTS) {
            this.FCTS = FCTS;
        }

        public void setFCTSJG(List<Content> FCTSJG) {
            this.FCTSJG = FCTSJG;
        }

        public void setJJKH1(List<Content> JJKH1) {
            this.JJKH1 = JJKH1;
        }

        public void setJJKH2(List<Content> JJKH2) {
            this.JJKH2 = JJKH2;
        }

        public void setJJKH3(List<Content> JJKH3) {
            this.JJKH3 = JJKH3;
        }

        /**
         * Stores the list into zJJKH4.
         */
        public void setJJKH4(List<Content> JJKH4) {
            this.zJJKH4 = JJKH4;
        }

        public void setJjkh(List<Content> jjkh) {
            this.jjkh = jjkh;
        }

        public void setJjkh2(List<Content> jjkh2) {
            this.jjkh2 = jjkh2;
        }

        public void setpJJKH5(List<Content> pJJKH5) {
            this.pJJKH5 = pJJKH5;
        }

        public void setpJJKH6(List<Content> pJJKH6) {
            this.pJJKH6 = pJJKH6;
        }

        public void setpJJKH7(List<Content> pJJKH7) {
            this.pJJKH7 = pJJKH7;
        }
    }

    /**
     * One entry of any Data list. Both strings are stored unchecked and start as null.
     */
    public class Content {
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
