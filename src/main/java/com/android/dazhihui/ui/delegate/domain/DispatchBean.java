/*
 * Holds a configuration response: two lists of server entries (dddz and xdddz), a feedback URL, a
 * Notice, start-image data and an update tip. Nested types mirror that shape: StartImg holds a
 * list of StartData, each holding a list of ImgBean, and UpdateMsg wraps one UpdateAndroidMsg in
 * the field android. There is no logic; reference fields stay null and int fields 0 until a setter
 * fills them. Every nested class is an inner, non-static class, so creating one directly needs an
 * enclosing DispatchBean.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class DispatchBean {
    /**
     * dddz and xdddz share the DisPatchAdd type but are stored independently, and neither is
     * checked against the other.
     */
    private List<DisPatchAdd> dddz;
    private List<DisPatchAdd> xdddz;
    private String feedbackurl;
    private Notice notice;
    private StartImg startimg;
    private UpdateMsg tip;

    public List<DisPatchAdd> getDddz() {
        return dddz;
    }

    public String getFeedbackurl() {
        return feedbackurl;
    }

    public Notice getNotice() {
        return notice;
    }

    public StartImg getStartimg() {
        return startimg;
    }

    public UpdateMsg getTip() {
        return tip;
    }

    public List<DisPatchAdd> getXdddz() {
        return xdddz;
    }

    public void setDddz(List<DisPatchAdd> dddz) {
        this.dddz = dddz;
    }

    public void setFeedbackurl(String feedbackurl) {
        this.feedbackurl = feedbackurl;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setStartimg(StartImg startimg) {
        this.startimg = startimg;
    }

    public void setTip(UpdateMsg tip) {
        this.tip = tip;
    }

    public void setXdddz(List<DisPatchAdd> xdddz) {
        this.xdddz = xdddz;
    }

    /**
     * One server entry holding an address, a display name and a port, all as strings with no
     * validation.
     */
    public class DisPatchAdd{
        private String dspip;
        private String dspname;
        /**
         * Kept as text, so a caller that needs a number must parse it and handle a null or
         * non-numeric value.
         */
        private String dspport;

        public String getDspip() {
            return dspip;
        }

        public String getDspname() {
            return dspname;
        }

        public String getDspport() {
            return dspport;
        }

        public void setDspip(String dspip) {
            this.dspip = dspip;
        }

        public void setDspname(String dspname) {
            this.dspname = dspname;
        }

        public void setDspport(String dspport) {
            this.dspport = dspport;
        }
    }

    /**
     * The int fields type, popup and id read 0 when unset, so a 0 cannot be told apart from a
     * missing value. The string fields read null instead.
     */
    public class Notice{
        private int type;
        private int popup;
        private String title;
        private String content;
        private String url;
        private String img;
        /**
         * Raw text; no date parsing or format check happens here.
         */
        private String otime;
        private String summary;
        private String source;
        private int id;
        private String noticelisturl;

        public String getContent() {
            return content;
        }

        public int getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getNoticelisturl() {
            return noticelisturl;
        }

        public String getOtime() {
            return otime;
        }

        public int getPopup() {
            return popup;
        }

        public String getSource() {
            return source;
        }

        public String getSummary() {
            return summary;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setNoticelisturl(String noticelisturl) {
            this.noticelisturl = noticelisturl;
        }

        public void setOtime(String otime) {
            this.otime = otime;
        }

        public void setPopup(int popup) {
            this.popup = popup;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Its only content is a list of StartData, so each image is reached as
     * startimg.data[i].quanshang[j].
     */
    public class StartImg{
        private List<StartData> data;

        public List<StartData> getData() {
            return data;
        }

        public void setData(List<StartData> data) {
            this.data = data;
        }
    }

    public class StartData{
        private List<ImgBean> quanshang;

        public List<ImgBean> getQuanshang() {
            return quanshang;
        }

        public void setQuanshang(List<ImgBean> quanshang) {
            this.quanshang = quanshang;
        }
    }

    /**
     * One image entry. url, adlink and showtime stay as unparsed strings.
     */
    public class ImgBean{
        private String adlink;
        private String url;
        private String pi;
        private String vs;
        /**
         * Holds boxed Integer elements, so unboxing a null element throws NullPointerException.
         */
        private List<Integer> plat;
        private String showtime;

        public String getAdlink() {
            return adlink;
        }

        public String getPi() {
            return pi;
        }

        public List<Integer> getPlat() {
            return plat;
        }

        public String getShowtime() {
            return showtime;
        }

        public String getUrl() {
            return url;
        }

        public String getVs() {
            return vs;
        }

        public void setAdlink(String adlink) {
            this.adlink = adlink;
        }

        public void setPi(String pi) {
            this.pi = pi;
        }

        public void setPlat(List<Integer> plat) {
            this.plat = plat;
        }

        public void setShowtime(String showtime) {
            this.showtime = showtime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }
    }

    /**
     * getAndroid returns null until setAndroid is called, so callers must check it before reading
     * the inner message.
     */
    public class UpdateMsg{
        private UpdateAndroidMsg android;//安卓

        public UpdateAndroidMsg getAndroid() {
            return android;
        }

        public void setAndroid(UpdateAndroidMsg android) {
            this.android = android;
        }
    }

    /**
     * Update details. qz and ts are ints that default to 0, and the remaining fields, including
     * the stime and etime pair, are kept as raw strings. No parsing or ordering check is done on
     * them.
     */
    public class UpdateAndroidMsg {
        private String tipos;
        private String xysjbb;
        private String xzdz;
        private String sjbb;
        private String sjnr;
        /**
         * Primitive int, so an absent value reads 0, the same as an explicit 0.
         */
        private int qz;
        private String stime;
        private String etime;
        private int ts;

        public String getEtime() {
            return etime;
        }

        public int getQz() {
            return qz;
        }

        public String getSjbb() {
            return sjbb;
        }

        public String getSjnr() {
            return sjnr;
        }

        public String getStime() {
            return stime;
        }

        public String getTipos() {
            return tipos;
        }

        public int getTs() {
            return ts;
        }

        public String getXysjbb() {
            return xysjbb;
        }

        public String getXzdz() {
            return xzdz;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public void setQz(int qz) {
            this.qz = qz;
        }

        public void setSjbb(String sjbb) {
            this.sjbb = sjbb;
        }

        public void setSjnr(String sjnr) {
            this.sjnr = sjnr;
        }

        public void setStime(String stime) {
            this.stime = stime;
        }

        public void setTipos(String tipos) {
            this.tipos = tipos;
        }

        public void setTs(int ts) {
            this.ts = ts;
        }

        public void setXysjbb(String xysjbb) {
            this.xysjbb = xysjbb;
        }

        public void setXzdz(String xzdz) {
            this.xzdz = xzdz;
        }
    }
}
