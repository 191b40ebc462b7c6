/*
 * Maps one JSON configuration payload onto nested Gson beans. The payload is an object holding a
 * header object and a data object, and the beans expose each key through a getter and a setter.
 * Every bean class has the same four static factories. Two parse a whole string as one bean or as
 * a JSON array of beans. The other two first open the string as an org.json JSONObject, take the
 * text under a given key and hand that text to Gson. Gson fills the private fields by reflection,
 * matching each field name to the JSON key with the same spelling except for one annotated field,
 * so the field names are the wire format. The beans share no state and need no call order; each
 * factory call builds its own Gson and returns new objects.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of the parsed tree. Gson fills data from the JSON key data and header from the key header.
 * Any other top-level key is skipped without error. A missing key leaves its field null, so
 * callers of getData or getHeader must expect null.
 */
public class ThreeMarketHeadVo{

    private DataBean data;
    private HeaderBean header;
    /**
     * Parses str as a JSON array whose elements each have the root shape, giving one bean per
     * element in array order, duplicates included. A null or empty str makes Gson return null
     * instead of an empty list. Malformed text or a top-level object raises Gson's unchecked
     * JsonSyntaxException, which this method lets through to the caller.
     */
    public static List<ThreeMarketHeadVo> arrayXinSanbanHeadVoFromData(String str){

        // The anonymous TypeToken subclass records ArrayList<ThreeMarketHeadVo> as a generic type
        // that survives erasure. If Gson got a plain List class instead, it would have no element
        // type, and each element would come back as a generic map rather than a ThreeMarketHeadVo.
        Type listType = new TypeToken<ArrayList<ThreeMarketHeadVo>>(){}.getType();

        // Whatever Gson builds is returned directly; each call produces a new list that is not
        // held anywhere in this class.
        return new Gson().fromJson(str, listType);
    }

    /**
     * Parses all of str as one root object. For {"header":{"period":5},"data":{}} the result has a
     * HeaderBean whose period is 5 and whose other fields keep their defaults, plus a DataBean
     * whose fields are all null.
     */
    public static ThreeMarketHeadVo objectFromData(String str){

        // The top-level text null also yields a null result rather than an empty root, the same as
        // null or empty input.
        return new Gson().fromJson(str, ThreeMarketHeadVo.class);
    }
    /**
     * Returns the stored DataBean itself rather than a copy, so edits made through it are seen by
     * every holder of this root.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Returns the stored header as it is; null when the JSON had no header key and nothing has set
     * it since.
     */
    public HeaderBean getHeader() {
        return header;
    }

    /**
     * Replaces the data reference without copying it; no parsing happens, and the header is left
     * as it was.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    /**
     * Two-step lookup for a root object nested under key in a larger JSON object. org.json opens
     * str, the value under key is taken out as text, and Gson parses that text. With str
     * {"result":{"header":{},"data":{}}} and key "result", the returned root has both fields
     * non-null.
     */
    public static ThreeMarketHeadVo objectFromData(String str, String key){

    try {
        // Fails with a JSONException, handled below, when str is not the text of a JSON object,
        // for example a top-level array that starts with [.
        JSONObject jsonObject = new JSONObject(str);

        // getString throws JSONException when key is absent. When the value is a nested object or
        // array, it is turned back into its JSON text, which is what lets Gson parse it here. A
        // value whose shape does not fit a root object makes Gson throw JsonSyntaxException
        // instead, which is not a JSONException and so escapes the catch.
        return new Gson().fromJson( jsonObject.getString(key), ThreeMarketHeadVo.class);
    } catch (JSONException e) {
        // The error is only printed. Execution then falls through to return null, so that null is
        // the caller's only sign of the failure.
        e.printStackTrace();
    }

        // This null covers both a str that is not a JSON object and a missing key; callers cannot
        // tell the two apart from the return value.
        return null;
    }

    /**
     * List counterpart of the keyed lookup, where the value under key must be a JSON array of
     * root-shaped objects. For {"items":[{...},{...}]} with key "items", it returns a two-element
     * list in the array's order.
     */
    public static  List<ThreeMarketHeadVo> arrayXinSanbanHeadVoFromData(String str, String key){

        try {
            JSONObject jsonObject = new JSONObject(str);

            // Same erasure-proof type token as in the one-argument list factory, built again on
            // each call.
            Type listType = new TypeToken<ArrayList<ThreeMarketHeadVo>>(){}.getType();

            // Even when both org.json steps succeed, the result can be null. A key whose value is
            // the empty string "" passes getString, and Gson maps empty text to null rather than
            // to an empty list.
            return new Gson().fromJson( jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the list variant returns a new, empty, mutable ArrayList instead of
        // null, unlike the keyed object factory above. A loop over the result of a failed lookup
        // therefore runs zero times.
        return new ArrayList();
    }

    /**
     * Bean for the header object, holding flat values plus four lists of small beans. Gson starts
     * from the class's implicit no-argument constructor and assigns only the keys it finds. So
     * every int field left out of the JSON stays 0, and every String or List field left out stays
     * null.
     */
    public static class HeaderBean {

        /**
         * String fields take a JSON string as it is. Gson's string reading also accepts a bare
         * JSON number or boolean and keeps its text, so {"accountUrl":12} stores "12".
         */
        private String accountUrl;
        private String stPurchase;
        private String jzPurchase;
        private String bdwPurchase;
        private String wpdnPurchase;
        private String hisData;
        private String vipUrl;
        private String customer;
        private String simplDetailUrl;
        private String scoreboard;
        private String vs;
        private String inTime;
        /**
         * Int fields accept JSON integers and numeric strings, so "30" and 30 both store 30. A
         * value such as 1.5 or "abc" makes Gson throw JsonSyntaxException and abandons the whole
         * parse. An explicit JSON null leaves the field at 0.
         */
        private int period;
        private int lengthTime;
        private String showUrl;
        private String level2Url;
        private String huiYenDongUrl;
        /**
         * Values are stored exactly as received, with no range checks, so a zero or negative
         * number here reaches callers unchanged.
         */
        private int refreshTime;
        private String domainUrl;
        private int exposureTime;
        private String transactionUrl;
        private String iosMarketUrl;
        private String androidMarketUrl;
        private String diaUrl;
        private String aiAndroidJiuzhuan;
        /**
         * Flags of this kind are plain ints, so after parsing a missing key and an explicit 0 look
         * the same. A caller that needs the difference must inspect the raw JSON.
         */
        private int isShowBird;
        private int kjSeconds;
        private String aiIosRobot;
        private int wordLength;
        private String aiIosShuangt;
        private String detailUrl;
        private String aiAndroidShuangt;
        private String aiVipUrl;
        private String scourUrl;
        private int isAuth;
        private String accountListUrl;
        private int displayModul;
        private String aiAndroidRobot;
        private String aiIosJiuzhuan;
        private String shareCode;
        private int videoSize;

        /**
         * The fields from here on follow the same binding rules as those above; each still needs a
         * JSON key spelled exactly like the field name.
         */
        private int showTable;
        private int isKcBank;
        /**
         * Declared as a String, although its neighbours with the is prefix are ints. A JSON 1 is
         * stored as the text "1" and a JSON true as "true", so checks on it must compare strings.
         */
        private String isUpload;
        private int displayModulNext;
        private int hysSeconds;
        private int backMinute;
        private int guqunMinuteT;
        private int backDefTabMinute;
        private int iskcbshou;
        private int isHotStock;
        private int isTable;
        /**
         * Each list field is built from a JSON array of objects, one bean per element in array
         * order, with duplicates kept. An absent key leaves the field null, not an empty list. A
         * JSON object where an array is expected stops the parse with JsonSyntaxException.
         */
        private List<AgreementMsgBean> agreementMsg;
        private List<RightRmTopBean> rightRmTop;
        private List<ZdpMenuBean> zdpMenu;
        private List<ImForbiddenTipsBean> imForbiddenTips;
        /**
         * Parses str as a JSON array of header objects. As with every one-argument factory here,
         * null or empty text yields null, and malformed text throws Gson's unchecked exception.
         */
        public static List<HeaderBean> arrayHeaderBeanFromData(String str){

            Type listType = new TypeToken<ArrayList<HeaderBean>>(){}.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Parses all of str as a single header object, for text that already holds only the header
         * part of the payload.
         */
        public static HeaderBean objectFromData(String str){

            return new Gson().fromJson(str, HeaderBean.class);
        }
        /**
         * Getters return field values untouched, with no defaults substituted, so an absent String
         * key reaches the caller as null.
         */
        public String getAccountUrl() {
            return accountUrl;
        }

        public String getStPurchase() {
            return stPurchase;
        }

        public String getJzPurchase() {
            return jzPurchase;
        }

        public String getBdwPurchase() {
            return bdwPurchase;
        }

        public String getWpdnPurchase() {
            return wpdnPurchase;
        }

        public String getHisData() {
            return hisData;
        }

        public String getVipUrl() {
            return vipUrl;
        }

        public String getCustomer() {
            return customer;
        }

        public String getSimplDetailUrl() {
            return simplDetailUrl;
        }

        public String getScoreboard() {
            return scoreboard;
        }

        public String getVs() {
            return vs;
        }

        public String getInTime() {
            return inTime;
        }

        public int getPeriod() {
            return period;
        }

        public int getLengthTime() {
            return lengthTime;
        }

        public String getShowUrl() {
            return showUrl;
        }

        public String getLevel2Url() {
            return level2Url;
        }

        public String getHuiYenDongUrl() {
            return huiYenDongUrl;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public String getDomainUrl() {
            return domainUrl;
        }

        public int getExposureTime() {
            return exposureTime;
        }

        public String getTransactionUrl() {
            return transactionUrl;
        }

        public String getIosMarketUrl() {
            return iosMarketUrl;
        }

        public String getAndroidMarketUrl() {
            return androidMarketUrl;
        }

        public String getDiaUrl() {
            return diaUrl;
        }

        public String getAiAndroidJiuzhuan() {
            return aiAndroidJiuzhuan;
        }

        public int getIsShowBird() {
            return isShowBird;
        }

        public int getKjSeconds() {
            return kjSeconds;
        }

        public String getAiIosRobot() {
            return aiIosRobot;
        }

        public int getWordLength() {
            return wordLength;
        }

        public String getAiIosShuangt() {
            return aiIosShuangt;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getAiAndroidShuangt() {
            return aiAndroidShuangt;
        }

        public String getAiVipUrl() {
            return aiVipUrl;
        }

        public String getScourUrl() {
            return scourUrl;
        }

        public int getIsAuth() {
            return isAuth;
        }

        public String getAccountListUrl() {
            return accountListUrl;
        }

        public int getDisplayModul() {
            return displayModul;
        }

        public String getAiAndroidRobot() {
            return aiAndroidRobot;
        }

        public String getAiIosJiuzhuan() {
            return aiIosJiuzhuan;
        }

        public String getShareCode() {
            return shareCode;
        }


        public int getVideoSize() {
            return videoSize;
        }


        public int getShowTable() {
            return showTable;
        }

        public int getIsKcBank() {
            return isKcBank;
        }

        public String getIsUpload() {
            return isUpload;
        }

        public int getDisplayModulNext() {
            return displayModulNext;
        }

        public int getHysSeconds() {
            return hysSeconds;
        }

        public int getBackMinute() {
            return backMinute;
        }

        public int getGuqunMinuteT() {
            return guqunMinuteT;
        }

        public int getBackDefTabMinute() {
            return backDefTabMinute;
        }

        public int getIskcbshou() {
            return iskcbshou;
        }

        public int getIsHotStock() {
            return isHotStock;
        }

        public int getIsTable() {
            return isTable;
        }

        /**
         * Hands back the stored list itself; adding or removing elements through it changes this
         * header's contents.
         */
        public List<AgreementMsgBean> getAgreementMsg() {
            return agreementMsg;
        }

        public List<RightRmTopBean> getRightRmTop() {
            return rightRmTop;
        }

        public List<ZdpMenuBean> getZdpMenu() {
            return zdpMenu;
        }

        public List<ImForbiddenTipsBean> getImForbiddenTips() {
            return imForbiddenTips;
        }

        /**
         * Setters only assign. Gson writes fields directly by reflection and never calls these
         * setters, so logic added to one would not run during parsing.
         */
        public void setAccountUrl(String accountUrl) {
            this.accountUrl = accountUrl;
        }

        public void setStPurchase(String stPurchase) {
            this.stPurchase = stPurchase;
        }

        public void setJzPurchase(String jzPurchase) {
            this.jzPurchase = jzPurchase;
        }

        public void setBdwPurchase(String bdwPurchase) {
            this.bdwPurchase = bdwPurchase;
        }

        public void setWpdnPurchase(String wpdnPurchase) {
            this.wpdnPurchase = wpdnPurchase;
        }

        public void setHisData(String hisData) {
            this.hisData = hisData;
        }

        public void setVipUrl(String vipUrl) {
            this.vipUrl = vipUrl;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
        }

        public void setSimplDetailUrl(String simplDetailUrl) {
            this.simplDetailUrl = simplDetailUrl;
        }

        public void setScoreboard(String scoreboard) {
            this.scoreboard = scoreboard;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }

        public void setInTime(String inTime) {
            this.inTime = inTime;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public void setLengthTime(int lengthTime) {
            this.lengthTime = lengthTime;
        }

        public void setShowUrl(String showUrl) {
            this.showUrl = showUrl;
        }

        public void setLevel2Url(String level2Url) {
            this.level2Url = level2Url;
        }

        public void setHuiYenDongUrl(String huiYenDongUrl) {
            this.huiYenDongUrl = huiYenDongUrl;
        }

        public void setRefreshTime(int refreshTime) {
            this.refreshTime = refreshTime;
        }

        public void setDomainUrl(String domainUrl) {
            this.domainUrl = domainUrl;
        }

        public void setExposureTime(int exposureTime) {
            this.exposureTime = exposureTime;
        }

        public void setTransactionUrl(String transactionUrl) {
            this.transactionUrl = transactionUrl;
        }

        public void setIosMarketUrl(String iosMarketUrl) {
            this.iosMarketUrl = iosMarketUrl;
        }

        public void setAndroidMarketUrl(String androidMarketUrl) {
            this.androidMarketUrl = androidMarketUrl;
        }

        public void setDiaUrl(String diaUrl) {
            this.diaUrl = diaUrl;
        }

        public void setAiAndroidJiuzhuan(String aiAndroidJiuzhuan) {
            this.aiAndroidJiuzhuan = aiAndroidJiuzhuan;
        }

        public void setIsShowBird(int isShowBird) {
            this.isShowBird = isShowBird;
        }

        public void setKjSeconds(int kjSeconds) {
            this.kjSeconds = kjSeconds;
        }

        public void setAiIosRobot(String aiIosRobot) {
            this.aiIosRobot = aiIosRobot;
        }

        public void setWordLength(int wordLength) {
            this.wordLength = wordLength;
        }

        public void setAiIosShuangt(String aiIosShuangt) {
            this.aiIosShuangt = aiIosShuangt;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setAiAndroidShuangt(String aiAndroidShuangt) {
            this.aiAndroidShuangt = aiAndroidShuangt;
        }

        public void setAiVipUrl(String aiVipUrl) {
            this.aiVipUrl = aiVipUrl;
        }

        public void setScourUrl(String scourUrl) {
            this.scourUrl = scourUrl;
        }

        public void setIsAuth(int isAuth) {
            this.isAuth = isAuth;
        }

        public void setAccountListUrl(String accountListUrl) {
            this.accountListUrl = accountListUrl;
        }

        public void setDisplayModul(int displayModul) {
            this.displayModul = displayModul;
        }

        public void setAiAndroidRobot(String aiAndroidRobot) {
            this.aiAndroidRobot = aiAndroidRobot;
        }

        public void setAiIosJiuzhuan(String aiIosJiuzhuan) {
            this.aiIosJiuzhuan = aiIosJiuzhuan;
        }

        public void setShareCode(String shareCode) {
            this.shareCode = shareCode;
        }


        public void setVideoSize(int videoSize) {
            this.videoSize = videoSize;
        }


        public void setShowTable(int showTable) {
            this.showTable = showTable;
        }

        public void setIsKcBank(int isKcBank) {
            this.isKcBank = isKcBank;
        }

        public void setIsUpload(String isUpload) {
            this.isUpload = isUpload;
        }

        public void setDisplayModulNext(int displayModulNext) {
            this.displayModulNext = displayModulNext;
        }

        public void setHysSeconds(int hysSeconds) {
            this.hysSeconds = hysSeconds;
        }

        public void setBackMinute(int backMinute) {
            this.backMinute = backMinute;
        }

        public void setGuqunMinuteT(int guqunMinuteT) {
            this.guqunMinuteT = guqunMinuteT;
        }

        public void setBackDefTabMinute(int backDefTabMinute) {
            this.backDefTabMinute = backDefTabMinute;
        }

        public void setIskcbshou(int iskcbshou) {
            this.iskcbshou = iskcbshou;
        }

        public void setIsHotStock(int isHotStock) {
            this.isHotStock = isHotStock;
        }

        public void setIsTable(int isTable) {
            this.isTable = isTable;
        }

        /**
         * Keeps the caller's list reference rather than copying it, so later changes the caller
         * makes to that list show through getAgreementMsg.
         */
        public void setAgreementMsg(List<AgreementMsgBean> agreementMsg) {
            this.agreementMsg = agreementMsg;
        }

        public void setRightRmTop(List<RightRmTopBean> rightRmTop) {
            this.rightRmTop = rightRmTop;
        }

        public void setZdpMenu(List<ZdpMenuBean> zdpMenu) {
            this.zdpMenu = zdpMenu;
        }

        public void setImForbiddenTips(List<ImForbiddenTipsBean> imForbiddenTips) {
            this.imForbiddenTips = imForbiddenTips;
        }

        /**
         * Keyed lookup for a header nested inside a larger object. With str
         * {"header":{"isAuth":1}} and key "header", it yields a header whose isAuth is 1. A
         * missing key or an unparsable str gives null after the stack trace is printed.
         */
        public static HeaderBean objectFromData(String str, String key){

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString turns the nested header back into text and Gson parses it again, so each
            // field goes through the same rules as in a direct parse.
            return new Gson().fromJson( jsonObject.getString(key), HeaderBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

            return null;
        }

        /**
         * List form of the keyed lookup; the value under key must be a JSON array of header
         * objects.
         */
        public static  List<HeaderBean> arrayHeaderBeanFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<HeaderBean>>(){}.getType();

                return new Gson().fromJson( jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException; Gson's own exceptions from the parse above still
            // propagate to the caller.
            return new ArrayList();
        }

        /**
         * Element of the header's agreementMsg array, holding two strings bound from the keys type
         * and content. A missing key leaves its field null.
         */
        public static class AgreementMsgBean {

            private String type;
            private String content;

            /**
             * Parses a bare JSON array of agreement entries, for instance text that already holds
             * only the agreementMsg value.
             */
            public static List<AgreementMsgBean> arrayAgreementMsgBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<AgreementMsgBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Parses one agreement entry from the whole of str; {"type":"a","content":"b"} gives
             * type "a" and content "b".
             */
            public static AgreementMsgBean objectFromData(String str){

                return new Gson().fromJson(str, AgreementMsgBean.class);
            }
            public String getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setContent(String content) {
                this.content = content;
            }

            /**
             * Looks up key in the outer object and parses its value as one entry. Returns null
             * when the outer text is not a JSON object or the key is absent.
             */
            public static AgreementMsgBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), AgreementMsgBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Looks up key and parses its value as an array of entries. Given the header object's
             * text and the key "agreementMsg", it produces the same elements Gson would have
             * placed in that field.
             */
            public static  List<AgreementMsgBean> arrayAgreementMsgBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<AgreementMsgBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Has the same two string keys as AgreementMsgBean, declared in the other order. Gson
         * matches by name, so declaration order has no effect. The two classes are still distinct,
         * and a list of one cannot be stored in the other's field.
         */
        public static class ImForbiddenTipsBean {

            private String content;
            private String type;

            /**
             * Parses a JSON array of tip entries, keeping the array order.
             */
            public static List<ImForbiddenTipsBean> arrayImForbiddenTipsBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<ImForbiddenTipsBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Parses a single tip entry from the whole of str.
             */
            public static ImForbiddenTipsBean objectFromData(String str){

                return new Gson().fromJson(str, ImForbiddenTipsBean.class);
            }
            public String getContent() {
                return content;
            }

            public String getType() {
                return type;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Keyed single-entry lookup. A JSON array under key causes a Gson JsonSyntaxException,
             * not a JSONException, so it escapes the catch instead of becoming null.
             */
            public static ImForbiddenTipsBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), ImForbiddenTipsBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup. The empty list returned on a JSONException is a new instance on
             * each failure, so callers may fill it without affecting other results.
             */
            public static  List<ImForbiddenTipsBean> arrayImForbiddenTipsBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ImForbiddenTipsBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the header's zdpMenu array. It has the menu shape shared by many beans here:
         * an int countid and the four strings imagepath, menuname, type and callurl.
         */
        public static class ZdpMenuBean {

            /**
             * The only numeric field in this shape. "3" parses to 3, while non-numeric text stops
             * the whole parse with JsonSyntaxException.
             */
            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            /**
             * Parses a JSON array of menu entries in array order.
             */
            public static List<ZdpMenuBean> arrayZdpMenuBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<ZdpMenuBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Parses one menu entry from the whole of str.
             */
            public static ZdpMenuBean objectFromData(String str){

                return new Gson().fromJson(str, ZdpMenuBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            /**
             * Keyed single lookup. Applied to the header text with key "zdpMenu", whose value is
             * an array, it throws Gson's JsonSyntaxException rather than returning null. The array
             * factory below is the one that matches that key.
             */
            public static ZdpMenuBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), ZdpMenuBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup, suited to the zdpMenu key of the header object.
             */
            public static  List<ZdpMenuBean> arrayZdpMenuBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ZdpMenuBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Has the same fields as ZdpMenuBean but is a separate class, so the header's rightRmTop
         * and zdpMenu lists cannot be exchanged without copying values across.
         */
        public static class RightRmTopBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            /**
             * Parses a JSON array of entries of this shape.
             */
            public static List<RightRmTopBean> arrayRightRmTopBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<RightRmTopBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Parses one entry from the whole of str.
             */
            public static RightRmTopBean objectFromData(String str){

                return new Gson().fromJson(str, RightRmTopBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            /**
             * Keyed single lookup; returns null after a missing key or a str that is not a JSON
             * object.
             */
            public static RightRmTopBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), RightRmTopBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup. An empty array under key gives an empty list, and a failed
             * lookup gives a separate new empty list.
             */
            public static  List<RightRmTopBean> arrayRightRmTopBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<RightRmTopBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }
    }

    /**
     * Bean for the data object. Four of its keys hold single objects (hysModular, gubaModular,
     * domainUrl, listenCloud) and the rest hold arrays. No field here is primitive, so each one
     * stays null until its matching key appears in the JSON.
     */
    public static class DataBean {

        /**
         * Bound from the JSON key hsMarket. As with every field in this class, the field name
         * doubles as the JSON key.
         */
        private List<HsMarketBean> hsMarket;
        private HysModularBean hysModular;
        private GubaModularBean gubaModular;
        private List<XsbMarketBean> xsbMarket;
        private List<HjMarketBean> hjMarket;
        private List<KcMarketBean> kcMarket;
        private List<GroupImBean> groupIm;
        private List<OwnerUserBean> ownerUser;
        private List<TopMenuBean> topMenu;
        private List<NewPersonalBean> newPersonal;
        private List<AgTradeMenuBean> agTradeMenu;
        private List<GmyTradeMenuBean> gmyTradeMenu;
        private List<PersonalMenuBean> personalMenu;
        private DomainUrlBean domainUrl;
        /**
         * String lists take arrays of JSON strings. Gson also stores a number element as its text,
         * so [600,"a"] becomes "600" and "a".
         */
        private List<String> xsbIndexMark;
        /**
         * Wildcard lists get no element bean, so Gson fills them with generic values. JSON strings
         * arrive as String, numbers as Double, booleans as Boolean and objects as maps, and the
         * reader must check or cast each element.
         */
        private List<?> kcIndexMark;
        private List<String> engIndexMark;
        private List<String> hjIndexMark;
        private List<ButtonConfBean> buttonConf;
        private ListenCloudBean listenCloud;
        /**
         * Another untyped list; for example, [1,2] arrives as the Double values 1.0 and 2.0 rather
         * than as Integer values.
         */
        private List<?> indexNum;
        private List<ConfigBean> config;

        /**
         * Bound from the key groupMenu. Its getter and setter sit further down, away from the
         * others, which makes no difference to Gson because it reads fields directly.
         */
        private List<GroupMenuBean> groupMenu;

        /**
         * Parses a JSON array of data objects; each element becomes a complete DataBean with all
         * its nested beans.
         */
        public static List<DataBean> arrayDataBeanFromData(String str){

            Type listType = new TypeToken<ArrayList<DataBean>>(){}.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Parses all of str as one data object, building every nested list and bean in a single
         * pass.
         */
        public static DataBean objectFromData(String str){

            return new Gson().fromJson(str, DataBean.class);
        }
        /**
         * Returns the stored list itself; an absent hsMarket key yields null here, not an empty
         * list.
         */
        public List<HsMarketBean> getHsMarket() {
            return hsMarket;
        }

        public List<XsbMarketBean> getXsbMarket() {
            return xsbMarket;
        }

        public List<HjMarketBean> getHjMarket() {
            return hjMarket;
        }

        public List<KcMarketBean> getKcMarket() {
            return kcMarket;
        }

        public List<GroupImBean> getGroupIm() {
            return groupIm;
        }

        public List<OwnerUserBean> getOwnerUser() {
            return ownerUser;
        }

        public List<TopMenuBean> getTopMenu() {
            return topMenu;
        }

        public List<NewPersonalBean> getNewPersonal() {
            return newPersonal;
        }

        public List<AgTradeMenuBean> getAgTradeMenu() {
            return agTradeMenu;
        }

        public List<GmyTradeMenuBean> getGmyTradeMenu() {
            return gmyTradeMenu;
        }

        public List<PersonalMenuBean> getPersonalMenu() {
            return personalMenu;
        }

        public DomainUrlBean getDomainUrl() {
            return domainUrl;
        }

        public List<String> getXsbIndexMark() {
            return xsbIndexMark;
        }

        /**
         * Typed only as List<?>, so callers see each element as Object and must test its runtime
         * type before use.
         */
        public List<?> getKcIndexMark() {
            return kcIndexMark;
        }

        public List<String> getEngIndexMark() {
            return engIndexMark;
        }

        public List<String> getHjIndexMark() {
            return hjIndexMark;
        }

        public List<ButtonConfBean> getButtonConf() {
            return buttonConf;
        }

        /**
         * Null when the data object lacks a listenCloud key; otherwise the single parsed bean.
         */
        public ListenCloudBean getListenCloud() {
            return listenCloud;
        }

        public List<?> getIndexNum() {
            return indexNum;
        }

        /**
         * Returns the config list as parsed, in JSON array order.
         */
        public List<ConfigBean> getConfig() {
            return config;
        }

        public void setHsMarket(List<HsMarketBean> hsMarket) {
            this.hsMarket = hsMarket;
        }

        public void setXsbMarket(List<XsbMarketBean> xsbMarket) {
            this.xsbMarket = xsbMarket;
        }

        public void setHjMarket(List<HjMarketBean> hjMarket) {
            this.hjMarket = hjMarket;
        }

        public void setKcMarket(List<KcMarketBean> kcMarket) {
            this.kcMarket = kcMarket;
        }

        public void setGroupIm(List<GroupImBean> groupIm) {
            this.groupIm = groupIm;
        }

        public void setOwnerUser(List<OwnerUserBean> ownerUser) {
            this.ownerUser = ownerUser;
        }

        public void setTopMenu(List<TopMenuBean> topMenu) {
            this.topMenu = topMenu;
        }

        public void setNewPersonal(List<NewPersonalBean> newPersonal) {
            this.newPersonal = newPersonal;
        }

        public void setAgTradeMenu(List<AgTradeMenuBean> agTradeMenu) {
            this.agTradeMenu = agTradeMenu;
        }

        public void setGmyTradeMenu(List<GmyTradeMenuBean> gmyTradeMenu) {
            this.gmyTradeMenu = gmyTradeMenu;
        }

        public void setPersonalMenu(List<PersonalMenuBean> personalMenu) {
            this.personalMenu = personalMenu;
        }

        public void setDomainUrl(DomainUrlBean domainUrl) {
            this.domainUrl = domainUrl;
        }

        public void setXsbIndexMark(List<String> xsbIndexMark) {
            this.xsbIndexMark = xsbIndexMark;
        }

        public void setKcIndexMark(List<?> kcIndexMark) {
            this.kcIndexMark = kcIndexMark;
        }

        public void setEngIndexMark(List<String> engIndexMark) {
            this.engIndexMark = engIndexMark;
        }

        public void setHjIndexMark(List<String> hjIndexMark) {
            this.hjIndexMark = hjIndexMark;
        }

        /**
         * Stores the given list reference. Passing null is allowed and makes getButtonConf return
         * null.
         */
        public void setButtonConf(List<ButtonConfBean> buttonConf) {
            this.buttonConf = buttonConf;
        }

        public void setListenCloud(ListenCloudBean listenCloud) {
            this.listenCloud = listenCloud;
        }

        public void setIndexNum(List<?> indexNum) {
            this.indexNum = indexNum;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        /**
         * Null when the data object has no hysModular key, so callers should check before reading
         * isDisplay from it.
         */
        public HysModularBean getHysModular() {
            return hysModular;
        }

        public void setHysModular(HysModularBean hysModular) {
            this.hysModular = hysModular;
        }

        public GubaModularBean getGubaModular() {
            return gubaModular;
        }

        public void setGubaModular(GubaModularBean gubaModular) {
            this.gubaModular = gubaModular;
        }

        public List<GroupMenuBean> getGroupMenu() {
            return groupMenu;
        }

        public void setGroupMenu(List<GroupMenuBean> groupMenu) {
            this.groupMenu = groupMenu;
        }


        /**
         * Keyed lookup for a data object nested under key, for example str holding the whole
         * payload and key "data". Returns null after printing the trace if str is not a JSON
         * object or the key is absent.
         */
        public static DataBean objectFromData(String str, String key){

        try {
            JSONObject jsonObject = new JSONObject(str);

            // The nested data text is parsed a second time here, so a large data object is read
            // once by org.json and once by Gson.
            return new Gson().fromJson( jsonObject.getString(key), DataBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

            return null;
        }

        /**
         * List form of the keyed lookup; the value under key must be a JSON array of data objects.
         */
        public static  List<DataBean> arrayDataBeanFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<DataBean>>(){}.getType();

                return new Gson().fromJson( jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Empty fallback returned only for org.json failures; a Gson failure on the parse
            // above still throws.
            return new ArrayList();
        }

        /**
         * Bean for the single hysModular object: a string name, an untyped list and an int flag.
         */
        public static class HysModularBean {

            private String hysName;
            /**
             * Untyped list whose elements keep Gson's generic forms, so numbers arrive as Double.
             */
            private List<?> excludeDisplay;
            /**
             * Int flag that stays 0 when the key is missing or holds JSON null.
             */
            private int isDisplay;

            /**
             * Parses a JSON array of objects of this shape.
             */
            public static List<HysModularBean> arrayHysModularBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<HysModularBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Parses one object of this shape from the whole of str.
             */
            public static HysModularBean objectFromData(String str){

                return new Gson().fromJson(str, HysModularBean.class);
            }
            public String getHysName() {
                return hysName;
            }

            public List<?> getExcludeDisplay() {
                return excludeDisplay;
            }

            public int getIsDisplay() {
                return isDisplay;
            }

            public void setHysName(String hysName) {
                this.hysName = hysName;
            }

            public void setExcludeDisplay(List<?> excludeDisplay) {
                this.excludeDisplay = excludeDisplay;
            }

            public void setIsDisplay(int isDisplay) {
                this.isDisplay = isDisplay;
            }

            /**
             * Keyed single lookup, for instance key "hysModular" against the data object's text.
             */
            public static HysModularBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), HysModularBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup; returns a new empty list when org.json fails.
             */
            public static  List<HysModularBean> arrayHysModularBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<HysModularBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Bean for the gubaModular object: an int flag and two untyped lists whose elements stay
         * in Gson's generic forms.
         */
        public static class GubaModularBean {

            private int isDisplay;
            /**
             * Untyped, so a list like ["a",1] arrives as the String "a" and the Double 1.0.
             */
            private List<?> stockDisplay;
            private List<?> typeDisplay;

            /**
             * Parses a JSON array of objects of this shape.
             */
            public static List<GubaModularBean> arrayGubaModularBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<GubaModularBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Parses one object from the whole of str; an absent isDisplay key gives 0.
             */
            public static GubaModularBean objectFromData(String str){

                return new Gson().fromJson(str, GubaModularBean.class);
            }
            public int getIsDisplay() {
                return isDisplay;
            }

            public List<?> getStockDisplay() {
                return stockDisplay;
            }

            public List<?> getTypeDisplay() {
                return typeDisplay;
            }

            public void setIsDisplay(int isDisplay) {
                this.isDisplay = isDisplay;
            }

            public void setStockDisplay(List<?> stockDisplay) {
                this.stockDisplay = stockDisplay;
            }

            public void setTypeDisplay(List<?> typeDisplay) {
                this.typeDisplay = typeDisplay;
            }

            /**
             * Keyed single lookup; returns null when org.json fails.
             */
            public static GubaModularBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), GubaModularBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup with an empty-list fallback.
             */
            public static  List<GubaModularBean> arrayGubaModularBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<GubaModularBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the groupMenu array: the common menu fields plus the strings menutype and
         * dicType. type and menutype are separate keys, each bound on its own, and either may be
         * null when missing.
         */
        public static class GroupMenuBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String menutype;
            private String dicType;
            private String callurl;
            private String type;

            /**
             * Parses a JSON array of group menu entries in array order.
             */
            public static List<GroupMenuBean> arrayGroupMenuBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<GroupMenuBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Parses one group menu entry from the whole of str.
             */
            public static GroupMenuBean objectFromData(String str){

                return new Gson().fromJson(str, GroupMenuBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getMenutype() {
                return menutype;
            }

            public String getDicType() {
                return dicType;
            }

            public String getCallurl() {
                return callurl;
            }

            public String getType() {
                return type;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setMenutype(String menutype) {
                this.menutype = menutype;
            }

            public void setDicType(String dicType) {
                this.dicType = dicType;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Keyed single lookup; returns null when str is not a JSON object or key is absent.
             */
            public static GroupMenuBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), GroupMenuBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup. With the data object's text and key "groupMenu", it yields the
             * same elements Gson would place in that field.
             */
            public static  List<GroupMenuBean> arrayGroupMenuBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<GroupMenuBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the hsMarket array, with the shared menu shape. Like the other classes of
         * that shape, it is a distinct type tied to its own list field in DataBean.
         */
        public static class HsMarketBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            /**
             * Parses a JSON array of entries of this shape in order.
             */
            public static List<HsMarketBean> arrayHsMarketBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<HsMarketBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static HsMarketBean objectFromData(String str){

                return new Gson().fromJson(str, HsMarketBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            /**
             * Keyed single lookup with null as the org.json failure result.
             */
            public static HsMarketBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), HsMarketBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup with an empty-list fallback.
             */
            public static  List<HsMarketBean> arrayHsMarketBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<HsMarketBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the xsbMarket array, again with the shared menu shape.
         */
        public static class XsbMarketBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            public static List<XsbMarketBean> arrayXsbMarketBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<XsbMarketBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static XsbMarketBean objectFromData(String str){

                return new Gson().fromJson(str, XsbMarketBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            /**
             * Keyed single lookup. A key whose value is the empty string yields null from Gson
             * without any exception.
             */
            public static XsbMarketBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), XsbMarketBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<XsbMarketBean> arrayXsbMarketBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<XsbMarketBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the hjMarket array, with the shared menu shape.
         */
        public static class HjMarketBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            public static List<HjMarketBean> arrayHjMarketBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<HjMarketBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static HjMarketBean objectFromData(String str){

                return new Gson().fromJson(str, HjMarketBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            /**
             * Keyed single lookup. A plain string value that is not JSON, such as "abc", makes
             * Gson throw rather than return null.
             */
            public static HjMarketBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), HjMarketBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<HjMarketBean> arrayHjMarketBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<HjMarketBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the kcMarket array, with the shared menu shape.
         */
        public static class KcMarketBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            public static List<KcMarketBean> arrayKcMarketBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<KcMarketBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static KcMarketBean objectFromData(String str){

                return new Gson().fromJson(str, KcMarketBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public static KcMarketBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), KcMarketBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<KcMarketBean> arrayKcMarketBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<KcMarketBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the groupIm array: an int id and a string groupName, each bound from the key
         * of the same name.
         */
        public static class GroupImBean {

            private int id;
            private String groupName;

            /**
             * Parses a JSON array of group entries in array order.
             */
            public static List<GroupImBean> arrayGroupImBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<GroupImBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static GroupImBean objectFromData(String str){

                return new Gson().fromJson(str, GroupImBean.class);
            }
            public int getId() {
                return id;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            /**
             * Keyed single lookup; returns null when org.json fails.
             */
            public static GroupImBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), GroupImBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<GroupImBean> arrayGroupImBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<GroupImBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the ownerUser array, with the shared menu shape.
         */
        public static class OwnerUserBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            public static List<OwnerUserBean> arrayOwnerUserBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<OwnerUserBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static OwnerUserBean objectFromData(String str){

                return new Gson().fromJson(str, OwnerUserBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public static OwnerUserBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), OwnerUserBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<OwnerUserBean> arrayOwnerUserBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<OwnerUserBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the topMenu array, with the shared menu shape.
         */
        public static class TopMenuBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            public static List<TopMenuBean> arrayTopMenuBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<TopMenuBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static TopMenuBean objectFromData(String str){

                return new Gson().fromJson(str, TopMenuBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public static TopMenuBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), TopMenuBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<TopMenuBean> arrayTopMenuBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<TopMenuBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the newPersonal array. It uses a lighter menu shape keyed by id instead of
         * countid, with no imagepath or type.
         */
        public static class NewPersonalBean {

            private int id;
            private String menuname;
            private String callurl;

            public static List<NewPersonalBean> arrayNewPersonalBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<NewPersonalBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static NewPersonalBean objectFromData(String str){

                return new Gson().fromJson(str, NewPersonalBean.class);
            }
            public int getId() {
                return id;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public static NewPersonalBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), NewPersonalBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<NewPersonalBean> arrayNewPersonalBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<NewPersonalBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the agTradeMenu array, with the shared menu shape.
         */
        public static class AgTradeMenuBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            public static List<AgTradeMenuBean> arrayAgTradeMenuBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<AgTradeMenuBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static AgTradeMenuBean objectFromData(String str){

                return new Gson().fromJson(str, AgTradeMenuBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public static AgTradeMenuBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), AgTradeMenuBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<AgTradeMenuBean> arrayAgTradeMenuBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<AgTradeMenuBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the gmyTradeMenu array, with the shared menu shape.
         */
        public static class GmyTradeMenuBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;

            public static List<GmyTradeMenuBean> arrayGmyTradeMenuBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<GmyTradeMenuBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static GmyTradeMenuBean objectFromData(String str){

                return new Gson().fromJson(str, GmyTradeMenuBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public static GmyTradeMenuBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), GmyTradeMenuBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<GmyTradeMenuBean> arrayGmyTradeMenuBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<GmyTradeMenuBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the personalMenu array. It holds id and countid as independent ints, plus
         * menuname, type and callurl, but no imagepath. Neither int is derived from the other, and
         * either reads 0 when absent.
         */
        public static class PersonalMenuBean {

            private int id;
            private int countid;
            private String menuname;
            private String type;
            private String callurl;

            public static List<PersonalMenuBean> arrayPersonalMenuBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<PersonalMenuBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static PersonalMenuBean objectFromData(String str){

                return new Gson().fromJson(str, PersonalMenuBean.class);
            }
            public int getId() {
                return id;
            }

            public int getCountid() {
                return countid;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public static PersonalMenuBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), PersonalMenuBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            public static  List<PersonalMenuBean> arrayPersonalMenuBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<PersonalMenuBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        public static class DomainUrlBean {

            private String FUTURE_COMM_BASE_F10_URL;
            private String KLINE_URL_CONFIG;
            private String KLINE_URL_CONFIG_FUND;
            private String PLATE_F10_BASE_URL;
            private String PLATE_NEW_URL_CONFIG;
            private String SEARCH_LOG_URL;
            private String SEARCH_SHOW_URL;
            private String SEARCH_SUGGEST_URL;
            private String SEARCH_URL;
            private String SEARCH_WEB_URL;
            private String STOCK_F10_BASE_URL;
            private String STOCK_F10_URL_FUTURE;
            private String STOCK_FY_BASE_URL;
            private String STOCK_GDR_F10_BASE_URL;
            private String STOCK_US_F10_BASE_URL;
            private String STOCK_US_NEWS_CONFIG;
            private String STOCK_YT_BASE_URL;

            /**
             * Parses a JSON array of objects of this shape.
             */
            public static List<DomainUrlBean> arrayDomainUrlBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<DomainUrlBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Parses one object. Every field is a String, so a key missing from the payload leaves
             * just that entry null.
             */
            public static DomainUrlBean objectFromData(String str){

                return new Gson().fromJson(str, DomainUrlBean.class);
            }
            /**
             * Accessor names repeat the field spelling after get. Gson ignores accessors, so
             * renaming them affects only Java callers.
             */
            public String getFUTURE_COMM_BASE_F10_URL() {
                return FUTURE_COMM_BASE_F10_URL;
            }

            public String getKLINE_URL_CONFIG() {
                return KLINE_URL_CONFIG;
            }

            public String getKLINE_URL_CONFIG_FUND() {
                return KLINE_URL_CONFIG_FUND;
            }

            public String getPLATE_F10_BASE_URL() {
                return PLATE_F10_BASE_URL;
            }

            public String getPLATE_NEW_URL_CONFIG() {
                return PLATE_NEW_URL_CONFIG;
            }

            public String getSEARCH_LOG_URL() {
                return SEARCH_LOG_URL;
            }

            public String getSEARCH_SHOW_URL() {
                return SEARCH_SHOW_URL;
            }

            public String getSEARCH_SUGGEST_URL() {
                return SEARCH_SUGGEST_URL;
            }

            public String getSEARCH_URL() {
                return SEARCH_URL;
            }

            public String getSEARCH_WEB_URL() {
                return SEARCH_WEB_URL;
            }

            public String getSTOCK_F10_BASE_URL() {
                return STOCK_F10_BASE_URL;
            }

            public String getSTOCK_F10_URL_FUTURE() {
                return STOCK_F10_URL_FUTURE;
            }

            public String getSTOCK_FY_BASE_URL() {
                return STOCK_FY_BASE_URL;
            }

            public String getSTOCK_GDR_F10_BASE_URL() {
                return STOCK_GDR_F10_BASE_URL;
            }

            public String getSTOCK_US_F10_BASE_URL() {
                return STOCK_US_F10_BASE_URL;
            }

            public String getSTOCK_US_NEWS_CONFIG() {
                return STOCK_US_NEWS_CONFIG;
            }

            public String getSTOCK_YT_BASE_URL() {
                return STOCK_YT_BASE_URL;
            }

            public void setFUTURE_COMM_BASE_F10_URL(String FUTURE_COMM_BASE_F10_URL) {
                this.FUTURE_COMM_BASE_F10_URL = FUTURE_COMM_BASE_F10_URL;
            }

            public void setKLINE_URL_CONFIG(String KLINE_URL_CONFIG) {
                this.KLINE_URL_CONFIG = KLINE_URL_CONFIG;
            }

            public void setKLINE_URL_CONFIG_FUND(String KLINE_URL_CONFIG_FUND) {
                this.KLINE_URL_CONFIG_FUND = KLINE_URL_CONFIG_FUND;
            }

            public void setPLATE_F10_BASE_URL(String PLATE_F10_BASE_URL) {
                this.PLATE_F10_BASE_URL = PLATE_F10_BASE_URL;
            }

            public void setPLATE_NEW_URL_CONFIG(String PLATE_NEW_URL_CONFIG) {
                this.PLATE_NEW_URL_CONFIG = PLATE_NEW_URL_CONFIG;
            }

            public void setSEARCH_LOG_URL(String SEARCH_LOG_URL) {
                this.SEARCH_LOG_URL = SEARCH_LOG_URL;
            }

            public void setSEARCH_SHOW_URL(String SEARCH_SHOW_URL) {
                this.SEARCH_SHOW_URL = SEARCH_SHOW_URL;
            }

            public void setSEARCH_SUGGEST_URL(String SEARCH_SUGGEST_URL) {
                this.SEARCH_SUGGEST_URL = SEARCH_SUGGEST_URL;
            }

            public void setSEARCH_URL(String SEARCH_URL) {
                this.SEARCH_URL = SEARCH_URL;
            }

            public void setSEARCH_WEB_URL(String SEARCH_WEB_URL) {
                this.SEARCH_WEB_URL = SEARCH_WEB_URL;
            }

            public void setSTOCK_F10_BASE_URL(String STOCK_F10_BASE_URL) {
                this.STOCK_F10_BASE_URL = STOCK_F10_BASE_URL;
            }

            public void setSTOCK_F10_URL_FUTURE(String STOCK_F10_URL_FUTURE) {
                this.STOCK_F10_URL_FUTURE = STOCK_F10_URL_FUTURE;
            }

            public void setSTOCK_FY_BASE_URL(String STOCK_FY_BASE_URL) {
                this.STOCK_FY_BASE_URL = STOCK_FY_BASE_URL;
            }

            public void setSTOCK_GDR_F10_BASE_URL(String STOCK_GDR_F10_BASE_URL) {
                this.STOCK_GDR_F10_BASE_URL = STOCK_GDR_F10_BASE_URL;
            }

            public void setSTOCK_US_F10_BASE_URL(String STOCK_US_F10_BASE_URL) {
                this.STOCK_US_F10_BASE_URL = STOCK_US_F10_BASE_URL;
            }

            public void setSTOCK_US_NEWS_CONFIG(String STOCK_US_NEWS_CONFIG) {
                this.STOCK_US_NEWS_CONFIG = STOCK_US_NEWS_CONFIG;
            }

            public void setSTOCK_YT_BASE_URL(String STOCK_YT_BASE_URL) {
                this.STOCK_YT_BASE_URL = STOCK_YT_BASE_URL;
            }

            /**
             * Keyed single lookup, for example key "domainUrl" against the data object's text.
             */
            public static DomainUrlBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), DomainUrlBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup with an empty-list fallback.
             */
            public static  List<DomainUrlBean> arrayDomainUrlBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<DomainUrlBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Bean for the listenCloud object: an int bound from the JSON key switch and a string
         * datetime.
         */
        public static class ListenCloudBean {

            // "switch" is a reserved word in Java, so the JSON key is mapped explicitly
            @SerializedName("switch")
            private int switchX;
            /**
             * Kept as the raw text from the payload. Nothing here parses it as a date, so its
             * format is whatever the JSON carries.
             */
            private String datetime;

            public static List<ListenCloudBean> arrayListenCloudBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<ListenCloudBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static ListenCloudBean objectFromData(String str){

                return new Gson().fromJson(str, ListenCloudBean.class);
            }
            /**
             * Returns the int read from the switch key, or 0 when the key is missing.
             */
            public int getSwitchX() {
                return switchX;
            }

            public String getDatetime() {
                return datetime;
            }

            /**
             * Changes only the Java value; the JSON name stays switch because the annotation sits
             * on the field.
             */
            public void setSwitchX(int switchX) {
                this.switchX = switchX;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }

            /**
             * Keyed single lookup, for example key "listenCloud" against the data object's text.
             */
            public static ListenCloudBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), ListenCloudBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup with an empty-list fallback.
             */
            public static  List<ListenCloudBean> arrayListenCloudBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ListenCloudBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the config array: the shared menu shape plus a sixth string, imageWhite.
         */
        public static class ConfigBean {

            private int countid;
            private String imagepath;
            private String menuname;
            private String type;
            private String callurl;
            /**
             * Extra string beyond the shared shape; it is null when an entry omits it, whether or
             * not imagepath is present.
             */
            private String imageWhite;

            /**
             * Parses a JSON array of config entries in array order.
             */
            public static List<ConfigBean> arrayConfigBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<ConfigBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static ConfigBean objectFromData(String str){

                return new Gson().fromJson(str, ConfigBean.class);
            }
            public int getCountid() {
                return countid;
            }

            public String getImagepath() {
                return imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public String getType() {
                return type;
            }

            public String getCallurl() {
                return callurl;
            }

            public String getImageWhite() {
                return imageWhite;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public void setImageWhite(String imageWhite) {
                this.imageWhite = imageWhite;
            }

            /**
             * Keyed single lookup; returns null when org.json fails.
             */
            public static ConfigBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), ConfigBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup with an empty-list fallback.
             */
            public static  List<ConfigBean> arrayConfigBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ConfigBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }

        /**
         * Element of the buttonConf array: an int id and the strings bUrl and bName. Gson binds
         * the keys bUrl and bName to these fields by their exact spelling. The accessors are named
         * getBUrl and setBUrl, but accessor names never affect binding.
         */
        public static class ButtonConfBean {

            private int id;
            private String bUrl;
            private String bName;

            /**
             * Parses a JSON array of button entries in array order.
             */
            public static List<ButtonConfBean> arrayButtonConfBeanFromData(String str){

                Type listType = new TypeToken<ArrayList<ButtonConfBean>>(){}.getType();

                return new Gson().fromJson(str, listType);
            }

            public static ButtonConfBean objectFromData(String str){

                return new Gson().fromJson(str, ButtonConfBean.class);
            }
            public int getId() {
                return id;
            }

            public String getBUrl() {
                return bUrl;
            }

            public String getBName() {
                return bName;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setBUrl(String bUrl) {
                this.bUrl = bUrl;
            }

            public void setBName(String bName) {
                this.bName = bName;
            }

            /**
             * Keyed single lookup; returns null when str is not a JSON object or key is absent.
             */
            public static ButtonConfBean objectFromData(String str, String key){

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson( jsonObject.getString(key), ButtonConfBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

                return null;
            }

            /**
             * Keyed array lookup; returns a new empty list when org.json fails.
             */
            public static  List<ButtonConfBean> arrayButtonConfBeanFromData(String str, String key){

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ButtonConfBean>>(){}.getType();

                    return new Gson().fromJson( jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }
        }
    }
}
