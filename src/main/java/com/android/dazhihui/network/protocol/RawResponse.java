/*
 * Response holding the reply bytes as given; the no-argument constructor leaves them null.
 */
package com.android.dazhihui.network.protocol;

public class RawResponse implements NetResponse {
    private byte[] data;

    public RawResponse() {
    }

    public byte[] getData() {
        return this.data;
    }

    public RawResponse(byte[] data) {
        this.data = data;
    }
}
