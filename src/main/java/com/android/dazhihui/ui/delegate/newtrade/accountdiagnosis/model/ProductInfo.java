/*
 * Holds a product's type, name, code, summary, level, tags and flags, set once in the constructor
 * and read back through getters, with no setters.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

public class ProductInfo {

    private int type;
    private String name;
    private String code;
    private String summary;
    private int level;
    private String[] tags;
    private boolean[] flags;

    /**
     * The tags and flags arrays are stored by reference, so later changes the caller makes to
     * their elements show through getTags and getFlags.
     */
    public ProductInfo(int type, String name, String code,String riskLevel,String influenceLevel,String summary, int level, String[] tags, String[] influenceProfiles, boolean[] flags) {
        this.type = type;
        this.name = name;
        this.code = code;
        this.summary = summary;
        this.level = level;
        this.tags = tags;
        this.flags = flags;
    }

    public String[] getTags() {
        return tags;
    }

    public int getLevel() {
        return level;
    }

    /**
     * True only for type 0; every other type value gives false.
     */
    public boolean isIndex(){
        return type==0;
    }
    public boolean[] getFlags() {
        return flags;
    }

    public String getSummary() {
        return summary;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;

    }
}
