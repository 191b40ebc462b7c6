/*
 * Response type adding no fields beyond the inherited requestId.
 */
package com.drateto.core.response;

public class EmptyResponse extends BaseResponse {
}
