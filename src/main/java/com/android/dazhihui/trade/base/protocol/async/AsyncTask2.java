/*
 * Wraps work that runs only when setCallback is called, and runs again on each call. The callback
 * passed to the work checks the cancelled flag before forwarding any of the four outcomes. map
 * builds a new task whose work subscribes to this one, applies the transformer to the result and
 * passes network outcomes through unchanged.
 */
package com.android.dazhihui.trade.base.protocol.async;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;

/**
 * A piece of work that delivers one result to a callback: it runs when the callback is set, and
 * {@link #map} gives a task whose result is this one's, transformed. After {@link #cancel} no
 * result is delivered.
 */
public class AsyncTask2<T> {
    /** The work; it hands its result (or network outcome) to the callback. */
    public interface DeferredTask<T> {
        void run(AsyncCallback<T> callback);
    }

    public interface DeferredTransformer<A, B> {
        B apply(A value);
    }

    private final DeferredTask<T> task;
    /**
     * volatile lets a cancel made on one thread be seen by callbacks delivered on another.
     */
    private volatile boolean cancelled;

    private AsyncTask2(DeferredTask<T> task) {
        this.task = task;
    }

    public static <T> AsyncTask2<T> create(DeferredTask<T> task) {
        return new AsyncTask2<>(task);
    }

    public void setCallback(final AsyncCallback<T> callback) {
        // The work runs even if the task was already cancelled; the flag is checked only when an
        // outcome is delivered. Results are not cached, so a second setCallback repeats the work.
        task.run(new AsyncCallback<T>() {
            @Override
            public void onResult(T result) {
                if (!cancelled) {
                    callback.onResult(result);
                }
            }

            @Override
            public void handleResponse(NetRequest request, NetResponse response) {
                if (!cancelled) {
                    callback.handleResponse(request, response);
                }
            }

            @Override
            public void handleTimeout(NetRequest request) {
                if (!cancelled) {
                    callback.handleTimeout(request);
                }
            }

            @Override
            public void netException(NetRequest request, Exception e) {
                if (!cancelled) {
                    callback.netException(request, e);
                }
            }
        });
    }

    public <R> AsyncTask2<R> map(final DeferredTransformer<T, R> transformer) {
        final AsyncTask2<T> source = this;
        // The mapped task has its own cancelled flag. Cancelling it stops delivery to its callback
        // but does not cancel the source, whose work still runs.
        return new AsyncTask2<>(new DeferredTask<R>() {
            @Override
            public void run(final AsyncCallback<R> callback) {
                source.setCallback(new AsyncCallback<T>() {
                    @Override
                    public void onResult(T result) {
                        // The transformer runs on whatever thread the source delivers on. For
                        // example, mapping with a length function turns "abc" into 3. An exception
                        // from the transformer goes back to the source's caller.
                        callback.onResult(transformer.apply(result));
                    }

                    @Override
                    public void handleResponse(NetRequest request, NetResponse response) {
                        // Network outcomes are not transformed and reach the outer callback as
                        // they came.
                        callback.handleResponse(request, response);
                    }

                    @Override
                    public void handleTimeout(NetRequest request) {
                        callback.handleTimeout(request);
                    }

                    @Override
                    public void netException(NetRequest request, Exception e) {
                        callback.netException(request, e);
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
