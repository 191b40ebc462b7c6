/*
 * Response pairing a success flag with a PushMessage stored as request.
 */
package com.drateto.core.response;

import com.drateto.core.network.PushMessage;

public class FlagResponse extends BaseResponse {
    public boolean success;
    public PushMessage request;
}
