/*
 * Response adding one success flag, which starts as false.
 */
package com.drateto.core.response;

public class BooleanResponse extends BaseResponse {
    public boolean success;
}
