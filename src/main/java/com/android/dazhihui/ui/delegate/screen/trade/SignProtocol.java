package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

/**
 * 风险警示板/退市整理板开通（协议签署）：与 DelistOrRiskOpen 同一页面。extras 的 "Protocol"
 * 0 为退市整理板，1 为风险警示板，换成 DelistOrRiskOpen 读的 "type"。
 */
public class SignProtocol extends DelistOrRiskOpen {

    @Override
    protected void init(Bundle bundle) {
        int protocol = getIntent().getIntExtra("Protocol", 0);
        getIntent().putExtra("type", protocol == 1 ? "riskopen" : "delistopen");
        super.init(bundle);
    }
}
