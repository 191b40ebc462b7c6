/*
 * Read-only data shape: no setter or constructor assigns any field, so values arrive only by
 * reflective filling, and a key missing from the input leaves its getter returning null.
 */
package com.android.dazhihui.ui.model.gson;

import java.util.List;

/**
 * 其他配置（OTHER_JSON）的一项：data.url 为一组链接，flag_id 标明用途（如 "hgt" 为沪港通说明页），info 为地址。
 */
public class AllMessageBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Url> url;

        public List<Url> getUrl() {
            return url;
        }
    }

    public static class Url {
        private String flag_id;
        private String info;

        public String getFlag_id() {
            return flag_id;
        }

        public String getInfo() {
            return info;
        }
    }
}
