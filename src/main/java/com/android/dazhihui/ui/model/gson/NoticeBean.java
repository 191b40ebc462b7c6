/*
 * Holds a notice response as plain data: a header with a next marker and an error string, and a
 * list of notice items, each carrying content, title, type, id, url, otime and a popup value. The
 * class only stores and returns what it is given. Every getter hands back the reference that was
 * set, and nothing is validated or defaulted, so header and data stay null until they are set.
 */
package com.android.dazhihui.ui.model.gson;

import com.android.dazhihui.common.bean.BaseBean;

import java.util.List;

public class NoticeBean extends BaseBean {

    private HeaderBean header;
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
     * next is typed as a String even though the sample shows 0, so callers must parse it
     * themselves if they need a number.
     */
    public static class HeaderBean {
        /**
         * next : 0
         * error :
         */

        private String next;
        private String error;

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }

    public static class DataBean {

        private String content;
        private String title;
        private int type;
        private int id;
        private String url;
        private String otime;
        /**
         * popup is declared as Object, so it holds whatever value is assigned, and callers must
         * check its runtime type before using it.
         */
        private Object popup;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getOtime() {
            return otime;
        }

        public void setOtime(String otime) {
            this.otime = otime;
        }

        public Object getPopup() {
            return popup;
        }

        public void setPopup(Object popup) {
            this.popup = popup;
        }
    }
}
