/*
 * Holds a list of stock groups plus an index; each group carries an id, name, remark, sort
 * position, member stock codes, a stock count and an update time. The nested group type answers
 * membership queries and joins its codes into one comma-separated string. Both of these treat a
 * null code list as having no codes.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup;

import java.util.List;

public class SelfGroupData {
    private int index;
    private List<SelfGroup> groups;

    public int getIndex() {
        return this.index;
    }

    public List<SelfGroup> getGroups() {
        return this.groups;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setGroups(List<SelfGroup> groups) {
        this.groups = groups;
    }

    public void showMessage(String msg) {
    }

    public static class SelfGroup {
        private long groupId;
        private String groupName;
        private String remark;
        private int sortIndex;
        private List<String> stockCodes;
        /**
         * Stored apart from stockCodes: setting either one does not update the other, so the two
         * can disagree.
         */
        private int stockCount;
        private long updateTime;

        public long getGroupId() {
            return this.groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public long getUpdateTime() {
            return this.updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public int getSortIndex() {
            return this.sortIndex;
        }

        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public int getStockCount() {
            return this.stockCount;
        }

        public String getRemark() {
            return this.remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStockCodes(List<String> stockCodes) {
            this.stockCodes = stockCodes;
        }

        public void setStockCount(int stockCount) {
            this.stockCount = stockCount;
        }

        /**
         * A null or empty list gives false at once; otherwise membership uses the list's own
         * equals-based lookup.
         */
        public boolean containsStock(String stockCode) {
            if (this.stockCodes == null || this.stockCodes.isEmpty()) {
                return false;
            }
            return this.stockCodes.contains(stockCode);
        }

        public List<String> getStockCodes() {
            return this.stockCodes;
        }

        /**
         * Example: codes [A, B, C] give "A,B,C"; a single code gives that code alone; a null or
         * empty list gives an empty string.
         */
        public String joinStockCodes() {
            StringBuilder result = new StringBuilder();
            if (this.stockCodes != null) {
                for (int i = 0; i < this.stockCodes.size(); i++) {
                    result.append(this.stockCodes.get(i));
                    // The comma is skipped after the last element, so the result never ends with a
                    // separator.
                    if (i != this.stockCodes.size() - 1) {
                        result.append(",");
                    }
                }
            }
            return result.toString();
        }
    }
}
