/*
 * Package-private abstract layer between ResponseCallback and ResponseCallback2 that adds no
 * members.
 */
package com.drateto.core.response;

abstract class ResponseCallbackBase<T extends BaseResponse> extends ResponseCallback<T> {

}
