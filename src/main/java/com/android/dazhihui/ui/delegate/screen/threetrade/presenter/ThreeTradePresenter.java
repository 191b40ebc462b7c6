/*
 * Sends the two trade requests through HttpRequestTask and routes each reply to the attached
 * ThreeTradeView. Both methods follow the same order: configure the builder with the view, result
 * class and function id, add numeric-keyed params, then add conditional params through
 * applyConsumer. They then set success and error callbacks, execute, and register the builder with
 * addRequest. The price query runs with error messages, loading indicator and toasts switched off,
 * while the entrust submission shows loading and errors.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.presenter;

import com.android.dazhihui.request.task.HttpRequestTask;
import com.android.dazhihui.ui.delegate.screen.threetrade.contract.ThreeTradeBasePresenter;
import com.android.dazhihui.ui.delegate.screen.threetrade.contract.ThreeTradeView;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.EntrustBean;

/**
 * @decs: 业务逻辑
 */
public class ThreeTradePresenter extends ThreeTradeBasePresenter {

    /**
     * 网络请求价格相关数据
     */
    public void queryNewStockPrice(String stockCode, String exchangeType, final String userId, final String category,
                                   final String count, final String marker) {
        HttpRequestTask.Builder<Bean12124> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowErrorMsg(false);
        builder.setShowLoading(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean12124.class);
        builder.setFuncId(12124);
        // 股票代码
        builder.addParam("1026", stockCode);
        // 交易市场
        builder.addParam("1021", exchangeType);
        // 用户id
        builder.addParam("1019", userId);
        // 申购类别 申购价格
        builder.addParam("1036", category);
        // 申购数量
        builder.addParam("1041", count);
        // Key 1213 is sent only when marker is non-null. A null marker leaves the key out entirely
        // rather than sending an empty value.
        builder.applyConsumer(builder1 -> {
            if (marker != null) {
                builder1.addParam("1213", marker);
            }
        });
        // Both callbacks cast view to ThreeTradeView, so the attached view must implement it.
        // Success goes to onQueryResult and failure to onError.
        builder.setDataAndResultCallbacks(bean -> ((ThreeTradeView)view).onQueryResult(bean), err -> ((ThreeTradeView)view).onError(err));
        builder.execute();
        addRequest(builder);
    }

    /**
     * 提交委托
     *
     * @param functionId   功能名
     * @param exchangeType 交易市场
     * @param marketType   交易板块
     * @param userId       用户代码
     * @param stockCode    股票代码
     * @param category     申购类别
     * @param price        申购价格
     * @param count        申购数量
     * @param scope        自选范围
     */
    public void submitEntrust(final int functionId, final String exchangeType, final String marketType, final String userId,
                              final String stockCode, final String category, final String price, final String count, final String scope, final String ext) {
        HttpRequestTask.Builder<EntrustBean> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowErrorMsg(true);
        builder.setShowLoading(true);
        builder.setLegacyProtocol(false);
        builder.setDataClass(EntrustBean.class);
        builder.setFuncId(functionId);
        // 交易市场
        builder.addParam("1026", exchangeType);
        // 交易板块
        builder.addParam("1021", marketType);
        // 用户代码
        builder.addParam("1019", userId);
        // 股票代码
        builder.addParam("1003", stockCode);
        // 申购类别
        builder.addParam("1036", category);
        // 申购价格
        builder.addParam("1040", price);
        // 申购数量
        builder.addParam("1041", count);
        // 其他特殊参数
        builder.applyConsumer(builder4 -> {
            // Function 22080 adds 1029 fixed at "1" plus scope under 1213. Function 12526 sends
            // its five keys as empty strings. Any other function id gets neither set.
            if (functionId == 22080) {// 新股申购
                builder4.addParam("1029", "1");
                builder4.addParam("1213", scope);
            } else if (functionId == 12526) {// 配售提交报价
                // 犹豫期
                builder4.addParam("1059", "");
                // 机构密码
                builder4.addParam("1347", "");
                // 承销分组代码
                builder4.addParam("2324", "");
                // 配售批次
                builder4.addParam("2325", "");
                // 参与方式
                builder4.addParam("1024", "");
            }
            // ext is added under 6225 whenever it is non-null, regardless of the function id.
            if (ext!=null){
                builder4.addParam("6225", ext);
            }
        });
        // Entrust replies use their own pair of view callbacks, separate from the query's
        // onQueryResult and onError.
        builder.setDataAndResultCallbacks(bean -> ((ThreeTradeView)view).onEntrustResult(bean), err -> ((ThreeTradeView)view).onEntrustError(err));

        builder.execute();
        addRequest(builder);
    }
}
