package com.drateto.core.network;

import com.drateto.core.bean.error.ErrorInfo;

/**
 * Turns error callbacks into ErrorInfo objects for handleResult.
 */
public abstract class ResultHandler extends AbstractQuoteBase{

    @Override
    public final void onError(int errorCode, String errorMsg) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setErrCode(errorCode);
        errorInfo.setMessage(errorMsg);
        handleResult(errorInfo);
    }

    /**
     *
     * @param result 后台返回信息
     */
    public abstract void handleResult(ErrorInfo result);
}
