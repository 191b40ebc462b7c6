package com.drateto.core.response;

/**
 * Legacy callback contract; new code extends ResponseCallback2 instead.
 */
@Deprecated
public abstract class ResponseCallback<T extends BaseResponse> {
    public abstract void onSuccess(T response);
    public abstract void onFailure(int errCode, String errMsg);
}
