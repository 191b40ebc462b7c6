/*
 * Runs the query requests of a trade query screen: each method sends the caller's parameter map,
 * or a market and code pair, and delivers data and errors to TradeQueryView methods chosen per
 * request. queryByType and queryByTypeWithFlag choose the function id inside a consumer from the
 * type argument, so one call site reaches different interfaces. Every method that sets an empty
 * callback routes it to showEmpty.
 */
package com.android.dazhihui.ui.delegate.screen.trade.order;

import com.android.dazhihui.request.task.HttpRequestTask;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

import java.util.HashMap;

/**
 * Presenter for trade queries. Each method builds one request, sends it with execute and
 * registers it through addRequest.
 */
public class TradeQueryPresenterImpl extends TradeQueryPresenter {
    @Override
    public void queryByPair(final String market, final String code) {
        HttpRequestTask.Builder<Bean11102> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(true);
        builder.setShowErrorMsg(false);
        builder.setShowToast(true);
        builder.setDataClass(Bean11102.class);
        builder.setFuncId(11102);
        builder.addParam("1003", market);
        builder.addParam("1036", code);
        // Only successful replies reach the view; the error and empty callbacks are null.
        builder.setAllCallbacks(data -> ((TradeQueryView) view).showBean11102(data), null, null, null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void queryToday(HashMap<String, String> params) {
        HttpRequestTask.Builder<Bean22028> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(false);
        builder.setShowErrorMsg(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean22028.class);
        builder.setFuncId(22028);
        // The caller's map supplies every parameter; nothing is added here.
        builder.addParams(params);
        builder.setAllCallbacks(data -> ((TradeQueryView) view).showBean22028(data),
                error -> ((TradeQueryView) view).showResult(error),
                empty -> ((TradeQueryView) view).showEmpty(), null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void queryDetail(HashMap<String, String> params) {
        HttpRequestTask.Builder<Bean12124> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(true);
        builder.setShowErrorMsg(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean12124.class);
        builder.setFuncId(12124);
        builder.addParams(params);
        // Uses the same 12124 interface as queryByType types 2 to 5, but data goes to
        // showBean12124 and errors to showListResult.
        builder.setAllCallbacks(data -> ((TradeQueryView) view).showBean12124(data),
                error -> ((TradeQueryView) view).showListResult(error),
                empty -> ((TradeQueryView) view).showEmpty(), null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void queryByType(final int type, HashMap<String, String> params) {
        HttpRequestTask.Builder<Bean12124> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(false);
        builder.setShowErrorMsg(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean12124.class);
        builder.addParams(params);
        // The function id depends on the report type
        builder.applyConsumer(task -> {
            // Example: type 1 uses 12130 and type 4 uses 12124; a type outside 0 to 5 gets no
            // function id here, because the builder's setFuncId is never called.
            if (type == 0) {
                task.setFuncId(11110);
            } else if (type == 1) {
                task.setFuncId(12130);
            } else if (type == 2 || type == 3 || type == 5 || type == 4) {
                task.setFuncId(12124);
            }
        });
        builder.setAllCallbacks(data -> ((TradeQueryView) view).showBean12124Detail(data),
                error -> ((TradeQueryView) view).showDetailResult(error),
                empty -> ((TradeQueryView) view).showEmpty(), null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void queryByTypeWithFlag(final int type, final boolean withFlag, HashMap<String, String> params) {
        HttpRequestTask.Builder<EntrustBean> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(true);
        builder.setShowErrorMsg(false);
        builder.setLegacyProtocol(false);
        builder.setDataClass(EntrustBean.class);
        builder.addParams(params);
        builder.applyConsumer(task -> {
            // Types 0 and 1 use 12230 or 12134, and types 2, 4 and 5 use 12232 or 12026, the first
            // of each pair when withFlag is true; type 3 uses 12026 whatever withFlag is. Example:
            // type 5 with withFlag false uses 12026.
            if (type == 0 || type == 1) {
                if (withFlag) {
                    task.setFuncId(12230);
                } else {
                    task.setFuncId(12134);
                }
            } else if (type == 2 || type == 5 || type == 4) {
                if (withFlag) {
                    task.setFuncId(12232);
                } else {
                    task.setFuncId(12026);
                }
            } else if (type == 3) {
                task.setFuncId(12026);
            }
            // The caller's map is kept as the tag, so the request carries the query parameters it
            // was built from.
            task.setTag(params);
        });
        builder.setAllCallbacks(data -> ((TradeQueryView) view).showEntrust(data),
                error -> ((TradeQueryView) view).showCheckResult(error),
                empty -> ((TradeQueryView) view).showEmpty(), null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void queryHistory(HashMap<String, String> params) {
        HttpRequestTask.Builder<Bean12154> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(true);
        builder.setShowErrorMsg(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean12154.class);
        // History uses function 12154 and reports errors through showExtraResult.
        builder.setFuncId(12154);
        builder.addParams(params);
        builder.setAllCallbacks(data -> ((TradeQueryView) view).showBean12154(data),
                error -> ((TradeQueryView) view).showExtraResult(error),
                empty -> ((TradeQueryView) view).showEmpty(), null);
        builder.execute();
        addRequest(builder);
    }
}
