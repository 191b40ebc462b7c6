/*
 * Bundles four strings (flagId, info, title and isCode) behind getter and setter pairs, with no
 * logic of its own.
 */
package com.android.dazhihui.ui.delegate.domain;

public class LOFFundDetails {
        private String flagId;
        private String info;
        private String title;
        /**
         * isCode is stored as a String, so callers compare text rather than test a boolean; it is
         * null until setIsCode runs.
         */
        private String isCode;
        public String getFlagId() {
            return flagId;
        }
        public void setFlagId(String flagId) {
            this.flagId = flagId;
        }
        public String getInfo() {
            return info;
        }
        public void setInfo(String info) {
            this.info = info;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getIsCode() {
            return isCode;
        }
        public void setIsCode(String isCode) {
            this.isCode = isCode;
        }
    }
