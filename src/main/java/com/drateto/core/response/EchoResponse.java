/*
 * Response carrying an Echo object together with a text string.
 */
package com.drateto.core.response;

import com.drateto.core.Echo;

public class EchoResponse extends BaseResponse {
    public Echo echo;
    public String text;
}
