/*
 * Turns each failure into an ErrorInfo: the final onFailure packs code and message into it for the
 * abstract onError(ErrorInfo), so subclasses handle errors in one place.
 */
package com.drateto.core.response;

import com.drateto.core.bean.error.ErrorInfo;

public abstract class ResponseCallback2<T extends BaseResponse> extends ResponseCallbackBase<T> {

    @Override
    public final void onFailure(int errCode, String errMsg) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setErrCode(errCode);
        errorInfo.setMessage(errMsg);
        onError(errorInfo);
    }

    public abstract void onError(ErrorInfo errorInfo);

}
