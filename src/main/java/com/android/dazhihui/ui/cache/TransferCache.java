/*
 * Keeps one process-wide instance, made on the first getInstance call, whose fields are set by one
 * trade page and read by another. Nothing here resets a field, so each value stays until it is
 * overwritten.
 */
package com.android.dazhihui.ui.cache;

import android.os.Bundle;

/**
 * 在交易页面之间转交的一次性数据：要带入委托页的代码、名称、价格（读后由读方清掉），
 * 交易首页保存的打开参数，以及账号是否已被清除。
 */
public class TransferCache {
    private static TransferCache instance;

    private String code;
    private String name;
    private String price;
    private Bundle arguments;
    private boolean accountCleared;

    /**
     * Synchronized so two first callers share one instance. The getters and setters are not
     * synchronized.
     */
    public static synchronized TransferCache getInstance() {
        if (instance == null) {
            instance = new TransferCache();
        }
        return instance;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Keeps the caller's Bundle reference, so later changes the caller makes to that Bundle show
     * up here.
     */
    public void saveArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setAccountCleared(boolean cleared) {
        this.accountCleared = cleared;
    }
}
