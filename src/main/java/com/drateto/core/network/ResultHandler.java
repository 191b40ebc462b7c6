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
    public void handleResult(ErrorInfo result) {
        onError(result);
    }

    /** The error as callers implement it (the same as {@link #handleResult(ErrorInfo)}). */
    public void onError(ErrorInfo error) {
    }

    /** A reply arrives here; callers implement it as {@link #handleResult(PushMessage)}. */
    @Override
    public void onMessage(PushMessage message) {
        handleResult(message);
    }

    public void handleResult(PushMessage message) {
    }
}
