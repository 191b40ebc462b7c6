/*
 * Wraps one row's fields in a Hashtable keyed by field id, plus display state that the list
 * screens set separately. setData copies the given map into a new table and drops entries whose
 * key or value is null, since Hashtable rejects nulls. getData, getValues and toTable all hand out
 * that same live table, so edits made through them change the row, while toMap returns a copy.
 * getOrderSide and getFlag both read field 1026, and getFlag prefers an explicit flag when one has
 * been set.
 */
package com.android.dazhihui.trade.protocol;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * One row of a trade query as the list screens show it: the row's fields (field id to value)
 * and how the screen groups, sorts and marks it.
 */
public class DataRow {
    /**
     * Starts empty rather than null, so get and the other readers work before setData is ever
     * called.
     */
    private Hashtable<String, String> data = new Hashtable<>();
    private String category;
    private String typeCode;
    private String value;
    private String compareValue;
    private String highlightText;
    private String extraValue;
    private String sortValue;
    private String sortKeyValue;
    private String title;
    private String flag;
    /**
     * Both indexes stay at -1 until they are set, which lets callers tell an unset index from
     * index 0.
     */
    private int codeIndex = -1;
    private int nameIndex = -1;
    private boolean expanded;

    public Hashtable<String, String> getData() {
        return data;
    }

    /**
     * Replaces the table instead of merging into it: the old fields are dropped even when map is
     * null, leaving an empty row. For example, {"1026":"0", "x":null} gives a table holding only
     * 1026.
     */
    public void setData(Map<String, String> map) {
        data = new Hashtable<>();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    data.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    public Hashtable<String, String> getValues() {
        return data;
    }

    public void setValues(Map<String, String> map) {
        setData(map);
    }

    public String get(String field) {
        return data.get(field);
    }

    public Hashtable<String, String> toTable() {
        return data;
    }

    /**
     * A snapshot: later changes to the row do not show in the returned map, and changes to the map
     * do not reach the row.
     */
    public Map<String, String> toMap() {
        return new HashMap<>(data);
    }

    /** Field ids of the row. */
    public String[] getFields() {
        // The order follows Hashtable iteration, not the order in which the fields were put.
        return data.keySet().toArray(new String[0]);
    }

    /** Buy/sell flag of the row (1026): "0" buy, "1" sell. */
    public String getOrderSide() {
        return data.get("1026");
    }

    public String getBsFlag() {
        return getOrderSide();
    }

    /** Cancel flag of the row (1026 on the contract screens). */
    public String getFlag() {
        // A flag set through setFlag wins; setting it back to null makes this read field 1026
        // again.
        return flag != null ? flag : data.get("1026");
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCompareValue() {
        return compareValue;
    }

    public void setCompareValue(String compareValue) {
        this.compareValue = compareValue;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    public String getSortKeyValue() {
        return sortKeyValue;
    }

    public void setSortKeyValue(String sortKeyValue) {
        this.sortKeyValue = sortKeyValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCodeIndex() {
        return codeIndex;
    }

    public void setCodeIndex(int codeIndex) {
        this.codeIndex = codeIndex;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    /**
     * False until setExpanded is called.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
