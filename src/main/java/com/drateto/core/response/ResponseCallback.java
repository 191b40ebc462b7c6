package com.drateto.core.response;

/**
 * Legacy callback contract; new code extends ResponseCallback2 instead.
 */
@Deprecated
public abstract class ResponseCallback<T extends BaseResponse> {
    /** The SDK delivers replies through onResponse and errors through onError(int, String). */
    public void onResponse(T response) {
        onSuccess(response);
    }

    public void onError(int errCode, String errMsg) {
        onFailure(errCode, errMsg);
    }

    public void onSuccess(T response) {
    }

    public void onFailure(int errCode, String errMsg) {
    }
}
