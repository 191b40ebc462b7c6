/*
 * Delivers a KlineResponse with its interval string and a tag.
 */
package com.drateto.core.callback;

import com.drateto.core.response.KlineResponse;

public interface ResponseCallback extends Callback {

    void onResponse(KlineResponse response, String interval, String tag);

}
