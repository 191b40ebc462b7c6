/*
 * Holds a name with its possible pinyin readings and orders items by one chosen reading. The
 * constructor narrows the readings to the first one starting with the given initial. getPinyin
 * picks and caches a reading on first use, and selectByPrefix can overwrite that cached choice.
 * The sort order therefore depends on which of these ran last.
 */
package com.android.dazhihui.trade.config;

public class PinyinItem implements Comparable<PinyinItem> {

    private String name;

    private String code;

    private String pinyin;

    private String[] pinyins;

    private String initial = null;

    public PinyinItem() {
    }

    /**
     * Example: initial "z" with readings chang and zhang keeps only ZHANG and stores initial Z.
     * Initial "x" matches neither, so both readings stay as given. Each reading must be non-empty
     * for the first-letter check.
     */
    public PinyinItem(String name, String[] pinyin, String initial) {
        if (initial != null && !initial.equals("") && pinyin != null && pinyin.length > 0) {
            String result = null;
            for (int i = 0; i < pinyin.length; i++)
                if (((String) pinyin[i].subSequence(0, 1)).toUpperCase().equals(initial.toUpperCase())) {
                    result = pinyin[i].toUpperCase();
                    break;
                }
            if (result != null && result.length() > 0) {
                pinyin = new String[] {result};
            }
        }
        this.name = name;
        this.pinyins = pinyin;
        this.initial = initial != null ? initial.toUpperCase() : null;

    }

    public String getName() {
        return name;
    }

    /**
     * The match is case-sensitive, and on no match the cached reading is left unchanged and false
     * is returned.
     */
    public boolean selectByPrefix(String prefix) {
        for (int i = 0; i < pinyins.length; i++) {
            String item = pinyins[i];
            if (item.startsWith(prefix)) {
                pinyin = item;
                return true;
            }
        }
        return false;
    }


    public String getCode() {
        return code;
    }

    /**
     * The initial is stored in upper case and compared case-sensitively, so only upper-case
     * readings match it; with no match the first reading is used. In the "x" example this returns
     * chang.
     */
    public String getPinyin() {
        if (pinyin == null) {
            int idx = 0;
            if (initial != null) {
                for (int i = 0; i < pinyins.length; i++)
                    if (initial.equals(pinyins[i].subSequence(0, 1))) {
                        idx = i;
                        break;
                    }
            }
            pinyin = pinyins[idx];
        }

        return pinyin;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only by code, or by identity when code is null. It throws if o is not a
        // PinyinItem, and hashCode is not overridden to match.
        PinyinItem p = (PinyinItem) o;
        if (code == null) {
            return this == o;
        }
        return code.equals(p.getCode());
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * 实现按拼音排序
     * */
    @Override
    public int compareTo(PinyinItem another) {
        // Uses plain String order of the chosen readings, so upper-case readings sort before
        // lower-case ones.
        return this.getPinyin().compareTo(another.getPinyin());
    }


}
