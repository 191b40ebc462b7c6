/*
 * Root response type; subclasses inherit its public requestId string.
 */
package com.drateto.core.response;

public class BaseResponse {
    public String requestId;
}
