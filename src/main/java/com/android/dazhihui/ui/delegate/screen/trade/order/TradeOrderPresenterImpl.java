/*
 * Builds and sends the trade requests behind an order screen and routes each reply to a
 * TradeOrderView method chosen per request. Each method configures an HttpRequestTask builder with
 * the view, display flags, reply class, function id and parameters, may attach a consumer that
 * adds conditional parameters or a tag, sets callbacks, executes, then registers the builder with
 * addRequest. submitOrder is the heaviest path: it either forwards a caller-built parameter map or
 * assembles the order fields itself, and stores the final parameters as the task tag. No state is
 * kept between calls.
 */
package com.android.dazhihui.ui.delegate.screen.trade.order;

import android.text.TextUtils;

import com.android.dazhihui.request.task.HttpRequestTask;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeOrderPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeOrderView;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.HashMap;

/**
 * Presenter for placing and checking orders and querying stocks. Each result goes to the matching
 * TradeOrderView callback.
 */
public class TradeOrderPresenterImpl extends TradeOrderPresenter {
    @Override
    public void checkOrder(final String stockCode, final String stockNum) {
        HttpRequestTask.Builder<Bean11102> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(true);
        builder.setShowErrorMsg(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean11102.class);
        builder.setFuncId(11102);
        builder.addParam("1003", stockCode);
        builder.addParam("1036", stockNum);
        // Only the data callback is given; the error, empty and fourth callbacks are null.
        builder.setAllCallbacks(data -> ((TradeOrderView) view).showBean11102(data), null, null, null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void submitSixFields(String remindFlag, String urgeFlag, final String stockCode,
                                String stockNum, final String price, final String duty) {

        HttpRequestTask.Builder<Bean11110> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        // Quiet request with no spinner, error message or toast; errors are passed to the view's
        // onError.
        builder.setShowLoading(false);
        builder.setShowErrorMsg(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean11110.class);
        builder.setFuncId(11110);
        builder.addParam("1021", remindFlag);
        builder.addParam("1019", urgeFlag);
        builder.addParam("1003", stockCode);
        builder.addParam("1036", stockNum);
        builder.addParam("1041", price);
        builder.addParam("1213", duty);
        builder.addParam("1078", "0");
        builder.addParam("1247", "0");
        builder.applyConsumer(task -> {
            if (duty != null) {
                task.addParam("1213", duty);
            }
        });
        builder.setAllCallbacks(data -> ((TradeOrderView) view).showBean11110(data),
                error -> ((TradeOrderView) view).onError(error), null, null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void queryStockInfo(String remindFlag, String stockNum) {

        HttpRequestTask.Builder<Bean22028> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(false);
        builder.setShowErrorMsg(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean22028.class);
        builder.setFuncId(22028);
        builder.addParam("1021", remindFlag);
        builder.addParam("1036", stockNum);
        // The query always sends 1026 as "1" and empty values for 9006 and 2315, whatever the
        // caller passes.
        builder.addParam("1026", "1");
        builder.addParam("9006", "");
        builder.addParam("2315", "");
        // Errors go to showConfirmResult here, not to onError as in the submit methods.
        builder.setAllCallbacks(data -> ((TradeOrderView) view).showBean22028(data),
                error -> ((TradeOrderView) view).showConfirmResult(error), null, null);
        builder.execute();
        addRequest(builder);
    }

    /**
     * Same function 11146 as setLoading, but with the stock code and amount filled in and results
     * sent to showBean11146Detail instead of showBean11146.
     */
    @Override
    public void submitPair(final String stockCode, final String stockNum) {
        HttpRequestTask.Builder<Bean11146_12130> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(false);
        builder.setShowErrorMsg(false);
        builder.setShowToast(false);
        builder.setDataClass(Bean11146_12130.class);
        builder.setFuncId(11146);
        builder.addParam("1019", stockCode);
        builder.addParam("1036", stockNum);
        builder.addParam("1206", "0");
        builder.addParam("1277", "1");
        builder.setAllCallbacks(data -> ((TradeOrderView) view).showBean11146Detail(data),
                error -> ((TradeOrderView) view).onError(error), null, null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void submitOrder(final int faceType, final String buyType, final String remindFlag,
                            final String urgeFlag, final String stockCode, final String stockNum,
                            final String price, final String duty, final String extendsRemindFlag,
                            final String stockPrice, final String bargainFlag, final Object map) {
        // A non-null map means the caller already built the order parameters, and only the 1396
        // and 1515 fields are added; otherwise each field comes from the arguments.
        if (map != null) {
            HttpRequestTask.Builder<EntrustBean> builder = new HttpRequestTask.Builder<>();
            builder.setView(view);
            builder.setShowLoading(true);
            builder.setShowErrorMsg(true);
            // Both branches use the non-legacy protocol and take the function id from faceType, so
            // the caller chooses the order interface.
            builder.setLegacyProtocol(false);
            builder.setDataClass(EntrustBean.class);
            builder.setFuncId(faceType);
            builder.applyConsumer(task -> {
                // The map is cast to a String-to-String HashMap, so passing any other type throws
                // ClassCastException when the consumer runs.
                task.setParams((HashMap<String, String>) map);
                // A null bargainFlag is sent as "0".
                task.addParam("1396", bargainFlag == null ? "0" : bargainFlag);
                // Flag 8677 sends 1515 empty; any other flag sends "1" here, whereas the
                // field-by-field branch sends "0".
                if (AppConfig.getFlag() == 8677) {
                    task.addParam("1515", "");
                } else {
                    task.addParam("1515", "1");
                }
                // The tag is taken after all additions, so it holds the full parameter set
                // including 1396 and 1515.
                task.setTag(task.getParams());
            });
            builder.setAllCallbacks(data -> ((TradeOrderView) view).onEntrustResult(data),
                    error -> ((TradeOrderView) view).onEntrustError(error), null, null);
            builder.execute();
            addRequest(builder);
        } else {
            HttpRequestTask.Builder<EntrustBean> builder = new HttpRequestTask.Builder<>();
            builder.setView(view);
            builder.setShowLoading(true);
            builder.setShowErrorMsg(true);
            builder.setLegacyProtocol(false);
            builder.setDataClass(EntrustBean.class);
            builder.setFuncId(faceType);
            builder.addParam("1026", buyType);
            builder.addParam("1021", remindFlag);
            builder.addParam("1019", urgeFlag);
            builder.addParam("1003", stockCode);
            builder.addParam("1036", stockNum);
            builder.addParam("1040", price);
            builder.addParam("1029", "1");
            builder.applyConsumer(task -> {
                // Example: faceType 12014 with duty "" sends 1213 from extendsRemindFlag and no
                // 1041; any other faceType sends duty as 1041 even when it is empty or null.
                if (faceType == 12014) {
                    task.addParam("1213", extendsRemindFlag);
                    if (!TextUtils.isEmpty(duty)) {
                        task.addParam("1041", duty);
                    }
                } else {
                    task.addParam("1041", duty);
                }
                // 6225 is only sent when a stock price is given.
                if (stockPrice != null) {
                    task.addParam("6225", stockPrice);
                }
                if (map != null) {
                    task.setParams((HashMap<String, String>) map);
                }
                // This branch always sends 1396 as "1" and ignores bargainFlag.
                task.addParam("1396", "1");
                if (AppConfig.getFlag() == 8677) {
                    task.addParam("1515", "");
                } else {
                    task.addParam("1515", "0");
                }
                task.setTag(task.getParams());
            });
            builder.setAllCallbacks(data -> ((TradeOrderView) view).onEntrustResult(data),
                    error -> ((TradeOrderView) view).onEntrustError(error), null, null);
            builder.execute();
            addRequest(builder);
        }
    }

    /**
     * Loads the 11146 list with every filter field empty; showLoading only controls the spinner,
     * and failures call onBean11146Failed without passing the error.
     */
    @Override
    public void setLoading(boolean showLoading) {
        HttpRequestTask.Builder<Bean11146_12130> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(showLoading);
        builder.setShowErrorMsg(false);
        builder.setShowToast(true);
        builder.setDataClass(Bean11146_12130.class);
        builder.setFuncId(11146);
        builder.addParam("1019", "");
        builder.addParam("1036", "");
        builder.addParam("1206", "");
        builder.addParam("1277", "");
        builder.setAllCallbacks(data -> ((TradeOrderView) view).showBean11146(data),
                error -> ((TradeOrderView) view).onBean11146Failed(), null, null);
        builder.execute();
        addRequest(builder);
    }

    @Override
    public void submitEntrust(String entrustWay, EntrustBean bean) {
        HttpRequestTask.Builder<Bean22010> builder = new HttpRequestTask.Builder<>();
        builder.setView(view);
        builder.setShowLoading(true);
        builder.setShowErrorMsg(true);
        builder.setLegacyProtocol(false);
        builder.setDataClass(Bean22010.class);
        builder.setFuncId(22010);
        builder.addParam("1026", entrustWay);
        // 1864 and 1800 are read from the bean and passed through Functions.toParamValue before
        // sending.
        builder.addParam("1864", Functions.toParamValue(bean.getStr1864()));
        builder.addParam("1800", Functions.toParamValue(bean.getStr1800()));
        builder.addParam("9006", "");
        builder.addParam("2315", "0");
        builder.applyConsumer(task -> {
            // The bean is attached as the task tag so it stays linked to this request.
            task.setTag(bean);
        });
        // The reply goes to showBean22010 and the error to showSubmitResult.
        builder.setAllCallbacks(data -> ((TradeOrderView) view).showBean22010(data),
                error -> ((TradeOrderView) view).showSubmitResult(error), null, null);
        builder.execute();
        addRequest(builder);
    }
}
