/*
 * Serializable holder for a bond sector menu: one index item and a list of single kinds, both
 * types taken from MarketSubMenuConfigVo. The accessors store and return the given references
 * unchanged.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;
import java.util.List;

/**
 * 债券板块配置类
 */
public class BondSubMenuConfigVo implements Serializable {


    private MarketSubMenuConfigVo.IndexItem index;
    private List<MarketSubMenuConfigVo.SingleKind> singleKinds;

    public MarketSubMenuConfigVo.IndexItem getMarketIndexItem() {
        return index;
    }

    public List<MarketSubMenuConfigVo.SingleKind> getSingleKinds() {
        return singleKinds;
    }

    public void setMarketIndexItem(MarketSubMenuConfigVo.IndexItem item) {
        this.index = item;
    }

    public void setSingleKinds(List<MarketSubMenuConfigVo.SingleKind> kinds) {
        this.singleKinds = kinds;
    }


}
