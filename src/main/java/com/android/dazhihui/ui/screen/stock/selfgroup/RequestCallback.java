/*
 * Generic request callback whose start, success and failure hooks do nothing; subclasses override
 * only the hooks they need.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup;

public class RequestCallback<T, F> {
    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(F f) {
    }
}
