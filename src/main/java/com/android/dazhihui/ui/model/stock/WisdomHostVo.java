package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * Holds hot message configuration parsed by Gson: data with an image URL and a list of HotMsgs, a
 * header with a vs string, and a local fetch time in milliseconds. isWithinSixHours compares that
 * time with the current clock to decide whether the copy is fresh.
 */
public class WisdomHostVo {

    public Data data;
    public Header header;
    /**
     * Epoch milliseconds stamped locally after a fetch; it is 0 on a new object, which
     * isWithinSixHours treats as old.
     */
    public long time;

    /**
     * 判断数据是否在 6 小时之内
     */
    public boolean isWithinSixHours() {
        // A six hour window: 6 * 60 * 60 * 1000 = 21,600,000 ms.
        long currentTimeMillis = System.currentTimeMillis();

        // abs treats a time in the future, for example after the device clock is set back, the
        // same as one in the past; a time 7 hours old gives 25,200,000 ms, above the limit, so
        // false, and time 0 gives about the current epoch millis, so false.
        long abs = Math.abs(time - currentTimeMillis);

        // The limit is computed in int arithmetic and 21,600,000 stays far below
        // Integer.MAX_VALUE, so nothing overflows before widening to long.
        return abs <= (6 * 60 * 60 * 1000);
    }

    public static class Data {

        private String hotImgUrl;
        private List<HotMsgs> hotMsgs;

        public String getHotImgUrl() {
            return hotImgUrl;
        }

        public void setHotImgUrl(String hotImgUrl) {
            this.hotImgUrl = hotImgUrl;
        }

        public List<HotMsgs> getHotMsgs() {
            return hotMsgs;
        }

        public void setHotMsgs(List<HotMsgs> hotMsgs) {
            this.hotMsgs = hotMsgs;
        }
    }

    public static class HotMsgs {

        private String content;
        private String urlPage;
        private String countid;
        private String dateTime;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrlPage() {
            return urlPage;
        }

        public void setUrlPage(String urlPage) {
            this.urlPage = urlPage;
        }

        public String getCountid() {
            return countid;
        }

        public void setCountid(String countid) {
            this.countid = countid;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }
    }

    public static class Header {

        private String vs;

        public String getVs() {
            return vs;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }
    }
}
