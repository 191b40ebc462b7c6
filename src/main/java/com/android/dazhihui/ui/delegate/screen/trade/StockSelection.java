/*
 * Holds one security picked from the fuzzy code search: code, name, market type and permission
 * bits. All four are fixed at construction and read through getters.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

/**
 * 代码模糊查询里选中的一只证券：代码、名称、市场类型和权限位。
 */
public class StockSelection {
    private final String code;
    private final String name;
    private final int type;
    private final long permissionCode;

    public StockSelection(String code, String name, int type, long permissionCode) {
        this.code = code;
        this.name = name;
        this.type = type;
        this.permissionCode = permissionCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** 市场类型 */
    public int getType() {
        return type;
    }

    public long getPermissionCode() {
        return permissionCode;
    }
}
