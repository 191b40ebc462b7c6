/*
 * Applies settings to an HttpRequestTask.Builder; applyConsumer calls it after params exists.
 */
package com.android.dazhihui.request.task;

public interface BuilderConsumer {
    void configure(HttpRequestTask.Builder builder);
}
