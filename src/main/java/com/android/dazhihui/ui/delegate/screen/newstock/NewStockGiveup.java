/*
 * Page listing won new-share lots: a new-stock query fragment whose function id comes from the
 * constructor when one is given.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * 中签放弃页：按功能号（构造参数，或参数 "category"，如 12924/12926 普通交易、12938/12940 信用交易）
 * 查中签记录，显示在查询表里，点一行看详情。
 */
public class NewStockGiveup extends NewStockQueryFragment {

    public NewStockGiveup() {
        super();
    }

    public NewStockGiveup(int functionId) {
        super(functionId);
    }
}
