/*
 * Reports a failed FQListResponse with its market ID, an int id and an error message.
 */
package com.drateto.core.callback;

import com.drateto.core.response.FQListResponse;

public interface ErrorCallback extends Callback {

    void onError(FQListResponse response, String marketID, int id, String errorMessage);

}
