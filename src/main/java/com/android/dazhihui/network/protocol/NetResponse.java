package com.android.dazhihui.network.protocol;

/**
 * Marker type for anything passed to handleResponse.
 */
public interface NetResponse {
}
